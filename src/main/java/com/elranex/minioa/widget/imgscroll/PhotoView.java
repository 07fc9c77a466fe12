/*
 * An ImageView whose zoom and pan come from a PhotoViewAttacher that it creates. Scale types other
 * than MATRIX are forwarded to the attacher as the initial placement, while the view itself keeps
 * drawing with MATRIX. Every change of image or frame calls the attacher's update, which re-places
 * the image and resets the zoom. A scale type set during ImageView's own constructor, before the
 * attacher exists, is held and applied once the attacher is built.
 */
package com.elranex.minioa.widget.imgscroll;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可以手势缩放的ImageView（缩放由PhotoViewAttacher处理）。
 * setScaleType决定图片初始的摆放方式，实际显示用MATRIX。
 */
public class PhotoView extends ImageView {

	/**
	 * Declared without an initializer: values set from inside the super constructor would
	 * otherwise be overwritten, because field initializers run after super() returns.
	 */
	private PhotoViewAttacher mAttacher;
	// ImageView的构造里可能在mAttacher创建前就设置scaleType
	private ScaleType mPendingScaleType;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The attacher's constructor sets MATRIX on this view; mAttacher is still null at that
		// point, so that call reaches only ImageView.
		mAttacher = new PhotoViewAttacher(this);
		if (mPendingScaleType != null) {
			mAttacher.setScaleType(mPendingScaleType);
			mPendingScaleType = null;
		}
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (scaleType == ScaleType.MATRIX) {
			// PhotoViewAttacher自己显示用的
			super.setScaleType(scaleType);
		} else if (mAttacher == null) {
			mPendingScaleType = scaleType;
			// The requested type is also set on ImageView so the image shows that way until the
			// attacher switches the view to MATRIX.
			super.setScaleType(scaleType);
		} else {
			mAttacher.setScaleType(scaleType);
		}
	}

	public void setZoomable(boolean zoomable) {
		mAttacher.setZoomable(zoomable);
	}

	public void setMinScale(float minScale) {
		mAttacher.setMinScale(minScale);
	}

	public void setMidScale(float midScale) {
		mAttacher.setMidScale(midScale);
	}

	public void setMaxScale(float maxScale) {
		mAttacher.setMaxScale(maxScale);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mAttacher.setOnViewTapListener(listener);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Image setters can run from the super constructor, while mAttacher is still null.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		// Only a real change of size or position re-places the image, so an ordinary layout pass
		// does not reset the zoom.
		if (changed && mAttacher != null) {
			mAttacher.update();
		}
		return changed;
	}
}
