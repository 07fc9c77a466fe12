/*
 * Shows the current user's share log as a paged list, filtered by the "type" extra and titled from
 * the "title" extra. loadData posts the user id, the page number in mPage and the filter type to
 * "person/mysharelog". The first page replaces mData and later pages are appended. mPage advances
 * after each success. MyAdapter builds each row's description from whether the current user sent
 * or received the share, and records whose orgtype is 2 get schedule wording, a date prefix and no
 * expand control.
 */
package com.elranex.minioa.ui.person;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.adapter.ImageAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.person.ShareLogData;
import com.elranex.minioa.entity.person.ShareLogItem;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Custom.CustomGridViewExpandAll;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.Date;
import java.util.List;

public class MyShareLogActivity extends BaseActivity2 {

    private CustomListView mListView;
    private MyAdapter mMyAdapter;
    private List<ShareLogItem> mData;
    private View mEmptyView;
    /**
     * Read from the "type" extra; any value above 0 also hides each row's title.
     */
    private int mFilterType = 0;
    /**
     * Next page to request, counting from 1; a successful load increments it and a refresh resets
     * it to 1.
     */
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_share_log);

        iniView();
        loadData();
    }

    private void iniView() {
        String title = getIntent().getStringExtra("title");
        setTitleText(StringUtils.IsNullOrEmpty(title) ? "我的分享" : title);
        mFilterType = getIntent().getIntExtra("type", 0);

        mListView = findView(R.id.listview);
        mEmptyView = findView(R.id.tip);

        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);
        mListView.setOnLoadListener(() -> loadData());
        mListView.setOnRefreshListener(() -> {
            mPage = 1;
            loadData();
        });

        // Both gestures start off; load-more is enabled after a full page arrives and refresh only
        // after a failed load.
        mListView.setCanLoadMore(false);
        mListView.setCanRefresh(false);
    }

    private void loadData() {

        new OAHttpTaskPool() {

            ShareLogData data;

            @Override
            public OAHttpTaskParam run() {

                RequestParams p = new RequestParams();
                p.add("uid", getUsersInfoUtil().getUserInfo().uid);
                p.add("pageindex", mPage);
                p.add("type", mFilterType);

                data = MiniOAAPI.startRequest("person/mysharelog", p, ShareLogData.class);
                return OAHttpTaskParam.get(data);
            }

            @Override
            protected void onPreExecute() {
                // The full loading view is shown only for the first page, not while more pages are
                // appended.
                if (mPage == 1) {
                    showLoading();
                }
            }

            protected void onPostExecute(Object _k) {
                hideLoading();

                OAHttpTaskParam _param = (OAHttpTaskParam) _k;
                if (_param.isSuc()) {
                    // The first page replaces mData; each later page is appended after the
                    // earlier items in the list.
                    if (mPage == 1 || mData == null) {
                        mData = data.list;
                    } else if (data.list != null) {
                        mData.addAll(data.list);
                    }
                    // After page 1 loads, mPage becomes 2, so the next load-more call requests
                    // page 2.
                    mPage++;
                    mMyAdapter.notifyDataSetChanged();
                    mEmptyView.setVisibility(mMyAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                    // Another page is assumed only when this one held at least 20 items: 20 items
                    // enable load-more, and 13 turn it off.
                    mListView.setCanLoadMore(ListUtils.getSize(data.list) >= 20);
                } else {
                    UIHelper.ToastMessage(getContext(), _param.error);
                    // Enabling pull-to-refresh after a failure gives the user a way to retry from
                    // page 1.
                    mListView.setCanRefresh(true);
                }
            }
        }.execPool();
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(mData);
        }

        @Override
        public ShareLogItem getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            Holder holder;
            if (view == null) {
                view = View.inflate(getContext(), R.layout.item_sharelog, null);
                holder = new Holder(view);
            } else {
                holder = (Holder) view.getTag();
            }

            ShareLogItem item = getItem(i);

            Date date = DateUtil.parse(item.adddate);
            // Default wording for a note share: the sender appears as the current user's own label
            // when orguid matches the current uid, otherwise by name.
            String shareitem = DateUtil.formatDate2Chinese(date, false) + "：将[" + (item.orguid == getUsersInfoUtil().getUserInfo().uid ? "我" : ("" + item.orgtruename)) + "]的笔记分享给[" + item.totruename + "]";

            // When the current user is the recipient, the wording names the sender and the user as
            // the target instead.
            if (item.touid == getUsersInfoUtil().getUserInfo().uid) {
                shareitem = DateUtil.formatDate2Chinese(date, false) + "：[" + item.orgtruename + "]将笔记分享给我";
            }

            String title = "笔记分享";
            String content = item.content;
            holder.expand.setVisibility(View.VISIBLE);

            // orgtype 2 records are schedule shares: their text is prefixed with the event date
            // and shown in full, so the expand toggle is hidden.
            if (item.orgtype == 2) {
                title = "日程共享";
                shareitem = DateUtil.formatDate2Chinese(date, false) + "：将日程共享给[" + item.totruename + "]";
                if (item.touid == getUsersInfoUtil().getUserInfo().uid) {
                    shareitem = DateUtil.formatDate2Chinese(date, false) + "：[" + item.orgtruename + "]将日程共享给我";
                }
                content = item.eventdate + "：" + content;
                holder.expand.setVisibility(View.GONE);
            }

            holder.expand.setText(item.expand ? "收起" : "展开");
            // The listener is set again on every bind, so a recycled row always toggles the item
            // at its current position.
            holder.expand.setOnClickListener(v -> {
                getItem(i).expand = !getItem(i).expand;
                notifyDataSetChanged();
            });
            // Collapsed note shares show at most 5 lines; expanded items and schedule shares are
            // not limited.
            holder.comment.setMaxLines(item.orgtype == 2 || item.expand ? Integer.MAX_VALUE : 5);

            holder.title.setText(title);
            holder.title.setVisibility(mFilterType > 0 ? View.GONE : View.VISIBLE);
            holder.info.setText(shareitem);
            holder.comment.setText(content);
            holder.mImageAdapter.setData(item.getMidImages(), item.getOrgImages());
            holder.imagesgridview.setVisibility(holder.mImageAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);

            return view;
        }
    }

    class Holder {
        public TextView title;
        public TextView info;
        public TextView comment;
        private TextView expand;
        public CustomGridViewExpandAll imagesgridview;
        public ImageAdapter mImageAdapter;

        public Holder(View v) {
            title = v.findViewById(R.id.title);
            info = v.findViewById(R.id.info);
            comment = v.findViewById(R.id.comment);
            expand = findView(v, R.id.expand);
            imagesgridview = v.findViewById(R.id.imagesgridview);
            mImageAdapter = new ImageAdapter(getContext());
            // Three image cells share the screen width less 20 dp: on a 1080 px screen where 20 dp
            // is 60 px, each cell is (1080 - 60) / 3 = 340 px.
            mImageAdapter.setImageCellWidth((FuncUtil.getScreentWidth(getContext()) - DensityUtil.dip2px(getContext(), 20)) / 3);
            imagesgridview.setAdapter(mImageAdapter);
            v.setTag(this);
        }
    }
}
