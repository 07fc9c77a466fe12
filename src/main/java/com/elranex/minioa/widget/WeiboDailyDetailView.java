/*
 * Builds the detail screen for one status post: a header row with the author, badges, counters and
 * post body, then a pull-to-refresh list of comments and a footer progress row. Nearly all data
 * lives in a WeiboDailyDetailViewModel, and this view copies it into widgets. Network work such as
 * refreshComment and delBBs goes through the model, and the listener callbacks update the adapter.
 * setTid should come before setData, because isAllowAction, getMid and getTid compare mTid with
 * the current team while setData loads the header and comments. Comment actions open popup menus
 * and dialogs, or start activities for a result on the hosting Activity.
 */
package com.elranex.minioa.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.ListViewWeiboDailyDetailAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.MemberDbHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.account.AccountMoney;
import com.elranex.minioa.interfaces.OnReplyItemClickListener;
import com.elranex.minioa.model.MemberAppraiseInfo;
import com.elranex.minioa.model.VoteDataModel;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.mvc.model.WeiboDailyDetailViewModel;
import com.elranex.minioa.mvc.view.weiboview.WeiboContentView;
import com.elranex.minioa.mvc.view.weiboview.WeiboLinkView;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.CommentActivity;
import com.elranex.minioa.ui.FlyBlissActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.ui.appraise.MemberAppraiseCreateActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.Pop.MemberMenuPop;
import com.elranex.minioa.widget.Pop.MultifunDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * LinearLayout that inflates weibo_daily_detail_view into itself in the constructor and keeps
 * every child widget as a field, so all public setters need construction to have finished first.
 */
public class WeiboDailyDetailView extends LinearLayout {

	/**
	 * Cast to Activity when starting activities for a result and when calling DbHelper.setValue,
	 * so this view needs an Activity context.
	 */
	public Context mContext;
	private LayoutInflater mInflater;
	// 评论区，用ListView展示
	private ListViewWeiboDailyDetailAdapter mCommentAdapter = null;
	private LinearLayout mainView;
	private WeiboContentView mWeiboContentView;
	
	// 评论区，用ListView展示
	private LinearLayout mCommentLinearLayout = null;
	private CustomListView mCommentLV = null;

	private LinearLayout mUserInfoLayoutTop = null;
	private CircleImageView mUserFaceIV_Top = null;
	private TextView mUserTopTV_Top = null;
	private TextView mUserTopTV_DataType = null;
	private TextView mUserBestTV_Best_Top = null;
	private TextView mUserMergeTV_Top = null;
	private TextView mUserNameTV_Top = null;
	private TextView mRightOtherTV_Top = null;
	private TextView mDate_Top = null;
	private TextView mreadcount = null;
	private TextView mreplycount = null;
	private TextView mfavoritecount = null;
	private View mReplayCutLine = null;
	private View lvHeader;
	private View lvCommentFooter = null;
	private TextView lvCommentFootMore = null;
	private ProgressBar lvCommentFootProgress = null;
	/**
	 * Replaced in the constructor by UIHelper.getImageLoader, which is the loader actually used
	 * for the author avatar.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options ;
	private static final int DATA_LOAD_COMPLETE = 20;
	private static final int DATA_LOAD_ING = 19;
	private static final int REFRESH_MERGE_FLAG = 121;
	private OnViewFavoriteCountClickListener myOnViewFavoriteCountClickListener = null;
	private OnLoadCommentListener myOnLoadCommentListener = null;

	/**
	 * Receives the favorite-count TextView when it is tapped, but only when isAllowAction passes.
	 */
	public interface OnViewFavoriteCountClickListener {
		void onClick(TextView me);
	}

	/**
	 * Gets the post sid and a comment list either after a successful load, or straight from
	 * setData when no load is needed; in the second case the list is whatever the model currently
	 * holds in mComments.
	 */
	public interface OnLoadCommentListener {
		void onComplete(int sid, List<JSON> result);
	}

	private OnClickListener myfavoriteClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!isAllowAction()){
				return;
			}
			if (myOnViewFavoriteCountClickListener != null) {
				myOnViewFavoriteCountClickListener.onClick((TextView) v);
			}
		}
	};
	/**
	 * A new dialog is created for each delete confirmation in OnClickDetailDel, and the delBBs
	 * callbacks use it later, so delBBs must only run after that confirmation has set it.
	 */
	private GraspAlertDialog mGraspAlertDialog;
	/**
	 * Author uid of the current post, set in setData; -1 until then. checkPlayAni compares it with
	 * the login user.
	 */
	private int pAuthorId = -1;	

	protected int mTid;
	/**
	 * Passes the team id to the content view, the adapter and the model; isAllowAction reads mTid,
	 * so it also controls which actions and ids the view uses.
	 */
	public void setTid(int tid){
		mTid = tid;
		mWeiboContentView.setTid(tid);
		mCommentAdapter.setTid(mTid);
		mModel.setTid(mTid);
	}
	
	/**
	 * One-shot flag: the next successful non-farm comment load reads it and clears it, then picks
	 * the self-animation path instead of checkPlayAni.
	 */
	private boolean playForMyself = false;

	/**
	 * The model is created in initData before iniChildView wires any listener, because every
	 * listener and setter reads mModel.
	 */
	public WeiboDailyDetailView(Context context) {
		super(context);

		imageLoader = UIHelper.getImageLoader(context);
        options = UIHelper.getUserLogoOption();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mainView = (LinearLayout) mInflater.inflate(R.layout.weibo_daily_detail_view, null, false);

		initData();
		
		this.addView(mainView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		iniChildView();
	}
	
	/**
	 * The model stores the target; after the next successful load, loadComment selects the stored
	 * position plus the list's header count, and skips this when the position is negative.
	 */
	public void setScrollCommentSid(int scrollCommentSid, int scrollCommentPos){
		mModel.setScrollCommentSid(scrollCommentSid, scrollCommentPos);
	}

	private void initData(){
		mModel = new WeiboDailyDetailViewModel(mContext);
	}
	
	public void setOnFavoriteCountClickListener(OnViewFavoriteCountClickListener listener) {
		myOnViewFavoriteCountClickListener = listener;
	}

	public void setOnLoadCommentListener(OnLoadCommentListener listener) {
		myOnLoadCommentListener = listener;
	}
	
	public OnActionListener myOnActionListener;
	
	public void setOnActionListenerListener(OnActionListener listener){
		myOnActionListener = listener;
		mWeiboContentView.setOnDelLinkListener(new WeiboLinkView.OnDelLinkListener() {
			
			@Override
			public void onDeleteRelation(int relId, int sid) {
				if (myOnActionListener != null) {
					myOnActionListener.onDeleteRelation(relId, sid);
				}
			}
		});
	}
	
	public interface OnActionListener{
		public void onDeleteComment(int mainCommentSid);
		public void onDeleteRelation(int relId, int parentSid);
	}
	
	private WeiboDailyDetailViewModel mModel;

	/**
	 * ListView positions include header rows, so the header count is subtracted to get an adapter
	 * index. For example, with two headers a long press on row 3 opens the menu for comment 1, and
	 * a negative result means a header was pressed. Watch mode and header rows return false, so
	 * the press is not consumed.
	 */
	private AdapterView.OnItemLongClickListener myOnItemLOngClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if(mModel.isWatch()){
				return false;
			}
			int positiontemp = position - mCommentLV.getHeaderViewsCount();
			if (positiontemp < 0) {
				return false;
			}

			showItemPopMenu(view, positiontemp);
			return true;
		}

	};

	/**
	 * Uses the same position mapping as the long-press listener, so a tap and a long press open
	 * the same menu.
	 */
	private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(mModel.isWatch()){
				return;
			}
			int positiontemp = position - mCommentLV.getHeaderViewsCount();
			if (positiontemp < 0) {
				return;
			}
			showItemPopMenu(view, positiontemp);
		}
	}

	/**
	 * Opens the member popup for the post author, and only when this view's team is the current
	 * team.
	 */
	private OnClickListener FaceClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!isAllowAction()){
				return;
			}
			MemberMenuPop.showPop(mContext, mModel.getWeiboDetail().getMember());
		}
	};

	/**
	 * Pull-to-refresh calls loadComment(true), so the list of members who have not commented is
	 * also rebuilt.
	 */
	private class ListViewRefreshListener implements CustomListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			loadComment();
		}
	}

	/**
	 * Shows the compact author bar once the first visible item is 1 or more (the header row has
	 * scrolled away) and getTopUserInfoViewVisible agrees; otherwise it hides the bar.
	 */
	class MyThrowOutScroll implements CustomListView.ThrowOutScroll{

		@Override
		public void onScrollStateChanged(int status) {

		}

		@Override
		public void throwOutFirstVisibleItem(int firstVisibleItem) {
			if (firstVisibleItem >= 1 && getTopUserInfoViewVisible()) {
				mUserInfoLayoutTop.setVisibility(View.VISIBLE);
			} else {
				mUserInfoLayoutTop.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The argument is a delta added by the model, unlike setFavoriteCount(int), which overwrites
	 * the count.
	 */
	public void updateFavoriteCount(int favoritecount){
		mModel.addFavoriteCount(favoritecount);
		setFavoriteCount();
	}

	/**
	 * Each counter is hidden when its value is zero, and the separator line is recomputed by the
	 * model after every counter change.
	 */
	public void setFavoriteCount() {
		mfavoritecount.setText(mModel.getFavoriteCountStr());
		mfavoritecount.setVisibility(mModel.mFavoritecount == 0 ? GONE : View.VISIBLE);
		setStateCutLineVisible();
	}
	
	public void setFavoriteCount(int favoritecount){
		mModel.mFavoritecount = favoritecount;
		setFavoriteCount();
	}

	/**
	 * Overwrites the read count, then updates its text, its visibility and the separator the same
	 * way as the favorite counter.
	 */
	public void setReadCount(int readcount){
		mModel.mReadCount = readcount;
		mreadcount.setText(mModel.getReadCountStr());
		mreadcount.setVisibility(mModel.mReadCount == 0 ? GONE : View.VISIBLE);
		setStateCutLineVisible();
	}
	
	public void setProduct(String version, String product){
		mWeiboContentView.setProduct(version, product);
	}

	/**
	 * The model returns a View visibility constant based on the counters it holds.
	 */
	private void setStateCutLineVisible(){
		mReplayCutLine.setVisibility(mModel.getStateCutlineVisible());
	}

	/**
	 * Finds the widgets in mainView, builds the list header that holds the post body and counters,
	 * and builds the footer with the load-more text and progress bar.
	 */
	private void iniChildView() {
		mCommentLinearLayout = (LinearLayout) mainView.findViewById(R.id.weibo_daily_detail_linearlayout);
		mCommentLV = (CustomListView) mainView.findViewById(R.id.weibo_daily_detail_commentlist);
		mUserInfoLayoutTop = (LinearLayout) mainView.findViewById(R.id.user_info_linearlayout_top);
		mUserFaceIV_Top = (CircleImageView) mainView.findViewById(R.id.weibo_daily_content_userface_top);

		mRightOtherTV_Top = (TextView) FuncUtil.findView(mainView, R.id.othercontent_right_top);
		mVipLogoTop = (ImageView) mainView.findViewById(R.id.viplogo_top);
		mUserNameTV_Top = (TextView) mainView.findViewById(R.id.weibo_daily_content_username_top);
		mUserTopTV_Top = (TextView) mainView.findViewById(R.id.weibo_istop_top);
		mUserTopTV_DataType = (TextView) FuncUtil.findView(mainView, R.id.isSData);
		mUserBestTV_Best_Top = (TextView) mainView.findViewById(R.id.weibo_isbest_best);
		mUserMergeTV_Top = (TextView) mainView.findViewById(R.id.weibo_have_merge);
		mDate_Top = (TextView) mainView.findViewById(R.id.weibo_daily_content_date_top);
		mKeHuInfoTv = (TextView) mainView.findViewById(R.id.tv_kehu_info);
		mDataIDTv = (TextView)FuncUtil.findView(mainView, R.id.dataid);	
		
		//工单复制
		mDataIDTv.getPaint().setFakeBoldText(true);
		mDataIDTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FuncUtil.copyValue2Clipboard(getContext(), String.valueOf(mModel.getDataSID()), true, "工单号已复制到剪贴板");
			}
		});
		

		
		// The post body is placed in a list header view, so it scrolls together with the comments
		// instead of sitting above the list.
		lvHeader = View.inflate(getContext(), R.layout.weibo_daily_detail_content, null);
		mHeaderContainer = (LinearLayout)FuncUtil.findView(lvHeader, R.id.container);
		
		mreadcount = (TextView) lvHeader.findViewById(R.id.readcount);
		mreplycount = (TextView) lvHeader.findViewById(R.id.replycount);
		mfavoritecount = (TextView) lvHeader.findViewById(R.id.favoritecount);
		mfavoritecount.setOnClickListener(myfavoriteClickListener);
		mReplayCutLine = lvHeader.findViewById(R.id.weibo_daily_detail_cut_line);
		
		mWeiboContentView = new WeiboContentView(getContext());
		mHeaderContainer.addView(mWeiboContentView.getView());

		lvCommentFooter = View.inflate(getContext(), R.layout.item_list_foot, null);
		lvCommentFootMore = (TextView) lvCommentFooter.findViewById(R.id.load_more);
		lvCommentFootProgress = (ProgressBar) lvCommentFooter.findViewById(R.id.pull_to_refresh_progress);

		//背景颜色
		lvHeader.setBackgroundColor(Color.WHITE);
		lvCommentFooter.setBackgroundColor(Color.WHITE);
		
		// The adapter reports three kinds of taps: open the full comment thread (OnGoReplay), add
		// a reply to a comment (onReplay), and tap an existing second-level reply
		// (OnMyReplyItemClickListener).
		mCommentAdapter = new ListViewWeiboDailyDetailAdapter(getContext());
		mCommentAdapter.setOnGoReplayClick(new OnGoReplay());
		mCommentAdapter.setOnReplayClick(new onReplay());
		mCommentAdapter.setOnReplyItemClickListener(new OnMyReplyItemClickListener());
		
		mCommentLV.setDivider(null);
		// Header and footer are added before setAdapter, which older ListView versions require.
		mCommentLV.addHeaderView(lvHeader);
		mCommentLV.addFooterView(lvCommentFooter);
		mCommentLV.setAdapter(mCommentAdapter);
		mUserFaceIV_Top.setOnClickListener(FaceClickListener);
		
		mCommentLV.setOnItemClickListener(new ListViewItemClickListener());
		mCommentLV.setOnItemLongClickListener(myOnItemLOngClickListener);
		mCommentLV.setOnRefreshListener(new ListViewRefreshListener());
		mCommentLV.setThrowOutScroll(new MyThrowOutScroll());
	}
	
	/**
	 * Clears the merged ids in the model and the merged list shown in the content view; link data
	 * stays.
	 */
	public void removeMergeData(){
		mModel.mMergeIds.clear();
		mWeiboContentView.setMergeData(new ArrayList<Statuses>());
	}
	
	public void clearLinkAndMergeData(){
		mModel.mMergeIds.clear();
		mModel.mLinkIds.clear();
		mWeiboContentView.setMergeData(new ArrayList<Statuses>());
		mWeiboContentView.setLinkData(new ArrayList<Statuses>());
	}
	
	private UsersInfoUtil getUsersInfoUtil() {
		return UIHelper.getUsersInfoUtil();
	}
	

	/**
	 * Ignores results for a different post, such as a late response after setData switched posts,
	 * and ignores null data. The model turns the JSON into Statuses, records their ids and returns
	 * the list that the content view shows.
	 */
	public void setMergeData(int sid, List<JSON> data) {
		if(sid != mModel.getWeiboDetail().sid){
			return;
		}
		if(data == null){
			return;
		}
		mWeiboContentView.setMergeData(mModel.setMergeData(data));
	}

	/**
	 * Same sid and null guard as setMergeData, but appends the items instead of replacing them.
	 */
	public void addMergeData(int sid, List<Statuses> data) {
		if(sid != mModel.getWeiboDetail().sid){
			return;
		}
		if(data == null){
			return;
		}
		mWeiboContentView.addMergeData(mModel.addMergeData(data));
	}
	
	/**
	 * True when the author's team equals RWX_FARM_TEAM_ID. Farm posts use adapter style 1, have no
	 * item menus, and always load comments so their "qty" values can be summed.
	 */
	private boolean isFarmStyle(){
		return mModel.getWeiboDetail().getMember().tid == Constants.RWX_FARM_TEAM_ID;
	}

	/**
	 * Resets the view for a new post. It sets the adapter style and parent data, empties the list,
	 * hides all counters and fills the header through loadWeiboDetail. It then decides whether to
	 * load comments: farm posts always do. Other posts skip the request when replycount is 0 or
	 * the category has no comments, and notify the load listener at once so the host still gets a
	 * completion.
	 */
	public void setData(Statuses status) {
		mModel.setWeiboDetail(status);
		mCommentAdapter.setViewStyle(isFarmStyle() ? 1 : 0);
		mWeiboContentView.setDataSrouce(mModel.getWeiboDetail());
		mCommentLV.setCanRefresh(getIsLoadComment());
		mCommentAdapter.setParentStatus(status);
		mCommentAdapter.setParentAuthorId(mModel.getWeiboDetail().getMember().uid);
		mCommentAdapter.setParentBBSSid((mModel.getWeiboDetail().category == 4) ? mModel.getWeiboDetail().sid : 0);
		pAuthorId = mModel.getWeiboDetail().getMember().uid;
		mCommentAdapter.setDataSrouce(new ArrayList<JSON>());
		lvCommentFootMore.setText(R.string.p2refresh_doing_end_refresh);

		mreadcount.setVisibility(View.GONE);
		mreplycount.setVisibility(View.GONE);
		mfavoritecount.setVisibility(View.GONE);
		mReplayCutLine.setVisibility(View.GONE);

		loadWeiboDetail();

		if(isFarmStyle()){
			lvCommentFootProgress.setVisibility(View.VISIBLE);
			lvCommentFootMore.setVisibility(View.VISIBLE);
			loadComment(false);
			return;
		}
		
		setReplayCount(mModel.getWeiboDetail().getReplycount());
		if (mModel.getWeiboDetail().getReplycount() == 0 || !getIsLoadComment()) {
			lvCommentFootProgress.setVisibility(View.GONE);
			lvCommentFootMore.setText("");
			if (myOnLoadCommentListener != null) {
				myOnLoadCommentListener.onComplete(mModel.getWeiboDetail().sid, mModel.mComments);
			}
			return;
		}
		lvCommentFootProgress.setVisibility(View.VISIBLE);
		lvCommentFootMore.setVisibility(View.VISIBLE);
		loadComment(false);
	}

	/**
	 * Categories 10, 15, 3 and -1 have no comment list; setData also uses this to turn off
	 * pull-to-refresh for them.
	 */
	private boolean getIsLoadComment() {
		switch (mModel.getWeiboDetail().category) {
		case 10:
		case 15:
		case 3:
		case -1:
			return false;
		}
		return true;
	}

	private void loadComment() {
		loadComment(true);
	}

	/**
	 * Requests comments with getMid (0 when this view's team is not the current team), the model's
	 * status tid and the post sid. OnStart turns off pull-to-refresh so a second request cannot
	 * start, and onFinish turns it back on after both success and error. The flag chooses whether
	 * the list of members who have not commented is rebuilt afterwards.
	 */
	private void loadComment(final boolean refreshunfinishmember) {
		int mid = getMid(), tid = mModel.getStatusTid(), teamsid = mModel.getWeiboDetail().sid;
		mModel.refreshComment(teamsid, mid, tid, new OnOAHttpTaskListener() {
			
			@Override
			public void OnStart() {
				mCommentAdapter.setIsCheckEmotion(true);
				mCommentLV.setCanRefresh(false);
			}
			
			@Override
			public void OnError(OAHttpTaskParam param) {
				onFinish();
			}
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(OAHttpTaskParam param) {
				onFinish();
				List<JSON> result = (List<JSON>) param.obj;
				// The same list object is kept in the model and given to the adapter, so later
				// code can use one adapter position to index both.
				mModel.mComments = result;
				mCommentAdapter.setDataSrouce(result);
				if (myOnLoadCommentListener != null) {
					myOnLoadCommentListener.onComplete(mModel.getWeiboDetail().sid, result);
				}
				if(isFarmStyle()){
					if(result != null){
						// Farm posts show a sales total instead of a reply count. For example,
						// three comments with qty 2, 1.5 and 0.5 give saled 4.0, and the header is
						// then redrawn.
						float saled = 0f;
						for (JSON jSon : result) {
							saled += Float.valueOf(jSon.getFloat("qty"));
						}
						mModel.getWeiboDetail().saled = saled;
						mWeiboContentView.setDataSrouce(mModel.getWeiboDetail());
					}
					return;
				}
				setReplayCount(result.size());
				// After the current user posts, a birthday post plays the flower and any other
				// post plays the first comment's animation. Otherwise checkPlayAni scans all
				// comments.
				if(playForMyself){
					playForMyself = false;
					if(mModel.isBirthday()){
						playBirthdayFlower();
					}else{
						playAniForMyself();
					}
				}else{
					checkPlayAni();
				}
				// False on the first load from setData, because loadWeiboDetail has already filled
				// the names from the post's unstudyusers field.
				if(refreshunfinishmember){
					setCommentNames();
				}
				int pos = mModel.getScrollCommentPos();
				if(pos >= 0)
					mCommentLV.setSelection(pos + mCommentLV.getHeaderViewsCount());
			}
			
			private void onFinish(){
				lvCommentFootProgress.setVisibility(View.GONE);
				lvCommentFootMore.setText("");
				mCommentLV.onRefreshComplete();
				mCommentLV.setCanRefresh(true);
			}
		});
	}
	public void refreshCommentNames(){
		setCommentNames();
	}
	
	/**
	 * Only category-4 posts of a school team with the learning-task topic show the list of members
	 * who have not commented.
	 */
	private boolean isShowCommentNames(){
		if(mModel.getWeiboDetail().category != 4){
			return false;
		}
		if(!FuncUtil.isSchoolTeamByTid(mModel.getWeiboDetail().member.tid)){
			return false;
		}
		return mModel.getWeiboDetail().topicid == Constants.TOPIC_LEARNTASK;
	}
	
	/**
	 * run fetches the team members, reads them from the local database and removes everyone who
	 * wrote a comment; members with role above 2 are skipped unless the team is B52_TEAM_ID. For
	 * example, members A, B and C with comments by A twice give the unfinished names B and C. The
	 * unfinish field is filled in run and given to the content view in onPostExecute.
	 */
	private void setCommentNames(){
		if(!isShowCommentNames()){
			mWeiboContentView.setCommentNames(null);
			return;
		}
		new OAHttpTask(){
			List<String> unfinish = new ArrayList<>();
			@Override
			public OAHttpTaskParam run() {
				int tid = mModel.getWeiboDetail().member.tid;
				int homemid = FuncUtil.getCurrentUserMidByTid(tid, true);
				MiniOAAPI.getMembers(getContext(), tid, homemid, 0);
				List<Member> members = MemberDbHelper.selectMember(getContext(), homemid, tid, "");
				List<Member> finish = new ArrayList<Member>();
				List<JSON> comments = mModel.mComments;
				if(comments == null)comments = new ArrayList<JSON>();
				for (JSON comment : comments) {
					JSON jsonmember = comment.getJSON("member");
					Member member = new Member(jsonmember, false);
					// Commenters are collected once each; contains relies on Member equality.
					if(finish.contains(member))continue;
					finish.add(member);
				}
				boolean isSuper = tid == Constants.B52_TEAM_ID;
				for (Member member : members) {
					if(member.role > 2 && !isSuper) continue;
					if(finish.contains(member)){
						continue;
					}
					unfinish.add(member.truename);
				}
				return OAHttpTaskParam.get();
			}
			
			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam rst = (OAHttpTaskParam) result;
				if(!rst.isSuc()){
					return;
				}
				mWeiboContentView.setCommentNames(unfinish);
			}
		}.execPool();
	}
	
	/**
	 * Replaces the post and redraws the header without reloading comments or resetting the
	 * counters, unlike setData.
	 */
	public void updateData(Statuses status){
		mModel.setWeiboDetail(status);
		mWeiboContentView.setDataSrouce(status);
		loadWeiboDetail();
	}
	
	/**
	 * Writes the count to both the status and the model so later reads from either one agree.
	 */
	public void setReplayCount(int count) {
		mModel.getWeiboDetail().replycount = count;
		mModel.mReplayCount = count;
		mreplycount.setText(mModel.getReplayCountStr());
		mreplycount.setVisibility(mModel.mReplayCount == 0 ? GONE : View.VISIBLE);
		setStateCutLineVisible();
	}

	/**
	 * Shows the merge badge only for flag 1, stores the flag in the status and redraws the body.
	 */
	public void setMergeFlag(int mergeflag) {
		mUserMergeTV_Top.setVisibility(mergeflag == 1 ? View.VISIBLE : View.GONE);
		mModel.getWeiboDetail().mergeStatus = mergeflag;
		mWeiboContentView.setDataSrouce(mModel.getWeiboDetail());
	}
	
	/**
	 * For learning-task posts the title replaces the author's name, and a fixed label is used when
	 * the title is empty; the result always passes through FuncUtil.getName.
	 */
	private String getShowName(){
		String truename = mModel.getWeiboDetail().getMember().getTruename();
		if(mModel.getWeiboDetail().topicid == Constants.TOPIC_LEARNTASK){
			truename = mModel.getWeiboDetail().title;
			if(StringUtils.IsNullOrEmpty(truename)){
                truename = "作业";
			}
		}
		return FuncUtil.getName(truename);
	}
	
	/**
	 * Fills the header badges from the post. Top needs istop 1, data type needs TOPIC_DATA_S, best
	 * needs isbest 1, and merge needs mergeStatus 1. The best badge text differs for learning
	 * tasks. The VIP logo needs both isVip and isAllowAction. It ends with playBirthdayFlower, so
	 * each setData or updateData may start FlyBlissActivity when the model allows it.
	 */
	private void loadWeiboDetail() {
        String datestr = mModel.getDate();
        String LogoURL = mModel.getWeiboDetail().getMember().getAvatar();
		
		boolean isProject = mModel.getWeiboDetail().topicid == Constants.TOPIC_LEARNTASK;
		int isbest = mModel.getWeiboDetail().getIsbest();
		String txtBest = isProject ? "重" : "精";

		mUserTopTV_Top.setVisibility(mModel.getWeiboDetail().getIstop() == 1 ? View.VISIBLE : View.GONE);
		mUserTopTV_DataType.setVisibility(mModel.getWeiboDetail().topicid == Constants.TOPIC_DATA_S ? View.VISIBLE : View.GONE);
		mUserBestTV_Best_Top.setVisibility(isbest == 1 ? View.VISIBLE : View.GONE);
		mUserBestTV_Best_Top.setText(txtBest);
		mUserMergeTV_Top.setVisibility(mModel.getWeiboDetail().mergeStatus == 1 ? View.VISIBLE : View.GONE);
		mUserNameTV_Top.setText(getShowName());
		mDate_Top.setText(datestr);
		// The model chooses the date color from the same date string.
		mDate_Top.setTextColor(mModel.getDateColor(datestr));
		
		String dataID_text = mModel.getDataID();
		mDataIDTv.setText(dataID_text);
		setKeHuInfo();

        imageLoader.displayImage(LogoURL, mUserFaceIV_Top, options);
		mVipLogoTop.setVisibility(mModel.isVip() && isAllowAction() ? View.VISIBLE : View.GONE);
		mWeiboContentView.setCommentNames(isShowCommentNames() ? StringUtils.parseStringBySignToList(mModel.getWeiboDetail().unstudyusers, ",") : null);
		playBirthdayFlower();
	}
	
	private TextView mKeHuInfoTv, mDataIDTv;
	private LinearLayout mHeaderContainer;
	private ImageView mVipLogoTop;
	
	/**
	 * Shown only in groups where UIHelper.isKeHuGroup is true; the text is derived from the
	 * author's remark and hidden when empty.
	 */
	private void setKeHuInfo(){
		if(!UIHelper.isKeHuGroup()){
			mKeHuInfoTv.setVisibility(View.GONE);
			return;
		}
		String info = FuncUtil.getProductAndVersion(mModel.getWeiboDetail().member.remark);
		mKeHuInfoTv.setText(info);
		mKeHuInfoTv.setVisibility(StringUtils.IsNullOrEmpty(info) ? View.GONE : View.VISIBLE);
		
	}
	
	/**
	 * Nulls become empty strings first. City and country are joined unless they are equal: "A" and
	 * "B" give "AB", and "A" and "A" give "A". If the result is empty, a non-empty province other
	 * than the fixed country name is used instead.
	 */
	public void setIP(String province, String city, String country){
		if(province == null){
			province = "";
		}
		if(city == null){
			city = "";
		}
		if(country == null){
			country = "";
		}
		if(!city.equals(country)){
			city += country;
		}
		if(StringUtils.IsNullOrEmpty(city) && !StringUtils.IsNullOrEmpty(province) && !province.equals("中国")){
			city = province;
		}
		mWeiboContentView.setIP(city);
	}
	
	/**
	 * Starts the flower animation activity only when the model says the flower should play.
	 */
	public void playBirthdayFlower(){
		if(!mModel.isShouldPlayBirthdayFlower()){
			return;
		}
		Intent intent = new Intent(mContext, FlyBlissActivity.class);
		intent.putExtra("type", FlyBlissActivity.FLY_TYPE_FLOWER);
		mContext.startActivity(intent);
	}
	
	public boolean getLikeState(){
		return mModel.getLikeState();
	}
	
	public boolean isFinishMyTask(){
		return mModel.isFinishMyTask();
	}
	
	public boolean getShareBBSState(){
		return mModel.getShareBBSState();
	}
	
	public void setPlayAniForMyself(boolean playForMyself){
		this.playForMyself = playForMyself;
	}
	
	/**
	 * Uses the first comment, which after a successful load is taken as the one the current user
	 * just posted.
	 */
	private void playAniForMyself(){
		if(mModel.mComments.size() == 0)return;
		JSON data = mModel.mComments.get(0);
		playAni(data);
	}
	
	/**
	 * Runs only when the current user wrote the post, and stops at the first comment for which
	 * playAni returns true.
	 */
	private void checkPlayAni(){
		if(pAuthorId != getUsersInfoUtil().getLoginUser().UserID){
			return;
		}
		for(JSON comment : mModel.mComments){
			if(playAni(comment)){
				return;
			}
		}
	}
	
	/**
	 * A negative state from the model means no animation; -2 returns true so checkPlayAni stops
	 * scanning, and other negative values let it continue. A non-negative state is the animation
	 * type. It needs isWgAPP, and it writes a "FLYEMOTION" key for the comment sid to DbHelper
	 * before starting FlyBlissActivity.
	 */
	private boolean playAni(JSON comment){
		int type = mModel.getPlayAniState(comment);
		if(type < 0){
			return type == -2;
		}
		if(!FuncUtil.isWgAPP()){
			return false;
		}
		DbHelper.setValue((Activity)mContext, "FLYEMOTION" + comment.getInt("sid"), "1");
		Intent intent = new Intent(mContext, FlyBlissActivity.class);
		intent.putExtra("type", type);
		mContext.startActivity(intent);
		return true;
	}
	
	/**
	 * Lets the host end the pull-to-refresh indicator itself.
	 */
	public void onRefreshComplete(){
		mCommentLV.onRefreshComplete();
	}
	
	private boolean getTopUserInfoViewVisible(){
		if (mModel.getWeiboDetail().category == 10)
			return false;
		if (mModel.getWeiboDetail().category == 3)
			return false;
		if(mModel.getWeiboDetail().getMember().tid == Constants.RWX_FARM_TEAM_ID){
			return false;
		}
		FuncUtil.isSchoolTeamOfCurrentTeam();
		
		return false;
	}

	public List<JSON> getReplaySummary() {
		return mModel.getReplaySummary();
	}

	/**
	 * Learning-task posts never offer a reply. Otherwise replies are off when isprivate is 2, or
	 * when istop is -1 and the current member's role is below 3.
	 */
	private boolean getCommentEnable() {
		Statuses status = mModel.getWeiboDetail();
		int myrole = getUsersInfoUtil().getMember().role;
		if(status.topicid == Constants.TOPIC_LEARNTASK){
			return false;
		}
		return !(status.isprivate == 2 || (status.istop == -1 && myrole < 3));
	}
	
	/**
	 * Category 12 comments are archive entries and go to the archive reply screen; all others use
	 * PostActivity.
	 */
	class OnClickDetailComent implements View.OnClickListener {
		int pos;

		public OnClickDetailComent(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View arg0) {
			JSON data = mCommentAdapter.getItem(pos);
			Statuses status = new Statuses(data);
			if (12 == status.category) {
				replayArchives(status);
			} else {
				replayStatuses(status);
			}
		}
	}

	/**
	 * Copies the comment at the stored adapter position using FuncUtil.copyStatuses2Clipboard.
	 */
	class OnClickDetailCopy implements OnClickListener {
		int pos = 0;

		public OnClickDetailCopy(int _pos) {
			pos = _pos;
		}

		@Override
		public void onClick(View v) {
			JSON data = mCommentAdapter.getItem(pos);
			Statuses status = new Statuses(data);
			FuncUtil.copyStatuses2Clipboard(mContext, status);
		}
	}

	/**
	 * Asks for confirmation first, using a different noun for learning tasks, and then calls
	 * delBBs with the comment's category, sid and adapter position.
	 */
	class OnClickDetailDel implements OnClickListener {
		int pos = 0;

		public OnClickDetailDel(int _pos) {
			pos = _pos;
		}

		@Override
		public void onClick(View v) {
			JSON data = mCommentAdapter.getItem(pos);
			Statuses status = new Statuses(data);
			final int category = status.category;
			final int commentid = status.getSid();
			mGraspAlertDialog = new GraspAlertDialog(getContext());
			String txt = "留言";
			if(mModel.getWeiboDetail().topicid == Constants.TOPIC_LEARNTASK){
				txt = "回答";
			}
			mGraspAlertDialog.showWaringDialog("确定删除该" + txt + "？", new SweetAlertDialog.OnSweetClickListener() {

				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					delBBs(category, commentid, pos);
				}
			});

		}
	}
	

	/**
	 * Builds the long-press menu for a top-level comment. Permissions use the parent post's
	 * category, not the comment's. Reply needs getCommentEnable. Edit needs the current member to
	 * be the comment author and no modify or private limit. Copy is always offered. Delete needs
	 * the current member to be the comment author, the post author or a role above 2, and no
	 * delete limit. Edit and delete also need isAllowAction.
	 */
	private void showItemPopMenu(View itemview, int pos) {
		if(isFarmStyle()){
			return;
		}
		JSON data = mCommentAdapter.getItem(pos);
		if (data == null) {
			return;
		}
		Statuses status = new Statuses(data);
		PopStyleDialog styleDialog = new PopStyleDialog(mContext);
		int itemCount = 0;
		if(getCommentEnable()){
			
			styleDialog.addItemView("回复留言", new OnClickDetailComent(pos));
			itemCount++;
		}
		
		final int category = mModel.getWeiboDetail().category;
		int myrole = getUsersInfoUtil().getMember().role;
		boolean isVipLimit = (getUsersInfoUtil().getTeam().cfg_vipteam == 4 && category == 4 && myrole < 3);
		// For example, with cfg_disablemodifybbs 1 on a category-4 post, role 2 can neither edit
		// nor delete, while role 3 cannot edit but can still delete.
		boolean CanNotModify = isVipLimit
				|| (getUsersInfoUtil().getTeam().cfg_disablemodifybbs == 1 && category == 4);

		boolean CanNotDel = isVipLimit
				|| (getUsersInfoUtil().getTeam().cfg_disablemodifybbs == 1 && category == 4 && myrole < 3);
		boolean isprivate = (mModel.getWeiboDetail().istop == -1 && myrole < 3);
		int myuid = getUsersInfoUtil().getMember().uid;
		int replyuid = status.getMember().getUid();
		int rootuid = mModel.getWeiboDetail().getMember().getUid();
		
		String txt = "留言";
		if(mModel.getWeiboDetail().topicid == Constants.TOPIC_LEARNTASK){
			txt = "回答";
		}
		if (myuid == replyuid && !CanNotModify && !isprivate && isAllowAction()) {
			styleDialog.addItemView("编辑" + txt, new OnClickDetailReplyEdit(pos));
			itemCount++;
		}
		styleDialog.addItemView("复制" + txt, new OnClickDetailCopy(pos));
		itemCount++;
		if (((myuid == replyuid || myuid == rootuid || myrole > 2) && !CanNotDel)  && isAllowAction()) {
			styleDialog.addHighlightItemView("删除" + txt, new OnClickDetailDel(pos));
			itemCount++;
		}
		if(itemCount == 0){
			return;
		}
		styleDialog.show();
	}
	
	private void showItemMenu(final int pos, final int posL2){
		List<JSON> replylist = mCommentAdapter.getItem(pos).getList("replys");
		PopStyleDialog styleDialog = new PopStyleDialog(getContext());
		JSON item = replylist.get(posL2);
		if(item.getInt("uid") == getUsersInfoUtil().getUserInfo().uid){
			final String oricontent = item.getString("content");
			final String content = Pattern.compile("\\[gray\\](.*)\\[/gray\\]").matcher(oricontent).replaceAll("");
			styleDialog.addItemView("编辑", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showReplyPop(pos, posL2, "编辑", content);
				}
			});
			styleDialog.addHighlightItemView("删除", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					confirmDelReply(pos, posL2);
				}
			});
		}else{
			final String oricontent = item.getString("truename");
			final String title = "回复 @" + oricontent;
			final String content = "@" + oricontent + " ";
			styleDialog.addItemView("回复", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showReplyPop(pos, -1, title, content);
				}
			});
		}
		styleDialog.show();
	}
	
	/**
	 * Second confirmation step; only the item in this dialog calls delReply.
	 */
	private void confirmDelReply(final int pos, final int posL2) {
		PopStyleDialog styleDialog = new PopStyleDialog(getContext());
		styleDialog.addItemView("删除", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delReply(pos, posL2);
			}
		});
		styleDialog.setTipTitle("确定删除该留言？");
		styleDialog.show();
	}
	
	/**
	 * Deletes the reply through the model with category 0. On success the model removes it and the
	 * adapter reloads; the reply count is not changed because it counts top-level comments.
	 */
	private void delReply(final int pos, final int posL2) {
		final int commentid = mCommentAdapter.getItem(pos).getList("replys").get(posL2).getInt("sid");
		mModel.delBBs(0, commentid, new OnOAHttpTaskListener() {
			
			@Override
			public void OnStart() {
				UIHelper.ToastMessage(getContext(), "正在删除...");
			}
			
			@Override
			public void onSuccess(OAHttpTaskParam param) {
				UIHelper.ToastMessage(getContext(), "删除成功");
				mModel.removeReply(pos, posL2);
				mCommentAdapter.setDataSrouce(mModel.mComments);
			}
			
			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(getContext(), param.error);
			}
		});
	}

	/**
	 * posL2 of 0 or more edits that existing reply's sid; -1 keeps sid at -1 so saveReply posts a
	 * new one. The dialog is dismissed before the check, so empty input closes it with only a
	 * toast.
	 */
	private void showReplyPop(final int pos, final int posL2, String dialogTitle, String content) {
		final JSON item = mCommentAdapter.getItem(pos);
		MultifunDialog bDialog = MultifunDialog.getInstance(mContext);
		bDialog.setOnComfirmInputListener((dialog, inptxt, data) -> {
			dialog.dismiss();
			if(StringUtils.IsNullOrEmpty(inptxt)){
				UIHelper.ToastMessage(getContext(), "内容不能为空");
				return;
			}
			int parentsid = mModel.getDataSID(), commentsid = item.getInt("sid"), sid = -1;
			if(posL2 >= 0){
				sid = item.getList("replys").get(posL2).getInt("sid");
			}
			saveReply(pos, posL2, parentsid, commentsid, sid, inptxt);
		});
		bDialog.showTextDialog(dialogTitle, content, "");
	}
	
	/**
	 * A negative sid calls statuses/post and any other sid calls statuses/update, both with
	 * category 0, the comment id, the post's data sid and the current member's mid. After success
	 * an edit is patched into the model locally, while a new reply reloads the comments through
	 * loadComment(true).
	 */
	private void saveReply(final int pos, final int posL2, final int parentsid, final int commentsid,
			final int sid, final String content){
		new OAHttpTask() {

			@Override
			public OAHttpTaskParam run() {
				String requestFunction = sid < 0 ? "statuses/post" : "statuses/update";
				RequestParams requestParams = new RequestParams();
				requestParams.add("category", 0);
				requestParams.add("commentcategory", 0);
				requestParams.add("commentid", commentsid);
				requestParams.add("pid", parentsid);
				requestParams.add("sid", sid);
				requestParams.add("content", content);
				requestParams.add("mid", getUsersInfoUtil().getMember().mid);
				
				return OAHttpTaskParam.get(MiniOAAPI.startRequest(requestFunction, requestParams,
						NetDataBaseEntity.class));
			}
			
			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(mContext, "正在保存...");
			}
			
			@Override
			protected void onPostExecute(Object obj) {
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				if(param.isSuc()){
					if(sid >= 0){
						mModel.updateReply(pos, posL2, content);
						mCommentAdapter.setDataSrouce(mModel.mComments);
					}else{
						loadComment();
					}
					UIHelper.ToastMessage(mContext, "保存成功");
				}else{
					UIHelper.ToastMessage(mContext, param.error);
				}
			}
			
		}.exec();
	}
	

	/**
	 * On success the comment at pos is removed from mComments, which is also the adapter's list.
	 * The adapter and reply count are refreshed, and the host gets the parent post's sid.
	 */
	private void delBBs(int category, int commentid, final int pos) {
		mModel.delBBs(category, commentid, new OnOAHttpTaskListener() {

			@Override
			public void OnStart() {
				mGraspAlertDialog.showProgressDialog("正在删除...");
			}

			@Override
			public void OnError(OAHttpTaskParam param) {
				mGraspAlertDialog.showErrorDialog("删除失败", param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				mGraspAlertDialog.showSuccessDialog("删除成功");
				mModel.mComments.remove(pos);
				mCommentAdapter.setDataSrouce(mModel.mComments);
				setReplayCount(mModel.mComments.size());
				if(myOnActionListener != null){
					myOnActionListener.onDeleteComment(mModel.getWeiboDetail().sid);
				}
			}
		});
	}

	/**
	 * 回复
	 */
	private void replayStatuses(Statuses status) {
		// Builds the parameter string PostActivity reads. Content is escaped with escapeParmValue,
		// and up to four thumbnails are passed, with missing ones left empty. The result comes
		// back to the hosting Activity under REQUESTCODE_FOR_WEIBODAILY_MESSAGE.
		List<String> imglist = status.getThumbnail_pics();
		String msg = "{goActivity:'PostActivityComment',mid:'" + getMid() + "',tid:'" + getTid(status)
				+ "', statusid:" + mModel.getWeiboDetail().sid + "," + "content:'"
				+ StringUtils.escapeParmValue(status.content) + "',"
				+ "thumbnail_pic:'" + (imglist.size() >= 1 ? imglist.get(0) : "") + "',"
				+ "thumbnail_pic1:'" + (imglist.size() >= 2 ? imglist.get(1) : "") + "',"
				+ "thumbnail_pic2:'" + (imglist.size() >= 3 ? imglist.get(2) : "") + "',"
				+ "thumbnail_pic3:'" + (imglist.size() >= 4 ? imglist.get(3) : "") + "', category:0, "
				+ "username:'" + getUsersInfoUtil().getUserInfo().username + "'," + "password:''}";
		Intent intent = new Intent(getContext(), PostActivity.class);
		intent.putExtra("parm", msg);
		intent.putExtra("commentid", status.getSid());
		intent.putExtra("parentcategory", mModel.getWeiboDetail().category);
		intent.putExtra("parenttopicid", mModel.getWeiboDetail().topicid);
		intent.putExtra("postvideo", mModel.getWeiboDetail().category == 4 && getUsersInfoUtil().getMember().postvideo == 1);

		Activity activity = (Activity) getContext();
		activity.startActivityForResult(intent, Constants.REQUESTCODE_FOR_WEIBODAILY_MESSAGE);
	}
	
	/**
	 * The current team when this view belongs to it, otherwise the comment author's team.
	 */
	private int getTid(Statuses status){
		return isAllowAction() ? getUsersInfoUtil().getTeam().tid : status.member.tid;
	}
	
	/**
	 * 0 when this view's team is not the current team, so comment loads and reply parameters carry
	 * no member id.
	 */
	private int getMid(){
		return isAllowAction() ? getUsersInfoUtil().getMember().mid : 0;
	}

	/**
	 * 回复档案
	 */
	private void replayArchives(Statuses status) {

		// Opens the appraise editor in reply mode with photos only, carrying the comment's
		// content, images and sid, and the parent post sid.
		Intent intent = new Intent(mContext, MemberAppraiseCreateActivity.class);
		PostTransmitModel entity = new PostTransmitModel();
		entity.isUsePhotoBtn = true;
		entity.isUseAtBtn = false;
		entity.isUseTitleBtn = false;
		entity.isUseMoreBtn = false;
		entity.title = "发表留言";
		entity.contentHintText = "留言内容";
		entity.isReply = true;
		entity.commentId = status.sid;
		entity.content = status.content;
		entity.setPicList(status.images);
		entity.parentId = mModel.getWeiboDetail().sid;
		intent.putExtra("PostTransmitModel", entity);
		((Activity) getContext()).startActivityForResult(intent, Constants.REQUESTCODE_FOR_WEIBODAILY_MESSAGE);
	}

	/**
	 * Opens CommentActivity with the team id, the tapped comment and the parent post, both passed
	 * as Serializable extras.
	 */
	class OnGoReplay implements ListViewWeiboDailyDetailAdapter.OnGoReplayClick {

		@Override
		public void onClick(View view, int position) {

			JSON data = mCommentAdapter.getItem(position);
			Intent intent = new Intent(mContext, CommentActivity.class);
			intent.putExtra("tid", mTid);
			intent.putExtra("comment", (Serializable) new Statuses(data));
			intent.putExtra("parent", (Serializable) mModel.getWeiboDetail());
			((Activity) mContext).startActivityForResult(intent, Constants.REQUESTCODE_FOR_COMMENTACTIVITY);
		}

	}

	/**
	 * Same as pull-to-refresh: reloads comments and rebuilds the unfinished-names list.
	 */
	public void doRefreshListView() {
		loadComment();
	}

	/**
	 * Rebuilds the model's link ids from scratch; null or empty input clears both the ids and the
	 * shown links.
	 */
	public void setLinkData(List<JSON> linkList) {
		mModel.mLinkIds.clear();
		if(linkList == null || linkList.size() == 0){
			mWeiboContentView.setLinkData(new ArrayList<Statuses>());
			return ;
		}
    	List<Statuses> entities = new ArrayList<Statuses>();
        for (JSON json : linkList) {
        	Statuses status = new Statuses(json);
        	entities.add(status);
        	mModel.mLinkIds.add(status.sid);
		}
        mWeiboContentView.setLinkData(entities);
	}
	
	/**
	 * Ignores link results that belong to a different post than the one shown.
	 */
	public void setLinkData(int sid, List<JSON> linkList){
		if(sid != mModel.getWeiboDetail().sid){
			return;
		}
		setLinkData(linkList);
	}
	
	/**
	 * Appends link ids and items for the shown post without clearing existing ones.
	 */
	public void addLinkData(int sid, List<Statuses> linkList){
		if(sid != mModel.getWeiboDetail().sid){
			return;
		}
    	for (Statuses status : linkList) {
        	mModel.mLinkIds.add(status.sid);
		}
		mWeiboContentView.addLinkData(linkList);
	}

	/**
	 * Returns the model's list itself, so changes by the caller change the model.
	 */
	public ArrayList<Integer> getLinkIds(){
		return mModel.mLinkIds;
	}
	
	public ArrayList<Integer> getMergeIds(){
		return mModel.mMergeIds;
	}
	
	public ArrayList<Integer> getIds(){
		return mModel.getIds();
	}
	
	public void setVoteData(VoteDataModel model, ArrayList<Integer> votes){
		mWeiboContentView.setVoteData(model, votes);
	}

	public void setAccountData(List<AccountMoney> moneys, Statuses status) {
		mWeiboContentView.setAccountData(moneys, status);
	}
	
	/**
	 * True only when mTid is positive and equals the current team's tid; before setTid, mTid is 0
	 * and every guarded action is blocked.
	 */
	private boolean isAllowAction(){
		return mTid > 0 && mTid == UIHelper.getUsersInfoUtil().getTeam().tid;
	}
	public void setInfofRightText(String text) {
		mWeiboContentView.setInfofRightText(text);
	}

	public void setInfoRightClick(OnClickListener onClickListener){
		mWeiboContentView.setInfoRightClick(onClickListener);
	}
	
	/**
	 * Starts a new second-level reply to the tapped comment, titled with the author's name and
	 * with no prefilled text.
	 */
	class onReplay implements ListViewWeiboDailyDetailAdapter.OnReplayClick {
		@Override
		public void onClick(View v, int pos) {
			JSON data = mCommentAdapter.getItem(pos);
			JSON member = data.getJSON("member");
			String name = member.getString("truename");
			showReplyPop(pos, -1, "留言 @" + name, "");
		}
	}
	
	/**
	 * Category 12 entries are edited through editArchives. Other comments are sent to PostActivity
	 * as category '4' with up to five thumbnails. Backslashes are escaped before quotes, so the
	 * backslashes added for quotes are not doubled again; a'b\ becomes a\'b\\.
	 */
	class OnClickDetailReplyEdit implements View.OnClickListener {
		int pos;
		public OnClickDetailReplyEdit(int pos){
			this.pos = pos;
		}
		@Override
		public void onClick(View arg0) {
			JSON data = mCommentAdapter.getItem(pos);
			Statuses status = new Statuses(data);
			if(status.category == 12){
				editArchives(pos);
				return;
			}
			List<String> picList = status.getThumbnail_pics();
			String msg = "{goActivity:'PostActivityEdit', " + "mid:'"
					+ getUsersInfoUtil().getMember().mid + "'," + "tid:'"
					+ getUsersInfoUtil().getMember().tid + "', statusid:"
					+ status.sid + ", "
					+ "date:'"
					+ ((status.eventdate == null) ? "" : DateUtil.toShortDateString(status.eventdate)) + "',"
					+ "category:'4', pid: '" + status.pid + "'," 
					+ "content:'"
					+ status.content.replace("\\", "\\\\").replace("'", "\\'") + "'," 
					+ "thumbnail_pic:'"
					+ (picList.size() >= 1 ? picList.get(0) : "") + "',"
					+ "thumbnail_pic1:'"
					+ (picList.size() >= 2 ? picList.get(1) : "") + "',"
					+ "thumbnail_pic2:'"
					+ (picList.size() >= 3 ? picList.get(2) : "") + "',"
					+ "thumbnail_pic3:'"
					+ (picList.size() >= 4 ? picList.get(3) : "") + "',"
					+ "thumbnail_pic4:'"
					+ (picList.size() >= 5 ? picList.get(4) : "") + "',"
					+ "imagecount: 5}";
			Intent intent = new Intent(mContext, PostActivity.class);
			intent.putExtra("parm", msg);
			intent.putExtra("parenttopicid", mModel.getWeiboDetail().topicid);
			((Activity)mContext).startActivityForResult(intent, Constants.REQUESTCODE_FOR_REPLY_EDIT);
		}
	}
	
	/**
	 * Finds the first comment written by the current user and opens its editor as if it were
	 * tapped; does nothing when the list is null or has no such comment.
	 */
	public void editMyTask(){
		boolean isexit = false;
		int posL1 = 0;
		if(mModel.mComments == null){
			return;
		}
		int myuid = getUsersInfoUtil().getUserInfo().uid;
		for (int i = 0; i < mModel.mComments.size(); i++) {
			JSON comment = mModel.mComments.get(i);
			int uid = comment.getJSON("member").getInt("uid");
			if(uid == myuid){
				posL1 = i;
				isexit = true;
				break;
			}
		}
		if(!isexit){
			return;
		}
		new OnClickDetailReplyEdit(posL1).onClick(null);
	}
	
	

	/**
	 * Forwards taps on a second-level reply to showItemMenu with the comment and reply positions.
	 */
	class OnMyReplyItemClickListener implements OnReplyItemClickListener{

		@Override
		public void onClick(int pos, int posL2) {
			showItemMenu(pos, posL2);
		}
		
	}
	
	/**
	 * Opens the appraise editor in edit mode, passing both the editor settings and a
	 * MemberAppraiseInfo holding the entry's sid, content, images and member.
	 */
	private void editArchives(int position){
		JSON data = mCommentAdapter.getItem(position);
		Statuses status = new Statuses(data);
		Intent intent = new Intent(mContext, MemberAppraiseCreateActivity.class);
		PostTransmitModel entity = new PostTransmitModel();
		entity.isEdit = true;
		entity.isUsePhotoBtn = true;
		entity.isUseAtBtn = false;
		entity.isUseTitleBtn = false;
		entity.isUseMoreBtn = false;
		entity.titleTypeName = "简历档案";
		entity.contentHintText = "简历档案内容";
		entity.content = status.content;
		entity.setPicList(status.images);
		intent.putExtra("PostTransmitModel", entity);
		MemberAppraiseInfo appraise = new MemberAppraiseInfo();
		appraise.content = status.content;
		appraise.images = status.images;
		appraise.sid = status.sid;
		appraise.member = status.member;

		intent.putExtra("MemberAppraiseInfo", appraise);
		((Activity)mContext).startActivityForResult(intent, Constants.REQUESTCODE_FOR_REPLY_EDIT);
	}
	
}
