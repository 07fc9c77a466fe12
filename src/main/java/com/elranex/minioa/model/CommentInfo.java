/*
 * Holds one comment as fastjson maps it, with ids, category, text, image fields, dates, an IP
 * string, a privacy flag and the author's details.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CommentInfo implements Serializable
{
	private static final long serialVersionUID = 4115640591131116580L;
	@JSONField(name = "commentid")
	public int commentId;
	@JSONField(name = "sid")
	public int sId;
	@JSONField(name = "pid")
	public int pId;
	@JSONField(name = "category")
	public int category;
	@JSONField(name = "content")
	public String content;
	@JSONField(name = "images")
	public String images;
	@JSONField(name = "userid")
	public int userId;
	@JSONField(name = "adddate")
	public String addDate;
	@JSONField(name = "eventdate")
	public String eventDate;
	@JSONField(name = "modifydate")
	public String modifyDate;
	@JSONField(name = "ip")
	public String ip;
	@JSONField(name = "isprivate")
	public int isprivate;
	/**
	 * A nested MemberInfo object that fastjson builds from the "member" key.
	 */
	@JSONField(name = "member")
	public MemberInfo member;

	@JSONField(name = "thumbnail_pic")
	public String thumbnail_pic;                 //   缩略图的图片地址
	@JSONField(name = "bmiddle_pic")
	public String bmiddle_pic;                 //   中等尺寸图片地址
	@JSONField(name = "original_pic")
	public String original_pic;                 //   原图地址
	@JSONField(name = "thumbnail")
	public String thumbnail;           //   缩略图
}
