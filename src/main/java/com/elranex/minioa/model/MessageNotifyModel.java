/*
 * Seven integer notification settings kept in private fields, each bound by @JSONField to a key of
 * the same name and reached only through plain getter and setter pairs.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class MessageNotifyModel  implements Serializable {
	
	@JSONField(name="notify")
	private int notify;
	
	@JSONField(name="usually")
	private int usually;
	
	@JSONField(name="notify_at")
	private int notify_at;
	
	@JSONField(name="notify_reply")
	private int notify_reply;
	
	@JSONField(name="notify_mail")
	private int notify_mail;
	
	@JSONField(name="notify_apply")
	private int notify_apply;
	
	@JSONField(name="notify_newbbs")
	private int notify_newbbs;
	

	/**
	 * Setters only copy the value and getters only return it; nothing is checked, so any int,
	 * negatives included, is stored as given.
	 */
	public void setUsually(int usually) {
		this.usually = usually;
	}

	public void setNotify(int notify) {
		this.notify = notify;
	}

	public void setNotify_at(int notify_at) {
		this.notify_at = notify_at;
	}

	public void setNotify_reply(int notify_reply) {
		this.notify_reply = notify_reply;
	}

	public void setNotify_mail(int notify_mail) {
		this.notify_mail = notify_mail;
	}

	public void setNotify_apply(int notify_apply) {
		this.notify_apply = notify_apply;
	}

	public void setNotify_newbbs(int notify_newbbs) {
		this.notify_newbbs = notify_newbbs;
	}

	public int getUsually() {
		return usually;
	}

	public int getNotify() {
		return notify;
	}

	public int getNotify_at() {
		return notify_at;
	}

	public int getNotify_reply() {
		return notify_reply;
	}

	public int getNotify_mail() {
		return notify_mail;
	}

	public int getNotify_apply() {
		return notify_apply;
	}

	public int getNotify_newbbs() {
		return notify_newbbs;
	}
	
	

}
