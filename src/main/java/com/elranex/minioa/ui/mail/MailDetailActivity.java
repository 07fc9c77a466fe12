/*
 * Shows one mail, approval or task item: it loads the item and its comments in background tasks,
 * then fills the header, pictures, receiver area, comment list and linked posts. Control runs from
 * getMailContent through AsyncTaskGetMailContent, whose onPostExecute starts the comment load and
 * calls setMailContent, which picks a receiver fragment by receiver count and rebuilds the link
 * list. The receiver list, comment list, their adapters, the progress bar and the detail model are
 * static fields, so every instance and any outside caller share and overwrite them. Actions such
 * as reply, modify, delete, send, adding or removing receivers, setting links and copying to draft
 * go either through child activities started for a result or through NetRequest calls.
 * onLeftBackClick hands the current model, status and approver counts back to the caller.
 */
package com.elranex.minioa.ui.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.prd.sweetalertdialog.SweetAlertDialog.OnSweetClickListener;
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
import com.elranex.minioa.fragment.MailDraftFragment;
import com.elranex.minioa.fragment.MailListReceiverFragment;
import com.elranex.minioa.fragment.MailOneReceiverFragment;
import com.elranex.minioa.fragment.MailTableCircleFragment;
import com.elranex.minioa.fragment.MailTableLongFragment;
import com.elranex.minioa.fragment.MailTagReceiverFragment;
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
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.SetLinkBBSActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.ui.ZoneActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.LoadingDialog;
import com.elranex.minioa.widget.NoScrollGridView;
import com.elranex.minioa.widget.NoScrollListView;
import com.elranex.minioa.widget.Pop.MemberMenuPop;
import com.elranex.minioa.widget.PopStyleDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the single click listener for the header image and bottom-bar views, and as the title
 * bar's right-text listener, which is only made visible for drafts.
 */
public class MailDetailActivity extends BaseActivity2 implements OnClickListener, BaseActivity2.OnClickRightTextListener
{
    //邮件类型
    public static final int MAIL_TYPE_IS_NO        = 0;
    /**
     * mMailType takes one of these values; MAIL_TYPE_IS_NO (0) means the caller gave no type, and
     * setMailContent then resolves it to outbox or inbox by comparing the creator id with the
     * current user.
     */
    public static final int MAIL_TYPE_IS_OUTBOX    = 1;
    public static final int MAIL_TYPE_IS_INBOX     = 2;
    public static final int MAIL_TYPE_IS_DRAFT     = 3;

    //列表
    public static final int MAIL_RECEIVER_LV        = 1;
    /**
     * Identify which list closeAllItemSwipeLayout should keep an item open in.
     */
    public static final int MAIL_COMMENT_LV         = 2;
    /**
     * Request codes for startActivityForResult; MODIFY_MAIL_CODE (2) is declared further down, so
     * 1, 2 and 3 stay distinct, and onActivityResult also handles
     * Constants.REQUESTCODE_FOR_SET_BBS_LINK.
     */
    public static final int ADD_RECEIVER_CODE       = 1;
    public static final int MODIFY_REPLY_CODE       = 3;

    /**
     * Static, so they outlive this activity and are visible to the static closeAllItemSwipeLayout;
     * the background tasks replace them with freshly parsed lists, so after a load they need not
     * be the lists handed to the adapters in initData.
     */
    public static List<MailReceiverInfo> mMailReceiverList;
    public static List<CommentInfo>      mCommentList;             //邮件留言

    /**
     * Static so that closeAllItemSwipeLayout and outside classes can reach them without an
     * instance.
     */
    public static MailReceiverAdapter mMailReceiverAdapter;
    public static MailCommentAdapter  mMailCommentAdapter;
    public static ProgressBar         mProgressBar;
    /**
     * Reassigned on the AsyncTask's background thread and read on the UI thread in onPostExecute
     * and in every later action method.
     */
    public static MailDetailModel     mMailDetailModel;            //信件详情

    //显示
    private GraspAlertDialog mGraspAlertDialog;

    /**
     * Container into which updateReceiverFragment adds exactly one receiver fragment at a time.
     */
    private FrameLayout mReceiverFragment;
    private View mContentView, mBottomView, mTranspondView, mReplyView, mModifyView, mDeleteView;
    private LinearLayout mLinlLayout;
    private TextView mLinkCountTv;
    private NoScrollListView mLinkListView;
    private LoadingDialog mLoadingDialog;
    private Context mContext;
    private MailOneReceiverFragment mOneReceiverFragment;
    
    private MailTagReceiverFragment mTagReceiverFragment;
    
    /**
     * Only the one-receiver, circle and long fragments are ever created here; hideFragment removes
     * whichever of the five fields is non-null.
     */
    private MailListReceiverFragment listFragment ;
    private MailTableCircleFragment circleFragment;
    private MailTableLongFragment longFragment;
    private List<Statuses> mLinkStatusesList;
    private LinkAdapter mLinkAdapter;

    private ImageView mEditReceiverBtn;
    private TextView mEditReceiverTv;
    private LinearLayout mMoreLayout;
    private LinearLayout mCommentView, mReceiverView;
    private TextView mCommentCountTv;
    private NoScrollGridView mMailImgsGv;

    private GridLayout mMailImgsGl;

    protected DisplayImageOptions mHeadOptions, mOptions;
    protected ImageLoader mImageLoader;

    //头部
    private CircleImageView mUserHeaderIv;
    private TextView        mUserNameTv, mMailTitleTv, mMailContentTv, mMailTimeTv, mReceiverTypeTv;
    /**
     * Static because closeAllItemSwipeLayout reads their first visible position and child views.
     */
    private static NoScrollListView mMailReceiverLv, mMailCommentLv;
    private MailContentPicAdapter mMailContentPicAdapter;
    private List<PictureInfo> mPictureList;

    /**
     * Author of the comment chosen for deletion; set before AsyncTaskDeleteReply runs and read for
     * its mId.
     */
    private MemberInfo mDelMember;

    /**
     * The outbox default is always replaced in initData by the "mailType" extra, which falls back
     * to MAIL_TYPE_IS_NO; mDeletePosition holds the index of the comment whose deletion was
     * confirmed.
     */
    private int mMailType = MailDetailActivity.MAIL_TYPE_IS_OUTBOX, mDeletePosition;

    /**
     * mIsFrist makes the first onResume load the content; mIsNeedRefreshMailDetail is set after
     * adding receivers so onResume reloads.
     */
    private boolean mIsNeedRefreshMailDetail = false,mIsFrist=true;

    private MailCommentModel mMailCommentModel;

    private List<Member> mMemberList;
    private List<MailReceiverModel> mNewAddReceiverList;

    /**
     * mVerifyType starts from the intent and is replaced by the server's value once content
     * arrives; mItemId is -1 when the intent lacked it; mTid is the current member's tid, sent
     * with the content request.
     */
    private int mVerifyType = 0, mItemId, mTid;
    /**
     * MODIFY_MAIL_CODE is the request code used by modifyMail and matched in onActivityResult.
     */
    private final int STATUS_OK = 1, STATUS_NO = -1, MODIFY_MAIL_CODE = 2;

    /**
     * Sent back as "IsDelete"; set both after a delete and after a successful send.
     */
    private boolean mIsDeleteMail = false;

    /**
     * The "more" menu; kept null whenever it is not showing, so every dismiss path clears it.
     */
    private PopupWindow mPopupWindow = null;


    /**
     * Filled by getMailStatus while onLeftBackClick builds its result intent.
     */
    private int mTotalApproverSigned = 0,mTotalApprover = 0;

    /**
     * Set by getMailStatus when the current user appears as a receiver who has already approved or
     * refused; nothing sets it back to false.
     */
    private boolean mIsClearRedPoint = false;

    /**
     * Cap on approvers for approval items: with 3 already present, editReceiver lets AtActivity
     * pick 4 - 3 = 1 more.
     */
    private final int MaxPersonNum = 4;

    /**
     * Loads the item with Verify_Show(mItemId, mTid), parses it with fastjson and derives the
     * picture, receiver and link lists, all on the worker thread; the String result is always null
     * and unused.
     */
    class AsyncTaskGetMailContent extends AsyncTask<Integer, Integer, String>
    {
        @Override
        protected String doInBackground(Integer... params)
        {
            JSON json = MiniOAAPI.Verify_Show(mItemId, mTid);
            // With no response the fields keep their earlier values, and onPostExecute only
            // redraws if the existing model already has a content section.
            if (json == null)
            {
                return null;
            }

            String jsonStr = json.getJsonObject().toString();
            LogUtils.i("HMY", "MailContent Json:" + jsonStr);

            // Replaces the shared model before the derived lists are read from it.
            mMailDetailModel = com.alibaba.fastjson.JSON.parseObject(jsonStr, MailDetailModel.class);
            mPictureList     = mMailDetailModel.pictureList;
            mMailReceiverList= mMailDetailModel.mailReceiverList;
            // Runs after the model assignment because changeRelationModelToStatuses prefixes image
            // names with mMailDetailModel.upYunPath from the new model.
            mLinkStatusesList = changeRelationModelToStatuses(mMailDetailModel.relationList);
            
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            mProgressBar.setVisibility(View.GONE);

            // The view is filled only when a content section was parsed; the comment load is
            // started first, then the views are filled, then the title is set from the server's
            // verify type.
            if (mMailDetailModel != null && mMailDetailModel.mailContentModel != null)
            {
                mVerifyType = mMailDetailModel.mailContentModel.verifyType;
                getMailComment();
                setMailContent();
                setMailTitle(mVerifyType);
            }
        }
    }

    /**
     * Fetches the comments for mItemId on behalf of the current member's mid; any exception,
     * including a null response, is swallowed and leaves the previous comment model and list in
     * place.
     */
    class AsyncTaskGetMailComment extends AsyncTask<Integer, Integer, String>
    {
        @Override
        protected String doInBackground(Integer... params)
        {
            try
            {
                int mId = getUsersInfoUtil().getMember().mid;
                JSON json = MiniOAAPI.GetStatusComments(mId, mItemId, 1);
                String jsonStr = json.getJsonObject().toString();

                LogUtils.i("HMY", "MailComment Json:" + jsonStr);

                // Only a non-empty response replaces the model and the shared comment list.
                if (!StringUtils.IsNullOrEmpty(jsonStr))
                {
                    mMailCommentModel = com.alibaba.fastjson.JSON.parseObject(jsonStr, MailCommentModel.class);

                    mCommentList = mMailCommentModel.commentList;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            mProgressBar.setVisibility(View.GONE);

            // Runs even after a failed fetch, so it redraws whatever comment model is current.
            setMailComment();
        }
    }

    /**
     * A tapped comment opens a dialog that always offers a reply and offers deletion only when
     * isCanDeleteComment finds the comment's author is the current user.
     */
    private class CommentListViewItemClickListener implements OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            PopStyleDialog popStyleDialog=  new PopStyleDialog(mContext);
            popStyleDialog.addItemView("回复留言", new OnClickCommentReply(position));
            boolean isCanDeleteComment = isCanDeleteComment(position,mCommentList.get(position).member);
            if(isCanDeleteComment){
                popStyleDialog.addHighlightItemView("删除留言", new OnClickDeleteReply(position));
            }
            popStyleDialog.show();
        }
    }

    /**
     * Position is fixed when the dialog item is built; the editor opens in reply mode with the
     * comment's pId as mailId and sId as commentid, and a MODIFY_REPLY_CODE result with
     * needRefresh reloads the comments.
     */
    class OnClickCommentReply implements OnClickListener{
        int pos;
        public OnClickCommentReply(int pos) {
            this.pos =pos;
        }

        @Override
        public void onClick(View v) {
            // Closes any "more" menu still open before leaving for the editor.
            if (mPopupWindow != null)
            {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }

            Intent intent = new Intent(mContext, MailWriteActivity.class);
            intent.putExtra("IsReply", true);
            intent.putExtra("mailId",mCommentList.get(pos).pId);
            intent.putExtra("commentid",mCommentList.get(pos).sId);
            // For a comment author with mId 12 and tId 3 and a current username "a", this yields
            // {goActivity:'',category:'1',mid:'12',tid:'3',username:'a',password:''}.
            String parm = "{goActivity:'',category:'1',mid:'"
                    + mCommentList.get(pos).member.mId
                    + "',tid:'"
                    + mCommentList.get(pos).member.tId
                    + "',username:'"
                    + getUsersInfoUtil()
                    .getUserInfo().username
                    + "',password:''}";
            intent.putExtra("parm",parm);
            startActivityForResult(intent, MODIFY_REPLY_CODE);
        }
    }

    /**
     * The tapped view carries the full picture list as its tag and its own URL as content
     * description, both set in setMailPicsView; the URLs are joined with commas and no trailing
     * comma, e.g. [a, b, c] gives "a,b,c".
     */
    class OnClickShowImageListenerImp implements OnClickListener
    {
        @SuppressWarnings("unchecked")
        @Override
        public void onClick(View v)
        {
            List<PictureInfo> pictureInfos = (List<PictureInfo>) v.getTag();
            List<String> imgs = new ArrayList<String>();
            String selectedImg, allImgs = "";
            for (int i = 0; i < pictureInfos.size(); i++)
            {
                imgs.add(pictureInfos.get(i).imgurlorg);
            }

            // Content description holds the tapped image's original-size URL, which ImageActivity
            // receives as "select".
            selectedImg = (String) v.getContentDescription();

            for (int i = 0; i < imgs.size(); i++)
                if (i != imgs.size() - 1)
                    allImgs += imgs.get(i) + ",";
                else
                    allImgs += imgs.get(i);

            Intent intent = new Intent(mContext, ImageActivity.class);
            intent.putExtra("select", selectedImg);
            intent.putExtra("pic", allImgs);
            startActivity(intent);
        }

    }

    /**
     * initData must run before initView, because initView attaches the adapters built there and
     * reads mMailType and mVerifyType.
     */
    @Override
    protected void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);

        setContentView(R.layout.activity_mail_detail);

        initData();
        initView();
    }

    /**
     * Reloads the content on the first resume and whenever this screen or MailEditReceiverActivity
     * flagged a change; the flags are then cleared and MailMainActivity is told to refresh its
     * list.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // addReceiver's success callback also calls onResume directly to reach this branch.
        if(mIsFrist|| mIsNeedRefreshMailDetail || MailEditReceiverActivity.isNeedRefreshMailDetail)
        {
            getMailContent();
            mIsFrist = false;
        }

        if (mIsNeedRefreshMailDetail || MailEditReceiverActivity.isNeedRefreshMailDetail)
        {
            MailMainActivity.isRefreshMail          = true;
            MailEditReceiverActivity.isNeedRefreshMailDetail = false;
            mIsNeedRefreshMailDetail                = false;
        }
        
        // Puts the title bar background back to full opacity (255).
        mTitleBarView.getBackground().setAlpha(255);
    }

    /**
     * Reads "mailType", "verifyType" and "itemId" from the intent, builds placeholder models,
     * image loader options and the three list adapters with fresh lists.
     */
    private void initData()
    {
        mContext        = this;
        mGraspAlertDialog = new GraspAlertDialog(mContext);
        mMailType = this.getIntent().getIntExtra("mailType",MAIL_TYPE_IS_NO);
        mVerifyType = this.getIntent().getIntExtra("verifyType",Constants.VERIFY_TYPE_MAIL);
        mTid = getUsersInfoUtil().getMember().tid;
        mItemId = this.getIntent().getIntExtra("itemId", -1);

        // finish() does not return, so the rest of the setup still runs after the error toast.
        if (mItemId == -1)
        {
            ToastUtils.showMessage(mContext,"出错了");
            finish();
        }

        // Empty models stand in until the load finishes; onLeftBackClick returns these if no load
        // ever succeeded.
        mMailDetailModel    = new MailDetailModel();
        mMailCommentModel   = new MailCommentModel();

        mOptions      = UIHelper.getImageOption();
        mHeadOptions  = UIHelper.getUserLogoOption();
        mImageLoader  = UIHelper.getImageLoader(mContext);
        
        mMailContentPicAdapter = new MailContentPicAdapter(mContext);
        mPictureList = new ArrayList<PictureInfo>();
        // The lists were just created as ArrayList, so the casts hold for these initial lists.
        mMailContentPicAdapter.setList((ArrayList<PictureInfo>) mPictureList);

        // The receiver adapter is built with the intent's verify type and mail type;
        // setMailContent's later changes to those fields are not passed to it here.
        mMailReceiverAdapter = new MailReceiverAdapter(mContext, mVerifyType, mItemId, mMailType);
        mMailReceiverList = new ArrayList<MailReceiverInfo>();
        mMailReceiverAdapter.setList((ArrayList<MailReceiverInfo>) mMailReceiverList);

        mMailCommentAdapter = new MailCommentAdapter(mContext);
        mCommentList = new ArrayList<CommentInfo>();
        mMailCommentAdapter.setList((ArrayList<CommentInfo>) mCommentList);

        mLinkStatusesList = new ArrayList<Statuses>();
        mLinkAdapter = new LinkAdapter(mContext,mLinkStatusesList);

    }

    /**
     * Binds the views, hides the content, receiver, comment and bottom sections until data
     * arrives, attaches the adapters, and wires every click listener.
     */
    private void initView()
    {
        // Sets the title from the intent's verify type; it is set again once the server's type is
        // known.
        setMailTitle(mVerifyType);
        
        mUserHeaderIv      = (CircleImageView) findViewById(R.id.iv_user_header);
        mUserNameTv        = (TextView) findViewById(R.id.tv_user_name);
        mMailTitleTv       = (TextView) findViewById(R.id.tv_title);
        mMailContentTv     = (TextView) findViewById(R.id.tv_content);
        mMailTimeTv        = (TextView) findViewById(R.id.tv_time);
        mReceiverTypeTv    = (TextView) findViewById(R.id.tv_receiver_type);
        mMailImgsGv        = (NoScrollGridView) findViewById(R.id.gv_mail_detail);
        mMailImgsGl        = (GridLayout) findViewById(R.id.gl_mail_detail);
        mMailReceiverLv    = (NoScrollListView) findViewById(R.id.lv_receiver);
        mEditReceiverBtn   = (ImageView) findViewById(R.id.iv_edit_receiver);
        mEditReceiverTv    = (TextView) findViewById(R.id.tv_edit_receiver);
        mProgressBar       = (ProgressBar) findViewById(R.id.pb_loading);
        mCommentCountTv    = (TextView) findViewById(R.id.tv_comment_count);
        mMailCommentLv     = (NoScrollListView) findViewById(R.id.lv_comment);
        mReceiverFragment  = (FrameLayout) findViewById(R.id.fragment_receiver);

        mLinlLayout = (LinearLayout) findViewById(R.id.link_layout);
        mLinkCountTv = (TextView) findViewById(R.id.relate_count_tv);
        mLinkListView = (NoScrollListView) findViewById(R.id.link_lv);

        mReceiverView       = (LinearLayout) findViewById(R.id.ll_receiver);
        mCommentView        = (LinearLayout) findViewById(R.id.ll_comment);

        mContentView        = findViewById(R.id.layout_content);
        mBottomView         = findViewById(R.id.layout_bottom);
        mBottomView.setVisibility(View.GONE);

        mTranspondView      = findViewById(R.id.ll_transpond);
        mReplyView          = findViewById(R.id.ll_reply);
        mModifyView         = findViewById(R.id.ll_modify_mail);
        mDeleteView         = findViewById(R.id.ll_delete_mail);
        mDeleteView.setVisibility(View.GONE);

        mMoreLayout         = (LinearLayout) findViewById(R.id.ll_more);

        mContentView.setVisibility(View.GONE);
        mReceiverView.setVisibility(View.GONE);
        mCommentView.setVisibility(View.GONE);

        mMailImgsGv.setAdapter(mMailContentPicAdapter);

        mMailReceiverLv.setAdapter(mMailReceiverAdapter);

        mMailCommentLv.setAdapter(mMailCommentAdapter);

        mLinkListView.setAdapter(mLinkAdapter);
        
        // In the inbox the receiver list takes no clicks or focus.
        if (MAIL_TYPE_IS_INBOX == mMailType)
        {
            mMailReceiverLv.setEnabled(false);
            mMailReceiverLv.setFocusable(false);
            mMailReceiverLv.setClickable(false);
        }

        mUserHeaderIv.setOnClickListener(this);
        mEditReceiverBtn.setOnClickListener(this);
        mEditReceiverTv.setOnClickListener(this);
        mTranspondView.setOnClickListener(this);
        mReplyView.setOnClickListener(this);
        mModifyView.setOnClickListener(this);
        mDeleteView.setOnClickListener(this);
        mMoreLayout.setOnClickListener(this);

        // Tapping the title bar's right text sends the mail, the same as sendMail from the bottom
        // bar.
        setOnClickRightTextListener(this);
        
        mMailCommentLv.setOnItemClickListener(new CommentListViewItemClickListener());
        mMailReceiverLv.setOnItemClickListener(mRecevierItemClickListener);
        mLinkListView.setOnItemClickListener(new OnItemClickListenerLink());
        mLinkListView.setOnItemLongClickListener(new OnItemLongClickListenerLink());
    }
    
    /**
     * Hides the edit-receiver controls unless the logged-in user created the item; must run after
     * content is loaded, since myIsSender reads mailContentModel.
     */
    private void checkChangeViews(){
    	if(!myIsSender()){
    		mEditReceiverBtn.setVisibility(View.GONE);
    		mEditReceiverTv.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Shows the bottom bar and then hides entries by type: inbox keeps only reply; outbox keeps
     * reply and more; draft keeps modify and delete and shows the "发送" right text; an unknown type
     * hides the whole bar. Forward is hidden in every case.
     */
    private void setBottomView(){
    	mBottomView.setVisibility(View.VISIBLE);  
    	mTranspondView.setVisibility(View.GONE); 
    	switch (mMailType) {
		// Reached on the first pass for an unresolved type; setMailContent calls this again once
		// the type is known, which shows the bar.
		case MailDetailActivity.MAIL_TYPE_IS_NO:
			mBottomView.setVisibility(View.GONE);  
			break;
    	case MailDetailActivity.MAIL_TYPE_IS_INBOX:
    		mTranspondView.setVisibility(View.GONE);  
    		mModifyView.setVisibility(View.GONE);
    		mDeleteView.setVisibility(View.GONE);
    		mMoreLayout.setVisibility(View.GONE);
    		break;
		case MailDetailActivity.MAIL_TYPE_IS_OUTBOX:
			mDeleteView.setVisibility(View.GONE);
			mModifyView.setVisibility(View.GONE);
			break;
		case MailDetailActivity.MAIL_TYPE_IS_DRAFT:
			mMoreLayout.setVisibility(View.GONE);
			mTranspondView.setVisibility(View.GONE);
			mReplyView.setVisibility(View.GONE);
			mDeleteView.setVisibility(View.VISIBLE);
			setRightTextViewVisiable(View.VISIBLE);
			setRightText("发送");
			break;
		default:
			break;
		}
    }

    /**
     * Does nothing while the model is null; a verify type outside the three cases leaves the
     * current title.
     */
    private void setMailTitle(int verify){
        if(mMailDetailModel == null){
            return;
        }

        switch (verify) {
            case Constants.VERIFY_TYPE_MAIL:
                setTitleText("邮件详情");
                break;
            case Constants.VERIFY_TYPE_APPROVAL:
                setTitleText("审批详情");
                break;
            case Constants.VERIFY_TYPE_TASK:
                setTitleText("任务详情");
                break;
        }
    }
    
    /**
     * Fills the header, text, time, pictures, receivers and links from the loaded model; the
     * caller guarantees mailContentModel is non-null.
     */
    private void setMailContent()
    {
        setBottomView();
        MailContentInfo mailContentModel = mMailDetailModel.mailContentModel;
        mVerifyType = mailContentModel.verifyType;
        //未指定类型时按发件人判断是发件还是收件
        if (mMailType == MAIL_TYPE_IS_NO)
        {
            // Resolves an unknown type: if the user's uid equals creatorId the item is treated as
            // outbox, otherwise inbox, and the bottom bar is recomputed.
            int myUid = getUsersInfoUtil().getUserInfo().uid;
            int senderId = mailContentModel.creatorId;
            if (myUid == senderId)
            {
                mMailType = MAIL_TYPE_IS_OUTBOX;
            }
            else{
                mMailType = MAIL_TYPE_IS_INBOX;
            }
            setBottomView();
        }

        checkChangeViews();
        
        mImageLoader.displayImage(mailContentModel.senderPicUrl, mUserHeaderIv,mHeadOptions);
        mUserNameTv.setText(mailContentModel.creatorName);
        if(!StringUtils.IsNullOrEmpty(mailContentModel.title)){
        	mMailTitleTv.setText(mailContentModel.title);
        	mMailTitleTv.setVisibility(View.VISIBLE);
        }else{
        	mMailTitleTv.setVisibility(View.GONE);
        }
        
       // The receiver label is hidden for mail and set to "审批人" for approvals or "指派给" for tasks;
       // any other type keeps it visible with its layout text.
       mReceiverTypeTv.setVisibility(View.VISIBLE);

        switch (mVerifyType){
            case Constants.VERIFY_TYPE_MAIL:
                mReceiverTypeTv.setVisibility(View.GONE);
                break;
            case Constants.VERIFY_TYPE_APPROVAL:
                mReceiverTypeTv.setText("审批人");
                break;
            case Constants.VERIFY_TYPE_TASK:
                mReceiverTypeTv.setText("指派给");
                break;
        }

        // A non-empty description is rendered through UIHelper.addTextSpan; an empty one hides the
        // text view.
        if (!StringUtils.IsNullOrEmpty(mailContentModel.description))
        {
            UIHelper.addTextSpan(mMailContentTv, mContext,mailContentModel.description);
        }
        else
        {
            mMailContentTv.setVisibility(View.GONE);
        }

        // addDate is parsed as a UTC value by DateUtil and then formatted for display.
        mMailTimeTv.setText(DateUtil.formatDate2Chinese(DateUtil.formatUtcDate(mailContentModel.addDate),true));

        if (mPictureList != null && mPictureList.size() > 0)
        {
            setMailPicsView(mPictureList);
        }
        
        // In the inbox the edit-receiver controls stay hidden even for the creator.
        if (mMailType == MAIL_TYPE_IS_INBOX)
        {
            mEditReceiverBtn.setVisibility(View.GONE);
            mEditReceiverTv.setVisibility(View.GONE);
        }

        // Rebuilds the receiver area on every load, replacing any fragment added earlier.
        updateReceiverFragment(mMailReceiverList);

        mContentView.setVisibility(View.VISIBLE);
        mReceiverView.setVisibility(View.VISIBLE);

        // A tap on the picture grid collects all original-size URLs and opens the viewer at the
        // tapped index.
        mMailImgsGv.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                List<String> pictureInfos = new ArrayList<String>();
                for (int i = 0; i < mPictureList.size(); i++)
                {
                    pictureInfos.add(mPictureList.get(i).imgurlorg);
                }

                toShowImage(position, pictureInfos);
            }
        });

        updateLinkLayout();

    }
    
    /**
     * A null list is ignored; otherwise the list is reordered for the inbox and stored back in the
     * shared field, and an empty list hides the container. One receiver gets
     * MailOneReceiverFragment, 2 to 4 get MailTableCircleFragment and 5 or more get
     * MailTableLongFragment, so 3 receivers show the circle layout.
     */
    private void updateReceiverFragment(List<MailReceiverInfo> receiverList){
        if(receiverList == null ){
            return;
        }

        mMailReceiverList = initReceiverList(receiverList);

        int recevierCount = mMailReceiverList.size();

        if(recevierCount == 0){
            mReceiverFragment.setVisibility(View.GONE);
            return;
        }else {
            mReceiverFragment.setVisibility(View.VISIBLE);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Removing every existing fragment in the same transaction keeps the container holding
        // only the new one.
        hideFragment(ft);

        if (recevierCount == 1)
        {
            mOneReceiverFragment = MailOneReceiverFragment.newInstance(mContext, mMailReceiverList, mItemId,mVerifyType, mMailType);
            ft.add(R.id.fragment_receiver, mOneReceiverFragment).commit();
            mOneReceiverFragment.setOnClickReceiverListener(new MailOneReceiverFragment.OnClickReceiverListener() {
                @Override
                public void onClickReceiver(int pos) {
                    popOnClickReceiver(pos);
                }
            });
        }
        else if (recevierCount > 1 && recevierCount <= 4)
        {
            circleFragment = MailTableCircleFragment.newInstance(mContext, mMailReceiverList, mItemId, mVerifyType,mMailType);
            ft.add(R.id.fragment_receiver, circleFragment).commit();

            circleFragment.setOnClickReceiverListener(new MailTableCircleFragment.OnClickReceiverListener() {
                @Override
                public void onClickReceiver(int pos) {
                    popOnClickReceiver(pos);
                }
            });

            // The circle and long fragments can ask to be rebuilt, which reruns this method with
            // the current shared receiver list.
            circleFragment.setOnUpdateFragmentListener(new MailTableCircleFragment.OnUpdateFragmentListener() {
                @Override
                public void onUpdateFragment() {
                    updateReceiverFragment(mMailReceiverList);
                }
            });
        }
        else if (recevierCount >= 5)
        {
            longFragment = MailTableLongFragment.newInstance(mContext,mMailReceiverList,mItemId,mVerifyType,mMailType);
            ft.add(R.id.fragment_receiver, longFragment).commit();
            longFragment.setOnClickReceiverListener(new MailTableLongFragment.OnClickReceiverListener() {
                @Override
                public void onClickReceiver(int pos) {
                    popOnClickReceiver(pos);
                }
            });
            longFragment.setOnUpdateFragmentListener(new MailTableLongFragment.OnUpdateFragmentListener() {
                @Override
                public void onUpdateFragment() {
                    updateReceiverFragment(mMailReceiverList);
                }
            });
        }
    }

    /**
     * For the inbox, entries matching the login user move to the front while both groups keep
     * their order, so [A, me, B] becomes [me, A, B]; for other types the same list object is
     * returned.
     */
    private List<MailReceiverInfo> initReceiverList(List<MailReceiverInfo> receiverList){//收件箱中把自己显示在第一位
        if(mMailType != MAIL_TYPE_IS_INBOX){
            return receiverList;
        }

        List<MailReceiverInfo> mySelfList = new ArrayList<MailReceiverInfo>();
        List<MailReceiverInfo> othersList = new ArrayList<MailReceiverInfo>();
        for (int i = 0; i < receiverList.size(); i++) {
            MailReceiverInfo receiverInfo = receiverList.get(i);
            if(myIsThisReceiver(receiverInfo.uId)){
                mySelfList.add(receiverInfo);
            }else{
                othersList.add(receiverInfo);
            }
        }
        mySelfList.addAll(othersList);
        return mySelfList;
    }

    private boolean myIsThisReceiver(int userId){
        // Compares against the login user's UserID.
        int mySelfId = getUsersInfoUtil().getLoginUser().UserID;
        return mySelfId == userId;
    }

    /**
     * Hides and removes each fragment that has been created; the fields keep their references, so
     * later calls remove them again harmlessly within the new transaction.
     */
    private void hideFragment(FragmentTransaction ft)
    {
        if (mOneReceiverFragment != null)
        {
            ft.hide(mOneReceiverFragment);
            ft.remove(mOneReceiverFragment);
        }
        if (mTagReceiverFragment != null)
        {
            ft.hide(mTagReceiverFragment);
            ft.remove(mTagReceiverFragment);
        }
        if (listFragment != null)
        {
            ft.hide(listFragment);
            ft.remove(listFragment);
        }
        if (circleFragment != null)
        {
            ft.hide(circleFragment);
            ft.remove(circleFragment);
        }
        if (longFragment != null)
        {
            ft.hide(longFragment);
            ft.remove(longFragment);
        }
    }

    /**
     * Receiver list taps take the same path as taps inside the receiver fragments.
     */
    private OnItemClickListener mRecevierItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            popOnClickReceiver(position);
        }
    } ;

    /**
     * 设置邮件图片
     *
     * @param picUrls
     */
    private void setMailPicsView(List<PictureInfo> picUrls) {
        // Clearing first keeps a reload from appending a second set of images.
        mMailImgsGl.removeAllViews();
        if(picUrls.size() == 1){
            ImageView iv = new ImageView(mContext);
            iv.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 180), DensityUtil.dip2px(mContext, 180)));
            mImageLoader.displayImage(picUrls.get(0).imgurlorg, iv, mOptions);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setTag(picUrls);
            iv.setContentDescription(picUrls.get(0).imgurlorg);
            iv.setOnClickListener(new OnClickShowImageListenerImp());
            
            FrameLayout frameLayout = new FrameLayout(mContext);
            frameLayout.setLayoutParams(new GridLayout.LayoutParams());
            frameLayout.setPadding(2, 2, 2, 2);
            frameLayout.addView(iv);
            mMailImgsGl.addView(frameLayout);
        }else if (picUrls.size() > 1) {
            mMailImgsGl.setColumnCount(3);
            for (int j = 0; j < picUrls.size(); j++) {
                ImageView iv = new ImageView(mContext);
                iv.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 90), DensityUtil.dip2px(mContext, 90)));
                mImageLoader.displayImage(picUrls.get(j).imgurlorg, iv, mOptions);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setTag(picUrls);
                iv.setContentDescription(picUrls.get(j).imgurlorg);
                iv.setOnClickListener(new OnClickShowImageListenerImp());

                FrameLayout frameLayout = new FrameLayout(mContext);
                frameLayout.setLayoutParams(new GridLayout.LayoutParams());
                frameLayout.setPadding(2, 2, 2, 2);
                frameLayout.addView(iv);
                mMailImgsGl.addView(frameLayout);
            }
        }
    }

    /**
     * Shows the comment section and a count such as "留言   共5条" for recordCount 5; with a count of
     * zero the section stays hidden as initView left it.
     */
    private void setMailComment()
    {
        if (mMailCommentModel == null || mMailCommentModel.recordCount != 0)
        {
            mCommentCountTv.setText("留言"+"   共" + mMailCommentModel.recordCount + "条");
            mCommentView.setVisibility(View.VISIBLE);
            // Hands the adapter the current shared list, which the comment task may have replaced,
            // and reattaches it so the list view redraws.
            mMailCommentAdapter.setList(mCommentList);
            mMailCommentLv.setAdapter(mMailCommentAdapter);
        }
    }


    /**
     * 获取邮件内容
     */
    private void getMailContent()
    {
        // Without a network connection nothing is loaded and the content sections stay hidden.
        if(NetUtil.isNetworkConnected(mContext)){
            new AsyncTaskGetMailContent().execute();
        }
    }

    /**
     * 获取邮件评论
     */
    private void getMailComment()
    {
        // Also called after a reply returns so new comments appear.
        if(NetUtil.isNetworkConnected(mContext)){
            new AsyncTaskGetMailComment().execute();
        }
    }

    /**
     * Converts linked records into Statuses for LinkAdapter; null or empty input gives an empty
     * list. Only the first of comma-separated image names is kept, prefixed with upYunPath, so
     * "a.jpg,b.jpg" becomes upYunPath + "a.jpg".
     */
    private List<Statuses> changeRelationModelToStatuses(List<RelationModel> models){
        List<Statuses> statusesList = new ArrayList<Statuses>();
        if(models == null || models.size() == 0){
            return statusesList;
        }

        for (int i = 0; i < models.size(); i++) {

            Statuses sts = new Statuses();
            RelationModel model = models.get(i);
            sts.sid = model.sid;
            sts.title = model.title;
            sts.content = model.content;
            String images = model.images;
            sts.bmiddle_pics = new ArrayList<String>();
            if(!StringUtils.IsNullOrEmpty(images)){
                if(images.contains(",")){
                    String[] imgArr = images.split(",");
                    sts.bmiddle_pics.add(mMailDetailModel.upYunPath + imgArr[0]);
                }else{
                    sts.bmiddle_pics.add(mMailDetailModel.upYunPath + images);
                }
            }
            sts.member = new SimpleMember();
            sts.member.uid = model.uid;
            sts.member.avatar = model.userHeadUrl;
            sts.member.username = model.userName;
            sts.member.truename = model.trueName;
            // The date is stored already converted by DateUtil.formatUtcDate.
            sts.adddate = DateUtil.formatUtcDate(model.addDate);
            statusesList.add(sts);
        }
        return statusesList;
    }

    /**
     * 修改邮件
     */
    private void modifyMail()
    {
        // Opens the editor in edit and draft mode with the current receivers as Members and a post
        // model carrying the item id; a MODIFY_MAIL_CODE result with needRefresh reloads the
        // content.
        List<Member> members = getMembers(mMailDetailModel);
        MailPostModel postModel = getMailPostModel(mMailDetailModel);
        postModel.itemId = mMailDetailModel.mailContentModel.id;
        Intent intent = new Intent(mContext,MailWriteActivity.class);
        intent.putExtra("ReceiverMembers",(Serializable) members);
        intent.putExtra("MailPostModel", postModel);
        intent.putExtra("IsEdit", true);
        intent.putExtra("IsDraft",true);
        // The parm string carries the current member's mid and tid plus the user's username and
        // password.
        intent.putExtra("parm", "{goActivity:'',category:'1',mid:'"
                + getUsersInfoUtil().getMember().mid
                + "',tid:'"
                + getUsersInfoUtil().getMember().tid
                + "',username:'"
                + getUsersInfoUtil().getUserInfo().username
                + "',password:'"
                + getUsersInfoUtil().getUserInfo().password + "'}");
        startActivityForResult(intent,MODIFY_MAIL_CODE);
    }


    /**
     * 发送邮件
     */
    private void sendMail()
    {
        // Sending needs at least one receiver in the loaded model; otherwise a toast asks the user
        // to edit first.
        if (mMailDetailModel.mailReceiverList == null || mMailDetailModel.mailReceiverList.size() == 0)
        {
            ToastUtils.showMessage(mContext, "没有收件人，请修改后在发送！");
            return;
        }

        if(NetUtil.isNetworkConnected(mContext)){
            new AsyncTaskSendMail().execute();
        }
    }

    /**
     * 回复邮件
     */
    private void replyMail()
    {
        // Replies to the item itself, passing mItemId and the whole detail model as
        // "originalArticle"; the result is handled under MODIFY_REPLY_CODE.
        Intent intent = new Intent(mContext, MailWriteActivity.class);
        intent.putExtra("IsReply", true);
        intent.putExtra("mailId",mItemId);
        intent.putExtra("parm", "{goActivity:'',category:'1',mid:'"
                + getUsersInfoUtil().getMember().mid
                + "',tid:'"
                + getUsersInfoUtil().getMember().tid
                + "',username:'"
                + getUsersInfoUtil().getUserInfo().username
                + "',password:'"
                + getUsersInfoUtil().getUserInfo().password + "'}");

        intent.putExtra("originalArticle",mMailDetailModel);
        startActivityForResult(intent, MODIFY_REPLY_CODE);
    }

    /**
     * 转发邮件
     */
    private void transpondMail()
    {
        // Opens the editor pre-filled with title, content, receivers and images; no result is
        // expected.
        MailPostModel postModel = getMailPostModel(mMailDetailModel);
        Intent intent = new Intent(mContext,MailWriteActivity.class);
        intent.putExtra("MailPostModel", postModel);
        intent.putExtra("IsEdit", true);
        intent.putExtra("parm", "{goActivity:'',category:'1',mid:'"
                + getUsersInfoUtil().getMember().mid
                + "',tid:'"
                + getUsersInfoUtil().getMember().tid
                + "',username:'"
                + getUsersInfoUtil().getUserInfo().username
                + "',password:'"
                + getUsersInfoUtil().getUserInfo().password + "'}");
        startActivity(intent);
    }

    /**
     * 进入@成员页面选择要添加的收件人
     */
    private void editReceiver()
    {
        // Opens AtActivity to pick receivers; for approvals it refuses once MaxPersonNum is
        // reached and otherwise passes the remaining room as "MaxNum". The picked members come
        // back under ADD_RECEIVER_CODE.
        Intent intent = new Intent(mContext, AtActivity.class);

        if(mVerifyType == Constants.VERIFY_TYPE_APPROVAL){
            int receiverCount = mMailReceiverList.size();
            if(receiverCount >= MaxPersonNum){
                ToastUtils.showMessage(mContext,"只能选"+ MaxPersonNum+"个人");
                return;
            }else{
                intent.putExtra("MaxNum",MaxPersonNum - receiverCount);
            }

        }

        intent.putExtra("type", FilterMemberModel.TYPE_MAILT);
        intent.putExtra("MailDetailModel",mMailDetailModel);
        startActivityForResult(intent, ADD_RECEIVER_CODE);
    }

    /**
     * 删除邮件
     */
    private void deleteMail()
    {
        // Offline, the delete is silently skipped; otherwise a confirmation dialog runs
        // AsyncTaskDeleteMail on confirm.
        if (!NetUtil.isNetworkConnected(mContext))
        {
            return;
        }
        mGraspAlertDialog.showWaringDialog("", "确定要删除？", "确定", "取消", new OnSweetClickListener()
        {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog)
            {
                new AsyncTaskDeleteMail().execute();
            }
        });
    }

    /**
     * 获得@成员列表
     *
     * @param model
     * @return
     */
    private List<Member> getMembers(MailDetailModel model)
    {
        // Maps each receiver to a Member with username, truename, uid, mid and avatar; a null or
        // empty receiver list gives an empty list.
        List<Member> members = new ArrayList<Member>();
        List<MailReceiverInfo> receiverInfos = model.mailReceiverList;
        int recevierInfoSize;
        if (receiverInfos != null && receiverInfos.size() > 0)
        {
            recevierInfoSize = receiverInfos.size();
            for (int i = 0; i < recevierInfoSize; i++)
            {
                Member m = new Member();
                m.username = receiverInfos.get(i).userName;
                m.truename = receiverInfos.get(i).trueName;
                m.uid = receiverInfos.get(i).uId;
                m.mid = receiverInfos.get(i).mId;
                m.avatar = receiverInfos.get(i).receiverPivUrl;
                members.add(m);
            }
        }
        return members;
    }

    /**
     * 获取邮件输入数据模型
     *
     * @param model
     * @return
     */
    private MailPostModel getMailPostModel(MailDetailModel model)
    {
        // Builds the editor's input model from the detail model, joining receiver names, uids and
        // image URLs with commas.
        MailPostModel postModel = new MailPostModel();
        postModel.title = model.mailContentModel.title;
        postModel.content = model.mailContentModel.description;
        if (model.mailReceiverList != null && model.mailReceiverList.size() > 0)
        {
            List<MailReceiverInfo> receiverInfosList = model.mailReceiverList;
            for (int i = 0; i < receiverInfosList.size(); i++)
            {
                // Uses trueName, falling back to userName; a receiver with neither adds no name
                // but still adds its uid, so for (trueName "Li", uid 5) and (userName "wang", uid
                // 7) receivers is "Li,wang" and uIds "5,7".
                if (!StringUtils.IsNullOrEmpty(receiverInfosList.get(i).trueName))
                {
                    postModel.receivers += receiverInfosList.get(i).trueName + ",";
                }
                else if (!StringUtils.IsNullOrEmpty(receiverInfosList.get(i).userName))
                {
                    postModel.receivers += receiverInfosList.get(i).userName + ",";
                }
                postModel.uIds += receiverInfosList.get(i).uId + ",";

            }

            // The comma check means a trailing comma is cut only when something was appended.
            if (postModel.receivers.contains(","))
            {
                postModel.receivers = postModel.receivers.substring(0, postModel.receivers.length() - 1);
            }
            if (postModel.uIds.contains(","))
            {
                postModel.uIds = postModel.uIds.substring(0, postModel.uIds.length() - 1);
            }
        }

        if (model.pictureList != null && model.pictureList.size() > 0)
        {
            List<PictureInfo> pictureInfoList = model.pictureList;
            for (int i = 0; i < pictureInfoList.size(); i++)
            {
                postModel.images += pictureInfoList.get(i).imgurlorg + ",";
            }
            if (postModel.images.contains(","))
            {
                postModel.images = postModel.images.substring(0, postModel.images.length() - 1);

            }
        }

        postModel.verifyType = model.mailContentModel.verifyType;

        return postModel;
    }

    /**
     * 调用大图功能
     *
     * @param position
     * @param list
     */
    private void toShowImage(int position, List<String> list)
    {
        // Uses the same comma join as OnClickShowImageListenerImp, with list[position] as the
        // selected URL.
        String select = list.get(position);
        String allImgs = "";
        for (int i = 0; i < list.size(); i++)
        {
            if (i != list.size() - 1)
                allImgs += list.get(i) + ",";
            else
                allImgs += list.get(i);
        }

        Intent intent = new Intent(mContext, ImageActivity.class);
        intent.putExtra("select", select);
        intent.putExtra("pic", allImgs);
        startActivity(intent);
    }

    /**
     * Deletes the item by its content id; jsonStr stays null when the server returned nothing.
     */
    private class AsyncTaskDeleteMail extends AsyncTask<Integer, Integer, String>
    {
        String jsonStr;

        @Override
        protected String doInBackground(Integer... params)
        {
            JSON json = MiniOAAPI.Verify_Del(mMailDetailModel.mailContentModel.id);
            if (json == null)
            {
                return null;
            }

            jsonStr = json.getJsonObject().toString();
            Log.i("HMY", "delete jsonStr" + jsonStr);

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // On success it shows a success dialog, marks the mail list for refresh and leaves
            // through onLeftBackClick so the caller receives IsDelete=true.
            if (jsonStr != null)
            {
                mGraspAlertDialog.showSuccessDialog();
                MailMainActivity.isRefreshMail = true;
                mIsDeleteMail = true;
                onLeftBackClick();
            }
            else
            {
                mGraspAlertDialog.showErrorDialog("删除失败！");
            }
        }
    }


    /**
     * Submits the draft with Verify_Submit; success requires a non-null response with non-empty
     * text.
     */
    private class AsyncTaskSendMail extends AsyncTask<Integer, Integer, String>
    {
        JSON json;
        @Override
        protected String doInBackground(Integer... params)
        {
            try
            {
                json = MiniOAAPI.Verify_Submit(mItemId, 1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                ToastUtils.showMessage(mContext, "邮件发送失败");
            }

            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            mProgressBar.setVisibility(View.GONE);

            // After a successful send the screen closes the same way as after a delete, reporting
            // IsDelete=true.
            if (json != null  && !StringUtils.IsNullOrEmpty(json.getJsonObject().toString()))
            {
                MailMainActivity.isRefreshMail = true;
                mIsDeleteMail = true;
                onLeftBackClick();
            }
            else
            {
                ToastUtils.showMessage(mContext, "邮件发送失败");
                
            }
        }
    }

    @Override
    public void onClick(View v)
    {

        // Dispatches by view id; both the edit icon and its label open editReceiver.
        switch (v.getId())
        {
            case R.id.iv_user_header:
                // Tapping the sender's picture opens the member menu for the item's creator.
                MemberMenuPop.showPop(mContext, mMailDetailModel.mailContentModel);
                break;
            case R.id.iv_edit_receiver:
            case R.id.tv_edit_receiver:
                editReceiver();
                break;
            case R.id.ll_transpond:
                transpondMail();
                break;
            case R.id.ll_reply:
                replyMail();
                break;
            case R.id.ll_modify_mail:
                modifyMail();
                break;
            case R.id.ll_send_mail:
                sendMail();
                break;
            case R.id.ll_delete_mail:
                deleteMail();
                break;
            case R.id.ll_more:
                showMorePopMenu(mMoreLayout);
                break;
            
        }
    }

    @Override
    public void onClickRightText()
    {
        sendMail();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed child activities change nothing.
        if (resultCode != RESULT_OK)
        {
            return;
        }
        
        switch (requestCode)
        {
            case ADD_RECEIVER_CODE:
                // Picked members are kept only if they are neither the current member nor already
                // receivers, and the rest become MailReceiverModel entries tied to mItemId;
                // picking [self, existing B, new C] adds only C.
                mMemberList = (List<Member>) data.getSerializableExtra("Members");
                if (mMemberList == null || mMemberList.size() == 0)
                {
                    return;
                }

                int mSize = mMemberList.size();
                mNewAddReceiverList = new ArrayList<MailReceiverModel>();
                for (int i = 0; i < mSize; i++)
                {
                    if(!checkIsExistReceiver(mMailReceiverList,mMemberList.get(i))) {
                        MailReceiverModel receiverModel = new MailReceiverModel();
                        receiverModel.itemId = mItemId;
                        receiverModel.trueName = mMemberList.get(i).truename;
                        receiverModel.uId = mMemberList.get(i).uid;
                        receiverModel.userHeadUrl = mMemberList.get(i).avatar;
                        receiverModel.userName = mMemberList.get(i).username;
                        mNewAddReceiverList.add(receiverModel);
                    }
                }
                
                if (mNewAddReceiverList != null && mNewAddReceiverList.size() > 0)
                {
                    addReceiver();
                }
                break;
            case Constants.REQUESTCODE_FOR_SET_BBS_LINK:

                // Linked posts returned by SetLinkBBSActivity are appended to the local list and
                // the link section is redrawn.
                List<Statuses> linkList = ((StatusesList) data.getExtras().getParcelable("link")).getList();
                mLinkStatusesList.addAll(linkList);
                updateLinkLayout();
                break;

            case MODIFY_MAIL_CODE:
                boolean needRefresh = data.getBooleanExtra("needRefresh",false);
                if(needRefresh){
                    getMailContent();
                }
                break;

            case MODIFY_REPLY_CODE:
                boolean needRefresh1 = data.getBooleanExtra("needRefresh", false);
                if(needRefresh1){
                    // A new or changed reply reloads the comments and flags the main mail list for
                    // refresh.
                    MailMainActivity.isRefreshMail = true;
                    getMailComment();
                }
                break;
        }
    }

    /**
     * Returns true for the current member's own uid or for any receiver with the same uId; an
     * empty receiver list only checks the self case.
     */
    private boolean checkIsExistReceiver(List<MailReceiverInfo> receiverInfoList,Member mem){
        int myUid = getUsersInfoUtil().getMember().uid;
        if(myUid == mem.uid){
            return true;
        }

        for (int i = 0; i < receiverInfoList.size(); i++) {
            if(receiverInfoList.get(i).uId == mem.uid){
                return true;
            }
        }
        return false;
    }


    /**
     * Deletes the comment at mDeletePosition using its author's mId and its sId.
     */
    private class AsyncTaskDeleteReply extends AsyncTask<Integer, Integer, String>
    {
        String jsonStr;
        
        @Override
        protected String doInBackground(Integer... arg0)
        {
            JSON json = MiniOAAPI.Status_Delete((Activity)mContext, mDelMember.mId, mCommentList.get(mDeletePosition).sId);
            if (json == null)
            {
                return null;
            }
            jsonStr = json.getJsonObject().toString();
            LogUtils.i("HMY","delete jsonStr:"+jsonStr);
            return null;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            mGraspAlertDialog.showProgressDialog();
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                // Success requires the response to parse as a CommentInfo whose sId matches the
                // comment still at mDeletePosition; a missing or unparsable response ends in the
                // failure dialog.
                CommentInfo info = com.alibaba.fastjson.JSON.parseObject(jsonStr,CommentInfo.class);
                if(info !=null && info.sId == mCommentList.get(mDeletePosition).sId){
                    mGraspAlertDialog.showSuccessDialog("删除成功");
                    // Removes the comment locally instead of reloading, then flags the main mail
                    // list.
                    mCommentList.remove(mDeletePosition);
                    mMailCommentAdapter.notifyDataSetChanged();
                    MailMainActivity.isRefreshMail = true;
                }
                else
                {
                    mGraspAlertDialog.showErrorDialog("提示","删除失败");
                }

            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                mGraspAlertDialog.showErrorDialog("提示","删除失败");
            }
        }
    }

    /**
     * Posts hostsid, relationsid and relationtype "2" to statuses/delrelation; on success the link
     * at the captured position is removed locally and the section is rebuilt.
     */
    private void deleteLink(final int position){

        Map<String, String> params = new HashMap<String, String>();
        params.put("hostsid",""+mItemId);
        params.put("relationsid",""+mLinkStatusesList.get(position).sid);
        params.put("relationtype","2");
        NetRequest.startRequest("statuses/delrelation",params, new ResponseCallBack() {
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
               mGraspAlertDialog.showErrorDialog("提示","删除失败");

            }
        });


    }

    //审核删除收件人
    private void deleteReceiver(final int mPemPosition){
    	
    	// Posts the item id and the receiver's uid to verify/delapprover; on success the receiver
    	// is removed locally, the receiver area is rebuilt and the mail list is flagged.
    	int id = mItemId;
    	int approver = mMailReceiverList.get(mPemPosition).uId;
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id+"");
        params.put("approver", approver+"");
        NetRequest.startRequest("verify/delapprover",params, new ResponseCallBack() {
            @Override
            public void onSuccess(String result) {
                MailMainActivity.isRefreshMail = true;
                mMailReceiverList.remove(mPemPosition);
                updateReceiverFragment(mMailReceiverList);
                mGraspAlertDialog.showSuccessDialog();
            }

            @Override
            public void onLoading() {
                mGraspAlertDialog.showProgressDialog();
            }

            @Override
            public void onError(NetError error) {
                mGraspAlertDialog.showErrorDialog("提示","删除失败");
            }
        });
    }

    /**
     * Position is captured when the dialog item is built; offline the tap does nothing.
     */
    class OnClickDeleteReply implements OnClickListener{
        int position;

        public OnClickDeleteReply(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mPopupWindow != null)
            {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
            if (!NetUtil.isNetworkConnected(mContext))
            {
                return;
            }
            // The author is recorded now, but the index is stored only on confirmation, so the
            // task reads the confirmed comment.
            mDelMember = mCommentList.get(position).member;
            mGraspAlertDialog = new GraspAlertDialog(mContext);
            mGraspAlertDialog.showWaringDialog("", "您确定要删除？", "确定", "取消", new OnSweetClickListener()
            {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog)
                {
                    mDeletePosition  = position;
                    new AsyncTaskDeleteReply().execute();
                }
            });
        }
    }

    //只有留言者本人可以删除留言
    private boolean isCanDeleteComment(final int mPemPosition,MemberInfo memberInfo) {
        // Compares the comment author's userName with the logged-in user's username; an empty
        // author name always denies deletion.
        if(!StringUtils.IsNullOrEmpty(memberInfo.userName)){
            String memberName = memberInfo.userName ;
            if(getUsersInfoUtil().getUserInfo().username.equals(memberName)){
                return true;
            }
        }

        return false;
    }
    //删除收件人对话框
    private void popDeleteReceiverDialog(int pos){
        // Outside the inbox, offers a single delete entry labelled with the receiver-type word.
        if(mMailType != MAIL_TYPE_IS_INBOX){
            PopStyleDialog popStyleDialog = new PopStyleDialog(mContext);
            popStyleDialog.addHighlightItemView("删除"+getReceiverTypeStr(), new OnClickReceiverDel(pos));
            popStyleDialog.show();
        }

    }
    
    private  void popOnClickReceiver(final int pos){
        // In the inbox a receiver tap shows the member menu; otherwise a dialog titled with the
        // receiver's trueName offers their zone and removal.
        if(mMailType == MAIL_TYPE_IS_INBOX ){
            MemberMenuPop.showPop(mContext, mMailReceiverList.get(pos));
        }else{
            PopStyleDialog popStyleDialog = new PopStyleDialog(mContext);
            popStyleDialog.setTipTitle(mMailReceiverList.get(pos).trueName);
            popStyleDialog.addItemView("进入空间", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToZone(pos);
                }
            });
            popStyleDialog.addHighlightItemView("删除"+getReceiverTypeStr(), new OnClickReceiverDel(pos));
            popStyleDialog.show();
        }
    }

    private void goToZone(int pos){
        Intent intent = new Intent(mContext, ZoneActivity.class);
        // ZoneActivity is opened with the receiver's mId.
        intent.putExtra("mid", mMailReceiverList.get(pos).mId);
        startActivity(intent);
    }

    private String getReceiverTypeStr(){
        // Returns the label for the item's receivers by verify type; an unknown type returns an
        // empty string, so the dialogs read only "删除".
        switch (mVerifyType){
            case Constants.VERIFY_TYPE_MAIL:
                return "收件人";
            case Constants.VERIFY_TYPE_APPROVAL:
                return "审批人";
            case Constants.VERIFY_TYPE_TASK:
                return "被指派人";
        }
        return "";
    }

    //关闭列表中的滑动项，遇到需要保持打开的那一项时停止
    public static void closeAllItemSwipeLayout(int listType, int position, boolean isCloseAll){
        // Child views are indexed from the first visible row, so with first visible position 2,
        // data index 3 maps to child 1.
        int firstReceiverPosition = mMailReceiverLv.getFirstVisiblePosition();
        for (int i = 0; i < mMailReceiverList.size() && (isCloseAll || i != position || listType != MAIL_RECEIVER_LV); i++) {
            ((SwipeLayout) mMailReceiverLv.getChildAt(i - firstReceiverPosition)).close();
        }

        int firstCommentPosition = mMailCommentLv.getFirstVisiblePosition();
        for (int i = 0; i < mCommentList.size() && (isCloseAll || i != position || listType != MAIL_COMMENT_LV); i++) {
            ((SwipeLayout) mMailCommentLv.getChildAt(i - firstCommentPosition)).close();
        }
    }

    /**
     * Asks for confirmation before calling deleteReceiver with the captured position.
     */
    class OnClickReceiverDel implements OnClickListener{

        int pos;
        public OnClickReceiverDel(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            if (mPopupWindow != null)
            {
                mPopupWindow.dismiss();
                mPopupWindow = null;
            }
            mGraspAlertDialog = new GraspAlertDialog(mContext);
            mGraspAlertDialog.showWaringDialog("", "是否删除该"+getReceiverTypeStr()+"?", "是", "否", new OnSweetClickListener()
            {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog)
                {
                    deleteReceiver(pos);
                }
            });

        }
    }

    private class OnItemClickListenerLink implements OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Opens the linked post by sid, using MainActivity.ITEM_REFRESH as the request code.
            Intent intent = new Intent(mContext,WeiboDailyDetailActivity.class);
            intent.putExtra("sid",mLinkStatusesList.get(position).sid);
            startActivityForResult(intent, MainActivity.ITEM_REFRESH);
        }
    }

    private class OnItemLongClickListenerLink implements OnItemLongClickListener{

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Only the creator may remove links; returning false leaves the long press unconsumed.
            if(!myIsSender()){
                return false;
            }

            mGraspAlertDialog = new GraspAlertDialog(mContext);
            mGraspAlertDialog.showWaringDialog("", "是否删除该条关联?", "是", "否", new OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    deleteLink(position);
                }
            });
            return true;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Routes the hardware back key through onLeftBackClick so the result intent is always
            // set.
            case KeyEvent.KEYCODE_BACK:
                onLeftBackClick();
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLeftBackClick()
    {
        // Packs the result for the caller; getMailStatus runs while "status" is put, which fills
        // mTotalApproverSigned, mTotalApprover and mIsClearRedPoint before the following puts read
        // them.
        Intent intent = new Intent();
        intent.putExtra("MailType", mMailType);
        intent.putExtra("IsDelete", mIsDeleteMail);
        intent.putExtra("MailDetailModel", mMailDetailModel);
    	intent.putExtra("MailCommentModel", mMailCommentModel);
        intent.putExtra("status",getMailStatus());
        intent.putExtra("TotalApproverSigned",mTotalApproverSigned);
        intent.putExtra("TotalApprover",mTotalApprover);
        intent.putExtra("IsClearRedPoint",mIsClearRedPoint);
        setResult(RESULT_OK, intent);

        super.onLeftBackClick();
    }

    /**
     * Counts receivers with approveStatus 1 (signed) and -1 (refused); any refusal gives -1, all
     * signed gives 1, otherwise 0. With statuses 1, 1, 0 the result is 0 with signed 2 and total
     * 3; an empty list gives 1, since 0 equals 0.
     */
    private int getMailStatus(){
        int mail_status = 0;
        List<MailReceiverInfo> receiverList =  mMailReceiverList;
        if (receiverList == null) {
            return mail_status;
        }
        int receiverCount = receiverList.size();
        int totalApproveSigned = 0;
        int totalApproveRefused = 0;
        for (int i = 0; i < receiverCount; i++) {
            if(receiverList.get(i).approveStatus == 1){
                totalApproveSigned ++;
                if(myIsThisReceiver(receiverList.get(i).uId)){
                    mIsClearRedPoint = true;
                }
            }else if(receiverList.get(i).approveStatus == -1){
                totalApproveRefused ++;
                if(myIsThisReceiver(receiverList.get(i).uId)){
                    mIsClearRedPoint = true;
                }
            }
        }
        
        mTotalApproverSigned = totalApproveSigned;
        mTotalApprover = receiverCount;
        
        if(totalApproveRefused > 0){
            mail_status = -1;
        }else{
            mail_status = totalApproveSigned == receiverCount ? 1 : 0;
        }
        return mail_status;
    }

    private void updateLinkLayout() {
        // Builds a new adapter on every call so the list always reflects mLinkStatusesList; an
        // empty list hides the section, otherwise it shows "关联N条".
        mLinkAdapter = new LinkAdapter(mContext,mLinkStatusesList);
        mLinkListView.setAdapter( mLinkAdapter);
        int size = mLinkStatusesList.size();
        if(size == 0){
            mLinlLayout.setVisibility(View.GONE);
        }else{
            mLinkCountTv.setText("关联" + size + "条");
            mLinlLayout.setVisibility(View.VISIBLE);
        }

    }

    private ArrayList<Integer> getRelateStatusesIdsList(List<Statuses> list){
        // Collects the sids of existing links so the picker knows what is already linked.
        ArrayList<Integer> tids = new ArrayList<Integer>();

        for (int i = 0; i < list.size(); i++) {
            tids.add(list.get(i).sid);
        }

        return tids;
    }

    private void setLink(){

        // Dismisses the "more" menu, returns when offline, and otherwise opens SetLinkBBSActivity
        // with the host id, the existing link ids and relation type 2.
        dismissPopupWindow();
        
        if (!NetUtil.isNetworkConnected(mContext))
        {
            return;
        }
        Intent intent = new Intent(mContext,SetLinkBBSActivity.class);
        intent.putExtra("hostid",mItemId);
        intent.putIntegerArrayListExtra("link", getRelateStatusesIdsList(mLinkStatusesList));
        intent.putExtra("relationType",2);
        startActivityForResult(intent,Constants.REQUESTCODE_FOR_SET_BBS_LINK);

    }
    
    
    private void addReceiver(){
        // Joins the new receivers' uids and posts them with the item id, the team tid and type 1
        // to verify/addapprover.
        String userIds = getUserIds(mNewAddReceiverList);

        // An empty id string means there is nothing to add.
        if(StringUtils.IsNullOrEmpty(userIds)){
            return;
        }

        int itemId  = mItemId; 
        int teamId = getUsersInfoUtil().getTeam().tid;
        
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", itemId+"");
        params.put("tid", teamId+"");
        params.put("approver",userIds);
        params.put("type",1+"");
        NetRequest.startRequest("verify/addapprover",params, new ResponseCallBack() {
            @Override
            public void onSuccess(String result) {
                mIsNeedRefreshMailDetail = true;
                MailMainActivity.isRefreshMail = true;
                // onResume is called directly so that the refresh flags set just above reload the
                // content at once.
                onResume();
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
     * Joins uids with commas and no trailing comma: uids 4 and 9 give "4,9", and an empty list
     * gives "".
     */
    private String getUserIds(List<MailReceiverModel> receiverList){

        String uids = "";
        int receiverSize = receiverList.size();
        for (int i = 0; i < receiverSize; i++) {
            uids += receiverList.get(i).uId;
            if(i < receiverSize -1){
                uids += ",";
            }
        }
        return  uids;
    }

    /**
     * Builds a vertical menu offering delete and copy-to-draft for the outbox, and set-link and
     * add-receiver for the creator, with 1px divider lines between items. It is shown in a
     * focusable PopupWindow 150dp wide.
     */
    private void showMorePopMenu(View anchor){
        final int MARGIN = 1;
        LinearLayout menuLayout = new LinearLayout(this);
        menuLayout.setBackgroundResource(R.drawable.corners_menu_bg);
        menuLayout.setOrientation(LinearLayout.VERTICAL);//纵向
        menuLayout.setPadding(MARGIN, MARGIN, MARGIN, MARGIN);

        menuLayout.setFocusable(true);
        menuLayout.setFocusableInTouchMode(true);

        menuLayout.setOnKeyListener(new View.OnKeyListener()
        {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
                // The back key closes the menu and is consumed so the activity does not also
                // handle it.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    if (mPopupWindow != null && mPopupWindow.isShowing())
                    {
                        mPopupWindow.dismiss();
                        mPopupWindow = null;
                    }

                    return true;
                }
				return false;
			}
		});

        //删除(发件箱)
        if(mMailType == MAIL_TYPE_IS_OUTBOX){
            LinearLayout deleteMailItemLayout = UIHelper.getMenuItem(this, R.drawable.del, "删    除");
            deleteMailItemLayout.setOnClickListener(new OnClickDeleteMail());
            menuLayout.addView(deleteMailItemLayout);
        }

        //设置关联（发件人的功能）
        if(myIsSender()){
            menuLayout.addView(getCutLine());
            LinearLayout relateLayout = UIHelper.getMenuItem(this, R.drawable.relation, "设置关联");
            relateLayout.setOnClickListener(new OnClickSetLink());
            menuLayout.addView(relateLayout);
        }

        //增加收件人（发件人的功能）
        if(myIsSender()){
            menuLayout.addView(getCutLine());
            LinearLayout addReceiverLayout = UIHelper.getMenuItem(this, R.drawable.add_person, "增加收件人");
            addReceiverLayout.setOnClickListener(new OnClickAddReceiver());
            menuLayout.addView(addReceiverLayout);
        }

        //复制为草稿
        if(mMailType == MAIL_TYPE_IS_OUTBOX){
            menuLayout.addView(getCutLine());
            LinearLayout copyToDraftLayout = UIHelper.getMenuItem(this, R.drawable.mail_tras_send_white, "复制为草稿");
            copyToDraftLayout.setOnClickListener(new OnClickCopyToDraft());
            menuLayout.addView(copyToDraftLayout);
        }

        int width = DensityUtil.dip2px(this, 150);

        mPopupWindow = new PopupWindow(menuLayout,width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Any touch on the menu background dismisses it; returning false leaves the event
        // unconsumed.
        menuLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mPopupWindow != null && mPopupWindow.isShowing())
                {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
                return false;
            }
        });
        // Clears the field however the window closes, so later null checks see it as gone.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                mPopupWindow = null;
            }
        });
        mPopupWindow.setFocusable(true);

        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int[] widthAndHeight = UIHelper.getViewWidthHeight(menuLayout);
        int menuViewWidth = widthAndHeight[0];

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // x right-aligns the menu to the screen edge (screen 1080px and menu 450px give 630); y
        // places its bottom 2dp above the anchor's top.
        int xoff =  screenWidth - menuViewWidth;
        int yoff = location[1] - widthAndHeight[1] - DensityUtil.dip2px(this,2);

        mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xoff, yoff);
    }

    private class OnClickSetLink implements OnClickListener{

        @Override
        public void onClick(View v) {
            setLink();
        }
    }

    /**
     * A full-width divider 1px tall, coloured with pop_menu_cutline.
     */
    private View getCutLine(){
        View cutLineView = new View(this);
        cutLineView.setBackgroundResource(R.color.pop_menu_cutline);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
        cutLineView.setLayoutParams(layoutParams);
        return cutLineView;
    }

    private class OnClickDeleteMail implements OnClickListener{

        /**
         * Reuses the bottom bar's delete flow, including its network check and confirmation.
         */
        @Override
        public void onClick(View v) {
            deleteMail();
        }
    }

    private class OnClickAddReceiver implements OnClickListener{

        @Override
        public void onClick(View v) {
            // The menu is closed before AtActivity opens.
            dismissPopupWindow();
            editReceiver();
        }
    }

    private class OnClickTranspond implements OnClickListener{

        @Override
        public void onClick(View v) {
            dismissPopupWindow();
            transpondMail();
        }
    }

    private class OnClickCopyToDraft implements OnClickListener{

        @Override
        public void onClick(View v) {
            // The menu is closed before the copy request starts.
            dismissPopupWindow();
            copyToDraft();
        }
    }

    /**
     * Safe to call when no menu is showing.
     */
    private void dismissPopupWindow(){
        if(mPopupWindow != null){
            mPopupWindow.dismiss();
            mPopupWindow =  null;
        }
    }


	private boolean myIsSender() {
		// Compares the login user's UserID with the item's creatorId; it needs mailContentModel to
		// be loaded.
		int myId = getUsersInfoUtil().getLoginUser().UserID;
        int senderId = mMailDetailModel.mailContentModel.creatorId;
		return (myId == senderId);

	}

  private void copyToDraft(){
      // Creates a new item through verify/create from the current title, content, receiver ids,
      // images and verify type, with itemStatus "100"; on success it flags the draft list and mail
      // list to refresh.
      Map<String, String> params = new HashMap<String, String>();
      params.put("tid", getUsersInfoUtil().getTeam().tid+"");
      params.put("title", mMailDetailModel.mailContentModel.title);
      params.put("content",mMailDetailModel.mailContentModel.description);
      params.put("approver",getReceiverIdStr(mMailDetailModel));
      params.put("images",mMailDetailModel.mailContentModel.images);
      params.put("itemStatus","100");
      params.put("verifytype",mVerifyType+"");
      NetRequest.startRequest("verify/create",params, new ResponseCallBack() {
          @Override
          public void onLoading() {
             // The loading dialog is created in onLoading, and onSuccess and onError cancel it, so
             // they depend on onLoading having run first.
             mLoadingDialog = new LoadingDialog(mContext);
              mLoadingDialog.show();
          }

          @Override
          public void onSuccess(String result) {
              LogUtils.i("HMY", "复制为草稿result = "+result);
              mLoadingDialog.cancel();
              ToastUtils.showMessage(mContext, "保存草稿成功");

              MailDraftFragment.IsNeedRefresh = true;
              MailMainActivity.isRefreshMail = true;
          }

          @Override
          public void onError(NetError error) {
             mLoadingDialog.cancel();
              ToastUtils.showMessage(mContext,"保存草稿失败");
          }
      });

  }

    private String getReceiverIdStr(MailDetailModel mailDetailModel){
        // Joins the model's receiver uids with commas, e.g. uids 4 and 9 give "4,9"; a null model
        // or receiver list gives "".
        String reveiverStr = "";

        if(mailDetailModel != null && mailDetailModel.mailReceiverList != null){
            List<MailReceiverInfo> list = mailDetailModel.mailReceiverList;
            int listSize = list.size();
            for (int i = 0; i < listSize; i++) {
                reveiverStr += list.get(i).uId;
                if(i != listSize -1){
                    reveiverStr += ",";
                }
            }
        }

        return reveiverStr;
    }

}
