/*
 * A minimal task runner built on Handlers. exec runs onPreExecute on the calling thread, starts a
 * fresh background HandlerThread and, 250 ms later, calls run() there. The result is posted to the
 * main looper, where onPostExecute runs and the background thread is then quit. Progress from
 * publishOAProgress is also delivered on the main looper.
 */
package com.elranex.minioa.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

public abstract class OATask {
	private static final int MESSAGE_INBACKGROUND = 0;
	private static final int MESSAGE_POSTEXECUTE = 1;
	private static final int MESSAGE_PROGRESS = 2;

	private HandlerThread mHandlerThread;
	private Myhandler mThreadMyhandler;
	private Myhandler mUIThreadMyhandler;

	public abstract Object run();

	protected void onPreExecute() {

	}

	protected void onPostExecute(Object result) {

	}

	protected void onProgressViewUpdate(Object values){

	}

	public void publishOAProgress(Object values){
		// This works only after exec, because the main-thread handler is created there and is null
		// before.
		mUIThreadMyhandler.obtainMessage(MESSAGE_PROGRESS, values).sendToTarget();
	}

	public void exec() {
		onPreExecute();

		mHandlerThread = new HandlerThread("handler_thread",
				Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mThreadMyhandler = new Myhandler(mHandlerThread.getLooper());

		// in ui thread
		mUIThreadMyhandler = new Myhandler(Looper.getMainLooper());

		// run() starts 250 ms after exec returns; onPreExecute has already finished synchronously
		// by then.
		mThreadMyhandler.sendEmptyMessageDelayed(MESSAGE_INBACKGROUND,250);
	}

	private class Myhandler extends Handler{

		public Myhandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_INBACKGROUND: {
				Object result = run();
				mUIThreadMyhandler.obtainMessage(MESSAGE_POSTEXECUTE,
						result).sendToTarget();
				break;
			}
			case MESSAGE_POSTEXECUTE: {
				OATask.this.onPostExecute(msg.obj);
				// The thread is quit only after onPostExecute returns, so each exec leaves no
				// background thread running once its result is delivered.
				mHandlerThread.quit();
				break;
			}
			case MESSAGE_PROGRESS: {
				onProgressViewUpdate(msg.obj);
				break;
			}
			default:
				break;
			}
		}

	}

}
