/*
 * Holds the statuses linked to a host status, reports how many there are, and removes a link on
 * the server through an OAHttpTask.
 */
package com.elranex.minioa.mvc.model.weiboviewmodel;

import android.content.Context;
import android.view.View;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 微博关联View Model
 */
public class WeiboLinkModel extends WeiboViewBaseModel {
    public List<Statuses> mData = new ArrayList<>();
    public int mHostId;
    public WeiboLinkModel(Context context) {
        super(context);
    }
    @Override
    public void setData( Object data)  {
        mData = (ArrayList<Statuses>)data;
    }

    public void setHostId(int hostId){
        this.mHostId = hostId;
    }

    /**
     * The hostid argument is sent, not mHostId. run calls MiniOAAPI.delRelation and passes the
     * JSON through checkNetJSON, and the listener is attached before exec starts the task.
     */
    public void delLink(final int hostid, final int sid, OnOAHttpTaskListener listener){
        new OAHttpTask(){
            @Override
            public OAHttpTaskParam run() {
                JSON json = MiniOAAPI.delRelation(hostid, sid);
                return WeiboLinkModel.this.checkNetJSON(json);
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    /**
     * 得到关联列表可视性
     * @return
     */
    public int getLinkViewVisible(){
        return mData.size()>0?View.VISIBLE:View.GONE;
    }
    public String getTitleStr(){
        // The count comes from the same list that getLinkViewVisible checks; for example, three
        // links give 3 in the title.
        return String.format("关联%d条",mData.size());
    }
}
