package com.wm.app.prt.storage.cache;

/**
 * Starts and stops the audit storage caches; the host calls it when the package loads and unloads.
 */
public final class CacheStartup
{
	private CacheStartup()
	{
		// nothing to do
	}

	public static void start()
	{
		BaseCache.init();
		ProcessAuditCache.init();
		FailedProcessAuditCache.init();
		StepLatchCache.init();
	}

	public static void stop()
	{
		FailedProcessAuditCache.destroy();
	}
}
