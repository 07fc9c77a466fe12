/*
 * Derives a status's title text, whether the title shows, and its alignment.
 */
package com.elranex.minioa.mvc.model.weiboviewmodel;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.util.StringUtils;

/**
 * 微博标题Model
 */
public class WeiboTitleModel extends WeiboViewBaseModel {
    private Statuses mData;

    public WeiboTitleModel(Context context) {
        super(context);
    }

    @Override
    public void setData(Object data){
        mData = (Statuses) data;
    }

    public String getTitleStr(){
        String title=mData.title;
        String  s_truename=mData.s_truename;
        if(StringUtils.IsNullOrEmpty(title))
            title="";
        // A non-empty s_truename adds a second line even when the title is empty; for example, a
        // null title with s_truename set yields only the newline and the label line.
        if(!StringUtils.IsNullOrEmpty(s_truename))
            title+="\n面谈主管: "+s_truename;
        return title;
    }

    public int getTitleVisible(){
        // Visibility looks only at title, so a status that has s_truename but no title hides the
        // whole title view.
        boolean isNullOr=StringUtils.IsNullOrEmpty(mData.title);
        return isNullOr?View.GONE:View.VISIBLE;
    }

    public int getTitleGravity(){
        return (mData.style==WeiboContentModel.VIEW_STYLE_RED_FILE||mData.style==WeiboContentModel.VIEW_STYLE_SPECIAL)?
                Gravity.CENTER:Gravity.LEFT;
    }
}
