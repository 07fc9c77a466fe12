package com.elranex.minioa.widget.CircleImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片按中心裁剪后画在圆里，可以加一圈边框。
 * 边框颜色默认透明（不画边框），用setBorderColor设置。
 */
public class CircleImageView extends ImageView {

	// 边框宽度，单位dp
	private static final int DEFAULT_BORDER_WIDTH = 2;

	private int mBorderColor = Color.TRANSPARENT;
	private float mBorderWidth;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();

	// 上次用来生成shader的图片，图片换了才重新生成
	private Drawable mShaderDrawable;
	private Bitmap mShaderBitmap;
	private BitmapShader mShader;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mBorderWidth = DEFAULT_BORDER_WIDTH * context.getResources().getDisplayMetrics().density;
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	/** 边框宽度（像素），0 为不画边框 */
	public void setBorderWidth(int borderWidth) {
		if (borderWidth == mBorderWidth) {
			return;
		}
		mBorderWidth = borderWidth;
		mBorderPaint.setStrokeWidth(mBorderWidth);
		invalidate();
	}

	public void setBorderColor(int borderColor) {
		if (borderColor == mBorderColor) {
			return;
		}
		mBorderColor = borderColor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2;
		float cy = getPaddingTop() + height / 2;
		float radius = Math.min(width, height) / 2;
		boolean hasBorder = Color.alpha(mBorderColor) != 0 && mBorderWidth > 0;
		float imageRadius = hasBorder ? radius - mBorderWidth : radius;

		if (drawable != null && imageRadius > 0) {
			Bitmap bitmap = getBitmap(drawable, (int) (imageRadius * 2));
			if (bitmap != null) {
				if (bitmap != mShaderBitmap) {
					mShaderBitmap = bitmap;
					mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				}
				// 中心裁剪：短边缩放到直径
				float diameter = imageRadius * 2;
				float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
				mShaderMatrix.setScale(scale, scale);
				mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
				mShader.setLocalMatrix(mShaderMatrix);
				mBitmapPaint.setShader(mShader);
				canvas.drawCircle(cx, cy, imageRadius, mBitmapPaint);
			}
		}

		if (hasBorder) {
			mBorderPaint.setColor(mBorderColor);
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2, mBorderPaint);
		}
	}

	/**
	 * BitmapDrawable直接用它的图片，其他的图片画到一张新的位图上
	 */
	private Bitmap getBitmap(Drawable drawable, int defaultSize) {
		if (drawable instanceof BitmapDrawable) {
			mShaderDrawable = drawable;
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : defaultSize;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : defaultSize;
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = mShaderBitmap;
		if (drawable != mShaderDrawable || bitmap == null || bitmap.getWidth() != w || bitmap.getHeight() != h
				|| bitmap.getConfig() == null) {
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		} else {
			bitmap.eraseColor(Color.TRANSPARENT);
		}
		mShaderDrawable = drawable;
		// 非位图的图片（如渐变动画）每次重画到位图上
		Canvas canvas = new Canvas(bitmap);
		Rect old = new Rect(drawable.getBounds());
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		drawable.setBounds(old);
		return bitmap;
	}
}
