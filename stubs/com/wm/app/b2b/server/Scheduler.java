// Stand-in for Integration Server (the host program, which cannot be had here), written from this package's calls.
package com.wm.app.b2b.server;

import com.wm.util.CronJob;

import java.util.Timer;

/** Runs scheduled jobs on one timer, on a daemon thread. */
public final class Scheduler
{
	private static final Timer cron = new Timer("Scheduler", true);

	private Scheduler()
	{
	}

	public static Timer getCron()
	{
		return cron;
	}

	public static void scheduleTask(CronJob job)
	{
		job.schedule();
	}

	public static void cancelTask(CronJob job)
	{
		job.cancel();
	}
}
