/*
 * Wrapper holding dated reply totals from "list" together with a membercount value from the same
 * response.
 */
package com.elranex.minioa.entity.B52;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class B52WorkTjData extends NetDataBaseEntity{

	@JSONField(name="list")
	public List<B52WorkTjItem> list;
	
	@JSONField(name="membercount")
	public int membercount;
}
