/*
 * Supplies topic data for the JishiStatusPop list, from the server in loadData and from a local
 * cache in loadLocalData. Both are skipped when setTopicEnable is false. A successful fetch is
 * published to the listener, which replaces mList and refreshes the adapter and list view. The raw
 * JSON is stored under getSaveKey so that loadLocalData can render it the same way.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.TopicList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.StringUtils;

public class WeiboStatusPop extends JishiStatusPop {
    public WeiboStatusPop(Context context) {
        super(context);
    }

    @Override
    protected void loadData() {
        if (!setTopicEnable){
            return;
        }
        new OAHttpTask() {
            public OAHttpTaskParam run() {
                String saveKey = getSaveKey();
                RequestParams params = new RequestParams();
                params.add("teamid", UIHelper.getUsersInfoUtil().getTeam().tid);
                // An empty or null response returns null without publishing or caching.
                String rsp = MiniOAAPI.startRequestString("statuses/gettopic", params);
                if (!StringUtils.IsNullOrEmpty(rsp)) {
                    TopicList topicList = JSON.parseObject(rsp, TopicList.class);
                    OAHttpTaskParam param = OAHttpTaskParam.get(topicList);
                    // Only a success code publishes the list and overwrites the cache, so a failed
                    // reply keeps the last good cached copy.
                    if(param.code == OnOAHttpTaskListener.STATE_SUCCEED){
                        publishOAProgress(topicList);
                        DbHelper.setValue(mContext, saveKey, rsp);
                    }
                    return param;
                }
                return null;
            }
        }
        .setOnOAHttpTaskListener(new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {

            }
            @Override
            public void onSuccess(OAHttpTaskParam oaHttpTaskParam) {

            }
            @Override
            public void onProgressUpdate(Object result) {
                TopicList topicList = (TopicList) result;
                mList = topicList.list;
                mListAdapter.notifyDataSetChanged();
                addListView();
            }
            @Override
            public void OnError(OAHttpTaskParam oaHttpTaskParam) {
                // On error mList is left as it is, and the adapter is only refreshed.
                mListAdapter.notifyDataSetChanged();
            }
        }).exec();
    }
    /**
     * Cache key scoped to user and team. For example, uid 5 and team 12 give
     * "5_12_weibostatustopic".
     */
    public static String getSaveKey(){
        return UIHelper.getUsersInfoUtil().getUserInfo().uid + "_"
        + UIHelper.getUsersInfoUtil().getTeam().tid + "_weibostatustopic";
    }
    @Override
    protected void loadLocalData() {
        if (!setTopicEnable){
            return;
        }
        String tag = getSaveKey();
        // Holds the cached response JSON. The empty default means nothing is cached, and the list
        // is left unchanged.
        String sinceid = DbHelper.getValue(mContext, tag, "");
        if (!StringUtils.IsNullOrEmpty(sinceid)) {
            TopicList topicList = JSON.parseObject(sinceid, TopicList.class);
            mList = topicList.list;
            mListAdapter.notifyDataSetChanged();
            addListView();
        }
    }
}
