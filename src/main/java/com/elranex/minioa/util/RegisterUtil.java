/*
 * Runs account registration off the UI thread, then logs the new account in and sends the user
 * onward. Each register overload shows a progress popup and starts an AsyncTaskReg. Its
 * doInBackground checks for an existing third-party binding, registers a new user if there is
 * none, and logs in through LoginUtil. It reports each stage with publishProgress: 0 for
 * registered, 1 for failed and 2 for login done. onProgressUpdate updates the popup, and on 2
 * goIntent stores the user and opens a main screen or calls the listener, all through outer fields
 * the two threads share.
 */
package com.elranex.minioa.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.LoginReturn;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.MainB52Activity;

public class RegisterUtil {

	private Context context;
	private JSON memberJson,userJson;
	private OnRegisterListener myOnRegisterSucceedListener;	
	private View popParentView;
	/**
	 * Holds the progress popup currently on screen so each later stage can dismiss or replace it.
	 */
	private PopupWindow popupWindow = null;
	
	private String typeString;
	/**
	 * Set by the background task just before publishProgress(1), then reset to empty once shown,
	 * so a later failure without a message falls back to the generic text.
	 */
	private String error = "";
	/**
	 * Only a value above 0 lets stage 2 continue into goIntent.
	 */
	private int uid = -1;
	
	/**
	 * ctx must be an Activity, because the task casts it for login, storage and finish().
	 * typestring is the action word placed into the progress, success and failure texts.
	 */
	public RegisterUtil(Context ctx,View popParentView,String typestring){
		context = ctx;
		this.popParentView = popParentView;
		typeString =typestring;
	}
	
	/**
	 * 绑定注册结果事件监听器
	 * @param listener
	 */
	public void setOnRegisterListener(OnRegisterListener listener) {
		myOnRegisterSucceedListener = listener;
	}
	
	/**
	 * Uses whatever listener setOnRegisterListener set earlier; a non-empty registertype makes the
	 * task check for an existing binding first.
	 */
	public void register(String userName,String trueName, String pwd,String registertype,String registerappid,String userIcon,String useremail) {
		popupWindow =  UIHelper.ShowProssBarPop(context, popParentView, "正在"+typeString+"...");
		new AsyncTaskReg(userName,trueName,pwd,registertype,registerappid,userIcon,useremail).execute();
	}
	/**
	 * Same as the overload above, but also sends openid to the register API.
	 */
	public void register(String userName,String trueName, String pwd,String registertype,String registerappid,String userIcon,String useremail,String openid) {
		popupWindow =  UIHelper.ShowProssBarPop(context, popParentView, "正在"+typeString+"...");
		new AsyncTaskReg(userName,trueName,pwd,registertype,registerappid,userIcon,useremail,openid).execute();
	}
	/**
	 * 注册
	 * @param userName 用户名
	 * @param pwd 密码
	 * @param listener 注册成功监听器
	 */
	public void register(final String userName,final String trueName,final String pwd,final String registertype,final String registerappid,final String userIcon, final OnRegisterListener listener) {
		popupWindow =  UIHelper.ShowProssBarPop(context, popParentView, "正在"+typeString+"...");
		myOnRegisterSucceedListener = listener;		
		// This overload always sends an empty email.
		new AsyncTaskReg(userName,trueName,pwd,registertype,registerappid,userIcon,"").execute();
	}
	
	/**
	 * 注册
	 * @param listener 注册成功监听器
	 */
	public void register(final String userName, final String pwd,final String registEmail, final OnRegisterListener listener) {
		popupWindow =  UIHelper.ShowProssBarPop(context, popParentView, "正在注册...");
		myOnRegisterSucceedListener = listener;
		// Plain registration: the empty binding type skips the binding check, and bindGjp is
		// forced on, so goIntent may hand off to the listener.
		new AsyncTaskReg(userName,pwd,registEmail).execute();
	}
	
	class AsyncTaskReg extends AsyncTask<Integer, Integer, String> {
		private String userName;
		private String trueName;
		private String passWord;
		private String bindingType;
		private String bindingAcount;
		private String mail;
		private String bindingAvatar;
		/**
		 * Stays null unless the openid constructor is used, and is passed to the register API as
		 * it is.
		 */
		private String bindingOpenID;
		private boolean bindGjp = false;
		/**
		 * Set when the server already has an account for this binding; registration is then
		 * skipped and that account's credentials are reused.
		 */
		private boolean hasRegister = false;
		
		/**
		 * An empty bindingType here is what makes doInBackground skip both the binding check and
		 * reading credentials from the reply.
		 */
		public AsyncTaskReg(String userName, String pwd,String mail) {
			this.userName = userName;
			this.trueName = userName;
			passWord = pwd;
			bindingType = "";
			bindingAcount = "";
			bindingAvatar = "";
			bindGjp = true;
			this.mail = mail;
		}
		/**
		 * registertype must not be null, because doInBackground calls isEmpty on it.
		 */
		public AsyncTaskReg(String userName,String trueName, String pwd,String registertype,String registerappid,String userIcon,String useremail) {
			this.userName = userName;
			this.trueName = trueName;
			passWord = pwd;
			bindingType = registertype;
			bindingAcount = registerappid;
			bindingAvatar = userIcon;
			bindGjp = FuncUtil.isZSKHAPP();
			this.mail = useremail;
		}
		public AsyncTaskReg(String userName,String trueName, String pwd,String registertype,String registerappid,String userIcon,String useremail,String openid) {
			this.userName = userName;
			this.trueName = trueName;
			passWord = pwd;
			bindingType = registertype;
			bindingAcount = registerappid;
			bindingAvatar = userIcon;
			bindGjp = FuncUtil.isZSKHAPP();
			this.mail = useremail;
			this.bindingOpenID = openid;
		}
		 
		@Override
		protected String doInBackground(Integer... params) {
			JSON jsonReg=null;
			
			// If the server reports status "binding", a reply with code 0 is built by hand so the
			// checks below pass, and the stored username and userpassword are used to log in.
			if(!bindingType.isEmpty()){
				JSON json = MiniOAAPI.User_CheckBinding(bindingType, bindingAcount);
				if(json != null){
					String status=json.getString("status");
					if(!StringUtils.IsNullOrEmpty(status) && 
						status.equals("binding")){
						hasRegister = true;
						jsonReg = new JSON();
						jsonReg.addInt("code",0);
						userName = json.getString("username");
						passWord = json.getString("userpassword");
					}
				}
			}
			
			if(!hasRegister)
				jsonReg = MiniOAAPI.User_RegisterNewUser(userName,trueName, passWord, "","" ,bindingType,bindingAcount,bindingAvatar,mail,bindingOpenID);
			
			// Each failure path sets error, publishes 1 and stops: no reply, a nonzero code (using
			// msg), or a non-empty error field.
			if(jsonReg==null)
			{
				error="网络连接失败，请检查网络设置";
				publishProgress(1);
				return null;
			}
			else
			{
				if(jsonReg.getInt("code")!=0)
				{
					error=jsonReg.getString("msg");
					publishProgress(1);
					return null;
				}
				
				if(!StringUtils.IsNullOrEmpty(jsonReg.getString("error")))
				{
					error=jsonReg.getString("error");
					publishProgress(1);
					return null;
				}
			}
			// Shows the success popup before login starts, since login also runs on this thread.
			publishProgress(0);
			// For a newly registered bound account, the server-issued username is used and the
			// user id as text becomes the login password; for example, userid 1024 gives "1024".
			if(!bindingType.isEmpty()){
				if(!hasRegister){
					userName = jsonReg.getString("username");
					passWord = jsonReg.getInt("userid")+"";
				}
			}
			
			uid = -1;
			// The uid and the member and user JSON returned by login are copied into the outer
			// fields that onProgressUpdate and goIntent read on the UI thread.
			LoginReturn lr = new LoginUtil((Activity) context).LoginUID(userName, passWord);
			uid = lr.uid;
			memberJson = lr.memberJson;
			userJson = lr.userJson;			
			
			publishProgress(2);
			
			return null;
		}
		
		private UsersInfoUtil getUsersInfoUtil(){
			return UIHelper.getUsersInfoUtil();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread with the stage code sent by doInBackground.
			switch (values[0]) {
			case 0:
				if (popupWindow != null)
					popupWindow.dismiss();
				
				popupWindow =  UIHelper.ShowProssBarPop(context, popParentView, typeString + "成功，跳转中...");				
			
				break;
			case 1:
				String msg = typeString + "失败";
				if(!StringUtils.isEmpty(error)){
					msg=error;
				}
				UIHelper.ToastMessage(context, msg, Toast.LENGTH_LONG);
				// Clearing the message here keeps one failure's text from appearing on the next
				// run.
				error = "";
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				break;
			case 2:	
				if(uid>0) {
					goIntent();
					
				}
				else{
					if (popupWindow != null)
						popupWindow.dismiss();
					Toast.makeText(context, "跳转失败" , Toast.LENGTH_SHORT).show();
				}
					
				break;
			default:
				break;
			}
		}

		/**
		 * The B52 build always opens MainB52Activity. Otherwise, if bindGjp is set and a listener
		 * exists, a type-4 team opens MainActivity while other teams or no valid team get
		 * OnSucceed. Every other case opens MainActivity, after a virtual-team login when there is
		 * no valid team. Without a valid team the stored record gets "-1" team and member ids and
		 * empty member JSON. Every route finishes the activity.
		 */
		private void goIntent(){
			if(FuncUtil.isB52APP()){
				if(!FuncUtil.isVaildTeam()){
					DbHelper.insertOrUpdateUser((Activity) context, userName,
							passWord, "-1", "-1", "",userJson.getJsonObject().toString());
					VirtualTeam.loginVirtualTeam();
				}else{
					DbHelper.insertOrUpdateUser((Activity) context, userName,
						passWord, getUsersInfoUtil().getTeam().tid + "", getUsersInfoUtil().getMember().mid + "",
						memberJson.getJsonObject().toString(),userJson.getJsonObject().toString());
				}
				Intent intent = new Intent(context, MainB52Activity.class);
				context.startActivity(intent);
				((Activity) context).finish();
				return;
			}
			if(bindGjp &&
					myOnRegisterSucceedListener != null) {
				if(FuncUtil.isVaildTeam()){
					// 团队类型 4 直接进入主界面
					if(getUsersInfoUtil().getTeam().cfg_vipteam == Category.TEAM_TYPE_4_SERVICE) {
						DbHelper.insertOrUpdateUser((Activity) context, userName,
								passWord, getUsersInfoUtil().getTeam().tid + "", getUsersInfoUtil().getMember().mid + "",
								memberJson.getJsonObject().toString(),userJson.getJsonObject().toString());
						Intent intent = new Intent(context, MainActivity.class);
						context.startActivity(intent);
					}else{
						DbHelper.insertOrUpdateUser((Activity) context, userName,
								passWord, "-1", "-1", "",userJson.getJsonObject().toString());
						myOnRegisterSucceedListener.OnSucceed();
					}
				}
				else{
					DbHelper.insertOrUpdateUser((Activity) context, userName,
							passWord, "-1", "-1", "",userJson.getJsonObject().toString());
					myOnRegisterSucceedListener.OnSucceed();
				}
			}
			else {
				if(!FuncUtil.isVaildTeam()) {
					DbHelper.insertOrUpdateUser((Activity) context, userName,
							passWord, "-1", "-1", "",userJson.getJsonObject().toString());
					VirtualTeam.loginVirtualTeam();
					Intent intent = new Intent(context, MainActivity.class);
					context.startActivity(intent);
				}
				else{
					DbHelper.insertOrUpdateUser((Activity) context, userName,
						passWord, getUsersInfoUtil().getTeam().tid + "", getUsersInfoUtil().getMember().mid + "",
						memberJson.getJsonObject().toString(),userJson.getJsonObject().toString());
					Intent intent = new Intent(context, MainActivity.class);
					context.startActivity(intent);
				}
			}
			((Activity) context).finish();
			return;
		}
	}
	
	/**
	 * Called only from goIntent on the UI thread, and the activity is finished right after it
	 * returns.
	 */
	public interface OnRegisterListener {
		public abstract void OnSucceed();
	}
	
}
