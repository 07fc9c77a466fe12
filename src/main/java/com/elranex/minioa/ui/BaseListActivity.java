/*
 * List screen base on top of BaseActivity2: onCreate inflates activity_base_list under the
 * inherited title bar, hides that title bar in favour of the layout's own header, turns on
 * fling-to-close, and looks up the list, empty view, header title and right button. The
 * CustomListView's refresh, load-more, item click, long click and throw-out scroll callbacks are
 * each passed through a small private class to an empty protected hook that subclasses override;
 * each setXxxEnable(false) unbinds it by setting null. Item positions have the list's header count
 * subtracted before they reach the hooks. In onCreate, only the right button's click is bound; the
 * list callbacks stay unbound until enabled.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;

public class BaseListActivity extends BaseActivity2{
	private CustomListView mListView;
	private TextView mEmptyView;
	private ImageButton mRightBtn;
	protected LinearLayout mViewHeaderLayout;
	private TextView mHeaderTitleTv;
	/**
	 * When true, the header's alpha is updated from the first visible item during throw-out
	 * scrolling.
	 */
	private boolean mIsShowFirstItemVisableAlphaAdim = true;
	/**
	 * Hides the inherited mContext; initData sets this copy to the activity as well.
	 */
	protected Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Goes through BaseActivity2.setContentView, so the layout sits under a title bar that
		// initView then hides.
		setContentView(R.layout.activity_base_list);
		addGestureExit();
		initData();
		initView();
		// Must run after initView, since mViewHeaderLayout is null before it and initSystemBar
		// would then return at once; this gives the visible header the status bar padding.
		initSystemBar(mViewHeaderLayout);
	}
	
	private void initData(){
		mContext = this;
	}
	
	private void initView(){
		setTitleBarVisiable(View.GONE);
		mListView = (CustomListView) findView(R.id.lv_base);
		mEmptyView = (TextView) findView(R.id.tv_empty);
		// The layout's searchbtn view serves as the right button and gets the add icon below.
		mRightBtn = findView(R.id.searchbtn);
		mViewHeaderLayout = findView(R.id.view_header_mainlayout);
		mHeaderTitleTv = (TextView) findViewById(R.id.view_head_title);
		
		setRightBtnImageResource(R.drawable.add);
		// Clicks go to the onClickRightBtn hook, which does nothing unless overridden.
		mRightBtn.setOnClickListener(new OnClickRightListener());
	}

	@Override
	public void OnBack(View v) {
		finish();
	}
	
	protected void setRightBtnImageResource(int resId){
		mRightBtn.setImageResource(resId);
	}
	
	protected ImageButton getRightBtn(){
		return mRightBtn;
	}
	
	protected void setRightBtnVisable(int visibility){
		mRightBtn.setVisibility(visibility);
	}
	
	protected void setHeaderTitleText(String title){
		mHeaderTitleTv.setText(title);
	}
	
	protected void setIsShowFirstItemVisableAlphaAdim(boolean isShow){
		mIsShowFirstItemVisableAlphaAdim = isShow;
	}
	
	protected void setPullZoomImage(int drawableId){
		// Switches the list to single pull mode with zoom before the image is set.
		mListView.setPullRefreshType(CustomListView.PULL_MODE_SINGLE, CustomListView.PULL_TYPE_ZOOM);
		mListView.setPullZoomImage(drawableId);
	}
	
	protected void addPullZoomHeaderAttachView(View view){
		mListView.addPullZoomHeaderAttachView(view);
	}
	
	protected CustomListView getListView(){
		return mListView;
	}
	
	protected TextView getEmptyView(){
		return mEmptyView;
	}
	
	/**
	 * 设置空列表显示内容，如果count>0,则隐藏
	 * @param count 列表的条目数量
	 */
	protected void setEmptyView(int count){
		// A count of 0 or less shows the empty text; 5 hides it.
		if(count > 0)mEmptyView.setVisibility(View.GONE);
		else mEmptyView.setVisibility(View.VISIBLE);	
	}
	
	protected void setAdapter(BaseAdapter adapter){
		mListView.setAdapter(adapter);
	}
	
	protected void onLoadMoreComplete(){
		mListView.onLoadMoreComplete();
	}
	
	protected void onRefreshComplete(){
		mListView.onRefreshComplete();
	}
	
	protected void setThrowOutScrollEnable(boolean isEnable){
		// Enabling binds a new adapter each time; disabling passes null.
		if(isEnable)mListView.setThrowOutScroll(new ThrowOutScrollLis());
		else mListView .setThrowOutScroll(null);
	}
	
	protected void setOnPullRefreshListenerEnable(boolean isEnable){
		if(isEnable)mListView.setOnRefreshListener(new OnRefreshLis());
		else mListView.setOnRefreshListener(null);
	}
	
	protected void setOnPullLoadMoreListenerEnable(boolean isEnable){
		if(isEnable)mListView.setOnLoadListener(new OnLoadMoreLis());
		else mListView.setOnLoadListener(null);
	}
	
	protected void setOnItemClickListenerEnable(boolean isEnable){
		if(isEnable)mListView.setOnItemClickListener(new OnItemClickLis());
		else mListView.setOnItemClickListener(null);
	}
	
	protected void setOnItemLongClickListenerEnable(boolean isEnable){
		if(isEnable)mListView.setOnItemLongClickListener(new OnItemLongClickLis());
		else mListView.setOnItemLongClickListener(null);
	}
	
	protected void OnScrollStateChanged(int stated){}
	
	/**
	 * 移除第一个可见列表项
	 */
	protected void onThrowOutFirstVisibleItem(int firstVisibleItem){
		if(mIsShowFirstItemVisableAlphaAdim){
			// Passes the list, the first visible index, 0 and the header layout to the helper that
			// sets the header alpha.
			FuncUtil.setListViewHeaderAlpha(mListView,firstVisibleItem, 0, mViewHeaderLayout);
		}
		
		// The optional external callback runs after the alpha update and gets the list as well.
		if(mOnThrowOutFirstVisibleItem != null){
			mOnThrowOutFirstVisibleItem.onThrowOutFirstVisibleItem(mListView,firstVisibleItem);
		}
	}
	
	private onThrowOutFirstVisibleItem mOnThrowOutFirstVisibleItem;
	
	/**
	 * 移除第一个可见列表项回调
	 * @param mOnThrowOutFirstVisibleItem
	 */
	protected void setOnThrowOutFirstVisibleItem(onThrowOutFirstVisibleItem mOnThrowOutFirstVisibleItem) {
		this.mOnThrowOutFirstVisibleItem = mOnThrowOutFirstVisibleItem;
	}
	
	protected void onClickRightBtn(View view){}
	protected void onClickItem(AdapterView<?> parent, View view, int position, long id){}
	protected boolean onLongClickItem(AdapterView<?> parent, View view, int position, long id){return false;}
	protected void onPullRefresh(){}
	protected void onPullLoadMore(){}
	
	public interface onThrowOutFirstVisibleItem{
		/**
		 * 移除第一个可见列表项回调
		 * @param listView
		 * @param firstVisibleItem
		 */
		void onThrowOutFirstVisibleItem(CustomListView listView,int firstVisibleItem);
	}
	
	/**
	 * Forwards the list's throw-out and scroll-state events to the activity's protected methods.
	 */
	private class ThrowOutScrollLis implements CustomListView.ThrowOutScroll{

		@Override
		public void throwOutFirstVisibleItem(int firstVisibleItem) {
			onThrowOutFirstVisibleItem(firstVisibleItem);
		}

		@Override
		public void onScrollStateChanged(int stated) {
			OnScrollStateChanged(stated);
		}
		
	}
	
	private class OnClickRightListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			onClickRightBtn(view);
		}
		
	}
	
	private class OnLoadMoreLis implements CustomListView.OnLoadMoreListener{

		@Override
		public void onLoadMore() {
			onPullLoadMore();
		}
		
	}
	
	private class OnRefreshLis implements CustomListView.OnRefreshListener{

		@Override
		public void onRefresh() {
			onPullRefresh();
		}
		
	}
	
	private class OnItemClickLis implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With one header view, raw position 3 becomes item 2, and tapping the header at raw 0
			// gives -1, which is ignored.
			position = position - mListView.getHeaderViewsCount();
			if(position < 0) return;
			onClickItem(parent, view, position, id);
		}
	}
		
	private class OnItemLongClickLis implements AdapterView.OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			position = position - mListView.getHeaderViewsCount();
			// Header long presses return false, so they are not consumed.
			if(position < 0) return false;
			return onLongClickItem(parent, view, position, id);
		}
	}
}
