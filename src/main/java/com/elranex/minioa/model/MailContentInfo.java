/*
 * Full mail item read by fastjson, mapping each JSON key to a field; several Java names differ
 * from their keys, such as tid to tId and avatar to senderPicUrl.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 邮件详情
 * 
 */
public class MailContentInfo implements Serializable { 

	private static final long serialVersionUID = 1L;

	@JSONField(name="id")
    public int id;
	
	@JSONField(name="mid")
    public int mid;
	
	/**
	 * did is a String here, while MemberInfo maps the same key to an int.
	 */
	@JSONField(name="did")
    public String did;
	
	@JSONField(name="tid")
    public int tId;
											
	@JSONField(name="departmentlevel")
    public int departmentlevel;
	
	@JSONField(name="verifytype")
	public int verifyType;
	
	@JSONField(name="creatorid")
    public int creatorId;
											
	@JSONField(name="title")
    public String title;
	
	@JSONField(name="description")
    public String description;
	
	@JSONField(name="status")
    public int status;
	
	@JSONField(name="mstatus")
    public int mstatus;
	
	@JSONField(name="modifydate")
    public String modifyDate;
	
	@JSONField(name="adddate")
    public String addDate;
											
	@JSONField(name="images")
    public String images;
	
	@JSONField(name="mobile")
    public String mobile;
	
	@JSONField(name="remark")
    public String remark;
	
	@JSONField(name="creatorname")
    public String creatorName;
	
	/**
	 * Starts as an empty string, so a response without an avatar key leaves "" here rather than
	 * null.
	 */
	@JSONField(name="avatar")
    public String senderPicUrl = "";
											
	/**
	 * Integer reply count kept under the replytotal key.
	 */
	@JSONField(name="replytotal")
    public int replyTotal;
}
