/*
 * Holds one person's reading entry from JSON with a list of integer book values, and adds a
 * derived total of those values.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class B52ReadItem extends NetDataBaseEntity {

    @JSONField(name = "books")
    public List<Integer> books;

    @JSONField(name = "todoid")
    public int todoid;

    @JSONField(name = "truename")
    public String truename;
    @JSONField(name = "userid")
    public int userid;

    /**
     * Has no JSONField annotation and is set by handleBooksCount, so it only holds the total after
     * that method has run.
     */
    public int booksCount;

    /**
     * Sums every value in books, so [2, 0, 3] gives 5; a null list yields 0.
     */
    public void handleBooksCount(){
        if (books == null){
            booksCount = 0;
            return;
        }
        // Resetting first keeps a second call from adding onto the previous total.
        booksCount = 0;
        for (Integer item: books){
            booksCount += item;
        }
    }


}
