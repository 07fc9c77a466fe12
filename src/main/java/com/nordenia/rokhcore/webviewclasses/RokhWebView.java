/*
 * A WebView that configures itself on construction and exposes three Java objects to page
 * JavaScript. Both constructors store the context and call initialize, which runs initBrowser,
 * initWebSettings and initJavaScriptBridge in that order; the last two read the stored context,
 * which must be an Activity. injectJS runs script text through loadUrl with a "javascript:"
 * prefix. Window visibility drives the enabled and activated states, and touch takes focus on old
 * API levels.
 */
package com.nordenia.rokhcore.webviewclasses;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nordenia.rokhcore.api.RokhCamera;
import com.nordenia.rokhcore.api.RokhDevice;
import com.nordenia.rokhcore.api.RokhFile;
import com.nordenia.rokhcore.util.RokhStringUtil;
import com.elranex.minioa.util.FinalUtil;

public class RokhWebView extends WebView
{
	private Context context = null;
	private WebSettings webSettings = null;
	
	/**
	 * Read once when the class loads; every version branch below compares against this value.
	 */
	private static int API = FinalUtil.API_LEVEL;
    
    public RokhCamera camera = null;
    public RokhDevice device = null;
    public RokhFile file = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	public RokhWebView(Context context)
	{
		super(context);
		// Must be set before initialize, since initWebSettings and initJavaScriptBridge both read
		// this field.
		this.context = context;
		
		initialize();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public RokhWebView(Context context, AttributeSet attributes)
	{
		super(context, attributes);
		this.context = context;
		
		initialize();
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void initialize()
	{	
		initBrowser();
		initWebSettings();
		initJavaScriptBridge();
	}
	
	public void initBrowser()
	{
		this.setFocusableInTouchMode(true);
		this.setFocusable(true);
		
		this.setAnimationCacheEnabled(false);
		this.setDrawingCacheEnabled(true);
		
		if(API >= 16)
		{
			// Called from the constructor, before the view has a parent, so the root view is this
			// view itself.
			this.getRootView().setBackground(null);
		}
		else
		{
			//noinspection deprecation
			this.getRootView().setBackgroundDrawable(null);
		}
		
		this.setWillNotCacheDrawing(false);
		this.setAlwaysDrawnWithCacheEnabled(true);
		this.setScrollbarFadingEnabled(true);
		this.setSaveEnabled(true);
	}
	
	@SuppressLint("NewApi")
	public void initWebSettings()
	{
		webSettings = this.getSettings();
		
		// Enables DOM storage.
		webSettings.setDomStorageEnabled(true);
		
		// Enables the application cache and sets where it is stored.
		webSettings.setAppCacheEnabled(true);
		// The cache path and the database path below both live under the app's internal files
		// directory.
		webSettings.setAppCachePath(context.getFilesDir().getAbsolutePath() + "/V5Cache");
		
		// Allow access to the file system in V5.
		webSettings.setAllowFileAccess(true);
		
		// Enables database storage API for this app.
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(context.getFilesDir().getAbsolutePath() + "/rokh.db");
		
		// Enables zoom support.
		webSettings.setSupportZoom(true);

		// Sets whether Javascript should be enabled or disabled. By default, Javascript is disabled.
		webSettings.setJavaScriptEnabled(true);
		
		// Tells JavaScript to open windows automatically.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		// Sets whether the WebView should use its built-in zoom mechanisms. The built-in zoom mechanisms comprise on-screen
		// zoom controls, which are displayed over the WebView's content, and the use of a pinch gesture to control zooming.
		webSettings.setBuiltInZoomControls(true);
		
		// Never load from the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		// setDisplayZoomControls and setAllowContentAccess exist only from API 11; older levels
		// get light touch mode instead.
		if(API >= 11)
		{
			// Sets whether the zoom controls are displayed on screen. The default is true.
			webSettings.setDisplayZoomControls(false);
			
			// Enables or disables content URL access within a WebView.
			webSettings.setAllowContentAccess(true);
		}
		else
		{			
			// Enables light touch mode on older API levels.
			webSettings.setLightTouchEnabled(true);
		}
	}
	
	@SuppressLint("JavascriptInterface")
	public void initJavaScriptBridge()
	{
		// The cast throws ClassCastException if the view is built with a context that is not an
		// Activity, so construction fails.
		Activity activity = (Activity)context;

		//set new instances for the javascript classes
	    device = new RokhDevice(activity, this);
	    // Each bridge object gets the Activity and this view.
	    camera = new RokhCamera(activity, this);
	    file = new RokhFile(activity, this);

	    //add the objects to the webview as namespace
	    this.addJavascriptInterface(device, "RokhDevice");
	    // The second argument is the global name under which page scripts reach the object.
	    this.addJavascriptInterface(camera, "RokhCamera");
	    this.addJavascriptInterface(file, "RokhFile");
	}

	public void injectJS(String js)
	{
		// A null or empty script is ignored.
		if (RokhStringUtil.isNullOrEmpty(js)) return;
	    // The prefix test ignores case, so "JavaScript:f()" is loaded unchanged while "f()"
	    // becomes "javascript:f()".
	    if(js.toLowerCase().startsWith("javascript:"))
	    {
	    	this.loadUrl(js);
	    }
	    else
	    {
	    	this.loadUrl("javascript:" + js);
	    }
	}
	
    /**
     * Activates and enables the view only while its window is visible.
     */
    @SuppressWarnings({ "deprecation", "NewApi" })
	@Override
    protected void onWindowVisibilityChanged(int visibility)
    {
    	if(API >= 11)
    	{
    		// setActivated is only available from API 11, but enabled is toggled on every level.
    		this.setActivated(visibility == View.VISIBLE);
    	}
    	
    	this.setEnabled(visibility == View.VISIBLE);
    	
    	super.onWindowVisibilityChanged(visibility);
    }
    
    /**
	 * On older API levels, takes focus on touch if the view does not have it yet.
	 */		
	@Override
    public boolean onTouchEvent(MotionEvent e)
    {
    	// Below API 11, a touch first requests focus if the view lacks it; the event is always
    	// passed on to WebView.
    	if(API < 11 && !this.hasFocus())
		{
			this.requestFocus();
		}
    	return super.onTouchEvent(e);
    }
}
