/*
 * Process-wide coordinator for login cookies and app configuration. createInstance returns one
 * shared manager, which registers itself with RokhUtil when constructed. login posts a JSON body
 * with Apache HttpClient and stores the response cookies in the RokhCookieManager for later
 * syncing into the WebView. initConfig loads the configuration once: it reuses values saved in the
 * app_info preferences when their rokhversion equals the app_version resource, and otherwise
 * parses the raw XML resource, unpacks jscache.zip from assets into the script cache directory,
 * and saves the new values.
 */
package com.nordenia.rokhcore.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordenia.rokhcore.AppConfig;
import com.nordenia.rokhcore.AppConfigParser;
import com.nordenia.rokhcore.RokhCoreApplication;
import com.nordenia.rokhcore.util.RokhStringUtil;
import com.nordenia.rokhcore.util.RokhUtil;
import com.elranex.minioa.R;
import com.elranex.minioa.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RokhManager {
    /**
     * Single shared instance, created lazily by createInstance and never reset here.
     */
    protected static RokhManager gManager = null;
    private RokhCookieManager rokhCookieManager = new RokhCookieManager();
    private AppConfig appCfg = null;

    private RokhManager() {
        RokhUtil.setSharedManger(this);
    }

    /**
     * The second and later calls return the instance built by the first.
     */
    public static RokhManager createInstance() {
        if (gManager == null) {
            gManager = new RokhManager();
        }
        return gManager;
    }


    public void setCookieManager(RokhCookieManager manager) {
        rokhCookieManager = manager;
    }

    public RokhCookieManager getCookieManager() {
        return rokhCookieManager;
    }

    public void clearLoginCookie() {
        if (rokhCookieManager != null) {
            rokhCookieManager.clearCookies();
        }
    }

    public void loginOut() {
    }

    public boolean login(String url, String body) {
        // Only the lowercased copy is tested for a scheme; the original url is what gets appended
        // to the base, so a relative path keeps its case.
        String postUrl = url.toLowerCase();
        if (RokhStringUtil.isNullOrEmpty(postUrl)) {
            return false;
        }

        // Any stored cookie counts as an active session, so a repeat login returns true without a
        // request; clearLoginCookie must run first to force a new post.
        if (rokhCookieManager != null) {
            List<Cookie> cookies = rokhCookieManager.getAllCookie();
            if (cookies != null && cookies.size() > 0)
                return true;//已经登录
        }

        if (!postUrl.startsWith("http://") && !postUrl.startsWith("https://")) {
            String base = RokhUtil.getAppUrl();
            if (RokhStringUtil.isNullOrEmpty(base)) {
                return false;
            }

            postUrl = base + url;
        }

        DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(postUrl);
        try {
            StringEntity entity = new StringEntity(body, "utf-8");
            httpPost.setEntity(entity);
            httpPost.setHeader("X-ClientType", "V5");
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            // Status codes of 400 and above, or a response without a body, count as failure and
            // leave the stored cookies unchanged.
            if (resEntity == null || response.getStatusLine().getStatusCode() >= 400) {
                return false;
            } else {
                // The client is new for this call, so its cookie store holds only cookies set
                // during this request.
                setLoginCookie(httpclient.getCookieStore().getCookies());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The client is created per call, so its connections are released here on success,
            // failure or exception alike.
            httpclient.getConnectionManager().shutdown();
        }

        return true;
    }

    private void setLoginCookie(List<Cookie> cookies) {
        if (rokhCookieManager != null) {
            rokhCookieManager.setCookies(cookies);
        }
    }

    /**
     * Once appCfg is set, later calls return immediately whatever resource id they pass; if
     * parsing yields null, the next call tries again.
     */
    public void initConfig(int rootId) {
        if (appCfg == null) {
            if (!initResourceConfig()) {
                appCfg = parseAppConfig(rootId);
                initRes();
            }
        }
    }

    private void initRes() {
        // The cache directory is emptied before unpacking so files from an older archive do not
        // remain.
        final String ROkhDir = RokhUtil.getJSCacheDir().getAbsolutePath();
        FileUtil.deleteDirectory(ROkhDir);
        try {
            doInitResFromAsset("jscache.zip", ROkhDir);
            // Saving only after the unpack means the version is recorded only when extraction
            // succeeded; on any failure the partial directory is deleted and the next start
            // repeats the whole step.
            saveAppInfo(appCfg);
        } catch (Exception e) {
            FileUtil.deleteDirectory(new File(ROkhDir));
        }
    }

    private void doInitResFromAsset(String assetFileName, String targetDirPath) throws IOException {
        Context ctx = RokhCoreApplication.getAppContext();
        FileUtil.unpackArchive(ctx.getAssets().open(assetFileName), targetDirPath);
    }

    private void saveAppInfo(AppConfig appCfg) {
        SharedPreferences localSP = RokhCoreApplication.getAppContext().getSharedPreferences("app_info", Context.MODE_PRIVATE);
        // Each key is committed separately; these four keys are exactly the ones
        // initResourceConfig reads back.
        localSP.edit().putString("jsversion", appCfg.jsVersion).commit();
        localSP.edit().putString("rokhversion", appCfg.rokhVersion).commit();
        localSP.edit().putString("host", appCfg.appUrl).commit();
        localSP.edit().putString("update", appCfg.getAppUpdateUrl()).commit();
    }

    private AppConfig parseAppConfig(int rootId) {
        InputStream inputString = RokhCoreApplication.getAppContext().getResources().openRawResource(rootId);
        return doParseConfig(inputString);
    }

    /**
     * Any parser or I/O error is swallowed and yields null, which leaves appCfg unset in
     * initConfig.
     */
    private AppConfig doParseConfig(InputStream inputString) {
        AppConfig res = null;
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            AppConfigParser handler = new AppConfigParser(RokhCoreApplication.getAppContext());
            xr.setContentHandler(handler);
            xr.parse(new InputSource(inputString));
            res = handler.getParsedData();
        } catch (Exception e) {
        }
        return res;
    }

    private boolean initResourceConfig() {
        Context ctx = RokhCoreApplication.getAppContext();

        SharedPreferences localSharedPreferences = ctx.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        if (localSharedPreferences != null) {
            String storedVersion;
            // Stored values are reused only when the saved rokhversion equals the current
            // app_version resource, so a build with a different value forces a fresh parse and
            // unpack.
            String currentRokhVersion = ctx.getResources().getString(R.string.app_version);

            storedVersion = localSharedPreferences.getString("rokhversion", null);
            if ((storedVersion == null) || (!storedVersion.equals(currentRokhVersion))) {
                return false;
            }

            AppConfig config = new AppConfig(ctx);
            config.jsVersion = localSharedPreferences.getString("jsversion", null);
            config.rokhVersion = localSharedPreferences.getString("rokhversion", null);
            config.appUrl = localSharedPreferences.getString("host", null);
            config.setAppUpdateUrl(localSharedPreferences.getString("update", null));

            // Even with a matching version the saved set must pass isValid; otherwise the method
            // reports false and initConfig rebuilds everything.
            if (config.isValid()) {
                appCfg = config;
                return true;
            } else {
                localSharedPreferences.edit().remove("app_info").commit();
            }
        }

        return false;
    }


    public AppConfig getAppConfig() {
        return this.appCfg;
    }

    public boolean isAppConfigValid() {
        // True only after initConfig has produced a config that passes isValid.
        return this.appCfg != null && this.appCfg.isValid();
    }

    public String getAppUrl() {
        // Null until initConfig has produced a config.
        if (appCfg != null)
            return appCfg.appUrl;
        return null;
    }
}
