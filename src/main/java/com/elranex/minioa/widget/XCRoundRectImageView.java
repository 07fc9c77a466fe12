/*
 * Draws the image as ImageView does, but clipped to a rounded rectangle inside the padding. The
 * corner radius is set once at construction, and each onDraw rebuilds the clip path from the
 * current size.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角矩形图片：按ImageView的方式显示，四角裁成圆角（默认5dp）。
 */
public class XCRoundRectImageView extends ImageView {

	// 圆角半径，单位dp
	private static final int DEFAULT_RADIUS = 5;

	private final float mRadius;
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public XCRoundRectImageView(Context context) {
		this(context, null);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XCRoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Converts dp to pixels; for example, density 2 gives a 10px radius.
		mRadius = DEFAULT_RADIUS * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before layout gives a size, nothing is drawn.
		if (getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		// Reset so the previous frame's rectangle doesn't add to this one.
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		// Saving and restoring keeps the clip from reaching later drawing on this canvas.
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
