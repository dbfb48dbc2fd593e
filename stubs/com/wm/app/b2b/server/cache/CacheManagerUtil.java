// Stand-in for Integration Server (the host program, which cannot be had here), written from this package's calls.
package com.wm.app.b2b.server.cache;

import com.wm.app.b2b.server.cache.config.CacheManagerConfig;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;

public final class CacheManagerUtil
{
	private CacheManagerUtil()
	{
	}

	/**
	 * The cache manager of that name, built once from its configuration NAME.xml: the one saved
	 * by CacheManagerConfig where there is one, else the one shipped on the classpath.
	 */
	public static synchronized CacheManager getCacheManager(String name)
	{
		CacheManager manager = CacheManager.getCacheManager(name);
		if (manager != null)
		{
			return manager;
		}
		File saved = CacheManagerConfig.getConfigFile(name);
		URL config;
		try
		{
			config = saved != null && saved.isFile() ? saved.toURI().toURL() : CacheManagerUtil.class.getResource("/" + name + ".xml");
		}
		catch (MalformedURLException e)
		{
			throw new CacheException(e);
		}
		if (config == null)
		{
			throw new CacheException("No configuration " + name + ".xml for cache manager " + name);
		}
		return CacheManager.newInstance(config);
	}
}
