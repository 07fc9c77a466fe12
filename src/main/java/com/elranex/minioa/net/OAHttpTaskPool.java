/*
 * Runs a subclass's run() off the main thread through AsyncTask and reports to an optional
 * OnOAHttpTaskListener on the main thread. The order is onPreExecute to OnStart, then
 * doInBackground to run, then onPostExecute, which routes the returned OAHttpTaskParam to
 * onSuccess or OnError by its code. Progress published from run reaches the listener or, when none
 * is set, the onProgressViewUpdate hooks. exec uses AsyncTask's default executor, while execPool
 * uses a shared static thread pool.
 */
package com.elranex.minioa.net;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class OAHttpTaskPool extends AsyncTask {

	private OnOAHttpTaskListener myOnOAHttpTaskListener;
	public OAHttpTaskPool setOnOAHttpTaskListener(
			OnOAHttpTaskListener listener) {
		this.myOnOAHttpTaskListener = listener;
		return this;
	}
	
	/**
	 * This runs on a background thread. A null return is turned into a network-error param by
	 * onPostExecute.
	 */
	abstract public OAHttpTaskParam run();
	
	protected void start(){
		if(myOnOAHttpTaskListener != null){
			myOnOAHttpTaskListener.OnStart();	
		}
	}
	@Override
	protected OAHttpTaskParam doInBackground(Object... params) {
		return run();
	}

	@Override
	protected void onPreExecute() {
		start();
	}

	@Override
	protected void onPostExecute(Object result) {
		// Without a listener the result is dropped. A code other than STATE_SUCCEED or
		// STATE_ERROR, such as STATE_START, triggers neither callback.
		if(myOnOAHttpTaskListener != null){
			OAHttpTaskParam mParam =(OAHttpTaskParam) result;
			if(result == null){
				myOnOAHttpTaskListener.OnError(OAHttpTaskParam.CreateErrorParam("网络错误"));
			}else{
				if (mParam.code == OnOAHttpTaskListener.STATE_ERROR) {
					myOnOAHttpTaskListener.OnError(mParam);
				} else if (mParam.code == OnOAHttpTaskListener.STATE_SUCCEED) {
					myOnOAHttpTaskListener.onSuccess(mParam);
				}
			}
		}
	}

    public void exec(){
    	execute();
	}


    // ************************************************************************
 	private static final int CPU_COUNT = Runtime.getRuntime()
 			.availableProcessors();
 	/**
 	 * With 4 processors the pool has 5 core threads and at most 21, and idle extra threads end
 	 * after 60 s. The SynchronousQueue holds no waiting tasks, so a 22nd concurrent submission is
 	 * refused with RejectedExecutionException under ThreadPoolExecutor's default policy.
 	 */
 	private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
 	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 5 + 1;
 	private static final Executor myExecutor;
 	static {
 		myExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
 				MAXIMUM_POOL_SIZE, 60, TimeUnit.SECONDS,
 				new SynchronousQueue<Runnable>());
 	}

 	public void execPool(){
 		executeOnExecutor(myExecutor);
 	}
 	
 	@Override
	protected void onProgressUpdate(Object... values) {
 		 // A single value is unwrapped before delivery, and several values go as the array. When a
 		 // listener is set, it gets the progress instead of the hooks.
 		 if(myOnOAHttpTaskListener != null){
 			 if(values == null){
 				myOnOAHttpTaskListener.onProgressUpdate((Object)null);
 			 } else if(values.length == 0){
 				myOnOAHttpTaskListener.onProgressUpdate((Object)null);
 			 } else if(values.length == 1){
 				myOnOAHttpTaskListener.onProgressUpdate(values[0]);
 			 } else {
 				myOnOAHttpTaskListener.onProgressUpdate(values);
 			 }
 	         
 		 } else {
 			 if(values == null){
					onProgressViewUpdate( (Object)null);
 			 } else if(values.length == 0){
					onProgressViewUpdate( (Object)null);
 			 } else if(values.length == 1){
					onProgressViewUpdate( values[0]);
 			 } else {
					onProgressViewUpdate( values);
 			 }
 		 }
	};
	
	protected void onProgressViewUpdate(Object value) {
	 
	};
	
	protected void onProgressViewUpdate(Object[] values) {
	 
	};
	
	/**
	 * 此方法仅在onPreExecute与
	 * onPostExecute之间调用
	 * @param obj
	 */
	public void publishOAProgress(Object obj){
		// A null argument arrives as a one-element array holding null, so the onProgressUpdate
		// branch for a single value passes null on.
		if(obj == null){
			publishProgress((Object)null);
		}else{
			publishProgress(obj);
		}
	}
}
