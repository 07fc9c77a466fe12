/*
 * A group post or reply deserialized by fastjson, exposed both as inner-comment content and as an
 * ordered-list element, with replies nested as further items in comments.
 */
package com.elranex.minioa.entity.B52;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.interfaces.InnerCommentInterface;
import com.elranex.minioa.interfaces.OrderListInterface;
import com.elranex.minioa.util.StringUtils;

import java.util.Date;
import java.util.List;

public class B52GroupItem extends NetDataBaseEntity implements InnerCommentInterface,OrderListInterface{
    @JSONField(name = "_id")
	public int id;

    @JSONField(name = "tid")
	public int tid;
	
    @JSONField(name = "mid")
	public int mid;
	
    @JSONField(name = "commentid")
	public int commentid;

	/**
	 * Same type as the enclosing item, so replies form a tree that fastjson fills recursively.
	 */
	@JSONField(name = "comments")
	public List<B52GroupItem> comments;

    @JSONField(name = "title")
    public String title;
    
    @JSONField(name = "content")
    public String content;
    
    @JSONField(name = "role")
    public int role;
    
    @JSONField(name = "category")
    public int category;
    
    @JSONField(name = "pid")
    public int pid;
    
    @JSONField(name = "remark")
    public String remark;
    
    /**
     * Parsed with the pattern yyyy-MM-dd HH:mm:ss, and getAddDate returns the parsed value as is.
     */
    @JSONField(name = "adddate", format = "yyyy-MM-dd HH:mm:ss")
    public Date adddate;
    
    @JSONField(name = "userid")
    public int userid;
    
    @JSONField(name = "truename")
    public String truename;
    
    @JSONField(name = "avatar")
    public String avatar;
    
    @JSONField(name = "attentioned")
    public int attentioned;
    
    @JSONField(name = "replycount")
    public int replycount;

	public B52GroupItem()
	{}

	public B52GroupItem(int id) {
		super();
		this.id = id;
	}


	/**
	 * The display name comes from truename, not from title.
	 */
	@Override
	public String getName() {
		return this.truename;
	}

	public Date getAddDate() {
		return this.adddate;
	}

	@Override
	public String getContent() {
		return this.content;
	}
	
	/**
	 * Negates StringUtils.IsNullOrEmpty on the inherited getImages value, so the icon follows
	 * whether an images string is present.
	 */
	@Override
	public boolean isAddImageIcon(){
		return !StringUtils.IsNullOrEmpty(getImages());
	}

	/**
	 * Equality compares only id.
	 */
	@Override
	public boolean equals(Object o) {
		if(o==null)
			return false;
		return ((B52GroupItem)o).id == this.id;
	}

	@Override
	public int getID() {
		return id;
	}

	/**
	 * Returns content rather than the title field, so list titles show the post body.
	 */
	@Override
	public String getTitle(){
		return this.content;
	}
}
