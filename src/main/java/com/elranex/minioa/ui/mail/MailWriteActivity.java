/*
 * Composes either a new mail, with recipients, an optional title and images, or a reply (留言) to an
 * existing mail, using the editor that PostActivity supplies. onCreate reads the intent flags and
 * any preset recipients, then picks reply or mail mode, optionally fills the editor from a
 * MailPostModel, and shows a recipient fragment sized to the recipient count. Sending runs
 * onClickSend, then isCanSend, then either the reply path or startCheckAndSend/saveToDraft, then
 * sendMailOrDraft. When images are present, AsyncTaskPostPic uploads them first and then starts
 * AsyncTaskSendMail or AsyncTaskReply; otherwise those tasks start directly. mSetMailType (send or
 * draft), mImagesStrs (uploaded image names) and mMemberList (recipients, indexed by the
 * fragments' click positions) are the state shared along that path.
 */
package com.elranex.minioa.ui.mail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.fragment.MailAllFragment;
import com.elranex.minioa.fragment.MailDraftFragment;
import com.elranex.minioa.fragment.MailOutboxFragment;
import com.elranex.minioa.fragment.MailSendListReceiverFragment;
import com.elranex.minioa.fragment.MailSendOneReceiverFragment;
import com.elranex.minioa.fragment.MailSendTableCircleFragment;
import com.elranex.minioa.fragment.MailSendTableLongFragment;
import com.elranex.minioa.fragment.MailSendTagReceiverFragment;
import com.elranex.minioa.model.MailDetailModel;
import com.elranex.minioa.model.MailPostModel;
import com.elranex.minioa.model.PictureInfo;
import com.elranex.minioa.mvc.model.FilterMemberModel;
import com.elranex.minioa.ui.AtActivity;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.ui.MessageEditDialogActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.ui.ZoneActivity;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.GroupUtil;
import com.elranex.minioa.util.ImgUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.util.PropertiesUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.LoadingDialog;
import com.elranex.minioa.widget.PopStyleDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Editor widgets and fields used here but not declared, such as mPostEditText,
 * imgSelectLinearLayout, titleTextTV, textViewTitle, titleStr and maxLength, come from
 * PostActivity.
 */
public class MailWriteActivity extends PostActivity implements View.OnClickListener {

    private final String TAG = "HMY";
    /**
     * Request code for the AtActivity recipient picker; onActivityResult acts only on results
     * carrying this code.
     */
    private static final int ADD_RECEIVER_CODE = 1;
    private int mStartCursorPostion = 0;
    private int mEndCursorPostion = 0;

    protected boolean mIsEdit = false;
    private boolean mIsReply = false;
    protected boolean mIsDraft = false;
    protected boolean mIsCheckReceiver = true;
    private static boolean mIsFirst = true;
    /**
     * Static, so every instance shares it and each getIntentData call overwrites it (default
     * true); it decides whether the send button offers a draft option and whether back asks to
     * save a draft.
     */
    protected static boolean mIsSaveDraft = true;

    /**
     * Both values are sent as the item status of the mail request, 100 marking a draft and 0 a
     * real send.
     */
    private final int SAVE_MAIL_DRAFT = 100;
    private final int SEND_MAIL = 0;

    /**
     * saveToDraft sets this to SAVE_MAIL_DRAFT and startCheckAndSend resets it to SEND_MAIL, so
     * the last choice made decides what AsyncTaskSendMail submits.
     */
    private int mSetMailType = SEND_MAIL;
    private String mTitleStr = "";
    /**
     * Comma-joined image names produced by AsyncTaskPostPic; stays "" when no image was attached,
     * and is sent as-is by both the mail and the reply requests.
     */
    private String mImagesStrs = "";
    private String mContentStr;
    private String mReceiverStr;
    private int mItemStatus;

    protected Context mContext;
    private String mAppUrl;
    private PopStyleDialog mPopStyleDialog;
    protected ImageLoader mImageLoader;
    protected DisplayImageOptions mOptions;
    private ProgressDialog mProgressDialog;
    private LoadingDialog mLoadingDialog;

    private MailDetailModel mMailDetailModel;
    protected MailPostModel mMailPostModel;


    /**
     * Tag value set on an image view that shows an already uploaded remote image; such images are
     * reused by URL instead of being compressed and uploaded again.
     */
    private String editFlag = "edit";
    private String file_str = FileUtil.GetStorageDir();
    /**
     * Cache directory where compressed JPEGs are written before upload.
     */
    private File mars_file = new File(file_str + "/weiguan/cache/");
    // 上传相关
    private int mUpNow, mUpAll;
    private List<File> mPicFileList;
    private List<String> mUpLoadNetImgUrls;

    // 收件人权限，0全部均可，1只能发送4个人
    private int mVerifyType = 0;
    /**
     * Copied into the inherited maxLength in initData, so the counter starts as "0/3000".
     */
    private final int MAIL_TEXT_MAX_LENGTH = 3000;
    private final int MaxPersonNum = 4;// 设置收件人权限为只能发送4个人的限制数量

    // 邮件新样式
    private View mTitleBtn;// 标题编辑按钮
    private TextView mSendBtn;// 右上角发送按钮

    private ImageView mTitleTypeBtn;//标题类型按钮
    private TextView mTitleTv;//标题类型文本
    protected String mTitleTypeStr = "写邮件";

    private View mAddTitleBtn;// 标题输入添加按钮
    private EditText mTitleEt;//标题输入框

    protected TextView mAddBtn;// 添加按钮
    private View mReceiverAddLayout;//添加按钮所在布局
    private TextView mReceiverTypeTv;// 收件类型
    private LinearLayout mAddMemberLayout;// 添加布局
    private FrameLayout mReceiverFragment;// fragment布局
    /**
     * Recipient list, never null after getIntentData; it grows in onActivityResult, shrinks in
     * deleteMember, and is what the fragments display and index into.
     */
    private List<Member> mMemberList;
    private List<Member> mNetMemberList;
    private List<Member> mReceiverMemberList;// 收件人名单

    private MailSendOneReceiverFragment mOneReceiverFragment;
    private MailSendTagReceiverFragment mTagReceiverFragment;
    private MailSendListReceiverFragment mListReceiverFragment;
    private MailSendTableCircleFragment mCircleFragment;
    private MailSendTableLongFragment mLongFragment;

    private String mAddReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the superclass already finished the activity during its own setup, the steps below
        // are skipped so no view is touched.
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        // Order matters: initthisView reads the flags and mMemberList filled here, and initData
        // must set mContext and maxLength before the views use them.
        getIntentData();
        initData();
        initthisView();
    }

    //获取从其他界面传来的数据
    protected void getIntentData() {
        // Every flag has a default, but TitleTypeStr may come back null, which iniMail handles by
        // falling back to "写邮件".
        mIsEdit = getIntent().getBooleanExtra("IsEdit", false);
        mIsReply = getIntent().getBooleanExtra("IsReply", false);
        mIsDraft = getIntent().getBooleanExtra("IsDraft", false);
        mIsCheckReceiver = getIntent().getBooleanExtra("IsCheckReceiver", true);
        mAddReceiver = getIntent().getStringExtra("receiver");
        mIsSaveDraft = getIntent().getBooleanExtra("IsSaveDraft", true);
        mTitleTypeStr = getIntent().getStringExtra("TitleTypeStr");
        Member mailMember = (Member) getIntent().getSerializableExtra("ReceiverMember");
        List<Member> mailMemberList = (List<Member>) getIntent().getSerializableExtra("ReceiverMembers");

        // A single ReceiverMember goes first, followed by every entry of ReceiverMembers; no
        // duplicate check is done at this point.
        mMemberList = new ArrayList<Member>();
        if (mailMember != null) {
            mMemberList.add(mailMember);
        }
        if (mailMemberList != null && mailMemberList.size() > 0) {
            for (int i = 0; i < mailMemberList.size(); i++) {
                mMemberList.add(mailMemberList.get(i));
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        mContext = this;
        mLoadingDialog = new LoadingDialog(mContext);
        mAppUrl = PropertiesUtil.getValue("host");
        maxLength = MAIL_TEXT_MAX_LENGTH;
    }

    /**
     * Binds the views, then applies mode-specific setup (reply or mail), then prefills when
     * editing, and finally builds the recipient fragment; showTitleBtn runs first, and reply mode
     * later hides the title buttons again.
     */
    private void initthisView() {
        mReceiverTypeTv = (TextView) findViewById(R.id.tv_receiver_type);
        mAddBtn = (TextView) findViewById(R.id.iv_edit_receive);
        mReceiverAddLayout = findViewById(R.id.rl_add_receiver);
        mAddMemberLayout = (LinearLayout) findViewById(R.id.ll_add_member);
        mReceiverFragment = (FrameLayout) findViewById(R.id.fragment_receiver_in_sv);
        mTitleBtn = findView(R.id.btn_title);
        mTitleBtn.setOnClickListener(OnTitleEditOnClickListener);
        setMoreBtnVisable(false);

        mAddBtn.setClickable(true);
        mAddBtn.setOnClickListener(new OnClickAddReceiver());

        // updataMemberFragment also returns early when receivers are not checked, so these areas
        // stay hidden for the whole session.
        if (!mIsCheckReceiver) {
            mAddMemberLayout.setVisibility(View.GONE);
            mReceiverFragment.setVisibility(View.GONE);
        }

        setOnKeyBordShowListener(new KeyBordShowListener());
        mSendBtn = (TextView) findViewById(R.id.view_head_btn);
        mTitleTv = (TextView) findViewById(R.id.view_head_title);
        mTitleTypeBtn = (ImageView) findViewById(R.id.view_select_type_btn);
        mTitleEt = (EditText) findViewById(R.id.titleEditText);
        mTitleEt.setVisibility(View.GONE);//标题文本框隐藏掉
        spaceFrameLayout.setVisibility(View.GONE);//分隔隐藏掉
        mAddTitleBtn = findViewById(R.id.titleImageButton);
        findViewById(R.id.atImageButton).setVisibility(View.GONE);//长邮件@隐藏掉
        mAddTitleBtn.setVisibility(View.VISIBLE);//标题按钮显示
        showTitleBtn();
        // Initial counter text built from the limit set in initData.
        textViewPost.setText("0/" + maxLength);

        mSendBtn.setVisibility(View.VISIBLE);//发送按钮显示

        titleEditButton.setOnClickListener(this);
        mSendBtn.setOnClickListener(this);
        mPostEditText.setOnClickListener(new OnClickPostEditTextLis());

        if (mIsReply)//是否是回复
        {
            iniReply();//进来回话的逻辑
        } else {
            iniMail();
        }
        if (mIsEdit) {
            setContentToView();//给控件添充数据
        }
        initMember();
    }

    private void iniMail() {
        // Uses the caller's header text when given, otherwise the default header.
        if (!StringUtils.IsNullOrEmpty(mTitleTypeStr)) {
            mTitleTv.setText(mTitleTypeStr);
        } else {
            mTitleTv.setText("写邮件");
        }
        mReceiverAddLayout.setVisibility(View.VISIBLE);
        mSendBtn.setText("完成");
        mPostEditText.setHint("正文");
        HideKeyboard();
    }

    /**
     * The title feature is offered only to an administrator of a team that FuncUtil reports as an
     * enterprise team.
     */
    private boolean isCanUseTitle() {
        return FuncUtil.isEnterpriseTeamOfCurrentTeam()
                && FuncUtil.isAdministratorOfCurrentUser();
    }

    private void showTitleBtn() {
        if (isCanUseTitle()) {
            mAddTitleBtn.setVisibility(View.VISIBLE);
            mTitleBtn.setVisibility(View.VISIBLE);
        } else {
            mAddTitleBtn.setVisibility(View.GONE);
            mTitleBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Reply mode hides the recipient row and title controls, opens the keyboard, and quotes the
     * original mail from the "originalArticle" extra: its description text and, when pictures
     * exist, only the first one as a thumbnail whose click opens all of them.
     */
    private void iniReply() {
        mReceiverAddLayout.setVisibility(View.GONE);
        mTitleTv.setText("留言");
        mSendBtn.setText("保存");
        mPostEditText.setHint("填写留言内容");
        mAddTitleBtn.setVisibility(View.GONE);
        mTitleBtn.setVisibility(View.GONE);
        showKeybord();
        // 设置原文控件布局
        mMailDetailModel = (MailDetailModel) getIntent().getSerializableExtra("originalArticle");
        if (mMailDetailModel != null) {
            UIHelper.addTextSpan(recommendTextView, mContext, mMailDetailModel.mailContentModel.description);
            recommendLinearLayout.setVisibility(View.VISIBLE);
            // 判断图片
            if (mMailDetailModel.pictureList != null) {
                if (mMailDetailModel.pictureList.size() > 0) {
                    mOptions = UIHelper.getImageOption();
                    mImageLoader = UIHelper.getImageLoader(mContext);
                    mImageLoader.displayImage(mMailDetailModel.pictureList.get(0).imgurlorg, recommendImageView, mOptions);
                    recommendImageView.setVisibility(View.VISIBLE);
                    recommendImageView.setOnClickListener(new OnClickArticlePic());
                }
            }
        }
    }

    private void initMember() {
        // mMemberList is set in getIntentData, so the fragment is built even with zero members (an
        // empty placeholder fragment).
        if (mMemberList != null) {
            updataMemberFragment(mMemberList);
        }
    }

    private void setContentToView() {
        // Prefills title, text and images from the MailPostModel extra; the cursor is put after
        // the text, and the comma-separated image list is appended to picPathList and shown
        // through fillImage.
        mMailPostModel = (MailPostModel) getIntent().getSerializableExtra("MailPostModel");
        if (null != mMailPostModel) {
            if (!StringUtils.IsNullOrEmpty(mMailPostModel.title)) {
                setTitleStr(mMailPostModel.title);
            }
            if (!StringUtils.IsNullOrEmpty(mMailPostModel.content)) {
                UIHelper.addTextSpan(mPostEditText, mContext, mMailPostModel.content);
                mPostEditText.setSelection(mMailPostModel.content.length());
            }
            if (!StringUtils.IsNullOrEmpty(mMailPostModel.images)) {
                ArrayList<String> list = StringUtils.parseStringBySignToList(mMailPostModel.images, ",");
                if (picPathList == null) {
                    picPathList = new ArrayList<String>();
                }
                picPathList.addAll(list);
                fillImage(list);
            }
        }
    }

    // 微薄转发初始化事件
    @Override
    protected void initWeibo() {
        super.initWeibo();
    }

    @Override
    public void onLeftBackClick() {
        HideKeyboard();
        // The save-draft prompt appears only when drafts are allowed, this is not a reply, the
        // network is up, and there is a title, some text, or at least one image; in every other
        // case the activity just closes.
        if (mIsSaveDraft && !mIsReply && NetUtil.isNetworkConnected(mContext)) {
            //弹窗
            String titleStr = titleTextTV.getText().toString();
            String contentStr = getContentStr();
            int imgCount = imgSelectLinearLayout.getChildCount();
            if (!StringUtils.IsNullOrEmpty(titleStr)
                    || !StringUtils.IsNullOrEmpty(contentStr) || imgCount > 0) {
                new AlertDialog.Builder(this)
                        .setTitle("确认")
                        .setMessage("是否保存为草稿？")
                        .setPositiveButton("是",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Saving does not close the screen here; AsyncTaskSendMail
                                        // finishes the activity only after the server accepts the
                                        // draft, so a failed save leaves the user on the editor.
                                        saveToDraft();
                                    }
                                })
                        .setNegativeButton("否",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        finish();
                                    }
                                }).create().show();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result is ignored after the superclass has seen it.
        if (RESULT_OK != resultCode) {//resultCode不为OK，返回
            return;
        }
        if (requestCode == ADD_RECEIVER_CODE) {
            List<Member> mAddMembers = (List<Member>) data.getSerializableExtra("Members");//ListView选中的好友
            if (null != mAddMembers && mAddMembers.size() != 0) {
                // 去重
                for (int i = 0; i < mAddMembers.size(); ) {
                    if (checkIsExistReceiver(mMemberList, mAddMembers.get(i))) {
                        mAddMembers.remove(i);
                    } else {
                        i++;
                    }
                }
                mMemberList.addAll(mAddMembers);
                updataMemberFragment(mMemberList);
            }
        }
    }

    /**
     * Rebuilds the recipient area from scratch: the old fragment is removed and one new fragment
     * chosen by count is added in the same transaction. 0 gives the one-receiver fragment with an
     * empty list, 1 the one-receiver fragment, 2 to 4 the circle fragment (e.g. 3 members), 5 or
     * more the scrolling long fragment.
     */
    private void updataMemberFragment(List<Member> members) {
        if (members == null || !mIsCheckReceiver) {//为空，不需要收件人时返回
            return;
        }
        int memberSize = members.size();

        mReceiverFragment.setVisibility(View.VISIBLE);
        mAddMemberLayout.setVisibility(View.GONE);

        // Removal and the new add share this transaction, which each show method commits with
        // commitAllowingStateLoss so a rebuild after state saving does not throw.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideFragment(transaction);

        // 选择收件人为0时，显示一个填充fragment
        if (memberSize == 0) {
            showOneReceiverFragment(transaction, new ArrayList<Member>());
        }
        // 选择收件人为1个时，显示一个收件人fragment
        else if (memberSize == 1) {
            showOneReceiverFragment(transaction, members);
        }
        // 2到4个时，显示一个包含列表的fragment
        else if (memberSize > 1 && memberSize <= 4) {
            showCircleFragment(transaction, members);
        }
        // 5个及以上时，显示一个滑动的fragment
        else if (memberSize >= 5) {
            showLongFragment(transaction, members);
        }
    }

    /**
     * Same wiring as the other show methods: tapping a member opens the member menu with its
     * index, and the add button opens the picker.
     */
    private void showLongFragment(FragmentTransaction transaction, List<Member> tempList) {
        mLongFragment = MailSendTableLongFragment.newInstance(mContext, tempList);
        mLongFragment.setOnClickReceiverListener(new MailSendTableLongFragment.OnClickReceiverListener() {

            @Override
            public void onClickReceiver(int postion) {
                popOnClickMember(postion);
            }
        });
        mLongFragment.setOnClickAddMemberListener(new MailSendTableLongFragment.OnClickAddMemberListener() {

            @Override
            public void onClickAddMember() {
                HideKeyboard();
                addReceiver();
            }
        });
        mLongFragment.setIsShowAddMemberBtn(true);
        transaction.add(R.id.fragment_receiver_in_sv, mLongFragment).commitAllowingStateLoss();
    }

    private void showCircleFragment(FragmentTransaction transaction, List<Member> tempList) {
        mCircleFragment = MailSendTableCircleFragment.newInstance(mContext, tempList);
        mCircleFragment.setOnClickReceiverListener(new MailSendTableCircleFragment.OnClickReceiverListener() {

            @Override
            public void onClickReceiver(int postion) {//点击用户头像弹出操作菜单
                popOnClickMember(postion);
            }
        });
        mCircleFragment.setOnClickAddMemberListener(new MailSendTableCircleFragment.OnClickAddMemberListener() {

            @Override
            public void onClickAddMember() {//点击添加按钮跳转到增加收件人界面
                HideKeyboard();
                addReceiver();
            }
        });
        mCircleFragment.setIsShowAddMemberBtn(true);//显示添加收件人按钮
        transaction.add(R.id.fragment_receiver_in_sv, mCircleFragment).commitAllowingStateLoss();
    }

    //显示收件人头像
    private void showOneReceiverFragment(FragmentTransaction transaction, List<Member> tempList) {
        mOneReceiverFragment = MailSendOneReceiverFragment.newInstance(mContext, tempList);
        mOneReceiverFragment.setOnClickReceiverListener(new MailSendOneReceiverFragment.OnClickReceiverListener() {
            @Override
            public void onClickReceiver(int postion) {
                popOnClickMember(postion);
            }
        });
        mOneReceiverFragment.setOnClickAddMemberListener(new MailSendOneReceiverFragment.OnClickAddMemberListener() {
            @Override
            public void onClickAddMember() {
                HideKeyboard();
                addReceiver();
            }
        });
        mOneReceiverFragment.setIsShowAddMemberBtn(true);
        transaction.add(R.id.fragment_receiver_in_sv, mOneReceiverFragment).commitAllowingStateLoss();
    }

    //跳到界面空间，删除收件人
    private void popOnClickMember(final int postion) {
        HideKeyboard();
        PopStyleDialog dialog = new PopStyleDialog(mContext);
        dialog.setTipTitle(mMemberList.get(postion).truename);
        // The zone screen receives the member's mid, not its uid.
        dialog.addItemView("进入空间", new View.OnClickListener() {//进入空间
            @Override
            public void onClick(View v) {
                goToZone(postion);
            }
        });
        dialog.addHighlightItemView("删除收件人", new View.OnClickListener() {//删除收件人
            @Override
            public void onClick(View v) {
                deleteMember(postion);
            }
        });
        dialog.show();
    }

    //进入空间
    private void goToZone(int postion) {
        Intent i = new Intent(mContext, ZoneActivity.class);
        i.putExtra("mid", mMemberList.get(postion).mid);
        startActivity(i);
    }

    //删除收件人
    private void deleteMember(int postion) {
        // Removes by index and rebuilds, so a list dropping from 5 to 4 switches from the long
        // fragment to the circle fragment.
        if (mMemberList != null && mMemberList.size() > 0) {
            //进行删除
            mMemberList.remove(postion);
            updataMemberFragment(mMemberList);//删除后再次更新
        }
    }

    /**
     * Every fragment that has been created is removed so only the new one occupies the container.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (mOneReceiverFragment != null) {
            transaction.hide(mOneReceiverFragment);
            transaction.remove(mOneReceiverFragment);
        }
        if (mTagReceiverFragment != null) {
            transaction.hide(mTagReceiverFragment);
            transaction.remove(mTagReceiverFragment);
        }
        if (mListReceiverFragment != null) {
            transaction.hide(mListReceiverFragment);
            transaction.remove(mListReceiverFragment);
        }
        if (mCircleFragment != null) {
            transaction.hide(mCircleFragment);
            transaction.remove(mCircleFragment);
        }
        if (mLongFragment != null) {
            transaction.hide(mLongFragment);
            transaction.remove(mLongFragment);
        }
    }

    // 检查联系人时候已存在
    private boolean checkIsExistReceiver(List<Member> members,
                                         Member contactMember) {
        Member member = getUsersInfoUtil().getMember();
        //判断用户id是否跟联系人receiver已存在
        if (member.uid == contactMember.uid) {
            return true;
        }
        if (members.size() == 0) {
            return false;
        } else {
            for (int i = 0; i < members.size(); i++) {
                Member existMember = members.get(i);
                if (contactMember.truename.equals(existMember.truename)) {
                    return true;
                }
            }
            return false;
        }
    }

    // 是否能发送
    private boolean isCanSend() {
        String contentStr = mPostEditText.getText().toString();
        if (mIsReply) {
            if (StringUtils.IsNullOrEmpty(contentStr)) {
                ToastUtils.showMessage(mContext, "留言内容不能为空");
                return false;
            } else {
                return true;
            }
        } else {
            if (mIsCheckReceiver) {
                if (mMemberList.size() == 0) {
                    ToastUtils.showMessage(mContext, "不能没有收件人");
                    return false;
                }
            }

            if (!StringUtils.IsNullOrEmpty(contentStr)) {
                return true;
            } else {
                ToastUtils.showMessage(mContext, "内容不能为空");
                return false;
            }

        }
    }

    // 开始检查数据并发送
    private void startCheckAndSend() {

        // Silently does nothing while offline.
        if (!NetUtil.isNetworkConnected(mContext)) {
            return;
        }
        // Reset so a draft choice made earlier does not turn this send into a draft.
        mSetMailType = SEND_MAIL;
        if (mIsCheckReceiver) {
            if (mMemberList.size() == 0) {
                ToastUtils.showMessage(mContext, "不能没有收件人");
                return;
            }
        }

        String contentStr = getContentStr();
        int imgCount = getImagesCount();
        // Either text or at least one image is enough to proceed.
        if (!StringUtils.IsNullOrEmpty(contentStr) || imgCount > 0) {
            sendMailOrDraft();
        } else {
            ToastUtils.showMessage(mContext, "内容不能为空");
        }
    }

    private void sendMailOrDraft() {
        // With images, the upload task runs first and its onPostExecute starts send; without them
        // the send task runs now. In both cases mSetMailType is read later, inside
        // AsyncTaskSendMail.
        if (NetUtil.isNetworkConnected(mContext)) {
            // 若存在图片则先保存图片再发送
            int imgCount = getImagesCount();
            if (imgCount > 0) {
                saveImages();
            } else {
                send();
            }
        }
    }

    // 获取收件人字符串
    protected String getReceiverStr() {
        // Joins recipient uids with commas and drops the trailing comma, e.g. uids 7 and 12 give
        // "7,12"; an empty list gives "".
        int receiverLength = ListUtils.getSize(mMemberList);
        String receiverstr = "";
        if (receiverLength > 0) {
            for (int i = 0; i < mMemberList.size(); i++) {
                receiverstr += mMemberList.get(i).uid + ",";
            }
        }
        if (receiverstr.contains(",")) {
            receiverstr = receiverstr.substring(0, receiverstr.length() - 1);
        }
        return receiverstr;
    }


    //上传图片文件，并拼接服务器返回的文件名与已有图片的文件名
    private String upLoadFile(List<File> files, List<String> editUrlList) {
        String imgStrs = "";
        for (int i = 0; i < files.size(); ++i) {
            mUpNow = i + 1;
            mUpAll = files.size();
            String fileStr = "";
            // 上传失败时最多尝试3次
            for (int timer = 0; timer < 3; timer++) {
                try {
                    fileStr = FileUtil.uploadToServer(files.get(i).getPath(),
                            mAppUrl + PropertiesUtil.getValue("imgUpFunction"));
                    if (fileStr != null && !fileStr.equals("")) {
                        break;
                    }
                } catch (Exception e) {
                    Log.i("upLoadFile", android.util.Log.getStackTraceString(e));
                }
            }
            if (StringUtils.IsNullOrEmpty(fileStr)) {
                return "";
            }
            if (i != files.size() - 1) {
                imgStrs += fileStr + ",";
            } else {
                imgStrs += fileStr;
            }
        }

        // 将已有的url字符串，按照截出的名字，加入发送字符串
        if (editUrlList != null && editUrlList.size() > 0) {
            for (int i = 0; i < editUrlList.size(); ++i) {
                int size = editUrlList.size() - 1;
                String url = editUrlList.get(i);
                String editStr = url.substring(url.lastIndexOf("/") + 1, url.length());
                // A separator is inserted before the first existing name only when new uploads
                // already produced text, so an all-existing list gives "b.jpg,c.jpg" with no
                // leading comma.
                if (!StringUtils.IsNullOrEmpty(imgStrs) && i == 0) {
                    imgStrs += ",";
                }
                if (i != size) {
                    imgStrs += editStr + ",";
                } else {
                    imgStrs += editStr;
                }
            }
        }
        return imgStrs;
    }

    private int getMid() {
        // Falls back to the signed-in member when the caller passed no "mid"; used as the author
        // of a reply.
        return getIntent().getIntExtra("mid", getUsersInfoUtil().getMember().mid);
    }

    private int getTid() {
        // Falls back to the current team; used as the team a new mail is sent in.
        return getIntent().getIntExtra("tid", getUsersInfoUtil().getTeam().tid);
    }

    //增加收件人
    private void addReceiver() {
        // With the approval verify type the total is capped at MaxPersonNum: 1 existing recipient
        // lets the picker choose up to 3 more, while 4 shows a toast and opens nothing. Picked
        // members come back through onActivityResult.
        Intent at = new Intent(this, AtActivity.class);
        if (mVerifyType == Constants.VERIFY_TYPE_APPROVAL)//权限为只能发送4个人
        {
            int count = mMemberList.size();
            if (count >= MaxPersonNum)//人数超过4个
            {
                ToastUtils.showMessage(mContext, "只能选" + MaxPersonNum + "个人");//弹出相关通知提示框
                return;
            } else {
                at.putExtra("MaxNum", MaxPersonNum - count);//最多只能选择剩余的人数
            }
        }
        at.putExtra("type", FilterMemberModel.TYPE_MAILT);//FilterMemberModel为过滤人员列表
        startActivityForResult(at, ADD_RECEIVER_CODE);//跳转到增加收件人界面
    }

    // 回复发送
    private void sendReply() {
        //判断图片
        int imgCount = getImagesCount();
        if (imgCount > 0) {
            saveImages();
        } else {
            if (!StringUtils.IsNullOrEmpty(getContentStr())) {
                reply();
            } else {
                ToastUtils.showMessage(mContext, "留言内容不能为空");
            }
        }

    }

    private void setTitleStr(String title) {
        // Writes the inherited title view; getTitleStr reads the inherited titleStr field, not
        // this view.
        textViewTitle.setText(title);
    }

    private void saveImages() {
        // 上传图片到服务器 UpLoadFile
        new AsyncTaskPostPic().execute();
    }

    // 回复
    protected void reply() {
        new AsyncTaskReply().execute();
    }

    protected void send() {
        new AsyncTaskSendMail().execute();
    }

    protected int getImagesCount() {
        // 获取图片数
        return imgSelectLinearLayout.getChildCount();
    }

    protected String getTitleStr() {
        // Read on the background thread when the mail request is built.
        return titleStr;
    }

    protected String getContentStr() {
        return mPostEditText.getText().toString();
    }

    protected String getImagesStrs() {
        return mImagesStrs;
    }

    @Override
    protected String getSaveDraftKey() {
        return "";//邮件不使用PostActivity的方法保存草稿
    }

    /**
     * Shares the send path; only the item status differs, and it is skipped while offline.
     */
    protected void saveToDraft() {
        if (NetUtil.isNetworkConnected(mContext)) {
            mSetMailType = SAVE_MAIL_DRAFT;
            sendMailOrDraft();
        }
    }

    /**
     * Replies go straight to sendReply; mails offer "send now" or "save draft" when drafts are
     * allowed, otherwise they go straight to startCheckAndSend.
     */
    protected void onClickSend() {
        HideKeyboard();
        if (NetUtil.isNetworkConnected(mContext)) {
            // 若能发送发送
            if (isCanSend()) {
                if (mIsReply) {
                    sendReply();
                } else {
                    if (mIsSaveDraft) {
                        mPopStyleDialog = new PopStyleDialog(mContext);
                        mPopStyleDialog.addItemView("现在发送", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startCheckAndSend();
                            }
                        });
                        mPopStyleDialog.addHighlightItemView("暂存草稿，稍后发送", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                saveToDraft();
                            }
                        });
                        mPopStyleDialog.show();
                    } else {
                        startCheckAndSend();
                    }


                }
            }
        }
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.view_head_btn:
                onClickSend();
                break;
            case R.id.titleImageButton:
                // Opens the title editor with a 30-character limit and the current title; its
                // result passes through onActivityResult, where this class itself only handles
                // ADD_RECEIVER_CODE after the superclass.
                intent = new Intent(mContext, MessageEditDialogActivity.class);
                intent.putExtra("title", "标题");
                intent.putExtra("max", 30);
                intent.putExtra("tip", "给微邮件正文添加标题（30）");
                intent.putExtra("message", titleTextTV.getText().toString());
                startActivityForResult(intent, Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
                break;
            case R.id.iv_add_receiver://添加接收者
                HideKeyboard();
                addReceiver();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through onLeftBackClick for the draft prompt; other keys
        // return false without calling the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onLeftBackClick();
                return true;
            default:
                return false;
        }
    }

    private class OnClickAddReceiver implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            HideKeyboard();
            addReceiver();
        }
    }

    /**
     * Both callbacks are empty, so keyboard visibility changes trigger nothing here.
     */
    private class KeyBordShowListener implements OnKeyBordShowListener {

        @Override
        public void onKeyBordShow() {
        }

        @Override
        public void onKeyBordHide() {
        }
    }

    /**
     * Joins every picture's imgurlorg of the quoted mail with commas and opens the image viewer at
     * the first picture.
     */
    private class OnClickArticlePic implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            HideKeyboard();
            List<PictureInfo> pitInfos = mMailDetailModel.pictureList;

            int count = pitInfos.size();
            String pics = "";
            for (int i = 0; i < count; i++) {
                pics += pitInfos.get(i).imgurlorg;
                if (i != count - 1) {
                    pics += ",";
                }
            }
            Intent intent = new Intent(mContext, ImageActivity.class);
            intent.putExtra("select", 0);
            intent.putExtra("pic", pics);
            startActivity(intent);
        }

    }

    // 发送邮件
    class AsyncTaskSendMail extends AsyncTask<Integer, Integer, String> {
        JSON json;

        @Override
        protected String doInBackground(Integer... params) {
            try {
                int tid = getTid();
                // title content receiver files(多个逗号隔开)
                mItemStatus = mSetMailType;
                mTitleStr = getTitleStr();
                mContentStr = getContentStr();
                mReceiverStr = getReceiverStr();
                if (mIsDraft && mIsEdit)//草稿进入编辑模式
                {
                    json = MiniOAAPI.Verify_UpdateMail(mMailPostModel.itemId, mTitleStr, mContentStr, mReceiverStr, mImagesStrs, mItemStatus, mVerifyType);
                } else {
                    json = MiniOAAPI.Verify_SendMail(tid, mTitleStr, mContentStr, mReceiverStr, mImagesStrs, mItemStatus, mVerifyType);
                }
            } catch (Exception e) {
                if (mSetMailType == SAVE_MAIL_DRAFT)//保存成草稿，报错保存草稿失败
                {
                    ToastUtils.showMessage(mContext, "草稿保存失败");
                } else {
                    ToastUtils.showMessage(mContext, "邮件发送失败");//发送邮件，报错邮件发送失败
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mLoadingDialog.cancel();
            // Success means a non-null response whose JSON text is non-empty; the refresh flags
            // then match the case: an edited draft returns needRefresh to the caller, a saved
            // draft refreshes the draft list, and a sent mail refreshes the all-mail and outbox
            // lists.
            if (json != null && !StringUtils.IsNullOrEmpty(json.getJsonObject().toString())) {
                MailMainActivity.isRefreshMail = true;//刷新邮件
                if (mIsDraft && mIsEdit)//编辑的，返回true
                {
                    Intent intent = new Intent();
                    intent.putExtra("needRefresh", true);
                    setResult(RESULT_OK, intent);
                } else if (mSetMailType == SAVE_MAIL_DRAFT)//变成草稿的，草稿列表刷新
                {
                    MailDraftFragment.IsNeedRefresh = true;
                } else {
                    //全部邮件和发送邮件刷新
                    MailAllFragment.IsNeedRefresh = true;
                    MailOutboxFragment.IsNeedRefresh = true;
                }
                finish();
            } else {//报错
                if (mSetMailType == SAVE_MAIL_DRAFT) {
                    ToastUtils.showMessage(mContext, "草稿保存失败");
                } else {
                    ToastUtils.showMessage(mContext, "邮件发送失败");
                }
            }
        }
    }

    // 提交附件并成功后的发送邮件
    class AsyncTaskPostPic extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            try {
                mPicFileList = new ArrayList<File>();
                mUpLoadNetImgUrls = new ArrayList<String>();
                List<String> editUrlList = new ArrayList<String>();
                for (int i = 0; i < getImagesCount(); ++i) {
                    mUpNow = i + 1;
                    mUpAll = getImagesCount();

                    if (((ViewGroup) imgSelectLinearLayout.getChildAt(i)).getChildAt(0).getTag() != null) {
                        String picPath = (String) ((ViewGroup) imgSelectLinearLayout.getChildAt(i)).getChildAt(0).getTag();
                        if (picPath.equals(editFlag)) {
                            String url = (String) ((ViewGroup) imgSelectLinearLayout.getChildAt(i)).getChildAt(0).getContentDescription();
                            editUrlList.add(url);
                            mUpLoadNetImgUrls.add(url);
                        } else {
                            // The local image is decoded at its measured size, rotated by its
                            // stored orientation, and saved as a JPEG at quality 75 under a random
                            // UUID name in the cache directory.
                            SparseIntArray size = ImgUtil.countWH(picPath);
                            Bitmap bm = ImgUtil.readBitMap(mContext, picPath, size.get(0), size.get(1));
                            bm = GroupUtil.rotateBitmap(bm, GroupUtil.getRotate(picPath));
                            String fileName = UUID.randomUUID().toString();
                            File f = new File(mars_file.getPath() + "/" + fileName + ".jpg");
                            ImgUtil.saveBitmap2file(bm, 75, f);
                            // Progress value 2 shows the "compressing i/n" text.
                            publishProgress(2);
                            mPicFileList.add(f);
                        }
                    }
                }
                // Existing image URLs are passed as the second list, so their names are appended
                // after the new uploads.
                mImagesStrs = upLoadFile(mPicFileList, mUpLoadNetImgUrls);

            } catch (Exception e) {
                LogUtils.i(TAG, "邮件上传图片异常：" + android.util.Log.getStackTraceString(e));
            }
            HideKeyboard();
            // Progress value 1 closes the progress dialog and, when offline, shows a network
            // failure toast.
            publishProgress(1);

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setTitle("请稍候");
            mProgressDialog.setMessage("正在提交,请稍后...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Sending continues only when some image name was produced. If an upload failed (or
            // all conversions did), nothing is sent and the dialog just closes.
            if (!StringUtils.IsNullOrEmpty(mImagesStrs)) {
                if (NetUtil.isNetworkConnected(mContext)) {
                    if (mIsReply) {
                        reply();//留言
                    } else {
                        send();//发送
                    }
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // 0 and 2 update the dialog text with the current index and total; any other value
            // closes it.
            if (values[0] == 0) {
                mProgressDialog.setTitle("正在准备图片");
                mProgressDialog.setMessage("正在上传第" + mUpNow + "/" + mUpAll + "张图片");
            } else if (values[0] == 2) {
                mProgressDialog.setTitle("正在准备图片");
                mProgressDialog.setMessage("正在压缩第" + mUpNow + "/" + mUpAll + "张图片");
            } else {
                mProgressDialog.dismiss();
                if (!NetUtil.isNetworkConnected(mContext)) {
                    ToastUtils.showMessage(mContext, R.string.network_submit_fail);
                }
            }
        }
    }

    // 回复
    class AsyncTaskReply extends AsyncTask<Integer, Integer, String> {

        JSON json;

        @Override
        protected String doInBackground(Integer... params) {

            try {
                JSON status = new JSON();
                status.setValue("pid", getIntent().getIntExtra("mailId", 0));
                status.setValue("category", 0);
                status.setValue("content", getContentStr());
                status.setValue("ip", "");
                status.setValue("address", "");
                status.setValue("title", "");
                status.setValue("eventdate", new Date());
                status.setValue("isprivate", 0);
                status.setValue("isreplycomment", 0);
                status.setValue("commentid", getIntent().getIntExtra("commentid", 0));
                status.setValue("commentcategory", 1);
                status.setValue("filename", mImagesStrs);

                json = MiniOAAPI.CreateStatus(getMid(), status);
            } catch (Exception e) {
                ToastUtils.showMessage(mContext, "留言发表失败");
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mLoadingDialog.cancel();
            // Same success test as the mail task; on success the caller receives needRefresh and
            // the screen closes, otherwise a toast is shown and the text stays for another try.
            if (json != null && !StringUtils.IsNullOrEmpty(json.getJsonObject().toString())) {
                Log.i(TAG, "留言返回结果：" + json.getJsonObject().toString());
                // 若是回复，返回结果通知更新数据
                if (mIsReply) {
                    Intent intent = new Intent();
                    intent.putExtra("needRefresh", true);
                    setResult(RESULT_OK, intent);
                }
                finish();
            } else {
                ToastUtils.showMessage(mContext, "留言发表失败");
            }
        }
    }
}
