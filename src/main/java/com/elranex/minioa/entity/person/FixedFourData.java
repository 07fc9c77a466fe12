/*
 * Holds the FixedFour entries parsed from the JSON list field.
 */
package com.elranex.minioa.entity.person;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class FixedFourData extends NetDataBaseEntity{
	@JSONField(name = "list")
	public List<FixedFour> list;
}
