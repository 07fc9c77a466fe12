/*
 * One SMS message with person, address, name, content, date, thread id and type fields.
 */
package com.elranex.minioa.entity;

import java.util.Date;

public class SmsItem extends NetDataBaseEntity {
	public String id;
	public String person;
	public String address;
	public String name;
	public String content;
	public Date date;
	public String thread_id;
	public int type;

	/**
	 * Two items are equal when their id strings match, whatever their content.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;

		SmsItem p = (SmsItem) o;
		return this.id.equals(p.id);
	}

}
