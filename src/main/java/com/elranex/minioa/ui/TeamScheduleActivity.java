/*
 * Hosts a month calendar fragment of team schedule items of type 20 and reacts to its callbacks.
 * Month changes reported by the fragment update the title and the go-to-today button, while
 * jumping to today rebuilds the fragment from scratch. Tapping a day with items opens the day
 * list, and tapping an empty day opens the editor for members with role 3 or above. On return, the
 * fragment is refreshed when the child reports a change.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.fragment.BaseCalendarFragment;
import com.elranex.minioa.fragment.TeamScheduleCalendarFragment;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.ui.todo.AllFmiToDoActivity;
import com.elranex.minioa.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TeamScheduleActivity extends BaseActivity2 {

    private Context mContext;
    private int mUid;
    /**
     * Month currently shown; onCalendarChanged and getToToday keep it in sync, and it is used to
     * build the first fragment.
     */
    private Calendar mCalendar;
    private View mGoToday;
    private TeamScheduleCalendarFragment mScheduleCalendarFragment;
    private FrameLayout mCalendarFrameLayout;


    /**
     * Schedule type passed to the fragment and to both child screens; initData sets it to 20
     * again.
     */
    private int mSchduleType=20;
    private int MAX_COUNT = 4;
    private static final int REQUEST_CODE_CREATE_NEW = 1;
    private static final int REQUEST_CODE_CREATE_DETAIL= 2;

    /**
     * CODE_LIST results carry the IsNeedRefresh flag that TeamSchduleListActivity.finish sets,
     * while CODE_ADD results come back from the editor.
     */
    private int CODE_ADD = 200;
    private int CODE_LIST = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teamschedule);
        initData();
        initView();
        loadCalendar(mCalendar);
    }

    private void initData(){
        mSchduleType = 20;
        mContext=this;
        mCalendar = Calendar.getInstance();
        mCalendar.add(Calendar.MONTH, 0);
    }

    private void initView(){
        setTitle(mCalendar);
        getTitleBar().getTitleView().setOnClickListener(v -> {
            UIHelper.ToastMessage(this,"左右滑动翻月");
        });
        mCalendarFrameLayout = (FrameLayout) findView(R.id.fragment_calendar);

        getTitleBar().getRightBtn().setOnClickListener(v ->{
            Intent intent = new Intent(mContext, AllFmiToDoActivity.class);
            startActivityForResult(intent,Constants.REQUEST_CODE_FOR_CREATEFMITODO);
        });

        mGoToday = findView(R.id.gotoday);
        mGoToday.setOnClickListener(view -> getToToday());
    }


    /**
     * Rebuilds the calendar at the current date instead of paging the existing fragment, and
     * replaces mCalendar with a fresh instance.
     */
    public void getToToday(){
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        this.mCalendar = calendar;
        loadCalendar(calendar);
    }

    private void setTitle(Calendar calendar){
        // Calendar.MONTH is zero-based, so March, stored as 2, is shown as 3月.
        String title= calendar.get(Calendar.YEAR)+"年"+(calendar.get(Calendar.MONTH)+1)+"月-群日程";
        setTitleText(title);
    }

    /**
     * Replaces the calendar fragment in one transaction: the old one is hidden and removed, and a
     * new one is created for the given month with all three listeners attached. The commit
     * tolerates state loss, so it can run after the activity state has been saved.
     */
    private void loadCalendar(Calendar calendar) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        hideFragment(ft);
        mScheduleCalendarFragment =TeamScheduleCalendarFragment.newInstance(calendar,mSchduleType);
        mScheduleCalendarFragment.setOnCalendarChangedListener(new OnCalendarChangedLis());
        mScheduleCalendarFragment.setOnClickDetailOfDayListener(new OnClickDetailOfDayLis());
        mScheduleCalendarFragment.setOnClickNothingOfDayListener(new OnClickNothingOfDayLis());
        ft.add(R.id.fragment_calendar, mScheduleCalendarFragment);

        ft.commitAllowingStateLoss();
    }


    private void hideFragment(FragmentTransaction ft){
        if(mScheduleCalendarFragment!=null){
            ft.hide(mScheduleCalendarFragment);
            ft.remove(mScheduleCalendarFragment);
        }
    }


    /**
     * Compares both month and year with the present moment, so the same month of another year
     * counts as different.
     */
    protected boolean isCurrentMonthMonth(Calendar cal) {
        Calendar curCal = Calendar.getInstance();
        final Date date = new Date();
        curCal.setTime(date);
        int month = curCal.get(Calendar.MONTH);
        int year = curCal.get(Calendar.YEAR);
        int month2 = cal.get(Calendar.MONTH);
        int year2 = cal.get(Calendar.YEAR);
        return month2 == month && year == year2;
    }


    @Override
    public void finish() {
        // Always returns RESULT_OK with an empty intent, whether or not anything changed.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        if (arg1 != RESULT_OK) {
            return;
        }
        // A completed add always refreshes; the day-list and week results refresh only when the
        // child set IsNeedRefresh, which TeamSchduleListActivity sends only together with
        // RESULT_OK.
        if (arg0 == CODE_ADD) {
            mScheduleCalendarFragment.refresh();
        }else if(arg0 == CODE_LIST ){
            boolean isChange = arg2.getBooleanExtra("IsNeedRefresh", false);
            if(isChange){
                mScheduleCalendarFragment.refresh();
            }
        }else if(arg0 == Constants.REQUEST_CODE_FOR_FMIWEEK){
            boolean isChange = arg2.getBooleanExtra("IsNeedRefresh", false);
            if(isChange){
                mScheduleCalendarFragment.refresh();
            }
        }



    }

    private class OnCalendarChangedLis implements BaseCalendarFragment.OnCalendarChangedListener {
        @Override
        public void onCalendarChanged(int changeType, Calendar calendar) {
            TeamScheduleActivity.this.mCalendar = calendar;
            setTitle(calendar);
            boolean ret = isCurrentMonthMonth(calendar);
            // The go-to-today button is hidden only while the displayed month is the current one.
            mGoToday.setVisibility(ret?View.GONE:View.VISIBLE);

        }
    }


    private class OnClickDetailOfDayLis implements BaseCalendarFragment.OnClickDetailOfDayListener{

        @Override
        public void onClickDetailOfDay(View view, int position, Date date,List<CalenderItemBaseInfo> calenderItemBaseInfoList, int current_type) {
            // The day list receives the tapped Date and the schedule type; the item list and
            // position from the fragment are not passed on.
            Intent intent = new Intent(TeamScheduleActivity.this, TeamSchduleListActivity.class);
            intent.putExtra("date", date);
            intent.putExtra("type", mSchduleType);
            startActivityForResult(intent,CODE_LIST);
        }
    }

    private class OnClickNothingOfDayLis implements BaseCalendarFragment.OnClickNothingOfDayListener{
        @Override
        public void onClickNothingOfDay(View view, int position, Date date, int current_type) {
            //普通队员不允许添加日程
            if(getUsersInfoUtil().getMember().role<3) return;
            Intent intent = new Intent(TeamScheduleActivity.this, EditTeamScheduleActivity.class);
            // The editor receives the date as a short date string, while the day list gets a Date
            // object.
            intent.putExtra("date", DateUtil.toShortDateString(date));
            intent.putExtra("type", mSchduleType);
            startActivityForResult(intent,CODE_ADD);
        }
    }


}
