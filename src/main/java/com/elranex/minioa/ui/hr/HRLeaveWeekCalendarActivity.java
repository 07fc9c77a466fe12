/*
 * Shows one person's leave calendar a week at a time in a pager of 5000 week pages, opening at
 * page 500. CalendarUtils maps each position to its week. The pager gets its adapter only after
 * HRLeaveWeekCalendarModel has fetched the room list. The first room then becomes current and
 * names the title. A room picked in ChooseRoomActivity rebuilds every page for that room. The
 * right-hand text opens HRLeaveReportActivity with the same room list.
 */
package com.elranex.minioa.ui.hr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.hrentity.HRRoom;
import com.elranex.minioa.fragment.hrfragment.HRLeaveWeekCalendarFragment;
import com.elranex.minioa.mvc.model.hrleavemodel.HRLeaveWeekCalendarModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.CalendarUtils;
import com.elranex.minioa.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HRLeaveWeekCalendarActivity extends BaseActivity2 {

    public class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Each page builds a new fragment from its week and from the model's uid, current room
            // and add-leave flag, as they are at creation time.
            Calendar calendar = CalendarUtils.getSelectWeekCalendar(position);

            return HRLeaveWeekCalendarFragment.instantiate(calendar, mModel.getUid(), mModel.getCurrentRoom(), mModel.getCanAddLeave());

        }

        @Override
        public int getCount() {
            // A fixed page range. Page 500 is the start, so the user can swipe 500 weeks back and
            // 4499 forward.
            return 5000;
        }
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every live fragment. That
            // is how a room change reaches pages already created.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Calendar calendar = CalendarUtils.getSelectWeekCalendar(position);
            return (HRLeaveWeekCalendarFragment)super.instantiateItem(container, position);
        }
    }

    class OnPageChangeListenerImpl implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the month label in step with the week now on screen.
            setDateTitle(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }


    private HRLeaveWeekCalendarModel mModel;

    private FragmentAdapter mFragmentAdapter;
    private ViewPager mViewPager;
    private View mLoading;

    private TextView mTitleTV;


    private TextView mDateTV;

    private List<HRLeaveWeekCalendarFragment> mFragmentList;

    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hrleave_week_calendar);
        initView();
    }


    private void initView() {
        mModel = new HRLeaveWeekCalendarModel(this);
        mFragmentList = new ArrayList<>();
        // uid defaults to 0 when the intent has no "uid" extra.
        mModel.setUid(getIntent().getIntExtra("uid",0));
        mTitleTV = getTitleView();
        mTitleTV.setText("");
        mDateTV = (TextView) findView(R.id.date);
        // Fills the month label for the start page before the pager has an adapter.
        setDateTitle(500);

        mTitleTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int roomId = mModel.getCurrentRoom().roomid;
                // Room switching is offered only after a valid room is set and when there is more
                // than one room to choose from.
                if (roomId <= 0) {
                    return;
                }
                if (mModel.getRoomCount() <=1) {
                    return;
                }
                Intent intent = new Intent(HRLeaveWeekCalendarActivity.this, ChooseRoomActivity.class);
                intent.putExtra("rooms", mModel.getRooms());
                intent.putExtra("roomid", roomId);
                startActivityForResult(intent, Constants.REQUESTCODE_FOR_CHOOSE_BUMEN);
            }
        });

        mLoading = findView(R.id.pb_loading);


        setRightText("按年统计");
        setOnClickRightTextListener(new OnClickRightTextListener() {
            @Override
            public void onClickRightText() {
                Intent intent = new Intent(HRLeaveWeekCalendarActivity.this, HRLeaveReportActivity.class);
                intent.putExtra("rooms", mModel.getRooms());
                startActivity(intent);
            }
        });

        mViewPager = (ViewPager) findView(R.id.viewPager);
        mViewPager.addOnPageChangeListener(new OnPageChangeListenerImpl());
        mFragmentManager = getSupportFragmentManager();
        mFragmentAdapter = new FragmentAdapter(mFragmentManager);

        // Pages appear only after this fetch succeeds, because the adapter is attached in its
        // success callback.
        pullRooID();


    }

    private void pullRooID() {
        mModel.pullRoomId(new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                mLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(OAHttpTaskParam result) {
                mLoading.setVisibility(View.GONE);
                // The first fetched room becomes current before the adapter is set, so the first
                // pages are built for it.
                HRRoom room = mModel.getRooms().list.get(0);
                mModel.setCurrentRoom(room);
                setTitleText(room.roomname);
                mViewPager.setAdapter(mFragmentAdapter);
                // Jumps to the start page, the same position whose month setDateTitle already
                // shows.
                mViewPager.setCurrentItem(500);

                if (mModel.getRoomCount() > 1) {
                    // The down arrow is shown only when there is a room to switch to, matching the
                    // title click guard.
                    getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ico_arrow_down_white), null);
                }
                setRightTextViewVisiable(mModel.getRoomCount() > 0 ? View.VISIBLE : View.GONE);

            }

            @Override
            public void OnError(OAHttpTaskParam result) {
                mLoading.setVisibility(View.GONE);
                // On failure the loading view is hidden and the pager stays without pages.
                UIHelper.ToastMessage(HRLeaveWeekCalendarActivity.this, result.error);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == Constants.REQUESTCODE_FOR_CHOOSE_BUMEN) {
            HRRoom room = (HRRoom) data.getSerializableExtra("room");
            if (room != null) {
                // The title is set even if the same room is picked again. The early return below
                // only skips rebuilding the pages.
                setTitleText(room.roomname);
                if (room.roomid == mModel.getCurrentRoom().roomid) {
                    return;
                }
                mModel.setCurrentRoom(room);
                // With getItemPosition returning POSITION_NONE, this recreates the visible pages
                // with the new current room.
                mFragmentAdapter.notifyDataSetChanged();
            }
        }
    }

    private void refresh() {



    }

    private void setDateTitle(int position) {
        Calendar calendar = CalendarUtils.getSelectWeekCalendar(position);
        // Shifts the date to the Thursday of its Monday-start week (back to Monday, then 3 days on).
        // The month shown is then the month holding most of that week. A Sunday, the week's last
        // day, moves 3 days back, as the week's pages count it.
        calendar.add(Calendar.DATE, DateUtil.daysToMonday(calendar) + 3);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so 1 is added to show January as 1.
        month++;
        String title = year + "年" + month + "月";

        mDateTV.setText(title);
    }


}
