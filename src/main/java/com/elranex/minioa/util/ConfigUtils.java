/*
 * Writes a login AccessToken's user id, token, expiry and refresh token to the key-value store
 * named "config".
 */
package com.elranex.minioa.util;

import android.content.Context;

import com.elranex.minioa.dao.common.KeyValueStorer;
import com.elranex.minioa.dao.httprequests.AccessToken;

/**
 * 本地配置
 */
public class ConfigUtils {
	private static final String CONFIG = "config";

	/**
	 * 保存登录令牌
	 */
	public static void SaveAccessToken(Context ctx, AccessToken token) {
		KeyValueStorer storer = new KeyValueStorer(ctx, CONFIG);
		// uid is stored as an int and the other three values as strings, under fixed keys that
		// readers must use.
		storer.WriteInt("uid", token.getUserID());
		storer.WriteString("access_token", token.getToken());
		storer.WriteString("expires_in", token.getExpires());
		storer.WriteString("refresh_token", token.getRefreshToken());
	}
}
