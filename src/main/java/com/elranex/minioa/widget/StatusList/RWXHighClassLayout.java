/*
 * Pull-zoom status list bound to topic 317. It loads that topic's blog list and header images and
 * uses show3 as its default header.
 */
package com.elranex.minioa.widget.StatusList;

import android.content.Context;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Category;

public class RWXHighClassLayout extends PullZoomWallStyleStatusLayout {
    /**
     * Static, so it is already set when the base constructor calls getHeaderImagesTopic.
     */
    public static int HIGHCLASS_TOPIC = 317;

    public RWXHighClassLayout(Context context) {
        super(context);
    }

    protected int getHeaderImagesTopic() {
        return HIGHCLASS_TOPIC;
    }

    @Override
    protected JSON invokeMethod() {
        // Requests the blog list for this topic with every top and level status included.
        return MiniOAAPI.Statuses_BlogList(category, "", page, pageCount, 0, context, isLoadFromCache, RWXHighClassLayout.HIGHCLASS_TOPIC, 0, 0, "", "", Category.TopStatus.all, Category.LevelStatus.all, 0, null);
    }

    protected int getDefaultHeaderImageID() {
        return R.drawable.show3;
    }

}
