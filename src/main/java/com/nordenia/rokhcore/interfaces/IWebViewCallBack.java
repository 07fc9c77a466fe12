/*
 * Callback contract that RokhWebActivity implements and hands to its web view clients, reporting
 * page start, finish and load errors.
 */
package com.nordenia.rokhcore.interfaces;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface IWebViewCallBack {
	
	public void onPageFinished(WebView view,String url);
	
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
	
	public void onPageStarted(WebView view,String url,Bitmap bmp);

}
