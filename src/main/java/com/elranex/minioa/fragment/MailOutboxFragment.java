/*
 * Shows the user's sent mail in a pull-to-refresh, load-more list and opens a tapped item in a
 * detail screen. onResume or a list gesture sets the page index and calls getMailData, which runs
 * AsyncTaskGetOutboxMail. The task's result is merged into mMicroMailItemList on the main thread,
 * and updateAdapter posts to mHandler to redraw the list and show or hide the empty-state text.
 * The tapped index is kept in mThisPosition so that onActivityResult can remove or patch that same
 * item when the detail screen returns. The static IsNeedRefresh flag is shared by every instance
 * and decides whether the next onResume reloads from page 1.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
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

import com.elranex.minioa.R;
import com.elranex.minioa.adapter.MailOutboxAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.model.MailCommentModel;
import com.elranex.minioa.model.MailDetailModel;
import com.elranex.minioa.model.MailItemInfo;
import com.elranex.minioa.model.MailListModel;
import com.elranex.minioa.model.MailReceiverInfo;
import com.elranex.minioa.model.MailUserInfo;
import com.elranex.minioa.ui.mail.MailDetailActivity2;
import com.elranex.minioa.ui.mail.MailMainActivity;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Descriptions：已发送的邮件
 */
public class MailOutboxFragment extends Fragment implements CustomListView.OnRefreshListener,
        CustomListView.OnLoadMoreListener, AdapterView.OnItemClickListener
{
    private View mView;
    private int mTid;
    private static final String TID_FLAG = "tid";
    private CustomListView mCustomListView;
    private MailOutboxAdapter mAdapter;
    private TextView mNoMailTv;
    private List<MailItemInfo> mMicroMailItemList;
    private int mPageSize = 20;
    private int mPageIndex = 1;
    private int mTotalSize = 0;
    /**
     * Public and static, so other screens can set it to force a page-1 reload on this fragment's
     * next onResume; initData also sets it, so a newly created fragment always loads once.
     */
    public static boolean IsNeedRefresh = true;
    private ProgressBar mProgressBar;
    /**
     * Static like IsNeedRefresh, and true only until the first load after a forced refresh
     * finishes, so later pull-to-refresh and load-more runs show no progress bar.
     */
    private static boolean mIsShowLoading = true;
    private final int REQUEST_CODE_OUTBOX_MAIL = 0x01;
    /**
     * Index into mMicroMailItemList, not the list-view position, of the item last opened;
     * onActivityResult and updateItem rely on it still pointing at that item.
     */
    private int mThisPosition = 0;
    private OnUpdataOutboxCountListener mUpdataOutboxCountListener;

    public static MailOutboxFragment newInstance(int tid) {
        MailOutboxFragment fragment = new MailOutboxFragment();
        Bundle args = new Bundle();
        args.putInt(TID_FLAG, tid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();

    }

    /**
     * The adapter gets the same list object that the async task fills, so later changes appear
     * once notifyDataSetChanged runs.
     */
    private void initData(){
        IsNeedRefresh = true;
        mMicroMailItemList = new ArrayList<MailItemInfo>();
        mAdapter = new MailOutboxAdapter(getActivity());
        mAdapter.setList(mMicroMailItemList);
    }

    /**
     * Inflated once here rather than in onCreateView, with the view pager passed only as the
     * layout-params parent and attach set to false; onCreateView returns this same view every
     * time.
     */
    private void initView(){
        mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_outbox_mail,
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
        // The flag is cleared before loading, so a second onResume while the task is still running
        // does not start another reload.
        if (IsNeedRefresh) {
            IsNeedRefresh = false;
            mIsShowLoading = true;
            mPageIndex = 1;
            getMailData();
        }
    }

    private void getMailData(){
        // When offline, no request is made: a load-more's advanced page index is undone (for
        // example 3 back to 2), and both list animations are stopped so the list does not stay in
        // its loading state.
        if (NetUtil.isNetworkConnected(getActivity())) {
            new AsyncTaskGetOutboxMail().execute();
        } else {
            if (mPageIndex > 1) mPageIndex--;
            mCustomListView.onRefreshComplete();
            mCustomListView.onLoadMoreComplete();
        }
    }

    /**
     * The redraw goes through mHandler, so the adapter refresh and the empty-text toggle happen in
     * its handleMessage.
     */
    private void updateAdapter(){
        mAdapter.setList(mMicroMailItemList);
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        if (!NetUtil.isNetworkConnected(getActivity())) return;
        // The list view's position counts a header row ahead of the data, so 1 maps to item 0. The
        // index is kept so onActivityResult updates the same item. Taps on the header or footer
        // row fall outside the list and are ignored.
        if (position < 1 || position > mMicroMailItemList.size()) return;
        mThisPosition = position - 1;
        // An unread reply is counted once: the shared MailMainActivity.unReadCount drops by one
        // and the item's count is zeroed, so tapping the item again does not decrement a second
        // time.
        if (mMicroMailItemList.get(mThisPosition).unreadreply > 0) {
            MailMainActivity.unReadCount--;
            mMicroMailItemList.get(mThisPosition).unreadreply = 0;//已读回复
            mAdapter.notifyDataSetChanged();
        }
        int itemID = mMicroMailItemList.get(mThisPosition)._id;
        Intent intent = new Intent(getActivity(), MailDetailActivity2.class);
        intent.putExtra("itemId", itemID);
        intent.putExtra("verifyType", mMicroMailItemList.get(mThisPosition).verifyType);
        // A mailType of 1 is the value onActivityResult checks before patching an item; the full
        // list, the position and the total size are sent along with the id.
        intent.putExtra("mailType", 1);
        intent.putExtra("list", (Serializable)mMicroMailItemList);
        intent.putExtra("position", mThisPosition);
        intent.putExtra("totalSize", mTotalSize);
        startActivityForResult(intent, REQUEST_CODE_OUTBOX_MAIL);

    }


    /**
     * The page index is advanced before the request; doInBackground reads it when it runs, and a
     * failed load rolls it back.
     */
    @Override
    public void onLoadMore() {
        mPageIndex++;
        getMailData();
    }

    @Override
    public void onRefresh() {
        mPageIndex = 1;
        getMailData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled detail screen, leaves the list
        // unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_CODE_OUTBOX_MAIL:
                boolean isDelete = data.getBooleanExtra("IsDelete",false);
                if (isDelete) {
                    // On delete, the item at mThisPosition is removed and the listener gets the
                    // new size, for example 20 items becoming 19; updateAdapter still runs when
                    // the list was already empty.
                    if (mMicroMailItemList != null && mMicroMailItemList.size() > 0) {
                        mMicroMailItemList.remove(mThisPosition);
                        if (mUpdataOutboxCountListener != null)
                            mUpdataOutboxCountListener.OnUpdataOutboxCount(mMicroMailItemList.size());
                    }
                    updateAdapter();
                } else if (MailMainActivity.isRefreshMail) {
                    int mailType = data.getIntExtra("MailType", -1);
                    if (mailType != 1) return;//邮件类型不是已发送时不需执行更新
                    MailDetailModel detailModel = (MailDetailModel) data.getSerializableExtra("MailDetailModel");
                    MailCommentModel commentModel = (MailCommentModel) data.getSerializableExtra("MailCommentModel");
                    int status = data.getIntExtra("status", 0);
                    int totalApproverSigned = data.getIntExtra("TotalApproverSigned", 0);
                    int totalApprover = data.getIntExtra("TotalApprover", 0);
                    mMicroMailItemList.get(mThisPosition).status = status;
                    mMicroMailItemList.get(mThisPosition).mailUserDetailModel.totalApproverSigned = totalApproverSigned;
                    mMicroMailItemList.get(mThisPosition).mailUserDetailModel.totalApprover = totalApprover;
                    mMicroMailItemList.set(mThisPosition, updateItem(detailModel, commentModel));
                    updateAdapter();
                }
        }
    }

    /**
     * Changes the stored item in place and returns that same object, so the set call in
     * onActivityResult puts it back at the same index; replyTotal becomes the number of comments
     * returned.
     */
    private MailItemInfo updateItem(MailDetailModel detailModel, MailCommentModel commentModel) {
        MailItemInfo itemInfo = mMicroMailItemList.get(mThisPosition);
        itemInfo.title = detailModel.mailContentModel.title;
        itemInfo.description = detailModel.mailContentModel.description;
        itemInfo.mailUserDetailModel.totalApprover = detailModel.mailReceiverList.size();
        itemInfo.mailUserDetailModel.mailUserList = getMailUserList(detailModel.mailReceiverList);
        itemInfo.replyTotal = commentModel.commentList.size();
        return itemInfo;
    }

    /**
     * Builds one MailUserInfo per receiver, in order, copying the name, the id and the photo url;
     * an empty receiver list gives an empty result.
     */
    private List<MailUserInfo> getMailUserList(List<MailReceiverInfo> mailReceiverList) {
        List<MailUserInfo> mailUserInfoList=new ArrayList<>();
        for (int i = 0; i < mailReceiverList.size(); i++) {
            MailUserInfo mailUserInfo=new MailUserInfo();
            mailUserInfo.trueName=mailReceiverList.get(i).trueName;
            mailUserInfo.userId = mailReceiverList.get(i).uId;
            mailUserInfo.userPhotoUrl=mailReceiverList.get(i).receiverPivUrl;
            mailUserInfoList.add(mailUserInfo);
        }

        return mailUserInfoList;
    }

    public void setOnUpdataOutboxCountListener(OnUpdataOutboxCountListener updataOutboxCountListener) {
        mUpdataOutboxCountListener = updataOutboxCountListener;
    }

    /**
     * Implemented by the host to learn the outbox size after a deletion; it is called only from
     * onActivityResult.
     */
    public interface OnUpdataOutboxCountListener {
        void OnUpdataOutboxCount(int count);
    }

    class AsyncTaskGetOutboxMail extends AsyncTask<Integer, Integer, String>
    {
        /** The page that came back, put into the shown list on the main thread. */
        MailListModel mailListModel;

        /**
         * Runs off the UI thread; onPostExecute changes the adapter's list. Page 1 clears the list
         * before adding, so a refresh replaces it and later pages append. A null response leaves
         * the list as it was.
         */
        @Override
        protected String doInBackground(Integer... params) {
            String str = null;
            // Sends this fragment's tid and the page index current at the moment the task runs,
            // with a page size of 20.
            JSON json = MiniOAAPI.Verify_Query(mTid, 1, 0, 0, "0,1,-1", "", "", 0, "",
                    "", mPageIndex, mPageSize);
            if (json == null)
                return str;
            str = json.getJsonObject().toString();
            LogUtils.i("HMY", "outBox Json:" + str);
            mailListModel = com.alibaba.fastjson.JSON.parseObject(str, MailListModel.class);
            // recordCount is kept as the total that is passed to the detail screen; it is written
            // here, on the background thread.
            mTotalSize = mailListModel.recordCount;

            // Both paths return null, so onPostExecute decides what happened from mailListModel,
            // not from the result string.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar appears only for the first load after a forced refresh, as governed
            // by mIsShowLoading.
            if (mIsShowLoading) mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (mIsShowLoading) mProgressBar.setVisibility(View.GONE);
            if (mailListModel != null && mailListModel.microMailItemList != null) {   // a refusal carries no list
                if (mPageIndex == 1 ) {
                    mMicroMailItemList.clear();
                }
                mMicroMailItemList.addAll(mailListModel.microMailItemList);
            } else if (mPageIndex > 1) {
                mPageIndex--;
            }
            // Runs on every outcome, so both the refresh and load-more indicators are closed and
            // the empty text matches the list.
            updateAdapter();
            mCustomListView.onRefreshComplete();
            mCustomListView.onLoadMoreComplete();
            mIsShowLoading = false;
        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the only one handled, and it is the one updateAdapter sends.
            if (msg.what == 0) {
                mAdapter.notifyDataSetChanged();
                if (mMicroMailItemList.size() > 0) {
                    mNoMailTv.setVisibility(View.GONE);
                } else {
                    mNoMailTv.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
