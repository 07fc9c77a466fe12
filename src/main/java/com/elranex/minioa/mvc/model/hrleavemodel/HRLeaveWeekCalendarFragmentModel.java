/*
 * Backs a week grid of leave records: a start calendar fixes seven dates from Monday to Sunday,
 * loadData fetches the leave rows for that week and the chosen room, and setColor maps each leave
 * id to a color. Rows of mDataList are the groups and their TimeWorkItemInfo entries the children,
 * which the getters index by group and child position. setCalendar must run before loadData or the
 * date getters, since mDates starts empty, and setRoom must run before loadData, getRoomId or
 * isRoomAdmin. Colors are rebuilt only after a successful load; setDataList clears them, so
 * getBGColor then returns 0.
 */
package com.elranex.minioa.mvc.model.hrleavemodel;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseIntArray;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.hrentity.HRRoom;
import com.elranex.minioa.model.TimeWorkItemInfo;
import com.elranex.minioa.model.TimeWorkLeave;
import com.elranex.minioa.model.TimeWorkListModel;
import com.elranex.minioa.mvc.model.BaseModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HRLeaveWeekCalendarFragmentModel extends BaseModel {

    public boolean isCanAddLeave() {
        return mCanAddLeave;
    }

    public void setCanAddLeave(boolean canAddLeave) {
        mCanAddLeave = canAddLeave;
    }

    private boolean mCanAddLeave;
    private Calendar mCalStartDate = Calendar.getInstance();
    /**
     * Uid and tid default to the signed-in user and team at construction; setUid and setTid
     * replace them for later loads.
     */
    private int mUid = getUsersInfoUtil().getUserInfo().uid;
    private int mTid = getUsersInfoUtil().getTeam().tid;
    private List<TimeWorkListModel> mDataList = new ArrayList<>();
    /**
     * Maps a leave id to its color; setColor fills it, with id 0 mapped to 0.
     */
    private SparseIntArray mSetColorList = new SparseIntArray();
    /**
     * Holds eight colors: indices 0 to 3 are base colors, and 4 to 7 the alternate shade for the
     * same column.
     */
    private List<Integer> colorList;
    private List<Date> mDates = new ArrayList<>();
    private HRRoom mRoom;
    public int getRoomId() {
        return mRoom.roomid;
    }

    public HRRoom getRoom() {
        return mRoom;
    }

    public void setRoom(HRRoom room) {
        mRoom = room;
    }
    /**
     * True only for a room with limittype 0 whose creator is the signed-in user.
     */
    public boolean isRoomAdmin(){
        return mRoom.limittype == 0 && mRoom.creatorid == getUsersInfoUtil().getUserInfo().uid;
    }
    public HRLeaveWeekCalendarFragmentModel(Context context) {
        super(context);
        initColor();
    }

    private void initColor() {
        colorList = new ArrayList<>();
        colorList.add(Color.rgb(53, 194, 209));
        colorList.add(Color.rgb(245, 199, 0));
        colorList.add(Color.rgb(255, 140, 157));
        colorList.add(Color.rgb(118, 174, 175));

        colorList.add(Color.rgb(42, 109, 130));
        colorList.add(Color.rgb(64, 89, 128));
        colorList.add(Color.rgb(149, 165, 124));
        colorList.add(Color.rgb(191, 134, 134));

    }
    /**
     * Keeps the caller's Calendar object itself, but the dates come from a clone, so later changes
     * to that object show in getCalendar and not in the dates until setCalendar is called again.
     */
    public void setCalendar(Calendar calendar)
    {
        mCalStartDate = calendar;
        mDates = getDates();
    }
    public Calendar getCalendar()
    {
        return mCalStartDate;
    }

    public boolean getIsToday(int position)
    {
        if (position >= mDates.size())
            return false;
        return DateUtil.differenceDates(Calendar.getInstance().getTime(),mDates.get(position),true) == 0;
    }
    public void setDataList(List<TimeWorkListModel> timeWorkListModels)
    {
        mDataList = timeWorkListModels;
        mSetColorList.clear();
    }

    public void setUid(int uid)
    {
        mUid = uid;
    }

    public void setTid(int tid)
    {
        mTid = tid;
    }

    /**
     * 获取本周日期
     */
    private List<Date> getDates() {
        List<Date> dates = new ArrayList<>();
        Calendar monday = (Calendar) mCalStartDate.clone();
        // This moves back to the Monday of the Monday-first week. With DAY_OF_WEEK Sunday = 1, a
        // Sunday start, the week's last day, moves back six days.
        monday.add(Calendar.DATE, DateUtil.daysToMonday(monday));
        // getTime returns a new Date on each pass, so the seven entries stay distinct while the
        // clone moves forward a day.
        for (int i = 0; i < 7; ++i) {
            Date date = monday.getTime();
            dates.add(date);
            monday.add(Calendar.DATE, 1);
        }
        return dates;
    }

    /**
     * Both throw on an empty date list; loadData checks for that before using them.
     */
    public Date getStartDate(){
        return mDates.get(0);
    }
    public Date getEndDate(){
        return mDates.get(mDates.size() - 1);
    }

    /**
     * Returns the day of the month as text, e.g. "29", or an empty string past the week's end.
     */
    public String getDay(int position)
    {
        if (position >= mDates.size())
            return "";
        Date d = mDates.get(position);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return String.valueOf(day);
    }

    public String getContent(int groupPosition,int childPosition){
        TimeWorkItemInfo timeWorkItemInfo = mDataList.get(groupPosition).timeWorkItemInfoList.get(childPosition);
        // The first group shows every item's text; later groups show it only for items whose
        // ordinal is 1, and the rest stay blank.
        if (groupPosition == 0 || timeWorkItemInfo.ordinal == 1){
            return timeWorkItemInfo.content;
        }
        return "";
    }
    public int getHourTagViewWidth(int contentWidth,int groupPosition,int childPosition)
    {
        TimeWorkItemInfo timeWorkItemInfo = mDataList.get(groupPosition).timeWorkItemInfoList.get(childPosition);
        // Items lasting a day or more get no hour bar.
        if (timeWorkItemInfo.days>0) {
            return 0;
        }
        int hours = timeWorkItemInfo.hours;
        // Hours fall back to whole hours from minutes; a nonzero amount under an hour becomes one,
        // and the result is capped at 7. For 90 minutes and no hours, 90 / 60.0 = 1.5 truncates to
        // 1.
        hours = hours>0?hours:(timeWorkItemInfo.minutes>0?(int)(timeWorkItemInfo.minutes / 60.0f):0);
        if (hours == 0 && timeWorkItemInfo.minutes > 0){
            hours = 1;
        }
        hours = hours > 7?7:hours;
        // The division comes before the multiplication, so a 703-pixel content width with 2 hours
        // gives 703 / 7 = 100, then 200.
        return contentWidth / 7 * hours;
    }
    public int getBGColor(int i,int j)
    {
        int id = mDataList.get(i).timeWorkItemInfoList.get(j).id;
        // Ids without an assigned color yield 0.
        return mSetColorList.get(id,0);
    }
    public int getDateTextColor(int position)
    {
        if (this.getIsToday(position))
        {
            return Color.parseColor("#ffffff");
        }
        // Non-today dates are black when they share the month of index 3, the week's Thursday, and
        // grey otherwise; for the week of Monday 29 March, Thursday is 1 April, so 29 to 31 March
        // are grey.
        Calendar centerCal = Calendar.getInstance();
        centerCal.setTime(mDates.get(3));
        int centerCalMonth = centerCal.get(Calendar.MONTH) + 1;
        centerCal.setTime(mDates.get(position));
        int curMonth = centerCal.get(Calendar.MONTH) + 1;
        return Color.parseColor(centerCalMonth == curMonth?"#000000":"#AAAAAA");
    }

    public int getGroupCount(){
        return mDataList.size();
    }
    public int getChildCount(int i){
        // Group indices past the end have no children.
        if (i >= mDataList.size())
            return 0;
        return mDataList.get(i).timeWorkItemInfoList.size();
    }
    public int getDateCount()
    {
        return mDates.size();
    }
    public Date getDate(int position)
    {
        if (position >= mDates.size())
        {
            return null;
        }
        return mDates.get(position);
    }

    public void loadData(OnOAHttpTaskListener listener){
        // Without dates no request is sent and the listener is never called.
        if (mDates.size() == 0) {
            return;//数据不合法
        }
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams requestParams = new RequestParams();
                requestParams.add("tid", mTid);
                requestParams.add("uid", mUid);
                // Reads mRoom, so setRoom must have been called.
                requestParams.add("roomid",mRoom.roomid);
                requestParams.add("begindate", DateUtil.toShortDateString(getStartDate()));
                requestParams.add("enddate", DateUtil.toShortDateString(getEndDate()));

                String json = MiniOAAPI.startRequestString("timeworkleave/period", requestParams);

                // An empty response becomes an error result; otherwise checkNetJSON turns the
                // parsed object into the result.
                if (StringUtils.IsNullOrEmpty(json))
                    return getErrOAHttpTaskParam("获取数据失败");

                TimeWorkLeave data = JSON.parseObject(json, TimeWorkLeave.class);
                OAHttpTaskParam ret = checkNetJSON(data);
                return ret;
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam ret = (OAHttpTaskParam) result;
                if (ret.code == OnOAHttpTaskListener.STATE_SUCCEED)
                {
                    // The list is replaced and the colors are rebuilt on the UI thread, which
                    // reads them, before the listener sees success.
                    mDataList = ((TimeWorkLeave) ret.obj).list;
                    setColor();
                }
                super.onPostExecute(result);
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }
    // Assigns a color per leave id; a slot continuing below a different leave gets the alternate shade
    private void setColor(){
        mSetColorList.clear();
        // Id 0 marks an empty slot and maps to 0.
        mSetColorList.append(0,0);
        for (int i = 0;i < mDataList.size();i++){
            List<TimeWorkItemInfo> timeWorkItemInfos = mDataList.get(i).timeWorkItemInfoList;
            for (int j = 0; j < timeWorkItemInfos.size();j++){
                TimeWorkItemInfo timeWorkItemInfo = timeWorkItemInfos.get(j);
                int id = timeWorkItemInfo.id;
                // A leave keeps the color from its first appearance in row-then-column order.
                if (id == 0 || mSetColorList.get(id,-1) != -1)
                    continue;
                // The base color depends on the column: column 5 uses colorList[1].
                int curColor = colorList.get(j % 4);
                if (i == 0){
                    mSetColorList.append(id,curColor);
                }
                else {
                    List<TimeWorkItemInfo> preList = mDataList.get(i - 1).timeWorkItemInfoList;
                    int size = ListUtils.getSize(preList);
                    // With no item above in the same column, the base color is used.
                    if (size <= 0 || j >= size)
                    {
                        mSetColorList.append(id,curColor);
                    }
                    else {
                        int preId = preList.get(j).id;
                        if (preId == 0)
                            mSetColorList.append(id, curColor);
                        else {
                            // Below a nonzero item the alternate shade j % 4 + 4 is tried, but if
                            // the item above already has that shade the base color is used, so the
                            // two differ; for j = 5 this gives colorList[5] unless the item above
                            // holds colorList[5], then colorList[1].
                            int preColor = mSetColorList.get(preId, -1);
                            curColor = colorList.get(j % 4 + 4);
                            int curMaxColor = preColor == curColor ? colorList.get(j % 4) : curColor;
                            mSetColorList.append(id, curMaxColor);
                        }
                    }
                }
            }
        }
    }
}
