package com.zalrevel.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求共用的线程池
 */
public class MyExecutorService {

	private static ExecutorService executorService = Executors.newCachedThreadPool();

	public static ExecutorService getExecutorService() {
		return executorService;
	}
}
