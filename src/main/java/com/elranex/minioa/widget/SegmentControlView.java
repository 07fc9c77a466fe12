/*
 * Draws a horizontal segmented selector inside one custom View. onMeasure gives every segment the
 * width of the widest text plus padding. onDraw paints, in order, the background, the selected
 * segment, the frame with its dividers, and the labels. onTouchEvent maps the x position of a tap
 * to a segment index. The setters change mTexts, mSelectedIndex or the style fields and call
 * invalidate, adding requestLayout when the size may change.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 分段选择控件：圆角边框分成几段，选中的一段用选中的背景色和文字颜色。
 * 点击切换选中段时回调监听；setSelected(int)只改变显示，不回调。
 */
public class SegmentControlView extends View {

	/**
	 * Called when a user tap changes the selection. index is zero-based into the texts array.
	 */
	public interface IOnSegmentChangedListener {
		public void onSegmentChanged(int index);
	}

	/**
	 * An empty sub-interface; either interface type can be passed to setOnSegmentChangedListener.
	 */
	public interface OnSegmentChangedListener extends IOnSegmentChangedListener {
	}

	private String[] mTexts = new String[0];
	/**
	 * Kept below mTexts.length whenever there are texts. setTexts resets it to 0 if the new array
	 * is too short for it.
	 */
	private int mSelectedIndex = 0;

	private int mFrameColor = Color.parseColor("#55b342");
	/**
	 * Stored in dp and converted with mDensity each time the view is drawn.
	 */
	private int mFrameCornerRadius = 5;
	/**
	 * In pixels. The default is 14sp converted with scaledDensity, for example 42px at a
	 * scaledDensity of 3.
	 */
	private int mTextSize;
	private int mTextColor = Color.parseColor("#55b342");
	private int mSelectedTextColor = Color.WHITE;
	private int mBackgroundColor = Color.TRANSPARENT;
	private int mSelectedBackgroundColor = Color.parseColor("#55b342");

	private IOnSegmentChangedListener mListener;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final Path mPath = new Path();
	private final float mDensity;

	public SegmentControlView(Context context) {
		this(context, null);
	}

	public SegmentControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mTextSize = (int) (14 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setTexts(String[] texts) {
		// null becomes an empty array, so measuring, drawing and touch handling never have to
		// check for null. The caller's array is kept as it is, not copied.
		mTexts = texts == null ? new String[0] : texts;
		if (mSelectedIndex >= mTexts.length) {
			mSelectedIndex = 0;
		}
		// A new layout is needed because the measured width depends on the widest text and on the
		// number of segments.
		requestLayout();
		invalidate();
	}

	public void setFrameColor(int color) {
		mFrameColor = color;
		invalidate();
	}

	/**
	 * @param radius 圆角半径，单位dp
	 */
	public void setFrameCornerRadius(int radius) {
		mFrameCornerRadius = radius;
		invalidate();
	}

	/**
	 * @param size 文字大小，单位px
	 */
	public void setTextSize(int size) {
		mTextSize = size;
		requestLayout();
		invalidate();
	}

	public void setTextColor(int normalColor, int selectedColor) {
		mTextColor = normalColor;
		mSelectedTextColor = selectedColor;
		invalidate();
	}

	public void setBackgroundColor(int normalColor, int selectedColor) {
		mBackgroundColor = normalColor;
		mSelectedBackgroundColor = selectedColor;
		invalidate();
	}

	/**
	 * 选中第index段（不回调监听）
	 */
	public void setSelected(int index) {
		// Indices outside the range are ignored, and the current selection stays as it was.
		if (index < 0 || index >= mTexts.length) {
			return;
		}
		mSelectedIndex = index;
		invalidate();
	}

	public void setOnSegmentChangedListener(IOnSegmentChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mPaint.setTextSize(mTextSize);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// The line height from ascent to descent, rounded up so glyphs are not clipped.
		int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
		int padding = (int) (8 * mDensity);
		float maxTextWidth = 0;
		for (String text : mTexts) {
			maxTextWidth = Math.max(maxTextWidth, mPaint.measureText(text == null ? "" : text));
		}
		// Every segment is as wide as the widest label plus padding on both sides. For example,
		// three texts whose widest measures 60px at density 2 (16px padding) want (60 + 32) * 3 =
		// 276px, plus the view padding. Math.max keeps one segment's worth of width when there are
		// no texts.
		int desiredWidth = (int) ((maxTextWidth + padding * 2) * Math.max(1, mTexts.length))
				+ getPaddingLeft() + getPaddingRight();
		int desiredHeight = textHeight + padding * 2 + getPaddingTop() + getPaddingBottom();
		// resolveSize uses the exact size when the spec is EXACTLY and caps the desired size when
		// the spec is AT_MOST.
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = mTexts.length;
		if (count == 0) {
			return;
		}
		// The frame is inset by half the stroke width. A stroke straddles the edge of the rect, so
		// without the inset part of the frame line would fall outside the view.
		float strokeWidth = Math.max(1, mDensity);
		float left = getPaddingLeft() + strokeWidth / 2;
		float top = getPaddingTop() + strokeWidth / 2;
		float right = getWidth() - getPaddingRight() - strokeWidth / 2;
		float bottom = getHeight() - getPaddingBottom() - strokeWidth / 2;
		float radius = mFrameCornerRadius * mDensity;
		float segmentWidth = (right - left) / count;

		// 背景
		mPaint.setStyle(Paint.Style.FILL);
		mRect.set(left, top, right, bottom);
		mPaint.setColor(mBackgroundColor);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		// 选中段的背景，两端的段保留外侧的圆角
		float selLeft = left + segmentWidth * mSelectedIndex;
		float selRight = selLeft + segmentWidth;
		// addRoundRect takes eight values as x/y radius pairs, clockwise from top-left: top-left,
		// top-right, bottom-right, bottom-left. A zero pair leaves that corner square.
		float[] radii = new float[8];
		// Only the first segment rounds its left corners and only the last segment rounds its
		// right ones, so the fill matches the outer frame. With a single segment, both cases
		// apply.
		if (mSelectedIndex == 0) {
			radii[0] = radii[1] = radii[6] = radii[7] = radius;
		}
		if (mSelectedIndex == count - 1) {
			radii[2] = radii[3] = radii[4] = radii[5] = radius;
		}
		mPath.reset();
		mRect.set(selLeft, top, selRight, bottom);
		mPath.addRoundRect(mRect, radii, Path.Direction.CW);
		mPaint.setColor(mSelectedBackgroundColor);
		canvas.drawPath(mPath, mPaint);

		// 边框与分隔线
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(strokeWidth);
		mPaint.setColor(mFrameColor);
		mRect.set(left, top, right, bottom);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		for (int i = 1; i < count; i++) {
			float x = left + segmentWidth * i;
			canvas.drawLine(x, top, x, bottom, mPaint);
		}

		// 文字
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextSize(mTextSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Centres the text vertically. ascent is negative, so subtracting half of ascent + descent
		// moves the baseline down until the glyph box is centred on the middle line.
		float baseline = (top + bottom) / 2 - (fm.ascent + fm.descent) / 2;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == mSelectedIndex ? mSelectedTextColor : mTextColor);
			String text = mTexts[i] == null ? "" : mTexts[i];
			canvas.drawText(text, left + segmentWidth * i + segmentWidth / 2, baseline, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled or empty control falls back to the default View touch handling.
		if (!isEnabled() || mTexts.length == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming ACTION_DOWN is what makes the view receive the ACTION_UP that follows.
			return true;
		case MotionEvent.ACTION_UP:
			float width = getWidth() - getPaddingLeft() - getPaddingRight();
			if (width <= 0) {
				return true;
			}
			// Computes the segment index from the tap's x position relative to the left edge of
			// the content. For example, a 300px width with 3 texts gives 100px segments, so x =
			// 250 with no padding maps to index 2. A tap at or beyond the right content edge
			// yields an index the range check rejects.
			int index = (int) ((event.getX() - getPaddingLeft()) / (width / mTexts.length));
			// Tapping the segment that is already selected does nothing, so the listener fires
			// only on a real change.
			if (index >= 0 && index < mTexts.length && index != mSelectedIndex) {
				mSelectedIndex = index;
				invalidate();
				if (mListener != null) {
					mListener.onSegmentChanged(index);
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
