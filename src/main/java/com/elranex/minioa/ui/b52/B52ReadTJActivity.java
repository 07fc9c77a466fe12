package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.rwx.B52ReadData;
import com.elranex.minioa.entity.rwx.B52ReadItem;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class B52ReadTJActivity extends BaseActivity2 {

    private CustomListView mListView;

    /**
     * Rows shown by MyAdapter; null until the first successful load, and the adapter counts null
     * as zero rows.
     */
    private List<B52ReadItem> mData;

    private TextView mEmptyView;
    private MyAdapter mMyAdapter;
    private View mLoadingView;//加载进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b52_read_tj);

        // Views and the adapter must exist before loadData, because its pre- and post-execute
        // steps use mLoadingView, mMyAdapter and mEmptyView.
        iniView();

        loadData();
    }

    private void iniView() {
        setTitleText("周阅读统计");

        mListView = (CustomListView) this.findViewById(R.id.mListView);
        mEmptyView = (TextView) this.findViewById(R.id.mEmptyView);
        mLoadingView = this.findViewById(R.id.pb_loading);
        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // CustomListView counts header views in the click position, so they are subtracted to
            // index into the adapter: with one header the first data row arrives as 1 and maps to
            // 0, and a tap on the header gives -1 and is ignored.
            position = position - mListView.getHeaderViewsCount();
            if (position < 0) return;
            B52ReadItem b52ReadItem = mMyAdapter.getItem(position);
            FmiToDoListItem todo = new FmiToDoListItem();
            todo.todoid = b52ReadItem.todoid;
            todo.finishdays = new ArrayList<Integer>();
            todo.content = "";
            todo.userid = b52ReadItem.userid;

            Intent mIntent = new Intent(this, TodoCommentActivity.class);
            mIntent.putExtra("todo", todo);
            this.startActivity(mIntent);
        });
    }

    private void loadData() {
        new OAHttpTask() {

            B52ReadData data;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("tid", B52ReadTJActivity.this.getUsersInfoUtil().getTeam().tid);
                data = MiniOAAPI.startRequest("fmitodo/getb52list", params, B52ReadData.class);
                OAHttpTaskParam httpParams = OAHttpTaskParam.get(data);
                // Items are only walked when the response counts as a success; handleBooksCount
                // runs before the list reaches the adapter, so getView can read booksCount
                // directly.
                if (httpParams.isSuc()) {
                    for (B52ReadItem item : data.list) {
                        item.handleBooksCount();
                    }
                }
                return httpParams;
            }

            @Override
            protected void onPreExecute() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {
                mLoadingView.setVisibility(View.GONE);

                OAHttpTaskParam httpParams = (OAHttpTaskParam) result;
                // On failure mData keeps its previous value, so an earlier list stays; if no load
                // has succeeded yet, the adapter reports 0 rows and the empty view is shown.
                if (httpParams.isSuc()) {
                    mData = data.list;
                } else {
                    UIHelper.ToastMessage(B52ReadTJActivity.this, httpParams.error);
                }

                mMyAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility((mMyAdapter.getCount() == 0) ? View.VISIBLE : View.GONE);
            }
        }.execPool();
    }


    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public B52ReadItem getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder;
            // A row is inflated and given a Holder only when none is passed in; otherwise the
            // Holder stored as the view's tag is reused.
            if (convertView == null) {
                convertView = View.inflate(B52ReadTJActivity.this, R.layout.item_b52readbook, null);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }

            B52ReadItem item = getItem(position);

            holder.content.setText(item.truename);
            holder.count.setText("共" + item.booksCount + "本");

            // All 15 cells are set on every bind because a recycled row keeps the visibility and
            // background left by its previous item.
            int bookCount = item.books.size();
            for (int i = 0; i < 15; i++) {
                int invalidImg = R.drawable.todo_checked_bg_m;
                int validImg = R.drawable.todo_unchecked_bg_m;
                // Cell shape follows position: a single entry gets the drawable rounded on both
                // sides, the first of several the left one, the last the right one, and the rest
                // the middle one; with 3 entries, cells 0, 1 and 2 get left, middle and right.
                if (bookCount == 1) {
                    invalidImg = R.drawable.todo_checked_bg_lr;
                    validImg = R.drawable.todo_unchecked_bg_lr;
                } else if (i == 0) {
                    invalidImg = R.drawable.todo_checked_bg_left;
                    validImg = R.drawable.todo_unchecked_bg_left;
                } else if (i == bookCount - 1) {
                    invalidImg = R.drawable.todo_checked_bg_right;
                    validImg = R.drawable.todo_unchecked_bg_right;
                }

                View checkView = holder.checks.get(i);
                // Cells past the entry count are hidden, so with 4 entries cells 4 to 14 disappear
                // and with none all 15 do; an entry of 0 gets the unchecked drawable and any other
                // value the checked one.
                if (i >= bookCount)
                    checkView.setVisibility(View.GONE);
                else {
                    int resId = (item.books.get(i) == 0) ? validImg : invalidImg;
                    checkView.setBackgroundResource(resId);
                    checkView.setVisibility(View.VISIBLE);
                }
            }

            return convertView;
        }
    }

    /**
     * Holds the name, the count and the check1 to check15 views in order, so checks.get(i) matches
     * entry i of a member's books list; it stores itself as the row's tag for reuse.
     */
    class Holder {

        public TextView content;
        public TextView count;
        public List<View> checks = new ArrayList<>();

        public Holder(View view) {

            content = (TextView) FuncUtil.findView(view, R.id.content);
            count = (TextView) FuncUtil.findView(view, R.id.count);

            checks.add(FuncUtil.findView(view, R.id.check1));
            checks.add(FuncUtil.findView(view, R.id.check2));
            checks.add(FuncUtil.findView(view, R.id.check3));
            checks.add(FuncUtil.findView(view, R.id.check4));
            checks.add(FuncUtil.findView(view, R.id.check5));
            checks.add(FuncUtil.findView(view, R.id.check6));
            checks.add(FuncUtil.findView(view, R.id.check7));
            checks.add(FuncUtil.findView(view, R.id.check8));
            checks.add(FuncUtil.findView(view, R.id.check9));
            checks.add(FuncUtil.findView(view, R.id.check10));
            checks.add(FuncUtil.findView(view, R.id.check11));
            checks.add(FuncUtil.findView(view, R.id.check12));
            checks.add(FuncUtil.findView(view, R.id.check13));
            checks.add(FuncUtil.findView(view, R.id.check14));
            checks.add(FuncUtil.findView(view, R.id.check15));

            view.setTag(this);
        }
    }

}
