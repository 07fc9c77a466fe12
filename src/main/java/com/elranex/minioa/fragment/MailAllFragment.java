/*
 * Fetches, sorts and shows a paged list of mail items for one tid. onResume, pull-to-refresh and
 * load-more all lead to getMailData, which posts a verify/query request and on success merges the
 * page into mMicroMailItemList; mHandler then pushes that list to the adapter and toggles the
 * empty-list text. A tapped row opens the detail screen through startActivityForResult and its
 * index is kept in mThisPosition, which onActivityResult uses to delete or patch that row in
 * place. The view tree is built in onCreate, so it already exists when onCreateView returns it.
 */
package com.elranex.minioa.fragment;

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
import com.elranex.minioa.adapter.MailAllAdapter;
import com.elranex.minioa.model.MailCommentModel;
import com.elranex.minioa.model.MailDetailModel;
import com.elranex.minioa.model.MailItemInfo;
import com.elranex.minioa.model.MailListModel;
import com.elranex.minioa.model.MailReceiverInfo;
import com.elranex.minioa.model.MailUserInfo;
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

/**
 * List fragment for mail the login user applied for or has to approve, paged 20 at a time with
 * pull-to-refresh and load-more. Paging state and the loading flag are static, so all
 * instances share them.
 */
public class MailAllFragment extends Fragment implements CustomListView.OnRefreshListener,
        CustomListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
    private static final String TID_FLAG = "tid";
    /**
     * Public and static, so other code can set it to make the next onResume of any instance reload
     * page one; initData sets it back to true each time a fragment is created.
     */
    public static boolean IsNeedRefresh = true;

    private List<MailItemInfo> mMicroMailItemList;
    private MailAllAdapter mAdapter;

    private CustomListView mCustomListView;
    private ProgressBar mProgressBar;

    private View mView;
    /**
     * One-based page number sent as pageindex; page 1 means the response replaces the list, and
     * higher pages append to it.
     */
    private static int mPageIndex = 1;
    private int mPageSize = 20;
    private int mTid;
    /**
     * True only until the first response (success or error) after onResume resets it, so the
     * progress bar shows for the initial load but not for later pull-to-refresh or load-more.
     */
    private static boolean mIsShowLoading = true;
    /**
     * Starts true and is set again by onRefresh; a page-1 success clears it and applies the
     * unread-first ordering once.
     */
    private boolean mIsPullRefresh = true;
    private TextView mNoMailTv;

    public MailAllFragment() {

    }

    /**
     * 使用一个newInstance方法来获取fragment
     */
    public static MailAllFragment newInstance(Context context, int tid) {
        MailAllFragment mailAllFragment = new MailAllFragment();
        Bundle bundle = new Bundle();
        // The tid travels in the arguments bundle, and onCreateView reads it back into mTid.
        bundle.putInt(TID_FLAG, tid);
        mailAllFragment.setArguments(bundle);
        return mailAllFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initView, because initView attaches the adapter that initData
        // creates.
        initData();
        initView();
    }

    private void initData() {
        IsNeedRefresh = true;
        mAdapter = new MailAllAdapter(getActivity());
        mMicroMailItemList = new ArrayList<MailItemInfo>();
        mAdapter.setList(mMicroMailItemList);
    }

    private void initView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with the activity's viewpager only for layout params and not attached (false);
        // onCreateView hands back this same view.
        mView = inflater.inflate(R.layout.fragment_all_mail,
                (ViewGroup) getActivity().findViewById(R.id.viewpager), false);

        mProgressBar = (ProgressBar) mView.findViewById(R.id.pb_loading);
        mCustomListView = (CustomListView) mView.findViewById(R.id.micromail_lv);
        mNoMailTv = (TextView) mView.findViewById(R.id.tv_non);
        mCustomListView.setOnItemClickListener(this);
        mCustomListView.setOnRefreshListener(this);
        mCustomListView.setOnLoadListener(this);
        mCustomListView.setAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Copies the tid argument into this fragment's field, so each fragment's requests send
        // its own tid.
        mTid = getArguments().getInt(TID_FLAG);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shared flag is cleared before fetching, so a second resume does not fetch again.
        // Resetting the page to 1 makes the response replace the list instead of appending to it.
        if (IsNeedRefresh) {
            IsNeedRefresh = false;
            mIsShowLoading = true;
            mPageIndex = 1;
            getMailData();
        }
    }

    //点击每个Item的监听
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!NetUtil.isNetworkConnected(getActivity())) {
            return;
        }
        int mailType = 1;
        // The list reports positions that include one header row, so position 1 is list index 0.
        // Taps on the header or footer row fall outside the list and are ignored.
        position--;
        if (position < 0 || position >= mMicroMailItemList.size()) {
            return;
        }
        mThisPosition = position;
        //登录用户不是创建者时类型为2，待审批的项标记为已读
        if (((BaseActivity2) getActivity()).getUsersInfoUtil().getLoginUser().UserID != mMicroMailItemList
                .get(position).creatorId) {
            mailType = 2;

            // Only verifyType 0 items change local unread state: an item with approveStatus 0
            // lowers the activity's unread count by one and raises its signed-approver count, for
            // example from 2 to 3.
            if (mMicroMailItemList.get(position).verifyType == 0) {

                if (mMicroMailItemList.get(position).mailUserDetailModel.myInfo != null) {
                    if (mMicroMailItemList.get(position).mailUserDetailModel.myInfo.approveStatus == 0) {
                        MailMainActivity.unReadCount -= 1;
                        mMicroMailItemList.get(position).mailUserDetailModel.myInfo.approveStatus = 1;
                        mMicroMailItemList.get(position).mailUserDetailModel.totalApproverSigned += 1;
                    }
                }
                // Redraws right away so the row loses its unread state before the detail screen
                // covers it; the message is sent even when no field changed.
                mHandler.sendEmptyMessage(0);
            }
        }
        int itemId = mMicroMailItemList.get(position)._id;
        Intent mailIntent = new Intent(getActivity(), MailDetailActivity.class);
        mailIntent.putExtra("itemId", itemId);
        mailIntent.putExtra("verifyType", mMicroMailItemList.get(position).verifyType);
        mailIntent.putExtra("mailType", mailType);
        // The result comes back through onActivityResult with request code 0, which relies on
        // mThisPosition still naming this row.
        startActivityForResult(mailIntent, REQUEST_CODE_All_MAIL);
    }

    @Override
    public void onLoadMore() {
        // The page index goes up before the request. A failed request lowers it again, so the
        // next load-more asks for the same page.
        mPageIndex++;
        getMailData();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts at page 1 and marks the response for the unread-first
        // re-sort.
        mPageIndex = 1;
        mIsPullRefresh = true;
        getMailData();
    }

    private void getMailData() {
        // When offline, a pending load-more is undone by stepping the page back (never below 1)
        // and both list spinners are stopped, so the list is not left loading.
        if (!NetUtil.isNetworkConnected(getActivity())) {
            if (mPageIndex > 1) {
                mPageIndex--;
            }
            mCustomListView.onRefreshComplete();
            mCustomListView.onLoadMoreComplete();
            return;
        }
        // Asks for the user's own applications and the items they approve, each in statuses 0, 1
        // and -1, leaves copytome and alluser off, and sends no search text; pageindex and
        // pagesize select a 20-row window.
        Map<String, String> params = new HashMap<String, String>();
        params.put("tid", Integer.toString(mTid));
        params.put("show_myapply", Integer.toString(1));
        params.put("show_myapprove", Integer.toString(1));
        params.put("show_copytome", Integer.toString(0));
        params.put("myapply_status", "0,1,-1");
        params.put("myapprove_status", "0,1,-1");
        params.put("copytome_status", "");
        params.put("show_alluser", Integer.toString(0));
        params.put("alluser_status", "");
        params.put("q", "");
        params.put("pageindex", Integer.toString(mPageIndex));
        params.put("pagesize", Integer.toString(mPageSize));
        NetRequest.startRequest("verify/query", params, new ResponseCallBack() {
            @Override
            public void onLoading() {
                if (mIsShowLoading) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(NetError netError) {
                // Rolls back the increment from onLoadMore so a retry asks for the same page;
                // mIsShowLoading is cleared even on failure, so later loads never show the bar.
                if (mPageIndex > 1) {
                    mPageIndex--;
                }
                if (mIsShowLoading) {
                    mProgressBar.setVisibility(View.GONE);
                }
                mCustomListView.onRefreshComplete();
                mCustomListView.onLoadMoreComplete();
                mIsShowLoading = false;
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.i("HMY", "all Json:" + result);
                // Page 1 replaces the list; later pages are appended after the rows already shown.
                if (mPageIndex == 1)
                    mMicroMailItemList.clear();
                MailListModel listModel = JSON.parseObject(result, MailListModel.class);
                // Rows are appended in server order; only page-1 loads are re-sorted below, so
                // load-more rows stay in server order after the sorted first page.
                mMicroMailItemList.addAll(listModel.microMailItemList);
                if (mPageIndex == 1)
                    mMicroMailItemList = sortListByAddDate(mMicroMailItemList);
                if (mIsPullRefresh) {
                    if (mPageIndex == 1) {
                        mIsPullRefresh = false;
                        // After a pull refresh the date sort runs again and is followed by the
                        // unread-first split; sortListByRedPoint returns a new list, so
                        // mMicroMailItemList now refers to a different object than the one the
                        // adapter held.
                        mMicroMailItemList = sortListByRedPoint(sortListByAddDate(mMicroMailItemList));
                    }
                }
                if (mIsShowLoading) {
                    mProgressBar.setVisibility(View.GONE);
                }
                // The sorts may return a new list object, so the adapter has to be given the
                // current reference again (and told at once, before the list lays out again).
                mAdapter.setList(mMicroMailItemList);
                mHandler.sendEmptyMessage(0);
                mCustomListView.onRefreshComplete();
                mCustomListView.onLoadMoreComplete();
                if (mIsShowLoading) {
                    mProgressBar.setVisibility(View.GONE);
                }
                mIsShowLoading = false;
            }
        });
    }

    //对微件进行排序 根据发送时间降序
    private List<MailItemInfo> sortListByAddDate(List<MailItemInfo> list) {
        // In-place swap sort: each position i is compared with every later j and swapped whenever
        // the date at i is earlier, so after pass i the latest remaining date sits at i. Dates 1,
        // 3, 2 become 3, 1, 2 after i=0 and 3, 2, 1 after i=1. Each comparison parses both addDate
        // strings.
        for (int i = 0; i < list.size() - 1; i++) {
            int j = i + 1;
            for (; j < list.size(); j++) {
                Date d1 = DateUtil.formatUtcDate(list.get(i).addDate);
                Date d2 = DateUtil.formatUtcDate(list.get(j).addDate);
                if (d1.before(d2)) {
                    //交换位置
                    MailItemInfo temp = list.get(i);
                    list.set(i, list.get(j));
                    list.set(j, temp);
                }
            }
        }
        return list;
    }

    /**
     * Two-way split into a new list: items whose myInfo has approveStatus 0 come first, then all
     * others, including items with no myInfo, each group keeping its incoming order. For example,
     * [A read, B unread, C no myInfo] becomes [B, A, C].
     */
    private List<MailItemInfo> sortListByRedPoint(List<MailItemInfo> list) {
        List<MailItemInfo> noRedPList = new ArrayList<MailItemInfo>();
        List<MailItemInfo> listRtn = new ArrayList<MailItemInfo>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).mailUserDetailModel.myInfo != null) {
                if (list.get(i).mailUserDetailModel.myInfo.approveStatus == 0) {
                    listRtn.add(list.get(i));
                } else {
                    noRedPList.add(list.get(i));
                }
            } else {
                noRedPList.add(list.get(i));
            }
        }
        listRtn.addAll(noRedPList);
        return listRtn;
    }

    /**
     * Message 0 is the single redraw path: it binds the current list object, notifies the adapter,
     * and shows the empty-list text when nothing is loaded. It runs on the thread that built the
     * fragment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mAdapter.setList(mMicroMailItemList);
                mAdapter.notifyDataSetChanged();
                if (mMicroMailItemList.size() > 0) {
                    mNoMailTv.setVisibility(View.GONE);
                } else {
                    mNoMailTv.setVisibility(View.VISIBLE);
                }
            }
        }
    };


    /**
     * Request code for the detail screen; mThisPosition below holds the list index of the row that
     * opened it, set in onItemClick.
     */
    private final int REQUEST_CODE_All_MAIL = 0;
    private int mThisPosition = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != BaseActivity2.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_All_MAIL:
                // Deletes by the index saved at click time, so the list must not have been
                // reloaded or reordered in between for that index to still name the same row.
                if (data.getBooleanExtra("IsDelete", false)) {
                    mMicroMailItemList.remove(mThisPosition);
                    updateAdapter();
                } else if (MailMainActivity.isRefreshMail && data.getIntExtra("MailType", -1) == 0) {
                    MailDetailModel mailDetailModel = (MailDetailModel) data
                            .getSerializableExtra("MailDetailModel");
                    MailCommentModel mailCommentModel = (MailCommentModel) data
                            .getSerializableExtra("MailCommentModel");
                    int status = data.getIntExtra("status", 0);
                    int totalApproverSigned = data.getIntExtra("TotalApproverSigned", 0);
                    int totalApprover = data.getIntExtra("TotalApprover", 0);
                    // Status and both approver counts come from intent extras that default to 0;
                    // updateItem then sets totalApprover again from the receiver list size, so
                    // that value is what remains.
                    mMicroMailItemList.get(mThisPosition).status = status;
                    mMicroMailItemList.get(mThisPosition).mailUserDetailModel.totalApproverSigned = totalApproverSigned;
                    mMicroMailItemList.get(mThisPosition).mailUserDetailModel.totalApprover = totalApprover;
                    // updateItem returns the same object it edits, so this set stores the row back
                    // at its own index.
                    mMicroMailItemList.set(mThisPosition, updateItem(mailDetailModel, mailCommentModel));
                    updateAdapter();
                }
                break;
        }
    }

    /**
     * Binds the list, then posts the message, so the redraw happens on the handler's next turn
     * rather than inline.
     */
    private void updateAdapter() {
        mAdapter.setList(mMicroMailItemList);
        mHandler.sendEmptyMessage(0);
    }

    private MailItemInfo updateItem(MailDetailModel mailDetailModel, MailCommentModel mailCommentModel) {
        MailItemInfo mailItemInfo = mMicroMailItemList.get(mThisPosition);
        mailItemInfo.title = mailDetailModel.mailContentModel.title;
        mailItemInfo.description = mailDetailModel.mailContentModel.description;
        mailItemInfo.mailUserDetailModel.totalApprover = mailDetailModel.mailReceiverList.size();
        mailItemInfo.mailUserDetailModel.mailUserList = getMailUserList(mailDetailModel.mailReceiverList);
        mailItemInfo.replyTotal = mailCommentModel.commentList.size();
        return mailItemInfo;
    }

    /**
     * Copies each receiver's name, uId and photo URL into a new MailUserInfo, keeping receiver
     * order; an empty receiver list gives an empty user list.
     */
    private List<MailUserInfo> getMailUserList(List<MailReceiverInfo> mailReceiverList) {
        List<MailUserInfo> mailUserList = new ArrayList<MailUserInfo>();
        for (int i = 0; i < mailReceiverList.size(); i++) {
            MailUserInfo mailUserInfo = new MailUserInfo();
            mailUserInfo.trueName = mailReceiverList.get(i).trueName;
            mailUserInfo.userId = mailReceiverList.get(i).uId;
            mailUserInfo.userPhotoUrl = mailReceiverList.get(i).receiverPivUrl;
            mailUserList.add(mailUserInfo);
        }
        return mailUserList;
    }
}
