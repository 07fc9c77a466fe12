package com.elranex.minioa.widget.Custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 展开全部内容的表格（用在列表项或ScrollView里，不自己滚动），
 * 可以设置忽略空白处的触摸，让空白处的点击落到外层的项上。
 */
public class CustomGridViewExpandAll extends GridView {

	private boolean mIgnoreBlankTouvhEvent = false;

	public CustomGridViewExpandAll(Context context) {
		super(context);
	}

	public CustomGridViewExpandAll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGridViewExpandAll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setIgnoreBlankTouvhEvent(boolean isIgnore) {
		this.mIgnoreBlankTouvhEvent = isIgnore;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 按在没有项的空白处时不处理这次手势，交给外层
		if (mIgnoreBlankTouvhEvent && ev.getAction() == MotionEvent.ACTION_DOWN
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) == AdapterView.INVALID_POSITION) {
			return false;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不受限制，所有的项都显示出来
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
