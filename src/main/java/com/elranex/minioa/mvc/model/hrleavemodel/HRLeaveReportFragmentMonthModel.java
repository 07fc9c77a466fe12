/*
 * Builds the yearly leave report by month for the team, year and room set in the base model.
 * getReportData fetches it on the background thread into mLoaded. After success, showReportData
 * copies into mList only the months with a positive total. Each row shows the month number with 月
 * and its total with 天.
 */
package com.elranex.minioa.mvc.model.hrleavemodel;

import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.hrentity.HRLeaveReportMonth;
import com.elranex.minioa.entity.hrentity.HRLeaveReportMonthList;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;

import java.util.ArrayList;

public class HRLeaveReportFragmentMonthModel extends HRLeaveReportFragmentBaseModel {

	private ArrayList<HRLeaveReportMonth> mList = new ArrayList<HRLeaveReportMonth>();
	
	/** The report that came back, shown on the main thread. */
	private HRLeaveReportMonthList mLoaded;
	
	public HRLeaveReportFragmentMonthModel(Context ctx) {
		super(ctx);
	}

	@Override
	public int getCount() {
		return mList.size();
	}
	
	@Override
	public HRLeaveReportMonth getData(int position) {
		
		if(position >= getCount() )
			return null;
		
		return mList.get(position);
	}

	@Override
	public void clearData() {
		mList.clear();
	}

	@Override
	public String getKey(int position) {
		
		if(position >= getCount() )
			return "";
		// The month number is shown as is, followed by 月.
		return String.valueOf(getData(position).month) + "月";
	}

	@Override
	public String getValue(int position) {
		
		if(position >= getCount() )
			return "";
		
		return getTotal(getData(position).total)+"天";
	}

	@Override
	public OAHttpTaskParam getReportData() {

		HRLeaveReportMonthList list = MiniOAAPI.getLeaveReportMonth(getUsersInfoUtil().getTeam().tid, 0, getBeginDate(), getEndDate(), mRoomId);
		OAHttpTaskParam param = checkNetJSON(list);
		
		// Kept even on failure; showReportData reads it only after a successful load.
		mLoaded = list;
		return param;
	}

	@Override
	protected void showReportData() {
			// Refills the same mList rather than sharing the response's list. Months with a total
			// of zero or less are hidden, so a year with three nonzero months shows three rows.
			mList.clear();
			for (HRLeaveReportMonth item : mLoaded.list) {
				
				if(item.total > 0.0f)
					mList.add(item);
			}
	}
}
