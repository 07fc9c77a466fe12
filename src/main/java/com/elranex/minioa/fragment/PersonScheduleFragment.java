/*
 * Hosts the personal schedule tab. It inflates its layout once in onCreate and puts a freshly
 * built PersonScheduleCalendarFragment into the container. loadCalendar rebuilds that child for
 * the first load, the go-today button and the reload button. Listeners wired there map header and
 * footer clicks to add or edit screens, day taps to day screens, and month changes to the title
 * and go-today button. Loading starts from onResume when isAutoLoadData is set, otherwise from
 * onMyResume, and isFirstLoadData limits that to one load. Results forwarded to
 * onThisActivityResult refresh the calendar.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.SimpleWGPopAdapterItem;
import com.elranex.minioa.entity.person.MonthRecordItem;
import com.elranex.minioa.interfaces.OnPersonMainFragmentCallFun;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.ui.PlanListActivity;
import com.elranex.minioa.ui.ScheduleActivity;
import com.elranex.minioa.ui.SearchSchduleActivity;
import com.elranex.minioa.ui.person.EditQiPanCGActivity;
import com.elranex.minioa.ui.person.MyShareLogActivity;
import com.elranex.minioa.ui.person.QiPanCGActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PersonScheduleFragment extends Fragment {

    /**
     * The month on screen. OnCalendarChangedLis and getToToday replace it, and loadCalendar
     * rebuilds the calendar from it.
     */
    Calendar calendar;
    private FrameLayout mMainView;
    private Context mContext;
    private int mLayoutId = 0;
    /**
     * Request code for the day screens. onThisActivityResult refreshes the calendar on it.
     */
    private int REFRESH = 50;
    private int mThisPageIndex = PersonMainFragment.INDEX_SCHEDULE;
    private boolean isAutoLoadData = false;
    private boolean isFirstLoadData = true;
    private View mReloadView;
    private View mGoToday;

    private OnPersonMainFragmentCallFun mOnPersonMainFragmentCallFun;
    private PersonScheduleCalendarFragment mPersonScheduleCalendarFragment;

    public void setOnPersonMainFragmentCallFun(OnPersonMainFragmentCallFun l) {
        mOnPersonMainFragmentCallFun = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        calendar = Calendar.getInstance();
        // Inflated once here rather than in onCreateView, so every onCreateView call returns this
        // same view.
        mMainView = (FrameLayout) View.inflate(mContext, R.layout.fragment_personschedule, null);

        mGoToday = FuncUtil.findView(mMainView, R.id.gotoday);
        mGoToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getToToday();
            }
        });

        mReloadView = FuncUtil.findView(mMainView, R.id.reloadview);
        mReloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the month last shown and hides the button again. OnLoadFailedLis makes
                // it visible after a failed load.
                loadCalendar(calendar);
                v.setVisibility(View.GONE);
            }
        });
        mLayoutId = R.id.container;
    }

    /**
     * Replaces the calendar with the current moment and rebuilds the child fragment from scratch
     * rather than paging back.
     */
    public void getToToday() {
        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTime(new Date());
        calendar = calendarNow;
        loadCalendar(calendar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mMainView;
    }

    /**
     * Each call removes the previous child and adds a new one with all listeners wired again.
     * commitAllowingStateLoss lets the commit go through even after the host's state has been
     * saved.
     */
    private void loadCalendar(Calendar calendar) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        hideFragment(ft);
        mPersonScheduleCalendarFragment = PersonScheduleCalendarFragment.newInstance(calendar);
        mPersonScheduleCalendarFragment.setOnLoadCalendarDataListener(new OnLoadFailedLis());
        mPersonScheduleCalendarFragment.setOnCalendarChangedListener(new OnCalendarChangedLis());
        mPersonScheduleCalendarFragment.setOnClickDetailOfDayListener(new OnClickDetailOfDayLis());
        mPersonScheduleCalendarFragment.setOnClickNothingOfDayListener(new OnClickNothingOfDayLis());
        // An empty list comes from a month with no kept notes (the seeded tag), so it opens the
        // add screen. Otherwise the existing notes are edited.
        mPersonScheduleCalendarFragment.setOnMonthQPClickListener((month, items) -> {
            if (items.size() == 0) {
                addQP(month);
            } else {
                editQPCG(items);
            }
        });
        mPersonScheduleCalendarFragment.setOnMonthCGClickListener((month, items) -> {
            if (items.size() == 0) {
                addCG(month);
            } else {
                editQPCG(items);
            }

        });

        ft.add(mLayoutId, mPersonScheduleCalendarFragment).commitAllowingStateLoss();
    }

    /**
     * Sorts in place by b52auto ascending. This also reorders the list held in the page's tag. The
     * first item decides the category, title and content, e.g. b52auto values 7 and 3 make the
     * item with 3 "note" and the one with 7 "note2". Any items past the second are not passed on.
     */
    private void editQPCG(ArrayList<MonthRecordItem> items) {
        if (items.size() == 0)
            return;

        int category;
        String ctypeStr;
        if (items.size() > 0) {
            Collections.sort(items, (b50Item, b52Item) -> b50Item.b52auto - b52Item.b52auto);
        }

        MonthRecordItem noteItem = items.get(0);
        category = noteItem.category;
        // Category 2 matches the header notes set in PersonScheduleCalendarFragment, and every
        // other value gets the footer suffix.
        ctypeStr = category == 2 ? "-期盼" : "-成果";

        // Title reads year, 年, month, 月, followed by the suffix.
        String titleTypeName = String.valueOf(noteItem.year) + "年" + noteItem.month + "月";
        Intent intent = new Intent(getActivity(), EditQiPanCGActivity.class);
        PostTransmitModel postTransmitModel = new PostTransmitModel();
        postTransmitModel.isUsePhotoBtn = false;
        postTransmitModel.isUseAtBtn = false;
        postTransmitModel.isUseTitleBtn = false;
        postTransmitModel.isUseMoreBtn = false;
        postTransmitModel.titleTypeName = titleTypeName + ctypeStr;
        // Only a positive id counts as an existing note. addQP and addCG build items with negative
        // ids.
        postTransmitModel.isEdit = noteItem.id > 0;
        postTransmitModel.contentHintText = category == 2 ? "写下你的期盼~~~" : "写下你的成果~~~";
        postTransmitModel.content = noteItem.content;
        intent.putExtra("PostTransmitModel", postTransmitModel);
        intent.putExtra("note", noteItem);
        if (items.size() > 1) {
            MonthRecordItem noteItem2 = items.get(1);
            intent.putExtra("note2", noteItem2);
        }
        // Started from the activity, so the result reaches the activity and must be forwarded to
        // onThisActivityResult with REQUEST_CODE_EDITMONTHNOTE to refresh the calendar.
        getActivity().startActivityForResult(intent, Constants.REQUEST_CODE_EDITMONTHNOTE);
    }

    /**
     * Builds an unsaved header item for the clicked month, category 2 and id -1, and hands it to
     * QiPanCGActivity.onEditNoteClick.
     */
    private void addQP(Date month) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(month);
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to store a 1-12 month.
        int mouth = calendar.get(Calendar.MONTH) + 1;
        MonthRecordItem item = new MonthRecordItem();
        item.category = 2;
        item.year = year;
        item.month = mouth;
        item.id = -1;
        QiPanCGActivity.onEditNoteClick(getActivity(), item);
    }

    /**
     * Same as addQP but for the footer: category 1 and id -2.
     */
    private void addCG(Date month) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(month);
        int year = calendar.get(Calendar.YEAR);
        int mouth = calendar.get(Calendar.MONTH) + 1;
        MonthRecordItem item = new MonthRecordItem();
        item.category = 1;
        item.year = year;
        item.month = mouth;
        item.id = -2;
        QiPanCGActivity.onEditNoteClick(getActivity(), item);
    }

    /**
     * Does nothing before the first load. Otherwise the old child is hidden and removed in the
     * same transaction that adds its replacement.
     */
    private void hideFragment(FragmentTransaction ft) {
        if (mPersonScheduleCalendarFragment != null) {
            ft.hide(mPersonScheduleCalendarFragment);
            ft.remove(mPersonScheduleCalendarFragment);
        }
    }

    /**
     * Compares only year and month against the current date, ignoring the day.
     */
    protected boolean isCurrentMonthMonth(Calendar calendar) {
        Calendar tCalendar = Calendar.getInstance();
        tCalendar.setTime(new Date());
        int month = tCalendar.get(Calendar.MONTH);
        int year = tCalendar.get(Calendar.YEAR);
        int month2 = calendar.get(Calendar.MONTH);
        int year2 = calendar.get(Calendar.YEAR);

        return month2 == month && year == year2;
    }

    /**
     * Returns early unless this tab is the one currently shown by the parent pager, so it never
     * overwrites another tab's title. It needs setOnPersonMainFragmentCallFun to have been called
     * first.
     */
    private void setTitle() {
        if (mOnPersonMainFragmentCallFun.getCurrentViewPagerIndex() != mThisPageIndex)
            return;
        if (calendar == null) {
            mOnPersonMainFragmentCallFun.setTitleText("日程");
        } else {
            String str = calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月";
            mOnPersonMainFragmentCallFun.setTitleText(str);
        }
    }

    /**
     * Ignores anything but RESULT_OK. A calendar must already be loaded, since both refresh
     * branches call it directly.
     */
    public void onThisActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REFRESH) {
            mPersonScheduleCalendarFragment.refresh();
        }
        if (requestCode == Constants.REQUEST_CODE_SEARCHSCHDULE || requestCode == Constants.REQUEST_CODE_MONTHNOTE || requestCode == Constants.REQUEST_CODE_EDITMONTHNOTE) {
            mPersonScheduleCalendarFragment.refresh();
        }

    }

    public void setIsAutoLoadData(boolean t) {
        isAutoLoadData = t;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-load mode: the title is refreshed on every resume, but loadFiratData loads only the
        // first time.
        if (isAutoLoadData) {
            resetView();
            loadFiratData();
        }
    }

    private void loadFiratData() {
        if (isFirstLoadData) {
            loadCalendar(calendar);
            isFirstLoadData = false;
        }
    }

    /**
     * In auto-load mode before the first load, this returns because onResume will load. Otherwise
     * it refreshes the title, and in manual mode it performs the first load once.
     */
    public void onMyResume() {
        if (isAutoLoadData && isFirstLoadData) {
            return;
        } else {
            resetView();
            if (!isAutoLoadData)
                loadFiratData();
        }
    }

    private void resetView() {
        setTitle();
    }

    public View.OnClickListener getTitleClickListener() {
        return mTitleClickListener;
    }

    public View.OnClickListener getOnSchduleManagerClickListener() {
        return OnManagerListener;
    }

    /**
     * Only shows a hint message, and does not change the month.
     */
    private View.OnClickListener mTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UIHelper.ToastMessage(getActivity(), "上下滑动手指可翻月");
        }
    };

    /**
     * Builds a new menu with five entries on each click. Both search entries use
     * REQUEST_CODE_SEARCHSCHDULE and differ only in the "type" extra (0 or 2), so either result
     * refreshes the calendar.
     */
    private View.OnClickListener OnManagerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<SimpleWGPopAdapterItem> list = new ArrayList<>();
            WGPopMenu menu = new WGPopMenu(mContext, 1, 1, false);
            menu.setIsAddBgMask(true);
            int sidePadding = DensityUtil.dip2px(mContext, 5);
            menu.setPadding(sidePadding, 0, sidePadding, 0);
            SimpleWGPopAdapterItem item = new SimpleWGPopAdapterItem("查　　找", view -> {
                menu.dismiss();
                Intent intent = new Intent(getActivity(), SearchSchduleActivity.class);
                intent.putExtra("type", 0);
                getActivity().startActivityForResult(intent, Constants.REQUEST_CODE_SEARCHSCHDULE);
            });
            list.add(item);

            SimpleWGPopAdapterItem item2 = new SimpleWGPopAdapterItem("翻　　月", view -> {
                menu.dismiss();
                UIHelper.ToastMessage(getActivity(), "左右滑动手指可翻月");
            });
            list.add(item2);

            SimpleWGPopAdapterItem item5 = new SimpleWGPopAdapterItem("每年循环", view -> {
                menu.dismiss();
                Intent intent = new Intent(getActivity(), SearchSchduleActivity.class);
                intent.putExtra("type", 2);
                getActivity().startActivityForResult(intent, Constants.REQUEST_CODE_SEARCHSCHDULE);
            });
            list.add(item5);

            SimpleWGPopAdapterItem item4 = new SimpleWGPopAdapterItem("期盼成果", view -> {
                menu.dismiss();
                Intent intent = new Intent(getActivity(), QiPanCGActivity.class);
                // Started without a result code, so returning from this screen does not refresh
                // the calendar.
                getActivity().startActivity(intent);
            });
            list.add(item4);

            SimpleWGPopAdapterItem item6 = new SimpleWGPopAdapterItem("共享日程", view -> {
                menu.dismiss();
                Intent intent = new Intent(getContext(), MyShareLogActivity.class);
                intent.putExtra("title", "我的共享日程");
                intent.putExtra("type", 2);
                // Started from the fragment rather than the activity, and without a result code.
                startActivity(intent);
            });
            list.add(item6);

            menu.setData(list);
            menu.show(v);
        }
    };

    private class OnCalendarChangedLis implements BaseCalendarFragment.OnCalendarChangedListener {
        @Override
        public void onCalendarChanged(int position, Calendar calendar) {
            // Stores the pager's calendar object, so later loads and title updates use the month
            // now on screen.
            PersonScheduleFragment.this.calendar = calendar;
            setTitle();
            boolean isCurrentMonth = isCurrentMonthMonth(calendar);
            // The go-today button is shown only when the visible month is not the current one.
            mGoToday.setVisibility(isCurrentMonth ? View.GONE : View.VISIBLE);
        }
    }

    private class OnClickDetailOfDayLis implements BaseCalendarFragment.OnClickDetailOfDayListener {
        @Override
        public void onClickDetailOfDay(View v, int uid, Date date, List<CalenderItemBaseInfo> infos, int flag) {
            // A day with entries opens its list with the date formatted as year年month月day日. The
            // REFRESH code makes a successful return refresh the calendar.
            Intent intent = new Intent(mContext, PlanListActivity.class);
            intent.putExtra("date", DateUtil.formatDate("yyyy年MM月dd日", date));
            intent.putExtra("uid", uid);
            intent.putExtra("ismyself", true);
            intent.putExtra("isJishi", true);
            intent.putExtra("type", "schedule");
            getActivity().startActivityForResult(intent, REFRESH);
        }
    }

    private class OnClickNothingOfDayLis implements BaseCalendarFragment.OnClickNothingOfDayListener {
        @Override
        public void onClickNothingOfDay(View v, int uid, Date date, int flag) {
            // An empty day opens the schedule screen for that date under the same REFRESH code.
            Intent intent = new Intent(mContext, ScheduleActivity.class);
            intent.putExtra("date", DateUtil.formatDate("yyyy年MM月dd日", date));
            getActivity().startActivityForResult(intent, REFRESH);
        }
    }

    private class OnLoadFailedLis implements BaseCalendarFragment.OnLoadCalendarDataListener {
        @Override
        public void OnFailed(String msg) {
            // On a failed load, the reload button appears, and its click hides it again.
            mReloadView.setVisibility(View.VISIBLE);
        }
    }

}
