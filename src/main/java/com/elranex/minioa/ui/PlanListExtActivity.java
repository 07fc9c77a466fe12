/*
 * Shows a month calendar fragment above a row of radio-button tabs, and each tab opens another
 * screen when the finger lifts. loadCalendar builds the calendar fragment on create. It rebuilds
 * it whenever a day screen started with request code REFRESH comes back with RESULT_OK, and each
 * rebuild replaces the earlier fragment in the same container. The fragment reports month changes
 * through a listener, which stores the new Calendar in the shared calendar field and updates the
 * title, so a later rebuild opens on the last month shown. Tapping a day with entries opens a list
 * screen; tapping an empty day opens a schedule screen.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.elranex.minioa.R;
import com.elranex.minioa.fragment.BaseCalendarFragment;
import com.elranex.minioa.fragment.PersonScheduleCalendarFragment;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.ui.life.LifeActivity;
import com.elranex.minioa.ui.todo.CheckTodoActivity;
import com.elranex.minioa.util.DateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlanListExtActivity extends BaseActivity2 {

    private RadioButton mTodoBtn;
    private RadioButton mRiJiBtn;
    private RadioButton mTouXuBtn;
    private RadioButton mLifeBtn;
    /**
     * The fragment now in the container; hideFragment reads it to drop the old instance before
     * loadCalendar installs a new one.
     */
    private PersonScheduleCalendarFragment mPersonScheduleCalendarFragment;


    /**
     * Month currently shown: set to now on create, replaced by the calendar-changed listener, and
     * passed to every rebuild.
     */
    Calendar calendar;
    int uid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_ext);
        initView();
        calendar = Calendar.getInstance();
        // After a restore the fragment manager has already re-added the old fragment, so it is
        // looked up here so that loadCalendar's hideFragment removes it and the container does not
        // hold two calendars.
        if (savedInstanceState != null) {
            mPersonScheduleCalendarFragment = (PersonScheduleCalendarFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_calendar);
        }
        loadCalendar(calendar);
    }

    /**
     * Replaces any current calendar with a new fragment for the given month and wires its three
     * listeners, all in one transaction; commitAllowingStateLoss does not throw if the activity
     * state was already saved, but then the change can be lost on restore.
     */
    private void loadCalendar(Calendar calendar) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragment(transaction);
        mPersonScheduleCalendarFragment = PersonScheduleCalendarFragment.newInstance(calendar);
        mPersonScheduleCalendarFragment.setOnCalendarChangedListener(new OnCalendarChangedLis());
        mPersonScheduleCalendarFragment.setOnClickDetailOfDayListener(new OnClickDetailOfDayLis());
        mPersonScheduleCalendarFragment.setOnClickNothingOfDayListener(new OnClickNothingOfDayLis());
        transaction.add(R.id.fragment_calendar, mPersonScheduleCalendarFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Queues hide and remove of the tracked fragment on the caller's transaction; on first load
     * the field is null and nothing is queued.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (mPersonScheduleCalendarFragment != null) {
            transaction.hide(mPersonScheduleCalendarFragment);
            transaction.remove(mPersonScheduleCalendarFragment);
        }
    }

    /**
     * Binds the four tabs; each touch handler returns true, so it consumes the whole gesture and
     * the RadioButton itself never toggles, and it starts its screen only on ACTION_UP.
     */
    private void initView() {
        mRiJiBtn = (RadioButton)findViewById(R.id.main_tab_jishi);
        mRiJiBtn.setOnTouchListener(new OnTouchListenerJishiImp());
        mTodoBtn = (RadioButton)findViewById(R.id.main_tab_todo);
        mTodoBtn.setOnTouchListener(new OnTouchListenerLishiImp());
        mTouXuBtn= (RadioButton)findViewById(R.id.main_tab_touxu);
        mTouXuBtn.setOnTouchListener(new OnTouchListenerTouXuImp());
        mLifeBtn= (RadioButton)findView(R.id.main_tab_life);
        mLifeBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(PlanListExtActivity.this, LifeActivity.class);
                    startActivity(intent);
                }
                return true;
            }
        });
        mTodoBtn.setVisibility(View.VISIBLE);
    }


    /**
     * Adds 1 because Calendar.MONTH is zero-based: a month field of 0 yields "1月" after the year.
     */
    private void setTitle(Calendar calendar) {
        String s = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月";
        setTitleText(s);
    }


    /**
     * Request code for both day-click launches; onActivityResult reloads the calendar only for
     * this code with RESULT_OK, so a cancelled screen leaves the calendar as it was.
     */
    static int REFRESH = 50;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REFRESH) {
                loadCalendar(calendar);
            }
        }
    }


    /**
     * Keeps the activity's calendar in step with the month the fragment shows; the type argument
     * is not used.
     */
    private class OnCalendarChangedLis implements BaseCalendarFragment.OnCalendarChangedListener {

        @Override
        public void onCalendarChanged(int type, Calendar calendar) {
            PlanListExtActivity.this.calendar = calendar;
            setTitle(PlanListExtActivity.this.calendar);
        }
    }

    class OnTouchListenerJishiImp implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                Intent intent = new Intent(PlanListExtActivity.this, JishiActivity.class);
                startActivity(intent);
            }
            return true;
        }

    }

    class OnTouchListenerLishiImp implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                Intent intent = new Intent(PlanListExtActivity.this, CheckTodoActivity.class);
                startActivity(intent);
            }
            return true;
        }

    }

    class OnTouchListenerTouXuImp implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                Intent intent = new Intent(PlanListExtActivity.this, WeixiaoActivity.class);
                startActivity(intent);
            }
            return true;
        }

    }
    /**
     * Opens the day's list screen with the date as "yyyy年MM月dd日" text, the fragment's id as uid
     * and fixed flags; it is started for REFRESH so an OK result rebuilds the calendar.
     */
    private class OnClickDetailOfDayLis implements BaseCalendarFragment.OnClickDetailOfDayListener {

        @Override
        public void onClickDetailOfDay(View v, int id, Date date, List<CalenderItemBaseInfo> datas, int type) {
            Intent intent = new Intent(PlanListExtActivity.this, PlanListActivity.class);// 进入行程列表
            intent.putExtra("date", DateUtil.formatDate("yyyy年MM月dd日", date));
            intent.putExtra("uid", id);
            intent.putExtra("ismyself", true);
            intent.putExtra("isJishi", true);
            intent.putExtra("type", "schedule");
            startActivityForResult(intent, REFRESH);
        }
    }

    /**
     * For a day with no entries, passes only the formatted date on; id and status are dropped.
     */
    private class OnClickNothingOfDayLis implements BaseCalendarFragment.OnClickNothingOfDayListener {

        @Override
        public void onClickNothingOfDay(View v, int id, Date date, int status) {

            Intent intent = new Intent(PlanListExtActivity.this, ScheduleActivity.class);
            intent.putExtra("date", DateUtil.formatDate("yyyy年MM月dd日", date));
            startActivityForResult(intent, REFRESH);

        }
    }
}
