/*
 * A custom on/off switch that draws a rounded track and a round thumb from a single progress
 * value. A click reaches performClick, which calls toggle. toggle flips mIsOn, animates mProgress
 * towards 0 or 1, and then notifies the listener. onDraw uses mProgress both to place the thumb
 * and to blend the track colour. setOn cancels any running animation and jumps straight to the end
 * state.
 */
package com.elranex.minioa.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关控件：点击切换开/关，用户切换后回调OnSwitchChangeListener；
 * setOn只改变显示的状态，不回调监听。
 */
public class SwitchView extends View {

	public interface OnSwitchChangeListener {
		public void onSwitchChanged(boolean isOn);
	}

	private static final int COLOR_ON = Color.parseColor("#55b342");
	private static final int COLOR_OFF = Color.parseColor("#e5e5e5");
	private static final int COLOR_THUMB = Color.WHITE;
	private static final int COLOR_THUMB_SHADOW = Color.parseColor("#cccccc");
	// 默认大小，单位dp
	private static final int DEFAULT_WIDTH = 50;
	private static final int DEFAULT_HEIGHT = 30;
	private static final long ANIM_DURATION = 200;

	private boolean mIsOn = false;
	// 滑块位置：0为关（左），1为开（右）
	private float mProgress = 0;
	/**
	 * Holds the running animation so that a new toggle or a setOn call can cancel it first.
	 */
	private ValueAnimator mAnimator;
	private OnSwitchChangeListener mListener;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchView(Context context) {
		super(context);
		init();
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Being clickable lets a tap reach performClick even without an OnClickListener.
		setClickable(true);
	}

	@Override
	public boolean performClick() {
		// Toggling before calling super means any OnClickListener runs after the state and the
		// listener have already been updated.
		toggle();
		return super.performClick();
	}

	public boolean isOn() {
		return mIsOn;
	}

	public void setOn(boolean isOn) {
		if (mAnimator != null) {
			// Cancelling prevents later update callbacks from overwriting the mProgress value set
			// below.
			mAnimator.cancel();
		}
		mIsOn = isOn;
		mProgress = isOn ? 1 : 0;
		invalidate();
	}

	public void setOnCheckedChangeListener(OnSwitchChangeListener listener) {
		mListener = listener;
	}

	private void toggle() {
		mIsOn = !mIsOn;
		animateTo(mIsOn ? 1 : 0);
		if (mListener != null) {
			mListener.onSwitchChanged(mIsOn);
		}
	}

	private void animateTo(float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// The animation starts from the current mProgress, so reversing in mid-animation continues
		// from wherever the thumb is.
		mAnimator = ValueAnimator.ofFloat(mProgress, target);
		mAnimator.setDuration(ANIM_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The animator supplies boxed Float values between the start and the target.
				mProgress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 50x30dp plus padding, for example 150x90px at density 3. It is used
		// unless the parent spec fixes or caps the size.
		int w = resolveSize((int) (DEFAULT_WIDTH * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int h = resolveSize((int) (DEFAULT_HEIGHT * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		// 高度不超过宽度的0.6，居中
		if (height > width * 0.6f) {
			// Half of the extra height goes above the track. For example, width 100 and height 80
			// give a 60px track that starts 10px lower.
			top += (height - width * 0.6f) / 2;
			height = width * 0.6f;
		}
		float radius = height / 2;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(blend(COLOR_OFF, COLOR_ON, mProgress));
		mRect.set(left, top, left + width, top + height);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		// The gap between the thumb and the track edge is one twentieth of the track height, but
		// never less than 1px.
		float border = Math.max(1, height / 20);
		float thumbRadius = radius - border;
		// The thumb centre travels width - height: from one radius in from the left at progress 0
		// to one radius in from the right at progress 1. For example, a 100x60 track moves the
		// centre from x = 30 to x = 70.
		float cx = left + radius + (width - height) * mProgress;
		float cy = top + radius;
		mPaint.setColor(COLOR_THUMB_SHADOW);
		// The shadow is the same circle drawn first and shifted down by half the border. The white
		// thumb then covers all of it except the lower edge.
		canvas.drawCircle(cx, cy + border / 2, thumbRadius, mPaint);
		mPaint.setColor(COLOR_THUMB);
		canvas.drawCircle(cx, cy, thumbRadius, mPaint);
	}

	/**
	 * Interpolates each ARGB channel linearly. A ratio of 0 returns from, 1 returns to, and 0.5
	 * gives the midpoint of each channel, truncated to an int.
	 */
	private static int blend(int from, int to, float ratio) {
		float inverse = 1 - ratio;
		int a = (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio);
		int r = (int) (Color.red(from) * inverse + Color.red(to) * ratio);
		int g = (int) (Color.green(from) * inverse + Color.green(to) * ratio);
		int b = (int) (Color.blue(from) * inverse + Color.blue(to) * ratio);
		return Color.argb(a, r, g, b);
	}
}
