/*
 * One approver entry in a mail's detail block: user id, real name and photo URL read by fastjson.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 邮件详情
 * 
 */
public class MailUserInfo implements Serializable { 

	private static final long serialVersionUID = 1L;

	@JSONField(name="userid")
    public int userId;
	
	@JSONField(name="truename")
    public String trueName;

	@JSONField(name="userphoto")
    public String userPhotoUrl;
}
