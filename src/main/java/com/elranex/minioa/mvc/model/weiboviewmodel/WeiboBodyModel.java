/*
 * Holds the list of statuses that make up one item's body.
 */
package com.elranex.minioa.mvc.model.weiboviewmodel;

import android.content.Context;

import com.elranex.minioa.entity.Statuses;

import java.util.ArrayList;
import java.util.List;

/**
 * 微博主体model
 */
public class WeiboBodyModel extends WeiboViewBaseModel {
    public List<Statuses> mData = new ArrayList<>();

    public WeiboBodyModel(Context context) {
        super(context);
    }
    @Override
    public void setData(Object data){
        // The argument must be an ArrayList; any other object, including another List type, throws
        // ClassCastException here.
        mData = (ArrayList<Statuses>)data;
    }

}
