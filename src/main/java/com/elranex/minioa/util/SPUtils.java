package com.elranex.minioa.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按名称保存字符串的 SharedPreferences
 */
public class SPUtils {

	private final SharedPreferences mSp;

	public SPUtils(Context context, String name) {
		mSp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defValue) {
		return mSp.getString(key, defValue);
	}

	public void setValue(String key, String value) {
		mSp.edit().putString(key, value).apply();
	}
}
