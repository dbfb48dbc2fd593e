package com.wm.app.prt.storage.cache;

import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.app.b2b.server.Scheduler;
import com.wm.app.b2b.server.cache.config.CacheManagerConfig;
import com.wm.app.prt.resources.logging.JL;
import com.wm.util.CronJob;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;

/**
 * WmPRT Internal class.
 * 
 * This class handles points where failed database persistences might occur
 * and puts them in a cache to re-attempt to commit them again at timed intervals.
 */
public class FailedProcessAuditCache extends BaseCache
{
	private static Cache cache = null;

	private static CacheToDatabase cacheToDB = null;
	private static CronJob cacheToDBTask = null;
	
	private static final String CACHE_NAME = "FailedProcessAudit";
	
	/**
	 * Suppress default constructor to make this class noninstantiable.
	 */
	private FailedProcessAuditCache() 
	{
		// nothing to do
	}

	public static void init() 
	{
		// Relies on BaseCache.init() having set cacheMgr first. Otherwise getCache returns null
		// and only the init error is reported.
		cache = getCache();
		
		if (cache == null) 
		{
			handleInitError(CACHE_NAME);
		}
		else
		{
			cacheToDB = new CacheToDatabase();
			// Period 5*60000 ms = 300,000 ms, five minutes. The flush task is only scheduled when
			// a cache is available.
			cacheToDBTask = new CronJob("PE Failed Audit Cache Handler", cacheToDB, 0, 5*60000, Scheduler.getCron(), true);					  // every 5 mins
			Scheduler.scheduleTask(cacheToDBTask);
		}
	}
	
	/**
	 * Unlike BaseCache.getCache, a missing cache is created here instead of reported as null. Only
	 * the three caught exception types map to null; others propagate to init().
	 */
	private static Cache getCache() 
	{
		if (cacheMgr == null) 
			return null;
		
		try 
		{
			Cache cache = cacheMgr.getCache(CACHE_NAME);
			
			if (cache != null)
			{
				// forcing automatic resource initialization in the cache to check state
				cache.put(new Element("testKey", "testValue"));
				cache.remove("testKey");
				
				return(cache);
			}
			else
			{
				// this cache hasn't been initialized, create it now
				return(createCache());
			}
		} 
		catch (CacheException e) 
		{
			return null;
		}
		catch (IllegalArgumentException e) 
		{
			return null;
		}
		catch (IllegalStateException e) 
		{
			return null;
		}
	}
	
	private static Cache createCache()
	{
		if (cacheMgr == null) 
		{
			return null;
		}

		// create the new cache with these characteristics
		CacheConfiguration newCacheConfig = new CacheConfiguration();
		newCacheConfig.setName(CACHE_NAME);
		// At most 1000 entries are kept on heap; further entries overflow to disk.
		newCacheConfig.setMaxEntriesLocalHeap(1000L);
		// A disk limit of zero means no disk limit in Ehcache.
		newCacheConfig.setMaxEntriesLocalDisk(0);		
		// Eternal entries never expire, so an audit leaves the cache only when CacheToDatabase
		// removes it after a commit.
		newCacheConfig.setEternal(true);
		newCacheConfig.setDiskPersistent(true);		// ability to retrieve contents after a restart
		newCacheConfig.setOverflowToDisk(true);		// will go to disk if overflows
		
		// save the configuration now so we don't have to create it again
		Cache newCache = new Cache(newCacheConfig);
		cacheMgr.addCache(newCache);
		
		try
		{
			// A failed save is ignored. The cache still works for this run, and if it is missing
			// after a restart, getCache creates it again.
			CacheManagerConfig.saveCacheManagerConfig(cacheMgr.getConfiguration());
		}
		catch (IOException e)
		{
			// not catching this for now, it's not a huge thing if the cache config cannot be saved
			// the cacheMgr.addCache will ensure it's added into the cache manager at least
		}
		
		return(newCache);
	}
	//--------------------------------------------------------------------------------
	
	public static void destroy() 
	{
		// Only the flush task is stopped. The cache reference stays, so put() still stores entries
		// that nothing writes out until init() runs again.
		if (cacheToDBTask != null) 
		{
			Scheduler.cancelTask(cacheToDBTask);
			cacheToDBTask = null;
			cacheToDB = null;
		}
	}
	
	// This the published checkCacheStatus() that gets called to make sure the Failed 
	// Audit cache is still ok.
	public static boolean checkCacheStatus()
	{
		return checkCacheStatus(cache);
	}
	
	//--------------------------------------------------------------------------
	
	/**
	 * WmPRT Internal method.
	 */
	public static void put(BaseAudit auditElement)
	{
		// An element with the same key as one already cached replaces it.
		put(new Element(auditElement.getKey(), auditElement));
	}

	/**
	 * WmPRT Internal method.
	 */
	public static void put(Element element) 
	{
		// Without a cache the element is only logged and then dropped.
		if (cache != null) 
		{
			try 
			{
				JL.logGeneral(2, 40, new Object[] {element.getObjectKey()});
				cache.put(element);
			}
			catch (CacheException e) 
			{
				// Cache failures are rethrown as ISRuntimeException so callers handle a single
				// unchecked type.
				throw new ISRuntimeException(e);
			}
			catch (IllegalArgumentException e) 
			{
				throw new ISRuntimeException(e);
			} 
			catch (IllegalStateException e) 
			{
				throw new ISRuntimeException(e);
			}
		}
		else
		{
			JL.logGeneral(1, 41, new Object[] {element.getObjectKey()});
		}
	}
	
	/*
	 * WmPRT Internal method.
	 */
	public static int size()
	{
		if (cache != null)
		{
			return(cache.getSize());
		}
		else
		{
			// -1 marks a missing cache, so callers test for > 0 rather than != 0.
			return(-1);
		}
	}

	//--------------------------------------------------------------------------------

	/** WmPRT Internal class. */
	public static class CacheToDatabase implements Runnable 
	{
		@Override
		public void run() 
		{
			// Also skips the run when there is no cache, since size() is then -1.
			if (size() > 0) 
			{
				Connection conn = ProcessAuditStorage.getConnection();

				try 
				{
					List cacheKeys = cache.getKeys();
					
					int cacheSize = cacheKeys.size();
					for (Object key : cacheKeys)
					{
						Element cacheElement = cache.get(key);
						BaseAudit auditElement = (BaseAudit) cacheElement.getObjectValue();
						auditElement.writeToDatabase(conn);
						
						// Each element is committed and only then removed, so a failed write
						// leaves it cached for the next run. A stop between commit and remove
						// writes it again next time.
						conn.commit();
						cache.remove(key);
					}
					
					// Reached only when every element was written; cacheSize is the count at the
					// start of the run.
					JL.logGeneral(5, 43, new Object[] {cacheSize});
				} 
				catch (CacheException e) 
				{
					throw new ISRuntimeException(e);
				}
				catch (IllegalArgumentException e) 
				{
					throw new ISRuntimeException(e);
				}
				catch (IllegalStateException e) 
				{
					throw new ISRuntimeException(e);
				}
				catch (SQLException e) 
				{
					// The first SQLException ends the run, and the elements after it stay cached
					// for the next run.
					JL.logGeneral(5, 44, new Object[] {e.getLocalizedMessage()});
					
					try
					{
						// Undoes only the uncommitted insert of the failing element; earlier ones
						// are already committed.
						conn.rollback();
					}
					catch (SQLException e1)
					{
						// we tried to issue a rollback
					}
				}
				finally 
				{
					ProcessAuditStorage.releaseConnection(conn);
				}

				// Logged once the cache has been fully drained.
				if (size() <= 0) 
				{
					JL.logGeneral(2, 42);
				}
			}
		}
	}
}
