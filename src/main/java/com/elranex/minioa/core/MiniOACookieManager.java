/*
 * Extends the V5 cookie manager so the current member id travels as a separate mid cookie, both in
 * the header string from getCookie and in the WebView cookie store after a sync.
 */
package com.elranex.minioa.core;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.nordenia.rokhcore.core.RokhCookieManager;
import com.nordenia.rokhcore.util.RokhUtil;

/**
 * V5登录cookie之外再带上当前团队成员的mid, V5页面据此知道是哪个团队里的哪位成员.
 * mid不放进登录cookie列表, 以免RokhManager.login误以为已经登录.
 */
public class MiniOACookieManager extends RokhCookieManager {
	private static final String MID_COOKIE = "mid";

	private int mid = 0;

	/**
	 * 切换团队(保存成员信息)时调用, 下次同步cookie时写入webview
	 * @param mid 成员id, 0表示没有团队
	 */
	public void setMidCookie(int mid) {
		this.mid = mid;
	}

	@Override
	public String getCookie(String url) {
		// With no stored cookies the parent is skipped and the string starts empty.
		String res = getAllCookie() == null ? "" : super.getCookie(url);
		if (mid <= 0) {
			return res;
		}
		String midCookie = String.format("%s=%d", MID_COOKIE, mid);
		// Joined with the cookie separator: "a=1" and mid 42 give "a=1; mid=42".
		return res.isEmpty() ? midCookie : res + "; " + midCookie;
	}

	@Override
	public boolean syncCookie(Context ctx) {
		boolean synced = super.syncCookie(ctx);
		String url = RokhUtil.getAppUrl();
		// mid is written only after the parent sync succeeds and an app URL is known.
		if (synced && mid > 0 && url != null) {
			CookieManager.getInstance().setCookie(url, String.format("%s=%d", MID_COOKIE, mid));
			CookieSyncManager.getInstance().sync();
		}
		return synced;
	}
}
