/*
 * Lists the sign-in records for the id passed as the "sid" extra. loadData sends that id, the
 * current team id and checktype 1 to "statuses/getbbschecklist" through an OAHttpTask. run() keeps
 * the parsed response in the task's own field. onPostExecute then swaps mDataList for the response
 * list, refreshes MyAdapter and shows the empty tip when there are no rows. It also appends the
 * row count to the title. MyAdapter reads mDataList on every call, so replacing the field and
 * notifying the adapter is how the list updates.
 */
package com.elranex.minioa.ui.rwx;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.rwx.RwxSign;
import com.elranex.minioa.entity.rwx.RwxSignData;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class SignListActivity extends BaseActivity2 {

    private CustomListView listview;
    private TextView tip;
    private ProgressBar loading;
    private MyAdapter mMyAdapter;
    /**
     * Starts empty so the adapter can draw before the first response. A response without a list
     * can set it to null, which getCount treats as zero rows.
     */
    private List<RwxSign> mDataList = new ArrayList<RwxSign>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_list);
        iniView();
    }

    private void assignViews() {
        listview = (CustomListView) findViewById(R.id.listview);
        loading = (ProgressBar) findViewById(R.id.loading);
        tip = (TextView) findViewById(R.id.tip);
    }

    private void iniView() {
        setTitleText("签到统计");
        assignViews();
        mMyAdapter = new MyAdapter();
        listview.setAdapter(mMyAdapter);
        loadData();
    }

    private void loadData() {
        // A missing extra falls back to 0, which is sent to the server unchanged.
        final int sid = getIntent().getIntExtra("sid", 0);
        new OAHttpTask() {
            RwxSignData signData;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("sid", sid);
                params.add("tid", getUsersInfoUtil().getTeam().tid);
                params.add("checktype", 1);
                signData = MiniOAAPI.startRequest("statuses/getbbschecklist", params, RwxSignData.class);
                // A null result means nothing was parsed, and it is reported with the fixed
                // network-error text.
                if (signData == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }

                // An OAHttpTaskParam built with no arguments marks success. On a server failure,
                // the response's own error text becomes the toast shown in onPostExecute.
                if (signData.isSuc()) {
                    return new OAHttpTaskParam();
                }
                return OAHttpTaskParam.CreateErrorParam(signData.error);
            }

            @Override
            protected void onPreExecute() {
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {
                // The spinner is hidden on both the success and the error path.
                loading.setVisibility(View.GONE);
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(SignListActivity.this, param.error);
                } else {
                    // The field is replaced, not copied into, so the adapter sees the response's
                    // list directly.
                    mDataList = signData.list;
                    mMyAdapter.notifyDataSetChanged();
                    // The empty tip is updated only on success; after an error it keeps its
                    // previous state.
                    tip.setVisibility(mMyAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                }
                // The title is recomputed after either outcome. For example, 5 rows give
                // "签到统计(5)", while 0 rows give the bare title. After an error the count reflects
                // whatever data was already loaded.
                int count = mMyAdapter.getCount();
                String title = "签到统计" + (count > 0 ? "(" + count + ")" : "");
                setTitleText(title);
            }
        }.exec();
    }


    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a null list assigned from a response.
            return mDataList == null ? 0 : mDataList.size();
        }

        @Override
        public RwxSign getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows: a holder is created only when a row is first inflated, and its
         * constructor stores it in the view's tag, so reused rows get it back through getTag. Each
         * row shows the person's name and the check date formatted by DateUtil.formatDate2Chinese.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(SignListActivity.this, R.layout.item_rwx_sign, null);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }
            RwxSign data = getItem(position);
            holder.name.setText(data.truename);
            holder.date.setText(DateUtil.formatDate2Chinese(data.checkdate));
            return convertView;
        }

    }

    private class Holder {

        public TextView name;
        public TextView date;

        public Holder(View view) {
            name = findView(view, R.id.name);
            date = findView(view, R.id.date);
            // This tag is what getView reads back when a row view is recycled.
            view.setTag(this);
        }
    }

}
