/*
 * Holds text and images to copy, with a flag from the "type" key that tells the two copy sources
 * apart.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 复制内容
 * 
 */
public class CopyContentModel implements Serializable
{
	private static final long serialVersionUID = 1L;
	@JSONField(name = "content")
	public String copyContent = "";
	@JSONField(name = "type")
	public boolean isWeiGuanCopy = false; // false 客户端自带复制文字,true 微管家分享文字
	@JSONField(name = "images")
	public String copyImages = "";
}
