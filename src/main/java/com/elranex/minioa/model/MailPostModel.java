/*
 * Fields sent when posting a mail; each String starts as an empty string, so unset text fields are
 * never null.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 发邮件Post Model
 * 
 */
public class MailPostModel implements Serializable { 

	private static final long serialVersionUID = 1L;
	
	@JSONField(name="tid")
    public int tid;
	
    @JSONField(name="verifytype")
    public int verifyType;
											
	@JSONField(name="title")
    public String title = "";
	
	@JSONField(name="content")
    public String content = "";
	
	/**
	 * Receivers are sent as one String under the approverList key.
	 */
	@JSONField(name="approverList")
    public String receivers = "";
											
	@JSONField(name="images")
    public String images = "";
	
	@JSONField(name="itemStatus")
	public int itemStatus;

	/**
	 * itemId and uIds carry no JSONField, so fastjson uses their Java names.
	 */
	public int itemId;

	public String uIds = "";
												
    public MailPostModel() {
		
	}
}
