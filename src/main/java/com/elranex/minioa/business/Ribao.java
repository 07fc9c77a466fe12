/*
 * Builds and drives a screen inflated from activity_ribao that shows team reports in two modes.
 * The classic mode pages through dates in a ViewPager that recycles three ReportListLinerlayout
 * views. The new-style mode is a single RibaoLinerlayout. The constructor inflates and wires every
 * widget, dialog, popup and the location listener, then starts the department and attention
 * fetches; loadData later picks the mode from ribaoType and loads it. Network work runs on plain
 * threads and posts results to RibaoHandler or GetNearReportDateHandler, which update state on the
 * main thread. dateList, currentPosition and each view's reportDate must stay in step, because a
 * date at position p is always shown by viewPageList.get(p % 3).
 */
package com.elranex.minioa.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Department;
import com.elranex.minioa.entity.LoginUser;
import com.elranex.minioa.entity.Schedule;
import com.elranex.minioa.entity.SignIn;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.Team;
import com.elranex.minioa.interfaces.IBDCallBack;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.PlanListActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.StatusList.ReportListLinerlayout;
import com.elranex.minioa.widget.StatusList.RibaoLinerlayout;
import com.elranex.minioa.widget.calendarnew.CalendarLayoutNew;
import com.elranex.minioa.widget.calendarnew.CalendarLinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

@SuppressLint("HandlerLeak")
public class Ribao {
	/**
	 * Style keys compared against ribaoType and stored per team through
	 * DbHelper.insertOrUpdateTeamRibaoStyle. Most branches test only for NewStyle, so any other
	 * value is treated as classic there.
	 */
	public static final String RIBAO_STYLE_CLASSIC="Classic";
	public static final String RIBAO_STYLE_NEWSTYLE="NewStyle";
	private ReportListLinerlayout statusListLinerlayoutOne;
	private ReportListLinerlayout statusListLinerlayoutTwo;
	private ReportListLinerlayout statusListLinerlayoutThree;
	/**
	 * Static, so it is shared by every instance; only getNearReportDateFromDB takes it, as a write
	 * lock around its database read.
	 */
	private static ReentrantReadWriteLock ribaoLock = new ReentrantReadWriteLock();
	private ImageView redLeftMenu;
	/**
	 * The only list used in new-style mode; refreshNewStyleByDepartId and setDefaultStyle set its
	 * departId before it loads.
	 */
	public RibaoLinerlayout ribaoLinerlayout;
	public FrameLayout ribaoFrameLayout;
	
	public TextView newText;
	public TextView attentionText;
	
	private Button classicBtn;
	private Button newBtn;
	private LayoutInflater myFlater = null;
	private LinearLayout layout = null;
	private TextView ribaoDateText = null;
	private TextView ribaoDepartText = null;
	private ImageView attentionImage = null;
	private ViewPager classicViewPager = null;
	private ViewPagerAdapter classicViewPagerAdapter = null;
	/**
	 * Always holds exactly three views, reused across all dates: position p uses entry p % 3, so
	 * positions 0, 3 and 6 share one view. GetNearReportDateHandler may swap two entries, but the
	 * size never changes.
	 */
	private List<ReportListLinerlayout> viewPageList = null;
	private Date currentDate = null;
	/**
	 * Index into dateList of the selected page; getIndex maps it to the view that currently shows
	 * it.
	 */
	private int currentPosition = 0;
	/**
	 * Day-precision format; formatting a Date and parsing it back drops the time of day, which is
	 * how loadDataClassic and gotoToday get today at midnight.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
	private LocationClient locClient = null;
	private IBDCallBack bdListener = null;
	private Dialog mDialog;
	private PopupWindow menuPopWind = null;
	private GridView menuGridView = null;
	private LinearLayout menuLayout = null;
	/**
	 * Parallel to menuTexts; OnGridItemClickListener maps positions 0, 1 and 2 to writeReport,
	 * writePlan and writeSign, so both arrays must keep this order.
	 */
	private int[] logoImages = new int[] {R.drawable.writereport,R.drawable.plan, R.drawable.signin};
	private String[] menuTexts = new String[] {"写日志", "计 划", "签 到"};
	private PopupWindow departPopWind = null;
	private GridView departGridView = null;
	private LinearLayout departMenuLayout = null;
	private DepartListViewAdapter departListViewAdapter = null;
	private List<Department> departDataSource = null;
	/**
	 * Position in departDataSource that the department grid highlights; 0 is the id -1 entry, and
	 * 1 is the id -2 entry whenever that entry exists.
	 */
	public int departIndex = 0;
	private Activity activity = null;
	private RibaoHandler handler = null;
	/**
	 * lat, lng and locationValue are written by BDListenerImp just before it requests Sign_In, and
	 * the background thread in requestNet reads them.
	 */
	private Double lat = 0.0;
	private Double lng = 0.0;
	private BDLocation locationValue;
	/**
	 * Set by writeSign and cleared by the first non-null location fix, so one press sends at most
	 * one check-in.
	 */
	private Boolean isSignIning = false;
	public Boolean isGoSignActivity=false;

	/**
	 * Message.what codes shared by requestNet and RibaoHandler; each code's message carries a
	 * different obj type.
	 */
	private static final int Sign_In = 0;
	private static final int Get_Department = 1;
	public static final int Get_Attention = 2;
	ImageView addImageView;
	boolean isOpenSeach = false;

	private GestureDetector detector;
	private CalendarLinearLayout calendarLinearLayout;

	public LinearLayout ribaoSearchLayout;
	/**
	 * Empty until setRibaoStyle runs. Until then, checks against NewStyle take the classic branch,
	 * while checks against Classic, as in handlerAfterGetDepartment, take the new-style branch.
	 */
	private String ribaoType = "";

	/**
	 * buildDepartment needs departDataSource and departListViewAdapter, which iniDepartView
	 * creates inside iniView, so iniView must run first. The screen starts hidden.
	 */
	public Ribao(Activity _activity) {
		
		activity = _activity;
		handler = new RibaoHandler();
		myFlater = LayoutInflater.from(_activity);
		layout = (LinearLayout) myFlater.inflate(R.layout.activity_ribao, null, false);
		layout.setVisibility(View.GONE);
		ribaoSearchLayout=(LinearLayout)layout.findViewById(R.id.ribaoSearchLayout);
		// MyGestureListener is set by a field initializer, so it is already non-null when the
		// constructor body runs.
		detector = new GestureDetector(_activity, MyGestureListener);
		iniView();
		buildDepartment();
	}

	/**
	 * Only creates and wires objects; no report data loads here. Loading starts in loadData or on
	 * a style switch.
	 */
	private void iniView() {
		
		iniSwitchStyleBtn();
		
		iniTopOperatBtn();
		iniRiBaoLayout();
		iniCalendarView();
		iniSlideTipPop();
		initLocation();
		iniMenuView();
		iniDepartView();
		iniOther();
	}

	private void iniSwitchStyleBtn(){
		
		classicBtn = (Button) layout.findViewById(R.id.classicBtn);
		newBtn=(Button) layout.findViewById(R.id.newBtn);
		classicBtn.setOnClickListener(new OnSwitchStyleListener(RIBAO_STYLE_CLASSIC));
		newBtn.setOnClickListener(new OnSwitchStyleListener(RIBAO_STYLE_NEWSTYLE));
				
	}

	
	/**
	 * In either style the selected button gets white text and the other gets black, with a
	 * matching pair of backgrounds. setWhtichShow then shows either the new-style frame or the
	 * classic pager.
	 */
	private void setRibaoStyle(String style){
		ribaoType=style;
		boolean isClassic=style.equals(RIBAO_STYLE_CLASSIC);
		classicBtn.setTextColor(isClassic?Color.parseColor("#FFFFFF"):Color.parseColor("#000000"));
		newBtn.setTextColor(isClassic?Color.parseColor("#000000"):Color.parseColor("#FFFFFF"));
		
		classicBtn.setBackgroundResource(isClassic?R.drawable.btn1:R.drawable.btn2);
		newBtn.setBackgroundResource(isClassic?R.drawable.btn4:R.drawable.btn3);
		setWhtichShow(style);
		
	}
	
	private void setAtentionImageState(int id){
	}
	
		
	
	/**
	 * A press on the button of the style already active opens department switching; a press on the
	 * other button switches style.
	 */
	class OnSwitchStyleListener implements View.OnClickListener{

		String style="";
		OnSwitchStyleListener(String _style){
			style=_style;
		}
		
		private void switchDepart(){
			if(style.equals(RIBAO_STYLE_CLASSIC)){
				switchDepartInClassic();
			}
			if(style.equals(RIBAO_STYLE_NEWSTYLE)){
				switchDepartInNewStyle();
			}
		}
		
		@Override
		public void onClick(View v) {
			// Debounce: goTime sets waitTime to 1000 and AsyncTaskTime counts it down in 100 ms
			// steps, so a second press within about a second is dropped.
			if(waitTime<=0){
				goTime();
				if(style.equals(ribaoType)){
					//点击两下 显示部门列表切换
					switchDepart();
				}else{
					//点击一下 切换日报风格
					switchStyle(style);	
				}
			}
		}
		
	}
	
	
	/**
	 * With departments, the popup opens. With only an attention list, it toggles between ids: a
	 * current -1 becomes -2 and any other value becomes -1.
	 */
	private void switchDepartInNewStyle(){
		int id=-1;
		if((Boolean)hasMoreDepart){
			//弹出部门列表
			showdepartPopWind(classicBtn);			
		}else if(hasAttention){
			//只有关注时 直接切换
			int currentId=ribaoLinerlayout.departId;
			if(currentId==-1)id=-2;
			setAtentionImageState(id);
			refreshNewStyleByDepartId(id);
			
		}
	}
	
	private void switchDepartInClassic(){
		//点击部门
		if((Boolean)hasMoreDepart){
			//弹出部门列表
			showdepartPopWind(classicBtn);		
		}else{
			//只有关注
			if(hasAttention){
				// Index 1 is where buildDepartment and showdepartPopWind place the id -2 entry.
				departIndex=1;
				setAtentionImageState(-2);
				refreshClassicByDepartId(-2);
			}
			
		}
	}
	
	/**
	 * Milliseconds left in the click debounce; the main thread writes it and AsyncTaskTime
	 * decrements it on a pool thread.
	 */
	int waitTime=0;
	public void goTime(){
		waitTime=1000;
		// Runs on the thread pool rather than AsyncTask's default serial executor, so the
		// countdown is not queued behind other tasks.
		new AsyncTaskTime().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	public UsersInfoUtil getUsersInfoUtil(){
		return UIHelper.getUsersInfoUtil();
	}
	
	/**
	 * Applies the style to the views, reloads the data for it, then stores the choice against the
	 * member's tid.
	 */
	private void switchStyle(String style){
				
		setRibaoStyle(style);
		loadStyleData(style);
		DbHelper.insertOrUpdateTeamRibaoStyle(activity,style, getUsersInfoUtil().getMember().tid);
	}
	
	
	/**
	 * New style resets the department to the default (attention when available) and reloads with
	 * clearing. Classic resets all three pages to department -1 and rebuilds the date list from
	 * today.
	 */
	private void loadStyleData(String style){
		
		if(style.equals(RIBAO_STYLE_NEWSTYLE)){
			setDefaultStyle();
			loadDataNew(true);		
		}else{	
			setAtentionImageState(-1);			
			setDefaultStyle(RIBAO_STYLE_CLASSIC);
			loadDataClassic();
		}
	}

	private void iniTopOperatBtn() {
		
		redLeftMenu = (ImageView) layout.findViewById(R.id.redLeftMenu);
		ribaoDateText = (TextView) layout.findViewById(R.id.ribaoDateText);
		ribaoDateText.setOnClickListener(new OnDateTitleClick());
		ribaoDepartText = (TextView) layout.findViewById(R.id.ribaoDepartText);
		ribaoDepartText.setOnClickListener(new OnDepartButtonClick());
		
		attentionImage = (ImageView) layout.findViewById(R.id.ribaoAttentionImage);

		// The tag holds the attention toggle as a Boolean that AttentionOnClickListener,
		// DepartOnItemClickListener and handlerAfterGetAttention cast directly, so it must never
		// be null.
		attentionImage.setTag(false);
		attentionImage.setOnClickListener(new AttentionOnClickListener());
		
	}

	private void iniRiBaoLayout() {
		
		ribaoLinerlayout = new RibaoLinerlayout(activity,2);
		ribaoFrameLayout = (FrameLayout) layout.findViewById(R.id.ribaoFrameLayout);
		ribaoFrameLayout.addView(ribaoLinerlayout);
		
		classicViewPager = (ViewPager) layout.findViewById(R.id.ribaoViewPager);
		classicViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPageList = new ArrayList<ReportListLinerlayout>();
		
		// These three views are created once and only ever re-dated, cleared and reloaded
		// afterwards.
		statusListLinerlayoutOne = new ReportListLinerlayout(activity);
		viewPageList.add(statusListLinerlayoutOne);
		statusListLinerlayoutTwo = new ReportListLinerlayout(activity);
		viewPageList.add(statusListLinerlayoutTwo);
		statusListLinerlayoutThree = new ReportListLinerlayout(activity);
		viewPageList.add(statusListLinerlayoutThree);
		
	}

	private void iniCalendarView() {
		
		// Holds the calendar; AsyncTaskCal sets its content view. It cancels on back or on an
		// outside touch.
		mDialog = new Dialog(activity, R.style.dialog);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setOnDismissListener(new OnDismissListenerImp());
		
	}

	public Dialog gardDialog;

	/**
	 * Full-screen guide overlay. loadDataClassic shows it once per stored flag, and a tap anywhere
	 * on it closes it.
	 */
	private void iniSlideTipPop() {
		
		gardDialog = new Dialog(activity, R.style.TANCStyle);
		gardDialog.setCancelable(true);
		gardDialog.setCanceledOnTouchOutside(true);
		gardDialog.setOnDismissListener(new OnDismissListenerImp());
		RelativeLayout gard = (RelativeLayout) LayoutInflater
				.from(activity).inflate(R.layout.item_gard, null,
						false);
		gard.setOnClickListener(new OnGuideLayoutClickLisener());
		gardDialog.setContentView(gard, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		gardDialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		
	}

	/**
	 * Full-screen popup holding the three action cells; a touch on its layout goes to
	 * OnMenuLayoutTouchListener, which dismisses it.
	 */
	private void iniMenuView() {
		
		menuLayout = (LinearLayout) myFlater.inflate(R.layout.ribao_menu_content, null, false);
		menuLayout.setOnTouchListener(new OnMenuLayoutTouchListener());
		menuGridView = (GridView) menuLayout.findViewById(R.id.ribao_menu_gridview);
		menuGridView.setAdapter(getGridViewAdapter());
		menuGridView.setSelector(R.drawable.listview_item_selector);
		menuGridView.setOnItemClickListener(new OnGridItemClickListener());
		menuPopWind = new PopupWindow(menuLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		menuPopWind.setAnimationStyle(R.style.popupwindow_fade);
		menuPopWind.setOnDismissListener(new OnMenuDismissListener());
		menuPopWind.setFocusable(true);
		// A background drawable is set so the focusable popup can be dismissed by outside touches
		// and the back key on older Android versions.
		menuPopWind.setBackgroundDrawable(new BitmapDrawable());
		
	}

	/**
	 * Same popup setup as the action menu, but for the department grid; showdepartPopWind toggles
	 * it.
	 */
	private void iniDepartView() {
		
		departDataSource = new ArrayList<Department>();
		departMenuLayout = (LinearLayout) myFlater.inflate(R.layout.ribao_departmenu_content, null, false);
		departMenuLayout.setOnTouchListener(new OnDepartMenuLayoutTouchListener());
		departListViewAdapter = new DepartListViewAdapter();
		departGridView = (GridView) departMenuLayout.findViewById(R.id.ribao_departmenu_content_gridview);
		departGridView.setAdapter(departListViewAdapter);
		departGridView.setOnItemClickListener(new DepartOnItemClickListener());
		departPopWind = new PopupWindow(departMenuLayout,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		departPopWind.setAnimationStyle(R.style.popupwindow_fade);
		departPopWind.setFocusable(true);
		departPopWind.setBackgroundDrawable(new BitmapDrawable());
		
	}

	private void iniOther() {	
	}

	/**
	 * Feeds host touch events to the fling detector only while this screen is visible, so flings
	 * elsewhere never switch style.
	 */
	public void setOnGestureListener(MotionEvent event) {
		
		if (layout.getVisibility() == View.VISIBLE) {
			detector.onTouchEvent(event);
		}
	}

	private void setWhtichShow(String ribaoType){
		if(ribaoType.equals(RIBAO_STYLE_NEWSTYLE)){
			ribaoFrameLayout.setVisibility(View.VISIBLE);
			classicViewPager.setVisibility(View.GONE);
		}else{
			ribaoFrameLayout.setVisibility(View.GONE);
			classicViewPager.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A false clearData keeps the current content while reloading; gotoTodayOrTop uses it that
	 * way.
	 */
	public void loadDataNew(boolean clearData){
		if(clearData)ribaoLinerlayout.clearContent();
		ribaoLinerlayout.loadData();
		((MainActivity)activity).setSlidMenuEnable(true);
	}
	
	/**
	 * Rebuilds classic mode around today. The date list is cut to today, all three views are
	 * reset, today is loaded at position 0, a fresh adapter is set, and nearby report dates are
	 * fetched to extend the list.
	 */
	public void loadDataClassic(){
		// The old adapter is notified after the list empties so the ViewPager does not see its
		// count change without a notification.
		dateList.clear();
		if (classicViewPagerAdapter != null) {
			classicViewPagerAdapter.notifyDataSetChanged();
		}
		ribaoDateText.setVisibility(View.GONE);
		((MainActivity)activity).setSlidMenuEnable(false);
		// The guide shows only while nothing is stored under this key; the flag is written before
		// showing, so it appears at most once.
		if(!DbHelper.getValue(activity, "Ribao Gard").equals("")){							
		}else{
			DbHelper.setValue(activity, "Ribao Gard","1");
			gardDialog.show();		
		}		
		if (classicViewPager.getAdapter() != null) {
			classicViewPager.getAdapter().notifyDataSetChanged();
		}	
		// If parsing fails, currentDate keeps the full current time instead of midnight.
		currentDate = new Date();
		
		try {
			currentDate = sdf.parse(sdf.format(currentDate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		 // With one entry, position 0 is today; GetNearReportDateHandler later merges the nearby
		 // dates and moves the pager to today's new index.
		 String date=DateUtil.toShortDateString(currentDate);		 
		 dateList.add(date);
		 currentPosition = 0;
		 loadDate=true;
		 iniRibaoLayout();
		 loadRiBaoData(currentPosition, false,true);
		 classicViewPagerAdapter = new ViewPagerAdapter();
		 classicViewPager.setAdapter(classicViewPagerAdapter);
		 classicViewPager.setCurrentItem(currentPosition);	
		 
		 getNearReport(date);	
	}
	
	
	/**
	 * Clears member lists and data on all three views and sets each reportDate to a fixed Date
	 * that no real page date equals, so keyDateDifferent reports every view as stale.
	 */
	private void iniRibaoLayout(){
		
		for(ReportListLinerlayout layout :viewPageList){
			layout.teamMemberList.clear();
			layout.attentionUidList.clear();		
			layout.reportDate=new Date(2000,1,1);
			layout.clearData();
		}
		
	}
	
	private boolean hasMoreDepart=false;
	/**
	 * Recomputes both flags from local data. More than one attention row adds 1, and each
	 * department with a positive id adds 1; any nonzero count sets hasMoreDepart, and zero hides
	 * the department label. Example: two attention rows and no departments give count 1, so
	 * hasMoreDepart is true.
	 */
	public void isDepartmentOnlyOne() {
		hasAttention=false;
		hasMoreDepart = false;
		int count=0;
		// An attention count of exactly one is treated like none here, as it is in
		// buildDepartment, handlerAfterGetAttention and showdepartPopWind.
		if (DbHelper.getAttentionCount(activity, getUsersInfoUtil()
				.getLoginUser().TeamID, getUsersInfoUtil().getLoginUser().UserID) > 1) {
			hasAttention=true;
			count++;
		} 
		List<Department> departmentList = DbHelper.getDeparment(
				activity,
				getUsersInfoUtil().getLoginUser().UserID,
				getUsersInfoUtil().getLoginUser().TeamID);
		for(int i=0;i<departmentList.size();i++){
			System.out.println(departmentList.get(i).name);
			if(departmentList.get(i).id>0)count++;
		}
		System.out.println("count="+count);
		if(count==0){
			ribaoDepartText.setVisibility(View.GONE);			
		}else{
			hasMoreDepart=true;
		}
			
	}
	
	/**
	 * Re-entry guard for buildDepartment. Every requestNet thread clears it when it ends, so the
	 * first of the two fetches to finish reopens it.
	 */
	boolean isBuilding=false;
	/**
	 * Resets the list to its synthetic entries: -1 always, and -2 when more than one attention row
	 * is stored. It then starts both fetches, whose handlers append real departments and sync
	 * attention state, and empties each page's teamMemberList.
	 */
	public void buildDepartment() {
	
		if(isBuilding)return;
		isBuilding=true;
		departDataSource.clear();
		departListViewAdapter.notifyDataSetChanged();
		departIndex=0;
		departDataSource.add(new Department(-1, "全部"));			
		if (DbHelper.getAttentionCount(activity, getUsersInfoUtil()
				.getLoginUser().TeamID, getUsersInfoUtil().getLoginUser().UserID) > 1) {
			departDataSource.add(new Department(-2, "我的关注"));
		} 

		requestNet(Get_Department);

		requestNet(Get_Attention);
		
		for (int i = 0; i < viewPageList.size(); i++) {
			ReportListLinerlayout reportList = viewPageList.get(i);
			reportList.teamMemberList.clear();			
		}
	}
	
	private boolean loadDate=true;
	
	/**
	 * Names of five or more characters become their first three plus "...", so a six-character
	 * name shows three; a four-character name shows whole. In new style the name goes on newBtn
	 * and classicBtn gets a fixed label; in classic it is the reverse.
	 */
	private void setDepartName(String name){
	
		if(name.length()>=5){
			name=name.subSequence(0,3)+"...";
		}
		if(ribaoType.equals(RIBAO_STYLE_NEWSTYLE)){
			newBtn.setText(name);
			classicBtn.setText("今天");
		}else{
			newBtn.setText("最新");
			classicBtn.setText(name);
		}
		
	}
	
	/**
	 * Only sets the selection; it does not load. Attention (-2, index 1) wins when hasAttention is
	 * true, otherwise -1 at index 0.
	 */
	public void setDefaultStyle(){
		
		setRibaoStyle(RIBAO_STYLE_NEWSTYLE);
		departIndex=0;
		String name="全部";
		int id=-1;
		if((Boolean)hasAttention){
			id=-2;
			departIndex=1;
			name="我的关注";
		}
		setDepartName(name);
		ribaoLinerlayout.departId=id;
		setAtentionImageState(id);
	}
	
	/**
	 * Classic resets every page's departId to -1 without reloading; any other style falls back to
	 * the new-style default.
	 */
	public void setDefaultStyle(String style){
		
		if(style.equals(RIBAO_STYLE_CLASSIC)){
			for(ReportListLinerlayout layout:viewPageList){
				layout.departId=-1;
			}
			departIndex=0;
			setDepartName("全部");
		}else{
			setDefaultStyle();
		}
	}
	
	/**
	 * Syncs the host's slide menu with the style, restarts the department fetches, then reloads
	 * the active mode from scratch.
	 */
	public void loadData(){
		System.out.println(ribaoType+" loadData");
		setMenuType();
		buildDepartment();
		
		if(ribaoType.equals(RIBAO_STYLE_NEWSTYLE)){
			loadDataNew(true);
		}else{
			loadDataClassic();
		}
	
	}

	/**
	 * New style reloads without clearing; classic only moves the pager to today when today is
	 * already in dateList.
	 */
	public void gotoTodayOrTop(){
		
		if(ribaoType.equals(RIBAO_STYLE_NEWSTYLE)){
			loadDataNew(false);
		}else{
			gotoToday();
		}
	}
	
	public void setMenuType(){
		
		if(ribaoType.equals(RIBAO_STYLE_NEWSTYLE)){
			((MainActivity)activity).setSlidMenuEnable(true);
		}else{
			((MainActivity)activity).setSlidMenuEnable(false);
		}
		
	}
	
	/**
	 * Acts on statusListLinerlayoutOne only, whichever date it currently shows.
	 */
	public void onRefreshComplete() {
		
		statusListLinerlayoutOne.contentListView.onRefreshComplete();
		
	}

	public void setVisibility(int visibility) {
		
		layout.setVisibility(visibility);
		
	}

	/**
	 * INVISIBLE counts as visible here; only GONE returns false.
	 */
	public Boolean isVisibility() {
		
		return layout.getVisibility() != View.GONE;
		
	}

	public LinearLayout getLayout() {
		
		return layout;
		
	}

	/**
	 * Uses the application-wide LocationClient and registers this screen's listener on it. The
	 * options ask for high-accuracy bd09ll coordinates with an address every 1000 ms while
	 * started; writeSign starts the client, and BDListenerImp stops it after the first usable fix.
	 */
	private void initLocation() {
		
		MiniOAApplication app = MiniOAApplication.getInstance();
		locClient = app.getLocClient();
		this.bdListener = new BDListenerImp();
		app.addBDListener(this.bdListener);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		locClient.setLocOption(option);
		
	}

	/**
	 * Inserts the report only when its event day equals the day the visible page shows; reports
	 * for other days are dropped here.
	 */
	public void addItemReport(Statuses statuses) {
		ReportListLinerlayout currentLayout = viewPageList.get(getIndex(currentPosition));
		String reportDateText=DateUtil.toShortDateString(currentLayout.reportDate);
		String eventDateText=DateUtil.toShortDateString(statuses.eventdate);
		if (reportDateText.equals(eventDateText)) {
			currentLayout.addReport(statuses);
		}
	}

	public void editItemReport(List<Integer> sidList) {
		ReportListLinerlayout currentLayout = viewPageList
				.get(getIndex(currentPosition));
		currentLayout.editItemReport(sidList);
	}

	public void deleteItemReport(List<Integer> sidList) {
		ReportListLinerlayout currentLayout = viewPageList
				.get(getIndex(currentPosition));
		currentLayout.deleteItemReport(sidList);
	}

	/**
	 * The classic page gets the entries only while it shows today; the new-style list is always
	 * updated for the login user.
	 */
	public void addSignIn(List<SignIn> signInList) {
		ReportListLinerlayout currentLayout = viewPageList
				.get(getIndex(currentPosition));
		String reportDateText=DateUtil.toShortDateString(currentLayout.reportDate);		
		String currentDateText=DateUtil.toShortDateString(new Date());
		if (reportDateText.equals(currentDateText)) {
			currentLayout.addSignIn(signInList);
		}
		ribaoLinerlayout.changeSignIn(signInList, getUsersInfoUtil().getLoginUser().UserID);
		
	}

	public void changeSignIn(List<SignIn> signInList, int uid) {
		ReportListLinerlayout currentLayout = viewPageList
				.get(getIndex(currentPosition));
		currentLayout.changeSignIn(signInList, uid);
	}
	
	/**
	 * The plan is added when DateUtil.differenceDates from plan.sdate to the page's reportDate is
	 * zero or more.
	 */
	public void addItemPlan(Schedule plan){
		ReportListLinerlayout currentLayout = viewPageList
				.get(getIndex(currentPosition));
		int day=DateUtil.differenceDates(plan.sdate, currentLayout.reportDate, false);
		if (day >= 0) {
			currentLayout.addPlan(plan);
		}
	}
	
	public void changeItemPlan(List<Schedule> planList,int uid){
		ReportListLinerlayout currentLayout = viewPageList
				.get(getIndex(currentPosition));
		currentLayout.changePlan(planList,uid);
	}
	
	public void addItemSchedule(Schedule schedule,int uid) {
		ReportListLinerlayout currentLayout = viewPageList
				.get(getIndex(currentPosition));
		// The offset is 1-based, and a zero duration counts as one day. Example: with duration 3,
		// differences 0 to 2 give day 1 to 3 and are added, while a difference of 3 gives day 4
		// and is rejected.
		int day=DateUtil.differenceDates(schedule.sdate, currentLayout.reportDate, false)+1;		
		int duration=schedule.duration==0?1:schedule.duration;
		if (day >= 1&&day<=duration) {
			currentLayout.addSchedule(schedule,uid);
		}

	}
	
	public void changeItemSchedule(List<Schedule> scheduleList,int uid) {
		ReportListLinerlayout currentLayout = viewPageList
				.get(getIndex(currentPosition));
		currentLayout.deleteSchedule(scheduleList,uid);
	}

	
	/**
	 * In classic mode the action menu is toggled with slide animations; in new style the only
	 * action, writing a report, starts directly.
	 */
	public void onAddRibao(FrameLayout _addButton,ImageView _addImageView) {
		
		// Kept so OnMenuDismissListener can rotate the same image back when the popup closes by
		// any route.
		addImageView=_addImageView;
		if (classicViewPager.getVisibility() == View.VISIBLE) {
			if (menuPopWind.isShowing()) {
				menuPopWind.dismiss();
				Animation outAnimation = AnimationUtils.loadAnimation(
						activity, R.anim.outdowntoup);
				menuGridView.startAnimation(outAnimation);
			} else {
				Animation addImageAnimation1 = AnimationUtils.loadAnimation(activity, R.anim.addbutton_rotate1);
				addImageAnimation1.setFillAfter(true);
				_addImageView.startAnimation(addImageAnimation1);
				menuPopWind.showAsDropDown(_addButton);
				Animation inAnimation = AnimationUtils.loadAnimation(
						activity, R.anim.inuptodown);
				menuGridView.startAnimation(inAnimation);
			}
		} else {
			writeReport();
		}
		
	}
	
	

	/**
	 * A true tag selects all (-1, index 0) and a false tag selects attention (-2, index 1); the
	 * chosen id then reloads whichever mode is active.
	 */
	class AttentionOnClickListener implements View.OnClickListener {

		public void onClick(View arg0) {
			
			Boolean isChecked = (Boolean) attentionImage.getTag();
			int departId = -2;
			if (isChecked) {
				departId = -1;
			}
			if (isChecked) {
				departIndex = 0;
				setDepartName("全部");
			} else {
				departIndex = 1;
			
			}
			if(ribaoType.equals(RIBAO_STYLE_NEWSTYLE)){
				refreshNewStyleByDepartId(departId);
			}else{
				refreshClassicByDepartId(departId);
			}
			setAtentionImageState(departId);
		}
		
	}

	private class BDListenerImp implements IBDCallBack {

		/**
		 * Fixes are ignored unless a sign-in is pending. The first non-null fix clears the flag
		 * and stops the client, and a check-in is sent only when that fix has a non-blank address;
		 * otherwise the attempt ends with no message.
		 */
		public void onReceiveLocation(BDLocation location) {
			System.out.println("ribao BDListenerImp");
			if (location == null || !isSignIning)
				return;
			isSignIning = false;
			if (locClient != null) {
				locClient.stop();
			}
			lat = location.getLatitude();
			lng = location.getLongitude();
			locationValue = location;
			if (location.getAddrStr() == null
					|| location.getAddrStr().trim().equals("")) {
				return;
			}
			requestNet(Sign_In);
		}

	}

	/**
	 * Jumps to a date picked in the calendar, ignoring dates after now or before team.adddate. The
	 * new position is the day difference from team.adddate, and the picked day and its two
	 * neighbours are loaded into the three views by position modulo three.
	 */
	class CalendarlayoutClickImp implements CalendarLayoutNew.CalendarlayoutClickListener {

		public void onClickEvent(String text) {

			try {
				Team team = getUsersInfoUtil().getTeam();			
				Date newDate = sdf.parse(text);
				Date sysCurrentDate = new Date();
				if (sysCurrentDate.before(newDate) || newDate.before(team.adddate))
					return;
				// Example: if differenceDates returns 4, view 1 gets the picked day, view 0 the
				// day before and view 2 the day after.
				currentPosition = DateUtil.differenceDates(
						team.adddate, newDate);
				currentDate = newDate;
				ReportListLinerlayout layout = viewPageList.get(currentPosition % viewPageList.size());
				layout.clearData();
				layout.reportDate=currentDate;
				layout.loadData();
				layout = viewPageList.get((currentPosition - 1) % viewPageList.size());
				layout.clearData();
				layout.reportDate=DateUtil.nextDay(currentDate, -1);
				layout.loadData();
				layout = viewPageList.get((currentPosition + 1) % viewPageList.size());
				layout.clearData();
				layout.reportDate=DateUtil.nextDay(currentDate, 1);
				layout.loadData();
				classicViewPagerAdapter = new ViewPagerAdapter();
				classicViewPager.setAdapter(classicViewPagerAdapter);
				classicViewPager.setCurrentItem(currentPosition);

			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Reached after success and after a parse failure alike, so the calendar always
			// closes.
			mDialog.dismiss();
			
		}
		
	}

	/**
	 * Cells with an empty name are the id -10 padding and do nothing.
	 */
	private class DepartOnItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
			
			// Dismissed first, so even ignored taps close the popup.
			departPopWind.dismiss();
			Boolean isChecked = (Boolean) attentionImage.getTag();
			if (departDataSource.get(position).name.equals("")) {
				return;
			}
			// Proceeds unless the tapped entry is already selected while the attention tag is
			// false. The choice is then shown, loaded for the active mode and stored against the
			// member's tid.
			if (!(departIndex == position && !isChecked)) {
				
				setDepartName(departDataSource.get(position).name);
				departIndex = position;
				int id = departDataSource.get(position).id;
				if(ribaoType.equals(RIBAO_STYLE_NEWSTYLE)){
					refreshNewStyleByDepartId(id);
				}else{
					refreshClassicByDepartId(id);
				}

				DbHelper.insertOrUpdateDepart(activity,departDataSource.get(position).id, getUsersInfoUtil().getMember().tid);
				setAtentionImageState(id);
			}
		}
	}

	/**
	 * Receives the merged, sorted date list; what is 1 only when new dates were added. The pager
	 * is moved to the current date's new position, and when that date's view slot changes, the two
	 * views are swapped so the view already showing it stays on screen.
	 */
	private class GetNearReportDateHandler extends Handler {

		public void handleMessage(Message msg) {
			
			List<String> list = (List<String>) msg.obj;
			if (list.size() != 0) {				
				int add = msg.what;
				if (add!=0) {
					String dateCur = dateList.get(currentPosition);
					int newPos = list.indexOf(dateCur);
					int oldIndex = getIndex(currentPosition);
					int newIndex = getIndex(newPos);
					// If the current date is missing from the new list, indexOf gives -1, getIndex
					// keeps it negative, and nothing changes.
					if (oldIndex >= 0 && newIndex >= 0) {
						dateList.clear();
						dateList.addAll(list);
						classicViewPagerAdapter.notifyDataSetChanged();
						// Example: dateList [d5] at position 0 merges to five dates with d5 at 4;
						// oldIndex 0 and newIndex 1 swap, and the pager lands on 4 with the same
						// view.
						if(oldIndex!=newIndex&&dateList.size()>3){
							ReportListLinerlayout viewOld=viewPageList.get(oldIndex);
							ReportListLinerlayout viewNew=viewPageList.get(newIndex);
							viewPageList.set(oldIndex, viewNew);
							viewPageList.set(newIndex, viewOld);
							
						}
						
						// A false value makes onPageSelected reload the current page and skip the
						// nearby-date fetch for this programmatic move.
						loadDate=false;
						classicViewPager.setCurrentItem(newPos, false);
						
					}
				}
			}
		}
	}

	private class DepartListViewAdapter extends BaseAdapter {

		public int getCount() {
			
			return departDataSource.size();
			
		}

		public Object getItem(int arg0) {
			
			return departDataSource.get(arg0);
			
		}

		public long getItemId(int arg0) {
			
			return arg0;
			
		}

		/**
		 * A new row is inflated on every call, and only the entry at departIndex gets a different
		 * text colour.
		 */
		public View getView(int position, View view, ViewGroup viewgroup) {
				
			LinearLayout layout = (LinearLayout) myFlater.inflate(R.layout.item_ribao_depart, null,false);
			TextView textView = (TextView) layout.findViewById(R.id.ribao_departmenu_item_textview);	
			textView.setText(departDataSource.get(position).name);
			if (departIndex == position) {
				textView.setTextColor(-414658);
			}
			return layout;
			
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Handles both swipes and programmatic moves. It may extend the date list, preloads the
		 * next page in the direction of travel, and reloads the current page when needed.
		 */
		public void onPageSelected(int arg0) {
			//arg0 viewpage中索引
			int preLoadDateIndex=4;
			int nextLoadDateIndex=5;
			String date=dateList.get(arg0);
			currentDate=DateUtil.formatShortDate(date);
			
			int forword=0;
			if(arg0<currentPosition){
				forword=-1;
			}else if(arg0>currentPosition){
				forword=1;
			}
			
			if(loadDate){
				boolean preAdd=forword==-1&&arg0==preLoadDateIndex;
				boolean nextAdd=forword==1&&dateList.size()-arg0==nextLoadDateIndex;
				if(preAdd||nextAdd){
					//获取附近的日报存在哪天
					getNearReportDelay(date);
				}	
			}
			
			// After a move, the neighbouring page in the direction of travel is loaded in advance.
			if(forword!=0){
				boolean preloadCurDate=forword==-1&&arg0==6;
				boolean nextloadCurDate=forword==1&&dateList.size()-arg0==6;
				if(preloadCurDate||nextloadCurDate){
					//全新加载
					loadRiBaoData(date,arg0+forword, false,true);
				}else{
					//加载下一页或者前一页
					loadRiBaoData(arg0+forword, false,true);
				}				
			} 
			
			
			
			// The current page reloads when loadDate was false or when its recycled view holds a
			// different day.
			currentPosition = arg0;
			boolean dif=keyDateDifferent(currentPosition,date);
			if(!loadDate||dif){
				loadRiBaoData(currentPosition, false,dif);	
			}
			// Reset so the next swipe follows the normal path.
			loadDate=true;	
			//取消加载进度条
			for(int i=0;i<viewPageList.size();i++){
				viewPageList.get(i).contentListView.onRefreshComplete();
			}
		}

	}

	class OnDateTitleClick implements View.OnClickListener {

		public void onClick(View arg0) {
				gotoToday();
		}
	}

	private class OnDepartMenuLayoutTouchListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
			
			if (departPopWind != null && departPopWind.isShowing()) {
				departPopWind.dismiss();
				return true;
			}
			return false;
		}
	}

	class OnDepartButtonClick implements View.OnClickListener {

		public void onClick(View view) {
			showdepartPopWind(view);
		}
	}

	class OnDismissListenerImp implements DialogInterface.OnDismissListener {

		public void onDismiss(DialogInterface arg0) {
		}
	}

	class OnGridItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (menuPopWind.isShowing())
				menuPopWind.dismiss();
			switch (position) {
			case 0:
				writeReport();
				break;
			case 1:
				writePlan();
				break;
			case 2:
				writeSign();
				break;
			}
		}

	}

	private class OnGuideLayoutClickLisener implements View.OnClickListener {

		public void onClick(View v) {		
			gardDialog.dismiss();
		}
	}

	/**
	 * Rotates the add image back; addImageView is always set, because the menu is only shown from
	 * onAddRibao.
	 */
	private class OnMenuDismissListener implements PopupWindow.OnDismissListener {

		public void onDismiss() {
			Animation addImageAnimation2 = AnimationUtils.loadAnimation(activity, R.anim.addbutton_rotate2);
			addImageAnimation2.setFillAfter(true);
			addImageView.startAnimation(addImageAnimation2);			
		}
		
	}

	private class OnMenuLayoutTouchListener implements View.OnTouchListener {

		public boolean onTouch(View v, MotionEvent event) {
			if (menuPopWind != null && menuPopWind.isShowing()) {
				menuPopWind.dismiss();
				return true;
			}
			return false;
		}
	}

	

	/**
	 * Only acts outside new style and while isGoSignActivity is false. The check-in itself is sent
	 * later from BDListenerImp once a location with an address arrives.
	 */
	public void writeSign() {

		if(!ribaoType.equals(RIBAO_STYLE_NEWSTYLE)){
			if(!isGoSignActivity){
				isSignIning = true;
				UIHelper.ToastMessage(activity, "正在签到...");
				locClient.start();
			}
		}
	}

	/**
	 * Passes the target screen name, category 2 and the member and account fields as one string
	 * extra named parm; the result returns to the activity under REQUESTCODE_FOR_RIBAO_POST.
	 */
	public void writeReport() {

		Intent intent = new Intent(activity, PostActivity.class);
		String params = "{goActivity:'DailyActivity',category:'2',mid:'"
				+ getUsersInfoUtil().getMember().mid + "',tid:'" + getUsersInfoUtil().getMember().tid
				+ "',username:'" + getUsersInfoUtil().getUserInfo().username
				+ "',password:'" + getUsersInfoUtil().getUserInfo().password + "'}";
		intent.putExtra("parm", params);
		activity.startActivityForResult(intent,
				Constants.REQUESTCODE_FOR_RIBAO_POST);

	}

	/**
	 * New style opens the plan list for the user's own plans on today's date. Classic opens the
	 * post screen with category 5 and gets its result under REQUESTCODE_FOR_PLAN_POST.
	 */
	public void writePlan() {
		if(ribaoType.equals(RIBAO_STYLE_NEWSTYLE)){
			Intent it=new Intent(activity, PlanListActivity.class);
			it.putExtra("type", "plan");
			it.putExtra("ismyself", true);
			it.putExtra("uid", getUsersInfoUtil().getUserInfo().uid);
			it.putExtra("date", sdf.format(new Date()));
			activity.startActivity(it);
		}else{
			Intent intent = new Intent(activity, PostActivity.class);
			String params = "{goActivity:'TodoActivity',category:'5',mid:'"
					+ getUsersInfoUtil().getMember().mid + "',tid:'" + getUsersInfoUtil().getMember().tid
					+ "',username:'" + getUsersInfoUtil().getUserInfo().username
					+ "',password:'" + getUsersInfoUtil().getUserInfo().password + "'}";
			intent.putExtra("parm", params);
			activity.startActivityForResult(intent,
					Constants.REQUESTCODE_FOR_PLAN_POST);
		}
		
	}

	/**
	 * A fling counts only with at most 100 px of vertical travel, at least 200 px of horizontal
	 * travel and at least 1000 px/s horizontal speed. Example: dx -250, dy 40, vx -1500 on the
	 * last classic page switches to new style. The listener always returns false, and any
	 * exception, such as a null start event, just ignores the fling.
	 */
	private GestureDetector.SimpleOnGestureListener MyGestureListener = new GestureDetector.SimpleOnGestureListener() {

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			
			try {
				float start_x = e1.getX();
				float end_x = e2.getX();
				float start_y = e1.getY();
				float end_y = e2.getY();
				float differX = end_x - start_x;
				float differY = end_y - start_y;
				if (Math.abs(differY) > 100) {
					return false;
				}
				if (Math.abs(differX) < 200) {
					return false;
				}
				if (Math.abs(velocityX) < 1000) {
					return false;
				}
				// A right swipe in new style switches to classic.
				if(ribaoFrameLayout.getVisibility()==View.VISIBLE){
					if (differX > 0) {
						switchStyle(RIBAO_STYLE_CLASSIC);	
					}
				}
				// This check also runs after a switch made just above, but differX then has the
				// opposite sign, so it cannot switch straight back.
				if(classicViewPager.getVisibility()==View.VISIBLE){
					if (currentPosition==dateList.size()-1) {
						if (differX < 0) {
							switchStyle(RIBAO_STYLE_NEWSTYLE);	
						}
					}
				}
				
			} catch (Exception e) {
			}
			return false;
		}
	};

	/**
	 * Each map's image and text keys fill the cell's ImageView and TextView, in the order of
	 * logoImages and menuTexts.
	 */
	private ListAdapter getGridViewAdapter() {
		
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < logoImages.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("image", logoImages[i]);
			item.put("text", menuTexts[i]);
			data.add(item);
		}
		SimpleAdapter adapter = new SimpleAdapter(activity, data,
				R.layout.item_ribao_menu, new String[] { "image", "text" },
				new int[] { R.id.ribao_menu_imageView,
						R.id.ribao_menu_textView });
		return adapter;
		
	}

	/**
	 * Runs one request on a new thread and always posts a message to RibaoHandler, even on
	 * failure, so the outcome is handled on the main thread.
	 */
	public void requestNet(int methord) {
		
		final int requestMethord = methord;
		new Thread(new Runnable() {
			public void run() {

				LoginUser loginUser = getUsersInfoUtil().getLoginUser();
				switch (requestMethord) {
				case Sign_In:
					JSON json = MiniOAAPI.CheckIn_CheckIn(getUsersInfoUtil().getMember().tid, lat, lng, "D6:19:F9:00",locationValue);
					// A failed check-in posts null, which handlerAfterSignIn reports as a failure;
					// on success the posted JSON is today's check detail, not the check-in reply.
					if (json != null) {
						json = MiniOAAPI.CheckIn_GetCheckDetail(getUsersInfoUtil().getMember().tid,new Date(), new Date());
					}
					Message msg1 = handler.obtainMessage();
					msg1.what = Sign_In;
					msg1.obj = json;
					msg1.sendToTarget();
					break;
				case Get_Department:
					JSON jsonReturn = MiniOAAPI.Team_List_Department(loginUser.MemberID, loginUser.TeamID, false, false);
					// Local rows are replaced only on success, and handlerAfterGetDepartment reads
					// the database either way, so stored departments are used when the call fails.
					if (jsonReturn != null) {
						DbHelper.deleteDepartment(activity, loginUser.UserID, loginUser.TeamID);
						List<JSON> departJsonList = jsonReturn.getList("list");
						DbHelper.insertDepartment(activity, loginUser.UserID, loginUser.TeamID, departJsonList);
					}
					Message msg4 = handler.obtainMessage();
					msg4.what = Get_Department;
					msg4.obj = jsonReturn;
					msg4.sendToTarget();
					break;
				case Get_Attention:
					JSON attentionJSON = MiniOAAPI.AttentionTeamMemberList(loginUser.TeamID);
					if (attentionJSON != null) {								
						List<JSON> attentionJSONList = attentionJSON.getList("list");							
						int count = attentionJSONList.size();
						DbHelper.deleteAllAttention(activity,loginUser.UserID, loginUser.TeamID);
						for (int i = 0; i < count; i++) {
							JSON attention = attentionJSONList.get(i);								
							DbHelper.insertAttention(activity,loginUser.TeamID,loginUser.UserID,
									attention.getInt("userid"));
						}
					}
					// The count comes from the database after any refresh, so a failed call still
					// reports the stored count.
					int rs=DbHelper.getAttentionCount(activity, loginUser.TeamID, loginUser.UserID);
					Message msg5 = handler.obtainMessage();
					msg5.what = Get_Attention;
					msg5.obj = Integer.valueOf(rs);
					msg5.sendToTarget();						
					break;
				}
				// Runs after every request type, including Sign_In.
				isBuilding=false;
			}
		}).start();
		
	}


	/**
	 * Merges stored departments into the list, updating names for ids already present, and pads it
	 * to an even length. It then re-finds the active department id, updating the index and label.
	 * When the active id is a real department (zero or more) that has vanished and the screen is
	 * visible, it falls back to -1 and reloads.
	 */
	private void handlerAfterGetDepartment() {
		
		LoginUser loginUser = getUsersInfoUtil().getLoginUser();
		List<Department> departmentList = DbHelper.getDeparment(
				activity,
				loginUser.UserID,
				loginUser.TeamID);
		if (departmentList.size() >= 1) {
			for (Department dp : departmentList) {
				boolean have = false;
				for (Department existing : departDataSource) {
					if (existing.id == dp.id) {
						have = true;
						existing.name = dp.name;
						break;
					}
				}
				if (!have) {
					departDataSource.add(dp);
				}
			}
			// Example: -1, -2 and one department make three cells, so a blank id -10 cell makes
			// four; two departments make four and need none.
			if (departDataSource.size() % 2 == 1) {
				departDataSource.add(new Department(-10, ""));
			}
			departListViewAdapter.notifyDataSetChanged();
			
		}
		
		// Classic reads view 0, since refreshClassicByDepartId gives all three views the same id.
		int id=-1;
		if(ribaoType.equals(RIBAO_STYLE_CLASSIC)){
			id=viewPageList.get(0).departId;
		}else{
			id=ribaoLinerlayout.departId;
		}
		boolean found=false;
		for(int i=0;i<departDataSource.size();i++){
			if(departDataSource.get(i).id==id){
				found=true;
				departIndex=i;
				setDepartName(departDataSource.get(i).name);
				break;
			}
		}	
		if (id >= 0 && layout.getVisibility() == View.VISIBLE&&!found) {
			departIndex = 0;
			if(ribaoType.equals(RIBAO_STYLE_CLASSIC))
				refreshClassicByDepartId(-1);
			else
				refreshNewStyleByDepartId(-1);
			
			setAtentionImageState(-1);
		}
	}
	
	public boolean hasAttention=false;
	/**
	 * A count of one or less clears hasAttention. If the tag was set, it resets to all (-1) and
	 * reloads the active mode while visible; otherwise it re-syncs the image and index to the
	 * current department.
	 */
	private void handlerAfterGetAttention(int rs) {
		
		int count = rs;
		boolean refresh=false;
		if (count <= 1) {
			if((Boolean)attentionImage.getTag()){
				refresh=true;
			}
			hasAttention=false;
		}else{
			hasAttention=true;
		}
		if(refresh){
			departIndex=0;
			setAtentionImageState(-1);
		}else{
			int cuid=-1;
			if(ribaoType.equals(RIBAO_STYLE_CLASSIC)){
				cuid=viewPageList.get(0).departId;
			}else{
				cuid=ribaoLinerlayout.departId;
			}
			setAtentionImageState(cuid);
			if(cuid==-2)departIndex=1;
		}
		if (layout.getVisibility() == View.VISIBLE) {
			if(refresh&&ribaoType.equals(RIBAO_STYLE_CLASSIC))refreshClassicByDepartId(-1);
			if(refresh&&ribaoType.equals(RIBAO_STYLE_NEWSTYLE))refreshNewStyleByDepartId(-1);
		}
		
	}
	
	/**
	 * A null reply or an empty list reports failure. Otherwise each entry becomes a SignIn stamped
	 * with the member's uid and is added to both modes.
	 */
	private void handlerAfterSignIn(JSON json) {
		
		if (json == null) {
			UIHelper.ToastMessage(activity, "签到失败");
		} else {

			List<JSON> signInJsonList = json.getList("list");
			if (signInJsonList.size() > 0) {
				UIHelper.ToastMessage(activity, "签到成功");
				int uid=getUsersInfoUtil().getMember().uid;
				List<SignIn> signInList = new ArrayList<SignIn>();
				for (int i = 0; i < signInJsonList.size(); i++) {
					SignIn signIn = new SignIn(signInJsonList.get(i));
					signIn.userid=uid;
					signInList.add(signIn);
				}
				addSignIn(signInList);
			} else {
				UIHelper.ToastMessage(activity, "签到失败");
			}
		}
		
	}

	/**
	 * Maps a pager position to one of the three views: 4 gives 1 and 8 gives 2. Java's % keeps the
	 * sign, so -1 gives -1, and callers must guard against it.
	 */
	private int getIndex(int position) {
		
		return position % viewPageList.size();
		
	}

	/**
	 * Positions outside dateList are ignored.
	 */
	private void loadRiBaoData(int index,boolean fromCache,boolean clear) {
		
		if(index>=0&&index<dateList.size()){
			String dateStr = dateList.get(index);
			loadRiBaoData(dateStr, index, fromCache,clear);	
		}		
		
	}

	/**
	 * Short date strings, one per pager page; the adapter's count is its size, and getNearReport
	 * sorts merged lists by String.compareTo.
	 */
	private List<String> dateList = new ArrayList<String>();
	/**
	 * Re-dates the recycled view for index, optionally clearing it first, and passes fromCache to
	 * its loadData.
	 */
	private void loadRiBaoData(String dateStr,int index,boolean fromCache,boolean clear) {
		
		Date date = DateUtil.formatShortDate(dateStr);			
		if (index >= 0) {				
			ReportListLinerlayout layout=viewPageList.get(getIndex(index));
			if(clear)layout.clearData();
			layout.reportDate=date;
			layout.loadData(fromCache);
			
		}
		
	}

	/**
	 * Posted on the layout, so the fetch starts 400 ms later on the main thread.
	 */
	private void getNearReportDelay(final String date){
		layout.postDelayed(new Runnable() {
			public void run() {
				getNearReport(date);
			}
		}, 400);
	}
	
	private void getNearReport(final String date) {
		// Created on the calling thread, so callers must be on a thread with a Looper; both
		// callers run on the main thread.
		final Handler myHandler = new GetNearReportDateHandler();
		new Thread(new Runnable() {
			public void run() {
				List<String> dateNearList = new ArrayList<String>();
				Date d = DateUtil.parse(date + " 00:00:00");

				dateNearList = getNearReportDate(d);
				List<String> dateNearListNew = new ArrayList<String>();
				dateNearListNew.addAll(dateList);
				// Example: dateList [d5] and nearby [d3, d5, d7] give [d3, d5, d7] with what 1; no
				// new dates give what 0.
				int add = 0;
				for (String date : dateNearList) {
					if (dateNearListNew.indexOf(date) == -1) {
						add = 1;
						dateNearListNew.add(date);
					}					
				}
				Collections.sort(dateNearListNew, new Comparator<String>() {
					public int compare(String lhs, String rhs) {
						return lhs.compareTo(rhs);
					}
				});

				Message msg = myHandler.obtainMessage();
				msg.what = add;
				msg.obj = dateNearListNew;
				msg.sendToTarget();

			}
		}).start();
		
	}

	/**
	 * Up to three network attempts, 100 ms apart, then the local database. A server error yields
	 * an empty list rather than null, so it neither retries nor falls back.
	 */
	private List<String> getNearReportDate(Date d) {

		List<String> dateNearList = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			dateNearList = getNearReportDateFromNet(d);
			if (dateNearList != null) {
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		if (dateNearList == null) {
			dateNearList = getNearReportDateFromDB(d);
		}
		return dateNearList;

	}

	private List<String> getNearReportDateFromNet(Date d) {


		List<String> dateLlist = new ArrayList<String>();
		JSON json = MiniOAAPI.Get_NearReportDate(getUsersInfoUtil().getTeam().tid, d);
		if (json == null) {
			dateLlist = null;
		} else if (StringUtils.IsNullOrEmpty(json.getString("error"))) {
			List<JSON> reportList = json.getList("date");
			for (JSON json1 : reportList) {
				String dateNear = json1.getString("eventdate");
				if (!StringUtils.IsNullOrEmpty(dateNear)) {
					dateLlist.add(dateNear);
				}
			}
		}
		return dateLlist;

	}

	/**
	 * Reads stored report dates from 30 days before to 30 days after d, parsing each eventdate as
	 * UTC and re-formatting it as a short date.
	 */
	private List<String> getNearReportDateFromDB(Date d) {

		List<String> dateList = new ArrayList<String>();
		Date dateStart = new Date();
		Date dateEnd = new Date();
		dateStart = DateUtil.nextDay(d, -30);
		dateEnd = DateUtil.nextDay(d, 30);
		// Held across the query and the list building and released in finally, even if they throw.
		ribaoLock.writeLock().lock();
        try {
        	SQLiteDatabase db=DbHelper.getDB(activity);
    		List<JSON> reportList=DbHelper.getNearReportJsonList(db, getUsersInfoUtil().getTeam().tid, dateStart, dateEnd);
    		for(JSON json:reportList){
    			String dateStr=json.getString("eventdate");
    			Date dtmp=DateUtil.formatUtcDate(dateStr);
    			String dateNear=DateUtil.toShortDateString(dtmp);
    				if (!StringUtils.IsNullOrEmpty(dateNear)) {
    					dateList.add(dateNear);
    				}
    		}
    		return dateList;
        }finally {
            ribaoLock.writeLock().unlock();
        }

	}

	/**
	 * Classic only, and only when today is in dateList. The pager jumps without animation, and the
	 * page reloads from cache.
	 */
	public void gotoToday(){
		if(ribaoType.equals(RIBAO_STYLE_CLASSIC)){
			
			Date date = new Date();	
			try {
				date = sdf.parse(sdf.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String dateStr = DateUtil.toShortDateString(date);
			int index=dateList.indexOf(dateStr);
			if(index!=-1){
				// loadDate false makes onPageSelected reload the target page too.
				if (currentPosition != index) {				
					loadDate=false;
					classicViewPager.setCurrentItem(index,false);
					loadRiBaoData(index, true,true);					
				}
			}
			
		}
	}
	
	//刷新日报列表
	private void refreshClassicByDepartId(int id) {
		
		// All three views get the same department and reload, because views keep their date but
		// lose their data.
		for (ReportListLinerlayout reportList : viewPageList) {
			reportList.teamMemberList.clear();
			reportList.attentionUidList.clear();
			reportList.clearData();
			reportList.departId = id;
			reportList.loadData();
		}
		
	}
	
	/**
	 * Only the id changes; the existing content is not cleared before loading.
	 */
	private void refreshNewStyleByDepartId(int id){
		ribaoLinerlayout.departId=id;
		ribaoLinerlayout.loadData();
	}

	/**
	 * Serves every position from the same three views. destroyItem leaves them attached, and
	 * instantiateItem re-parents them as needed.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		
		public Object instantiateItem(ViewGroup container, int position) {
			
			int index = getIndex(position);	
			ReportListLinerlayout layout = viewPageList.get(index);				
			// The recycled view may still be attached for another position, and adding a view that
			// already has a parent throws, so it is removed first.
			if (layout.getParent() != null) {
				container.removeView(layout);
			}
			container.addView(layout);
			return layout;
			
		}

		
		public int getCount() {
			return dateList.size();
		}

		
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	
	public void setNew(boolean flag) {
		
		if (flag) {
			redLeftMenu.setVisibility(View.VISIBLE);
		}else {
			redLeftMenu.setVisibility(View.GONE);
		}
		
	}

	
	/**
	 * Returns true when the view for index has no date or shows a different short date than date.
	 */
	private boolean keyDateDifferent(int index,String date) {
		
		boolean different = true;
		ReportListLinerlayout layout = viewPageList.get(getIndex(index));
		Date reportDate = layout.reportDate;
		if (reportDate != null) {
			String reportDateStr = DateUtil.toShortDateString(reportDate);
			if (reportDateStr.equals(date)) {
				different = false;
			}
		}
		
		return different;
	}

	/**
	 * Counts waitTime down to zero in 100 ms sleeps, which reopens the style buttons.
	 */
	class AsyncTaskTime extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			
			while(waitTime>0){				
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}
				System.out.println("waitTime:"+waitTime);
				waitTime=waitTime-100;
			}	
			
			return null;
		}

		

	}
	
	/**
	 * doInBackground only publishes progress, so onProgressUpdate builds the calendar on the main
	 * thread.
	 */
	class AsyncTaskCal extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			this.publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
				
			
			calendarLinearLayout = new CalendarLinearLayout(activity, new CalendarlayoutClickImp(), new Date());	
			mDialog.setContentView(calendarLinearLayout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
		}

		

	}
	
	/**
	 * Re-syncs the id -2 entry with the stored attention count, then toggles the popup centred on
	 * screen.
	 */
	private void showdepartPopWind(View view) {

		int count= DbHelper.getAttentionCount(activity, getUsersInfoUtil().getLoginUser().TeamID, getUsersInfoUtil().getLoginUser().UserID);
		// With one or no attention rows, the -2 entry is dropped and a blank cell is appended in
		// its place, keeping the length even.
		if(count<=1){
			for(int i=0;i<departDataSource.size();i++){
				if(departDataSource.get(i).id==-2){
					departDataSource.remove(i);						
					departDataSource.add(new Department(-10, ""));
					break;
				}
			}
		}else{
			count=0;
			for(int i=0;i<departDataSource.size();i++){
				if(departDataSource.get(i).id==-2){
					count++;							
					break;							
				}
			}
			
			// Blank cells are removed and -2 is inserted at index 1, then the list is padded back
			// to even.
			if(count==0){
				for(int i=0;i<departDataSource.size();i++){
					if(departDataSource.get(i).id==-10){							
						departDataSource.remove(i);							
					}
				}						
				departDataSource.add(1,new Department(-2, "我的关注"));
				if(departDataSource.size()%2==1){
					departDataSource.add(new Department(-10, ""));
				}						
			}
					
		}
		
		// A second call while the popup is open closes it.
		if(departPopWind.isShowing()){
			departPopWind.dismiss();
		}else{
			departPopWind.showAtLocation(view, Gravity.CENTER, 0, 0);	
		}
	}

	

	/**
	 * Created in the constructor, so it runs on the main thread and can touch views; each case
	 * casts obj to the type requestNet posts for that code.
	 */
	private class RibaoHandler extends Handler {
		

		public void handleMessage(Message msg) {
			
			final LoginUser loginUser = getUsersInfoUtil().getLoginUser();
			switch (msg.what) {
			case Sign_In:
				JSON json = (JSON) msg.obj;
				handlerAfterSignIn(json);
				break;
			case Get_Department:
				handlerAfterGetDepartment();
				break;
			case Get_Attention:
				handlerAfterGetAttention((Integer) msg.obj);
				break;
			}
		}

	}

}
