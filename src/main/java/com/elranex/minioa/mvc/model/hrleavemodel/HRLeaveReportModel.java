/*
 * Works out the years a leave report can offer, as consecutive years from mStartYear, and keeps a
 * selected year and room id for the caller. The constructor reads the device's current year, and
 * getYearCount and getYear then map list indices to years.
 */
package com.elranex.minioa.mvc.model.hrleavemodel;

import android.content.Context;

import com.elranex.minioa.mvc.model.BaseModel;

import java.util.Calendar;
import java.util.Date;

public class HRLeaveReportModel extends BaseModel{

    private int mStartYear = 2015;
    private int mCurrentYear = 2015;
    private int MAX_COUNT = 3;
    private String mDid = "-1";
    public int getRoomId() {
        return mRoomId;
    }

    public void setRoomId(int roomId) {
        mRoomId = roomId;
    }

    private int mRoomId = 0;
    public HRLeaveReportModel(Context context) {
        super(context);

        Date d = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        int year = cal.get(Calendar.YEAR);
        mCurrentYear = year;
        // The count never drops below its initial 3 and otherwise runs one year past the current
        // one: in 2020, 2020 - 2015 + 2 = 7, so indices 0 to 6 give 2015 to 2021.
        if (mCurrentYear - mStartYear + 2 >= MAX_COUNT)
            MAX_COUNT = mCurrentYear - mStartYear + 2;

    }

    public int getYearCount(){
        return MAX_COUNT;
    }

    public int getYear(int index){
        return mStartYear + index;
    }

    public int getCurrentYear()
    {
        return mCurrentYear;
    }

    public void setCurrentYear(int currentYear) {
        mCurrentYear = currentYear;
    }
}
