/*
 * Base for queued tasks; it holds the src string that ThreadPoolManager uses to refuse duplicates.
 */
package com.elranex.minioa.widget.choosephotos;

/**
 * 异步任务，需要分页的任务只要继承这个基类即可.
 */
public abstract class ThreadPoolTask implements Runnable {
    protected String src ;



    // 任务唯一标识
	public ThreadPoolTask(String s) {
		src = s;
	}

    public String getSrc(){return src;}

	@Override
	public abstract void run();
}
