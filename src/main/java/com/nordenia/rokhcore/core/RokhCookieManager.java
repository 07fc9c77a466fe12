/*
 * Holds the cookies captured from a login response and copies them into the WebView cookie store.
 * The list lives in a static field, so every instance reads and replaces the same cookies.
 * getCookie iterates the list without a null check, so setCookies must have run first; syncCookie
 * checks for null and empty itself, then rewrites the store only when the WebView's cookie string
 * for the app URL differs from the one built here.
 */
package com.nordenia.rokhcore.core;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.nordenia.rokhcore.util.RokhStringUtil;
import com.nordenia.rokhcore.util.RokhUtil;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class RokhCookieManager {
    private static List<Cookie> rokhCookies;

    public void setCookies(List<Cookie> cookies) {
        rokhCookies = cookies;
    }

    public List<Cookie> getAllCookie() {
        return rokhCookies;
    }

    public void clearCookies() {
        rokhCookies = null;
    }

    public String getCookie(String url) {
        String res = "";
        // Joins name=value pairs with "; " and trims the trailing separator, so a=1 and b=2 give
        // "a=1; b=2", while an empty list gives "".
        for (Cookie c : rokhCookies) {
            String name = c.getName();
            String value = c.getValue();
            String oneCookie = String.format("%s=%s; ", name, value);
            res += oneCookie;
        }
        if (!res.isEmpty()) {
            return res.substring(0, res.length() - 2);
        }
        return res;
    }

    public boolean syncCookie(Context ctx) {
        String url = RokhUtil.getAppUrl();
        // Returns false without touching the store when there is no app URL or no cookies; true
        // means the comparison ran and any needed rewrite was done.
        if (url != null && rokhCookies != null && !rokhCookies.isEmpty()) {
            CookieSyncManager.createInstance(ctx);
            CookieManager cookieManager = CookieManager.getInstance();

            String theCookie = cookieManager.getCookie(url);
            String myCookie = getCookie(url);

            if (RokhStringUtil.isNullOrEmpty(theCookie) || !theCookie.equals(myCookie)) {
                doSaveCookies(cookieManager);
            }
            return true;
        }
        return false;
    }

    private void doSaveCookies(CookieManager cookieManager) {
        if (cookieManager == null)
            return;

        // All existing WebView cookies are removed first so the store ends up holding exactly the
        // login cookies, each set against its own domain, before sync flushes it.
        cookieManager.removeAllCookie();
        for (Cookie c : rokhCookies) {
            String domain = c.getDomain();
            String value = String.format("%s=%s; domain=%s", c.getName(), c.getValue(), domain);
            cookieManager.setCookie(domain, value);
        }
        CookieSyncManager.getInstance().sync();
    }
}
