/*
 * Team member record read by fastjson, with membership ids, roles, status, contact fields, names,
 * a dismissal flag and an avatar URL.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 团队成员信息
 * 
 */
public class MemberInfo implements Serializable { 
		
	private static final long serialVersionUID = 1L;
						
	@JSONField(name="mid")
    public int mId;
				
	@JSONField(name="uid")
    public int uId;
	
	@JSONField(name="tid")
    public int tId;
	
	/**
	 * did is an int here, while mail models read the same key as a String.
	 */
	@JSONField(name="did")
	public int did;
						
	@JSONField(name="departmentlevel")
    public int departmentlevel;
	
	@JSONField(name="role")
    public int role;
	
	@JSONField(name="status")
    public int status;
	
	@JSONField(name="mobile")
    public String mobile;
	
	@JSONField(name="remark")
    public String remark;
	
	@JSONField(name="username")
    public String userName;
	
	@JSONField(name="truename")
    public String trueName;
	
	@JSONField(name="isdismiss")
    public int isdismiss;
	
	/**
	 * The avatar key fills memberPicUrl.
	 */
	@JSONField(name="avatar")
	public String memberPicUrl;

	@JSONField(name="departmentrole")
	public int departmentrole;
}
