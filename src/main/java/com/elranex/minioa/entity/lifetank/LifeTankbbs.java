/*
 * Models a bbs post or reply as read by fastjson, with author details, counters, tags and an
 * optional parent post. getUserInfo copies the author fields into a fresh User, and getParent
 * unwraps the parent list to its first entry. Two posts are equal when their ids match.
 */
package com.elranex.minioa.entity.lifetank;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.User;

import java.util.Date;
import java.util.List;

public class LifeTankbbs extends NetDataBaseEntity {

    @JSONField(name = "_id")
    public int id;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "content")
    public String content;
    @JSONField(name = "userid")
    public int userid;
    @JSONField(name = "parent")
    public List<LifeTankbbs> parent;
    @JSONField(name = "pid")
    public int pid;
    /**
     * fastjson reads and writes adddate as text in this year-month-day hour:minute:second pattern.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss", name = "adddate")
    public Date adddate;
    @JSONField(name = "ilike")
    public int ilike;

    @JSONField(name = "likescount")
    public int likescount;
    @JSONField(name = "replycount")
    public int replycount;
    @JSONField(name = "category")
    public int category;
    @JSONField(name = "anonymous")
    public int anonymous;
    @JSONField(name = "agegroup")
    public int agegroup;

    @JSONField(name = "truename")
    public String truename;
    @JSONField(name = "avatar")
    public String avatar;

    @JSONField(name = "tags")
    public List<LifeTankTagForBBS> tags;
    @JSONField(name = "images")
    public String images;

    /**
     * Sets only uid, truename and avatar on the new User; its other fields keep their defaults.
     */
    public User getUserInfo() {
        User user = new User();
        user.uid = this.userid;
        user.truename = this.truename;
        user.avatar = this.avatar;
        return user;
    }

    /**
     * The parent arrives as a list: null or empty returns null, otherwise the first element is
     * returned and any later ones are ignored.
     */
    public LifeTankbbs getParent(){
        if (parent== null || parent.size() == 0){
            return null;
        }
        else {
            return  parent.get(0);

        }
    }

    @Override
    public boolean equals(Object o) {
        if(o == null)
            return false;

        return ((LifeTankbbs)o).id == this.id;
    }

}
