/*
 * Shows a swipeable list of to-dos for one user, one page per day around a starting date, and
 * reports back whether anything changed. The pager has 1000 pages, and page 500 maps to the date
 * passed in. getDate turns any page index into its day, and that day feeds the title, each page's
 * fragment and the create screen. The pager adapter keeps mCurrentFragment pointing at the visible
 * page. Both onActivityResult and finish read that fragment, to reload it or to build the refresh
 * flag.
 */
package com.elranex.minioa.ui.todo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.elranex.minioa.R;
import com.elranex.minioa.adapter.BaseFragmentPagerAdapter;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.fragment.fmitodo.FmiToDoListFragment;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class FmiToDoListActivity extends BaseActivity2 {

	/**
	 * Day shown on page mFirstPage. It comes from the "date" extra and must be present, because
	 * getDate passes it to Calendar.setTime.
	 */
	private Date mCenterDate;
	private ViewPager mViewPager;
	/**
	 * 1000 pages in all. With the middle page at 500, the reachable days run from 500 days before
	 * the start date to 499 days after it.
	 */
	private static final int PAGE_SIZE = 100 * 10;

	private int mTotalCount = PAGE_SIZE;
	
	/**
	 * Index 500, the page for mCenterDate. It is the offset that getDate subtracts.
	 */
	private int mFirstPage = PAGE_SIZE / 2;
	private int mUid = 0;

	private FmiToDoListFragment mCurrentFragment;

	private int mDid = 0;
	/**
	 * Starts at the middle page, so the add button uses mCenterDate until the user swipes.
	 */
	private int mThisPosition = mFirstPage;
	private boolean mIsRefresh = false;
	private static final int REQUEST_CODE_ADD_NEW = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_time_work_list);
		getintentData();
		initData();
		initView();

	}

	private void getintentData() {
		// Falls back to the logged-in user's uid when the caller passes none.
		mUid = getIntent().getIntExtra("uid",
				getUsersInfoUtil().getUserInfo().uid);
		mCenterDate = (Date) getIntent().getSerializableExtra("date");
		mDid = getIntent().getIntExtra("did", 0);
	}

	private void initView() {
		// The title is set here directly for the first page. The page listener is added only after
		// setCurrentItem, so it handles later swipes only.
		setTitleToView(mCenterDate);
		setAddBtnVisiable(View.VISIBLE);
		setOnClickAddBtnListener(new OnClickAddBtnLis());
		mViewPager = (ViewPager) findView(R.id.vp_time_work);
		FmiToDoListPagerAdapter fragmentPagerAdapter = new FmiToDoListPagerAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(fragmentPagerAdapter);
		mViewPager.setCurrentItem(mFirstPage);
		mViewPager.addOnPageChangeListener(new OnFragmentPageChangeListener());
	}

	private void setTitleToView(Date date) {
		this.setTitleText(DateUtil.format2ChineseDate(date));
	}

	/**
	 * Shifts the date by the page's distance from the middle page. For example, position 503 gives
	 * mCenterDate plus 3 days and position 497 gives minus 3 days. Calendar.add rolls over month
	 * and year boundaries.
	 */
	private Date getDate(Date date, int position) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DATE, position - mFirstPage);
		return calendar.getTime();
	}

	private class OnFragmentPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(final int position) {
			// Saved so the add button and instantiateItem know which day is on screen.
			mThisPosition = position;
			setTitleToView(getDate(mCenterDate, mThisPosition));
			if (position == 0) {
			}
			if (position == (mTotalCount)) {
			}

		}

	}

	private class FmiToDoListPagerAdapter extends BaseFragmentPagerAdapter {

		public FmiToDoListPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FmiToDoListFragment fragment = (FmiToDoListFragment) super
					.instantiateItem(container, position);
			// Catches the visible fragment when it is first built, before setPrimaryItem has run
			// for it.
			if (mThisPosition == position) {
				mCurrentFragment = fragment;
			}
			return fragment;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			// The pager calls this with the page now in front, so mCurrentFragment follows every
			// swipe.
			mCurrentFragment = (FmiToDoListFragment) object;
		}

		@Override
		public int getCount() {
			return mTotalCount;
		}

		@Override
		public Fragment getItem(int position) {
		 
			// Each page gets a new fragment for its own day, with the same uid and did.
			return FmiToDoListFragment.newInstance(mUid, getDate(mCenterDate,position), mDid);
		}

	}

	private void initData() {

	}

	private class OnClickAddBtnLis implements OnClickAddBtnListener {

		@Override
		public void onClickAddBtn(View v) {
			Intent intent = new Intent(mContext, CreateFmiToDoActivity.class);
			// Passes the day on the current page, so a new to-do defaults to that day.
			intent.putExtra("ChooseDate", getDate(mCenterDate, mThisPosition));
			startActivityForResult(intent,
					Constants.REQUEST_CODE_FOR_CREATEFMITODO);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == Constants.REQUEST_CODE_FOR_CREATEFMITODO) {
			// Stored as well as acted on, so getIsNeedRefresh still reports it when the activity
			// closes.
			mIsRefresh = data.getBooleanExtra("IsNeedRefresh", false);
			if (mIsRefresh) {
				// Assumes the pager has set mCurrentFragment, through instantiateItem or
				// setPrimaryItem; before either has run, this would be null.
				mCurrentFragment.getDataFromNet();
			}
		}
	}

	@Override
	public void finish() {
		// Always returns RESULT_OK, so the caller decides from IsNeedRefresh alone whether to
		// reload.
		Intent intent = new Intent();
		intent.putExtra("IsNeedRefresh", getIsNeedRefresh());
		this.setResult(RESULT_OK, intent);
		super.finish();
	}

	private boolean getIsNeedRefresh() {
		if (mIsRefresh) {
			return true;
		}
		// Checks only the fragment on screen; flags set on other pages are not read here.
		if ((mCurrentFragment != null) && mCurrentFragment.isRefresh) {
			return true;
		}
		return false;
	}
}
