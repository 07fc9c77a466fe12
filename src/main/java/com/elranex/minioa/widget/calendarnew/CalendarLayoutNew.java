/*
 * Draws one month into a fixed grid of six inflated rows of seven Buttons and reports clicks on
 * day cells. refresh fills the rows in order, sharing the counters dayCount and maxDate so each
 * row continues where the previous one stopped. The first row is padded with blank cells, days are
 * numbered until maxDate runs out, and the remaining cells are blanked. Each day cell's tag holds
 * its full date string, which goes to the CalendarlayoutClickListener on click, and the cell
 * matching selectDay gets the highlight style.
 */
package com.elranex.minioa.widget.calendarnew;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elranex.minioa.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 某一个月的日历布局
 */

public class CalendarLayoutNew extends LinearLayout {

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);

    private LinearLayout linearLayoutDialog_0;
    private LinearLayout linearLayoutDialog_1;
    private LinearLayout linearLayoutDialog_2;
    private LinearLayout linearLayoutDialog_3;
    private LinearLayout linearLayoutDialog_4;
    private LinearLayout linearLayoutDialog_5;

    /**
     * Only year and month matter here; refresh sets the day per cell on a clone.
     */
    private Calendar calendar;

    /** 选中的日期 */
    private Calendar selectDay;

    private CalendarlayoutClickListener calendarlayoutClickListener;

    /**
     * Scratch clone shared by refresh, addBlock and addDateBlock, so drawing never changes
     * calendar itself.
     */
    private Calendar calTemp;

    private LayoutInflater mInflater;
    private int dayCount;
    /**
     * Days of the month still to place; when it reaches 0 the remaining cells are blanked.
     */
    private int maxDate;

    /**
     * 当前年月
     *
     * @param context
     * @param cal           要显示的年月
     * @param calendarlayoutClickListener
     * @param date          要选择的日期
     */
    public CalendarLayoutNew(Context context, Calendar cal, CalendarlayoutClickListener calendarlayoutClickListener, Date date) {

        super(context);

        mInflater = LayoutInflater.from(context);

        this.calendarlayoutClickListener = calendarlayoutClickListener;

        // The inflated layout must hold six LinearLayouts with these ids, each with at least seven
        // Button children, because cells are fetched by child index and cast.
        LinearLayout linearLayoutDialog = (LinearLayout) mInflater.inflate(R.layout.item_calendar_block, null, false);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(linearLayoutDialog, lp);

        linearLayoutDialog_0 = (LinearLayout) linearLayoutDialog.findViewById(R.id.linearLayoutDialog_0);
        linearLayoutDialog_1 = (LinearLayout) linearLayoutDialog.findViewById(R.id.linearLayoutDialog_1);
        linearLayoutDialog_2 = (LinearLayout) linearLayoutDialog.findViewById(R.id.linearLayoutDialog_2);
        linearLayoutDialog_3 = (LinearLayout) linearLayoutDialog.findViewById(R.id.linearLayoutDialog_3);
        linearLayoutDialog_4 = (LinearLayout) linearLayoutDialog.findViewById(R.id.linearLayoutDialog_4);
        linearLayoutDialog_5 = (LinearLayout) linearLayoutDialog.findViewById(R.id.linearLayoutDialog_5);

        this.calendar = cal;
        selectDay = Calendar.getInstance();
        selectDay.setTime(date);

        // Draws immediately so the page is complete before a pager shows it.
        refresh();
    }

    public void setOnDateChengedListener(CalendarlayoutClickListener calendarlayoutClickImp) {
        this.calendarlayoutClickListener = calendarlayoutClickImp;
    }

    public void setSelectDate(Date date) {
        // Only the highlight changes; the displayed month stays the same.
        selectDay.setTime(date);
        refresh();
    }

    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * Callers that mutate the object from getCalendar instead must call refresh themselves.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        refresh();
    }

    public void refresh() {

        //第一行显示
        dayCount = 1;
        // Day 0 rolls back to the last day of the previous month through the lenient Calendar.
        calTemp = (Calendar) this.calendar.clone();

        //移到上个月最后一天
        calTemp.set(Calendar.DAY_OF_MONTH, 0);

        //上个月最后一天是周几,即第一行的空白格数
        int weekday = calTemp.get(Calendar.DAY_OF_WEEK);

        //该月共多少天
        maxDate = this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // DAY_OF_WEEK runs from 1 (Sunday) to 7; for example, a previous month ending on Wednesday
        // (4) gives blanks in columns 0 to 3, and day 1 lands in column 4.
        for (int i = 0; i < weekday; i++) {
            addWhiteBlock(linearLayoutDialog_0, i);
        }

        // Cloned again because calTemp was moved into the previous month above.
        calTemp = (Calendar) this.calendar.clone();
        for (int j = weekday; j < 7; j++) {
            addDateBlock(linearLayoutDialog_0, j);
        }

        // Five more rows make 42 cells in all, and every cell is rewritten, so no text is left
        // over from an earlier month.
        addBlock(linearLayoutDialog_1);
        addBlock(linearLayoutDialog_2);
        addBlock(linearLayoutDialog_3);
        addBlock(linearLayoutDialog_4);
        addBlock(linearLayoutDialog_5);
    }

    private void addBlock(LinearLayout linearLayoutDialog) {
        // Re-cloned per row, but dayCount carries over, so numbering continues across rows.
        calTemp = (Calendar) this.calendar.clone();
        for (int i = 0; i < 7; i++) {
            if (maxDate > 0) {
                addDateBlock(linearLayoutDialog, i);
            } else {
                addWhiteBlock(linearLayoutDialog, i);
            }
        }
    }

    private void addDateBlock(final LinearLayout linearLayoutDialog, final int Index) {
        Button ab = (Button) linearLayoutDialog.getChildAt(Index);
        ab.setOnClickListener(new OnClickListenerImp());

        // Moves calTemp to the cell's day so the tag and the selection check both use that day.
        calTemp.set(Calendar.DAY_OF_MONTH, dayCount);
        // The tag uses the same yyyy年MM月dd日 pattern as isSelectToday and is the string handed to
        // the listener.
        ab.setTag(sdf.format(calTemp.getTime()));

        if (isSelectToday(calTemp)) {
            //如果是当前比对日子
            ab.setBackgroundResource(R.drawable.circle);
            ab.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            ab.setBackgroundResource(R.drawable.calbutton);
            ab.setTextColor(Color.parseColor("#666666"));
        }
        ab.setText(String.valueOf(dayCount));

        dayCount++;
        maxDate--;
    }

    /**
     * 增加空白格
     *
     * @param linearLayoutDialog
     * @param index
     */
    private void addWhiteBlock(LinearLayout linearLayoutDialog, int index) {
        Button ab = (Button) linearLayoutDialog.getChildAt(index);
        // Clearing the listener makes blank cells inert, since the same Buttons are reused on
        // every refresh.
        ab.setOnClickListener(null);
        ab.setBackgroundResource(R.color.white);
        ab.setText("");
    }

    /**
     * 核对是否为选中的日期
     *
     * @param calTemp
     * @return
     */
    private boolean isSelectToday(Calendar calTemp) {
        // Compares formatted day strings, so the time of day never affects the match.
        return sdf.format(calTemp.getTime()).equals(sdf.format(selectDay.getTime()));
    }


    class OnClickListenerImp implements OnClickListener {
        @Override
        public void onClick(View v) {
            //回调 选择日期事件
            calendarlayoutClickListener.onClickEvent(v.getTag().toString());
        }
    }

    public interface CalendarlayoutTouchListener {
        void toTheTouchEvent(MotionEvent event);
    }

    public interface CalendarlayoutClickListener {
        void onClickEvent(String datestr);
    }

}
