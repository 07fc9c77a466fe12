/*
 * A HorizontalScrollView that forwards each scroll position change to an optional
 * ScrollViewListener. Callers can also switch off fling, so a released drag stops without
 * coasting.
 */
package com.elranex.minioa.widget.ScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.elranex.minioa.interfaces.ScrollViewListener;

public class MyHorizontalScrollView extends HorizontalScrollView{

	protected ScrollViewListener mOnScrollChangeListener;
	private boolean mFlingEnable = true;
	
	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	
	public void setOnScrollChangeListener(ScrollViewListener li){
		mOnScrollChangeListener = li;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, scrolling behaves as in the base class.
		if(mOnScrollChangeListener != null){
			mOnScrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	public void fling(int velocityX) {
		// With fling disabled the velocity is dropped, and the view stays where the finger lifted.
		if(!mFlingEnable)
			return;
		super.fling(velocityX);
	}

	public void setFlingEnable(boolean enable){
		mFlingEnable = enable;
	}
}
