package com.elranex.minioa.entity;

public class SidDate {
	//详情修改时间
	public int modifydate;
	//sid
	public int sid;
	//用户信息修改的时间
	public long membermodifydate;
}
