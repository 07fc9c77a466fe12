/*
 * Builds a bar chart from plain views inside a horizontal LinearLayout supplied by the caller.
 * Each data item becomes one weighted vertical column: a value label, a bar scaled against the
 * largest value, a 1 px line, and an optional date label. Colours and the maximum bar height
 * should be set before updateView, which reads them while building. updateView only appends
 * columns, so calling it twice adds a second set beside the first. The data is copied into a new
 * list at construction, so later adds or removes on the caller's list are not seen.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.interfaces.Interface_H_ChartView;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class H_ChartView {
    
	//时间字体颜色
	private int timeColor = Color.WHITE;
	//数字颜色
	private int countColor = Color.WHITE;
	//下面那条线的颜色
	private int linerColor=Color.WHITE;
	//图表的颜色
	private int chartColor=Color.parseColor("#C4C4C4");
	
	/**
	 * Maximum bar height in dp; updateView converts it with DensityUtil.dip2px.
	 */
	private int mMaxHeight = 30;
	private Context getContext(){
		return mCtx;
	}
	
	public H_ChartView(Context ctx,LinearLayout containerLayout,List<?extends Interface_H_ChartView> dataList){
		
		mContainerLayout = containerLayout;
		mCtx = ctx;
		mDataList = new ArrayList<Interface_H_ChartView>();
		mDataList.addAll(dataList);
		
	}
	
	public void setColor(int countColor,int chartColor,int linerColor,int timeColor){
		this.countColor = countColor;
		this.chartColor= chartColor;
		this.linerColor = linerColor;
		this.timeColor = timeColor;
	}
	
	
	public void setMaxHeight(int maxHeight){
		mMaxHeight = maxHeight;
	}
	
	public void updateView(){
		float maxHeight = DensityUtil.dip2px(getContext(),mMaxHeight);
		int margin = DensityUtil.dip2px(getContext(),2);
		int barWidth = DensityUtil.dip2px(getContext(),10);
		
		//最大值
		float maxValue = 1;
		
		for(Interface_H_ChartView h_ChartView:mDataList){
			if(h_ChartView.getValue() > maxValue)
				maxValue = h_ChartView.getValue();
		}
		
		for(int i=0;i<mDataList.size();i++){
			
			Interface_H_ChartView h_ChartView = mDataList.get(i);
			
			float warChartValue = h_ChartView.getValue();
			
			// Never true after the first loop found the maximum; the clamp only caps the scale at
			// 1.
			if(warChartValue > maxValue)
				warChartValue = maxValue;
			// Example: maxHeight 60 px, maxValue 20, value 5 gives 60/20*5 = 15 px. A zero or
			// negative value gets a 1 px bar.
			float h = warChartValue > 0 ? maxHeight / maxValue * warChartValue :1;//最小也要有1
			if(h == 0)
				h = 1;
			int chartH = (int)h;
			
			LinearLayout layout = new LinearLayout(getContext());
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setGravity(Gravity.CENTER_HORIZONTAL);
			TextView numberTextView = new TextView(getContext());
			numberTextView.setTextColor(countColor);
			numberTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			numberTextView.setTextSize(10);
			numberTextView.setText(h_ChartView.getValue() == 0 ? "" : String.valueOf(h_ChartView.getValue()));
			
			TextView chartTextView = new TextView(getContext());
			// A zero-value bar still takes its 1 px of height, but it is transparent so nothing
			// shows.
			chartTextView.setBackgroundColor(warChartValue == 0 ? Color.TRANSPARENT:chartColor);
			
			TextView dateTextView = new TextView(getContext());
			dateTextView.setTextColor(h_ChartView.getXColor());
			dateTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			dateTextView.setTextSize(12);
			// X1 alone, or X1 and X2 on two lines when X2 is not empty.
			dateTextView.setText(h_ChartView.getX1() + (StringUtils.IsNullOrEmpty(h_ChartView.getX2()) ? "":"\n"+h_ChartView.getX2()));
			
			View vDivLine = new TextView(getContext());
			vDivLine.setBackgroundColor(linerColor);
			
			int nTextViewWidth = DensityUtil.dip2px(getContext(),25);
			int nTextViewHeight = DensityUtil.dip2px(getContext(), 17);
			LinearLayout.LayoutParams numberLayout = new LinearLayout.LayoutParams(nTextViewWidth, nTextViewHeight);
			// The top margin is the unused part of the maximum height, for example 60 - 15 = 45
			// px. This puts every bar's bottom at the same level.
			numberLayout.setMargins(0, (int)(maxHeight - chartH), 0, 0);
			layout.addView(numberTextView,numberLayout);
			
			// A 10 dp slot minus 2 dp on each side leaves a 6 dp bar, centred in its column.
			LinearLayout.LayoutParams chartLayout = new LinearLayout.LayoutParams(barWidth - margin - margin, chartH);
			chartLayout.setMargins(margin, 0, margin, 0);
			layout.addView(chartTextView,chartLayout);
			
			LinearLayout.LayoutParams divLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT , 1);
			divLayout.setMargins(0, 0, 0, 5);
			layout.addView(vDivLine,divLayout);
			
			// The date row is added only when it has text, so columns without a date end at the
			// line.
			if(!StringUtils.IsNullOrEmpty(dateTextView.getText().toString()))
			{
				LinearLayout.LayoutParams wdateLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				layout.addView(dateTextView,wdateLayout);
			}
			
			
			// Zero width with weight 1 splits the container's width equally among all columns.
			LinearLayout.LayoutParams wlayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			wlayout.weight=1;
			mContainerLayout.addView(layout,wlayout);
		}
		
	}
	
	private LinearLayout mContainerLayout;
	private Context mCtx;
	private List<Interface_H_ChartView> mDataList;
	
	
}
