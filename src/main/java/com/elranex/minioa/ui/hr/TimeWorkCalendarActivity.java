/*
 * Shows a month calendar of time-work records for the user id passed as "uid", hosted in a
 * TimeWorkCalendarFragment. onCreate reads the intent, sets mCalendar to the current date, sets
 * the title and the yearly-report button, and then builds the fragment. The fragment fetches
 * "timeworkleave/period" with the team id and uid, and reports month changes, day taps and network
 * results back to four inner listener classes. mCalendar tracks the month on screen. When a child
 * activity returns IsNeedRefresh, the fragment is rebuilt on that same month.
 */
package com.elranex.minioa.ui.hr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.fragment.BaseCalendarFragment;
import com.elranex.minioa.fragment.TimeWorkCalendarFragment;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.model.CalenderMonthModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ToastUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeWorkCalendarActivity extends BaseActivity2 {

    private Context mContext;
    /**
     * Stays 0 when the caller sends no "uid"; the value goes both to the fragment and to the
     * request parameters.
     */
    private int mUid=0;

    private CalenderMonthModel mCalenderMonthModel;
    private Calendar mCalendar;

    private FrameLayout mCalendarFrameLayout;

    private TimeWorkCalendarFragment mTimeWorkCalendarFragment;

    /**
     * The two codes separate returns from the create screen and the day list, but both are handled
     * the same way.
     */
    private static final int REQUEST_CODE_CREATE_NEW = 1;
    private static final int REQUEST_CODE_CREATE_DETAIL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendabce_calendar);

        // initData must come before initView, because setTitle in initView reads mCalendar.
        getIntentData();
        initData();
        initView();
        loadCalendar(mCalendar);
    }

    private void getIntentData() {
        mUid=getIntent().getIntExtra("uid",0);
    }

    private void initData() {
        mContext = this;
        mCalendar = Calendar.getInstance();
        // Adding 0 months leaves the current date unchanged.
        mCalendar.add(Calendar.MONTH, 0);
    }

    private void initView() {
        setTitle(mCalendar);
        mCalendarFrameLayout = (FrameLayout) findView(R.id.fragment_calendar);

        setRightText2ViewVisiable(View.VISIBLE);
        setRightText2("按年统计");
        // The right button opens the yearly leave report with no extras.
        setOnClickRightText2Listener(new BaseActivity2.OnClickRightText2Listener() {
            @Override
            public void onClickRightText2() {
                Intent intent=new Intent(TimeWorkCalendarActivity.this,HRLeaveReportActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setTitle(Calendar cal) {
        // Calendar.MONTH counts from 0, so 1 is added; for example, MONTH 0 in 2024 gives
        // "2024年1月".
        setTitleText(cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月");
    }


    /**
     * Each call builds a fresh fragment rather than refreshing the old one. The previous fragment
     * is hidden and removed in the same transaction that adds the new one. commitAllowingStateLoss
     * lets the commit go through even after the state has been saved.
     */
    private void loadCalendar(Calendar cal) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        hideFragment(transaction);
        mTimeWorkCalendarFragment = TimeWorkCalendarFragment.newInstance(mUid,
                "timeworkleave/period", getMonthTimeWorkRequestParams());
        // The month goes into the fragment's arguments before the fragment is added, so it opens
        // on cal instead of the current month.
        mTimeWorkCalendarFragment.getArguments().putSerializable("currentCal", cal);
        mTimeWorkCalendarFragment.setOnCalendarChangedListener(new OnCalendarChangedLis());
        mTimeWorkCalendarFragment.setOnClickDetailOfDayListener(new OnClickDetailOfDayLis());
        mTimeWorkCalendarFragment.setOnClickNothingOfDayListener(new OnClickNothingOfDayLis());
        mTimeWorkCalendarFragment.setOnGetNetDataListener(new OnGetNetDataLis());

        transaction.add(R.id.fragment_calendar, mTimeWorkCalendarFragment).commitAllowingStateLoss();
    }


    /**
     * On the first load the field is still null, so nothing is removed.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (null != mTimeWorkCalendarFragment) {
            transaction.hide(mTimeWorkCalendarFragment);
            transaction.remove(mTimeWorkCalendarFragment);
        }
    }


    /**
     * The team id comes from the signed-in user's team, and the uid comes from the intent.
     */
    private RequestParams getMonthTimeWorkRequestParams() {
        RequestParams params = new RequestParams();
        params.add("tid",getUsersInfoUtil().getTeam().tid);
        params.add("uid", mUid);
        return params;
    }


    private class OnCalendarChangedLis implements BaseCalendarFragment.OnCalendarChangedListener {
        @Override
        public void onCalendarChanged(int pagePos, Calendar calendar) {
            // Keeps mCalendar in step with paging, so a reload after a child activity returns
            // stays on the month being viewed.
            mCalendar = calendar;
            setTitle(calendar);
        }
    }

    private class OnClickDetailOfDayLis implements BaseCalendarFragment.OnClickDetailOfDayListener {
        @Override
        public void onClickDetailOfDay(View itemView, int pagePos, Date date, List<CalenderItemBaseInfo> list, int pos) {
            // Only the tapped date is passed; TimeWorkListActivity reads it under "date".
            Intent intent=new Intent(mContext,TimeWorkListActivity.class);
            intent.putExtra("date",date);
            startActivityForResult(intent, REQUEST_CODE_CREATE_DETAIL);
        }
    }

    private class OnClickNothingOfDayLis implements BaseCalendarFragment.OnClickNothingOfDayListener {
        @Override
        public void onClickNothingOfDay(View itemView, int pagePos, Date date, int pos) {
            // A tap on an empty day opens the create screen only for administrators or department
            // managers; for anyone else the tap does nothing.
            if (FuncUtil.isAdministratorOfCurrentUser()||FuncUtil.isDepartmentManagerOfCurrentUser()) {
                //跳转
                Intent intent = new Intent(mContext,TimeWorkCreateActivity.class);
                intent.putExtra("ChooseDate", date);
                startActivityForResult(intent, REQUEST_CODE_CREATE_NEW);
            }
        }
    }

    private class OnGetNetDataLis implements BaseCalendarFragment.OnGetNetDataListener {
        @Override
        public void onLoading() {
        }

        @Override
        public CalenderMonthModel onSuccess(String str) {
            // If parsing fails, the error is printed and the previous value of the field is
            // returned instead, which is null before the first successful parse.
            try {
                mCalenderMonthModel = JSON.parseObject(str, CalenderMonthModel.class);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return mCalenderMonthModel;
        }

        @Override
        public void onError(NetError error) {
            ToastUtils.showMessage(mContext, error.message);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed children are ignored, so the data intent is read only after
        // RESULT_OK.
        if (resultCode!=RESULT_OK){
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CREATE_NEW:
                boolean isRefresh=data.getBooleanExtra("IsNeedRefresh",false);
                if (isRefresh){
                    loadCalendar(mCalendar);
                }
                break;

            // TimeWorkListActivity always finishes with RESULT_OK and an IsNeedRefresh flag, so
            // that flag alone decides whether the month reloads.
            case REQUEST_CODE_CREATE_DETAIL:
                boolean isRefresh2=data.getBooleanExtra("IsNeedRefresh",false);
                if (isRefresh2){
                    loadCalendar(mCalendar);
                }
                break;


            default:
                break;
        }
    }

}
