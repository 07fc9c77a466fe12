/*
 * Shows a paged list of posts limited to one fixed topic, each drawn with its own item layout. It
 * can also build a list header holding a nested list, two buttons that open ranking and count
 * screens, and a container for a chart of per-month counts fetched for the user's team.
 * loadTodoDisData fetches those counts in a background task, stores them in the shared
 * distribution list and then calls bindDetail. bindDetail draws into the container that
 * iniTodoDistributionHeader assigns, so the header has to be built before the chart is bound.
 */
package com.elranex.minioa.widget.StatusList;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.TodoDistribution;
import com.elranex.minioa.entity.TodoDistributionList;
import com.elranex.minioa.entity.todo.PublicTodoItem;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.todo.TodoChampionRankingActivity;
import com.elranex.minioa.ui.todo.TodoCheckCountOrderActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.TodoChartView;

import java.util.ArrayList;
import java.util.List;

public class CheckTodoShareStatusLayout2 extends StatusListLinerlayout {

    //员工任务排查专用话题ID
    public static int CHECK_TODO_SHARE_TOPIC = 310;

    public List<PublicTodoItem> mDataList = new ArrayList<>();
    private List<TodoDistribution> mTodoDistritionList = new ArrayList<>();
    private ListView mTodoDistributionListView;
    /**
     * Container the chart draws into. It is assigned only in iniTodoDistributionHeader, so
     * bindDetail depends on that having run.
     */
    private LinearLayout mTodoDistritionLayout;
    private TodoDistritionAdapter mTodoDistritionAdapter;

    public CheckTodoShareStatusLayout2(Context context) {
        super(context);
        setEmptyContentTipText("");
    }

    /**
     * Inflates the header, wires its touch handling and buttons, keeps the chart container and
     * adds the header to the outer list. Each call inflates and adds another header.
     */
    private void iniTodoDistributionHeader() {
        View headerview = View.inflate(getContext(), R.layout.view_todoshare_header, null);
        mTodoDistributionListView = (ListView) FuncUtil.findView(headerview, R.id.listview);

        // The inner list sits inside the scrolling outer list. On press it asks the outer list not
        // to intercept, so the inner list can scroll, and on release it lets the outer list
        // intercept again. Returning false leaves the event to the inner list's own handling.
        mTodoDistributionListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //通知父类不要拦截
                        contentListView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        //放手的时候通知父类可以拦截了
                        contentListView.requestDisallowInterceptTouchEvent(false);
                        break;
                }
                return false;
            }
        });

        // The premonth button opens the count-order screen through goTJ.
        View v = FuncUtil.findView(headerview, R.id.premonth);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goTJ();
            }
        });

        // The lastthree button opens the champion ranking screen directly.
        View v2 = FuncUtil.findView(headerview, R.id.lastthree);
        v2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TodoChampionRankingActivity.class);
                getContext().startActivity(intent);
            }
        });

        mTodoDistritionLayout = (LinearLayout) FuncUtil.findView(headerview, R.id.dis);
        contentListView.addHeaderView(headerview);
    }

    @Override
    protected JSON invokeMethod() {
        return MiniOAAPI.Statuses_BlogList(category, "", page, pageCount, 0, context, isLoadFromCache,
                CHECK_TODO_SHARE_TOPIC, 0, 0, "", "", Category.TopStatus.all, Category.LevelStatus.all, 0, null, 0);
    }

    private void goTJ() {
        Intent intent = new Intent(getContext(), TodoCheckCountOrderActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    public void setCustomListViewAdapter() {
        this.listViewAdapter = new MyAdapter();
        this.contentListView.setAdapter(this.listViewAdapter);
    }

    /**
     * run() posts the team id and keeps the returned list in rs. A null reply becomes a network
     * error and a failed reply carries the server's error text. On either error onPostExecute
     * returns early, so the old list and chart stay as they are.
     */
    private void loadTodoDisData() {
        new OAHttpTask() {
            List<TodoDistribution> rs;
            int max = 9;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("teamid", getUsersInfoUtil().getTeam().tid);
                TodoDistributionList postRs = MiniOAAPI.startRequest("person/clockeddistribution", params, TodoDistributionList.class);
                if (postRs == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                if (!postRs.isSuc()) {
                    return OAHttpTaskParam.CreateErrorParam(postRs.error);
                }
                rs = postRs.list;
                return new OAHttpTaskParam();
            }

            @Override
            protected void onPostExecute(Object obj) {
                OAHttpTaskParam taskParam = (OAHttpTaskParam) obj;
                if (taskParam.code == OnOAHttpTaskListener.STATE_ERROR) {
                    return;
                }

                // On success the fetched list replaces the shared field, and the chart is rebuilt
                // from it.
                CheckTodoShareStatusLayout2.this.mTodoDistritionList = rs;
                bindDetail();
            }
        }.exec();
    }

    private void bindDetail() {
        // Builds a new chart each time from the current list into the header container, with fixed
        // gray colours.
        TodoChartView om = new TodoChartView(getContext(), mTodoDistritionLayout, mTodoDistritionList);
        om.setColor(Color.GRAY, Color.parseColor("#C4C4C4"), Color.GRAY, Color.GRAY);
        om.loadView();
    }

    /**
     * Reads mTodoDistritionList directly, so a replaced list is picked up on the next count or
     * redraw.
     */
    private class TodoDistritionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTodoDistritionList.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TodoHolder holder = null;
            if (view == null) {
                view = View.inflate(getContext(), R.layout.item_todomonth_distrition, null);
                holder = new TodoHolder(view);
            } else {
                holder = (TodoHolder) view.getTag();
            }
            final TodoDistribution distribution = getItem(i);
            // Shows the year followed by 年 and the month followed by 月.
            holder.date.setText(String.valueOf(distribution.year) + "年" + distribution.month + "月");
            // The count is converted to a string because TextView.setText(int) would treat the
            // number as a resource id.
            holder.count.setText(String.valueOf(distribution.count));
            return view;
        }

        @Override
        public TodoDistribution getItem(int i) {
            return mTodoDistritionList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

    }

    private class TodoHolder {
        public TextView date;
        public TextView count;

        public TodoHolder(View v) {
            date = (TextView) FuncUtil.findView(v, R.id.date);
            count = (TextView) FuncUtil.findView(v, R.id.count);
            v.setTag(this);
        }
    }

    public class MyAdapter extends ListViewAdapter {

        @Override
        protected int getItemSrouceId(int position) {
            // Every post row uses the dedicated check-share item layout.
            return R.layout.item_statuse_checktodoshare;
        }
    }

}
