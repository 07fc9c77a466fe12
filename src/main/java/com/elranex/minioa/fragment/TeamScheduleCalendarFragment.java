/*
 * Shows a team schedule calendar built on BaseCalendarFragment, paged vertically month by month.
 * newInstance packs the calendar into the fragment's arguments, with request parameters for the
 * current user's team: uid 0, the given type and the schedule period API name. The constructor
 * sets five items per child view and the startdate/enddate keys. The page adapter builds each page
 * with instantiateItemView. The page listener shifts the shared calendar by one month in the
 * direction of the swipe before reporting the change.
 */
package com.elranex.minioa.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.elranex.minioa.adapter.VPagerAdapter;
import com.elranex.minioa.dao.APIUrl;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.widget.VerticalViewPager;

import java.util.Calendar;

public class TeamScheduleCalendarFragment extends BaseCalendarFragment {

    private PersonPagerAdapter mPersonPagerAdapter;
    private VerticalViewPager myViewPager;

    public static TeamScheduleCalendarFragment newInstance(Calendar calendar, int type) {
        RequestParams params = new RequestParams();
        params.add("uid", 0);
        // Requires a current user with a team, since the team id is read here from the stored user
        // info.
        params.add("teamid", UIHelper.getUsersInfoUtil().getTeam().tid);
        params.add("type", type);
        params.add("apiName", APIUrl.getSchedule_Period());

        TeamScheduleCalendarFragment fragment = new TeamScheduleCalendarFragment();
        fragment.setArguments(bundleData(0, "schedule/period", calendar, params));
        return fragment;
    }

    public TeamScheduleCalendarFragment() {
        // Assigned in the constructor, so they are set before any lifecycle callback runs.
        MAX_PER_CHILD_VIEW_COUNT = 5;
        mStartDateKey = "startdate";
        mendDateKey = "enddate";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void setItemViewBG(View itemView) {
        itemView.setBackgroundColor(Color.WHITE);
    }


    @Override
    protected void initData() {
        mPersonPagerAdapter = new PersonPagerAdapter();
        super.initData();
    }

    @Override
    protected int getQPCGVisible() {
        return View.GONE;
    }

    protected class PersonPagerAdapter extends VPagerAdapter {

        @Override
        public int getCount() {
            // The page count comes from the inherited mTotalPage.
            return mTotalPage;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup arg0, final int position) {
            return instantiateItemView(arg0, position);
        }

        @Override
        public void destroyItem(ViewGroup arg0, int arg1, Object arg2) {
        }

    }

    protected class OnPageChangeListener implements VerticalViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Only the direction counts: going from page 5 to page 6 adds one month, and going
            // back to 4 subtracts one. currentPage is updated after onCalendarChanged, so the
            // comparison uses the previous page.
            if (position < currentPage) {
                calendar.add(Calendar.MONTH, -1);
            }
            if (position > currentPage) {
                calendar.add(Calendar.MONTH, 1);
            }
            onCalendarChanged(position, calendar);
            currentPage = position;
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

}
