/*
 * Draws a flat colour background behind a TextView's text, with optional rounded corners on the
 * left edge, the right edge, or both. drawCorner(...) stores the settings and invalidates, and
 * draw paints the background before TextView draws its own content.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆角TextView
 */
public class CornerTextView extends TextView {
	private boolean left = false;
	private boolean right = false;
	private int radius = 0;
	/**
	 * Fill colour of the two rectangles; with the default 0 they are fully transparent.
	 */
	private int bgColor = 0;
	private int cover = 0;//遮盖颜色

	public CornerTextView(Context context) {
		super(context);
		
	}
	
	public CornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	
	}

	public CornerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	
	}

	@Override
	public void draw(Canvas canvas) {
		// Painted first so the text that super.draw draws lands on top of the background.
		drawCorner(canvas);
		super.draw(canvas);
	}

	public void drawCorner(boolean left , boolean right , int radius , int bgColor)
	{
		drawCorner(left, right, radius, bgColor, 0);
	}
	
	public void drawCorner(boolean left , boolean right , int radius , int bgColor,int cover)
	{
		this.left = left;
		this.right = right;
		this.radius = radius;
		this.bgColor = bgColor;
		this.cover = cover;
		this.invalidate();
	}
	
	private void drawCorner(Canvas canvas)
	{
		Paint paint = new Paint();
		
		paint.setColor(bgColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		// The cover colour fills the whole view before the rectangles; the default 0 is
		// transparent, so nothing shows.
		canvas.drawColor(cover);
		// The two halves overlap by 2*radius in the middle, which hides their inner corners; for
		// example, with width 200 and radius 10 the left rect spans 0–110 and the right spans
		// 90–200, so only the outer corners show as round.
		RectF rect = new RectF(0, 0, getWidth()/2 + radius, getHeight());
		canvas.drawRoundRect(rect, left ? radius : 0, left ? radius : 0, paint);
		rect = new RectF(getWidth()/2 - radius, 0, getWidth(), getHeight());
		canvas.drawRoundRect(rect, right ? radius : 0, right ? radius : 0, paint);
	}
}
