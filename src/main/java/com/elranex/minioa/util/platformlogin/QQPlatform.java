package com.elranex.minioa.util.platformlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.PopupWindow;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.util.RegisterUtil;
import com.elranex.minioa.util.StringUtils;

import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;

/**
 * QQ登录，以及通过系统分享把文字、图片、文件发给QQ。
 * 登录结果经 Tencent.onActivityResultData 回到 getLoginQQListener() 返回的监听器。
 */
public class QQPlatform {

	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	/** 与 PlatformLoginActivity 中 Tencent.createInstance 用的是同一个QQ应用id */
	private static final String APP_ID = "YOUR_QQ_APP_ID";

	/** 已经打开了QQ授权页，回到界面时要关掉等待框 */
	public boolean isBack = false;

	private Activity mActivity;
	private Tencent mTencent;
	private View mView;
	private PopupWindow mProssPop;

	public QQPlatform(Activity activity, Tencent tencent, View view) {
		mActivity = activity;
		mTencent = tencent;
		mView = view;
	}

	/**
	 * 发起QQ授权登录
	 */
	public void login() {
		mProssPop = UIHelper.ShowProssBarPop(mActivity, mView, "正在打开QQ...");
		isBack = true;
		mTencent.login(mActivity, "get_simple_userinfo", mLoginListener);
	}

	public void hideProssPop() {
		isBack = false;
		if (mProssPop != null) {
			mProssPop.dismiss();
			mProssPop = null;
		}
	}

	public IUiListener getLoginQQListener() {
		return mLoginListener;
	}

	private final IUiListener mLoginListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			hideProssPop();
			JSONObject json = response instanceof JSONObject ? (JSONObject) response : null;
			String openid = json == null ? "" : json.optString("openid");
			String token = json == null ? "" : json.optString("access_token");
			if (StringUtils.IsNullOrEmpty(openid) || StringUtils.IsNullOrEmpty(token)) {
				UIHelper.ToastMessage(mActivity, "QQ登录失败");
				return;
			}
			loginWG(openid, token);
		}

		@Override
		public void onError(UiError e) {
			hideProssPop();
			UIHelper.ToastMessage(mActivity, "QQ登录失败：" + e.errorMessage);
		}

		@Override
		public void onCancel() {
			hideProssPop();
			UIHelper.ToastMessage(mActivity, "已取消QQ登录");
		}
	};

	/**
	 * 取QQ昵称和头像后，按绑定帐号登录，没有绑定的自动注册
	 */
	private void loginWG(final String openid, final String token) {
		mProssPop = UIHelper.ShowProssBarPop(mActivity, mView, "正在获取QQ信息...");
		new OAHttpTask() {
			JSON userInfo;

			@Override
			public OAHttpTaskParam run() {
				try {
					userInfo = Serializer.DeserializeObject(WXPlatform.httpGet("https://graph.qq.com/user/get_user_info?access_token="
							+ URLEncoder.encode(token, "UTF-8") + "&oauth_consumer_key=" + APP_ID
							+ "&openid=" + URLEncoder.encode(openid, "UTF-8")));
				} catch (Exception e) {
					userInfo = null;
				}
				// ret不为0表示接口出错
				if (userInfo != null && userInfo.getInt("ret", -1) != 0) {
					userInfo = null;
				}
				return new OAHttpTaskParam();
			}

			@Override
			protected void onPostExecute(Object result) {
				hideProssPop();
				if (userInfo == null) {
					UIHelper.ToastMessage(mActivity, "获取QQ信息失败");
					return;
				}
				String nickname = userInfo.getString("nickname", "");
				RegisterUtil registerUtil = new RegisterUtil(mActivity, mView, "登录");
				registerUtil.register(nickname, nickname, "", "qq", openid,
						userInfo.getString("figureurl_qq_2", userInfo.getString("figureurl_qq_1", "")), "");
			}
		}.exec();
	}

	private static boolean startShare(Context ctx, Intent intent) {
		intent.setPackage(QQ_PACKAGE);
		if (intent.resolveActivity(ctx.getPackageManager()) == null) {
			UIHelper.ToastMessage(ctx, "请先安装QQ");
			return false;
		}
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
		return true;
	}

	/**
	 * 分享文字到QQ
	 */
	public static boolean shareToQQ(Context ctx, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return startShare(ctx, intent);
	}

	/**
	 * 分享图片到QQ
	 */
	public static boolean shareToQQ(Context ctx, Uri imageUri) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, imageUri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return startShare(ctx, intent);
	}

	/**
	 * 分享本地文件到QQ
	 */
	public static boolean shareFileToQQ(Context ctx, String filePath) {
		File file = new File(filePath);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {//android7.0起以共享文件的形式提供
				uri = FileProvider.getUriForFile(ctx, "com.elranex.minioa.fpd", file);
			} catch (Exception e) {
				UIHelper.ToastMessage(ctx, "分享失败");
				return false;
			}
		} else {
			uri = Uri.fromFile(file);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return startShare(ctx, intent);
	}
}
