package com.elranex.swipebacklayout.app;

import com.elranex.swipebacklayout.SwipeBackLayout;

/**
 * Implemented by activities hosting a SwipeBackLayout; disabling swipe should stop edge drags from
 * closing the activity.
 */
public interface SwipeBackActivityBase {
	/**
	 *
	 * @return the SwipeBackLayout associated with this activity.
	 */
	public abstract SwipeBackLayout getSwipeBackLayout();

	public abstract void setSwipeBackEnable(boolean enable);

	/**
	 * Scroll out contentView and finish the activity
	 */
	public abstract void scrollToFinishActivity();

}
