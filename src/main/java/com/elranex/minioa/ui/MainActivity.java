/*
 * Home screen that holds the team page and the person page as two fragments in one container,
 * wrapped in a SlidingMenu with the team Menu on the left and Topic on the right. onCreate sets up
 * data, fragments and menus in that order. From FuncUtil's team state it then picks the team page,
 * the product-binding screen for the ZSKH app, or the person page. The fragments and Menu never
 * call each other directly. Fragments call back through ChildViewOnCallFun, Menu's team-entry
 * events go to the team fragment's listener, and broadcasts, EventBus messages and activity
 * results are routed here to the part that needs them. The team fragment is built before it is
 * added, so it is driven even while hidden or detached.
 */
package com.elranex.minioa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.Service.DownLoadAPKService;
import com.elranex.minioa.business.Menu;
import com.elranex.minioa.business.Topic;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.fragment.PersonMainFragment;
import com.elranex.minioa.fragment.WgTeamMainFragment;
import com.elranex.minioa.interfaces.OnCallMainActivityFunInterface;
import com.elranex.minioa.jpush.JpushSet;
import com.elranex.minioa.mvc.model.MainModel;
import com.elranex.minioa.ui.parking.ParkingActivity;
import com.elranex.minioa.ui.parking.ParkingBaseActivity;
import com.elranex.minioa.updateapp.UpdateAppReceive;
import com.elranex.minioa.updateapp.Upgrade;
import com.elranex.minioa.util.BirthdayCandleBanner;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.LoginUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.wxapi.PlatformLoginActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends FragmentActivity  {
	public static int GROUP_SELECT = 70; 
	public static int REPLY_ADD = 90;
	public static int ITEM_REFRESH = 100;
	/**
	 * Also exposed as WgTeamMainFragment.CODE_ME_CANCEL; both classes read this value for the
	 * settings screen's result.
	 */
	public static int ME_CANCEL = 110;
	public static int HEAD_BACK_REFRESH = 120; 
	 
    /**
     * Time of the last back press that showed the exit toast; a second press within 1000 ms goes
     * to the home screen.
     */
    private long firstTime = 0;
    public Menu menu;
    public Topic topic;
    private SlidingMenu sm;
	private FrameLayout menuFrameLayout;
	private UpdateAppReceive uapReceiver = null;
	private Upgrade upgrade = null;
    private MainModel mModel;
    private BirthdayCandleBanner birthdayCandleBanner = null;
	/**
	 * Key under which the support FragmentActivity saves fragment state; onSaveInstanceState
	 * overwrites it.
	 */
	private String FRAGMENTS_TAG = "android:support:fragments"; 
	
    private WgTeamMainFragment mWgTeamMainFragment;
    private PersonMainFragment mPersonMainFragment;
	/**
	 * The fragment currently shown in the container; addOrShowFragment compares against it to skip
	 * needless transactions.
	 */
	private Fragment mCurrentFragment = null;
	
    private View.OnClickListener myAvaClickListener = new View.OnClickListener(){
		public void onClick(View view) {
			// In the ZSKH app, the avatar opens the person page only for members found by
			// isRWXMember.
			if(FuncUtil.isZSKHAPP()&&!isRWXMember)
			{
				return;
			}
			
			sm.toggle();
			// If the person fragment is not added yet, showing it waits for the menu's close
			// callback instead of running during the slide.
			if(mPersonMainFragment.isAdded())
			{
				showPersonView();
			}
			else
			{
				mClosedMenuLoadPerson = true;
			}
		}
    };
    
    /**
     * Set when the avatar is tapped before the person fragment exists; onClosed uses it up once.
     */
    private boolean mClosedMenuLoadPerson = false;
    private SlidingMenu.OnClosedListener mMenuOnClosedListener = new SlidingMenu.OnClosedListener() 
    {
		@Override
		public void onClosed() 
		{
			if(mClosedMenuLoadPerson)
			{
				mClosedMenuLoadPerson = false;
				showPersonView();
			}
		}
	};
	
    
	class OnOpenedListenerImp implements SlidingMenu.OnOpenListener
	{
		@Override
		public void onOpen() 
		{
			// Either side menu opening stops pull-to-refresh on the team page.
			if(isCurrentWgTeamView())
			mWgTeamMainFragment.onRefreshComplete();
		}
		
	}
	private boolean registerMsgReceiver = false; 
	private boolean isRWXMember = false;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);   
        
		initSystemBar();
		initData();
        iniView();  
        // Hands the launch Intent to both fragments, which must already exist from iniView.
        setIntent(getIntent());
        
		if(isVaildTeam())
		{ 
			showWgTeamView(); 
			topic.loadData(Topic.VIEWTYPE_WG);
		}
		else if(FuncUtil.isZSKHAPP()) { 
			// chooseProduct finishes this activity; goParkingSpace below returns at once in the
			// ZSKH app.
			chooseProduct();
		}
		else 
		{  
			showPersonView();			
		}
		 
		goParkingSpace();
    }
    
    private void chooseProduct() {
    	 Intent intent = new Intent(this, BindGjpActivity.class);
         intent.putExtra("go", true);
         intent.putExtra("isHomeActivity", true);
         this.startActivity(intent);
        finish();
	}

	private void goParkingSpace()
    {
    	if(FuncUtil.isZSKHAPP())return;
    	int flag = ParkingBaseActivity.getParkingSpaceFlag(this);
    	// The parking screen opens on start only when its saved flag is PARKING_ENTER.
    	if(flag == ParkingBaseActivity.PARKING_ENTER)
    	{
    		Intent intent = new Intent(this, ParkingActivity.class);			 
			startActivity(intent);
    	} 
    }
    
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // With the saved fragment state set to null, the system does not restore the fragments;
        // iniFragment builds fresh ones instead.
        outState.putParcelable(FRAGMENTS_TAG, null);
    }
    
    private boolean isVaildTeam()
    {
        return FuncUtil.isVaildTeam();
    }
    
    private void iniFragment() {
    	mWgTeamMainFragment = new WgTeamMainFragment();
    	mWgTeamMainFragment.setOnCallFun(new ChildViewOnCallFun());
        // loadView builds the team page's views before it is added; setHelpView comes after, so
        // the notify helper gets its anchor later.
        mWgTeamMainFragment.loadView(this);
        mWgTeamMainFragment.setHelpView(findViewById(R.id.heipview));
        
        mPersonMainFragment = new PersonMainFragment();
        // Each fragment gets its own ChildViewOnCallFun; both act on this activity's shared state.
        mPersonMainFragment.setOnCallFun(new ChildViewOnCallFun());
        View.OnClickListener mListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				menuToggle();
			}
		};
        mPersonMainFragment.setOnMenuBtnClickListenr(mListener);
	}
    
	private void iniView() 
    {
    	// Fragments come first, because iniMenu reads listeners from mWgTeamMainFragment and
    	// registerMessageReceiver targets it.
    	iniFragment();
    	iniMenu();  
		registerMessageReceiver();
		menu.updateAvastar();
		
		upgrade = new Upgrade(this);
		upgrade.doUpgrade(false);
		iniBirthDayView();
    }
    
    private void iniBirthDayView()
    {
    	birthdayCandleBanner = new BirthdayCandleBanner(this);
    	
    	birthdayCandleBanner.happyBirthDay(findViewById(R.id.heipview));
    }
    
    private void addOrShowFragment(Fragment fragment)
    { 
		// Showing the fragment that is already current does nothing.
		if(mCurrentFragment == fragment)return;
		FragmentManager fragmentManager = getSupportFragmentManager();

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if(mCurrentFragment != null)
			transaction.hide(mCurrentFragment);
		
		if (!fragment.isAdded()) {
			// commitAllowingStateLoss lets the switch run after state has been saved, for example
			// from a delayed or menu callback; fragment state is not kept across saves anyway.
			transaction.add(R.id.containerLinerlayout, fragment).commitAllowingStateLoss();
		} else {
			transaction.show(fragment).commitAllowingStateLoss();
		}
		
		mCurrentFragment = fragment;
    }
    
    private void showWgTeamView()
    {  
    	// team 9342 only gets the left menu, all others get both menus
    	boolean leftOnly = isVaildTeam() && getUsersInfoUtil().getTeam().tid == Constants.RWX_FARM_TEAM_ID;
    	addOrShowFragment(mWgTeamMainFragment);
    	
    	// leftOnly turns off the right-hand topic menu for that team.
    	sm.setMode(leftOnly?SlidingMenu.LEFT:SlidingMenu.LEFT_RIGHT);
    	
    	topic.setViewType(Topic.VIEWTYPE_WG);
    }
    
    private void showPersonView()
    {   
    	int delay = 0;
    	if(!mPersonMainFragment.isAdded())
    	{
    		// On a first add, the team toolbar is hidden after 300 ms instead of at once.
    		delay = 300; 
    	}
    	
    	addOrShowFragment(mPersonMainFragment);  
    	sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    	sm.setMode(SlidingMenu.TOUCHMODE_MARGIN);
    	topic.setViewType(Topic.VIEWTYPE_PERSON);
    	topic.loadData(Topic.VIEWTYPE_PERSON);
    	if(isVaildTeam())
    	{
	    	int tid = getUsersInfoUtil().getTeam().tid;
	    	int mid = getUsersInfoUtil().getMember().mid;
	    	// Stores the current team's tid and mid as strings, with an empty third value.
	    	DbHelper.updateTidMid(this, tid+"", mid+"",""); 
    	}
    	if(delay > 0)
    	{
    		menuFrameLayout.postDelayed(new Runnable() 
    		{
				@Override
				public void run() 
				{
					mWgTeamMainFragment.hideToolBar(); 
				}
			}, delay);
    	}
    	else
    	{
    		mWgTeamMainFragment.hideToolBar(); 
    	}
    }
    
    private void initData() 
    {
    	mModel = new MainModel(this);
    	setJpushTag();
    	
    	if(getIntent().getBooleanExtra("relogin", false))
		{
			LoginUtil.updateUserInfo(this);
		}
    	// Registered here and unregistered in onDestroy; onMainBusMessageEvent runs on the main
    	// thread.
    	EventBus.getDefault().register(this);
    	// 登录页在等这条消息关闭自己
    	EventBus.getDefault().post(new BusMessage(BusMessage.ACTIOIN_LOGIN_SUC));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainBusMessageEvent(BusMessage e)
    {
    	if(BusMessage.ACTIOIN_DownLoadFile.equals(e.action))
    	{
    		// 升级：e.data是带url、path、name的Intent
    		Intent intent = (Intent) e.data;
    		new DownLoadAPKService(this).downLoad_n(intent.getStringExtra("url"),
    				intent.getStringExtra("path"), intent.getStringExtra("name"));
    	}
    	else if("ACTIOIN_CHANGE_AVA".equals(e.action))
    	{
    		menu.updateAvastar();
    	}
    	else if("ACTIOIN_CHANGE_NAME".equals(e.action))
    	{
    		menu.setTrueName();
    	}
    }
    
    private void setJpushTag()
    { 
		String registrationID = JPushInterface.getRegistrationID(this);
		Log.d("JPush", "RegistrationID: " + registrationID);
		// No registration ID yet: the alias is not set on this start.
		if(StringUtils.IsNullOrEmpty(registrationID))
		{
			return;
		}
		
		new JpushSet(MainActivity.this).setAlias();
    }
    
    protected void onPostResume() 
    {
    	super.onPostResume();
    }
    
    private void initSystemBar()
    {
        FuncUtil.iniSystemBar(this, getStatusBarBg());
		FuncUtil.setTitlebarPadding(this, findViewById(R.id.containerLinerlayout));
    }
    
 
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every start from this activity, including those the fragments make through it, uses the
		// slide animation.
		startAnim();
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		startAnim();
	}

	protected void startAnim() {
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	public void menuToggle()
	{
		sm.toggle();
	}

	public void toggle()
	{
		menuToggle();
	}

	private void iniMenu() {
		View leftMenuView = View.inflate(this, R.layout.item_menu, null);
		menuFrameLayout = (FrameLayout) leftMenuView.findViewById(R.id.menu_frame);
		menu = new Menu(this);
		menu.setOnAvaClickListener(myAvaClickListener);
		// Menu's team-entry and name-click events are handled by the team fragment, which must
		// exist before this line.
		menu.setOnEnterTeamListener(mWgTeamMainFragment.getOnEnterTeamListener());
		menu.setOnRefreshTeamListListener(myOnRefreshTeamListListener);
		menu.setOnNameClickListener(mWgTeamMainFragment.getOnMessageListener());
		menu.setOnMenuToggle(() -> menuToggle());
		
		menuFrameLayout.addView(menu);

		// SlidingMenu details
		View rightMenuView = View.inflate(this, R.layout.item_menu_right, null);
		FrameLayout menuRightframeLayout = (FrameLayout) rightMenuView.findViewById(R.id.right_menu_frame);
		topic = new Topic(this);
		menuRightframeLayout.addView(topic, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		FuncUtil.setTitlebarPadding(this, menu.linearLayout);
		FuncUtil.setTitlebarPadding(this, rightMenuView);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int shadowWidth = DensityUtil.dip2px(this, 10);
		sm = new SlidingMenu(this);
		sm.setShadowWidth(shadowWidth);
		sm.setShadowDrawable(R.drawable.shadow_shape);

		// Left visible is a third of the screen plus the shadow, using integer division: width
		// 1080 with a 30 px shadow gives 1080/3+30 = 390 px.
		sm.setBehindOffset(screenWidth/3*1+shadowWidth);	 
		sm.setSecondaryBehindWidth(screenWidth/3*1+shadowWidth);	
		sm.setFadeDegree(0.35f);
		sm.setOnOpenListener(new OnOpenedListenerImp());
		sm.setSecondaryOnOpenListner(new OnOpenedListenerImp());
		sm.setOnClosedListener(mMenuOnClosedListener);
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		sm.setMenu(leftMenuView);
		sm.setSecondaryMenu(rightMenuView);
		// SLIDING_CONTENT slides only the content area, not the whole window.
		sm.attachToActivity(this, SlidingMenu.SLIDING_CONTENT, true);

		// Full-screen swipe stays on until a page turns it off through onNeedSetSlidMenuEnable.
		setSlidMenuEnable(true);
	}
	
	
    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        Log.e("JPush","WG: Main setIntent");
        // Both fragments get every Intent, so notification extras reach whichever page handles
        // them.
        mWgTeamMainFragment.setIntent(intent);
        mPersonMainFragment.setIntent(intent);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("JPush","WG: Main newIntent");
        // Goes through setIntent so the fragments get the new Intent; onResume then reads its
        // extras.
        setIntent(intent);
    }
    
	@Override
	protected void onResume(){
		MobclickAgent.onResume(this);
		super.onResume();
		
	    JPushInterface.onResume(MainActivity.this);
        // While the fragment is attached with a valid team its own onResume does this; otherwise
        // the activity calls onMyResume for it.
        if(!mWgTeamMainFragment.isAdded() || !isVaildTeam())
            mWgTeamMainFragment.onMyResume();
         
        handleNotifyMessage();
	}
	
	private void handleNotifyMessage()
	{
		Intent intent = getIntent();
		// 从群列表等页面带tid、mid进入（对方可能已进入该团队）：按该团队刷新主界面
		int tid = getIntExtraValue(intent, "tid");
		if(tid > 0)
		{
			int mid = getIntExtraValue(intent, "mid");
			// The extras are removed before entering, so a later resume with the same Intent does
			// not enter again.
			intent.removeExtra("tid");
			intent.removeExtra("mid");
			goInTeam(tid, mid);
		}
		boolean flag = intent.getBooleanExtra("gotodo", false);
	    
	    if(flag)
	    { 
	    	// gotodo is cleared first, so neither the onNewIntent below (which goes back through
	    	// setIntent) nor later resumes repeat this.
	    	intent.putExtra("gotodo", false);
	    	onNewIntent(intent);
	    	if(mPersonMainFragment.isAdded())
	    	{
	    		showPersonView();
		    	mPersonMainFragment.setCheckBtn(PersonMainFragment.INDEX_TODO);
	    	}
	    	else
	    	{
	    		DbHelper.setValue(this, PersonMainFragment.SavePersonIniIndexKey, PersonMainFragment.INDEX_TODO+"");
	    		showPersonView();  
	    	} 
	    } 
	}
	
	/**
	 * tid、mid有的页面按int传，有的按字符串传
	 */
	private int getIntExtraValue(Intent intent, String key)
	{
		// For example, 12 or "12" give 12, while "-1", "abc" or a missing key give 0.
		Object value = intent.getExtras() == null ? null : intent.getExtras().get(key);
		if(value instanceof Integer)
			return (Integer) value;
		if(value instanceof String && ((String) value).matches("\\d+"))
			return Integer.parseInt((String) value);
		return 0;
	}
	
	@Override
	protected void onPause() 
	{ 
		super.onPause(); 
		JPushInterface.onPause(MainActivity.this);
		MobclickAgent.onPause(this);
	}
	
	private boolean isCurrentWgTeamView()
	{
		return mCurrentFragment == mWgTeamMainFragment;
	}
	private boolean isCurrentPersonView()
	{
		return mCurrentFragment == mPersonMainFragment;
	}
	
	
	private void clearWgTeamUnreadCount()
	{
		if(mWgTeamMainFragment.isAdded())
			mWgTeamMainFragment.clearUnreadCount();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the team page's new-message state and all notifications before the activity goes
		// away.
		clearWgTeamUnreadCount();
		UIHelper.clearNotifyAll(this);
		if(uapReceiver != null)
			unregisterReceiver(uapReceiver);
		
		if (mMessageReceiver != null)
		{
            unregisterReceiver(mMessageReceiver);
		}  
        
        ImageLoader.getInstance().clearMemoryCache();
        EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// 团队页内嵌的fragment自己发起的请求由super分发给它们
		super.onActivityResult(requestCode, resultCode, intent);
		// Results other than OK never reach the fragments from here.
		if(resultCode!=RESULT_OK )
		{
			return;
		}
		// Cancel from settings means logging out: go back to the login screen with the stack
		// cleared.
		if(requestCode == WgTeamMainFragment.CODE_ME_CANCEL && intent.getBooleanExtra("cancel", false))
		{		 
			Intent loginIntent = new Intent(this, PlatformLoginActivity.class);
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(loginIntent); 
			this.finish();
			return;
		}
		else if(requestCode == WgTeamMainFragment.CODE_ME_CANCEL && intent.getBooleanExtra("goteam", false)){			
			mPersonMainFragment.refreshTodoFragment();
		}
		 
		// The team fragment gets every OK result even while hidden; the person fragment gets them
		// only while it is shown.
		mWgTeamMainFragment.onMyActivityResult(requestCode, resultCode, intent);	 
		if(isCurrentPersonView())
		{
			mPersonMainFragment.onThisActivityResult(requestCode, resultCode, intent);
		}
	}
	
	 
	private void goInTeam(int tid, int mid)
	{ 
		// The menu is told whether it is open when the entry starts.
		menu.goInTeam(tid, mid, sm.isMenuShowing());
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 判断是在更新的时候按返回键,如果是则返回
			if (upgrade.isUpdate){
				upgrade.isUpdate = false;
				return true;
			}
			else if (sm.isMenuShowing()) {
				menuToggle();
				return true;
			} else if (getUsersInfoUtil().getUserInfo().uid == Constants.SPECIAL_TEAM_USER_ID) {
				return super.onKeyUp(keyCode, event);
			}
			else {
				long secondTime = System.currentTimeMillis();
				if ((secondTime-firstTime) > 1000) {                                          // 如果两次按键时间间隔大于1秒，则不退出
					UIHelper.ToastMessage(this, "再按一次退出\n或左右滑动继续");
					firstTime = secondTime;// 更新firstTime
					return true;
				} 
				else 
				{                                                 // 两次按键小于1秒时，回到桌面
					Intent i = new Intent(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					startActivity(i);
					// A fade-out replaces the slide animation that startActivity would otherwise
					// apply.
					overridePendingTransition(0, R.anim.fade_out);
					return true;
				}
			}
		} 
		else if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			menuToggle();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	   /**
     * 极光消息接收处理
     */
	private MessageReceiver mMessageReceiver;
	public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.elranex.minioa.jpush.MESSAGE_RECEIVED_ACTION".equals(intent.getAction()))
            {
                mWgTeamMainFragment.handleNewMessageBroadcast(intent);
            }
            else if("com.elranex.minioa.CLEARN_MESSAGE_ACTION".equals(intent.getAction()))
            {
                mWgTeamMainFragment.setNewMessageTipVisible(false);
            }
            else if("com.elranex.minioa.SHOW_CANDLE_POP".equals(intent.getAction()))
            {
                birthdayCandleBanner.setCandlePop(findViewById(R.id.heipview));
            }
            else if("com.elranex.minioa.RECEIVED_CHAT_MESSAGE_TIP".equals(intent.getAction()))
            {
                topic.setNewChatMsgTip(true);            
            }
            else if("com.elranex.minioa.RECEIVED_ERROR_LOGININFO".equals(intent.getAction()))
            {
                reLogin();            
            }
        }
	}
	
	public void registerMessageReceiver() 
	{
	    // Guarded so a second call does not register another receiver that onDestroy would not
	    // unregister.
	    if(registerMsgReceiver)
	    {
	        return;
	    }
	    registerMsgReceiver = true;
        mMessageReceiver = new MessageReceiver(); 
        IntentFilter filter = new IntentFilter(); 
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("com.elranex.minioa.jpush.MESSAGE_RECEIVED_ACTION"); 
        filter.addAction("com.elranex.minioa.CLEARN_MESSAGE_ACTION"); 
        filter.addAction("com.elranex.minioa.SHOW_CANDLE_POP"); 
        filter.addAction("com.elranex.minioa.RECEIVED_CHAT_MESSAGE_TIP"); 
        filter.addAction("com.elranex.minioa.RECEIVED_ERROR_LOGININFO"); 
        
        registerReceiver(mMessageReceiver, filter);
	} 
	
	private void reLogin()
	{ 
	    // Expired login: open the login screen with the tip and close this one.
	    Intent intent = new Intent(this, LoginActivity.class);
	    intent.putExtra("tip", "登录信息过期，请重新登陆");
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
	    finish();	    
	}
	
	public UsersInfoUtil getUsersInfoUtil()
	{
		return UIHelper.getUsersInfoUtil();
	}
	
	private Menu.OnRefreshTeamListListener myOnRefreshTeamListListener = new Menu.OnRefreshTeamListListener() {
		
		@Override
		public void OnComplete(List<JSON> list, boolean bSuccess) {
			// Each team-list refresh updates the push tags and recomputes the member flag used by
			// the avatar click.
			JpushSet set = new JpushSet(MainActivity.this);
			set.setTeamGroupTags(list);
			isRWXMember = isRWXMember(list);
			mWgTeamMainFragment.setIsRWXMember(isRWXMember);
		}
		@Override
		public void showTeamSelect(boolean isSelect) {
			mWgTeamMainFragment.setTeamSelect(isSelect); 
		}
	};
	
	// true if the list holds team 3987 without a pending application
	private boolean isRWXMember( List<JSON>list)
	{
		// A null list, for example from a failed refresh, counts as not a member.
		if(list == null)
			return false;
		
		 for(int i = 0;i<list.size();i++)
		 {
			 int tid = list.get(i).getInt("tid");
			 int applyid = list.get(i).getInt("applyid");
			 // An entry with that tid but applyid 12 is skipped; only applyid <= 0 counts.
			 if(applyid <= 0 && tid == Constants.RWXGG_TEAM_ID)
				 return true;	        	   
		 }
		 
		 return false;
	}
	
	private class ChildViewOnCallFun implements OnCallMainActivityFunInterface
	{
		@Override
		public void onNeedToggle() {
			menuToggle();
		}

		@Override
		public void onNeedSetMode(int mode) {
			sm.setMode(mode);
		}

		@Override
		public void onNeedUpdateAvastar() {
			menu.updateAvastar();
		}

		@Override
		public void onNeedResetMenu(boolean enterNewTeam) {
			menu.reset(enterNewTeam);
		}

		@Override
		public void onNeedResetMenu(boolean enterTeam,
				boolean menuShowSkipToTeam) {
			menu.reset(enterTeam, menuShowSkipToTeam);
		}

		@Override
		public void onNeedGoInTeam(int tid, int mid) {
			goInTeam(tid, mid);
		}

		@Override
		public void onNeedShowSecondaryMenu() {
			sm.showSecondaryMenu();
		}

		@Override
		public void onNeedLoadTopic(boolean needClearOld) {
			int viewType =  Topic.VIEWTYPE_WG;
			// On the team view, false clears the topics before loading and true keeps them; the
			// person view never clears.
			if(isCurrentPersonView())
			{
				viewType  =  Topic.VIEWTYPE_PERSON;  
			}
			if(viewType == Topic.VIEWTYPE_WG && !needClearOld)
			{
				topic.clearTopic();
			}
			topic.loadData(viewType);
		}

		@Override
		public void onNeedSetSlidMenuEnable(boolean needEnable) {
			setSlidMenuEnable(needEnable);
		}

		@Override
		public void onNeedShowWgTeamView() {
			showWgTeamView();
		}

		@Override
		public void onNeedShowPersonView() {
			showPersonView();
		}

		@Override
		public void setMessageReadPointViewVisible(int visible) {
			menu.setMessageReadPointVisible(visible);		
		}
	}
	
	int loadCount = 0;
	 
	public void setSlidMenuEnable(boolean enable)
	{
		// TOUCHMODE_NONE stops swipe-opening; the menus can still open through toggle or
		// showSecondaryMenu.
		sm.setTouchModeAbove(enable?SlidingMenu.TOUCHMODE_FULLSCREEN:SlidingMenu.TOUCHMODE_NONE);
	}
	
    //状态栏背景色
	private int getStatusBarBg()
	{
	    return R.color.status_color;
	}
    
}
