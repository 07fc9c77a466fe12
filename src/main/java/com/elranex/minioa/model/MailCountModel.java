/*
 * Mail counters from one response; the JSON keys speak of approve and apply totals while the
 * fields call them inbox, outbox and draft counts.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 邮件数量model
 * 
 */
public class MailCountModel implements Serializable { 

	private static final long serialVersionUID = 1L;
	
	/**
	 * 收件箱邮件
	 */
	@JSONField(name="myapprove_total")
	public int inboxCount;
	
	/**
	 * 发件箱邮件
	 */
	@JSONField(name="myapply_total")
	public int outboxCount;
	
	/**
	 * 草稿邮件
	 */
	@JSONField(name="myapply_draft")
	public int draft;

	/** 未读信息  */
	@JSONField(name="unread_mailreply")
	public int unreadMailReplyType;
	
}
