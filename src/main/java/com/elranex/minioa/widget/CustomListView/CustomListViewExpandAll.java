/*
 * A ListView that measures itself tall enough to show every row, for use inside another scrolling
 * container, and that can be set to ignore all touches. With mIgnoreTouvhEvent set,
 * dispatchTouchEvent returns false, so the gesture goes to the views below it.
 */
package com.elranex.minioa.widget.CustomListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 展开全部内容的列表（用在ScrollView或其他列表的项里，不自己滚动），
 * 可以设置忽略触摸事件，让点击落到外层的View上。
 */
public class CustomListViewExpandAll extends ListView {

	private boolean mIgnoreTouvhEvent = false;

	public CustomListViewExpandAll(Context context) {
		super(context);
	}

	public CustomListViewExpandAll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListViewExpandAll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIsIgnoreTouvhEvent(boolean isIgnore) {
		this.mIgnoreTouvhEvent = isIgnore;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 忽略时不接收任何事件，手势交给下面的View处理
		if (mIgnoreTouvhEvent) {
			return false;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受限制，所有的项都显示出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
