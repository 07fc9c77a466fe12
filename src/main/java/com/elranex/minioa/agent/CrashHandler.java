/*
 * Process-wide handler for uncaught exceptions, kept as a lazily created singleton. init stores
 * the context used for reporting. uncaughtException reports the error through ExceptionUtils, logs
 * the full stack trace and then kills the process. An exception raised while reporting is only
 * logged, so the process is still killed.
 */
package com.elranex.minioa.agent;

import android.content.Context;

import com.elranex.minioa.util.ExceptionUtils;
import com.elranex.minioa.util.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private String TAG = "WeiGuanException";
	private static CrashHandler mInstance;
	private Context mContext;
	private boolean mIsDebug = true;

	private CrashHandler() {
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static CrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	public void init(Context ctx, boolean isDebug) {
		mContext = ctx;
		mIsDebug = isDebug;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			ExceptionUtils.reportError(mContext, ex);

			LogUtils.e(TAG, "微管崩溃了 ——>> " + getErrorInfo(ex));
		} catch (Exception e) {
			LogUtils.e(TAG, "uncaughtException error ——>> " + e);
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Renders the full stack trace, causes included, into a string for the log line.
	 */
	private String getErrorInfo(Throwable throwable) {
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		throwable.printStackTrace(pw);
		pw.close();
		return writer.toString();
	}
}
