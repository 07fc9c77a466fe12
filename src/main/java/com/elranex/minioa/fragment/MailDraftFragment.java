/*
 * Pages a list of mail items for one tid in a pull-to-refresh, load-more list backed by
 * mMicroMailItemList. onResume, getInitMailData, refresh and load-more all call getMailData, which
 * runs AsyncTaskGetDraftMail to fetch a page off the main thread and merges it on the main thread;
 * mHandler then redraws and toggles the empty text. A tapped row opens MailDetailActivity2 with
 * the whole list, its index and the server total. onActivityResult deletes or patches that row and
 * can report the new row count to a listener.
 */
package com.elranex.minioa.fragment;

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
import com.elranex.minioa.adapter.MailDraftAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.model.MailCommentModel;
import com.elranex.minioa.model.MailDetailModel;
import com.elranex.minioa.model.MailItemInfo;
import com.elranex.minioa.model.MailListModel;
import com.elranex.minioa.model.MailReceiverInfo;
import com.elranex.minioa.model.MailUserInfo;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.mail.MailDetailActivity2;
import com.elranex.minioa.ui.mail.MailMainActivity;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MailDraftFragment extends Fragment implements CustomListView.OnRefreshListener,
        CustomListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
    private static final String TID_FLAG = "tid";
    /**
     * Static and public: setting it makes the next onResume of any instance reload from page one
     * through getInitMailData.
     */
    public static boolean IsNeedRefresh = true;

    private List<MailItemInfo> mMicroMailItemList;
    private MailDraftAdapter mAdapter;

    private CustomListView mCustomListView;
    private ProgressBar mProgressBar;

    private View mView;
    /**
     * Static, so every instance shares one page counter; page 1 replaces the list and higher pages
     * append to it.
     */
    private static int mPageIndex = 1;
    private int mPageSize = 20;

    private int mTid;
    /**
     * Shared across instances and true only for the first load after getInitMailData, so the
     * progress bar stays hidden for later refreshes and load-more.
     */
    private static boolean mIsShowLoading = true;
    private TextView mNoMailTv;

    public MailDraftFragment() {

    }

    /**
     * 使用一个newInstance方法来获取fragment
     */
    public static MailDraftFragment newInstance(int tid) {
        MailDraftFragment mailAllFragment = new MailDraftFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TID_FLAG, tid);
        mailAllFragment.setArguments(bundle);
        return mailAllFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        // initData runs first because initView attaches the adapter it creates.
        initView();
    }

    private void initData() {
        IsNeedRefresh = true;
        mAdapter = new MailDraftAdapter(getActivity());
        mMicroMailItemList = new ArrayList<MailItemInfo>();
        mAdapter.setList(mMicroMailItemList);
    }

    private void initView() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated once in onCreate; onCreateView returns this same view after reading mTid.
        mView = inflater.inflate(R.layout.fragment_draft_mail,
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
        mTid = getArguments().getInt(TID_FLAG);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (IsNeedRefresh) {
            IsNeedRefresh = false;
            getInitMailData();
        }
    }

    /**
     * Public entry point for a full reload: shows the progress bar and asks for page 1, whose
     * response replaces the list.
     */
    public void getInitMailData() {
        mIsShowLoading = true;
        mPageIndex = 1;
        getMailData();
    }

    private void getMailData() {
        // Each call starts a new task, and the task reads mPageIndex and mTid when it runs. When
        // offline, a pending load-more is undone (the page never drops below 1) and both spinners
        // stop.
        if (NetUtil.isNetworkConnected(getActivity())) {
            AsyncTaskGetDraftMail asyncTaskGetDraftMail = new AsyncTaskGetDraftMail();
            asyncTaskGetDraftMail.execute();
        } else {
            if (mPageIndex > 1)
                mPageIndex--;
            mCustomListView.onRefreshComplete();
            mCustomListView.onLoadMoreComplete();
        }
    }

    //点击每个Item的监听
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!NetUtil.isNetworkConnected(getActivity())) {
            return;
        }
        // Moves past the header row. Tapping the header gives -1 and is ignored.
        position--;
        if (position < 0) {
            return;
        }
        mThisPosition = position;
        int itemId = mMicroMailItemList.get(position)._id;
        Intent mailIntent = new Intent(getActivity(), MailDetailActivity2.class);
        mailIntent.putExtra("itemId", itemId);
        mailIntent.putExtra("verifyType", mMicroMailItemList.get(position).verifyType);
        mailIntent.putExtra("mailType",3);
        // The whole current list, the tapped index and the server's recordCount are passed to the
        // detail screen; the cast needs the list object to be Serializable, as the ArrayList
        // created in initData is.
        mailIntent.putExtra("list", (Serializable) mMicroMailItemList);
        mailIntent.putExtra("position", mThisPosition);
        mailIntent.putExtra("totalSize", mTotalSize);
        startActivityForResult(mailIntent, REQUEST_CODE_DRAFT_MAIL);
    }

    @Override
    public void onLoadMore() {
        // Increments before fetching; a fetch that brings back no list, or an offline call, steps
        // it back so the next load-more retries the same page.
        mPageIndex++;
        getMailData();
    }

    @Override
    public void onRefresh() {
        mPageIndex = 1;
        getMailData();
    }

    /**
     * Server recordCount from the last parsed page, written by the background task and sent to the
     * detail screen; it is 0 until a page arrives.
     */
    private int mTotalSize = 0;

    class AsyncTaskGetDraftMail extends AsyncTask<Integer, Integer, String> {
        /** The page that came back, put into the shown list on the main thread. */
        MailListModel listModel;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mIsShowLoading)
                mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Integer... params) {
            LogUtils.i("HMY", "mTid" + mTid);
            // Runs on a worker thread and passes mTid, the current page and the page size with
            // fixed flags; a null JSON leaves listModel null, which onPostExecute handles like a
            // response with no list.
            JSON json = MiniOAAPI.Verify_Query(mTid, 1, 0, 0, "100", "", "", 0, "", "", mPageIndex, mPageSize);
            if (json == null)
                return null;
            String response = json.getJsonObject().toString();
            LogUtils.i("HMY", "draft Json:" + response);
            listModel = com.alibaba.fastjson.JSON.parseObject(response, MailListModel.class);
            mTotalSize = listModel.recordCount;
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // the shared list is cleared and filled here, on the main thread, where the adapter reads it
            if (listModel != null && listModel.microMailItemList != null) {   // a refusal carries no list
                if (mPageIndex == 1)
                    mMicroMailItemList.clear();
                mMicroMailItemList.addAll(listModel.microMailItemList);
            } else if (mPageIndex > 1) {
                mPageIndex--;
            }
            if (mIsShowLoading) {
                mProgressBar.setVisibility(View.GONE);
            }
            // This class never replaces the list object, so setList binds the same reference again
            // before the handler redraws.
            mAdapter.setList(mMicroMailItemList);
            mHandler.sendEmptyMessage(0);
            mCustomListView.onRefreshComplete();
            mCustomListView.onLoadMoreComplete();
            mIsShowLoading = false;
        }
    }

    /**
     * Message 0 redraws from the bound list and shows the empty text when it holds no items; it
     * runs on the thread that created the fragment.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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


    /**
     * Request code 3 marks returns from MailDetailActivity2; mThisPosition is the list index saved
     * when the row was tapped.
     */
    private final int REQUEST_CODE_DRAFT_MAIL = 3;
    private int mThisPosition = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != BaseActivity2.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_DRAFT_MAIL:
                if (data.getBooleanExtra("IsDelete", false)) {
                    // Removes by the saved index, then reports the new size before redrawing; for
                    // example, with 5 rows loaded and one deleted, the listener gets 4. The count
                    // is the loaded rows, not recordCount.
                    mMicroMailItemList.remove(mThisPosition);
                    if (mUpdataDraftCountListener != null)
                        mUpdataDraftCountListener.OnUpdataDraftCount(mMicroMailItemList.size());
                    updateAdapter();
                }else if(MailMainActivity.isRefreshMail && data.getIntExtra("MailType", -1) == 3){
                    MailDetailModel mailDetailModel = (MailDetailModel) data
                            .getSerializableExtra("MailDetailModel");
                    MailCommentModel mailCommentModel = (MailCommentModel) data
                            .getSerializableExtra("MailCommentModel");
                    int status = data.getIntExtra("status", 0);
                    int totalApproverSigned = data.getIntExtra("TotalApproverSigned", 0);
                    int totalApprover = data.getIntExtra("TotalApprover", 0);
                    mMicroMailItemList.get(mThisPosition).status = status;
                    mMicroMailItemList.get(mThisPosition).mailUserDetailModel.totalApproverSigned = totalApproverSigned;
                    mMicroMailItemList.get(mThisPosition).mailUserDetailModel.totalApprover = totalApprover;
                    // updateItem edits the row in place and also sets totalApprover to the
                    // receiver count, so the TotalApprover extra set just above does not remain.
                    mMicroMailItemList.set(mThisPosition, updateItem(mailDetailModel, mailCommentModel));
                    updateAdapter();
                }
                break;
        }
    }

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
     * Builds one MailUserInfo per receiver in order, copying name, uId and photo URL; no receivers
     * gives an empty list.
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

    /**
     * Receives the number of loaded rows after a delete; only the delete branch of
     * onActivityResult calls it, and only when a listener is set.
     */
    public interface OnUpdataDraftCountListener {
        void OnUpdataDraftCount(int draftCount);
    }

    private OnUpdataDraftCountListener mUpdataDraftCountListener;

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setOnUpdataDraftCountListener(OnUpdataDraftCountListener onUpdataDraftCountListener) {
        this.mUpdataDraftCountListener = onUpdataDraftCountListener;
    }
}
