package com.elranex.minioa.ui.life;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.FmiToDoListEntity;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.fragment.BaseCalendarFragment;
import com.elranex.minioa.fragment.LifeCalendarFragment;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * @类别 人生
 */
public class LifeCalendarActivity extends BaseActivity2{
	/**
	 * Pager index handed to LifeCalendarFragment.newInstance; OnCalendarChangedLis updates it so
	 * that reloads reopen the page last shown.
	 */
	private int currentIndex = 1;
	/**
	 * Upper bound on the text rows read from a day panel in getHaveDataCount, counted from child 1
	 * onward.
	 */
	private int MAX_FINISHEDCOUNT = 4;

	private Context mContext;
	private LifeCalendarFragment mFmiTodoCalendarFragment;
	private Calendar mCalendar ;
	private int mUid ;

	/**
	 * Request codes that onActivityResult uses to tell a finished create screen from a finished
	 * list screen.
	 */
	private int CODE_CREATE = 200;
	private int CODE_LIST = 201;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData runs before initView so mCalendar is set when it reaches setTitle, and
		// loadCalendar runs last, once the content view holding fragment_calendar exists.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todo);

		getIntentData();
		initData();
		initView();
		loadCalendar(currentIndex);
	}

	private void getIntentData() {
		// Falls back to 0 when the launching intent has no "uid" extra.
		mUid = getIntent().getIntExtra("uid",0);
	}

	private void initData() {
		mContext = this;
		mCalendar = Calendar.getInstance();
		mCalendar.add(Calendar.MONTH, 0);
	}

	private void initView() {
		setTitle(mCalendar);
		LinearLayout todoTipLayout = (LinearLayout)findView(R.id.todotiplayout);
		todoTipLayout.setVisibility(View.GONE);

	}

	private void setTitle(Calendar calendar) {
		setTitleText("每年有纪念");
	}


	/**
	 * 加载日历视图
	 */
	private void loadCalendar(int position) {

		// Removes the old fragment and adds a new one in the same transaction, so a reload
		// replaces the calendar instead of stacking a second one. The listeners are attached again
		// because each new instance starts without them. commitAllowingStateLoss avoids an
		// exception when this runs after the state has been saved.
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		hideFragment(fragmentTransaction);
		mFmiTodoCalendarFragment = LifeCalendarFragment.newInstance(position);
		mFmiTodoCalendarFragment.setOnCalendarChangedListener(new OnCalendarChangedLis());
		mFmiTodoCalendarFragment.setOnClickDetailOfDayListener(new OnClickDetailOfDayLis());
		mFmiTodoCalendarFragment.setOnClickNothingOfDayListener(new OnClickNothingOfDayLis());
		fragmentTransaction.add(R.id.fragment_calendar, mFmiTodoCalendarFragment).commitAllowingStateLoss();
	}


	/**
	 * 隐藏activity中的fragment
	 *
	 * @param fragmentTransaction transaction控制器
	 */
	private void hideFragment(FragmentTransaction fragmentTransaction) {
		// Null on the first load, so there is nothing to remove yet.
		if (mFmiTodoCalendarFragment != null) {
			fragmentTransaction.hide(mFmiTodoCalendarFragment);
			fragmentTransaction.remove(mFmiTodoCalendarFragment);
		}
	}

	/**
	 * 日历上日程点击事件
	 */
	private class OnClickDetailOfDayLis implements BaseCalendarFragment.OnClickDetailOfDayListener{

		@Override
		public void onClickDetailOfDay(final View v, final int position, final Date date, List<CalenderItemBaseInfo> itemlist, int index) {

			Calendar calendar = Calendar.getInstance();
			// Only the year of the tapped date is passed on; the day, month, item list and index
			// are not used.
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);

			Intent intent;
			intent = new Intent(LifeCalendarActivity.this,LifeListActivity.class);
			intent.putExtra("year",year);

			startActivityForResult(intent,CODE_LIST);
		}
	}

	/**
	 * 日历上无日程点击事件
	 */
	private class OnClickNothingOfDayLis implements BaseCalendarFragment.OnClickNothingOfDayListener{

		@Override
		public void onClickNothingOfDay(final View v, final int position, final Date date, int index) {

			getHaveDataCount(v);

			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int year = calendar.get(Calendar.YEAR);

			Intent intent;
			intent = new Intent(LifeCalendarActivity.this,LifeScheduleActivity.class);
			// The "date" extra carries the year as an int, not a Date.
			intent.putExtra("date",year);

			startActivityForResult(intent,CODE_CREATE);
		}
	}

	/**
	 * @param v 日期面板
	 * @return 返回该日期下内容数量
	 */
	private int getHaveDataCount(final View v) {

		// Expects v to be a LinearLayout whose child 0 is the day label and whose children 1
		// through MAX_FINISHEDCOUNT are TextViews whenever there is more than one child. It counts
		// the leading non-empty rows and stops at the first empty one: with rows 1 and 2 filled
		// and row 3 empty, the result is 2.
		LinearLayout ll = (LinearLayout)v;
		int childCount = ll.getChildCount();
		if(childCount == 1)
			return 0;

		int todoCount = 0;
		for(int i = 1;i <= MAX_FINISHEDCOUNT; i ++){
			TextView tv = (TextView)ll.getChildAt(i);
			if(StringUtils.IsNullOrEmpty(tv.getText().toString()))
				break;
			todoCount ++;
		}

		return todoCount;
	}

	/**
	 * 监听日历改变事件
	 */
	private class OnCalendarChangedLis implements BaseCalendarFragment.OnCalendarChangedListener{
		/**
		 * @param index   当前滑动的配置项／pager
		 * @param calendar 标识当前日历的Calendar
		 */
		@Override
		public void onCalendarChanged(int index,Calendar calendar) {
			// Stored so that a later loadCalendar(currentIndex) reopens this page.
			mCalendar = calendar;
			currentIndex = index;
			setTitle(calendar);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child screen triggers no reload.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (CODE_CREATE == requestCode) {
			loadCalendar(currentIndex);
		}else if(CODE_LIST == requestCode){
			// For a list result with RESULT_OK, data must be non-null.
			boolean change = data.getBooleanExtra("change",false);
			if(change){
				loadCalendar(currentIndex);
			}
		}
	}

	/**
	 * 添加待办列表
	 *
	 * */
	private void loadTodoData(){
		OAHttpTask  oaHttpTask = new OAHttpTask(){
			@Override
			protected void start(){

			}
			@Override
			public OAHttpTaskParam run(){
				String result = null;
				RequestParams param = new RequestParams();
				// Sends a fixed count of 4 as a request parameter.
				param.add("count", 4);
				result = MiniOAAPI.startRequestString("fmitodo/getalltodolist", param);
				OAHttpTaskParam oaHttpTaskParam = new OAHttpTaskParam();
				// A null or empty response becomes STATE_ERROR with a network-error message, and a
				// JSON parse failure becomes STATE_ERROR with a data-error message.
				if(StringUtils.IsNullOrEmpty(result)){
					oaHttpTaskParam.code = OnOAHttpTaskListener.STATE_ERROR;
					oaHttpTaskParam.error = "网络错误";
					return oaHttpTaskParam;
				}
				FmiToDoListEntity fmiToDoListEntity;
				try {
					fmiToDoListEntity = JSON.parseObject(result, FmiToDoListEntity.class);
				}catch (Exception e){
					oaHttpTaskParam.code = OnOAHttpTaskListener.STATE_ERROR;
					oaHttpTaskParam.error = "数据错误";
					return oaHttpTaskParam;
				}

				oaHttpTaskParam.obj = fmiToDoListEntity;
				return oaHttpTaskParam;
			}

			@Override
			protected void onPostExecute(Object obj) {
				// Error results are dropped without any UI change, so only a parsed entity gets
				// rendered.
				OAHttpTaskParam oaHttpTaskParam = (OAHttpTaskParam)obj;
				if(oaHttpTaskParam.code == OnOAHttpTaskListener.STATE_ERROR)
					return;
				FmiToDoListEntity fmiToDoListEntity = (FmiToDoListEntity)oaHttpTaskParam.obj;
				addTodoTipList(fmiToDoListEntity);
			}
		};
		oaHttpTask.exec();
	}

	private void addTodoTipList(FmiToDoListEntity entity){
		LinearLayout todoTipLayout = (LinearLayout)findView(R.id.todotiplayout);
		// Clearing first keeps repeated loads from duplicating rows, and an empty list leaves the
		// layout empty.
		todoTipLayout.removeAllViews();
		if(entity.list.size() == 0)
			return;
		for(int i = 0;i < entity.list.size();i++){
			View convertView = createTipItem(i,entity.list.get(i));
			// Puts 3dp of padding on the left and bottom of each row.
			int paddind = DensityUtil.dip2px(this,3);
			convertView.setPadding(paddind,0,0,paddind);
			todoTipLayout.addView(convertView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		}

	}

	private View createTipItem(int index,FmiToDoListItem fmiToDoListItem) {
		LinearLayout itemlayout = new LinearLayout(LifeCalendarActivity.this);
		itemlayout.setOrientation(LinearLayout.HORIZONTAL);
		itemlayout.setGravity(Gravity.CENTER_VERTICAL);

		TextView colortv = new TextView(LifeCalendarActivity.this);
		// The swatch color is picked by row position from BaseCalendarFragment.getColorList, so
		// the index must fall within that list.
		colortv.setBackgroundColor(BaseCalendarFragment.getColorList().get(index));

		TextView contenttv = new TextView(LifeCalendarActivity.this);
		contenttv.setText(fmiToDoListItem.content);
		contenttv.setTextSize(12);
		contenttv.setPadding(DensityUtil.dip2px(this,2),0,0,0);
		contenttv.setGravity(Gravity.CENTER_VERTICAL);
		// The row is a 30x15dp color swatch followed by 18dp-tall, 12sp content text.
		itemlayout.addView(colortv,new LinearLayout.LayoutParams(DensityUtil.dip2px(this,30),DensityUtil.dip2px(this,15)));
		itemlayout.addView(contenttv,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,DensityUtil.dip2px(this,18)));
		return itemlayout;
	}
}
