/*
 * Keeps the list of leave types for a leave request and hands it out by position or as a whole.
 * The constructor fills it from a JSON copy cached in SPUtils under "leave_type_list", and
 * getLeaveTypeData fetches a fresh copy in an OAHttpTask, caches it and replaces the list. Both
 * paths pass through editList, which reorders the list before it is kept. getLeavePeriodData
 * builds a fixed list of nine periods.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.TimeWorkLeavePeriod;
import com.elranex.minioa.model.TimeWorkLeaveTypeInfo;
import com.elranex.minioa.model.TimeWorkLeaveTypeModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.SPUtils;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 请假模型
 *
 */
public class TimeWorkCreateModel extends BaseModel {

    /**
     * 请假类型id：迟到补填
     */
    public static int LEAVE_TYPE_LATE = 7;
    /**
     * 请假类型id：其他
     */
    public static int LEAVE_TYPE_OTHER = 6;
    /**
     * 请假类型id：年假
     */
    public static int LEAVE_TYPE_YEAR = 5;

    /**
     * Reads and writes the cached leave-type JSON under the "leave_type_list_sp" store.
     */
    private SPUtils mSpUtils;
    private List<TimeWorkLeaveTypeInfo> mLeaveTypeInfoList = new ArrayList<TimeWorkLeaveTypeInfo>();

    public int getLeaveTypeCount()
    {
        return mLeaveTypeInfoList.size();
    }

    public List<TimeWorkLeaveTypeInfo> getLeaveTypeList()
    {
        return mLeaveTypeInfoList;
    }

    public TimeWorkLeaveTypeInfo getLeaveType(int position)
    {
        return mLeaveTypeInfoList.get(position);
    }

    public TimeWorkCreateModel(Context context)
    {
        super(context);
        mSpUtils = new SPUtils(context, "leave_type_list_sp");

        //读取
        String leaveTypeListInfo = mSpUtils.getValue("leave_type_list", "");
        // With no cached JSON the list stays empty until getLeaveTypeData succeeds.
        if(!StringUtils.IsNullOrEmpty(leaveTypeListInfo))
        {
            TimeWorkLeaveTypeModel task = JSON.parseObject(leaveTypeListInfo, TimeWorkLeaveTypeModel.class);
            List<TimeWorkLeaveTypeInfo> tmp = task.timeWorkLeaveTypeInfoList;
            editList(tmp);
        }
    }

    /**
     * Takes tmp itself as the new list after changing it in place; tmp must not be null. The entry
     * matched by indexOf against a probe with typeId LEAVE_TYPE_LATE moves to the front, followed
     * by two blank entries (id 0, empty name). For example [A, B, Late] becomes [Late, blank,
     * blank, A, B]. If there is no match the order is left as it is.
     */
    private void editList(List<TimeWorkLeaveTypeInfo> tmp)
    {
        TimeWorkLeaveTypeInfo tempLate = new TimeWorkLeaveTypeInfo();
        tempLate.typeId = LEAVE_TYPE_LATE;

        TimeWorkLeaveTypeInfo tempOther = new TimeWorkLeaveTypeInfo();
        tempOther.typeId = LEAVE_TYPE_OTHER;

        int lateIndex = tmp.indexOf(tempLate);

        if(lateIndex != -1)
        {
            tmp.add(0, tmp.remove(lateIndex));
            tmp.add(1,new TimeWorkLeaveTypeInfo(0, ""));
            tmp.add(2,new TimeWorkLeaveTypeInfo(0, ""));
        }

        mLeaveTypeInfoList = tmp;
    }

    public void getLeaveTypeData(OnOAHttpTaskListener listener) {

        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("tid", getUsersInfoUtil().getTeam().tid);

                final String json = MiniOAAPI.startRequestString("timeworkleave/gettypelist", params);

                if (!StringUtils.IsNullOrEmpty(json)) {

                    final TimeWorkLeaveTypeModel task = JSON.parseObject(json, TimeWorkLeaveTypeModel.class);
                    // The response is cached and applied only when checkNetJSON reports success,
                    // so an error reply never overwrites the cached copy.
                    if (checkNetJSON(task).code == OnOAHttpTaskListener.STATE_SUCCEED) {

                        //保存
                        mSpUtils.setValue("leave_type_list",json);
                        editList(task.timeWorkLeaveTypeInfoList);
                    }
                }

                // Every path returns a new default OAHttpTaskParam, including an empty or
                // unsuccessful response.
                return new OAHttpTaskParam();
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }


    public List<TimeWorkLeavePeriod> getLeavePeriodData()
    {
        List<TimeWorkLeavePeriod> strs = new ArrayList<TimeWorkLeavePeriod>();
        // i runs from 1 to 9 inclusive with both constructor arguments set to i, giving nine
        // entries from (1,1) to (9,9).
        for (int i =1 ;i<=9;i++)
            strs.add(new TimeWorkLeavePeriod(i,i));

        return strs;
    }
}
