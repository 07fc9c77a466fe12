/*
 * ViewPager that refuses touch events with no pointers and catches IllegalArgumentException from
 * the base touch handling. In both cases it reports the event as unhandled.
 */
package com.elranex.minioa.widget.Custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 忽略触摸处理中抛出的IllegalArgumentException的ViewPager
 */
public class CViewPager extends ViewPager {
	
    public CViewPager(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
    public CViewPager(Context context) {
    	super(context);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// With fewer than one pointer the base pager never sees the event, and returning false
    	// tells the parent it was not consumed.
    	if(event.getPointerCount() < 1) {
    		return false;
    	}
    	try {
     		return super.onTouchEvent(event);
    	} catch(IllegalArgumentException e) {
    		e.printStackTrace();
    	}
     	return false;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	if(event.getPointerCount() < 1) {
    		return false;
    	}
    	// Returning false after the exception means the pager does not intercept, so the gesture
    	// keeps going to the child views.
    	try {
     		return super.onInterceptTouchEvent(event);
    	} catch(IllegalArgumentException e) {
    		e.printStackTrace();
    	}
    	return false;
    }
}
