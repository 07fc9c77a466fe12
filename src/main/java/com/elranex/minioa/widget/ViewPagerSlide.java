/*
 * A ViewPager whose intercept decision is just the isSlide flag, which is false by default, so the
 * pager does not take touches from its pages unless setSlide(true) is called.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerSlide extends ViewPager {

	private boolean isSlide = false;
	
	public ViewPagerSlide(Context context) {
		super(context);
	}

	public ViewPagerSlide(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setSlide(boolean b){
		isSlide = b;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		return isSlide;
	}

}
