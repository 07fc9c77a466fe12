/*
 * Shows one or more Statuses entries in a ViewPager whose pages reuse a ring of one or three
 * WeiboDailyDetailView instances, and drives the footer and the more-menu for the entry at
 * mFromPos. onCreate creates the shared collections, then ini() reads the intent, builds the
 * views, shows the start page and computes the permit* flags through setUserState, which runs
 * again on every page change. Actions call the model or network helpers and, on success, update
 * mDataList, the view in that entry's slot and the change collections that finish() returns to the
 * caller. Category-2 entries also fetch neighbouring entries on a worker thread, and MyHandle
 * inserts them on the main thread.
 */
package com.elranex.minioa.ui;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.mvc.model.WeiboDailyDetailModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.LoadingDialog;
import com.elranex.minioa.widget.StatusList.MoveUpStatusLayout;
import com.elranex.minioa.widget.StatusList.ReadBookStatusLayout;
import com.elranex.minioa.widget.WeiboDailyDetailView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.view.Gravity;
import android.widget.ImageButton;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.ScanBBSRecord;
import com.elranex.minioa.ui.rwx.PostFarmActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.widget.StatusList.CheckTodoShareStatusLayout;
import com.elranex.minioa.widget.StatusList.RWXHighClassLayout;
import com.elranex.minioa.widget.wgpopmenu.WGPopAdapter;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;
import java.util.Calendar;
import java.util.Date;
import android.os.AsyncTask;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.B52.B52GroupItem;
import com.elranex.minioa.entity.FmiToDoComment;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.model.MemberAppraiseInfo;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.OATask;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.widget.Pop.NumberEditPop;
import com.elranex.minioa.widget.PopStyleDialog;
import android.util.Log;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.db.SetLinkBBSDbHelper;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.ui.appraise.MemberAppraiseCreateActivity;
import com.elranex.minioa.ui.todo.EditFmiCommentActivity;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.Pop.JishiStatusPop;
import android.widget.Toast;
import com.elranex.minioa.model.VoteDataModel;
import com.elranex.minioa.util.DbHelper;
import android.os.Message;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.ui.b52.B52TaskPoolActivity;
import com.elranex.minioa.ui.rwx.SignListActivity;
import android.os.Handler;
import android.view.View.OnClickListener;
import com.elranex.minioa.widget.Pop.EvaluatePop;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.ui.financial.EditAccountActivity;
import com.elranex.minioa.ui.life.AllLifeListActivity;
import org.greenrobot.eventbus.EventBus;
/**
 * Detail screen for one Statuses entry at mFromPos in mDataList; the permit* fields cache what the
 * footer and the more-menu may offer for that entry.
 * <p>
 * Detail screen for daily posts. It keeps mDataList and the detail views in step and records every
 * changed sid so the caller can update its own list.
 */
public class WeiboDailyDetailActivity extends BaseActivity {
	
	/**
	 * Entry whose level and author drive the evaluate button. iniData and loadBBSDetail set it;
	 * onPageSelected does not, so after paging it still holds the entry shown first while the rest
	 * of the footer follows mFromPos.
	 */
	protected Statuses mDetailStatuses;
	/**
	 * Index into mDataList of the page on screen; nearly every method reads
	 * mDataList.get(mFromPos), so it must stay inside the list. onPageSelected sets it, MyHandle
	 * adds the count of prepended entries to it, and delStatuses steps it back when the last entry
	 * is removed.
	 */
	protected int mFromPos;// 起始位置
	/**
	 * Set after edits, replies, purchases and merges. finish() reads it only for farm-team
	 * entries, where it alone decides whether RESULT_OK is set; goBackNomal resets it to false
	 * before writing its result.
	 */
	protected boolean mRefresh;//刷新标识符
	/**
	 * Comment to scroll to, from the "scrollcomment" extra and -1 when absent; iniView passes it,
	 * with mScrollCommentPid from "scrollsid", to every detail view.
	 */
	protected int mScrollCommentSid;
	protected int mScrollCommentPid;
	/**
	 * Team id from the "tid" extra or the current team. isAllowAction compares it with the current
	 * team, so 0 turns every entry outside the person module into a cross-team view.
	 */
	protected int mTid;
	/**
	 * cfg_vipteam of the current team, or -1 outside a valid team or in the person module. The
	 * value 4 hides the like button and, for category 4 entries, shows the evaluate button in its
	 * place.
	 */
	protected int mVipType;
	protected LoadingDialog mLoadingDialog;
	
	protected Context mContext;
	private ViewPager mViewPager;
	/**
	 * Ring of reused page views, MAX_VIEW_COUNT long. The view for list position pos sits at
	 * getIndex(pos), so code that shifts positions in mDataList must keep this mapping, as
	 * MyHandle does by swapping slots.
	 */
	protected List<WeiboDailyDetailView> mWeiboDailyDetailViewList;
	private View mAddBtn;
	protected TextView mTitleTV;
	/**
	 * Entries shown by the pager; MyPagerAdapter.getCount returns its size. iniData replaces it
	 * with the list from the "list" extra, MyHandle adds at either end, loadBBSDetail inserts the
	 * single fetched entry and delStatuses removes from it.
	 */
	protected List<Statuses> mDataList;
	protected WeiboDailyDetailModel mModel;
	private ProgressBar mProgressBar;
	private TextView mDetailEvaluateBtn;
	/**
	 * Footer visibility applied by setUserState; the int default 0 equals View.VISIBLE, and
	 * iniView sets View.GONE for members below role 3 of an observer team.
	 */
	private int mDetailFooterViewVisible;
	/**
	 * Number of reused page views, 1 or 3 from getPagerCount. getIndex divides by it, so iniView
	 * sets it before any view is built or the adapter attached.
	 */
	private int MAX_VIEW_COUNT;
	/**
	 * Search state for neighbouring entries: loadPreDailyData and loadNextDailyData write "days"
	 * and "forword" (0 backwards, 1 forwards) before each request, and getDailyList reads
	 * "forword" on the worker thread to choose the direction.
	 */
	private JSON dailySearchPars;
	/**
	 * Cleared by getDailyList when a direction returns no entries; after that loadPreDailyData or
	 * loadNextDailyData stops requesting that direction. A null response leaves them set.
	 */
	private boolean loadDetailPre, loadDetailNext;
	/**
	 * Entry id from the "sid" extra, -1 when absent. Above 0 the "list" extra is ignored and
	 * loadBBSDetail fetches the single entry.
	 */
	protected int loadSID;
	protected MyPagerAdapter myPagerAdapter;
	/**
	 * Ids changed here, grouped by action, except returnAppraises, which holds the levels given.
	 * goBackNomal returns them under "top", "del", "deltop", "bottom", "relations" and "levels";
	 * editDetailTop keeps each sid in at most one of the top, deltop and bottom lists.
	 */
	private ArrayList<Integer> returnTopSIDs, returnDelSIDs,
	returnDelTopSIDs, returnBottomSIDs,returnRelationsSIDs,
	returnAppraises;
    protected ArrayList<Integer> returnChangeSIDs;//状态改变的 ID 存放
	/**
	 * When true, iniView calls addGestureExit; it is forced true for a one-view pager.
	 */
	protected boolean isAddGestureExit;
	/**
	 * favoriteAction turns true after a favorite is added or removed, not after a state query, and
	 * goes back in the result; needNotifyLoadMoreData, from the intent, makes onPageSelected post
	 * a BusMessage on reaching the last page.
	 */
	private boolean favoriteAction,needNotifyLoadMoreData;
	private LinearLayout mDetailFavoriteLayout,mDetailLikeLayout,
							mDetailEvaluateLayout,mDetailAttentionLayout,
							mDetailFinishLayout,mDetailAskLayout;
	
	private LinearLayout mDetailRecommendLayout;
	private View.OnClickListener onAddBtnClickListener;
	/**
	 * Set by the team logo click before finish(); finish then returns the team ids through
	 * goBackTeam instead of the change collections and plays a fade-out.
	 */
	private boolean isGoBackTeam;
	/**
	 * -1 hides the favorite action; 0 means not favorited and 1 favorited, as set by
	 * handleGetFavoriteState and controlPage. OnClickDetailFavorite sends a removal only when it
	 * is 1.
	 */
	private int favoriteState;// 收藏按钮显示状态
	
	// 接口实现类
	private WeiboDailyDetailView.OnActionListener myOnActionListener;
	
	private WeiboDailyDetailView.OnViewFavoriteCountClickListener myOnViewFavoriteCountClickListener;
	
	private WeiboDailyDetailView.OnLoadCommentListener myOnLoadCommentListener;
	protected LinearLayout mDetailFooterView,mDetailEditLayout,mDelLayout;
	/**
	 * Recomputed by setUserStateNomal for the entry on screen and read by showPopStyleDialog and
	 * setMoreLayoutVisible to decide which menu items exist.
	 */
	private boolean permitDel,permitSetTopic,permitSetRecommend,permitShareToBBS,permitCopyBBS,lockbbs;
	/**
	 * Request codes for the topic picker and the forward screen, handled in onActivityResult;
	 * OnClickSetWatch and OnClickDetailShare both use FOR_FORWARD.
	 */
	public static int FOR_SELECT=200;
	public static int FOR_FORWARD=210;
	/**
	 * Paging direction, true after moving to a lower position. getIsLoadPreView needs it true and
	 * getIsLoadNextView needs it false, so setLoadData, delStatuses and MyHandle flip it between
	 * the two calls to get both neighbours.
	 */
	private boolean isMovePre;
	/**
	 * Relations shown as links; fitReleteAndMergeData rebuilds it from server data and a link
	 * result from SetLinkBBSActivity appends to it.
	 */
	private List<JSON> mLinkList;
	private LinearLayout mDetailComentLayout;

    private GraspAlertDialog mGraspAlertDialog;//弹框

    private int topicid;//主题ID
    private String topicname;//主题名称

    private int permitImportant;//当前条目是否重要：0 不重要，1 重要

    private HashMap<Integer, Integer> returnBestIDS;//设置重要状态的 ID
    private HashMap<Integer, Integer> returnMergeIDS;//合并状态的 ID：1-合并，0-取消
	/**
	 * -1 when best or weak may not be set; otherwise the entry's isbest, which showPopStyleDialog
	 * reads as 0 for neither, 1 for best and 2 for weak.
	 */
	private int permitBest;
	private int permitShare;
	private int permitSetLinkBBs;
	private int permitSetMergeBBs;
	private int permitRedFile;
	private int permitNoteLifeSwitch;
	/**
	 * -1 keeps the recommend button in plain recommend mode; 0 and 1 switch it to set-homework and
	 * cancel-homework labels, and AsyncTaskSelect flips between those two after a successful topic
	 * change.
	 */
	private int permitSetLearn = -1;
	/**
	 * -1 hides the task-pool link; otherwise the linked work id, 0 when none, which
	 * OnClickDetailSetLinkTaskPool passes as the preselected item when above 0.
	 */
	private int permitLinkTaskPool;
	private HashMap<Integer, Integer> returnRedFileIDS;
	/**
	 * -1 unless the vote on screen belongs to the current member; then the vote's publicresults
	 * value, which OnClickVote toggles between 0 and 1.
	 */
	private int setVoitePublicResultState;
	private TextView mDetailFavoriteBtn;
	private TextView mDetailAttentionBtn;
	private JSON mB52ReplyInfo;
	private TextView mSignBtn;
	protected LinearLayout mDetailMoreLayout;
	protected LinearLayout mDetailCopyLayout;
	private LinearLayout mSignLayout;
	private int permitSetWatch;
	 private List<JSON> mMergeList;
	 /**
	  * checktype of each sign record from the latest sign reply, compared with SIGN_START, SIGN_ED
	  * and SIGN_STOP; an empty list is treated as signing not started.
	  */
	 private ArrayList<Integer> mSignStateList;
	 private MyHandle myHandle;
	 private int SIGN_START;
	 private int SIGN_STOP;
	 private int SIGN_ED;

	/**
	 * True until the first forward neighbour load has been handled; while true, onPageSelected
	 * skips edge loading, and MyHandle chains the forward load after the first backward one.
	 */
	private boolean isIniLoadDetail;
	/**
	 * Holds istop (-1, 0 or 1) when topping is allowed; -10 marks not allowed because -1 is itself
	 * a valid istop.
	 */
	private int permitTop;// 是否有权限置顶
	protected List<Statuses> mAddDataList;

	/**
	 * -1 hides the follow action, 0 means not followed and 1 followed.
	 */
	private int attentionState;// 关注按钮显示状态
    private TextView mDetailLikeBtn;// 点赞
    private TextView mDetailCommtentBtn;// 回答
	
	private int mSelectedPos;//移动目标的位置

	private TextView mDetailRecommendBtn;
	public String post;
	
	/**
	 * Pages come from the view ring instead of new views, so no more than MAX_VIEW_COUNT views
	 * exist however long mDataList grows; destroyItem leaves views attached and instantiateItem
	 * moves them.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pos) {
			// The view for pos may still be attached as another position's page, because
			// destroyItem never detaches it; both branches remove it so addView does not throw for
			// a child that already has a parent. With three views, the page for pos 3 reuses the
			// view of pos 0.
			final WeiboDailyDetailView weiboDailyDetailView = mWeiboDailyDetailViewList
					.get(getIndex(pos));
			if (container.getChildCount() >= MAX_VIEW_COUNT) {
				container.removeView(weiboDailyDetailView);
			} else if (weiboDailyDetailView.getParent() != null) {
				container.removeView(weiboDailyDetailView);
			}
			container.addView(weiboDailyDetailView);
			return weiboDailyDetailView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match.
			return view == object;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getMainViewRes may be overridden to change the layout; every findViewById below needs
		// the same ids in it.
		setContentView(getMainViewRes());
		// Created here rather than in ini(), which subclasses replace: iniData fills mDataList
		// only from a "list" extra, and finish() hands the return lists back to the caller.
		mDataList = new ArrayList<Statuses>();
		mAddDataList = new ArrayList<Statuses>();
		returnTopSIDs = new ArrayList<Integer>();
		returnDelSIDs = new ArrayList<Integer>();
		returnDelTopSIDs = new ArrayList<Integer>();
		returnBottomSIDs = new ArrayList<Integer>();
		returnRelationsSIDs = new ArrayList<Integer>();
		returnAppraises = new ArrayList<Integer>();
		returnChangeSIDs = new ArrayList<Integer>();
		returnBestIDS = new HashMap<Integer, Integer>();
		returnMergeIDS = new HashMap<Integer, Integer>();
		returnRedFileIDS = new HashMap<Integer, Integer>();
		mSignStateList = new ArrayList<Integer>();
		SIGN_START = 0; SIGN_ED = 1; SIGN_STOP = 2;	// the server's checktype values; 1 lists the signers (SignListActivity)
		// Created on the main thread, so the Handler delivers to the main looper; requestNet's
		// worker threads hand their results to it.
		myHandle = new MyHandle();
		// Both directions load until getDailyList finds an end; the first forward load clears
		// isIniLoadDetail.
		dailySearchPars = new JSON();
		loadDetailPre = loadDetailNext = true;
		isIniLoadDetail = true;
		ini();
	}

	/**
	 * Order matters: iniData fills mDataList and mTid, which iniView reads to size the ring and
	 * configure views; setData needs the adapter from iniView; setUserState needs the footer
	 * views; loadPreDailyData then starts neighbour or single-entry loading. Subclasses that
	 * override ini must keep this order.
	 */
	protected void ini() {
		iniData();
		iniView();
		setData();
		setUserState();
		loadPreDailyData();
		showGuideTipDialog();
	}

	/**
	 * Finds the footer buttons; the more menu offers some of the same actions.
	 */
	protected void iniFooterBtn() {
		mDetailEditLayout = (LinearLayout) findViewById(R.id.weibo_daily_detail_edit_layout);
		mDetailEditLayout.setOnClickListener(new OnClickDetailEdit());
		mDelLayout = (LinearLayout) findViewById(R.id.weibo_daily_detail_del_layout);
		mDelLayout.setOnClickListener(new OnClickDetailDel());
		mDetailComentLayout = (LinearLayout) findViewById(R.id.weibo_daily_detail_coment_layout);
		mDetailComentLayout.setOnClickListener(new OnClickDetailComent());
		mDetailCommtentBtn = (TextView) findViewById(R.id.weibo_daily_detail_coment_btn);
		mDetailLikeLayout = (LinearLayout) findViewById(R.id.weibo_daily_detail_like_layout);
		mDetailLikeLayout.setOnClickListener(new OnClickDetailLike());
		mDetailLikeBtn = (TextView) findViewById(R.id.weibo_daily_detail_like_btn);
		mDetailFavoriteLayout = (LinearLayout) findViewById(R.id.weibo_daily_detail_favorite_layout);
		mDetailFavoriteLayout.setOnClickListener(new OnClickDetailFavorite());
		mDetailFavoriteBtn = (TextView) findViewById(R.id.weibo_daily_detail_favorite_btn);
		mDetailAttentionLayout = (LinearLayout) findViewById(R.id.weibo_daily_detail_attention_layout);
		mDetailAttentionLayout.setOnClickListener(new OnClickDetailAttention());
		mDetailAttentionBtn = (TextView) findViewById(R.id.weibo_daily_detail_attention_btn);
		mDetailEvaluateLayout = (LinearLayout) findViewById(R.id.weibo_daily_detail_evaluate_layout);
		mDetailEvaluateLayout.setOnClickListener(new OnClickDetailEvaluate());
		mDetailEvaluateBtn = (TextView) findViewById(R.id.weibo_daily_detail_evaluate_btn);
		mDetailRecommendLayout = (LinearLayout) findViewById(R.id.weibo_daily_detail_recommend_layout);
		mDetailRecommendLayout.setOnClickListener(new OnClickDetailRecommend());
		mDetailRecommendBtn = (TextView) findViewById(R.id.weibo_daily_detail_recommend_btn);
		mDetailAskLayout = (LinearLayout) findViewById(R.id.weibo_daily_detail_ask_layout);
		mDetailAskLayout.setOnClickListener(new OnClickDetailAsk());
		mDetailFinishLayout = (LinearLayout) findViewById(R.id.weibo_daily_detail_finish_layout);
		// The finish button reuses the top toggle with "setbottom": it sends istop -1, or 0 when
		// the entry is already -1.
		mDetailFinishLayout.setOnClickListener(new OnClickDetailTop("setbottom"));
		mSignLayout = (LinearLayout) findViewById(R.id.weibo_daily_detail_sign_layout);
		mSignLayout.setOnClickListener(new OnSignListener());
		mSignBtn = (TextView) findViewById(R.id.weibo_daily_detail_sign_btn);
		mDetailMoreLayout = (LinearLayout) findViewById(R.id.weibo_daily_detail_more_layout);
		mDetailMoreLayout.setOnClickListener(new OnClickDetailMore());
	}

	protected void copyData() {
		FuncUtil.copyStatuses2Clipboard(WeiboDailyDetailActivity.this, mDataList.get(mFromPos));
	}

	protected void iniView(){
		mTitleTV = (TextView) findViewById(R.id.view_head_title);
		mProgressBar = (ProgressBar) findViewById(R.id.view_head_progressbar);

		mDetailFooterView = (LinearLayout) findViewById(R.id.weibo_daily_detail_edit_layout_footer);
		this.iniFooterBtn();
		mAddBtn = findView(R.id.add_new_style);
		mAddBtn.setOnClickListener(onAddBtnClickListener);

		mWeiboDailyDetailViewList = new ArrayList<WeiboDailyDetailView>();
		mViewPager = (ViewPager) this
				.findViewById(R.id.weibo_daily_detail_viewpager);

		// With an empty list (the "sid" extra path) isPersonModule would answer false anyway, so
		// that branch applies only the team check.
		if (mDataList.size() > 0) {
			// 非个人条目：观察小组的普通成员隐藏底栏
			if (!isPersonModule() && FuncUtil.isVaildTeam()) {
				if ((getUsersInfoUtil().getTeam().iswatchteam && getUsersInfoUtil().getMember().role < 3)) {
					mDetailFooterViewVisible = View.GONE;
				}
			}
		} else {
			// 观察小组的普通成员隐藏底栏
			if ((FuncUtil.isVaildTeam() && getUsersInfoUtil().getTeam().iswatchteam) 
					&& getUsersInfoUtil().getMember().role < 3) {
				mDetailFooterViewVisible = View.GONE;
			}
		}
		
		// Must come before building the views and setting the adapter, since both reach getIndex.
		MAX_VIEW_COUNT = getPagerCount();
		for (int i = 0; i < MAX_VIEW_COUNT; i++) {
			WeiboDailyDetailView weiboDailyDetailView = 
					new WeiboDailyDetailView(this);
			weiboDailyDetailView.setTid(mTid);
			weiboDailyDetailView.setScrollCommentSid(mScrollCommentSid,mScrollCommentPid);
			weiboDailyDetailView.setOnFavoriteCountClickListener(myOnViewFavoriteCountClickListener);
			weiboDailyDetailView.setOnLoadCommentListener(myOnLoadCommentListener);
			weiboDailyDetailView.setOnActionListenerListener(myOnActionListener);
			mWeiboDailyDetailViewList.add(weiboDailyDetailView);
		}

		// The adapter reads mDataList and the view ring, so both exist before it is attached.
		myPagerAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(myPagerAdapter);
		mViewPager.addOnPageChangeListener(new OnPageChangeListenerImp());

		// A single-view pager cannot flip, so the exit gesture is added for it.
		if(MAX_VIEW_COUNT == 1) {
			isAddGestureExit = true;
		} 
		if (isAddGestureExit) {
			addGestureExit();
		}
		// A positive "backtid" shows the logo that returns to that team.
		int backTid = getIntent().getIntExtra("backtid", 0);
		if(backTid > 0) {
			iniGoBackTeamView();
		}
	}

	/**
	 * 3 views when flipping is allowed; otherwise 1 unless the first entry is category 2, and an
	 * empty list also gives 3. Example: a category 4 first entry outside a school team gives 1, so
	 * getIndex maps every position to slot 0.
	 */
	private int getPagerCount() {
		if(isWeiboCanFlip()) {
			return 3;
		} else{
			Statuses statuses = mDataList.size() == 0 ? null : mDataList.get(0);
			// 列表为空时按可翻页处理
			if (statuses != null && statuses.getCategory() != 2) {
				return 1;
			} else {
				return 3;
			}
		}
	}
	
	/**
	 * True only for an allowed action inside a school team.
	 */
	private boolean isWeiboCanFlip() {
		if(isAllowAction()) {
			if(FuncUtil.isSchoolTeamOfCurrentTeam()) {
				return true;
			}
		} 
		return false;
	}
	
	/**
	 * Loads "backlogo" into the round logo; tapping it sets isGoBackTeam and finishes, so finish
	 * returns through goBackTeam.
	 */
	private void iniGoBackTeamView(){
		ImageLoader imageLoader = UIHelper.getImageLoader(this);
		DisplayImageOptions options = UIHelper.getTeamLogoOption();
		CircleImageView mCircleImageView = (CircleImageView) findViewById(R.id.circleImageView);
		mCircleImageView.setVisibility(View.VISIBLE);
		imageLoader.displayImage(getIntent().getStringExtra("backlogo"), mCircleImageView, options);

		mCircleImageView.setOnClickListener(view -> {
			isGoBackTeam = true;
			finish();
		});
	}
	
	/**
	 * 生成点评视图
	 */
	private void initAppraiseView() {
		// Only category 4 with mVipType 4 shows evaluate instead of like. Role above 2: visible
		// with the star level for another author's rated entry, hidden otherwise; role 2: the
		// author sees the level, or an 评价 prompt when unrated; other roles: hidden. Category comes
		// from mFromPos, author and level from mDetailStatuses.
		Statuses statuses = mDataList.get(mFromPos);
		int category = statuses.category;
		if(category == 4 && mVipType == 4) {
			int role = getUsersInfoUtil().getLoginUser().Role;
			int userId = getUsersInfoUtil().getLoginUser().UserID;
			int author = mDetailStatuses.member.uid;
			int level = mDetailStatuses.level;
			mDetailLikeLayout.setVisibility(View.GONE);
			mDetailEvaluateLayout.setVisibility(View.VISIBLE);
			if(role > 2) {
				if(userId != author) {
					if(level > 0) {
						setLevel(level);
					} else{
						mDetailEvaluateLayout.setVisibility(View.GONE);
					}
					
				} else{//不允许自评
					mDetailEvaluateLayout.setVisibility(View.GONE);
				}
			} else if(role == 2) {
				if(userId == author) {
					if(level > 0) {
						setLevel(level);
					} else {
						mDetailEvaluateBtn.setText("评价");
						setDetailEvaluateBtnTopDrawable(R.drawable.ilike2);
					}
				} else{
					mDetailEvaluateLayout.setVisibility(View.GONE);
				}
			} else{
				mDetailEvaluateLayout.setVisibility(View.GONE);
			}
			return;
		} 
		mDetailEvaluateLayout.setVisibility(View.GONE);
	}
	
	/**
	 * setCompoundDrawables draws with the drawable's current bounds, so the bounds are set to its
	 * minimum size first.
	 */
	private void setDetailEvaluateBtnTopDrawable(int drawableId) {
		Drawable topDrawable = getResources().getDrawable(drawableId);
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
				topDrawable.getMinimumHeight());
		mDetailEvaluateBtn.setCompoundDrawables(null, topDrawable, null, null);
	}
	
	/**
	 * Level 0 leaves the button unchanged; otherwise the text is the level plus 星, e.g. 4 gives
	 * "4星" with the filled icon, and 1 or 2 use the low icon.
	 */
	private void setLevel(int level) {
		if(level == 0) {
			return;
		}
		mDetailEvaluateBtn.setText(String.valueOf(level) + "星");
		if(level >= 3) {
			setDetailEvaluateBtnTopDrawable(R.drawable.ilike2_ed);
		} else if(level >= 1 && level <= 2) {
			
			setDetailEvaluateBtnTopDrawable(R.drawable.idislike_pressed);
		}
	}
	
	/**
	 * Sends the chosen level for mDetailStatuses; 0 is rejected with a toast. On success the level
	 * is stored on mDetailStatuses, the button redrawn and the level added once to
	 * returnAppraises, which goBackNomal returns under "levels".
	 */
	private void appraiseToData(final int level) {
		if(level == 0) {
			UIHelper.ToastMessage(this, "亲，还没选星呀！");
			return;
		}
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("sid", mDetailStatuses.sid+"");
		parmas.put("level", level+"");
		// Created once and reused; onLoading shows it and both outcomes cancel it.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(mContext);
		}
		NetRequest.startRequest("statuses/setlevelext", parmas, new ResponseCallBack() {
			
			@Override
			public void onSuccess(String result) {//评价成功
				mDetailStatuses.level = level;
				setLevel(level);
				mLoadingDialog.cancel();
				if(!returnAppraises.contains(level)) {
					returnAppraises.add(level);
				}
			}
			
			@Override
			public void onLoading() {
				mLoadingDialog.show();
			}
			
			@Override
			public void onError(NetError e) {
				mLoadingDialog.cancel();
				ToastUtils.showMessage(mContext, "评价失败");
			}
		});
	}

	/**
	 * Only a category-2 first entry gets the paging tip.
	 */
	protected void showGuideTipDialog() {
		if(mDataList.size() > 0) {
			Statuses statuses = mDataList.get(0);
			if (statuses.getCategory() == 2) {
				FuncUtil.showHPageTipPOp(getContext(),1);
			}
		}
	}
	
	/**
	 * 加载前一天的数据
	 */
	protected void loadPreDailyData() {
		// An empty list means the "sid" extra path: the single entry is fetched, and loadBBSDetail
		// calls this method again once the list holds it. Otherwise only category 2 with
		// loadDetailPre still set asks, on a worker thread, for earlier entries.
		if(mDataList.size() == 0) {
			mProgressBar.setVisibility(View.VISIBLE);
			loadBBSDetail();
		} else if (mDataList.get(mFromPos).getCategory() == 2 && loadDetailPre) {
			dailySearchPars.addInt("days", -1);
			dailySearchPars.setValue("forword", 0);
			requestNet(529);
		}
	}

	/**
	 * 加载后一天的数据
	 */
	private void loadNextDailyData() {
		// Assumes a non-empty list; only category 2 with loadDetailNext still set asks for later
		// entries, through the same worker path as loadPreDailyData.
		if (mDataList.get(mFromPos).getCategory() == 2 && loadDetailNext) {
			dailySearchPars.addInt("days", 1);
			dailySearchPars.setValue("forword", 1);
			requestNet(529);
		}
	}

	/**
	 * Used for entries outside the current team: every action except comment is hidden, and
	 * favoriteState becomes 0 when the screen was opened from the favorites list. The more button
	 * hidden here can return through later setMoreLayoutVisible calls, such as the one after
	 * getBBSInfo, which allow it for the favorites list.
	 */
	private void setUserStateCrossArea(){
		mDetailEditLayout.setVisibility(View.GONE);
		setCommentVisible();
		mDetailFavoriteLayout.setVisibility(View.GONE);
		mDetailLikeLayout.setVisibility(View.GONE);
		mDetailEvaluateLayout.setVisibility(View.GONE);
		mDetailAttentionLayout.setVisibility(View.GONE);
		mDetailMoreLayout.setVisibility(View.GONE);
		mDetailAskLayout.setVisibility(View.GONE);
		mDetailRecommendLayout.setVisibility(View.GONE);
		mDetailFinishLayout.setVisibility(View.GONE);
		boolean isFavoriteFragment = isFromFavoriteFragment();
		final Statuses statuses = mDataList.get(mFromPos);
		int category = statuses.category;
		int topicid = statuses.topicid;
		if(isFavoriteFragment) {//收藏列表来源进入
			favoriteState = 0;
		}
		setFooterViewVisible();
	}
	
	/**
	 * Like needs an own-team entry by another author, none of the isSL, reading, TED or
	 * learning-task topics, no vip type 4 in mVipType or the team config, and a category other
	 * than 0 or 12.
	 */
	private boolean gteLikeEnable(){
		Statuses statuses = mDataList.get(mFromPos);
		final int category = statuses.getCategory();
		int userID = getUsersInfoUtil().getUserInfo().uid;
		int ownerUserID = statuses.getMember().getUid();
		int topicid = statuses.topicid;
		boolean isSL = isSL();
		//赞&踩
		return ((!isPersonModule() && FuncUtil.isVaildTeam())&&(userID != ownerUserID && !isSL && !isReadBook() && mVipType != 4 && getUsersInfoUtil().getTeam().cfg_vipteam != 3 && category != 12 && category != 0) && !isTEDTopic() && !isLearnTaskTopic());
	}
	
	/**
	 * 是否可编辑
	 */
	protected boolean getEditEnable() {
		// Only the author may edit. Vip-4 teams block members below role 3 on category 4, and
		// cfg_disablemodifybbs blocks category 4 for everyone; either fromTeamName or fromTrueName
		// must be empty. Example: author, istop 0, fromTeamName empty, no team block gives true.
		Statuses statuses = mDataList.get(mFromPos);
		int category = statuses.getCategory();
		
		if((!isPersonModule()&&FuncUtil.isVaildTeam()&&getUsersInfoUtil().getTeam().cfg_vipteam==4)&&(getUsersInfoUtil().getMember().role<3)&&category==4) {
			return false;
		}
		
		boolean bbsModifyDisabled = (!isPersonModule() && 
				FuncUtil.isVaildTeam()&& getUsersInfoUtil().getTeam().cfg_disablemodifybbs == 1) && (category == 4); //禁止修改动态
		boolean isSL = isSL();
		int userID = getUsersInfoUtil().getUserInfo().uid;
		int ownerUserID = statuses.getMember().getUid();
		String fromTeamName = statuses.fromTeamName;
		String fromTrueName = statuses.fromTrueName;
		// 来源团队或来源姓名为空时可编辑
		boolean isTeamClerk = StringUtils.IsNullOrEmpty(fromTeamName)
				|| StringUtils.IsNullOrEmpty(fromTrueName);

		// istop -1 blocks editing even for the author.
		isTeamClerk = (statuses.istop == -1) ? false : isTeamClerk;
		return userID == ownerUserID && !isSL
				&& (bbsModifyDisabled ? false : isTeamClerk);
		
	}
	
	/**
	 * topicid 7 on category 4 selects this mode, which shows the ask button and blocks edit, like,
	 * favorite, top, best, red-file and recommend actions.
	 */
	private boolean isSL() {
		final Statuses statuses = mDataList.get(mFromPos);
		int category = statuses.getCategory();
		return (statuses.topicid == 7 && category == 4);
	}
	/** 是否是读书话题 */
	private boolean isReadBook(){
		final Statuses statuses = mDataList.get(mFromPos);
		int category = statuses.getCategory();
		return (statuses.topicid == ReadBookStatusLayout.READ_BOOK_TOPIC 
				&& category == 4);
	}
	private boolean isRWXTED() {
		Statuses statuses = mDataList.get(mFromPos);
		int category = statuses.getCategory();
		return (statuses.topicid == MoveUpStatusLayout.MOVEUP_NOTIFY_TOPIC
				&& category == 4);
	}
	/** 分享到圈子 */
	private boolean getShareToBBSEnable(){
		final Statuses statuses = mDataList.get(mFromPos);
		int category = statuses.getCategory();
		int currentUserID = getUsersInfoUtil().getUserInfo().uid;
		int ownUserID = statuses.getMember().getUid();	
		return category == 2 && (currentUserID == ownUserID || getUsersInfoUtil().getMember().role > 2);
	}
	
	/** 收藏 */
	private boolean getFavorteEnable(){
		int category = mDataList.get(mFromPos).getCategory();
		return (!isPersonModule() && FuncUtil.isVaildTeam()&&
				!getUsersInfoUtil().getTeam().isinfoteam) && (category == 4 || category == 2) 
				&& (!isSL() && !isReadBook() && !isTEDTopic());
	}
	
	/** 可以设置话题 */
	private boolean getSetTopEnable(){
		final Statuses statuses = mDataList.get(mFromPos);
		int category = statuses.getCategory();
		boolean visible = (!isPersonModule() && FuncUtil.isVaildTeam()
				&& category == 4 && getUsersInfoUtil().getMember().role > 2&&!isSL()&&!isReadBook());
		if(visible && statuses.topicid == Constants.TOPIC_LEARNTASK) {
			return true;
		}
		return visible && !isSpecailTopic();
	}
	
	/**
	 * Result for returning to another team: "backtid" and "backmid", falling back to the current
	 * team and member, plus "backteamname"; none of the change collections are sent.
	 */
	private void goBackTeam() {
		Intent intent = new Intent();
		intent.putExtra("gobackteam", true);
		int tid = getIntent().getIntExtra("backtid", getUsersInfoUtil().getTeam().tid);
		intent.putExtra("backtid", tid);
		intent.putExtra("backmid", getIntent().getIntExtra("backmid", getUsersInfoUtil().getMember().mid));
		intent.putExtra("backteamname", getIntent().getStringExtra("backteamname"));
		setResult(RESULT_OK, intent);
	}
	
	/**
	 * Result for a normal close: every change collection under its key, "sid" of the first entry
	 * (0 when empty) and favoriteAction; "refresh" is always false here.
	 */
	private void goBackNomal() {
		mRefresh = false;
		Intent intent = new Intent();
		intent.putExtra("refresh", mRefresh);// 不需要刷新
		intent.putExtra("gobackteam", false);
		intent.putExtra("best", returnBestIDS);
		intent.putExtra("sid", mDataList.size() > 0 ? mDataList.get(0).sid : 0);
		intent.putIntegerArrayListExtra("edit", returnChangeSIDs);
		intent.putIntegerArrayListExtra("del", returnDelSIDs);
		intent.putIntegerArrayListExtra("top", returnTopSIDs);
		intent.putIntegerArrayListExtra("bottom", returnBottomSIDs);
		intent.putIntegerArrayListExtra("deltop", returnDelTopSIDs);
		intent.putIntegerArrayListExtra("relations", returnRelationsSIDs);
		intent.putIntegerArrayListExtra("levels", returnAppraises);//点评
		intent.putExtra("merge", returnMergeIDS);
		intent.putExtra("redfile", returnRedFileIDS);
		
		//页面底部评论展示
		String commentStr = null;
		// For a single non-category-2 entry in a non-flipping pager, the reply summary and
		// replycount are also returned as "commentStr" and "replaycount"; slot getIndex(0) holds
		// that entry's view.
		if(mDataList.size() > 0) {
			Statuses statuses = mDataList.get(0);
			if(statuses.getCategory() != 2 && !isWeiboCanFlip()) {
				WeiboDailyDetailView view = mWeiboDailyDetailViewList.get(getIndex(0));
				List<JSON> list = view.getReplaySummary();
				JSON jsonRelay = new JSON();
				jsonRelay.addList("list", list);
				commentStr = Serializer.SerializeObject(jsonRelay);
				
				JSON json = new JSON();
				json.addInt("id", statuses.sid);
				json.addInt("count", statuses.replycount);
				intent.putExtra("replaycount", Serializer.SerializeObject(json));
			}
		}
		if(commentStr != null) {
			intent.putExtra("commentStr", commentStr);
		}
		
		intent.putExtra("favoriteAction", favoriteAction);
		setResult(RESULT_OK, intent);
	}
	
	@Override
	public void finish() {

		// Farm-team entries return only an empty RESULT_OK after a change, with no change
		// collections; the bounds check sends an empty list (a failed single-entry load) down the
		// normal path.
		if(mFromPos >= 0 && mFromPos < mDataList.size()
				&& mDataList.get(mFromPos).getMember().tid == Constants.RWX_FARM_TEAM_ID) {
			if(mRefresh) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
			}
		} else {
			if (isGoBackTeam) {
				this.goBackTeam();
			} else {
				this.goBackNomal();
			}
		}
		
		// setResult above has to happen before super.finish() for the caller to receive it.
		super.finish();

		if(isGoBackTeam)
			this.overridePendingTransition(0, R.anim.fade_out);
	}
	
	/**
	 * Reads "pos", the scroll targets, "neneednotifyloadmore" and "sid" from the intent; without a
	 * positive sid the "list" extra replaces mDataList and pos becomes mFromPos. mModel and
	 * mContext are set first because later callbacks use them.
	 */
	protected void iniData() {
		mModel = new WeiboDailyDetailModel(this);
		mContext = this;
		Bundle extras = getIntent().getExtras();
		int pos = 0;
		if (extras != null) {
			pos = extras.getInt("pos", 0);
			mScrollCommentSid = extras.getInt("scrollcomment", -1);
			mScrollCommentPid = extras.getInt("scrollsid", -1);
		}
		needNotifyLoadMoreData = getIntent().getBooleanExtra("neednotifyloadmore", false);
		loadSID = getIntent().getIntExtra("sid", -1);
		if (loadSID <= 0) {
			mDataList = ((StatusesList) extras.getSerializable("list"))
					.getList();
			mFromPos = pos;
		}
		mVipType = -1;
		mTid = 0;
		// Team values are taken once the list is known; the empty-list branch checks only team
		// validity because isPersonModule needs an entry.
		if (mDataList.size() > 0) {
			mVipType = (!isPersonModule() && FuncUtil.isVaildTeam()) ? getUsersInfoUtil()
					.getTeam().cfg_vipteam : -1;
			mTid = getIntent().getIntExtra("tid",(!isPersonModule() && FuncUtil.isVaildTeam()) ? getUsersInfoUtil()
							.getTeam().tid : 0);
			mDetailStatuses = mDataList.get(mFromPos);

		} else {
			mVipType = FuncUtil.isVaildTeam() ? getUsersInfoUtil().getTeam().cfg_vipteam: -1;
			mTid = getIntent().getIntExtra("tid",
					FuncUtil.isVaildTeam() ? getUsersInfoUtil().getTeam().tid : 0);
		}
	}

	private boolean isTEDTopic()
	{
		Statuses aD = mDataList.get(mFromPos);
		return aD.topicid ==MoveUpStatusLayout.MOVEUP_NOTIFY_TOPIC;
	}
	private boolean isLearnTaskTopic()
	{
		Statuses aD = mDataList.get(mFromPos);
		return aD.topicid ==Constants.TOPIC_LEARNTASK;
	}
	/**
	 * Topics that lose best, link, red-file, share and recommend actions; TOPIC_LEARNTASK is in
	 * the list, but getSetTopEnable and getPutBBsRecordEnable let it through.
	 */
	private boolean isSpecailTopic()
	{
		Statuses aD = mDataList.get(mFromPos);
		List<Integer> topicList = new ArrayList<Integer>();
		topicList.add(MoveUpStatusLayout.MOVEUP_SHARE_TOPIC);
		topicList.add(CheckTodoShareStatusLayout.CHECK_TODO_SHARE_TOPIC);
		topicList.add(RWXHighClassLayout.HIGHCLASS_TOPIC);
		topicList.add(Constants.TOPIC_LEARNTASK);
		return topicList.indexOf(aD.topicid)>-1;
	}
	/**
	 * Learning-task entries always record; otherwise only admins (role 3 or more) record category
	 * 4 entries outside the isSL, reading and special topics.
	 */
	protected boolean getPutBBsRecordEnable()
	{
		Statuses aD = mDataList.get(mFromPos);
		int cate = aD.getCategory();
		if(aD.topicid == Constants.TOPIC_LEARNTASK)
			return true;
		if(getUsersInfoUtil().getMember().role<3)
			return false;
		return cate == 4 &&!isSL()&&!isReadBook()&&!isSpecailTopic();
	}
	private boolean getSetBestEnable()
	{
		int category = mDataList.get(mFromPos).getCategory();
		return !isPersonModule()&&FuncUtil.isVaildTeam()  && getUsersInfoUtil().getMember().role >=3 && category == 4&&!isSL()&&!isReadBook()&&!isSpecailTopic();
	}
	private boolean getSetImportantEnable()
	{
		Statuses aD = mDataList.get(mFromPos);
		return FuncUtil.isSchoolTeamOfCurrentTeam()&& FuncUtil.isAdministratorOfCurrentUser()&&aD.topicid ==Constants.TOPIC_LEARNTASK;
	}
	/**
	 * 1 offers linking. Category 4 in a school team returns 0 at once; otherwise a scan-record
	 * count of at least 1 is needed, and members below role 3, or admins of a vip-4 team, get 0.
	 * Example: role 3, non-vip team, category 4, count 2 gives 1; role 2 gives 0.
	 */
	private int getLinkBBSState()
	{
		int re = 0;
		Statuses aD = mDataList.get(mFromPos);
		int cate = aD.getCategory();
		int goodcount = 0;
		if(cate == 4&&FuncUtil.isSchoolTeamOfCurrentTeam())
			return 0;
		if(getPutBBsRecordEnable())
		{
			ScanBBSRecord obj = FuncUtil.getScanBBsRecord(FuncUtil.isVaildTeam()?getUsersInfoUtil().getMember().mid: -1);
			if (obj != null) {
				goodcount = obj.getcount();
			}
		}
		// goodcount stays 0 when recording is not enabled for this entry, which turns linking off.
		boolean noenoughBBScount= goodcount<1;
		boolean isvipTeamdis =!isPersonModule()&&FuncUtil.isVaildTeam()  && getUsersInfoUtil().getTeam().cfg_vipteam==4 && getUsersInfoUtil().getMember().role >=3;
		isvipTeamdis = isvipTeamdis|| getUsersInfoUtil().getMember().role <3;
		if(aD.topicid ==Constants.TOPIC_LEARNTASK)
			re = (noenoughBBScount||isvipTeamdis)?0:1;
		else
			re = (cate == 4||cate == 11)&&!noenoughBBScount&&!isvipTeamdis &&!isReadBook()&&!isSpecailTopic()?1:0;
		return re;
	}
	private boolean getReadFileEnable()
	{
		int category = mDataList.get(mFromPos).getCategory();
		return !isPersonModule()&&FuncUtil.isVaildTeam()  && category == 4&& getUsersInfoUtil().getLoginUser().Role>2&&!isSL()&&!isReadBook()&&!isSpecailTopic();
	}
	/**
	 * Category 4 in a school team is excluded; otherwise admins (role above 2) of a school or KeFu
	 * team may lock category 4 entries.
	 */
	private boolean getLocakBBSEnable()
	{
		boolean re =  false;
		int category = mDataList.get(mFromPos).getCategory();
		if(category ==4&&FuncUtil.isSchoolTeamOfCurrentTeam())
			re = false;
		else
		 re =  !isPersonModule( )&&FuncUtil.isVaildTeam( )&&(FuncUtil.isSchoolTeamOfCurrentTeam()||FuncUtil.isKeFuTeamOfCurrentTeam())&& UIHelper.getUsersInfoUtil().getMember().role>2 && category == 4;
		return  re;
	}
	private boolean getSetTopicEnable()
	{
		int category = mDataList.get(mFromPos).getCategory();
		return !isPersonModule()&&FuncUtil.isVaildTeam()  && getUsersInfoUtil().getMember().role >2 && category == 4&&!isSL()&&!isReadBook()&&!isSpecailTopic()&&!isTEDTopic();
	}

	/**
	 * Admins (role above 2 in a valid team) may delete; authors may too unless the vip-4 or
	 * cfg_disablemodifybbs rules apply to category 4 for members below role 3. Category 12 is
	 * never deletable. Example: author, role 2, cfg_disablemodifybbs 1, category 4 gives false.
	 */
	private boolean getDelEnable( )
	{
		boolean re = false;
		Statuses aD = mDataList.get(mFromPos);
		int cate = aD.getCategory();
		int uid = getUsersInfoUtil().getUserInfo().uid;
		int selfid = aD.getMember().getUid();
		boolean isSelf = uid == selfid;
		boolean ismanger =false;

		if(!isPersonModule()&&FuncUtil.isVaildTeam()  && getUsersInfoUtil().getTeam().cfg_vipteam==4  && getUsersInfoUtil().getMember().role <3&&cate==4)
			return false;
		boolean dedisablemodifybbs =false;
		if(!isPersonModule()&&FuncUtil.isVaildTeam())
		{
			dedisablemodifybbs = getUsersInfoUtil().getTeam().cfg_disablemodifybbs==1&&cate==4&&getUsersInfoUtil().getMember().role <3;
		}

		isSelf = dedisablemodifybbs?false:isSelf;//禁止编辑贴子


		ismanger = !isPersonModule()&&FuncUtil.isVaildTeam()&&getUsersInfoUtil().getMember().role > 2;
		re = ismanger|| isSelf;
		re = (cate == 12)?false:re;
		return re;
	}
	/**
	 * 0 for a category-2 entry by someone else, -1 otherwise; handleBBSInfoData later sets 1 or 0
	 * from the server's attention list.
	 */
	private int getAttentionState()
	{
		int re = -1;
		Statuses aD = mDataList.get(mFromPos);
		int cate = aD.getCategory();
		int uid = getUsersInfoUtil().getUserInfo().uid;
		int selfid = aD.getMember().getUid();
		if(cate == 2&&uid != selfid){
			re = 0;
		}
		return re;
	}
	/**
	 * 0 for learning-task category 4 entries seen by an admin in a valid team, -1 otherwise;
	 * setWordTaskID replaces 0 with the linked work id.
	 */
	private int getLinkTaskPoolEnable()
	{
		int re = -1;
		Statuses aD = mDataList.get(mFromPos);
		int cate = aD.getCategory();
		if(!isPersonModule()&&FuncUtil.isVaildTeam()&&getUsersInfoUtil().getMember().role>2 )
		{
			if(cate == 4&&aD.topicid == Constants.TOPIC_LEARNTASK)
			{
				re = 0;
			}
		}
		return re;
	}
	/**
	 * Entry point for every footer refresh. An mFromPos past the list end (the empty list while
	 * loadBBSDetail runs) hides the footer; farm-team entries get the purchase footer; others get
	 * the title, own-team or cross-team rules, then the async info and sign-state requests, which
	 * update the view when they reply.
	 */
	protected void setUserState(){
		if(mFromPos>=mDataList.size()){
			mDetailFooterView.setVisibility(View.GONE);
			mTitleTV.setText("");
			return;
		}
		Statuses aD = mDataList.get(mFromPos);
		// farm posts use a purchase footer instead of the normal actions
		if(aD.member.tid == Constants.RWX_FARM_TEAM_ID)
		{
			setUserStateForFarm();
			return;
		}
		mDetailFooterView.setVisibility(mDetailFooterViewVisible);
		setTitle();
		if(isAllowAction())
			setUserStateNomal();
		else
			setUserStateCrossArea();
		getBBSInfo();
		getSignState();
		loadAccountData();
	}
	/**
	 * Computes every permit flag and button state for an own-team entry; setFinishBtnVisible reads
	 * permitTop, so it follows that assignment, and setMoreLayoutVisible, last, reads all the
	 * flags.
	 */
	protected void setUserStateNomal()
	{
		Statuses aD = mDataList.get(mFromPos);
		int category = aD.getCategory();
		int topicid = aD.topicid;
		mAddBtn.setVisibility(topicid ==MoveUpStatusLayout.MOVEUP_NOTIFY_TOPIC ?View.VISIBLE:View.GONE);
		mDetailAskLayout.setVisibility(isSL()?View.VISIBLE:View.GONE);
		setCommentVisible();
		boolean detailEditBtnVisible = getEditEnable();
		mDetailEditLayout.setVisibility(detailEditBtnVisible?View.VISIBLE:View.GONE);

		boolean likeVisible = gteLikeEnable();
		mDetailLikeLayout.setVisibility(likeVisible?View.VISIBLE:View.GONE);
		mDetailLikeLayout.setEnabled(true);
		// The like text comes from the view bound to this entry's slot.
		WeiboDailyDetailView wdVd = mWeiboDailyDetailViewList.get(getIndex(mFromPos));

		if(likeVisible)
		{
			boolean likeState = wdVd.getLikeState();
			mDetailLikeBtn.setText(likeState?"已 赞":"赞");
		}
		mDetailAttentionLayout.setEnabled(true);
		attentionState = getAttentionState();

		if(getShareToBBSEnable())
			permitShareToBBS = true;

		mDetailFavoriteLayout.setEnabled(true);

		if(getFavorteEnable()){
			mDetailFavoriteLayout.setTag(false);
			favoriteState = 0;
		}
		else
			favoriteState = -1;
		// -10 rather than -1 for not allowed, since -1 is a real istop value meaning finished.
		permitTop = getSetTopEnable()?aD.getIstop():-10;
		setFinishBtnVisible();

		permitDel = getDelEnable();
		if(category == 12)
			mDelLayout.setVisibility(View.GONE);

		// Recommend (set topic) is allowed by getSetTopicEnable or homework mode 0; its button
		// reads 已 荐 when the entry already has a topic.
		permitSetTopic = (getSetTopicEnable()||permitSetLearn == 0);
		permitSetRecommend =permitSetTopic;
		mDetailRecommendLayout.setVisibility(permitSetTopic?View.VISIBLE:View.GONE);
		if(permitSetLearn!=-1)
			mDetailRecommendBtn.setText((permitSetLearn==1)?"取消作业":"设置作业");
		else
		{
			if(aD.topicid!=0)
				mDetailRecommendBtn.setText("已 荐");
			else
				mDetailRecommendBtn.setText("荐");
		}
		// Both read isbest: best and weak for ordinary category 4 entries, important for learning
		// tasks in a school team.
		permitBest = getSetBestEnable()?aD.getIsbest():-1;
		permitImportant = getSetImportantEnable()?aD.getIsbest():-1;
		permitSetWatch = 0;
		permitShare = getPermitShareBBS( );
		permitSetLinkBBs = getLinkBBSState();
		permitSetMergeBBs = 0;

		permitRedFile = getReadFileEnable()?aD.style:-1;
		lockbbs = getLocakBBSEnable();
		permitNoteLifeSwitch = 0;
		if(category==10)
			permitNoteLifeSwitch = 1;

		initAppraiseView();
		// The scan record feeds the count that getLinkBBSState checks, so it counts from the next
		// time the flags are computed.
		if(getPutBBsRecordEnable( ))
			putBBsRecord();

		permitCopyBBS = true;
		setVoitePublicResultState = -1;
		permitLinkTaskPool = -1;
		setMoreLayoutVisible();
	}
	/**
	 * The footer finish button appears only in vip-4 teams when topping is allowed and istop is 0
	 * or 1.
	 */
	private void setFinishBtnVisible()
	{
		boolean re = !isPersonModule()&&FuncUtil.isVaildTeam()  && getUsersInfoUtil().getTeam().cfg_vipteam==4;
		re = re&&((permitTop ==0 ||permitTop==1));
		mDetailFinishLayout.setVisibility(re?View.VISIBLE:View.GONE);
	}
	// the footer is shown only while one of its children is visible
	protected void setFooterViewVisible()
	{
		int count = mDetailFooterView.getChildCount();
		for(int i = 0;i<count;i++)
		{
			if(mDetailFooterView.getChildAt(i).getVisibility()==View.VISIBLE)
			{
				mDetailFooterView.setVisibility(View.VISIBLE);
				return;
			}
		}
		mDetailFooterView.setVisibility(View.GONE);
	}
	/**
	 * Picks the title by category, lets the "title" extra override it, and finally, for a topic
	 * entry, uses team and topic joined by "-" (or only the topic without a team name). Example:
	 * team A, no "topicname" extra, entry topic B gives "A-B".
	 */
	protected void setTitle()
	{
		Statuses aD = mDataList.get(mFromPos);
		int category = aD.getCategory();
		String teamName = getIntent().getStringExtra("teamname");
		if(StringUtils.IsNullOrEmpty(teamName)&&!isPersonModule()&&FuncUtil.isVaildTeam()&&isAllowAction())
			teamName = getUsersInfoUtil().getTeam().teamname;
		String title;
		if(category == 4)
			title = teamName;
		else if(category == 2)
			title = (DateUtil.formatDate2Chinese(aD.getEventdate())+" ").split(" ")[0];
		else if(category == 3)
			title = "资料";
		else if(category == 10)
		{
			Calendar rightNow = Calendar.getInstance();
			rightNow.setTime(new Date());
			rightNow.get(Calendar.YEAR);
			rightNow.setTime(aD.getEventdate());
			rightNow.get(Calendar.YEAR);
			title = "日记";
		}
		else if(category == 11)
		{
			Calendar rightNow = Calendar.getInstance();
			rightNow.setTime(aD.getEventdate());
			// Category 11 shows the entry's year followed by 年.
			title = rightNow.get(Calendar.YEAR)+"年";
		}
		else if(category == 15)
		{
			String lifeContent = !StringUtils.IsNullOrEmpty(aD.lifecontent)?aD.lifecontent:"";
			title = DateUtil.getYear(aD.getEventdate())+"年-"+lifeContent;
		}
		else if(category == 19)
			title = "成果-"+DateUtil.formatDate("yyyy年MM月",aD.getEventdate());
		else if(category == 16)
			title = "习惯-"+(!StringUtils.IsNullOrEmpty(aD.lifecontent)?aD.lifecontent:"")+"记事";
		else
			title = teamName;
		String titleExtra = getIntent().getStringExtra("title");
		if(!StringUtils.IsNullOrEmpty(titleExtra))
			title = titleExtra;
		// Kept in fields because OnClickDetailEdit passes them on to PostActivity.
		topicid = aD.topicid;
		if(topicid>0)
		{
			topicname = getIntent().getStringExtra("topicname");
			if(topicname == null)
				topicname = aD.topicname;
			title = StringUtils.IsNullOrEmpty(teamName)?topicname:teamName+"-"+topicname;
		}
		mTitleTV.setText(title);
	}

	/**
	 * Replaces the footer's children with a single buy button, shown only while the entry's over
	 * is 0, and clears the title; removeAllViews detaches the normal footer buttons from the
	 * footer.
	 */
	private void setUserStateForFarm()
	{
		Statuses aD = mDataList.get(mFromPos);
		mDetailFooterView.removeAllViews();
		mDetailFooterView.setBackgroundColor(Color.WHITE);
		mDetailFooterView.setVisibility(aD.over==0?View.VISIBLE:View.GONE);
		TextView tV = new TextView(this);
		tV.setText("购 买");
		tV.setGravity(Gravity.CENTER);
		tV.setTextColor(Color.WHITE);
		tV.setTextSize(18);
		tV.setBackgroundResource(R.drawable.group_join_bg);
		tV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shoBuyVegetablesPop();
			}
		});
		int padding = DensityUtil.dip2px(this, 5);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(padding,padding,padding,padding);
		mDetailFooterView.addView(tV,params);
		mTitleTV.setText("");
		// Admins and the author get the header more button with the farm edit and finish actions.
		if(getUsersInfoUtil().getMember().role > 2 || aD.getMember().uid == getUsersInfoUtil().getUserInfo().uid)
		{
			ImageButton searchImageBtn = (ImageButton) findView(R.id.searchbtn);
			searchImageBtn.setImageResource(R.drawable.more_rotate);
			searchImageBtn.setVisibility(View.VISIBLE);
			searchImageBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showFarmAdminPop(v);
				}
			});
		}
	}
	/**
	 * Edit appears for the author, finish for admins; the tapped text selects the action.
	 */
	private void showFarmAdminPop(View anchor)
	{
		final List<String> mList = new ArrayList<String>();
		if(mDataList.get(mFromPos).getMember().uid ==getUsersInfoUtil().getUserInfo().uid)
			mList.add("编辑");
		if(getUsersInfoUtil().getMember().role > 2)
			mList.add("结束");
		final WGPopMenu menu = new WGPopMenu(mContext,1,1,false);
		menu.setResource(mList);
		int padding = DensityUtil.dip2px(mContext,5);
		menu.setPadding(padding, 0, padding, 0);
		menu.setOnItemClickListener(new WGPopAdapter.RecyclerViewOnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				menu.dismiss();
				if(mList.get(position).equals("编辑"))
				{
					editFarm();
				}
				if(mList.get(position).equals("结束"))
				{
					confirmStopFarm();
				}
			}
		});
		menu.show(anchor);
	}
	/**
	 * Builds a single-quoted object string for PostFarmActivity; backslashes and single quotes in
	 * content are escaped so they do not break the content value.
	 */
	private void editFarm()
	{
		Statuses aD = mDataList.get(mFromPos);
		StringBuilder sb1 = new StringBuilder();
		int category = aD.category;
		List<String> picUrls=aD.getThumbnail_pics();
		sb1 .append("{goActivity:'PostActivityEdit', ")
				.append("mid:'").append(getMid())
				.append("',tid:'").append(getTid())
				.append("', statusid:").append(aD.sid)
				.append(", date:'").append(aD.eventdate==null?"":DateUtil.toShortDateString(aD.eventdate))
				.append("',category:'").append(category)
				.append("', pid: '").append(aD.pid)
				.append("',content:'").append(aD.content.replace("\\", "\\\\").replace("'", "\\'"))
				.append("',thumbnail_pic:'").append(picUrls.size()>=1?picUrls.get(0):"")
				.append("',thumbnail_pic1:'").append(picUrls.size()>=2?picUrls.get(1):"")
				.append("',thumbnail_pic2:'").append(picUrls.size()>=3?picUrls.get(2):"")
				.append("',thumbnail_pic3:'").append(picUrls.size()>=4?picUrls.get(3):"")
				.append("',thumbnail_pic4:'").append(picUrls.size()>=5?picUrls.get(4):"")
				.append("',thumbnail_pic5:'").append(picUrls.size()>=6?picUrls.get(5):"")
				.append("',thumbnail_pic6:'").append(picUrls.size()>=7?picUrls.get(6):"")
				.append("',thumbnail_pic7:'").append(picUrls.size()>=8?picUrls.get(7):"")
				.append("',thumbnail_pic8:'").append(picUrls.size()>=9?picUrls.get(8):"").append("'}");
		Intent intent = new Intent(this ,PostFarmActivity.class);
		intent.putExtra("parm",sb1.toString());
		intent.putExtra("price",aD.price);
		intent.putExtra("qty",aD.qty);
		// The result returns under REQUESTCODE_FOR_FARMDETAIL_EDIT, where the edited entry
		// replaces this one.
		this.startActivityForResult(intent, Constants.REQUESTCODE_FOR_FARMDETAIL_EDIT);
	}
	private void confirmStopFarm(){
		PopStyleDialog dialog=new PopStyleDialog(this);
		dialog.addItemView("结束", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopFarm();
			}
		});
		dialog.setTipTitle("确定结束？");
		dialog.show();
	}
	/**
	 * Ends the farm entry on the server; success sets mRefresh and closes the screen, so finish
	 * returns RESULT_OK.
	 */
	private void stopFarm(){
		new OAHttpTask(){

			@Override
			public OAHttpTaskParam run() {
				RequestParams param=new RequestParams();
				param.add("id",mDataList.get(mFromPos).sid);
				NetDataBaseEntity entity=MiniOAAPI.startRequest("grasp/overfarm", param, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(entity);
			}
			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "正在结束...");
			};
			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam param=(OAHttpTaskParam) result;
				if(param.isSuc()){
				
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "已经结束");
					mRefresh=true;
					finish();
				}else{
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, param.error);
				}
			};
		}.execPool();
	}
	/**
	 * Validates the quantity before confirming: empty text, text Float cannot parse and exactly 0
	 * are rejected with a toast.
	 */
	private void shoBuyVegetablesPop(){
		NumberEditPop pop=new NumberEditPop(this);
		pop.setUnit("kg");
		pop.setTitle("输入购买数量");
		pop.setOnSaveListener(new NumberEditPop.OnSaveListener() {
			
			@Override
			public void onSave(String str) {
				if(StringUtils.IsNullOrEmpty(str)){
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "输入不能为空");
					return;
				}
				float count;
				try{
					count=Float.valueOf(str);
				}catch(NumberFormatException e){
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "输入错误");
					return;
				}
				if(count==0){
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "数量不能为0");
					return;
				}
				confirmBuy(count);
			}
		});
		pop.show();
	}
	private void confirmBuy(final float count){
		PopStyleDialog dialog=new PopStyleDialog(this);
		dialog.addItemView("购买", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int p=mDataList.get(mFromPos).sid;
				saveBuy(p,count);
			}
		});
		dialog.setTipTitle("确定购买 "+StringUtils.number2Str(count)+" kg，购买后不能修改删除？");
		dialog.show();
	}
	/**
	 * Posts a purchase of count kg for the farm entry's sid; success reloads the comment list and
	 * sets mRefresh.
	 */
	private void saveBuy(final int pid,final float count){
		new OAHttpTask(){

			@Override
			public OAHttpTaskParam run() {
				RequestParams param=new RequestParams();
				param.add("pid", pid);
				param.add("qty", count);
				return OAHttpTaskParam.get(MiniOAAPI.startRequest("grasp/postfarm", param));
			}
			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "正在保存...");
			};
			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam param=(OAHttpTaskParam) result;
				if(param.isSuc()){
				
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "保存成功");
					mWeiboDailyDetailViewList.get(getIndex(mFromPos)).doRefreshListView();
					mRefresh=true;
				}else{
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, param.error);
				}
			};
		}.execPool();
	}
	private void setCommentVisible(){
		mDetailComentLayout.setVisibility(getCommentEnable()?View.VISIBLE:View.GONE);
	}
	/**
	 * Person-module entries cannot be commented. Otherwise categories 10, 15, 16 and 19 are
	 * excluded, isprivate 2 blocks replies, and istop -1 blocks all but admins (role 3 or more).
	 * Example: category 4, isprivate 0, istop -1, role 2 gives false.
	 */
	protected boolean getCommentEnable(){
		boolean canComment = false;
		if(isPersonModule())
			return false;
		
		FuncUtil.isVaildTeam();
		Statuses item = mDataList.get(mFromPos);
		
		int role = this.getUsersInfoUtil().getMember().role;
		canComment = item.category != 10 && item.category != 15
				&& item.category != 19 && item.category != 16
				&& (item.isprivate != 2)
				&& (item.istop != -1 || role >= 3);
		return canComment;
	}
	/**
	 * Records the scan on a background OATask, reading the entry at mFromPos when the task runs.
	 */
	private void putBBsRecord(){
		new OATask() {

			@Override
			public Object run() {
				LogUtils.i("HHJ", "putBBsRecord") ;
				if (FuncUtil.isVaildTeam()) {
					FuncUtil.putScanBBsRecord(
							getUsersInfoUtil().getMember().mid, mDataList.get(mFromPos));
				}
				return null;
			}
		}.exec();
	}
	/**
	 * 1 for category 4 entries outside reading and special topics, unless the viewer is a member
	 * below role 3 of a vip-4 team.
	 */
	private int getPermitShareBBS() {
		int category = (mDataList.get(mFromPos)).getCategory();
		boolean SVipTeam = !isPersonModule() && FuncUtil.isVaildTeam()
				&& getUsersInfoUtil().getTeam().cfg_vipteam == 4
				&& getUsersInfoUtil().getMember().role < 3;
		if (category == 4 && !SVipTeam&&!isReadBook()&&!isSpecailTopic()) {
			return 1;
		}
		return 0;
	}
	/**
	 * Binds the current entry and the neighbours setLoadData picks, then jumps the pager there
	 * without animation.
	 */
	protected void setData() {
		setLoadData();
		mViewPager.setCurrentItem(mFromPos, false);
	}	
	/**
	 * isMovePre is set false then true so one call gets the next neighbour and the other the
	 * previous one. Example: mFromPos 0 of 3 entries binds 0 and 1; mFromPos 2 binds 1 and 2.
	 */
	private void setLoadData(){
		isMovePre=false;
		//加载下一篇
		boolean isLoadNext=getIsLoadNextView(mFromPos);
		isMovePre=true;
		boolean isLoadPre=getIsLoadPreView(mFromPos);
		preloadDetail(isLoadPre,true,isLoadNext,mFromPos);
	}
	/**
	 * Only RESULT_OK results are handled; each branch updates the entry at mFromPos, the view in
	 * its slot and, where the caller must refresh, mRefresh and returnChangeSIDs.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		// The farm editor returns the whole entry under "return" then "item"; it replaces the list
		// element and setUserState reruns because the footer depends on it.
		if (requestCode == Constants.REQUESTCODE_FOR_FARMDETAIL_EDIT) {
			String json = data.getStringExtra("return");
			JSON j = Serializer.DeserializeObject(json);
			JSON item=j.getJSON("item");
			Statuses sts = new Statuses();
			sts.fromFarmData(item);
			mDataList.set(mFromPos, sts);
			mWeiboDailyDetailViewList.get(getIndex(mFromPos)).updateData(mDataList.get(mFromPos));
			mRefresh = true;
			setUserState();
		} else if (requestCode == Constants.REQUESTCODE_FOR_WEIBODAILY_EDIT) {
			String json = data.getStringExtra("return");
			JSON j = Serializer.DeserializeObject(json);
			Statuses sts =new Statuses(j);
			mDataList.get(mFromPos).setContent(sts.content);
			mDataList.get(mFromPos).title=sts.title;
			mDataList.get(mFromPos).topicid=sts.topicid;
			mDataList.get(mFromPos).topicname=sts.topicname;
			mDataList.get(mFromPos).eventdate=sts.eventdate;
			List<String> thumbnail_pic = FuncUtil.getPicList(j, 9, "thumbnail_pic");
			List<String> original_pic = FuncUtil.getPicList(j, 9, "original_pic");
			List<String> bmiddle_pic = FuncUtil.getPicList(j, 9, "bmiddle_pic");
			
			mDataList.get(mFromPos).setThumbnail_pics(thumbnail_pic);
			mDataList.get(mFromPos).setOriginal_pics(original_pic);
			mDataList.get(mFromPos).setBmiddle_pics(bmiddle_pic);
			WeiboDailyDetailView detailView=mWeiboDailyDetailViewList.get(getIndex(mFromPos));
			detailView.updateData(mDataList.get(mFromPos));
			detailView.refreshCommentNames();
			mRefresh = true;
			int sid =mDataList.get(mFromPos).getSid();
			if (!returnChangeSIDs.contains(sid)) {
				returnChangeSIDs.add(sid);
			}
			setUserState();
		} else if(requestCode==Constants.REQUESTCODE_FOR_WEIBODAILY_MESSAGE){
			WeiboDailyDetailView detailView=mWeiboDailyDetailViewList.get(getIndex(mFromPos));
			detailView.setPlayAniForMyself(true);
			detailView.doRefreshListView();
			mRefresh=true;
			int replycount=mDataList.get(mFromPos).getReplycount();
			mDataList.get(mFromPos).setReplycount(replycount+1);
			int sid =mDataList.get(mFromPos).getSid();
			if (!returnChangeSIDs.contains(sid)) {
				returnChangeSIDs.add(sid);
			}
			
		}else if(requestCode==Constants.REQUESTCODE_FOR_REPLY_EDIT){
			// Editing a reply changes no count, so only the list reloads.
			WeiboDailyDetailView detailView=mWeiboDailyDetailViewList.get(getIndex(mFromPos));
			detailView.setPlayAniForMyself(true);
			detailView.doRefreshListView();
			mRefresh=true;
		}else if(requestCode==FOR_SELECT){
			// The topic picker returns its id and name; setBBSTopic saves them on a background
			// task.
			int typeID=data.getIntExtra("selectId",0);
			String selectName=data.getStringExtra("selectName");
			setBBSTopic(typeID, selectName);
		}else if(requestCode==FOR_FORWARD){
			String tids=data.getStringExtra("tids");
			String content=data.getStringExtra("content");
			// copy2newbbs receives the user id, this entry's sid, the chosen team ids and the text
			// in its parameter order, with 转发 as the toast label.
			int bbsId=mDataList.get(mFromPos).getSid();
			copy2newbbs(getUsersInfoUtil().getUserInfo().uid, bbsId, tids,content, "转发");
		}else if(requestCode==Constants.REQUESTCODE_FOR_SET_BBS_LINK){
			// New links are shown at once and also appended to mLinkList as JSON, round-tripped
			// through fastjson; the sid is recorded once in returnRelationsSIDs.
			StatusesList list=(StatusesList) data.getExtras().getParcelable("link");
			List<Statuses> linkdata=list.getList();
			final WeiboDailyDetailView detailView=mWeiboDailyDetailViewList.get(getIndex(mFromPos));
			detailView.addLinkData(mDataList.get(mFromPos).sid, linkdata);
			for(int i=0;i<linkdata.size();i++){
				Statuses item=linkdata.get(i);
				String str=com.alibaba.fastjson.JSON.toJSONString(item);
				JSON j=Serializer.DeserializeObject(str);
				mLinkList.add(j);
			}
			if (!returnRelationsSIDs.contains(mDataList.get(mFromPos).sid)) {
				returnRelationsSIDs.add(mDataList.get(mFromPos).sid);
			}
			
		}else if(requestCode==Constants.REQUESTCODE_FOR_SET_BBS_MERGE){
			// Merged entries are added to the view and the sid recorded once in
			// returnRelationsSIDs.
			StatusesList list=(StatusesList) data.getExtras().getParcelable("link");
			WeiboDailyDetailView detailView=mWeiboDailyDetailViewList.get(getIndex(mFromPos));
			detailView.addMergeData(mDataList.get(mFromPos).sid, list.getList());
			if (!returnRelationsSIDs.contains(mDataList.get(mFromPos).sid)) {
				returnRelationsSIDs.add(mDataList.get(mFromPos).sid);
			}
			
		}else if(requestCode==Constants.REQUESTCODE_FOR_ACCOUNT){
		}else if(requestCode==Constants.REQUEST_CODE_MODIFY_MEMBER_APPRAISE){
			// Copies the edited appraisal's images, text and subject onto the entry and rebinds
			// the view.
			MemberAppraiseInfo apInfo=(MemberAppraiseInfo) data.getSerializableExtra("MemberAppraiseInfo");
			String img=apInfo.images;
			mDataList.get(mFromPos).setPicList(img);
			mDataList.get(mFromPos).content=apInfo.content;
			mDataList.get(mFromPos).s_uid=apInfo.s_uid;
			mDataList.get(mFromPos).s_truename=apInfo.s_truename;
			WeiboDailyDetailView view=mWeiboDailyDetailViewList.get(getIndex(mFromPos));
			view.updateData(mDataList.get(mFromPos));
			int sid =mDataList.get(mFromPos).getSid();
			if (!returnChangeSIDs.contains(sid)) {
				returnChangeSIDs.add(sid);
			}
		}else if(requestCode==Constants.REQUEST_CODE_FOR_FMI_COMMENT){
			// Only the edited text is copied back from the returned comment.
			FmiToDoComment todoCmt=(FmiToDoComment) data.getSerializableExtra("comment");
			mDataList.get(mFromPos).content=todoCmt.content;
			WeiboDailyDetailView view=mWeiboDailyDetailViewList.get(getIndex(mFromPos));
			view.updateData(mDataList.get(mFromPos));
			int sid =mDataList.get(mFromPos).getSid();
			if (!returnChangeSIDs.contains(sid)) {
				returnChangeSIDs.add(sid);
			}
		}else if(requestCode==Constants.REQUEST_CODE_LIFEALL){
			// A null life item cancels; otherwise the chosen item and date move the entry to
			// category 15 through setNoteToLife.
			CalenderItemBaseInfo info=(CalenderItemBaseInfo) data.getSerializableExtra("value");
			if(info==null)
				return;
			Date date=(Date) data.getSerializableExtra("eventdate");
			setNoteToLife(info,date);
		}else if (requestCode==Constants.REQUEST_CODE_EDIT_ACCOUNT){
			this.loadAccountData();
		}else if (requestCode==Constants.REQUESTCODE_FOR_COMMENTACTIVITY){
			mWeiboDailyDetailViewList.get(getIndex(mFromPos)).doRefreshListView();
			mRefresh=true;
		}else if (requestCode==Constants.REQUESTCODE_FOR_B52GROUPTASKPOOL){
			// A chosen task pool item is linked to this entry; a null item cancels.
			B52GroupItem item=(B52GroupItem) data.getSerializableExtra("item");
			if(item==null)
				return;
			linkTaskPool(item.id, item.category);
		}
	}
	/**
	 * Links the sid, captured before the request, to work taskID on the server; on success
	 * setWordTaskID updates the info text and permitLinkTaskPool.
	 */
	private void linkTaskPool(final int taskID,final int category){
		final int sid=mDataList.get(mFromPos).sid;
		new OAHttpTaskPool(){

			@Override
			public OAHttpTaskParam run() {
				RequestParams param=new RequestParams();
				
				param.add("sid", sid);
				param.add("workid", taskID);
				NetDataBaseEntity entity=MiniOAAPI.startRequest("b52/setworkrelation", param, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(entity);
			}
			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(getContext(), "正在关联...");
			};
			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam param=(OAHttpTaskParam) result;
				if(param.isSuc()){
				
					UIHelper.ToastMessage(getContext(), "关联成功");
					setWordTaskID(taskID, category);
				}else{
					UIHelper.ToastMessage(getContext(), param.error);
				}
			};
		}.execPool();
	}
	/**
	 * Moves the entry to category 15 linked to the chosen life item and date; success updates the
	 * entry fields, rebinds the view, reruns setUserState and records the sid.
	 */
	private void setNoteToLife(final CalenderItemBaseInfo info,final Date date){
		Statuses sts=mDataList.get(mFromPos);
		mModel.switchNoteLife(sts.sid, 15, date, info.id, new OnOAHttpTaskListener() {
			

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "保存成功");
				mDataList.get(mFromPos).category=15;
				mDataList.get(mFromPos).lifeid=info.id;
				mDataList.get(mFromPos).lifecontent=info.content;
				mDataList.get(mFromPos).eventdate=date;
				mWeiboDailyDetailViewList.get(getIndex(mFromPos)).updateData(mDataList.get(mFromPos));
				setUserState();
				
				int sid =mDataList.get(mFromPos).getSid();
				if (!returnChangeSIDs.contains(sid)) {
					returnChangeSIDs.add(sid);
				}
				
			}
			
			@Override
			public void OnStart() {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "正在保存...");
				
			}
			
			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, param.error);
			}
		});
	}
	/**
	 * Runs AsyncTaskSelect on the shared thread pool rather than the serial AsyncTask executor.
	 */
	private void setBBSTopic(int typeID,String selectName){
		(new AsyncTaskSelect(selectName,typeID)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR );
	}
	/**
	 * Binds data to the views for from-1, from and from+1 as asked; the view slots come from
	 * getIndex.
	 */
	private void preloadDetail(boolean p,boolean c,boolean n,int from){
		if(p){
			loadDetail(from-1);
		}
		if(c){
			loadDetail(from);
		}
		if(n){
			loadDetail(from+1);
		}
	}
	/**
	 * Positions past the end are ignored; an index error from the ring or the list is swallowed,
	 * leaving that slot as it was.
	 */
	private void loadDetail(int pos){
		if(pos>=mDataList.size())
			return;
		
		try{
		mWeiboDailyDetailViewList.get(getIndex(pos)).setData(mDataList.get(pos));
		}catch(IndexOutOfBoundsException e){
		}
	}
	/**
	 * Members below role 3 of a vip-4 team editing a category 4 entry go through the reply result
	 * path instead of the edit path.
	 */
	private boolean isEdit2Reply(){
		return  (mDataList.get(mFromPos).category == 4 &&
				getUsersInfoUtil().getTeam().cfg_vipteam == 4 && getUsersInfoUtil().getMember().role < 3);
	}

    public class OnClickDetailDel implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The dialog is kept in mGraspAlertDialog because delStatuses reports progress, errors
            // and success through it.
            mGraspAlertDialog = new GraspAlertDialog(WeiboDailyDetailActivity.this);
            mGraspAlertDialog.showWaringDialog("确定删除？", new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    delStatuses();
                }
            });
        }
    }

    /**
     * 编辑档案
     */
    private void editArchives() {
        // Opens the appraisal editor in edit mode with the entry's text, images and subject; the
        // result returns under REQUEST_CODE_MODIFY_MEMBER_APPRAISE.
        Statuses statuses = mDataList.get(mFromPos);

        Intent intent = new Intent(WeiboDailyDetailActivity.this,
                MemberAppraiseCreateActivity.class);

        PostTransmitModel postTM = new PostTransmitModel();
        postTM.isEdit = true;
        postTM.isUsePhotoBtn = true;
        postTM.isUseAtBtn = false;
        postTM.isUseTitleBtn = false;
        postTM.isUseMoreBtn = false;
        postTM.titleTypeName = StringUtils.IsNullOrEmpty(statuses.title) ? "简历档案" : statuses.title;
        postTM.contentHintText = "简历档案内容";
        postTM.content = statuses.content;
        postTM.setPicList(statuses.images);
        intent.putExtra("PostTransmitModel", postTM);

        MemberAppraiseInfo mai = new MemberAppraiseInfo();
        mai.content = statuses.content;
        mai.images = statuses.images;
        mai.sid = statuses.sid;
        mai.member = statuses.member;
        mai.s_uid = statuses.s_uid;
        mai.s_truename = statuses.s_truename;
        intent.putExtra("MemberAppraiseInfo", mai);
        intent.putExtra("appraisetype", statuses.type);
        startActivityForResult(intent, Constants.REQUEST_CODE_MODIFY_MEMBER_APPRAISE);
    }

    /**
     * 编辑记事
     */
    private void editTodoComment() {
        Statuses statuses = mDataList.get(mFromPos);

        Intent intent = new Intent(WeiboDailyDetailActivity.this,
                EditFmiCommentActivity.class);
        PostTransmitModel postTM = new PostTransmitModel();
        postTM.isUsePhotoBtn = false;
        postTM.isUseAtBtn = false;
        postTM.isUseTitleBtn = false;
        postTM.isUseMoreBtn = false;
        postTM.titleTypeName = "四定记事";
        postTM.title = "四定记事";
        postTM.isEdit = true;
        postTM.isReply = true;
        postTM.maxLength = 1000;
        postTM.contentHintText = statuses.content + "/记事";
        intent.putExtra("PostTransmitModel", postTM);

        FmiToDoComment entity = new FmiToDoComment();
        entity.content = statuses.content;
        entity.setImages(statuses.getImages());
        // The comment id is sent as the absolute value of sid.
        entity.id = Math.abs(statuses.sid);
        intent.putExtra("comment", entity);

        startActivityForResult(intent, Constants.REQUEST_CODE_FOR_FMI_COMMENT);
    }

    /**
     * 回复状态
     *
     * @param status  当前状态
     * @param sid     当前状态 id
     * @param askType 大于 0 时作为 askwg 传入，为 0 时带上原内容和图片
     */
    private void replayStatus(Statuses status, int sid, int askType) {
        String content = "";
        List<String> images = new ArrayList<>();
        if (askType == 0) {
            // parm wraps every value in single quotes, so backslashes and quotes inside the content
            // are escaped first, turning it's into it\'s.
            content = status.content.replace("\\", "\\\\").replace("'", "\\'");
            images = status.getThumbnail_pics();
        }
        String parm = "{goActivity:'PostActivityComment'" +
                ",mid:'" + getMid() + "',tid:'" + getTid() + "', statusid:" + sid + ",content:'" + content + "',thumbnail_pic:'"
                + ((images.size() >= 1) ? images.get(0) : "")
                + "',thumbnail_pic1:'" + ((images.size() >= 2) ? images.get(1) : "")
                + "',thumbnail_pic2:'" + ((images.size() >= 3) ? images.get(2) : "")
                + "',thumbnail_pic3:'" + ((images.size() >= 4) ? images.get(3) : "")
                + "',thumbnail_pic4:'" + ((images.size() >= 5) ? images.get(4) : "")
                + "',thumbnail_pic5:'" + ((images.size() >= 6) ? images.get(5) : "")
                + "',thumbnail_pic6:'" + ((images.size() >= 7) ? images.get(6) : "")
                + "',thumbnail_pic7:'" + ((images.size() >= 8) ? images.get(7) : "")
                + "',thumbnail_pic8:'" + ((images.size() >= 9) ? images.get(8) : "")
                + "'," + " category:0 }";

        Intent intent = new Intent(WeiboDailyDetailActivity.this, PostActivity.class);
        intent.putExtra("parm", parm);
        if (askType > 0) {
            intent.putExtra("askwg", askType);
        }
        // The parent's category and topic travel with the reply.
        intent.putExtra("parentcategory", status.category);
        intent.putExtra("parenttopicid", status.topicid);

        // 分类为 4 且成员具有视频权限时才允许发视频
        boolean postvideo = status.category == 4 && getUsersInfoUtil().getMember().postvideo == 1;
        intent.putExtra("postvideo", postvideo);

        // The reply returns as REQUESTCODE_FOR_WEIBODAILY_MESSAGE, which reloads comments and
        // raises replycount.
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_WEIBODAILY_MESSAGE);
    }

    /**
     * 回复档案
     */
    private void replayArchives() {
        // Replies through the appraisal editor with this entry as parent; the result is handled
        // like any other reply.
        Statuses statuses = mDataList.get(mFromPos);

        Intent intent = new Intent(mContext, MemberAppraiseCreateActivity.class);

        PostTransmitModel ptm = new PostTransmitModel();
        ptm.isUsePhotoBtn = true;
        ptm.isUseAtBtn = false;
        ptm.isUseTitleBtn = false;
        ptm.isUseMoreBtn = false;
        ptm.title = "发表留言";
        ptm.contentHintText = "留言内容";
        ptm.isReply = true;
        ptm.parentId = statuses.sid;
        ptm.content = statuses.content;
        ptm.setPicList(statuses.images);
        intent.putExtra("PostTransmitModel", ptm);

        MemberAppraiseInfo mai = new MemberAppraiseInfo();
        mai.content = statuses.content;
        mai.images = statuses.images;
        mai.sid = statuses.sid;
        mai.member = statuses.member;
        intent.putExtra("MemberAppraiseInfo", mai);
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_WEIBODAILY_MESSAGE);
    }

    /**
     * 显示几定设置列表
     */
    private void showPopJishi() {
        // Topic pop for categories 10 and 15: choosing a topic saves it through setJishiTopic, and
        // copy and delete reuse the common handlers.
        final Statuses data = mDataList.get(mFromPos);
        JishiStatusPop jsp = new JishiStatusPop(this);
        jsp.setMaxMenuColNum(2);
        jsp.setCheckTopicId(data.topicid);
        jsp.setOnTopicIdChangedListener(new JishiStatusPop.OnTopicIdChangedListener() {
            @Override
            public void OnChange(int topicId, String topicName) {
                setJishiTopic(topicId, topicName, mFromPos);
            }
        });
        jsp.addMenu("复制", R.drawable.jishi_copy, new View.OnClickListener() {//复制
            @Override
            public void onClick(View v) {
                FuncUtil.copyStatuses2Clipboard(WeiboDailyDetailActivity.this, data);
            }
        });
        jsp.addMenu("删除", R.drawable.jishi_del, new OnClickDetailDel());//删除
        jsp.show();
    }

    /**
     * 几定设置
     */
    private void setJishiTopic(final int topicid, final String topicname, final int pos) {
        // pos is captured so the update lands on the entry that was open when the topic was
        // chosen.
        Statuses data = mDataList.get(pos);
        final int sid = data.sid;
        final int category = data.category;

        new OAHttpTask() {

            @Override
            public OAHttpTaskParam run() {

                RequestParams params = new RequestParams();
                params.add("sid", Math.abs(sid));
                params.add("topicid", topicid);
                params.add("category", category);

                NetDataBaseEntity dataBaseEntity =
                        MiniOAAPI.startRequest("person/setnotetopic", params, NetDataBaseEntity.class);
                // A missing response becomes a network error and a failed one carries the server's
                // error; onPostExecute tells them apart by state.
                if (dataBaseEntity == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                } else if (!dataBaseEntity.isSuc()) {
                    return OAHttpTaskParam.CreateErrorParam(dataBaseEntity.error);
                }
                return new OAHttpTaskParam();
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "正在保存...");
            }

            @Override
            protected void onPostExecute(Object o) {
                OAHttpTaskParam result = (OAHttpTaskParam) o;
                if (result.state == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(WeiboDailyDetailActivity.this, result.error);
                } else {
                    UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "保存成功");
                    mDataList.get(pos).topicid = topicid;
                    mDataList.get(pos).topicname = (topicid == 0) ? "" : topicname;//topicid 为 0 时清空主题名称
                    setTitle();

                    int sid = mDataList.get(pos).sid;
                    if (!returnChangeSIDs.contains(sid)) {
                        returnChangeSIDs.add(sid);
                    }
                }
            }
        }.exec();
    }

    /**
     * 设置重要
     */
    private JSON editDetailImport(final int importType) {
        // Saves important (1) or not (0) through the best-state call; success writes isbest and
        // returnBestIDS, the same fields editDetailBest uses, and the method returns null.
        final int pos = mFromPos;
        final int sid = mDataList.get(pos).getSid();

        mModel.setWeiboBestState(importType, sid, new OnOAHttpTaskListener() {
            @Override
            public void OnError(OAHttpTaskParam result) {
                UIHelper.ToastMessage(WeiboDailyDetailActivity.this, result.error);
            }

            @Override
            public void onSuccess(OAHttpTaskParam result) {
                mDataList.get(pos).setIsbest(importType);

                String msg = "";
                switch (importType) {
                    case 0:
                        msg = "取消成功";
                        break;
                    case 1:
                        msg = "设置重要成功";
                        break;
                }
                returnBestIDS.put(sid, importType);
                // Menu and view are refreshed only when the changed sid is still on screen.
                if (sid == mDataList.get(mFromPos).getSid()) {
                    permitImportant = importType;
                    mWeiboDailyDetailViewList.get(getIndex(pos)).updateData(mDataList.get(pos));
                    setMoreLayoutVisible();
                }
                UIHelper.ToastMessage(WeiboDailyDetailActivity.this, msg);
            }
        });
        return null;
    }

    /**  合并 ------------------------------------------------------------------ */

    private void mergeLinkData(int sid) {
        // Needs mGraspAlertDialog from OnClickDetailSetMerge. Success marks the entry and view as
        // merged, records it in returnMergeIDS and the local relation table, clears the shown
        // relations and refetches them through getBBSInfo.
        HashMap<String, String> map = new HashMap<>();
        map.put("sid", "" + sid);
        map.put("flag", "1");
        NetRequest.startRequest("statuses/setmerge", map, new ResponseCallBack() {
            @Override
            public void onLoading() {
                mGraspAlertDialog.showProgressDialog("正在合并...");
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.i("HMY", "设置合并 result = " + result);
                WeiboDailyDetailView view = mWeiboDailyDetailViewList.get(getIndex(mFromPos));

                view.setMergeFlag(1);
                mDataList.get(mFromPos).mergeStatus = 1;

                returnMergeIDS.put(mDataList.get(mFromPos).sid, 1);
                SetLinkBBSDbHelper.updateRelationstatus(WeiboDailyDetailActivity.this, mDataList.get(mFromPos).sid, 1);
                view.clearLinkAndMergeData();
                getBBSInfo();
                mRefresh = true;
                mGraspAlertDialog.showSuccessDialog("合并成功");
            }

            @Override
            public void onError(NetError error) {
                Log.i("HMY", "合并 error = " + error.message);
                ToastUtils.showMessage(mContext, "合并失败");
                mGraspAlertDialog.showErrorDialog("合并失败", error.message);
            }
        });
    }

    private void cancelMergeData(int sid) {
        // Same steps as mergeLinkData with flag 0, marking the entry unmerged.
        HashMap<String, String> map = new HashMap<>();
        map.put("sid", "" + sid);
        map.put("flag", "0");
        NetRequest.startRequest("statuses/setmerge", map, new ResponseCallBack() {
            @Override
            public void onLoading() {
                mGraspAlertDialog.showProgressDialog("正在取消...");
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.i("HMY", "取消合并 result = " + result);

                WeiboDailyDetailView view = mWeiboDailyDetailViewList.get(getIndex(mFromPos));
                view.setMergeFlag(0);
                mDataList.get(mFromPos).mergeStatus = 0;
                returnMergeIDS.put(mDataList.get(mFromPos).sid, 0);
                view.clearLinkAndMergeData();
                getBBSInfo();
                mRefresh = true;
                SetLinkBBSDbHelper.updateRelationstatus(WeiboDailyDetailActivity.this, mDataList.get(mFromPos).sid, 0);
                mGraspAlertDialog.showSuccessDialog("取消成功");
            }

            @Override
            public void onError(NetError error) {
                mGraspAlertDialog.showErrorDialog("取消失败", error.message);
            }
        });
    }

    /**
     * 设置生活
     */
    private void setLifeToNote() {
        // Moves the entry back to category 10 with no life item; success updates the entry, view
        // and footer and records the sid.
        Statuses statuses = mDataList.get(mFromPos);
        mModel.switchNoteLife(statuses.sid, 10, null, 0, new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "正在保存...");
            }

            @Override
            public void OnError(OAHttpTaskParam result) {
                UIHelper.ToastMessage(WeiboDailyDetailActivity.this, result.error);
            }

            @Override
            public void onSuccess(OAHttpTaskParam result) {
                UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "保存成功");
                mDataList.get(mFromPos).category = 10;
                mWeiboDailyDetailViewList.get(getIndex(mFromPos)).updateData(mDataList.get(mFromPos));
                setUserState();

                int sid = mDataList.get(mFromPos).getSid();
                if (!returnChangeSIDs.contains(sid)) {
                    returnChangeSIDs.add(sid);
                }
            }
        });
    }

	/**
	 * Finish toggle in the more-menu for category 4 in a KeFu team when topping is allowed.
	 */
	protected boolean getMoreLayoutFinishBtnEnable() {
		return mDataList.get(mFromPos).category == 4 && FuncUtil.isKeFuTeamOfCurrentTeam() && permitTop > -10;
	}

	/**
	 * Deletes the entry on screen. On success its sid goes to returnDelSIDs and is removed from
	 * the other change collections, so the caller sees only the delete.
	 */
	private void delStatuses() {

		mModel.delStatuses(mDataList.get(mFromPos), new OnOAHttpTaskListener() {
			public void OnStart() {
				mGraspAlertDialog.showProgressDialog("正在删除...");
			}

			public void OnError(OAHttpTaskParam task) {
				mGraspAlertDialog.showErrorDialog("删除失败", task.error);
			}

			public void onSuccess(OAHttpTaskParam result) {
				Integer sid = mDataList.get(mFromPos).sid;
				// sid is an Integer, so List.remove(sid) removes that value rather than an index.
				returnDelSIDs.add(sid);
				if (returnChangeSIDs.indexOf(sid) > -1) {
					returnChangeSIDs.remove(sid);
				}

				if (returnTopSIDs.indexOf(sid) > -1) {
					returnTopSIDs.remove(sid);
				}

				if (returnBottomSIDs.indexOf(sid) > -1) {
					returnBottomSIDs.remove(sid);
				}

				if (returnDelTopSIDs.indexOf(sid) > -1) {
					returnDelTopSIDs.remove(sid);
				}

				if (returnRelationsSIDs.indexOf(sid) > -1) {
					returnRelationsSIDs.remove(sid);
				}

				if (returnAppraises.indexOf(sid) > -1) {
					returnAppraises.remove(sid);
				}

				if (returnMergeIDS.containsKey(sid)) {
					returnMergeIDS.remove(sid);
				}

				if (returnRedFileIDS.containsKey(sid)) {
					returnRedFileIDS.remove(sid);
				}

				mRefresh = true;
				if (mDataList.size() == 1) {
					mGraspAlertDialog.dismiss();
					finish();
				} else {
					// Stays on the same index unless the last entry was deleted. Example: with 4
					// entries, deleting index 3 shows index 2; deleting index 1 shows the entry
					// that moved into index 1.
					int delPos = mFromPos;
					if (mFromPos == mDataList.size() - 1) {
						mFromPos--;
					}
					final int gotoPos = mFromPos;
					mDataList.remove(delPos);
					// A new adapter makes the pager rebuild every page from the shortened list.
					myPagerAdapter = new MyPagerAdapter();
					mViewPager.setAdapter(myPagerAdapter);
					mFromPos = gotoPos;

					mViewPager.setCurrentItem(gotoPos, false);

					isMovePre = false;
					boolean loadNextView = getIsLoadNextView(gotoPos);
					isMovePre = true;
					boolean loadPreView = getIsLoadPreView(gotoPos);
					preloadDetail(loadPreView, true, loadNextView, gotoPos);

					setUserState();

					// At either end, more neighbours are requested.
					if (gotoPos == 0) {
						loadPreDailyData();
					} else if (gotoPos == mDataList.size() - 1) {
						loadNextDailyData();
					}
					mGraspAlertDialog.showSuccessDialog("删除成功");
				}
			}
		});
	}

	/**
	 * flag 2 blocks replies and 0 allows them; success updates the comment button, rebinds the
	 * view and records the sid.
	 */
	private void setPrivate(final int sid, final int flag) {
		mModel.setBBSPrivate(sid, flag, new OnOAHttpTaskListener() {
			public void OnError(OAHttpTaskParam task) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, task.error);
			}

			public void onSuccess(OAHttpTaskParam result) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "设置成功");
				mDataList.get(mFromPos).isprivate = flag;
				setCommentVisible();
				mWeiboDailyDetailViewList.get(getIndex(mFromPos)).setData(mDataList.get(mFromPos));
				if (!returnChangeSIDs.contains(sid)) {
					returnChangeSIDs.add(sid);
				}
			}
		});
	}

	/**
	 * Builds the grid menu from the permit* flags plus live state from the current view (link and
	 * merge ids, share state); each handler reads the entry at mFromPos when tapped.
	 */
	private void showPopStyleDialog() {
		PopStyleDialog dialog = new PopStyleDialog(this);
		if (permitSetTopic) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_import, "设置推荐", new OnClickDetailSetTopic());
		}
		// permitBest 0 offers both set-best and set-weak; 1 offers only cancel-best and 2 only
		// cancel-weak.
		if (permitBest > -1) {
			if (permitBest == 0 || permitBest == 1) {
				dialog.addGridItem(R.drawable.menu_grid_img_selector_best, permitBest == 0 ? "设置精华" : "取消精华", new OnClickDetailBest(1));
			}

			if (permitBest == 0 || permitBest == 2) {
				dialog.addGridItem(R.drawable.menu_grid_img_selector_weak, permitBest == 0 ? "设置淡化" : "取消淡化", new OnClickDetailBest(2));
			}

		}

		if (permitImportant > -1) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_importz, permitImportant == 0 ? "设置重要" : "取消重要", new OnClickDetailBest(3));
		}

		WeiboDailyDetailView weiboDailyDetailView = mWeiboDailyDetailViewList.get(getIndex(mFromPos));

		int relationSize = weiboDailyDetailView.getLinkIds().size();
		int mergeSize = weiboDailyDetailView.getMergeIds().size();

		// Linking is offered only while nothing is merged.
		if (permitSetLinkBBs == 1 && (mergeSize == 0)) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_link, "设置关联", new OnClickDetailSetLink());
		}

		// With links or merges present, an existing merge can be cancelled, and links can be
		// merged only when permitSetMergeBBs is 1.
		if (isCanOperationMerge() && (relationSize > 0 || mergeSize > 0)) {
			if (mergeSize > 0) {
				dialog.addGridItem(R.drawable.menu_grid_img_selector_merge, "取消合并", new OnClickDetailSetMerge());
			} else if (permitSetMergeBBs == 1) {
				dialog.addGridItem(R.drawable.menu_grid_img_selector_merge, "合并关联", new OnClickDetailSetMerge());
			}
		}

		if (permitRedFile != -1) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_red, permitRedFile == 0 ? "设置红头" : "取消红头", new OnClickRedFile());
		}

		if (getFavoriteVisibleInMoreMenu()) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_favorite, favoriteState == 0 ? "收藏" : "取消收藏", new OnClickDetailFavorite());
		}

		if (permitSetLearn == 1) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_favorite, permitSetLearn == 0 ? "设置作业" : "取消作业", new OnClickDetailRecommend());
		}

		if (attentionState == 1) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_attention, attentionState == 0 ? "关注" : "取消关注", new OnClickDetailAttention());
		}
		if (permitShareToBBS) {
			boolean shared = mWeiboDailyDetailViewList.get(getIndex(mFromPos)).getShareBBSState();
			dialog.addGridItem(R.drawable.menu_grid_img_selector_forword, shared ? "已转发贴" : "转到发贴", new OnClickDetailShareToBBS(shared));
		}

		// permitTop above -10 means topping is allowed; 1 offers cancel, 0 or -1 offers top.
		if (permitTop > -10) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_top, permitTop != 1 ? "置顶" : "取消置顶", new OnClickDetailTop("settop"));
		}

		// -1 means finished, so the item then offers cancel.
		if (getMoreLayoutFinishBtnEnable()) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_finish, permitTop != -1 ? "完成" : "取消完成", new OnClickDetailTop("setbottom"));
		}

		// isprivate 2 blocks replies (see getCommentEnable), so the item offers to allow or forbid
		// them accordingly.
		if (lockbbs) {
			int isprivate = mDataList.get(mFromPos).isprivate;
			dialog.addGridItem(isprivate == 2 ? R.drawable.menu_grid_img_selector_yxhf : R.drawable.menu_grid_img_selector_jzhf, isprivate == 2 ? "允许回复" : "禁止回复", new OnClickPrivateBBS());
		}

		if (permitLinkTaskPool > -1) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_link, permitLinkTaskPool == 0 ? "关联作业库" : "已关联作业库", new OnClickDetailSetLinkTaskPool());
		}

		if (permitNoteLifeSwitch == 1) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_link, mDataList.get(mFromPos).category == 15 ? "转日记" : "关联年历", new OnNoteLifeSwitchClickListener());
		}

		if (permitDel) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_del, "删除", new OnClickDetailDel());
		}

		if (permitShare == 1) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_forword, "转发", new OnClickDetailShare());
		}

		if (setVoitePublicResultState > -1) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_vote, setVoitePublicResultState == 0 ? "公开结果" : "隐藏结果", new OnClickVote());
		}

		if (permitCopyBBS) {
			dialog.addGridItem(R.drawable.menu_grid_img_selector_copy, "复制", new View.OnClickListener() {
				public void onClick(View v) {
					FuncUtil.copyStatuses2Clipboard(WeiboDailyDetailActivity.this, mDataList.get(mFromPos));
				}
			});
		}

		dialog.show();
	}

	/**
	 * Merge needs an own-team or person entry outside learning tasks, and the author or an admin
	 * (role 3 or more).
	 */
	private boolean isCanOperationMerge() {
		if (!isAllowAction())
			return false;
		Statuses log = mDataList.get(mFromPos);
		if (log.topicid == Constants.TOPIC_LEARNTASK) {
			return false;
		} else {
			return log.member.uid == getUsersInfoUtil().getUserInfo().uid || getUsersInfoUtil().getMember().role >= 3;
		}
	}

	/**
	 * Tag "settop" toggles istop between 1 and 0; any other tag ("setbottom") toggles between -1
	 * and 0. Example: permitTop 0 with settop sends 1; permitTop -1 with setbottom sends 0.
	 */
	class OnClickDetailTop implements View.OnClickListener {
		String tag;
		int topstatus = 0;

		public OnClickDetailTop(String stag) {
			tag = stag;
		}

		@Override
		public void onClick(View v) {
			if (tag.endsWith("settop")) {
				topstatus = permitTop != 1 ? 1 : 0;
			} else {
				topstatus = permitTop != -1 ? -1 : 0;
			}
			editDetailTop(topstatus);
		}
	}

	/**
	 * Disables the button until a reply re-enables it, then removes (type 1) when favoriteState is
	 * 1 and adds (type 0) otherwise.
	 */
	class OnClickDetailFavorite implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mDetailFavoriteLayout.setEnabled(false);
			statuesFavoriteState(favoriteState == 1 ? 1 : 0);
		}
	}

	/**
	 * Disables the button until the reply; follows (1) unless already followed, else unfollows
	 * (0).
	 */
	class OnClickDetailAttention implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			mDetailAttentionLayout.setEnabled(false);
			attentionTeamMember(attentionState != 1 ? 1 : 0);
		}
	}

	class OnClickDetailSetTopic implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the topic picker preselected with the current topic; its result returns as
			// FOR_SELECT.
			Intent it = new Intent(WeiboDailyDetailActivity.this, SelectTopicActivity.class);
			it.putExtra("defaultSelect", mDataList.get(mFromPos).topicid);
			it.putExtra("action", 1);
			startActivityForResult(it, FOR_SELECT);
		}
	}

	private View getCutLine() {
		View ret = new View(this);
		ret.setBackgroundResource(R.color.pop_menu_cutline);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		ret.setLayoutParams(lp);
		return ret;
	}

	// Detail views are reused in a ring of MAX_VIEW_COUNT slots
	protected int getIndex(int pos) {
		// With 3 views, positions 0, 3 and 6 share slot 0 and position 4 maps to slot 1. Java's %
		// keeps the sign, so pos must not be negative.
		return pos % MAX_VIEW_COUNT;
	}

	private boolean getIsLoadPreView(int pos) {
		// True only while moving backwards and not at the first entry.
		return isMovePre && pos > 0;
	}

	private boolean getIsLoadNextView(int pos) {
		// True only while moving forwards and not at the adapter's last page.
		return !isMovePre && pos < myPagerAdapter.getCount() - 1;
	}

	/**
	 * Runs on requestNet's worker thread: asks for entries next to the one at mFromPos in the
	 * direction from "forword" and refills the shared mAddDataList, which MyHandle drains on the
	 * main thread. It returns only a summary with size, type (the direction) and ini (1 while
	 * isIniLoadDetail). A null response gives size 0 but leaves the direction flags set.
	 */
	public JSON getDailyList() {
		int forward = dailySearchPars.getInt("forword");
		Statuses lastLog = mDataList.get(mFromPos);
		JSON jsonLog = MiniOAAPI.Status_Near_ReportList(lastLog.getMember().getMid(), lastLog.getMember().getUid(), lastLog.getCategory(), lastLog.getSid(), lastLog.getEventdate(), forward, 1, false);
		if (jsonLog == null) {
			mAddDataList.clear();
			JSON json_result = new JSON();
			json_result.addInt("size", mAddDataList.size());
			json_result.addInt("type", forward);
			json_result.addInt("ini", isIniLoadDetail ? 1 : 0);
			return json_result;
		}
		List<JSON> jsonLogList = jsonLog.getList("statuses");
		mAddDataList.clear();
		if (forward == 1) {
			for (int i = 0; i < jsonLogList.size(); i++) {
				Statuses statuses = new Statuses(jsonLogList.get(i));
				mAddDataList.add(statuses);
			}
		} else {
			// Backward results are stored in reverse because MyHandle prepends the whole block;
			// the entry the server lists first ends up next to the current one.
			for (int i = jsonLogList.size() - 1; i >= 0; i--) {
				Statuses statuses = new Statuses(jsonLogList.get(i));
				mAddDataList.add(statuses);
			}
		}
		// An empty direction is marked exhausted so it is not requested again.
		if (mAddDataList.size() == 0) {
			if (forward == 1) {
				loadDetailNext = false;// 后置视图更新完毕
			} else {
				loadDetailPre = false;// 前置视图更新完毕
			}
		}
		JSON json_result = new JSON();
		json_result.addInt("size", mAddDataList.size());
		json_result.addInt("type", forward);
		json_result.addInt("ini", isIniLoadDetail ? 1 : 0);
		return json_result;
	}

	private void attentionTeamMemberState() {
		final Statuses statuses = mDataList.get(mFromPos);
		int mid = statuses.getMember().getUid();
		mModel.attentionTeamMemberState(mid, new OnOAHttpTaskListener() {

			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,
						param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				mDetailAttentionLayout.setEnabled(true);
				boolean attentionState = (Boolean) param.obj;
				handleGewwtAttentionState(attentionState);
				setMoreLayoutVisible();
			}
		});
	}

	/**
	 * Sends a like for the current sid and returns null. Success sets the button to 已 赞, raises
	 * replycount by one and reloads the comment list with the own-item animation.
	 */
	private JSON doILike() {
		int sid = mDataList.get(mFromPos).getSid();
		mModel.doILike(sid, new OnOAHttpTaskListener() {

			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,
						param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "已 赞");
				mDetailLikeLayout.setEnabled(true);
				mDetailLikeBtn.setText("已 赞");

				int count = mDataList.get(mFromPos).getReplycount();
				mDataList.get(mFromPos).setReplycount(++count);

				WeiboDailyDetailView tView = mWeiboDailyDetailViewList
						.get(getIndex(mFromPos));
				tView.setPlayAniForMyself(true);
				tView.doRefreshListView();
				setMoreLayoutVisible();
			}
		});
		return null;
	}

	/**
	 * Fetches the single entry for loadSID. On success it is inserted at index 0 (mFromPos is
	 * still 0), becomes mDetailStatuses, is bound and selected; setUserState builds the footer and
	 * loadPreDailyData runs again, now with a non-empty list.
	 */
	private void loadBBSDetail() {
		mModel.loadWeiboDetail(loadSID, new OnOAHttpTaskListener() {

			@Override
			public void OnError(OAHttpTaskParam param) {
				mProgressBar.setVisibility(View.GONE);
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,
						param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				mProgressBar.setVisibility(View.GONE);
				mDetailFooterView.setVisibility(mDetailFooterViewVisible);
				JSON data = param.data;
				Statuses nS = new Statuses(data);
				mDataList.add(0, nS);
				mDetailStatuses = nS;
				myPagerAdapter.notifyDataSetChanged();
				mWeiboDailyDetailViewList.get(getIndex(mFromPos)).setData(
						mDataList.get(mFromPos));
				mViewPager.setCurrentItem(mFromPos, false);
				// iniView ran before the entry was known, so a non-category-2 entry gets the exit
				// gesture here.
				if (nS.category != 2)
					addGestureExit();
				setUserState();
				loadPreDailyData();
			}
		});
	}

	/**
	 * Only categories 4 and 2 have extra info, with inblock 1 for category 2. Replies for a sid no
	 * longer at mFromPos are dropped, except the currentb52 block, stored in mB52ReplyInfo for
	 * OnClickDetailComent.
	 */
	private void getBBSInfo() {
		int category = mDataList.get(mFromPos).category;
		if (category != 4 && category != 2)
			return;

		final int sid = mDataList.get(mFromPos).sid;
		int inblock = 0;
		if (category == 2)
			inblock = 1;
		int mid = getMid();
		int tid = getTid();
		mModel.getWeiboInfo(sid, inblock, mid, tid, new OnOAHttpTaskListener() {

			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,
						param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				JSON wJson = param.data;
				if (sid == mDataList.get(mFromPos).getSid()) {
					handleBBSInfoData(wJson);
					setMoreLayoutVisible();
				}
				mB52ReplyInfo = wJson.getJSON("currentb52");
			}

			@Override
			public void onProgressUpdate(Object values) {
				// Vote data arrives as progress before onSuccess; only the owner (same mid) gets a
				// vote toggle state, everyone else -1.
				if (sid != mDataList.get(mFromPos).getSid())
					return;
				OAHttpTaskParam data = (OAHttpTaskParam) values;
				WeiboDailyDetailView tView = mWeiboDailyDetailViewList
						.get(getIndex(mFromPos));
				VoteDataModel voteDataModel = (VoteDataModel) data.obj;
				tView.setVoteData(voteDataModel, (ArrayList) data.tag);
				int currentMid = mDataList.get(mFromPos).member.mid;
				boolean isSelf = currentMid == getUsersInfoUtil().getMember().mid;
				if (isSelf) {
					setVoitePublicResultState = voteDataModel.publicresults;
				} else {
					setVoitePublicResultState = -1;
				}
			}
		});
	}

	/**
	 * Sets style flag 1 or 0 for the current sid. pos is captured so the list element updated is
	 * the one clicked, while the menu state and view refresh only if that sid is still on screen;
	 * every success is recorded in returnRedFileIDS.
	 */
	private void editRedFileFlag(final int flag) {
		int sid = mDataList.get(mFromPos).sid;
		int pos = mFromPos;
		mModel.setWeiboStyle(flag, sid, new OnOAHttpTaskListener(){

			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,
						param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				mDataList.get(pos).style = flag;
				String msg = "";
				switch (flag) {
				case 0:
					msg = "取消成功";
					break;
				case 1:
					msg = "设置成功";
					break;
				}
				int now_sid = (mDataList.get(mFromPos)).getSid();
				if (sid == now_sid) {
					permitRedFile = flag;
					WeiboDailyDetailView tView = mWeiboDailyDetailViewList
							.get(getIndex(mFromPos));
					tView.updateData(mDataList.get(mFromPos));
					setMoreLayoutVisible();
				}
				returnRedFileIDS.put(sid, flag);
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, msg);
			}
		});
	}

	private boolean isFromFavoriteFragment() {
		return getIntent().getBooleanExtra("fromfavorite", false);
	}

	// type: 0 收藏，1 取消收藏，2 查询当前用户是否已收藏
	private void statuesFavoriteState(final int type) {
		// sPos and csid are captured before the request; a success re-enables the button, but its
		// text and icon change only while csid is still on screen.
		final int sPos = mFromPos;
		int currentMid = getMid();
		final int csid = mDataList.get(sPos).getSid();
		final int tid = getTid();
		mModel.statuesFavorite(tid, currentMid, csid, type,
				new OnOAHttpTaskListener() {

					@Override
					public void OnError(OAHttpTaskParam param) {
						UIHelper.ToastMessage(WeiboDailyDetailActivity.this,
								param.error, Toast.LENGTH_LONG);
					}

					@Override
					public void onSuccess(OAHttpTaskParam param) {
						super.onSuccess(param);
						switch (type) {
						case 0:
							mDetailFavoriteLayout.setEnabled(true);
							if ((mDataList.get(mFromPos)).getSid() == csid) {
								controlPage();
							}
							UIHelper.ToastMessage(
									WeiboDailyDetailActivity.this, "收藏成功");
							break;
						case 1:
							mDetailFavoriteLayout.setEnabled(true);
							if ((mDataList.get(mFromPos)).getSid() == csid) {
								controlPage();
							}
							UIHelper.ToastMessage(
									WeiboDailyDetailActivity.this, "取消收藏成功");
							break;
						case 2:
							mDetailFavoriteLayout.setEnabled(true);
							List<?> fList = param.data
									.getList("list");
							int coutCount = fList.size();
							if ((mDataList.get(mFromPos)).getSid() == csid) {
								handleGetFavoriteState(coutCount);
							}
							break;
						}
						if (type != 2) {
							favoriteAction = true;
						}
					}

					private void controlPage() {
						Drawable drawable = null;
						String text = "";
						int isFavorite = 0;
						int countOffset = 0;

						// Flips favoriteState, the button's tag, text and icon, and shifts the
						// view's favorite count by +1 on add or -1 on remove; a type-2 query never
						// reaches this.
						if (type == 1) {
							favoriteState = 0;
							countOffset = -1;
							isFavorite = 0;
							text = "收 藏";
							getFavoriteVisibleInMoreMenu();
							drawable = getResources().getDrawable(
									R.drawable.favorite);
						} else if (type == 0) {
							favoriteState = 1;
							isFavorite = 1;
							countOffset = 1;
							text = "取消收藏";
							drawable = getResources().getDrawable(
									R.drawable.favorite_ed);
						}

						mDetailFavoriteLayout.setTag(isFavorite == 1);
						mDetailFavoriteBtn.setText(text);
						mDetailFavoriteBtn
								.setCompoundDrawablesRelativeWithIntrinsicBounds(
										null, drawable, null, null);
						mWeiboDailyDetailViewList.get(getIndex(mFromPos))
								.updateFavoriteCount(countOffset);
						setMoreLayoutVisible();
					}

				});
	}

	/**
	 * Follows (1) or unfollows (0) the author's uid. On success the footer button is hidden while
	 * followed, its text and icon switched, the local attention table updated with the mid
	 * returned in param.tag, and the more-menu recomputed.
	 */
	private void attentionTeamMember(final int type) {
		Statuses statuses = mDataList.get(mFromPos);
		int mid = statuses.getMember().getUid();
		mModel.attentionTeamMember(type, mid, new OnOAHttpTaskListener() {

			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,
						param.error);
				mDetailAttentionLayout.setEnabled(true);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				int currentMid = (Integer) param.tag;
				attentionState = type;
				mDetailAttentionLayout.setEnabled(true);
				mDetailAttentionLayout.setVisibility(type == 1 ? View.GONE
						: View.VISIBLE);
				mDetailAttentionLayout.setTag(type == 1);
				String attentionTitle = (type == 1 ? "取消关注"
						: "关 注");
				mDetailAttentionBtn.setText(attentionTitle);
				Drawable drawable = getResources().getDrawable(
						(type == 1 ? R.drawable.attention_ed
								: R.drawable.attention));
				mDetailAttentionBtn
						.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
								drawable, null, null);
				if (type == 1) {
					DbHelper.insertAttention(WeiboDailyDetailActivity.this,
							getUsersInfoUtil().getTeam().tid,
							getUsersInfoUtil().getMember().getUid(),
							currentMid);
				} else {
					DbHelper.deleteAttention(WeiboDailyDetailActivity.this,
							getUsersInfoUtil().getMember().getUid(),
							getUsersInfoUtil().getTeam().tid, currentMid);
				}
				setMoreLayoutVisible();
				String msg = type == 1 ? "关注成功" : "取消关注成功";
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, msg);
			}
		});
	}

	/**
	 * Sends istop state for the current sid. On success the entry's istop is set and the sid kept
	 * in exactly one of returnTopSIDs (1), returnDelTopSIDs (0) or returnBottomSIDs (-1).
	 */
	private void editDetailTop(final int state) {
		int pos = mFromPos;
		final int sid = mDataList.get(pos).getSid();
		mModel.setWeiboTopState(state, sid, new OnOAHttpTaskListener() {

			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,
						param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				mDataList.get(pos).setIstop(state);
				String msg = "";

				switch (state) {
				case 0:// 取消置顶
					if (!returnDelTopSIDs.contains(sid)) {
						returnDelTopSIDs.add(sid);
					}
					if (returnTopSIDs.contains(sid)) {
						// remove(indexOf(sid)) removes by position; calling remove with the int
						// sid itself would treat it as an index.
						returnTopSIDs.remove(returnTopSIDs.indexOf(sid));
					}
					if (returnBottomSIDs.contains(sid)) {
						returnBottomSIDs.remove(returnBottomSIDs.indexOf(sid));
					}
					msg = "取消成功";
					break;
				case 1:// 置顶
					if (!returnTopSIDs.contains(sid)) {
						returnTopSIDs.add(sid);
					}
					if (returnDelTopSIDs.contains(sid)) {
						returnDelTopSIDs.remove(returnDelTopSIDs.indexOf(sid));
					}
					if (returnBottomSIDs.contains(sid)) {
						returnBottomSIDs.remove(returnBottomSIDs.indexOf(sid));
					}
					msg = "置顶成功";
					break;
				case -1:// 设为结项
					if (!returnBottomSIDs.contains(sid)) {
						returnBottomSIDs.add(sid);
					}
					if (returnDelTopSIDs.contains(sid)) {
						returnDelTopSIDs.remove(returnDelTopSIDs.indexOf(sid));
					}
					if (returnTopSIDs.contains(sid)) {
						returnTopSIDs.remove(returnTopSIDs.indexOf(sid));
					}
					mDetailFinishLayout.setVisibility(View.GONE);
					msg = "设置成功";
					break;
				}

				// Footer, finish button and view refresh only if the changed sid is still on
				// screen.
				if (sid == mDataList.get(mFromPos).sid) {
					permitTop = state;
					WeiboDailyDetailView tView = mWeiboDailyDetailViewList
							.get(getIndex(pos));
					tView.updateData(mDataList.get(pos));
					setMoreLayoutVisible();
					setFinishBtnVisible();
				}
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, msg);
			}
		});
	}

	 protected int getMainViewRes() {
	  	return R.layout.activity_weibo_daily_detail;
	  }	     

	  private void loadAccountData() {
	   
	 }

	 class OnClickDetailSetLinkTaskPool implements View.OnClickListener
	{   
	    public void onClick(View v)
	    {
	    	// Opens the task pool in choose mode; a positive permitLinkTaskPool preselects the
	    	// linked item, and the choice returns as REQUESTCODE_FOR_B52GROUPTASKPOOL.
	    	Intent intent = new Intent(getContext(),B52TaskPoolActivity.class);
   		    intent.putExtra("action", B52TaskPoolActivity.ActionType_CHOOSE);
   		    
   		    if(permitLinkTaskPool > 0)
   		    {
   		    	B52GroupItem item = new B52GroupItem();
   		    	item.id = permitLinkTaskPool;
   		    	intent.putExtra("check", item);
   		    	
   		    }
   		    
   		 startActivityForResult(intent, Constants.REQUESTCODE_FOR_B52GROUPTASKPOOL);
	    }
	}
	
	 /**
	  * Saves isbest 0, 1 or 2 for the sid at the clicked position and returns null. Success
	  * records the state in returnBestIDS, shared with editDetailImport, and refreshes menu and
	  * view only for the entry still on screen.
	  */
	 private JSON editDetailBest(final int state)
	{
	    final int position = mFromPos;
		final int sid = mDataList.get(position).getSid();
		mModel.setWeiboBestState(state, sid,new OnOAHttpTaskListener() { 		
			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,param.error);	
			}
			
			@Override
			public void onSuccess(OAHttpTaskParam param) {
				
				mDataList.get(position).setIsbest(state);	
				
				String strReport = "";				
				switch(state)
				{
				case 0:strReport = "取消成功";break;
				case 1:strReport = "设置精华成功";break;
				case 2:strReport = "设置淡化成功";break;
				}
				returnBestIDS.put(sid, state);
				if(sid == mDataList.get(mFromPos).getSid())
				{
					permitBest = state;
					mWeiboDailyDetailViewList.get(getIndex(position)).updateData(mDataList.get(position));
					setMoreLayoutVisible();
				}
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,strReport);					
			}
		});
		return null;
	}

	/**
	 * Applies a getBBSInfo reply to the page on screen: relations go to the merge or link list,
	 * then favorite count, location fields, read count (0 for category 11) and product go to the
	 * view; favorite and attention state are read only when those actions are enabled, and the
	 * task-pool link last.
	 */
	private void handleBBSInfoData(JSON bbsInfo) 
	{
		int infoSid = mDataList.get(mFromPos).sid;
		
		List<JSON> relations = bbsInfo.getList("relations");		
		fitReleteAndMergeData(relations);		
		
		List<JSON> favorites = bbsInfo.getList("favorite");		
		JSON attention = bbsInfo.getJSON("attentionlist");
		
		String product = bbsInfo.getString("product", "");
		String productver = bbsInfo.getString("productver", "");
		
		int favoritecount = bbsInfo.getInt("favoritecount");
		int readtimes = bbsInfo.getInt("readtimes");
		
		JSON workrelation = bbsInfo.getJSON("workrelation");	
	
		String province = bbsInfo.getString("country");
		String city = bbsInfo.getString("region");
		String ip = bbsInfo.getString("city");	
		
		WeiboDailyDetailView weiboDailyDetailView = mWeiboDailyDetailViewList.get(getIndex(mFromPos));
		// When both lists hold entries, links are shown inside the merge and the link list passed
		// empty.
		if(mMergeList.size()>0 && mLinkList.size()>0)
		{
			mMergeList.addAll(mLinkList);
			weiboDailyDetailView.setMergeData(infoSid, mMergeList);
			
			List<JSON> linkList = new ArrayList<>();
			weiboDailyDetailView.setLinkData(infoSid, linkList);
		}
		else
		{
			weiboDailyDetailView.setMergeData(infoSid, mMergeList);
			weiboDailyDetailView.setLinkData(infoSid, mLinkList);
		}
		
		
		int category = mDataList.get(mFromPos).category;
		weiboDailyDetailView.setFavoriteCount(favoritecount);
		weiboDailyDetailView.setIP(province, city, ip);
		if (category == 11) {
			weiboDailyDetailView.setReadCount(0);
		}
		else {
			weiboDailyDetailView.setReadCount(readtimes);
		}
		weiboDailyDetailView.setProduct(product, productver);
		
		if(favoriteState != -1)
			handleGetFavoriteState(favorites.size());
		
		// Followed means the author's uid appears as a "userid" in attentionlist.list; only
		// category 2 with attention enabled is checked.
		if (attentionState != -1
				&& category == 2) {
			int uid = mDataList.get(mFromPos).getMember().getUid();
			boolean isAttention = false;
			List<JSON> attentionlist = attention.getList("list");
			for (JSON json : attentionlist) {
				if (json.getInt("userid") == uid) {
					isAttention = true;
					break;
				}
			}
			
			handleGewwtAttentionState(isAttention);
		}
		
		handleLinkWorkTask(workrelation);
		setMoreLayoutVisible();
	}
	
	private void handleLinkWorkTask(JSON workrelation)
	{
		// A missing workrelation means no link (workId 0) with the automatic category.
		int workId = 0;
	    
	    int category = Category.TASKPOOL_TYPE_AUTO;
		if(workrelation != null)
	        workId = workrelation.getInt("workid", 0);

		if(workrelation != null)
       	 category = workrelation.getInt("category", Category.TASKPOOL_TYPE_AUTO);
   	
		setWordTaskID(workId, category);
	}
	
	private void setWordTaskID(int workId, int category)
	{
		// permitLinkTaskPool becomes the work id when linking is allowed. A manual link, e.g.
		// workId 12 with a non-automatic category, shows 手动作业 and reopens the picker on tap; an
		// automatic one shows 自动作业 and sets permitLinkTaskPool to -1, hiding the menu item; no
		// link clears the text.
		permitLinkTaskPool = getLinkTaskPoolEnable();
		if(permitLinkTaskPool > -1)
			permitLinkTaskPool = workId;
		
		WeiboDailyDetailView weiboDailyDetailView = mWeiboDailyDetailViewList.get(getIndex(mFromPos));

		if(permitLinkTaskPool > -1 && workId > 0)
		{
			if(category == Category.TASKPOOL_TYPE_AUTO)
			{
				   weiboDailyDetailView.setInfofRightText("自动作业");
				   weiboDailyDetailView.setInfoRightClick(null);
				   
				   permitLinkTaskPool = -1;
			}
			else
			{
				weiboDailyDetailView.setInfofRightText("手动作业");
				weiboDailyDetailView.setInfoRightClick(new OnClickDetailSetLinkTaskPool());
			}
		}
		else
		{
			weiboDailyDetailView.setInfofRightText("");
			weiboDailyDetailView.setInfoRightClick(null);
		}
	}
	
	private void fitReleteAndMergeData(List<JSON> relations) 
	{
		// Rebuilds both lists: mergeStatus 1 puts all relations in the merge list, 0 in the link
		// list, and any other value leaves both empty.
		mLinkList = new ArrayList<>();
		mMergeList = new ArrayList<>();
		
		if (mDataList.get(mFromPos).mergeStatus == 1)
			mMergeList = relations;
		else if(mDataList.get(mFromPos).mergeStatus == 0)
			mLinkList = relations;
	}

	private void handleGetFavoriteState(int size) {
		// A count of 0 for this user means not favorited; any other count means favorited.
		favoriteState = (size == 0) ? 0 : 1;
		
		mDetailFavoriteLayout.setTag(size != 0);
		mDetailFavoriteBtn.setText(size == 0 ? "收 藏"
				: "取消收藏");
		Drawable topDrawable = getResources().getDrawable(
				size == 0?R.drawable.favorite:R.drawable.favorite_ed);
		mDetailFavoriteBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
				topDrawable, null, null);
	}

	private void handleGewwtAttentionState(boolean isAttention) {
		// Following hides the footer follow button; the more-menu offers unfollow only when
		// attentionState is 1.
		attentionState = isAttention? 1 : 0;
		
		mDetailAttentionLayout
				.setVisibility(isAttention ? View.GONE : View.VISIBLE);
		mDetailAttentionLayout.setTag(isAttention);
		mDetailAttentionBtn.setText(isAttention ? "取消关注"
				: "关 注");
		Drawable topDrawable = getResources().getDrawable(
				isAttention?R.drawable.attention_ed:R.drawable.attention);
		mDetailAttentionBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(
				null, topDrawable, null, null);
	}
    
	protected void setMoreLayoutVisible() {
		// The more button shows when any flag grants a menu item, but not for category 12, only in
		// the own team or from the favorites list, and always for category 10, which uses
		// showPopJishi. setFooterViewVisible then hides the footer if nothing is left.
		boolean isvisible = permitSetWatch == 1 || permitShare ==1
				|| getFavoriteVisibleInMoreMenu() || attentionState == 1
				|| permitDel || permitTop > -1 || permitBest > -1  || permitSetTopic
				|| permitSetMergeBBs==1 || permitSetLinkBBs==1 || lockbbs
				|| permitNoteLifeSwitch ==1 || permitCopyBBS || permitLinkTaskPool > -1
				|| permitImportant > -1 || getMoreLayoutFinishBtnEnable();
		if (!isPersonModule() && FuncUtil.isVaildTeam()) {
			int vipTeam = getUsersInfoUtil().getTeam().cfg_vipteam;
		}
		if (!isPersonModule() && FuncUtil.isVaildTeam()) {
			int role = getUsersInfoUtil().getMember().role;
		}
		int userId = getUsersInfoUtil().getUserInfo().uid;
		int ownerId = mDataList.get(mFromPos).getMember().uid;

		isvisible = mDataList.get(mFromPos).category != 12 && isvisible;
		boolean isFromFavoriteFragment = isFromFavoriteFragment();
		isvisible = (isAllowAction() || isFromFavoriteFragment) && isvisible;
		isvisible = mDataList.get(mFromPos).category == 10 || isvisible;
		
		mDetailMoreLayout.setVisibility(isvisible ? View.VISIBLE : View.GONE);
		setFooterViewVisible();
	}

	private boolean getFavoriteVisibleInMoreMenu() {
		return favoriteState != -1;
	}
	
	private void requestNet(final int funcName){
		// Starts a plain thread and always posts a Message whose what is funcName; a funcName
		// other than 529 posts null, which MyHandle reports as a network error.
		new Thread(()->{
			System.out.println("funcName="+funcName);
			JSON bbsinfo = null;
			if(funcName == 529){
				bbsinfo = getDailyList();
			}
			Message message = myHandle.obtainMessage(funcName);
	    	message.obj = bbsinfo;
	    	message.sendToTarget();
		}).start(); 
	}
	
	/**
	 * Passes its four values straight to the model in order; success reloads the comments, sets
	 * mRefresh and records the current sid, with type used in the toasts.
	 */
	private void copy2newbbs(int targetCategory,
			final int memberTid, String teamName, String memberName, final String type) {

		mModel.copy2newbbs(targetCategory, memberTid, teamName,
				memberName, new OnOAHttpTaskListener() { 
					@Override
					public void OnStart() {
						UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "正在" + type
								 + "...");	}
					
					@Override
					public void OnError(OAHttpTaskParam param) {
						UIHelper.ToastMessage(WeiboDailyDetailActivity.this, param.error);	
					}
					
					@Override
					public void onSuccess(OAHttpTaskParam param) {
						UIHelper.ToastMessage(WeiboDailyDetailActivity.this, type + "成功");				
						mWeiboDailyDetailViewList.get(getIndex(mFromPos)).doRefreshListView();
						mRefresh = true;
						int sid = mDataList.get(mFromPos).getSid();
						if(!returnChangeSIDs.contains(sid))
				    	   returnChangeSIDs.add(sid);
					}
				});
	}
	
	private boolean isPersonModule() {
		// False for an empty list, so calls made before loadBBSDetail succeeds treat the entry as
		// a team entry.
		if (mDataList.size() == 0) {
			return false;
		}
		
		return FuncUtil.isPersonModule(mDataList.get(mFromPos).category);
	}
	
	private boolean isAllowAction() {
		// Person-module entries are always allowed; otherwise the entry's team, mTid, must be the
		// current team. Example: mTid 0 gives false and the cross-team footer.
		if (isPersonModule()) return true;
		if (!FuncUtil.isVaildTeam())  return false;
		return mTid > 0 && mTid == UIHelper.getUsersInfoUtil().getTeam().tid;
	}
	
	private int getTid() {
		// Current team tid for allowed actions, otherwise the author's tid.
		Statuses st = mDataList.get(mFromPos);
		return isAllowAction() ? getUsersInfoUtil().getTeam().tid : st.member.tid;
	}
	
	/**
	 * Member id only for allowed actions, 0 otherwise.
	 */
	private int getMid() {		
		return isAllowAction() ? getUsersInfoUtil().getMember().mid : 0;
	}
	
	private void getSignState() {
		// Sign state exists only for the MOVEUP_NOTIFY and HIGHCLASS topics; other entries leave
		// the sign layout untouched.
		int type = mDataList.get(mFromPos).topicid;
		if(type != MoveUpStatusLayout.MOVEUP_NOTIFY_TOPIC && type != 
				RWXHighClassLayout.HIGHCLASS_TOPIC)
		  return ;


		int sid = mDataList.get(mFromPos).sid;
		
		mModel.getSignState(sid, new OnOAHttpTaskListener() {
			@Override
			public void onSuccess(OAHttpTaskParam param) {
                   JSON data = param.data;
                   setSignView(data);
			}
		});
		
	}

	private void setSignIcon(int res)
	{
		Drawable drawable = getResources().getDrawable(res);		
		mSignBtn.setCompoundDrawablesWithIntrinsicBounds(null,
				drawable, null, null);
	}
	
	private void setSignView(JSON data) {
		// Rebuilds mSignStateList from the reply. The author sees 开始签到 with the start icon when it
		// is empty, else 签到. Others see, by priority, 已签到 (disabled) when SIGN_ED is present,
		// nothing when SIGN_STOP is, 签到 when SIGN_START is, and nothing otherwise.
		List<JSON> arr =  data.getList("list");
		mSignStateList.clear();
        for(JSON json:arr){
        	int checktype = json.getInt("checktype");
        	mSignStateList.add(checktype);
        }
        
        int res = R.drawable.signing_1;
		
        int userId = getUsersInfoUtil().getUserInfo().uid;
    	int ownerId = mDataList.get(mFromPos).getMember().uid;
    	if(userId == ownerId)
    	{
    		if(mSignStateList.size() == 0)
    		{  
    			res = R.drawable.startsign;
    			mSignBtn.setText("开始签到");
    			
    			mSignLayout.setVisibility(View.VISIBLE);
    		}
    		else
    		{    		
    			mSignBtn.setText("签  到");
        		mSignLayout.setVisibility(View.VISIBLE);
    		}
    	}
    	else
    	{
			if(mSignStateList.contains(SIGN_ED))
			{
				mSignBtn.setText("已签到");
				mSignLayout.setVisibility(View.VISIBLE);
				mSignLayout.setEnabled(false);
			}
			else if(mSignStateList.contains(SIGN_STOP))
			{				
				mSignLayout.setVisibility(View.GONE);
			}
			else if(mSignStateList.contains(SIGN_START))
			{
				mSignBtn.setText("签  到");
    			mSignLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				mSignLayout.setVisibility(View.GONE);
			}
    		
    	}
   
		setSignIcon(res);
	}
	
	/**
	 * SIGN_START and SIGN_STOP use the save prompts and SIGN_ED the sign-in ones; the reply's list
	 * redraws the button through setSignView.
	 */
	private void setSignState(final int state) {
		int sid = mDataList.get(mFromPos).sid;
		
		mModel.setSignState(state, sid, new OnOAHttpTaskListener() {
			
			@Override
			public void OnStart() {
				String prompt = state == SIGN_START ? "正在保存状态..." : "正在签到...";
				if(state == SIGN_STOP)
					prompt = "正在保存状态...";
				
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,prompt);
			}
			
			@Override
			public void onSuccess(OAHttpTaskParam param) {
				 String prompt = state == SIGN_START ? "保存成功" : "签到成功";
				 if(state == SIGN_STOP)
						prompt = "保存成功";
					 
				 UIHelper.ToastMessage(WeiboDailyDetailActivity.this,prompt);
				 JSON data = param.data;
			     setSignView(data);
			}
			
			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this,param.error);
			}
		});
	}

	private void showSignPop() {
       	int userId = getUsersInfoUtil().getUserInfo().uid;
    	int ownerId = mDataList.get(mFromPos).getMember().uid;
    
    	PopStyleDialog popStyleDialog = new PopStyleDialog(this);
		// Once SIGN_STOP is present only 已签到 (if signed) and statistics remain. While started,
		// non-authors who have not signed get 签到 and the author gets 停止签到; statistics always open
		// SignListActivity for the sid.
		if (mSignStateList.contains(SIGN_STOP)) {
			//停止签到
			if(mSignStateList.contains(SIGN_ED))
			{
				popStyleDialog.addGridItem(R.drawable.menu_grid_img_selector_signed, "已签到", null);
			}
		} else {
			if(mSignStateList.contains(SIGN_START))
			{
				if(mSignStateList.contains(SIGN_ED))
				{
					popStyleDialog.addGridItem(R.drawable.menu_grid_img_selector_signed, "已签到", null);
				}
				else
				{
					if(userId != ownerId)
					{
					   popStyleDialog.addGridItem(R.drawable.menu_grid_img_selector_sign, "签到",new View.OnClickListener(){
						    @Override
						    public void onClick(View v)
						    {						    	
						    	setSignState(SIGN_ED);
						    }
					  });
					}
				}
				
				if(userId == ownerId)
	    		{
	    			popStyleDialog.addGridItem(R.drawable.menu_grid_img_selector_signstop, "停止签到",new View.OnClickListener(){
   			     	    @Override
					    public void onClick(View v) {
						 showConfirmEndSignPop();
					  }
				    });
	    		}
			}
			
		}	
		
		popStyleDialog.addGridItem(R.drawable.menu_grid_img_selector_signtj, "签到统计",new View.OnClickListener(){
	  	    @Override
		    public void onClick(View v) {
		    	int sid = mDataList.get(mFromPos).sid;
		    	Intent intent = new Intent(WeiboDailyDetailActivity.this, SignListActivity.class);
		    	intent.putExtra("sid", sid);
		    	startActivity(intent);		
		     }
	     });
			
		popStyleDialog.show();
	}
	private void showConfirmEndSignPop() {
		PopStyleDialog popStyleDialog = new PopStyleDialog(this);
		popStyleDialog.addItemView("停止签到", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSignState(SIGN_STOP);
			}
		});
		popStyleDialog.setTipTitle("确定停止签到？");
		popStyleDialog.show();
	}
	
	private void showConfirmSignPop() {
		PopStyleDialog popStyleDialog = new PopStyleDialog(this);
		popStyleDialog.addItemView("开始签到", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setSignState(SIGN_START);
			}
		});
		popStyleDialog.setTipTitle("确定开始签到？");
		popStyleDialog.show();
	}

	/**
	 * Delivers requestNet results on the main thread; msg.what is the funcName passed to
	 * requestNet.
	 */
	private class MyHandle extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A null obj or a non-empty "error" stops here after hiding the progress bar;
			// otherwise the 529 branch merges the entries getDailyList left in mAddDataList.
			JSON json = (JSON) msg.obj;
			mProgressBar.setVisibility(View.GONE);
			if (json == null)
			{
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "网络错误");
				return;
			}

			String errorString = json.getString("error");
			if (!StringUtils.IsNullOrEmpty(errorString))
			{
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, errorString, Toast.LENGTH_LONG);
				return;
			}

			getUsersInfoUtil().getLoginUser();
			switch (msg.what)
			{
				case 529:
					int curPos = 0;
					int size = json.getInt("size");
					int type = json.getInt("type");
					int ini = json.getInt("ini");
					int nextPos = 0;
					// Copies then clears mAddDataList so the next worker run can refill it.
					List<Statuses> dataList = new ArrayList<Statuses>();
					dataList.addAll(mAddDataList);
					mAddDataList.clear();
					// The first forward result ends the initial phase, which lets onPageSelected
					// start edge loads.
					if (ini == 1 && type == 1)
					{
						isIniLoadDetail = false;
					}
					if (size <= 0)
					{
						// During the initial phase an empty backward result still starts the
						// forward load, so both sides are tried once.
						if (ini == 1 && type == 0)
						{
							loadNextDailyData();
						}
					} else
					{
						if (type == 1)
						{
							// Forward entries are appended; the current position is unchanged and
							// only the next neighbour is bound.
							mDataList.addAll(dataList);
							myPagerAdapter.notifyDataSetChanged();
							if (mFromPos < myPagerAdapter.getCount() - 1)
							{
								loadDetail(mFromPos + 1);
							}
						} else
						{
							// Backward entries are prepended, so mFromPos moves up by their count
							// to keep the same entry on screen.
							curPos = getIndex(mFromPos);
							mDataList.addAll(0, dataList);
							mFromPos += dataList.size();
							nextPos = getIndex(mFromPos);
							myPagerAdapter.notifyDataSetChanged();
							// More new entries than views: all pages are detached and setData
							// rebinds the current entry and its neighbours at the shifted
							// mFromPos.
							if (size > MAX_VIEW_COUNT)
							{
								int tmpPos = mFromPos;
								mViewPager.removeAllViews();
								mFromPos = tmpPos;
								setData();
							} else
							{
								// Keeps the view already showing the entry under its new slot.
								// Example: 3 views, mFromPos 1, 2 entries prepended: curPos 1,
								// mFromPos 3, nextPos 0, so slots 1 and 0 swap.
								if (curPos != nextPos)
								{
									WeiboDailyDetailView weiboDailyDetailView1 = mWeiboDailyDetailViewList.get(curPos);
									WeiboDailyDetailView weiboDailyDetailView2 = mWeiboDailyDetailViewList.get(nextPos);
									mWeiboDailyDetailViewList.set(curPos, weiboDailyDetailView2);
									mWeiboDailyDetailViewList.set(nextPos, weiboDailyDetailView1);
								}
								// A fresh adapter makes the pager rebuild pages for the shifted
								// positions; the current entry is not rebound (c is false), only
								// its neighbours.
								myPagerAdapter = new MyPagerAdapter();
								mViewPager.setAdapter(myPagerAdapter);
								curPos = mFromPos;
								mViewPager.setCurrentItem(curPos, false);
								isMovePre = false;
								boolean isLoadNext = getIsLoadNextView(curPos);
								isMovePre = true;
								boolean isLoadPre = getIsLoadPreView(curPos);
								preloadDetail(isLoadPre, false, isLoadNext, curPos);
							}
						}
						// Chains the forward load after the first backward one.
						if (ini == 1 && type == 0)
						{
							loadNextDailyData();
						}
					}
					break;

			}
			// Runs after every message that passes the null and error checks.
			setMoreLayoutVisible();
			super.handleMessage(msg);
		}
	}

	class OnClickDetailEdit implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Category 12 and 16 open their own editors; everything else goes to PostActivity,
			// with category 2 asking for the daily editor and others for the post editor.
			Statuses statuses = mDataList.get(mFromPos);
			int category = statuses.category;
			if (category == 12)
			{
				editArchives();
				return;
			}
			if (category == 16)
			{
				editTodoComment();
				return;
			}
			String title = statuses.title;
			List<String> pictures = statuses.getThumbnail_pics();
			// Builds a JS-style object literal for PostActivity. Content and lifecontent have their
			// backslashes and single quotes escaped; title is inserted as it is.
			String parm = "{";
			if (statuses.getCategory() == 2)
			{
				parm += "goActivity:'DailyActivityEdit', ";
			} else
			{
				parm += "goActivity:'PostActivityEdit', ";
			}
			if (!StringUtils.IsNullOrEmpty(title))
			{
				parm += "title: '" + title + "',";
			}
			parm += "mid:'" + getMid() + "'," + "tid:'" + getTid() + "', " + "statusid:" + statuses.sid + ", "
					+ "date:'" + (statuses.eventdate == null ? "" : DateUtil.toShortDateString(statuses.eventdate))
					+ "'," + "category:'" + category + "', " + "pid: '" + statuses.pid + "'," + "content:'"
					+ statuses.content.replace("\\", "\\\\").replace("'", "\\'") + "'," + "thumbnail_pic:'" + (pictures.size() >= 1 ? pictures.get(0) : "")
					+ "'," + "thumbnail_pic1:'" + (pictures.size() >= 2 ? pictures.get(1) : "") + "',"
					+ "thumbnail_pic2:'" + (pictures.size() >= 3 ? pictures.get(2) : "") + "'," + "thumbnail_pic3:'"
					+ (pictures.size() >= 4 ? pictures.get(3) : "") + "'," + "thumbnail_pic4:'"
					+ (pictures.size() >= 5 ? pictures.get(4) : "") + "'," + "thumbnail_pic5:'"
					+ (pictures.size() >= 6 ? pictures.get(5) : "") + "'," + "thumbnail_pic6:'"
					+ (pictures.size() >= 7 ? pictures.get(6) : "") + "'," + "thumbnail_pic7:'"
					+ (pictures.size() >= 8 ? pictures.get(7) : "") + "'," + "thumbnail_pic8:'"
					+ (pictures.size() >= 9 ? pictures.get(8) : "") + "'," + "lifecontent:'" + StringUtils.escapeParmValue(statuses.lifecontent)
					+ "'}";
			Intent intent = new Intent(WeiboDailyDetailActivity.this, PostActivity.class);
			intent.putExtra("parm", parm);
			intent.putExtra("topicid", topicid);
			intent.putExtra("topicname", topicname);
			intent.putExtra("lifewheeltype", statuses.lifewheel_type);
			intent.putExtra("fntype", statuses.fntype);
			// When isEdit2Reply holds, the result is handled as a new reply (comments reload,
			// replycount + 1) instead of an edit.
			startActivityForResult(intent, isEdit2Reply() ? Constants.REQUESTCODE_FOR_WEIBODAILY_MESSAGE
					: Constants.REQUESTCODE_FOR_WEIBODAILY_EDIT);
		}
	}

	class OnClickDetailComent implements OnClickListener
    {
		@Override
		public void onClick(View v)
		{
            // Checks run in order: top posts in KF_TEAM_ID teams refuse non-admins, learning tasks
            // refuse members whose currentb52 team differs from getTid(), an 已回答 button refuses a
            // second answer; category 12 then replies through the appraisal editor and the rest
            // through replayStatus with askType 0.
            Statuses statuses = mDataList.get(mFromPos);
			int category = statuses.category;
			int isTeamAdmin = 0;
			if(getUsersInfoUtil().getMember().role >= 3){
				isTeamAdmin = 1;
			}
			if(statuses.istop==1&&Constants.KF_TEAM_ID.contains(getUsersInfoUtil().getTeam().tid)&&isTeamAdmin==0){
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "该贴不支持留言，有问题请发新贴咨询", 1);
				return;
			}
			if (statuses.topicid == Constants.TOPIC_LEARNTASK&&mB52ReplyInfo!=null&&mB52ReplyInfo.getInt("teamid", 0) != getTid())
			{
				String teamname = mB52ReplyInfo.getString("teamname");
				UIHelper.ToastMessage(getContext(), "你当前是【" + teamname + "】学员，不能在本群作业！", Toast.LENGTH_LONG);
				return;
			}
			if (mDetailCommtentBtn.getText().toString().equals("已回答"))
			{
				UIHelper.ToastMessage(getContext(), "您已经回答");
				return;
			}
			if (category == 12)
			{
				replayArchives();
				return;
			}
			replayStatus(statuses, statuses.sid, 0);
		}
	}

	class OnClickDetailLike implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Only the plain 赞 text sends a like; 已 赞 does nothing, so this button cannot send a
			// second like.
			String text = mDetailLikeBtn.getText().toString().trim();
			if (!StringUtils.IsNullOrEmpty(text) && text.equals("赞"))
			{
				mDetailLikeLayout.setEnabled(false);
				doILike();
			}
		}
	}

	class OnClickDetailMore implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Categories 10 and 15 use the topic pop with copy and delete; the rest use the full
			// grid menu.
			Statuses statuses = mDataList.get(mFromPos);
			int category = statuses.category;
			if (category == 10 || category == 15)
			{
				showPopJishi();
				return;
			}
			showPopStyleDialog();
		}
	}

	class OnClickDetailAsk implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// askType 1 is passed as askwg, and no content or pictures are sent.
			Statuses statuses = mDataList.get(mFromPos);
			replayStatus(statuses, statuses.sid, 1);
		}
	}

	class OnClickDetailRecommend implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (permitSetLearn != -1)
			{// 可设为作业时，在作业与不推荐之间切换
				if (permitSetLearn == 0)
				{
					setBBSTopic(Constants.TOPIC_LEARNTASK, "作业");
				} else
				{
					setBBSTopic(0, "不推荐");
				}
			} else
			{
				// An entry without a topic (topicid 0) is set straight to topic 11, labelled 其他;
				// otherwise the picker opens with the current topic.
				if (mDataList.get(mFromPos).topicid == 0)
				{
					setBBSTopic(11, "其他");
				} else
				{
					Intent intent = new Intent(WeiboDailyDetailActivity.this, SelectTopicActivity.class);
					intent.putExtra("defaultSelect", mDataList.get(mFromPos).topicid);
					intent.putExtra("action", 1);
					startActivityForResult(intent, FOR_SELECT);
				}
			}
		}
	}

	class OnClickDetailEvaluate implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Editable only when unrated (level 0) and the viewer is the author; otherwise the pop
			// is read-only with no save listener. The level comes from mDetailStatuses, the author
			// from mFromPos.
			int curStarCount = mDetailStatuses.level;
			int uid = getUsersInfoUtil().getUserInfo().uid;
			int fromuid = mDataList.get(mFromPos).getMember().uid;
			boolean onlySee = true;
			if (curStarCount == 0 && uid == fromuid)
			{
				onlySee = false;
			}
			EvaluatePop.OnSaveListener listener = null;
			if (!onlySee)
			{
				listener = new EvaluatePop.OnSaveListener()
				{
					@Override
					public void OnSave(int rank)
					{
						appraiseToData(rank);
					}
				};
			}
			EvaluatePop window = new EvaluatePop(WeiboDailyDetailActivity.this);
			window.setStarRank(curStarCount);
			window.setOnlyScan(onlySee);
			window.setOnSaveListener(listener);
			window.show();
		}
	}

	class OnSignListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Author: start confirmation while no sign records exist, else the sign menu. Admins
			// (role above 2) get the menu; other members sign directly once SIGN_START is present,
			// and nothing happens otherwise.
			if (getUsersInfoUtil().getUserInfo().uid == mDataList.get(mFromPos).getMember().uid)
			{
				if (mSignStateList.size() == 0)
				{
					showConfirmSignPop();
				} else
				{
					showSignPop();
				}
			} else
			{
				if (getUsersInfoUtil().getMember().role > 2)
				{
					showSignPop();
				} else
				{
					if (mSignStateList.contains(SIGN_START))
					{
						setSignState(SIGN_ED);
					}
				}
			}
		}
	}

	class OnClickDetailAccount implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// Opens the account editor for the entry's date and sid; the result reloads account
			// data through REQUEST_CODE_EDIT_ACCOUNT.
			Statuses statuses =  mDataList.get(mFromPos);
			String strDate = DateUtil.toShortDateString(statuses.eventdate);
			
			int sid = statuses.sid;
			Intent intent = new Intent(WeiboDailyDetailActivity.this,EditAccountActivity.class);
			intent.putExtra("date", strDate);
			intent.putExtra("noteid", sid);
			startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_ACCOUNT);
		}
	}

	class OnClickSetWatch implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			// watch 1 opens the forward screen in watch mode; the chosen teams return as
			// FOR_FORWARD like a normal forward.
			Intent intent = new Intent(WeiboDailyDetailActivity.this,ForwardBBSActivity.class);
			intent.putExtra("watch", 1);
			startActivityForResult(intent, FOR_FORWARD);
		}
	}
	
	class OnPageChangeListenerImp implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int index, float pixRatio, int pixNum) {
			
			
		}
		
		@Override
		public void onPageSelected(final int position) {
			mSelectedPos = position;
			
			// Compared before mFromPos is overwritten: true when moving to a lower position, so
			// the preload below fills only the neighbour in the direction of travel.
			isMovePre = mSelectedPos < mFromPos;
			
			mFromPos = mSelectedPos;
			
			mWeiboDailyDetailViewList.get(getIndex(position)).playBirthdayFlower();
			preloadDetail(getIsLoadPreView(mSelectedPos),false,getIsLoadNextView(mSelectedPos),mSelectedPos);
			
			setUserState();
			
			// At the last page the caller is asked, through an EventBus message named by
			// "busnotifyloadaction", to load more.
			if (needNotifyLoadMoreData)
			{
				if (position == myPagerAdapter.getCount() -1)
				{
					String busnotifyloadaction = getIntent().getStringExtra("busnotifyloadaction");
					BusMessage message = new BusMessage(busnotifyloadaction);
					EventBus.getDefault().post(message);
				}
			}
			
			// During the initial neighbour loading, refresh resets and edge loads are skipped.
			if(isIniLoadDetail){
				return;
			}
			
			
			
			int prePos = position - 1;
			if(prePos > 0)
			{
				WeiboDailyDetailView prePosView = mWeiboDailyDetailViewList.get(getIndex(prePos));
				prePosView.onRefreshComplete();
			}
			
			int nextPos = position + 1;
			if(nextPos < mDataList.size()-1)
			{
				WeiboDailyDetailView nextPosView = mWeiboDailyDetailViewList.get(getIndex(nextPos));
				nextPosView.onRefreshComplete();
			}
			
			
			// Reaching the first or last entry asks for more neighbours; loadPreDailyData and
			// loadNextDailyData proceed only for category 2 while that direction is not exhausted.
			if(mFromPos == 0){
				//第一天
				loadNetData(0);
			}else if(mFromPos == mDataList.size()-1){
				
				loadNetData(1);
			}
		}
		
		
		private void loadNetData(final int type)
		{
			//延迟加载数据

			mTitleTV.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (type == 0)
					{
						loadPreDailyData();
					} else if (type ==1)
					{
						loadNextDailyData();
					}
				}
			}, 400);
		}
	}
	
	class OnClickPrivateBBS implements View.OnClickListener
	{
 
		@Override
		public void onClick(View v) { 
			// Toggles isprivate between 2 (replies blocked) and 0.
			int isprivate = mDataList.get(mFromPos).isprivate;
			setPrivate(mDataList.get(mFromPos).sid, isprivate == 2 ? 0 : 2);
		}		
	}
	
	/**
	 * Moves a shared category-2 entry to the post area after a confirmation dialog.
	 */
	@SuppressWarnings("deprecation")
	class OnClickDetailShareToBBS implements View.OnClickListener
	{
		boolean _shared = false;
		public OnClickDetailShareToBBS(boolean shared)
		{
			_shared = shared;
		}

		@Override
		public void onClick(View v) {
			
			// Already shared: the item reads 已转发贴 and a tap does nothing.
			if (_shared)
			{
				return;
			}
			
			// 转到发帖区
			AlertDialog.Builder builder = new AlertDialog.Builder(WeiboDailyDetailActivity.this);
			builder.setTitle("确定");
			builder.setMessage("确认转到发帖区吗？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Copies to the current team only, with empty content and the 转到发贴 label.
					String tids = "";
					tids += Integer.toString(getUsersInfoUtil().getTeam().tid);
					int bbsid = mDataList.get(mFromPos).getSid();
					copy2newbbs(getUsersInfoUtil().getUserInfo().uid, bbsid, tids,"","转到发贴");
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			
			
		}
	}
	
	class OnClickDetailSetMerge implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// No merged ids: offers to merge this entry with its links; otherwise offers to cancel
			// the merge. The dialog is stored in mGraspAlertDialog because mergeLinkData and
			// cancelMergeData report through it.
			final int hostid = mDataList.get(mFromPos).sid;
			int analyseCount = mWeiboDailyDetailViewList.get(getIndex(mFromPos)).getMergeIds().size();
			
			if (analyseCount == 0)
			{
				mGraspAlertDialog = new GraspAlertDialog(WeiboDailyDetailActivity.this);
				mGraspAlertDialog.showWaringDialog("设置合并","将本贴和其下关联贴合并成大贴显示？",
					    new SweetAlertDialog.OnSweetClickListener() {
							
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
							mergeLinkData(hostid); 
					}
						});
			} else {
				mGraspAlertDialog = new GraspAlertDialog(WeiboDailyDetailActivity.this);
				mGraspAlertDialog.showWaringDialog("取消合并","取消本贴和其下关联贴的合并显示？",
						new SweetAlertDialog.OnSweetClickListener() {
				
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
							cancelMergeData(hostid); 
					}
						});
			}
		}

	}

	class OnClickDetailBest implements View.OnClickListener {
		
		public int tag = 0;
		
		public OnClickDetailBest(int tag)
		{
			this.tag = tag;
		}
		

		@Override
		public void onClick(View v) {
			// Tag 3 toggles important: permitImportant 1 sends 0, anything else 1. Otherwise
			// permitBest 0 sends 2 for tag 2 and 1 for tag 1, while permitBest 1 or 2 sends 0 to
			// cancel.
			int permitflag = 0;
			if (tag == 3) {
				permitflag = permitImportant == 1 ? 0 : 1;
				editDetailImport(permitflag);
				return;
			}
			
			if (permitBest == 0)
			{
				permitflag = tag == 2 ? 2 : 1;
			} else 
			{
				permitflag = permitBest == 1 || permitBest == 2 ? 0 : 1;
			} 
			editDetailBest(permitflag);
		}

	}

	class OnClickDetailSetLink implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Passes the host sid and the ids already related in the view; results return as
			// REQUESTCODE_FOR_SET_BBS_LINK.
			final int hostid = mDataList.get(mFromPos).sid;
			WeiboDailyDetailView weiboDailyDetailView = mWeiboDailyDetailViewList.get(getIndex(mFromPos));
			
			Intent intent = new Intent(WeiboDailyDetailActivity.this,SetLinkBBSActivity.class);
			intent.putExtra("hostid", hostid);
			intent.putIntegerArrayListExtra("link", weiboDailyDetailView.getIds());
			intent.putExtra("relationType", 0);
			startActivityForResult(intent, Constants.REQUESTCODE_FOR_SET_BBS_LINK);

		}

	}

	class OnClickRedFile implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 1 becomes 0, anything else 1.
			int permitRedFileFlag = permitRedFile == 1 ? 0 : 1; 
			editRedFileFlag(permitRedFileFlag);
		}

	}

	class AsyncTaskSelect extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... arg0) {

			// Runs on a pool thread and reads the entry at mFromPos there; the outcome goes
			// through publishProgress so the UI work runs in onProgressUpdate on the main thread.
			OAHttpTaskParam param = OAHttpTaskParam.get(MiniOAAPI.setbbstopic(mDataList.get(mFromPos).getSid(), topicid));

			if (param.isSuc()) {
				publishProgress(0);
			} else {
				publishProgress(1);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mDetailRecommendLayout.setEnabled(true);
			// 1 means failure; the layout was re-enabled above either way.
			if (values[0] == 1) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "设置失败");
				return;
			}
			UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "设置成功");
			if (name.equals("不推荐")) {
				mTitleTV.setText(getUsersInfoUtil().getTeam().teamname);
			} else {
				mTitleTV.setText(getUsersInfoUtil().getTeam().teamname + "-" + name);
			}

			mDataList.get(mFromPos).topicid = topicid;
			mDataList.get(mFromPos).topicname = name;
			
			// Plain recommend mode only changes the button text; homework mode also flips
			// permitSetLearn and hides the recommend layout once a topic is set. setUserState then
			// recomputes the footer and calls setTitle, which replaces the title set above.
			if (permitSetLearn == -1) {
				if (topicid != 0)
					mDetailRecommendBtn.setText("已 荐");
				else
					mDetailRecommendBtn.setText("荐");
			} else {
				
				if (topicid != 0)
				{
					mDetailRecommendBtn.setText("取消作业");
					permitSetLearn = 1;
				} else
				{
					permitSetLearn = 0;
					mDetailRecommendBtn.setText("设置作业");
				} 

				mDetailRecommendLayout.setVisibility(topicid != 0 ? View.GONE : View.VISIBLE);
			}

			setUserState();
			
			int sid = mDataList.get(mFromPos).sid;
			if (!returnChangeSIDs.contains(sid)) {
				returnChangeSIDs.add(sid);
			}
		}

		String name;
		int topicid;

		/**
		 * Disables the recommend layout on creation; onProgressUpdate re-enables it when the
		 * request ends.
		 */
		public AsyncTaskSelect(String name, int topicid) {
			this.name = name;
			this.topicid = topicid;
			mDetailRecommendLayout.setEnabled(false);
		}

	}
	
	class OnClickDetailShare implements View.OnClickListener{

		@Override
		public void onClick(View arg0) { 
			// watch 0 opens the ordinary forward screen; the result returns as FOR_FORWARD.
			Intent intent = new Intent(WeiboDailyDetailActivity.this,ForwardBBSActivity.class);
			intent.putExtra("watch", 0);
			startActivityForResult(intent, FOR_FORWARD);

		}
	}
	
	class OnClickVote implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			
			// 1 becomes 0 and anything else 1; setVoitePublicResultState changes only after the
			// server accepts.
			int state = setVoitePublicResultState == 1 ? 0 : 1;

			mModel.setVotePublicResult(mDataList.get(mFromPos).sid, state,new OnOAHttpTaskListener() {
				
				@Override
				public void onSuccess(OAHttpTaskParam param) {
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "处理成功");
					setVoitePublicResultState = state;
				}
				
				@Override
				public void OnStart() {
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "正在处理...");
				}
				
				@Override
				public void OnError(OAHttpTaskParam param) {
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "处理失败："+param.error);
				}
			});
		}
		
	}
	
	class OnNoteLifeSwitchClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			// Category 15 asks to turn the entry back into a category-10 note through
			// setLifeToNote; category 10 opens the life list to choose an event, whose result goes
			// to setNoteToLife.
			Statuses statuses =  mDataList.get(mFromPos);
			if (statuses.category == 15)
			{
				PopStyleDialog popStyleDialog = new PopStyleDialog(WeiboDailyDetailActivity.this);
				popStyleDialog.addItemView("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setLifeToNote();
					}
				});
				popStyleDialog.setTipTitle("转日记？");
				popStyleDialog.show();
			} else if (statuses.category == 10)
			{
				Intent intent = new Intent(WeiboDailyDetailActivity.this,AllLifeListActivity.class);
				intent.putExtra("chooseliftevent", true);
				intent.putExtra("eventdate", statuses.eventdate);
				startActivityForResult(intent, Constants.REQUEST_CODE_LIFEALL);
			}
		}
	}
}
