/*
 * One book or class entry deserialized by fastjson, also serving as an ordered-list element
 * through getID and getTitle, while getCoach turns its embedded class fields into a separate class
 * entry.
 */
package com.elranex.minioa.entity.B52;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.interfaces.OrderListInterface;

public class B52BookListItem extends NetDataBaseEntity implements OrderListInterface{
	/**
	 * Key readcount lands in this field, while the field named readcount below reads key count, so
	 * keep the two apart.
	 */
	@JSONField(name="readcount")
	public int userreadcount;
	
	@JSONField(name="_id")
	public int id;
	
	@JSONField(name="pid")
	public int pid;
	
	@JSONField(name="userid")
	public int userid;
	
	@JSONField(name="username")
	public String username;
	
	@JSONField(name="name")
	public String name;
	
	@JSONField(name="author")
	public String author;
	
	@JSONField(name="comment")
	public String comment;
	
	@JSONField(name="category")
	public int category;
	
	@JSONField(name="lifewheel_type")
	public int lifewheel;
	
	@JSONField(name="type")
	public int type;
	
	@JSONField(name="count")
	public int readcount;
	
	@JSONField(name="classcategory")
	public int classcategory;
	
	@JSONField(name="linkbooks")
	public String books;
	
	@JSONField(name="isclass")
	public int isclass;
	
	@JSONField(name="classname")
	public String classname;
	
	@JSONField(name="classimages")
	public String classimages;
	
	@JSONField(name="classcomment")
	public String classcomment;
	
	@JSONField(name="classid")
	public int classid;
	
	/**
	 * Builds a new item whose id, name, images, comment and category come from the class-prefixed
	 * fields, with isclass set to 1; every other field stays at its default and this item is left
	 * unchanged.
	 */
	public B52BookListItem getCoach()
	{
		B52BookListItem item = new B52BookListItem();
		item.id = this.classid;
		item.isclass = 1;
		item.name = this.classname;
		item.setImages(this.classimages);
		item.comment = this.classcomment;
		item.category = this.classcategory;
		return item;
	}
	public B52BookListItem()
	{}
	
	public B52BookListItem(int id) {
		super();
		this.id = id;
	}

	/**
	 * Two items are equal when their id values match, and no other field is compared.
	 */
	@Override
	public boolean equals(Object o) {
		if(o==null)
			return false;
		return ((B52BookListItem)o).id == this.id;
	}
	
	@Override
	public int getID() {
		return id;
	}

	@Override
	public String getTitle(){
		return name;
	}
}
