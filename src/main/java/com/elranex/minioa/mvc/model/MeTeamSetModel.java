/*
 * Sends a single team-setting change for the current member on a background OAHttpTask, identified
 * by the member's mid and given as a key and value. It reports checkNetJSON's result to the
 * listener.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;

public class MeTeamSetModel extends BaseModel {

	public MeTeamSetModel(Context context) {
		super(context);
	}
	
	public void updateMemberInfo(final String key,final String value,OnOAHttpTaskListener listener){
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				// getMember() must return a member here, because its mid is read without a null
				// check.
				JSON json= MiniOAAPI.TeamSetting(getUsersInfoUtil().getMember().mid,key,value);
				return checkNetJSON(json);
			}
		}.setOnOAHttpTaskListener(listener).exec();
	}
}
