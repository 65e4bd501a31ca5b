package com.bellavel.dpg.ota.sc.simulacrum.utils;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A thread pool that hands each task straight to a thread. Once every thread up to the maximum
 * pool size is busy, submit blocks until one of them is free, instead of queueing the task. A
 * submit on a pool that has been shut down is rejected.
 */
public class NotifyingBlockingThreadPoolExecutor extends ThreadPoolExecutor {

	public NotifyingBlockingThreadPoolExecutor(int corePoolSize, int maxPoolSize, long keepAliveTime, TimeUnit unit) {
		super(corePoolSize, maxPoolSize, keepAliveTime, unit, new SynchronousQueue<Runnable>(), new RejectedExecutionHandler() {
			@Override
			public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
				try {
					// waits for a thread to take the task, checking every second for a shutdown
					while (!executor.getQueue().offer(task, 1, TimeUnit.SECONDS)) {
						if (executor.isShutdown()) {
							throw new RejectedExecutionException("executor has been shut down");
						}
					}
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new RejectedExecutionException("interrupted while waiting for a free thread", e);
				}
			}
		});
	}
}
