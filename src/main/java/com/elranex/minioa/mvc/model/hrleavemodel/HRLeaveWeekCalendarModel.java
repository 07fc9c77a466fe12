/*
 * Fetches the rooms of the signed-in user's team and keeps them with a current room and uid, tid
 * and did values set by the caller. pullRoomId stores the room list only when the response
 * succeeds with at least one room; until then getRoomCount is 0 and getCanAddLeave is false.
 */
package com.elranex.minioa.mvc.model.hrleavemodel;

import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.hrentity.HRRoom;
import com.elranex.minioa.entity.hrentity.HRRoomData;
import com.elranex.minioa.mvc.model.BaseModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;

public class HRLeaveWeekCalendarModel extends BaseModel {

    private int mDid = 0;
    private int mRoomId = 0;
    private HRRoomData mHRRoomData;
    private HRRoom mCurrentRoom = null;
    private int mUid;
    private int mTid;

    public void setUid(int uid) {
        mUid = uid;
    }

    public void setTid(int tid) {
        mTid = tid;
    }

    public int getUid()
    {
        return mUid;
    }

    public int getTid()
    {
        return mTid;
    }

    public int getDid() {
        return mDid;
    }

    public void setDid(int mDid) {
        this.mDid = mDid;
    }

    public HRLeaveWeekCalendarModel(Context context) {
        super(context);
    }

    public HRRoomData getRooms()
    {
        return mHRRoomData;
    }
    /**
     * True when any loaded room has limittype 0.
     */
    public boolean getCanAddLeave()
    {
        if (getRoomCount() == 0)
            return false;
        for (HRRoom hrRoom : mHRRoomData.list)
        {
            if (hrRoom.limittype == 0)
                return true;
        }
        return false;
    }
    public int getRoomCount()
    {
        if (mHRRoomData == null || mHRRoomData.list == null)
            return 0;
        return mHRRoomData.list.size();
    }

    /**
     * Needs a successful pullRoomId and an index below getRoomCount.
     */
    public HRRoom getRoom(int index)
    {
        return mHRRoomData.list.get(index);
    }

    public HRRoom getCurrentRoom()
    {
        return mCurrentRoom;
    }

    public void setCurrentRoom(HRRoom currentRoom) {
        mCurrentRoom = currentRoom;
    }

    public void pullRoomId(OnOAHttpTaskListener listener){
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams requestParams = new RequestParams();
                // The team id comes from the signed-in user's team, not from mTid.
                requestParams.add("teamid", getUsersInfoUtil().getTeam().tid);
                requestParams.add("roomtype", 0);


                HRRoomData data = MiniOAAPI.startRequest("room/getmyroom", requestParams, HRRoomData.class);
                // Has four outcomes: no data or no list is a network error, a failed response
                // passes its error text, an empty list is its own error, and only a non-empty list
                // is stored and reported as success.
                if (data != null && data.list != null){
                    if (data.isSuc()){
                        if (data.list.size() == 0){
                            return OAHttpTaskParam.CreateErrorParam("还没加入考勤组");
                        }
                        else {
                            mHRRoomData = data;
                            return new OAHttpTaskParam();
                        }
                    }
                    else {
                        return OAHttpTaskParam.CreateErrorParam(data.error);
                    }
                }
                else {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }
}
