/*
 * Wrapper whose "list" is declared as a concrete ArrayList of reading entries, which fastjson
 * fills on parse.
 */
package com.elranex.minioa.entity.B52;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.ArrayList;

public class B52ReadBook100Data extends NetDataBaseEntity {
	@JSONField(name = "list")
	public ArrayList<B52ReadBook100Item> list;
}
