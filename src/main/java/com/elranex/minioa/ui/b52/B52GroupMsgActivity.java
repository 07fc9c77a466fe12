/*
 * Shows the current user's class-circle message feed in a list layout and, each time the screen
 * opens, asks the server to reset the unread count. The activity only ties the layout to its own
 * lifecycle: it creates and loads the layout in onCreate, passes activity results on to it, and
 * releases it before the activity itself is destroyed.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.os.Bundle;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.widget.b52group.B52GroupListLayout;

/**
 * 班级圈新消息：当前用户自己发的帖子和收到的留言。打开时把未读留言清零。
 */
public class B52GroupMsgActivity extends BaseActivity2 {

    private B52GroupListLayout mListLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListLayout = new B52GroupListLayout(this);
        // The feed is limited to the posts of the current user, which is where the replies land.
        mListLayout.setUid(getUsersInfoUtil().getUserInfo().uid);
        setContentView(mListLayout);
        setTitleText("班级圈消息");

        mListLayout.loadData();
        clearUnread();
        addGestureExit();
    }

    private void clearUnread() {
        // The reset runs as a pool task started alongside the first load. Nothing here waits for
        // it or reacts to its result, so the feed is shown whether or not the reset succeeds.
        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                NetDataBaseEntity entity = MiniOAAPI.startRequest("b52/resetunreadmessage", new RequestParams(), NetDataBaseEntity.class);
                return OAHttpTaskParam.get(entity);
            }
        }.execPool();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mListLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        mListLayout.onDestroy();
        super.onDestroy();
    }
}
