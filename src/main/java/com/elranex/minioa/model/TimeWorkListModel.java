/*
 * Groups time-work entries under one "sdate" value; TimeWorkLeave holds a list of these groups.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class TimeWorkListModel implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "sdate")
	public String sdate;
	@JSONField(name = "list")
	public List<TimeWorkItemInfo> timeWorkItemInfoList;
}
