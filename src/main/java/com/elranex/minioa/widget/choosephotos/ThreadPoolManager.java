/*
 * Queues image-loading tasks and feeds them from one dispatcher thread to a fixed-size executor.
 * addAsyncTask drops any task whose source string was queued before, appends the rest, and starts
 * the dispatcher if none is running. The dispatcher loops until interrupted, taking tasks from the
 * front (FIFO) or back (LIFO) of the queue and handing them to the executor. asyncTasks is guarded
 * by its own lock. taskSrcList remembers sources until clearAsyncTask empties both lists.
 */
package com.elranex.minioa.widget.choosephotos;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池，管理用于读取分页图片的所有线程
 */
public class ThreadPoolManager {

	// 线程池
	private ExecutorService threadPool;
	// 异步任务队列
	private LinkedList<ThreadPoolTask> asyncTasks;
	private List<String> taskSrcList =  new ArrayList<String>();;
	private Thread poolThread;
	private int poolSize;
	// 任务队列模式
	private int type;

	/**
	 * LIFO模式,ThreadPoolManager的 type取值
	 */
	public static final int TYPE_LIFO = 1;
	
	/**
	 * FIFO模式,ThreadPoolManager的 type取值
	 */
	public static final int TYPE_FIFO = 0;
	
	/**
	 * 线程池支持的最大线程数量
	 */
	private static final int MAX_POOL_SIZE = 10;

	/**
	 * 线程池支持的最小线程数量
	 */
	private static final int MIN_POOL_SIZE = 1;

	/**
	 * 构造函数
	 * 
	 * @param taskType
	 *            异步任务出队列模式
	 * @param size
	 *            线程池中线程数量
	 */
	public ThreadPoolManager(int taskType, int size) {
		// Any taskType other than TYPE_FIFO selects LIFO.
		type = taskType == TYPE_FIFO ? TYPE_FIFO : TYPE_LIFO;
		// The thread count is clamped to 1..10, e.g. 0 becomes 1 and 15 becomes 10.
		if (size < MIN_POOL_SIZE)
			size = MIN_POOL_SIZE;
		if (size > MAX_POOL_SIZE)
			size = MAX_POOL_SIZE;
		poolSize = size;
		threadPool = Executors.newFixedThreadPool(poolSize);
		asyncTasks = new LinkedList<ThreadPoolTask>();
	}

	/**
	 * 添加一个任务入队列
	 * 
	 * @param task
	 *            任务的标号
	 */
	public void addAsyncTask(ThreadPoolTask task) {
		// Sources stay in taskSrcList after their task runs, so the same src is refused until
		// clearAsyncTask is called.
		if(taskSrcList.contains(task.getSrc()))
			return;
		synchronized (asyncTasks) {
			asyncTasks.addLast(task);	
			taskSrcList.add(task.getSrc());
		}
		if (!threadPool.isShutdown() && (poolThread == null || !poolThread.isAlive()))
			start();
	}

	private ThreadPoolTask getAsyncTask() {
		synchronized (asyncTasks) {
			if (asyncTasks.size() > 0) {
				// In LIFO mode the newest request is served first.
				return type == TYPE_FIFO ? asyncTasks.removeFirst() : asyncTasks.removeLast();
			}
		}
		return null;
	}

	/**
	 * 开始线程池操作
	 */
	public void start() {
		if (poolThread == null) {
			poolThread = new Thread(new PoolRunnable());
			poolThread.start();
		} else {
			poolThread.start();
		}
	}

	/**
	 * 结束线程池操作,结束poolThread对象
	 */
	public void stop() {
		// Interrupting ends PoolRunnable's loop, and its finally block shuts the executor down.
		// After that, new tasks are no longer executed. A pool never started has nothing to end.
		if (poolThread != null) {
			poolThread.interrupt();
			poolThread = null;
		}
	}

	/**
	 * 清空线程池中的所有异步任务
	 */
	public void clearAsyncTask() {
		synchronized (asyncTasks) {
			asyncTasks.clear();
			taskSrcList.clear();
		}
	}

	/**
	 * 线程类，继承自Runnable接口，将线程从任务队列中取出执行
	 */
	private class PoolRunnable implements Runnable {
		@Override
		public void run() {
			try {
                while (!Thread.currentThread().isInterrupted()) {
                    ThreadPoolTask asyncTask = getAsyncTask();
                    // When the queue is empty, the loop polls again at once.
                    if (asyncTask == null) continue;
                    threadPool.execute(asyncTask);
                }
			} finally {
				threadPool.shutdown();
			}
		}
	}
}
