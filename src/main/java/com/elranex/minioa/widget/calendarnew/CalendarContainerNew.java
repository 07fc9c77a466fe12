/*
 * Shows a swipeable month calendar as a three-page ViewPager whose pages hold the previous,
 * current and next month, and it always settles back on the middle page. Swipes go through
 * OnPageChangeListenerImp: onPageSelected records the direction, and once scrolling is idle
 * onPageScrollStateChanged shifts the months of the pages by one. It also rewrites the shared
 * title TextView and the year highlights in frameLayoutList, then jumps back to page 1 without
 * animation. isTouchByUser mutes onPageSelected during such programmatic jumps, and canTouch
 * blocks touch through dispatchTouchEvent while pages are rebuilt.
 */
package com.elranex.minioa.widget.calendarnew;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elranex.minioa.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 容纳一个月日历的控件
 *
 */
public class CalendarContainerNew extends ViewPager {

    Context context;

    private SimpleDateFormat sdf_M = new SimpleDateFormat("yyyy年MM月", Locale.CHINESE);

    /**
     * Year-only text, compared with each year cell's label to pick which cell is highlighted.
     */
    private SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy", Locale.ENGLISH);

    //位移前还是位移后
    boolean isMovePre;

    private TextView textView;

    private CalendarLayoutNew View0;
    private CalendarLayoutNew View1;
    private CalendarLayoutNew View2;

    /**
     * List index equals adapter position, so index 1 is always the month being shown.
     */
    private List<CalendarLayoutNew> viewList;

    /**
     * Year cells are filled by CalendarLinearLayout; this class only recolours them, looking up
     * R.id.text1 in each.
     */
    List<FrameLayout> frameLayoutList;
    private PagerAdapter adapter;

    public CalendarContainerNew(Context context) {
        super(context);
    }

    /**
     * The date sets the title, the middle page's month and the selected day given to all three
     * pages; frameLayoutList may still be empty here because it is read only after a swipe.
     */
    public CalendarContainerNew(Context context, CalendarLayoutNew.CalendarlayoutClickListener calendarlayoutClickImp, TextView textView, Date date, List<FrameLayout> frameLayoutList) {
        super(context);

        System.out.println("CalendarContainerNew");
        this.context = context;
        this.calendarlayoutClickListener = calendarlayoutClickImp;

        //显示年月
        this.textView = textView;

        this.frameLayoutList = frameLayoutList;

        textView.setText(sdf_M.format(date));

        // 初始化要加载的3个View
        Calendar cal0 = Calendar.getInstance();
        cal0.setTime(date);
        // Calendar.add rolls the year, so a January date gives December of the previous year for
        // page 0.
        cal0.add(Calendar.MONTH,-1);
        View0 = new CalendarLayoutNew(context, cal0, calendarlayoutClickImp,date);
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View0.setLayoutParams(p);

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        View1 = new CalendarLayoutNew(context, cal1, calendarlayoutClickImp, date);
        ViewGroup.LayoutParams p1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View1.setLayoutParams(p1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date);
        cal2.add(Calendar.MONTH, 1);
        View2 = new CalendarLayoutNew(context, cal2, calendarlayoutClickImp, date);
        ViewGroup.LayoutParams p2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View2.setLayoutParams(p2);

        viewList = new ArrayList<CalendarLayoutNew>();
        viewList.add(View0);
        viewList.add(View1);
        viewList.add(View2);

        //适配器
        adapter = new PagerAdapterExt();
        this.setAdapter(adapter);
        //设置起始页
        isTouchByUser = false;
        // The page listener is attached only after this jump, so the initial move to page 1 never
        // triggers a month shift.
        this.setCurrentItem(1,false);
        isTouchByUser = true;
        this.addOnPageChangeListener(new OnPageChangeListenerImp());
    }

    /**
     * 设置选择日期改变事件
     * @param calendarlayoutClickImp
     */
    public void setOnDateChengedListener(CalendarLayoutNew.CalendarlayoutClickListener calendarlayoutClickImp) {
        // Pushed to each page as well, because clicks on day cells are reported by the pages
        // themselves.
        this.calendarlayoutClickListener = calendarlayoutClickImp;
        View0.setOnDateChengedListener(calendarlayoutClickImp);
        View1.setOnDateChengedListener(calendarlayoutClickImp);
        View2.setOnDateChengedListener(calendarlayoutClickImp);
    }

    /**
     * 设置选择的日期
     * @param date
     */
    public void setSelectDate(Date date){

        System.out.println("setSelectDate");
        textView.setText(sdf_M.format(date.getTime()));

        Calendar cal0 = Calendar.getInstance();
        cal0.setTime(date);
        cal0.add(Calendar.MONTH, -1);
        // Each page gets a fresh Calendar, and setCalendar redraws it at once.
        View0.setCalendar(cal0);

        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date);
        View1.setCalendar(cal1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date);
        cal2.add(Calendar.MONTH, 1);
        View2.setCalendar(cal2);

        isTouchByUser = false;
        // Returns to page 1 even if the user was left on page 0 or 2; with isTouchByUser false,
        // onPageSelected does not treat this as a swipe.
        this.setCurrentItem(1, false);
        isTouchByUser = true;

    }

    //适配器
    class PagerAdapterExt extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The same three views are reused for the pager's whole life, so removing and adding
            // only detaches and reattaches them.
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at three: months change by rewriting page contents, not by adding pages.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are matched by identity because instantiateItem returns the view itself as the
            // key.
            return arg0==arg1;
        }
    }

    //页面改变监听事件
    class OnPageChangeListenerImp implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int index) {
            System.out.println("selected="+index+" isTouchByUser="+isTouchByUser);

            // Programmatic setCurrentItem calls arrive here with the flag false and are ignored.
            if(!isTouchByUser)return;

            // Landing on page 1 cancels any pending shift, for example when a drag is pulled back.
            if(index==1){
                isRun=false;
                return;
            }else if(index<1){
                isMovePre=true;
            }
            if(index>1){
                isMovePre=false;
            }
            isRun=true;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // State 0 is ViewPager.SCROLL_STATE_IDLE, so the shift waits until the swipe animation
            // has finished.
            if (isRun && state == 0) {
                isRun = false;
                canTouch = false;
                // Example going back: with pages Feb/Mar/Apr and the user on page 0, pages 1 and 2
                // become Feb and Mar here, and after the jump page 0 becomes Jan. getCalendar
                // returns each page's own Calendar, which is mutated in place before refresh.
                if(isMovePre){
                    //上一月
                    View1.getCalendar().add(Calendar.MONTH, -1);
                    View1.refresh();
                    View2.getCalendar().add(Calendar.MONTH, -1);
                    View2.refresh();

                }else {
                    //下一月
                    View0.getCalendar().add(Calendar.MONTH, +1);
                    View0.refresh();
                    View1.getCalendar().add(Calendar.MONTH, +1);
                    View1.refresh();
                }
                //显示当前的yyyy年MM月
                textView.setText(sdf_M.format(View1.getCalendar().getTime()));
                String yearNum = sdfYear.format(View1.getCalendar().getTime());
                for (int i = 0; i < frameLayoutList.size(); i++) {
                    FrameLayout frameLayout = frameLayoutList.get(i);

                    TextView textView = (TextView)frameLayout.findViewById(R.id.text1);

                    // Matching is by label text, so a year outside the list leaves every cell
                    // unhighlighted.
                    if (textView.getText().toString().equals(yearNum)) {
                        textView.setBackgroundColor(Color.parseColor("#f8ac3e"));
                        textView.setTextColor(Color.parseColor("#FFFFFF"));
                    } else {
                        textView.setBackgroundResource(R.drawable.yearbutton);
                        textView.setTextColor(Color.parseColor("#666666"));
                    }

                }

                //回到中间页
                isTouchByUser = false;
                // Page 0 or 2 stays on screen until this jump, so the outer page is rewritten only
                // afterwards to avoid changing the visible page.
                setCurrentItem(1, false);
                isTouchByUser = true;
                if(isMovePre){
                    //上一月
                    View0.getCalendar().add(Calendar.MONTH, -1);
                    View0.refresh();
                }else {
                    //下一月
                    View2.getCalendar().add(Calendar.MONTH, +1);
                    View2.refresh();
                }
                // Touch is re-enabled only once all three pages again hold consecutive months.
                canTouch = true;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }

    // touch调控
    boolean isTouchByUser = true;
    /**
     * Set by onPageSelected only for pages 0 or 2, and cleared once the idle callback has shifted
     * the months.
     */
    boolean isRun = false;
    /**
     * Public, so outside code can block touches too.
     */
    public boolean canTouch = true;

    CalendarLayoutNew.CalendarlayoutClickListener calendarlayoutClickListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // touch防御
        if (canTouch) {
            // When blocked, returning true consumes every event, so nothing reaches the pager or
            // the day buttons.
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }
}
