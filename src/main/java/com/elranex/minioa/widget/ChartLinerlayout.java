/*
 * Builds a vertical LinearLayout that holds one of two charts, chosen by the type passed to the
 * constructor. For members it shows a pie chart of star signs, plus a birthday-odds tip once
 * enough birthdays are known. For scores it shows a bar chart of at most five entries. Callers add
 * getRootLayout() to their views and then call setMemberData or setScoreData. Each of these stores
 * its list, creates the chart on the first call only, and fills it. Member lists are tallied on a
 * worker thread into birthdayMap, constellationMap and consKey, and a message to myHandler then
 * draws the result. Both steps are synchronized on this object. Score lists are drawn at once on
 * the calling thread.
 */
package com.elranex.minioa.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.elranex.minioa.R;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.Score;
import com.elranex.minioa.ui.BirthdayDestinyActivity;
import com.elranex.minioa.ui.StarActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public  class ChartLinerlayout 
{
	public static int TYPE_BIRTHDAY = 0x01;
	public static int TYPE_SCORE = 0x02;
	public static int TYPE_CON = 0x03;
	/**
	 * Picks the chart that iniChar builds and decides whether setData tallies birthdays. TYPE_CON
	 * builds no chart; it only tags the pie chart's selection listener.
	 */
	private int type = TYPE_BIRTHDAY;
	private Context ctx;
	private LinearLayout mainLinearLayout=null;
	

	private PieChart pieChartTwo = null;
	private BarChart barChartOne=null;
	/**
	 * Guards iniView so the chart is created and added to mainLinearLayout once per instance,
	 * however often data is set.
	 */
	private boolean isIni = false;
	
	private LinearLayout birthDayTipLayout;
	/**
	 * Opens BirthdayDestinyActivity when the tip text is tapped. ctx must be an Activity, or the
	 * cast throws ClassCastException.
	 */
	private View.OnClickListener MyTipOnClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			Intent intentTip = new Intent(ctx, BirthdayDestinyActivity.class);
			((Activity) ctx).startActivity(intentTip);
		}
	};
	
	public ChartLinerlayout(Context ctx,int type)
	{
		this.ctx = ctx;
		this.type = type;
		iniMainLayout();
	}
	
	private void iniView()
	{
		if(isIni)
			return;
		isIni =true;
		iniChar();

	}
	
	/**
	 * The list is not read during this call; handlerBirthday iterates it later on a worker thread.
	 */
	public void setMemberData(List<Member> list)
	{
		this.members = list;
		iniView();
		setData();
	}
	
	/**
	 * Draws synchronously, and the list must be non-null because setScoreData calls size() on it.
	 */
	public void setScoreData(List<Score> list)
	{
		this.scoreList = list;
		iniView();
		setScoreData();
	}
	
	
	public LinearLayout getRootLayout()
	{
		return this.mainLinearLayout;
	}
	
	private void iniMainLayout()
	{
		mainLinearLayout = new LinearLayout(ctx);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
	}
	
	
	private void iniChar()
	{
		if(type == TYPE_BIRTHDAY)
			iniBirthDayChart();
		if(type == TYPE_SCORE)
			iniBarChart();
	}
	
	/**
	 * The pie chart starts INVISIBLE, so it keeps its 250dp of space but shows nothing until
	 * setBirthdayData shows it or collapses it with GONE.
	 */
	private void iniBirthDayChart()
	{
		pieChartTwo = new PieChart(ctx);
		pieChartTwo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DensityUtil.dip2px(ctx, 250)));
		mainLinearLayout.addView(pieChartTwo);
		pieChartTwo.setVisibility(PieChart.INVISIBLE);
		setPieChar(pieChartTwo,"星座分布图",TYPE_CON);
	}
	
	/**
	 * Number of members with a usable birthday in the latest tally. It sets both the tip threshold
	 * and the odds shown.
	 */
	private int haveBirthdayCount =0;
	
	/**
	 * Computes p as the product 366/366 × 365/366 × … with count factors, the chance that all
	 * birthdays differ. For count 2, p = 365/366, so the shown percent is 0; for count 23 it is
	 * about 50. For 365 or more, the question text is returned unchanged.
	 */
	private String getTipText(int count)
	{
		String content = "看看哪些人有生\n日相同的缘分？";
		if(count < 365)
		{  
		   // probability that at least two of count people share a birthday
		   double p = 1.0;
		   for(int i=366;i>=367 -count;i--)
		   {
			   p *=i/366.0;
			   if(i==0)
				   break;
		   }
		   
		   // The cast truncates toward zero, so 0.506 × 100 = 50.6 becomes 50.
		   int percent =(int) ((1-p)*100);
		   String ctil = "微管群";
		   content = "你相信吗，\n" + count + "人的"+ctil+"，\n有同月同日生的\n可能性为" + percent + "%";
		}
		
		return content;
	}
	
	/**
	 * Bar values are drawn above the bars, with no y-axis labels, grid or legend, and labels are
	 * centred under the bars. The chart stays INVISIBLE until setScoreData runs.
	 */
	private void iniBarChart()
	{
		barChartOne = new BarChart(ctx);
		barChartOne.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DensityUtil.dip2px(ctx, 230)));
		barChartOne.setOnChartValueSelectedListener(new MyChartValueSelectedListener(TYPE_SCORE));
		barChartOne.setDrawYValues(true);
		barChartOne.setDescription("");

		barChartOne.set3DEnabled(false); // set this to true to make the
														// bars pop up

		barChartOne.setPinchZoom(false);

		barChartOne.setDrawBarShadow(false);
		barChartOne.setDrawGridBackground(false);
		barChartOne.setDrawHorizontalGrid(false);
		barChartOne.setDrawVerticalGrid(false);

		barChartOne.animateY(1000);
		XLabels xl = barChartOne.getXLabels();

		xl.setPosition(XLabels.XLabelPosition.BOTTOM);
		xl.setCenterXLabelText(true);
		xl.setSpaceBetweenLabels(0);
		barChartOne.setDrawYLabels(false);
		barChartOne.setDrawLegend(false);
		
		barChartOne.setVisibility(BarChart.INVISIBLE);
		mainLinearLayout.addView(barChartOne);
		

	}
	
	/**
	 * The type argument goes only to the selection listener. Slices show percentages of the total,
	 * and the title is drawn in the hole's centre.
	 */
	private void setPieChar(PieChart chart,String title,int type)
	{
		
		chart.setHoleColor(Color.rgb(235, 235, 235));
		chart.setHoleRadius(50f);
		chart.setDescription("");
		chart.setDrawYValues(true);
		chart.setDrawCenterText(true);
		chart.setDrawHoleEnabled(true);
		chart.setRotationAngle(0);
		chart.setDrawXValues(true);
		chart.setRotationEnabled(true);
		chart.setUsePercentValues(true);
		chart.setOnChartValueSelectedListener(new MyChartValueSelectedListener(type));
			
		chart.setCenterText(title);
		chart.animateXY(1500, 1500);
	}
	
	private void setChartLegend(PieChart chart)
	{
		Legend l = chart.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
		l.setXEntrySpace(7f);
		l.setYEntrySpace(5f);
	}
	
	/**
	 * Runs on myHandler's thread after the tally, and shares the object lock with handlerBirthday
	 * so it never reads a tally that is half written.
	 */
	private synchronized void setBirthdayData()
	{		
		int size = this.birthdayMap.size();
		// The tip appears only with at least 20 known birthdays. It is inflated once and inserted
		// at index 0, above the chart; later calls only refresh its text.
		if(haveBirthdayCount>19)
		{
			if(birthDayTipLayout == null)
			{
				birthDayTipLayout= (LinearLayout)View.inflate(ctx, R.layout.birthday_fate_view, null);
				
				mainLinearLayout.addView(birthDayTipLayout,0);
			}
			TextView tv =(TextView) birthDayTipLayout.findViewById(R.id.tip);
			tv.setOnClickListener(MyTipOnClickListener);
			
			tv.setText(getTipText(haveBirthdayCount));
		}
		
		int constellationCount = this.constellationMap.size();
		// With no recognised sign the pie collapses with GONE; otherwise it is shown and refilled.
		if(constellationCount>0){
			pieChartTwo.setVisibility(PieChart.VISIBLE);
		
		setConstellationStatisticsData();
		
		setChartLegend(pieChartTwo);
		}
		else
			pieChartTwo.setVisibility(PieChart.GONE);
	}
	
	private void setConstellationStatisticsData()
	{
		pieChartTwo.setData(getConPieData());
		// Clears any highlighted slice from the previous data, since the same index may now mean
		// another sign.
		pieChartTwo.highlightValues(null);
		pieChartTwo.invalidate();
	}
	
	
	private List<Score> scoreList;
	
	private void setScoreData()
	{
		// An empty list collapses the chart instead of drawing an empty one.
		if(scoreList.size() == 0)
		{
			barChartOne.setVisibility(BarChart.GONE);
			return;
		}
		
		
		
		barChartOne.setVisibility(BarChart.VISIBLE);
		barChartOne.setData(getScoreBarData());
		
		Legend l = barChartOne.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setFormSize(8f);
		l.setXEntrySpace(4f);
		
		
		barChartOne.invalidate();
	}
	
	private BarData getScoreBarData()
	{
		
		int size = scoreList.size();
		
		// Only the first five entries in list order are charted; nothing here sorts them.
		if(size>5)
			size=5;
		
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
		
		
		

		for (int i = 0; i < size; i++) 
		{
			
			Score m = scoreList.get(i);
			String truename = m.truename;
			String score = m.score;
			int len = truename.length();
			
			// Names longer than 6 characters become first three + "..." + last three, e.g.
			// "abcdefgh" becomes "abc...fgh".
			if(len>6)
			{
				truename = String.format("%s%s%s", truename.substring(0,3),"...",truename.substring(len-3));
			}
			// The score must be numeric text; otherwise Float.parseFloat throws
			// NumberFormatException and nothing is charted.
			float f =Float.parseFloat(score);
			
			BarEntry va = new BarEntry(f, i);
			yVals.add(va);
			xVals.add(truename);
		}

		BarDataSet set1 = new BarDataSet(yVals, "微管近两月总积分前五名");
		set1.setColors(getColors());
		
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);

		return data;
	}
	
	
	
	
	/**
	 * Iterates consKey rather than the map, because consKey holds the sign order. Each entry's
	 * x-index equals its position in consKey, which the listener uses to map a tapped slice back
	 * to its sign.
	 */
	private PieData getConPieData()
	{
		int size = this.constellationMap.size();
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals = new ArrayList<Entry>();
		
		
		for (int i = 0; i < size; i++) 
		{
			String key = this.consKey.get(i);
			xVals.add(key);
			int value = this.constellationMap.get(key);
			Entry en = new Entry((float)value, i);
			yVals.add(en);
		}

		ArrayList<Integer> colors = getColors();
		// Reversed so the pie takes the palette from its end (holo blue first), unlike the bar
		// chart.
		Collections.reverse(colors);
		PieDataSet ds = new PieDataSet(yVals, "星座分布图");
		ds.setSliceSpace(3f);
		ds.setColors(colors);
		
		return 	new PieData(xVals,ds);
	}
	
	
	/**
	 * Only TYPE_CON selections do anything; tapping a bar has no effect.
	 */
	private class MyChartValueSelectedListener implements OnChartValueSelectedListener
	{
		int type = TYPE_BIRTHDAY;
		MyChartValueSelectedListener(int type)
		{
			this.type = type;
		}
		
		@Override
		public void onValueSelected(Entry e, int dataSetIndex) 
		{
			if(type == TYPE_CON)
			{
				System.out.println("dataSetIndex:" + e.getXIndex());
				// getXIndex is the slice's position in consKey, as set in getConPieData.
				String key = consKey.get(e.getXIndex());
				
				Intent intent = new Intent(ctx, StarActivity.class);
				intent.putExtra("star", key);
				ctx.startActivity(intent);
				
			}
			
			
		}

		@Override
		public void onNothingSelected() 
		{
			
		}
		
	}
	
	/**
	 * Returns a new 17-colour list on each call, so reversing it in getConPieData leaves the bar
	 * chart's colours alone.
	 */
	private ArrayList<Integer> getColors()
	{
		ArrayList<Integer> colors = new ArrayList<Integer>();
		
		colors.add(Color.rgb(217, 80, 138));
		colors.add(Color.rgb(255, 102, 0));
		colors.add(Color.rgb(254, 149, 7));
		colors.add(Color.rgb(106, 167, 134));
		colors.add(Color.rgb(53, 194, 209));
		colors.add(Color.rgb(193, 37, 82));
		colors.add(Color.rgb(245, 199, 0));
		colors.add(Color.rgb(255, 140, 157));
		colors.add(Color.rgb(106, 150, 31));
		colors.add(Color.rgb(179, 100, 53));
		colors.add(Color.rgb(118, 174, 175));  
		colors.add(Color.rgb(42, 109, 130)); 
		
		colors.add(Color.rgb(64, 89, 128));
		colors.add(Color.rgb(149, 165, 124));
		colors.add(Color.rgb(191, 134, 134));
		colors.add(Color.rgb(179, 48, 80));
		colors.add(ColorTemplate.getHoloBlue());
		
		
		return colors;
	}
	
	private List<Member> members;
	
	private void setData() 
	{
		// collect statistics off the UI thread, then update the chart via myHandler
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if(type == ChartLinerlayout.TYPE_BIRTHDAY)
					handlerBirthday();
				// The message is sent for every type, but handleMessage acts only for
				// TYPE_BIRTHDAY.
				myHandler.obtainMessage().sendToTarget();
			}
		}).start();
		
	}
	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs this
	 * object. Build the object on the UI thread so setBirthdayData runs where views may be
	 * changed.
	 */
	private Handler myHandler = new Handler() 
	{
		public void handleMessage(Message msg) 
		{
			if(type==ChartLinerlayout.TYPE_BIRTHDAY)
				setBirthdayData();

		}
	};
	
	
	
	/**
	 * Counts per month and per sign, rebuilt by each tally.
	 */
	private HashMap<String, Integer> birthdayMap = new HashMap<String, Integer>();
	private HashMap<String, Integer> constellationMap = new HashMap<String, Integer>();
	/**
	 * Months seen in tallies; sortBirthdayMap sorts it and keeps only the months it lists.
	 */
	private List<Integer> birthdayKey = new ArrayList<Integer>();
	/**
	 * Holds the sign order, since constellationMap is a HashMap and keeps none.
	 */
	private List<String> consKey = new ArrayList<String>();
	/**
	 * Bucket label for a missing value, placed last by both sort methods.
	 */
	private String unKnowKey = "未填";
	
	/**
	 * Counts occurrences: a new key starts at 1, and each repeat adds one.
	 */
	private void putBirthday(String key) 
	{
		if (birthdayMap.containsKey(key)) 
		{
			int value = birthdayMap.get(key);
			value++;
			birthdayMap.put(key, value);
		} else
			birthdayMap.put(key, 1);
	}

	private void putConstellation(String key) 
	{
		if (constellationMap.containsKey(key)) 
		{
			int value = constellationMap.get(key);
			value++;
			constellationMap.put(key, value);
		} else
			constellationMap.put(key, 1);
	}
	
	/**
	 * Rebuilds consKey in the fixed order of orderCons, with unKnowKey last. A sign from DateUtil
	 * that is not in that array is dropped from both the map and consKey. This keeps their sizes
	 * equal, which getConPieData needs when it indexes consKey up to the map's size.
	 */
	private void sortConMap()
	{
		String[] orderCons={"魔羯","水瓶","双鱼","牡羊","金牛","双子","巨蟹","狮子","处女","天秤","天蝎","射手",unKnowKey};
		HashMap<String, Integer> resultMap = new HashMap<String, Integer>();
		consKey.clear();
		for(int i=0;i<orderCons.length;i++)
		{
			String con = orderCons[i]; 
			if(constellationMap.containsKey(con))
			{
				resultMap.put(con, constellationMap.get(con));
				consKey.add(con);
			}
		}
		constellationMap.clear();
		constellationMap.putAll(resultMap);
	}
	
	/**
	 * The result is again a HashMap, so no order survives. The step keeps only months listed in
	 * birthdayKey, plus unKnowKey.
	 */
	private void sortBirthdayMap()
	{
		Collections.sort(birthdayKey);
		HashMap<String, Integer> resultMap = new HashMap<String, Integer>();
		for(int month:birthdayKey)
		{
			String key = month + "";
			if(birthdayMap.containsKey(key))
			{
				resultMap.put(key,birthdayMap.get(key));
			}
		}
		if(birthdayMap.containsKey(unKnowKey))
			resultMap.put(unKnowKey, this.birthdayMap.get(unKnowKey));
		
		birthdayMap.clear();
		birthdayMap.putAll(resultMap);
	}

	
	
	private synchronized void handlerBirthday()
	{
		// This counter, birthdayMap and constellationMap are reset per call so counts reflect
		// only the current member list. Each setMemberData call runs this on its own thread, so
		// it holds the lock that setBirthdayData takes to read them on the UI thread.
		haveBirthdayCount = 0;
		birthdayMap.clear();
		constellationMap.clear();
		for (Member m : members) 
		{
			
			Date birthday = m.birthday;
			
			// A null or epoch-zero birthday counts as not filled in, so it is skipped and not
			// counted.
			if (birthday == null || birthday.getTime() == 0)
				continue;
			Calendar cal = Calendar.getInstance();
			cal.setTime(birthday);
			haveBirthdayCount++;
			// Calendar.MONTH is 0-based, so adding 1 gives 1 to 12; for example, March gives 3.
			int month = cal.get(Calendar.MONTH) + 1;
			
			String mark = month + "";
			putBirthday(mark);
			
			String starConstellation = DateUtil.getConstellation(birthday);
			putConstellation(starConstellation);
			
			if(birthdayKey.indexOf(month)==-1)
			{
				birthdayKey.add(month);
			}
		}
		
		
		sortBirthdayMap();
		sortConMap();
	}

	
	
}
