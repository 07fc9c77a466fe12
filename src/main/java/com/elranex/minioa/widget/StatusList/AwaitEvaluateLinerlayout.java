/*
 * Lists posts of the given category that await evaluation, loading each page for the current
 * user's uid through Statuses_BlogList. The category constructor turns on the star view; the
 * attribute-set constructor leaves it as inherited.
 */
package com.elranex.minioa.widget.StatusList;

import android.content.Context;
import android.util.AttributeSet;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Category;

public class AwaitEvaluateLinerlayout extends StatusListLinerlayout {
    public AwaitEvaluateLinerlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AwaitEvaluateLinerlayout(Context context, int category) {
        super(context, category);
        isShowStarView = true;
    }

    @Override
    protected JSON invokeMethod() {
        int uid = getUsersInfoUtil().getUserInfo().uid;
        return MiniOAAPI.Statuses_BlogList(category,
                "", page, pageCount, uid, context, false, 0, 0, 0, "", "",
                Category.TopStatus.bottom,
                Category.LevelStatus.LevelNONE, 0);
    }
}
