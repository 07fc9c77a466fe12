package com.elranex.minioa.util.platformlogin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.PropertiesUtil;
import com.elranex.minioa.util.RegisterUtil;
import com.elranex.minioa.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 微信开放平台：授权登录、绑定，以及分享文字、图片、文件到微信会话。
 * 授权结果由微信回调到 wxapi.WXEntryActivity，再由它调用 loginWG / bindWG。
 * 没有安装微信时只提示，不发请求，各方法返回false。
 */
public class WXPlatform {

	public static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String APP_SECRET = "YOUR_WX_APP_SECRET";

	/** 授权请求的state：登录 */
	public static final String REQ_STATE_LOGIN = "wg_login";
	/** 授权请求的state：绑定到当前帐号 */
	public static final String REQ_STATE_BIND = "wg_bind";
	/** 微信授权返回的code，用来换取access_token */
	public static String APP_CODE = "";

	private static IWXAPI sWXAPI;

	private Activity mActivity;
	private PopupWindow mProssPop;

	public WXPlatform(Activity activity) {
		mActivity = activity;
	}

	public static IWXAPI getWXAPI() {
		if (sWXAPI == null) {
			sWXAPI = WXAPIFactory.createWXAPI(MiniOAApplication.getAppContext(), APP_ID, true);
			sWXAPI.registerApp(APP_ID);
		}
		return sWXAPI;
	}

	private static boolean checkInstalled(Context ctx) {
		if (getWXAPI().isWXAppInstalled()) {
			return true;
		}
		UIHelper.ToastMessage(ctx, "请先安装微信");
		return false;
	}

	/**
	 * 发起微信授权登录
	 */
	public boolean login() {
		if (!checkInstalled(mActivity)) {
			return false;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = REQ_STATE_LOGIN;
		return getWXAPI().sendReq(req);
	}

	/**
	 * 授权成功后登录：用APP_CODE取得微信用户信息，按绑定帐号登录，没有绑定的自动注册
	 */
	public void loginWG(final View view) {
		mProssPop = UIHelper.ShowProssBarPop(mActivity, view, "正在获取微信信息...");
		new OAHttpTask() {
			JSON userInfo;

			@Override
			public OAHttpTaskParam run() {
				userInfo = getWXUserInfo();
				return userInfo == null ? OAHttpTaskParam.CreateErrorParam("获取微信信息失败") : new OAHttpTaskParam();
			}

			@Override
			protected void onPostExecute(Object result) {
				hideProssPop();
				if (userInfo == null) {
					UIHelper.ToastMessage(mActivity, ((OAHttpTaskParam) result).error);
					mActivity.finish();
					return;
				}
				String nickname = userInfo.getString("nickname", "");
				RegisterUtil registerUtil = new RegisterUtil(mActivity, view, "登录");
				registerUtil.register(nickname, nickname, "", "wx", userInfo.getString("unionid"),
						userInfo.getString("headimgurl", ""), "", userInfo.getString("openid"));
			}
		}.exec();
	}

	/**
	 * 授权成功后把微信帐号绑定到当前登录的帐号
	 */
	public void bindWG(final View view) {
		mProssPop = UIHelper.ShowProssBarPop(mActivity, view, "正在绑定微信...");
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				JSON userInfo = getWXUserInfo();
				if (userInfo == null) {
					return OAHttpTaskParam.CreateErrorParam("获取微信信息失败");
				}
				RequestParams params = new RequestParams();
				params.add("binding_type", "wx");
				params.add("binding_account", userInfo.getString("unionid"));
				params.add("binding_openid", userInfo.getString("openid"));
				params.add("binding_avatar", userInfo.getString("headimgurl", ""));
				return OAHttpTaskParam.get(MiniOAAPI.startRequest("users/bindingwx", params));
			}

			@Override
			protected void onPostExecute(Object result) {
				hideProssPop();
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				UIHelper.ToastMessage(mActivity, param.isSuc() ? "绑定成功" : param.error);
				mActivity.finish();
			}
		}.exec();
	}

	private void hideProssPop() {
		if (mProssPop != null) {
			mProssPop.dismiss();
			mProssPop = null;
		}
	}

	/**
	 * 用APP_CODE换取access_token和openid，再取微信用户信息（nickname、headimgurl、unionid、openid）。
	 * 在后台线程调用，失败返回null。
	 */
	private static JSON getWXUserInfo() {
		try {
			// 微信开放平台的接口地址，可由assets/app.properties的wxapi指定
			String api = PropertiesUtil.getValue("wxapi");
			if (StringUtils.IsNullOrEmpty(api)) {
				api = "https://api.weixin.qq.com/";
			}
			JSON token = Serializer.DeserializeObject(httpGet(api + "sns/oauth2/access_token?appid="
					+ APP_ID + "&secret=" + APP_SECRET + "&code=" + URLEncoder.encode(APP_CODE, "UTF-8")
					+ "&grant_type=authorization_code"));
			if (token == null || StringUtils.IsNullOrEmpty(token.getString("access_token"))) {
				return null;
			}
			JSON user = Serializer.DeserializeObject(httpGet(api + "sns/userinfo?access_token="
					+ URLEncoder.encode(token.getString("access_token"), "UTF-8")
					+ "&openid=" + URLEncoder.encode(token.getString("openid", ""), "UTF-8")));
			if (user == null || StringUtils.IsNullOrEmpty(user.getString("openid"))) {
				return null;
			}
			// 没有unionid时用openid作为绑定帐号
			if (StringUtils.IsNullOrEmpty(user.getString("unionid"))) {
				user.addString("unionid", user.getString("openid"));
			}
			return user;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * GET请求，返回响应文本；出错时抛出异常
	 */
	static String httpGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static boolean send(WXMediaMessage msg, String type) {
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		return getWXAPI().sendReq(req);
	}

	/**
	 * 分享文字到微信会话
	 */
	public static boolean sendTextToWX(Context ctx, String text) {
		if (!checkInstalled(ctx)) {
			return false;
		}
		WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
		msg.description = text;
		return send(msg, "text");
	}

	/**
	 * 分享图片到微信会话
	 */
	public static boolean sendImgToWX(Context ctx, Bitmap bmp) {
		if (bmp == null || !checkInstalled(ctx)) {
			return false;
		}
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
		return send(msg, "img");
	}

	/**
	 * 分享本地文件到微信会话
	 */
	public static boolean shareFileToWX(Context ctx, String filePath) {
		if (!checkInstalled(ctx)) {
			return false;
		}
		File file = new File(filePath);
		WXMediaMessage msg = new WXMediaMessage(new WXFileObject(filePath));
		msg.title = file.getName();
		return send(msg, "file");
	}
}
