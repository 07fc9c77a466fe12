/*
 * Runs the login screen. It checks the typed account and password, then signs in on a background
 * AsyncTask through LoginUtil. On success it stores the user with DbHelper and opens the main
 * screen that fits the app variant and team state. The screen also covers the agreement checkbox
 * that switches the login button on and off, a forgot-password request, a client-team picker whose
 * result comes back through onActivityResult into goinTeam, and pressing back twice to exit. The
 * fields userName, password, uid, memberJson and userJson are written before or during the
 * background login and read afterwards on the UI thread.
 */
package com.elranex.minioa.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.APIUrl;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.dao.httprequests.HttpPost;
import com.elranex.minioa.entity.LoginReturn;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.LoginUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.VirtualTeam;
import com.elranex.minioa.widget.Pop.MultifunDialog;

/**
 * 登陆
 */
public class LoginActivity extends BaseActivity {
	protected EditText usernameEditText;
	protected EditText passwordEditText;
	protected TextView regitserButton;
	protected CheckBox mCheckBox;
	protected Button loginButton;
	/**
	 * 0 selects the username/password wording and the "password" login type; 1 selects certificate
	 * wording and the "gjpcer" type. Any other value, such as 2, shows the certificate messages
	 * but still sends "password".
	 */
	protected int loginMode = 0;
	protected TextView forgetpsBtn;
	/**
	 * Written by the background task; any value of 0 or below is treated as a failed login.
	 */
	private int uid;
	private JSON memberJson;
	private JSON userJson;
	private ProgressDialog pd;
	private String userName;
	private String password;
	/**
	 * Progress popup shown while entering a chosen team; closePop dismisses it and resets it to
	 * null.
	 */
	private PopupWindow popupWindow = null;
	
	protected int WXAPI_COMMANDTYPE_AUTH = 1;
	protected int WXAPI_COMMANDTYPE_SENDMESSAGE = 2;	
	protected int wxapiCommand = WXAPI_COMMANDTYPE_SENDMESSAGE;
	/**是否同意协议*/
	protected Boolean mAgree = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(getMainViewRes());
		
		iniView();
	}
	
	protected int getMainViewRes() {
		return R.layout.activity_login;
	}

	/**
	 * Picks the logo for the app variant from the FuncUtil checks, in the order shown; returns 0
	 * when none of them matches.
	 */
	private int getLogoRes() {
		if (FuncUtil.isWgAPP()) {
			return R.drawable.log_3;
		} else if (FuncUtil.isZSKHAPP()) {
			return R.drawable.zskh_z;
		} else if (FuncUtil.isXAJHAPP()) {
			return R.drawable.xajh_1;
		} else if (FuncUtil.isB52APP()) {
			return R.drawable.b52_login;
		}
		return 0;
	}
	@Override
	protected boolean mobclickEnable() {
		return false;
	}
	
	/**
	 * Every view lookup with a null check is optional in the layout (xy, ys, check). The other
	 * views are used straight away, so a layout without them would fail here.
	 */
	protected void iniView(){
		
		DbHelper.clearCache(getContext());
		
		View xy = findView(R.id.xy);
		if (xy != null) {
			xy.setOnClickListener(l -> {
				Intent intent = new Intent(LoginActivity.this, UserPrivacyActivity.class);
				// type 1 opens the agreement page and type 0 (the ys link below) opens the privacy
				// page, both in UserPrivacyActivity.
				intent.putExtra("type", 1);
				startActivity(intent);
			});
		}
		
		View ys = findView(R.id.ys);
		if (ys != null) {
			ys.setOnClickListener(l -> {
				Intent intent = new Intent(LoginActivity.this, UserPrivacyActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			});
		}
		
		mCheckBox = (CheckBox) findView(R.id.check);
		if (mCheckBox != null) {
			mCheckBox.setButtonDrawable(R.drawable.checkbox_5);
			// This listener can only fire from user input, which comes after loginButton is
			// assigned further down, so the forward reference is fine.
			mCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
				mAgree = isChecked;
				loginButton.setEnabled(mAgree);
			});
		}
		
		ImageView logo = (ImageView) FuncUtil.findView(this, R.id.logo);
		logo.setImageResource(getLogoRes());
		
		pd = new ProgressDialog(this);
		pd.setTitle("正在登录，请稍候...");
		
		initSystemBar(findViewById(R.id.mainlayout));
		
		loginButton = findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new OnClickListenerImp());

		regitserButton = findViewById(R.id.regitserButton);
		regitserButton.setOnClickListener(new OnRegClickListenerImp());
		
		usernameEditText = findViewById(R.id.usernameEditText);
		passwordEditText = findViewById(R.id.passwordEditText);
		setProhibitEmoji(usernameEditText);
		setProhibitEmoji(passwordEditText);
		
		usernameEditText.setOnEditorActionListener(new LoginEditor());
		passwordEditText.setOnEditorActionListener(new LoginEditor());
		

		usernameEditText.setFocusable(true);
		usernameEditText.requestFocus();

		
		forgetpsBtn = (TextView) findView(R.id.forgetps);
		forgetpsBtn.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				forgetPWD();
			}
		});
		DbHelper.clearCache(this);
		// An optional message passed in by the caller. It is shown 500 ms after setup as a toast
		// that lasts 5000.
		String tip = getIntent().getStringExtra("tip");
		if (!StringUtils.IsNullOrEmpty(tip)) {
			loginButton.postDelayed(new Runnable() {	
				@Override
				public void run() {
					UIHelper.ToastMessage(LoginActivity.this, tip, 5000);
				}
			}, 500);
			
		}
	}
		
	
	/**
	 * The dialog is shown before setSingleLineModel is called. On confirm, the dialog hides and
	 * the typed account name goes to getMyPS.
	 */
	protected void forgetPWD(){
		MultifunDialog dialog = MultifunDialog.getInstance(this);
		dialog.setOnComfirmInputListener((d, input, extra)-> {
			d.hide();
			getMyPS(input);
		});
		dialog.showTextDialog("找回密码", "", "输入您的帐号名称");
		dialog.show();
		dialog.setSingleLineModel();
	}
	
	/**
	 * Empty names are rejected before any request is made. The request itself runs in the
	 * OAHttpTask's run(), and its result is handled in onPostExecute.
	 */
	private void getMyPS(String name){
		if (StringUtils.IsNullOrEmpty(name)) {
			UIHelper.ToastMessage(this, "帐户名不能为空");
			return;
		}
		
		new OAHttpTask(){
			JSON resultJson;
			@Override
			public OAHttpTaskParam run() {
				HttpPost httpPost =  new HttpPost(String.format("%s.json", APIUrl.forgetPWD()));
				httpPost.AddParams("username", name);
				httpPost.AddParams("product", FuncUtil.getAPPName());
				String json = httpPost.Request();
				
				// An unparseable or empty response gives null, which is reported as a network
				// error.
				resultJson = Serializer.DeserializeObject(json);
				if (resultJson == null) {
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				}
				String error = resultJson.getString("error");
				
				if (!StringUtils.IsNullOrEmpty(error)) {
					return OAHttpTaskParam.CreateErrorParam(error);
				}
				return OAHttpTaskParam.get();
			}
			
			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(LoginActivity.this, "正在找回密码...");
			}
			
			protected void onPostExecute(Object result) {
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
					UIHelper.ToastMessage(LoginActivity.this, param.error, 1);
					return;
				}
				
				// Only reached on the success path, where run() has already filled resultJson, so
				// reading the email here does not hit null.
				String email = resultJson.getString("email");
				String text = "已将密码发送到" + email;
				UIHelper.ToastMessage(LoginActivity.this, text, 10000);
				
			}
		}.exec();
	}
	

	
	/**
	 * ZSKH builds send the user to CertificateGuideActivity instead of RegisterActivity.
	 */
	protected void onRegisterBtnClick() {
		
		Class<?> cls = RegisterActivity.class;
		if (FuncUtil.isZSKHAPP()) {
			cls = CertificateGuideActivity.class;
		} 
		
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
	
	class OnRegClickListenerImp implements OnClickListener{

		@Override
		public void onClick(View view) {
			onRegisterBtnClick();
		}

	}
	
	class OnClickListenerImp implements OnClickListener{

		@Override
		public void onClick(View view) {
			login();
		}
	}

	public void HideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Uses the username field's window token. Both fields share one window, so the keyboard
		// closes whichever field has focus.
		imm.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0);
	}

	class LoginEditor implements OnEditorActionListener{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The Go action submits the form and returns false. Any other action moves focus to
			// the password field and returns true to consume the event.
			if (actionId == EditorInfo.IME_ACTION_GO) {
				login();
				return false;
			} else {
				passwordEditText.setFocusable(true);
				passwordEditText.requestFocus();
				return true;
			}
		}
	}
	
	private void login() {

		// Disabled first so that repeated taps cannot start a second login. Every failure path
		// below re-enables it.
		loginButton.setEnabled(false);
		userName = usernameEditText.getText().toString();
		password = passwordEditText.getText().toString();
		if (StringUtils.isEmpty(userName)) {
			loginButton.setEnabled(true);
			UIHelper.ToastMessage(this, ((loginMode == 0) ? "用户名不能为空" : "证书号不能为空"));
			return;
		}
		if (StringUtils.isEmpty(password)) {
			loginButton.setEnabled(true);
			UIHelper.ToastMessage(this,((loginMode == 0) ? "密码不能为空" : "安全码不能为空"));
			return;
		}

		HideKeyboard();
		pd.show();
		DbHelper.clearCache(getContext());
		new AsyncTaskLoginIn().execute();
	}
	
	/**
	 * Results go to onProgressUpdate through publishProgress, so all UI and DbHelper work runs on
	 * the UI thread. doInBackground itself returns null.
	 */
	class AsyncTaskLoginIn extends AsyncTask<Integer, Integer, String> {		
		LoginReturn loginReturn;
		@Override
		protected String doInBackground(Integer... params) {
			LoginUtil loginUtil = new LoginUtil(LoginActivity.this);
			try {
				String typeString = loginMode == 1 ? "gjpcer" : "password";
				loginReturn = loginUtil.LoginUID(userName, password,typeString);
				uid = loginReturn.uid;
				memberJson = loginReturn.memberJson;
				userJson = loginReturn.userJson;
			} catch (Exception e) {
				uid = -1;
				memberJson = null;
				userJson = null;
			}
			publishProgress();
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			pd.dismiss();
			if (uid <= 0) {
				loginButton.setEnabled(true);
				if (loginReturn != null) {
					UIHelper.ToastMessage(LoginActivity.this, loginReturn.error, 0);
				}
				return;
			}

			// B52 builds always open MainB52Activity. Without a valid team, the user is stored
			// with "-1" team and member ids and an empty member JSON, and
			// VirtualTeam.loginVirtualTeam is called.
			if (FuncUtil.isB52APP()) {
				if (!FuncUtil.isVaildTeam()) {
					DbHelper.insertOrUpdateUser(LoginActivity.this, userName, password, "-1", "-1", "", userJson.getJsonObject().toString());
					VirtualTeam.loginVirtualTeam();
				} else {
					DbHelper.insertOrUpdateUser(LoginActivity.this, userName, password, String.valueOf(getUsersInfoUtil().getTeam().tid), String.valueOf(getUsersInfoUtil().getMember().mid), memberJson.getJsonObject().toString(), userJson.getJsonObject().toString());
				}
				Intent intent = new Intent(LoginActivity.this, MainB52Activity.class);
				startActivity(intent);
				finish();	
				return;
			}

			// When extras carries kf 10, the user is stored with "{}" as member JSON and a team
			// must be picked first. This screen stays open and the login button stays disabled
			// until onActivityResult handles the REQUESTCODE_FOR_CLIENT_TEAM_LIST result.
			if (loginReturn.extras != null && loginReturn.extras.getInt("kf") == 10)  {
				DbHelper.insertOrUpdateUser(LoginActivity.this, userName, password, "-1", "-1", "{}", userJson.getJsonObject().toString());
				Intent intent = new Intent(LoginActivity.this, ClientTeamListActivity.class);
				intent.putExtra("result", 1);
				startActivityForResult(intent,Constants.REQUESTCODE_FOR_CLIENT_TEAM_LIST) ;
				
			} else if (!FuncUtil.isVaildTeam()) {
				DbHelper.insertOrUpdateUser(LoginActivity.this, userName, password, "-1", "-1", "", userJson.getJsonObject().toString());
				VirtualTeam.loginVirtualTeam();
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			} else {
				// The team and member ids stored here come from getUsersInfoUtil, not from
				// loginReturn.
				DbHelper.insertOrUpdateUser(LoginActivity.this, userName, password, String.valueOf(getUsersInfoUtil().getTeam().tid), String.valueOf(getUsersInfoUtil().getMember().mid), memberJson.getJsonObject().toString(), userJson.getJsonObject().toString());
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}
	
	/**
	 * Time of the last back press that showed the exit hint; 0 means there has been none yet.
	 */
	private long firstTime = 0;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode ==KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			// A second press within 1000 ms exits. For example, with a press at 5000 ms, a press
			// at 5600 ms exits (difference 600), while a press at 6200 ms (difference 1200) only
			// shows the hint again.
			if (secondTime - firstTime > 1000) {
				UIHelper.ToastMessage(LoginActivity.this, "再按一次退出"+FuncUtil.getAPPName());
	
				firstTime = secondTime;
			} else {
				System.exit(0);
			}
			return true;
					
		}else{
			return super.onKeyUp(keyCode, event);
		}
	}

	
	protected void onResume() {
		super.onResume();
	}
	
	private void closePop(){
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed team pick re-enables the login button, which the kf 10 path had
		// left disabled.
		if (resultCode != RESULT_OK) {
			if (requestCode == Constants.REQUESTCODE_FOR_CLIENT_TEAM_LIST) {
				loginButton.setEnabled(true);
			}
			return;
		}
		
		if (requestCode == Constants.REQUESTCODE_FOR_CLIENT_TEAM_LIST) {
			// tid defaults to 0 when the extra is missing, which is treated as no team chosen.
			int tid = data.getIntExtra("tid", 0);
			int mid = data.getIntExtra("mid", 0);
			if (tid == 0 ) {
				loginButton.setEnabled(true);
				UIHelper.ToastMessage(this, "亲，要选群才能进去哦！",1);
				
			} else {
				goinTeam(tid, mid);
			}
		}
	
	}
	
	/**
	 * Shows a progress popup anchored on the login button, calls enterTeam on a new thread, and
	 * hands the Boolean result back through the Handler.
	 */
	private void goinTeam(final int tid,final int mid){
		
		popupWindow = UIHelper.ShowProssBarPop(this, loginButton, "正在跳转...");
		
		// The no-argument Handler binds to the looper of the calling thread. That is the UI thread
		// here, because goinTeam runs from onActivityResult, so handleMessage can touch views.
		final Handler myHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The popup is closed before either outcome, so a failure leaves no spinner
				// behind.
				closePop();
				
				if (!(Boolean)msg.obj) {
					loginButton.setEnabled(true);
					UIHelper.ToastMessage(LoginActivity.this, "跳转失败", 1);
					
				} else {
					
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					
					startActivity(intent);
					finish();
				}
			}
		};
		
		new Thread(new Runnable() {            
			@Override            
			public void run() {            
				LoginUtil loginUtil = new LoginUtil(LoginActivity.this);
				boolean success = loginUtil.enterTeam(tid, mid);				
				Message message = myHandler.obtainMessage();     // 获取一个Message
				    // Autoboxed to Boolean, which handleMessage unboxes with a cast.
				    message.obj = success;
					message.sendToTarget();    // 发送消息  
			}        
		}).start(); 
	}
}
