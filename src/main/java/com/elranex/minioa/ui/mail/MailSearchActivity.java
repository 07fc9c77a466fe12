/*
 * Runs a mail search within one team. The search text is clicked once on creation, and each
 * non-empty query entered in the SearchPopWindow replaces any earlier MailSearchFragment in
 * fragment_search_resault with a new one built from the context, team id and key. An empty query
 * only shows a toast.
 */
package com.elranex.minioa.ui.mail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.fragment.MailSearchFragment;
import com.elranex.minioa.ui.SearchBaseActivity;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.SearchPopWindow;

public class MailSearchActivity extends SearchBaseActivity
{
	private Context mContext;
	private SearchPopWindow mPop;

	// Fragment用
	private MailSearchFragment mSearchFragment;

	private int mTid;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	private void initData()
	{
		mContext = this;
		// Team id from the TeamId extra, or -1 when it is absent; it is passed unchanged to every
		// search fragment.
		mTid = getIntent().getIntExtra("TeamId", -1);
	}

	private void initView()
	{
		searchTv.setText("搜索微邮件");
		mPop = new SearchPopWindow(this);
		mPop.getSearchBar().setBackgroundResource(R.drawable.title_bg);
		mPop.setSearchHint("搜索微邮件");
		mPop.setCurrentSearchValue("");
		mPop.setSearchBtnVisibility(View.VISIBLE);
		mPop.setCancelBtnVisibility(View.GONE);
		mPop.setBackBtnVisibility(View.VISIBLE);
		mPop.setBackBtnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				MailSearchActivity.this.finish();
			}

		});
		mPop.setOnSearch(new SearchPopWindow.OnSearch()
		{
			@Override
			public void search(String key)
			{
				// An empty query leaves the search text and any earlier results as they were.
				if (StringUtils.IsNullOrEmpty(key))
					ToastUtils.showMessage(mContext, "搜索内容为空");
				else
				{
					MailSearchActivity.this.searchTv.setText(key);
					FragmentManager fragmentManager = getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					// The old fragment is hidden and removed in the same transaction that adds the
					// new one, so only the latest results stay attached.
					hideFragment(fragmentTransaction);
					mSearchFragment = MailSearchFragment.newInstance(mContext, mTid, key);
					fragmentTransaction.add(R.id.fragment_search_resault, mSearchFragment).commit();
				}
			}
		});
		// Fires the search text's click handler once during creation, with no user input.
		searchTv.performClick();
	}

	@Override
	public void showSearchWindow(View v)
	{
		mPop.show(v);
	}

	/**
	 * 隐藏Fragment
	 */
	private void hideFragment(FragmentTransaction fragmentTransaction)
	{
		if (mSearchFragment != null)
		{
			fragmentTransaction.hide(mSearchFragment);
			fragmentTransaction.remove(mSearchFragment);
		}
	}
}
