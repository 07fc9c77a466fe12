/*
 * Mail row with the same keys as MailItemInfo minus joincode, tid, team, verifytype and
 * unreadreply, whose "detail" block is parsed as MailUserDetailModel.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 邮件item model
 * 
 */
public class MailItemModel implements Serializable { 

	private static final long serialVersionUID = 1L;
	
	@JSONField(name="_id")
    public int _id;

	@JSONField(name="creatorid")
    public int creatorId;

	@JSONField(name="username")
    public String userName;
	
	@JSONField(name="truename")
    public String trueName;
										
	@JSONField(name="title")
    public String title;
	
	@JSONField(name="description")
    public String description;
	
	@JSONField(name="status")
    public int status;
	
	@JSONField(name="modifydate")
    public String modifyDate;
	
	@JSONField(name="adddate")
    public String addDate;
											
	@JSONField(name="replytotal")
    public int replyTotal;
	
	@JSONField(name="userphoto")
    public String userPhotoUrl;

	@JSONField(name="detail")
	public MailUserDetailModel mailUserDetailModel;
	
}
