/*
 * Manages team fusion: which teams are merged into a master team, and the days set for each. mData
 * holds the teams on screen, and getTeamIdList extracts their tids. getTeamFusion reads the user's
 * own teams, the comma-separated fusion ids stored locally through DbHelper and the server's
 * fusion days, and returns the teams that are both in the stored list and not the master. On
 * server success, addTeamFusion and delTeamFusion rewrite the local record from mData's ids plus
 * or minus the change. updateFusionDays only sends a request.
 */
package com.elranex.minioa.mvc.model;

import android.app.Activity;
import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SetTeamFusionModel extends BaseModel {

	private List<JSON> mData = new ArrayList<JSON>();
	
	public SetTeamFusionModel(Context context) {
		super(context);
	}

	public int getSize() {
		return mData.size();
	}

	public JSON getData(int index) {
		return mData.get(index);
	}

	public void setData(List<JSON> data) {
		mData.clear();
		mData.addAll(data);
	}

	public void addData(JSON data) {
		mData.add(data);
	}

	public void removeData(int index) {
		// Indexes at or past the end are ignored.
		if (index >= mData.size())
			return;
		mData.remove(index);
	}

	public ArrayList<Integer> getTeamIdList() {
		ArrayList<Integer> returnValue = new ArrayList<Integer>();
		for (JSON json : mData)
			returnValue.add(json.getInt("tid"));
		return returnValue;
	}
	
	public void getTeamFusion(final int tid, OnOAHttpTaskListener listener) {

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

				ArrayList<Integer> list = new ArrayList<Integer>();
				// The stored value is a comma-separated list of ids, so "5,8,9" gives [5, 8, 9];
				// an empty or null value leaves the list empty, and then no team passes the filter
				// below.
				String teamfusion = DbHelper.getTeamFusion(tid, false);
				if (!StringUtils.IsNullOrEmpty(teamfusion)) {
					String[] teamids = teamfusion.split(",");
					for (int i = 0; i < teamids.length; i++)
						list.add(Integer.valueOf(teamids[i]));
				}

				// 获取各团队的融合天数并设置
				RequestParams params = new RequestParams();
				params.add("mastertid", tid);
				params.add("fusiontype", 0);

				ArrayList<String> cacheList = new ArrayList<String>();
				JSON jFusion = MiniOAAPI.startRequest("teams/getteamfusion", params);

				OAHttpTaskParam fusionParam = checkNetJSON(jFusion);
				if (fusionParam.code == OnOAHttpTaskListener.STATE_ERROR)
					return fusionParam;

				List<JSON> fusionList = jFusion.getList("list");
				// A response without "list" is reported as a separate error from a failed request.
				if (fusionList == null)
					return OAHttpTaskParam.CreateErrorParam("获取设置天数出错");

				ArrayList<JSON> res = new ArrayList<JSON>();
				for (JSON team : teams) {

					int slaveTid = team.getInt("tid");
					// The master team itself is never returned.
					if (tid == slaveTid)
						continue;

					// Each team starts at 3 days and is overwritten by every fusion entry with its
					// teamid, so the last match wins. An entry for teamid 8 with fusiondays 7
					// gives team 8 the value 7, and an entry lacking fusiondays gives 3.
					team.setValue("fusiondays", 3);

					for (JSON fusion : fusionList) {
						int days = fusion.getInt("fusiondays", 3);
						int ft = fusion.getInt("teamid");
						if (ft == slaveTid)
							team.setValue("fusiondays", days);
					}

					// Only teams in the locally stored list are kept. fusiondays is written before
					// this check, so skipped team objects are changed as well.
					boolean conitnue = list.contains(slaveTid);
					if (!conitnue)
						continue;

					res.add(team);
				}
				param.obj = res;
				return param;
			}
		};
		task.setOnOAHttpTaskListener(listener).exec();
	}

	private void updateTeamFusion(int tid, ArrayList<Integer> teamIdList) {
		// The master tid is put first if absent, so tid 5 with [8, 9] stores "5,8,9" under
		// "teamfusion_5". This is the format getTeamFusion reads, and there it skips 5 as the
		// master.
		String key = "teamfusion_" + tid;
		if (!teamIdList.contains(tid))
			teamIdList.add(0, tid);
		String valu = StringUtils.joinInteger(",", teamIdList);
		DbHelper.setValue(ctx, key, valu);
	}

	public void addTeamFusion(final int tid, final ArrayList<Integer> teamIdList, OnOAHttpTaskListener listener) {
		OAHttpTask task = new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				// The server receives only the newly added ids. The local record merges them with
				// the ids already in mData.
				String fusionteam = StringUtils.joinInteger(",", teamIdList);
				JSON json = MiniOAAPI.setTeamFusion(tid, fusionteam);
				OAHttpTaskParam param = checkNetJSON(json);
				if (param.code == OnOAHttpTaskListener.STATE_SUCCEED) {
					// This local list shadows the field. The field mData is left unchanged, and
					// only the stored record is rewritten.
					ArrayList<Integer> mData = getTeamIdList();
					mData.addAll(teamIdList);
					updateTeamFusion(tid, mData);
				}
				return param;
			}
		};
		task.setOnOAHttpTaskListener(listener).exec();
	}

	public void delTeamFusion(final int mastertid, final int slavetid, OnOAHttpTaskListener listener) {
		OAHttpTask task = new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				JSON json = MiniOAAPI.delTeamFusion(mastertid, slavetid);
				OAHttpTaskParam param = checkNetJSON(json);
				if (param.code == OnOAHttpTaskListener.STATE_SUCCEED) {
					ArrayList<Integer> mData = getTeamIdList();
					// Wrapping slavetid in Integer removes it by value; a plain int would be taken
					// as an index.
					mData.remove(Integer.valueOf(slavetid));
					updateTeamFusion(mastertid, mData);
				}
				return param;
			}
		};
		task.setOnOAHttpTaskListener(listener).exec();
	}

	public void updateFusionDays(final int mastertid, final int slavetid, final int days, OnOAHttpTaskListener listener) {
		OAHttpTask task = new OAHttpTask() {
			
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("mastertid", mastertid);
				params.add("slavetid", slavetid);
				params.add("fusiondays", days);
				// Only the server is updated; mData and the local record stay as they are.
				JSON json = MiniOAAPI.startRequest("teams/setteamfusiondays", params);
				return checkNetJSON(json);
			}
		};
		task.setOnOAHttpTaskListener(listener).exec();
	}

}
