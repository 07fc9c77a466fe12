/*
 * Builds the yearly leave report by leave type for the team, year and room set in the base model.
 * getReportData fetches it on the background thread and parks it in mLoaded. After success,
 * showReportData makes the response's list the shown rows. Each row shows leavetypename and its
 * total, formatted by getTotal and followed by 天.
 */
package com.elranex.minioa.mvc.model.hrleavemodel;

import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.hrentity.HRLeaveReportType;
import com.elranex.minioa.entity.hrentity.HRLeaveReportTypeList;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;

import java.util.ArrayList;

public class HRLeaveReportFragmentTypeModel extends HRLeaveReportFragmentBaseModel {

	private ArrayList<HRLeaveReportType> mList = new ArrayList<HRLeaveReportType>();
	
	/** The report that came back, shown on the main thread. */
	private HRLeaveReportTypeList mLoaded;
	
	public HRLeaveReportFragmentTypeModel(Context ctx) {
		super(ctx);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public HRLeaveReportType getData(int position) {
		
		// Only the upper bound is checked; a negative position reaches get().
		if(position >= getCount())
			return null;
		return mList.get(position);
	}

	@Override
	public void clearData() {
		mList.clear();
	}

	@Override
	public String getKey(int position) {
		
		if(position >= getCount())
			return "";
		return getData(position).leavetypename;
	}

	@Override
	public String getValue(int position) {
		
		if(position >= getCount())
			return "";
		
		return getTotal(getData(position).total) + "天";
	}

	@Override
	public OAHttpTaskParam getReportData() {

		HRLeaveReportTypeList list = MiniOAAPI.getLeaveReportType(getUsersInfoUtil().getTeam().tid, 0, getBeginDate(), getEndDate(), mRoomId);
		OAHttpTaskParam param = checkNetJSON(list);
		
		// Stored even when the check fails. It is only shown when loadData's onPostExecute sees
		// success.
		mLoaded = list;
		return param;
	}

	@Override
	protected void showReportData() {
			// Takes the response's list by reference, so clearData afterwards empties that same
			// list.
			mList = mLoaded.list;
	}
}
