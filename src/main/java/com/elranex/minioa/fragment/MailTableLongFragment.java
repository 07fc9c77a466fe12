/*
 * Shows a mail's receivers in a fixed eight-slot table plus an overflow list, marks each
 * receiver's approval or task status, and lets the logged-in receiver approve, reject or complete
 * the item. newInstance packs the receiver list, mail id, verify type and mail type into the
 * arguments. onCreateView reads them back, binds the slot views, then fills slots 0 to 7 through
 * setDataToView and hands receivers from index 8 on to a MailReceiverAdapter. Both paths add to
 * the shared yes and no counters that pick the summary text. A status change posts to
 * "verify/settle", writes the new status into the cached list and notifies the registered
 * listeners.
 */
package com.elranex.minioa.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.MailReceiverAdapter;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.MailReceiverInfo;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.mail.MailMainActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ImgUtil;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.NoScrollListView;
import com.elranex.minioa.widget.PopStyleDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The three listeners are optional. With none set, clicks and status changes still update this
 * fragment's own views and the MailMainActivity refresh flag.
 */
public class MailTableLongFragment extends Fragment {

    private final static String MAIL_TYPE = "MailType";
    private final static String VERIFY_FLAG = "VerifyType";
    private final static String ITEM_ID = "item_id";
    /**
     * LIST_FLAG is also the key under which setAuditStatus and setTaskStatus pass the updated list
     * to OnUpdateMailDataListener.
     */
    private final static String LIST_FLAG = "ReceiverList";
    /**
     * Sizes all five slot arrays. The literal 8 in updateDataToLongTableView and setDataToView
     * must stay equal to it, or the table and the overflow list would overlap or skip receivers.
     */
    private final int LONG_TABLE_TOTAL_SIZE = 8; // 长表的总数
    /**
     * Static, so every instance shares one Context and the most recent assignment wins.
     */
    private static Context mContext;

    private TextView mVerifyBtn;
    private TextView mTableTv;
    /**
     * The five arrays are indexed by slot, so the same index in each refers to the same receiver
     * position on screen.
     */
    private View[] mLayouts = new View[LONG_TABLE_TOTAL_SIZE];
    private View[] mHeadLayouts = new View[LONG_TABLE_TOTAL_SIZE];
    private TextView[] mNameTvs = new TextView[LONG_TABLE_TOTAL_SIZE];
    private CircleImageView[] mHeadIvs = new CircleImageView[LONG_TABLE_TOTAL_SIZE];
    private TextView[] mStatusTvs = new TextView[LONG_TABLE_TOTAL_SIZE];

    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;

    /**
     * mDownLayout and mDownName2Tv serve only slot 7, the bottom position, which gets different
     * click and name handling.
     */
    private View mDownLayout;
    private NoScrollListView mListView;
    private TextView mDownName2Tv;

    /**
     * Slot i and overflow row k index this list directly, and the status callbacks change its
     * entries in place.
     */
    private List<MailReceiverInfo> mReceiverList;

    private OnClickReceiverListener mClickReceiverListener;
    private OnUpdateFragmentListener mUpdateFragmentListener; // 更新Fragment
    private OnUpdateMailDataListener mUpdateMailDataListener; // 更新邮件数据
    private PopStyleDialog mPopStyleDialog;

    //////////常量///////////////////////

    private final int AUDIT_STATUS_YES = 1; // 表示邮件审批通过
    /**
     * AUDIT_STATUS_YES and TASK_FINISHED are both 1, and AUDIT_STATUS_NO is the -1 that the
     * counting code compares directly. So an approved audit is counted through TASK_FINISHED.
     */
    private final int AUDIT_STATUS_NO = -1;
    private final int TASK_UNFINISHED = 0; // 表示未完成
    private final int TASK_FINISHED = 1; // 表示已完成

    private int mId; // 每个邮件的id
    private int mVerifyType = 1; // 0：表示邮件正文；1：表示邮件审批；2：表示邮件任务；
    private int mMailType = 1; // 邮件类型（3：通知公告）

    /**
     * All three counts are recomputed from zero on each call to updateDataToLongTableView.
     */
    private int mRecevierCount = 0; // 收件人数量 
    private int mYesCount = 0; // 同意数量
    private int mNoCount = 0; // 拒绝数量

    /**
     * The framework recreates fragments through this no-argument constructor, so all state must
     * come from the arguments Bundle.
     */
    public MailTableLongFragment() {
    }

    /**
     * @param verifyType（0：表示邮件正文；1：表示邮件审批；2：表示邮件任务；）
     */
    public static MailTableLongFragment newInstance(Context context, List<MailReceiverInfo> list, int id, int verifyType, int mailType) {
        MailTableLongFragment fragment = new MailTableLongFragment();
        // The Context is kept in a static field, not in the arguments, so onCreate (through
        // initData) and every later toast and adapter read it from here. onCreate refreshes it from
        // the host activity, so a recreated fragment uses the current one.
        mContext = context;
        Bundle args = new Bundle();
        // The cast requires the passed List to implement Serializable; otherwise it throws
        // ClassCastException here.
        args.putSerializable(LIST_FLAG, (Serializable) list);
        args.putInt(ITEM_ID, id);
        args.putInt(VERIFY_FLAG, verifyType);
        args.putInt(MAIL_TYPE, mailType);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initData needs mContext before building the image loader, so this assignment must come
        // first.
        mContext = getActivity();
        initData();
    }

    private void initData() {
        mOptions = UIHelper.getUserLogoOption();
        mImageLoader = UIHelper.getImageLoader(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mail_table_long2, container, false);

        Bundle bundle = getArguments();
        // getArguments is assumed non-null, so a fragment built without newInstance fails here
        // with a NullPointerException.
        mId = bundle.getInt(ITEM_ID);
        mVerifyType = bundle.getInt(VERIFY_FLAG);
        // 邮件类型
        mMailType = bundle.getInt(MAIL_TYPE);

        // A null list reaches updateDataToLongTableView, which returns early and leaves the
        // inflated layout untouched.
        mReceiverList = (List<MailReceiverInfo>) bundle.getSerializable(LIST_FLAG);

        // The slot arrays are empty until this runs, so it must precede updateDataToLongTableView.
        initLongTableView(view);

        // 更新数据给长表
        updateDataToLongTableView(mReceiverList);

        return view;
    }

    /**
     * 初始化长表视图
     *
     * @param view
     */
    private void initLongTableView(View view) {

        // Slot order is up, left1, right1, left2, right2, left3, right3, down, and each array
        // below follows it.
        mTableTv = (TextView) view.findViewById(R.id.long_table);
        mLayouts[0] = view.findViewById(R.id.layout_user_up);
        mLayouts[1] = view.findViewById(R.id.layout_user_left1);
        mLayouts[2] = view.findViewById(R.id.layout_user_right1);
        mLayouts[3] = view.findViewById(R.id.layout_user_left2);
        mLayouts[4] = view.findViewById(R.id.layout_user_right2);
        mLayouts[5] = view.findViewById(R.id.layout_user_left3);
        mLayouts[6] = view.findViewById(R.id.layout_user_right3);
        mLayouts[7] = view.findViewById(R.id.layout_user_down);

        mHeadLayouts[0] = view.findViewById(R.id.fl_head1);
        mHeadLayouts[1] = view.findViewById(R.id.fl_head2);
        mHeadLayouts[2] = view.findViewById(R.id.fl_head3);
        mHeadLayouts[3] = view.findViewById(R.id.fl_head4);
        mHeadLayouts[4] = view.findViewById(R.id.fl_head5);
        mHeadLayouts[5] = view.findViewById(R.id.fl_head6);
        mHeadLayouts[6] = view.findViewById(R.id.fl_head7);
        mHeadLayouts[7] = view.findViewById(R.id.fl_head8);

        mNameTvs[0] = (TextView) view.findViewById(R.id.name_up_tv);
        mNameTvs[1] = (TextView) view.findViewById(R.id.name_left_tv1);
        mNameTvs[2] = (TextView) view.findViewById(R.id.name_right_tv1);
        mNameTvs[3] = (TextView) view.findViewById(R.id.name_left_tv2);
        mNameTvs[4] = (TextView) view.findViewById(R.id.name_right_tv2);
        mNameTvs[5] = (TextView) view.findViewById(R.id.name_left_tv3);
        mNameTvs[6] = (TextView) view.findViewById(R.id.name_right_tv3);
        mNameTvs[7] = (TextView) view.findViewById(R.id.name_down_tv);

        mHeadIvs[0] = (CircleImageView) view.findViewById(R.id.head_up_civ);
        mHeadIvs[1] = (CircleImageView) view.findViewById(R.id.head_left_civ1);
        mHeadIvs[2] = (CircleImageView) view.findViewById(R.id.head_right_civ1);
        mHeadIvs[3] = (CircleImageView) view.findViewById(R.id.head_left_civ2);
        mHeadIvs[4] = (CircleImageView) view.findViewById(R.id.head_right_civ2);
        mHeadIvs[5] = (CircleImageView) view.findViewById(R.id.head_left_civ3);
        mHeadIvs[6] = (CircleImageView) view.findViewById(R.id.head_right_civ3);
        mHeadIvs[7] = (CircleImageView) view.findViewById(R.id.head_down_civ);

        mStatusTvs[0] = (TextView) FuncUtil.findView(view, R.id.status_up_tv);
        mStatusTvs[1] = (TextView) FuncUtil.findView(view, R.id.status_left_tv1);
        mStatusTvs[2] = (TextView) FuncUtil.findView(view, R.id.status_right_tv1);
        mStatusTvs[3] = (TextView) FuncUtil.findView(view, R.id.status_left_tv2);
        mStatusTvs[4] = (TextView) FuncUtil.findView(view, R.id.status_right_tv2);
        mStatusTvs[5] = (TextView) FuncUtil.findView(view, R.id.status_left_tv3);
        mStatusTvs[6] = (TextView) FuncUtil.findView(view, R.id.status_right_tv3);
        mStatusTvs[7] = (TextView) FuncUtil.findView(view, R.id.status_down_tv);

        // There is one verify button for the whole table. If several unfinished slots matched the
        // logged-in user, the last slot processed would own its click listener.
        mVerifyBtn = (TextView) FuncUtil.findView(view, R.id.tv_verify_up);
        mDownName2Tv = (TextView) FuncUtil.findView(view, R.id.name_down_tv2);

        mDownLayout = FuncUtil.findView(view, R.id.rl_down);
        mListView = (NoScrollListView) FuncUtil.findView(view, R.id.lv_receiver);

    }

    /**
     * 更新长表数据，超出长表的收件人显示在列表中
     *
     * @param mList
     */
    private void updateDataToLongTableView(List<MailReceiverInfo> mList) {

        if (mList == null)
            return;

        // Counters are reset here because setDataToView only increments them.
        mRecevierCount = mList.size();
        mYesCount = 0;
        mNoCount = 0;

        for (int i = 0; i < LONG_TABLE_TOTAL_SIZE; i++) {
            if (i < mRecevierCount) {
                mLayouts[i].setVisibility(View.VISIBLE);
                // Slot 7's click goes on mDownLayout, the container that can also hold the
                // overflow list. The other slots take clicks on their own layout.
                if (i == LONG_TABLE_TOTAL_SIZE - 1) {
                    mDownLayout.setOnClickListener(new OnClickReceiverLis(i));
                } else {
                    mLayouts[i].setOnClickListener(new OnClickReceiverLis(i));
                }
                if (mMailType == 3) { // 通知公告所有的状态都不显示
                    mStatusTvs[i].setVisibility(View.GONE);
                }
                setDataToView(i);
            } else {
                // INVISIBLE keeps an unused slot's space in the table. Slot 7's container is
                // removed with GONE instead. With 3 receivers, slots 3 to 7 are hidden and
                // mDownLayout disappears.
                mLayouts[i].setVisibility(View.INVISIBLE);
                if (i == LONG_TABLE_TOTAL_SIZE - 1) {
                    mDownLayout.setVisibility(View.GONE);
                }
            }
        }

        // The overflow list exists only beyond eight receivers. With 11 receivers, subList(8, 11)
        // gives the adapter receivers 8, 9 and 10.
        if (mRecevierCount > LONG_TABLE_TOTAL_SIZE) {
            MailReceiverAdapter adapter = new MailReceiverAdapter(mContext, mVerifyType, mId, mMailType);
            adapter.setList(mList.subList(8, mRecevierCount));
            mListView.setAdapter(adapter);
            // Counts overflow rows the same way setDataToView counts slots. Status 1 adds a yes in
            // every verify type, while -1 adds a no only in approval mode.
            for (int k = LONG_TABLE_TOTAL_SIZE; k < mRecevierCount; k++) {
                int listStatus = mList.get(k).approveStatus;
                if (listStatus == TASK_FINISHED) {
                    mYesCount++;
                } else if (listStatus == -1 && mVerifyType == 1) {
                    mNoCount++;
                }
            }
            // Row clicks are reported with the full-list index through
            // OnItemClickReceiverListener.
            mListView.setOnItemClickListener(new OnItemClickReceiverListener());
        }

        // The summary uses mYesCount and mNoCount, which setDataToView and the list block above
        // fill, so it must come after them. Those counts come from the table slots and the list
        // rows, and they are compared against the full receiver count. For example, three
        // receivers that are all approved show 已通过.
        if (mVerifyType == 1) { // 邮件审批
            // Any single rejection decides the approval summary. With 10 receivers, 9 approved and
            // 1 rejected, it reads 未通过.
            if (mNoCount > 0) {
                mTableTv.setText("未通过");
            } else {
                if (mYesCount == mRecevierCount) {
                    mTableTv.setText("已通过");
                } else {
                    mTableTv.setText("审批中");
                }
            }
        } else if (mVerifyType == 2) {
            // The task summary is complete only when every receiver has status 1. With 5 receivers
            // and 4 finished, it reads 进行中.
            if (mYesCount == mRecevierCount) {
                mTableTv.setText("已完成");
            } else {
                mTableTv.setText("进行中");
            }
        }

    }

    /**
     * 添加数据到视图
     *
     * @param i
     */
    private void setDataToView(int i) {
        // Reads mReceiverList rather than a parameter. It is the same list onCreateView passes to
        // updateDataToLongTableView.
        MailReceiverInfo info = mReceiverList.get(i);
        int status = info.approveStatus;
        int recevierUid = info.uId;
        if (myIsThisReceiver(recevierUid)) {
            // 此时应显示“我” 而非 “张三”
            mNameTvs[i].setText("我");
        } else {
            mNameTvs[i].setText(info.trueName);
        }
        // When more than eight receivers exist, slot 7's name moves to mDownName2Tv and the normal
        // name view is hidden. With 9 receivers, receiver 7 shows there and receiver 8 starts the
        // list.
        if (i == 7 && mRecevierCount > 8) {
            mDownName2Tv.setText(mNameTvs[i].getText().toString());
            mDownName2Tv.setVisibility(View.VISIBLE);
            mNameTvs[i].setVisibility(View.GONE);
        }
        // Only an entry with approveStatus 1 and approveType 1 keeps a colour avatar. Every other
        // avatar is turned grey by HeadImageLoadingListener once loading completes.
        if (info.approveStatus == 1 && info.approveType == 1) {
            mImageLoader.displayImage(info.receiverPivUrl, mHeadIvs[i], mOptions);
        } else {
            mImageLoader.displayImage(info.receiverPivUrl, mHeadIvs[i], mOptions, new HeadImageLoadingListener());
        }

        // In plain-mail mode no status badges show. The head overlay appears only for the same
        // status and type pair that keeps the colour avatar.
        if (mVerifyType == 0) {
            mTableTv.setText("邮件");
            mStatusTvs[i].setVisibility(View.GONE);
            if (info.approveStatus == 1 && info.approveType == 1) {
                mHeadLayouts[i].setVisibility(View.VISIBLE);
            } else {
                mHeadLayouts[i].setVisibility(View.GONE);
            }
        }
        // An entry whose approveStatus is 100 skips this branch entirely. Its badges stay as
        // inflated and it adds to neither counter.
        if (mVerifyType == 1 && info.approveStatus != 100) { // 邮件审批
            // This per-slot title is overwritten by the summary in updateDataToLongTableView once
            // all slots and rows are processed.
            mTableTv.setText("审批中");
            mHeadLayouts[i].setVisibility(View.VISIBLE);
            // An unfinished entry hides its badge and overlay. Only when it belongs to the
            // logged-in user does the shared verify button appear, bound to this slot.
            if (status == TASK_UNFINISHED) {
                mStatusTvs[i].setVisibility(View.GONE);
                mHeadLayouts[i].setVisibility(View.GONE);
                if (myIsThisReceiver(recevierUid)) { // 此时需要拿到收件人的id。 应该让“我”来审批！
                    mVerifyBtn.setVisibility(View.VISIBLE);
                    mVerifyBtn.setText("审批");
                    mVerifyBtn.setOnClickListener(new OnClickVerifyListener(i));
                }
            } else if (status == TASK_FINISHED) {
                // Each finished slot adds to mYesCount here. The counter is reset at the start of
                // updateDataToLongTableView.
                mYesCount++;
                mStatusTvs[i].setVisibility(View.VISIBLE);
                mStatusTvs[i].setBackgroundResource(R.drawable.pass_yes); // 显示同意
            } else if (status == -1) {
                mNoCount++;
                mStatusTvs[i].setVisibility(View.VISIBLE);
                mStatusTvs[i].setBackgroundResource(R.drawable.pass_no); // 显示拒绝
            }
        } else if (mVerifyType == 2) { // 邮件任务
            // Task mode has no rejection branch, so a -1 status here leaves the slot's badges as
            // they were and adds to no counter.
            mTableTv.setText("进行中");
            if (status == TASK_UNFINISHED) {
                mStatusTvs[i].setVisibility(View.GONE);
                mHeadLayouts[i].setVisibility(View.GONE);
                if (myIsThisReceiver(recevierUid)) {
                    mVerifyBtn.setVisibility(View.VISIBLE);
                    mVerifyBtn.setText("完成");
                    mVerifyBtn.setOnClickListener(new OnClickVerifyListener(i));
                }
            } else if (status == TASK_FINISHED) {
                mYesCount++;
                mStatusTvs[i].setVisibility(View.VISIBLE);
                mStatusTvs[i].setBackgroundResource(R.drawable.pass_yes); // 显示同意
                mHeadLayouts[i].setVisibility(View.VISIBLE);
            }
        }
        // In a notice (mail type 3), avatars are hidden after loading has already been started
        // above.
        if(mMailType == 3){ // 通知公告，所有的头像都不显示
            mHeadIvs[i].setVisibility(View.GONE);
        }
    }

    // 判断收件人是否是我本人
    private boolean myIsThisReceiver(int recevierUid) {
        // The logged-in user is assumed present; a null from getLoginUser would throw here.
        return UIHelper.getUsersInfoUtil().getLoginUser().UserID == recevierUid;
    }

    /**
     * 设置任务状态
     *
     * @param status 0表示任务未完成， 1表示任务完成 这里只有任务完成时可以发送请求。(没有未完成)
     */
    private void setTaskStatus(final int status, final int i) {
        // Both values are sent as strings. Task completion and audit decisions share the
        // "verify/settle" endpoint and differ only in the status value and the view update.
        HashMap<String, String> paras = new HashMap<String, String>();
        paras.put("id", "" + mId);
        paras.put("status", "" + status);
        NetRequest.startRequest("verify/settle", paras, new ResponseCallBack() {

            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(String reponse) {
                // On success the button goes away and the badge shows. The cached entry is updated
                // so later reads see the new status.
                mVerifyBtn.setVisibility(View.GONE);
                mStatusTvs[i].setVisibility(View.VISIBLE);
                if (status == TASK_FINISHED) {
                    mStatusTvs[i].setBackgroundResource(R.drawable.pass_yes); // 显示同意
                }
                mReceiverList.get(i).approveStatus = status;
                // 更新邮件状态
                if (mUpdateMailDataListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(LIST_FLAG, (Serializable) mReceiverList);
                    // The host receives the whole updated list. This fragment does not recount, so
                    // the summary text changes only when the host rebuilds it through
                    // onUpdateFragment.
                    mUpdateMailDataListener.onUpdateMailData(bundle);
                }
                MailMainActivity.isRefreshMail = true; // 更新数据
                if (mUpdateFragmentListener != null) {
                    mUpdateFragmentListener.onUpdateFragment();
                }
            }

            @Override
            public void onError(NetError error) {
                // On failure only a toast appears. The button and list stay as they were, so the
                // user can try again.
                ToastUtils.showMessage(mContext, "任务操作失败！");

            }
        });
    }

    /**
     * 设置邮件审批状态
     *
     * @param status 1表示审批通过， -1表示审批拒绝
     */
    private void setAuditStatus(final int status, final int i) {
        HashMap<String, String> paras = new HashMap<String, String>();
        paras.put("id", "" + mId);
        paras.put("status", "" + status);
        NetRequest.startRequest("verify/settle", paras, new ResponseCallBack() {

            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(String reponse) {
                mVerifyBtn.setVisibility(View.GONE);
                mStatusTvs[i].setVisibility(View.VISIBLE);
                // Unlike task completion, an audit decision always reveals the slot's head
                // overlay.
                mHeadLayouts[i].setVisibility(View.VISIBLE);
                if (status == AUDIT_STATUS_YES) {
                    mStatusTvs[i].setBackgroundResource(R.drawable.pass_yes); // 显示同意
                } else if (status == AUDIT_STATUS_NO) {
                    mStatusTvs[i].setVisibility(View.GONE);
                    mStatusTvs[i].setBackgroundResource(R.drawable.pass_no); // 显示拒绝
                }
                mReceiverList.get(i).approveStatus = status;

                // 更新邮件状态
                if (mUpdateMailDataListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(LIST_FLAG, (Serializable) mReceiverList);
                    mUpdateMailDataListener.onUpdateMailData(bundle);
                }
                MailMainActivity.isRefreshMail = true; // 更新数据
                if (mUpdateFragmentListener != null) {
                    mUpdateFragmentListener.onUpdateFragment();
                }
            }

            @Override
            public void onError(NetError error) {
                ToastUtils.showMessage(mContext, "审批失败！");

            }
        });
    }

    /**
     * Reports the slot index. For slot 7 it is attached to mDownLayout.
     */
    private class OnClickReceiverLis implements View.OnClickListener {

        /**
         * Slot index fixed when updateDataToLongTableView builds the listener.
         */
        private int i;

        public OnClickReceiverLis(int i) {
            this.i = i;
        }

        @Override
        public void onClick(View v) {
            if (mClickReceiverListener != null) {
                mClickReceiverListener.onClickReceiver(i);
            }
        }
    }

    /**
     * Opens the choice dialog for the slot bound to the verify button. A new PopStyleDialog
     * replaces the previous one on each click.
     */
    private class OnClickVerifyListener implements View.OnClickListener {

        private int i;

        public OnClickVerifyListener(int i) {
            this.i = i;
        }

        @Override
        public void onClick(View v) {
            int receiverId = mReceiverList.get(i).uId;
            mPopStyleDialog = new PopStyleDialog(mContext);
            // Approval mode checks the receiver again before offering 同意 and 拒绝. Task mode offers
            // 完成 without that check and relies on the button only appearing for the user's own
            // slot.
            if (mVerifyType == 1) {
                if (myIsThisReceiver(receiverId)) {
                    mPopStyleDialog.addHighlightItemView("同意", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            setAuditStatus(AUDIT_STATUS_YES, i);
                        }
                    });
                    mPopStyleDialog.addItemView("拒绝", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            setAuditStatus(AUDIT_STATUS_NO, i);
                        }
                    });
                    mPopStyleDialog.show();
                }
            } else if (mVerifyType == 2) {
                mPopStyleDialog.addItemView("完成", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setTaskStatus(TASK_FINISHED, i);
                    }
                });
                mPopStyleDialog.show();
            }
        }
    }

    /**
     * The index covers the whole receiver list, from 0 for the top slot through the overflow rows.
     */
    public interface OnClickReceiverListener {
        public void onClickReceiver(int i);
    }

    public void setOnClickReceiverListener(OnClickReceiverListener listener) {
        mClickReceiverListener = listener;
    }

    /**
     * Called after a successful status change, after the updated list has been passed on.
     */
    public interface OnUpdateFragmentListener {
        public void onUpdateFragment();
    }

    public void setOnUpdateFragmentListener(OnUpdateFragmentListener listener) {
        mUpdateFragmentListener = listener;
    }

    /**
     * The Bundle holds the whole receiver list, including the changed entry, under the
     * ReceiverList key.
     */
    public interface OnUpdateMailDataListener {
        public void onUpdateMailData(Bundle bundle);
    }

    public void setOnUpdateMailDataListener(OnUpdateMailDataListener listener) {
        mUpdateMailDataListener = listener;
    }

    /**
     * Overflow rows start at receiver 8, so list position 0 maps to receiver 8 and position 2 to
     * receiver 10.
     */
    private class OnItemClickReceiverListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mClickReceiverListener != null) {
                mClickReceiverListener.onClickReceiver(position + LONG_TABLE_TOTAL_SIZE);
            }
        }
    }

    /**
     * Only onLoadingComplete acts: it swaps in the greyed bitmap from ImgUtil. A failed or
     * cancelled load leaves whatever the loader's options display.
     */
    private class HeadImageLoadingListener implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String s, View view) {
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            ((CircleImageView) view).setImageBitmap(ImgUtil.getImageViewGreyBitmap(bitmap));
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
        }
    }

}
