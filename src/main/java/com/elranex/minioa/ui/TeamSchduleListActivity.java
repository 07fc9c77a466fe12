/*
 * Shows one day's team schedule items in a swipeable pager of 1000 day pages, starting from the
 * day passed in the "date" extra. The owner of an item can edit it, stretch it over several days,
 * toggle a monthly reminder or delete it. Three list layouts are recycled across all pages by
 * position modulo three. Each change either launches an editor for a result or posts a request,
 * then reloads all three layouts. The isChange flag records whether anything was modified, so that
 * finish can tell the caller to refresh.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;

import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OATask;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.TeamSchduleListLinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TeamSchduleListActivity extends BaseActivity2 {
    private ViewPager viewPager = null;
    private ViewPagerAdapter viewPagerAdapter = null;
    /**
     * The three list layouts shared by every pager position; refresh and the adapter both index
     * into this list, so its size sets the recycling period.
     */
    private List<TeamSchduleListLinearLayout> viewPageList = null;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
    /**
     * Total page count reported by the adapter; with currentPosition at 500 it leaves 500 pages
     * before the start day and 499 after it.
     */
    private int pageSize = 1000;
    private Date currentDate = null;
    /**
     * Page index that maps to currentDate; getDate measures day offsets from it, so it must stay
     * equal to the page selected in onCreate.
     */
    private int currentPosition = 500;
    /**
     * Set by a successful edit, add, delete, duration or reminder change, and read in finish to
     * decide whether to return a refresh flag.
     */
    private boolean isChange = false;

    /**
     * Item last tapped or long-pressed; setDuration reads its id when the day-count picker
     * returns, so it must be set before loopDays runs.
     */
    private CalenderItemBaseInfo mCurrentCalenderItemBaseInfo;

    private int mSchduleType = 0;

    /**
     * Holds the delete dialog so the asynchronous delete result can switch that same dialog from
     * progress to success or error.
     */
    private GraspAlertDialog dialog;

    /**
     * Request codes for this activity's editor launches; onActivityResult refreshes the lists and
     * sets the change flag for either.
     */
    private int CODE_ADD = 200;
    private int CODE_UPDATE = 201;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_schdule_list);
        // The caller must pass a Date under "date"; it anchors page 500 and is formatted into the
        // title right away.
        currentDate = (Date) getIntent().getSerializableExtra("date");
        mSchduleType = getIntent().getIntExtra("type", 0);

        setTitleText(sdf.format(currentDate));
        viewPager = (ViewPager) findViewById(R.id.planListViewPager);
        viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
        viewPageList = new ArrayList<>();
        TeamSchduleListLinearLayout layout1 = new TeamSchduleListLinearLayout(this, mSchduleType);
        viewPageList.add(layout1);
        TeamSchduleListLinearLayout layout2 = new TeamSchduleListLinearLayout(this, mSchduleType);
        viewPageList.add(layout2);
        TeamSchduleListLinearLayout layout3 = new TeamSchduleListLinearLayout(this, mSchduleType);
        viewPageList.add(layout3);
        // Each listener keeps the layout it was built for, though both menus read the tapped item
        // from the AdapterView they receive.
        layout1.listView.setOnItemClickListener(new ListViewOnItemClickListener(layout1));
        layout2.listView.setOnItemClickListener(new ListViewOnItemClickListener(layout2));
        layout3.listView.setOnItemClickListener(new ListViewOnItemClickListener(layout3));
        layout1.listView.setOnItemLongClickListener(new OnItemLongClickListener(layout1));
        layout2.listView.setOnItemLongClickListener(new OnItemLongClickListener(layout2));
        layout3.listView.setOnItemLongClickListener(new OnItemLongClickListener(layout3));
        viewPagerAdapter = new ViewPagerAdapter();
        viewPager.setAdapter(viewPagerAdapter);
        // Selecting page 500 makes the first shown day equal currentDate; the adapter builds this
        // page and its neighbours through instantiateItem.
        viewPager.setCurrentItem(currentPosition);

        // Only members whose role is above 2 get the add button; the new item defaults to the date
        // of whichever page is showing when it is tapped.
        if(getUsersInfoUtil().getMember().role>2){
            View btn = getTitleBar().getRightBtn();
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TeamSchduleListActivity.this, EditTeamScheduleActivity.class);
                    intent.putExtra("date", DateUtil.toShortDateString(getDate(viewPager.getCurrentItem())));
                    intent.putExtra("type", mSchduleType);
                    startActivityForResult(intent, CODE_ADD);
                }
            });
        }
    }

    /**
     * Asks for confirmation and then calls remindMonth with the given type; the tap menu passes 20
     * here for items of type 21.
     */
    private void confirmCancelRemindMonth(int id, int type) {
        PopStyleDialog dialog = new PopStyleDialog(this);
        dialog.addItemView("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindMonth(id, type);
            }
        });
        dialog.setTipTitle("确定取消每月提醒？");
        dialog.show();
    }

    /**
     * Same confirmation flow as confirmCancelRemindMonth; the tap menu passes 21 here for type-20
     * items lasting at most one day.
     */
    private void confirmRemindMonth(final int id, final int type) {
        PopStyleDialog dialog = new PopStyleDialog(this);
        dialog.addItemView("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remindMonth(id, type);
            }
        });
        dialog.setTipTitle("确定设置每月提醒？");
        dialog.show();
    }

    /**
     * Posts the item id and new type to schedule/settype. A null response becomes a no-network
     * error, and an unsuccessful one passes the server's error text to OnError. On success the
     * flag is set and every page reloads.
     */
    private void remindMonth(final int id, final int type) {
        //请求提交
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("id", id);
                params.add("type", type);
                NetDataBaseEntity rlt = MiniOAAPI.startRequest("schedule/settype", params, NetDataBaseEntity.class);

                if (rlt == null) {
                    return OAHttpTaskParam.CreateErrorParam("没有网络");
                }
                if (rlt.isSuc()) {
                    return new OAHttpTaskParam();
                }
                return OAHttpTaskParam.CreateErrorParam(rlt.error);
            }
        }.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {
            @Override
            public void OnError(OAHttpTaskParam param) {
                UIHelper.ToastMessage(getContext(), param.error);
            }

            @Override
            public void onSuccess(OAHttpTaskParam param) {
                UIHelper.ToastMessage(getContext(), "设置成功");
                isChange = true;
                refresh();
            }
        }).exec();
    }

    /**
     * The picker receives duration minus one and onActivityResult adds one back before saving, so
     * an item lasting 3 days opens the picker at 2, and a returned 4 is saved as 5 days.
     */
    private void loopDays(final CalenderItemBaseInfo calenderItemBaseInfo) {
        int value = (int) calenderItemBaseInfo.duration - 1;
        Intent intent = new Intent(this, LoopDaysActivity.class);
        intent.putExtra("value", value);
        intent.putExtra("title", calenderItemBaseInfo.content);
        startActivityForResult(intent, Constants.REQUEST_CODE_LOOPDAYS);
    }

    /**
     * 删除提示
     */
    private void delConfirm(final CalenderItemBaseInfo data) {
        // The dialog is stored in the field before the warning is shown; confirming turns it into
        // a progress dialog and starts the request, whose callback reuses the same dialog.
        dialog = new GraspAlertDialog(this);
        dialog.showWaringDialog("删除", new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.showProgressDialog("正在删除");
                del(data);

            }
        });
    }

    /**
     * Sends the item id to schedule/del. onPostExecute treats a null response as failure and a
     * null or empty error string as success, in which case it marks the change, reloads all pages
     * and shows the success state.
     */
    private void del(final CalenderItemBaseInfo data) {
        new OATask() {
            @Override
            protected void onPostExecute(Object _rlt) {
                NetDataBaseEntity rlt = (NetDataBaseEntity) _rlt;
                if (rlt == null) {
                    dialog.showErrorDialog("删除失败");
                    return;
                }
                if (StringUtils.IsNullOrEmpty(rlt.error)) {
                    isChange = true;
                    refresh();
                    dialog.showSuccessDialog();

                } else {
                    dialog.showErrorDialog(rlt.error);
                }
            }

            @Override
            public NetDataBaseEntity run() {
                int planID = data.id;
                RequestParams params = new RequestParams();
                params.add("id", planID);
                return MiniOAAPI.startRequest("schedule/del", params, NetDataBaseEntity.class);
            }
        }.exec();
    }

    /**
     * Saves a new day count for the item held in mCurrentCalenderItemBaseInfo. Its id is read
     * once, when the call is made, so a later tap cannot change which item is updated. Errors
     * follow the same null or unsuccessful split as remindMonth; success reloads all pages.
     */
    private void setDuration(final int v) {
        final int id = mCurrentCalenderItemBaseInfo.id;
        new OAHttpTask() {

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("id", id);
                params.add("days", v);
                NetDataBaseEntity rlt = MiniOAAPI.startRequest("schedule/setduration", params, NetDataBaseEntity.class);
                if (rlt == null || !rlt.isSuc()) {
                    if (rlt == null) {
                        return OAHttpTaskParam.CreateErrorParam("没有网络");
                    } else {
                        return OAHttpTaskParam.CreateErrorParam(rlt.error);
                    }
                }
                return new OAHttpTaskParam();
            }
        }
                .setOnOAHttpTaskListener(new OnOAHttpTaskListener() {

                    @Override
                    public void OnStart() {
                        UIHelper.ToastMessage(TeamSchduleListActivity.this, "正在保存...");
                    }

                    @Override
                    public void OnError(OAHttpTaskParam param) {
                        UIHelper.ToastMessage(TeamSchduleListActivity.this, param.error);
                    }

                    @Override
                    public void onSuccess(OAHttpTaskParam param) {
                        UIHelper.ToastMessage(TeamSchduleListActivity.this, "保存成功");
                        refresh();
                    }
                }).exec();
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Results other than RESULT_OK change nothing and are ignored; arg0 is the request code
        // and arg2 the returned data.
        if (arg1 != RESULT_OK) {
            return;
        }
        // The flag is set here, before setDuration runs, so the caller is told to refresh even if
        // the save then fails.
        if (arg0 == Constants.REQUEST_CODE_LOOPDAYS) {
            isChange = true;
            // Adds back the one subtracted in loopDays.
            int value = arg2.getIntExtra("value", 0) + 1;
            setDuration(value);
            return;
        }

        if(arg0==CODE_UPDATE){
            refresh();
            isChange = true;
        }

        if(arg0==CODE_ADD){
            refresh();
            isChange = true;
        }

    }


    private void remindYear(CalenderItemBaseInfo calenderItemBaseInfo) {
    }

    /**
     * Reloads every recycled layout, including off-screen neighbours, so swiping to an adjacent
     * day does not show stale data.
     */
    private void refresh(){
        for(int i=0;i<viewPageList.size();i++){
            viewPageList.get(i).refresh();
        }
    }

    /**
     * Reuses the three layouts for all 1000 positions, because instantiateItem picks the layout at
     * position modulo three. Positions 500, 501 and 502 use layouts 2, 0 and 1, and 503 wraps back
     * to layout 2.
     */
    class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageSize;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the layout itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View view, int position) {
            // 获取要滑动的控件
            TeamSchduleListLinearLayout layout = viewPageList.get((position) % viewPageList.size());
            // A recycled layout may still be attached for another position, and a view can have
            // only one parent, so it is detached before being added again; loadData then replaces
            // its contents with this position's day.
            if (layout.getParent() != null) {
                ((ViewPager) view).removeView(layout);
            }
            layout.loadData(getDate(position));// 根据日期加载当天的列表数据
            ((ViewPager) view).addView(layout);
            return layout;
        }
    }

    // ViewPager页面改变监听器
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        Calendar cal;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {

            // 设置当前显示日期为标题
            Date nextDate = getDate(position);
            // The title follows the selected page's date, while currentDate stays fixed as the
            // anchor for getDate.
            setTitleText(sdf.format(nextDate));
        }

    }

    /**
     * Builds the tap menu for one item. The item is stored as current before the ownership check,
     * and items whose userid differs from the logged-in uid get no menu. Edit and delete always
     * appear. Type 21 loses the multi-day option but offers cancelling the monthly reminder, and
     * the monthly reminder is offered only for type 20 items lasting at most one day.
     */
    class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
        TeamSchduleListLinearLayout mTeamSchduleListLinearLayout;

        public ListViewOnItemClickListener(TeamSchduleListLinearLayout layout) {
            mTeamSchduleListLinearLayout = layout;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final CalenderItemBaseInfo data = (CalenderItemBaseInfo) parent.getAdapter().getItem(position);
            mCurrentCalenderItemBaseInfo = data;
            if (data.userid != getUsersInfoUtil().getUserInfo().uid) {
                return;
            }
            PopStyleDialog dialog = new PopStyleDialog(TeamSchduleListActivity.this);
            dialog.addItemView("编辑", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(TeamSchduleListActivity.this, EditTeamScheduleActivity.class);
                    intent.putExtra("info", data);
                    startActivityForResult(intent, CODE_UPDATE);
                }
            });
            if (data.type != 21) {
                dialog.addItemView("连续多天", new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        loopDays(data);
                    }
                });
            }

            if (data.type == 21) {
                dialog.addItemView("取消每月提醒", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmCancelRemindMonth(data.id, 20);
                    }
                });
            }


            // For example, a type-20 item with duration 2 gets the multi-day option but no monthly
            // one, while the same item with duration 1 gets both.
            if (data.type == 20 && data.duration <= 1) {
                dialog.addItemView("每月提醒", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmRemindMonth(data.id, 21);
                    }
                });
            }


            dialog.addHighlightItemView("删除", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    delConfirm(data);
                }
            });
            dialog.setTitle(data.content);
            dialog.show();
        }
    }

    /**
     * Long-press version of the item menu: it makes the same ownership check, but it always offers
     * edit, multi-day and delete and never the monthly reminder options, whatever the item type.
     */
    class OnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        TeamSchduleListLinearLayout mTeamSchduleListLinearLayout;

        public OnItemLongClickListener(TeamSchduleListLinearLayout layout) {
            mTeamSchduleListLinearLayout = layout;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            final CalenderItemBaseInfo data = (CalenderItemBaseInfo) parent.getAdapter().getItem(position);
            mCurrentCalenderItemBaseInfo = data;
            if (data.userid != getUsersInfoUtil().getUserInfo().uid) {
                // Returning false leaves the long press unconsumed for items the user does not
                // own; returning true below marks it handled.
                return false;
            }
            PopStyleDialog dialog = new PopStyleDialog(TeamSchduleListActivity.this);
            dialog.addItemView("编辑", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(TeamSchduleListActivity.this, EditTeamScheduleActivity.class);
                    intent.putExtra("info", data);
                    startActivityForResult(intent, CODE_UPDATE);
                }
            });
            dialog.addItemView("连续多天", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    loopDays(data);
                }
            });
            dialog.addHighlightItemView("删除", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    delConfirm(data);
                }
            });
            dialog.setTitle(data.content);
            dialog.show();
            return true;
        }
    }

    // 根据当前显示的页数获取日期
    private Date getDate(int position) {
        // Turns a page index into a day offset from the anchor: page 500 gives offset 0 and
        // currentDate, page 502 gives offset 2, and page 497 gives offset -3.
        return DateUtil.nextDay(currentDate, position - currentPosition);
    }

    @Override
    public void finish() {
        // A result is set only when something changed; otherwise the caller gets the default
        // non-OK result, which TeamScheduleActivity ignores without refreshing.
        if (isChange) {
            Intent intent = new Intent();
            intent.putExtra("IsNeedRefresh", isChange);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }
}
