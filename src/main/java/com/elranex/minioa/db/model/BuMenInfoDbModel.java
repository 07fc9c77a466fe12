/*
 * Describes one department as fastjson maps it from JSON, with helpers that turn the three admin
 * slots into Member objects and the numeric level into a letter.
 */
package com.elranex.minioa.db.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.Member;

import java.io.Serializable;

public class BuMenInfoDbModel  implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The JSON "id" arrives in a String field that defaults to "0", unlike the int ids around it.
     */
    @JSONField(name = "id")
    public String did="0";

    /**
     * Without an annotation, fastjson matches a public field by its own name, so this reads a
     * "uid" key.
     */
    public int uid=0;
    @JSONField(name = "name")
    public String name=null;

    @JSONField(name = "shortname")
    public String shortDescription="";

    @JSONField(name = "ord")
    public int ord=0;
    @JSONField(name = "comment")
    public String comment=null;

    @JSONField(name = "pic_url")
    public String remarkPicUrl="";
    @JSONField(name = "picture")
    public String remarkPic="";

    public int tid=0;

    @JSONField(name = "subdep")
    public int subdep=0;
    @JSONField(name = "pid")
    public int pid=0;

    @JSONField(name = "admin1")
    public int admin1=0;
    @JSONField(name = "admin2")
    public int admin2=0;
    @JSONField(name = "admin3")
    public int admin3=0;

    /**
     * Builds a new Member on each call from tid, admin1 and admin1name, so edits to the result
     * never reach this record; getAdmin2 and getAdmin3 do the same with their own slot.
     */
    public Member getAdmin1(){
        Member m=new Member();
        m.tid=this.tid;
        m.uid=this.admin1;
        m.truename=this.admin1name;
        return m;
    }
    public Member getAdmin2(){
        Member m=new Member();
        m.tid=this.tid;
        m.uid=this.admin2;
        m.truename=this.admin2name;
        return m;
    }
    public Member getAdmin3(){
        Member m=new Member();
        m.tid=this.tid;
        m.uid=this.admin3;
        m.truename=this.admin3name;
        return m;
    }

    @JSONField(name = "admin1name")
    public String admin1name=null;
    @JSONField(name = "admin2name")
    public String admin2name=null;
    @JSONField(name = "admin3name")
    public String admin3name=null;

    @JSONField(name = "level")
    public int level=0;

    @JSONField(name = "subsidiary")
    public int subsidiary=0;
    @JSONField(name = "depconfig")
    public int depconfig=0;

    @JSONField(name = "specialcfg_1")
    public int specialcfg_1=0;
    @JSONField(name = "specialcfg_2")
    public int specialcfg_2=0;

    public int mid=0;

    /**
     * Maps level 1, 2 and 3 to "B", "C" and "D", and any other value, including the default 0 or,
     * say, 5, to "A".
     */
    public String getLevelText(){
        if(this.level==1){
            return "B";
        }
        if(this.level==2){
            return "C";
        }
        if(this.level==3){
            return "D";
        }
        return "A";
    }

}
