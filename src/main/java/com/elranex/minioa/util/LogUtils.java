package com.elranex.minioa.util;

import android.util.Log;

import com.elranex.minioa.config.AppConfig;

/**
 * 日志；只有调试版（AppConfig.IS_DEBUG）输出i/d，错误总是输出
 */
public class LogUtils {

	public static void i(String tag, String msg) {
		if (AppConfig.IS_DEBUG)
			Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (AppConfig.IS_DEBUG)
			Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
