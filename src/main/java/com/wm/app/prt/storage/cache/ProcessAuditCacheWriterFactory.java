/*
 * Gives Ehcache a new ProcessAuditCacheWriter on every call and ignores the cache and the
 * properties passed in.
 */
package com.wm.app.prt.storage.cache;

import java.util.Properties;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.writer.CacheWriter;
import net.sf.ehcache.writer.CacheWriterFactory;

public class ProcessAuditCacheWriterFactory extends CacheWriterFactory {

	@Override
	public CacheWriter createCacheWriter(Ehcache ehcache, Properties properties) {
		return new ProcessAuditCacheWriter();
	}

}
