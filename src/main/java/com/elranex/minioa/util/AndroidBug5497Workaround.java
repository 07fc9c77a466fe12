/*
 * Resizes the activity's content view when the soft keyboard opens or closes. A global layout
 * listener on the first child of android.R.id.content compares the visible frame's bottom with the
 * root view height on each layout pass, then sets that child's layout height.
 */
package com.elranex.minioa.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏（透明状态栏）时 adjustResize 不起作用（Android issue 5497）：
 * 软键盘弹出或收起时，把内容视图的高度改成窗口可见区域的高度。
 */
public class AndroidBug5497Workaround {

	private final View mChildOfContent;
	private final FrameLayout.LayoutParams mLayoutParams;
	private int mUsableHeightPrevious;

	/**
	 * Must run after setContentView, since the constructor reads the content frame's first child;
	 * the registered listener keeps the instance alive.
	 */
	public static void assistActivity(Activity activity) {
		new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		mChildOfContent = content.getChildAt(0);
		mLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
		mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				possiblyResizeChildOfContent();
			}
		});
	}

	private void possiblyResizeChildOfContent() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		// 透明状态栏时内容从屏幕顶端开始，所以可用高度算到可见区域的底边
		int usableHeightNow = r.bottom;
		// An unchanged height returns early; requestLayout below causes another layout pass, so
		// this check ends the cycle.
		if (usableHeightNow == mUsableHeightPrevious)
			return;
		int fullHeight = mChildOfContent.getRootView().getHeight();
		int heightDifference = fullHeight - usableHeightNow;
		// A keyboard is assumed when more than a quarter of the root height is hidden: root 1920
		// and visible bottom 1100 give 820 > 480, so the height becomes 1100; a hidden 120
		// restores MATCH_PARENT.
		if (heightDifference > fullHeight / 4) {
			// 软键盘弹出
			mLayoutParams.height = fullHeight - heightDifference;
		} else {
			mLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
		}
		mChildOfContent.requestLayout();
		mUsableHeightPrevious = usableHeightNow;
	}
}
