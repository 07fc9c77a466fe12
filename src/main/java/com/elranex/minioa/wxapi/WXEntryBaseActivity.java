/*
 * Receives WeChat SDK login and share responses, handing the launching intent and any later intent
 * to the shared IWXAPI from WXPlatform. A successful login response stores the returned code and,
 * after a 500 ms delay, continues with binding or logging in depending on the request's state.
 * Every other outcome shows a toast, and share and login replies then close the screen.
 */
package com.elranex.minioa.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.platformlogin.WXPlatform;

public class WXEntryBaseActivity extends Activity implements IWXAPIEventHandler{
	private IWXAPI wxapi = null;
	private WXPlatform wxLogin = null;
	private View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxapi);
		view = findViewById(R.id.view);
		wxapi = WXPlatform.getWXAPI();
		wxapi.handleIntent(getIntent(), this);
	}

	
	private void login2WG(){
		// Posted on the view with a delay; onResp assigns wxLogin before scheduling this, so it is
		// never null when the task runs.
		view.postDelayed(() -> wxLogin.loginWG(view), 500);
	}
	private void bind2WG() {
		view.postDelayed(() -> wxLogin.bindWG(view), 500);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the intent makes getIntent return this latest one rather than the one that
		// first started the activity.
		setIntent(intent);
        wxapi.handleIntent(intent, this);//必须调用此句话
	}
		
	@Override
	public void onReq(BaseReq req) {
		req.getType();
	}
	@Override
	public void onResp(BaseResp resp) {
		int type= resp.getType();//分享：COMMAND_SENDMESSAGE_TO_WX 登录：COMMAND_SENDAUTH(1)
		String result;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// Type 1 is a login (auth) reply, so the casts to SendAuth.Resp below apply only in
			// this branch.
			if(type == 1){
				wxLogin = new WXPlatform(this);
				String state= ((SendAuth.Resp) resp).state;
				Log.e(" ", state);
				wxLogin.APP_CODE = ((SendAuth.Resp) resp).code;
				String code = ((SendAuth.Resp) resp).code;
				// A state equal to REQ_STATE_BIND binds the account; any other state logs in, and
				// a null state would throw here.
				if(state.equals(wxLogin.REQ_STATE_BIND))
					bind2WG();
				else
					login2WG();
				// Returns without a toast or finish so the activity and its view stay alive for
				// the delayed bind or login.
				return;
			}else if(type==2){
				result = "分享成功";
			}else{
				result = type==2?"取消分享":"ERR_USER_CANCEL";
			}
		
			break;
			
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = type==2?"取消分享":"ERR_USER_CANCEL";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = type==2?"分享失败":"ERR_AUTH_DENIED";
			break;
		case BaseResp.ErrCode.ERR_BAN:
			result = type==2?"分享失败":"签名出错，需要重装微信";
			break;
		default:
			// Unlisted codes are shown with their number, for example "未知错误:" followed by the
			// errCode.
			result = "未知错误:"+resp.errCode;
			break;
		}
		UIHelper.ToastMessage(this, result);
		// Share replies, and auth replies that failed or were cancelled, close this screen.
		if(type==2 || type==1){
			finish();
		}
	}
}
