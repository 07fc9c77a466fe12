/*
 * An ExpandableListView with pull-down refresh and load-more. onTouchEvent follows a drag that
 * starts while the first row is visible and moves mHeadState through DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING; changeHeaderView and setHeadHeight show a header as tall as
 * one third of the drag. onScroll records the visible range, and onScrollStateChanged or a tap on
 * the footer calls loadMore once the last row is reached. Refresh and load-more block each other,
 * and each stays locked until onRefreshComplete or onLoadMoreComplete is called.
 */
package com.elranex.minioa.widget.CustomListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;

/**
 * 分组列表的下拉刷新与加载更多：下拉超过头部高度后松开刷新，滚到底部停下时自动加载更多，
 * 也可点击底部加载。刷新或加载结束后要调用onRefreshComplete或onLoadMoreComplete。
 */
public class CustomGroupListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	// 下拉距离与头部露出高度的比例
	private final static int RATIO = 3;

	/**
	 * Header states. Only REFRESHING blocks new pulls and load-more, until onRefreshComplete sets
	 * DONE again.
	 */
	private final static int DONE = 0;
	private final static int PULL_TO_REFRESH = 1;
	private final static int RELEASE_TO_REFRESH = 2;
	private final static int REFRESHING = 3;

	private LinearLayout mHeadView;
	private ProgressBar mHeadProgressBar;
	private TextView mHeadTipsTextView;
	/**
	 * Natural header height, measured once at construction; a damped pull of this many pixels arms
	 * release-to-refresh.
	 */
	private int mHeadViewHeight;
	private int mHeadState = DONE;
	/**
	 * True while a drag counts as a pull. It is set only when the first row is visible and cleared
	 * on UP or CANCEL.
	 */
	private boolean mIsRecored;
	private int mStartY;

	private View mEndRootView;
	private ProgressBar mEndLoadProgressBar;
	private TextView mEndLoadTipsTextView;
	private boolean mIsLoadingMore;

	private int mFirstItemIndex;
	private int mLastItemIndex;
	private int mTotalCount;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	public CustomGroupListView(Context context) {
		super(context);
		init(context);
	}

	public CustomGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomGroupListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		addHeadView(context);
		setOnScrollListener(this);
	}

	private void addHeadView(Context context) {
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		mHeadView = new LinearLayout(context);
		mHeadView.setOrientation(LinearLayout.HORIZONTAL);
		// 内容靠底部，下拉时从上往下逐渐露出
		mHeadView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeadView.setPadding(0, padding, 0, padding);

		mHeadProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeadProgressBar.setVisibility(View.GONE);
		mHeadView.addView(mHeadProgressBar);

		mHeadTipsTextView = new TextView(context);
		mHeadTipsTextView.setPadding(padding, 0, 0, 0);
		mHeadTipsTextView.setText("下拉刷新");
		mHeadView.addView(mHeadTipsTextView);

		// Unspecified specs make the height depend only on padding and content, not on the list
		// width.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		// ListView把高度0当作自适应，所以外面套一层FrameLayout作列表头部，收起时里面的高度设为0
		FrameLayout headFrame = new FrameLayout(context);
		// The inner layout starts at height 0, so the header is collapsed until pulled;
		// setHeadHeight later edits these same LayoutParams.
		headFrame.addView(mHeadView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so the list never reports an item click for the header.
		addHeaderView(headFrame, null, false);
	}

	/**
	 * 头部露出的高度，0为隐藏
	 */
	private void setHeadHeight(int height) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mHeadView.getLayoutParams();
		// Skips setLayoutParams when the height is unchanged, avoiding a relayout on move events
		// that give the same height.
		if (lp.height != height) {
			lp.height = height;
			mHeadView.setLayoutParams(lp);
		}
	}

	private void addFooterView() {
		mEndRootView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_foot, null);
		mEndLoadProgressBar = (ProgressBar) mEndRootView.findViewById(R.id.pull_to_refresh_progress);
		mEndLoadTipsTextView = (TextView) mEndRootView.findViewById(R.id.load_more);
		mEndRootView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		addFooterView(mEndRootView, null, false);
		changeEndView();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
		mLoadMoreListener = loadMoreListener;
		// The mEndRootView check stops repeated calls from adding a second footer; setting null
		// later leaves the footer in place, and loadMore then returns early.
		if (mLoadMoreListener != null && mEndRootView == null) {
			addFooterView();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstItemIndex = firstVisibleItem;
		// totalItemCount includes header and footer rows, so the idle check below passes once the
		// footer row is visible.
		mLastItemIndex = firstVisibleItem + visibleItemCount - 1;
		mTotalCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一项（底部）时自动加载更多
		if (scrollState == SCROLL_STATE_IDLE && mTotalCount > 0 && mLastItemIndex >= mTotalCount - 1) {
			loadMore();
		}
	}

	private void loadMore() {
		// Guards against re-entry: another idle scroll or footer tap during a load does nothing,
		// and no load starts during a refresh.
		if (mLoadMoreListener == null || mIsLoadingMore || mHeadState == REFRESHING) {
			return;
		}
		// The flag is set before the listener runs, so an onLoadMoreComplete called inside
		// onLoadMore is not undone.
		mIsLoadingMore = true;
		changeEndView();
		mLoadMoreListener.onLoadMore();
	}

	private void changeEndView() {
		if (mEndRootView == null) {
			return;
		}
		if (mIsLoadingMore) {
			mEndLoadTipsTextView.setText(R.string.p2refresh_doing_end_refresh);
			mEndLoadProgressBar.setVisibility(View.VISIBLE);
		} else {
			mEndLoadTipsTextView.setText(R.string.p2refresh_end_load_more);
			mEndLoadProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While more items are loading, pull tracking is off and events go straight to the list.
		if (mRefreshListener == null || mIsLoadingMore) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Index 0 is the header frame, so this holds only when the list is scrolled to the
			// top.
			if (mFirstItemIndex == 0) {
				mIsRecored = true;
				mStartY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Covers a drag that began lower in the list and scrolled up to the top; the start
			// point is taken where the top is reached, so the header grows from zero.
			if (!mIsRecored && mFirstItemIndex == 0) {
				mIsRecored = true;
				mStartY = y;
			}
			if (mIsRecored && mHeadState != REFRESHING) {
				// Dividing by RATIO damps the pull, e.g. with a 60px header a 180px drag gives
				// offset 60 and switches to RELEASE_TO_REFRESH.
				int offset = (y - mStartY) / RATIO;
				if (offset <= 0) {
					if (mHeadState != DONE) {
						mHeadState = DONE;
						changeHeaderView();
					}
				} else {
					// Keeps the list pinned at the top while the header grows.
					setSelection(0);
					mHeadState = offset >= mHeadViewHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					changeHeaderView();
					// The header may stretch to twice its natural height, e.g. at most 120px for a
					// 60px header.
					setHeadHeight(Math.min(offset, mHeadViewHeight * 2));
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing past the threshold starts the refresh with the header held at its natural
			// height; releasing short of it collapses the header.
			if (mHeadState == RELEASE_TO_REFRESH) {
				mHeadState = REFRESHING;
				changeHeaderView();
				mRefreshListener.onRefresh();
			} else if (mHeadState == PULL_TO_REFRESH) {
				mHeadState = DONE;
				changeHeaderView();
			}
			mIsRecored = false;
			break;
		}
		// Every event still reaches the list, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	private void changeHeaderView() {
		switch (mHeadState) {
		case DONE:
			mHeadProgressBar.setVisibility(View.GONE);
			mHeadTipsTextView.setText("下拉刷新");
			// Only DONE and REFRESHING resize the header; in the pull states onTouchEvent sets the
			// height.
			setHeadHeight(0);
			break;
		case PULL_TO_REFRESH:
			mHeadProgressBar.setVisibility(View.GONE);
			mHeadTipsTextView.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			mHeadProgressBar.setVisibility(View.GONE);
			mHeadTipsTextView.setText("松开刷新");
			break;
		case REFRESHING:
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mHeadTipsTextView.setText("正在刷新...");
			setHeadHeight(mHeadViewHeight);
			break;
		}
	}

	/**
	 * 刷新结束，收起头部；如果底部正在加载也一并结束
	 */
	public void onRefreshComplete() {
		mHeadState = DONE;
		changeHeaderView();
		if (mIsLoadingMore) {
			mIsLoadingMore = false;
			changeEndView();
		}
	}

	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		changeEndView();
	}
}
