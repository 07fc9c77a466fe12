/*
 * Shows one day's plans or schedules in a ViewPager with 1000 pages served by three recycled
 * PlanListLinearLayout views, so the user can swipe from day to day. The owner can also add, edit,
 * delete, repeat, set yearly reminders on and share the items. Intent extras set the uid, the
 * type, the owner flag and the starting date. currentPosition modulo 3 picks the view that holds
 * the day on screen, and index picks the row last tapped. Edits go out through
 * startActivityForResult and come back in onActivityResult. Server calls run off the main thread
 * and report back to it, and each change sets isChange so that finish returns the shown day's list
 * to the caller.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Schedule;
import com.elranex.minioa.entity.User;
import com.elranex.minioa.interfaces.CancelShareSchedule;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.PlanListLinearLayout;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.ScheduleMonthViewLayout.ScheduleMonthViewLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PlanListActivity  extends BaseActivity{
	/**
	 * Used both as the action code passed to requestNet and as the message what, which PlanHandler
	 * matches as case 1.
	 */
	private final static int PLAN_DELETE=1;
	private TextView titleTextView=null;
    private LayoutInflater mflater = null;
    private PlanHandler handler = null;
    private LinearLayout menuLayout = null;
	ScheduleMonthViewLayout monthViewLayout,preMonthViewLayout,nextMonthViewLayout;
	int positon;
	private ImageView view_head_img=null;
	private ImageView view_head_edit=null;
	
	/**
	 * "plan" selects the plan editor and plan delete call; any other value takes the schedule
	 * path.
	 */
	private String type="plan";
	private boolean isMySelf =false;
	private int uid=-1;
	/**
	 * Parses the incoming "date" extra and formats the title after each swipe, so the extra must
	 * be in this pattern or currentDate is not set.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",java.util.Locale.CHINESE);
	/**
	 * Hyphenated form of a schedule's start date, sent to the plan editor.
	 */
	private SimpleDateFormat sdf_from = new SimpleDateFormat("yyyy-MM-dd",java.util.Locale.CHINESE);
	/**
	 * Row of the current page's dataSource last clicked. The edit, delete, loop and share actions
	 * all read it through the current page.
	 */
	private int index=0;//List的view下标
	private boolean isChange=false;//如果plans有更新，则为true
	
	//采用viewpage实现计划日程表平滑切换
	private ViewPager viewPager=null;
	private ViewPagerAdapter viewPagerAdapter=null;
	private List<PlanListLinearLayout>viewPageList=null;
	/**
	 * The pager is given 1000 pages and starts at page 500, so the user can swipe about 500 days
	 * either way. Page p always shows view p % 3: pages 499, 500 and 501 use views 1, 2 and 0.
	 */
	private int pageSize = 1000;//viewpage的item个数
	private Date currentDate=null;
	private int currentPosition =500;
	private int viewPageSize = 3;
	private boolean isJishi=false;//目前是否是日程表
	boolean isTouchByUser = true;
	boolean isRun = false;
	String initForward = "";
	/**
	 * When false, dispatchTouchEvent swallows every touch on the activity.
	 */
	public boolean canTouch = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan);
		initSystemBar(findViewById(R.id.view_header_mainlayout));

		handler=new PlanHandler();
		
		mflater=getLayoutInflater();
		
		// uid is only passed back in the result of finish. isMySelf enables editing, and isJishi
		// is handed to each page view.
		uid=getIntent().getIntExtra("uid",-1);
		type=getIntent().getStringExtra("type");
		isMySelf=getIntent().getBooleanExtra("ismyself", false);
		isJishi=getIntent().getBooleanExtra("isJishi", false);
		String date=getIntent().getStringExtra("date");
 
		
		titleTextView=(TextView)findViewById(R.id.view_head_title);
		titleTextView.setText(date);
		
    	view_head_img =(ImageView)findViewById(R.id.view_head_img);
    	view_head_img.setVisibility(View.GONE);


        // If the date does not parse, the stack trace is printed and currentDate stays null.
        try {
            currentDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
		view_head_edit =(ImageView)findViewById(R.id.view_head_edit);
		
		viewPageList = new ArrayList<PlanListLinearLayout>();
		PlanListLinearLayout linearLayout_1 = new PlanListLinearLayout(this, isJishi);
		viewPageList.add(linearLayout_1);
		PlanListLinearLayout linearLayout_2 = new PlanListLinearLayout(this, isJishi);
		viewPageList.add(linearLayout_2);
		PlanListLinearLayout linearLayout_3 = new PlanListLinearLayout(this, isJishi);
		viewPageList.add(linearLayout_3);

		// Only the owner's own list gets the add button, the row menus and the cancel-share hook.
		// Otherwise the pages are display only.
		if(isMySelf){
			view_head_edit.setVisibility(View.VISIBLE);
			view_head_edit.setBackgroundResource(R.drawable.add);
			view_head_edit.setOnClickListener(new OnClickListenerBtn());

			linearLayout_1.listView.setOnItemClickListener(new ListViewOnItemClickListener());
			linearLayout_1.listView.setOnItemLongClickListener(new ListViewOnItemLongClickListener());
			linearLayout_1.setCancelShareSchedule(new OnCancelShareListener());
			linearLayout_2.listView.setOnItemClickListener(new ListViewOnItemClickListener());
			linearLayout_2.listView.setOnItemLongClickListener(new ListViewOnItemLongClickListener());
			linearLayout_2.setCancelShareSchedule(new OnCancelShareListener());
			linearLayout_3.listView.setOnItemClickListener(new ListViewOnItemClickListener());
			linearLayout_3.listView.setOnItemLongClickListener(new ListViewOnItemLongClickListener());
			linearLayout_3.setCancelShareSchedule(new OnCancelShareListener());
		}
		
		//装载数据
		PlanListLinearLayout curLinearLayout =viewPageList.get(currentPosition % viewPageSize);
		curLinearLayout.clearData();
		curLinearLayout.planDate = currentDate;
		curLinearLayout.loadData();
		// Page 0 has no page before it, so no previous day is loaded there.
		if(currentPosition>0){
			PlanListLinearLayout preLinearLayout =viewPageList.get((currentPosition-1) % viewPageSize);
			preLinearLayout.clearData();
			preLinearLayout.planDate = DateUtil.nextDay(currentDate,-1);
			preLinearLayout.loadData();
		}
		PlanListLinearLayout nextLinearLayout =viewPageList.get((currentPosition+1) % viewPageSize);
		nextLinearLayout.clearData();
		nextLinearLayout.planDate =DateUtil.nextDay(currentDate,1);
		nextLinearLayout.loadData();
		
		viewPager=(ViewPager)findViewById(R.id.planListViewPager);
		viewPager.addOnPageChangeListener(new MyOnPageChangeListener());
		viewPagerAdapter = new ViewPagerAdapter();
		viewPager.setAdapter(viewPagerAdapter);
		// The page change listener returns at once when the selected page equals currentPosition,
		// so this first selection does not shift the date.
		viewPager.setCurrentItem(currentPosition);
	}

	public void load(){
		preMonthViewLayout.bulid();
		nextMonthViewLayout.bulid();
		preMonthViewLayout.loadData();
		nextMonthViewLayout.loadData();
	}

	/**
	 * Opens the editor that fits the type. Both routes return through onActivityResult under their
	 * own request codes, which then update row index of the current page.
	 */
	private void editPlan(){
		Schedule schedule = viewPageList.get(currentPosition % viewPageSize).dataSource.get(index);
		
		if(type.equals("plan")){
			Intent intent = new Intent(this,PostActivity.class);
			// The parameter is a hand-built single-quoted JSON-like string; the user's texts go in
			// escaped, so a quote in them keeps its structure.
			intent.putExtra("parm", "{goActivity:'TodoActivityEdit',category:'5',mid:'"+ getUsersInfoUtil().getMember().mid +"',tid:'" + getUsersInfoUtil().getMember().tid + "',username:'" + StringUtils.escapeParmValue(getUsersInfoUtil().getUserInfo().username) + "',password:'" + StringUtils.escapeParmValue(getUsersInfoUtil().getUserInfo().password) +  "',content:'" + StringUtils.escapeParmValue(schedule.content) + "',sdate:'" + sdf_from.format(schedule.sdate) + "',duration:'" + schedule.duration + "',index:'" + index + "',sid:'" + schedule.id  + "'}" );  
			startActivityForResult(intent, Constants.REQUESTCODE_FOR_EDITPLAN_POST);
		}else{
			// ScheduleActivity gets a one-item list plus the row position. The result branch reads
			// item 0 and that position back to decide whether to replace or drop the row.
			List<Schedule> list = new ArrayList<Schedule>();
			list.add(schedule);
			Intent intent = new Intent(this,ScheduleActivity.class);
			intent.putExtra("position",index);
			intent.putParcelableArrayListExtra("schedulelist", (ArrayList<? extends Parcelable>) list);
			startActivityForResult(intent, Constants.REQUESTCODE_FOR_SCHEDULELIST_POST);
		}
	}
	
	/**
	 * The delete only starts after the user confirms in the dialog.
	 */
	private void delConfrim(){
		PopStyleDialog popStyleDialog = new PopStyleDialog(this);
		popStyleDialog.addItemView("确定删除",new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				requestNet(PLAN_DELETE);
			}
		});
		popStyleDialog.setTipTitle("删除后不能找回？");
		popStyleDialog.show();

	}
	private void loopDays(){
		Schedule schedule = viewPageList.get(currentPosition % viewPageSize).dataSource.get(index);
		int duration = schedule.duration;
		
		Intent intent = new Intent(PlanListActivity.this, LoopDaysActivity.class);
		// The picker shows the extra days beyond the first. A duration of 3 is shown as 2, and
		// onActivityResult adds the 1 back before saving.
		intent.putExtra("value", duration -1);
		intent.putExtra("title", schedule.content);
		startActivityForResult(intent, Constants.REQUEST_CODE_LOOPDAYS);
	}
	/**
	 * Toggles the item between type 2 and type 3. Type 2 becomes 3, and any other type becomes 2.
	 * It saves the change to "person/settype" on a task, and a null response is reported as no
	 * network.
	 */
	private void remindYear(final int pos){
		final Schedule item =viewPageList.get(currentPosition % viewPageSize).dataSource.get(pos);
		final int newType =item.type  == 2 ? 3:2;
		OAHttpTask task = new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				RequestParams requestParams = new RequestParams();
				requestParams.add("id", item.id);
				requestParams.add("type", newType);
				NetDataBaseEntity result = MiniOAAPI.startRequest("person/settype", requestParams, NetDataBaseEntity.class);
				if(result == null){
					return OAHttpTaskParam.CreateErrorParam("没有网络");
				}

				if(result.isSuc()){
					return new OAHttpTaskParam();
				}
				return OAHttpTaskParam.CreateErrorParam(result.error);
			}
		};
		task.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {
			@Override
			public void OnError(OAHttpTaskParam e) {
				UIHelper.ToastMessage(PlanListActivity.this,e.error);
			}
			@Override
			public void onSuccess(OAHttpTaskParam param) {
				UIHelper.ToastMessage(PlanListActivity.this,"设置成功");
				setIsChange();
				// The reload is asynchronous here, so the type set on the next line patches the
				// item taken when the change was confirmed until fresh data arrives.
				viewPageList.get(currentPosition % viewPageSize).loadData();
				item.type =newType;
			}
		});
		task.exec();
	}
	private Schedule getCurrentHandleItem(){
		return viewPageList.get(currentPosition % viewPageSize).dataSource.get(index);
	}
	
	/**
	 * Builds the row menu from the item's state. Items with a nonzero orgid can only be deleted.
	 * For schedules, type 3 items can span several days, one-day type 3 items can get a yearly
	 * reminder, type 2 items can drop it, and sharing needs a valid team.
	 */
	private void showEditPop(){
		final Schedule item =viewPageList.get(currentPosition % viewPageSize).dataSource.get(index);
		PopStyleDialog popStyleDialog =new PopStyleDialog(this);
		String tag =type.equals("plan") ? "计划":"日程";
		boolean sys =item.orgid  != 0;
		if(!sys){
			popStyleDialog.addItemView("编辑"+ tag,new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					editPlan();
				}
			});
		}
		popStyleDialog.addHighlightItemView("删除"+ tag, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delConfrim();
			}
		});
		
		if(type.equals("schedule")){
			if(item.type == 3 && !sys){
				popStyleDialog.addItemView("连续多天",new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						loopDays();
					}
				});
			}
			
			if(item.type == 3  && item.duration <=1 &&  !sys ){
				popStyleDialog.addItemView("每年提醒",new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The type is checked again at click time to choose between the cancel and
						// set dialogs. Both dialogs end in remindYear, which toggles.
						if(item.type == 2 ){
							confirmCancelRemindYear(index);
						}else{
							confirmRemindYear(index);
						}
						
					}
				});
			}
			
			
			if(item.type  == 2  && !sys ){
				popStyleDialog.addItemView("取消每年提醒",new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(item.type == 2 ){
							confirmCancelRemindYear(index);
						}else{
							confirmRemindYear(index);
						}
						
					}
				});
			}
			
			if(!sys && FuncUtil.isVaildTeam()){
				popStyleDialog.addItemView("共享日程",v ->{
					onShareSchdule();
				});
			}
			
		}
		
		popStyleDialog.show();
	}
	
	/**
	 * The picked members come back in onActivityResult under REQUESTCODE_CHOOSESHAREREADBOOK as
	 * the "members" extra.
	 */
	private void onShareSchdule(){
		Intent intent =new Intent(getContext(), ChooseSearchUserActivity.class);
		intent.putExtra("title", "共享给...");
		startActivityForResult(intent, Constants.REQUESTCODE_CHOOSESHAREREADBOOK);
	}

	/**
	 * Shares the current row's schedule with the chosen members. For users 7 and 12 it sends uids
	 * "7,12" to "person/shareschdule". The id is read on the main thread before the pool runs, and
	 * a list of size 0 sends nothing.
	 */
	private void shareSchdule( final List<Member> l){
		if(ListUtils.getSize(l) == 0){
			return;
		}
		final int sid=getCurrentHandleItem().id;
		OAHttpTaskPool pool =new OAHttpTaskPool(){
			@Override
			public OAHttpTaskParam run() {
				ArrayList<Integer> list  =new ArrayList<Integer>();
				for (Member member : l) {
					list.add(member.uid);
				}
				String uids =StringUtils.joinInteger(",", list);

				RequestParams param =new RequestParams();
				param.add("id",sid);
				param.add("uids",uids);

				NetDataBaseEntity result = MiniOAAPI.startRequest("person/shareschdule", param, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(result);
			}
			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(getContext(),"正在共享...");
			}
			@Override
			protected void onPostExecute(Object t) {
				OAHttpTaskParam param =(OAHttpTaskParam) t;
				if(!param.isSuc()){
					UIHelper.ToastMessage(getContext(),param.error);
				}else{
					setIsChange();
					// All three pages are reloaded because a shared schedule can show on
					// neighbouring days.
					refreshAll();
					UIHelper.ToastMessage(getContext(),"共享成功");
				}
			}
		};
		pool.execPool();
	}
	
	/**
	 * Differs from confirmRemindYear only in its prompt; both call the toggling remindYear.
	 */
	private void confirmCancelRemindYear(final int index){
		PopStyleDialog popStyleDialog =new PopStyleDialog(this);
		popStyleDialog.addItemView("确定",new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				remindYear(index);
			}
		});
		popStyleDialog.setTipTitle("确定取消每年提醒？");
		popStyleDialog.show();
	}
	
	private void confirmRemindYear(final int index){
		PopStyleDialog popStyleDialog =new PopStyleDialog(this);
		popStyleDialog.addItemView("确定",new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				remindYear(index);
			}
		});
		popStyleDialog.setTipTitle("确定设置每年提醒？");
		popStyleDialog.show();
	}
	/**
	 * Reloads every view, including the two neighbour days.
	 */
	private void refreshAll(){
		for(int i=0;i< viewPageList.size();i++){
			viewPageList.get(i).loadData();
		}
	}
	private void refresh(){
		viewPageList.get(currentPosition % viewPageSize).loadData();
	}
	/**
	 * Saves a new day count for the current row's schedule. The id is captured now, so a later
	 * change of index does not affect the request.
	 */
	private void setDuration(final int days){

		final int id = viewPageList.get(currentPosition % viewPageSize).dataSource.get(index).id;

		OAHttpTask task = new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				RequestParams requestParams = new RequestParams();
				requestParams.add("id", id);
				requestParams.add("days", days);
				NetDataBaseEntity result = MiniOAAPI.startRequest("person/setduration", requestParams, NetDataBaseEntity.class);
				if(result == null){
					return OAHttpTaskParam.CreateErrorParam("没有网络");
				}

				if(result.isSuc()){
					return new OAHttpTaskParam();
				}

				return OAHttpTaskParam.CreateErrorParam(result.error);
			}
		};
		task.setOnOAHttpTaskListener(new OnOAHttpTaskListener(){
			@Override
			public void OnStart() {
				UIHelper.ToastMessage(PlanListActivity.this,"正在保存...");
			}

			@Override
			public void OnError(OAHttpTaskParam e) {
				UIHelper.ToastMessage(PlanListActivity.this,e.error);
			}
			@Override
			public void onSuccess(OAHttpTaskParam param) {
				UIHelper.ToastMessage(PlanListActivity.this,"保存成功");
				// A longer or shorter span changes what the neighbour days show, so all three
				// pages reload.
				refreshAll();
			}

		}).exec();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data)
	{
		// A cancelled child activity leaves the list untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		PlanListLinearLayout curLinearLayout =viewPageList.get(currentPosition % viewPageSize);

		if(requestCode == Constants.REQUEST_CODE_LOOPDAYS){
			setIsChange();
			// The picker's value counts the extra days, so 1 is added. A returned 2 saves a
			// duration of 3.
			setDuration(data.getIntExtra("value",0) + 1);
		}else if(requestCode ==Constants.REQUESTCODE_FOR_EDITPLAN_POST ){
			String returnValue= data.getStringExtra("return");
				JSON json = Serializer.DeserializeObject(returnValue);
				Schedule schedule = new Schedule(json);
				// The edited plan replaces its row when differenceDates returns 0 or more against
				// the shown day. Otherwise the row is removed locally.
				long x=DateUtil.differenceDates(schedule.sdate, currentDate,false);
				if( x>=0){
					curLinearLayout.dataSource.set(index,schedule);
					curLinearLayout.adapter.notifyDataSetChanged();
				}else{//过期计划在自动删除
					deletePlan();
				}
				setIsChange();
		}else if(requestCode ==Constants.REQUESTCODE_FOR_PLAN_POST){
			String returnValue= data.getStringExtra("return");
			JSON json = Serializer.DeserializeObject(returnValue);
			Schedule schedule = new Schedule(json);
			long x=DateUtil.differenceDates(schedule.sdate, currentDate,false);
			// A new plan is added to the shown day only when the same date test passes, and the
			// empty-list text is hidden.
			if( x>=0){
				setIsChange();
				curLinearLayout.dataSource.add(schedule);
				curLinearLayout.textView.setVisibility(View.GONE);
				curLinearLayout.adapter.notifyDataSetChanged();
			}
		}else if(requestCode ==Constants.REQUESTCODE_FOR_SCHEDULELIST_POST){
			ArrayList<Schedule> schedulelist = data.getParcelableArrayListExtra("schedulelist");
			Schedule schedule = schedulelist.get(0);//获取返回的日程
			int pos = data.getIntExtra("position",-1);//获取当前修改下标
			// xdate counts the shown day as day 1 of the schedule, and a duration of 0 counts as
			// 1. With a duration of 3, differences 0 to 2 give xdate 1 to 3 and keep the row,
			// while 3 gives xdate 4 and removes it.
			int xdate = DateUtil.differenceDates(schedule.sdate, currentDate,false) +1;
			int duration =schedule.duration==0?1:schedule.duration;
			// pos is -1 when the result carries no position, as after an add, in which case the
			// schedule is only appended if it covers the shown day.
			if(pos!=-1){
				if(xdate>=1 && xdate <= duration){
					curLinearLayout.dataSource.set(pos,schedule);
				}else{//过期计划则删除
					curLinearLayout.deletePlan(pos);
				}
				setIsChange();
			}else{
				if(xdate>=1 && xdate <= duration){//有效计划
					curLinearLayout.dataSource.add(schedule);
					setIsChange();
				}
			}
			curLinearLayout.adapter.notifyDataSetChanged();
		}else if(requestCode ==Constants.REQUESTCODE_CHOOSESHAREREADBOOK){
			List<Member> members=(ArrayList<Member>)data.getSerializableExtra("members");
			shareSchdule(members);
		}
	}

	/**
	 * Makes finish return the current list to the caller.
	 */
	private void setIsChange(){
		isChange=true;
	}
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back goes through finish so that the result is set before the activity closes.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

	@Override
	public void finish() {
		// The returned list is the day on screen at exit, which after a swipe is not the day
		// opened. Any swipe sets isChange, so a result is always sent after one.
		if (isChange) {
			PlanListLinearLayout prevLinearLayout = viewPageList.get(currentPosition % viewPageSize);
			Intent intent =new Intent();
			intent.putExtra("uid",uid);
			intent.putParcelableArrayListExtra("planlist",(ArrayList<? extends Parcelable>) prevLinearLayout.dataSource);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		if(canTouch){
			return super.dispatchTouchEvent(ev);
		}else{
			return true;
		}
	}

	
	/**
	 * This runs on the main thread. It receives the delete result posted by requestNet. A null
	 * object means the server call failed and the row is kept.
	 */
	public class PlanHandler extends Handler{
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
			case 1:
				Schedule deleted = (Schedule)msg.obj;
				if(deleted == null){
					UIHelper.ToastMessage(PlanListActivity.this,"刪除失敗");// 后台删除失败--->前台仍显示
				}else{
					// The row removed is the schedule that was deleted, looked up again in the
					// layouts, so a change of page or index meanwhile does not matter.
					for (PlanListLinearLayout layout : viewPageList) {
						int pos = layout.dataSource.indexOf(deleted);
						if (pos >= 0) {
							layout.deletePlan(pos);
						}
					}
					setIsChange();
				}
				break;
			}

	    }

	}


	/**
	 * Removes the current row from the list only; no server call is made.
	 */
	private void deletePlan(){
		viewPageList.get(currentPosition % viewPageSize).deletePlan(index);
	}



	private void requestNet(final int action){
		// The schedule is read from the view list on the UI thread, using currentPosition and
		// index as they are when the delete is confirmed.
		final Schedule schedule = getCurrentHandleItem();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// For plans, a successful server delete also removes the locally stored rows for
				// that id. Schedules are only deleted on the server.
				if(action == PLAN_DELETE){
					JSON json = null;
					if(type.equals("plan")){
						json = MiniOAAPI.Plan_Delete(schedule.id);
						if(json != null){
							//删除成功,table 数据库也删除
							DbHelper.deleteSchedulesByID(PlanListActivity.this, schedule.id);
						}
					}else{
						json = MiniOAAPI.Schedule_Delete(schedule.id);
					}
					// The result is posted to PlanHandler so the list is changed on the main
					// thread. A null obj marks a failed call.
					Message msg = handler.obtainMessage(PLAN_DELETE);
					msg.obj = json == null ? null : schedule;
					msg.sendToTarget();
				}
			}
		}).start();
	}
	
    /**
     * Returns false, so touches are never consumed and reach the view as usual.
     */
    class ListViewOnTochListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent arg1) {
			return false;
		}
    	
    }
    /**
     * Opens the add screen. For a schedule, the date is the visible title, which tracks swipes,
     * and it falls back to the original "date" extra when the title is hidden.
     */
    class OnClickListenerBtn implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if(type.equals("plan")){
				Intent intent = new Intent(PlanListActivity.this, PostActivity.class);  
				intent.putExtra("parm", "{goActivity:'TodoActivity',category:'5',mid:'"+ getUsersInfoUtil().getMember().mid +"',tid:'"+getUsersInfoUtil().getMember().tid+"',username:'" + StringUtils.escapeParmValue(getUsersInfoUtil().getUserInfo().username) + "',password:'" + StringUtils.escapeParmValue(getUsersInfoUtil().getUserInfo().password) +  "'}" );
				startActivityForResult(intent, Constants.REQUESTCODE_FOR_PLAN_POST);
			}else{
				Intent intent =new Intent(PlanListActivity.this,ScheduleActivity.class);
				String date = titleTextView.getVisibility() == View.VISIBLE?titleTextView.getText().toString():getIntent().getStringExtra("date");
				intent.putExtra("date",date);
				startActivityForResult(intent, Constants.REQUESTCODE_FOR_SCHEDULELIST_POST);
			}
		}
    	
    }
    /**
     * Records the tapped row in index before opening the menu, since every menu action reads
     * index.
     */
    class ListViewOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			index=position;
			showEditPop();
		}
    	
    }
    /**
     * Serves 1000 pages with the three views in viewPageList. destroyItem does nothing, so the
     * views stay attached and instantiateItem moves each one to its new page.
     */
    class ViewPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
		}
        @Override
        public int getCount() {
            return pageSize;
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            LinearLayout view = viewPageList.get(arg1 % viewPageSize);
            if (view == null) {
                return new LinearLayout(PlanListActivity.this);
            }

            // A view that serves every third page may still be attached, so it is detached before
            // it is added again.
            if (view.getParent() != null)
            {
                ((ViewPager) arg0).removeView(view);
            }
            ((ViewPager) arg0).addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself as the page key, so identity matching is
            // enough.
            return arg0 == arg1;
        }
    }
	class ListViewOnItemLongClickListener implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			// Same as a tap, but returning true consumes the long press so no click follows.
			index=position;
			showEditPop();
			return true;
		}
		
	}
	/**
	 * Shows the pager, the title and the header image.
	 */
	class OnClickListenerSwitch implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			viewPager.setVisibility(View.VISIBLE);
			titleTextView.setVisibility(View.VISIBLE);
			view_head_img.setVisibility(View.VISIBLE);
		}
		
	}

    /**
     * Keeps currentDate, currentPosition and the title in step with the pager, and preloads the
     * view the next swipe in the same direction will show.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        Calendar cal;

        @Override
        public void onPageSelected(int position) {
            if (position == currentPosition)
                return;
            // The page difference is the day offset. Moving from page 500 to 501 advances
            // currentDate by one day.
            int nextDay = position - currentPosition;
            currentDate = DateUtil.nextDay(currentDate, nextDay);

            // Moving back from 500 to 499 reloads page 498's view, view 0, which held the next
            // day, with the day before. Page 0 has no earlier page.
            if (currentPosition > position && position != 0) {
                PlanListLinearLayout preLinearLayout = viewPageList.get((position - 1) % viewPageSize);
                preLinearLayout.clearData();
                preLinearLayout.planDate = DateUtil.nextDay(currentDate, -1);
                preLinearLayout.loadData();
            } else if (currentPosition < position && position != pageSize - 1) {
                // Moving forward from 500 to 501 reloads page 502's view, view 1, which held the
                // previous day, with the day after. The last page has no later page.
                PlanListLinearLayout nextLinearLayout = viewPageList.get((position + 1) % viewPageSize);
                nextLinearLayout.clearData();
                nextLinearLayout.planDate = DateUtil.nextDay(currentDate, 1);
                nextLinearLayout.loadData();
            }
            currentPosition = position;
            titleTextView.setText(sdf.format(currentDate));
            setIsChange();

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
    }
	/**
	 * Each page view gets its own instance. cancel stores the schedule id and user in fields, and
	 * the dialog button reads them when pressed, so a second cancel before confirming replaces the
	 * pending pair.
	 */
	class OnCancelShareListener implements CancelShareSchedule{
		User user;
		int sid;
		@Override
		public void cancel(final int sid, final User user) {
			this.sid =sid;
			this.user = user;
			confirm();
		}
		
		public OnCancelShareListener(){
		}
		public void confirm(){
			PopStyleDialog popStyleDialog = new PopStyleDialog(getContext());
			popStyleDialog.addItemView("确定取消", v ->{
				cancelShare();
			});
			popStyleDialog.setTipTitle("确定取消该日程与[" + user.truename +"]的共享？");
			popStyleDialog.show();
		}
		
		/**
		 * Calls the share endpoint with type 1 and the single uid to remove this user's share,
		 * then reloads all pages on success.
		 */
		private void cancelShare(){
			OAHttpTaskPool pool  = new OAHttpTaskPool() {
				@Override
				public OAHttpTaskParam run() {
					String uids = String.valueOf(user.uid); 

					RequestParams param =new RequestParams();
					param.add("id",sid);
					param.add("uids",uids);
					param.add("type", 1);

					NetDataBaseEntity result = MiniOAAPI.startRequest("person/shareschdule", param, NetDataBaseEntity.class);
					return OAHttpTaskParam.get(result);
				}
				@Override
				protected void onPreExecute() {
					UIHelper.ToastMessage(getContext(),"正在取消...");
				}
				@Override
				protected void onPostExecute(Object t) {
					OAHttpTaskParam param =(OAHttpTaskParam) t;
					if(!param.isSuc()){
						UIHelper.ToastMessage(getContext(),param.error);
					}else{
						setIsChange();
						refreshAll();
						UIHelper.ToastMessage(getContext(),"取消成功");
					}
				}
			};
			pool.execPool();
		}
	}

}
