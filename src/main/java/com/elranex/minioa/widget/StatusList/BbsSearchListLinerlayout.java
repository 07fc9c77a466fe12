/*
 * Searches team BBS posts by keyword, one page per load, for the current team and member. The view
 * registers on the EventBus when built and unregisters in onDestroy. In school-team mode, the
 * detail screen gets the whole list plus this view's bus action key. When that key is posted back,
 * the view runs its load-more task.
 */
package com.elranex.minioa.widget.StatusList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.util.FuncUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BbsSearchListLinerlayout extends StatusListLinerlayout {
    /**
     * Empty until setKey is called. invokeMethod sends whatever key is set at load time.
     */
    private String searchKey = "";

    public BbsSearchListLinerlayout(Context context, int category) {
        super(context, category);
        isShowStarView = true;
        // This registration must be matched by the unregister in onDestroy, or the bus keeps a
        // reference to this view.
        EventBus.getDefault().register(this);
    }
    /**
     * The high priority plus cancelling delivery means lower-priority subscribers never get this
     * view's load-more message. Messages with any other action are left to go on to them.
     */
    @Subscribe(priority = 100, threadMode = ThreadMode.POSTING)
    public void onMainBusMessageEvent(BusMessage event) {
        Log.i("MyBusMsg", "BbsSearchListLinerlayout: 通知收到 开始加载更多 : " + event.action);
        if (event.action.equals(getBusNotifyLoadMoreActionKey())) {
            // With POSTING mode this runs on the poster's thread, which starts the load-more task.
            // Cancelling only works because the mode is POSTING.
            getAsyncTaskLoadMore().execute();
            EventBus.getDefault().cancelEventDelivery(event);
        }
    }

    public void setKey(String key) {
        searchKey = key;
    }

    @Override
    protected JSON invokeMethod() {
        return MiniOAAPI.Statues_GetAllBBSByKey(getUsersInfoUtil().getTeam().tid, getUsersInfoUtil().getMember().mid, searchKey, page);
    }

    @Override
    protected List<JSON> getStatusesJson(JSON json) {
        // Records the total count from the reply, then returns its list array.
        setStatusCount(json);
        return json.getList("list");
    }

    @Override
    public String getSearchKey() {
        return searchKey;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showWeiboDetail(int position) {

        if (FuncUtil.isSchoolTeamOfCurrentTeam()) {
            // A negative position, or a row whose sid is -1 (the "more" row), opens nothing.
            if (position < 0) {
                return;
            }
            Statuses item = listViewAdapter.statuseslist.get(position);
            if (item.sid == -1) {
                return; //如果是更多的话，就不做处理了
            }
            //查看详情
            StatusesList sList = new StatusesList();
            // The whole loaded list goes to the detail screen with the clicked position, so it can
            // page through it. The action key and the neednotifyloadmore flag let it post a
            // load-more message back to this view.
            sList.addAll(listViewAdapter.getData());
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", sList);
            bundle.putInt("pos", position);
            bundle.putString("busnotifyloadaction" , getBusNotifyLoadMoreActionKey());

            Intent intent = new Intent(this.context, WeiboDailyDetailActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("neednotifyloadmore" , true);
            ((Activity) this.context).startActivityForResult(intent, MainActivity.ITEM_REFRESH);
        } else {
            // Teams that are not school teams use the inherited detail behaviour.
            super.showWeiboDetail(position);
        }
    }

    @Override
    public String getBusNotifyLoadMoreActionKey() {
        // A fixed key shared by the bus filter above and the detail screen's bundle.
        return "WeiboLinerlayout_Search_loadweibo";
    }
}
