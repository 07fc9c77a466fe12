/*
 * Makes a ViewPager ignore finger swipes while mNoScroll is set. Both touch hooks return false
 * before ViewPager sees the event, so no drag ever starts, while page changes made in code still
 * work.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以禁止手指左右滑动翻页的ViewPager（setCurrentItem仍可翻页）
 */
public class NoScrollViewPager extends ViewPager {

	private boolean mNoScroll = false;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		mNoScroll = noScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting lets child views keep receiving events, so taps on the page content
		// still work while swiping is off.
		if (mNoScroll)
			return false;
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mNoScroll)
			return false;
		return super.onTouchEvent(ev);
	}
}
