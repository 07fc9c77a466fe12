/*
 * Shows one mail or approval item and the actions on it. onCreate reads the fragment arguments and
 * builds the adapters around empty lists. onCreateView binds the views and starts
 * AsyncTaskGetMailContent, which parses the server reply into mMailDetailModel and the picture,
 * receiver and link lists. Its onPostExecute calls setMailContent and then starts the comment
 * load. Receivers are drawn by one child fragment chosen by how many there are. Actions either
 * call the server directly or open other activities whose results come back through
 * onActivityResult, which reloads the affected part. mailType picks which actions are shown, and
 * isAllowAction blocks most actions unless mTid is the current team. onLeftBackClick returns the
 * final state to the host activity.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.LinkAdapter;
import com.elranex.minioa.adapter.MailCommentAdapter;
import com.elranex.minioa.adapter.MailContentPicAdapter;
import com.elranex.minioa.adapter.MailReceiverAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.SimpleMember;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.model.CommentInfo;
import com.elranex.minioa.model.MailCommentModel;
import com.elranex.minioa.model.MailContentInfo;
import com.elranex.minioa.model.MailDetailModel;
import com.elranex.minioa.model.MailPostModel;
import com.elranex.minioa.model.MailReceiverInfo;
import com.elranex.minioa.model.MailReceiverModel;
import com.elranex.minioa.model.MemberInfo;
import com.elranex.minioa.model.PictureInfo;
import com.elranex.minioa.model.RelationModel;
import com.elranex.minioa.mvc.model.FilterMemberModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.AtActivity;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.SetLinkBBSActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.ui.ZoneActivity;
import com.elranex.minioa.ui.mail.MailDetailActivity2;
import com.elranex.minioa.ui.mail.MailMainActivity;
import com.elranex.minioa.ui.mail.MailWriteActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.NoScrollGridView;
import com.elranex.minioa.widget.NoScrollListView;
import com.elranex.minioa.widget.Pop.MemberMenuPop;
import com.elranex.minioa.widget.PopStyleDialog;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MailDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared by every instance because it is static. Both newInstance methods set it, and onCreate
     * overwrites it with the hosting activity. Several methods cast it to Activity, and the draft
     * branch of setBottomView casts it to MailDetailActivity2, so the fragment must be hosted by
     * such an activity.
     */
    protected static Context mContext;

    /**
     * The values of mailType. setBottomView and setMailContent also handle a literal 4, which has
     * no constant here. MAIL_TYPE_IS_NO is resolved to outbox or inbox once the creator of the
     * mail is known.
     */
    public static final int MAIL_TYPE_IS_NO = 0;
    public static final int MAIL_TYPE_IS_OUTBOX = 1;
    public static final int MAIL_TYPE_IS_INBOX = 2;
    public static final int MAIL_TYPE_IS_DRAFT = 3;

    public static final int MAIL_RECEIVER_LV = 1;
    public static final int MAIL_COMMENT_LV = 2;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult. MODIFY_MAIL_CODE (2)
     * and Constants.REQUESTCODE_FOR_SET_BBS_LINK are handled there as well.
     */
    public static final int ADD_RECEIVER_CODE = 1;
    public static final int MODIFY_REPLY_CODE = 3;
    // 区分是发件箱还是收件箱(1:发件箱 2:收件箱 0:没定义)
    protected int mailType = MAIL_TYPE_IS_OUTBOX;

    // 收件人类型(0:收件人 1:审批人 2:被指派人)
    protected int verifyType = 0;
    private LinearLayout mCommentView;
    private LinearLayout mReceiverView;
    private NoScrollListView mLinkListView;
    private TextView mLinkCountTv;
    private CircleImageView mUserHeaderIv;
    private TextView mUserNameTv;
    private TextView mMailTitleTv;
    private TextView mMailContentTv;
    private TextView mMailTimeTv;
    private NoScrollGridView mMailImgsGv;
    private GridLayout mMailImgsGl;
    private static NoScrollListView mMailReceiverLv;
    private static NoScrollListView mMailCommentLv;
    private ProgressBar mProgressBar;
    private TextView mCommentCountTv;
    private View mContentView;
    private LinearLayout mMoreLayout;
    private PopupWindow mPopupWindow = null;
    /**
     * Set to true only after receivers were added on the server. The next onActivityResult reloads
     * the mail content, flags the mail list for refresh and clears this flag.
     */
    private boolean mIsNeedRefreshMailDetail = false;
    /**
     * Status codes returned by getMailStatus: 1 when every receiver has passed, -1 when any
     * receiver has rejected, and 0 for anything else.
     */
    private final int STATUS_OK = 1;
    private final int STATUS_NO = -1;
    protected final int MODIFY_MAIL_CODE = 2;
    private LinearLayout mLinlLayout;
    private View mReplyView;
    private View mTranspondView;
    private View mDeleteView;
    private View mModifyView;
    /**
     * Replaced by a newly parsed object on every content load. Code that reads mailContentModel
     * from it needs a finished load first.
     */
    public MailDetailModel mMailDetailModel;
    private MailCommentModel mMailCommentModel;
    /**
     * Sent back to the host as the "IsDelete" extra. It is set to true after a successful delete
     * and also after a successful send, because in both cases the item leaves the current box.
     */
    private boolean mIsDeleteMail = false;
    private MailReceiverAdapter mMailReceiverAdapter;
    private MailCommentAdapter mMailCommentAdapter;
    private LinkAdapter mLinkAdapter;
    private List<CommentInfo> mCommentList;
    private List<Statuses> mLinkStatusesList;

    // 请用此字段维护界面
    protected List<MailReceiverInfo> mMailReceiverList;
    private List<Member> mMemberList;
    /**
     * Filled in onActivityResult with the picked members who are not already receivers, then sent
     * to the server by addReceiver.
     */
    private List<MailReceiverModel> mNewAddReceiverList;

    /**
     * The id of the item being shown. loadData can change it after creation, and every server call
     * here reads this field at call time.
     */
    protected int mailId;

    protected DisplayImageOptions mOptions;
    protected DisplayImageOptions mHeadOptions;
    private GraspAlertDialog mGraspAlertDialog;

    /**
     * The member and list position of the comment chosen for deletion. They are stored in fields
     * because AsyncTaskDeleteReply takes no arguments and reads them in doInBackground.
     */
    private MemberInfo mDelMember;
    private int mDeletePosition;
    protected ImageLoader mImageLoader;

    protected LinearLayout mRoundHeadLayout;
    protected FrameLayout mReceiverFragment;
    protected LinearLayout mReceiverLayout;
    // 展示收件人的各种fragment
    private MailRoundHeadFragment mRoundHeadFragment;
    private MailOneReceiverFragment mOneReceiverFragment;
    private MailTagReceiverFragment mTagReceiverFragment;
    private MailListReceiverFragment listFragment;
    private MailTableCircleFragment circleFragment;
    private MailTableLongFragment longFragment;

    private View mBottomView;
    /**
     * Computed by getMailStatus and returned to the host in onLeftBackClick, together with
     * mIsClearRedPoint.
     */
    private int mTotalApproverSigned = 0;
    private int mTotalApprover=0;
    private boolean mIsClearRedPoint = false;
    /**
     * The limit between the circle receiver fragment (2 to 4 receivers) and the long one (5 or
     * more). It is also the most approvers allowed when verifyType is 1.
     */
    private final int MaxPersonNum = 4;
    /**
     * True once onCreateView has bound the views. loadData only starts a fetch after that, because
     * the fetch's onPostExecute writes into those views.
     */
    private boolean mIsHasLoadView = false;

    private List<PictureInfo> mPictureList;
    private MailContentPicAdapter mMailContentPicAdapter;

    /**
     * The mailType parameter is stored under "verifyType" and nowMailType is stored under
     * "mailType". No "tid" is stored, so onCreate falls back to the current member's team.
     */
    public static MailDetailFragment newInstance(Context context,
                                                 int mailType, int id, int nowMailType) {
        mContext = context;
        MailDetailFragment fragment = new MailDetailFragment();
        Bundle args = new Bundle();
        args.putInt("verifyType", mailType);
        args.putInt("mailId", id);
        args.putInt("mailType", nowMailType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the other factory, but also stores an explicit team id under "tid". isAllowAction
     * and the team and member id helpers compare that id with the current team.
     */
    public static MailDetailFragment newInstance(Context context,
                                                 int mailType, int id, int nowMailType, int tid) {
        mContext = context;
        MailDetailFragment fragment = new MailDetailFragment();
        Bundle args = new Bundle();
        args.putInt("verifyType", mailType);
        args.putInt("mailId", id);
        args.putInt("mailType", nowMailType);
        args.putInt("tid", tid);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        if (getArguments() != null) {
            verifyType = getArguments().getInt("verifyType");
            mailId = getArguments().getInt("mailId");
            mailType = getArguments().getInt("mailType");
            // Without a "tid" argument, mTid becomes the logged-in member's tid, so isAllowAction
            // passes only if that member's team is also the current team.
            mTid = getArguments().getInt("tid",UIHelper.getUsersInfoUtil().getMember().tid);
        }
        // Must run after the arguments are read, because the receiver and comment adapters are
        // built with verifyType, mailId, mailType and mTid.
        initData();
    }

    /**
     * Builds the dialog, the models, the image options and the adapters, each bound to a new empty
     * list. The views can then attach adapters before any data has arrived.
     */
    private void initData() {
        mGraspAlertDialog = new GraspAlertDialog(mContext);
        mMailDetailModel = new MailDetailModel();
        mMailCommentModel = new MailCommentModel();
        mOptions = UIHelper.getImageOption();
        mHeadOptions = UIHelper.getUserLogoOption();
        mImageLoader = UIHelper.getImageLoader(mContext);
        mMailContentPicAdapter = new MailContentPicAdapter(mContext);
        mPictureList = new ArrayList<PictureInfo>();
        mMailContentPicAdapter.setList(mPictureList);
        mMailReceiverAdapter = new MailReceiverAdapter(mContext, verifyType, mailId, mailType);
        mMailReceiverList = new ArrayList<MailReceiverInfo>();
        mMailReceiverAdapter.setList(mMailReceiverList);
        mMailCommentAdapter = new MailCommentAdapter(mContext, mTid);
        mCommentList = new ArrayList<CommentInfo>();
        mMailCommentAdapter.setList(mCommentList);
        mLinkStatusesList = new ArrayList<>();
        mLinkAdapter = new LinkAdapter(mContext, mLinkStatusesList);
    }


    /**
     * Binds the views and hides the content, receiver, comment, delete and bottom areas until
     * setMailContent reveals them. It attaches the adapters and click listeners, and then starts
     * the first content load.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mail_detail, container, false);

        mUserHeaderIv = (CircleImageView) view.findViewById(R.id.iv_user_header);
        mUserNameTv = (TextView) view.findViewById(R.id.tv_user_name);
        mMailTitleTv = (TextView) view.findViewById(R.id.tv_title);
        mMailContentTv = (TextView) view.findViewById(R.id.tv_content);
        mMailTimeTv = (TextView) view.findViewById(R.id.tv_time);

        mMailImgsGv = (NoScrollGridView) view.findViewById(R.id.gv_mail_detail);
        mMailImgsGl = (GridLayout) view.findViewById(R.id.gl_mail_detail);
        mMailReceiverLv = (NoScrollListView) view.findViewById(R.id.lv_receiver);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        mCommentCountTv = (TextView) view.findViewById(R.id.tv_comment_count);
        mMailCommentLv = (NoScrollListView) view.findViewById(R.id.lv_comment);
        mReceiverFragment = (FrameLayout) view.findViewById(R.id.fragment_receiver);

        mRoundHeadLayout = (LinearLayout) FuncUtil.findView(view, R.id.layout_round_head);
        mReceiverLayout = (LinearLayout) FuncUtil.findView(view, R.id.layout_receiver);
        mLinlLayout = (LinearLayout) view.findViewById(R.id.link_layout);
        mLinkCountTv = (TextView) view.findViewById(R.id.relate_count_tv);
        mLinkListView = (NoScrollListView) view.findViewById(R.id.link_lv);
        mReceiverView = (LinearLayout) view.findViewById(R.id.ll_receiver);
        mCommentView = (LinearLayout) view.findViewById(R.id.ll_comment);

        mContentView = view.findViewById(R.id.layout_content);
        mBottomView = view.findViewById(R.id.layout_bottom);
        mBottomView.setVisibility(View.GONE);
        mTranspondView = view.findViewById(R.id.ll_transpond);
        mReplyView = view.findViewById(R.id.ll_reply);
        mModifyView = view.findViewById(R.id.ll_modify_mail);
        mDeleteView = view.findViewById(R.id.ll_delete_mail);
        mDeleteView.setVisibility(View.GONE);
        mMoreLayout = (LinearLayout) view.findViewById(R.id.ll_more);
        mContentView.setVisibility(View.GONE);
        mReceiverView.setVisibility(View.GONE);
        mCommentView.setVisibility(View.GONE);

        mMailImgsGv.setAdapter(mMailContentPicAdapter);
        mMailReceiverLv.setAdapter(mMailReceiverAdapter);
        mMailCommentLv.setAdapter(mMailCommentAdapter);
        mLinkListView.setAdapter(mLinkAdapter);

        // In the inbox the receiver list takes no touches. Receiver taps still reach
        // popOnClickReceiver through the child fragments' listeners.
        if (mailType == MAIL_TYPE_IS_INBOX) {
            mMailReceiverLv.setEnabled(false);
            mMailReceiverLv.setFocusable(false);
            mMailReceiverLv.setClickable(false);
        }

        // 设置监听器
        mUserHeaderIv.setOnClickListener(this);
        mTranspondView.setOnClickListener(this);
        mReplyView.setOnClickListener(this);
        mModifyView.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        mMoreLayout.setOnClickListener(this);
        // 添加listview的监听
        mMailCommentLv
                .setOnItemClickListener(new CommentListViewItemClickListener());
        mMailReceiverLv.setOnItemClickListener(mRecevierItemClickListener);
        mLinkListView.setOnItemClickListener(new OnItemClickListenerLink());
        mLinkListView.setOnItemLongClickListener(new OnItemLongClickListenerLink());

        // The flag is set before the fetch starts, so a later loadData call reloads the content
        // instead of waiting for the views.
        mIsHasLoadView = true;
        getMailContent();
        return view;
    }


    /**
     * Switches this fragment to another item. It only fetches when the views already exist;
     * otherwise the fetch in onCreateView uses the new id.
     */
    public void loadData(int mailId)
    {
        this.mailId = mailId;
        if (mIsHasLoadView)
        {
            getMailContent();
        }
    }

    /**
     * Compares the login UserID with the creator id of the loaded content. It needs
     * mailContentModel to be present, which holds once a content load has succeeded.
     */
    private boolean myIsSender() {
        return UIHelper.getUsersInfoUtil().getLoginUser().UserID == mMailDetailModel.mailContentModel.creatorId;
    }
    // 赋值并显示邮件内容
    private void setMailContent() {
        // The bottom bar is set up first with the incoming mailType. When that is MAIL_TYPE_IS_NO,
        // the type is resolved and the bar is set up again. For example, type 0 with uid equal to
        // creatorId becomes outbox; any other uid becomes inbox.
        setBottomView();
        MailContentInfo mailContentModel = mMailDetailModel.mailContentModel;

        verifyType = mailContentModel.verifyType;
        if (mailType == MAIL_TYPE_IS_NO)
        {
            if (UIHelper.getUsersInfoUtil().getUserInfo().uid == mailContentModel.creatorId)
            {
                mailType = MAIL_TYPE_IS_OUTBOX;
            }
            else
            {
                mailType = MAIL_TYPE_IS_INBOX;
            }

            setBottomView();
        }
        else if (mailType == 4 && FuncUtil.isMySelfByUid(mailContentModel.creatorId))
        {
            mModifyView.setVisibility(View.VISIBLE);
            mDeleteView.setVisibility(View.VISIBLE);
        }

        mImageLoader.displayImage(mailContentModel.senderPicUrl,
                mUserHeaderIv, mHeadOptions);
        mUserNameTv.setText(mailContentModel.creatorName);

        if (!StringUtils.IsNullOrEmpty(mailContentModel.title))
        {
            mMailTitleTv.setText(mailContentModel.title);
            mMailTitleTv.setVisibility(View.VISIBLE);
        }
        else
        {
            mMailTitleTv.setVisibility(View.GONE);
        }
        if (!StringUtils.IsNullOrEmpty(mailContentModel.description))
        {
            UIHelper.addTextSpan(mMailContentTv, mContext, mailContentModel.description);
        }
        else
        {
            mMailContentTv.setVisibility(View.GONE);
        }
        // addDate is first parsed as a UTC date and then formatted for display, with the second
        // argument true.
        mMailTimeTv.setText(DateUtil.formatDate2Chinese(DateUtil.formatUtcDate(mailContentModel.addDate), true));

        // Pictures are drawn into the GridLayout by setMailPicsView. When there are none, the grid
        // keeps whatever views it already has.
        if (mPictureList != null && mPictureList.size() > 0) {
            setMailPicsView(mPictureList);
        }
        // Reorders the receivers for the inbox, stores them back into mMailReceiverList and swaps
        // in the child fragment that matches the count.
        updateReceiverFragment(mMailReceiverList);
        mContentView.setVisibility(View.VISIBLE);
        mReceiverView.setVisibility(View.VISIBLE);

        // Tapping a picture in the grid view opens the viewer with every original image URL
        // (imgurlorg), with the tapped position selected.
        mMailImgsGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> picsUrlList = new ArrayList<String>();
                for (int i = 0; i < mPictureList.size(); i++) {
                    picsUrlList.add(mPictureList.get(i).imgurlorg);
                }
                toShowImage(position, picsUrlList);
            }
        });

        // Rebuilds the link list from mLinkStatusesList, which the content load has just replaced.
        updateLinkLayout();
    }

    /**
     * Chooses which bottom actions are visible for the current mailType. Forward is hidden in
     * every case. Outbox hides delete and modify, and hides the more menu only when isAllowAction
     * fails; otherwise the more menu keeps its current visibility. Inbox hides modify, delete and
     * more. A draft hides more and reply, shows delete, and shows a "send" text on the host's
     * title bar. MAIL_TYPE_IS_NO hides the whole bar. Type 4 hides more, forward and modify.
     */
    private void setBottomView() {
        mBottomView.setVisibility(View.VISIBLE);
        mTranspondView.setVisibility(View.GONE);
        switch (mailType) {
            case MAIL_TYPE_IS_OUTBOX:
            {
                mDeleteView.setVisibility(View.GONE);
                mModifyView.setVisibility(View.GONE);
                if (!isAllowAction())
                {
                    mMoreLayout.setVisibility(View.GONE);
                }
                break;
            }
            case MAIL_TYPE_IS_INBOX:
            {
                mModifyView.setVisibility(View.GONE);
                mDeleteView.setVisibility(View.GONE);
                mMoreLayout.setVisibility(View.GONE);
                break;
            }
            case MAIL_TYPE_IS_DRAFT:
            {
                mMoreLayout.setVisibility(View.GONE);
                mTranspondView.setVisibility(View.GONE);
                mReplyView.setVisibility(View.GONE);
                mDeleteView.setVisibility(View.VISIBLE);
                ((MailDetailActivity2) mContext).setRightTextViewVisiable(View.VISIBLE);
                ((MailDetailActivity2) mContext).setRightText("发送");
                break;
            }
            case MAIL_TYPE_IS_NO:
            {
                mBottomView.setVisibility(View.GONE);
                break;
            }
            case 4:
            {
                mMoreLayout.setVisibility(View.GONE);
                mTranspondView.setVisibility(View.GONE);
                mModifyView.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }

    }

    // 显示邮件中插入的图片内容
    private void setMailPicsView(List<PictureInfo> imgList) {
        // Cleared first so that reloading the content does not add the same pictures twice.
        mMailImgsGl.removeAllViews();
        if (imgList.size() == 1) {
            ImageView iv = new ImageView(mContext);
            LinearLayout.LayoutParams LP1 = new LinearLayout.LayoutParams(
                    DensityUtil.dip2px(mContext,180), DensityUtil.dip2px(mContext,180));
            iv.setLayoutParams(LP1);
            mImageLoader.displayImage(imgList.get(0).imgurlorg, iv, mOptions);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setTag(imgList);
            iv.setContentDescription(imgList.get(0).imgurlorg);
            iv.setOnClickListener(new OnClickShowImageListenerImp());
            FrameLayout layout = new FrameLayout(mContext);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            layout.setLayoutParams(lp);
            layout.setPadding(2, 2, 2, 2);
            layout.addView(iv);
            mMailImgsGl.addView(layout);
        } else if (imgList.size() > 1) {
            mMailImgsGl.setColumnCount(3);
            for (int i = 0; i < imgList.size(); i++) {
                ImageView iv = new ImageView(mContext);
                LinearLayout.LayoutParams LP1 = new LinearLayout.LayoutParams(
                        DensityUtil.dip2px(mContext,90), DensityUtil.dip2px(mContext,90));
                iv.setLayoutParams(LP1);
                mImageLoader.displayImage(imgList.get(i).imgurlorg, iv,
                        mOptions);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setTag(imgList);
                iv.setContentDescription(imgList.get(i).imgurlorg);
                iv.setOnClickListener(new OnClickShowImageListenerImp());
                FrameLayout layout = new FrameLayout(mContext);
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                layout.setLayoutParams(lp);
                layout.setPadding(2, 2, 2, 2);
                layout.addView(iv);
                mMailImgsGl.addView(layout);
            }
        }
    }

    /**
     * 删除关联
     */
    private void deleteLink(final int position) {
        //hostsid relationsid  relationtype
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("hostsid", mailId + "");
        params.put("relationsid", mLinkStatusesList.get(position).sid + "");
        params.put("relationtype", "2");
        NetRequest.startRequest("statuses/delrelation", params, new ResponseCallBack() {

            @Override
            public void onSuccess(String result) {
                mLinkStatusesList.remove(position);
                updateLinkLayout();
                mGraspAlertDialog.showSuccessDialog();
            }

            @Override
            public void onLoading() {
                mGraspAlertDialog.showProgressDialog();
            }

            @Override
            public void onError(NetError error) {
                mGraspAlertDialog.showErrorDialog("提示", "删除失败");
            }
        });

    }

    /**
     * A new adapter is built each time because the content load replaces mLinkStatusesList with a
     * new list object. An adapter bound to the old list would not see the new one. With zero links
     * the whole section is hidden.
     */
    private void updateLinkLayout() {
        mLinkAdapter = new LinkAdapter(mContext, mLinkStatusesList);
        mLinkListView.setAdapter(mLinkAdapter);

        int count = mLinkStatusesList.size();
        if (count == 0) {
            mLinlLayout.setVisibility(View.GONE);
        } else {
            mLinkCountTv.setText("关联" + count + "条");
            mLinlLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gated by isAllowAction here and again inside popOnClickReceiver.
     */
    private AdapterView.OnItemClickListener mRecevierItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(!isAllowAction())
            {
                return;
            }
            popOnClickReceiver(position);
        }
    };

    /**
     * 收件人的点击事件
     */
    protected void popOnClickReceiver(final int position) {
        if(!isAllowAction())
        {
            return;
        }
        if (mailType == MAIL_TYPE_IS_INBOX) {
            MemberMenuPop.showPop(mContext, mMailReceiverList.get(position));
        } else {
            PopStyleDialog dialog = new PopStyleDialog(mContext);
            dialog.setTipTitle(mMailReceiverList.get(position).trueName);
            dialog.addItemView("进入空间", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToZone(position);
                }
            });
            dialog.addHighlightItemView("删除"+getReceiverTypeStr(), new OnClickReceiverDel(position));
            dialog.show();
        }
    }

    /**
     * 点击了收件人进入空间
     */
    protected void goToZone(int position) {
        // Opens the receiver's zone, keyed by the receiver's mId rather than uId.
        Intent intent = new Intent(mContext, ZoneActivity.class);
        intent.putExtra("mid", mMailReceiverList.get(position).mId);
        startActivity(intent);
    }

    /**
     * 删除收件人
     */
    protected class OnClickReceiverDel implements View.OnClickListener {
        int pos;
        public OnClickReceiverDel(int i) {
            pos = i;
        }

        @Override
        public void onClick(View v) {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
            mGraspAlertDialog = new GraspAlertDialog(mContext);
            mGraspAlertDialog.showWaringDialog("", "是否删除该"+getReceiverTypeStr()+"?",
                    "是","否", new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog mSweetAlertDialog) {
                            deleteReceiver(pos);
                        }
                    });

        }
    }

    /**
     * Maps verifyType 0, 1 and 2 to the labels for receiver, approver and assignee. Any other
     * value gives an empty label, so the dialogs then show only the surrounding text.
     */
    private String getReceiverTypeStr() {
        String typeStr = "";
        if (verifyType == 0)
        {
            typeStr = "收件人";
        }
        else if (verifyType == 1)
        {
            typeStr = "审批人";
        }
        else if (verifyType == 2)
        {
            typeStr = "被指派人";
        }
        return typeStr;
    }

    /**
     * Sends the item id and the receiver's uId as "approver". On success it flags the mail list
     * for refresh, removes that position and rebuilds the receiver fragment from the shortened
     * list.
     */
    private void deleteReceiver(final int position) {
        int vId = mailId;
        int rId = mMailReceiverList.get(position).uId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", vId + "");
        params.put("approver", rId + "");
        NetRequest.startRequest("verify/delapprover", params, new ResponseCallBack() {

            @Override
            public void onSuccess(String result) {
                MailMainActivity.isRefreshMail = true;
                mMailReceiverList.remove(position);
                updateReceiverFragment(mMailReceiverList);
                mGraspAlertDialog.showSuccessDialog();
            }

            @Override
            public void onLoading() {
                mGraspAlertDialog.showProgressDialog();
            }

            @Override
            public void onError(NetError error) {
                mGraspAlertDialog.showErrorDialog("提示", "删除失败");
            }
        });
    }

    /**
     * A null list leaves the current fragment in place. The reordered list is stored into
     * mMailReceiverList so that positions reported by the new child fragment index the same list.
     * Old child fragments are removed in the same transaction that adds the new one.
     */
    protected void updateReceiverFragment(List<MailReceiverInfo> receiverList) {
        if (receiverList == null) {
            return;
        }
        receiverList=initReceiverList(receiverList);

        // 更新数据源
        mMailReceiverList = receiverList;

        FragmentTransaction fr = getChildFragmentManager().beginTransaction();

        hideFragment(fr);

        addReceiverFragment(fr, receiverList);

    }

    /**
     * Chooses the child fragment by receiver count. 0 hides the receiver layout, 1 uses
     * MailOneReceiverFragment, 2 to 4 use MailTableCircleFragment, and 5 or more use
     * MailTableLongFragment. For example, 3 receivers give the circle fragment and 5 give the long
     * one. Each branch commits the transaction itself.
     */
    protected void addReceiverFragment(FragmentTransaction fr, List<MailReceiverInfo> receiverList) {
        int receiverCount = ListUtils.getSize(receiverList);

        if (receiverCount == 0) {
            mReceiverLayout.setVisibility(View.GONE);

        } else {
            mReceiverLayout.setVisibility(View.VISIBLE);

            if (receiverCount == 1) {
                // 一个收件人
                mOneReceiverFragment = MailOneReceiverFragment.newInstance(mContext, receiverList, mailId, verifyType, mailType);
                mOneReceiverFragment.setOnClickReceiverListener(new MailOneReceiverFragment.OnClickReceiverListener() {
                    @Override
                    public void onClickReceiver(int position) {
                        popOnClickReceiver(position);
                    }
                });
                fr.add(R.id.fragment_receiver, mOneReceiverFragment).commit();
            } else if (receiverCount >= 2 && receiverCount <= MaxPersonNum) {
                // 2-4个收件人的头像
                circleFragment = MailTableCircleFragment.newInstance(mContext, receiverList,
                        mailId, verifyType, mailType);
                circleFragment.setOnClickReceiverListener(new MailTableCircleFragment.OnClickReceiverListener() {
                    @Override
                    public void onClickReceiver(int position) {
                        popOnClickReceiver(position);
                    }
                });
                // The child fragment asks for a rebuild; it is rebuilt from the current
                // mMailReceiverList.
                circleFragment.setOnUpdateFragmentListener(new MailTableCircleFragment.OnUpdateFragmentListener() {

                    @Override
                    public void onUpdateFragment() {
                        updateReceiverFragment(mMailReceiverList);
                    }
                });

                // The child fragment can hand back a changed receiver list under "ReceiverList".
                // It replaces the field without redrawing, and a null list is ignored.
                circleFragment.setOnUpdateMailDataListener(new MailTableCircleFragment.OnUpdateMailDataListener() {

                    @Override
                    public void onUpdateMailData(Bundle arg0) {
                        List<MailReceiverInfo> receiverList = (List<MailReceiverInfo>) arg0
                                .getSerializable("ReceiverList");

                        if (receiverList != null) {
                            mMailReceiverList = receiverList;
                        }
                    }
                });
                fr.add(R.id.fragment_receiver, circleFragment)
                        .commit();
            } else if (receiverCount >= (MaxPersonNum + 1)) {
                // 5个及以上
                longFragment = MailTableLongFragment.newInstance(mContext, receiverList,
                        mailId, verifyType, mailType);

                longFragment.setOnClickReceiverListener(new MailTableLongFragment.OnClickReceiverListener() {
                    @Override
                    public void onClickReceiver(int position) {
                            popOnClickReceiver(position);
                    }
                });
                longFragment.setOnUpdateFragmentListener(new MailTableLongFragment.OnUpdateFragmentListener() {
                    @Override
                    public void onUpdateFragment() {
                        updateReceiverFragment(mMailReceiverList);
                    }
                });

                longFragment.setOnUpdateMailDataListener(new MailTableLongFragment.OnUpdateMailDataListener() {

                    @Override
                    public void onUpdateMailData(Bundle arg0) {
                        List<MailReceiverInfo> receiverList = (List<MailReceiverInfo>) arg0
                                .getSerializable("ReceiverList");
                        if (receiverList != null) {
                            mMailReceiverList = receiverList;
                        }
                    }
                });
                fr.add(R.id.fragment_receiver, longFragment).commit();
            }
        }
    }

    /**
     * Hides and removes every child fragment created so far. The references are kept, so later
     * calls issue remove again for fragments that were already removed.
     */
    protected void hideFragment(FragmentTransaction fr) {
        if (mRoundHeadFragment != null) {
            fr.hide(mRoundHeadFragment);

            fr.remove(mRoundHeadFragment);
        }
        if (mOneReceiverFragment != null) {
            fr.hide(mOneReceiverFragment);
            fr.remove(mOneReceiverFragment);
        }
        if (mTagReceiverFragment != null) {
            fr.hide(mTagReceiverFragment);
            fr.remove(mTagReceiverFragment);
        }
        if (listFragment != null) {
            fr.hide(listFragment);
            fr.remove(listFragment);
        }
        if (circleFragment != null) {
            fr.hide(circleFragment);
            fr.remove(circleFragment);
        }
        if (longFragment != null) {
            fr.hide(longFragment);
            fr.remove(longFragment);
        }
    }

    /**
     * 如果是收件箱，则我的排在第一个
     *
     * @param receiverList
     * @return
     */
    protected List<MailReceiverInfo> initReceiverList(List<MailReceiverInfo> receiverList) {

        if (mailType != MAIL_TYPE_IS_INBOX) {
            return receiverList;
        }

        List<MailReceiverInfo> meArray = new ArrayList<MailReceiverInfo>();
        List<MailReceiverInfo> otherArray = new ArrayList<MailReceiverInfo>();
        for (int i = 0; i < receiverList.size(); i++) {
            MailReceiverInfo model = receiverList.get(i);
            if (myIsThisReceiver(model.uId)) {
                meArray.add(model);
            } else {
                otherArray.add(model);
            }
        }
        meArray.addAll(otherArray);
        return meArray;
    }

    private boolean myIsThisReceiver(int approver) {
        return UIHelper.getUsersInfoUtil().getLoginUser().UserID == approver;
    }

    /**
     * A comment counts as deletable only when its author's username is not empty and equals the
     * logged-in username.
     */
    private boolean isCanDeleteComment(int position, MemberInfo me) {
        if (StringUtils.IsNullOrEmpty(me.userName)) {
            return false;
        } else if (UIHelper.getUsersInfoUtil().getUserInfo().username.equals(me.userName)) {
            return true;
        }
        return false;
    }

    /**
     * Reply is always offered. Delete is added only for the user's own comment when isAllowAction
     * also passes.
     */
    private class CommentListViewItemClickListener implements
            AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            PopStyleDialog dialog = new PopStyleDialog(mContext);
            dialog.addItemView("回复留言",new OnClickCommentReply(position));
            if (isCanDeleteComment(position, mCommentList.get(position).member)) {
                boolean hasPermission = isAllowAction();
                if(hasPermission)
                {
                    dialog.addHighlightItemView("删除留言", new OnClickDeleteReply(position));
                }
            }
            dialog.show();
        }
    }

    //回复评论
    class OnClickCommentReply implements View.OnClickListener {
        int pos;
        public OnClickCommentReply(int i) {
            pos = i;
        }
        @Override
        public void onClick(View v) {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }

            Intent intent = new Intent(mContext, MailWriteActivity.class);
            intent.putExtra("tid",getCurrentMailTeamId());
            intent.putExtra("mid",getCurrentUserMid());
            intent.putExtra("IsReply",true);
            intent.putExtra("mailId", mCommentList.get(pos).pId);
            intent.putExtra("commentid", mCommentList.get(pos).sId);
            intent.putExtra("parm","{goActivity:'',category:'"+1+"',mid:'"+mCommentList.get(pos).member.mId+"',tid:'"+mCommentList.get(pos).member.tId+"',username:'"+ UIHelper.getUsersInfoUtil().getUserInfo().username+"',password:''}");
            startActivityForResult(intent, MODIFY_REPLY_CODE);
        }
    }

    //删除评论
    class OnClickDeleteReply implements View.OnClickListener {
        int position;
        public OnClickDeleteReply(int i) {
            position = i;
        }
        @Override
        public void onClick(View v) {
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
            if (!NetUtil.isNetworkConnected(mContext)) {
                return;
            }
            mDelMember = mCommentList.get(position).member;
            mGraspAlertDialog = new GraspAlertDialog(mContext);
            mGraspAlertDialog.showWaringDialog("", "您确定要删除？", "确定", "取消",
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog mSweetAlertDialog) {
                            mDeletePosition = position;
                            new AsyncTaskDeleteReply().execute();
                        }
                    });
        }
    }

    /**
     * doInBackground stores the reply text in jsonStr. onPostExecute treats any non-null reply as
     * success. On success it flags the mail list for refresh, marks the item as deleted and
     * finishes through onLeftBackClick.
     */
    private class AsyncTaskDeleteMail extends AsyncTask<Integer, Integer, String> {
        String jsonStr;

        @Override
        protected String doInBackground(Integer... params) {
            JSON json = MiniOAAPI.Verify_Del(mMailDetailModel.mailContentModel.id);
            if (json == null) {
                return null;
            }
            jsonStr = json.getJsonObject().toString();
            Log.i("HMY", "delete jsonStr" + jsonStr);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (jsonStr != null) {
                mGraspAlertDialog.showSuccessDialog();
                MailMainActivity.isRefreshMail = true;
                mIsDeleteMail = true;
                onLeftBackClick();
            } else {
                mGraspAlertDialog.showErrorDialog("删除失败！");
            }

        }
    }

    //评论删除
    private class AsyncTaskDeleteReply extends AsyncTask<Integer, Integer, String> {
        String jsonStr;

        @Override
        protected String doInBackground(Integer... arg0) {
            JSON json = MiniOAAPI.Status_Delete((Activity) mContext, mDelMember.mId,
                    mCommentList.get(mDeletePosition).sId);
            if (json == null) {
                return null;
            }
            jsonStr = json.getJsonObject().toString();
            LogUtils.i("HMY", "delete jsonStr:" + jsonStr);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mGraspAlertDialog.showProgressDialog();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                CommentInfo StatusesDeleteInfo = com.alibaba.fastjson.JSON.parseObject(jsonStr, CommentInfo.class);
                if (StatusesDeleteInfo != null && StatusesDeleteInfo.sId == mCommentList.get(mDeletePosition).sId) {
                    mGraspAlertDialog.showSuccessDialog("删除成功");
                    mCommentList.remove(mDeletePosition);
                    mMailCommentAdapter.notifyDataSetChanged();
                    MailMainActivity.isRefreshMail = true;
                } else {
                    mGraspAlertDialog.showErrorDialog("提示", "删除失败");
                }
            } catch (Exception e) {
                e.printStackTrace();
                mGraspAlertDialog.showErrorDialog("提示", "删除失败");
            }
        }
    }

    /**
     * Joins all original URLs with commas and no trailing comma; for example, [a, b, c] gives
     * "a,b,c". It passes that string as "pic" and the tapped view's own URL as "select".
     */
    class OnClickShowImageListenerImp implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            List<PictureInfo> pic = (List<PictureInfo>) v.getTag();
            List<String> picsUrlList = new ArrayList<String>();
            for (int i = 0; i < pic.size(); i++) {
                picsUrlList.add(pic.get(i).imgurlorg);
            }
            String imgUrl = (String) v.getContentDescription();
            String picStr = "";
            for (int j = 0; j < picsUrlList.size(); j++) {
                if (j != picsUrlList.size() - 1) {
                    picStr = picStr + picsUrlList.get(j) + ",";
                } else {
                    picStr = picStr + picsUrlList.get(j);
                }
            }
            Intent intent = new Intent(mContext, ImageActivity.class);
            intent.putExtra("select", imgUrl);
            intent.putExtra("pic", picStr);
            startActivity(intent);
        }
    }

    // 转发
    private void transpondMail() {
        MailPostModel model = getMailPostModel(mMailDetailModel);
        Intent intent = new Intent(mContext, MailWriteActivity.class);
        intent.putExtra("tid",getCurrentMailTeamId());
        intent.putExtra("mid",getCurrentUserMid());
        intent.putExtra("MailPostModel", model);
        intent.putExtra("IsEdit", true);
        intent.putExtra("parm","{goActivity:'',category:'"+1+"',mid:'"+ UIHelper.getUsersInfoUtil().getMember().mid+"',tid:'"+ UIHelper.getUsersInfoUtil().getMember().tid+"',username:'"+ UIHelper.getUsersInfoUtil().getUserInfo().username+"',password:'"+UIHelper.getUsersInfoUtil().getUserInfo().password+"'}");
        startActivity(intent);
    }

    /**
     * Builds the writer model from the loaded item. Each receiver contributes its trueName, or its
     * userName if trueName is empty; a receiver with neither adds only its uId. For example,
     * {trueName A, uId 5} and {userName b, uId 7} give receivers "A,b" and uIds "5,7". Images are
     * joined from imgurlorg in the same way.
     */
    protected MailPostModel getMailPostModel(MailDetailModel model) {
        MailPostModel postModel = new MailPostModel();

        postModel.title = model.mailContentModel.title;
        postModel.content = model.mailContentModel.description;

        if (model.mailReceiverList != null && model.mailReceiverList.size() > 0) {
            List<MailReceiverInfo> list = model.mailReceiverList;
            for (int i = 0; i < list.size(); i++) {
                if (!StringUtils.IsNullOrEmpty(list.get(i).trueName)) {
                    postModel.receivers += list.get(i).trueName + ",";
                } else if (!StringUtils.IsNullOrEmpty(list.get(i).userName)) {
                    postModel.receivers += list.get(i).userName + ",";
                }
                postModel.uIds += list.get(i).uId + ",";
            }
            // The trailing comma is cut only when a comma exists, so an unchanged default value is
            // left as it is.
            if (postModel.receivers.contains(",")) {
                postModel.receivers = postModel.receivers.substring(0, postModel.receivers.length() - 1);
            }
            if (postModel.uIds.contains(",")) {
                postModel.uIds = postModel.uIds.substring(0, postModel.uIds.length() - 1);
            }
        }

        if (model.pictureList != null && model.pictureList.size() > 0) {
            List<PictureInfo> list = model.pictureList;
            for (int i = 0; i < list.size(); i++) {
                postModel.images += list.get(i).imgurlorg + ",";
            }
            if (postModel.images.contains(",")) {
                postModel.images = postModel.images.substring(0, postModel.images.length() - 1);
            }
        }
        postModel.verifyType = model.mailContentModel.verifyType;
        return postModel;
    }

    /**
     * Opens the writer in reply mode for this item and passes the whole detail model as
     * "originalArticle". The result returns under MODIFY_REPLY_CODE, where it can trigger a
     * comment reload.
     */
    protected void onClickReply() {
        Intent intent = new Intent(mContext, MailWriteActivity.class);
        intent.putExtra("IsReply", true);
        intent.putExtra("mailId", mailId);
        intent.putExtra("tid",getCurrentMailTeamId());
        intent.putExtra("mid",getCurrentUserMid());
        intent.putExtra("parm","{goActivity:'',category:'"+1+"',mid:'"+UIHelper.getUsersInfoUtil().getMember().mid+"',tid:'"+getCurrentMailTeamId()+"',username:'"+ UIHelper.getUsersInfoUtil().getUserInfo().username+"',password:'"+UIHelper.getUsersInfoUtil().getUserInfo().password+"'}");
        intent.putExtra("originalArticle", mMailDetailModel);
        startActivityForResult(intent, MODIFY_REPLY_CODE);
    }

    // 发邮件的处理函数
    public void sendMail() {
        if (mMailDetailModel.mailReceiverList == null || mMailDetailModel.mailReceiverList.size() == 0) {
            ToastUtils.showMessage(mContext, "没有收件人，请修改后在发送！");
            return;
        }
        if (NetUtil.isNetworkConnected(mContext)) {
            new AsyncTaskSendMail().execute();
        }
    }

    /**
     * Submits the item with Verify_Submit(mailId, 1). A null or empty reply is reported as a
     * failed send. Success flags the mail list for refresh, marks the item as gone and finishes
     * through onLeftBackClick.
     */
    private class AsyncTaskSendMail extends AsyncTask<Integer, Integer, String> {
        JSON json;

        @Override
        protected String doInBackground(Integer... arg0) {
        	try {
				json = MiniOAAPI.Verify_Submit(mailId,1);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showMessage(mContext, "邮件发送失败");
			}
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressBar.setVisibility(View.GONE);
            if (json == null || StringUtils.IsNullOrEmpty(json.getJsonObject().toString())) {
                ToastUtils.showMessage(mContext, "邮件发送失败");
            } else {
                MailMainActivity.isRefreshMail = true;
                mIsDeleteMail = true;
                onLeftBackClick();
            }

        }
    }


    /**
     * Joins the URLs exactly as OnClickShowImageListenerImp does, but selects by position. For
     * example, position 1 of [a, b] gives select "b" and pic "a,b".
     */
    private void toShowImage(int position, List<String> picsUrlList) {
        String imgUrl = picsUrlList.get(position);
        String picStr = "";
        for (int j = 0; j < picsUrlList.size(); j++) {
            if (j != picsUrlList.size() - 1) {
                picStr = picStr + picsUrlList.get(j) + ",";
            } else {
                picStr = picStr + picsUrlList.get(j);
            }
        }
        Intent intent = new Intent(mContext, ImageActivity.class);
        intent.putExtra("select", imgUrl);
        intent.putExtra("pic", picStr);
        startActivity(intent);
    }

    // 修改
    protected void onClickModify() {

        List<Member> memberList = getMembers(mMailDetailModel);
        MailPostModel model = getMailPostModel(mMailDetailModel);
        model.itemId = mMailDetailModel.mailContentModel.id;
        Intent intent = new Intent(mContext, MailWriteActivity.class);
        intent.putExtra("ReceiverMembers", (Serializable) memberList);
        intent.putExtra("MailPostModel", model);
        intent.putExtra("IsEdit", true);
        intent.putExtra("IsDraft", true);
        intent.putExtra("tid",getCurrentMailTeamId());
        intent.putExtra("mid",getCurrentUserMid());
        intent.putExtra("parm","{goActivity:'',category:'"+1+"',mid:'"+UIHelper.getUsersInfoUtil().getMember().mid+"',tid:'"+getCurrentMailTeamId()+"',username:'"+ UIHelper.getUsersInfoUtil().getUserInfo().username+"',password:'"+UIHelper.getUsersInfoUtil().getUserInfo().password+"'}");
        startActivityForResult(intent, MODIFY_MAIL_CODE);
    }

    /**
     * 将收件人转换为成员列表
     *
     * @param model
     * @return 收件人列表
     */
    private List<Member> getMembers(MailDetailModel model) {
        List<Member> memberList = new ArrayList<Member>();
        List<MailReceiverInfo> receiverList = model.mailReceiverList;
        if (receiverList != null && receiverList.size() > 0) {
            int size = receiverList.size();
            for (int i = 0; i < size; i++) {
                Member m = new Member();
                m.username = receiverList.get(i).userName;
                m.truename = receiverList.get(i).trueName;
                m.uid = receiverList.get(i).uId;
                m.mid = receiverList.get(i).mId;
                m.avatar = receiverList.get(i).receiverPivUrl;
                memberList.add(m);
            }

        }
        return memberList;
    }

    // 删除邮件
    private void deleteMail() {
        if (NetUtil.isNetworkConnected(mContext)) {
            mGraspAlertDialog = new GraspAlertDialog(mContext);
            mGraspAlertDialog.showWaringDialog("", "确定要删除？", "确定", "取消",
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog mSweetAlertDialog) {
                            new AsyncTaskDeleteMail().execute();
                        }
                    });

        }
    }

    /**
     * Builds the more menu. Delete and "copy to draft" appear only in the outbox; "set links" and
     * "add receiver" appear only for the sender. A divider comes before every item except delete,
     * so a menu without delete starts with a divider. The popup's left edge is at screen width
     * minus menu width; on a 1080px screen with a 450px menu that gives x 630. Its top is at the
     * anchor's top minus the menu height minus 2dp, so the menu opens above the anchor.
     */
    private void showMorePopMenu(View v) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setBackgroundResource(R.drawable.corners_menu_bg);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(1, 1, 1, 1);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        // The back key only closes the popup and is always consumed while the menu has focus.
        layout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) {
                        {
                            mPopupWindow.dismiss();
                            mPopupWindow = null;
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        if (mailType == MAIL_TYPE_IS_OUTBOX) {
            LinearLayout itemTrash = UIHelper.getMenuItem(mContext, R.drawable.del, "删    除");
            itemTrash.setOnClickListener(new OnClickDeleteMail());
            layout.addView(itemTrash);
        }

        if (myIsSender()) {
            //添加分割线
            layout.addView(getCutLine());
            LinearLayout itemRelation = UIHelper.getMenuItem(mContext, R.drawable.relation, "设置关联");
            itemRelation.setOnClickListener(new OnClickSetLink());
            layout.addView(itemRelation);
        }
        if (myIsSender()) {
            //添加分割线
            layout.addView(getCutLine());
            LinearLayout itemAdd = UIHelper.getMenuItem(mContext, R.drawable.add_person, "增加收件人");
            itemAdd.setOnClickListener(new OnClickAddReceiver());
            layout.addView(itemAdd);
        }
        if (mailType == MAIL_TYPE_IS_OUTBOX) {
            layout.addView(getCutLine());
            LinearLayout itemTransRev = UIHelper.getMenuItem(mContext,
                    R.drawable.mail_tras_send_white, "复制为草稿");
            itemTransRev.setOnClickListener(new OnClickCopyToDraft());
            layout.addView(itemTransRev);
        }

        int itemWidth = DensityUtil.dip2px(mContext, 150);
        mPopupWindow = new PopupWindow(layout, itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Any touch on the menu closes it. It returns false so that the touched item still gets
        // its click.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }
                }
                return false;
            }
        });

        // Clears the field however the popup was closed, so later checks see that no popup is
        // open.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow = null;
            }
        });

        mPopupWindow.setFocusable(true);
        int screenWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        int[] wh = UIHelper.getViewWidthHeight(layout);
        int[] titleLocation = new int[2];
        v.getLocationOnScreen(titleLocation);
        int xoff = screenWidth - wh[0];
        int yoff = titleLocation[1] - wh[1] - DensityUtil.dip2px(mContext, 2);
        mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, xoff, yoff);
    }

    /**
     * A full-width divider 1px high, used between menu items.
     */
    private View getCutLine() {
        View view = new View(mContext);
        view.setBackgroundResource(R.color.pop_menu_cutline);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    private class OnClickDeleteMail implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            deleteMail();
        }
    }

    private class OnClickAddReceiver implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismissPopupWindow();
            editReceiver();
        }
    }

    private class OnClickSetLink implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismissPopupWindow();
            if(!NetUtil.isNetworkConnected(mContext))
            {
                return;
            }
            Intent intent = new Intent(mContext,
                    SetLinkBBSActivity.class);
            intent.putExtra("hostid", mailId);
            intent.putIntegerArrayListExtra("link", getRelateStatusesIdsList(mLinkStatusesList));
            intent.putExtra("relationType", 2);

            startActivityForResult(intent, Constants.REQUESTCODE_FOR_SET_BBS_LINK);
        }
    }

    private class OnClickCopyToDraft implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dismissPopupWindow();
            copyToDraft();
        }
    }

    private void dismissPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Creates a new item in the current team from the loaded title, text, images and receiver ids,
     * with itemStatus "100" and the current verifyType. On success it flags both the draft list
     * and the mail list for refresh. The detail shown here stays unchanged.
     */
    private void copyToDraft() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tid", UIHelper.getUsersInfoUtil().getTeam().tid + "");
        params.put("title", mMailDetailModel.mailContentModel.title);
        params.put("content", mMailDetailModel.mailContentModel.description);
        params.put("approver", getReceiverIdStr(mMailDetailModel) + "");
        params.put("images", mMailDetailModel.mailContentModel.images);
        params.put("itemStatus", "100");
        params.put("verifytype", verifyType + "");
        NetRequest.startRequest("verify/create", params, new ResponseCallBack() {

            @Override
            public void onSuccess(String result) {
                LogUtils.i("HMY", "复制为草稿result = " + result);
                mProgressBar.setVisibility(View.GONE);
                ToastUtils.showMessage(mContext, "保存草稿成功");
                MailDraftFragment.IsNeedRefresh = true;
                MailMainActivity.isRefreshMail = true;

            }

            @Override
            public void onLoading() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(NetError error) {
                mProgressBar.setVisibility(View.GONE);
                ToastUtils.showMessage(mContext, "保存草稿失败");
            }
        });
    }

    /**
     * Joins the receivers' uIds with commas; for example, uIds 5 and 7 give "5,7". A null model or
     * a null receiver list gives an empty string.
     */
    private String getReceiverIdStr(MailDetailModel model) {
        String receiversId = "";
        if (model != null && model.mailReceiverList != null
                && model.mailReceiverList != null) {
            List<MailReceiverInfo> list = model.mailReceiverList;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                receiversId += list.get(i).uId;
                if (i != size - 1) {
                    receiversId += ",";
                }
            }
        }
        return receiversId;
    }

    /**
     * Collects the sids of the current links so that the link picker receives the links that
     * already exist.
     */
    private ArrayList<Integer> getRelateStatusesIdsList(List<Statuses> statusesList){
        ArrayList<Integer> list=new ArrayList<Integer>();
        for(int i=0;i<statusesList.size();i++)
        {
            list.add(statusesList.get(i).sid);
        }
        return list;
    }
    /**
     * Returns the final state to the host and finishes it. getMailStatus runs while the "status"
     * extra is being put, and it sets the approver counts and the red-point flag. Those three
     * extras must therefore be put after "status".
     */
    public void onLeftBackClick() {
        Intent intent = new Intent();
        intent.putExtra("MailType", mailType);
        intent.putExtra("IsDelete", mIsDeleteMail);
        intent.putExtra("MailDetailModel", mMailDetailModel);
        intent.putExtra("MailCommentModel", mMailCommentModel);
        intent.putExtra("status", getMailStatus());
        intent.putExtra("TotalApproverSigned", mTotalApproverSigned);
        intent.putExtra("TotalApprover", mTotalApprover);
        intent.putExtra("IsClearRedPoint", mIsClearRedPoint);
        ((Activity) mContext).setResult(Activity.RESULT_OK, intent);
        ((Activity) mContext).finish();
    }

    /**
     * Counts approveStatus 1 as passed and -1 as rejected. Any rejection gives STATUS_NO;
     * otherwise, if all have passed, it gives STATUS_OK; otherwise 0. For example, 3 receivers
     * with 2 passed and none rejected give 0. An empty list gives STATUS_OK, because 0 passed
     * equals size 0. The red-point flag is set when the current user has either passed or
     * rejected, and it is never cleared here.
     */
    private int getMailStatus() {
        int status = 0;
        int passCount = 0, unPassCount = 0;
        List<MailReceiverInfo> list = mMailReceiverList;
        if (list == null) {
            return status;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i).approveStatus == 1) {
                passCount++;
                if (myIsThisReceiver(list.get(i).uId))
                {
                    mIsClearRedPoint = true;
                }
            } else if (list.get(i).approveStatus == -1) {
                unPassCount++;
                if (myIsThisReceiver(list.get(i).uId))
                {
                    mIsClearRedPoint = true;
                }
            }
        }
        mTotalApproverSigned = passCount;
        mTotalApprover = size;
        if (unPassCount > 0) {
            status = STATUS_NO;
        } else if (passCount == size) {
            status = STATUS_OK;
        }
        return status;
    }

    /**
     * Joins the uIds with commas and no trailing comma. An empty list gives an empty string, which
     * addReceiver treats as nothing to add.
     */
    private String getUserIds(List<MailReceiverModel> receiverList) {
        int size = receiverList.size();
        String ids = "";
        for (int i = 0; i < size; i++) {
            ids += receiverList.get(i).uId;
            if (i < size - 1) {
                ids += ",";
            }
        }
        return ids;
    }

    /**
     * Adds the new receivers to mailId in the current team with type "1". On success it sets
     * mIsNeedRefreshMailDetail, flags the mail list for refresh and reloads the content so the
     * receiver fragment shows them.
     */
    private void addReceiver() {
        String ids = getUserIds(mNewAddReceiverList);
        if (StringUtils.IsNullOrEmpty(ids)) {
            return;
        }
        int itemId = mailId;
        int tId = UIHelper.getUsersInfoUtil().getTeam().tid;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", itemId + "");
        params.put("tid", tId + "");
        params.put("approver", ids + "");
        params.put("type", 1 + "");
        NetRequest.startRequest("verify/addapprover", params, new ResponseCallBack() {

            @Override
            public void onSuccess(String result) {
                mIsNeedRefreshMailDetail = true;
                MailMainActivity.isRefreshMail = true;
                getMailContent();
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoading() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(NetError error) {
                mProgressBar.setVisibility(View.GONE);
                ToastUtils.showMessage(mContext, "添加收件人失败");
            }
        });

    }

    /**
     * Offline calls do nothing, so the views keep whatever they last showed.
     */
    private void getMailContent() {
        if (NetUtil.isNetworkConnected(mContext)) {
            new AsyncTaskGetMailContent().execute();
        }
    }

    /**
     * Offline calls do nothing. The content load calls this only after setMailContent has run.
     */
    private void getMailComment() {
        if (NetUtil.isNetworkConnected(mContext)) {
            new AsyncTaskGetMailComment().execute();
        }
    }

    /**
     * mTid与当前团队一致时返回mTid，否则返回邮件所属团队
     * @return
     */
    private int getCurrentMailTeamId()
    {
        // Falls back to 0 when the mail's content has not been loaded yet.
        int teamId=0;
        if(mTid==UIHelper.getUsersInfoUtil().getTeam().tid)
        {
            teamId=mTid;
        }
        else
        {
            int uid= UIHelper.getUsersInfoUtil().getUserInfo().uid;
            if(mMailDetailModel!=null&&mMailDetailModel.mailContentModel!=null)
            {
                teamId=mMailDetailModel.mailContentModel.tId;
            }

        }
        return teamId;
    }

    /**
     * In the current team this is the logged-in member's mid. Otherwise the outbox uses the item's
     * mid, and other types use the mId of the receiver entry whose uId equals the user's uid. It
     * gives 0 when the item is not loaded or no entry matches.
     */
    private int getCurrentUserMid()
    {
        int mid=0;
        if(mTid==UIHelper.getUsersInfoUtil().getTeam().tid)
        {
            mid=UIHelper.getUsersInfoUtil().getMember().mid;
        }
        else
        {
            int uid= UIHelper.getUsersInfoUtil().getUserInfo().uid;
            if(mMailDetailModel!=null&&mMailDetailModel.mailReceiverList!=null)
            {
                if(mailType==MAIL_TYPE_IS_OUTBOX)
                {
                    mid=mMailDetailModel.mailContentModel.mid;
                }
                else
                {
                    for(MailReceiverInfo info:mMailDetailModel.mailReceiverList)
                    {
                        if(info.uId==uid)
                        {
                            mid=info.mId;
                            break;
                        }
                    }
                }
            }

        }
        return mid;
    }
    /**
     * doInBackground parses the reply and replaces mMailDetailModel and the picture, receiver and
     * link list fields with the model's lists. A null reply leaves them as they were.
     * onPostExecute applies them to the views only when the content model exists.
     */
    class AsyncTaskGetMailContent extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... arg0) {
            JSON json = MiniOAAPI.Verify_Show(mailId,mTid);
            if (json == null) {
                return null;
            }
            String jsonStr = json.getJsonObject().toString();
            LogUtils.i("HMY", "MailContent Json:" + jsonStr);
            mMailDetailModel = com.alibaba.fastjson.JSON.parseObject(jsonStr, MailDetailModel.class);
            mPictureList = mMailDetailModel.pictureList;
            mMailReceiverList = mMailDetailModel.mailReceiverList;
            // Must come after mMailDetailModel is assigned, because the conversion prefixes image
            // names with its upYunPath.
            mLinkStatusesList = changeRelationModelToStatuses(mMailDetailModel.relationList);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressBar.setVisibility(View.GONE);
            // The comment load is chained here, after the content, so getCurrentUserMid can read
            // the newly loaded receivers and mid.
            if (mMailDetailModel != null && mMailDetailModel.mailContentModel != null) {
                verifyType = mMailDetailModel.mailContentModel.verifyType;
                setMailContent();
                getMailComment();
            }
        }
    }

    /**
     * Any failure in the call or the parse is caught and printed. The previous comment model and
     * list then stay in place, and onPostExecute still redraws the comments.
     */
    class AsyncTaskGetMailComment extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... arg0) {
            JSON json = null;
            try {
                json = MiniOAAPI.GetStatusComments(getCurrentUserMid(), mailId, 1);
                String jsonStr = json.getJsonObject().toString();
                LogUtils.i("HMY", "MailComment Json:" + jsonStr);
                if (!StringUtils.IsNullOrEmpty(jsonStr)) {
                    mMailCommentModel = com.alibaba.fastjson.JSON.parseObject(jsonStr, MailCommentModel.class);
                    mCommentList = mMailCommentModel.commentList;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mProgressBar.setVisibility(View.GONE);
            setMailComment();
        }
    }

    /**
     * With a recordCount of 0 the comment section stays hidden. Otherwise the count text is set
     * and the adapter is given mCommentList, because the load replaced that list object.
     */
    private void setMailComment() {
        if (mMailCommentModel != null && mMailCommentModel.recordCount == 0) {
            return;
        }
        mCommentCountTv.setText("留言   共" + mMailCommentModel.recordCount + "条");
        mCommentView.setVisibility(View.VISIBLE);
        mMailCommentAdapter.setList(mCommentList);
        mMailCommentAdapter.notifyDataSetChanged();
    }

    /**
     * Converts each relation into a Statuses entry for LinkAdapter. Only the first image is kept,
     * prefixed with upYunPath; for example, "a.jpg,b.jpg" gives upYunPath + "a.jpg". An empty
     * images string gives an empty picture list, and a null or empty input gives an empty result.
     */
    private List<Statuses> changeRelationModelToStatuses(List<RelationModel> modelList) {
        List<Statuses> list = new ArrayList<Statuses>();
        if (modelList != null && modelList.size() != 0) {
            for (int i = 0; i < modelList.size(); i++) {
                Statuses s = new Statuses();
                RelationModel m = modelList.get(i);
                s.sid = m.sid;
                s.title = m.title;
                s.content = m.content;

                String images = m.images;
                s.bmiddle_pics = new ArrayList<String>();
                if (!StringUtils.IsNullOrEmpty(images)) {
                    if (images.contains(",")) {
                        String[] tempArrays = images.split(",");
                        s.bmiddle_pics.add(mMailDetailModel.upYunPath + tempArrays[0]);
                    } else {
                        s.bmiddle_pics.add(mMailDetailModel.upYunPath + images);
                    }
                }
                s.member = new SimpleMember();
                s.member.uid = m.uid;
                s.member.avatar = m.userHeadUrl;
                s.member.username = m.userName;
                s.member.truename = m.trueName;
                s.adddate = DateUtil.formatUtcDate(m.addDate);
                list.add(s);
            }
        }
        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs for every result, even a cancelled one, so a pending reload after adding
        // receivers is never skipped.
        if (mIsNeedRefreshMailDetail) {
            getMailContent();
        }
        if (mIsNeedRefreshMailDetail) {
            MailMainActivity.isRefreshMail = true;
            mIsNeedRefreshMailDetail = false;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == ADD_RECEIVER_CODE) {
            //添加收件人
            mMemberList = (List<Member>) data.getSerializableExtra("Members");
            if (mMemberList == null || mMemberList.size() == 0) {
                return;
            }
            int size = mMemberList.size();
            mNewAddReceiverList = new ArrayList<MailReceiverModel>();
            for (int i = 0; i < size; i++) {
                if (!checkIsExistReceiver(mMailReceiverList, mMemberList.get(i))) {
                    MailReceiverModel receiver = new MailReceiverModel();
                    receiver.itemId = mailId;
                    receiver.trueName = mMemberList.get(i).truename;
                    receiver.uId = mMemberList.get(i).uid;
                    receiver.userHeadUrl = mMemberList.get(i).avatar;
                    receiver.userName = mMemberList.get(i).username;
                    mNewAddReceiverList.add(receiver);
                }
            }
            if (mNewAddReceiverList != null && mNewAddReceiverList.size() > 0) {
                addReceiver();
            }
        }
        else if (requestCode == Constants.REQUESTCODE_FOR_SET_BBS_LINK) {
            // The picked links are appended to the current list and redrawn. The extras must hold
            // a StatusesList under "link".
            List<Statuses> list = ((StatusesList) data.getExtras().getParcelable("link")).getList();
            mLinkStatusesList.addAll(list);
            updateLinkLayout();

        }

        else if (requestCode == MODIFY_MAIL_CODE) {
            boolean reget = data.getBooleanExtra("needRefresh", false);
            if (reget) {
                getMailContent();
            }
        }
        else if(requestCode==MODIFY_REPLY_CODE)
        {
            boolean reget=data.getBooleanExtra("needRefresh",false);
            if(reget){
                MailMainActivity.isRefreshMail=true;
                getMailComment();
            }
        }
    }

    // 检查当前收件人是否已存在
    private boolean checkIsExistReceiver(List<MailReceiverInfo> receiverList, Member member) {
        // The current member counts as already present, so the user can never add themselves as a
        // receiver. Other members are matched by uid.
        if (UIHelper.getUsersInfoUtil().getMember().uid == member.uid) {
            return true;
        }
        for (int index = 0; index < receiverList.size(); index++) {
            if (receiverList.get(index).uId == member.uid) {
                return true;
            }
        }
        return false;
    }

    /**
     * Routes the bottom-bar, header and more-menu taps. Tapping the sender's avatar shows the
     * member menu only when isAllowAction passes.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_user_header:
                if(!isAllowAction())
                {
                    return;
                }
                MemberMenuPop.showPop(mContext, mMailDetailModel.mailContentModel);
                break;

            case R.id.ll_send_mail:
                sendMail();
                break;
            case R.id.ll_delete_mail:
                deleteMail();
                break;
            case R.id.ll_modify_mail:
                onClickModify();
                break;
            case R.id.tv_edit_receiver:
                editReceiver();
                break;
            case R.id.ll_transpond:
                transpondMail();
                break;
            case R.id.ll_reply:
                onClickReply();
                break;
            case R.id.ll_more:
                showMorePopMenu(mMoreLayout);
                break;
            default:
                break;
        }
    }


    /**
     * Opens the member picker for adding receivers. When verifyType is 1, the total is capped at
     * MaxPersonNum. For example, 3 existing approvers give MaxNum 1, and 4 show a toast and open
     * nothing.
     */
    private void editReceiver() {
        Intent intent = new Intent(mContext, AtActivity.class);

        if (verifyType == 1) {
            int size = mMailReceiverList.size();
            if (size >= MaxPersonNum) {
                ToastUtils.showMessage(mContext, "只能选" + MaxPersonNum + "个人");
                return;
            }
            intent.putExtra("MaxNum", MaxPersonNum - size);
        }

        intent.putExtra("type", FilterMemberModel.TYPE_MAILT);
        intent.putExtra("MailDetailModel", mMailDetailModel);
        startActivityForResult(intent, ADD_RECEIVER_CODE);
    }

    /**
     * Sets the support Fragment's private mChildFragmentManager field to null through reflection,
     * so a later attach builds a new child manager. If the field is missing or cannot be accessed,
     * a RuntimeException is thrown.
     */
    @Override
    public void onDetach() {
        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gated by isAllowAction. It opens the linked status by its sid under
     * MainActivity.ITEM_REFRESH, which onActivityResult here does not handle.
     */
    private class OnItemClickListenerLink implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if(!isAllowAction())
            {
                return;
            }
            Intent intent = new Intent(mContext, WeiboDailyDetailActivity.class);
            intent.putExtra("sid", mLinkStatusesList.get(position).sid);
            startActivityForResult(intent, MainActivity.ITEM_REFRESH);
        }
    }

    /**
     * Only the sender can delete a link, and only when isAllowAction passes. Returning true
     * consumes the long press once the confirmation dialog is shown.
     */
    private class OnItemLongClickListenerLink implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            //check 是否是自己主动的关联
            if(!isAllowAction())
            {
                return false;
            }
            if (!myIsSender())
            {
                return false;
            }
            mGraspAlertDialog = new GraspAlertDialog(mContext);
            mGraspAlertDialog.showWaringDialog("", "是否删除该条关联?", "是", "否",
                    new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog mSweetAlertDialog) {
                            deleteLink(position);
                        }
                    });
            return true;
        }
    }

    /**
     * For example, mTid 0 always fails, and mTid 12 passes only while the current team's tid is
     * 12.
     */
    private boolean isAllowAction()
    {
        return mTid>0&&mTid == UIHelper.getUsersInfoUtil().getTeam().tid;
    }

    /**
     * The team of the item being shown, taken from the "tid" argument or the current member's tid.
     * It is sent with the content request and compared with the current team by the team and
     * member id helpers and by isAllowAction.
     */
    protected int mTid;
}
