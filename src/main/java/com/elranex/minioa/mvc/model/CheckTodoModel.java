package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.FmiToDoComment;
import com.elranex.minioa.entity.FmiToDoCommentList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CheckTodoModel extends BaseModel {
	/**
	 * Next page to request; it starts at 1 and only advances after a successful load.
	 */
	private int mPage = 1;

	private List<FmiToDoComment> mComments = new ArrayList<FmiToDoComment>();

	public CheckTodoModel(Context context) {
		super(context);

	}

	public void loadComment(OnOAHttpTaskListener listener) {
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {

				// An empty list always restarts from page 1, so a cleared list is never appended
				// to at a later page.
				if (getCommentCount() == 0) {
					mPage = 1;
				}

				DateUtil.toShortDateString(new Date());

				RequestParams params = new RequestParams();
				params.add("todotid", 0);
				params.add("pageindex", mPage);
				params.add("uid", getUsersInfoUtil().getUserInfo().uid);
				String resJson = MiniOAAPI.startRequestString(
						"fmitodo/getcomments", params);
				if (StringUtils.IsNullOrEmpty(resJson)) {

					return getErrOAHttpTaskParam("获取数据失败");
				}
				FmiToDoCommentList list = JSON.parseObject(resJson,
						FmiToDoCommentList.class);
				OAHttpTaskParam oparam = checkNetJSON(list);
				// A success code with a null list is still treated as a failure, so any result
				// other than a filled list reports 获取数据失败.
				if (oparam.code == OnOAHttpTaskListener.STATE_SUCCEED
						&& list.list != null) {
					// Page 1 replaces the cached comments and later pages append; two loads of 20
					// give 40 comments and leave mPage at 3.
					if (mPage == 1) {
						mComments.clear();
					}
					mComments.addAll(list.list);
					mPage++;
				}else{
					oparam.code = OnOAHttpTaskListener.STATE_ERROR;
					oparam.error = "获取数据失败";
				}

				return oparam;
			}

		}.setOnOAHttpTaskListener(listener).exec();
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

	public void addComment(FmiToDoComment comment) {
		if(comment==null){
			return;
		}
		// Inserted at index 0 so new comments show first; mPage is left unchanged.
		mComments.add(0, comment);
	}

	/**
	 * Positions are indices into mComments, and an out-of-range position throws from the list.
	 */
	public void updateComment(int position, String content) {
		mComments.get(position).content =content;
		
	}

	public void clearComment() {
		mComments.clear();
		
	}

	public FmiToDoComment getComment(int position) {
		return mComments.get(position);
	}

	public void removeComment(int position) {
		mComments.remove(position);		
	}

	public void delComment(final int id,
			OnOAHttpTaskListener listener) {
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("sid", id);
				com.elranex.minioa.dao.common.JSON json = MiniOAAPI.startRequest("fmitodo/delcomment",
						params);

				return checkNetJSON(json);
			}

		}.setOnOAHttpTaskListener(listener).exec();

	}

	public void todoLinkBookComment(final int todoid, final int bookid,
			OnOAHttpTaskListener listener) {
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("todoid", todoid);
				params.add("bookid", bookid);
				com.elranex.minioa.dao.common.JSON json = MiniOAAPI.startRequest("fmitodo/settodobookid",
						params);
				return checkNetJSON(json);
			}

		}.setOnOAHttpTaskListener(listener).exec();
	}
}
