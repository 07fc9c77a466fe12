/*
 * Draws a circular progress indicator: a full background ring, then an arc that starts at the top
 * and sweeps clockwise in proportion to mProgress over mMaxProgress, with optional text centred
 * inside in the ring colour. The constructor fixes the stroke width and builds the three paints
 * through initVariable. Each setter stores its value and calls invalidate, so onDraw recomputes
 * the geometry from the current size and padding. onDraw applies mRingColor to the ring and text
 * paints on every draw, so assigning the public field takes effect on the next redraw.
 */
package com.elranex.minioa.widget.Custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度：浅色的底环上，从12点方向顺时针画出mRingColor颜色的进度弧，中间可显示文字。
 * 修改mRingColor后调用initVariable()使颜色生效。
 */
public class TasksCompletedView extends View {

	/** 进度环的颜色 */
	public int mRingColor = Color.parseColor("#55B342");
	private int mBgRingColor = Color.parseColor("#EEEEEE");

	private int mMaxProgress = 100;
	private int mProgress = 0;
	private String mText = "";

	private Paint mRingPaint;
	private Paint mBgRingPaint;
	private Paint mTextPaint;
	private final RectF mOval = new RectF();
	/**
	 * Stroke width in pixels, 3dp times the display density, e.g. 9px at density 3; it is final,
	 * so every rebuild in initVariable reuses it.
	 */
	private final float mStrokeWidth;

	public TasksCompletedView(Context context) {
		this(context, null);
	}

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mStrokeWidth = 3 * context.getResources().getDisplayMetrics().density;
		initVariable();
	}

	/**
	 * 按当前的颜色重新生成画笔
	 */
	public void initVariable() {
		// The paints are recreated rather than changed, which drops any text size set earlier;
		// onDraw sets the size again before it draws text.
		mBgRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBgRingPaint.setColor(mBgRingColor);
		mBgRingPaint.setStyle(Paint.Style.STROKE);
		mBgRingPaint.setStrokeWidth(mStrokeWidth);

		mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);

		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(mRingColor);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		invalidate();
	}

	public void setMaxProgress(int maxProgress) {
		mMaxProgress = maxProgress;
		invalidate();
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	public void setText(String text) {
		mText = text == null ? "" : text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float size = Math.min(width, height);
		// A view with no room left after padding draws nothing at all.
		if (size <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2;
		float cy = getPaddingTop() + height / 2;
		// The radius is inset by half the stroke so the whole stroke stays inside the square, e.g.
		// a 100px square with a 9px stroke gives radius 45.5.
		float radius = size / 2 - mStrokeWidth / 2;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// mRingColor是公开的字段，没有调用initVariable时也按它的当前值画
		mRingPaint.setColor(mRingColor);
		mTextPaint.setColor(mRingColor);

		canvas.drawArc(mOval, 0, 360, false, mBgRingPaint);
		if (mMaxProgress > 0 && mProgress > 0) {
			// Progress is clamped to the maximum, so 30 of 100 sweeps 108 degrees and 150 of 100
			// still sweeps only 360; the mMaxProgress > 0 check avoids dividing by zero.
			float sweep = 360f * Math.min(mProgress, mMaxProgress) / mMaxProgress;
			// Canvas angles start at 3 o'clock and grow clockwise, so -90 starts the arc at 12
			// o'clock.
			canvas.drawArc(mOval, -90, sweep, false, mRingPaint);
		}

		if (mText.length() > 0) {
			mTextPaint.setTextSize(size / 4);
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			// Ascent is negative and descent positive, so moving the baseline down by minus half
			// their sum centres the glyphs vertically on cy.
			canvas.drawText(mText, cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
		}
	}
}
