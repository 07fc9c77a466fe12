package com.elranex.minioa.ui;
import android.content.Context;
import android.content.Intent;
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

public class WeiboDailyDetailActivity extends BaseActivity {
	
	protected Statuses mDetailStatuses;
	protected int mFromPos;
	protected boolean mRefresh;
	protected int mScrollCommentSid;
	protected int mScrollCommentPid;
	protected int mTid;
	protected int mVipType;
	protected LoadingDialog mLoadingDialog;
	
	protected Context mContext;
	private ViewPager mViewPager;
	protected List<WeiboDailyDetailView> mWeiboDailyDetailViewList;
	private View mAddBtn;
	protected TextView mTitleTV;
	private View headerLayoutView;
	protected List<Statuses> mDataList;
	protected WeiboDailyDetailModel mModel;
	private ProgressBar mProgressBar;
	protected LinearLayout mDetailFooterView, mDetailEditLayout,
	mDetailMoreLayout;
	private TextView mDetailEvaluateBtn;
	private int mDetailFooterViewVisible;
	private int MAX_VIEW_COUNT;
	private JSON dailySearchPars;
	private boolean loadDetailPre, loadDetailNext;
	protected int loadSID;
	protected MyPagerAdapter myPagerAdapter;
	private ArrayList<Integer> returnTopSIDs, returnDelSIDs,
	returnDelTopSIDs, returnBottomSIDs,returnRelationsSIDs,
	returnAppraises;
	protected ArrayList<Integer> returnChangeSIDs; // 改动
	private HashMap<Integer, Integer> returnBestIDS, returnMergeIDS,returnRedFileIDS;
	protected boolean isAddGestureExit;
	private boolean favoriteAction,needNotifyLoadMoreData;
	private LinearLayout mDetailFavoriteLayout,mDetailLikeLayout,
							mDetailEvaluateLayout,mDetailAttentionLayout,
							mDetailFinishLayout,mDetailAskLayout;
	
	private LinearLayout mDetailRecommendLayout;
	private View.OnClickListener onAddBtnClickListener;
	private boolean isGoBackTeam;
	private int favoriteState;
	
	// 接口实现类
	private WeiboDailyDetailView.OnActionListener myOnActionListener;
	
	private WeiboDailyDetailView.OnViewFavoriteCountClickListener myOnViewFavoriteCountClickListener;
	
	private WeiboDailyDetailView.OnLoadCommentListener myOnLoadCommentListener;
	
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The pager has one page per entry in mDataList, but only MAX_VIEW_COUNT views exist;
			// pages share views through getIndex.
			return mDataList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pos) {
			final WeiboDailyDetailView weiboDailyDetailView = mWeiboDailyDetailViewList
					.get(getIndex(pos));
			// Views are reused rather than destroyed, so a view may still be attached at another
			// position; it is detached before being added again, because adding a view that
			// already has a parent throws.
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
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return view == object;
		}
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

		// With no entries the data is loaded later by sid, so the check cannot look at an entry
		// and applies to any valid watch team instead.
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
		
		// The view pool size is fixed here and never changes afterwards; a single view means the
		// detail cannot be paged, so swipe-to-exit is turned on.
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

		myPagerAdapter = new MyPagerAdapter();
		mViewPager.setAdapter(myPagerAdapter);
		mViewPager.addOnPageChangeListener(new OnPageChangeListenerImp());

		if(MAX_VIEW_COUNT == 1) {
			isAddGestureExit = true;
		} 
		if (isAddGestureExit) {
			addGestureExit();
		}
		// Extra "backtid" above zero shows the team logo that returns to the previous team on
		// click.
		int backTid = getIntent().getIntExtra("backtid", 0);
		if(backTid > 0) {
			iniGoBackTeamView();
		}
	}

	/**
	 * Returns 3 (a current page plus both neighbours) when paging is possible and 1 otherwise. An
	 * empty list still gets 3 because the entry, loaded later by sid, may turn out to be category
	 * 2.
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
	
	private boolean isWeiboCanFlip() {
		if(isAllowAction()) {
			if(FuncUtil.isSchoolTeamOfCurrentTeam()) {
				return true;
			}
		} 
		return false;
	}
	
	private void iniGoBackTeamView(){
		ImageLoader imageLoader = UIHelper.getImageLoader(this);
		DisplayImageOptions options = UIHelper.getTeamLogoOption();
		CircleImageView mCircleImageView = (CircleImageView) findView(
				headerLayoutView, R.id.circleImageView);
		mCircleImageView.setVisibility(View.VISIBLE);
		imageLoader.displayImage(getIntent().getStringExtra("backlogo"), mCircleImageView, options);

		// Sets isGoBackTeam before finish() so that finish() writes the go-back-team result rather
		// than the normal one.
		mCircleImageView.setOnClickListener(view -> {
			isGoBackTeam = true;
			finish();
		});
	}
	
	/**
	 * 生成点评视图
	 */
	private void initAppraiseView() {
		// Reads the entry at mFromPos, but the author and level come from mDetailStatuses; both
		// are set to the same entry in iniData.
		Statuses statuses = mDataList.get(mFromPos);
		int category = statuses.category;
		if(category == 4 && mVipType == 4) {
			int role = getUsersInfoUtil().getLoginUser().Role;
			int userId = getUsersInfoUtil().getLoginUser().UserID;
			int author = mDetailStatuses.member.uid;
			int level = mDetailStatuses.level;
			mDetailLikeLayout.setVisibility(View.GONE);
			mDetailEvaluateLayout.setVisibility(View.VISIBLE);
			// Roles above 2 may rate only other members' posts that already have a level, and
			// never their own. Role 2 sees the button only on their own post, with a "评价" prompt
			// while it is unrated. All other roles never see it.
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
	
	private void setDetailEvaluateBtnTopDrawable(int drawableId) {
		// setCompoundDrawables draws nothing unless bounds are set, so the drawable's minimum size
		// is used.
		Drawable topDrawable = getResources().getDrawable(drawableId);
		topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(),
				topDrawable.getMinimumHeight());
		mDetailEvaluateBtn.setCompoundDrawables(null, topDrawable, null, null);
	}
	
	/**
	 * Level 0 leaves the button unchanged. 3 or more shows the liked icon, 1 to 2 the disliked
	 * icon, for example 4 becomes "4星" with ilike2_ed. Negative levels change only the text.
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
	
	private void appraiseToData(final int level) {
		// A level of 0 means no star was picked, so no request is sent.
		if(level == 0) {
			UIHelper.ToastMessage(this, "亲，还没选星呀！");
			return;
		}
		HashMap<String, String> parmas = new HashMap<String, String>();
		parmas.put("sid", mDetailStatuses.sid+"");
		parmas.put("level", level+"");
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
		// An empty list means the activity was opened by sid, so the entry itself is loaded first.
		if(mDataList.size() == 0) {
			mProgressBar.setVisibility(View.VISIBLE);
			loadBBSDetail();
		} else if (mDataList.get(mFromPos).getCategory() == 2 && loadDetailPre) {
			// Only category 2 (daily) entries page by day: "days" moves by -1 and "forword" is 0
			// for the previous day and 1 for the next. The loadDetailPre and loadDetailNext flags
			// gate each direction.
			dailySearchPars.addInt("days", -1);
			dailySearchPars.setValue("forword", 0);
			requestNet(529);
		}
	}

	/**
	 * 加载后一天的数据
	 */
	private void loadNextDailyData() {
		if (mDataList.get(mFromPos).getCategory() == 2 && loadDetailNext) {
			dailySearchPars.addInt("days", 1);
			dailySearchPars.setValue("forword", 1);
			requestNet(529);
		}
	}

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
		int pos = mFromPos;
		final Statuses statuses = mDataList.get(pos);
		int category = statuses.category;
		int topicid = statuses.topicid;
		if(isFavoriteFragment) {//收藏列表来源进入
			favoriteState = 0;
		}
		setFooterViewVisible();
	}
	
	private boolean gteLikeEnable(){
		int pos = mFromPos;
		Statuses statuses = mDataList.get(pos);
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

		// An istop of -1 disables editing even when the source team or name is empty.
		isTeamClerk = (statuses.istop == -1) ? false : isTeamClerk;
		// Editing needs the current user to own the entry, the entry not to be a topic 7 post, and
		// a missing source team or name. When the team blocks changes to category 4 posts, editing
		// is never allowed.
		return userID == ownerUserID && !isSL
				&& (bbsModifyDisabled ? false : isTeamClerk);
		
	}
	
	private boolean isSL() {
		int pos = mFromPos;
		final Statuses statuses = mDataList.get(pos);
		int category = statuses.getCategory();
		return (statuses.topicid == 7 && category == 4);
	}
	/** 是否是读书话题 */
	private boolean isReadBook(){
		int pos = mFromPos;
		final Statuses statuses = mDataList.get(pos);
		int category = statuses.getCategory();
		return (statuses.topicid == ReadBookStatusLayout.READ_BOOK_TOPIC 
				&& category == 4);
	}
	private boolean isRWXTED() {
		int pos = mFromPos;
		Statuses statuses = mDataList.get(pos);
		int category = statuses.getCategory();
		return (statuses.topicid == MoveUpStatusLayout.MOVEUP_NOTIFY_TOPIC
				&& category == 4);
	}
	/** 分享到圈子 */
	private boolean getShareToBBSEnable(){
		int pos = mFromPos;
		final Statuses statuses = mDataList.get(pos);
		int category = statuses.getCategory();
		int currentUserID = getUsersInfoUtil().getUserInfo().uid;
		int ownUserID = statuses.getMember().getUid();	
		return category == 2 && (currentUserID == ownUserID || getUsersInfoUtil().getMember().role > 2);
	}
	
	/** 收藏 */
	private boolean getFavorteEnable(){
		int pos = mFromPos;
		int category = mDataList.get(pos).getCategory();
		return (!isPersonModule() && FuncUtil.isVaildTeam()&&
				!getUsersInfoUtil().getTeam().isinfoteam) && (category == 4 || category == 2) 
				&& (!isSL() && !isReadBook() && !isTEDTopic());
	}
	
	/** 可以设置话题 */
	private boolean getSetTopEnable(){
		int pos = mFromPos;
		final Statuses statuses = mDataList.get(pos);
		int category = statuses.getCategory();
		boolean visible = (!isPersonModule() && FuncUtil.isVaildTeam()
				&& category == 4 && getUsersInfoUtil().getMember().role > 2&&!isSL()&&!isReadBook());
		// Topic 434 may be set as top even though isSpecailTopic would otherwise exclude it.
		if(visible && statuses.topicid == 434) {
			return true;
		}
		return visible && !isSpecailTopic();
	}
	
	private void goBackTeam() {
		Intent intent = new Intent();
		intent.putExtra("gobackteam", true);
		// When the intent has no "backtid" or "backmid", the current team and member ids are
		// returned instead.
		int tid = getIntent().getIntExtra("backtid", getUsersInfoUtil().getTeam().tid);
		intent.putExtra("backtid", tid);
		intent.putExtra("backmid", getIntent().getIntExtra("backmid", getUsersInfoUtil().getMember().mid));
		intent.putExtra("backteamname", getIntent().getStringExtra("backteamname"));
		setResult(RESULT_OK, intent);
	}
	
	private void goBackNomal() {
		mRefresh = false;
		Intent intent = new Intent();
		intent.putExtra("refresh", mRefresh);// 不需要刷新
		intent.putExtra("gobackteam", false);
		intent.putExtra("best", returnBestIDS);
		// Only the first entry's sid is reported back, and 0 when the list is empty.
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
		if(mDataList.size() > 0) {
			Statuses statuses = mDataList.get(0);
			// The reply summary and count are returned only when one view shows the entry (not
			// daily and not paged), so the calling list can update that row without reloading.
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

		// The bounds check guards against a list that is empty or shorter than the position. For
		// entries whose member's team is 9342, a plain result with no extras is set, and only when
		// mRefresh is true.
		if(mFromPos >= 0 && mFromPos < mDataList.size()
				&& mDataList.get(mFromPos).getMember().tid == 9342) {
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
		
		// setResult has to run before super.finish() or the caller won't receive the result. The
		// fade-out transition is applied after it.
		super.finish();

		if(isGoBackTeam)
			this.overridePendingTransition(0, R.anim.fade_out);
	}
	
	protected void iniData() {
		mModel = new WeiboDailyDetailModel(this);
		mContext = this;
		Bundle extras = getIntent().getExtras();
		int pos = 0;
		if (extras != null) {
			pos = extras.getInt("pos", 0);
			// Extras "scrollcomment" and "scrollsid" default to -1 when absent. Each view gets
			// them so it can scroll to a comment.
			mScrollCommentSid = extras.getInt("scrollcomment", -1);
			mScrollCommentPid = extras.getInt("scrollsid", -1);
		}
		needNotifyLoadMoreData = getIntent().getBooleanExtra("neednotifyloadmore", false);
		loadSID = getIntent().getIntExtra("sid", -1);
		// A positive "sid" extra means a single entry is loaded by id. Otherwise the "list" extra
		// holds the entries and "pos" the current one, so the extras must be present in that case.
		if (loadSID <= 0) {
			mDataList = ((StatusesList) extras.getSerializable("list"))
					.getList();
			mFromPos = pos;
		}
		mVipType = -1;
		mTid = 0;
		// Team settings are used only in team mode. With an empty list, the personal-module check
		// is skipped and mDetailStatuses stays unset until loading finishes.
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
}
