/*
 * Overrides two ScrollView hooks. onScrollChanged passes the new and old offsets to the registered
 * ScrollViewListener after the base class has handled the scroll. fling is skipped entirely while
 * mFlingEnable is false.
 */
package com.elranex.minioa.widget.ScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.elranex.minioa.interfaces.ScrollViewListener;

/**
 * Vertical scroll view that reports scroll changes to a listener and can have flinging turned
 * off; the vertical counterpart of MyHorizontalScrollView.
 */
public class MyScrollView extends ScrollView {

	/**
	 * The field is protected, so subclasses can read or replace the listener directly. null means
	 * no scroll changes are reported.
	 */
	protected ScrollViewListener mOnScrollChangeListener;
	private boolean mFlingEnable = true;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangeListener(ScrollViewListener li) {
		mOnScrollChangeListener = li;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangeListener != null) {
			mOnScrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	/**
	 * With fling disabled, a released swipe stops where the finger left off.
	 */
	@Override
	public void fling(int velocityY) {
		if (!mFlingEnable)
			return;
		super.fling(velocityY);
	}

	/**
	 * The setting applies to the next fling only; a fling already in progress is not stopped.
	 */
	public void setFlingEnable(boolean enable) {
		mFlingEnable = enable;
	}
}
