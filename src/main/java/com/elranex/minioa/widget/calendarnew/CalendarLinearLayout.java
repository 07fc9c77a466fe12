/*
 * Builds the whole calendar widget: a title bar with a today button and a year-and-month label, a
 * CalendarContainerNew for swiping months, and a grid of year cells shown and hidden by the label.
 * The same frameLayoutList is handed to the container and filled here, so both classes recolour
 * the year cells to match the shown year. Choosing a year keeps the current month text and moves
 * the calendar to that year through setSelectDate. Picks from day cells and the today button both
 * go to the one CalendarlayoutClickListener.
 */
package com.elranex.minioa.widget.calendarnew;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.AnimationUtil;
import com.elranex.minioa.util.DensityUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarLinearLayout extends LinearLayout {

    private CalendarContainerNew calendarContainerNew;
    private LayoutInflater mInflater;

    private CalendarLayoutNew.CalendarlayoutClickListener calendarlayoutClickImp;

    private TextView yearText;

    private ScrollView yearLayout;

    private LinearLayout linearLayout;

    private LinearLayout contentLayout;

    private GridLayout yearList;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
    private SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy", Locale.ENGLISH);
    /**
     * Parses strings built by OnClickListenerYear; 年 and 月 are not pattern letters, so they are
     * matched as literal text.
     */
    private SimpleDateFormat sdfYearMouth= new SimpleDateFormat("yyyy年MM月", Locale.ENGLISH);

    /**
     * Shared with calendarContainerNew and filled only after the container is built, which works
     * because the container reads it only after a swipe.
     */
    List<FrameLayout> frameLayoutList;

    public CalendarLinearLayout(Context context, CalendarLayoutNew.CalendarlayoutClickListener calendarlayoutClickImp, Date nowDate) {
        super(context);

        mInflater = LayoutInflater.from(context);
        this.calendarlayoutClickImp = calendarlayoutClickImp;

        linearLayout = (LinearLayout) mInflater.inflate(R.layout.item_calendar_title, null, false);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        View todayButton = linearLayout.findViewById(R.id.todayButton);
        // The today button only reports today's date string; it does not move the calendar itself.
        todayButton.setOnClickListener(new OnTouchListenerNow());

        yearText = (TextView) linearLayout.findViewById(R.id.yearText);
        yearText.setOnClickListener(new OnChangeYear());

        //容纳日期的控件
        frameLayoutList = new ArrayList<>();

        // yearText goes to the container, which rewrites it on every month change;
        // OnClickListenerYear later reads the month back out of it.
        calendarContainerNew = new CalendarContainerNew(context, calendarlayoutClickImp, yearText, nowDate, frameLayoutList);
        contentLayout = (LinearLayout) linearLayout.findViewById(R.id.contentLayout);
        contentLayout.addView(calendarContainerNew);

        yearLayout = (ScrollView) linearLayout.findViewById(R.id.yearLayout);


        yearList = (GridLayout) linearLayout.findViewById(R.id.yearList);
        DisplayMetrics dm2 = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm2);
        // The context must be an Activity, because it is cast above to read the screen width.
        int width  = dm2.widthPixels;
        Calendar cal = Calendar.getInstance();
        int year= cal.get(Calendar.YEAR);
        // Thirty cells count down from the current year, so the first cell starts highlighted
        // whatever nowDate is.
        for(int i=0;i<30;i++){

            FrameLayout baseLayout = (FrameLayout) mInflater.inflate(R.layout.item_year, null, false);
            TextView textViewYear = (TextView) baseLayout.findViewById(R.id.text1);
            textViewYear.setText(String.valueOf(year--));
            frameLayoutList.add(baseLayout);

            if (i == 0) {
                textViewYear.setBackgroundColor(Color.parseColor("#f8ac3e"));
                textViewYear.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                textViewYear.setBackgroundResource(R.drawable.yearbutton);
                textViewYear.setTextColor(Color.parseColor("#666666"));
            }

            textViewYear.setOnClickListener(new OnClickListenerYear());
            GridLayout.LayoutParams lp4= new GridLayout.LayoutParams();
            // Three cells per row share 90% of the screen width, the same width as the square
            // widget set below.
            lp4.width = (int) (width * 0.9 / 3);
            lp4.height = DensityUtil.dip2px(context,60);
            yearList.addView(baseLayout, lp4);

        }


        setOrientation(VERTICAL);
        setLayoutParams(lp);
        LinearLayout.LayoutParams lpMy = new LinearLayout.LayoutParams(
                (int) (width * 0.9),(int) (width * 0.9));
        this.addView(linearLayout,lpMy);
    }

    public void setOnDateChengedListener(CalendarLayoutNew.CalendarlayoutClickListener calendarlayoutClickImp) {
        this.calendarlayoutClickImp = calendarlayoutClickImp;
        calendarContainerNew.setOnDateChengedListener(calendarlayoutClickImp);
    }

    public void setSelectDate(Date date) {
        // Only the shown months change; the pages' day highlight keeps the date given at
        // construction, since their setSelectDate is not called.
        calendarContainerNew.setSelectDate(date);
        String yearNum = sdfYear.format(date);
        for (int i = 0; i < frameLayoutList.size(); i++) {
            FrameLayout frameLayout = frameLayoutList.get(i);

            TextView textView = (TextView)frameLayout.findViewById(R.id.text1);

            // Years outside the thirty listed leave no cell highlighted.
            if (textView.getText().toString().equals(yearNum)) {
                textView.setBackgroundColor(Color.parseColor("#f8ac3e"));
                textView.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                textView.setBackgroundResource(R.drawable.yearbutton);
                textView.setTextColor(Color.parseColor("#666666"));
            }

        }
    }

    /**
     * 转为今天
     */
    class OnTouchListenerNow implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Uses the same yyyy年MM月dd日 format as the day-cell tags, so the listener handles both
            // alike.
            calendarlayoutClickImp.onClickEvent(sdf.format(new Date()));
        }
    }

    class OnChangeYear implements OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Any state other than INVISIBLE, GONE included, takes the hide branch.
            if(yearLayout.getVisibility() == INVISIBLE) {
                AnimationUtil.setShowMoveAnimation(yearLayout,200,"bottom");
                yearLayout.setVisibility(View.VISIBLE);
            } else {
                AnimationUtil.setHideMoveAnimation(yearLayout,200,"bottom");
                yearLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    class OnClickListenerYear implements OnClickListener {

        @Override
        public void onClick(View v) {
            AnimationUtil.setHideMoveAnimation(yearLayout,200,"bottom");
            yearLayout.setVisibility(View.INVISIBLE);
            TextView textViewYear = (TextView) v;
            // Example: picking a year cell while the title ends in "05月" builds that year plus
            // "年05月", which parses to the first of May of that year.
            String yearStr = textViewYear.getText().toString()+"年";
            // The part after the first 年 is the month, because the container writes the title as
            // yyyy年MM月.
            String monthDay = yearText.getText().toString().split("年")[1];
            Date date = null;
            try {
                date = sdfYearMouth.parse((yearStr+monthDay));
                setSelectDate(date);
            } catch (ParseException e) {
                // An unparsable title only prints the stack trace, and the calendar stays where it
                // was.
                e.printStackTrace();
            }
        }
    }

}
