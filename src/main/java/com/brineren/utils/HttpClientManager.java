/*
 * Limits concurrently running Runnables to MAX_CLINETS and holds the rest in a first-in-first-out
 * queue. Each started Runnable gets its own new Thread. A finished Runnable must call
 * doRunnableComplete, or its slot stays taken and queued work may never start.
 */
package com.brineren.utils;

import java.util.ArrayList;
import java.util.List;

public class HttpClientManager {

	/**
	 * 最大并发数
	 */
	public static final int MAX_CLINETS = 5;

	private static HttpClientManager instance;

	public static HttpClientManager getInstance() {
		if (instance == null) {
			instance = new HttpClientManager();
		}
		return instance;
	}

	/**
	 * 活动中请求
	 */
	private List<Runnable> active = new ArrayList<Runnable>();

	/**
	 * 队列中请求
	 */
	private List<Runnable> queue = new ArrayList<Runnable>();

	/**
	 * 将Runnable加入池中
	 * 
	 * @param runnable
	 */
	public synchronized void pushRunnale(Runnable runnable) {
		queue.add(runnable);
		// When all slots are busy, the runnable just waits in the queue until a completion calls
		// startNext.
		if (active.size() < MAX_CLINETS) {
			this.startNext();
		}
	}

	/**
	 * 执行下一个请求
	 */
	public synchronized void startNext() {
		if (!queue.isEmpty()) {
			Runnable next = queue.get(0);
			queue.remove(0);
			active.add(next);
			Thread thread = new Thread(next);
			thread.start();
		}
	}

	/**
	 * Runnable完成该调用，移走
	 * 
	 * @param runnable
	 */
	public synchronized void doRunnableComplete(Runnable runnable) {
		// Removal uses equals, which for ordinary Runnables means the same instance that was
		// pushed.
		active.remove(runnable);
		this.startNext();
	}
}
