package com.elranex.minioa.entity.todo;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.FmiToDoComment;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.Date;
import java.util.List;

public class PublicTodoItem extends NetDataBaseEntity {
    @JSONField(name = "finishid")
    public int finishid;
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "todoid")
    public int todoid;
    /**
     * fastjson parses the text with this pattern, so the JSON must send the date as text in that
     * shape.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss", name = "todoadddate")
    public Date todoadddate;
    @JSONField(name = "userid")
    public int userid;
    @JSONField(name = "truename")
    public String truename;
    @JSONField(name = "avatar")
    public String avatar;
    @JSONField(name = "content")
    public String content;
    @JSONField(name = "eventdate")
    public String eventdate;
    @JSONField(name = "finishdays")
    public List<Integer> finishdays;
    /**
     * The JSON key count fills checkcount.
     */
    @JSONField(name = "count")
    public int checkcount;
    @JSONField(name = "comments")
    public List<PublicTodoComment> comments;
    @JSONField(name = "publiccomment")
    public List<PublicTodoShareCommentItem> publiccomment;
    @JSONField(name = "category")
    public int category;
    @JSONField(name = "role")
    public int role;
    @JSONField(name = "replycount")
    public int replycount;
    @JSONField(name = "recommend")
    public int recommend;
    @JSONField(name = "mid")
    public int mid;
    @JSONField(name = "favstate")
    public int favstate;
    @JSONField(name = "bookid")
    public int bookid;
    @JSONField(name = "bookcategory")
    public int bookcategory;
    @JSONField(name = "bookname")
    public String bookname;
    @JSONField(name = "bookimages")
    public String bookimages;
    @JSONField(name = "bookcomment")
    public String bookcomment;

    @JSONField(name = "classid")
    public int classid;
    @JSONField(name = "classname")
    public String classname;
    @JSONField(name = "classcomment")
    public String classcomment;
    @JSONField(name = "classcategory")
    public int classcategory;
    @JSONField(name = "classimages")
    public String classimages;

    @JSONField(name = "level")
    public int level;

    /**
     * Each call returns a new B52BookListItem, and images go through setImages. Edits to the
     * result do not reach this item until updateBook is called.
     */
    public B52BookListItem getBook() {
        B52BookListItem book = new B52BookListItem();
        book.id = bookid;
        book.name = bookname;
        book.category = bookcategory;
        book.setImages(bookimages);
        book.comment = bookcomment;

        book.classid = classid;
        book.classname = classname;
        book.classcategory = classcategory;
        book.classcomment = classcomment;
        book.classimages = classimages;
        return book;
    }

    /**
     * Works as the reverse of getBook and reads id, title and images through getters. A null book
     * throws NullPointerException.
     */
    public void updateBook(B52BookListItem book) {
        bookid = book.getID();
        bookcategory = book.category;
        bookname = book.getTitle();
        bookimages = book.getImages();
        bookcomment = book.comment;
        classid = book.classid;
        classname = book.classname;
        classcategory = book.classcategory;
        classcomment = book.classcomment;
        classimages = book.classimages;
    }

    /**
     * Null or empty comments give an empty string. In school-team mode only the first comment's
     * content is returned. Otherwise the list is walked from last to first, adding a non-empty
     * title plus a newline, then the content, with no newline after index 0. Example: [0] has
     * title A and content x, [1] has no title and content y, which gives y, newline, A, newline,
     * x.
     */
    public String getComment() {
        if (comments == null) {
            return "";
        }
        if (comments.size() == 0) {
            return "";
        }
        if (FuncUtil.isSchoolTeamOfCurrentTeam()) {
            return comments.get(0).content;
        }
        String value = "";
        for (int i = comments.size() - 1; i >= 0; i--) {
            PublicTodoComment item = comments.get(i);
            if (!StringUtils.IsNullOrEmpty(item.title)) {
                value += item.title;
                value += "\n";
            }
            value += item.content;
            if (i != 0) {
                value += "\n";
            }
        }
        return value;
    }

    /**
     * Returns View.VISIBLE only in school-team mode when the first comment has level 1. Every
     * other case, including null or empty comments, gives View.GONE.
     */
    public int getRecommendVisible() {
        if (FuncUtil.isSchoolTeamOfCurrentTeam()) {
            if (comments == null) {
                return View.GONE;
            }
            if (comments.size() == 0) {
                return View.GONE;
            }
            if (this.comments.get(0).level == 1) {
                return View.VISIBLE;
            } else {
                return View.GONE;
            }
        }
        return View.GONE;
    }

    /**
     * Each entry becomes name, a full-width colon, then content, with newlines between entries.
     * startindex is read before appending, so the grey span covers just the name. Example: (A, hi)
     * and (Bo, ok) give spans 0–1 and 5–7. A null list gives an empty builder.
     */
    public SpannableStringBuilder getPublicComment() {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder("");
        if (publiccomment == null) {
            return spanBuilder;
        }
        for (int i = 0; i < publiccomment.size(); ++i) {
            PublicTodoShareCommentItem item = publiccomment.get(i);
            String name = item.truename;
            String comment = name + "：" + item.content;
            if (i != publiccomment.size() - 1) {
                comment += "\n";
            }
            int startindex = spanBuilder.length();
            spanBuilder.append(comment);
            int color = Color.parseColor("#555555");
            spanBuilder.setSpan(new ForegroundColorSpan(color), startindex, startindex + name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spanBuilder;
    }

    /**
     * Returns the field itself, not a copy, so it may be null.
     */
    public List<PublicTodoShareCommentItem> getPublicCommentList() {
        return publiccomment;
    }

    /**
     * In school-team mode the first comment's title stands in for the content, and null or empty
     * comments give an empty string. Otherwise the content field is returned as it is.
     */
    public String getContent() {
        if (FuncUtil.isSchoolTeamOfCurrentTeam()) {
            if (comments == null) {
                return "";
            }
            if (comments.size() == 0) {
                return "";
            }
            return comments.get(0).title;
        } else {
            return this.content;
        }
    }

    /**
     * When isSingle is true, returns the raw content. Otherwise it defers to getComment(), so the
     * school-team and reverse-order rules apply.
     */
    public String getComment(boolean isSingle) {
        if (isSingle) {
            return content;
        } else {
            return getComment();
        }

    }

    /**
     * Maps avatar to userphoto and always sets ispublic to 1. finishdays is shared by reference.
     */
    public FmiToDoListItem toDoListItem() {
        FmiToDoListItem item = new FmiToDoListItem();
        item.todoid = todoid;
        item.todoadddate = todoadddate;
        item.userid = userid;
        item.truename = truename;
        item.userphoto = avatar;
        item.content = content;
        item.eventdate = eventdate;
        item.finishdays = finishdays;
        item.ispublic = 1;
        return item;

    }

    /**
     * Also maps avatar to userphoto. Fields such as comments and eventdate are not copied.
     */
    public FmiToDoComment toFmiToDoComment() {
        FmiToDoComment item = new FmiToDoComment();
        item.id = id;

        item.todoid = todoid;
        item.userid = userid;
        item.truename = truename;
        item.userphoto = avatar;
        item.content = content;

        item.category = category;
        item.bookid = bookid;
        item.bookname = bookname;
        item.favstate = favstate;
        item.level=level;
        return item;
    }

    /**
     * Makes a shallow copy. id, role, recommend, level and the book and class fields are not
     * copied.
     */
    public PublicTodoItem Clone() {
        PublicTodoItem item = new PublicTodoItem();
        item.finishid = finishid;
        item.todoid = todoid;
        item.todoadddate = todoadddate;
        item.userid = userid;
        item.truename = truename;
        item.avatar = avatar;
        item.content = content;
        item.eventdate = eventdate;
        item.finishdays = finishdays;
        item.checkcount = checkcount;
        item.comments = comments;
        item.publiccomment = publiccomment;
        item.category = category;
        item.replycount = replycount;
        item.mid = mid;
        item.favstate = favstate;
        return item;
    }
}
