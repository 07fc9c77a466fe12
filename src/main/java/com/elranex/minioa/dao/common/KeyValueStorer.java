/*
 * Stores and reads strings and ints in one private SharedPreferences file named at construction.
 * Ints are kept as decimal strings, so WriteInt and ReadInt must be used together for a key.
 */
package com.elranex.minioa.dao.common;

import android.content.Context;
import android.content.SharedPreferences;

public class KeyValueStorer {
	private Context context = null;
	private SharedPreferences sp = null;
	private String spName;

	public KeyValueStorer(Context context, String spName) {
		this.context = context;
		this.spName = spName;
		this.sp = context.getSharedPreferences(this.spName, Context.MODE_PRIVATE);
	}

	public void WriteString(String key, String value) {
		SharedPreferences.Editor editor = this.sp.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns only after the write.
		editor.commit();
	}

	public void WriteInt(String key, int value) {
		SharedPreferences.Editor editor = this.sp.edit();
		// Saved as a string, for example 42 as "42", so reading the key with getInt on the
		// preferences would fail.
		editor.putString(key, Integer.toString(value));
		editor.commit();
	}

	public String ReadString(String key) {
		return sp.getString(key, null);
	}

	public int ReadInt(String key) {
		return ReadInt(key,0);
	}

	/**
	 * A missing or empty value gives the default; any other text that is not an integer throws
	 * NumberFormatException.
	 */
	public int ReadInt(String key, int defaultInt) {
		String str = sp.getString(key, null);
		if (str == null)
			return defaultInt;
		if ("".equals(str))
			return defaultInt;
		return Integer.parseInt(str);
	}
}
