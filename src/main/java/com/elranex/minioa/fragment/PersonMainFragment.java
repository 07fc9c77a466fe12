/*
 * Hosts the personal area as a four-page ViewPager (schedule, to-do, jishi, more) with a matching
 * radio-button tab bar and one shared toolbar. onCreate inflates the layout, builds every child
 * page up front, and starts a background fetch of the jishi topic list into DbHelper storage. Tab
 * checks move the pager, and page selections come back through setCheckBtn, which sets up the
 * toolbar for that page and saves the index so the next creation reopens it. Child pages drive the
 * toolbar through one PersonViewOnCallFun, while toolbar clicks and activity results go to
 * whichever page is current.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.interfaces.OnCallMainActivityFunInterface;
import com.elranex.minioa.interfaces.OnPersonMainFragmentCallFun;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.JishiSearchActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

public class PersonMainFragment  extends Fragment
{
	private View mToolBar;
	private View mMainView;
	private ViewPager mViePage;
	/**
	 * Starts at 3, but iniPager overwrites it with getFragmentCount() before the adapter exists,
	 * so the adapter reports four pages.
	 */
	private int mPageCount=3;
	private RadioGroup mRadioGroup ;
	private RadioButton mMoreBtn;
	private RadioButton mTodoBtn;
	private RadioButton mJishiBtn;	
	private RadioButton mScheduleBtn;

	private ToDoFragment mToDoFragment;
	private PersonScheduleFragment mPersonScheduleFragment;
    private OnCallMainActivityFunInterface mOnCallFunInterface;

	private JishiFragment mJishiFragment;
	
	private MoreFragment mMoreFragment;
	private MyPagerAdapter mMyPagerAdapter;
	
	private TextView mTitleView;
	private TextView mRightBtn;
	private ImageButton mSearchBtn;
	/**
	 * Defaults to an empty Intent, so getIntent returns null only after setIntent(null).
	 */
	private Intent mIntent=new Intent();
	private View mMenuBtn;
	
	/**
	 * Only stored; the menu button's click handler reads it on each click, so it can be set at any
	 * time and clicks before then do nothing.
	 */
	public void setOnMenuBtnClickListenr(View.OnClickListener listener)
	{
		mMenuBtnClickListener=listener;
	}
	private View.OnClickListener mMenuBtnClickListener;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once with no parent, and this same instance is returned from every onCreateView
		// call.
		mMainView=View.inflate(getActivity(), R.layout.fragment_personmain, null);
		// Needs setOnCallFun to have been called already: iniView ends in onMyPageSelected, which
		// calls the activity interface for pages 0 to 3.
		iniView();
		
		loadTopicData();
	}

	private void loadTopicData()
	{
		// Read on the main thread before the task starts.
		final Activity hostActivity=getActivity();
		new OAHttpTask() {

			@Override
			public OAHttpTaskParam run()
			{
				// One key per user, for example uid 42 gives "42_jishitopiclist", so each user's
				// topic list is stored on its own.
				String jishiListTopicKey=UIHelper.getUsersInfoUtil().getUserInfo().uid+"_jishitopiclist";
			    RequestParams params=new RequestParams();
				String jsonList=MiniOAAPI.startRequestString("person/gettopic", params);
				
				// On a null or empty response nothing is written, so any list stored before stays
				// in place.
				if(StringUtils.IsNullOrEmpty(jsonList)){
					 return OAHttpTaskParam.CreateErrorParam("网络错误");
				}				
				
				// DbHelper is given the host activity from the background task. The activity is
				// taken before the task starts, so a detach meanwhile does not lose the write.
				DbHelper.setValue(hostActivity, jishiListTopicKey, jsonList);
				return new OAHttpTaskParam();
			}			
		}.execPool();
		
	}	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return mMainView;
	}
	
	private int getLeftMenuBtnVisible()
	{
		// The left menu button is hidden when FuncUtil.isXAJHAPP() is true and shown otherwise.
		return FuncUtil.isXAJHAPP() ? View.GONE : View.VISIBLE;
	}
	private void iniView()
	{
		// Must run first: it finds mViePage, creates the child pages and assigns the INDEX_*
		// values that the listeners and setAutoLoadData below use.
		iniPager();
		mScheduleBtn=(RadioButton)FuncUtil.findView(mMainView, R.id.main_tab_richen);
		mTodoBtn=(RadioButton)FuncUtil.findView(mMainView, R.id.main_tab_todo);
		mJishiBtn=(RadioButton)FuncUtil.findView(mMainView, R.id.main_tab_jishi);
		mMoreBtn=(RadioButton)FuncUtil.findView(mMainView, R.id.main_tab_more);		
		mMoreBtn.setVisibility(View.VISIBLE);//显示更多
		
		mToolBar=FuncUtil.findView(mMainView,R.id.toolbar);
		mTitleView=(TextView)FuncUtil.findView(mMainView,R.id.title);
		mTitleView.setOnClickListener(OnTitleClick);
		
		mMenuBtn=FuncUtil.findView(mMainView,R.id.menuLeft);
		mMenuBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mMenuBtnClickListener != null){
					mMenuBtnClickListener.onClick(v);
				}
				
			}
		});
		mMenuBtn.setVisibility(getLeftMenuBtnVisible());
		mRightBtn=(TextView)FuncUtil.findView(mMainView,R.id.rightBtn1);
		mRightBtn.setOnClickListener(OnRightTextBtnClick);
		
		mRadioGroup=(RadioGroup)FuncUtil.findView(mMainView, R.id.main_radio_button_group);
		mRadioGroup.setOnCheckedChangeListener(new MyOnCheckedChangeListener());
		mSearchBtn=(ImageButton)FuncUtil.findView(mMainView, R.id.searchBtn);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only acts on the jishi page; onMyPageSelected hides this button on the others.
				if(mViePage.getCurrentItem()==INDEX_JISHI){
					searchJishi();
				}
			}
		});
		mViePage.addOnPageChangeListener(new MyOnPageChangeListener());
		// Child pages are registered with this fragment's child manager, not the activity's
		// fragment manager. So they follow this fragment's lifecycle.
		mMyPagerAdapter=new MyPagerAdapter(getChildFragmentManager());
		mViePage.setAdapter(mMyPagerAdapter);		
		
		
		// The saved index is kept as a string and defaults to INDEX_TODO, which iniPager has just
		// set to 1.
		String index=DbHelper.getValue(getActivity(),SavePersonIniIndexKey,String.valueOf(INDEX_TODO));
		int curentIndex=Integer.parseInt(index);
		// An index past the page count falls back to the first page, for example a stored "5"
		// gives 0.
		if(curentIndex>=getFragmentCount()){
			curentIndex=0;
		}
		
		
		// Only the starting page is flagged to load its data by itself; the more page has no such
		// flag.
		setAutoLoadData(curentIndex);		
		
		// Checking the radio button also fires MyOnCheckedChangeListener, which moves the pager;
		// the setCurrentItem call below then sets the starting page directly.
		setCheckBtn(curentIndex);
		mViePage.setCurrentItem(curentIndex, false);
		
	}
	private void setArrow(int direction)
	{
		// direction is a drawable resource id drawn right of the title; 0 removes the icon.
		mTitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, direction, 0);
	}
	/**
	 * Only the schedule and jishi pages supply a title handler, so on the to-do and more pages a
	 * title click does nothing.
	 */
	private View.OnClickListener OnTitleClick=new View.OnClickListener() {
		public void onClick(View v) {
			View.OnClickListener titleListener=null;
			int currentItem=mViePage.getCurrentItem();
			if(currentItem==INDEX_SCHEDULE){
				titleListener=mPersonScheduleFragment.getTitleClickListener();
			}
			if(currentItem==INDEX_JISHI){
				titleListener=mJishiFragment.getTitleClickListener();
			}
			if(titleListener!=null){
				titleListener.onClick(v);
			}
		}
	};
	
	/**
	 * Handlers are fetched from the page at click time, not cached, so a page can swap its handler
	 * while it is shown; the more page has none.
	 */
	private View.OnClickListener OnRightTextBtnClick=new View.OnClickListener() {
		public void onClick(View v) {
			View.OnClickListener clickListener=null;
			int currentItem=mViePage.getCurrentItem();
			if(currentItem==INDEX_TODO){
				clickListener=mToDoFragment.getOnTodoManagerClickListener();
			}
			else if(currentItem==INDEX_JISHI){
				clickListener=mJishiFragment.getOnJiShiManagerClickListener();
			}
			else if(currentItem==INDEX_SCHEDULE){
				clickListener=mPersonScheduleFragment.getOnSchduleManagerClickListener();
			}
			if(clickListener!=null){
				clickListener.onClick(v);
			}
		}
	};
	
	private void searchJishi()
	{
		Intent searchIntent=new Intent(getActivity(),JishiSearchActivity.class);
		getActivity().startActivity(searchIntent);
	}
	/**
	 * Pages with no matching index, including the more page, are left as they are.
	 */
	private void setAutoLoadData(int pageIndex)
	{
		if(pageIndex==INDEX_SCHEDULE){
			mPersonScheduleFragment.setIsAutoLoadData(true);
		}
		else if(pageIndex==INDEX_JISHI){
			mJishiFragment.setIsAutoLoadData(true);
		}
		else if(pageIndex==INDEX_TODO){
			mToDoFragment.setIsAutoLoadData(true);
		}		
	}
		
	private void iniPager()
	{
		mViePage=(ViewPager)FuncUtil.findView(mMainView, R.id.viewpager);
		
		// A limit of four keeps every other page in reach of the current one, so no page is torn
		// down when tabs change.
		mViePage.setOffscreenPageLimit(getFragmentCount());
		mPageCount=getFragmentCount();
		
		mPersonScheduleFragment=new PersonScheduleFragment();
		mToDoFragment=new ToDoFragment();
		mJishiFragment=new JishiFragment();
		mMoreFragment=new MoreFragment();
		
		// These are static, so each new instance reassigns them, and code reading
		// PersonMainFragment.INDEX_* sees these values.
		INDEX_SCHEDULE=0;
		INDEX_TODO=1;
		INDEX_JISHI=2;
		INDEX_MORE=3;
		
		
		// One callback object is shared by all four pages, and each call acts on this fragment's
		// toolbar views.
		PersonViewOnCallFun onCallFun=new PersonViewOnCallFun();
		mPersonScheduleFragment.setOnPersonMainFragmentCallFun(onCallFun);
		mJishiFragment.setOnPersonMainFragmentCallFun(onCallFun);
		mToDoFragment.setOnPersonMainFragmentCallFun(onCallFun);
		mMoreFragment.setOnPersonMainFragmentCallFun(onCallFun);
		mToDoFragment.setShowItenLine(false);
	}
	
	private int getFragmentCount()
	{
		return 4;
	}
	/**
	 * An index that matches no page gets a new blank Fragment.
	 */
	private Fragment getFragmentItem(int pageIndex)
	{
		Fragment fragment;
		if(pageIndex==INDEX_SCHEDULE){
			fragment=mPersonScheduleFragment;
		}
		else if(pageIndex==INDEX_JISHI){
			fragment=mJishiFragment;
		}
		else if(pageIndex==INDEX_TODO){
			fragment=mToDoFragment;
		}
		else if(pageIndex==INDEX_MORE){
			fragment=mMoreFragment;
		}
		else{
			fragment=new Fragment();
		}
		
		return fragment;
	}

	public static String SavePersonIniIndexKey="PersonIniIndexKey";
	/**
	 * Holds 0 by default until iniPager assigns it.
	 */
	public static int INDEX_SCHEDULE;
	public static int INDEX_TODO=1;
	public static int INDEX_JISHI=2;
	public static int INDEX_MORE=3;

		
	/**
	 * Runs both at startup and after each page selection: it checks the tab, sets up the toolbar
	 * for the page and saves the index.
	 */
	public void setCheckBtn(int pageIndex)
	{
		int checkBtnId=0;
				
		if(PersonMainFragment.INDEX_SCHEDULE==pageIndex) checkBtnId=R.id.main_tab_richen;
		if(PersonMainFragment.INDEX_JISHI==pageIndex) checkBtnId=R.id.main_tab_jishi;
		if(PersonMainFragment.INDEX_TODO==pageIndex) checkBtnId=R.id.main_tab_todo;
		if(PersonMainFragment.INDEX_MORE==pageIndex) checkBtnId=R.id.main_tab_more;
		
		RadioButton checkBtn=(RadioButton)FuncUtil.findView(mMainView, checkBtnId);
		checkBtn.setChecked(true);
		
		onMyPageSelected(pageIndex);	
	    // Saved so the next creation of this fragment opens on the same page.
	    DbHelper.setValue(getActivity(),SavePersonIniIndexKey,String.valueOf(pageIndex));
	}
	
	
	/**
	 * Each known page sets mode 0 on the host and its own right-button, search-button and title
	 * state; the schedule, to-do and jishi pages are also told to resume.
	 */
	private void onMyPageSelected(int pageIndex)
	{
		if(pageIndex==INDEX_SCHEDULE)
		{			
			mOnCallFunInterface.onNeedSetMode(0);
			mRightBtn.setText("管理");
			
			mRightBtn.setVisibility(View.VISIBLE);
			
			mSearchBtn.setVisibility(View.GONE);
			mTitleView.setVisibility(View.VISIBLE);
			
			mPersonScheduleFragment.onMyResume();
			
			setArrow(0);
		}
		
		if(pageIndex==INDEX_TODO)
		{
			
			mOnCallFunInterface.onNeedSetMode(0);
			mRightBtn.setText("管理");
			
			// The to-do page decides whether its manage button is shown.
			int rightBtnVisible=mToDoFragment.getRightBtnVisible();
			mRightBtn.setVisibility(rightBtnVisible);
			
			mSearchBtn.setVisibility(View.GONE);
			mTitleView.setVisibility(View.VISIBLE);
			
			mToDoFragment.onMyResume();
			
			setArrow(0);
		}
		
		if(pageIndex==INDEX_JISHI)
		{
			
			mOnCallFunInterface.onNeedSetMode(0);
			mRightBtn.setText("管理");
			mRightBtn.setVisibility(View.GONE);
			
			mSearchBtn.setVisibility(View.VISIBLE);
			mTitleView.setVisibility(View.VISIBLE);
			// The jishi branch does not reset the title arrow, so the jishi page may keep the one
			// it set through setTitleIcon.
			mJishiFragment.onMyResume();					
		}
				
		if(pageIndex==INDEX_MORE)
		{
			
			mOnCallFunInterface.onNeedSetMode(0);
			// The more page gets a fixed title here, while the other pages set their titles
			// through the callback.
			mTitleView.setText("更 多");
			
			mSearchBtn.setVisibility(View.GONE);
			mTitleView.setVisibility(View.VISIBLE);	
			
			mRightBtn.setVisibility(View.GONE);
			setArrow(0);
		}
	}
	
	
	public void onThisActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results other than RESULT_OK are dropped.
		if(resultCode != Activity.RESULT_OK)
		{
			return;
		}
		
		int currentItem=mViePage.getCurrentItem();
		if(requestCode==Constants.REQUEST_CODE_NewCheckTodo)
		{
			// This request code always goes to the to-do page, whichever tab is shown; other codes
			// go to the current page, and the more page gets none.
			currentItem=INDEX_TODO;
		}		
		
		if(currentItem==INDEX_SCHEDULE){
			mPersonScheduleFragment.onThisActivityResult(requestCode, resultCode, data);
		}
		if(currentItem==INDEX_JISHI){
			mJishiFragment.onThisActivityResult(requestCode, resultCode, data);
		}
		if(currentItem==INDEX_TODO){
			mToDoFragment.onThisActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();				
		// Runs on every resume, before any page-specific work.
		UIHelper.getUsersInfoUtil().reLoginUser(getActivity());
		
		if(mViePage.getCurrentItem()==INDEX_JISHI){
			// Asks the host to load topics with true here, while a page's loadTopic call passes
			// false.
			mOnCallFunInterface.onNeedLoadTopic(true);
		}
		
		handleNotifyMessage();			
	}
	
	public void refreshTodoFragment() {
		// Null until iniPager has run, so calls made before onCreate are ignored.
		if(mToDoFragment != null) {
			mToDoFragment.setReLoadData();
		}
	}
	private void handleNotifyMessage() { 
		getIntent();
	}
		
	public void setOnCallFun(OnCallMainActivityFunInterface onCallFun)
	{
		mOnCallFunInterface=onCallFun;
	}

	/**
	 * FragmentPagerAdapter reuses a page it already added under its tag, so getItem only hands out
	 * the prebuilt page for positions not yet attached.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int pageIndex) {
			return getFragmentItem(pageIndex);		
		}

		@Override
		public int getCount() {
			return mPageCount;
		}
	}
	
	/**
	 * Lets child pages change the shared toolbar and tab icons without holding references to these
	 * views.
	 */
	private class PersonViewOnCallFun implements OnPersonMainFragmentCallFun
	{

		@Override
		public void setTitleText(String title) {
			mTitleView.setText(title);				
		}

		@Override
		public void setRightBtnText(String btnText) {				
			mRightBtn.setText(btnText);
		}

		@Override
		public void setRightBtnVisible(int visble) {
			mRightBtn.setVisibility(visble);
		}

		@Override
		public void setToolBarVisible(boolean isVisable) {
			mToolBar.setVisibility(isVisable? View.VISIBLE : View.GONE);				
		}

		@Override
		public int getCurrentViewPagerIndex() {
			// Lets a page check whether it is the one shown before it changes the toolbar.
			return mViePage.getCurrentItem();
		}
		@Override
		public void loadTopic()
		{
			mOnCallFunInterface.onNeedLoadTopic(false);
		}

		@Override
		public void setTitleIcon(int direction) {
			setArrow(direction);
		}

		@Override
		public void setReadPoint(int pageIndex, boolean hasPointRead) {
			PersonMainFragment.this.setReadPoint(pageIndex, hasPointRead);
		}
		
	};
	
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {							
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
								
		}

		@Override
		public void onPageSelected(int pageIndex) {
			setCheckBtn(pageIndex);			
		}		
	}
	
	
	
	private class MyOnCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkId) {
			if(checkId==R.id.main_tab_richen){
				// Jumps without a smooth scroll, so tab taps switch pages at once.
				mViePage.setCurrentItem(INDEX_SCHEDULE, false);
			}
			if(checkId==R.id.main_tab_jishi){
				mViePage.setCurrentItem(INDEX_JISHI, false);
			}
			if(checkId==R.id.main_tab_todo){
				mViePage.setCurrentItem(INDEX_TODO, false);
			}
			if(checkId==R.id.main_tab_more){
				mViePage.setCurrentItem(INDEX_MORE, false);
			}
		}	
	}
	
	
	/**
	 * Only the more tab shows a read dot; the other known indexes return with no change. For
	 * example setReadPoint(INDEX_MORE, true) swaps in person_tab_more_point as the tab's top icon,
	 * and false puts back person_tab_more.
	 */
	private void setReadPoint(int pageIndex,boolean hasPointRead)
	{
		if(pageIndex==INDEX_SCHEDULE){
			return;
		}
		if(pageIndex==INDEX_JISHI){
			return;
		}
		if(pageIndex==INDEX_TODO){
			return;
		}
		if(pageIndex==INDEX_MORE){
			int resId=hasPointRead? R.drawable.person_tab_more_point : R.drawable.person_tab_more;
			mMoreBtn.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
			return;
		}
	}
	
	
	public void setIntent(Intent intent)
	{
		// Replaces the stored intent, which getIntent then returns.
		mIntent=intent;
	}
	private Intent getIntent()
	{
		return mIntent;
	}
	
}
