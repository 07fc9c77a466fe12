/*
 * Shows page alert() and confirm() calls as AlertDialogs on the given Activity and sends console
 * messages to Logcat. Each handler returns true, which tells the WebView the dialog is handled
 * here. The page's script stays blocked until the JsResult is confirmed or cancelled, so every
 * path through a handler ends in exactly one of those calls.
 */
package com.nordenia.rokhcore.webviewclasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把页面中的alert/confirm显示为原生对话框, 并把js控制台输出写到日志.
 */
public class RokhChromeClient extends WebChromeClient
{
	private static final String TAG = "RokhChromeClient";

	private Activity activity = null;

	public RokhChromeClient(Activity activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
	{
		// A finishing Activity can no longer show a dialog, so the result is cancelled at once to
		// release the page's script.
		if(activity.isFinishing())
		{
			result.cancel();
			return true;
		}

		new AlertDialog.Builder(activity)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					result.confirm();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				// The back key or a tap outside cancels the dialog. This listener answers the
				// JsResult in that case, which neither button does.
				@Override
				public void onCancel(DialogInterface dialog)
				{
					result.cancel();
				}
			})
			.show();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
	{
		if(activity.isFinishing())
		{
			result.cancel();
			return true;
		}

		new AlertDialog.Builder(activity)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					result.confirm();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					result.cancel();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					result.cancel();
				}
			})
			.show();
		return true;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage)
	{
		Log.d(TAG, String.format("%s (%s:%d)", consoleMessage.message(),
				consoleMessage.sourceId(), consoleMessage.lineNumber()));
		return true;
	}
}
