/*
 * Search screen for the current team's posts: a SearchView is inserted at the top of mainlayout,
 * and a BbsSearchListLinerlayout is added to searchedList. Each search stores the key on the list,
 * then clears the list when the key is empty and loads otherwise; tapping the title reloads the
 * list. When a refresh of page 1 completes with a non-empty key, the total count is shown in the
 * search view. Pause, resume and destroy are passed on to the list, and leaving by the back key or
 * OnBack sets RESULT_OK.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.SearchPopWindow;
import com.elranex.minioa.widget.SearchView;
import com.elranex.minioa.widget.StatusList.BbsSearchListLinerlayout;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;

public class BbsSearchActivity extends BaseActivity2 {
	private SearchView mSearchView;
	private LinearLayout SearchLinearLayout;
	private BbsSearchListLinerlayout mStatusLinerLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbssearch);
        SearchLinearLayout = (LinearLayout) findViewById(R.id.searchedList);
        // The title is the team name from the user helper followed by a search suffix.
        setTitleText(getUsersInfoUtil().getTeam().teamname+"-搜索");
        getTitleBar().getTitleView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mStatusLinerLayout is assigned further down, but the listener only runs on a
				// later click, by which time it is set.
				mStatusLinerLayout.loadData();
			}
		});
        LinearLayout mainLayout = findView(R.id.mainlayout);
        mSearchView = new SearchView(this);
        // Index 0 puts the search view above the existing children.
        mainLayout.addView(mSearchView.getView(), 0);
        iniSearchView();
        mStatusLinerLayout = new BbsSearchListLinerlayout(this,4);
        mStatusLinerLayout.setOnRefreshCompleteListener(monRefreshCompleteListener);
        mStatusLinerLayout.setEmptyContentTipText("没有符合要求的内容\n请修改查询关键字再试");
        SearchLinearLayout.addView(mStatusLinerLayout);
        
        addGestureExit();

		// A popup needs an attached window, which does not exist yet during onCreate, so showing
		// it is posted 100 ms later.
		SearchLinearLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSearchView.showSearchPop();
			}
		}, 100);
	}
	
	private void iniSearchView(){
		mSearchView.setHint("请输入查询关键字，只在本群搜索");
        mSearchView.setOnSearch(new SearchPopWindow.OnSearch() {
			@Override
			public void search(String key) {
				// The key is stored before the branch, so getSearchKey matches the latest search
				// even when the list is only cleared.
				mStatusLinerLayout.setKey(key);
				// An empty key clears the results instead of asking for all content.
				if(key.isEmpty()){
					mStatusLinerLayout.clearContent();
				}
				else{
					mStatusLinerLayout.loadData();
				}
			}
		});
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) { 
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back is handled on key up, finishing with RESULT_OK; returning true for every key
			// keeps key-up events away from the default handling.
			setResult(RESULT_OK, new Intent());
			finish();
		}
		return true;
    	
    }
	@Override
	public void OnBack(View v) {
		setResult(RESULT_OK, new Intent());
		super.OnBack(v);
	}
	
	@Override
	protected void onDestroy() {
		// The list is released before super.onDestroy.
		mStatusLinerLayout.onDestroy();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mStatusLinerLayout.onPause();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mStatusLinerLayout.onResume();
	}
	
	private StatusListLinerlayout.onRefreshCompleteListener monRefreshCompleteListener = new StatusListLinerlayout.onRefreshCompleteListener() {
		@Override
		public void onStartRefresh() {
		}
		@Override
		public void onRefreshComplete() {
			// Only the first page updates the count: key "abc" on page 1 shows the total, while
			// loading page 2 leaves it as it was, and an empty key shows nothing.
			if(!StringUtils.IsNullOrEmpty(mStatusLinerLayout.getSearchKey()) && mStatusLinerLayout.getCurrentPage()==1){
				int total = mStatusLinerLayout.getTotalCount();
				mSearchView.setSearchTotal(total);
			}
		}
		@Override
		public void onNoNet() {
			
		}
	};
}
