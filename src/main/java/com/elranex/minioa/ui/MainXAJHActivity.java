/*
 * Hosts the app's main screen, which holds a single PersonMainFragment. onCreate sets up the
 * status bar, registers the JPush alias and refreshes user info when launched for re-login, then
 * builds the fragment, registers a receiver for expired-login broadcasts, starts the upgrade check
 * and shows the fragment. The resume and pause hooks keep the static isForeground flag and the
 * push and analytics SDKs in step, and onDestroy unregisters receivers and clears the image memory
 * cache. A logout result or an expired-login broadcast replaces this screen with a login screen.
 * Two back presses within one second send the user to the home screen.
 */
package com.elranex.minioa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.fragment.PersonMainFragment;
import com.elranex.minioa.fragment.WgTeamMainFragment;
import com.elranex.minioa.interfaces.OnCallMainActivityFunInterface;
import com.elranex.minioa.jpush.JpushSet;
import com.elranex.minioa.updateapp.UpdateAppReceive;
import com.elranex.minioa.updateapp.Upgrade;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.LoginUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.wxapi.PlatformLoginActivity;

/**
 * 主程序类
 */
public class MainXAJHActivity extends FragmentActivity {

	/**
	 * Time in milliseconds of the last back press that showed the exit toast; starting at 0 makes
	 * the first press always show the toast.
	 */
	private long firstTime = 0;
	/**
	 * Static so other classes can read it without an instance; it is true only between onResume
	 * and onPause.
	 */
	public static boolean isForeground = false;
	private UpdateAppReceive uapReceiver = null;
	private Upgrade upgrade=null;
	
	private PersonMainFragment mPersonMainFragment;
	//保存状态时清空该键，不恢复 Fragment
	private  String FRAGMENTS_TAG ="android:support:fragments"; 
	/**
	 * The fragment now shown in the container; addOrShowFragment compares against it and hides it
	 * before switching.
	 */
	private Fragment mCurrentFragment=null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Order matters: the content view must exist before initSystemBar looks up the container,
		// and iniView must create mPersonMainFragment before showPersonView passes it to
		// addOrShowFragment.
		initSystemBar();
		initData();
		iniView();
		showPersonView();
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writing null under the support library's saved-fragments key means a recreated activity
		// restores no fragments, so onCreate builds a fresh PersonMainFragment instead of adding
		// it next to a restored copy.
		outState.putParcelable(FRAGMENTS_TAG, null);
	}

	private void iniFragment(){
		mPersonMainFragment=new PersonMainFragment();
		// Of the callbacks, only onNeedShowPersonView does anything here.
		mPersonMainFragment.setOnCallFun(new ChildViewOnCallFun());
		mPersonMainFragment.setOnMenuBtnClickListenr(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	private void iniView() {
		iniFragment();			
        registerMessageReceiver();
        
        //升级程序
        upgrade=new Upgrade(this);
        // Upgrade exposes isUpdate, which onKeyUp checks so that a back press resets it and is
        // consumed without counting toward exit.
        upgrade.doUpgrade(false);
	}
	
	private void addOrShowFragment(Fragment fragment) {
		// Showing the fragment that is already current would only produce an empty transaction, so
		// it returns early.
		if (mCurrentFragment == fragment)
			return;

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		if (mCurrentFragment != null) {
			transaction.hide(mCurrentFragment);
		}

		// A fragment is added to the container only once. Later switches only hide and show it, so
		// its view is kept. commitAllowingStateLoss lets the commit run even after state has been
		// saved.
		if (!fragment.isAdded()) {
			transaction.add(R.id.containerLinerlayout, fragment)
					.commitAllowingStateLoss();
		} else {
			transaction.show(fragment).commitAllowingStateLoss();
		}
		mCurrentFragment = fragment;
	}
	
	
	private void showPersonView(){
		addOrShowFragment(mPersonMainFragment);
	}
	
	/** 初始化业务数据 */
	private void initData() {
		setJpushTag();
		// The relogin extra defaults to false, so a normal launch skips the user-info refresh.
		if (getIntent().getBooleanExtra("relogin", false)){
			LoginUtil.updateUserInfo(this);
		}
			
	}

	// 获取极光注册的ID，已注册时设置别名
	private void setJpushTag() {
		String rid = JPushInterface.getRegistrationID(MainXAJHActivity.this);
		Log.d("JPush", "RegistrationID: " + rid);
		// An empty registration ID means JPush has not registered this device yet, so the alias is
		// not set.
		if (StringUtils.IsNullOrEmpty(rid))
			return;
		JpushSet js = new JpushSet(this);
		js.setAlias();

	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
	}

	private void initSystemBar() {
		FuncUtil.iniSystemBar(this, getStatusBarBg());
		FuncUtil.setTitlebarPadding(this,
				findViewById(R.id.containerLinerlayout));
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Both start methods apply the slide animation, so every launch from this activity uses
		// it.
		startAnim();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		startAnim();
	}

	protected void startAnim() {
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	protected void onNewIntent(Intent intent) {
		// 极光接盘跳转处理
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see the newest one rather than
		// the launch intent.
		setIntent(intent);
	}

	protected void onResume() {
		isForeground = true;
		MobclickAgent.onResume(this);
		super.onResume();
		JPushInterface.onResume(this);
	}

	protected void onPause() {
		isForeground = false;
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

	protected void onDestroy() {
		UIHelper.clearNotifyAll(this);
		// Each receiver is unregistered only when its field is non-null. mMessageReceiver is set
		// once registerMessageReceiver runs.
		if(uapReceiver!=null)
			unregisterReceiver(uapReceiver);
		if(mMessageReceiver!=null)
			unregisterReceiver(mMessageReceiver);
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are dropped here and never reach the fragment.
		if (resultCode != RESULT_OK)
			return;
		// 退出
		if (requestCode == WgTeamMainFragment.CODE_ME_CANCEL
				&& data.getBooleanExtra("cancel", false)) {
			// A logout result goes to PlatformLoginActivity with CLEAR_TOP. finish then removes
			// this screen, and returning skips forwarding to the fragment.
			Intent mIntent = new Intent(MainXAJHActivity.this,
					PlatformLoginActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
			finish();
			return;
		}

		//调用子fragment的OnActivityResult方法
		mPersonMainFragment.onThisActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(upgrade.isUpdate){
				upgrade.isUpdate=false;
				return true;
			}
			long secondTime = System.currentTimeMillis();
			// Example: presses at 10000 and 10600 ms differ by 600 (not above 1000), so the home
			// intent is sent. Presses at 10000 and 11500 differ by 1500, so the toast shows again
			// and firstTime becomes 11500.
			if (secondTime - firstTime > 1000) {
				UIHelper.ToastMessage(this, "再按一次退出");
				firstTime = secondTime;

			} else {
				// Sending the home intent moves the task to the background. The activity is not
				// finished, so onDestroy does not run here.
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				startActivity(i);
				this.overridePendingTransition(0, R.anim.fade_out);
			}		
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key is consumed and does nothing.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.elranex.minioa.RECEIVED_ERROR_LOGININFO".equals(intent
					.getAction())) {
				reLogin();
			}
		}
	}

	private MessageReceiver mMessageReceiver;
	private boolean registerMsgReceiver=false;
	
	public void registerMessageReceiver() {
		// The flag prevents a second registration if this method is called again. Priority 1000 is
		// the filter's priority among receivers of the same broadcast.
		if(registerMsgReceiver)return;
		registerMsgReceiver=true;
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction("com.elranex.minioa.RECEIVED_ERROR_LOGININFO");
		registerReceiver(mMessageReceiver, filter);
	}

	private void reLogin() {
		Intent i = new Intent(MainXAJHActivity.this, LoginActivity.class);
		// The tip extra carries the message the login screen is given. CLEAR_TOP and finish leave
		// this screen off the back stack.
		i.putExtra("tip", "登录信息过期，请重新登陆");
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	public UsersInfoUtil getUsersInfoUtil() {
		return UIHelper.getUsersInfoUtil();
	}

	private int getStatusBarBg() {
		return R.color.status_color;
	}

	private class ChildViewOnCallFun implements OnCallMainActivityFunInterface {

		@Override
		public void setMessageReadPointViewVisible(int visiable) {
		}

		@Override
		public void onNeedUpdateAvastar() {

		}

		@Override
		public void onNeedShowWgTeamView() {

		}
		@Override
		public void onNeedToggle() {

		}

		@Override
		public void onNeedShowPersonView() {
			showPersonView();
		}

		@Override
		public void onNeedLoadTopic(boolean needScrollTop) {

		}

		@Override
		public void onNeedResetMenu(boolean needLoadTopic) {
			
		}

		@Override
		public void onNeedGoInTeam(int TeamId, int orderindex) {
			
		}

		@Override
		public void onNeedResetMenu(boolean needLoadTopic,
				boolean needChangeposition) {
			
		}

		@Override
		public void onNeedShowSecondaryMenu() {
			
		}

		@Override
		public void onNeedSetSlidMenuEnable(boolean enable) {
			
		}

		@Override
		public void onNeedSetMode(int m) {
			
		}

	}
}
