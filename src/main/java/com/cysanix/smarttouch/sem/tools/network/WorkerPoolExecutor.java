package com.cysanix.smarttouch.sem.tools.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import kr.co.skplanet.utils.LOG;

/**
 * Runs workers one at a time on a background thread, in the order they were handed in.
 */
public class WorkerPoolExecutor {

	private static WorkerPoolExecutor instance = null;

	private final ExecutorService m_oExecutor = Executors.newSingleThreadExecutor();

	/** Workers handed in and not yet finished. */
	private final AtomicInteger m_nPending = new AtomicInteger();

	private WorkerPoolExecutor() {
	}

	public static synchronized WorkerPoolExecutor getInstance() {
		if (instance == null) {
			instance = new WorkerPoolExecutor();
		}
		return instance;
	}

	public void execute(final Runnable worker) {
		m_nPending.incrementAndGet();
		m_oExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					worker.run();
				} catch (RuntimeException e) {
					LOG.error(e);
				} finally {
					m_nPending.decrementAndGet();
				}
			}
		});
	}

	/**
	 * @return true while a worker runs or waits
	 */
	public boolean isWorking() {
		return m_nPending.get() > 0;
	}
}
