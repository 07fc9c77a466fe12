/*
 * Extends CustomListViewNew with a header that stretches while the list is pulled down at its top,
 * callbacks for slide direction and for touch down and up, and scroll-state forwarding. The
 * stretched view is either a FrameLayout with a centre-cropped ImageView that the list adds itself
 * in addZoomImageHeader, or an ImageView passed to setPullZommImage; either one becomes mZoomView,
 * whose LayoutParams height is changed. onTouchEvent drives it all: DOWN resets direction and zoom
 * tracking, MOVE feeds checkSlidingDirection and handleZoom, and UP or CANCEL animates the height
 * back through zoomBack. Every event is then passed on to CustomListViewNew's onTouchEvent.
 */
package com.elranex.minioa.widget.CustomListView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 下拉刷新、加载更多的列表（刷新头、底部“加载更多/没有更多了”由CustomListViewNew提供），
 * 在此基础上增加：
 * 1、下拉放大图片头部（PULL_TYPE_ZOOM），头部图片上可以叠加说明View；
 * 2、上下滑动方向的监听；
 * 3、手指按下/抬起的监听；
 * 4、滚动状态也向外抛出的ThrowOutScroll。
 */
public class CustomListView extends CustomListViewNew {

	/** 单向（只有下拉）刷新模式 */
	public static final int PULL_MODE_SINGLE = 1;
	/** 下拉时放大头部图片 */
	public static final int PULL_TYPE_ZOOM = 1;
	private static final int PULL_TYPE_NORMAL = 0;

	/** 头部图片最多放大到原高度的倍数 */
	private static final float ZOOM_MAX_RATIO = 2.0f;
	/** 手指移动距离与图片增加高度的比例 */
	private static final int ZOOM_DAMPING = 2;
	private static final long ZOOM_BACK_DURATION = 200;

	public interface OnRefreshListener extends CustomListViewNew.OnRefreshListener {
	}

	public interface ThrowOutScroll extends CustomListViewNew.ThrowOutScroll {
		public void onScrollStateChanged(int scrollState);
	}

	public interface OnListViewSlidingDirectionListener {
		/** 手指向上滑动（列表内容向上走） */
		public void onListViewSlidingUp();

		/** 手指向下滑动 */
		public void onListViewSlidingDown();
	}

	public interface OnPullHeaderImageTapListener {
		public void onTapListener(View v);
	}

	public interface OnTouchListViewListener {
		public void onTouchDown();

		public void onTouchUp();
	}

	private int mPullType = PULL_TYPE_NORMAL;

	// 是否由列表自己添加放大图片的头部；为false时由外部通过setPullZommImage指定要放大的图片
	private boolean mIsSelfAddZoomImageHeader = true;
	private FrameLayout mZoomHeader;
	private ImageView mZoomImageView;
	// 下拉时改变高度的View：自己添加的头部，或外部指定的图片
	private View mZoomView;
	/**
	 * Resting height of mZoomView; 0 means not known yet, and handleZoom then reads it from the
	 * view.
	 */
	private int mZoomBaseHeight;
	/**
	 * Touch y that maps to the resting height; handleZoom derives it so a pull started during the
	 * shrink continues from the current height.
	 */
	private int mZoomStartY;
	/**
	 * True from the first zooming move until the finger lifts or the pull goes back past its
	 * start.
	 */
	private boolean mIsZooming;
	private ValueAnimator mZoomBackAnimator;

	private ThrowOutScroll mThrowOutScrollExt;
	private OnListViewSlidingDirectionListener mSlidingDirectionListener;
	private OnPullHeaderImageTapListener mPullHeaderImageTapListener;
	private OnTouchListViewListener mTouchListViewListener;

	/**
	 * Minimum movement before a move counts as a slide in one direction; read in each constructor.
	 */
	private int mTouchSlop;
	private int mSlideLastY;
	// 0：还没有方向，1：向上，-1：向下
	private int mSlideDirection;

	public CustomListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置下拉的模式与样式，样式为PULL_TYPE_ZOOM时在列表顶部加上可放大的图片头部；
	 * 模式只有单向（PULL_MODE_SINGLE）一种
	 */
	public void setPullRefreshType(int mode, int type) {
		mPullType = type;
		// The header is added only for the zoom type; addZoomImageHeader does nothing on later
		// calls, so calling this twice still adds one header.
		if (mPullType == PULL_TYPE_ZOOM) {
			addZoomImageHeader();
		}
	}

	/**
	 * 为false时列表不自己添加图片头部，需用setPullZommImage指定放大的图片，要在setPullRefreshType之前调用
	 */
	public void setIsSelfAddZoomImageHeader(boolean isSelfAdd) {
		mIsSelfAddZoomImageHeader = isSelfAdd;
	}

	/**
	 * 指定下拉时放大的图片（图片在外部自己添加的头部里）
	 */
	public void setPullZommImage(ImageView imageView) {
		mZoomView = imageView;
		// Reset so the base height is read from the image at the first zoom, after it has been
		// laid out.
		mZoomBaseHeight = 0;
	}

	public void setPullZoomImage(int resId) {
		// Creates the list's own header if needed; after setIsSelfAddZoomImageHeader(false)
		// nothing is created, mZoomImageView stays null and the image is not set.
		addZoomImageHeader();
		if (mZoomImageView != null) {
			mZoomImageView.setImageResource(resId);
		}
	}

	public void setPullZoomImage(String url, ImageLoader imageLoader, DisplayImageOptions options) {
		addZoomImageHeader();
		if (mZoomImageView != null && imageLoader != null) {
			imageLoader.displayImage(url, mZoomImageView, options);
		}
	}

	/**
	 * 在放大图片的底部叠加一个View（如头像、名称）
	 */
	public void addPullZoomHeaderAttachView(View view) {
		addZoomImageHeader();
		if (mZoomHeader == null || view == null) {
			return;
		}
		// A view that already has a parent must be detached first, since addView throws
		// IllegalStateException for a child that has one.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		mZoomHeader.addView(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	private void addZoomImageHeader() {
		// The header is created at most once, and never when the zoom image is supplied from
		// outside.
		if (mZoomHeader != null || !mIsSelfAddZoomImageHeader) {
			return;
		}
		Context context = getContext();
		// 默认高度为屏幕宽度的9/16
		int height = context.getResources().getDisplayMetrics().widthPixels * 9 / 16;
		mZoomHeader = new FrameLayout(context);
		mZoomHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));

		mZoomImageView = new ImageView(context);
		mZoomImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mZoomImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPullHeaderImageTapListener != null) {
					mPullHeaderImageTapListener.onTapListener(v);
				}
			}
		});
		mZoomHeader.addView(mZoomImageView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		// Not selectable, so the list reports no item click for it; taps are handled by the
		// image's own click listener.
		addHeaderView(mZoomHeader, null, false);
		mZoomView = mZoomHeader;
		mZoomBaseHeight = height;
	}

	/**
	 * 头部直接显示为正在刷新（不回调刷新监听），onRefreshComplete后恢复
	 */
	public void setHeadStateRefreshing() {
		// Sets the inherited header state directly, without calling the refresh listener.
		mHeadState = REFRESHING;
		changeHeaderViewByState();
	}

	/**
	 * 加载失败后底部显示“点击加载更多”，点击底部重新加载
	 */
	public void setReLoadMoreVisible() {
		if (!isCanLoadMore()) {
			return;
		}
		// The earlier auto-load setting is saved and restored, so only the onLoadMoreComplete call
		// runs with auto load off.
		boolean isAuto = isAutoLoadMore();
		setAutoLoadMore(false);
		onLoadMoreComplete();
		setAutoLoadMore(isAuto);
	}

	public void setThrowOutScroll(ThrowOutScroll throwOutScroll) {
		// Kept as this subtype so onScrollStateChanged can call its extra method; the parent also
		// receives it through super.setThrowOutScroll.
		mThrowOutScrollExt = throwOutScroll;
		super.setThrowOutScroll(throwOutScroll);
	}

	public void setOnListViewSlidingDirectionListener(OnListViewSlidingDirectionListener listener) {
		mSlidingDirectionListener = listener;
	}

	public void setOnPullHeaderImageTapListener(OnPullHeaderImageTapListener listener) {
		mPullHeaderImageTapListener = listener;
	}

	public void setOnTouchListViewListener(OnTouchListViewListener listener) {
		mTouchListViewListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (mThrowOutScrollExt != null) {
			mThrowOutScrollExt.onScrollStateChanged(scrollState);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every gesture starts with no direction, so its first slide past the slop always
			// fires a callback.
			mSlideLastY = y;
			mSlideDirection = 0;
			mIsZooming = false;
			if (mTouchListViewListener != null) {
				mTouchListViewListener.onTouchDown();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			checkSlidingDirection(y);
			handleZoom(y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a zoom still in progress animates back; a zoom ended by pushing up has already
			// set the base height.
			if (mIsZooming) {
				mIsZooming = false;
				zoomBack();
			}
			if (mTouchListViewListener != null) {
				mTouchListViewListener.onTouchUp();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void checkSlidingDirection(int y) {
		if (mSlidingDirectionListener == null) {
			// The reference point keeps following the finger even with no listener.
			mSlideLastY = y;
			return;
		}
		int dy = y - mSlideLastY;
		// Short moves are measured from the last reference point, not dropped: with a 24px slop,
		// moves of 10, 20 and 30px from it fire once the distance reaches 30.
		if (Math.abs(dy) < mTouchSlop) {
			return;
		}
		mSlideLastY = y;
		// A callback fires only when the direction changes, not on every move in the same
		// direction.
		if (dy < 0 && mSlideDirection != 1) {
			mSlideDirection = 1;
			mSlidingDirectionListener.onListViewSlidingUp();
		} else if (dy > 0 && mSlideDirection != -1) {
			mSlideDirection = -1;
			mSlidingDirectionListener.onListViewSlidingDown();
		}
	}

	/**
	 * 列表在顶部时，下拉距离的一半加到图片高度上，最多到原高度的ZOOM_MAX_RATIO倍
	 */
	private void handleZoom(int y) {
		if (mPullType != PULL_TYPE_ZOOM || mZoomView == null || mZoomView.getLayoutParams() == null) {
			return;
		}
		if (!mIsZooming) {
			// Zooming begins only when the first row is the top one and its top is not above the
			// top padding; otherwise the move only scrolls the list.
			if (!isAtTop()) {
				return;
			}
			// Cancelling a running shrink lets the new pull continue from the current height.
			if (mZoomBackAnimator != null && mZoomBackAnimator.isRunning()) {
				mZoomBackAnimator.cancel();
			}
			if (mZoomBaseHeight <= 0) {
				// An explicit layout height is preferred; otherwise the laid-out height is used.
				mZoomBaseHeight = mZoomView.getLayoutParams().height > 0
						? mZoomView.getLayoutParams().height : mZoomView.getHeight();
			}
			if (mZoomBaseHeight <= 0) {
				return;
			}
			mIsZooming = true;
			// If the view is still taller than its base, the start is moved up by the extra height
			// times ZOOM_DAMPING so nothing jumps: base 600 and current 650 give start y - 100,
			// which maps back to 650.
			mZoomStartY = y - (mZoomView.getLayoutParams().height > mZoomBaseHeight
					? (mZoomView.getLayoutParams().height - mZoomBaseHeight) * ZOOM_DAMPING : 0);
		}
		int pulled = y - mZoomStartY;
		// Half the pulled distance is added, e.g. base 600 pulled 300px gives 750; the cap below
		// limits it to 1200.
		int height = mZoomBaseHeight + pulled / ZOOM_DAMPING;
		if (pulled < 0) {
			// 推回到起点以上时结束这次放大，列表照常滚动
			height = mZoomBaseHeight;
			mIsZooming = false;
		}
		if (height > mZoomBaseHeight * ZOOM_MAX_RATIO) {
			height = (int) (mZoomBaseHeight * ZOOM_MAX_RATIO);
		}
		setZoomHeight(height);
	}

	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		// An empty list counts as being at the top.
		return first == null || first.getTop() >= getPaddingTop();
	}

	private void setZoomHeight(int height) {
		ViewGroup.LayoutParams lp = mZoomView.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			mZoomView.setLayoutParams(lp);
		}
	}

	private void zoomBack() {
		if (mZoomView == null || mZoomView.getLayoutParams() == null) {
			return;
		}
		int from = mZoomView.getLayoutParams().height;
		// Nothing to animate when the height is already at or below the base.
		if (from <= mZoomBaseHeight) {
			return;
		}
		// Shrinks from the current height to the base over ZOOM_BACK_DURATION ms, applying each
		// value through setZoomHeight.
		mZoomBackAnimator = ValueAnimator.ofInt(from, mZoomBaseHeight);
		mZoomBackAnimator.setDuration(ZOOM_BACK_DURATION);
		mZoomBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setZoomHeight((Integer) animation.getAnimatedValue());
			}
		});
		mZoomBackAnimator.start();
	}
}
