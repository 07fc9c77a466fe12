/*
 * Reports every size change to an optional listener with the new and old width and height; a soft
 * keyboard opening or closing shows up as a change in height.
 */
package com.elranex.minioa.widget.resizeLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 大小变化时通知监听的布局，用来判断软键盘的弹出（变矮）与收起（变高）
 */
public class ResizeLayout extends LinearLayout {

	public interface OnResizeListener {
		public void OnResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeListener mListener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// On the first layout the old size is 0, so a listener sees that call as well.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
