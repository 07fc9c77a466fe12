/*
 * Hosts a RokhWebView that shows either a remote http(s) page or a local page built from an asset
 * HTML template. onCreate reads the page URL, action name, page params, login script and
 * onFormLoading from the launching intent. It then runs a login task and syncs cookies, and only
 * that task's onPostExecute calls doShowUrl, so clients are installed and content loaded after the
 * login attempt, whether or not it succeeded. Page-start, finish and error callbacks show and hide
 * a progress bar, camera request results go to the view's camera, and finish always returns
 * RESULT_OK.
 */
package com.nordenia.rokhcore.ui;

import static com.nordenia.rokhcore.util.RokhFinalUtil.ACTION_NAME;
import static com.nordenia.rokhcore.util.RokhFinalUtil.EVT_DEVICE_HARDWARE_BACK;
import static com.nordenia.rokhcore.util.RokhFinalUtil.LOGIN_PARAMS;
import static com.nordenia.rokhcore.util.RokhFinalUtil.ON_FORM_LOADING;
import static com.nordenia.rokhcore.util.RokhFinalUtil.PAGE_PARAMS;
import static com.nordenia.rokhcore.util.RokhFinalUtil.PAGE_URL;
import static com.nordenia.rokhcore.util.RokhFinalUtil.PICTURE_RESULT;
import static com.nordenia.rokhcore.util.RokhFinalUtil.SCRIPT_SHOW_MAIN;
import static com.nordenia.rokhcore.util.RokhFinalUtil.SELECT_PICTURE;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.nordenia.rokhcore.api.RokhCommand;
import com.nordenia.rokhcore.interfaces.IWebViewCallBack;
import com.nordenia.rokhcore.util.RokhStringUtil;
import com.nordenia.rokhcore.util.RokhUtil;
import com.nordenia.rokhcore.webviewclasses.RokhChromeClient;
import com.nordenia.rokhcore.webviewclasses.RokhWebView;
import com.nordenia.rokhcore.webviewclasses.RokhWebViewClient;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.FuncUtil;

public class RokhWebActivity extends Activity implements IWebViewCallBack{

	private RokhWebView appView = null;
	
	private String pageUrl = null;
	
	private String pageParams =null;
	
	private String actionName = null;
	
	private String onFormLoading = null;
	
	private String loginInfo = null;
	
	private ProgressBar placeImage = null;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_rokhweb);
		
		//initial SystemBar
		FuncUtil.iniSystemBar(this, R.color.status_color);
		FuncUtil.setTitlebarPadding(this, findViewById(R.id.mainlayout));
		
		appView = (RokhWebView) this.findViewById(R.id.appView);
		
		appView.clearCache(true);
		
		placeImage = (ProgressBar)findViewById(R.id.placeImage);
		
		//get param from intent.
		Intent intent = this.getIntent();
		
		// isRokhUrl and onBackPressed call startsWith on this value, so every launch must supply
		// this extra.
		pageUrl = intent.getStringExtra(PAGE_URL);
		
		actionName = intent.getStringExtra(ACTION_NAME);
		
		pageParams = intent.getStringExtra(PAGE_PARAMS);
		
		// Expected to be JavaScript source; getShowPageScript places it verbatim in the same
		// script element, before the PageManager.showMain call.
		loginInfo = intent.getStringExtra(LOGIN_PARAMS);
		
		onFormLoading = intent.getStringExtra(ON_FORM_LOADING);
		
		//sync cookie.
		loginV5();
		
	}
	
	/**
	 * login v5 and sync cookie, then show url.
	 */
	private void loginV5()
	{
		// The login request runs in run(), and the page is shown only from onPostExecute, so
		// loading always waits for the login attempt to complete.
		new OAHttpTask()
		{
			@Override
			public OAHttpTaskParam run() {
				//loginV5
				if(MiniOAAPI.LoginV5(UIHelper.getUsersInfoUtil().getUserInfo().username,
						UIHelper.getUsersInfoUtil().getUserInfo().password))
				{
					// Cookies are copied only after a successful login; on failure the page still
					// loads, just without them.
					RokhUtil.syncCookie(RokhWebActivity.this);
				}
				
				return OAHttpTaskParam.get();
			}

			@Override
			protected void onPostExecute(Object result) {
				RokhWebActivity.this.doShowUrl();
			}
			
		}.execPool();
	}
	
	private void doShowUrl()
	{
		//set webclient
		appView.setWebViewClient(new RokhWebViewClient(this));
		
		//set webchromeclient
		appView.setWebChromeClient(new RokhChromeClient(this));
		
		//if load url is from rokh,use re-generate pagemanager handle method,else load remote url.
		if(this.isRokhUrl())
		{
			this.doShowRokhUrl();
		}
		else
		{
			appView.loadUrl(pageUrl);
		}
	}

	/**
	 * show local rokh page built from the asset template.
	 */
	private void doShowRokhUrl()
	{
		//get local page model content.
		String pageContent = FileUtil.getFromAssets("v5_android_template.html");
		
		//find index of end body.
		int indexEnd = pageContent.lastIndexOf("</body>");
		
		// If the app config is invalid or the template has no closing body tag, nothing is loaded
		// and the view stays empty.
		if(RokhUtil.isAppConfigValid() && indexEnd!=-1)
		{
			//insert show page script before end body.
			String evalStr = String.format("%s%s%s", 
					pageContent.substring(0,indexEnd),
					this.getShowPageScript(),
					pageContent.substring(indexEnd));
				//show local url
				appView.loadDataWithBaseURL(RokhUtil.getAppUrl(), evalStr, "text/html", "utf-8", "");	
		}
		
	}
	
	private boolean isRokhUrl()
	{
		return !(pageUrl.startsWith("http://")||pageUrl.startsWith("https://"));
	}
	
	private String getShowPageScript()
	{
		//no action name,no show page script.
		if(RokhStringUtil.isNullOrEmpty(actionName)){
			// With no action name the template loads without any showMain call and without the
			// login script.
			return "";
		}
		
		// Example: pageUrl "a/b", actionName "Act", no params, onFormLoading "f" gives
		// PageManager.showMain("a/b","Act",null,f); the first two are placed inside double quotes
		// unescaped, the last two as raw JavaScript.
		String evalStr = String.format(SCRIPT_SHOW_MAIN, 
				pageUrl,actionName,getJSParamString(pageParams),getJSParamString(onFormLoading));
		// The login script comes first in the same element, so it runs before showMain.
		return String.format("<script>%s%s</script>", loginInfo,evalStr);
	}
	
	private String getJSParamString(String paramValue)
	{
		// Missing values become the JavaScript literal null; anything else is inserted as a raw
		// expression and must be valid JavaScript.
		return RokhStringUtil.isNullOrEmpty(paramValue)?"null":paramValue;
	}
	
	/**
	 * when showing a rokh page, the system back button doesn't finish the activity,
	 * it invokes "rokh.device.hardware.back" to the local page.
	 */
	@Override
	public void onBackPressed() {
		// Only remote http(s) pages get the default behaviour, which finishes the activity.
		if(!this.isRokhUrl())
		{
			//if showing remote page,bypass this event,invoke parent method.
			super.onBackPressed();
		}
		else
		{
			//don't finished this activity,event to js event "rokh.device.hardware.back"
			//ignore while showing remote site.
			if(appView.device!=null && appView.device.isShowingRemoteSite)
			{
				return;
			}
			
			// The page's JavaScript receives the back event and decides what to do; the activity
			// itself does not close here.
			appView.injectJS(RokhCommand.constructJSEvent(EVT_DEVICE_HARDWARE_BACK));
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The two camera request codes from RokhFinalUtil go to the view's camera helper; any
        // other code is passed on to Activity.
        switch (requestCode)
        {
            case PICTURE_RESULT:
            	appView.camera.cameraActivityResult(resultCode, intent);
                break;
            case SELECT_PICTURE:
            	// A cancelled picker is reported separately; every other result code hands the
            	// intent to imageSelected.
            	if(resultCode == Activity.RESULT_CANCELED){
            		appView.camera.importCancelled();
            	}else{
            		appView.camera.imageSelected(intent);
            	}
                break;
            default:
                super.onActivityResult(requestCode,resultCode, intent);
                break;
        }
	}

	@Override
	public void onPageFinished(WebView view,String url) {
		
		// Shown in onPageStarted, the progress bar is hidden again when a page finishes or fails.
		placeImage.setVisibility(View.GONE);
		
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		
		placeImage.setVisibility(View.GONE);
		
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap bmp) {
		placeImage.setVisibility(View.VISIBLE);	
	}
	
	/**
	 * set the result before finishing the activity.
	 */
	@Override
	public void finish() {
		
		// Activity.onBackPressed ends in finish, so even a back press on a remote page returns
		// RESULT_OK with this empty intent.
		Intent resultIntent = new Intent();
		//when close activity,return resultCode=activity.RESULT_OK.
		super.setResult(RESULT_OK,resultIntent);
		
		super.finish();
	}
}
