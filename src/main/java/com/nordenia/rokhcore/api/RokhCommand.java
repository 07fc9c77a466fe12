/*
 * Base for the command objects exposed to page script, holding the activity and WebView they talk
 * through plus a shared busy flag for subclasses. The static constructJSEvent overloads build a
 * script that creates a DOM event, sets extra fields on it, and dispatches it on document, and the
 * fire and inject helpers send such scripts to the WebView on the UI thread.
 */
package com.nordenia.rokhcore.api;

import android.app.Activity;

import com.nordenia.rokhcore.webviewclasses.RokhWebView;

public abstract class RokhCommand {

	public RokhWebView webview = null;

	public Activity activity = null;

	protected boolean isBusy = false;

	public RokhCommand (Activity activity, RokhWebView webview) {

		this.activity = activity;
		this.webview = webview;
	}

	/**
	 * 在UI线程中向webview注入JS
	 * @param js
	 */
	protected void injectJS (final String js) {

		// WebView calls must happen on the UI thread, while callers may be on JS bridge or worker
		// threads.
		this.activity.runOnUiThread (new Runnable () {

			@Override
			public void run () {

				RokhCommand.this.webview.injectJS (js);
			}
		});
	}

	public void fireBusyEvent (String type) {

		this.injectJS (this.constructJSEvent (
				String.format ("%s.busy", type), "busy", false));
	}

	public void fireEvent (String type) {

		this.fireEvent (type, null);
	}

	public void fireEvent (String type, String message) {

		this.injectJS (this.constructJSEvent (type, message));
	}

	public static String constructJSEvent (String type) {

		return String.format ("var e=document.createEvent('Events');"
				+ "e.initEvent('%s',true,true);document.dispatchEvent(e);", type);
	}

	public static String constructJSEvent (String type, String message) {

		// The message text is placed between initEvent and dispatchEvent, so it can set fields on
		// e before listeners see it.
		return String.format ("var e=document.createEvent('Events');"
				+ "e.initEvent('%s',true,true);%sdocument.dispatchEvent(e);", type,
				message == null ? "" : message);
	}

	public static String constructJSEvent (String type, boolean success) {

		return constructJSEvent (type, success, null);
	}

	public static String constructJSEvent (String type, boolean success,
			String extendEvent) {

		// For example type "x", true and "e.filename='a'" give
		// "...e.initEvent('x',true,true);e.success=true;e.filename='a';;document.dispatchEvent(e);",
		// where the extra semicolons are empty statements.
		String message = String.format ("e.success=%s;%s;",
				success ? "true" : "false", extendEvent == null ? "" : extendEvent);
		return constructJSEvent (type, message);
	}

	public static String constructJSEvent (String type, String message,
			boolean success) {

		return constructJSEvent (type, message, success, null);
	}

	public static String constructJSEvent (String type, String message,
			boolean success, String extendEvent) {

		// The message goes inside single quotes as e.message, and the result then goes through the
		// success overload, which adds e.success.
		String m = String.format ("e.message='%s';%s", message,
				extendEvent == null ? "" : extendEvent);

		return constructJSEvent (type, success, m);
	}
}
