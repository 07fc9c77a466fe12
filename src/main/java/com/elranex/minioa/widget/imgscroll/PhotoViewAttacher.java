/*
 * Lets an ImageView zoom and pan with pinch, drag and double-tap. The drawn matrix is the base
 * matrix, which fits the drawable by scale type, followed by a supplementary matrix that holds
 * only the gesture zoom and pan. Every gesture changes the supplementary matrix, then
 * checkAndApplyMatrix re-centres or clamps the image and pushes the result to the view. update()
 * resets the supplementary matrix and rebuilds the base one. Touches go to the scale detector
 * before the gesture detector, and a drag that reaches a side edge hands the event stream back to
 * the parent.
 */
package com.elranex.minioa.widget.imgscroll;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * 给ImageView加上手势缩放：双指缩放、拖动、双击在最小/中间/最大比例间切换，单击回调OnViewTapListener。
 * 图片先按scaleType放好（基础矩阵），手势的缩放与移动叠加在上面；比例1.0即按scaleType显示的大小。
 * 不可缩放时不处理触摸，ImageView自己的点击照常。
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public interface OnViewTapListener {
		/**
		 * @param view 被点击的View
		 * @param x 点击位置的x
		 * @param y 点击位置的y
		 */
		public void onViewTap(View view, float x, float y);
	}

	/**
	 * Scales are relative to the scale-type fit, so 1.0 means exactly the fitted size.
	 */
	private static final float DEFAULT_MIN_SCALE = 1.0f;
	private static final float DEFAULT_MID_SCALE = 1.75f;
	private static final float DEFAULT_MAX_SCALE = 3.0f;
	private static final long ZOOM_DURATION = 200;

	private final ImageView mImageView;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	private float mMinScale = DEFAULT_MIN_SCALE;
	private float mMidScale = DEFAULT_MID_SCALE;
	private float mMaxScale = DEFAULT_MAX_SCALE;
	private boolean mZoomEnabled = true;
	private ScaleType mScaleType = ScaleType.FIT_CENTER;

	/**
	 * Base matrix: the fit for the scale type. Supplementary matrix: gesture zoom and pan. Draw
	 * matrix: base followed by supplementary, rebuilt on each use.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];

	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mImageView.setOnTouchListener(this);
		// Goes through the view's own setScaleType; the view has to draw with MATRIX for the image
		// matrix to take effect.
		mImageView.setScaleType(ScaleType.MATRIX);

		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {

					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						onScaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});

		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming ACTION_DOWN lets the detector go on to report scrolls, taps and double
				// taps for the same gesture.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				} else {
					// With no tap listener, the view's normal click still happens.
					mImageView.performClick();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				float target;
				// 动画停下时的比例有浮点误差（如2.9999998），比较时留一点余量
				if (scale < mMidScale - 0.01f) {
					target = mMidScale;
				} else if (scale < mMaxScale - 0.01f) {
					// With the defaults the cycle is 1.0 to 1.75, 1.75 to 3.0, and 3.0 back to
					// 1.0.
					target = mMaxScale;
				} else {
					target = mMinScale;
				}
				zoomTo(target, e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				mImageView.performLongClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Two-finger movement is left to the scale detector so it does not also pan.
				if (mScaleDetector.isInProgress()) {
					return false;
				}
				// distanceX and distanceY are the previous position minus the current one, so they
				// are negated to move the image with the finger.
				onDrag(-distanceX, -distanceY);
				return true;
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public void setZoomable(boolean zoomable) {
		mZoomEnabled = zoomable;
		// Re-placing resets any zoom that is in place.
		update();
	}

	public void setMinScale(float minScale) {
		mMinScale = minScale;
	}

	public void setMidScale(float midScale) {
		mMidScale = midScale;
	}

	public void setMaxScale(float maxScale) {
		mMaxScale = maxScale;
	}

	public void setScaleType(ScaleType scaleType) {
		if (scaleType == null || scaleType == ScaleType.MATRIX) {
			return;
		}
		mScaleType = scaleType;
		// A null or MATRIX value is ignored, because MATRIX is how the view draws, not a
		// placement.
		update();
	}

	/**
	 * 图片、大小或设置变了以后，按scaleType重新放好图片，并回到比例1.0
	 */
	public void update() {
		mSuppMatrix.reset();
		updateBaseMatrix();
		applyMatrix();
	}

	/**
	 * 当前的缩放比例（相对于按scaleType显示的大小）
	 */
	public float getScale() {
		// With only scale and translate, this equals the x scale; the MSKEW_Y term keeps the
		// length right under rotation. For example, a matrix scaled by 2 gives 2.
		mSuppMatrix.getValues(mMatrixValues);
		return (float) Math.sqrt(mMatrixValues[Matrix.MSCALE_X] * mMatrixValues[Matrix.MSCALE_X]
				+ mMatrixValues[Matrix.MSKEW_Y] * mMatrixValues[Matrix.MSKEW_Y]);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!mZoomEnabled || mImageView.getDrawable() == null) {
			// Returning false leaves the touch to ImageView, so clicks still work.
			return false;
		}
		ViewParent parent = mImageView.getParent();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 先不让父View（如ViewPager）拦截，拖到图片边缘时再交还
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 缩得比最小比例还小时弹回最小比例
			if (getScale() < mMinScale) {
				RectF rect = getDisplayRect();
				if (rect != null) {
					zoomTo(mMinScale, rect.centerX(), rect.centerY());
				}
			}
			break;
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	private void onScaleBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		// 手势缩放可以稍微超出范围，松手后再弹回
		if ((scale < mMaxScale || factor < 1f) && (scale > mMinScale * 0.75f || factor > 1f)) {
			mSuppMatrix.postScale(factor, factor, focusX, focusY);
			checkAndApplyMatrix();
		}
	}

	private void onDrag(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		checkAndApplyMatrix();

		// 已经到了左右边缘还往外拖，交给父View翻页
		ViewParent parent = mImageView.getParent();
		RectF rect = getDisplayRect();
		if (parent != null && rect != null && !mScaleDetector.isInProgress()) {
			int viewWidth = getImageViewWidth();
			// There is 1 px of tolerance for float rounding at the edges.
			boolean atLeft = rect.left >= -1;
			boolean atRight = rect.right <= viewWidth + 1;
			// The parent may intercept again when the drag pushes outward at an edge or when the
			// image already fits the width.
			if ((atLeft && dx > 0) || (atRight && dx < 0) || (atLeft && atRight)) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}

	private void zoomTo(float targetScale, float focusX, float focusY) {
		// The first frame is posted, not run, so it starts after the current touch event.
		mImageView.post(new AnimatedZoom(getScale(), targetScale, focusX, focusY));
	}

	/**
	 * 双击缩放的动画，每一帧按比例逐步缩放
	 */
	private class AnimatedZoom implements Runnable {
		private final float mFocusX, mFocusY;
		private final float mZoomStart, mZoomEnd;
		private final long mStartTime;

		AnimatedZoom(float currentZoom, float targetZoom, float focusX, float focusY) {
			mFocusX = focusX;
			mFocusY = focusY;
			mZoomStart = currentZoom;
			mZoomEnd = targetZoom;
			mStartTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			float t = Math.min(1f, (System.currentTimeMillis() - mStartTime) / (float) ZOOM_DURATION);
			float scale = mZoomStart + (mZoomEnd - mZoomStart) * t;
			// Each frame scales by the ratio of the wanted scale to the current one, so the
			// interpolation reaches the target exactly whatever the earlier frames produced. The
			// target is reached within 200 ms.
			float factor = scale / getScale();
			mSuppMatrix.postScale(factor, factor, mFocusX, mFocusY);
			checkAndApplyMatrix();
			if (t < 1f) {
				postOnAnimation(this);
			}
		}
	}

	private void postOnAnimation(Runnable runnable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(mImageView, runnable);
		} else {
			// Before API 16 there is no animation-frame post, so a delay of about one frame is
			// used.
			mImageView.postDelayed(runnable, 16);
		}
	}

	private int getImageViewWidth() {
		// The content width inside padding, used both for fitting and for the edge checks.
		return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
	}

	private int getImageViewHeight() {
		return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
	}

	/**
	 * 按scaleType把图片放进View里
	 */
	private void updateBaseMatrix() {
		mBaseMatrix.reset();
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return;
		}
		float viewWidth = getImageViewWidth();
		float viewHeight = getImageViewHeight();
		int drawableWidth = d.getIntrinsicWidth();
		int drawableHeight = d.getIntrinsicHeight();
		if (viewWidth <= 0 || viewHeight <= 0 || drawableWidth <= 0 || drawableHeight <= 0) {
			// With no layout size or intrinsic size yet, the base matrix stays identity until a
			// later update.
			return;
		}
		float widthScale = viewWidth / drawableWidth;
		float heightScale = viewHeight / drawableHeight;

		switch (mScaleType) {
		case CENTER:
			mBaseMatrix.postTranslate((viewWidth - drawableWidth) / 2f, (viewHeight - drawableHeight) / 2f);
			break;
		case CENTER_CROP: {
			float scale = Math.max(widthScale, heightScale);
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
			break;
		}
		case CENTER_INSIDE: {
			// CENTER_INSIDE never enlarges. For example, a 540x960 image in a 1080x1920 view has
			// both scales at 2, is capped at 1, and is offset by (270, 480).
			float scale = Math.min(1.0f, Math.min(widthScale, heightScale));
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
			break;
		}
		default: {
			RectF src = new RectF(0, 0, drawableWidth, drawableHeight);
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			Matrix.ScaleToFit fit;
			switch (mScaleType) {
			case FIT_START:
				fit = Matrix.ScaleToFit.START;
				break;
			case FIT_END:
				fit = Matrix.ScaleToFit.END;
				break;
			case FIT_XY:
				fit = Matrix.ScaleToFit.FILL;
				break;
			default:
				fit = Matrix.ScaleToFit.CENTER;
				break;
			}
			// setRectToRect handles FIT_CENTER, FIT_START, FIT_END and FIT_XY, the last stretching
			// each axis on its own.
			mBaseMatrix.setRectToRect(src, dst, fit);
			break;
		}
		}
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return null;
		}
		// The rect is a shared field that the next call overwrites, so callers must use it right
		// away and not keep it.
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/**
	 * 图片比View小的方向居中，比View大的方向不留空白
	 */
	private void checkAndApplyMatrix() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			float viewWidth = getImageViewWidth();
			float viewHeight = getImageViewHeight();
			float dx = 0, dy = 0;
			if (rect.height() <= viewHeight) {
				// An image shorter than the view is centred vertically. For example, view height
				// 1000, image height 600 and top 100 give dy = 200 - 100 = 100; a taller image
				// whose top is at 50 gets dy = -50, which removes the gap.
				dy = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < viewHeight) {
				dy = viewHeight - rect.bottom;
			}
			if (rect.width() <= viewWidth) {
				dx = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				dx = -rect.left;
			} else if (rect.right < viewWidth) {
				dx = viewWidth - rect.right;
			}
			// The correction goes into the supplementary matrix, so the base fit is left
			// unchanged.
			mSuppMatrix.postTranslate(dx, dy);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		// Something else may have changed the view's scale type, and the image matrix only applies
		// under MATRIX.
		if (mImageView.getScaleType() != ScaleType.MATRIX) {
			mImageView.setScaleType(ScaleType.MATRIX);
		}
		mImageView.setImageMatrix(getDrawMatrix());
	}
}
