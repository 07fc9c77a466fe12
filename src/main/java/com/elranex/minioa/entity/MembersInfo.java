/*
 * Reduced copy of a Member's identity and contact fields.
 */
package com.elranex.minioa.entity;

import java.util.Date;

public class MembersInfo
{
	public int mid = 0, ishide = 0;
	public String truename, mobile,did;
	public Date birthday, recruitdate;
	public String remark;

	public MembersInfo()
	{
		
	}
	
	/**
	 * Takes mid, name, mobile, did, ishide, both dates and remark from m. The Date objects are
	 * shared with m, not duplicated.
	 */
	public MembersInfo(Member m)
	{
		mid = m.mid;
		truename = m.truename;
		mobile = m.mobile;
		did = m.did;
		ishide = m.ishide;
		birthday = m.birthday;
		recruitdate = m.recruitdate;
		remark = m.remark;
	}
}
