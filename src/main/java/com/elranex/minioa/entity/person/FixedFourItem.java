/*
 * Holds one weekday's fixed schedule entries split into morning, afternoon and night lists, and
 * presents them to a grouped list view as one flattened list: a header row before each period,
 * followed by that period's entries. calGroup_Data works out where the three headers sit. Every
 * position-based method (type, header label, child lookup, remove, update, swap) reads that index,
 * so it must be rerun after the lists change; group_Add, group_Remove and group_SwapData do this
 * themselves. getGroup_Order turns the current arrangement into a string.
 */
package com.elranex.minioa.entity.person;

import android.util.Log;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;

public class FixedFourItem extends NetDataBaseEntity{
	// FIELD  week   NUMBER(2) 日程周0至6
	@JSONField(name = "week")
	public int week;
	/**
	 * Entries are routed here by getPeriodByTimeArea, so a timearea other than 0 or 1 lands in
	 * night; each list's order is its display order.
	 */
	public ArrayList<FixedFour> morning;
	public ArrayList<FixedFour> afternoon;
	public ArrayList<FixedFour> night;
	public FixedFourItem()
	{
		morning = new ArrayList<FixedFour>();
		afternoon = new ArrayList<FixedFour>();
		night = new ArrayList<FixedFour>();
		// Starts empty, so position-based lookups find no header until calGroup_Data runs.
		headerPosIndex = new ArrayList<Integer>();
	}
	public FixedFourItem(int week)
	{
		this.week = week;
		morning = new ArrayList<FixedFour>();
		afternoon = new ArrayList<FixedFour>();
		night = new ArrayList<FixedFour>();
		headerPosIndex = new ArrayList<Integer>();
	}
	/**
	 * Copies the lists but shares the FixedFour objects, since ArrayList.clone is shallow; editing
	 * an entry's fields shows up in both items.
	 */
	public FixedFourItem Clone() {
		FixedFourItem item = new FixedFourItem();
		item.week = this.week;
		item.morning = (ArrayList<FixedFour>) this.morning.clone();
		item.afternoon = (ArrayList<FixedFour>) this.afternoon.clone();
		item.night = (ArrayList<FixedFour>) this.night.clone();
		item.headerPosIndex = (ArrayList<Integer>) this.headerPosIndex.clone();
		return item;
	}
	
	public ArrayList<FixedFour> getAll()
	{
		ArrayList<FixedFour> list = new ArrayList<FixedFour>();
		list.addAll(morning);
		list.addAll(afternoon);
		list.addAll(night);
		return list;
	}
	
	public TimePeriod getPeriodByTime(FixedFour fourItem)
	{
		return getPeriodByTimeArea(fourItem.timearea);
	}
	
	public TimePeriod getPeriodByTimeArea(int timearea)
	{
		if(timearea==0)return TimePeriod.MORNING;
		if(timearea==1)return TimePeriod.AFTERNOON;
		return TimePeriod.NIGHT;
	}
	
	
	/**
	 * Replaces an entry with the same id (FixedFour.equals compares ids) in the period picked by
	 * its timearea, and appends otherwise. Only that period's list is searched, and the header
	 * index is not recomputed.
	 */
	public void addFixedFour(FixedFour data)
	{
		ArrayList<FixedFour> list = getFixedFourList(getPeriodByTime(data));
		int index = list.indexOf(data);
		if(index==-1){
			list.add(data);
		}
		else{
			list.set(index, data);
		}
	}
	
	public ArrayList<FixedFour> getFixedFourList(TimePeriod period)
	{
		return getFixedFourList(period.GetValue());
	}
	
	public ArrayList<FixedFour> getFixedFourList(int type)
	{
		if(type==TimePeriod.MORNING.GetValue()){
			return morning;
		}
		if(type==TimePeriod.AFTERNOON.GetValue()){
			return afternoon;
		}
		return night;
	}
	
	/**
	 * Items are equal when their week matches, so list lookups treat one item per weekday.
	 */
	@Override
	public boolean equals(Object o) {
		if(o==null)
			return false;
		FixedFourItem ffi = (FixedFourItem)o;
		return ffi.week==week;
	}
	
	public ArrayList<Integer> headerPosIndex;
	public int TYPE_HEADER = 0;
	public int TYPE_TODO = 1;
	
	/**
	 * Counts one row per entry plus the three headers, which are present even when a period is
	 * empty.
	 */
	public int getGroup_AllCount()
	{
		return morning.size()+3+afternoon.size()+night.size();
	}

	/**
	 * Example: 2 morning, 1 afternoon and 0 night entries give headers at 0, 3 and 5, and 6 rows
	 * in all.
	 */
	public void calGroup_Data() {
		headerPosIndex.clear();
		headerPosIndex.add(0);
		headerPosIndex.add(morning.size() + 1);
		headerPosIndex.add(morning.size() + afternoon.size() + 2);
	}
	public int getGroup_Type(int position) {
		if (headerPosIndex.contains(position))
			return TYPE_HEADER;
		return TYPE_TODO;
	}

	/**
	 * Non-header positions give an empty string.
	 */
	public String getGroup_GroupData(int position) {
		switch (headerPosIndex.indexOf(position)) {
		case 0:
			return "上午";
		case 1:
			return "下午";
		case 2:
			return "晚上";
		default:
			return "";
		}
	}

	/**
	 * Scans the headers from last to first for the one at or before position. With headers 0, 3
	 * and 5, position 4 maps to afternoon entry 4-3-1 = 0. A header position yields index -1,
	 * which ArrayList.get throws on, so only entry rows should be passed.
	 */
	public FixedFour getGroup_ChildData(int position) {
		for (int i = headerPosIndex.size() - 1; i >= 0; i--) {
			int pos = headerPosIndex.get(i); 
			if ( position>= pos)
				return getFixedFourList(TimePeriod.getPeriodByValue(i)).get(position - pos - 1);
		}
		return null;
	}
	
	/**
	 * Uses the same header search but returns the index within the period; a header row gives -1,
	 * and so does any call made before headers are computed.
	 */
	public int getGroup_ChildPos(int position) {
		for (int i = headerPosIndex.size() - 1; i >= 0; i--) {
			int pos = headerPosIndex.get(i);
			if (position >= pos)
				return position - pos - 1;
		}
		return -1;
	}
	
	/**
	 * Takes a period value, not a flattened position; any value other than 0 or 1 counts the night
	 * list.
	 */
	public int getGroup_ChildCount(int groupPosition) {
		ArrayList<FixedFour> children = getFixedFourList(groupPosition);
		return children.size();
	}

	/**
	 * Falls back to MORNING when no header index has been computed.
	 */
	public TimePeriod getGroup_TimePeriod(int position) {
		for (int i = headerPosIndex.size() - 1; i >= 0; i--) {
			if (position >= headerPosIndex.get(i))
				return TimePeriod.getPeriodByValue(i);
		}
		return TimePeriod.MORNING;
	}

	public void group_Remove(int position) {
		for (int i = headerPosIndex.size() - 1; i >= 0; i--) {
			int pos = headerPosIndex.get(i);
			if (position >= pos){
				getFixedFourList(TimePeriod.getPeriodByValue(i)).remove(position - pos - 1);
				break;
			}
		}
		calGroup_Data();
	}

	/**
	 * Overwrites only content and timearea on the existing object at that row; the row count is
	 * unchanged, so the header index is left as is.
	 */
	public void group_Update(int position, FixedFour fourData) {
		for (int i = headerPosIndex.size() - 1; i >= 0; i--) {
			int pos = headerPosIndex.get(i); 
			if ( position>= pos){
				TimePeriod period = TimePeriod.getPeriodByValue(i);
				getFixedFourList(period).get(position - pos - 1).content = fourData.content;
				getFixedFourList(period).get(position - pos - 1).timearea = fourData.timearea;
				break;
			}
		}
	}

	/**
	 * type is a period value, and the entry is appended to the end of that period.
	 */
	public void group_Add(int type, FixedFour fourData) {
		getFixedFourList(type).add(fourData);
		calGroup_Data();
	}
	
	/**
	 * Moves the entry at row src so it ends up at row dst, and sets its timearea to the target
	 * period. Dropping on a header while moving up puts it at the end of the period above (header
	 * 0 keeps it first in morning); dropping on a header while moving down puts it first in that
	 * header's period. Dropping on an entry takes that entry's index, bumped by one when moving
	 * down into another period, because removing from a different list does not shift the target.
	 */
	public void group_SwapData(int src, int dst) {
		if(src==dst)return;
		Log.i("hhj", "from:"+src+",to:"+dst);
		int new_time = 0;
		TimePeriod nTimePeriod= getGroup_TimePeriod(dst);
		TimePeriod oTimePeriod = getGroup_TimePeriod(src);
		new_time = nTimePeriod.GetValue();
		int type = getGroup_Type(dst);
		int pos = 0;
		
		if(type==TYPE_HEADER){
			if(src>dst&&new_time>0){
				new_time--;
				nTimePeriod = TimePeriod.getPeriodByValue(new_time);
				pos = getFixedFourList(nTimePeriod).size();
			}
		}
		else{
			pos = getGroup_ChildPos(dst);
			if(nTimePeriod!=oTimePeriod)
			{
				if(src<dst){
					pos++;
				}
			}
		}
		
		// pos was worked out from the old layout; in a same-period move this removal shifts later
		// entries up, which is why inserting at the target's old index lands correctly.
		FixedFour srcFour = getFixedFourList(getGroup_TimePeriod(src)).remove(getGroup_ChildPos(src));
		srcFour.timearea = new_time;
		getFixedFourList(nTimePeriod).add(pos,srcFour);
		calGroup_Data();
	}
	
	/**
	 * Each entry becomes id|timearea|index, with index counting from 0 inside its own period. For
	 * example, morning ids 12 and 15 and afternoon id 9 give 12|0|0, 15|0|1 and 9|1|0, which
	 * StringUtils.join combines with a comma separator.
	 */
	public String getGroup_Order(){
		ArrayList<String> list = new ArrayList<String>();
		for(int i = 0;i<morning.size();i++){
			FixedFour f = morning.get(i);
			list.add(String.valueOf(f.id)+"|"+f.timearea+"|"+i);
		}
		for(int i = 0;i<afternoon.size();i++){
			FixedFour f = afternoon.get(i);
			list.add(String.valueOf(f.id)+"|"+f.timearea+"|"+i);
		}
		for(int i = 0;i<night.size();i++){
			FixedFour f = night.get(i);
			list.add(String.valueOf(f.id)+"|"+f.timearea+"|"+i);
		}
		return StringUtils.join(",",list);
	}
	
}
