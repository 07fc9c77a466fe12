/*
 * Rotates the canvas by roate degrees about the view's measured centre before TextView draws, so
 * only the drawn text is slanted; measured size and bounds stay upright.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一个倾斜的TextView
 */
public class SlantTextView extends TextView {

	private int roate = 10;

	public SlantTextView(Context context) {
		super(context);
	}

	public SlantTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.rotate(roate, getMeasuredWidth() / 2, getMeasuredHeight() / 2);

		super.onDraw(canvas);
	}

	/**
	 * 旋转的角度
	 * @param roate
	 */
	public void setRoate(int roate) {
		this.roate = roate;
		// Requests a redraw so the new angle shows without a fresh layout pass.
		invalidate();
	}

}
