/*
 * Fastjson wrapper for an evaluation list response: a count plus the TrivalEvaluation entries.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TrivalEvaluationList  extends NetDataBaseEntity
{
	@JSONField(name="count")
	public int count = 0;

	@JSONField(name="list")
	public List<TrivalEvaluation> list;

}
