/*
 * Shows one room's leave report for a chosen year as three swipeable pages (by days, by type, by
 * month), kept in step with a radio tab row and an underline bar under each tab. The launching
 * intent must carry an HRRoomData under "rooms" with at least one room, and the first room is the
 * default. Year changes come from a popup list whose years come from HRLeaveReportModel. Room
 * changes come back from ChooseRoomActivity. Both changes, and each page selection, go through
 * loadData, which pushes the model's year and room into the visible fragment and reloads it only
 * when they differ.
 */
package com.elranex.minioa.ui.hr;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.adapter.BaseRecyclerViewAdapter;
import com.elranex.minioa.adapter.BaseViewHolder;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.hrentity.HRRoom;
import com.elranex.minioa.entity.hrentity.HRRoomData;
import com.elranex.minioa.fragment.hrfragment.HRLeaveReportBaseFragment;
import com.elranex.minioa.fragment.hrfragment.HRLeaveReportDaysFragment;
import com.elranex.minioa.fragment.hrfragment.HRLeaveReportMonthFragment;
import com.elranex.minioa.fragment.hrfragment.HRLeaveReportTypeFragment;
import com.elranex.minioa.mvc.model.hrleavemodel.HRLeaveReportModel;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.PowerPopMenu.PowerPopMenu;

import java.util.ArrayList;

public class HRLeaveReportActivity extends BaseActivity2 {

    /**
     * Drives the pager from the tabs: a checked radio button moves the underline bar and the page.
     * A page swipe checks the matching button through changeRbCheck, which leads back here.
     */
    class OnCheckedChangeListenerImpl implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.rb_days:
                    changeBarType(INDEX_DAYS);
                    mViewPager.setCurrentItem(INDEX_DAYS);
                    break;
                case R.id.rb_type:
                    changeBarType(INDEX_TYPE);
                    mViewPager.setCurrentItem(INDEX_TYPE);
                    break;
                case R.id.rb_month:
                    changeBarType(INDEX_MONTH);
                    mViewPager.setCurrentItem(INDEX_MONTH);
                    break;
            }
        }
    }

    /**
     * Serves the fixed fragment list built in iniViewPager, so positions 0, 1 and 2 always map to
     * the days, type and month fragments.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        ArrayList<Fragment> list;
        FragmentManager fm;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.fm = fm;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }


        /**
         * 重写此方法，显示已实例化的Fragment
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            // Every show or hide commits its own transaction on the manager passed in, which is
            // the one the base adapter also uses.
            fm.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The base destroyItem is not called, so the fragment stays added and only hidden.
            // When the page comes back, instantiateItem finds it again and shows it, with its
            // loaded state kept.
            Fragment f = list.get(position);

            fm.beginTransaction().hide(f).commit();
        }
    }

    /**
     * Lists the model's selectable years in the popup. The row equal to the model's current year
     * gets the checked background, so the adapter must be notified after the current year changes.
     */
    private class YearAdapter extends BaseRecyclerViewAdapter<YearAdapter.YearViewHolder> {

        public YearAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemCount() {
            return mModel.getYearCount();
        }

        @Override
        public YearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = mInflater.inflate(R.layout.item_leave_year, parent, false);
            YearViewHolder holder = new YearViewHolder(v);
            holder.yearTV = (TextView) findView(v, R.id.year);
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            int year = mModel.getYear(position);
            YearViewHolder vh = (YearViewHolder) holder;
            vh.yearTV.setText(String.valueOf(year));

            vh.yearTV.setBackgroundResource(year == mModel.getCurrentYear() ? R.drawable.item_leave_year_checked : R.drawable.item_leave_year_uncheck);
        }

        public class YearViewHolder extends BaseViewHolder {

            TextView yearTV;

            public YearViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Syncs the tabs and asks the newly shown fragment to reload if its year or room is stale.
         */
        @Override
        public void onPageSelected(int position) {
            changeRbCheck(position);
            LogUtils.i(TAG, "selected: " + position);
            loadData(position);
        }


        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    private String TAG = HRLeaveReportActivity.class.getSimpleName();


    private ViewPager mViewPager;
    private MyFragmentPagerAdapter myPagerAdapter;
    private RadioButton mDaysRb, mTypeRb, mMonthRb;
    private RadioGroup mRadioGroup;
    private View mBarDays, mBarType, mBarMonth;

    /**
     * Order matters: the index constants below are positions in this list and in the pager.
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();

    private HRLeaveReportDaysFragment mDaysREportFragment;
    private HRLeaveReportTypeFragment mTypeREportFragment;
    private HRLeaveReportMonthFragment mMothREportFragment;

    private final int INDEX_DAYS = 0;
    private final int INDEX_TYPE = 1;
    private final int INDEX_MONTH = 2;


    /**
     * Tab and page shown first. Its fragment is also told in iniViewPager to load on its own view
     * setup.
     */
    private int INI_INDEX = 0;

    private LayoutInflater mInflater;

    private PowerPopMenu mPowerPopMenu;


    private YearAdapter mYearAdapter;

    private HRLeaveReportModel mModel;

    private HRRoomData mHRRoomData;


    /**
     * Arrow icons on the title. They must be loaded before the first setArrow call, or the title
     * would get a null drawable.
     */
    private Drawable drawableUp, drawableDown;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrleave_report);
        // iniView must run before setCheck, because setCheck uses the bars and the pager that
        // iniView creates.
        iniView();
        setCheck(INI_INDEX);

    }


    private void iniView() {
        mModel = new HRLeaveReportModel(this);
        mInflater = LayoutInflater.from(this);
        mHRRoomData = (HRRoomData) getIntent().getSerializableExtra("rooms");
        // The first room is the default. An empty list would fail here, which is why at least one
        // room is required.
        HRRoom room = mHRRoomData.list.get(0);
        mModel.setRoomId(room.roomid);
        View rightText2View = getTitleBar().getRightText2View();
        // With only one room there is nothing to switch to, so the room button is disabled. Its
        // click handler checks this again.
        if (mHRRoomData.list.size() <= 1) {
            rightText2View.setEnabled(false);
        }
        setRightBtnText(room.roomname);
        setOnClickRightText2Listener(mOnClickRightText2Listener);
        setRightText2ViewVisiable(View.VISIBLE);

        iniRecyclerView();
        iniViewPager();
        setYearText(mModel.getCurrentYear());
        drawableUp = getResources().getDrawable(R.drawable.ico_arrow_up_white);
        drawableDown = getResources().getDrawable(R.drawable.ico_arrow_down_white);
        setArrow(true);
    }

    private BaseActivity2.OnClickRightText2Listener mOnClickRightText2Listener = new OnClickRightText2Listener() {
        @Override
        public void onClickRightText2() {
            if (mHRRoomData.list.size() <= 1) {
                return;
            }
            Intent intent = new Intent(HRLeaveReportActivity.this, ChooseRoomActivity.class);
            intent.putExtra("rooms", mHRRoomData);
            // The current room id goes along so the chooser knows the selection. The picked room
            // returns in onActivityResult.
            intent.putExtra("roomid", mModel.getRoomId());
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_CHOOSE_BUMEN);
        }
    };

    private void setRightBtnText(String name) {
        // Names longer than 5 characters are cut to their first 4 plus "..", so "Engineering"
        // shows as "Engi..". Null or empty names pass through unchanged.
        if (!StringUtils.IsNullOrEmpty(name) && name.length() > 5) {
            name = name.substring(0, 4) + "..";
        }
        setRightText2(name);
    }

    /**
     * isDown selects the down arrow, which means the year popup is closed. It is passed true at
     * setup and on dismiss, and false when opening.
     */
    private void setArrow(boolean isDown) {
        Drawable drawable = isDown ? drawableDown : drawableUp;
        getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    private void iniRecyclerView() {
        mYearAdapter = new YearAdapter(this);
        mPowerPopMenu = new PowerPopMenu(this, 0, 1);

        mPowerPopMenu.setAdapter(mYearAdapter);
        // Tapping the year title flips the arrow up and opens the year popup anchored under the
        // title.
        mTitleBarView.getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setArrow(false);
                showPop();
            }
        });
        mPowerPopMenu.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Order on a pick: close the popup, whose dismiss listener turns the arrow down
                // again. Then update the title and the model year, and redraw the list so the
                // check mark moves. Last, reload the current page with the new year.
                hidePop();
                int year = mModel.getYear(position);
                setYearText(year);
                mModel.setCurrentYear(year);
                mYearAdapter.notifyDataSetChanged();
                loadData(mViewPager.getCurrentItem());
            }
        });
        mPowerPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setArrow(true);
            }
        });
    }

    private void setYearText(int year) {
        // The title is the number followed by a fixed suffix. For example, year 2020 gives
        // "2020年查询".
        setTitleText(String.valueOf(year) + "年查询");
    }

    private void showPop() {
        mPowerPopMenu.show(mTitleBarView.getTitleView());
    }

    private void hidePop() {
        mPowerPopMenu.dismiss();
    }

    private void iniViewPager() {
        mRadioGroup = (RadioGroup) findView(R.id.rg_leave);
        mRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListenerImpl());
        mDaysRb = (RadioButton) findView(R.id.rb_days);
        mTypeRb = (RadioButton) findView(R.id.rb_type);
        mMonthRb = (RadioButton) findView(R.id.rb_month);


        mBarDays = findView(R.id.bar_days);
        mBarType = findView(R.id.bar_type);
        mBarMonth = findView(R.id.bar_month);

        mDaysREportFragment = new HRLeaveReportDaysFragment();
        mTypeREportFragment = new HRLeaveReportTypeFragment();
        mMothREportFragment = new HRLeaveReportMonthFragment();


        mFragmentList.add(mDaysREportFragment);
        mFragmentList.add(mTypeREportFragment);
        mFragmentList.add(mMothREportFragment);

        // Only the initial fragment gets the year and first room up front, so it loads itself on
        // view creation. The others load the first time loadData finds their year or room stale.
        HRLeaveReportBaseFragment fragment = (HRLeaveReportBaseFragment) mFragmentList.get(INI_INDEX);
        fragment.setIsLoadOnIniView(true, mModel.getCurrentYear(), mHRRoomData.list.get(0).roomid);


        mViewPager = (ViewPager) findView(R.id.vPager);
        mViewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        myPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);

        mViewPager.setAdapter(myPagerAdapter);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Hides all three bars, then shows the one for index. INVISIBLE keeps their space, so the tab
     * row does not shift. An index outside 0 to 2 leaves no bar shown.
     */
    private void changeBarType(int index) {
        mBarDays.setVisibility(View.INVISIBLE);
        mBarType.setVisibility(View.INVISIBLE);
        mBarMonth.setVisibility(View.INVISIBLE);
        switch (index) {
            case INDEX_DAYS:
                mBarDays.setVisibility(View.VISIBLE);
                break;
            case INDEX_TYPE:
                mBarType.setVisibility(View.VISIBLE);
                break;
            case INDEX_MONTH:
                mBarMonth.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Checks only the radio button for index. An unknown index leaves all of them unchecked.
     */
    private void changeRbCheck(int index) {
        mDaysRb.setChecked(false);
        mTypeRb.setChecked(false);
        mMonthRb.setChecked(false);
        switch (index) {
            case INDEX_DAYS:
                mDaysRb.setChecked(true);
                break;
            case INDEX_TYPE:
                mTypeRb.setChecked(true);
                break;
            case INDEX_MONTH:
                mMonthRb.setChecked(true);
                break;
        }
    }


    private void setCheck(int index) {
        changeBarType(index);
        // The bar is set before the pager moves. A page change reaches loadData through the page
        // listener.
        mViewPager.setCurrentItem(index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, or one with no OK result, leaves the room unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == Constants.REQUESTCODE_FOR_CHOOSE_BUMEN) {
            HRRoom room = (HRRoom) data.getSerializableExtra("room");
            if (room != null) {
                setRightBtnText(room.roomname);
                mModel.setRoomId(room.roomid);
                // loadData compares room ids, so picking the room already shown causes no reload.
                loadData(mViewPager.getCurrentItem());
            }
        }
    }


    /**
     * Reloads the fragment at index only when its stored year or room differs from the model's.
     * The fragment is given the model's values first, so a second call with nothing changed does
     * nothing.
     */
    private void loadData(int index) {
        if (index > mFragmentList.size()) {
            return;
        }
        HRLeaveReportBaseFragment fragment = (HRLeaveReportBaseFragment) mFragmentList.get(index);

        int y = fragment.getYear();
        int year = mModel.getCurrentYear();
        int rid = fragment.getRoomId();
        int roomid = mModel.getRoomId();
        // A model room id of -1 is treated as 0. So a fragment already holding room 0 is not
        // reloaded when the model says -1.
        roomid = roomid == -1 ? 0 : roomid;
        if (y != year || roomid != rid) {
            fragment.setYear(year);
            fragment.setRoomId(roomid);
            fragment.loadData();
        }


    }


}
