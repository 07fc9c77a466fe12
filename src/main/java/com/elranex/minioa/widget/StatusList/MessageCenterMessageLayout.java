/*
 * A ZoneLinerlayout whose data source is picked by a method-name string. setDataSourceMethod
 * stores the name and sets commentType, and invokeMethod sends the request to the matching
 * MiniOAAPI call. OnLoadMore appends a page only if it came from the current source. The two
 * bindMessageOtherView overloads show or hide a "来自" team label on message rows and on status
 * rows.
 */
package com.elranex.minioa.widget.StatusList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.util.StringUtils;

import java.util.List;

/**
 * 私信评论
 */
public class MessageCenterMessageLayout extends ZoneLinerlayout {

	public MessageCenterMessageLayout(Context context, int listViewFlag) {
		super(context, listViewFlag);
		mContext = context;
		mTid = 0;
		mInflater = LayoutInflater.from(context);

		imageLoader = UIHelper.getImageLoader(mContext);
		optionsAvastar = UIHelper.getUserLogoOption();

		// With listViewFlag 2 no load-more listener is attached.
		if (listViewFlag != 2) {
			this.contentListView.setOnLoadListener(new OnLoadMoreZoneListenerImp());
		}

		isSHowLinkBBS = false; // 设置不显示青丘
		handleVipUser = false;
	}

	/**
	 * 设置数据来源的接口方法名，并据此确定评论类型
	 * 
	 * @param dataSourseMethod
	 */
	public void setDataSourceMethod(String dataSourseMethod) {
		this.dataSourseMethod = dataSourseMethod;
		// The at-me and reply-me lists use commentType 2, and the other three known names use 0.
		// Any other name leaves commentType as it was, and a null name throws.
		if (dataSourseMethod.equals("Remind_AtMeList")
				|| dataSourseMethod.equals("Remind_ReplyMeList")) {
			commentType = 2;
		} else if (dataSourseMethod.equals("getallstatus")) {
			commentType = 0;
		} else if (dataSourseMethod.equals("getallreport")) {
			commentType = 0;
		} else if (dataSourseMethod.equals("getMyComment")) {
			commentType = 0;
		}

	}

	@Override
	protected void OnLoadMore(String method, List<Statuses> list, Integer... loadFlag) {

		// 加载更多，不等于上次的方法。
		if (!method.equals(dataSourseMethod)) {
			return;
		}

		contentListView.setEnabled(true);

		placeImage.setVisibility(View.GONE);
		placeTextView.setVisibility(View.GONE);

		// The empty tip is checked before the new page is appended. It shows only when the list
		// view reports no data and the adapter holds nothing yet.
		if (contentListView.noDate && listViewAdapter.statuseslist.size() == 0) {
			placeTextView.setVisibility(View.VISIBLE);
		}
		listViewAdapter.statuseslist.addAll(list);
		listViewAdapter.notifyDataSetChanged();
		// Expects at least one loadFlag value. Load-more is marked complete only for HAS_DATA.
		if (loadFlag[0].intValue() == HAS_DATA) {
			contentListView.onLoadMoreComplete();
		}

	}

	@Override
	protected JSON invokeMethod() {

		// 收藏
		if (dataSourseMethod.equals("getMyComment")) {
			return MiniOAAPI.GetStatuses_FavoriteDataList(0, page, "");
		} else if (dataSourseMethod.equals("getallreport")) {

			return MiniOAAPI.getallreport(mid, getUsersInfoUtil().getMember().mid, page, pageCount);

		} else if (dataSourseMethod.equals("getallstatus")) {
			return MiniOAAPI.getallstatus(mid, getUsersInfoUtil().getMember().mid, page);
		} else if (dataSourseMethod.equals("Remind_AtMeList")) {
			return MiniOAAPI.Remind_AtMeList(mTid, page, pageCount);
		} else if (dataSourseMethod.equals("Remind_ReplyMeList")) {
			return MiniOAAPI.Remind_ReplyMeList(mTid, page, pageCount);
		}
		// An unknown source name gives null.
		return null;
	}

	@Override
	protected void bindMessageOtherView(int position, MessageItemViewCollection itemView) {
		Statuses statuses = getStatusesList().get(position);

		// Message rows take the team name from mTeam.teamname. The label is hidden when there is
		// no team or the row has no such view.
		if (statuses.mTeam != null && itemView.fromTeam != null) {
			itemView.fromTeam.setText("来自：" + statuses.mTeam.teamname);
			itemView.fromTeam.setVisibility(View.VISIBLE);
		} else {
			if (itemView.fromTeam != null) {
				itemView.fromTeam.setVisibility(View.GONE);
			}

		}
	}

	// 显示“来自”小组
	@Override
	protected void bindMessageOtherView(int position, StatusesItemViewCollection statusItemView) {

		// Status rows use fusionFromTeamName instead. A null or empty name hides the label.
		String fromTeamName = getStatusesList().get(position).fusionFromTeamName;
		if (!StringUtils.IsNullOrEmpty(fromTeamName) && statusItemView.fromTeam != null) {

			statusItemView.fromTeam.setText("来自：" + fromTeamName);
			statusItemView.fromTeam.setVisibility(View.VISIBLE);
		} else {
			if (statusItemView.fromTeam != null) {
				statusItemView.fromTeam.setVisibility(View.GONE);
			}

		}

	}

}
