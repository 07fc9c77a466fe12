/*
 * A login screen that extends LoginActivity with WeChat and QQ sign-in, a certificate-number login
 * mode, and recovery of a certificate's security code by email. FuncUtil's app-variant checks
 * decide which layout is loaded and which extra controls are wired up. The screen subscribes to
 * EventBus for its whole lifetime and closes itself when a successful-login message arrives. The
 * inherited loginMode is set by iniViewForZSKHApp and read by forgetPWD. The QQ SDK objects exist
 * only after the user taps QQ login, and onActivityResult forwards SDK results to them only from
 * then on.
 */
package com.elranex.minioa.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.tencent.tauth.Tencent;
import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.APIUrl;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.dao.httprequests.HttpPost;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.LoginActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.platformlogin.QQPlatform;
import com.elranex.minioa.util.platformlogin.WXPlatform;
import com.elranex.minioa.widget.Pop.MultifunDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlatformLoginActivity extends LoginActivity {
	
	//微信登录
	private WXPlatform wxLogin = null;
	/**
	 * Panel for logging in by id, used only in the B52 variant; it starts hidden and slides in
	 * when the "login by id" link is tapped.
	 */
	private View mLoginByIdView;
	private View mLoginByWXBtn;
	private View mLoginById;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration is paired with the unregister in onDestroy, so the bus stops delivering to
		// this activity once it is destroyed.
		EventBus.getDefault().register(this);
		// Runs after super.onCreate because it looks up the WeChat and QQ entry views by id.
		iniLoginEntity();
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMainBusMessageEvent(BusMessage msg){
		// Any other action is ignored; equals is called on msg.action, so a message must carry a
		// non-null action.
		if (msg.action.equals("ACTIOIN_LOGIN_SUC")){
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void iniView() {
		super.iniView();
		
		View cerLoginLayout = findView(R.id.certloginlayout);
		View userLoginLayout = findView(R.id.userloginlayout);
		
		// Tapping the certificate entry switches to mode 1 (certificate number and security code),
		// and tapping the user entry switches to mode 0 (account and password).
		cerLoginLayout.setOnClickListener(v -> iniViewForZSKHApp(1));
		userLoginLayout.setOnClickListener(v -> iniViewForZSKHApp(0));
		
		iniViewForB52App();
		
		// Certificate mode is the starting mode, but only in the ZSKH variant, because the method
		// returns at once in any other variant.
		iniViewForZSKHApp(1);
	}
	
	private void iniViewForZSKHApp(int loginMode) {
		// This early return also makes the two click listeners above do nothing outside the ZSKH
		// variant.
		if(!FuncUtil.isZSKHAPP()) return;
		
		View qqLoginLayout = findView(R.id.qqloginlayout);
		View cerLoginLayout = findView(R.id.certloginlayout);
		findView(R.id.userloginlayout);
		
		// Stored in the inherited field so that forgetPWD later picks the matching recovery flow.
		this.loginMode = loginMode;
		
		usernameEditText.setHint(this.loginMode==1?"证书号":"帐号");
		passwordEditText.setHint(this.loginMode==1?"安全码":"密码");
		forgetpsBtn.setText(this.loginMode==1?"忘记安全码?":"忘记密码?");
		regitserButton.setText("登录使用帮助 >>");
		regitserButton.setVisibility(this.loginMode==1?View.VISIBLE:View.GONE);
		
		// Mode 1 hides both the QQ entry and the certificate entry, and mode 0 shows them, so the
		// switch back to certificate mode is visible only while in user mode.
		qqLoginLayout.setVisibility(this.loginMode==0?View.VISIBLE:View.GONE);
		cerLoginLayout.setVisibility(this.loginMode==0?View.VISIBLE:View.GONE);
	}
	
	@Override
	protected void forgetPWD(){//loginMode 1证书号 0 用户名
		// Only modes 0 and 1 are handled; any other value leaves the tap without effect.
		if(loginMode == 0){
			super.forgetPWD();
		}else if(loginMode == 1){
			forgetCerPS();
		}
	}
	
	protected void forgetCerPS() {
		MultifunDialog multifunDialog = MultifunDialog.getInstance(this);
		// The listener receives the content field (the email) first and the title field (the
		// certificate number) second, so the arguments are swapped to match getMyCerPS(CerNo, mail).
		multifunDialog.setOnComfirmInputListener((dialog, text1, text2) -> {
			dialog.hide();
			getMyCerPS(text2, text1);
		});
		multifunDialog.setActionTip("找回安全码",
				"请输入有效证书号及其绑定的邮箱，通过验证后\n安全码将发送至绑定的邮箱");
		// The certificate field is prefilled with whatever is in the username box, because in mode
		// 1 that box holds the certificate number.
		multifunDialog.showDoubleSingleLineDialog(usernameEditText.getText().toString(),"输入证书号","","输入证书号绑定的邮箱");
	}


	private void getMyCerPS(String CerNo, String mail) {
		// Both inputs are checked before any request is made, and each empty field gets its own
		// toast.
		if(StringUtils.IsNullOrEmpty(CerNo)){
			UIHelper.ToastMessage(this, "证书号不能为空");
			return;
		}
		
		if(StringUtils.IsNullOrEmpty(mail)){
			UIHelper.ToastMessage(this, "邮箱不能为空");
			return;
		}
		
		new OAHttpTask(){
			JSON resultJson;
			@Override
			public OAHttpTaskParam run() {
				// The endpoint is the forgetGjpCode URL with ".json" appended, and the certificate
				// number and email are posted as "no" and "m".
				HttpPost httppost = new HttpPost(String.format("%s.json", APIUrl.forgetGjpCode()));
				httppost.AddParams("no", CerNo);
				httppost.AddParams("m", mail);
				String rep = httppost.Request();
				JSON result = Serializer.DeserializeObject(rep);
				resultJson = result;
				
				// A reply that does not deserialize, including a failed request, is reported as a
				// network error.
				if(result == null)return OAHttpTaskParam.CreateErrorParam("网络错误");
				
				String error;
				// A non-empty "error" field in the reply is passed through as the message shown to
				// the user.
				if(!StringUtils.IsNullOrEmpty(error = result.getString("error")))
					return OAHttpTaskParam.CreateErrorParam(error);
				
				return OAHttpTaskParam.get();
			}
			
			@Override
			protected void onPreExecute()
			{
                UIHelper.ToastMessage(PlatformLoginActivity.this, "正在找回安全码...");
			}


			@Override
			protected void onPostExecute(Object e)
			{
				OAHttpTaskParam param = (OAHttpTaskParam)e;
				// On error the server's or network message is shown; on success the toast names
				// the email address the code was sent to.
				if(param.code == OnOAHttpTaskListener.STATE_ERROR)
                    UIHelper.ToastMessage(PlatformLoginActivity.this, param.error, 1);
				else
					UIHelper.ToastMessage(PlatformLoginActivity.this, "已将安全码发送到"+mail, 10000);
			}
		}.exec();
	}

	@Override
	protected void onRegisterBtnClick() {
		super.onRegisterBtnClick();
		
	}
	private void iniViewForB52App() {
		if(!FuncUtil.isB52APP()) return;
		
		mLoginByWXBtn = findView(R.id.wxloginlayout_1);
		mLoginByWXBtn.setOnClickListener(v -> {
			loginWX();
		});
		
		mLoginById = findView(R.id.loginbyid);
		// Tapping hides the WeChat button and this link, then slides the id panel in from one
		// panel-width to the right over 300 ms.
		mLoginById.setOnClickListener(v -> {
			mLoginByWXBtn.setVisibility(View.GONE);
			mLoginById.setVisibility(View.GONE);
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animation.setDuration(300);
			mLoginByIdView.startAnimation(animation);
			mLoginByIdView.setVisibility(View.VISIBLE);
		});
		
		// Assigned after the listener above is created; this works because the lambda reads the
		// field only when tapped.
		mLoginByIdView = findView(R.id.loginbyidview);
		
	}
	
	@Override
	protected int getMainViewRes() {
		// The B52 variant uses its own layout, which holds the wxloginlayout_1 and loginbyid views
		// wired in iniViewForB52App.
		if(FuncUtil.isB52APP()) return R.layout.activity_login_b52;
		return super.getMainViewRes();
	}
	private void iniLoginEntity(){
		//微信登录
		LinearLayout wxlogin = (LinearLayout) findView(R.id.wxloginlayout);
		//QQ登录
		LinearLayout qqlogin = (LinearLayout) findView(R.id.qqloginlayout);
		// This instance serves loginWX for both the regular WeChat entry and the B52 WeChat
		// button.
		wxLogin = new WXPlatform(this);
		// The WeChat entry is made visible only in the Wg variant, though its click listener is
		// attached in every variant.
		if(FuncUtil.isWgAPP()) wxlogin.setVisibility(View.VISIBLE);
		
		wxlogin.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// mAgree is the inherited agreement flag; both third-party logins refuse to start
				// until the user accepts the terms.
				if(!mAgree){
					UIHelper.ToastMessage(getContext(), "请勾选我已阅读并同意《用户协议》《隐私政策》");
					return;
				}
				loginWX();
			}
		});
		
		qqlogin.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				if(!mAgree){
					UIHelper.ToastMessage(getContext(), "请勾选我已阅读并同意《用户协议》《隐私政策》");
					return;
				}
				loginQQ();
			}
		});
		
	}
	/*** QQ登录操作 ***/
	private Tencent mTencent = null;
	/**
	 * Set together with mTencent in loginQQ, so whenever mTencent is non-null this is non-null
	 * too.
	 */
	private QQPlatform qqLogin = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mTencent != null){
			// The progress popup is hidden on any returning result once qqLogin reports isBack.
			if(qqLogin.isBack)
				qqLogin.hideProssPop();
			// QQ SDK login / appbar request codes
			if (requestCode == 11101 ||requestCode == 10102) {
				Tencent.onActivityResultData(requestCode,resultCode,data,qqLogin.getLoginQQListener());
			}
		}
		// The superclass still receives every result, including the ones forwarded to the QQ SDK.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/***
	 * 微信登录
	 */
	protected void loginWX() {
		wxLogin.login();
	}
	/***
	 * QQ登录
	 */
	protected void loginQQ() {
		// Each tap builds a new Tencent instance and QQPlatform, replacing the previous ones that
		// onActivityResult relies on.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		qqLogin = new QQPlatform(this,mTencent,loginButton);
		qqLogin.login();
	}
}
