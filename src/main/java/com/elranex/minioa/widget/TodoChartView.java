/*
 * Builds a column chart of per-month counts inside a LinearLayout supplied by the caller; the
 * class itself is not a View. The constructor stores the context, target layout and list. setColor
 * and setMaxHeight only change fields, so they must be called before loadView, which clears the
 * layout and rebuilds it. Each month becomes a vertical item holding a count label, a bar, a
 * divider line and a month label, with bars scaled against the largest count.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.entity.TodoDistribution;
import com.elranex.minioa.util.DensityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TodoChartView {
	private Context mCtx;
	private List<TodoDistribution> mTodoDistritionList;
	private LinearLayout mTodoDistritionLayout;
	
	
	private int timeColor = Color.WHITE;
	private int countColor = Color.WHITE;
	private int linerColor = Color.WHITE;
	private int chartColor = Color.parseColor("#C4C4C4");
	/**
	 * Height of the tallest bar in dp, converted to pixels in loadView.
	 */
	private int mMaxHeight = 30;		//dp
	
	
	public TodoChartView(Context ctx,LinearLayout todoDistritionLayout,List<TodoDistribution> todoDistritionList){
		mTodoDistritionLayout = todoDistritionLayout;
		mCtx=ctx;
		mTodoDistritionList=todoDistritionList;
	}
	public void setColor(int countcolor,int chartcolor,int linercolor,int timecolor){
		countColor=countcolor;
		chartColor=chartcolor;
		linerColor=linercolor;
		timeColor=timecolor;
	}
	private Context getContext(){
		return mCtx;
	}
	public void setMaxHeight(int height){
		mMaxHeight=height;
	}
	public void loadView() {
		mTodoDistritionLayout.removeAllViews();
		
		// 数据整理
		if (mTodoDistritionList.size() > 9) {
			// 大于9个月的 只取前9个月
			mTodoDistritionList = mTodoDistritionList.subList(0, 9);
		} else if (mTodoDistritionList.size() > 0 && mTodoDistritionList.size() < 9) {
			// 小于9个月且非0个月的 向前添加
			int count = 9 - mTodoDistritionList.size();
			// Lists longer than nine were cut to their first nine above. Shorter lists are padded
			// by walking back one month at a time from the last entry and appending zero-count
			// entries to the same list object. If the last entry is month 2, the added months are
			// 1, then 12 of the previous year, and so on. Lists of exactly 9 or 0 entries are used
			// as they are.
			TodoDistribution time = mTodoDistritionList.get(mTodoDistritionList.size() - 1);
			Calendar tmpDate = Calendar.getInstance();
			tmpDate.set(Calendar.YEAR, time.year);
			tmpDate.set(Calendar.MONTH, time.month - 1);
			// The day is pinned to 1 so that stepping back a month never lands on a day the
			// earlier month lacks.
			tmpDate.set(Calendar.DAY_OF_MONTH, 1);
			for (int i = 0; i < count; i++) {
				tmpDate.add(Calendar.MONTH, -1);
				TodoDistribution time2 = new TodoDistribution();
				time2.year = tmpDate.get(Calendar.YEAR);
				time2.month = tmpDate.get(Calendar.MONTH) + 1;
				time2.count = 0;
				mTodoDistritionList.add(time2);
			}
		}
		float mMonthHeightDP = mMaxHeight;
		float mMonthHeightPix = DensityUtil.dip2px(getContext(), mMonthHeightDP);

		int mMonthMargin = DensityUtil.dip2px(getContext(), 2);
		int mMonthWidth = DensityUtil.dip2px(getContext(), 10);

		// 计算比例
		float max = 1;
		// max starts at 1, so the scaling below never divides by zero, even for an all-zero list.
		for (TodoDistribution time : mTodoDistritionList) {
			if (time.count > max) {
				max = time.count;
			}
		}
		Calendar curr = Calendar.getInstance();
		int currYear = curr.get(Calendar.YEAR);
		int currMonth = curr.get(Calendar.MONTH) + 1;
		List<Integer> filterYear = new ArrayList<Integer>();
		// Items are added from the end of the list to the start, so the padded older months end up
		// on the left.
		for (int i = mTodoDistritionList.size() - 1; i >= 0; i--) {
			TodoDistribution time = mTodoDistritionList.get(i);
			float count = time.count;
			if (count > max) {
				count = max;
			}
			// Bar height is proportional to the count: with a 90 px maximum and a largest count of
			// 6, a count of 2 gives 30 px. A zero count gets a 1 px placeholder that is drawn
			// transparent.
			float monthCountHeight = (count > 0 ? (mMonthHeightPix / max * count) : 1);
			monthCountHeight = (int) (monthCountHeight == 0 ? 1 : monthCountHeight);

			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);

			// 任务数
			TextView tvCount = new TextView(getContext());
			tvCount.setTextColor(countColor);
			tvCount.setGravity(Gravity.CENTER_HORIZONTAL);
			tvCount.setTextSize(10F);
			String countText = time.count == 0 ? "" : String.valueOf(time.count);
			tvCount.setText(countText);

			// 月份长度
			TextView column = new TextView(getContext());
			column.setBackgroundColor(count == 0 ? Color.TRANSPARENT : chartColor);

			TextView tvMonth = new TextView(getContext());
			tvMonth.setTextColor(timeColor);
			tvMonth.setGravity(Gravity.CENTER_HORIZONTAL);
			tvMonth.setTextSize(12F);
			// A year is shown under a month only the first time that year appears from the left.
			// The current month is labelled 本月 ("this month"), and its year is then counted as
			// shown.
			if (time.month == 0) {
				tvMonth.setText("");
			} else if (time.year == currYear && time.month == currMonth) {
				filterYear.add(time.year);
				tvMonth.setText("本月");
			}
			else if (filterYear.contains(time.year)) {
				tvMonth.setText(String.valueOf(time.month) + "月");
			} else {
				filterYear.add(time.year);

				tvMonth.setText(String.valueOf(time.month) + "月\n"  + String.valueOf(time.year));
			}
			
			//线
			TextView tvLiner=new TextView(getContext());
			tvLiner.setBackgroundColor(linerColor);
			
			
			// 添加
			int parenWidth = DensityUtil.dip2px(getContext(), 25);
			int parenHeight = DensityUtil.dip2px(getContext(), 17);
			LinearLayout.LayoutParams parenparam = new LinearLayout.LayoutParams(parenWidth,parenHeight);
			// The top margin is the maximum height minus the bar height, which pushes shorter bars
			// down so all bars share one baseline.
			parenparam.setMargins(0, (int)(mMonthHeightPix - monthCountHeight), 0, 0);
			item.addView(tvCount, parenparam);

			// The bar is 10 dp wide minus 2 dp margins on both sides, leaving 6 dp.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mMonthWidth - mMonthMargin - mMonthMargin, (int) monthCountHeight);
			param.setMargins(mMonthMargin, 0, mMonthMargin, 0);
			item.addView(column, param);
			
			LinearLayout.LayoutParams linerParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,1);
			linerParam.setMargins(0, 0, 0, 5);
			item.addView(tvLiner,linerParam);
			
			item.addView(tvMonth, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			// A width of zero with weight 1 gives every month column an equal share of the row.
			LinearLayout.LayoutParams item2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			item2.weight = 1;
			mTodoDistritionLayout.addView(item, item2);

		}
	}
}
