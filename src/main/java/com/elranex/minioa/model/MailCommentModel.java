/*
 * Mail comment response read by fastjson: a record count plus the CommentInfo entries found under
 * the "comments" key.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 邮件详情评论model
 * 
 */
public class MailCommentModel implements Serializable { 

	private static final long serialVersionUID = 1L;
	
	@JSONField(name="recordcount")
    public int recordCount;
										
	@JSONField(name="comments")
    public List<CommentInfo> commentList;
}
