/*
 * Shows time-work records day by day in a ViewPager, where each page is a TimeWorkListFragment for
 * one date offset from the "date" extra, for "uid" and the optional "room". The adapter reports
 * 1000 pages and starts on the middle one, so the user can swipe about 500 days either way. The
 * page listener keeps mThisPosition and the title in step, while instantiateItem and
 * setPrimaryItem track the visible fragment. The add button opens TimeWorkCreateActivity for the
 * day on screen. When it returns with a refresh flag the visible fragment reloads, and finish
 * always reports whether anything changed.
 */
package com.elranex.minioa.ui.hr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.elranex.minioa.R;
import com.elranex.minioa.adapter.BaseFragmentPagerAdapter;
import com.elranex.minioa.entity.hrentity.HRRoom;
import com.elranex.minioa.fragment.TimeWorkListFragment;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class TimeWorkListActivity extends BaseActivity2 {
    private int mTotalCount = 1000;
    /**
     * 1000 / 2 = 500 is the page that shows mCenterDate itself.
     */
    private int mFirstPage = mTotalCount / 2;
    private ViewPager mViewPager;
    private Date mCenterDate;
    /**
     * It starts equal to mFirstPage, so the first page built by instantiateItem becomes
     * mCurrentFragment.
     */
    private int mThisPosition = mFirstPage;

    private int mUid=0;

    private TimeWorkListFragment mCurrentFragment;

    private static final int REQUEST_CODE_ADD_NEW = 1;

    private boolean mIsRefresh = false;

    private HRRoom mHRRoom;

    private int mRoomId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_work_list);
        getintentData();
        initData();
        initView();
    }

    private void getintentData() {
        mUid=getIntent().getIntExtra("uid",0);
        // Required: the title and every page date are computed from it, and Calendar.setTime
        // cannot take null.
        mCenterDate = (Date) getIntent().getSerializableExtra("date");
        // The room is optional, and mRoomId stays 0 when it is absent.
        mHRRoom=(HRRoom)getIntent().getSerializableExtra("room");
        if (mHRRoom != null) {
            mRoomId=mHRRoom.roomid;
        }
    }

    private void initData() {
    }

    private void initView() {
        setTitleToView(mCenterDate);
        // "canadd" defaults to false, which keeps the add button hidden.
        boolean isShow=getIntent().getBooleanExtra("canadd",false);
        setAddBtnVisiable(isShow ? View.VISIBLE : View.GONE);
        setOnClickAddBtnListener(new OnClickAddBtnLis());

        mViewPager = (ViewPager) findView(R.id.vp_time_work);
        mViewPager.setAdapter(new TimeWorkListPagerAdapter(getSupportFragmentManager()));
        // The start page is set before the listener is added, so no onPageSelected fires for it;
        // the title was already set from mCenterDate.
        mViewPager.setCurrentItem(mFirstPage);
        mViewPager.addOnPageChangeListener(new OnFragmentPageChangeListener());
    }

    private void setTitleToView(Date date) {
        setTitleText(DateUtil.format2ChineseDate(date));
    }


    private class TimeWorkListPagerAdapter extends BaseFragmentPagerAdapter {

        public TimeWorkListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTotalCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a new fragment for its own date, built with the same uid and room.
            return TimeWorkListFragment.newInstance(mUid, getDate(mCenterDate, position),mHRRoom);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TimeWorkListFragment fragment = (TimeWorkListFragment) super.instantiateItem(container, position);
            // This covers the initial page before setPrimaryItem has run for it.
            if (mThisPosition == position) {
                mCurrentFragment = fragment;
            }
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The pager calls this with the page it is showing, so mCurrentFragment follows the
            // visible page.
            mCurrentFragment = (TimeWorkListFragment) object;
        }
    }


    /**
     * Offsets the date by the page's distance from the middle. For example, position 503 gives
     * reference + 3 days and position 0 gives reference − 500 days. Adding to DAY_OF_MONTH rolls
     * over months and years.
     */
    private Date getDate(Date refenceDate, int position) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(refenceDate);
        calendar.add(Calendar.DAY_OF_MONTH, position - mFirstPage);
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
        public void onPageSelected(int position) {
            // The position is stored so the add button and the title use the day now on screen.
            mThisPosition = position;
            setTitleToView(getDate(mCenterDate, position));
            if (position != 0) {
                if (position != mTotalCount) {
                }
            }
        }
    }


    private class OnClickAddBtnLis implements BaseActivity2.OnClickAddBtnListener {
        @Override
        public void onClickAddBtn(View v) {
            Intent intent = new Intent(mContext,TimeWorkCreateActivity.class);
            // The create screen gets the day currently shown, not the day the screen was opened
            // with.
            intent.putExtra("ChooseDate", getDate(mCenterDate, mThisPosition));
            intent.putExtra("Member",getUsersInfoUtil().getMember());

            startActivityForResult(intent, REQUEST_CODE_ADD_NEW);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_ADD_NEW:
                // The flag is kept because finish also reports it to the calendar screen.
                mIsRefresh = data.getBooleanExtra("IsNeedRefresh", false);
                if (mIsRefresh)
                    mCurrentFragment.getDataFromNet();
                break;

            default:
                break;
        }
    }


    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("IsNeedRefresh", getIsNeedRefresh());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * The result is true if a record was added here or if the visible fragment has set its own
     * isRefresh flag; other pages' fragments are not checked.
     */
    private boolean getIsNeedRefresh() {
        if (mIsRefresh) {
            return true;
        } else if (mCurrentFragment != null) {
            return mCurrentFragment.isRefresh;
        }else {
            return false;
        }
    }
}
