/*
 * Shows the first receiver of a mail as a single row: the name, or "我" when that receiver is the
 * logged-in user, and for verify type 0 an avatar only when approveStatus and approveType are both
 * 1. newInstance puts the receivers, item id, verify type and mail type in the arguments, and
 * stores the given Context in a static field that onCreate uses to get the image loader. Tapping
 * the row reports position 0 to the OnClickReceiverListener the host set, if any.
 */
package com.elranex.minioa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.MailReceiverInfo;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;

import java.io.Serializable;
import java.util.List;

/**
 * 仅一个邮件接收人前端显示效果
 */
public class MailOneReceiverFragment extends Fragment {
    private static final String ITEM_ID = "item_id";
    private static final String VERIFY_FLAG = "VerifyType";
    private static final String MAIL_TYPE = "MailType";
    private static final String LIST_FLAG = "ReceiverList";

    /**
     * Static and set by newInstance, so every instance uses the Context passed in the most recent
     * newInstance call.
     */
    private static Context mContext;

    private int mId;
    /**
     * Defaults to 1 when no arguments are set, which leaves the avatar's visibility untouched.
     */
    private int mVerifyType = 1;
    private int mMailType = 1;
    private int mRecevierCount = 0;

    private List<MailReceiverInfo> mReceiverList;//收件人集合

    private OnClickReceiverListener mClickReceiverListener;//点击收件人接口

    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    private CircleImageView mHeadIv;//用户头像
    private TextView mNameTv;//用户名字
    private View mUserLayout;//用户信息界面

    public static MailOneReceiverFragment newInstance(Context context, List<MailReceiverInfo> receiverList,int itemId, int verifyType, int mailType) {
        MailOneReceiverFragment mailOneReceiverFragment = new MailOneReceiverFragment();
        mContext = context;
        Bundle args = new Bundle();
        args.putSerializable(LIST_FLAG, (Serializable) receiverList);
        args.putInt(ITEM_ID, itemId);
        args.putInt(VERIFY_FLAG, verifyType);
        args.putInt(MAIL_TYPE, mailType);
        mailOneReceiverFragment.setArguments(args);
        return mailOneReceiverFragment;
    }

    public MailOneReceiverFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the receiver list stays null and setDataToView shows nothing.
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mId = bundle.getInt(ITEM_ID);
            mVerifyType = bundle.getInt(VERIFY_FLAG);
            mMailType = bundle.getInt(MAIL_TYPE);
            mReceiverList = (List<MailReceiverInfo>) bundle.getSerializable(LIST_FLAG);
        }
        mOptions = UIHelper.getUserLogoOption();
        // Depends on newInstance having set mContext first; creating the fragment another way
        // leaves it unset here.
        mImageLoader = UIHelper.getImageLoader(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_mail_one_receiver, container, false);
        mHeadIv = (CircleImageView) FuncUtil.findView(rootView, R.id.civ_head);
        mNameTv = (TextView) FuncUtil.findView(rootView, R.id.tv_name);
        mUserLayout = FuncUtil.findView(rootView, R.id.ll_user);
        // Must run after the views above are found, since setDataToView writes into them.
        setDataToView(mReceiverList);
        return rootView;
    }

    /**
     * 设置数据到view中
     */
    private void setDataToView(List<MailReceiverInfo> receiverList) {
        // A null or empty list leaves the row blank and without a click listener.
        if (receiverList == null || receiverList.size() <= 0) {
            return;
        }
        // The row always reports index 0, because only the first receiver is ever shown.
        mUserLayout.setOnClickListener(new OnClickReceiverLis(0));
        MailReceiverInfo receiverInfo = mReceiverList.get(0);
        // Compares the receiver's uId with the logged-in user's UserID from UIHelper.
        if (myIsThisReceiver(receiverInfo.uId)) {
            mNameTv.setText("我");
        } else {
            mNameTv.setText(receiverInfo.trueName);
        }

        // For any verify type other than 0, the avatar's visibility is left as the layout sets it
        // and no image is loaded.
        if(mVerifyType == 0) {
            // Both must be 1; for example approveStatus 1 with approveType 0 hides the avatar.
            if(receiverInfo.approveStatus == 1 && receiverInfo.approveType == 1){
                mHeadIv.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(receiverInfo.receiverPivUrl, mHeadIv, mOptions);
            } else{
                mHeadIv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 我是不是这个审批人
     */
    private boolean myIsThisReceiver(int userId) {
        return UIHelper.getUsersInfoUtil().getLoginUser().UserID == userId;
    }

    /**
     * 点击收件人接口
     */
    public interface OnClickReceiverListener {
        void onClickReceiver(int position);
    }

    public void setOnClickReceiverListener(OnClickReceiverListener listener) {
        this.mClickReceiverListener = listener;
    }

    /**
     * 点击用户信息事件监听器
     */
    private class OnClickReceiverLis implements View.OnClickListener {
        private int position;
        public OnClickReceiverLis (int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps on the row do nothing.
            if (mClickReceiverListener != null) {
                mClickReceiverListener.onClickReceiver(position);
            }
        }
    }
}
