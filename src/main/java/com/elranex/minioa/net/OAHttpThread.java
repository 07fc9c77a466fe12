/*
 * Handler-based counterpart of OAHttpTaskPool: OATask drives the threads, and this class forwards
 * its pre, progress and post hooks to an optional OnOAHttpTaskListener. Unlike OAHttpTaskPool, a
 * null result from run reaches onSuccess with a null argument rather than OnError.
 */
package com.elranex.minioa.net;

/**
 * 使用handler实现
 */
public abstract class OAHttpThread extends OATask{

	private OnOAHttpTaskListener myOnOAHttpTaskListener;
	
	public OAHttpThread setOnOAHttpTaskListener(OnOAHttpTaskListener listener) {
		this.myOnOAHttpTaskListener = listener;
		return this;
	}

	abstract public OAHttpTaskParam run();

	protected void start() {
		if (myOnOAHttpTaskListener != null) {
			myOnOAHttpTaskListener.OnStart();
		}
	}
	@Override
	protected void onPreExecute() {
		start();
	}
	 
	@Override
	protected void onProgressViewUpdate(Object values) {
		if (myOnOAHttpTaskListener != null) {
			// Only the single-object onProgressUpdate is called, with the value unchanged, arrays
			// included.
			myOnOAHttpTaskListener.onProgressUpdate(values);
		} 
	}

	@Override
	protected void onPostExecute(Object result) {
		if (myOnOAHttpTaskListener != null) {
			OAHttpTaskParam mParam = (OAHttpTaskParam) result;
			if (result == null) {
				myOnOAHttpTaskListener.onSuccess(mParam);
			} else {
				// Codes other than STATE_SUCCEED and STATE_ERROR reach neither callback.
				if (mParam.code == OnOAHttpTaskListener.STATE_ERROR) {
					myOnOAHttpTaskListener.OnError(mParam);
				} else if (mParam.code == OnOAHttpTaskListener.STATE_SUCCEED) {
					myOnOAHttpTaskListener.onSuccess(mParam);
				}
			}
		}
	} 
 
}
