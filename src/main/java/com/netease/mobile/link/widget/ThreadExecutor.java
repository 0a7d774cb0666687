/*
 * Singleton that runs jobs on a cached thread pool; execute submits a Runnable and discards the
 * returned Future. On each run, JobChecker goes through records that pair a Future with an
 * Activity. It cancels, with interruption, any unfinished job whose activity is null or gone, and
 * drops finished jobs. While records remain it reposts itself; otherwise it clears running.
 */
package com.netease.mobile.link.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.mobile.link.helper.ViewUtils;
import com.netease.mobile.link.log.Logger2;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class ThreadExecutor {
	final class JobRecord {
		Future future;
		Activity activity;
	}
	private final ExecutorService executor;
	private JobChecker checker;
	// 有任务时每2000毫秒检查一次

	final class JobChecker implements Runnable {
		private ArrayList<JobRecord> jobs;
		private boolean running;

		@Override
		public final synchronized void run() {
			ArrayList<JobRecord> removed = new ArrayList<JobRecord>();
			for (JobRecord job : jobs) {
				if (job.future != null && !job.future.isDone()) {
					if (job.activity == null || ViewUtils.isActivityGone(job.activity)) {
						Logger2.debugTagged("ThreadExecutorService", "finished, cancel the job");
						job.future.cancel(true);
						removed.add(job);
					}
				} else {
					removed.add(job);
				}
			}
			for (JobRecord job : removed) {
				jobs.remove(job);
			}
			if (jobs != null && jobs.size() > 0) {
				// 500 * 4 gives the 2000 ms interval. The thread running the checker must have a
				// Looper, since the Handler is built on Looper.myLooper().
				new Handler(Looper.myLooper()).postDelayed(this, 500 * 4);
			} else {
				Logger2.debugTagged("ThreadExecutorService", "stop check");
				running = false;
			}
		}
	}

	private static ThreadExecutor instance;

	public static synchronized ThreadExecutor getInstance() {
		if (instance == null) {
			instance = new ThreadExecutor(Executors.newCachedThreadPool());
		}
		return instance;
	}

	ThreadExecutor(ExecutorService executor) {
		this.executor = executor;
		checker = null;
	}

	public final void execute(Runnable job) {
		executor.submit(job);
	}

}
