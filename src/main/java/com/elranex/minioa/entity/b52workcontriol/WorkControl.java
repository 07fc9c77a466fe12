/*
 * Wraps the WorkControlItem objects under the JSON key "list", so fastjson binds the whole array,
 * nested lists included, into one object.
 */
package com.elranex.minioa.entity.b52workcontriol;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class WorkControl extends NetDataBaseEntity {
	@JSONField(name = "list")
	public List<WorkControlItem> list;

}
