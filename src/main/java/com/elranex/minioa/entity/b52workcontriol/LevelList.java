/*
 * Holds one entry of a WorkControlItem's levelList, with its fields bound by fastjson from the
 * keys b52level and cc.
 */
package com.elranex.minioa.entity.b52workcontriol;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class LevelList extends NetDataBaseEntity {
	@JSONField(name = "b52level")
	public int b52level;

	@JSONField(name = "cc")
	public String cc;

}
