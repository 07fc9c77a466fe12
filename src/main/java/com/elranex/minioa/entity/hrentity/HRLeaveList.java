/*
 * Carries two lists that fastjson binds: HRLeaveCount entries from countlist and HRLeave records
 * from list.
 */
package com.elranex.minioa.entity.hrentity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class HRLeaveList extends NetDataBaseEntity {
	
	@JSONField(name = "countlist")
	public List<HRLeaveCount> countlist;
	
	@JSONField(name = "list")
	public List<HRLeave> list;

}
