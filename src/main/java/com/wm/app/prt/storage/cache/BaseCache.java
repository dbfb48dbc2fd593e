package com.wm.app.prt.storage.cache;

import com.wm.app.b2b.server.cache.CacheManagerUtil;
import com.wm.app.prt.HealthCheck;
import com.wm.app.prt.resources.logging.JL;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

public class BaseCache
{
	/**
	 * Set by init(). It stays null when the cache manager could not be obtained, and then every
	 * cache lookup returns null.
	 */
	protected static CacheManager cacheMgr = null;
	protected static final String CACHE_MANAGER_NAME = "SoftwareAG.IS.PE";

	/**
	 * Protected default constructor for subclasses.
	 */
    protected BaseCache() 
    {
        // nothing to do 
    }

	//--------------------------------------------------------------------------------
    
    public static void init() 
	{
    	try
    	{
    		cacheMgr = CacheManagerUtil.getCacheManager(CACHE_MANAGER_NAME);
    	} 
    	catch (CacheException ce) 
    	{
    		cacheMgr = null;
    	}
  		
  		if (cacheMgr == null) 
  		{
  			// A null name selects the manager-level message rather than the per-cache one.
  			handleInitError(null);
  		}
	}
	
	protected static Cache getCache(String cacheName) 
	{
		if (cacheMgr == null)
		{
			return null;
		}

		try 
		{
			Cache cache = cacheMgr.getCache(cacheName);
			
			// A cache that exists but fails the put/remove probe is also reported as null, since
			// any exception is caught.
			if (cache == null)
			{
				// cache does not exist
				return null;
			}
			
			// check cache by sending test element to check state
            cache.put(new Element("testKey", "testValue"));
            // The probe uses the key "testKey", so a real entry under that key would be replaced
            // and then removed.
            cache.remove("testKey");
            
		    return(cache);
		} 
		catch (Exception ce) 
		{
			return null;
		}
	}
	
	protected static void handleInitError(String cacheName)
	{
		if (cacheName == null)
		{
			JL.logGeneral(2, 524);
			HealthCheck.addStartupMessage(HealthCheck.MESSAGE_SOURCE_STORAGE, 524, new Object[0]);
		}
		else
		{
			JL.logGeneral(2, 525, new Object[] {cacheName});
			HealthCheck.addStartupMessage(HealthCheck.MESSAGE_SOURCE_STORAGE, 525, new Object[] {cacheName});
		}
	}
	
	// checks to see if the cache can still function
	public static boolean checkCacheStatus(Cache cache) 
	{
		try 
		{
			if (cache == null)
			{
				// A null cache counts as not working, so callers need no separate null check.
				return(false);
			}
			
		    // forcing automatic resource initialization in the cache to check state
            cache.put(new Element("testKey", "testValue"));
            cache.remove("testKey");
	
			// if we get to here then the cache must be ok...
			return(true);
			
		} 
		catch (Exception ce) 
		{
			return(false);
		}
	}
}
