/*
 * Builds the seal data for a red-header file footer from the fused source team name, the poster's
 * real name and the post day. The seal is shown only for style 1, which is the value of
 * WeiboContentModel.VIEW_STYLE_RED_FILE.
 */
package com.elranex.minioa.mvc.model.weiboviewmodel;

import android.content.Context;
import android.view.View;

import com.elranex.minioa.entity.SealViewDataEntity;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.util.DateUtil;

/**
 * 微博红头文件Model
 */
public class WeiboRedFileFooterModel extends WeiboViewBaseModel {
    private Statuses mData;

    public WeiboRedFileFooterModel(Context context) {
        super(context);
    }

    @Override
    public void setData(Object data){
        mData = (Statuses) data;
    }

    public SealViewDataEntity getSealViewDataEntity(){
        // Only the date part of adddate is kept for the seal.
        String time= DateUtil.toShortDateString(mData.getAdddate());
        SealViewDataEntity data = new SealViewDataEntity(mData.fusionFromTeamName,
                mData.getMember().getTruename(), time);
        return data;
    }
    public int getSealViewVisible(){
        return mData.style==1 ? View.VISIBLE:View.GONE;
    }

}
