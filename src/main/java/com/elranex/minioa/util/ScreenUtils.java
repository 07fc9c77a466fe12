/*
 * Static helpers that return screen and window sizes in pixels. Width and height come from the
 * application's default display metrics, so they need no Activity. The two bar heights read the
 * given context's window, so that context must be an Activity whose views have been laid out.
 */
package com.elranex.minioa.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.elranex.minioa.MiniOAApplication;

public class ScreenUtils {

	/** 获取屏幕宽度 */
	public static int getScreemWidth() {
		WindowManager wm = (WindowManager) MiniOAApplication.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;

		return screenWidth;
	}

	/** 获取屏幕高度 */
	public static int getScreemHeight() {
		WindowManager wm = (WindowManager) MiniOAApplication.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int screenHeight = dm.heightPixels;

		return screenHeight;
	}

	/** 获得状态栏的高度 */
	public static int getStatusBarHeight(Context context) {

		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// The top edge of the visible frame is the space taken above the app's window; for
		// example, a 72 px status bar gives 72.
		int statusBarHeight = frame.top;

		return statusBarHeight;
	}
	
	/** 获得标题栏的高度 */
	public static int getTitleBarHeight(Context context) {
		
		// Subtracts the status bar height from the content view's top offset; for example, a
		// content top of 240 with a 72 px status bar gives 168.
		return ((Activity) context).getWindow().findViewById(android.R.id.content).getTop()-getStatusBarHeight(context);
		
	}

}
