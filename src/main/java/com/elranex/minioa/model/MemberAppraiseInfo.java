/*
 * One member appraisal read by fastjson: ids for team, author and target, a level, dates, images,
 * text, a type and a nested SimpleMember.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.SimpleMember;

import java.io.Serializable;

public class MemberAppraiseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @JSONField(name="sid")
    public int sid;
    @JSONField(name="tid")
    public int tid;
    @JSONField(name="uid")
    public int uid;
    @JSONField(name="touid")
    public int touid;
    @JSONField(name="level")
    public int level;
    @JSONField(name="adddate")
    public String adddate;
    @JSONField(name="modifydate")
    public String modifydate;
    @JSONField(name="images")
    public String images;
    @JSONField(name="content")
    public String content;
    @JSONField(name="type")
    public int type;
    /**
     * s_uid and s_truename keep their JSON key names unchanged.
     */
    @JSONField(name="s_uid")
    public int s_uid;
    @JSONField(name="s_truename")
    public String s_truename;

    /**
     * Nested member object read from the "member" key.
     */
    @JSONField(name="member")
    public SimpleMember member;



}
