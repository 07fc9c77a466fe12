/*
 * One month's group of Statuses, identified by its eventdate formatted as year and month, with an
 * expand flag. notifyDataSetChanged caches the number of visible rows (the full size when
 * expanded, 0 otherwise), which PersonHarvestData reads through getCount.
 */
package com.elranex.minioa.entity.person;

import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonHarvestLevel1  extends  NetDataBaseEntity  {
	public Date eventdate;
	public String getContent(){
		return DateUtil.formatDate("yyyy年MM月", eventdate);
	}
	private boolean expand = true;
	private int count = 0;
	public List<Statuses> list = new ArrayList<Statuses>();
	
	
	public void notifyDataSetChanged()
	{
		if(expand){
			count = getDataCount();
		}
		else{
			count = 0;
		}
	}
	
	public int getCount() {
		return count;
	}
	
	public int getDataCount(){
		if(list==null) return 0;
		return list.size();
	}
	
	public void setExpand(boolean expand)
	{
		this.expand = expand;
	}
	public boolean getExpand(){
		return expand;
	}
	
	public void addLevel2(Statuses cl)
	{
		if(cl==null)return;
		if(list==null)
			list = new ArrayList<Statuses>();
		list.add(cl);
	}
	
	/**
	 * Two groups are equal when their eventdate falls in the same year and month;
	 * PersonHarvestData relies on this to find a status's group.
	 */
	@Override
	public boolean equals(Object o) {
		if(o==null)return false;
		PersonHarvestLevel1 ph = (PersonHarvestLevel1)o;
		return this.getContent().equals(ph.getContent());
	}
	
	
	public void removeStatusByIndex(int position)
	{
		list.remove(position);
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces an equal status in place or appends; the cached count is not refreshed here.
	 */
	public void insertStatus(Statuses status){
		int i = list.indexOf(status);
		if(i==-1){
			list.add(status);
		}
		else{
			list.set(i, status);
		}
	}
	
	
	
}
