/*
 * Supplies the red-header file title by appending a fixed suffix to the status's
 * fusionFromTeamName; setData must come first.
 */
package com.elranex.minioa.mvc.model.weiboviewmodel;

import android.content.Context;

import com.elranex.minioa.entity.Statuses;

/**
 * 微博红头文件Model
 */
public class WeiboRedFileHeaderModel extends WeiboViewBaseModel {
    private Statuses mData;

    public WeiboRedFileHeaderModel(Context context) {
        super(context);
    }

    @Override
    public void setData(Object data){
        mData = (Statuses) data;
    }

    public String getTitleStr(){
        return mData.fusionFromTeamName+"文件";
    }
}
