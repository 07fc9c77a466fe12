/*
 * Sends API calls in the background and hands each outcome to a ResponseCallBack. The startRequest
 * overloads check their input and the network, then start either a form-post task or a multipart
 * task; both run the request off the main thread and judge the reply in onPostExecute. Transport,
 * empty-reply and parse failures go through one shared Handler that builds a NetError, shows a
 * toast, calls onError and closes the shared loading dialog. Running tasks are kept in static
 * lists so cancel() can stop them all, and all state here is static and shared by every caller.
 */
package com.elranex.minioa.net;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.R;
import com.elranex.minioa.config.AppConfig;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.RFC3986Encoder;
import com.elranex.minioa.dao.httprequests.OAuthHttpPost;
import com.elranex.minioa.dao.httprequests.OAuthMultiPartHttpPost;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.LoadingDialog;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class NetRequest {
	/**
	 * Set to the application context by each startRequest and read by the handler for string
	 * resources and toasts.
	 */
	private static Context mContext;
	private static GraspAlertDialog mGraspAlertDialog;
	/**
	 * One dialog for the whole app; showLoadingDialog creates it and closeLoadingDialog releases
	 * it.
	 */
	private static LoadingDialog mLoadingDialog;
	/**
	 * Each running task stays listed until its onPostExecute removes it or cancel() clears the
	 * list; the second list does the same for multipart tasks.
	 */
	private static ArrayList<NetTask> mNetTasks = new ArrayList<NetTask>();
	private static ArrayList<NetTask2> mNetTask2s = new ArrayList<NetTask2>();
	private static String TAG = "NetRequest";

	public static void startRequest(String apiAction, RequestParams params,
			ResponseCallBack back) {
		// RequestParams is unwrapped to its map and sent in the old reply style.
		startRequest(apiAction, params.getParams(), false, back);
	}

	public static void startRequest(String apiAction, Map<String, String> params,
			ResponseCallBack back) {
		startRequest(apiAction, params, false, back);
	}

	/**
	 * isNewApiStyle picks how the reply is judged: true expects a BaseResult envelope and passes
	 * only its data field to onSuccess, false passes the whole body unless it parses as an error.
	 */
	public static void startRequest(String apiAction, Map<String, String> params, boolean isNewApiStyle, ResponseCallBack back) {
		boolean isDebug = AppConfig.IS_DEBUG;
		mContext = MiniOAApplication.getAppContext();

		// Bad input ends here after a toast, with no callback at all, so neither onLoading nor
		// onFinish runs.
		if (StringUtils.IsNullOrEmpty(apiAction) || params == null || back == null) {
			ToastUtils.showMessage(mContext, "网络参数错误");
			return;
		}

		Request request = new Request();
		request.paramMap = params;
		request.apiAction = apiAction;
		request.callback = back;

		// 网络已连接，开始网络请求
		if (NetUtil.isNetworkConnected(mContext)) {
			back.onLoading();
			NetTask task = new NetTask(request, isNewApiStyle);
			mNetTasks.add(task);
			task.execute();
		} else {
			// Offline: onError and onFinish are called at once, without onLoading and without
			// starting a task.
			NetError netError = new NetError();
			netError.code = NetCode.NETWORK_NOT_CONNECTED;
			netError.message = mContext.getResources().getString(
					R.string.network_not_connected);
			back.onError(netError);
			back.onFinish();
		}
	}

	/**
	 * Sends a multipart request the caller already built; URL and parts come from that object, so
	 * only the callback and connectivity are checked here.
	 */
	public static void startRequest(OAuthMultiPartHttpPost requester,
			ResponseCallBack back) {
		mContext = MiniOAApplication.getAppContext();
		if (back == null) {
			ToastUtils.showMessage(mContext, "网络参数错误");
			return;
		}

		// 网络已连接，开始网络请求
		if (NetUtil.isNetworkConnected(mContext)) {
			back.onLoading();
			NetTask2 task = new NetTask2(requester);
			// the task reports its result through the request's callback
			task.request = new Request();
			task.request.callback = back;
			mNetTask2s.add(task);
			task.execute();
		} else {
			NetError netError = new NetError();
			netError.code = NetCode.NETWORK_NOT_CONNECTED;
			netError.message = mContext.getResources().getString(
					R.string.network_not_connected);
			back.onError(netError);
			back.onFinish();
		}
	}

	public static void startRequest(String apiAction, RequestParams params,
			JSON bbs, File pic, ResponseCallBack back) {
		startRequest(apiAction, params.getParams(), bbs, pic, back);
	}

	/**
	 * Params become multipart parts, a non-null file is added as "pic", and a non-null bbs adds
	 * the post fields from SetStatusParams; the reply is judged in the old style.
	 */
	public static void startRequest(String apiAction, Map<String, String> params,
			JSON bbs, File pic, ResponseCallBack back) {
		boolean isDebug = AppConfig.IS_DEBUG;
		mContext = MiniOAApplication.getAppContext();

		if (StringUtils.IsNullOrEmpty(apiAction) || params == null || back == null) {
			ToastUtils.showMessage(mContext, "网络参数错误");
			return;
		}

		Request request = new Request();
		request.paramMap = params;
		request.apiAction = apiAction;
		request.callback = back;

		// 网络已连接，开始网络请求
		if (NetUtil.isNetworkConnected(mContext)) {
			back.onLoading();
			NetTask2 task = new NetTask2(request, bbs, pic);
			mNetTask2s.add(task);
			task.execute();

		} else {
			NetError netError = new NetError();
			netError.code = NetCode.NETWORK_NOT_CONNECTED;
			netError.message = mContext.getResources().getString(
					R.string.network_not_connected);
			back.onError(netError);
			back.onFinish();
		}
	}

	/**
	 * 网络请求任务
	 */
	private static class NetTask extends AsyncTask<String, Integer, String> {
		private Request request;
		private Message msg = null;
		private boolean isNewApiStyle;
		public NetTask(Request request, boolean isNewApiStyle) {
			this.request = request;
			this.isNewApiStyle = isNewApiStyle;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// The endpoint is the URL NetUrl gives for the action with ".json" appended.
				String url = NetUrl.getUrl(this.request.apiAction);
				url = String.format("%s.json", url);
				OAuthHttpPost requester = new OAuthHttpPost(url);
				Map<String, String> paramMap = this.request.paramMap;
				LogUtils.i(TAG, "url = " + url);
				LogUtils.i(TAG, "params = "
						+ com.alibaba.fastjson.JSON.toJSONString(paramMap));
				// Each value is RFC 3986 encoded before it is added, so the requester receives
				// encoded values.
				for (String key : paramMap.keySet()) {
					requester.AddParams(key, RFC3986Encoder.UrlEncode(paramMap
							.get(key)));
				}
				// A null or empty reply is not treated here; onPostExecute reports it as a
				// response-empty error.
				return requester.Request();
			} catch (Exception e) {
				if (AppConfig.IS_DEBUG) {
					e.printStackTrace();
				}
				// On failure the error goes through the main-thread handler, and null is returned;
				// onPostExecute then posts no second error and only calls onFinish.
				msg = mTaskHandler.obtainMessage(NetCode.NETWORK_REQUEST_FAIL,
						this.request);
				msg.sendToTarget();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				LogUtils.i(TAG, "result = " + result);
				// Null or empty results report a "response empty" error, unless the request threw
				// and doInBackground already posted NETWORK_REQUEST_FAIL.
				if (StringUtils.IsNullOrEmpty(result)) {
					if (msg == null) {
						msg = mTaskHandler.obtainMessage(
								NetCode.NETWORK_RESPONSE_ERROR, this.request);
						msg.sendToTarget();
					}
				}else if (isNewApiStyle){
					// Example: {"errorcode":0,"data":"abc"} calls onSuccess("abc"); a reply
					// without errorcode keeps code -1 and is a failure.
					BaseResult obj = com.alibaba.fastjson.JSON.parseObject(result,BaseResult.class);
					if (obj.code == 0){
						request.callback.onSuccess(obj.data);
					}else{
						msg = mTaskHandler.obtainMessage(NetCode.GET_DATA_ERROR, this.request);
						// The server code rides in arg1 so the handler copies it into
						// NetError.code; errorcode 5 gives NetError code 5 with the local
						// get_data_error text, not the server's error text.
						msg.arg1 = obj.code;
						msg.sendToTarget();
					}
				}else{
					try {
						NetError error = com.alibaba.fastjson.JSON.parseObject(
								result, NetError.class);
						// Old style has no code check: the body is an error only if isError says
						// so, otherwise the whole body goes to onSuccess.
						if (isError(error)) {
							this.request.callback.onError(error);
						} else {
							this.request.callback.onSuccess(result);
						}
					} catch (Exception e) {
						// error数据格式错误，按成功处理
						this.request.callback.onSuccess(result);
					}
				}
			} catch (Exception e) {
				if (AppConfig.IS_DEBUG) {
					e.printStackTrace();
				}
				// Any exception while judging the reply, such as a malformed new-style body,
				// becomes GET_DATA_ERROR with arg1 left at 0.
				msg = mTaskHandler.obtainMessage(NetCode.GET_DATA_ERROR,
						this.request);
				msg.sendToTarget();
			}
			// Runs after every outcome above; a task stopped by cancel() gets onCancelled instead
			// of onPostExecute under AsyncTask rules, so its callback never sees onFinish.
			mNetTasks.remove(this);
			this.request.callback.onFinish();
		}
	}

	/**
	 * Multipart task: it either sends a requester built by the caller or builds one from the
	 * request params, the file and bbs.
	 */
	private static class NetTask2 extends AsyncTask<String, Integer, String> {
		private Request request;
		private JSON bbs;
		private File file;
		private OAuthMultiPartHttpPost requester;
		private Message msg = null;

		public NetTask2(OAuthMultiPartHttpPost requester) {
			this.requester = requester;
		}

		public NetTask2(Request request, JSON bbs, File file) {
			this.request = request;
			this.bbs = bbs;
			this.file = file;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// A prebuilt requester is sent as it is; request, file and bbs are not used on
				// this path.
				if (this.requester != null) {
					return this.requester.Request();
				} else if (this.request != null) {
					String url = NetUrl.getUrl(this.request.apiAction);
					url = String.format("%s.json", url);
					OAuthMultiPartHttpPost requester = new OAuthMultiPartHttpPost(
							url);
					Map<String, String> paramMap = this.request.paramMap;
					LogUtils.i(TAG, "url = " + url);
					LogUtils.i(TAG, "params = "
							+ com.alibaba.fastjson.JSON.toJSONString(paramMap));
					for (String key : paramMap.keySet()) {
						requester.addPart(key, RFC3986Encoder
								.UrlEncode(paramMap.get(key)));
					}
					// The file is sent as the "pic" part, after the form params.
					if (this.file != null) {
						requester.addPart("pic", file);
					}

					// SetStatusParams throws if bbs lacks a required field, which ends in
					// NETWORK_REQUEST_FAIL.
					if (this.bbs != null)
						SetStatusParams(requester, bbs);
					return requester.Request();
				}
			} catch (Exception e) {
				if (AppConfig.IS_DEBUG) {
					e.printStackTrace();
				}
				msg = mTaskHandler.obtainMessage(NetCode.NETWORK_REQUEST_FAIL,
						this.request);
				msg.sendToTarget();
			}
			// Also reached when neither requester nor request is set; no message was posted then,
			// so onPostExecute reports a response-empty error.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Log.i("NetRequest", "result:" + result);
				if (StringUtils.IsNullOrEmpty(result)) {
					// An exception in doInBackground has already posted NETWORK_REQUEST_FAIL.
					if (msg == null) {
						msg = mTaskHandler.obtainMessage(
								NetCode.NETWORK_RESPONSE_ERROR, this.request);
						msg.sendToTarget();
					}
				} else {
					// Same judging as the old style of NetTask; this task has no new-style branch.
					try {
						NetError error = com.alibaba.fastjson.JSON.parseObject(
								result, NetError.class);
						if (isError(error)) {
							this.request.callback.onError(error);
						} else {
							this.request.callback.onSuccess(result);
						}
					} catch (Exception e) {
						// error数据格式错误，按成功处理
						this.request.callback.onSuccess(result);
					}
				}
			} catch (Exception e) {
				if (AppConfig.IS_DEBUG) {
					e.printStackTrace();
				}
				msg = mTaskHandler.obtainMessage(NetCode.GET_DATA_ERROR,
						this.request);
				msg.sendToTarget();
			}
			mNetTask2s.remove(this);
			this.request.callback.onFinish();
		}
	}

	/**
	 * Turns a posted failure into a NetError, shows its text as a toast and passes it to onError;
	 * this class only posts the three codes handled below.
	 */
	private static Handler mTaskHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Request request = (Request) msg.obj;
			NetError netError = new NetError();
			switch (msg.what) {
			case NetCode.NETWORK_REQUEST_FAIL:
				netError.code = NetCode.NETWORK_REQUEST_FAIL;
				netError.message = mContext.getResources().getString(
						R.string.network_request_fail);
				ToastUtils.showMessage(mContext, netError.message);
				break;
			case NetCode.NETWORK_RESPONSE_ERROR:
				netError.code = NetCode.NETWORK_RESPONSE_ERROR;
				netError.message = mContext.getResources().getString(
						R.string.response_null);
				ToastUtils.showMessage(mContext, netError.message);
				break;
			case NetCode.GET_DATA_ERROR:
				// arg1 holds the server code from a new-style reply, or 0 when the failure came
				// from an exception.
				netError.code = msg.arg1;
				netError.message = mContext.getResources().getString(
						R.string.get_data_error);
				ToastUtils.showMessage(mContext, netError.message);
				break;
			default:
				break;
			}
			// Any error handled here also closes the loading dialog.
			request.callback.onError(netError);
			// 关闭加载对话框
			closeLoadingDialog();
			return true;
		}
	});

	/**
	 * Example: {"error":"bad token"} or any body with a "request" key is an error, while
	 * {"errorcode":3} alone is not, since the code is never checked.
	 */
	private static boolean isError(NetError error) {
		if (error != null
				&& (error.request != null || !StringUtils.IsNullOrEmpty(error.message))) {
			return true;
		}
		return false;
	}

	/**
	 * pid, topicid and category are read unconditionally; the optional ints isprivate,
	 * isreplycomment, commentid, commentcategory and did fall back to 0 when their key is absent.
	 */
	private static void SetStatusParams(OAuthMultiPartHttpPost oAuthRequest,
			JSON bbs) throws Exception {
		int pid = bbs.getInt("pid");
		int topicId = bbs.getInt("topicid");
		int category = bbs.getInt("category");
		String content = bbs.getString("content");
		String ip = bbs.getString("ip");
		String address = bbs.getString("address");
		String title = bbs.getString("title");
		Date eventdate = bbs.getDate("eventdate");
		int isprivate = 0;
		if (bbs.ContainsKey("isprivate")) {
			isprivate = bbs.getInt("isprivate");
		}
		int isreplycomment = 0;
		if (bbs.ContainsKey("isreplycomment")) {
			isreplycomment = bbs.getInt("isreplycomment");
		}
		int commentId = 0;
		if (bbs.ContainsKey("commentid")) {
			commentId = bbs.getInt("commentid");
		}
		int commentCategory = 0;
		if (bbs.ContainsKey("commentcategory")) {
			commentCategory = bbs.getInt("commentcategory");
		}
		int did = 0;
		if (bbs.ContainsKey("did")) {
			did = bbs.getInt("did");
		}

		String fileName = bbs.getString("filename");

		// URLEncoder.encode throws on null, so missing text fields become "" before encoding.
		if (content == null)
			content = "";
		if (ip == null)
			ip = "";
		if (title == null)
			title = "";

		oAuthRequest.addPart("pid", Integer.toString(pid));
		oAuthRequest.addPart("topicid", Integer.toString(topicId));
		oAuthRequest.addPart("category", Integer.toString(category));
		oAuthRequest.addPart("content", URLEncoder.encode(content, "UTF-8"));
		oAuthRequest.addPart("title", URLEncoder.encode(title, "UTF-8"));
		oAuthRequest.addPart("ip", URLEncoder.encode(ip, "UTF-8"));

		// Coordinates are sent only when both lat and lng exist; otherwise address is blanked and
		// both are sent as "0", even if an address was given.
		if (bbs.ContainsKey("lat") && bbs.ContainsKey("lng")) {
			oAuthRequest.addPart("address", RFC3986Encoder.UrlEncode(address));
			oAuthRequest.addPart("lat", bbs.getInt("lat"));
			oAuthRequest.addPart("lng", bbs.getInt("lng"));
		} else {
			oAuthRequest.addPart("address", "");
			oAuthRequest.addPart("lat", "0");
			oAuthRequest.addPart("lng", "0");
		}

		// Formats as four-digit year/month/day then 24-hour hour:minute:second; a missing date is
		// sent as "".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
				Locale.CHINESE);
		oAuthRequest.addPart("eventdate",
				eventdate != null ? sdf.format(eventdate) : "");
		oAuthRequest.addPart("isprivate", isprivate);
		oAuthRequest.addPart("isreplycomment", isreplycomment);
		oAuthRequest.addPart("commentid", commentId);
		oAuthRequest.addPart("commentcategory", commentCategory);
		oAuthRequest.addPart("filename", fileName);
		oAuthRequest.addPart("did", Integer.toString(did));
	}

	/**
	 * Closes the shared loading dialog only; running tasks go on (cancel() stops them).
	 */
	public static void closeLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			// The reference is dropped after dismissing, so the next showLoadingDialog builds a
			// new dialog with its own context.
			mLoadingDialog = null;
		}
	}

	/**
	 * Cancels every tracked task and empties both lists.
	 */
	public static void cancel() {
		closeLoadingDialog();
		int taskSize = mNetTasks.size();
		// cancel(true) may interrupt doInBackground; as AsyncTask skips onPostExecute for
		// cancelled tasks, their callbacks get neither a result nor onFinish.
		for (int i = 0; i < taskSize; i++) {
			NetTask task = mNetTasks.get(i);
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
		}
		int taskSize2 = mNetTask2s.size();
		for (int i = 0; i < taskSize2; i++) {
			NetTask2 task = mNetTask2s.get(i);
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
		}

		// The lists are emptied only after both loops, so nothing is removed while it is being
		// walked.
		if (mNetTasks != null) {
			mNetTasks.clear();
		}

		if (mNetTask2s != null) {
			mNetTask2s.clear();
		}
	}

	/**
	 * An existing dialog is reused, so the context passed here only counts when no dialog is held.
	 */
	public static void showLoadingDialog(Context context) {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(context);
		}

		if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}

		// The listener is set on every call, so the back key on any shown dialog cancels all
		// requests.
		mLoadingDialog.setOnKeyListener(mDialogKeyListener);
	}

	private static DialogInterface.OnKeyListener mDialogKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			// Back cancels every tracked request, not only the one that opened the dialog, and
			// returning true consumes the key so the dialog's own back handling does not run.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				NetRequest.cancel();
				return true;
			}
			return false;
		}
	};

}
