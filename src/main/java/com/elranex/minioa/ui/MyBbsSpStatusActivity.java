/*
 * Lists the current user's service-package status, fetched from "grasp/getmybbsspstatus". iniView
 * adds a header row built from the same item layout as the data rows, filled with the column
 * titles, and attaches an adapter that starts out empty. loadData then runs an OAHttpTask: its run
 * step fetches and checks the data, and its onPostExecute step either shows the error as a toast
 * or passes the list to the adapter. Holder keeps the text views of one row and stores itself as
 * that view's tag, so a recycled row reuses it.
 */
package com.elranex.minioa.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.MyBbsSpStatusItem;
import com.elranex.minioa.model.MyBbsSpStatusItemList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.ArrayList;

public class MyBbsSpStatusActivity extends BaseActivity2 {
    private CustomListView mListView;
    private View mEmptyView;
    private MyListAdapter mMyListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_bbs_sp_status);

        iniView();

        loadData();
    }

    private void iniView() {
        setTitleText("服务包状态");

        mListView = (CustomListView) findView(R.id.mListView);

        mEmptyView = findView(R.id.empty);

        // Because the header uses the item layout, its column titles line up with the values in
        // the data rows below.
        View view = LayoutInflater.from(this).inflate(R.layout.mybbsspstatusitemview, null, false);
        Holder holder = new Holder(view);
        holder.stype.setText("类型");
        holder.spcount.setText("剩余量");
        holder.validate.setText("有效日期");
        holder.usecount.setText("已使用量");

        mListView.addHeaderView(view);

        mMyListAdapter = new MyListAdapter();
        mListView.setAdapter(mMyListAdapter);
    }

    private void loadData() {
        showLoading();

        new OAHttpTask() {
            // Written in run and read in onPostExecute; onPostExecute reads it only when run
            // returned no error, which is the only case where it is non-null and successful.
            private MyBbsSpStatusItemList data;

            @Override
            public OAHttpTaskParam run() {
                data = MiniOAAPI.startRequest("grasp/getmybbsspstatus", new RequestParams(),
                        MyBbsSpStatusItemList.class);
                if (data == null) {
                    // A null reply becomes the fixed "网络错误" message.
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }

                if (!data.isSuc()) {
                    // A reply the server marked as failed shows the server's own error text.
                    return OAHttpTaskParam.CreateErrorParam(data.error);
                }

                // A plain OAHttpTaskParam means success, because onPostExecute only checks code
                // against STATE_ERROR.
                return new OAHttpTaskParam();
            }

            @Override
            protected void onPostExecute(Object result) {
                hideLoading();
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(MyBbsSpStatusActivity.this,
                            param.error);
                    return;
                }

                // An empty list shows the empty view while the header row stays in the list.
                mEmptyView.setVisibility(data.list.size() == 0 ? View.VISIBLE : View.GONE);

                mMyListAdapter.setData(data.list);
            }
        }.exec();
    }

    /**
     * Also used for the header view, which gets tagged with its own Holder as well.
     */
    class Holder {
        TextView stype;
        TextView spcount;
        TextView validate;
        TextView usecount;
        TextView comment;

        public Holder(View view) {
            stype = (TextView) findView(view, R.id.stype);
            spcount = (TextView) findView(view, R.id.spcount);
            validate = (TextView) findView(view, R.id.validate);
            usecount = (TextView) findView(view, R.id.usecount);
            comment = (TextView) findView(view, R.id.comment);
            // The tag lets getView fetch this Holder again when a row view is recycled.
            view.setTag(this);
        }
    }

    private class MyListAdapter extends BaseAdapter {

        private ArrayList<MyBbsSpStatusItem> list = null;

        public void setData(ArrayList<MyBbsSpStatusItem> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 0 before setData is called, so the list shows only the header while loading.
            return list == null ? 0 : list.size();
        }

        @Override
        public MyBbsSpStatusItem getItem(int position) {
            // A ListView with a header view shifts the position it passes in, so 0 here is the
            // first data item, not the header.
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            Holder holder = null;

            if (v == null) {
                v = LayoutInflater.from(MyBbsSpStatusActivity.this).inflate(R.layout.mybbsspstatusitemview, null, false);
                holder = new Holder(v);
            } else {
                // A recycled row already holds its Holder in the tag, so its child views are not
                // looked up again.
                holder = (Holder) v.getTag();
            }

            MyBbsSpStatusItem item = getItem(position);
            String validate = item.validate;
            String stype = item.type;
            String spcount = item.spcount;

            holder.stype.setText(stype);
            holder.spcount.setText(spcount);
            holder.validate.setText(validate);
            // String.valueOf turns usecount into text; a number passed straight to setText would
            // be taken as a resource id.
            holder.usecount.setText(String.valueOf(item.usecount));
            return v;
        }
    }

}
