/*
 * Decides whether a status shows a jump-to-page entry and what the entry says, based on the
 * status's fntype.
 */
package com.elranex.minioa.mvc.model.weiboviewmodel;

import android.content.Context;
import android.view.View;

import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.Statuses;

/**
 * 跳转页面
 */
public class WeiboGoPageModel extends WeiboViewBaseModel {
    private Statuses mData;

    public WeiboGoPageModel(Context context) {
        super(context);
    }

    @Override
    public void setData(Object data){
        mData = (Statuses) data;
    }

    public int getViewVisible(){
        // Any non-zero fntype shows the entry, but getTextStr only has text for FN_TYPE_TODO, so
        // other types show an empty label.
        return mData.fntype==0?View.GONE:View.VISIBLE;
    }

    public int getFnType(){
        return mData.fntype;
    }

    public String getTextStr(){
        String str="";
        if(mData.fntype==Category.FN_TYPE_TODO)
            str="点击这里\n巡查庄稼";
        return str;
    }
}
