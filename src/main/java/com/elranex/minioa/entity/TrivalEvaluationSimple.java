/*
 * A minimal evaluation with an id and content, Serializable with a fixed serialVersionUID; the
 * JSON key _id maps onto sid.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class TrivalEvaluationSimple implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name="_id")
	public int sid = 0;
	
	@JSONField(name="content")
	public String content;
}
