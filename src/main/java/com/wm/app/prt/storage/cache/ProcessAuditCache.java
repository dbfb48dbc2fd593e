/*
 * Sends audit records either into the ProcessAudit Ehcache cache, whose configured writer stores
 * them, or straight to the database when no such cache exists. init must run first, because it
 * fills the shared static cache field that put checks. A failed direct write is rolled back and
 * the record is passed to FailedProcessAuditCache.
 */
package com.wm.app.prt.storage.cache;

import com.wm.app.b2b.server.ISRuntimeException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.Element;

public class ProcessAuditCache extends BaseCache {

	/**
	 * This stays null until init runs, and it remains null when no cache with this name is
	 * configured; null selects the direct-write path in put.
	 */
	private static Cache cache = null;
	private static final String CACHE_NAME = "ProcessAudit";

	private ProcessAuditCache() {
	}

	public static void init() {
		cache = getCache(CACHE_NAME);
		if (cache == null)
		{
			// run without cache; audits are then written directly to the database
		}
	}

	public static boolean checkCacheStatus() {
		return checkCacheStatus(cache);
	}

	public static void put(BaseAudit auditElement) {
		if (cache != null) {
			try {
				// Because the key comes from getKey, an audit with the same key replaces the
				// earlier element in the cache.
				Element element = new Element(auditElement.getKey(), auditElement);
				// putWithWriter also hands the element to the cache's configured CacheWriter.
				cache.putWithWriter(element);
			} catch (CacheException e) {
				throw new ISRuntimeException(e);
			} catch (IllegalArgumentException e) {
				throw new ISRuntimeException(e);
			} catch (IllegalStateException e) {
				throw new ISRuntimeException(e);
			}
		} else {
			//no cache, persist audit to db now
			Connection conn = ProcessAuditStorage.getConnection();
			try {
				if (conn != null)
				{
					// ProcessAuditStorage returns connections in auto-commit mode, so auto-commit
					// is turned off here to make the insert and the commit one transaction.
					conn.setAutoCommit(false);
				}
				auditElement.writeToDatabase(conn);
				conn.commit();
			} catch (SQLException e) {
				try {
					conn.rollback();
				} catch (SQLException e1) {
				}
				// The rolled-back record is kept in the failed-audit cache.
				FailedProcessAuditCache.put(auditElement);
			} finally {
				ProcessAuditStorage.releaseConnection(conn);
			}
		}
	}


	@SuppressWarnings("unused")
	private static void printCache()
	{
	if (cache != null)
		{
			try {
				Map<Object, Element> cacheContents = cache.getAll(cache.getKeys());
				System.out.println("ProcessAudit Cache:");
				for (Element cacheElement : cacheContents.values())
				{
					System.out.println(cacheElement.getObjectValue().toString());
				}
			} catch (CacheException e) {
				throw new ISRuntimeException(e);
			} catch (IllegalArgumentException e) {
				throw new ISRuntimeException(e);
			} catch (IllegalStateException e) {
				throw new ISRuntimeException(e);
			}
		}
	}

}
