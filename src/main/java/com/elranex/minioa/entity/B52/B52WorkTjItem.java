/*
 * One dated reply total, where adddate uses the date-only pattern yyyy-MM-dd.
 */
package com.elranex.minioa.entity.B52;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.Date;

public class B52WorkTjItem extends NetDataBaseEntity {

	@JSONField(name="adddate",format="yyyy-MM-dd")
	public Date adddate;
	
	@JSONField(name="replytotal")
	public int replytotal;
	
	/**
	 * These two fields carry no JSONField names, unlike the fields above.
	 */
	public String showDate;
	public int showHeight;
}
