/*
 * Lets the signed-in user replace their numeric security code in two stages on one screen. In the
 * code stage the user enters a mail address, onGetCode asks the server for a verification code,
 * and reGetVerCode runs a 30-step countdown on the button; onNextChange then saves the typed code
 * in verCode and swaps codeView for changeView. In the change stage the submit listener checks the
 * old code, new code and confirmation, checkPS enforces length and digits, and changeCode posts
 * all three values. The stopTimer flag is shared by the countdown, onNextChange and the
 * expired-code path, and setting it ends a running countdown early.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.dao.httprequests.AccessToken;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class ChangeCerCodeActivity extends BaseActivity {
	private ImageView BackImageButton;
	private EditText ed_user_name;
	private EditText ed_password;
	private EditText ed_password_1;
	private Button RegButton;
	private Button DisplayPassword;
	private Button DisplayPassword_1;
	private boolean isDisplayedPwd = false;
	/**
	 * Set from ed_user_name in the submit listener and sent as o_ps, so it holds the old security
	 * code rather than a user name; it is read later on the background side of changeCode.
	 */
	private String userName;
	private String password;
	TextView title = null;
	private int timer = 0;
	private boolean stopTimer = false;
	private View codeView;
	private View changeView;
	private TextView cernoTV;
	private TextView mailTV;
	private TextView codeTV;
	private Button getcodeBtn;
	private Button nextButton;
	/**
	 * Captured by onNextChange and sent as the code parameter, so the change stage must follow a
	 * completed code stage.
	 */
	private String verCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_cer_code);
		this.initSystemBar(this.findViewById(R.id.mainlayout));

		BackImageButton = (ImageView) findViewById(R.id.regBackImageButton);
		BackImageButton.setOnClickListener(new OnClickListenerBackImageButton());

		RegButton = (Button) findViewById(R.id.regButton);
		RegButton.setOnClickListener(new OnClickListenerRegButton());

		title = (TextView) findViewById(R.id.weibo_daily_detail_head_title);
		ed_user_name = (EditText) findViewById(R.id.user_name);
		ed_password = (EditText) findViewById(R.id.password);
		// The hint mirrors checkPS: accounts with gjpreguser 2 may use 3 or 4 digits, and all
		// others exactly 4.
		ed_password.setHint(getUsersInfoUtil().getUserInfo().gjpreguser == 2 ? "安全码为3或4位数字" : "安全码为4位数字");
		ed_password_1 = (EditText) findViewById(R.id.password1);
		DisplayPassword = (Button) findViewById(R.id.displayPassword);
		DisplayPassword.setOnClickListener(new OnClickListenerDisplayButton(
				ed_password));
		DisplayPassword_1 = (Button) findViewById(R.id.displayPassword1);
		DisplayPassword_1
				.setOnClickListener(new OnClickListenerDisplayButton(
						ed_password_1));

		codeView = findView(R.id.codeview);
		changeView = findView(R.id.changeview);
		cernoTV = (TextView) findView(R.id.cerno);
		cernoTV.setText(getUsersInfoUtil().getUserInfo().username);
		mailTV = (TextView) findView(R.id.mail);
		codeTV = (TextView) findView(R.id.code);
		getcodeBtn = (Button) findView(R.id.getcode);
		getcodeBtn.setOnClickListener(view->{
			onGetCode();
		});
		nextButton = (Button) findView(R.id.nextButton);
		nextButton.setOnClickListener(view->{
			onNextChange();
		});

		setProhibitEmoji(ed_password);
		setProhibitEmoji(ed_password_1);
		setProhibitEmoji(ed_user_name);

		showSoftInput();

	}

	/**
	 * Validates the mail address locally, then fetches a verification code off the UI thread; the
	 * button stays disabled until the request fails or the countdown ends, which blocks duplicate
	 * requests.
	 */
	private void onGetCode(){
		final String mail = mailTV.getText().toString();
		if(StringUtils.IsNullOrEmpty(mail)){
			UIHelper.ToastMessage(this,"邮箱不能为空");
			return;
		}
		// Only the presence of '@' is checked, so 'a@' passes while 'abc' is rejected.
		if(mail.indexOf("@")==-1){
			UIHelper.ToastMessage(this,"邮箱格式错误");
			return;
		}
		getcodeBtn.setEnabled(false);
		getcodeBtn.setText("获取中...");
		new OAHttpTask() {

			private NetDataBaseEntity data;

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("mail", mail);
				data = MiniOAAPI.startRequest("users/gjpgetvercode", params,
						NetDataBaseEntity.class);
				// A null reply is reported as a network error, and a reply whose isSuc is false
				// carries the server's own error text.
				if (data == null) {
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				} else if (!data.isSuc()) {
					return OAHttpTaskParam.CreateErrorParam(data.error);
				} else {
					return new OAHttpTaskParam();
				}
			}
			@Override
			protected void onPostExecute(Object res) {
				OAHttpTaskParam lr = (OAHttpTaskParam) res;
				if (lr.code == OnOAHttpTaskListener.STATE_ERROR) {
					getcodeBtn.setEnabled(true);
					getcodeBtn.setText("获取验证码");
					UIHelper.ToastMessage(ChangeCerCodeActivity.this, lr.error,
                            5000);
				} else {
					// 验证码已发送，开始倒计时
					UIHelper.ToastMessage(ChangeCerCodeActivity.this, "验证码已发送");
					// Cleared before the countdown starts, since onNextChange or the expired-code
					// path may have left it true, which would end the new countdown at its first
					// tick.
					stopTimer = false;
					reGetVerCode(30);
				}
			}
		}.exec();
	}

	/**
	 * Counts down by rescheduling itself one second later with second minus one. A call with 30
	 * shows '30s' after one second, then '29s', down to '1s', and the call with 0 restores the
	 * button about 31 seconds after the first call. Setting stopTimer ends the chain at the next
	 * tick and restores the button the same way.
	 */
	private void reGetVerCode(int second){
		getcodeBtn.postDelayed(()->{
			if(stopTimer || second<=0){
				getcodeBtn.setText("获取验证码");
				getcodeBtn.setEnabled(true);
				return;
			}

			getcodeBtn.setText(String.valueOf(second) + "s");
			reGetVerCode(second - 1);
		}, 1000);
	}

	/**
	 * An empty code keeps the user in the code stage; otherwise the countdown is stopped and the
	 * change form is shown. The code is not checked with the server here, only when changeCode
	 * submits it.
	 */
	private void onNextChange(){
		verCode = codeTV.getText().toString();
		if(StringUtils.IsNullOrEmpty(verCode)){
			UIHelper.ToastMessage(this,"请输入发送到邮箱的验证码");
			return;
		}
		stopTimer = true;
		codeView.setVisibility(View.GONE);
		changeView.setVisibility(View.VISIBLE);
	}

	/**
	 * Requests the keyboard for the old-code field once, 500 ms after onCreate.
	 */
	private void showSoftInput() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) ed_user_name
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(ed_user_name, 0);
			}
		}, 500);
	}

	class OnClickListenerBackImageButton implements OnClickListener {

		@Override
		public void onClick(View paramView) {
			finish();
		}
	}

	/**
	 * Toggles the bound field between visible and masked text, using the button's own label as the
	 * current state: label 显示 means masked, so a click reveals the text and relabels the button
	 * 隐藏, and the reverse.
	 */
	class OnClickListenerDisplayButton implements OnClickListener {
		private EditText et;

		public OnClickListenerDisplayButton(EditText et) {
			this.et = et;
		}

		@Override
		public void onClick(View paramView) {
			Button btn = (Button) paramView;
			if (btn.getText().toString().equals("显示")) {
				// // 显示密码
				btn.setText("隐藏");
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				// // 隐藏密码
				btn.setText("显示");
				et.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	}


	/**
	 * Returns false for null or empty input, then checks length by account type, then requires
	 * every character to be an ASCII digit. With gjpreguser 2, '123' and '1234' pass and '12345'
	 * fails; for other accounts only four characters pass. '12a4' fails the digit test in both
	 * cases.
	 */
	public boolean checkPS(String ps) {
		int gjpreguser = getUsersInfoUtil().getUserInfo().gjpreguser;
		if (StringUtils.IsNullOrEmpty(ps)) {
			return false;
		}
		int len = ps.length();
		if (gjpreguser == 2) {
			if (len != 4 && len != 3) {
				return false;
			}
		} else {
			if (len != 4) {
				return false;
			}
		}
		Pattern p = Pattern.compile("^[0-9]+$");
		Matcher m = p.matcher(ps);
		return m.matches();
	}

	class OnClickListenerRegButton implements OnClickListener {

		@Override
		public void onClick(View paramView) {
			// Checks run in order and stop at the first failure: old code present, new code
			// present, new code equal to confirmation, then format via checkPS.
			userName = ed_user_name.getText().toString();
			password = ed_password.getText().toString();
			String confirmPassword = ed_password_1.getText().toString();
			if (userName.isEmpty()) {
				UIHelper.ToastMessage(ChangeCerCodeActivity.this, "旧安全码不能为空");
				return;
			}
			if (password.isEmpty()) {
				UIHelper.ToastMessage(ChangeCerCodeActivity.this, "安全码不能为空");
				return;
			}
			if (!password.equals(confirmPassword)) {
				UIHelper.ToastMessage(ChangeCerCodeActivity.this, "两次安全码输入不一致");
				return;
			}
			if (!checkPS(password)) {
				UIHelper.ToastMessage(
						ChangeCerCodeActivity.this,
						getUsersInfoUtil().getUserInfo().gjpreguser == 2 ? "安全码应为3或4位数字"
								: "安全码应为4位数字");
				return;
			}

			changeCode();
		}
	}

	/**
	 * Disables the submit button while the request runs and sends the new code, the old code and
	 * verCode; the reply is parsed as an AccessToken.
	 */
	private void changeCode(){
		RegButton.setEnabled(false);
		RegButton.setText("修改中...");
		new OAHttpTask() {

			private AccessToken data;

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("ps", password);
				params.add("o_ps", userName);
				params.add("code", verCode);
				data = MiniOAAPI.startRequest("users/gjpresetps", params,
						AccessToken.class);
				if (data == null) {
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				} else if (!data.isSuc()) {
					return OAHttpTaskParam.CreateErrorParam(data.error);
				} else {
					return new OAHttpTaskParam();
				}
			}
			@Override
			protected void onPostExecute(Object res) {
				// The outcome is read from data rather than the task result: null means no usable
				// reply, code 0 success, code 2 a rejected verification code, and anything else a
				// server message.
				if(null == data){
					RegButton.setText("修改");
					RegButton.setEnabled(true);
					UIHelper.ToastMessage(ChangeCerCodeActivity.this, "网络错误",
							5000);
					return;
				}
				if(data.code == 0){
					//成功
					AccessToken.setCurrent(data);
					// On success the new token becomes current and is persisted as JSON under
					// 'acc_' plus the user name, replacing any token stored earlier under that
					// key.
					String tokenKey = "acc_" + getUsersInfoUtil().getUserInfo().username;
					DbHelper.setValue(ChangeCerCodeActivity.this, tokenKey, JSON.toJSONString(data));

					UIHelper.ToastMessage(ChangeCerCodeActivity.this, data.error,
							5000);
					// The button stays disabled during the two-second delay so the form cannot be
					// resubmitted; after it the ACTIOIN_ReSetPS event is posted and the screen
					// closes.
					Timer delay = new Timer();
					delay.schedule(new TimerTask() {
						@Override
						public void run() {
							//发送通知
							EventBus.getDefault().post(new BusMessage("ACTIOIN_ReSetPS"));

							finish();
						}
					}, 2000);
				}else{
					RegButton.setEnabled(true);
					RegButton.setText("修改");
					if(data.code == 2){
						//验证码错误
						//过期处理
						UIHelper.ToastMessage(ChangeCerCodeActivity.this, data.error, 5000);
						// Returns to the code stage with an empty code field and stops any running
						// countdown, so the user must request and enter a new code.
						changeView.setVisibility(View.GONE);
						codeView.setVisibility(View.VISIBLE);
						codeTV.setText("");
						stopTimer = true;

					}else{
						UIHelper.ToastMessage(ChangeCerCodeActivity.this, data.error,
								5000);

					}

				}
			}
		}.exec();
	}


	@Override
	public int getStatusBarBg() {
		return R.color.register_title_color;
	}

}
