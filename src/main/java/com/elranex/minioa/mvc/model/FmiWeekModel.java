/*
 * Loads the user's first team from "fmitodo/getfmiteam" and pages through that team's comments
 * from "fmitodo/getcomments", caching the comments for the view to read by index. Each load runs
 * in an OAHttpTask whose run method returns an OAHttpTaskParam to the given listener. loadComment
 * reads the team id from the loaded member, so loadFmiTeam must succeed first. The page counter
 * and the list move together: a page-1 load replaces the list and later pages append.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.FmiTeamMember;
import com.elranex.minioa.entity.FmiTeamMemberList;
import com.elranex.minioa.entity.FmiToDoComment;
import com.elranex.minioa.entity.FmiToDoCommentList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FmiWeekModel extends BaseModel {

	private int mFmiTid;

	public FmiTeamMember getFmiTeamMember() {
		return mFmiTeamMember;
	}

	public void setFmiTeamMember(FmiTeamMember mFmiTeamMember) {
		this.mFmiTeamMember = mFmiTeamMember;
	}

	private int mUid;

	public int getUid() {
		return mUid;
	}

	public void setmUid(int mUid) {
		this.mUid = mUid;
	}

	/**
	 * Reads the id from the member set by loadFmiTeam or setFmiTeamMember, so that member must be
	 * non-null.
	 */
	public int getFmiTid() {
		return mFmiTeamMember.todoteamid;
	}

	public void setFmiTid(int mFmiTid) {
		this.mFmiTid = mFmiTid;
	}

	private int mPage = 1;

	public FmiWeekModel(Context context) {
		super(context);
		// The user id is read once from the signed-in user info, at construction.
		mUid = getUsersInfoUtil().getUserInfo().uid;
		mComments = new ArrayList<FmiToDoComment>();
	}

	private FmiTeamMember mFmiTeamMember = null;

	public void loadFmiTeam(OnOAHttpTaskListener l) {
		// Cleared first so a failed load leaves no earlier team behind.
		mFmiTeamMember = null;
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				String res = MiniOAAPI.startRequestString("fmitodo/getfmiteam",
						new RequestParams());
				if (StringUtils.IsNullOrEmpty(res)) {
					return getErrOAHttpTaskParam("获取数据失败");
				}
				FmiTeamMemberList beanModel = JSON.parseObject(res,
						FmiTeamMemberList.class);
				OAHttpTaskParam param = checkNetJSON(beanModel);
				if (param.code == OnOAHttpTaskListener.STATE_SUCCEED && beanModel.list != null) {
					// Only the first team is kept; an empty list becomes an error with obj 0 and a
					// no-team message.
					if (beanModel.list.size() > 0) {
						mFmiTeamMember = beanModel.list.get(0);
					} else {
						param.code = OnOAHttpTaskListener.STATE_ERROR;
						param.obj = 0;
						param.error = "没有加入行动队";
					}
				} else {
					param.code = OnOAHttpTaskListener.STATE_ERROR;
					param.error = "获取数据失败";
				}
				return param;
			}
		}.setOnOAHttpTaskListener(l).exec();
	}

	private List<FmiToDoComment> mComments;

	public void loadComment(OnOAHttpTaskListener l) {
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {

				// An empty cache restarts paging at page 1 whatever mPage holds.
				if (getCommentCount() == 0) {
					// 获取第一页
					mPage = 1;
				}

				RequestParams params = new RequestParams();
				// mFmiTeamMember is dereferenced here, so this needs a loaded team.
				params.add("todotid", mFmiTeamMember.todoteamid);
				params.add("pageindex", mPage);
				String res = MiniOAAPI.startRequestString("fmitodo/getcomments",
						params);
				if (StringUtils.IsNullOrEmpty(res)) {
					return getErrOAHttpTaskParam("获取数据失败");
				}
				FmiToDoCommentList beanModel = JSON.parseObject(res,
						FmiToDoCommentList.class);
				OAHttpTaskParam param = checkNetJSON(beanModel);
				if (param.code == OnOAHttpTaskListener.STATE_SUCCEED && beanModel.list != null) {
					// Example: the first load replaces the list with page 1 and leaves mPage at 2;
					// the next appends page 2 and leaves it at 3.
					if (mPage == 1) {
						mComments.clear();
					}
					mComments.addAll(beanModel.list);
					mPage++;
				} else {
					param.code = OnOAHttpTaskListener.STATE_ERROR;
					param.error = "获取数据失败";
				}
				return param;
			}
		}.setOnOAHttpTaskListener(l).exec();
	}

	public int getCommentCount() {
		return mComments.size();
	}

	public void reSetPageIndex() {
		mPage = 1;
	}

	public int getPageIndex() {
		return mPage;
	}

	public void addComment(FmiToDoComment c) {
		if (c == null)
			return;
		// Local comments go to the front and leave mPage unchanged.
		mComments.add(0, c);
	}

	public void clearComment() {
		mComments.clear();
	}

	public FmiToDoComment getComment(int index) {
		return mComments.get(index);
	}
}
