/*
 * Derives avatar and VIP badge visibility and the avatar URL for one status item; setData must run
 * before any getter, since each reads the stored Statuses and its member.
 */
package com.elranex.minioa.mvc.model.weiboviewmodel;

import android.content.Context;
import android.view.View;

import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.util.FuncUtil;

public class WeiboAvatarModel extends WeiboViewBaseModel {

    public Statuses mData;
    public WeiboAvatarModel(Context context) {
        super(context);
    }

    @Override
    public void setData(Object data){
        mData = (Statuses)data;
    }

    public String getAvatarUrl(){
        return mData.getMember().getAvatar();
    }


    /**
     * 校讯通团队、日程(10)、任务(19)、相册(3)以及团队9342不显示头像
     */
    public int getAvatarVisible(){
        // Category -1 hides the avatar before any member lookup, so getMember is not reached for
        // such items.
        if(mData.category==-1)
            return View.GONE;
        boolean isSkhbMember =
                FuncUtil.isSchoolTeamOfCurrentTeam()
                    ||mData.category==10
                    ||mData.category==19
                    ||mData.category==3
                    ||mData.getMember().tid==Constants.RWX_FARM_TEAM_ID;
        return isSkhbMember?View.GONE:View.VISIBLE;
    }
    public int getVipLogoVisible(){
        if(mData.category==-1)
            return View.GONE;
        // The badge needs both a VIP member and a visible avatar, so every rule that hides the
        // avatar in getAvatarVisible also hides the badge.
        return (FuncUtil.isVip(mData.getMember()) && getAvatarVisible() == View.VISIBLE)?View.VISIBLE:View.GONE;
    }

}
