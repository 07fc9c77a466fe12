/*
 * Opens one member's shared posts from the uid, name and avatar in the intent. It hosts a zone
 * layout that loads both the member's header info and the feed. The activity only sets up the
 * layout, picks the title and forwards activity results and teardown.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.os.Bundle;

import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.b52group.B52GroupZoneLayout;

/**
 * 个人的班级圈分享：一个成员发过的帖子，头部是其头像和关注按钮。
 * Extras: "uid", "name" and "ava" (avatar url) of the member.
 */
public class B52GroupZoneActivity extends BaseActivity2 {

    private B52GroupZoneLayout mZoneLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int uid = getIntent().getIntExtra("uid", 0);
        String name = getIntent().getStringExtra("name");
        String ava = getIntent().getStringExtra("ava");

        mZoneLayout = new B52GroupZoneLayout(this);
        // Both must be set before loading: the feed is asked for by uid and the header shows the
        // avatar.
        mZoneLayout.setUid(uid);
        mZoneLayout.setAvaUrl(ava);
        setContentView(mZoneLayout);

        boolean isMe = uid == getUsersInfoUtil().getUserInfo().uid;
        // Compared with the logged-in user's uid: a match gives 我的分享. Otherwise the name is
        // prefixed, e.g. 张三 gives 张三的分享, and a null or empty name gives just 的分享.
        setTitleText(isMe ? "我的分享" : (StringUtils.IsNullOrEmpty(name) ? "" : name) + "的分享");

        mZoneLayout.loadInfo();
        mZoneLayout.loadData();
        addGestureExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The layout starts the detail screen through this activity, so its results are passed on.
        mZoneLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the layout from the event bus.
        mZoneLayout.onDestroy();
        super.onDestroy();
    }
}
