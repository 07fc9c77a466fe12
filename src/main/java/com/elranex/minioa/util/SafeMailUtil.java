/*
 * Asks the user, once per app version, to add a recovery email, and saves the address to the
 * server. promptAdd compares the version stored under appversionname with R.string.app_version,
 * and reads addmailstate ("0" pending, "1" ignored) to decide whether to call showAddView. The
 * dialog's confirm passes the address to saveEmail. saveEmail runs an OAHttpTask that posts to
 * users/setemail, then updates the dialog, the in-memory user info and the local user record.
 * saveEmail uses the dialog that showAddView created, so it only works after showAddView.
 */
package com.elranex.minioa.util;

import android.content.Context;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.widget.Pop.MultifunDialog;

public class SafeMailUtil {
	private String SAVE_VER_KEY = "appversionname";
	private String SAVE_STATE_KEY = "addmailstate";
	private Context context;
	private MultifunDialog dialog;
	
	public SafeMailUtil(Context ctx) {
		this.context = ctx;
	}
	
	public static SafeMailUtil get(Context ctx) {
		return new SafeMailUtil(ctx);
	}
	
	/**
	 * When the version changes, the new version is saved at once. The state is reset to "0" only
	 * when the user has no email; a user who has one is not prompted. When the version is
	 * unchanged, any state other than "0" keeps the prompt hidden.
	 */
	public void promptAdd() {
		boolean isShow = true;
		String savedVersion = "";
		String appVersionString = context.getResources().getString(R.string.app_version);
		savedVersion = DbHelper.getValue(context, SAVE_VER_KEY, "");
		
		if (appVersionString.equals(savedVersion)) {
			//已忽略过提示
			String state = DbHelper.getValue(context, SAVE_STATE_KEY, "0");
			if (!state.equals("0")) {
				isShow = false;
			}
		} else {
			//新版重新提示
			DbHelper.setValue(context, SAVE_VER_KEY, appVersionString);
			UsersInfoUtil userInfo = UIHelper.getUsersInfoUtil();
			String email = userInfo.getUserInfo().email;
			if (StringUtils.IsNullOrEmpty(email)) {
				DbHelper.setValue(context, SAVE_STATE_KEY, "0");
			} else {
				isShow = false;
			}
		}
		if (isShow) {
			showAddView();
		}
	}
	
	private void showAddView() {
		dialog = MultifunDialog.getInstance(context);
		dialog.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {
			@Override
			public void OnComfirm(MultifunDialog dlg, String input, String subInput) {
				// An empty address leaves the dialog open with a tip instead of calling the
				// server.
				if (StringUtils.IsNullOrEmpty(input)) {
					dlg.showTip("邮箱不能为空");
					return;
				}
				saveEmail(input);
			}
		});
		dialog.setMyCanCelListener(new MultifunDialog.OnMyCancelListener() {
			@Override
			public void OnCancel(MultifunDialog dlg) {
				// Choosing the ignore button writes "1", so promptAdd stays quiet until the app
				// version changes.
				DbHelper.setValue(context, SAVE_STATE_KEY, "1");
			}
		});
		dialog.showTextDialog("保密邮箱设置(可用于找回密码)", "", "输入您的常用邮箱地址");
		dialog.show();
		dialog.setCancelBtnText("忽略");
		dialog.setSingleLineModel();
	}
	
	private void saveEmail(final String mail) {
		OAHttpTask async = new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				RequestParams param = new RequestParams();
				param.add("email", mail);
				NetDataBaseEntity result = MiniOAAPI.startRequest("users/setemail", param, NetDataBaseEntity.class);
				// A null result means the request failed; a reply that is not successful carries
				// the server's own error text back to the dialog.
				if (result == null) {
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				} else if (result.isSuc()) {
					return OAHttpTaskParam.get();
				} else {
					return OAHttpTaskParam.CreateErrorParam(result.error);
				}
			}
			@Override
			protected void onPreExecute() {
				dialog.showLoading();
			}
			@Override
			protected void onPostExecute(Object objParam) {
				dialog.hideLoading();
				OAHttpTaskParam param = (OAHttpTaskParam)objParam;
				// On success, the tip closes the dialog after 1000 ms, and the address is written
				// both to the in-memory user info and to the local user record.
				if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
					dialog.showTip(param.error);
				} else {
					dialog.showTip("设置成功", new Runnable() {
						@Override
						public void run() {
							dialog.hide();
						}
					}, 1000);
					UIHelper.getUsersInfoUtil().getUserInfo().email = mail;
					DbHelper.updateUser(context, "email", mail);
				}
			}
		};
		async.exec();
	}
	
}
