/*
 * Turns the horizontal ViewPager into a vertical one with two cooperating steps. The page
 * transformer moves each page back across its horizontal offset and down by its position. Touch
 * events have their coordinates swapped and rescaled, so a vertical drag reaches ViewPager as a
 * horizontal one.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 上下滑动翻页的ViewPager：页面用PageTransformer从横向排列换成纵向排列，
 * 触摸事件的横纵坐标互换后交给ViewPager处理。
 * 适配器与翻页监听同ViewPager（VerticalViewPager.OnPageChangeListener即ViewPager.OnPageChangeListener）。
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		super(context);
		init();
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setPageTransformer(true, new VerticalPageTransformer());
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	private static class VerticalPageTransformer implements ViewPager.PageTransformer {

		@Override
		public void transformPage(View page, float position) {
			// 抵消ViewPager的横向位移，再按位置纵向排列
			page.setTranslationX(page.getWidth() * -position);
			// Position 1 places a page one full height below the current one, and position -1 one
			// full height above it.
			page.setTranslationY(page.getHeight() * position);
		}
	}

	/**
	 * 把纵向的移动换成横向的移动
	 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		if (width <= 0 || height <= 0) {
			// Before layout there is no size to scale by, so the event passes through unchanged.
			return ev;
		}
		// Swaps and rescales the coordinates so the full height maps onto the full width. For
		// example, in a 200x400 view a touch at (20, 100) becomes (50, 40). Applying the same swap
		// again returns (20, 100).
		float newX = ev.getY() / height * width;
		float newY = ev.getX() / width * height;
		// setLocation changes the event in place, so whatever receives it next sees the swapped
		// coordinates unless they are swapped back.
		ev.setLocation(newX, newY);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// 还原坐标，子View收到的仍是原来的位置
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}
