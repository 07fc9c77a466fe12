/*
 * Exposes device and app queries to page script running in a RokhWebView. Each public method
 * marked as a JavaScript interface can be called from the page, and the activity and webview
 * inherited from RokhCommand supply the context. Getters read resources, configuration, display
 * metrics or the connectivity service fresh on every call, so nothing is cached between calls.
 * Navigation calls either end the hosting activity, load a URL into the same webview, or hand the
 * URL to an external app.
 */
package com.nordenia.rokhcore.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.nordenia.rokhcore.util.RokhFinalUtil;
import com.nordenia.rokhcore.util.RokhUtil;
import com.nordenia.rokhcore.webviewclasses.RokhWebView;
import com.elranex.minioa.R;

public class RokhDevice extends RokhCommand
{
	public RokhDevice(Activity activity, RokhWebView webview)
	{
		super(activity, webview);
	}

	@android.webkit.JavascriptInterface
	public void onReturn()
	{
		// Called from page script to leave the screen by finishing the activity that hosts the
		// webview.
		activity.finish();
	}
	@android.webkit.JavascriptInterface
	public String getVersion()
	{
        // The version comes from the app_version string resource, the same value RokhManager
        // compares with the stored rokhversion to decide whether to unpack the script cache again.
        Resources resources =  activity.getResources();
        return resources.getString(R.string.app_version);
	}

    @android.webkit.JavascriptInterface
    public String getOSVersion(){
        return RokhFinalUtil.ROKH_OS_VERSION;
    }
	
	@android.webkit.JavascriptInterface
	public String getInitialOrientation() {
		// Gives the same value as getOrientation at the moment of the call; no orientation is
		// recorded at startup.
		return getOrientation();
	}
	
	@android.webkit.JavascriptInterface
	public String getOrientation() {
    	Configuration configuration = activity.getResources().getConfiguration();
    	// Anything other than portrait, including landscape and undefined, is reported as "-90";
    	// for example a landscape phone yields "-90" and an upright one "0".
    	return configuration.orientation == Configuration.ORIENTATION_PORTRAIT ? "0" : "-90";
	}

	@android.webkit.JavascriptInterface
	public void launchExternal(String url){
		// Null or empty URLs do nothing.
		if (url!=null && url.length() != 0){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// With component and selector cleared, only the action, the data URI and the browsable
			// category remain, so the system picks the handling app from the URL itself.
			intent.setComponent(null);
			intent.setSelector(null);
			activity.startActivity(intent);
		}
	}
	
	@android.webkit.JavascriptInterface
	public String getPlatform()  {
		return "Android";
	}

	@android.webkit.JavascriptInterface
	public String getUuid()  {
        return "";
	}

	@android.webkit.JavascriptInterface
	public int getDisplayHeight() {
		// A fresh DisplayMetrics is filled from the default display on every call, so the value
		// follows rotation; a 1080x1920 screen held in portrait reports 1920 here and 1080 from
		// getDisplayWidth.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}
	
	@android.webkit.JavascriptInterface
	public int getDisplayWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
	

	@android.webkit.JavascriptInterface
	public float getDisplayDensity() {
		// density is the scale from dp to pixels, for example 2.0 means one dp spans two pixels.
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.density;
	}
	
	@android.webkit.JavascriptInterface
	public String getDevicePhoneNum() {
		return "";
	}

	@android.webkit.JavascriptInterface
	public String getConnection(){
		// Same result as getNetworkType.
		return getNetworkType();
	}
	
	@android.webkit.JavascriptInterface
	public boolean isSoftKeyboardShowing() {
		return false;
	}
	@android.webkit.JavascriptInterface
	public String getNetworkType() {
	    ConnectivityManager connectivityManager = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // getActiveNetworkInfo is null when no network is connected, which maps to "none" below.
	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        if(activeNetInfo == null) {
            return "none";//"没有网络";
        }
        else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";// "Wifi网络";
        } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Mobile connections are labeled by radio subtype alone; several labels are Chinese
            // text and reach the page unchanged.
            switch(activeNetInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "联通2g";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "移动2g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return "联通3g";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "电信2g";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return "电信3g";
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "LTE(4g)";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "EHRPD(3.5g)";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "HSPA(3.5g)";
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "HSPAP(3.5g)";
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "IDEN(3.5g)";
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    return "未知网络(0)";
                default:
                    // Subtypes without a case come back as their numeric code, so a subtype of 99
                    // yields "99".
                    return String.valueOf(activeNetInfo.getSubtype());
            }
        }
        // Reached for connected networks that are neither Wi-Fi nor mobile.
        return "未知网络";
	}
	
	@android.webkit.JavascriptInterface
	public void showRemoteSite(String aurl, int top, int left, int width, int height) {
		// The shorter form reuses top and left as the adjust values.
		showRemoteSite(aurl, top, left, top, left, width, height);
	}
	public boolean isShowingRemoteSite = false;
	@android.webkit.JavascriptInterface
	public void showRemoteSite(String aurl, int top, int left, int adjust_x, int adjust_y, int width, int height) {
		if (aurl != null &&  aurl.length() != 0){
			// Only URLs on a 192.168. address or the test host are opened inside this webview;
			// every other URL goes to an external app through launchExternal.
			if (aurl.startsWith("http://192.168.") || aurl.startsWith("http://test/"))
			{
			    webview.loadUrl(aurl);
			}
			else {
				launchExternal(aurl);
			}
		}
	}
	
	@android.webkit.JavascriptInterface
	public String injectJSBeforeReady(){
		// Builds one script string for the page to evaluate, such as "Rokh.available =
		// true;Rokh.webRoot = '...';Rokh.release = '...';" followed by the camera's picture-list
		// script; the values are spliced inside single quotes exactly as returned.
		String js = "Rokh.available = " + true + ';';
		js += "Rokh.webRoot = '" + RokhUtil.getLocalUrlBase() + "';";
		js += "Rokh.release = '" + RokhUtil.getJSVersion() + "';";
		// Requires webview.camera to be set; the camera contributes its own statements at the end.
		js += webview.camera.getPictureListJS();
		return js;
	}
	
	@android.webkit.JavascriptInterface
	public String getMacAddress() {
		return "";
	}
	
	private String getMacByWifi(){
		return "";
	}
	
	private String getMacByNetworkInterface() {
		return "";
	}
}
