/*
 * Builds the seven dates of one week once, in the constructor, and shows each date as a cell with
 * its day of the month. The cell whose date is today gets white text on the circle_2 background,
 * and every other cell gets black text with no background. getDates moves the caller's Calendar in
 * place: first back to Monday, then forward one day per date taken. After construction that
 * Calendar therefore sits seven days past the first date shown.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 请假页面的周视图数据Adapter
 *
 */
public class HRLeaveWeekCalendarAdapter extends BaseAdapter
{

    /**
     * 开始日期
     */
    private Calendar calStartDate = Calendar.getInstance();

    /**
     * 显示的日期
     */
    private List<Date> dates;

    private Resources resources;

    private Context mContext;

    public HRLeaveWeekCalendarAdapter(Context mContext, Calendar calStartDate) {

        this.mContext = mContext;

        // Replaces the default from the field initializer. The caller's object itself is stored,
        // not a copy.
        this.calStartDate = calStartDate;
        this.resources = mContext.getResources();
        // getDates needs calStartDate to be set already, so it runs after the assignment above.
        dates = getDates();
    }

    /**
     * 取得日期
     */
    private List<Date> getDates()
    {

        // 判断要计时几天
        int iDay = 7;

        // Moves back to the Monday of the given week, since Calendar.SUNDAY is 1 and MONDAY is 2.
        // For Wednesday (4) that is a move of -2 days; for Sunday (1) it is -6, so a Sunday start
        // shows the week that it ends.
        calStartDate.add(Calendar.DATE, DateUtil.daysToMonday(calStartDate));

        // Calendar.getTime returns a new Date on each call, so every entry is a separate snapshot
        // even though the same Calendar keeps moving.
        List<Date> lDate = new ArrayList<Date>();
        for (int i = 0; i < iDay; i++)
        {
            lDate.add(calStartDate.getTime());
            calStartDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        return lDate;
    }

    @Override
    public int getCount()
    {
        // Always 7, because the dates list is built once with seven entries and never changed.
        return dates.size();
    }

    @Override
    public Object getItem(int position)
    {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        HRLeaveWeekCalendarAdapter.Holder holder;

        if (convertView == null)
        {
            convertView = View.inflate(
                    mContext,
                    R.layout.item_hrleaveweekcalendar,
                    null);

            holder = new HRLeaveWeekCalendarAdapter.Holder(convertView);

            convertView.setTag(holder);
        }
        else
        {
            holder = (HRLeaveWeekCalendarAdapter.Holder) convertView.getTag();

        }

        Date date = (Date) getItem(position);

        // The current moment is taken from this Calendar before setTime reuses it for the cell's
        // date. Doing this in the other order would make tmpD equal to the cell's date.
        Calendar calToday = Calendar.getInstance();

        Date tmpD = calToday.getTime();
        calToday.setTime(date);

        int iYear = calToday.get(Calendar.YEAR);// 得到年
        int iMonth = calToday.get(Calendar.MONTH) + 1;// 得到月，因为从0开始的，所以要加1
        int iDay = calToday.get(Calendar.DAY_OF_MONTH); // 得到天

        int week = calToday.get(Calendar.DAY_OF_WEEK);// 得到当前日期是星期几

        //今天和该日期间隔天数
        int iInterval = DateUtil.differenceDates(tmpD, date, true);

        // An interval of 0 from DateUtil.differenceDates marks today's cell. A background resource
        // of 0 removes any circle left over from a recycled cell.
        holder.date.setText(String.valueOf(iDay));
        holder.date.setTextColor(Color.parseColor(iInterval == 0 ? "#ffffff" : "#000000"));
        holder.date.setBackgroundResource(iInterval == 0 ? R.drawable.circle_2 : 0);

        return convertView;
    }

    /**
     * Finds the cell's views once through FuncUtil.findView and is reused through the cell's tag.
     */
    private class Holder
    {

        /**
         * 日期
         */
        public TextView date;

        public ListView listview;

        public Holder(View view)
        {
            this.date = (TextView) FuncUtil.findView(view, R.id.date);

            this.listview = (ListView) FuncUtil.findView(view, R.id.listview);

        }
    }

}
