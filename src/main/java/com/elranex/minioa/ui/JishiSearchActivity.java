/*
 * Hosts a diary list (WeixiaoJishiLinerlayout) that is either filtered by category, topic or date
 * range from the launching Intent, or driven by a keyword search box. onCreate reads the extras
 * once: "addsearch" decides whether a SearchView is added, and when no filter is given the search
 * popup opens shortly after start. A search sets the key on the list and then loads or clears it,
 * and the first page's total is shown in the search view. A floating add button, shown only for a
 * topic, slides away while the list scrolls up and opens a new post for that topic. finish()
 * reports RESULT_OK when the list says its data changed.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.elranex.minioa.R;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.SearchPopWindow;
import com.elranex.minioa.widget.SearchView;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;
import com.elranex.minioa.widget.StatusList.WeixiaoJishiLinerlayout;

import java.util.Date;

public class JishiSearchActivity extends BaseActivity2 {

	private LinearLayout SearchLinearLayout;
	private WeixiaoJishiLinerlayout jishiSearchLayout;
	private EditText edKey;
	private ImageView view_header_back_1;
	private TextView view_head_title;
	private View mAddBtn;
	private SearchView mSearchView;
	
	private StatusListLinerlayout.onRefreshCompleteListener monRefreshCompleteListener = new StatusListLinerlayout.onRefreshCompleteListener() {
		
		@Override
		public void onStartRefresh() {
			
		}
		
		@Override
		public void onRefreshComplete() {
			// The total is pushed only for a keyword search and only on page 1, so loading later
			// pages does not replace it.
			if (!StringUtils.IsNullOrEmpty(jishiSearchLayout
					.getSearchKey())
					&& jishiSearchLayout.getCurrentPage() == 1) {
				int totalCount = jishiSearchLayout.getTotalCount();// 搜索到的总条数

				mSearchView.setSearchTotal(totalCount);
			}
		}
		
		@Override
		public void onNoNet() {
			
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_bbssearch);

		SearchLinearLayout = (LinearLayout) findViewById(R.id.searchedList);
		// The list view is built in code and placed in the searchedList container.
		jishiSearchLayout = new WeixiaoJishiLinerlayout(this);
		jishiSearchLayout
				.setOnRefreshCompleteListener(monRefreshCompleteListener);
		jishiSearchLayout
				.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
		// The empty-list text comes from the "empty" extra, falling back to the default search
		// hint.
		jishiSearchLayout.setEmptyContentTipText(getEmptyStr());

		SearchLinearLayout.addView(jishiSearchLayout);
		// 添加搜索框
		boolean addsearch = getIntent().getBooleanExtra("addsearch", true);
		LinearLayout l = (LinearLayout) findView(R.id.mainlayout);
		// When a search box is used, the list's refresh is switched off and the box is inserted at
		// index 0 of mainlayout, which puts it at the top.
		if (addsearch) {
			jishiSearchLayout.setCanRefresh(false);
			mSearchView = new SearchView(this);
			l.addView(mSearchView.getView(), 0);
			iniSearchView();
		}

		mAddBtn = findView(R.id.add_new_style);
		mAddBtn.setOnClickListener(new OnClickListenerAdd());

		setTitleText(getTitleStr());
		addGestureExit();

		// Missing extras default to 0 or null, and the check below treats both as no filter.
		final int category = getIntent().getIntExtra("catgroy", 0);
		java.util.Date start = (java.util.Date) getIntent()
				.getSerializableExtra("start");
		java.util.Date end = (java.util.Date) getIntent().getSerializableExtra(
				"end");
		final int topicId = getIntent().getIntExtra("topicid", 0);

		// The search popup opens only when there is neither a positive category or topic nor a
		// complete start/end pair. A date range needs both ends, so one alone counts as no filter.
		if ((category <= 0 && topicId <= 0) && (start == null || end == null)) {
			SearchLinearLayout.postDelayed(new Runnable() {

				@Override
				public void run() {

					mSearchView.showSearchPop();
				}
			}, 100);
		} else {
			jishiSearchLayout.setFilterCategory(category, topicId, start, end);
		}

		// The add button shows only when topicid is positive.
		mAddBtn.setVisibility((topicId <= 0) ? View.GONE : View.VISIBLE);

	}

	/**
	 * Fades the button to 0.1 alpha and moves it down 40 dp over 200 ms. Both animations start
	 * from the current values, so an interrupted show or hide continues from where it stopped.
	 */
	private void hideAddBtn() {
		float alphafrom = mAddBtn.getAlpha();
		float alphato = 0.1f;
		int dy = DensityUtil.dip2px(this, 40);
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha",
				alphafrom, alphato);
		PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(
				"translationY", mAddBtn.getTranslationY(), dy);
		ObjectAnimator.ofPropertyValuesHolder(mAddBtn, alpha, translationY)
				.setDuration(200).start();

	}

	/**
	 * The reverse of hideAddBtn: it returns to full alpha and zero offset over the given duration.
	 */
	private void showAddBtn(int duration) {
		float alphafrom = mAddBtn.getAlpha();
		float alphato = 1f;
		int dy = 0;
		PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha",
				alphafrom, alphato);
		PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat(
				"translationY", mAddBtn.getTranslationY(), dy);
		ObjectAnimator.ofPropertyValuesHolder(mAddBtn, alpha, translationY)
				.setDuration(duration).start();
	}

	private CustomListView.OnListViewSlidingDirectionListener mOnListViewSlidingDirectionListener = new CustomListView.OnListViewSlidingDirectionListener() {

		@Override
		public void onListViewSlidingUp() {
			hideAddBtn();
		}

		@Override
		public void onListViewSlidingDown() {
			showAddBtn(200);
		}
	};

	/**
	 * Falls back to a default title when the "title" extra is null or empty.
	 */
	private String getTitleStr() {
		String str = this.getIntent().getStringExtra("title");
		return StringUtils.IsNullOrEmpty(str) ? "日记搜索" : str;
	}

	private String getEmptyStr() {
		String str = this.getIntent().getStringExtra("empty");
		return StringUtils.IsNullOrEmpty(str) ? "没有符合要求的内容\n请修改查询关键字再试"
				: str;
	}

	class OnClickListenerAdd implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Passes the current topic to PostActivity, with the screen title as the topic name.
			// The HEAD_BACK_REFRESH request code comes back through onActivityResult.
			int topicId = getIntent().getIntExtra("topicid", 0);
			String topicName = getIntent().getStringExtra("title"); // returns
																	// the
																	// string,
																	// or null
																	// if not
																	// found

			Intent intent = new Intent(JishiSearchActivity.this,
					PostActivity.class);
			intent.putExtra("topicid", topicId);
			intent.putExtra("topicname", topicName);
			intent.putExtra("parm", "{goActivity:'PostActivity',category:10}");

			startActivityForResult(intent,
					MainActivity.HEAD_BACK_REFRESH);
		}
	}

	private void iniSearchView() {
		mSearchView.setHint("请输入查询关键字");
		mSearchView.setOnSearch(new SearchPopWindow.OnSearch() {
			@Override
			public void search(String key) {
				// The key is stored before branching, so an empty search clears the list instead
				// of loading it.
				jishiSearchLayout.setKey(key);
				if (key.isEmpty()) {
					jishiSearchLayout.clearContent();
				} else {
					jishiSearchLayout.loadData();
				}
			}
		});

		mSearchView.setCancelOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsSearched)
					JishiSearchActivity.this.finish();
			}
		});
	}

	/**
	 * Starts the popup with the list's current key filled in and handles the result the same way
	 * as the search box.
	 */
	private void showSearchPop() {
		SearchPopWindow searchPop = new SearchPopWindow(this);
		searchPop.setSearchHint("请输入查询关键字");
		searchPop.setCurrentSearchValue(jishiSearchLayout.getSearchKey());
		searchPop.setOnSearch(new SearchPopWindow.OnSearch() {
			@Override
			public void search(String key) {
				jishiSearchLayout.setKey(key);
				if (key.isEmpty()) {
					jishiSearchLayout.clearContent();
				} else {
					jishiSearchLayout.loadData();
				}
			}
		});
		searchPop.show();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Every key-up is consumed because the method returns true. Back goes through finish(), so
		// the changed-data result is still set.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return true;
	}

	private boolean mIsSearched = false;

	@Override
	public void finish() {
		// RESULT_OK with an empty Intent tells the caller that the list data changed.
		if (jishiSearchLayout.getChangeData())
			setResult(RESULT_OK, new Intent());
		super.finish();
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);

		// Non-OK results are dropped, and OK results are forwarded to the list with the original
		// request code.
		if (arg1 != RESULT_OK)
			return;
		jishiSearchLayout.onActivityResult(arg0, arg1, arg2);
	}
}
