/*
 * Runs the inherited tag search only when mTags holds text. Otherwise every load, refresh and
 * load-more call just ends both list indicators, so a gesture never leaves a spinner running. The
 * empty view shows a hint to try another tag.
 */
package com.elranex.minioa.widget.lifetank;

import android.content.Context;

import com.elranex.minioa.util.StringUtils;

public class SearchLifeTankLayout extends LifeTankListLayout{

	public SearchLifeTankLayout(Context context) {
		super(context);
	}
	
	@Override
	protected void iniView(){
		super.iniView();
		
		mEmptyView.setText("没有相关内容\n换个标签试一试");
	}
	
	@Override
	public void loadData() {
		if(canSearch())
			super.loadData();
		else{
			// Both completions are called because any of the three entry points may be the one
			// showing an indicator.
			mListView.onRefreshComplete();
			mListView.onLoadMoreComplete();
		}
	}
	
	@Override
	protected void refeshData() {
		if(canSearch())
			super.refeshData();
		else{
			mListView.onRefreshComplete();
			mListView.onLoadMoreComplete();
		}
	}
	
	@Override
	protected void loadMoreData() {
		if(canSearch())
			super.loadMoreData();
		else{
			mListView.onRefreshComplete();
			mListView.onLoadMoreComplete();
		}
	}
	
	private boolean canSearch(){
		
		// Null and an empty string both block the search.
		return !StringUtils.IsNullOrEmpty(mTags);
	}
}
