/*
 * Lists topic-style entries for the given category, search key, topic and top status through the
 * blog-list call, passing 2 as its last argument. When nothing comes back it shows a
 * pull-to-refresh hint.
 */
package com.elranex.minioa.widget.StatusList;

import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Category;

public class SpecialLinerlayout extends TopicListLinerlayout
{

	public SpecialLinerlayout(Context context, int category, String keywords,
			int topicid, String sdate, int onlyimportant, int topStatus,
			Category.TopStatus _toptatus) {
		super(context, category, keywords, topicid, sdate, onlyimportant,
				topStatus, _toptatus);
		setEmptyContentTipText("暂无专题，请下拉刷新试试");
	}
	
	@Override
	protected JSON invokeMethod() {
		return MiniOAAPI.Statuses_BlogList(category, mSearchKey, page, pageCount,
				0, context, isLoadFromCache, topicid,
				isbest, onlyimportant, "", "", topStatus,
				Category.LevelStatus.all,  2);
	}

	@Override
	protected void iniThisView() {
		// Keeps the parent's setup and then switches off handleSpecail for this list.
		super.iniThisView();
		this.handleSpecail = false;
	}
}
