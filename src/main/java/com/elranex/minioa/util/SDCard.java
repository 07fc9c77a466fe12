package com.elranex.minioa.util;

import android.os.Environment;

/**
 * 外部存储
 */
public class SDCard {

	/**
	 * 外部存储是否可写
	 */
	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
