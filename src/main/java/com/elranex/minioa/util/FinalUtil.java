package com.elranex.minioa.util;

import android.os.Build;

public class FinalUtil {
	/** 系统API版本 */
	public static final int API_LEVEL = Build.VERSION.SDK_INT;
}
