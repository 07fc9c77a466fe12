/*
 * Shows one inbox tab's mail list in a pull-to-refresh list, loading it page by page from
 * MiniOAAPI.Verify_Query for the tid passed in the arguments. onRefresh resets to page 1 and
 * onLoadMore moves to the next page; both go through getMailData, which runs AsyncTaskGetInboxMail
 * only while the network is up. The task parses the reply off the main thread, then on the main
 * thread replaces or extends mMicroMailItemList, reorders a pulled first page and posts message 0
 * to mHandler so the adapter redraws. Tapping a row updates its marker and opens
 * MailDetailActivity2, and onActivityResult patches or removes that same row from the extras that
 * come back.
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
import com.elranex.minioa.adapter.MailInboxAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.model.MailCommentModel;
import com.elranex.minioa.model.MailDetailModel;
import com.elranex.minioa.model.MailItemInfo;
import com.elranex.minioa.model.MailListModel;
import com.elranex.minioa.model.MailReceiverInfo;
import com.elranex.minioa.model.MailUserInfo;
import com.elranex.minioa.model.MyInfo;
import com.elranex.minioa.ui.mail.MailDetailActivity2;
import com.elranex.minioa.ui.mail.MailMainActivity;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 微邮---收件箱Fragment
 */
public class MailInboxFragment extends Fragment implements CustomListView.OnRefreshListener,
        CustomListView.OnLoadMoreListener, AdapterView.OnItemClickListener {
    private static final String TID_FLAG = "tid";
    /**
     * Static, so every instance of this fragment shares it; onResume sets it only for the first
     * load, and each finished request clears it, so later refreshes and page loads run without the
     * progress bar.
     */
    private static boolean mIsShowLoading = true; // 判断是否显示加载条，如果是刷新或加载更多操作，则不显示加载条

    /**
     * Read from the arguments in onCreateView and passed both to the adapter and to every list
     * query.
     */
    private int mTid;
    private int mPageSize = 20;// 单页显示数
    /**
     * Starts at 1; a failed or offline request rolls it back by one, so a failed page 3 leaves it
     * at 2 and the next load-more asks for page 3 again.
     */
    private int mPageIndex = 1;// 当前页号
    /**
     * Written from the server's recordCount on every successful request and passed to the detail
     * screen as "totalSize".
     */
    private int mTotalSize = 0;//总条数
    /**
     * Lets onResume start a load only the first time, so coming back from the detail screen keeps
     * the list, the page and the scroll position as they are.
     */
    private boolean mIsFrist = true;
    /**
     * True for the first load and after every pull-refresh; it lets only those page-1 results be
     * reordered by sortListByRedPoint, and is cleared once used.
     */
    private boolean mIsPullRefresh = true;
    private ProgressBar mProgressBar;
    private CustomListView mCustomListView; // 下拉刷新ListView
    private MailInboxAdapter mAdapter;
    private TextView mNoMailTv;
    private View mView;

    private List<MailItemInfo> mMicroMailItemList;// 微邮实体集合

    /**
     * Message 0 is the only one handled: it redraws the adapter and shows the empty-list text only
     * when no items are held.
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

    private final int REQUEST_CODE_INBOX_MAIL = 2;//收件箱请求maildetail的requestcode
    /**
     * Index into mMicroMailItemList of the last tapped row, already shifted past the header;
     * onActivityResult and updateItem edit the row at this index.
     */
    private int mThisPosition = 0;

    public MailInboxFragment() {
    }

    /**
     * 创建新Fragment的工厂方法
     */
    public static MailInboxFragment newInstance(int tid) {
        // The tid travels in the arguments Bundle, so the framework can rebuild the fragment with
        // it after recreation.
        MailInboxFragment fragment = new MailInboxFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TID_FLAG, tid);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and list must exist before initView, because initView attaches the adapter
        // to the list view.
        initData();
        initView();
    }


    private void initData() {
        mAdapter = new MailInboxAdapter(getActivity());
        mMicroMailItemList = new ArrayList<MailItemInfo>();
        mAdapter.setList(mMicroMailItemList); // 添加到Adapter中
    }

    /**
     * 布局
     */
    private void initView() {
        // The view is built once here and returned as it is from onCreateView, so its listeners
        // and adapter survive the fragment's view being recreated.
        mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_inbox_mail, (ViewGroup) getActivity().findViewById(R.id.viewpager), false);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.pb_loading);
        mCustomListView = (CustomListView) mView.findViewById(R.id.micromail_lv);
        mNoMailTv = (TextView) mView.findViewById(R.id.tv_non);
        mCustomListView.setOnItemClickListener(this);
        mCustomListView.setOnRefreshListener(this);
        mCustomListView.setOnLoadListener(this);
        mCustomListView.setAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        // Read here rather than in onCreate, so the adapter gets its tid before the view is shown.
        mTid = bundle.getInt(TID_FLAG);
        mAdapter.setTid(mTid);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mIsFrist) {
            mIsFrist = false;
            mIsShowLoading = true;
            mPageIndex = 1;
            getMailData();
        }
    }

    /**
     * 得到数据
     */
    private void getMailData() {
        // Offline, nothing is fetched: a pending load-more is undone and both refresh indicators
        // are stopped, so the list never stays stuck in a loading state.
        if (NetUtil.isNetworkConnected(getActivity())) {
            new AsyncTaskGetInboxMail().execute();
        } else {
            if (mPageIndex > 1) mPageIndex--;
            // 避免在loading的情况下没有网络，显示错误的空界面提示
            mHandler.sendEmptyMessage(0);
            mCustomListView.onRefreshComplete();
            mCustomListView.onLoadMoreComplete();
        }
    }


    /**
     * 获取收件箱-全部-列表数据
     */
    class AsyncTaskGetInboxMail extends AsyncTask<Integer, Integer, String> {
        /** The page that came back, put into the shown list on the main thread. */
        MailListModel mailListModel;

        @Override
        protected String doInBackground(Integer... params) {

            JSON json=null;

            // The fixed arguments are passed as they stand; only mTid and the paging values
            // mPageIndex and mPageSize change between calls.
            json = MiniOAAPI.Verify_Query(mTid, 0, 1, 0, "", "", "", 0, "", "", mPageIndex, mPageSize);

            // A null reply leaves mailListModel null, which onPostExecute treats as a failed page.
            if (json == null) {
                return null;
            }
            String jsonStr = json.getJsonObject().toString();
            LogUtils.i("HMY", "inBox Json:" + jsonStr);
            mailListModel = com.alibaba.fastjson.JSON.parseObject(jsonStr, MailListModel.class);
            // Runs on the worker thread, so a new total can be seen before the list itself is
            // updated on the main thread.
            mTotalSize = mailListModel.recordCount;
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar is shown only for a load that sets mIsShowLoading, and onPostExecute hides
            // it under the same test.
            if (mIsShowLoading) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (mailListModel != null && mailListModel.microMailItemList != null) {   // a refusal carries no list
                // Page 1 replaces what is held, and any later page is appended after it.
                if (mPageIndex == 1) {
                    mMicroMailItemList.clear();
                }
                mMicroMailItemList.addAll(mailListModel.microMailItemList);

                // Only a fresh pull-refresh first page is reordered, so pages added by load-more
                // keep the server's order.
                if (mIsPullRefresh && mPageIndex == 1) {
                    mIsPullRefresh = false;
                    // The sort returns a new list, so the field now points to a different object
                    // than the adapter holds until setList runs below.
                    mMicroMailItemList = sortListByRedPoint(mMicroMailItemList);
                }
            } else if (mPageIndex > 1) {
                // A failed later page undoes the increment made in onLoadMore.
                mPageIndex--;
            }
            if (mIsShowLoading) {
                mProgressBar.setVisibility(View.GONE);
            }
            // Needed because the sort may have replaced the list object the adapter was given in
            // initData.
            mAdapter.setList(mMicroMailItemList);
            mHandler.sendEmptyMessage(0);
            mCustomListView.onRefreshComplete();
            mCustomListView.onLoadMoreComplete();
            // Cleared whether the request worked or not, so only the first load shows the progress
            // bar.
            mIsShowLoading = false;
        }
    }

    /**
     * 按红点对集合进行排序
     */
    private List<MailItemInfo> sortListByRedPoint(List<MailItemInfo> messageList) {
        // Items with approveStatus 0 go first and all others follow, each group keeping its
        // original order; for example [A status 1, B status 0, C without myInfo, D status 0]
        // becomes [B, D, A, C].
        List<MailItemInfo> readMailList = new ArrayList<MailItemInfo>();
        List<MailItemInfo> noreadMailList = new ArrayList<MailItemInfo>();
        for (int i = 0; i < messageList.size(); i++) {
            MyInfo myInfo =messageList.get(i).mailUserDetailModel.myInfo;
            // An item with no myInfo counts as non-zero and goes into the second group.
            if (myInfo == null) {
                noreadMailList.add(messageList.get(i));
                continue;
            }
            if (myInfo.approveStatus==0) {
                readMailList.add(messageList.get(i));
            } else {
                noreadMailList.add(messageList.get(i));
            }
        }
        // The first list is extended with the second and returned as the result, so the input list
        // itself is never changed.
        readMailList.addAll(noreadMailList);
        return readMailList;
    }

    /**
     * ListView的项目点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Offline taps are ignored, since the detail screen needs data from the network.
        if (!NetUtil.isNetworkConnected(getActivity())) {
            return;
        }

        // The list's header row gives position 0; a tap on it is ignored.
        if (position < 1) return;
        // Shifts past the header row, so tapped position 3 means the item at index 2.
        mThisPosition = position - 1;
        int verifyType = mMicroMailItemList.get(mThisPosition).verifyType;
        // 清除红点
        MyInfo myInfo =mMicroMailItemList.get(mThisPosition).mailUserDetailModel.myInfo;
        // Status 0 and status 2 both lower MailMainActivity.unReadCount and become 1; only status
        // 0 also adds one to totalApproverSigned, and any other status is left alone.
        if (myInfo != null) {
            if(myInfo.approveStatus==0) {
                MailMainActivity.unReadCount--;
                mMicroMailItemList.get(mThisPosition).mailUserDetailModel.myInfo.approveStatus = 1;
                //将总签收人数加1
                mMicroMailItemList.get(mThisPosition).mailUserDetailModel.totalApproverSigned =mMicroMailItemList.get(mThisPosition).mailUserDetailModel.totalApproverSigned +1;
                mHandler.sendEmptyMessage(0);
            } else if(myInfo.approveStatus == 2){
                MailMainActivity.unReadCount--;
                mMicroMailItemList.get(mThisPosition).mailUserDetailModel.myInfo.approveStatus = 1;
                mHandler.sendEmptyMessage(0);
            }
        }
        int itemId =mMicroMailItemList.get(mThisPosition)._id;
        Intent it = new Intent(getActivity(), MailDetailActivity2.class);
        it.putExtra("itemId", itemId);
        it.putExtra("verifyType", verifyType);
        it.putExtra("mailType", 2);
        // The whole held list is passed, together with the tapped index and the total, so the
        // detail screen can move between mails.
        it.putExtra("list", (Serializable) mMicroMailItemList);
        it.putExtra("position", mThisPosition);
        it.putExtra("totalSize", mTotalSize);
        it.putExtra("tid", mTid);
        startActivityForResult(it, REQUEST_CODE_INBOX_MAIL);
    }

    @Override
    public void onLoadMore() {
        // getMailData undoes this increment if it cannot fetch the page.
        mPageIndex++;
        getMailData();
    }

    @Override
    public void onRefresh() {
        // Page 1 clears the held list when the reply arrives, and mIsPullRefresh makes that reply
        // get reordered.
        mPageIndex = 1;
        mIsPullRefresh = true;
        getMailData();
    }

    /**
     * 更新列表数据
     */
    private void updateAdapter() {
        mHandler.sendEmptyMessage(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only RESULT_OK for the inbox request code is handled; any other result leaves the list
        // unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == REQUEST_CODE_INBOX_MAIL) {//收件箱
                    boolean isDelete = data.getBooleanExtra("IsDelete", false);
                    if (isDelete) {//微邮已删除
                        // Relies on mThisPosition still pointing at the row that was opened, so
                        // the list must not change while the detail screen is open.
                        mMicroMailItemList.remove(mThisPosition);
                        updateAdapter();//刷新适配器
                    } else {
                        // Row fields are patched only when MailMainActivity.isRefreshMail is set
                        // and the reply says mail type 2, the same type this fragment sends.
                        if (MailMainActivity.isRefreshMail) {
                            int mailType = data.getIntExtra("MailType", -1);//得到mailType
                            if (mailType == 2) {//收件箱
                                MailDetailModel mailDetailModel = (MailDetailModel) data.getSerializableExtra("MailDetailModel");
                                MailCommentModel mailCommentModel = (MailCommentModel) data.getSerializableExtra("MailCommentModel");
                                int status = data.getIntExtra("status", 0);
                                int totalApprovereSigned =  data.getIntExtra("TotalApproverSigned", 0);
                                int totalApprover =  data.getIntExtra("TotalApprover", 0);

                                boolean clearRedPoint = data.getBooleanExtra("IsClearRedPoint", false);
                                if (clearRedPoint) {
                                    mMicroMailItemList.get(mThisPosition).mailUserDetailModel.myInfo.approveStatus = 1;
                                }
                                mMicroMailItemList.get(mThisPosition).status = status;
                                mMicroMailItemList.get(mThisPosition).mailUserDetailModel.totalApproverSigned = totalApprovereSigned;
                                mMicroMailItemList.get(mThisPosition).mailUserDetailModel.totalApprover = totalApprover;
                                // updateItem edits the same object in place and then overwrites
                                // totalApprover with the size of the returned receiver list,
                                // replacing the value set just above.
                                mMicroMailItemList.set(mThisPosition, updateItem(mailDetailModel, mailCommentModel));
                                updateAdapter();//刷新适配器
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * 更新Item的实体
     *
     * @param mailDetailModel 详情返回数据
     * @param mailCommentModel 评论返回数据
     * @return MailItemInfo
     */
    private MailItemInfo updateItem(MailDetailModel mailDetailModel, MailCommentModel mailCommentModel) {
        MailItemInfo mailItemInfo = mMicroMailItemList.get(mThisPosition);
        mailItemInfo.title = mailDetailModel.mailContentModel.title;
        mailItemInfo.description = mailDetailModel.mailContentModel.description;
        mailItemInfo.mailUserDetailModel.totalApprover = mailDetailModel.mailReceiverList.size();
        mailItemInfo.mailUserDetailModel.mailUserList = getMailUserList(mailDetailModel.mailReceiverList);
        // The reply count is taken from the size of the returned comment list.
        mailItemInfo.replyTotal = mailCommentModel.commentList.size();
        return mailItemInfo;
    }

    /**
     * 获取收件人集合
     *
     * @param list 转换前的收件人集合
     * @return 收件人集合
     */
    private List<MailUserInfo> getMailUserList(List<MailReceiverInfo> list) {
        // Copies only the name, id and photo URL of each receiver, building a new list in the same
        // order as the input.
        List<MailUserInfo> uiList = new ArrayList<MailUserInfo>();
        for (int i = 0; i < list.size(); i++) {
            MailUserInfo ui = new MailUserInfo();
            ui.trueName = list.get(i).trueName;
            ui.userId = list.get(i).uId;
            ui.userPhotoUrl = list.get(i).receiverPivUrl;
            uiList.add(ui);
        }
        return uiList;
    }

}
