/*
 * Holds the fixed OAuth client id and secret as constants and hands them out unchanged through two
 * static getters.
 */
package com.elranex.minioa.dao.common;

/**
 * OAuth客户端（oauth2/access_token 的 client_id / client_secret）
 */
public class Config {
	private static final String APP_KEY = "minioa_android";
	private static final String APP_SECRET = "7fe225ab756e08f5";

	public static String getAppKey() {
		return APP_KEY;
	}

	public static String getAppSecret() {
		return APP_SECRET;
	}
}
