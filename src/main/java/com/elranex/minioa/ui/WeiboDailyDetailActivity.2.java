package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.ScanBBSRecord;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.ui.rwx.PostFarmActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.StatusList.CheckTodoShareStatusLayout;
import com.elranex.minioa.widget.StatusList.MoveUpStatusLayout;
import com.elranex.minioa.widget.StatusList.RWXHighClassLayout;
import com.elranex.minioa.widget.WeiboDailyDetailView;
import com.elranex.minioa.widget.wgpopmenu.WGPopAdapter;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Detail screen for one Statuses entry at mFromPos in mDataList; the permit* fields cache what the
 * footer and the more-menu may offer for that entry.
 */
public class WeiboDailyDetailActivity extends BaseActivity{
	protected TextView  mTitleTV;
	protected LinearLayout mDetailFooterView,mDetailEditLayout,mDelLayout;
	protected List<WeiboDailyDetailView> mWeiboDailyDetailViewList;
	protected List<Statuses> mDataList;
	protected Context mContext;
	private int mDetailFooterViewVisible;
	protected int mFromPos;
	private View mAddBtn;
	private int topicid;
	private String topicname;
	private TextView mDetailLikeBtn,mDetailRecommendBtn;
	private LinearLayout mDetailFavoriteLayout,mDetailLikeLayout,mDetailAttentionLayout,mDetailFinishLayout,mDetailAskLayout,mDetailRecommendLayout;
	private boolean permitDel,permitSetTopic,permitSetRecommend,permitShareToBBS,permitCopyBBS,lockbbs;
	private int permitTop,permitBest,permitImportant,attentionState,favoriteState,permitShare,permitSetWatch,permitSetLinkBBs,permitSetMergeBBs,permitRedFile,permitNoteLifeSwitch,permitSetLearn,permitLinkTaskPool,setVoitePublicResultState;

	private boolean isTEDTopic()
	{
		Statuses aD = mDataList.get(mFromPos);
		return aD.topicid ==MoveUpStatusLayout.MOVEUP_NOTIFY_TOPIC;
	}
	private boolean isLearnTaskTopic()
	{
		Statuses aD = mDataList.get(mFromPos);
		return aD.topicid ==434;
	}
	/**
	 * True when the entry's topicid is in the fixed list below; such topics are excluded from most
	 * management actions.
	 */
	private boolean isSpecailTopic()
	{
		Statuses aD = mDataList.get(mFromPos);
		List<Integer> topicList = new ArrayList<Integer>();
		topicList.add(MoveUpStatusLayout.MOVEUP_SHARE_TOPIC);
		topicList.add(CheckTodoShareStatusLayout.CHECK_TODO_SHARE_TOPIC);
		topicList.add(RWXHighClassLayout.HIGHCLASS_TOPIC);
		topicList.add(434);
		return topicList.indexOf(aD.topicid)>-1;
	}
	/**
	 * Topic 434 is checked before the role test, so it returns true even for members with role
	 * below 3.
	 */
	protected boolean getPutBBsRecordEnable()
	{
		Statuses aD = mDataList.get(mFromPos);
		int cate = aD.getCategory();
		if(aD.topicid == 434)
			return true;
		if(getUsersInfoUtil().getMember().role<3)
			return false;
		return cate == 4 &&!isSL()&&!isReadBook()&&!isSpecailTopic() ? true:false;
	}
	private boolean getSetBestEnable()
	{
		int category = mDataList.get(mFromPos).getCategory();
		return !isPersonModule()&&FuncUtil.isVaildTeam()  && getUsersInfoUtil().getMember().role >=3 && category == 4&&!isSL()&&!isReadBook()&&!isSpecailTopic()?true:false;
	}
	private boolean getSetImportantEnable()
	{
		Statuses aD = mDataList.get(mFromPos);
		return FuncUtil.isSchoolTeamOfCurrentTeam()&& FuncUtil.isAdministratorOfCurrentUser()&&aD.topicid ==434?true:false;
	}
	/**
	 * Returns 1 when linking is offered, else 0.
	 */
	private int getLinkBBSState()
	{
		int re = 0;
		Statuses aD = mDataList.get(mFromPos);
		int cate = aD.getCategory();
		int goodcount = 0;
		// Category 4 in a school team never gets linking, whatever the record count.
		if(cate == 4&&FuncUtil.isSchoolTeamOfCurrentTeam())
			return 0;
		// goodcount stays 0 unless a record may be put, and 0 forces the result to 0 below.
		if(getPutBBsRecordEnable())
		{
			// With no valid team, -1 is passed in place of a member id.
			ScanBBSRecord obj = FuncUtil.getScanBBsRecord(FuncUtil.isVaildTeam()?getUsersInfoUtil().getMember().mid: -1);
			if (obj != null) {
				goodcount = obj.getcount();
			}
		}
		boolean noenoughBBScount= goodcount<1;
		boolean isvipTeamdis =!isPersonModule()&&FuncUtil.isVaildTeam()  && getUsersInfoUtil().getTeam().cfg_vipteam==4 && getUsersInfoUtil().getMember().role >=3;
		// Members below role 3 are treated the same as managers of a cfg_vipteam 4 team: both
		// block linking.
		isvipTeamdis = isvipTeamdis|| getUsersInfoUtil().getMember().role <3;
		if(aD.topicid ==434)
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
	 * Category 4 in a school team is refused up front, so the second branch can only succeed for
	 * category 4 in a KeFu team.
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
	 * Managers (role above 2 in a valid team) or the author may delete, with the exceptions below.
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

		// In a cfg_vipteam 4 team, ordinary members can never delete category 4 posts, not even
		// their own.
		if(!isPersonModule()&&FuncUtil.isVaildTeam()  && getUsersInfoUtil().getTeam().cfg_vipteam==4  && getUsersInfoUtil().getMember().role <3&&cate==4)
			return false;
		boolean dedisablemodifybbs =false;
		if(!isPersonModule()&&FuncUtil.isVaildTeam())
		{
			dedisablemodifybbs = getUsersInfoUtil().getTeam().cfg_disablemodifybbs==1&&cate==4&&getUsersInfoUtil().getMember().role <3;
		}

		// When cfg_disablemodifybbs is 1, ordinary members lose author rights on category 4 posts;
		// manager rights are unaffected.
		isSelf = dedisablemodifybbs?false:isSelf;//禁止编辑贴子


		if(!isPersonModule()&&FuncUtil.isVaildTeam()&&getUsersInfoUtil().getMember().role > 2)
		{
			ismanger = true;
		}else
		{
			ismanger = false;
		}
		re = ismanger|| isSelf ?true :false;
		// Applied last, so category 12 is never deletable, even for managers.
		re = (cate == 12)?false:re;
		return re;
	}
	/**
	 * -1 hides the attention action; 0 offers it, only for category 2 entries written by someone
	 * else.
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
	 * -1 means unavailable; 0 only for managers on category 4 entries of topic 434.
	 */
	private int getLinkTaskPoolEnable()
	{
		int re = -1;
		Statuses aD = mDataList.get(mFromPos);
		int cate = aD.getCategory();
		if(!isPersonModule()&&FuncUtil.isVaildTeam()&&getUsersInfoUtil().getMember().role>2 )
		{
			if(cate == 4&&aD.topicid == 434)
			{
				re = 0;
			}
		}
		return re;
	}
	/**
	 * This bounds check runs before every helper that calls mDataList.get(mFromPos); an index past
	 * the end clears the footer and title instead of throwing.
	 */
	protected void setUserState(){
		if(mFromPos>=mDataList.size()){
			mDetailFooterView.setVisibility(View.GONE);
			mTitleTV.setText("");
			return;
		}
		Statuses aD = mDataList.get(mFromPos);
		// farm posts use a purchase footer instead of the normal actions
		if(aD.member.tid == 9342)
		{
			setUserStateForFarm();
			return;
		}
		// Restores the saved visibility, since the farm branch may have hidden the footer.
		mDetailFooterView.setVisibility(mDetailFooterViewVisible);
		setTitle();
		if(isAllowAction())
			setUserStateNomal();
		else
			setUserStateCrossArea();
		// These run after the permit fields are set, in both the normal and cross-area branches.
		getBBSInfo();
		getSignState();
		loadAccountData();
	}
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
		// getIndex maps the data position to the matching view in mWeiboDailyDetailViewList.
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
		// -10 marks "no top permission"; setFinishBtnVisible reads permitTop, so it has to be
		// assigned before that call.
		permitTop = getSetTopEnable()?aD.getIstop():-10;
		setFinishBtnVisible();

		permitDel = getDelEnable();
		// Hides the delete entry for category 12, matching getDelEnable, which never allows it.
		if(category == 12)
			mDelLayout.setVisibility(View.GONE);

		// Reads permitSetLearn as it stands; a value of 0 grants topic setting even when
		// getSetTopicEnable is false.
		permitSetTopic = (getSetTopicEnable()||permitSetLearn == 0)?true:false;
		permitSetRecommend =permitSetTopic;
		mDetailRecommendLayout.setVisibility(permitSetTopic?View.VISIBLE:View.GONE);
		// When permitSetLearn is not -1, the recommend button shows the homework label in place of
		// the recommend label.
		if(permitSetLearn!=-1)
			mDetailRecommendBtn.setText((permitSetLearn==1)?"取消作业":"设置作业");
		else
		{
			if(aD.topicid!=0)
				mDetailRecommendBtn.setText("已 荐");
			else
				mDetailRecommendBtn.setText("荐");
		}
		permitBest = getSetBestEnable()?aD.getIsbest():-1;
		// Importance reuses the isbest value, so it mirrors permitBest's source and differs only
		// in the rule that grants it.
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
		// The record is put only under the same rule that getLinkBBSState uses to read it back.
		if(getPutBBsRecordEnable( ))
			putBBsRecord();

		permitCopyBBS = true;
		setVoitePublicResultState = -1;
		permitLinkTaskPool = -1;
		setMoreLayoutVisible();
	}
	/**
	 * Shown only in cfg_vipteam 4 teams and only when permitTop is 0 or 1, not the -10 sentinel.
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
	 * Priority from low to high: category title, then the "title" extra, then the topic name when
	 * topicid is above 0.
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
			// Category 11 shows only the year of the event date followed by 年.
			title = String.valueOf(rightNow.get(Calendar.YEAR)+"年");
		}
		else if(category == 15)
		{
			String lifeContent = !StringUtils.IsNullOrEmpty(aD.lifecontent)?""+aD.lifecontent:"";
			title = DateUtil.getYear(aD.getEventdate())+"年-"+lifeContent;
		}
		else if(category == 19)
			title = "成果-"+DateUtil.formatDate("yyyy年MM月",aD.getEventdate());
		else if(category == 16)
			title = "习惯-"+(!StringUtils.IsNullOrEmpty(aD.lifecontent)?""+aD.lifecontent:"")+"记事";
		else
			title = teamName;
		String titleExtra = getIntent().getStringExtra("title");
		if(!StringUtils.IsNullOrEmpty(titleExtra))
			title = titleExtra;
		topicid = aD.topicid;
		if(topicid>0)
		{
			topicname = getIntent().getStringExtra("topicname");
			// Only null falls back to aD.topicname; an empty extra is kept as given.
			if(topicname == null)
				topicname = aD.topicname;
			// With no team name the title is the topic name alone, otherwise "team-topic".
			title = StringUtils.IsNullOrEmpty(teamName)?topicname:teamName+"-"+topicname;
		}
		mTitleTV.setText(title);
	}

	/**
	 * Farm entries replace all footer children with a single buy button; it is shown only while
	 * over is 0.
	 */
	private void setUserStateForFarm()
	{
		Statuses aD = mDataList.get(mFromPos);
		mDetailFooterView.removeAllViews();
		mDetailFooterView.setBackgroundColor(0xFFFFFFFF);
		mDetailFooterView.setVisibility(aD.over==0?View.VISIBLE:View.GONE);
		TextView tV = new TextView(this);
		tV.setText("购 买");
		tV.setGravity(Gravity.CENTER);
		tV.setTextColor(0xFFFFFFFF);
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
		// The admin menu button is wired only for managers or the author, so the menu built below
		// always has at least one item.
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
	 * Edit is listed for the author and End for managers; a manager who is also the author sees
	 * both.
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
	 * Builds a single-quoted object string for PostFarmActivity; single quotes in content are
	 * escaped so they do not end the content value.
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
				.append("',content:'").append(aD.content.replace("'", "\\'"))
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
		// The result is returned under REQUESTCODE_FOR_FARMDETAIL_EDIT.
		this.startActivityForResult(intent, Constants.REQUESTCODE_FOR_FARMDETAIL_EDIT);
	}
}
