/*
 * Derives the header row of one status item: poster name and color, add-date text and color,
 * forwarding source, the top, best, merged and data-type badges, left paddings, and a work-order
 * label. Every getter reads the Statuses given to setData, so that call must come first. Several
 * rules depend on categories 10, 19 and 3 and on whether the current team is a school team.
 */
package com.elranex.minioa.mvc.model.weiboviewmodel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

/**
 * 微博信息
 *
 */
public class WeiboInfoModel extends WeiboViewBaseModel {
    public Statuses mData;
    public WeiboInfoModel(Context context) {
        super(context);
    }

    /**
     * 设置数据
     * @param data 实体
     */
    @Override
    public void setData(Object data){
        mData=(Statuses)data;
    }

    /*------------------------getter setter--------------------*/
    public int getTopVisible(){
        return mData.getIstop()==1?View.VISIBLE:View.GONE;
    }
    /**
     * 得到数据类型可视性
     * @return
     */
    public int getDataTypeVisible(){
        return mData.topicid==Constants.TOPIC_DATA_S?View.VISIBLE:View.GONE;
    }

    /**
     * 取得userInfo左边间距
     *  10:表示是日程事件Id；19：是任务Id；3：是相册ID
     * @return px
     */
    public int getUserInfoLayoutLeftPadding(){
        // Padding is 6dp only when none of the avatar-hiding rules in
        // WeiboAvatarModel.getAvatarVisible apply, apart from category -1, so the text sits flush
        // when no avatar is drawn.
        return (mData.category!=10&&mData.category!=19&&mData.category!=3&&!(mData.getMember().tid==Constants.RWX_FARM_TEAM_ID||FuncUtil.isSchoolTeamOfCurrentTeam()))?DensityUtil.dip2px(ctx,6):0;
    }

    /**
     * 取得datePudding左边间距
     * @return px
     */
    public int getDateViewLeftPadding(){
        return (mData.category!=10&&mData.category!=19&&mData.category!=3)?DensityUtil.dip2px(ctx,10):0;
    }

    public int getBestVisible(){
        return mData.getIsbest()==1?View.VISIBLE:View.GONE;
    }
    public String getBestViewStr(){
        boolean isZY=mData.topicid==Constants.TOPIC_LEARNTASK;
        return isZY?"重":"精";
    }

    public int getMergeVisible(){
        return mData.mergeStatus==1?View.VISIBLE:View.GONE;
    }


    public String getAddDateStr(){
        String result = "";
        // The third argument is false only for category 10, and such dates are reformatted below
        // when the event falls on another day.
        String adddate = DateUtil.formatDate2Chinese(mData.getAdddate(),true,mData.category != 10);

        //（10：日程；19：任务）  不是同一天的日期，显示日程的指定日期
        if (mData.category == 10) {
            // Days are compared by their short date strings, so the event date replaces the add
            // date only when the calendar days differ.
            if (!DateUtil.toShortDateString(mData.eventdate).equals(DateUtil.toShortDateString(mData.adddate))) {

                adddate = DateUtil.formatDate2Chinese(mData.eventdate, false, false);
            }
        }
        if(mData.category==4 && FuncUtil.isSchoolTeamOfCurrentTeam()){
            String prefix="";
            // For school-team category 4, the poster's name is prefixed to every non-learntask
            // status, and to learntask ones only when the current user is an administrator.
            if(mData.topicid!=Constants.TOPIC_LEARNTASK)
                prefix=mData.getMember().truename+"  ";
            else if(FuncUtil.isAdministratorOfCurrentUser())
                prefix=mData.getMember().truename+"  ";
            result = prefix + adddate;
        }else
            result = adddate;
        return result;
    }

    public int getAddDateColor(){
        int color=Color.parseColor("#ff9da19e");
        // The color depends on whether the final date text contains a dash: #ff9da19e if it does,
        // #FF7426 if it does not.
        int index=getAddDateStr().indexOf("-");
        if(index>-1)
            return color;
        color=Color.parseColor("#FF7426");
        return color;
    }

    public String getFromStr(){
        String result = "";
        // Both source names must be present; otherwise the result stays empty and getFromVisible
        // hides the line.
        if (!StringUtils.IsNullOrEmpty(mData.fromTeamName) && !StringUtils.IsNullOrEmpty(mData.fromTrueName)) {
            result = "转发自-" + mData.fromTeamName + "-" + mData.fromTrueName;
            if (mData.fromCategory == 2) {
                // For category 2 forwarded from the current user's own team, the team name is
                // replaced by a fixed label, leaving only the sender's name after it.
                if (mData.fromTeamName.equals(getUsersInfoUtil().getTeam().teamname))
                    result = "转发自-日志-" + mData.fromTrueName;
            }
        }
        return result;
    }
    public int getFromVisible(){
        return getFromStr().isEmpty()?View.GONE:View.VISIBLE;
    }

    public String getName(){
        String name = mData.getMember().getTruename();
        // Learntask statuses show their workorder in brackets, with a default word when it is
        // empty. School-team category 4 shows a fixed bracketed label. All others show the real
        // name shortened by FuncUtil.getName to 8, or to 20 under isZSKHAPP.
        if (mData.topicid == Constants.TOPIC_LEARNTASK) {
            name = mData.workorder;
            if (StringUtils.IsNullOrEmpty(name))
                name = "作业";
            name = "[ " + name + " ]";
        } else if (mData.category == 4 && FuncUtil.isSchoolTeamOfCurrentTeam())
            name = "[ 公告 ]";
        else {
            int length = 8;
            if (FuncUtil.isZSKHAPP())
                length = 20;
            name = FuncUtil.getName(name, length);
        }
        return name;
    }

    public int getNameColor(){
        int color = Color.parseColor("#333333");
        if (FuncUtil.isSchoolTeamOfCurrentTeam())
            color = Color.parseColor("#67A55A");
        return color;
    }

    public int getNameVisible(){
        int visible = View.VISIBLE;
        if (mData.category == 10 || mData.category == 19
                || mData.category == 3)
            visible = View.GONE;
        return visible;
    }
    public String getKeHuInfoStr(){
        UIHelper.isKeHuGroup();
        return FuncUtil.getProductAndVersion(mData.member.remark);
    }
    public int getKeHuVisible(){
        return getKeHuInfoStr().isEmpty()?View.GONE:View.VISIBLE;
    }
    public String getDataID(){
        boolean isKhGroup=UIHelper.isKeHuGroup();
        // The work-order label appears only for a KeHu group; otherwise an empty string is
        // returned.
        return isKhGroup?"工单号：" + String.valueOf(mData.sid):"";
    }

    public int getDataSID(){
        return  mData.sid;
    }
    public int getNameBg(){
        return 0;
    }


}
