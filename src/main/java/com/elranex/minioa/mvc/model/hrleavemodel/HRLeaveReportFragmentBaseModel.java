package com.elranex.minioa.mvc.model.hrleavemodel;

import android.content.Context;

import com.elranex.minioa.mvc.model.BaseModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.DateUtil;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Base for yearly leave reports; subclasses fill the list in getReportData, which runs on the
 * OAHttpTask.
 */
public abstract class HRLeaveReportFragmentBaseModel extends BaseModel {

	/**
	 * Year 0 until setYear is called, which would produce dates in year 0.
	 */
	private int mYear = 0;
	protected int mRoomId = 0;
	
	public HRLeaveReportFragmentBaseModel(Context ctx) {
		super(ctx);
	}
	
	/**
	 * 获取考勤组id
	 */
	public int getRoomId() {
		return mRoomId;
	}

	/**
	 * 设置考勤组id
	 */
	public void setRoomId(int roomId) {
		mRoomId = roomId;
	}

	public void loadData(OnOAHttpTaskListener listener){
		
		new OAHttpTask() {
			
			@Override
			public OAHttpTaskParam run() {
				
				return getReportData();
			}

			@Override
			protected void onPostExecute(Object result) {
				// the shown list changes on the main thread, where its adapter is told of it
				if (((OAHttpTaskParam) result).code == OnOAHttpTaskListener.STATE_SUCCEED) {
					showReportData();
				}
				super.onPostExecute(result);
			}
		}.setOnOAHttpTaskListener(listener).exec();
	}
	
	/**
	 * 获取年
	 */
	public int getYear() {
		return mYear;
	}
	
	/**
	 * 设置所在年
	 */
	public void setYear(int year) {
		mYear = year;
	}
	
	public Date getBeginDate(){
		
		return DateUtil.formatShortDate(String.valueOf(mYear)+"-01-01");
	}
	
	public Date getEndDate(){
		
		return DateUtil.formatShortDate(String.valueOf(mYear)+"-12-31");
	}
	
	public abstract OAHttpTaskParam getReportData();

	/**
	 * Puts the report getReportData fetched into the shown list; runs on the main thread.
	 */
	protected abstract void showReportData();
	
	/**
	 * 获取列表项数量
	 * @return
	 */
	public abstract int getCount();
	
	/**
	 * 获取列表项数据
	 * @param position
	 * @return
	 */
	public abstract Object getData(int position);
	
	/**
	 * 清空数据
	 */
	public abstract void clearData();
	
	/**
	 * 获取列表项左边名称
	 * @param position
	 * @return
	 */
	public abstract String getKey(int position);
	
	/**
	 * 获取列表项右边数据
	 * @param position
	 * @return
	 */
	public abstract String getValue(int position);
	
	/**
	 * 获取总数
	 * @param value
	 * @return
	 */
	protected String getTotal(float value){
		
		// Rounds to two places and drops a zero fraction: 2.0 gives "2", 1.456 gives "1.46", 1.5
		// stays "1.5".
		BigDecimal bDecimal = new BigDecimal(value);
		float num = bDecimal.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
		String ret = String.valueOf(num);
		
		int index = ret.indexOf(".");
		// The pre-increment moves index past the dot, so the substring is the fraction digits
		// only.
		if(index != -1 && ret.length() > ++index){
			String continu = ret.substring(index);
			int v= Integer.valueOf(continu).intValue();
			if(v == 0){
				return String.valueOf((int)num);
			}
		}
		return ret;
	}
}
