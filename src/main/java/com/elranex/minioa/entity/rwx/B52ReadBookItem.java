/*
 * Holds one person's reading record bound from JSON by fastjson. It carries identity and team
 * fields, a grade, a threshold and the list of B52Book entries that person has.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.Date;
import java.util.List;

public class B52ReadBookItem extends NetDataBaseEntity {

    /**
     * Parsed with the day-only pattern yyyy-MM-dd, unlike the second-precision dates in
     * B52TaskItem and Meeting.
     */
    @JSONField(name ="adddate",format = "yyyy-MM-dd")
    public Date adddate;
    @JSONField(name = "avatar")
    public String avatar;
    /**
     * bookscount arrives under its own key and nothing in this class derives it from this list.
     */
    @JSONField(name = "books")
    public List<B52Book> books;
    @JSONField(name = "bookscount")
    public int bookscount;
    @JSONField(name = "grade")
    public float grade;
    @JSONField(name = "isdismiss")
    public int isdismiss;
    @JSONField(name = "mid")
    public int mid;
    @JSONField(name = "role")
    public int role;
    @JSONField(name = "teamid")
    public int teamid;
    @JSONField(name = "teamname")
    public String teamname;
    @JSONField(name = "threshold")
    public int threshold;
    @JSONField(name = "todoid")
    public int todoid;
    @JSONField(name = "truename")
    public String truename;
    @JSONField(name = "userid")
    public int userid;

}
