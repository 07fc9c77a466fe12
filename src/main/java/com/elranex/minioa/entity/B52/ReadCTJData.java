/*
 * Wrapper that fastjson fills from a response whose "list" array holds per-team reading entries.
 */
package com.elranex.minioa.entity.B52;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class ReadCTJData extends NetDataBaseEntity {

	@JSONField(name = "list")
	public List<ReadCTJItem> list;
}
