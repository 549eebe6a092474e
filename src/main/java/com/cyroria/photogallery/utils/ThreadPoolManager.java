/*
 * Runs background tasks on one fixed pool of three threads that all callers share.
 */
package com.cyroria.photogallery.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池：整个应用共用一个
 */
public class ThreadPoolManager {
	private static ThreadPoolManager instance;
	/**
	 * With three threads and an unbounded queue, extra tasks wait in submission order instead of
	 * being rejected.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(3);

	private ThreadPoolManager() {
	}

	/**
	 * Synchronized so two threads calling at once cannot create two pools.
	 */
	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	/**
	 * 在线程池的线程上执行任务
	 */
	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
