/*
 * Calendar entry extended with a server status count, a local list of Statuses and an expand flag.
 * localStatus is derived from the flag and the list by execLocalStatusCount, and
 * getLocalStatusCount returns whatever was last stored, so it reflects setExpand or list changes
 * only after execLocalStatusCount runs again. Clone copies the base fields, the count and the
 * flag, while toCalenderItemBaseInfo drops everything this subclass adds.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.model.CalenderItemBaseInfo;

import java.util.ArrayList;
import java.util.List;

public class LifeListStatusLifeItem extends CalenderItemBaseInfo
{
	private static final long serialVersionUID = 1L;
	@JSONField(name = "statuscount")
	public int statusCount=0;

    /**
     * Not filled from JSON. It holds the number of statuses to display, as last computed by
     * execLocalStatusCount.
     */
    public int localStatus=0;

	private boolean expand = false;
	
	public List<Statuses> statusesList = new ArrayList<Statuses>();

    public int getLocalStatusCount()
    {
        return localStatus;
    }

    public void execLocalStatusCount()
    {
        // Expanded with 3 statuses stores 3; collapsed stores 0 no matter how many statuses the
        // list holds.
        localStatus = expand ? statusesList.size() : 0;
    }
	
	public void setExpand(boolean v)
	{
		expand = v;
	}
	
	public boolean getExpand()
	{
		return expand;
	}
	
	/**
	 * Returns the subclass type so callers get the status count and expand flag along with the
	 * base fields.
	 */
	@Override
	public LifeListStatusLifeItem Clone()
	{
		LifeListStatusLifeItem item = new LifeListStatusLifeItem();
		
		item.truename = this.truename;
		item.userid = this.userid;
		item.id = this.id;
		item.hours = this.hours;
		item.content = this.content;
		item.ordinal = this.ordinal;
		item.duration = this.duration;
		item.duration_sd = this.duration_sd;
		item.adddate = this.adddate;
		item.offset = this.offset;
		item.statusCount = this.statusCount;
		item.expand = this.expand;
		
		// The copy gets a new empty list and a localStatus of 0, so it shares no statuses with the
		// original and must be refilled separately.
		item.statusesList = new ArrayList<Statuses>();
		
		return item;
	}
	
	/**
	 * Copies only the ten base fields into a plain CalenderItemBaseInfo, losing the status count,
	 * expand flag and status list.
	 */
	public CalenderItemBaseInfo toCalenderItemBaseInfo()
	{
		CalenderItemBaseInfo calenderItem = new CalenderItemBaseInfo();
		
		calenderItem.truename = this.truename;
		calenderItem.userid = this.userid;
		calenderItem.id = this.id;
		calenderItem.hours = this.hours;
		calenderItem.content = this.content;
		calenderItem.ordinal = this.ordinal;
		calenderItem.duration = this.duration;
		calenderItem.duration_sd = this.duration_sd;
		calenderItem.adddate = this.adddate;
		calenderItem.offset = this.offset;
		
		return calenderItem;
	}

	/**
	 * Adds value to the server count; a negative value lowers it.
	 */
	public void addStatusCount(int value)
	{
		statusCount+=value;
	}
}
