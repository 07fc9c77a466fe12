/*
 * Static helper that runs a Runnable on the view's next animation frame.
 */
package com.elranex.minioa.widget.imgscroll;

import android.view.View;

/**
 * SDK16的api
 *
 * */
public class SDK16 {
	
	public static void postOnAnimation(View view, Runnable action) {
		view.postOnAnimation(action);
	}
}
