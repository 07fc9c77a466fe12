/*
 * Crop editor view. layoutImage fits the bitmap into the view as mImageRect and places an initial
 * frame, mCropRect, inside it. onTouchEvent chooses between resizing from a corner and moving the
 * whole frame, and moveBy and resizeTo keep the frame inside the image, respect a minimum size and
 * hold the aspect ratio when one is set. getCroppedBitmap maps the frame back to bitmap pixels
 * through the fit scale.
 */
package com.elranex.minioa.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elranex.minioa.util.DensityUtil;

/**
 * Shows a bitmap fitted to the view with a crop frame over it. The frame is moved by dragging
 * inside it and resized by dragging a corner; with an aspect ratio set it keeps that ratio.
 */
public class CropImageView extends View {

	private Bitmap mBitmap;
	/** Where the bitmap is drawn, in view coordinates. */
	private final RectF mImageRect = new RectF();
	/** The crop frame, in view coordinates, always inside mImageRect. */
	private final RectF mCropRect = new RectF();

	/**
	 * The frame's width-to-height ratio as two parts; the ratio applies only when both are
	 * positive.
	 */
	private int mAspectX = 0;
	private int mAspectY = 0;

	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mMaskPaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private static final int MODE_NONE = 0;
	private static final int MODE_MOVE = 1;
	private static final int MODE_RESIZE = 2;
	/**
	 * Chosen on ACTION_DOWN and kept for the whole gesture, so a drag that starts inside the frame
	 * keeps moving it even after the finger leaves the frame.
	 */
	private int mMode = MODE_NONE;
	/** Corner being dragged: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. */
	private int mCorner = -1;
	/**
	 * Previous touch position; moveBy works from deltas against it, while resizeTo uses absolute
	 * positions.
	 */
	private float mLastX;
	private float mLastY;

	/**
	 * Half the side of the square hit area around each corner, 24dp.
	 */
	private final float mTouchSlop;
	/**
	 * Smallest side a corner drag asks for, 48dp.
	 */
	private final float mMinSize;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaskPaint.setColor(Color.parseColor("#99000000"));
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(DensityUtil.dip2px(context, 1));
		mCornerPaint.setColor(Color.parseColor("#55b342"));
		mCornerPaint.setStyle(Paint.Style.FILL);
		mTouchSlop = DensityUtil.dip2px(context, 24);
		mMinSize = DensityUtil.dip2px(context, 48);
		setBackgroundColor(Color.BLACK);
	}

	public void setImageBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		layoutImage();
		invalidate();
	}

	/**
	 * A zero or negative value on either side means a free frame.
	 */
	public void setAspect(int aspectX, int aspectY) {
		mAspectX = aspectX;
		mAspectY = aspectY;
		// Setting the ratio re-centres the frame if an image is already laid out.
		layoutImage();
		invalidate();
	}

	private boolean hasAspect() {
		return mAspectX > 0 && mAspectY > 0;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Whenever the view size changes, the frame returns to its initial placement.
		layoutImage();
	}

	/**
	 * Fits the bitmap into the view and starts the frame at 80% of the largest size that fits the
	 * image, centred.
	 */
	private void layoutImage() {
		// Runs only once both a bitmap and a measured size exist; setImageBitmap and onSizeChanged
		// each try again.
		if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float vw = getWidth();
		float vh = getHeight();
		// Fit-centre scale: a 1000x800 bitmap in a 1080x1500 view scales by min(1.08, 1.875) =
		// 1.08 to 1080x864, with its top at (1500 - 864) / 2 = 318.
		float scale = Math.min(vw / mBitmap.getWidth(), vh / mBitmap.getHeight());
		float iw = mBitmap.getWidth() * scale;
		float ih = mBitmap.getHeight() * scale;
		mImageRect.set((vw - iw) / 2, (vh - ih) / 2, (vw + iw) / 2, (vh + ih) / 2);

		float cw = iw * 0.8f;
		float ch = ih * 0.8f;
		if (hasAspect()) {
			float ratio = (float) mAspectX / mAspectY;
			// The side that is too long for the ratio is shortened, so 864x691.2 at 1:1 becomes a
			// 691.2 square.
			if (cw / ch > ratio) {
				cw = ch * ratio;
			} else {
				ch = cw / ratio;
			}
		}
		float cx = mImageRect.centerX();
		float cy = mImageRect.centerY();
		mCropRect.set(cx - cw / 2, cy - ch / 2, cx + cw / 2, cy + ch / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null) {
			return;
		}
		canvas.drawBitmap(mBitmap, null, mImageRect, mBitmapPaint);

		// Darken everything outside the frame.
		float w = getWidth();
		float h = getHeight();
		// The left and right bands span only the frame's height, so the four bands never overlap
		// and darken twice.
		canvas.drawRect(0, 0, w, mCropRect.top, mMaskPaint);
		canvas.drawRect(0, mCropRect.bottom, w, h, mMaskPaint);
		canvas.drawRect(0, mCropRect.top, mCropRect.left, mCropRect.bottom, mMaskPaint);
		canvas.drawRect(mCropRect.right, mCropRect.top, w, mCropRect.bottom, mMaskPaint);

		canvas.drawRect(mCropRect, mFramePaint);
		// Corner dots are a quarter of the slop, so the touch area is much larger than the dot
		// drawn.
		float r = mTouchSlop / 4;
		canvas.drawCircle(mCropRect.left, mCropRect.top, r, mCornerPaint);
		canvas.drawCircle(mCropRect.right, mCropRect.top, r, mCornerPaint);
		canvas.drawCircle(mCropRect.right, mCropRect.bottom, r, mCornerPaint);
		canvas.drawCircle(mCropRect.left, mCropRect.bottom, r, mCornerPaint);
	}

	private int findCorner(float x, float y) {
		float[][] corners = {
				{mCropRect.left, mCropRect.top},
				{mCropRect.right, mCropRect.top},
				{mCropRect.right, mCropRect.bottom},
				{mCropRect.left, mCropRect.bottom}};
		for (int i = 0; i < corners.length; i++) {
			// Corners are tested in order 0 to 3 and the first within the slop wins, which decides
			// the corner when the frame is small enough for hit areas to overlap.
			if (Math.abs(x - corners[i][0]) <= mTouchSlop && Math.abs(y - corners[i][1]) <= mTouchSlop) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mCorner = findCorner(x, y);
				// A corner hit takes priority over a move, even when the touch is also inside the
				// frame.
				if (mCorner >= 0) {
					mMode = MODE_RESIZE;
				} else if (mCropRect.contains(x, y)) {
					mMode = MODE_MOVE;
				} else {
					mMode = MODE_NONE;
				}
				mLastX = x;
				mLastY = y;
				// Returning false outside the frame declines the gesture, so the rest of that
				// touch is not delivered here.
				return mMode != MODE_NONE;
			case MotionEvent.ACTION_MOVE:
				if (mMode == MODE_MOVE) {
					moveBy(x - mLastX, y - mLastY);
				} else if (mMode == MODE_RESIZE) {
					resizeTo(x, y);
				}
				mLastX = x;
				mLastY = y;
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mMode = MODE_NONE;
				mCorner = -1;
				return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Each delta is limited to the gap on its side: with the frame left at 100 and the image left
	 * at 50, dx can go no lower than -50; dy follows the same rule.
	 */
	private void moveBy(float dx, float dy) {
		// Clamped so the frame never leaves the image.
		dx = Math.max(mImageRect.left - mCropRect.left, Math.min(dx, mImageRect.right - mCropRect.right));
		dy = Math.max(mImageRect.top - mCropRect.top, Math.min(dy, mImageRect.bottom - mCropRect.bottom));
		mCropRect.offset(dx, dy);
	}

	/**
	 * Moves the dragged corner to (x, y) while the opposite corner stays put.
	 */
	private void resizeTo(float x, float y) {
		// For corner 0 the fixed point is the bottom-right, for corner 2 the top-left, and so on
		// diagonally.
		float fixedX = (mCorner == 0 || mCorner == 3) ? mCropRect.right : mCropRect.left;
		float fixedY = (mCorner == 0 || mCorner == 1) ? mCropRect.bottom : mCropRect.top;
		boolean leftSide = mCorner == 0 || mCorner == 3;
		boolean topSide = mCorner == 0 || mCorner == 1;

		// The finger is clamped to the image before measuring, so dragging beyond an edge stops at
		// that edge.
		x = Math.max(mImageRect.left, Math.min(x, mImageRect.right));
		y = Math.max(mImageRect.top, Math.min(y, mImageRect.bottom));
		// Distances are absolute, so crossing the fixed corner does not flip the frame; it still
		// grows on the dragged corner's side.
		float w = Math.max(mMinSize, Math.abs(x - fixedX));
		float h = Math.max(mMinSize, Math.abs(y - fixedY));

		// Room left between the fixed corner and the image edge on the dragged side.
		float maxW = leftSide ? fixedX - mImageRect.left : mImageRect.right - fixedX;
		float maxH = topSide ? fixedY - mImageRect.top : mImageRect.bottom - fixedY;

		if (hasAspect()) {
			float ratio = (float) mAspectX / mAspectY;
			// The larger of the two drags decides the size; the other side follows the ratio.
			if (w / h > ratio) {
				// With ratio 1, a drag of 300 by 200 becomes 300 by 300.
				h = w / ratio;
			} else {
				w = h * ratio;
			}
			// The width limit is applied first, then the height limit; the height step can only
			// shrink the width further, so both sides stay inside the image.
			if (w > maxW) {
				w = maxW;
				h = w / ratio;
			}
			if (h > maxH) {
				h = maxH;
				w = h * ratio;
			}
		} else {
			// Without a ratio, each side is limited on its own.
			w = Math.min(w, maxW);
			h = Math.min(h, maxH);
		}

		// The frame extends away from the fixed corner on the dragged side; for a left corner it
		// runs leftwards from fixedX.
		float left = leftSide ? fixedX - w : fixedX;
		float top = topSide ? fixedY - h : fixedY;
		mCropRect.set(left, top, left + w, top + h);
	}

	/**
	 * The part of the bitmap under the frame, at the bitmap's own resolution; null without a
	 * bitmap.
	 */
	public Bitmap getCroppedBitmap() {
		if (mBitmap == null || mImageRect.width() == 0) {
			return null;
		}
		// One factor serves both axes because the fit keeps the bitmap's ratio: 1000 pixels shown
		// across 1080 gives about 0.926, so a frame 100 in from the image edge starts at pixel 93.
		float scale = mBitmap.getWidth() / mImageRect.width();
		Rect src = new Rect(
				Math.round((mCropRect.left - mImageRect.left) * scale),
				Math.round((mCropRect.top - mImageRect.top) * scale),
				Math.round((mCropRect.right - mImageRect.left) * scale),
				Math.round((mCropRect.bottom - mImageRect.top) * scale));
		// Trims rounding that overshoots the bitmap edges.
		src.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		if (src.width() <= 0 || src.height() <= 0) {
			return null;
		}
		return Bitmap.createBitmap(mBitmap, src.left, src.top, src.width(), src.height());
	}
}
