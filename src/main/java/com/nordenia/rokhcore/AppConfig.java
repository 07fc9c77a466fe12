/*
 * Holds the application's alias and core version, read from Android string resources when the
 * object is built, plus the JS version, base URL and update path that callers assign afterwards.
 * isValid checks that those three later values are present, and getAppUpdateUrl joins the update
 * path onto the base URL through makeUrl.
 */
package com.nordenia.rokhcore;

import android.content.Context;
import android.content.res.Resources;

import com.elranex.minioa.R;

import java.io.File;

/**
 * App相关信息, 别名和版本从资源中读取.
 */
public class AppConfig {
    /**
     * The alias/key of the application.
     */
    public String appAlias;

    /**
     * The url prefix of current application.
     */
    public String appUrl;

    /**
     * The version of the js/rokh.
     */
    public String jsVersion;

    /**
     * The version of currently running Rokh core.
     */
    public String rokhVersion;

    /**
     * The app update url of this application.
     */
    private String appUpdateUrl;

    public AppConfig(Context context) {
        Resources res = context.getResources();

        // Only appAlias and rokhVersion are set here; jsVersion, appUrl and appUpdateUrl stay null
        // until assigned, so isValid returns false right after construction.
        appAlias = res.getString(R.string.app_alias);
        rokhVersion = res.getString(R.string.app_version);
    }

    public boolean isValid() {
        return isValid(jsVersion) && isValid(appUrl) && isValid(appUpdateUrl);
    }

    private boolean isValid(String value) {
        return value != null && value.length() != 0;
    }

    /**
     * 使用appUrl作为根路径, appUpdateUrl作为相对路径,
     * 以http://或https://开头的路径原样返回.
     * @param base 实际上就是appUrl
     * @return 拼接后的路径, 任一参数为空时返回null
     */
    protected String makeUrl(String base, String path) {
        String url = null;
        if (path == null || base == null || path.length() == 0 || base.length() == 0)
            return url;
        // This runs after the emptiness test, so an absolute http or https path is returned
        // unchanged but only when base is also non-empty.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            url = path;
            return url;
        }

        StringBuilder sb = new StringBuilder();
        String pathSub = path.startsWith("/") ? path.substring(1) : path;
        String baseHandled = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        sb.append(baseHandled).append(File.separator).append(pathSub);
        url = sb.toString();

        return url;
    }

    public String getAppUpdateUrl() {
        return makeUrl(appUrl, appUpdateUrl);
    }

    public void setAppUpdateUrl(String appUpdateUrl) {
        this.appUpdateUrl = appUpdateUrl;
    }
}
