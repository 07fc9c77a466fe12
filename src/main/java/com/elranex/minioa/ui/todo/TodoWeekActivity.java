package com.elranex.minioa.ui.todo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.widget.weekview.TodoWeekView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TodoWeekActivity extends BaseActivity2 {
    private List<TextView>          mWeekTV;
    private View                    mGoWeek;
    private ViewPager               mViewPagwer;
    private MyPagerAdapter          mMyPagerAdapter;
    /**
     * A pool of three views, filled in iniView and reused by position modulo its size.
     */
    private List<TodoWeekView>      mViewList=new ArrayList<TodoWeekView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_week);
        iniView();
    }

    private void iniView() {
        setTitleText("四定");
        mGoWeek=findView(R.id.goweek);
        mGoWeek.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mViewPagwer.setCurrentItem(500,false);
            }
        });
        mWeekTV=new ArrayList<TextView>();
        // The header order follows week1 to week7; todayPos indexes this list, so it must match
        // the order of DateUtil.weekDayList.
        mWeekTV.add((TextView)findView(R.id.week1));
        mWeekTV.add((TextView)findView(R.id.week2));
        mWeekTV.add((TextView)findView(R.id.week3));
        mWeekTV.add((TextView)findView(R.id.week4));
        mWeekTV.add((TextView)findView(R.id.week5));
        mWeekTV.add((TextView)findView(R.id.week6));
        mWeekTV.add((TextView)findView(R.id.week7));
        Calendar ca=Calendar.getInstance();
        Date today=new Date();
        ca.setTime(today);
        // Today's position in DateUtil.weekDayList picks which header gets the circle background
        // and white text.
        int todayPos=DateUtil.weekDayList.indexOf(DateUtil.getWeekDay(today));
        mWeekTV.get(todayPos).setBackgroundResource(R.drawable.circle_2);
        mWeekTV.get(todayPos).setTextColor(Color.WHITE);
        mViewPagwer=(ViewPager)findView(R.id.viewpager);
        mViewList.add(new TodoWeekView(this));
        mViewList.add(new TodoWeekView(this));
        mViewList.add(new TodoWeekView(this));
        mViewPagwer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int arg0) {
                
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
        mMyPagerAdapter=new MyPagerAdapter();
        mViewPagwer.setAdapter(mMyPagerAdapter);
    }
    // pages reuse the fixed pool of week views
    private int  getIndex(int pos){
        // Position 500 maps to 500 % 3 = 2, the third view; position 0 maps to the first.
        return pos%mViewList.size();
    }
    protected class  MyPagerAdapter extends PagerAdapter{
        @Override
        public int getCount() {
            return 1;
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page's key is the view itself, since instantiateItem returns it.
            return arg0==arg1;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int index=getIndex(position);
            TodoWeekView view=mViewList.get(index);
            // A view can have only one parent and addView throws if it is still attached. Because
            // destroyItem leaves views in place, this detach is what frees a pooled view for
            // reuse.
            if(view.getParent()!=null)
                container.removeView(view);
            // Gives the view the page position before it is shown.
            view.setCalendar(position);
            container.addView(view);
            return view;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses the same modulo mapping as instantiateItem, so the result reaches the view showing
        // the current page.
        int curIndex=getIndex(mViewPagwer.getCurrentItem());
        TodoWeekView wv=mViewList.get(curIndex);
        wv.onActivityResult(requestCode, resultCode, data);
    }
}
