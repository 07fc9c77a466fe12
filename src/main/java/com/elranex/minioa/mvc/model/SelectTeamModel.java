/*
 * Holds a list of team JSON objects for a picker and loads it from the server. getTeamList fetches
 * the user's own teams on an OAHttpTask and returns the first error from checkNetJSON or
 * checkNetListJSON. On success it gives the filtered teams to the listener in param.obj. setData
 * replaces the held list, and getData and getCount index into it.
 */
package com.elranex.minioa.mvc.model;

import android.app.Activity;
import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;

import java.util.ArrayList;
import java.util.List;

public class SelectTeamModel extends BaseModel {

	private List<JSON> mData = new ArrayList<JSON>();
	
	public SelectTeamModel(Context context) {
		super(context);
	}
	
	public void setData(List<JSON> data){
		mData.clear();
		mData.addAll(data);
	}
	
	public JSON getData(int position){
		return mData.get(position);
	}
	
	public int getCount(){
		return mData.size();
	}

	/**
	 * 获取自身存在的团队列表
	 * @param excludeList 需要移除的tid
	 */
	public void getTeamList(final ArrayList<Integer> excludeList, OnOAHttpTaskListener listener) {
		OAHttpTask task = new OAHttpTask() {

			@Override
			public OAHttpTaskParam run() {
				JSON jOwnTeam = MiniOAAPI.GetOwnTeamList((Activity) ctx, true);
				OAHttpTaskParam param = checkNetJSON(jOwnTeam);
				if (param.code == OnOAHttpTaskListener.STATE_ERROR)
					return param;
				List<JSON> teams = jOwnTeam.getList("teams");

				param = checkNetListJSON(teams);
				if (param.code == OnOAHttpTaskListener.STATE_ERROR)
					return param;

				ArrayList<JSON> res = new ArrayList<JSON>();
				ArrayList<Integer> exceptTeam;
				if(excludeList!=null)
					exceptTeam = excludeList;
				else
					exceptTeam = new ArrayList<Integer>();
				// The special team ids are excluded on top of the caller's ids; with a null
				// excludeList only the special ids are excluded.
				exceptTeam.addAll(Constants.SPECIAL_TEAM_ID);
				
				for (JSON jTeam : teams) {
					int tid = jTeam.getInt("tid");
					if (exceptTeam.contains(tid))
						continue;
					// Teams whose applyid is above 0 are also left out.
					if(jTeam.getInt("applyid") > 0)
						continue;
					res.add(jTeam);
				}
				param.obj = res;
				return param;
			}
		};
		task.setOnOAHttpTaskListener(listener).exec();
	}

}
