/*
 * Top-level mail detail response bundling the mail item, its receivers under "approve", its
 * pictures, its related items and an upyunpath string.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 邮件详情model
 * 
 */
public class MailDetailModel implements Serializable { 

	private static final long serialVersionUID = 1L;

	@JSONField(name="item")
    public MailContentInfo mailContentModel;

	@JSONField(name="approve")
    public List<MailReceiverInfo> mailReceiverList;

	@JSONField(name="pic")
	public List<PictureInfo> pictureList;

	@JSONField(name="relationlist")
	public List<RelationModel> relationList;

	/**
	 * Starts as an empty string, so the field is never null when the key is absent.
	 */
	@JSONField(name="upyunpath")
	public String upYunPath = "";
}
