package com.tortator.ngl.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务的线程池（网络请求、数据库写入）
 */
public class ThreadPoolManager {
	private static ThreadPoolManager instance;
	private final ExecutorService mPool;

	private ThreadPoolManager() {
		// At most four tasks run at once. Further tasks wait in the pool's queue.
		mPool = Executors.newFixedThreadPool(4);
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable runnable) {
		// A null task is ignored.
		if (runnable != null) {
			mPool.execute(runnable);
		}
	}
}
