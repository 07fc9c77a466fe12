/*
 * Wrapper that fastjson fills from a response whose "list" array holds a user's task entries.
 */
package com.elranex.minioa.entity.B52;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class B52UserAllTask extends NetDataBaseEntity{
	
	@JSONField(name="list")
	public List<B52UserAllTaskItem> list;
}
