/*
 * Shows only the first member of a list passed in as arguments as a single name row, plus an
 * optional add button. initData reads the members during onCreate, and onCreateView fills the row
 * or hides it when the list is null or empty. Taps on the row and the button are forwarded to
 * listeners the host registers, and setIsShowAddMemberBtn must be called before the view is
 * created to have any effect.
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
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;

import java.io.Serializable;
import java.util.List;

public class MailSendOneReceiverFragment extends Fragment {
    private OnClickReceiverListener mClickReceiverListener;
    private OnClickAddMemberListener mAddMemberListener;
    /**
     * Static and set only in newInstance, so all instances share the last context given to the
     * factory; initData uses it to get the image loader.
     */
    private static Context mContext;
    private List<Member> mMemberList;
    private boolean mIsShowAddMemberBtn = false;

    public MailSendOneReceiverFragment() {
    }

    public static MailSendOneReceiverFragment newInstance(Context context, List<Member> memberList) {
        MailSendOneReceiverFragment fragment = new MailSendOneReceiverFragment();
        mContext = context;
        Bundle args = new Bundle();
        // The cast throws ClassCastException unless the list's implementation class is
        // Serializable.
        args.putSerializable("Members", (Serializable) memberList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * 载入图片的工具类:默认参数的option
     */
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    /**
     * 初始化数据
     */
    private void initData() {
        mOptions = UIHelper.getUserLogoOption();
        mImageLoader = UIHelper.getImageLoader(mContext);
        if (getArguments() != null) {
            // Without arguments mMemberList stays null, and setDataToView then hides the user row.
            mMemberList = (List<Member>) getArguments().getSerializable("Members");
        }
    }

    private CircleImageView mHeadIv;
    private TextView mNameTv;
    private View mUserLayout;
    private View mAddBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mail_one_receiver, container, false);
        mHeadIv = (CircleImageView) FuncUtil.findView(view, R.id.civ_head);
        mNameTv = (TextView) FuncUtil.findView(view, R.id.tv_name);
        mUserLayout = FuncUtil.findView(view, R.id.ll_user);
        mAddBtn = FuncUtil.findView(view, R.id.btn_add);
        // The flag is read only here, so a later call to setIsShowAddMemberBtn does not change an
        // existing view; with false the button keeps the visibility set in the layout.
        if (mIsShowAddMemberBtn) {
            mAddBtn.setVisibility(View.VISIBLE);
            mAddBtn.setOnClickListener(new OnClickAddMemberLis());
        }
        setDataToView(mMemberList);
        return view;
    }

    /**
     * 是否显示添加收件人按钮：默认为false
     */
    public void setIsShowAddMemberBtn(boolean show) {
        // Only stores the flag for the next onCreateView.
        mIsShowAddMemberBtn = show;
    }

    /**
     * 当有收件人时显示收件人信息
     */
    private void setDataToView(List<Member> memberList) {

        // Only memberList.get(0) is shown, so a list of three members displays the first name
        // alone and a row tap always reports position 0; the avatar view is hidden rather than
        // loaded.
        if (memberList != null && memberList.size() > 0) {
            mUserLayout.setVisibility(View.VISIBLE);
            mUserLayout.setOnClickListener(new OnClickReceiverLis(0));
            mHeadIv.setVisibility(View.GONE);
            mNameTv.setText(memberList.get(0).truename);
        } else {
            mUserLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 点击收件人的监听器
     */
    private class OnClickReceiverLis implements View.OnClickListener {
        private int position;

        public OnClickReceiverLis(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Passes the stored position through unchanged, and nothing happens when no listener
            // is registered.
            if (mClickReceiverListener != null) {
                mClickReceiverListener.onClickReceiver(position);
            }
        }
    }

    private class OnClickAddMemberLis implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Forwards the tap only when a listener has been registered.
            if (mAddMemberListener != null) {
                mAddMemberListener.onClickAddMember();
            }
        }
    }

    public void setOnClickReceiverListener(OnClickReceiverListener clickReceiverListener) {
        this.mClickReceiverListener = clickReceiverListener;
    }

    public void setOnClickAddMemberListener(OnClickAddMemberListener addMemberListener) {
        this.mAddMemberListener = addMemberListener;
    }

    /**
     * Receives the index of the tapped receiver, which this fragment only ever passes as 0.
     */
    public interface OnClickReceiverListener {
        /**
         * 点击收件人时的回调
         */
        void onClickReceiver(int position);

    }

    public interface OnClickAddMemberListener {
        /**
         * 点击添加收件人的时回调
         */
        void onClickAddMember();

    }
}
