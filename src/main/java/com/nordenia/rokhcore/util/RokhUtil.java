/*
 * Static entry points around one shared RokhManager set through setSharedManger. Cookie sync, app
 * config, config validity and app URL all delegate to it and return false or null while it is
 * unset, so it must be set before RokhWebActivity shows a local page. showRokhPage packs the
 * intent extras and starts RokhWebActivity for a result. The remaining methods build cache
 * directory paths as nested File objects under the app root and map file extensions to MIME types.
 */
package com.nordenia.rokhcore.util;

import static com.nordenia.rokhcore.util.RokhFinalUtil.ACTION_NAME;
import static com.nordenia.rokhcore.util.RokhFinalUtil.CARPA_V5;
import static com.nordenia.rokhcore.util.RokhFinalUtil.JS_CACHE;
import static com.nordenia.rokhcore.util.RokhFinalUtil.LOCAL_HOST;
import static com.nordenia.rokhcore.util.RokhFinalUtil.LOGIN_PARAMS;
import static com.nordenia.rokhcore.util.RokhFinalUtil.ON_FORM_LOADING;
import static com.nordenia.rokhcore.util.RokhFinalUtil.PAGE_PARAMS;
import static com.nordenia.rokhcore.util.RokhFinalUtil.PAGE_URL;
import static com.nordenia.rokhcore.util.RokhFinalUtil.ROKH_CACHE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nordenia.rokhcore.AppConfig;
import com.nordenia.rokhcore.core.RokhCookieManager;
import com.nordenia.rokhcore.core.RokhManager;
import com.nordenia.rokhcore.ui.RokhWebActivity;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.util.AppUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class RokhUtil {
	
	//singleton manager
	private static RokhManager sharedManager;

	/**
	 * get mimetype
	 * @param url
	 * @return
	 */
	public static String getMimeType(String url)
	{
		// Suffix matching is case-sensitive, so ".JPG" or ".jpeg" fall through to the empty
		// string.
		if(url.endsWith(".js"))
		{
			return "text/javascript";
		}
		if(url.endsWith(".css"))
		{
			return "text/css";
		}
		if(url.endsWith(".png"))
		{
			return "image/png";
		}
		if(url.endsWith(".jpg"))
		{
			return "image/jpeg";
		}
		if(url.endsWith(".gif"))
		{
			return "image/gif";
		}
		return "";
	}
	
	
	/**
	 * set singleton app manager
	 * @param manager
	 */
	public static void setSharedManger(RokhManager manager)
	{
		// Replaces any earlier manager; every delegating method below reads this field at call
		// time.
		sharedManager = manager;
	}
	
	/**
	 * sync cookie.
	 * @param context
	 * @return
	 */
	public static boolean syncCookie(Context context)
	{
		// Returns false both without a manager and without a cookie manager; RokhWebActivity
		// ignores the result either way.
		if(sharedManager == null)
		{
			return false;
		}
		RokhCookieManager rokhCookieManager =  sharedManager.getCookieManager();
		if(rokhCookieManager == null)
		{
			return false;
		}
		return rokhCookieManager.syncCookie(context);
	}
	
	/**
	 * singleton appconfig.     
	 * @return
	 */
	public static AppConfig getAppConfig()
	{
		if(sharedManager == null)
		{
			return null;
		}
		return sharedManager.getAppConfig();
	}
	
	/**
	 * is appconfig valid.
	 * @return
	 */
	public static boolean isAppConfigValid()
	{
		if(sharedManager == null)
		{
			return false;
		}
		return sharedManager.isAppConfigValid();
	}
	
	/**
	 * get app url
	 * @return
	 */
	public static String getAppUrl()
	{
		if(sharedManager == null)
		{
			return null;
		}
		return sharedManager.getAppUrl();
	}
	
	/**
	 * get localhost base url
	 * @return
	 */
	public static String getLocalUrlBase()
	{
		return LOCAL_HOST + getAppSubPath() + "/";
	}
	
	/**
	 * invoke rokh app.
	 * @param context Context. must be activity,not apllication context.
	 * @param loginParams   javascript login str.
	 * @param pageUrl,show url.
	 * @param actionName
	 */
	public static void showRokhPage(Context context,String loginParams,String pageUrl,String actionName)
	{
		// Passes null for pageParams; the next overload likewise passes null for onFormLoading.
		RokhUtil.showRokhPage(context,loginParams,pageUrl,actionName,null);
	}
	
	/**
	 * invoke rokh app.
	 * @param context  Context. must be activity,not apllication context.
	 * @param loginParams   javascript login str.
	 * @param pageUrl,show url.
	 * @param actionName
	 * @param pageParams,params to url,used to pass params to url.
	 */
	public static void showRokhPage(Context context,String loginParams,String pageUrl,String actionName,String pageParams)
	{
		RokhUtil.showRokhPage(context, loginParams,pageUrl, actionName, pageParams,null);
	}
	
	/**
	 * invoke rokh app.
	 * @param context Context. must be activity,not apllication context.
	 * @param loginParams   javascript login str.
	 * @param pageUrl,show url.
	 * @param actionName
	 * @param pageParams,params to url,used to pass params to url.
	 * @param onFormLoading, onFormLoading function defined in js
	 */
	public static void showRokhPage(Context context,String loginParams,String pageUrl,String actionName,String pageParams,String onFormLoading)
	{
		// The context is cast to Activity before starting, so a non-Activity context throws
		// ClassCastException.
		Intent i = new Intent(context,RokhWebActivity.class);
		
		//pass params.
		i.putExtra(LOGIN_PARAMS, loginParams);
		i.putExtra(PAGE_URL, pageUrl);
		i.putExtra(ACTION_NAME, actionName);
		// Null optional values are not put, so RokhWebActivity reads null and sends the JavaScript
		// literal null; the first three extras are put even when null.
		if(pageParams !=null)
		{
			i.putExtra(PAGE_PARAMS, pageParams);
		}
		
		if(onFormLoading !=null)
		{
			i.putExtra(ON_FORM_LOADING, onFormLoading);
		}
		
		((Activity)context).startActivityForResult(i,Constants.REQUESTCODE_FOR_WEBVIEW_ACTIVITY);
	}
	
	/**
	 * get rokh cache dir
	 * @return
	 */
	public static File getRokhCacheDir()
	{
		return new File(AppUtil.getAppRootDir(),ROKH_CACHE);
	}
	
	/**
	 * get js cache base dir
	 * @return
	 */
	public static File getJSCacheDirBase()
	{
		return new File(getRokhCacheDir(),JS_CACHE);
	}
	
	/**
	 * get js cache dir
	 * @return
	 */
	public static File getJSCacheDir()
	{
		// Example: with no manager this is <app root>/rokhcache/jscache/1.0.
		return new File(getJSCacheDirBase(),getJSVersion());
	}
	
	/**
	 * get carpa resource directory
	 * @return
	 */
	public static File getCarpaResourceDir()
	{
		return new File(getJSCacheDir(),CARPA_V5);
	}
	
	/**
	 * get app resource
	 * @return
	 */
	public static File getAppResourceDir()
	{
		return new File(getJSCacheDir(),getAppAilas());
	}
	
	public static String getJSVersion()
	{
		AppConfig config = getAppConfig();
		// Falls back to "1.0" when there is no manager or no config.
		return config!=null?config.jsVersion:"1.0";
	}
	
	/**
	 * camera picture dir
	 * @return
	 */
	public static String getPictureDir()
	{
		// Joined with a literal slash, giving <app root>/rokhcache/_pictures.
		return getRokhCacheDir().toString()+"/_pictures";
	}
	
	//get app relative path.
	private static String getAppSubPath()
	{
		return AppUtil.getAppAliasName() + "/" + getAppVersion();
	}
	
	/**
	 * get app alias name
	 * @return
	 */
	public static String getAppAilas()
	{
		return AppUtil.getAppAliasName();
	}
	
	/**
	 * get app name
	 * @return
	 */
	public static String getAppName()
	{
		return AppUtil.getAppName();
	}
	
	/**
	 * get appversion
	 * @return
	 */
	public static String getAppVersion()
	{
		return AppUtil.getAppVersion();
	}
	
	
	//-----debug code code start.
	private static Date minModified;
	static{
		// The reference instant is built once at class load at local midnight with milliseconds
		// cleared, so tags depend on the device time zone.
		Calendar minCal = Calendar.getInstance();
		minCal.set(2008, 4, 12, 0, 0, 0);
		minCal.set(Calendar.MILLISECOND, 0);
		minModified = minCal.getTime();
	}
	
	public static String versionTagSinceDate(Date modified)
	{
		// Whole seconds since the reference instant as a decimal string; e.g. 90,500 ms later
		// gives "90", and earlier dates give negative tags.
		return Long.toString( (modified.getTime() - minModified.getTime()) / 1000);
	}
	
	public static String versionTagSinceNow()
	{
		return versionTagSinceDate(new Date());
	}
	
	public static void endDebug(String txt,long start)
	{
		
	}
	//-----debug code code end.
}
