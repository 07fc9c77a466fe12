/*
 * A ViewPager that advances itself on a timer and coordinates that timer with touch. A main-looper
 * Handler runs mScrollRunnable, which calls scrollOnce and reposts itself while mIsAutoScroll is
 * set; startAutoScroll and stopAutoScroll control the posting. dispatchTouchEvent pauses the timer
 * for the length of a touch. When a border mode is set, it also decides who handles a drag past
 * the first or last page. Detaching removes the pending post, and attaching reposts it if
 * scrolling was on.
 */
package com.elranex.minioa.widget.autoscrollviewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 定时自动翻页的ViewPager。
 * 到最后一页后，cycle为true时回到第一页（borderAnimation决定是否带翻页动画）；
 * 手指在第一页右滑或最后一页左滑时，按slideBorderMode处理：
 * 0不处理，1循环到另一端，2交给父View处理。
 */
public class AutoScrollViewPager extends ViewPager {

	public static final int SLIDE_BORDER_MODE_NONE = 0;
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;
	public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

	/**
	 * The delay between automatic page turns, in milliseconds.
	 */
	private static final long DEFAULT_INTERVAL = 1500;

	private long mInterval = DEFAULT_INTERVAL;
	private boolean mIsCycle = true;
	private boolean mStopScrollWhenTouch = true;
	private int mSlideBorderMode = SLIDE_BORDER_MODE_NONE;
	private boolean mIsBorderAnimation = true;

	private boolean mIsAutoScroll = false;
	// 手指按下时暂停了自动翻页，抬起后恢复
	private boolean mIsStopByTouch = false;
	private float mDownX;

	/**
	 * Bound to the main looper, so the runnable always runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mScrollRunnable = new Runnable() {

		@Override
		public void run() {
			scrollOnce();
			// Reposting only while the flag is set keeps a single timer chain alive.
			// stopAutoScroll clears the flag and removes the pending post.
			if (mIsAutoScroll) {
				mHandler.postDelayed(this, mInterval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		mIsAutoScroll = true;
		// Removing any pending post first stops a second call from starting a second chain, which
		// would turn pages twice as often.
		mHandler.removeCallbacks(mScrollRunnable);
		mHandler.postDelayed(mScrollRunnable, mInterval);
	}

	public void stopAutoScroll() {
		mIsAutoScroll = false;
		mHandler.removeCallbacks(mScrollRunnable);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void setCycle(boolean isCycle) {
		mIsCycle = isCycle;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		mStopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		mSlideBorderMode = slideBorderMode;
	}

	public void setBorderAnimation(boolean isBorderAnimation) {
		mIsBorderAnimation = isBorderAnimation;
	}

	/**
	 * 翻到下一页，最后一页时按cycle回到第一页
	 */
	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// With no adapter or only one page there is nowhere to move.
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next < count) {
			setCurrentItem(next, true);
		} else if (mIsCycle) {
			// On the last page with cycle off nothing happens, but the runnable keeps reposting
			// itself.
			setCurrentItem(0, mIsBorderAnimation);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (mStopScrollWhenTouch) {
			// Only a timer that was running is paused. mIsStopByTouch records this, so lifting the
			// finger restarts only what the touch stopped.
			if (action == MotionEvent.ACTION_DOWN && mIsAutoScroll) {
				mIsStopByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mIsStopByTouch) {
				mIsStopByTouch = false;
				startAutoScroll();
			}
		}

		if (mSlideBorderMode != SLIDE_BORDER_MODE_NONE) {
			if (action == MotionEvent.ACTION_DOWN) {
				mDownX = ev.getX();
				// Claims the gesture from the parents at the start. A later MOVE gives it back
				// only at a border in TO_PARENT mode.
				getParent().requestDisallowInterceptTouchEvent(true);
			} else if (action == MotionEvent.ACTION_MOVE) {
				PagerAdapter adapter = getAdapter();
				int count = adapter == null ? 0 : adapter.getCount();
				int current = getCurrentItem();
				float dx = ev.getX() - mDownX;
				// A drag is at a border when the page cannot move that way: rightward (dx > 0) on
				// the first page, leftward on the last page, or any drag when there is at most one
				// page.
				boolean atBorder = count <= 1 || (current == 0 && dx > 0) || (current == count - 1 && dx < 0);
				if (atBorder) {
					if (mSlideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
						getParent().requestDisallowInterceptTouchEvent(false);
					} else if (mSlideBorderMode == SLIDE_BORDER_MODE_CYCLE && count > 1) {
						// Cycle mode jumps to the opposite end and resets mDownX, so the rest of
						// the same drag is measured from here. For example, a rightward drag on
						// page 0 of 5 jumps to page 4.
						setCurrentItem(current == 0 ? count - 1 : 0, mIsBorderAnimation);
						mDownX = ev.getX();
					}
				} else {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 离开窗口时停掉的定时翻页，回来后继续
		if (mIsAutoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only the pending post is removed. mIsAutoScroll stays set, so onAttachedToWindow can
		// restart the timer.
		mHandler.removeCallbacks(mScrollRunnable);
		super.onDetachedFromWindow();
	}
}
