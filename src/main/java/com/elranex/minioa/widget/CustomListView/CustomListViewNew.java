/*
 * Extends ListView with a pull-down refresh header and a load-more footer. While the first row is
 * visible, touch moves measure the drag distance from a recorded start Y. That distance fills two
 * header progress bars and moves mHeadState from DONE to PULL_TO_REFRESH to REFRESHING, which
 * calls the refresh listener. Separately, reaching the footer while scroll is idle sets mEndState
 * to ENDINT_LOADING and calls the load-more listener. Callers must call onRefreshComplete and
 * onLoadMoreComplete to return both state machines to their idle states. Every header state change
 * goes through changeHeaderViewByState, and every footer state change goes through
 * changeEndViewByState.
 */
package com.elranex.minioa.widget.CustomListView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;

public class CustomListViewNew  extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Called from onScroll on every scroll callback with the first visible position, which counts
	 * the header row as position 0.
	 */
	public interface ThrowOutScroll{
		public void throwOutFirstVisibleItem(int firstItem);
	}
	
	/**
	 * OnStateChange receives the new mHeadState at the end of each changeHeaderViewByState; the
	 * constants match the private header states below.
	 */
	public interface OnPullStateListener {
		public static final int RELEASE_TO_REFRESH = 0;
		public static final int PULL_TO_REFRESH = 1;
		public static final int REFRESHING = 2;
		public static final int DONE = 3;
        public static final int LOADING = 4;

        // 实现类需要实现的方法
		public int getState();
		public void OnStateChange(int state);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	/**
	 * Only exposed through getRATIO.
	 */
	private final static int RATIO = 3;

	private LayoutInflater mInflater;

	private LinearLayout mHeadView;

	// 用来保证startY的值在一个完整的touch事件中只被记录一次
	private boolean mIsRecored;

	/**
	 * Measured once in addHeadView before layout, with an unspecified height, so the header's
	 * height reflects its content; exposed by getRefreshHeaderHeight.
	 */
	private int mHeadViewWidth;
	private int mHeadViewHeight;

	/**
	 * Y of the touch where the current pull began; the pull distance used throughout onTouchEvent
	 * is current Y minus mStartY.
	 */
	private int mStartY;
	private boolean mIsBack;

	/**
	 * True while a finger is down or moving, or while the list is flinging; false on up, cancel or
	 * idle. It is written by both onTouchEvent and onScrollStateChanged.
	 */
	public boolean isScroll = false;

	// 当前处理什么状态，可见，下拉，释放，加载
	private final static int RELEASE_TO_REFRESH = 0;
	private final static int PULL_TO_REFRESH = 1;
	protected final static int REFRESHING = 2;
	private final static int DONE = 3;
	private final static int LOADING = 4;

	protected int mHeadState;

	// 滚到底部状态，向上拉
	private final static int ENDINT_AUTO_LOAD_DONE = 3; // 释放手指以后底部自动执行加载更多
	private final static int ENDINT_MANUAL_LOAD_DONE = 2; // 手动点击“加载更多”执行
	private final static int ENDINT_LOADING = 1; // 正在加载更多

	/**
	 * While this is ENDINT_LOADING, new load-more requests from clicks or idle scroll are blocked,
	 * and onTouchEvent skips the pull handling.
	 */
	private int mEndState;

	private boolean mCanLoadMore = false;
	private boolean mCanRefresh = false;
	private boolean mIsAutoLoadMore = true;
	private boolean mIsMoveToFirstItemAfterRefresh = false;

	private View mEndRootView;
	private ProgressBar mEndLoadProgressBar;
	private TextView mEndLoadTipsTextView;
	private	OnPullStateListener myonPullStateListener = null;
	/**
	 * When true, the auto-load-done footer shows the "no more" text instead of the "load more"
	 * text.
	 */
	public boolean noDate = false;
	
	private int mFirstItemIndex;
	private int mLastItemIndex;
	private int mCount;

	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;
    /**
     * Cleared when a refresh fires and restored on ACTION_UP, so the rest of the drag that started
     * the refresh cannot move the header state again.
     */
    private boolean moveValid = true;
	private View line;
	/**
	 * Pull distance in pixels at which the progress bars are clamped full; the drag must reach max
	 * + 20, which is 320 px, to start a refresh.
	 */
	private int max = 300;
	private boolean showLiner=true;
	private ThrowOutScroll throwOutScroll;

    private LinearLayout pullTorefreshProgressBarLayout;
	private ProgressBar pullTorefreshProgressBarLeft;
	private ProgressBar pullTorefreshProgressBarRight;
	private ProgressBar refrshProgressBar;

	public CustomListViewNew(Context context) {
		super(context);
		init(context);
	}

	public CustomListViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListViewNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setOnPullStateListener(OnPullStateListener monPullStateListener)
	{
		this.myonPullStateListener = monPullStateListener;
	}
	
	
	public boolean isCanLoadMore() {
		return mCanLoadMore;
	}

	/**
	 * The footer is inflated lazily, so before any footer exists there is no mEndRootView to show
	 * or hide.
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		this.mCanLoadMore = canLoadMore;
		if (mCanLoadMore) {
			if (mEndRootView != null) mEndRootView.setVisibility(View.VISIBLE);
		} else if (mEndRootView != null) {
			mEndRootView.setVisibility(View.GONE);
			this.removeFooterView(mEndRootView);
		}

		// The footer is inflated only when the list has no footers. A false call removes the
		// footer, so a later true call builds a fresh one whenever that footer was the only one.
		if (mCanLoadMore && this.getFooterViewsCount() == 0) {
			addFooterView();
		}
	}

	public boolean isCanRefresh() {
		return mCanRefresh;
	}

	public void setCanRefresh(boolean canRefresh) {
		this.mCanRefresh = canRefresh;
	}

	public boolean isAutoLoadMore() {
		return mIsAutoLoadMore;
	}

	public void setAutoLoadMore(boolean isAutoLoadMore) {
		this.mIsAutoLoadMore = isAutoLoadMore;
	}

	public boolean isMoveToFirstItemAfterRefresh() {
		return mIsMoveToFirstItemAfterRefresh;
	}

	public void setMoveToFirstItemAfterRefresh(
			boolean isMoveToFirstItemAfterRefresh) {
		this.mIsMoveToFirstItemAfterRefresh = isMoveToFirstItemAfterRefresh;
	}

	public int getRefreshHeaderHeight()
	{
		return mHeadViewHeight;
	}
	
	
	/**
	 * Runs from every constructor, so the header occupies position 0 before any adapter is set;
	 * the list listens to its own scroll events.
	 */
	private void init(Context context) {
		setCacheColorHint(context.getResources().getColor(
				R.color.transparent));
		mInflater = LayoutInflater.from(context);
		addHeadView();

		setOnScrollListener(this);

		initPullImageAnimation(0);
		this.setDividerHeight(0);
	}

	/**
	 * Inflates the header and caches its progress bars and line. It then measures the header,
	 * hides it, and adds it as a non-selectable header. Each call adds another header row.
	 */
	public  void addHeadView() {
		mHeadView = (LinearLayout) mInflater.inflate(
				R.layout.lrlistview_load_header, null);

        pullTorefreshProgressBarLayout = (LinearLayout)mHeadView.findViewById(R.id.loadingBars_gmaillikepulltorefresh);
		pullTorefreshProgressBarLeft = (ProgressBar)mHeadView.findViewById(R.id.loadingBarLeft_gmaillikepulltorefresh);
		pullTorefreshProgressBarRight = (ProgressBar)mHeadView.findViewById(R.id.loadingBarRight_gmaillikepulltorefresh);
		refrshProgressBar = (ProgressBar)mHeadView.findViewById(R.id.loadingBarInDeterminate_gmaillikepulltorefresh);

		line = mHeadView.findViewById(R.id.line);
		// The view has no parent or layout yet, so it is measured by hand to learn its height.
		measureView(mHeadView);
		mHeadViewHeight = mHeadView.getMeasuredHeight();
		mHeadViewWidth = mHeadView.getMeasuredWidth();

		mHeadView.invalidate();
		mHeadView.setVisibility(View.GONE);
		Log.v("size", "width:" + mHeadViewWidth + " height:" + mHeadViewHeight);
		// A null data object and false make the header unselectable and unclickable as a list
		// item.
		addHeaderView(mHeadView, null, false);
		mHeadState = DONE;
	}
	
	/**
	 * Only rebinds the cached bar and line references to the given layout and hides it. It neither
	 * adds the layout to the list nor re-measures it, so mHeadViewHeight keeps its earlier value.
	 */
	public void resetHeaderView(LinearLayout mHeadView){
		this.mHeadView = mHeadView;
        pullTorefreshProgressBarLayout = (LinearLayout)mHeadView.findViewById(R.id.loadingBars_gmaillikepulltorefresh);
		pullTorefreshProgressBarLeft = (ProgressBar)this.mHeadView.findViewById(R.id.loadingBarLeft_gmaillikepulltorefresh);
		pullTorefreshProgressBarRight = (ProgressBar)this.mHeadView.findViewById(R.id.loadingBarRight_gmaillikepulltorefresh);
		refrshProgressBar = (ProgressBar)this.mHeadView.findViewById(R.id.loadingBarInDeterminate_gmaillikepulltorefresh);
		line = this.mHeadView.findViewById(R.id.line);
		this.mHeadView.setVisibility(View.GONE);
	}
	
	public void setPullProgressBarDrawable(int res){
		pullTorefreshProgressBarLeft.setProgressDrawable(getResources().getDrawable(res));
		pullTorefreshProgressBarRight.setProgressDrawable(getResources().getDrawable(res));
	}
	
	public void setRefreshProgressDrawable(int res){
		refrshProgressBar.setIndeterminateDrawable(getResources().getDrawable(res));
	}
	/**
	 * Inflates the footer and wires its click to load more. The footer's initial idle state
	 * depends on whether auto load-more is on.
	 */
	private void addFooterView() {
		mEndRootView = mInflater.inflate(R.layout.item_list_foot, null);
		mEndRootView.setVisibility(View.VISIBLE);
		mEndLoadProgressBar = (ProgressBar) mEndRootView
				.findViewById(R.id.pull_to_refresh_progress);
		mEndLoadTipsTextView = (TextView) mEndRootView
				.findViewById(R.id.load_more);
		mEndRootView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mCanLoadMore) {
					// When refresh is also enabled, a click does nothing while the header is
					// refreshing, so both loads never run together.
					if (mCanRefresh) {
						if (mEndState != ENDINT_LOADING && mHeadState != REFRESHING) {
							mEndState = ENDINT_LOADING;
							onLoadMore();
						}
					} else {
						if (mEndState != ENDINT_LOADING) {
							mEndState = ENDINT_LOADING;
							onLoadMore();
						}
					}
				}
			}
		});
		this.addFooterView(mEndRootView);

		if (mIsAutoLoadMore) {
			mEndState = ENDINT_AUTO_LOAD_DONE;
		} else {
			mEndState = ENDINT_MANUAL_LOAD_DONE;
		}
	}


	/**
	 * A parent spec of 0 is UNSPECIFIED with size 0, so the child chooses its own width. A
	 * positive layout height is used exactly; otherwise the height is unspecified and the content
	 * decides it.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	public void setThrowOutScroll(ThrowOutScroll throwOutScroll){
		this.throwOutScroll = throwOutScroll;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if(throwOutScroll != null){
			throwOutScroll.throwOutFirstVisibleItem(firstVisibleItem);
		}
		
		mFirstItemIndex = firstVisibleItem;
		// Subtracting 2 discounts the header and footer rows. Example: 10 items plus header and
		// footer give a total of 12. Showing positions 5 to 11 yields last = 5 + 7 - 2 = 10 and
		// count = 12 - 2 = 10, so the two match exactly when the footer is on screen.
		mLastItemIndex = firstVisibleItem + visibleItemCount - 2;
		mCount = totalItemCount - 2;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
			isScroll = false;
		}else{
			isScroll = true;
		}
		if (mCanLoadMore) {
			// Load-more is considered only once scrolling has settled with the end of the list
			// visible.
			if (mLastItemIndex == mCount && scrollState == SCROLL_STATE_IDLE) {
				if (mEndState == ENDINT_LOADING) {
					return;
				}

				// Auto mode starts loading at once, unless refresh is enabled and the header is
				// refreshing; manual mode only switches the footer to its "click to load" text.
				if (mIsAutoLoadMore) {
					if (mCanRefresh) {
						if (mHeadState != REFRESHING) {
							mEndState = ENDINT_LOADING;
							onLoadMore();
							changeEndViewByState();
						}
					} else {
						mEndState = ENDINT_LOADING;
						onLoadMore();
						changeEndViewByState();
					}

				} else {
					mEndState = ENDINT_MANUAL_LOAD_DONE;
					changeEndViewByState();
				}
			}
		}
		else {
			if (mEndRootView != null) {
				mEndRootView.getVisibility();
			}
		}
	}
	
	public void setFootTextNoMore(){
		mEndLoadTipsTextView.setText(R.string.p2refresh_end_load_no_more);
	}
	
	public void setFootText(String str){
		mEndLoadTipsTextView.setText(str);
	}

	private void changeEndViewByState() {
		if(mCanLoadMore){
			switch (mEndState) {
			case ENDINT_LOADING:
				if(!mEndLoadTipsTextView.getText().equals(R.string.p2refresh_doing_end_refresh)){
					mEndLoadTipsTextView.setText(R.string.p2refresh_doing_end_refresh);
					mEndLoadTipsTextView.setVisibility(VISIBLE);
					mEndLoadProgressBar.setVisibility(View.VISIBLE);
				}
				break;
	
			case ENDINT_AUTO_LOAD_DONE:
				if(!noDate)
				mEndLoadTipsTextView.setText(R.string.p2refresh_end_load_more);
				else
				mEndLoadTipsTextView.setText(R.string.p2refresh_end_load_no_more);
				mEndLoadTipsTextView.setVisibility(VISIBLE);
				mEndLoadProgressBar.setVisibility(View.GONE);
				mEndRootView.setVisibility(View.VISIBLE);
				break;
	
			case ENDINT_MANUAL_LOAD_DONE:
				mEndLoadTipsTextView
						.setText(R.string.p2refresh_end_click_load_more);
				mEndLoadTipsTextView.setVisibility(VISIBLE);
				mEndLoadProgressBar.setVisibility(View.GONE);
				mEndRootView.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Tracks isScroll for every gesture, even when the pull handling below is skipped.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isScroll = true;
			break;
		case MotionEvent.ACTION_CANCEL:
			isScroll = false;
			break;
		case MotionEvent.ACTION_UP:
		    moveValid = true;
			isScroll = false;
			break;
		case MotionEvent.ACTION_MOVE:
			isScroll = true;
			break;
		}
		
		if (!mCanRefresh) {
			return super.onTouchEvent(ev);
		}

		// A pull is ignored while a load-more is in progress.
		if (mCanLoadMore && mEndState == ENDINT_LOADING) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start Y is only recorded when the top row is visible; a drag that begins
			// mid-list is handled in ACTION_MOVE instead.
			if (mFirstItemIndex == 0 && !mIsRecored) {
				mIsRecored = true;
				mStartY = (int) ev.getY();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// 手指移动时，更新下拉状态
			int tempY = (int) ev.getY();
			// If the gesture began below the top, the start is taken at the first move after the
			// top row appears, so the distance counts from there.
			if (!mIsRecored && mFirstItemIndex == 0) {
				mIsRecored = true;
				mStartY = tempY;
			}
			
			Log.i("resh","mHeadState: "+mHeadState+"  mIsRecored:"+mIsRecored);
			
			if (mHeadState != REFRESHING && mIsRecored && mHeadState != LOADING && moveValid) {
				

				// 可以松手去刷新了
				if (mHeadState == RELEASE_TO_REFRESH) {
					// setSelection(0) keeps the list pinned at the top while the header is being
					// pulled.
					setSelection(0);
					// 下拉超过最大距离
					if ((tempY - mStartY) > max) {
						mHeadState = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
					else if ((tempY - mStartY) <= 0) {// 推回到起点
						mHeadState = DONE;
						mIsRecored = false;
						changeHeaderViewByState();
					}
				}
				// 还没有到达显示松开刷新的时候,DONE或者是PULL_To_REFRESH状态
				if (mHeadState == PULL_TO_REFRESH) {
					setSelection(0);
					// 下拉足够距离，直接进入刷新状态
					if ((tempY - mStartY) >= max + 20) {
					
						mIsRecored = false;
						mIsBack = false;
						mHeadState = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
					}
					// 上推到顶了
					else if ((tempY - mStartY) <= 0) {
						mHeadState = DONE;
						changeHeaderViewByState();
					}
				}

				// done状态下
				if (mHeadState == DONE) {
					// From DONE, any downward drag past the start point begins a pull.
					if ((tempY - mStartY) > 0) {
						mHeadState = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
				}

				// 更新下拉进度条
				if (mHeadState == PULL_TO_REFRESH) {
					setPullProgressBarValue(tempY - mStartY);
				}

				if (mHeadState == RELEASE_TO_REFRESH) {
				    setPullProgressBarValue(tempY - mStartY);
				}
			}
			break;

		// A release before the threshold animates the bars back through hideHeadView, which sets
		// DONE once they reach 0. Releasing in RELEASE_TO_REFRESH starts the refresh.
		case MotionEvent.ACTION_UP:
			if (mHeadState != REFRESHING && mHeadState != LOADING) {
				if (mHeadState == PULL_TO_REFRESH) {
					hideHeadView();
				}
				if (mHeadState == RELEASE_TO_REFRESH) {
					mHeadState = REFRESHING;
					changeHeaderViewByState();
					onRefresh();
				}
			}
			// Clearing the flag makes the next gesture record a fresh start Y.
			mIsRecored = false;
			mIsBack = false;
			break;
		}

		return super.onTouchEvent(ev);
	}

	/**
	 * Clamps the distance to the range 0 to max and shows the bar layout. Example: 450 becomes
	 * 300, and -20 becomes 0.
	 */
	private void setPullProgressBarValue(int tempY){
		if (tempY > max) {
			tempY = max;
		} if (tempY < 0) {
			tempY = 0;
		}
		if(pullTorefreshProgressBarLayout.getVisibility() != View.VISIBLE){
			pullTorefreshProgressBarLayout.setVisibility(View.VISIBLE);
		}
		Log.i("resh", "pro val: "+tempY);
		pullTorefreshProgressBarLeft.setProgress(tempY);
		pullTorefreshProgressBarRight.setProgress(tempY);
	}
	
	/**
	 * Sets each bar's horizontal scale, skipping the call when the scale is unchanged. Called with
	 * -1 for the left bar, which mirrors it so it fills in the opposite direction to the right
	 * bar.
	 */
	private void setrefreshProgressBar(float left,float right){
		if(pullTorefreshProgressBarLeft.getScaleX() != left){
			pullTorefreshProgressBarLeft.setScaleX(left);
		}
		if(pullTorefreshProgressBarRight.getScaleX() != right){
			pullTorefreshProgressBarRight.setScaleX(right);
		}
	}
	
	private void initPullImageAnimation(int max) {
	}

    
	/**
	 * Applies the visibility of the header, line, bars and spinner for the current mHeadState,
	 * then notifies the pull-state listener. Callers assign mHeadState first and then call this.
	 */
	protected void changeHeaderViewByState() {
		
		setrefreshProgressBar(-1, 1);
		
		switch (mHeadState) {
		case DONE:
			line.setVisibility(View.GONE);
			if(refrshProgressBar.getVisibility() == VISIBLE)
			refrshProgressBar.setVisibility(View.GONE);
			if(mHeadView.getVisibility() != View.GONE)
			mHeadView.setVisibility(View.GONE);
			// The bars are zeroed before the layout is hidden, so the next pull starts empty.
			setPullProgressBarValue(0);
			if(pullTorefreshProgressBarLayout.getVisibility() != View.GONE){
				pullTorefreshProgressBarLayout.setVisibility(View.GONE);
			}
			refrshProgressBar.setIndeterminate(false);
			
			break;
		case PULL_TO_REFRESH:

			if(mHeadView.getVisibility() != View.VISIBLE){
				mHeadView.setVisibility(View.VISIBLE);
			}
			if(showLiner){
			line.setVisibility(View.VISIBLE);
			}
			if (mIsBack) {
				mIsBack = false;
			}
			break;
		case RELEASE_TO_REFRESH:
			if(mHeadView.getVisibility() != View.VISIBLE){
				mHeadView.setVisibility(View.VISIBLE);
			}
			if(showLiner){
			line.setVisibility(View.VISIBLE);
			}
			break;
		case REFRESHING:
			
			if(showLiner)
			line.setVisibility(View.VISIBLE);
			if(refrshProgressBar.getVisibility() != View.VISIBLE)
			refrshProgressBar.setVisibility(View.VISIBLE);
			if(mHeadView.getVisibility() != View.VISIBLE)
			mHeadView.setVisibility(View.VISIBLE);
			if(pullTorefreshProgressBarLayout.getVisibility() != View.GONE){
				pullTorefreshProgressBarLayout.setVisibility(View.GONE);
			}
			refrshProgressBar.setIndeterminate(true);
			break;
		}

		if(myonPullStateListener!=null)
			myonPullStateListener.OnStateChange(mHeadState);
	}

	/**
	 * Animates the bars back to zero. A worker thread posts each value from progress - 1 down to
	 * 0, sleeping 1 ms between posts, and the handler applies each one on the thread that created
	 * it. The value 0 sets DONE. If the progress is already 0, the method returns without changing
	 * mHeadState.
	 */
	private void hideHeadView() {
		final int val = pullTorefreshProgressBarLeft.getProgress();
		if(val <= 0)return;
		
		final Handler h = new Handler(){
    		@Override
			public void handleMessage(Message msg) {
    			int tempMax = (Integer)msg.obj;
    			setPullProgressBarValue(tempMax);
    			if(tempMax == 0)
    			{
    				mHeadState = DONE;
    				changeHeaderViewByState();
    			}
			}
    	};
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				for (int i = val-1; i >=0; i--) {
					Message m = h.obtainMessage();
					m.obj = i;
					m.sendToTarget();
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	
	}

	/**
	 * Shows the refreshing spinner from code without a pull. It disables pulling until
	 * onRefreshComplete sets mCanRefresh back to true, and it neither changes mHeadState nor
	 * notifies the pull-state listener.
	 */
	public void showRefreshing() {
		mCanRefresh = false;
		mHeadView.setVisibility(View.VISIBLE);
		if(showLiner)
		line.setVisibility(View.VISIBLE);
		pullTorefreshProgressBarLayout.setVisibility(View.GONE);
		refrshProgressBar.setVisibility(View.VISIBLE);
		refrshProgressBar.setIndeterminate(true);
		if(mEndRootView!=null)mEndRootView.setVisibility(View.GONE);
	}

	/**
	 * A null listener is ignored; a non-null one also enables pull-to-refresh.
	 */
	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		if (refreshListener != null) {
			mRefreshListener = refreshListener;
			mCanRefresh = true;
		}
	}

	/**
	 * A null listener is ignored; a non-null one enables load-more and adds a footer if the list
	 * has none.
	 */
	public void setOnLoadListener(OnLoadMoreListener loadMoreListener) {
		if (loadMoreListener != null) {
			mLoadMoreListener = loadMoreListener;
			mCanLoadMore = true;

			if (this.getFooterViewsCount() == 0) {
				addFooterView();
			}
		}
	}

	/**
	 * Blocks further header moves in this drag, then hands off to the listener.
	 */
	private void onRefresh() {
		if (mRefreshListener != null) {
			moveValid = false;
			mRefreshListener.onRefresh();
		}
	}

	/**
	 * Returns the header to DONE, re-enables pulling and shows the footer again after
	 * showRefreshing hid it.
	 */
	public void onRefreshComplete() {
		mCanRefresh = true;
		mHeadState = DONE;
		changeHeaderViewByState();

		if (mIsMoveToFirstItemAfterRefresh) {
			setSelection(0);
		}

		setLastText();
		if(mEndRootView!=null)mEndRootView.setVisibility(View.VISIBLE);
	}
	

	/**
	 * Callers set mEndState to ENDINT_LOADING before calling this, so without a listener the
	 * footer stays in that state until onLoadMoreComplete.
	 */
	private void onLoadMore() {
		if (mLoadMoreListener != null) {
			mEndLoadTipsTextView
					.setText(R.string.p2refresh_doing_end_refresh);
			mEndLoadTipsTextView.setVisibility(VISIBLE);
			mEndLoadProgressBar.setVisibility(View.VISIBLE);
			mLoadMoreListener.onLoadMore();
		}
	}

	/**
	 * Returns the footer to the idle state that matches the auto or manual mode and redraws it.
	 */
	public void onLoadMoreComplete() {
		if (mIsAutoLoadMore) {
			mEndState = ENDINT_AUTO_LOAD_DONE;
		} else {
			mEndState = ENDINT_MANUAL_LOAD_DONE;
		}
		changeEndViewByState();
	}

	private void setLastText() {
	}

	/**
	 * Any exception thrown by setLastText is swallowed, so the adapter is always passed to
	 * ListView.
	 */
	public void setAdapter(BaseAdapter adapter) {
		try{
			setLastText();
		} catch (Exception e) {
		}
		super.setAdapter(adapter);
	}
	
	public int getRATIO(){
		return RATIO;
	}
}
