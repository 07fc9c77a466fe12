/*
 * Shared constants: intent extra keys that RokhUtil.showRokhPage writes and RokhWebActivity reads,
 * JavaScript event names and format strings, camera request codes, preference keys and cache
 * folder names. ROKH_OS_VERSION is read from Build.VERSION.RELEASE once at class initialization;
 * everything else is a literal.
 */
package com.nordenia.rokhcore.util;

import android.os.Build;

public class RokhFinalUtil {

	//javascript end and head.
	public static final String BEGIN_SCRIPT = "<script>";
	public static final String END_SCRIPT = "</script>";
	
	/**
	 * Ends in a slash so RokhUtil.getLocalUrlBase can append the app sub path directly.
	 */
	public static final String LOCAL_HOST = "http://localhost/";
	public static final String JS_HEADER = "javascript:";
	
	//uri const.
	public static final String APP_INFO = "app_info";
	/**
	 * These keys must match on both ends; a key that differs means RokhWebActivity reads null for
	 * that extra.
	 */
	public static final String PAGE_URL = "page_url";
	public static final String ACTION_NAME = "action_name";
	public static final String PAGE_PARAMS = "page_params";
	public static final String LOGIN_PARAMS = "login_params";
	
	/**
	 * RokhWebActivity passes this value as the fourth, raw argument of showMain.
	 */
	public static final String ON_FORM_LOADING = "onFormLoading";
	
	//------------------------------------------------------------------------//
	//event const.
	public static final String ROKH_EVT_FORMAT_BASE = "var e=document.createEvent('Events');e.initEvent('%s',true,true);document.dispatchEvent(e);";
	/**
	 * The first %s is the event name and the second is script run between initEvent and dispatch,
	 * e.g. format with "rokh.file.upload" and "e.data=1;" sets data on the event before it fires.
	 */
	public static final String ROKH_EVT_FORMAT = "var e=document.createEvent('Events');e.initEvent('%s',true,true);%sdocument.dispatchEvent(e);";
	/**
	 * Appends ".busy" to an event name, e.g. "rokh.file.upload" becomes "rokh.file.upload.busy".
	 */
	public static final String ROKH_EVT_BUSY_FORMART = "%s.busy";
	
	/**
	 * RokhWebActivity dispatches this on a hardware back press while a local page is showing.
	 */
	public static final String EVT_DEVICE_HARDWARE_BACK = "rokh.device.hardware.back";
	
	public static final String ROKH_EVT_PICTURE 			= "rokh.camera.picture";
	public static final String ROKH_EVT_PICTURE_ADD 		= "rokh.camera.picture.add";
	public static final String ROKH_EVT_PICTURE_REMOVE 	= "rokh.camera.picture.remove";
	public static final String ROKH_EVT_PICTURE_CLEAR 	= "rokh.camera.picture.clear";
	public static final String ROKH_EVT_PICTURE_CANCEL 	= "rokh.camera.picture.cancel";
	
	public static final String ROKH_EVT_UPLOAD = "rokh.file.upload";
	public static final String ROKH_EVT_UPLOAD_CANCEL = "rokh.file.upload.cancel";
	
	//---------------------------------------------------------------------------//

	//camera request code
    public static final int SELECT_PICTURE = 0x04;//取图片
    public static final int PICTURE_RESULT = 0x05;//返回图片
	
	//page create script format
	public static final String SHOW_PAGE_SCRIPT = "<script>"
								                + "if(!PageManager.get_HasMDIPanel())"
								                + "{ var action=new %s();%saction.executeMain();}</script>";

	/**
	 * Filled by RokhWebActivity with pageUrl, actionName, pageParams and onFormLoading; only the
	 * first two are quoted.
	 */
	public static final String SCRIPT_SHOW_MAIN = "PageManager.showMain(\"%s\",\"%s\",%s,%s);";
	
	//camera preference setting.
	public static final String CAMERA_PREFS_KEY = "ROKH_CAMERA_PREFS";
	public static final String CAMERA_PREFS_ISPNG = "ROKH_CAMERA_PREFS_IS_PNG";
	public static final String CAMERA_PREFS_QUALITY = "ROKH_CAMERA_PREFS_QUALITY";
	public static final String CAMERA_PREFS_FILENAME = "ROKH_CAMERA_PREFS_FILENAME";
	
	//============================
	//cache folder name const--------------------------------------------------------------------begin
	//============================
	public static final String ROKH_CACHE = "rokhcache";            
	/**
	 * RokhUtil nests these folders as <app root>/rokhcache/jscache/<js version>/... .
	 */
	public static final String APP_CACHE = "appcache";            
	public static final String CARPA_CACHE = "carpacache";        
	public static final String JS_CACHE = "jscache";             
	//============================
	//cache folder name const--------------------------------------------------------------------end
	//============================   
	
	
	public static final String ROKH_PLATFORM 		= "Android";
	public static final String ROKH_VERSION 		= "rokhversion";
	/**
	 * Fixed for the life of the process, since it is read once at class initialization.
	 */
	public static final String ROKH_OS_VERSION		= Build.VERSION.RELEASE;
	
	public static final String JS_VERSION = "jsversion";
	
	public static final String HOST = "host";
	
	//update web url.
	public static final String UPDATEURL = "update";
	
	/**
	 * Folder name under the versioned JS cache directory, used by RokhUtil.getCarpaResourceDir.
	 */
	public static final String CARPA_V5 ="carpa.v5";
	
	//script ref
	public static final String SCRIPT_REFER = "<script src=\"/R.axd?v=0&r=%s\"></script>";
}
