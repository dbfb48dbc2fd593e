// Stand-in for Integration Server (the host program, which cannot be had here), written from this package's calls.
package com.wm.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/** A named task that the Scheduler runs on its timer, first after start ms, then every interval ms. */
public class CronJob extends TimerTask
{
	private final String name;
	private final Runnable task;
	private final long start;
	private final long interval;
	private final Timer cron;
	private final boolean repeat;

	public CronJob(String name, Runnable task, long start, long interval, Timer cron, boolean repeat)
	{
		this.name = name;
		this.task = task;
		this.start = start;
		this.interval = interval;
		this.cron = cron;
		this.repeat = repeat;
	}

	public String getName()
	{
		return name;
	}

	public long getInterval()
	{
		return interval;
	}

	/** Puts this job on its timer; the Scheduler calls it. */
	public void schedule()
	{
		if (repeat)
		{
			cron.schedule(this, start, interval);
		}
		else
		{
			cron.schedule(this, start);
		}
	}

	@Override
	public void run()
	{
		try
		{
			task.run();
		}
		catch (RuntimeException e)
		{
			// a failed run does not stop the timer: the job runs again at its next interval
			Logger.getLogger(CronJob.class.getName()).log(Level.WARNING, name, e);
		}
	}
}
