/*
 * Appends a crash report to crash.log under the storage directory. Each report has a timestamp
 * header, the package and version when a Context is given, the device model and Android release,
 * then the stack trace.
 */
package com.elranex.minioa.util;

import android.content.Context;
import android.os.Build;

import com.elranex.minioa.R;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃报告：把异常堆栈和设备、版本信息追加到 weiguan/crash/crash.log
 */
public class ExceptionUtils {

	public static void reportError(Context context, Throwable ex) {
		if (ex == null)
			return;
		File dir = new File(FileUtil.GetStorageDir() + "/weiguan/crash/");
		if (!dir.exists())
			dir.mkdirs();
		PrintWriter pw = null;
		try {
			// Opened in append mode, so earlier reports stay and each new one starts with a "====
			// " line.
			pw = new PrintWriter(new FileWriter(new File(dir, "crash.log"), true));
			pw.println("==== " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
			if (context != null)
				pw.println("app: " + context.getPackageName() + " " + context.getString(R.string.app_version));
			pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
			ex.printStackTrace(pw);
		} catch (Exception e) {
			LogUtils.e("ExceptionUtils", "reportError: " + e);
		} finally {
			if (pw != null)
				pw.close();
		}
	}
}
