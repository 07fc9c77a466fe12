/*
 * Lists category 4 entries between sdate and edate through the blog-list call. It passes no search
 * key, the given topic id, and all top and level statuses.
 */
package com.elranex.minioa.widget.StatusList;

import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Category;

public class TimeStatusListLinerlayout extends StatusListLinerlayout{

	String sdate = "";
	String edate = "";
	int topicid = 0;
	/**
	 * The three-argument form passes topic id 0.
	 */
	public TimeStatusListLinerlayout(Context context,String sdate,String edate) {
		super(context, 4);
		this.sdate = sdate;
		this.edate = edate;
		topicid = 0;
	}
	
	public TimeStatusListLinerlayout(Context context,String sdate,String edate,int topicid) {
		super(context, 4);
		this.sdate = sdate;
		this.edate = edate;
		this.topicid = topicid;
	}
	
	@Override
	protected JSON invokeMethod() {
		return MiniOAAPI
				.Statuses_BlogList(category,
						"", page, pageCount, 0, context,
						isLoadFromCache, topicid, 0, 0, sdate, edate, Category.TopStatus.all,
						Category.LevelStatus.all,0);
	}
}
