/*
 * Keeps the filter and paging state behind a paged member change log screen, and formats each
 * loaded log entry for display. The tabs (all, department, type, find a person) come from
 * mKeyList, and the setters record the chosen team, user, department, status and subsidiary.
 * getMemberLog sends all of that state and mPageIndex as request parameters. The caller appends
 * the parsed page through addData and advances the page with addPageIndex. clear empties the list
 * and goes back to page 1 before a new filter is loaded. The index-based getters return "", 0 or
 * null when the index is past the loaded entries.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.MemberChangeLog;
import com.elranex.minioa.entity.MemberChangeLogComment;
import com.elranex.minioa.entity.MemberChangeLogList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MemberChangeLogModel extends BaseModel {
	/**
	 * Tab labels, which are also the values compared in getShowKey and stored in mCurrentKey.
	 */
	public static String SEARCH_KEY_ALL = "全部成员";
	public static String SEARCH_KEY_DEPARTMENT = "部门";
	public static String SEARCH_KEY_TYPE = "调整类型";
	public static String SEARCH_KEY_FIND = "找人";



	private String mCurrentKey = SEARCH_KEY_ALL;
	private ArrayList<String> mKeyList = new ArrayList<String>();

	private String mChangeType = "";
	private boolean mShowComment = true;
	private int mPageIndex = 1;

	/**
	 * A value of -1 means "not chosen" for these filters: getShowKey only adds the department or
	 * status name when the value is above -1, yet -1 is still sent as a request parameter.
	 */
	private int mSubsidiary = -1;
	private int mDid = -1;
	private String mDepName = "全部部门";
	private int mStatus = -1;
	private String mStatusName = "全部";

	/**
	 * For mUid, 0 means no person is chosen; getShowKey only shows the user name when mUid is
	 * above 0.
	 */
	private int mTid = 0;
	private int mUid = 0;
	private String mUserName = "";

	// 成员日志数据
	protected List<MemberChangeLog> memberChangeLogoList = new ArrayList<>();

	public MemberChangeLogModel(Context context) {
		super(context);

		mKeyList.add(SEARCH_KEY_ALL);
		mKeyList.add(SEARCH_KEY_DEPARTMENT);
		mKeyList.add(SEARCH_KEY_TYPE);
		mKeyList.add(SEARCH_KEY_FIND);
	}


	public boolean getShowComment() {
		return mShowComment;
	}


	public String getSearchKey(int index) {
		return mKeyList.get(index);
	}

	public int getSearhCount() {
		return mKeyList.size();
	}

	/**
	 * Adds the chosen value to the tab label, so the department tab with mDid 2 and mDepName "研发"
	 * reads "部门：研发"; a department id of 0 still counts as chosen.
	 */
	public String getShowKey(int index) {

		String key =  mKeyList.get(index);
		if (key.equals(SEARCH_KEY_FIND) && mUid > 0) {
			key += "：" + mUserName;
		}

		if (key.equals(SEARCH_KEY_DEPARTMENT) && mDid > -1) {
			key += "：" + mDepName;
		}
		if (key.equals(SEARCH_KEY_TYPE) && mStatus > -1) {
			key += "：" + mStatusName;
		}

		return key;
	}

	public String getCurrentKey() {
		return mCurrentKey;
	}

	public void setCurrentKey(String key) {
		mCurrentKey = key;
	}

	public void setShowComment(boolean type) {
		mShowComment = type;
	}

	public String getShowCommentStatusText() {
		return (mShowComment) ? "隐藏评论" : "显示评论";
	}

	public void changeShowCommentStatus() {
		mShowComment = !mShowComment;
	}

	public int getLogoCount() {
		return memberChangeLogoList.size();
	}

	public void setPageIndex(int count) {
		mPageIndex = count;
	}


	public void addPageIndex() {
		mPageIndex++;
	}

	public int getPageIndex() {
		return mPageIndex;
	}

	public void setTid(int tid) {
		mTid = tid;
	}

	public void setUid(int uid) {
		mUid = uid;
	}

	public void setUserName(String name) {
		mUserName = name;
	}

	public void setDid(int did) {
		mDid = did;
	}

	public int getSubsidiary() {
		return mSubsidiary;
	}

	public void setSubsidiary(int subsidiary) {
		mSubsidiary = subsidiary;
	}

	public int getDid() {
		return mDid;
	}

	public void setDepName(String name) {
		mDepName = name;
	}

	public void setStatus(int status) {
		mStatus = status;
	}

	public int getStatus() {return mStatus;}

	public void setStatusName(String name) {
		mStatusName = name;
	}


	/**
	 * Builds the request from the current filter fields at run time, so the setters and the page
	 * index must be updated before this is called.
	 */
	public void getMemberLog(final OnOAHttpTaskListener listener) {

		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run()  {
				RequestParams params = new RequestParams();
				params.add("teamid", mTid);
				params.add("uid", mUid);
				params.add("did", mDid);
				params.add("status", mStatus);
				params.add("pageindex", mPageIndex);
				params.add("subsidiary", mSubsidiary);

				String netData = MiniOAAPI.startRequestString("teams/getmemberlog", params);

				// An empty or null response leaves changeLog null, and checkNetJSON then decides
				// the failure code; the parsed list is attached to param.obj only on success.
				MemberChangeLogList changeLog = null;
				if (!StringUtils.IsNullOrEmpty(netData)) {
					changeLog = JSON.parseObject(netData, MemberChangeLogList.class);
				}

				OAHttpTaskParam param = checkNetJSON(changeLog);
				if (param.code == OnOAHttpTaskListener.STATE_SUCCEED) {
					param.obj = changeLog;
				}
				return param;
			}
		}.setOnOAHttpTaskListener(listener).exec();

	}


	public void addData(List<MemberChangeLog> list) {
		if (list != null) {
			memberChangeLogoList.addAll(list);
		}
	}

	/**
	 * A department from 0 to a positive id is shown as joining; two different positive ids show
	 * the old department and a transfer; anything else falls back to the new status name. For
	 * example, orgdid 3 and did 5 gives orgdname + "->调岗".
	 */
	public String getMemberChangeLogText(int index) {
		if (index >= memberChangeLogoList.size()) {
			return "";
		}

		MemberChangeLog log = memberChangeLogoList.get(index);
		int orgDid = log.orgdid;
		int newDid = log.did;
		String changeLog = "";
		if (orgDid ==0 && newDid>0) {
			changeLog = "入职";
		} else if (orgDid>0 && newDid>0 && orgDid != newDid) {
			changeLog = log.orgdname + "->" + "调岗";
		} else {
			changeLog = getStautsName(log.newstatus);
		}
		return changeLog;
	}

	public void clear() {
		memberChangeLogoList.clear();
		mPageIndex = 1;
	}

	// 获取成员变更数据
	public MemberChangeLog getLogo(int index) {
		if (index >= memberChangeLogoList.size()) {
			return null;
		}
		return memberChangeLogoList.get(index);
	}

	public String getEventDateText(int index) {
		if (index >= memberChangeLogoList.size()) {
			return "";
		}
		String dateT = memberChangeLogoList.get(index).eventdate;
		Date date = DateUtil.formatUtcDate(dateT);
		return DateUtil.formatDate2Chinese(date, false);
	}

	/**
	 * The new comment is inserted at position 0, so the newest comment is listed first.
	 */
	public void addLogComment(MemberChangeLogComment comment, int index) {
		if (index >= memberChangeLogoList.size()) {
			return;
		}
		if (comment == null) {
			return;
		}
		MemberChangeLog target = memberChangeLogoList.get(index);
		target.logcomment.add(0, comment);
	}


	public int getCommentCount(int index) {
		if (memberChangeLogoList.size() <= index) {
			return 0;
		}
		MemberChangeLog target = memberChangeLogoList.get(index);
		 List<MemberChangeLogComment> comments = target.logcomment;
		if (comments == null) {
			return 0;
		}
		return comments.size();
	}

	/**
	 * Formats one comment as "truename：content", or "" when the entry has no comment list or
	 * subIndex is past its end.
	 */
	public String getCommentConent(int index, int subIndex) {
		List<MemberChangeLogComment> commentList = memberChangeLogoList.get(index).logcomment;
		if ( commentList == null) {
			return "";
		}
		if (subIndex >= commentList.size()) {
			return "";
		}
		MemberChangeLogComment comment = commentList.get(subIndex);
		return comment.truename + "：" + comment.content;
	}

	/**
	 * Worked out as ((screen width − 80dp) × 0.375 − 40dp) / 2 − 10dp. If the conversions give
	 * 1080, 240, 120 and 30 px, that is (840 × 0.375 − 120) = 195, halved and truncated to 97,
	 * minus 30 = 67.
	 */
	public int getListViewLeftMargin() {
		int screenWidth = FuncUtil.getScreentWidth(ctx) - DensityUtil.dip2px(ctx, 80.0f);
		double leftMargin = screenWidth * 0.375f  -  DensityUtil.dip2px(ctx, 40.0f);
		int margin = (int)(leftMargin * 0.5);
		margin = margin -  DensityUtil.dip2px(ctx, 10.0f);
		return margin;
	}

	/**
	 * Codes other than 0–4 and 90 give an empty string.
	 */
	protected String getStautsName(int status) {
		String statusText = "";
		switch (status) {
			case 0:
				statusText = "未验证";
				break;
			case 1:
				statusText = "试用";
				break;
			case 2:
				statusText = "正式";
				break;
			case 3:
				statusText = "离职";
				break;
			case 4:
				statusText = "实习";
				break;
			case 90:
				statusText = "入职";
				break;
		}
		return statusText;
	}

}
