package com.wm.app.prt.storage.cache;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.writer.AbstractCacheWriter;
import net.sf.ehcache.writer.CacheWriter;
import net.sf.ehcache.writer.writebehind.operations.SingleOperationType;

/**
 *         A CacheWriter that writes Elements to ProcessAudit database tables
 */
public class ProcessAuditCacheWriter extends AbstractCacheWriter {

	/* (non-Javadoc)
	 * @see net.sf.ehcache.writer.CacheWriter#clone(net.sf.ehcache.Ehcache)
	 */
	@Override
	public CacheWriter clone(Ehcache ehcache) throws CloneNotSupportedException {
		// Cloning is refused, so one writer is never shared across caches.
		throw new CloneNotSupportedException("ProcessAuditCacheWriter cannot be cloned!");
	}

	/* (non-Javadoc)
	 * @see net.sf.ehcache.writer.CacheWriter#dispose()
	 */
	@Override
	public void dispose() throws CacheException {
		// Do nothing
	}

	/* (non-Javadoc)
	 * @see net.sf.ehcache.writer.CacheWriter#init()
	 */
	@Override
	public void init() {
		// Do nothing
	}

	/**
	 * Ehcache calls this when it gives up on an element. One more direct write is tried before the
	 * element is set aside.
	 */
	@Override
	public void throwAway(Element element, SingleOperationType opType, RuntimeException exc) {
		// One last attempt to write the element; on failure it goes to the failed audit cache
		Connection conn = ProcessAuditStorage.getConnection();
		try {
			if (conn != null)
			{
				conn.setAutoCommit(false);
			}
			((BaseAudit) element.getObjectValue()).writeToDatabase(conn);
			//must commit writeToDatabase
			conn.commit();
		} catch (SQLException e) {
			// Unlike ProcessAuditCache.put, this stores the cache Element and not the audit
			// itself.
			FailedProcessAuditCache.put(element);
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
		} finally {
			ProcessAuditStorage.releaseConnection(conn);
		}
	}

	@Override
	public void write(Element element) throws CacheException {
		Connection conn = ProcessAuditStorage.getConnection();
		try {
			if (conn != null)
			{
				conn.setAutoCommit(false);
			}
			((BaseAudit) element.getObjectValue()).writeToDatabase(conn);
			//must commit writeToDatabase
			conn.commit();
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
			// Rethrowing as CacheException lets the cache see the write as failed.
			throw new CacheException(e);
		} finally {
			ProcessAuditStorage.releaseConnection(conn);
		}
	}

	/* Writes all elements to the database in a single transaction.
	 */
	@Override
	public void writeAll(Collection<Element> elements) throws CacheException {
		// All elements share one transaction, so a failure on any element rolls back every insert
		// in the batch.
		Connection conn = ProcessAuditStorage.getConnection();
		try {
			if (conn != null)
			{
				conn.setAutoCommit(false);
			}
			for (Element element : elements) {
				((BaseAudit) element.getObjectValue()).writeToDatabase(conn);
			}
			//must commit writeToDatabase
			conn.commit();
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
			throw new CacheException(e);
		} finally {
			ProcessAuditStorage.releaseConnection(conn);
		}
	}
}
