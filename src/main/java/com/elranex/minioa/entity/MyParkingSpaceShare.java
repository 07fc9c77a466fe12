/*
 * One share of a parking space: renter id and name plus an event date string.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class MyParkingSpaceShare extends NetDataBaseEntity{
	
	@JSONField(name = "rentuid")
	public int rentuid;
	@JSONField(name = "rentusername")
	public String rentusername;
	@JSONField(name = "eventdate")
	public String eventdate;

	/**
	 * Two shares are equal when their eventdate strings match. A non-null obj must be a
	 * MyParkingSpaceShare with a non-null eventdate.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj==null) {
			return false;
		} else {
			MyParkingSpaceShare space=(MyParkingSpaceShare)obj;
			return space.eventdate.equals(eventdate);
		}
	}
}
