/*
 * Plain chart entry supplying a value, two axis labels and a color through the
 * Interface_H_ChartView getters.
 */
package com.elranex.minioa.entity.B52;

import com.elranex.minioa.interfaces.Interface_H_ChartView;

public class ReadTJData implements Interface_H_ChartView{
	public int cc;
	public String day;
	public String month;
	public int c;
	
	/**
	 * Labels start as empty strings rather than null, and the color starts at the gray default.
	 */
	public ReadTJData()
	{
		this.day ="";
		this.month = "";
		// gray (0xFF888888)
		this.c = -7829368;
	}
	@Override
	public int getValue() {
		return cc;
	}
	@Override
	public String getX1() {
		return day;
	}
	@Override
	public String getX2() {
		return month;
	}
	@Override
	public int getXColor() {
		return c;
	}
}
