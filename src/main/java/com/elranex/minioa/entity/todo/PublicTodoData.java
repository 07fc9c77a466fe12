/*
 * Wraps a decoded response whose list key holds the PublicTodoItem entries.
 */
package com.elranex.minioa.entity.todo;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class PublicTodoData extends NetDataBaseEntity {

	//#对应javabean属性名
	@JSONField(name="list")
	public List<PublicTodoItem> list;

}
