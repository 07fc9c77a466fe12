/*
 * Runs a paged keyword search over mail items for one team id and shows the results in a
 * pull-to-refresh list. getMailData sends the query for the current page, and its success callback
 * merges the parsed items into mMicroMailItemList, sorts them when page 1 arrives, and posts
 * message 0 to mHandler, which rebinds the adapter and toggles the empty-state text. The refresh
 * and load-more listeners set mPageIndex and mIsPullRefresh before calling getMailData, and failed
 * or offline loads undo a load-more increment. A row click stores its data index in mThisPosition,
 * and onActivityResult later edits or removes the item at that same index.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.MailSearchAdapter;
import com.elranex.minioa.model.MailCommentModel;
import com.elranex.minioa.model.MailDetailModel;
import com.elranex.minioa.model.MailItemInfo;
import com.elranex.minioa.model.MailListModel;
import com.elranex.minioa.model.MailReceiverInfo;
import com.elranex.minioa.model.MailUserInfo;
import com.elranex.minioa.model.MyInfo;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.mail.MailDetailActivity;
import com.elranex.minioa.ui.mail.MailMainActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailSearchFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Team id and search text, read from the arguments in onCreate; every request sends them as
     * the tid and q parameters.
     */
    private int mTid;
    private String mKeyWords;
    /**
     * 请求码
     */
    private final int REQUEST_CODE_All_MAIL = 0;
    /**
     * 被点击的item的位置
     */
    private int mThisPosition = 0;
    /**
     * 分页的pagesize
     */
    private int mPageSize = 20;
    /**
     * 分页的pageindex
     */
    private int mPageIndex = 1;
    /**
     * 这次加载是否是下拉刷新
     */
    private boolean mIsPullRefresh = true;
    /**
     * 显示视图
     */
    private CustomListView mCustomListView;
    /**
     * The adapter is given the list in onCreate and again on every message 0, because the
     * red-point sort returns a new list object that the adapter would otherwise not see.
     */
    private MailSearchAdapter mAdapter;
    private ProgressBar mProgressBar;
    /**
     * Shown only when a handled update leaves mMicroMailItemList empty, hidden otherwise.
     */
    private TextView mNoMailTv;
    /**
     * 储存填充进listview里的数据
     */
    private List<MailItemInfo> mMicroMailItemList;

    public MailSearchFragment() {
    }

    /**
     * @param param1 团队id
     * @param param2 搜索关键词
     * @return A new instance of fragment MailSearchFragment.
     */
    public static MailSearchFragment newInstance(Context context, int param1, String param2) {
        // Team id and keywords travel in the arguments Bundle so that onCreate can read them back.
        MailSearchFragment fragment = new MailSearchFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mTid stays 0 and mKeyWords stays null, and getMailData sends those
        // values as they are.
        if (getArguments() != null) {
            mTid = getArguments().getInt(ARG_PARAM1);
            mKeyWords = getArguments().getString(ARG_PARAM2);
        }
        // The adapter and an empty list are created before onCreateView, so the list view binds to
        // them at once and the network callbacks always have a non-null list to fill.
        mAdapter = new MailSearchAdapter(getActivity());
        mMicroMailItemList = new ArrayList<>();
        //初始化一个空数据
        mAdapter.setList(mMicroMailItemList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_search, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        mCustomListView = (CustomListView) view.findViewById(R.id.micromail_lv);
        mNoMailTv = (TextView) view.findViewById(R.id.tv_non);
        mCustomListView.setOnItemClickListener(new OnItemClickLis());
        mCustomListView.setOnRefreshListener(new OnResfreshLis());
        mCustomListView.setOnLoadListener(new OnLoadMoreLis());
        mCustomListView.setAdapter(mAdapter);
        // The first search starts as soon as the view exists; mPageIndex is 1 and mIsPullRefresh
        // is true at that point, so the first page gets both sorts.
        getMailData();
        return view;
    }

    /**
     * Message 0 is the only one handled; updateAdapter posts it, so list and empty-text changes
     * run on the Looper of the thread that created this Handler.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 0) {
                if (mMicroMailItemList.size() > 0) {
                    mNoMailTv.setVisibility(View.GONE);
                } else {
                    mNoMailTv.setVisibility(View.VISIBLE);
                }
                // The list is set again before notifying because sorting may have replaced
                // mMicroMailItemList with a different instance.
                mAdapter.setList(mMicroMailItemList);
                mAdapter.notifyDataSetChanged();
            }

        }

    };

    /**
     * Loads page mPageIndex of results for mKeyWords; callers set mPageIndex and mIsPullRefresh
     * first, and the page number decides whether the list is replaced or appended to.
     */
    private void getMailData() {
        //如果网络不可用，则不进行网络请求
        if (!NetUtil.isNetworkConnected(getActivity())) {
            // Offline, both list indicators are stopped so the list does not stay in a loading
            // state, and a load-more increment is undone so the same page is requested next time;
            // at page 1 the index is left alone.
            mCustomListView.onRefreshComplete();
            mCustomListView.onLoadMoreComplete();
            if (mPageIndex > 1) {
                mPageIndex--;
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("tid", Integer.toString(mTid));
        params.put("show_myapply", Integer.toString(1));
        params.put("show_myapprove", Integer.toString(1));
        params.put("show_copytome", Integer.toString(0));
        // Status filters are sent as comma-separated values, and the empty strings leave the
        // copy-to-me and all-user filters blank.
        params.put("myapply_status", "100" + "," + 0 + "," + 1 + "," + (-1));
        params.put("myapprove_status", 0 + "," + 1 + "," + (-1));
        params.put("copytome_status", "");

        params.put("show_alluser", Integer.toString(0));
        params.put("alluser_status", "");
        params.put("q", mKeyWords);
        params.put("pageindex", Integer.toString(mPageIndex));
        params.put("pagesize", Integer.toString(mPageSize));

        NetRequest.startRequest("verify/query", params, new ResponseCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtils.i("HMY", "mail search Json : " + response);
                //如果是第一页，之前存放的数据先清空
                if (mPageIndex == 1) {
                    mMicroMailItemList.clear();
                }
                MailListModel baseEntity = JSON.parseObject(response, MailListModel.class);
                // Later pages are appended after the sorted first page without being resorted, so
                // date order holds only within page 1 and then by arrival.
                mMicroMailItemList.addAll(baseEntity.microMailItemList);
                if (mPageIndex == 1) {
                    mMicroMailItemList = sortListByAddDate(mMicroMailItemList);
                }
                // Clearing mIsPullRefresh makes the red-point grouping run once per refresh and
                // never for load-more pages; it starts true, so the initial load is grouped too.
                if (mIsPullRefresh && (mPageIndex == 1)) {
                    mIsPullRefresh = false;
                    mMicroMailItemList = sortListByRedPoint(sortListByAddDate(mMicroMailItemList));
                }
                mProgressBar.setVisibility(View.GONE);
                // updateAdapter only posts a message, so the adapter refresh happens after this
                // callback returns.
                updateAdapter();
                mCustomListView.onRefreshComplete();
                mCustomListView.onLoadMoreComplete();
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoading() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(NetError error) {
                mProgressBar.setVisibility(View.GONE);
                // Rolls back the load-more increment so a retry asks for the same page; a failed
                // page 1 keeps the index at 1.
                if (mPageIndex > 1) {
                    mPageIndex--;
                }
                mCustomListView.onRefreshComplete();
                mCustomListView.onLoadMoreComplete();

            }
        });
    }


    /**
     * 按时间降序
     *
     * @param originList
     * @return
     */
    private List<MailItemInfo> sortListByAddDate(List<MailItemInfo> originList) {
        // Exchange sort in place, newest first: each position i ends with the latest date among i
        // and all later entries. With times 1, 3, 2, i=0 swaps with the 3 to give 3, 1, 2, then
        // i=1 swaps with the 2 to give 3, 2, 1. Equal dates are never swapped, and addDate is
        // parsed again on every comparison, so the cost grows with the square of the list size.
        for (int i = 0; i < originList.size() - 1; i++) {
            for (int j = i + 1; j < originList.size(); j++) {
                Date a = DateUtil.formatUtcDate(originList.get(i).addDate);
                Date b = DateUtil.formatUtcDate(originList.get(j).addDate);
                if (a.before(b)) {
                    MailItemInfo microMailItem = originList.get(i);
                    originList.set(i, originList.get(j));
                    originList.set(j, microMailItem);
                }
            }
        }
        // Returns the same list object it was given, now reordered.
        return originList;
    }


    /**
     * Moves each item whose myInfo exists with approveStatus 0 to the front and returns a new
     * list, keeping the relative order inside both groups; for example approveStatus 0, 1, 0 gives
     * the order first, third, second.
     */
    private List<MailItemInfo> sortListByRedPoint(List<MailItemInfo> originList) {
        List<MailItemInfo> redPointList = new ArrayList<>();
        List<MailItemInfo> otherList = new ArrayList<>();
        for (int i = 0; i < originList.size(); i++) {
            MyInfo myInfo = originList.get(i).mailUserDetailModel.myInfo;
            if (myInfo != null && myInfo.approveStatus == 0) {
                redPointList.add(originList.get(i));
            } else {
                otherList.add(originList.get(i));
            }
        }
        redPointList.addAll(otherList);
        return redPointList;
    }

    private void updateAdapter() {
        mHandler.sendEmptyMessage(0);
    }

    private class OnItemClickLis implements AdapterView.OnItemClickListener {

        //type值为1代表创建人进入，值为2为非创建人进入，值为3为创建人进入且状态为100
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Offline clicks are ignored, so no local state changes and no screen opens.
            if (!NetUtil.isNetworkConnected(getActivity())) {
                return;
            }
            int type = 1;
            int thisId;
            // The list view's position is one higher than the data index (position 1 maps to index
            // 0); clicks on rows outside the data, such as header or footer, are ignored.
            mThisPosition = position - 1;
            if (mThisPosition < 0 || mThisPosition >= mMicroMailItemList.size()) {
                return;
            }

            // Compares the logged-in user's id with the item's creator; the cast requires the host
            // activity to be a BaseActivity2.
            if (((BaseActivity2) getActivity()).getUsersInfoUtil().getLoginUser().UserID != mMicroMailItemList.get(mThisPosition).creatorId) {
                if (mMicroMailItemList.get(mThisPosition).verifyType == 0) {
                    if (mMicroMailItemList.get(mThisPosition).mailUserDetailModel.myInfo != null) {
                        // For a non-creator opening an item with approveStatus 0, the item is
                        // marked as handled locally: the shared unread counter on MailMainActivity
                        // drops by one and the signed count rises, so the red point clears without
                        // a new request.
                        if (mMicroMailItemList.get(mThisPosition).mailUserDetailModel.myInfo.approveStatus == 0) {
                            MailMainActivity.unReadCount--;
                            mMicroMailItemList.get(mThisPosition).mailUserDetailModel.myInfo.approveStatus = 1;
                            mMicroMailItemList.get(mThisPosition).mailUserDetailModel.totalApproverSigned++;
                        }
                    }
                    updateAdapter();
                }
                type = 2;
            } else {
                // A creator opening an item whose status is 100 gets type 3; other creator clicks
                // keep type 1.
                if (mMicroMailItemList.get(mThisPosition).status == 100) {
                    type = 3;
                }
            }
            thisId = mMicroMailItemList.get(position - 1)._id;


            Intent intent = new Intent(getActivity(),
                    MailDetailActivity.class);
            intent.putExtra("itemId", thisId);
            intent.putExtra("verifyType", mMicroMailItemList.get(position - 1).verifyType);
            intent.putExtra("mailType", type);
            // The request code lets onActivityResult match this return, and mThisPosition must
            // still point at the clicked item when the result arrives.
            startActivityForResult(intent, REQUEST_CODE_All_MAIL);

        }

    }

    /**
     * 加载更多的监听器
     */
    private class OnLoadMoreLis implements CustomListView.OnLoadMoreListener {

        @Override
        public void onLoadMore() {
            // The page index rises before the request and is rolled back when the request fails
            // or the network is unavailable.
            mPageIndex++;
            getMailData();
        }

    }

    /**
     * 刷新的监听器
     */
    private class OnResfreshLis implements CustomListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Resetting to page 1 makes onSuccess clear the list and, with mIsPullRefresh set, run
            // both sorts.
            mPageIndex = 1;
            mIsPullRefresh = true;
            getMailData();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == REQUEST_CODE_All_MAIL) {
            // A deletion reported by the detail screen removes the item at mThisPosition, which
            // relies on the list not having been reloaded since the click.
            if (data.getBooleanExtra("IsDelete", false)) {
                mMicroMailItemList.remove(mThisPosition);
                updateAdapter();
                return;
            }


            // The item is rewritten from the returned extras only when
            // MailMainActivity.isRefreshMail is set and MailType is 0; other results leave the
            // list unchanged.
            if (MailMainActivity.isRefreshMail) {
                if (data.getIntExtra("MailType", -1) == 0) {
                    MailDetailModel mailDetailModel = (MailDetailModel) data.getSerializableExtra("MailDetailModel");
                    MailCommentModel commentModel = (MailCommentModel) data.getSerializableExtra("MailCommentModel");

                    int status = data.getIntExtra("status", 0);
                    int approve = data.getIntExtra("TotalApproverSigned", 0);
                    int total = data.getIntExtra("TotalApprover", 0);
                    //更新被点击的item
                    mMicroMailItemList.get(mThisPosition).status = status;
                    mMicroMailItemList.get(mThisPosition).mailUserDetailModel.totalApproverSigned = approve;
                    mMicroMailItemList.get(mThisPosition).mailUserDetailModel.totalApprover = total;
                    // updateItem runs after the assignments above and sets totalApprover again
                    // from the receiver list size, so that is the value kept.
                    mMicroMailItemList.set(mThisPosition, updateItem(mailDetailModel, commentModel));
                    updateAdapter();
                }
            }
        }
    }

    /**
     * 更新微邮Item
     *
     * @param mailDetailModel
     * @param mailCommentModel
     */
    private MailItemInfo updateItem(MailDetailModel mailDetailModel, MailCommentModel mailCommentModel) {
        // Edits the clicked item in place and returns it: title, description and receivers come
        // from the detail model, and replyTotal from the comment count.
        MailItemInfo microMailItem = mMicroMailItemList.get(mThisPosition);
        microMailItem.title = mailDetailModel.mailContentModel.title;
        microMailItem.description = mailDetailModel.mailContentModel.description;
        microMailItem.mailUserDetailModel.totalApprover = mailDetailModel.mailReceiverList.size();
        microMailItem.mailUserDetailModel.mailUserList = getMailUserList(mailDetailModel.mailReceiverList);
        microMailItem.replyTotal = mailCommentModel.commentList.size();
        return microMailItem;
    }

    /**
     * Copies name, id and photo URL of each receiver into a new MailUserInfo in receiver order; an
     * empty receiver list gives an empty list.
     */
    private List<MailUserInfo> getMailUserList(List<MailReceiverInfo> mailReceiverList) {
        List<MailUserInfo> mailUserList = new ArrayList<>();
        for (int i = 0; i < mailReceiverList.size(); i++) {
            MailUserInfo microMailUserInfo = new MailUserInfo();
            microMailUserInfo.trueName = mailReceiverList.get(i).trueName;
            microMailUserInfo.userId = mailReceiverList.get(i).uId;
            microMailUserInfo.userPhotoUrl = mailReceiverList.get(i).receiverPivUrl;
            mailUserList.add(microMailUserInfo);
        }
        return mailUserList;
    }
}
