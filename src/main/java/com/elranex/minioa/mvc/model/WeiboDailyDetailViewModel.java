/*
 * Holds the state behind a post detail screen: the loaded Statuses, a comment JSON list, three
 * counters and the ids of linked and merged posts, and derives display strings, flags and
 * permission checks from them. Network work (deleting, unlinking, reloading comments) runs in
 * anonymous OAHttpTask subclasses whose run() builds an OAHttpTaskParam for the caller's listener.
 * Most methods read mWeiboDetail without a null check, so setWeiboDetail must come first, and
 * setTid should precede it because isAllowAction compares against mTid. refreshComment does not
 * fill mComments; it hands the fetched list back in the task result's obj, and callers store it.
 */
package com.elranex.minioa.mvc.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.FlyBlissActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiboDailyDetailViewModel extends BaseModel {

	/**
	 * getIds returns these two lists concatenated, linked ids first.
	 */
	public ArrayList<Integer> mLinkIds = new ArrayList<Integer>();
	public ArrayList<Integer> mMergeIds = new ArrayList<Integer>();
	/**
	 * Negative values are clamped to zero by the matching get*CountStr getter, not by the setters.
	 */
	public int mFavoritecount=0,mReadCount=0,mReplayCount=0;
	
	private Statuses mWeiboDetail;
	
	protected int mTid;
	/**
	 * -1 means nothing to scroll to; setScrollCommentSid arms the sid and pid, refreshComment
	 * fills the position, and getScrollCommentPos consumes it.
	 */
	protected int mScrollCommentSid=-1,mScrollCommentPid=-1, mScrollCommentPos=-1;
	
	public void setScrollCommentSid(int commentSid,int commentPid)
	{
		mScrollCommentSid = commentSid;
		mScrollCommentPid = commentPid;
	}
	/**
	 * One-shot read: it also resets the position and the target sid, so a later refreshComment
	 * skips the lookup and the next call returns -1 (pid is left as is).
	 */
	public int getScrollCommentPos()
	{
		int pos = mScrollCommentPos;
		mScrollCommentPos = -1;
		mScrollCommentSid = -1;
		return pos;
	}
	
	public Statuses getWeiboDetail()
	{
		return mWeiboDetail;
	}
	/**
	 * finishTask is reset, then recomputed only for learn-task posts with a non-empty unstudyusers
	 * string when isAllowAction passes. The task counts as finished when the member's truename is
	 * not a substring of that string. Outside the B52 team, a member with a role above 2 is
	 * reported unfinished regardless.
	 */
	public void setWeiboDetail(Statuses weiboDetail)
	{
		finishTask =false;
		mWeiboDetail = weiboDetail;
		//如果任务
		if(mWeiboDetail.topicid == Constants.TOPIC_LEARNTASK)
		{
			String unStudyUsers = mWeiboDetail.unstudyusers;
			if(!StringUtils.IsNullOrEmpty(unStudyUsers))
			{
				if(isAllowAction()){
					finishTask =!unStudyUsers.contains(getUsersInfoUtil().getMember().truename);
					if(mTid == Constants.B52_TEAM_ID) return;
					if(getUsersInfoUtil().getMember().role > 2)finishTask= false;
				}
			}
		}
	}
	
	
	public void setTid(int tid)
	{
		mTid = tid;
	}
	
	public WeiboDailyDetailViewModel(Context ctx) {
		super(ctx);
		iniExpressionList();
	}

	/**
	 * Personal-module categories pass outright; otherwise there must be a valid current team whose
	 * tid equals mTid, and an mTid of 0 or below denies.
	 */
	protected boolean isAllowAction()
	{
		if(FuncUtil.isPersonModule(mWeiboDetail.category)) return true;
		//不在团队中 不允许操作
		if(!FuncUtil.isVaildTeam()) return false;
		return mTid <=0 ? false: mTid == UIHelper.getUsersInfoUtil().getTeam().tid;
	}
	

	/**
	 * DbHelper key prefix: the comment sid is appended, e.g. sid 57 gives "FLYEMOTION57", marking
	 * that comment's animation as already played.
	 */
	public final String mFlyMottomKey = "FLYEMOTION";
	public Map<String, Integer> expressionList = new HashMap<String, Integer>();
    /**
     * Most keywords map to FLY_TYPE_FLOWER and two to FLY_TYPE_MONEY; getPlayAniState searches
     * comment content for these keys.
     */
    private void iniExpressionList(){
    	expressionList.put("快乐", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("愉快", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("开心", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("高兴", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("恭喜", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("恭贺", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("幸福", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("好消息", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("感谢", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("祝福", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("祝愿", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("不错", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("太好", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("很好", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("很棒", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("精彩", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("表扬", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("点赞", FlyBlissActivity.FLY_TYPE_FLOWER);
		expressionList.put("赞美", FlyBlissActivity.FLY_TYPE_FLOWER);
		

		expressionList.put("发财", FlyBlissActivity.FLY_TYPE_MONEY);
		expressionList.put("红包", FlyBlissActivity.FLY_TYPE_MONEY);
	}

	
	/**
	 * Category 12 is deleted through "appraise/del" with only the sid; any other category goes
	 * through Status_Delete with the current member's mid, which needs ctx to be an Activity.
	 */
	public void delBBs(final int category,final int sid,OnOAHttpTaskListener listener)
	{
		new OAHttpTask() {
			
			@Override
			public OAHttpTaskParam run() {
				JSON r = null;
				if(12 ==category)
				{
					RequestParams params = new RequestParams();
					params.add("sid", sid);
					r = MiniOAAPI.startRequest("appraise/del",params);
				}
				else r = MiniOAAPI.Status_Delete((Activity) ctx, getUsersInfoUtil().getMember().mid, sid);
				return checkNetJSON(r);
			}
		}.setOnOAHttpTaskListener(listener).exec();
	}
	public void delLink(final int hostid,final int sid,OnOAHttpTaskListener listener)
	{
		new OAHttpTask() {
			
			@Override
			public OAHttpTaskParam run() {
				JSON r = MiniOAAPI.delRelation(hostid, sid);
				return checkNetJSON(r);
			}
		}.setOnOAHttpTaskListener(listener).exec();
	}
	
	public void addFavoriteCount(int count){
		mFavoritecount +=  count;
	}
	/**
	 * Returns an empty string at zero so the label disappears; e.g. 3 yields "收藏3人".
	 */
	public String getFavoriteCountStr()
	{
		if(mFavoritecount<0) mFavoritecount = 0;
		return mFavoritecount>0 ?"收藏" + mFavoritecount + "人":"";
	}
	public String getReadCountStr()
	{
		if(mReadCount<0) mReadCount = 0;
		return mReadCount>0 ?"阅读" + mReadCount + "次":"";
	}
	public String getReplayCountStr()
	{
		if(mReplayCount<0) mReplayCount = 0;
		// The noun switches to "作业" for learn-task posts, otherwise "留言".
		return mReplayCount>0 ?(mWeiboDetail.topicid==Constants.TOPIC_LEARNTASK? "作业":"留言")+ mReplayCount + "条":"";
	}
	
	public int getStateCutlineVisible()
	{
		// Uses the raw counters, so a not-yet-clamped negative value can hide the divider.
		return mReadCount+mFavoritecount+mReplayCount>0 ?View.VISIBLE:View.GONE;
	}
	
	/**
	 * Replaces the merged ids, while addMergeData appends to them without removing duplicates.
	 */
	public List<Statuses> setMergeData(List<JSON> jsonList){
		mMergeIds.clear();
		List<Statuses> statusesMergelist = new ArrayList<Statuses>();
		for (int i = 0; i < jsonList.size(); i++) {
			Statuses s = new Statuses(jsonList.get(i));
			statusesMergelist.add(s);
			mMergeIds.add(s.sid);
		}
		return statusesMergelist;
	}
	
	public List<Statuses> addMergeData(List<Statuses> statusesList){
		for (int i = 0; i < statusesList.size(); i++) {
			mMergeIds.add(statusesList.get(i).sid);
		}
		return statusesList;
	}
	
	/**
	 * Filled by callers from refreshComment results; read by the summary, like, share and
	 * reply-edit methods.
	 */
	public List<JSON> mComments = new ArrayList<JSON>();

	public void refreshComment(final int sid,final int _mid,final int tid, OnOAHttpTaskListener listener) {
		// Clearing finishTask here undoes whatever setWeiboDetail computed, so the task flag stays
		// false after any comment refresh.
		finishTask = false;
		new OAHttpTask() {

			@Override
			public OAHttpTaskParam run() {

				JSON jmessage = null;
				// Posts by the farm team load from "grasp/farmlist" under the "list" key and
				// return early, so the scroll lookup below never runs for them.
				if(mWeiboDetail.getMember().tid ==Constants.RWX_FARM_TEAM_ID)
				{
					RequestParams params = new RequestParams();
					params.add("pid", mWeiboDetail.sid);
					jmessage = MiniOAAPI.startRequest("grasp/farmlist",params);
					if(jmessage==null) return getErrOAHttpTaskParam("网络错误");
					List<JSON> list = jmessage.getList("list");
					if(list==null) return getErrOAHttpTaskParam("网络错误");
					OAHttpTaskParam t = checkNetListJSON(list);
					t.obj = list;
					return t;
				}
				if(12 == mWeiboDetail.category)
				{
					jmessage = MiniOAAPI.GetArchivesComments(sid);
				}
				else
				{
					// With no mid given, one is resolved from tid; if that also yields 0 the task
					// fails with a network error.
					int mid = _mid;
					if(mid==0)
					{
						mid = FuncUtil.getCurrentUserMidByTid(tid,true);
						if(mid==0) return getErrOAHttpTaskParam("网络错误");
					}
					// The last argument is 0 for learn-task posts and -1 otherwise.
					jmessage = MiniOAAPI.GetStatusComments(mid, sid, 0,mWeiboDetail.topicid==Constants.TOPIC_LEARNTASK?0:-1);
				}

				OAHttpTaskParam t = checkNetJSON(jmessage);
				if (t.code == OnOAHttpTaskListener.STATE_ERROR)
					return t;
				List<JSON> list = jmessage.getList("comments");
				if(list==null) return getErrOAHttpTaskParam("网络错误");
				
				// Searches only when this post is the parent armed by setScrollCommentSid; the
				// first comment whose sid matches sets the index.
				if(mWeiboDetail.sid == mScrollCommentPid && mScrollCommentSid>0)
				{
					for(int i=0;i<list.size();i++)
					{
						if(list.get(i).getInt("sid") == mScrollCommentSid)
						{
							mScrollCommentPos = i;
							break;
						}
					}
				}
				t = checkNetListJSON(list);
				t.obj = list;
				return t;
			}
		}.setOnOAHttpTaskListener(listener).exec();
	}
	
	public List<JSON> getReplaySummary()
	{
		// Comments without a member or with bracketed content such as "[good]" are skipped;
		// outside learn tasks all whitespace is stripped.
		List<JSON> replaySummarys = new ArrayList<JSON>();
	
		int count = 0;
		for ( JSON comment : mComments){
			JSON json_user = comment.getJSON("member");
			if (json_user == null)
				continue;
			String user = json_user.getString("truename");
			String content = comment.getString("content");
			int sid =comment.getInt("sid");
			if(content.startsWith("[") && content.endsWith("]") ) continue;
			if(mWeiboDetail.topicid!=Constants.TOPIC_LEARNTASK){
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				Matcher m = p.matcher(content);
				content = m.replaceAll("");
			}
			// Because count is incremented before the check, the sixth qualifying comment triggers
			// the break, so at most 5 summaries are returned.
			count ++;
			if(count>=6) break;
			// Each summary is "name：", a newline, then the content passed through StringUtils.Left
			// with 140.
			content = user +"："+ "\n" + StringUtils.Left(content, 140);
			
			JSON j = new JSON();
			j.setValue("sid", sid);
			j.setValue("content", content);
			replaySummarys.add(j);
		}
		return replaySummarys;
	}
	
	public ArrayList<Integer> getIds()
	{
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.addAll(mLinkIds);
		ids.addAll(mMergeIds);
		return ids;
	}
	
	/**
	 * Drops the first four characters of both short date strings before comparing, so only the
	 * remainder must match today's; the content must also contain one of two birthday phrases.
	 */
	public boolean isBirthday(){
		String strDate = DateUtil.toShortDateString(mWeiboDetail.adddate);
		if(strDate==null) return false;
		if(strDate=="") return false;
		
		String nowDate = DateUtil.toShortDateString(new Date());
		if(!strDate.substring(4).equals(nowDate.substring(4))) return false;
		
		String content = mWeiboDetail.getContent();
		if(StringUtils.IsNullOrEmpty(content)) return false;
		return content.indexOf("今天是我的生日")>=0 || content.indexOf("缘分啊，今天是")>=0;
	}
	
	/**
	 * Only in the WG app and only for categories 2 and 4.
	 */
	public boolean isShouldPlayBirthdayFlower(){
		if(!FuncUtil.isWgAPP()) return false;
		if(mWeiboDetail.category!=2 && mWeiboDetail.category!=4) return false;
		return isBirthday();
	}
	
	/**
	 * Returns the type of the first keyword found in HashMap iteration order, so when content
	 * matches keywords of both types either may win. Returns -1 with no match and -2 when DbHelper
	 * already holds a value for this comment's key.
	 */
	public int getPlayAniState(JSON json){
		String content = json.getString("content");
		int aniType = -1;
		Iterator<String> iterator = expressionList.keySet().iterator();
        while(iterator.hasNext()){
        	String key = iterator.next();
            if(content.indexOf(key)>=0 ){
            	aniType = expressionList.get(key);
            	break;
            }
        }
        if(aniType==-1) return -1;
        String item = DbHelper.getValue((Activity) ctx, mFlyMottomKey + json.getInt("sid"));
        if(!StringUtils.IsNullOrEmpty(item)) return -2;
        return aniType;
	}
	
	/**
	 * True when any comment by the current uid has content exactly "[good]"; a null list is
	 * replaced by an empty one first.
	 */
	public boolean getLikeState(){
		boolean hasLike = false;
		if(mComments==null) mComments = new ArrayList<JSON>();
		int uid = getUsersInfoUtil().getUserInfo().uid;
		for ( int i=0;i< mComments.size();i++ ){
			JSON json_user = mComments.get(i).getJSON("member");
			if(json_user==null) continue;
			if(json_user.getInt("uid")==uid){
				if(mComments.get(i).getString("content").equals("[good]")){
					hasLike = true;
					break;
				}
			}
		}
		return hasLike;
	}
	/**
	 * Computed only by setWeiboDetail and cleared by refreshComment.
	 */
	private boolean finishTask = false;
	
	public boolean isFinishMyTask()
	{
		return finishTask;
	}
	/**
	 * Unlike getLikeState, any user's "[转发到发帖区]" comment counts, and mComments must not be null.
	 */
	public boolean getShareBBSState()
	{
		boolean hasShare = false;
		for ( int i=0;i< mComments.size();i++ ){
			if(mComments.get(i).getString("content").equals("[转发到发帖区]")){
				hasShare = true;
				break;
			}
		}
		return hasShare;
	}
	
	public boolean isCanReplay(Statuses status)
	{
		//kf团队中的置顶内容，只有管理员可以评论
		boolean isAdmin = 
				getUsersInfoUtil().getMember().role>=3;
		if(mWeiboDetail.istop==1 && Constants.KF_TEAM_ID.contains(getUsersInfoUtil().getTeam().tid) && !isAdmin)
			return false;
		return true;
	}
	
	public boolean isVip()
	{
		int vip = mWeiboDetail.getMember().vip;
		return FuncUtil.isVip(mWeiboDetail.getMember());
	}
	
	public int getDateColor(String date)
	{
		int defaultColor = Color.parseColor("#ff9da19e");
		// Strings without a "-" get the #FF7426 highlight; those containing one get the default
		// color.
		return date.indexOf("-") <= -1 ? Color.parseColor("#FF7426") : defaultColor;
	}
	
	public boolean isWatch()
	{
		// True only for a valid team flagged iswatchteam and a member role below 3.
		return FuncUtil.isVaildTeam() && getUsersInfoUtil().getTeam().iswatchteam
				&& getUsersInfoUtil().getMember().role < 3;
	}
	
	public int getStatusTid()
	{
		return mWeiboDetail.member.tid;
	}
	
	public String getDataID()
	{
		// Non-empty only when isAllowAction passes and the current team is a KeFu team.
		if(isAllowAction() && FuncUtil.isKeFuTeamOfCurrentTeam())
			return "工单号：" + String.valueOf(mWeiboDetail.sid);
		return "";
	}
	
	public int getDataSID()
	{
		return mWeiboDetail.sid;
	}
	
	public String getDate()
	{
		// The third argument is false only for category 10.
		return DateUtil.formatDate2Chinese(mWeiboDetail.getAdddate(), true, mWeiboDetail.category != 10);
	}
	
	/**
	 * Both indices must be in range for mComments and that comment's "replys" list, or the List
	 * calls throw IndexOutOfBoundsException; the shortened list is stored back under "replys".
	 */
	public void removeReply(int commentPos, int replyPos)
	{
		List<JSON> replys = mComments.get(commentPos).getList("replys");
		replys.remove(replyPos);
		mComments.get(commentPos).addList("replys", replys);
	}
	
	/**
	 * Edits the reply JSON in place without storing the list back, unlike removeReply.
	 */
	public void updateReply(int commentPos, int replyPos, String content)
	{
		mComments.get(commentPos).getList("replys").get(replyPos).setValue("content", content);
	}
}
