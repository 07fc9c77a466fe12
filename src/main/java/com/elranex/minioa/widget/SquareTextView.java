/*
 * Measures the TextView as a square whose side is the smaller of the two sizes the parent offers,
 * then measures again with both specs EXACTLY that side.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一个正方形的TextView
 */
public class SquareTextView extends TextView {

	public SquareTextView(Context context) {
		super(context);
	}

	public SquareTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth();
		int childHeightSize = getMeasuredHeight();

		// With 300 offered for width and 200 for height, both become 200; an UNSPECIFIED dimension
		// yields 0 from getDefaultSize, so the square shrinks to 0.
		int min = Math.min(childHeightSize, childWidthSize);

		// 高度和宽度一样
		heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(min,
				MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
