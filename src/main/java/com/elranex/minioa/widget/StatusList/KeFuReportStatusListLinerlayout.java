/*
 * Lists posts whose date range and level are fixed when the layout is built. invokeMethod passes
 * them to Statuses_BlogList with top status set to all and the topic and other numeric filters set
 * to 0.
 */
package com.elranex.minioa.widget.StatusList;

import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Category;

//客服报告列表
public class KeFuReportStatusListLinerlayout extends StatusListLinerlayout {

    public KeFuReportStatusListLinerlayout(Context context, String sdate, String edate, Category.LevelStatus level) {
        super(context,4);
        mSdate = sdate;
        mEdate = edate;
        mLevel = level;
    }

    private String mSdate = "";
    private String mEdate = "";
    private Category.LevelStatus mLevel = Category.LevelStatus.all;

    @Override
    protected JSON invokeMethod() {
        return MiniOAAPI.Statuses_BlogList(category, "", page, pageCount, 0, context, isLoadFromCache,
                0, 0, 0, mSdate, mEdate, Category.TopStatus.all, mLevel, 0);
    }

}
