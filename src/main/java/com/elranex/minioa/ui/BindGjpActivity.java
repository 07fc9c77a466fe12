/*
 * Lets the user link the account using a certificate number and security code, or pick a team from
 * the list handled by the parent class, then enters that team and moves on to MainActivity.
 * iniView wires two panels, a list frame and a bind form, and clicks swap between them. bindGjp
 * runs the bind request, enterTeam and a user-info refresh inside one OAHttpTask's run(), and
 * reports each stage through publishOAProgress to onProgressViewUpdate. Choosing a list entry goes
 * enterClientTeam, then a confirmation dialog, then joinTeam, which reuses enterTeam. Both paths
 * share mGraspAlertDialog for progress and errors.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.wxapi.PlatformLoginActivity;

public class BindGjpActivity extends ClientTeamListActivity {
	private EditText ed_user_name;
	private EditText ed_password;
	private Button DisplayPassword;

	/**
	 * Tracks whether the security-code field currently shows plain text; only
	 * OnClickListenerDisplayButton flips it.
	 */
	private boolean isDisplayedPwd = false;

	/**
	 * When true, a successful bind starts MainActivity; when false, it returns RESULT_OK to the
	 * caller instead. Read from the "go" extra, default true.
	 */
	private boolean mSucGoIntent=true;
	/**
	 * Set from the "isHomeActivity" extra; in that mode the back button is hidden and a logout
	 * action is added to the title bar.
	 */
	private boolean isHomeActivity = false;

	private ImageView mgjpCerImage;

	private TextView mCertificateTip,mNoCertificateTip;
	private View mListLayout,mBindLayout;
	private Button mBindBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Reads the launch extras, finds the views and installs every click handler; the view ids must
	 * exist in the layout from getContentViewResourceId.
	 */
	protected void iniView() {
		super.iniView();

		isHomeActivity = getIntent().getBooleanExtra("isHomeActivity",false);

		ed_user_name = (EditText) findViewById(R.id.user_name);
		ed_password = (EditText) findViewById(R.id.password);

		DisplayPassword = (Button) findViewById(R.id.displayPassword);
		DisplayPassword.setOnClickListener(new OnClickListenerDisplayButton());

		mNoCertificateTip = (TextView) findView(R.id.nocertificatetip);
		mCertificateTip = (TextView) findView(R.id.certificatetip);

		mListLayout = findView(R.id.listviewframe);
		mBindLayout = findView(R.id.bindgjplayout);

		mBindBtn = (Button) findView(R.id.bindButton);

		mgjpCerImage = (ImageView) findView(R.id.gjpcer);

		// Scales the certificate image to the screen width minus 40dp at a 706:491 ratio,
		// multiplying before dividing to keep integer precision. Example: a 1080px screen at
		// density 3 gives (1080-120)*491/706 = 667px.
		int height = (FuncUtil.getScreentWidth(this)-DensityUtil.dip2px(this,40))*491/706;

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mgjpCerImage.getLayoutParams();
		params.height = height;
		mgjpCerImage.setLayoutParams(params);

		mSucGoIntent = getIntent().getBooleanExtra("go",true);

		mNoCertificateTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setTitleText("选择您的产品");
				mBindLayout.setVisibility(View.GONE);
				mListLayout.setVisibility(View.VISIBLE);

			}
		});

		mCertificateTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTitleText("填写管家婆证书");
				mListLayout.setVisibility(View.GONE);
				mBindLayout.setVisibility(View.VISIBLE);
			}
		});

		mBindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String certCode = ed_user_name.getText().toString();
				String randnum = ed_password.getText().toString();

				// The certificate number is checked before the security code, so at most one toast
				// appears per click; neither field is trimmed, so spaces alone pass.
				if (certCode.isEmpty()) {
					UIHelper.ToastMessage(BindGjpActivity.this,
							"用户证书号不能为空");
				} else {
					if (randnum.isEmpty()) {
						UIHelper.ToastMessage(BindGjpActivity.this, "安全码不能为空");
					} else {
						bindGjp(certCode, randnum);
					}
				}
			}
		});

		if(isHomeActivity)
		{
			getTitleBar().getBackBtn().setVisibility(View.GONE);
		}

		View nobindBtn = findView(R.id.nobind);
		// The "cancelbtnvisible" extra, default true, decides whether the form offers a way back
		// to the list.
		nobindBtn.setVisibility(getIntent().getBooleanExtra("cancelbtnvisible",true)?View.VISIBLE:View.GONE);
		nobindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTitleText("选择您的产品");
				mBindLayout.setVisibility(View.GONE);
				mListLayout.setVisibility(View.VISIBLE);
			}
		});

		setTitleText("填写管家婆证书");
		if(isHomeActivity) {
			setRightText2("退出登录");
			setRightText2Size(12);
			setRightText2ViewVisiable(View.VISIBLE);
			// In the callback given to FuncUtil.loginOutApp, PlatformLoginActivity is started with
			// FLAG_ACTIVITY_CLEAR_TOP and this screen finishes.
			setOnClickRightText2Listener(() -> {

				FuncUtil.loginOutApp(getContext(), () -> {
					Intent mIntent = new Intent(getContext(), PlatformLoginActivity.class);
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mIntent);
					finish();
				});

			});
		}

		// Whatever title was set above, the screen always opens on the product list; the bind form
		// is reached only through mCertificateTip.
		setTitleText("选择您的产品");
		mBindLayout.setVisibility(View.GONE);
		mListLayout.setVisibility(View.VISIBLE);

	}

	// 以下为绑定gjp流程

	// 拦截返回键和菜单键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu are consumed by returning true, so neither key closes this screen or opens
		// a menu.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	// 点击显示和隐藏随机码按钮触发事件监听器
	class OnClickListenerDisplayButton implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Switching between the VISIBLE_PASSWORD and PASSWORD variations shows or masks the
			// code, and the button label names the next action.
			if (!isDisplayedPwd) {
				Button button = (Button) v;
				button.setText("隐藏");
				isDisplayedPwd = true;
				ed_password.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				Button button = (Button) v;
				button.setText("显示");
				isDisplayedPwd = false;
				ed_password.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	}

	// 绑定管家婆证书
	private void bindGjp(final String certCode, final String randomCode) {
		new OAHttpTask()
	    {
    		@Override
			public OAHttpTaskParam run()
    		{
    			// The task publishes either one error message, or an interim success with obj 2
    			// after the bind followed by the outcome of enterTeam.
    			OAHttpTaskParam newOAHttpTaskParam = new OAHttpTaskParam();
				RequestParams params = new RequestParams();
				params.add("certcode", certCode);
				params.add("randomcode", randomCode);

				JSON obj = MiniOAAPI.startRequest("grasp/bindgjp", params);
				// A null reply is reported as no network, and returning here stops before any team
				// entry.
				if(obj==null)
				{
					newOAHttpTaskParam.code = OnOAHttpTaskListener.STATE_ERROR;
					newOAHttpTaskParam.error = "没有网络";
					publishOAProgress(newOAHttpTaskParam);
					return null;
				}

				String error = obj.getString("error");
				if(!StringUtils.IsNullOrEmpty(error))
				{
					newOAHttpTaskParam.code = OnOAHttpTaskListener.STATE_ERROR;
					newOAHttpTaskParam.error = error;

					publishOAProgress(newOAHttpTaskParam);
					return null;
				}

				// tid and mid name the team to enter; a mid of 0 makes enterTeam join the public
				// team by tid first.
				int tid = obj.getInt("tid");
				int mid = obj.getInt("mid");
				int gjpusertype = obj.getInt("gjpusertype");

				getUsersInfoUtil().getUserInfo().gjpusertype = gjpusertype;

				newOAHttpTaskParam.code = OnOAHttpTaskListener.STATE_SUCCEED;
				// obj 2 marks the interim message, so onProgressViewUpdate only changes the dialog
				// text instead of finishing.
				newOAHttpTaskParam.obj = 2;
				publishOAProgress(newOAHttpTaskParam);//绑定成功，进行加入团队操作

				// enterTeam runs inside this same run(), so bind and team entry form one task with
				// one dialog.
				OAHttpTaskParam param = enterTeam(tid,mid);
				if(param.code==OnOAHttpTaskListener.STATE_SUCCEED)
				{

					// After entering the team, the user record is fetched again and saved both
					// with the stored password and in the database. A failure here is ignored and
					// the final message still reports success.
					JSON objuser = MiniOAAPI.User_GetInfo(getUsersInfoUtil().getUserInfo().uid);
							if(objuser!=null && StringUtils.IsNullOrEmpty(objuser.getString("error")))
							{
								UIHelper.getUsersInfoUtil().saveUserInfo(objuser,getUsersInfoUtil().getUserInfo().password);
								DbHelper.updateUserJson(BindGjpActivity.this,objuser.getJsonObject().toString());
							}
				}
				// This param comes from enterTeam, which does not set obj, so a success reaches
				// the finishing branch of onProgressViewUpdate.
				publishOAProgress(param);
    			return null;
    		}
    		
    		@Override
			protected void onPreExecute()
    		{
    			// Creates the shared dialog that later messages update; it must exist before any
    			// progress is published.
    			mGraspAlertDialog = new GraspAlertDialog(BindGjpActivity.this);
    			mGraspAlertDialog.showProgressDialog("正在绑定...");

    		}
    		
    		@Override
			protected void onProgressViewUpdate(Object message)
    		{
    			OAHttpTaskParam param = (OAHttpTaskParam)message;
    			 if(param.code==OnOAHttpTaskListener.STATE_SUCCEED)
    			 {
					 if(param.obj instanceof Integer && (int)param.obj==2) {
						 mGraspAlertDialog.showProgressDialog(mSucGoIntent? "绑定成功，正在跳转...":"绑定成功");
					 }
					 else {
						 // mSucGoIntent chooses between starting MainActivity and handing
						 // RESULT_OK back; the activity finishes in both cases.
						 if (mSucGoIntent) {
							 Intent intent = new Intent(BindGjpActivity.this,
									 MainActivity.class);
							 startActivity(intent);
						 }
						 else
						 {
							 setResult(RESULT_OK);
						 }
						 finish();
					 }
    			 }
    			 else
    			 {
    				 
    				 mGraspAlertDialog.showErrorDialog(param.error);
    			 }
    			
    		}
    		
    		@Override
			protected void onPostExecute(Object result)
			{
			}
	    }.exec();
		
	 
	}

	@Override
	protected void enterClientTeam(JSON obj) {
		final String teamname = obj.getString("teamname");
		final int mid = obj.getInt("mid");
		final int tid = obj.getInt("tid");

		String str = "您选择的是[" + teamname + "] ，是否继续？";
		mGraspAlertDialog = new GraspAlertDialog(BindGjpActivity.this);
		mGraspAlertDialog.showWaringDialog("提示", str,
				new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						joinTeam(tid, mid);
					}
				});
	}

	/**
	 * Returns a param describing the outcome and touches no views, so it can be called from a
	 * task's run(). With _mid 0 it enters the public team for tid to obtain a member id. A null
	 * reply means no network, a returned mid of 0 means the jump failed, and only a nonzero mid
	 * has its error field checked. It then loads and saves member info for mid and refreshes the
	 * own team list; on success code is left as constructed.
	 */
	private OAHttpTaskParam enterTeam(int tid,int _mid)
	{
		OAHttpTaskParam param = new OAHttpTaskParam();
		int mid = _mid;
		if(mid==0) {
			JSON jsonTeam = MiniOAAPI.Team_Enter_Public_WeiBoTeam(tid);
			if (jsonTeam == null) {
				param.code = OnOAHttpTaskListener.STATE_ERROR;
				param.error = "没有网络";
				return param;
			}
			mid = jsonTeam.getInt("mid",0);
			if (mid == 0) {
				param.code = OnOAHttpTaskListener.STATE_ERROR;
				param.error = "跳转失败";
				return param;
			} else {
				String error = jsonTeam.getString("error");
				if (!StringUtils.IsNullOrEmpty(error)) {
					param.code = OnOAHttpTaskListener.STATE_ERROR;
					param.error = error;
					return param;
				}
			}
		}

		JSON jsonTeamMember = MiniOAAPI.GetMemberInfo(mid);

		if (jsonTeamMember == null) {
			param.code = OnOAHttpTaskListener.STATE_ERROR;
			param.error = "没有网络";
			return param;
		} else {
			String error = jsonTeamMember.getString("error");
			if (!StringUtils.IsNullOrEmpty(error)) {
				param.code = OnOAHttpTaskListener.STATE_ERROR;
				param.error = error;
				return param;
			}

			getUsersInfoUtil().saveMemberInfo(jsonTeamMember);
			MiniOAAPI.GetOwnTeamList(this,false);
			return param;
		}
	}

	/**
	 * 加入团队
	 * @param tid
	 */
	private void joinTeam(final int tid,final int _mid) {
		// Relies on the mGraspAlertDialog created in enterClientTeam. Unlike bindGjp, a success
		// here always opens MainActivity, whatever mSucGoIntent says.
		new OAHttpTask() {

			@Override
			public OAHttpTaskParam run() {
				OAHttpTaskParam param = enterTeam(tid,_mid);
				publishOAProgress(param);
				return null;
			}

			@Override
			protected void onPreExecute() {
				mGraspAlertDialog.showProgressDialog("正在跳转...");
			}

			@Override
			protected void onProgressViewUpdate(Object message) {
				OAHttpTaskParam param = (OAHttpTaskParam) message;
				if (param.code == OnOAHttpTaskListener.STATE_SUCCEED) {

					Intent intent = new Intent(BindGjpActivity.this,MainActivity.class);
					startActivity(intent);
					finish();

				} else {
					mGraspAlertDialog.showErrorDialog(param.error);
				}
			}

		}.exec();
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.activity_bindgjp;
	}

}
