/*
 * Response wrapper whose "list" JSON array is parsed into QuickReplay entries.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class QuickReplayData extends NetDataBaseEntity {
	@JSONField(name = "list")
	public List<QuickReplay> list;
}
