package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.List;

public class FmiToDoListItem extends NetDataBaseEntity {

    @JSONField(name = "id")
    public int id=0;

    @JSONField(name = "todoid")
    public int todoid=0;

    @JSONField(name = "category")
    public int category;

    @JSONField(name = "bookid")
    public int bookid = 0;
    /**
     * Only this date is parsed; the other dates stay strings.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss" ,name = "todoadddate")
    public Date todoadddate;

    @JSONField(name = "userid")
    public int userid;

    @JSONField(name = "adddate")
    public String adddate;

    @JSONField(name = "modifyDate")
    public String modifyDate;
    @JSONField(name = "truename")
    public String truename;

    @JSONField(name = "userphoto")
    public String userphoto;

    @JSONField(name = "content")
    public String content = "";

    @JSONField(name = "duration")
    public int duration;

    @JSONField(name = "eventdate")
    public String eventdate;
    @JSONField(name = "ordinal")
    public int ordinal;
    @JSONField(name = "finishdays")
    public List<Integer> finishdays;

    @JSONField(name="state")
    public int state;

    @JSONField(name = "finishstate")
    public int finishstate;

    @JSONField(name = "finishlevel")
    public int finishlevel;

    /**
     * The JSON "count" fills checkcount.
     */
    @JSONField(name = "count")
    public int checkcount;

    @JSONField(name = "commentcount")
    public int commentcount;

    @JSONField(name = "ispublic")
    public int ispublic;

    @JSONField(name = "thisyearcommentcount")
    public int thisyearcommentcount;

    @JSONField(name = "bookname")
    public String bookname;

    @JSONField(name = "lifewheel_type")
    public int lifewheel_type;
    
    /**
     * Fields not assigned here keep their defaults in the copy: bookid, state, bookname,
     * lifewheel_type and thisyearcommentcount stay 0 or null. finishdays is the same List object
     * in both, so editing it through either one affects the other.
     */
    public FmiToDoListItem Clone(){

    	FmiToDoListItem itemNew=new FmiToDoListItem();
    	itemNew.id=id;
    	itemNew.todoid=todoid;

    	itemNew.category=category;

    	itemNew.todoadddate=todoadddate;
    	itemNew.userid=userid;
        itemNew.todoadddate=todoadddate;
    	itemNew.truename=truename;
    	itemNew.userphoto=userphoto;
    	itemNew.content=content;
    	itemNew.duration=duration;
    	itemNew.ordinal=ordinal;
    	itemNew.eventdate=eventdate;
    	itemNew.adddate=adddate;
    	itemNew.modifyDate=modifyDate;
        itemNew.finishstate=finishstate;
        itemNew.finishlevel=finishlevel;
        itemNew.finishdays=finishdays;
        itemNew.checkcount=checkcount;

        // error is inherited from NetDataBaseEntity and copied like the others.
        itemNew.error=error;
    	
    	// Images are copied through the inherited getter and setter.
    	itemNew.setImages(this.getImages());

        itemNew.ispublic=ispublic;
        itemNew.commentcount=commentcount;
    	return itemNew;
    }
    

}
