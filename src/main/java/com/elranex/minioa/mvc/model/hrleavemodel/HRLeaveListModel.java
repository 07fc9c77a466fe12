/*
 * Pages through the user's leave records for the current team and groups them by year-month for an
 * expandable list. getData fetches page mPageIndex on a background thread. On success,
 * onPostExecute clears the groups when on page 1, stores the per-date counts in mGroupList, and
 * appends each record to mChildList under its getKey key. mGroupKeyList keeps the keys in
 * first-seen order. Every accessor turns a group position into a key through mGroupKeyList, then
 * reads mChildList or mGroupList. isRoomAdmin answers from the rooms given to setRooms.
 */
package com.elranex.minioa.mvc.model.hrleavemodel;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.hrentity.HRLeave;
import com.elranex.minioa.entity.hrentity.HRLeaveCount;
import com.elranex.minioa.entity.hrentity.HRLeaveList;
import com.elranex.minioa.entity.hrentity.HRRoom;
import com.elranex.minioa.mvc.model.BaseModel;
import com.elranex.minioa.mvc.model.TimeWorkCreateModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class HRLeaveListModel extends BaseModel {

	/**
	 * Pages start at 1. Loading page 1 replaces the groups; any other page appends to them.
	 */
	private int mPageIndex = 1;
	private ArrayList<HRRoom> mRooms = new ArrayList<HRRoom>();
	
	/**
	 * Group positions used by the accessors are indexes into this list. Its order is the order in
	 * which keys were first seen.
	 */
	private List<String> mGroupKeyList=new ArrayList<String>();  
	protected HashMap<String, ArrayList<HRLeave>> mChildList = new HashMap<String, ArrayList<HRLeave>>();
	/**
	 * Looked up with the same keys as mChildList. clear() does not empty it, so counts from
	 * earlier loads stay.
	 */
	protected HashMap<String,HRLeaveCount> mGroupList = new HashMap<String,HRLeaveCount>(); // 分组统计，key为日期
	
	public HRLeaveListModel(Context ctx) {
		super(ctx);
	}
	
	public void getData(OnOAHttpTaskListener listener){

		new OAHttpTask() {
			/** The page that came back, put into the shown groups on the main thread. */
			HRLeaveList hrResult;
			
			@Override
			public OAHttpTaskParam run() {
				
				RequestParams params = new RequestParams();
				params.add("tid", getUsersInfoUtil().getTeam().tid);
				params.add("pageindex", mPageIndex);
				
				// A null or empty response ends the task with an error and no parse.
				String result = MiniOAAPI.startRequestString("timeworkleave/getmyleavelist", params);
				if (StringUtils.IsNullOrEmpty(result))
					return getErrOAHttpTaskParam("获取失败");
				
				// Reset before parsing so a failed parse leaves null. Parse exceptions are
				// swallowed and the null goes to checkNetJSON.
				hrResult=null;
				try {
					hrResult = JSON.parseObject(result, HRLeaveList.class);
				} catch (Exception e) {}
				
				OAHttpTaskParam param = checkNetJSON(hrResult);
				if( param.code == OnOAHttpTaskListener.STATE_ERROR )
					return param;
				
				return param;
			}

			@Override
			protected void onPostExecute(Object result) {
				// the shown groups change on the main thread, where the list is told of them
				if (((OAHttpTaskParam) result).code != OnOAHttpTaskListener.STATE_ERROR) {
				// On page 1 the old groups are dropped before the new records are grouped.
				if(mPageIndex == 1){
					clear();
				}
				
				// Counts are keyed by their date string, so a later count with the same date
				// replaces the earlier one.
				for (HRLeaveCount item : hrResult.countlist) {
					String key = item.date;
					mGroupList.put(key, item);
				}
				
				for (HRLeave item : hrResult.list) {
					String key=getKey(item);  
	                  
	                if(mGroupKeyList.indexOf(key)==-1){//如果主键集中不存在给定的键，则将其加入。  
	                	mGroupKeyList.add(key);  
	                    ArrayList<HRLeave> children = new ArrayList<HRLeave>();  
	                    children.add(item); 
	                    mChildList.put(key,children);  
	                }else{//如果主键集中存在给定的键，则将其加入此键值对应的值列表中。  
	                    mChildList.get(key).add(item); 
	                }
				}
				}
				// Runs after the groups are rebuilt, so the result is passed on only once the new
				// data is in place.
				super.onPostExecute(result);
			}
		}.setOnOAHttpTaskListener(listener).exec();
	}
	
	/**
	 * 设置管理权限
	 * @param rooms
	 */
	public void setRooms(ArrayList<HRRoom> rooms) {
		mRooms = rooms;
	}
	
	/**
	 * 是否具备对人事假勤的管理权限
	 * @return
	 */
	public boolean isRoomAdmin(){
		
		// With no rooms set, the user is not an admin.
		if (mRooms == null) {
			return false;
		}

		for (HRRoom item : mRooms) {
			// The user is an admin when any room has limittype 0 and was created by the current
			// user's uid.
			if (item.limittype == 0 && item.creatorid == getUsersInfoUtil().getUserInfo().uid) {
				return true;
			}
		}
		return false;
	}	
	
	private String getKey(HRLeave item){
		
		// Keeps the first two dash-separated parts, so a year-month-day value becomes year-month.
		// Null, empty or dash-less values go to the "无时间" group.
		String key = item.eventdate;
		if(StringUtils.IsNullOrEmpty(key))
			return "无时间";
		
		String[] split = key.split("-");
		if(split.length < 2)
			return "无时间";
		else {
			return split[0] + "-"+split[1];
		}
		
	}
	
	private void sortGroup(){
		
		 Collections.sort(mGroupKeyList, new Comparator<String>() {

             @Override
             public int compare(String lhs, String rhs) {

            	 return DateUtil.differenceDates(
        				 DateUtil.formatShortDate(lhs),
    					 DateUtil.formatShortDate(rhs));
             }
         });
	}
	
	public int getPageIndex() {
		return mPageIndex;
	}

	public void setPageIndex(int pageIndex) {
		
		// Values below 1 are clamped to 1.
		mPageIndex = pageIndex;
		if(pageIndex < 1)
			mPageIndex = 1;
	}
	/**
	 * Empties only the keys and children; mGroupList keeps its counts.
	 */
	public void clear(){
		
		mGroupKeyList.clear();
		mChildList.clear();
	}
	
	/**
	 * An out-of-range group is ignored, but childPosition is not checked. When a group's last
	 * record is removed, its key leaves mGroupKeyList and later positions shift down by one.
	 */
	public void remove(int groupPosition,int childPosition){
		if(groupPosition < 0 || groupPosition >= mGroupKeyList.size()){
			return;
		}
		
		String key = mGroupKeyList.get(groupPosition);
		mChildList.get(key).remove(childPosition);
		if(mChildList.get(key).size() == 0){
			mGroupKeyList.remove(groupPosition);
		}
		
	}
	
	/**
	 * Only the group position is range-checked; the child index goes straight to get().
	 */
	public HRLeave getChildData(int groupPosition,int childPosition){
		
		if (groupPosition < 0 || groupPosition >= mGroupKeyList.size()) {
			return null;
		}
		
		String key = mGroupKeyList.get(groupPosition);
		return mChildList.get(key).get(childPosition);
	}
	
	/**
	 * Gives null both for a bad position and for a key with no count entry.
	 */
	public HRLeaveCount getGroupData(int groupPosition){
		
		if (groupPosition < 0 || groupPosition >= mGroupKeyList.size()) {
			return null;
		}
		
		String key = mGroupKeyList.get(groupPosition);
		return mGroupList.get(key);
	}
	
	/**
	 * A year-month key gets its count text appended, as in "<year>-<month>: content". A key
	 * without a dash, such as "无时间", is returned alone.
	 */
	public String getGroupDataContent(int groupPosition){
		
		if (groupPosition < 0 || groupPosition >= mGroupKeyList.size()) {
			return "";
		}
		
		String objgroupKey = mGroupKeyList.get(groupPosition);
		String[] split = objgroupKey.split("-");
		if (split.length < 2) {
			return objgroupKey;
		}
		
		String ret = split[0] + "-"+ split[1];
		ret += getGroupDataTotal(groupPosition);
		return ret;
	}
	
	/**
	 * Gives ": " plus the count's content, or "" when that content is null or empty.
	 */
	public String getGroupDataTotal(int groupPosition){
		
		if (groupPosition < 0 || groupPosition >= mGroupKeyList.size()) {
			return "";
		}
		
		String key = mGroupKeyList.get(groupPosition);
		String content = mGroupList.get(key).content;

		if (StringUtils.IsNullOrEmpty(content)) {
			return "";
		}else {
			return ": " + content;
		}
	}
	
	private Integer getTotalByType(int leaveTypeId,HashMap<Integer, Integer> typeList){
		
		if (!typeList.containsKey(leaveTypeId)) {
			return 0;
		}
		return typeList.get(leaveTypeId);
	}
	
	public String getDate(int groupPosition,int childPosition){
		
		if (groupPosition < 0 || groupPosition >= mGroupKeyList.size()) {
			return "";
		}
		
		String key=mGroupKeyList.get(groupPosition);
		
		return mChildList.get(key).get(childPosition).eventdate;
	}
	
	public String getType(int groupPosition,int childPosition){
		
		if (groupPosition < 0 || groupPosition >= mGroupKeyList.size()) {
			return "";
		}
			
		String key=mGroupKeyList.get(groupPosition);
		
		return mChildList.get(key).get(childPosition).name;
	}
	
	/**
	 * Joins the type name, then the nonzero parts among " <days> 天", " <hours> 小时" and " <minutes>
	 * 分钟", then the content, with no separator before the content.
	 */
	public String getComment(int groupPosition,int childPosition){
		
		String ret = "";
		if (groupPosition < 0 || groupPosition >= mGroupKeyList.size()) {
			return ret;
		}
			
		String key=mGroupKeyList.get(groupPosition);
		HRLeave item = mChildList.get(key).get(childPosition);
		
		String fretTotal = "";
		
		if(item.days > 0)
			fretTotal = " "+String.valueOf(item.days) + " 天";
		if(item.hours > 0)
			fretTotal += " "+String.valueOf(item.hours) +" 小时";
		if(item.minutes > 0)
			fretTotal += " "+String.valueOf(item.minutes) +" 分钟";
		
		// Records of LEAVE_TYPE_LATE show no duration.
		fretTotal = item.leavetypeid == TimeWorkCreateModel.LEAVE_TYPE_LATE ? "" : fretTotal;
		
		String content = item.content;
		content = StringUtils.IsNullOrEmpty(content) ? "" : content;
		
		ret = getType(groupPosition, childPosition) + fretTotal + content;
		
		return ret;
	}

	public int getGroupCount() {
		
		return mGroupKeyList.size();
	}

	public int getChildCount(int groupPosition) {
		
		// Positions at or past the end give 0. Negative positions are not caught here.
		if( groupPosition >= getGroupCount() )
			return 0;
		
		String key=mGroupKeyList.get(groupPosition);
        return mChildList.get(key).size();
	}
}
