/*
 * Pages posts of one fixed type through the short Statuses_BlogList overload, and shows a no-data
 * tip when the list is empty.
 */
package com.elranex.minioa.widget.StatusList;

import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;

public class JumpPagerBBSLayout extends StatusListLinerlayout {

    //分类
    private int mFnType = 1;


    public JumpPagerBBSLayout(Context context) {
        super(context);
        this.setEmptyContentTipText("暂无数据");
    }

    @Override
    protected JSON invokeMethod() {
        JSON resultJson = null;
        try {
            resultJson = MiniOAAPI.Statuses_BlogList(page, context, isLoadFromCache,mFnType);
        } catch (Exception e) {
            resultJson = MiniOAAPI.Statuses_BlogList(page, context, false,mFnType);
        }
        return resultJson;
    }
}
