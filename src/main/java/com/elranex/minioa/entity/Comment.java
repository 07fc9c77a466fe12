/*
 * Holds one comment, built either from the app's JSON wrapper through the constructor or by
 * fastjson through the field keys. Both paths use the same key names.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.util.DateUtil;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * Reads each field by key from the wrapper; the two dates pass through DateUtil.formatUtcDate,
	 * which turns the string into a Date.
	 */
	public Comment(JSON item){
		parentid=item.getInt("parentid");
		adddate=DateUtil.formatUtcDate(item.getString("adddate"));
		modifydate=DateUtil.formatUtcDate(item.getString("modifydate"));
		content=item.getString("content");
		bbscontent=item.getString("bbscontent");
		bbscreatorname=item.getString("bbscreatorname");
	}
    @JSONField(name = "parentid")
	public int parentid;

    @JSONField(name = "adddate")
	public Date adddate;
    @JSONField(name = "modifydate")
	public Date modifydate;

    @JSONField(name = "content")
	public String content=null;
    @JSONField(name = "bbscontent")
	public String bbscontent=null;
    @JSONField(name = "bbscreatorname")
	public String bbscreatorname=null;

	
	

}
