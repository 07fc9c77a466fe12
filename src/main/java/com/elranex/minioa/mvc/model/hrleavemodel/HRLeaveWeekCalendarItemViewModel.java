/*
 * Supplies one calendar cell's contents: a date, and the entries of the CalenderItemInfo chosen by
 * mCurrentDataIndex inside a CalenderMonthModel. setData and setCurrentDataIndex choose the
 * entries, and getCount and getItem go through isDataValid, so missing data or an index past the
 * end reads as zero entries. Entries are colored by their position, and the date gives the day
 * text and today flag.
 */
package com.elranex.minioa.mvc.model.hrleavemodel;

import android.content.Context;
import android.graphics.Color;

import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.model.CalenderItemInfo;
import com.elranex.minioa.model.CalenderMonthModel;
import com.elranex.minioa.mvc.model.BaseModel;
import com.elranex.minioa.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HRLeaveWeekCalendarItemViewModel extends BaseModel {

    private Date mDate;
    /**
     * Uses the same eight colors as the week grid, here as one cycle of eight.
     */
    private List<Integer> colorList;
    private CalenderMonthModel mDataModel;
    private int mCurrentDataIndex = 0;
    private int mGetColorStartIndex = 0;
    public HRLeaveWeekCalendarItemViewModel(Context context) {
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
    public void setData(CalenderMonthModel data) {
        mDataModel = data;
    }
    public void setCurrentDataIndex(int position){
        mCurrentDataIndex = position;
    }
    /**
     * Checks each level in turn (model, list, index bound, selected item, its entry list) and
     * fails at the first gap.
     */
    private boolean isDataValid() {
        if (mDataModel == null)
            return false;
        if (mDataModel.calenderItemInfoList == null)
            return false;
        if (mCurrentDataIndex >= mDataModel.calenderItemInfoList.size())
            return false;
        CalenderItemInfo calenderItemInfo = mDataModel.calenderItemInfoList.get(mCurrentDataIndex);
        if (calenderItemInfo == null)
            return false;
        return calenderItemInfo.calenderItemBaseInfoList != null;
    }
    /**
     * Replaces the model with a newly constructed one rather than null.
     */
    public void clear() {
        mDataModel = new CalenderMonthModel();
    }

    public int getCount() {
        if (!isDataValid()) {
            return 0;
        }
        return mDataModel.calenderItemInfoList.get(mCurrentDataIndex).calenderItemBaseInfoList.size();
    }

    public CalenderItemBaseInfo getItem(int i) {
        // Returns null for any index at or past the count, which includes invalid data.
        if (getCount() <= i)
            return null;
        return mDataModel.calenderItemInfoList.get(mCurrentDataIndex).calenderItemBaseInfoList.get(i);
    }

    public void setGetColorStartIndex(int index) {
        mGetColorStartIndex = index;
    }

    /**
     * i must be below getCount, since getItem returns null otherwise. Entries with id 0 are white;
     * others cycle through all eight colors, so i = 9 gets colorList[1].
     */
    public int getColor(int i) {
        CalenderItemBaseInfo calenderItemBaseInfo = getItem(i);
        int color;
        if (calenderItemBaseInfo.id == 0) {
            color = Color.parseColor("#ffffff");
        } else {
            color = colorList.get(i % colorList.size());
        }

        return color;
    }

    public void setDate(Date date){
        mDate = date;
    }
    public String getDay(){
        // Returns empty text until setDate is called.
        if (mDate == null)
            return "";
        Calendar cal = Calendar.getInstance();
        cal.setTime(mDate);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return String.valueOf(day);
    }
    public boolean getIsToday(){
        return DateUtil.differenceDates(Calendar.getInstance().getTime(),mDate,true) == 0;
    }

    public String getContent(int i) {
        return "HHJ";
    }
}
