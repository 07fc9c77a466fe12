/*
 * An ExpandableListView that draws the current group's header pinned at its top. On every scroll
 * and layout, updateDockingHeader maps the first visible row to a group and child, asks the
 * adapter, which must implement IDockingController, for a docking state, lets
 * IDockingHeaderUpdateListener refill the header when the group or state changes, and computes a
 * negative offset when the next group pushes it up. The header is never added as a child:
 * onMeasure and onLayout size and place it by hand, and dispatchDraw draws it over the rows.
 * dispatchTouchEvent takes touches that start on the drawn header and turns a release on it into
 * expanding or collapsing that group.
 */
package com.elranex.minioa.widget.DockingExpandableListView;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 分组停靠的列表：滚动时当前分组的标题停在列表顶部，下一个分组的标题到来时把它推上去。
 * 适配器要实现IDockingController（如DockingExpandableListViewAdapter）决定停靠状态，
 * 停靠的标题内容由IDockingHeaderUpdateListener更新。点击停靠的标题展开/收起该分组。
 */
public class DockingExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	private View mDockingHeader;
	private IDockingHeaderUpdateListener mListener;
	private boolean mDockingHeaderVisible = false;
	/**
	 * Group shown in the header; -1 makes the next update call the listener again.
	 */
	private int mDockingHeaderGroup = -1;
	/**
	 * Last state from the adapter; a change refills the header even for the same group.
	 */
	private int mDockingHeaderState = IDockingController.DOCKING_HEADER_HIDDEN;
	// 停靠标题的纵向偏移，被下一个分组推出时为负
	private int mDockingHeaderOffset = 0;
	// 手指按在停靠的标题上
	private boolean mIsTouchOnHeader = false;

	public DockingExpandableListView(Context context) {
		super(context);
		init();
	}

	public DockingExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DockingExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnScrollListener(this);
	}

	/**
	 * @param header 停靠在顶部的标题View（不加入列表）
	 * @param listener 停靠的分组变化时更新标题的内容
	 */
	public void setDockingHeader(View header, IDockingHeaderUpdateListener listener) {
		mDockingHeader = header;
		// Default params give measureDockingHeader a layout height to read.
		if (header != null && header.getLayoutParams() == null) {
			header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		mListener = listener;
		mDockingHeaderGroup = -1;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureDockingHeader();
	}

	private void measureDockingHeader() {
		if (mDockingHeader == null) {
			return;
		}
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = mDockingHeader.getLayoutParams();
		// A fixed positive height is measured exactly; wrap or match is measured unspecified,
		// which gives the natural height.
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// Width equals the list's content width, clamped to 0 when the padding is wider than the
		// list.
		mDockingHeader.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		layoutDockingHeader();
		// 重新布局（如数据变化）后重新取一次停靠标题的内容
		mDockingHeaderGroup = -1;
		updateDockingHeader(getFirstVisiblePosition());
	}

	private void layoutDockingHeader() {
		if (mDockingHeader == null) {
			return;
		}
		mDockingHeader.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + mDockingHeader.getMeasuredWidth(),
				getPaddingTop() + mDockingHeader.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDockingHeader != null && mDockingHeaderVisible) {
			int save = canvas.save();
			// Draws at the laid-out position moved by the push offset; the clip keeps drawing
			// inside the header's own bounds.
			canvas.translate(mDockingHeader.getLeft(), mDockingHeader.getTop() + mDockingHeaderOffset);
			canvas.clipRect(0, 0, mDockingHeader.getWidth(), mDockingHeader.getHeight());
			mDockingHeader.draw(canvas);
			// Restoring removes the translate and clip before anything else is drawn.
			canvas.restoreToCount(save);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		updateDockingHeader(firstVisibleItem);
	}

	private void updateDockingHeader(int firstVisibleItem) {
		if (mDockingHeader == null) {
			return;
		}
		ExpandableListAdapter adapter = getExpandableListAdapter();
		// Without an IDockingController adapter, or with no rows, the header is hidden.
		if (!(adapter instanceof IDockingController) || getChildCount() == 0) {
			setDockingHeaderVisible(false);
			return;
		}
		long packed = getExpandableListPosition(firstVisibleItem);
		// Rows that are neither group nor child, such as header or footer views, give
		// PACKED_POSITION_TYPE_NULL and hide the header.
		if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_NULL) {
			setDockingHeaderVisible(false);
			return;
		}
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		int state = ((IDockingController) adapter).getDockingState(group, child);

		if (state == IDockingController.DOCKING_HEADER_HIDDEN) {
			mDockingHeaderState = state;
			setDockingHeaderVisible(false);
			return;
		}

		// The listener is called only when the group or state changes, not on every scroll frame.
		if (group != mDockingHeaderGroup || state != mDockingHeaderState) {
			mDockingHeaderGroup = group;
			if (mListener != null) {
				mListener.onUpdate(mDockingHeader, group, isGroupExpanded(group));
			}
			// Measuring again after the listener lets new content change the header height.
			measureDockingHeader();
			layoutDockingHeader();
		}
		mDockingHeaderState = state;

		int offset = 0;
		if (state == IDockingController.DOCKING_HEADER_DOCKING) {
			// 当前分组的最后一项在顶部，下一个分组的标题把停靠的标题往上推
			View first = getChildAt(0);
			int bottom = first.getBottom() - getPaddingTop();
			int headerHeight = mDockingHeader.getHeight();
			// For example, an 80px header over a row whose bottom is 30px below the padding gives
			// offset -50, so only its lower 30px show.
			if (bottom < headerHeight) {
				offset = bottom - headerHeight;
			}
		}
		mDockingHeaderOffset = offset;
		setDockingHeaderVisible(true);
		invalidate();
	}

	private void setDockingHeaderVisible(boolean visible) {
		if (mDockingHeaderVisible != visible) {
			mDockingHeaderVisible = visible;
			invalidate();
		}
	}

	private boolean isOnDockingHeader(MotionEvent ev) {
		if (mDockingHeader == null || !mDockingHeaderVisible) {
			return false;
		}
		// Hit-testing uses the same offset position that dispatchDraw uses.
		float top = mDockingHeader.getTop() + mDockingHeaderOffset;
		return ev.getY() >= top && ev.getY() < top + mDockingHeader.getHeight()
				&& ev.getX() >= mDockingHeader.getLeft() && ev.getX() < mDockingHeader.getRight();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Decided only at DOWN, so a whole gesture belongs either to the header or to the
			// list.
			mIsTouchOnHeader = isOnDockingHeader(ev);
			if (mIsTouchOnHeader) {
				// Returning true without calling super keeps the list from scrolling or clicking
				// the row under the header.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsTouchOnHeader) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsTouchOnHeader) {
				mIsTouchOnHeader = false;
				// A tap counts only if the finger is released over the header; dragging off and
				// releasing does nothing.
				if (isOnDockingHeader(ev)) {
					toggleDockingGroup();
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsTouchOnHeader) {
				mIsTouchOnHeader = false;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 点击停靠的标题：收起该分组并回到分组的标题，或展开它
	 */
	private void toggleDockingGroup() {
		int group = mDockingHeaderGroup;
		if (group < 0) {
			return;
		}
		if (isGroupExpanded(group)) {
			collapseGroup(group);
			// After collapsing, setSelectedGroup scrolls the list so that the group's own row is
			// at the top.
			setSelectedGroup(group);
		} else {
			expandGroup(group);
		}
		// Reset so the listener refills the header with the new expanded state.
		mDockingHeaderGroup = -1;
		updateDockingHeader(getFirstVisiblePosition());
	}
}
