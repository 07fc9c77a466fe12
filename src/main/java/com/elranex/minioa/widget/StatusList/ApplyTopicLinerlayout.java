/*
 * Shows the current member's topic tasks as one unpaged list. invokeMethod fetches the whole list
 * in a single request. A tap opens one item alone in the topic detail screen. editBBS refetches
 * the rows whose ids are queued in editList and swaps in the fresh data.
 */
package com.elranex.minioa.widget.StatusList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.b52.ApplyTopicDetailActivity;

/**
 * 话题任务列表界面
 */
public class ApplyTopicLinerlayout extends StatusListLinerlayout {

    public ApplyTopicLinerlayout(Context context) {
        super(context);
        isLoadFromCache = false;

        setCanLoadMore(false);
        setEmptyContentTipText("暂无内容，点右下角按钮添加");
    }

    protected JSON invokeMethod() {
        RequestParams params = new RequestParams();
        // A page size of 10000 with page index 1 is meant to fetch the whole list in one request.
        // That is why load-more is turned off both in the constructor and in setCanLoadMoreData.
        params.add("pagesize", 10000);
        params.add("pageindex", 1);
        params.add("category", 1);
        params.add("mid", getUsersInfoUtil().getMember().mid);
        return MiniOAAPI.startRequest("statusesext/bloglist", params);
    }

    @Override
    protected void setCanLoadMoreData() {
        contentListView.setCanLoadMore(false);
    }

    protected boolean onLongClickItem(AdapterView<?> a, View v, int position, long id) {
        // Adapter positions count the list's header views, so the header count is subtracted to
        // get the data index. For example, with one header, position 3 copies item 2.
        copyWeibo(position - contentListView.getHeaderViewsCount());
        return true;
    }

    public void showWeiboDetail(Statuses item) {
        // The item goes to the detail screen alone, in a one-element list with pos 0, after its
        // category is set to -1.
        item.category = -1;
        StatusesList sList = new StatusesList();
        sList.add(item);
        Bundle bundle = new Bundle();
        bundle.putSerializable("list", sList);
        bundle.putInt("pos", 0);

        //打开详细
        Intent intent = new Intent(this.context, ApplyTopicDetailActivity.class);
        intent.putExtras(bundle);
        // The detail screen is started with the ITEM_REFRESH request code, so its result comes
        // back to the refresh handling.
        startActivityForResult(intent, MainActivity.ITEM_REFRESH);
    }

    @Override
    protected void editBBS() {
        // For each queued sid, the first row with that sid is refetched through statusesext/get
        // and replaced with setEditedOnUiThread. The break stops the search at that first match. A
        // null reply leaves the row unchanged.
        int editsize = editList.size();
        for ( int i = 0; i < editsize; ++i) {
            int size = listViewAdapter.statuseslist.size();
            for ( int j = 0; j < size; ++j) {
                int sid = editList.get(i);
                if (sid == listViewAdapter.statuseslist.get(j).sid) {
                    RequestParams params = new RequestParams();
                    params.add("sid", sid);
                    JSON json = MiniOAAPI.startRequest("statusesext/get", params);
                    if (json != null) {
                        setEditedOnUiThread(new Statuses(json));
                    }
                    break;
                }
            }
        }
    }
}
