package com.wm.app.prt.storage.cache;

import com.wm.app.b2b.server.ISRuntimeException;
import com.wm.app.prt.resources.MessageUtil;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.Element;

/**
 * A step counts as latched while an entry for its key exists. The stored value "open" is never
 * read.
 */
public class StepLatchCache extends BaseCache {
	
	private static final String CACHE_NAME = "StepLatch";
	// Cache data
	private static Cache cache = null;

	
	private StepLatchCache() {
		// Prevent constructing this object
	}
	
	/**
	 * This method initializes the step latch cache. The
	 * cache is used to store step latches.
	 */
	public static void init() {
		
		// Look up the cache
		cache = getCache(CACHE_NAME);
		
		// Check if an error has occurred.  If so, report it.
		if (cache == null)
			handleInitError(CACHE_NAME);
	}

	/**
	 * This method latches a step by storing an entry for it in the cache.
	 * The method will throw an Exception if the cache operation fails.
	 * @param pid
	 * 			The process id
	 * @param sid
	 * 			The step id
	 */
	public static void openStepLatch(String pid, String sid) throws ISRuntimeException {
		// Without a cache (init not run or lookup failed), open and close do nothing and
		// isStepLatched returns false.
		if (cache != null){
			try {
				Element element = new Element(createStepLatchKey(pid, sid) , "open");
				cache.put(element);
			} catch (CacheException e) {
				// Every cache failure is reported with the same general message, and the cause is
				// not passed on.
				throw new ISRuntimeException(MessageUtil.getGeneralMsg(526));
			} catch (IllegalArgumentException e) {
				throw new ISRuntimeException(MessageUtil.getGeneralMsg(526));
			} catch (IllegalStateException e) {
				throw new ISRuntimeException(MessageUtil.getGeneralMsg(526));
			}
		}
	}
	
	/**
	 * This method closes a step latch.  The method will throw an Exception 
	 * if an error occurs when performing the requested operation.
	 * @param pid
	 * 			The process id
	 * @param sid
	 * 			The step id
	 */
	public static void closeStepLatch(String pid, String sid) throws ISRuntimeException {
		if (cache != null) {
			try {
				// Removing a key that is not present is not an error, so closing an unlatched step
				// has no effect.
				cache.remove(createStepLatchKey(pid, sid));
			} catch (CacheException e) {
				throw new ISRuntimeException(MessageUtil.getGeneralMsg(526));
			} catch (IllegalStateException e) {
				throw new ISRuntimeException(MessageUtil.getGeneralMsg(526));
			}
		}
	}
	
	/**
	 * This method returns true if a step is latched or false otherwise.  The method will
	 * throw an Exception if an error occurs when performing the requested operation.
	 * @param pid
	 * 			The process id
	 * @param sid
	 * 			The step id
	 * @return
	 * 			true if step is latched, otherwise false.
	 */
	public static boolean isStepLatched(String pid, String sid) throws ISRuntimeException {
		boolean status = false;
		if (cache != null) {
			try {
				// Only presence matters. An entry that has left the cache reads as unlatched.
				Element element = cache.get(createStepLatchKey(pid, sid));
				if (element == null) {
					status = false;
				} else {
					status = true;
				}
			} catch (CacheException e) {
				throw new ISRuntimeException(MessageUtil.getGeneralMsg(526));
			} catch (IllegalStateException e) {
				throw new ISRuntimeException(MessageUtil.getGeneralMsg(526));
			}
		}
		return status;
	} 

	/**
	 * This method creates a cache key that is used to retrieve/remove/store
	 * objects in the cache. It joins the process id and the step id.
	 * @param pid
	 * 			The process id
	 * @param sid
	 * 			The step id
	 * @return
	 * 			The cache key for the step.
	 */
	private static String createStepLatchKey(String pid, String sid) {
		// pid "P1" and sid "S2" give "P1.S2".
		return pid + "." + sid;
	}
	
	public static boolean checkCacheStatus() {
		return checkCacheStatus(cache);
	}

}
