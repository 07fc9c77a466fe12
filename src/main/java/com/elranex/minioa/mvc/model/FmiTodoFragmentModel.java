package com.elranex.minioa.mvc.model;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseIntArray;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.FmiWeekTodoData;
import com.elranex.minioa.fragment.BaseCalendarFragment;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.model.CalenderItemInfo;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FmiTodoFragmentModel extends BaseModel {
	private Calendar mCalStartDate = Calendar.getInstance();
	private List<Date> mDates;
	
	/**
	 * Defaults to the logged-in user's uid; setUid replaces it before a load.
	 */
	private int mUid = getUsersInfoUtil().getUserInfo().uid;
	private int mFmiTid = 0;
	
	private List<FmiWeekTodoData.FmiWeekTodoDataItem> mDataList = new ArrayList<FmiWeekTodoData.FmiWeekTodoDataItem>();
	private List<Integer> colorList;

	private SparseIntArray mSetColorList = new SparseIntArray();
	
	public FmiTodoFragmentModel(Context ctx) {
		super(ctx);
		
		mDates = new ArrayList<Date>();
		
		initColor();
	}
	
	private void initColor() {
		colorList = new ArrayList<Integer>();
		colorList.add(Color.rgb(53, 194, 209));
		colorList.add(Color.rgb(245, 199, 0));
		colorList.add(Color.rgb(255, 140, 157));
		colorList.add(Color.rgb(118, 174, 175));
		colorList.add(Color.rgb(42, 109, 130));
		colorList.add(Color.rgb(64,89,128));
		colorList.add(Color.rgb(149,165,124));
		colorList.add(Color.rgb(191,134,134));
	}
	
	public void setCalendar(Calendar cal) {
		mCalStartDate = cal;
		mDates = getDates();
	}
	
	public Calendar getCalendar() {
		return mCalStartDate;
	}
	
	public boolean getIsToday(int index) {
		// An index past the week returns false instead of throwing.
		if(index >= mDates.size()) {
			return false;
		}
		
		Date cur = Calendar.getInstance().getTime();
		Date date = mDates.get(index);
		
		return DateUtil.differenceDates(cur, date, true) == 0;
	}
	
	public void setDataList(List<FmiWeekTodoData.FmiWeekTodoDataItem> dataList) {
		mDataList = dataList;
		
		mSetColorList.clear();
	}
	
	public void setUid(int uid) {
		mUid = uid;
	}
	
	public void setFmiTid(int fmiTid) {
		mFmiTid = fmiTid;
	}
	
	/**
	 * Builds the seven dates from Monday to Sunday of the week containing the start date. With
	 * DAY_OF_WEEK Sunday = 1, a Wednesday (4) moves back 2 days. A Sunday (1) moves back 6 days
	 * to the Monday of its week.
	 */
	private List<Date> getDates() {
		Calendar calendar = (Calendar)mCalStartDate.clone();
		calendar.add(Calendar.DATE, DateUtil.daysToMonday(calendar));
		List<Date> items = new ArrayList<Date>();
		for (int i = 0; i < 7; i++, calendar.add(Calendar.DATE, 1)) {
			Date date = calendar.getTime();
			items.add(date);
		}
		return items;
	}
	
	public Date getStartDate() {
		// Throws while no week is set; loadData checks the size before this is reached.
		return mDates.get(0);
	}
	
	public Date getEndDate() {
		return mDates.get(mDates.size() - 1);
	}
	
	public String getDay(int index) {
		if(index >= mDates.size()) {
			return "";
		}
		
		Date date = mDates.get(index);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
	}
	
	public String getContent(int groupPosition, int childPosition, int i) {
		List<FmiWeekTodoData.FmiWeekTodoDataItem.DayList> dayList = mDataList.get(groupPosition).daylist;
		if(childPosition >= dayList.size()) {
			return "";
		}
		FmiWeekTodoData.FmiWeekTodoDataItem.DayList day = dayList.get(childPosition);
		List<CalenderItemBaseInfo> items = day.todolist.get(0).calenderItemBaseInfoList;
		if(i >= items.size()) {
			return "";
		}
		CalenderItemBaseInfo info = items.get(i);
		if(info.id == 0) {
			return "";
		}
		
		return "√";
	}
	
	public String getTodoContent(int groupPosition, int childPosition) {
		List<CalenderItemBaseInfo> alltodolist = mDataList.get(groupPosition).alltodolist;
		if(childPosition >= alltodolist.size()) {
			return "";
		}
		
		return alltodolist.get(childPosition).content;
	}
	
	public String getName(int groupPosition) {
		return mDataList.get(groupPosition).truename;
	}
	
	public int getUId(int groupPosition) {
		return mDataList.get(groupPosition).userid;
	}
	
	public String getAvatar(int groupPosition) {
		return mDataList.get(groupPosition).userphoto;
	}
	
	public int getBGColor(int groupPosition, int childPosition, int index) {
		String content = getContent(groupPosition, childPosition, index);
		if(StringUtils.IsNullOrEmpty(content)) {
			return Color.WHITE;
		}
		int i = (groupPosition + childPosition) % 2;
		// A filled cell takes the color at position index from BaseCalendarFragment's shared list,
		// so index must be below that list's size.
		return BaseCalendarFragment.getColorList().get(index);
	}
	
	public int getDateTextColor(int position) {
		if(getIsToday(position)) {
			return Color.parseColor("#ffffff");
		}
		Calendar cal = Calendar.getInstance();
		// The week's month is taken from index 3, the Thursday. In a week that spans two months,
		// days outside the Thursday's month are grey and the rest black, while today is always
		// white.
		cal.setTime(mDates.get(3));
		int month = cal.get(Calendar.MONTH) + 1;
		cal.setTime(mDates.get(position));
		int mon = cal.get(Calendar.MONTH) + 1;
		if(month == mon) {
			return Color.parseColor("#000000");
		} else {
			return Color.parseColor("#AAAAAA");
		}
	}
	
	public int getGroupCount() {
		return mDataList == null ? 0 : mDataList.size();
	}
	
	public int getDateCount() {
		return mDates.size(); 
	}
	
	public Date getDate(int position) {
		if(position >= mDates.size()) {
			return null;
		}
		return mDates.get(position);
	}
	
	public int getChildCount(int groupPosition, int childPosition) {
		List<FmiWeekTodoData.FmiWeekTodoDataItem.DayList> dayList = mDataList.get(groupPosition).daylist;
		List<CalenderItemInfo> todolist = dayList.get(childPosition).todolist;
		List<CalenderItemBaseInfo> items = todolist.get(0).calenderItemBaseInfoList;
		
		int count = 0;
		// Counts only items with a positive id; empty slots with id 0 are skipped.
		for(CalenderItemBaseInfo item : items) {
			if(item.id > 0) {
				count++;
			}
		}
		
		return count;
	}
	
	public void setItemData(int groupPosition, int childPosition, CalenderItemInfo data) {
		mDataList.get(groupPosition).daylist.get(childPosition).todolist.clear();
		mDataList.get(groupPosition).daylist.get(childPosition).todolist.add(data);
	}
	public void setData(List<FmiWeekTodoData.FmiWeekTodoDataItem> todoData) {
		mDataList = todoData;
	}
	
	public void loadData(OnOAHttpTaskListener listener) {
		// With no week set there are no dates to send, so no request is made and the listener is
		// not called.
		if(mDates.size() == 0) {
			return;
		}
		
		new OAHttpTask(){
            @Override
            public OAHttpTaskParam run() {  
            	RequestParams requestParams = new RequestParams();
            	requestParams.add("fmitid", mFmiTid);
            	requestParams.add("uid", mUid);
            	// The range sent is the Monday and Sunday of the current week, as short date
            	// strings.
            	requestParams.add("begindate", DateUtil.toShortDateString(getStartDate()));
            	requestParams.add("enddate", DateUtil.toShortDateString(getEndDate()));
            	
				String results = MiniOAAPI.startRequestString("fmitodo/getfmiteamweektodo", requestParams);
				if(StringUtils.IsNullOrEmpty(results)) {
					// An empty response becomes an error result with a fixed message.
					return getErrOAHttpTaskParam("获取数据失败");
				}
				
				FmiWeekTodoData param = JSON.parseObject(results, FmiWeekTodoData.class);
				// checkNetJSON decides success; only then is the data list replaced and the list
				// handed to the listener as obj.
				OAHttpTaskParam param2 = checkNetJSON(param);
				if(param2.code == OnOAHttpTaskListener.STATE_SUCCEED) {
					mDataList = param.list;
					param2.obj = param.list;
				}
				
                return param2;
            }
	    }.setOnOAHttpTaskListener(listener).exec();	 
	}
}
