/*
 * Lists per-day check-in counts fetched page by page from person/clockeddaydistribution. onCreate
 * builds the list and loads page 1, and each load-more raises mPage and calls loadData again.
 * loadData's background run fetches that page, and its onPostExecute appends the items to mData
 * for DistributionAdapter. The adapter labels each row with month and day, adding the year only
 * where it differs from the row above.
 */
package com.elranex.minioa.ui.todo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.TodoTJData;
import com.elranex.minioa.entity.TodoTJItem;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.ArrayList;
import java.util.List;

/*

统计

 */
public class TodoDayDistributionActivity extends BaseActivity2 {
    private View mLoading;
    private View mTip;
    private CustomListView mListView;
    /**
     * Items from every loaded page, in the order the server returned them; the adapter reads this
     * list directly.
     */
    private List<TodoTJItem> mData = new ArrayList<TodoTJItem>();
    /**
     * Page index sent as pageindex; it rises on load-more and drops back by one when a later page
     * fails.
     */
    private int mPage = 1;
    private DistributionAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_day_distribution);
        iniView();
        loadData();
    }

    private void iniView() {
        setTitleText("每日统计");
        mLoading = findView(R.id.pb_loading);
        mListView = (CustomListView) findView(R.id.listview);
        mTip = findView(R.id.tip);
        mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                mPage++;
                loadData();

            }
        });

        mAdapter = new DistributionAdapter();
        mListView.setAdapter(mAdapter);
    }

    private void loadData() {
        new OAHttpTask() {
            TodoTJData data;

            @Override
            protected void onPreExecute() {

                // The full-screen spinner is shown only for the first page; later pages rely on
                // the list's load-more footer.
                if (mPage == 1) {
                    mLoading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onPostExecute(Object param) {

                mLoading.setVisibility(View.GONE);
                // The footer is reset whether the request succeeded or failed.
                mListView.onLoadMoreComplete();
                OAHttpTaskParam params = (OAHttpTaskParam) param;
                if (params.code == OnOAHttpTaskListener.STATE_ERROR) {
                    // A failed load-more asks for the same page next time.
                    if (mPage > 1)
                        mPage--;
                    UIHelper.ToastMessage(TodoDayDistributionActivity.this,
                            params.error);
                } else {

                    // Items are appended, so the adapter shows every page loaded so far; the tip
                    // appears only if nothing at all has loaded.
                    mData.addAll(data.list);
                    mAdapter.notifyDataSetChanged();
                    mTip.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                }

            }

            @Override
            public OAHttpTaskParam run() {

                RequestParams params = new RequestParams();
                // Only the page index is sent; the request carries no team, date or page-size
                // parameters.
                params.add("pageindex", mPage);

                TodoTJData member = MiniOAAPI.startRequest(
                        "person/clockeddaydistribution",
                        params, TodoTJData.class);

                // data is assigned before the checks, but onPostExecute reads it only on the
                // success path, where it is non-null.
                data = member;

                if (member == null) {
                    return OAHttpTaskParam.CreateErrorParam("没有网络");
                }

                if (!data.isSuc()) {
                    return OAHttpTaskParam.CreateErrorParam(data.error);
                }

                return new OAHttpTaskParam();
            }
        }.exec();
    }

    public class DistributionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public TodoTJItem getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and its child views are looked up again on every
            // bind.
            LinearLayout holder = (LinearLayout) convertView;

            if (holder == null) {
                holder = (LinearLayout) View.inflate(
                        TodoDayDistributionActivity.this,
                        R.layout.bbsdistributkion_item_2, null);
            }

            TextView dateText = (TextView) holder.findViewById(R.id.tvDate);
            TextView numberTextView = (TextView) holder
                    .findViewById(R.id.number);

            TodoTJItem item = getItem(position);
            int year = item.year;
            int month = item.month;
            int day = item.day;
            int count = item.count;

            // Rows show month and day. The first row, and any row whose year differs from the
            // previous row's, also show the year. For example, if row 5 falls in a later year than
            // row 4, row 5 includes 年 before the month, while a row 6 in the same year as row 5
            // returns to the short form.
            String text = month + "月" + day + "日";

            if (position == 0) {
                text = year + "年" + month + "月" + day + "日";
            } else {
                TodoTJItem lastDistribution = getItem(position - 1);
                if (lastDistribution.year != year) {
                    text = year + "年" + month + "月" + day + "日";
                }
            }

            dateText.setText(text);
            numberTextView.setText(String.valueOf(count));

            return holder;
        }

    }
}
