package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.todo.PublicTodoShareCommentItem;

import java.util.Date;
import java.util.List;

public class FmiToDoComment extends NetDataBaseEntity {


    @JSONField(name = "publiccomment")
    public List<PublicTodoShareCommentItem> publiccomment=null;

    /**
     * Returns a new item on each call; only the book images pass through setImages, while
     * classimages is assigned as the raw string.
     */
    public B52BookListItem getBook(){
        B52BookListItem b=new B52BookListItem();
        b.id=this.bookid;
        b.name=this.bookname;
        b.setImages(this.bookimages);
        b.comment=this.bookcomment;
        b.category=this.bookcategory;
        b.classid=this.classid;
        b.classname=this.classname;
        b.classcategory=this.classcategory;
        b.classcomment=this.classcomment;
        b.classimages=this.classimages;
        return b;
    }

    @JSONField(name = "recommend")
    public int recommend=0;


    @JSONField(name = "level")
    public int level=0;
    @JSONField(name = "category")
    public int category=0;

    @JSONField(name = "role")
    public int role=0;

    @JSONField(name = "id")
    public int id=0;
    @JSONField(name = "todoid")
    public int todoid=0;
    @JSONField(name = "todomid")
    public int todomid=0;

    @JSONField(name = "classid")
    public int classid=0;

    @JSONField(name = "bookid")
    public int bookid=0;
    /**
     * The JSON "comment" fills bookcomment, not content.
     */
    @JSONField(name = "comment")
    public String bookcomment=null;
    @JSONField(name = "classcomment")
    public String classcomment=null;
    @JSONField(name = "bookcategory")
    public int bookcategory=0;
    @JSONField(name = "classcategory")
    public int classcategory=0;

    @JSONField(name = "userid")
    public int userid=0;


    @JSONField(name = "bookname")
    public String bookname=null;
    @JSONField(name = "classname")
    public String classname=null;

    @JSONField(name = "classimages")
    public String classimages=null;
    @JSONField(name = "bookimages")
    public String bookimages=null;
    @JSONField(name = "content")
    public String content=null;

    @JSONField(name = "favstate")
    public int favstate=0;

    @JSONField(name = "todoContent")
    public String todoContent=null;

    /**
     * fastjson parses this date with the pattern given here.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss" ,name = "adddate")
    public Date adddate;


    @JSONField(name = "truename")
    public String truename=null;
    @JSONField(name = "title")
    public String title=null;

    @JSONField(name = "userphoto")
    public String userphoto=null;

    /**
     * Two comments with the same id count as equal, whatever their other fields; a null argument
     * returns false.
     */
    @Override
    public boolean equals(Object o) {
        if(o==null){
            return false;
        }

        return ((FmiToDoComment)o).id==this.id;
    }

}
