// Stand-in for Integration Server (the host program, which cannot be had here), written from this package's calls.
// Saves cache manager configurations as Ehcache XML in the folder that the system property
// cache.config.dir names.
package com.wm.app.b2b.server.cache.config;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.generator.ConfigurationUtil;

public final class CacheManagerConfig
{
	private CacheManagerConfig()
	{
	}

	/** Where the configuration of that cache manager is saved, or null with no folder set. */
	public static File getConfigFile(String cacheManagerName)
	{
		String dir = System.getProperty("cache.config.dir");
		return dir == null ? null : new File(dir, cacheManagerName + ".xml");
	}

	public static void saveCacheManagerConfig(Configuration configuration) throws IOException
	{
		File file = getConfigFile(configuration.getName());
		if (file == null)
		{
			throw new IOException("No folder is set for cache configurations (system property cache.config.dir)");
		}
		Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
		Files.write(file.toPath(), ConfigurationUtil.generateCacheManagerConfigurationText(configuration).getBytes(StandardCharsets.UTF_8));
	}
}
