/*
 * Mail receiver entry read by fastjson, with team and department keys, approval state, approval
 * time and opinion, avatar and last login.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 邮件接受者Info
 * 
 */
public class MailReceiverInfo implements Serializable { 

	private static final long serialVersionUID = 1L;

	@JSONField(name="uid")
    public int uId;
	
	@JSONField(name="tid")
    public int tId;
	
	@JSONField(name="mid")
    public int mId;
	
	/**
	 * did is a String here, while MemberInfo reads the same key as an int.
	 */
	@JSONField(name="did")
    public String did;
											
	@JSONField(name="departmentlevel")
    public int departmentlevel;
	
	@JSONField(name="mobile")
    public String mobile;
	
	@JSONField(name="remark")
    public String remark;
	
	@JSONField(name="username")
    public String userName;
	
	@JSONField(name="truename")
    public String trueName;
	
	/**
	 * The mstatus key fills a field named status.
	 */
	@JSONField(name="mstatus")
    public int status;
		
	@JSONField(name="approvetype")
    public int approveType;
	
	@JSONField(name="approvestatus")
    public int approveStatus;
	
	@JSONField(name="approvetime")
    public String approveTime;
	
	@JSONField(name="approveopinion")
    public String approveopinion;
	
	/**
	 * The avatar key fills receiverPivUrl.
	 */
	@JSONField(name="avatar")
    public String receiverPivUrl;
	
	@JSONField(name="latestlogin")
    public String latestLogin;
}
