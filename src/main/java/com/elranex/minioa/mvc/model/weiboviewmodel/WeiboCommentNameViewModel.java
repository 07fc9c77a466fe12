/*
 * Builds the commenter-name line for a status. setCommentNames supplies the names, setData
 * supplies the status, and setExpand chooses between a list capped at MAX entries and the full
 * list. getViewVisible decides whether the line shows at all, and getNames and getNameSize read
 * the same name list.
 */
package com.elranex.minioa.mvc.model.weiboviewmodel;

import android.content.Context;
import android.view.View;

import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.util.FuncUtil;

import java.util.List;

/**
 * 微博评论视图（名字）Model
 */
public class WeiboCommentNameViewModel extends WeiboViewBaseModel {

    private boolean expand = false;
    //未展开时最多显示数量
    private int MAX = 10;
    //评论者名字集合
    private List<String> mNames;
    private Statuses mData;


    public WeiboCommentNameViewModel(Context context) {
        super(context);
    }

    /**
     * 判断是否展开
     * @return 是否展开
     */
    public boolean isExpand() {
        return expand;
    }

    /**
     * 设置展开
     * @param expand 是否展开
     */
    public void setExpand(boolean expand) {
        this.expand = expand;
    }
    @Override
    public void setData(Object data){
        mData = (Statuses) data;
    }

    /**
     * 设置评论名字集合
     * @param names 评论名集合
     */
    public void setCommentNames(List<String> names){
        this.mNames = names;
    }

    /**
     * 是否显示整个视图
     * @return
     */
    public int getViewVisible(){
        // A missing name list hides the view before mData is read, so mData is read only after
        // names are set and the admin check passes.
        if(mNames==null)
            return View.GONE;
        if(!FuncUtil.isAdministratorOfCurrentUser())
            return View.GONE;
        boolean isVisble=
                (!FuncUtil.isB52_1_Grade(mData.member.tid)&& !FuncUtil.isB52_Ready_Grade(mData.member.tid))
                    && FuncUtil.isSchoolTeamByTid(mData.member.tid)
                    && mData.topicid== Constants.TOPIC_LEARNTASK;
        return isVisble?View.VISIBLE:View.GONE;
    }

    /**
     * 得到名字字符串
     * @return
     */
    public String getNames(){
        if(mNames==null)
            return "";
        String names = "";
        int count = 0;
        // Example: with MAX 10 and 12 names collapsed, count is 10, the first ten are joined with
        // the separator, and the check below appends the ellipsis; with the list expanded, all 12
        // show and no ellipsis is added.
        if(!expand)
            count= MAX<=mNames.size() ? MAX :mNames.size();
        else
            count=mNames.size();
        for (int i = 0; i < count; i++) {
            names+=mNames.get(i);
            if(i!=count-1)
                names+="、";
        }
        if(count!=mNames.size())
            names+="...";
        // An empty list gives count 0 and no ellipsis, and the empty result is then replaced by
        // the fixed all-done text.
        if(mNames.size()==0)
            names="全体完成作业";
        return names;
    }
    public int getNameSize(){
        if(mNames==null)
            return 0;
        return mNames.size();
    }

    public int getExpandViewVisible(){
            return View.GONE;
    }





}
