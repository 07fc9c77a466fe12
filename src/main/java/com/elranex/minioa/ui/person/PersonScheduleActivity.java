/*
 * Hosts a PersonScheduleFragment in R.id.mfm under a green title bar. A double tap on the title
 * sends the fragment back to today, and a right-side "管理" text button forwards its click to the
 * fragment's schedule-manager listener. Through the callback object the fragment can change the
 * title text and the right button's text and visibility; the other callbacks do nothing. Activity
 * results are forwarded to the fragment, and a tip popup with argument 2 is shown after the views
 * are set up.
 */
package com.elranex.minioa.ui.person;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.elranex.minioa.Event.HandleTouchEvent;
import com.elranex.minioa.R;
import com.elranex.minioa.fragment.PersonMainFragment;
import com.elranex.minioa.fragment.PersonScheduleFragment;
import com.elranex.minioa.interfaces.OnPersonMainFragmentCallFun;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.FuncUtil;

public class PersonScheduleActivity extends BaseActivity2 {
    private PersonScheduleFragment mPersonScheduleFragment;

    public PersonScheduleActivity() {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_schedule);
        iniView();

        FuncUtil.showHPageTipPOp(getContext(),2);

    }

    private void iniView() {
        getTitleBar().setBackgroundColor(Color.parseColor("#55B342"));

        // The fragment is created further down, but the double-tap lambda reads the field only
        // when tapped, so it is already set by then.
        HandleTouchEvent handleTouchEvent = new HandleTouchEvent(getTitleView());
        handleTouchEvent.setOnDoubleClickListener(v -> {
            mPersonScheduleFragment.getToToday();
        });
        mPersonScheduleFragment = new PersonScheduleFragment();
        mPersonScheduleFragment.setIsAutoLoadData(true);
        getSupportFragmentManager().beginTransaction().add(R.id.mfm, mPersonScheduleFragment).commit();

        mPersonScheduleFragment.setOnPersonMainFragmentCallFun(new OnPersonMainFragmentCallFun() {
            @Override
            public void setTitleText(String text) {
                PersonScheduleActivity.this.setTitleText(text);
            }

            @Override
            public void setTitleIcon(int resId) {
            }

            @Override
            public void setReadPoint(int index, boolean isRead) {
            }

            @Override
            public void setToolBarVisible(boolean visible) {

            }

            @Override
            public int getCurrentViewPagerIndex() {
                // Always reports the schedule index, so the fragment treats its page as the
                // current one.
                return PersonMainFragment.INDEX_SCHEDULE;
            }

            @Override
            public void loadTopic() {

            }

            @Override
            public void setRightBtnText(String text) {
                // Lets the fragment rename the right button after the "管理" default set below.
                PersonScheduleActivity.this.setRightText(text);
            }

            @Override
            public void setRightBtnVisible(int visibility) {
                PersonScheduleActivity.this.setRightTextViewVisiable(visibility);
            }
        });
        // Shown with default text now; the fragment can later change or hide it through the
        // callbacks above.
        this.setRightTextViewVisiable(View.VISIBLE);
        this.setRightText("管理");
        this.setOnClickRightTextListener(() -> {
            // The right text view is passed as the clicked view, so the fragment's listener
            // receives the real button.
            mPersonScheduleFragment.getOnSchduleManagerClickListener().onClick(getTitleBar().getRightTextView());
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded whatever the result code; the fragment checks the codes itself.
        mPersonScheduleFragment.onThisActivityResult(requestCode, resultCode, data);
    }
}
