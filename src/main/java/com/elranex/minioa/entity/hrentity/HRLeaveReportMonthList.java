/*
 * Wraps HRLeaveReportMonth entries under the JSON key "list" as an ArrayList for fastjson to bind.
 */
package com.elranex.minioa.entity.hrentity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.ArrayList;

public class HRLeaveReportMonthList extends NetDataBaseEntity {

	@JSONField(name = "list")
	public ArrayList<HRLeaveReportMonth> list;
}
