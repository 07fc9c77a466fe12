/*
 * Base screen for search pages: it loads the shared search layout, hides the title bar, and wires
 * the back control to finish and the search text to showSearchWindow, which each subclass
 * implements. The search bar is then handed to initSystemBar.
 */
package com.elranex.minioa.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;

/**
 * 搜索条使用的抽象类（可以继承的是一个搜索的基类）
 */
public abstract class SearchBaseActivity extends BaseActivity2 {

	private FrameLayout mResultFrameLayout;
	private LinearLayout mSearchBar;
	// 搜索
	protected TextView searchTv;
	private View mBackBtn;
	private String mSearchCurrentVlaue= "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// iniView must run before initSystemBar because mSearchBar stays null until iniView finds
		// it.
		iniView();
		initSystemBar(mSearchBar);
	}
	
	/**
	 * 初始化
	 */
	private void iniView() {
		setTitleBarVisiable(View.GONE);
		searchTv = (TextView) findView(R.id.tv_search);
		mBackBtn =  findView(R.id.iv_back);
		mSearchBar = (LinearLayout) findView(R.id.ll_search);
		mResultFrameLayout =  (FrameLayout) findView(R.id.fragment_search_resault);
		searchTv.setOnClickListener(new OnClickSearchLis());
		mBackBtn.setOnClickListener(new OnClickBackLis());
	}

	/**
	 * 加载点击返回事件
	 */
	private class OnClickBackLis implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			finish();
		}

	}
	/**
	 *  显示搜索框（抽象类，子类完成自己的实现）
	 */
	public abstract void showSearchWindow(View v);
	/**
	 * 加载点击搜索事件
	 */
	private class OnClickSearchLis implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The clicked view is passed on so that the subclass can anchor or position its search
			// window.
			showSearchWindow(v);
		}
	}
}
