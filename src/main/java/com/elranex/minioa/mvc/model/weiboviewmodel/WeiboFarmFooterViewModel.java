/*
 * Supplies the footer for farm-team statuses. The footer is shown only when the poster's team id
 * equals RWX_FARM_TEAM_ID, and its text joins the poster's real name with the formatted post date.
 */
package com.elranex.minioa.mvc.model.weiboviewmodel;

import android.content.Context;
import android.view.View;

import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.util.DateUtil;

/**
 * 农圈footer
 */
public class WeiboFarmFooterViewModel extends WeiboViewBaseModel {

    public WeiboFarmFooterViewModel(Context context) {
        super(context);
    }

    private Statuses mData;
    @Override
    public void setData(Object data){
        mData = (Statuses) data;
    }

    public int getViewVisible(){
        return mData.member.tid==Constants.RWX_FARM_TEAM_ID?View.VISIBLE:View.GONE;
    }

    /**
     * 根据微博数据取得 名字 日期拼接字符串
     * @return
     */
    public String getNameDate(){
        // Two spaces separate the name from the date produced by DateUtil.formatDate2Chinese.
        return mData.getMember().truename+"  "+ DateUtil.formatDate2Chinese(mData.adddate);
    }
}
