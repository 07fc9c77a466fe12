/*
 * Receives JPush callbacks; most SDK callbacks only log, while tag and alias results are also
 * forwarded to JpushSet. onMyReceive dispatches on the intent action. For a received notification,
 * sendBroadcast parses the JSON extras and routes by type: shared read book and schedule types
 * post EventBus messages, and other types are dropped unless teamId matches the current team. Chat
 * messages are rebroadcast through sendBroadcastToChat, and everything else goes out as
 * JPUSH_MESSAGE_RECEIVED_ACTION. For an opened notification, openActivity either opens a URL in
 * the browser or builds a NotifyMessage and starts the main class with it.
 */
package com.elranex.minioa.jpush;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.model.NotifyMessage;
import com.elranex.minioa.ui.ChatFreeWGActivity;
import com.elranex.minioa.util.AppUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class JpushReceiver extends JPushMessageReceiver {
    private static final String TAG = "JPush";
    /**
     * Fetched lazily on the first onMyReceive call, before the bundle null check.
     */
    private NotificationManager nm;

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.e(TAG, "[onMessage] 极光消息：" + customMessage);
    }
    @Override
    public void onRegister(Context context, String s) {
        Log.e(TAG, "[onRegister] " + s);
    }
    @Override
    public void onConnected(Context context, boolean b) {
        Log.e(TAG, "[onConnected] " + b);
    }
    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.e(TAG, "[onCommandResult] " + cmdMessage);
    }
    /**标签操作**/
    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.e(JpushReceiver.TAG, "[onCheckTagOperatorResult] ");
        super.onCheckTagOperatorResult(context, jPushMessage);
    }
    /**点击打开通知**/
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage msg) {
        Log.e(JpushReceiver.TAG, "[onNotifyMessageOpened] 打开通知栏:");
        try {
            openActivity(context, msg.notificationExtras);

        } catch (Throwable throwable) {
        }
    }
    /**通知**/
    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        //检查结果:0,通知可用;1,通知不可用,跳转自应用通知设置界面;2,通知不可用,跳转系统通知设置界面;3,通知不可用,跳转ROM选择界面
        super.onNotificationSettingsCheck(context, isOn, source);
        Log.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }
    /**本地通知与多动作**/
    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        Log.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮:" + intent.getExtras().getString(JPushInterface.EXTRA_NOTIFICATION_ACTION_EXTRA));
    }

    /**自定义接收器中的onReceive方法**/
    public void onMyReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.i(TAG, "[MyReceiver] onReceive - " + intent.getAction());

        if (nm == null) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Intents without extras stop here, whatever their action.
        if (bundle == null)
            return;

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: ");
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知 ID: " + notifactionId);
            // The rebroadcast runs before the ring; sendBroadcast returns quietly when the extras
            // fail to deserialize or deserialize to null, so the ring still plays in those cases.
            processCustomMessage(context, bundle);
            AppUtil.playNotifyRing();
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // Clears the tapped notification by its id before routing it.
            JPushInterface.clearNotificationById(context, bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
            //打开自定义的Activity
            openActivity(context, bundle);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            // rich push 回调不做处理
        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.e(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }

    }


    /**
     * Thin wrapper; all routing logic is in sendBroadcast.
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        sendBroadcast(context,bundle);
    }

    /**
     * Reads the message, extras and title from the bundle and parses the extras as JSON to route
     * by the type field. Shared read book and shared schedule types post their EventBus message
     * whatever the team. Every other type is dropped unless teamId equals the current team's tid.
     * Example: type NewMessage with teamId 7 while the current tid is 7 goes to
     * sendBroadcastToChat; with a current tid of 5 it is dropped.
     */
    private void sendBroadcast(Context context,Bundle bundle){
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        Log.i(TAG, extras);

        JSON j = null;
        try {
            j = Serializer.DeserializeObject(extras);
        } catch (Exception e) {
            return;
        }
        if (j == null) return;

        String type = j.getString("type", "");
        //分享读书有刷新读书界面的必要
        if (type.equals(Category.MessageType.B52ShareReadBook.GetValue())) {
            // EventBus subscribers match on this exact string.
            EventBus.getDefault().post(new BusMessage("ACTIOIN_SHAREREADBOOK"));
            return;
        }
        //分享日程有刷新日程界面的必要
        if (type.equals(Category.MessageType.ShareSchedule.GetValue())) {
            EventBus.getDefault().post(new BusMessage("ACTIOIN_SHARESCHEDULE"));
            return;
        }

        // A missing teamId defaults to 0; when no current team is set, the message is dropped
        // before the comparison.
        int teamId = j.getInt("teamId",0);
        if(getUsersInfoUtil().getTeam() == null)return;
        if(teamId != getUsersInfoUtil().getTeam().tid)return;

        if (type.equals(Category.MessageType.NewMessage.GetValue())) {
            //有人给自己发消息了，广播出去
            sendBroadcastToChat(context,message);
            return;
        }
        //其他消息
        Intent msgIntent = new Intent(Constants.JPUSH_MESSAGE_RECEIVED_ACTION);
        msgIntent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        msgIntent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
        msgIntent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
        context.sendBroadcast(msgIntent);
    }


    /**
     * Parses the chat payload and broadcasts it under one of two actions. It returns false when
     * parsing fails, yields null or no team is set, and true once the broadcast is sent.
     */
    private boolean sendBroadcastToChat(Context context,String pushDate) throws NullPointerException {
        JSON j = null;
        try {
            j = Serializer.DeserializeObject(pushDate);
        } catch (Exception e1) {
            return false;
        }
        if(j == null)
            return false;
        if(getUsersInfoUtil().getTeam() == null)return false;
        String action;
        // The TIP action is used only when ChatFreeWGActivity is not active, the payload's teamid
        // (lowercase key, unlike teamId in the extras) equals the current tid and togroupid is 0.
        // Example: chat closed, teamid 7 with current tid 7 and togroupid 0 gives
        // RECEIVED_CHAT_MESSAGE_TIP; togroupid 3 gives RECEIVED_CHAT_MESSAGE.
        if(!ChatFreeWGActivity.IsActivate && getUsersInfoUtil().getTeam().tid == j.getInt("teamid") && j.getInt("togroupid") == 0){
            action = Constants.RECEIVED_CHAT_MESSAGE_TIP;
        }
        else{
            action = Constants.RECEIVED_CHAT_MESSAGE;
        }
        Intent msgIntent = new Intent(action);
        // Receivers get the unparsed payload string.
        msgIntent.putExtra(JPushInterface.EXTRA_MESSAGE, pushDate);
        context.sendBroadcast(msgIntent);
        return true;
    }

    /**
     * Looked up through UIHelper on each call rather than stored in the receiver.
     */
    public UsersInfoUtil getUsersInfoUtil(){
        return UIHelper.getUsersInfoUtil();
    }

    /**
     * Public and static, so a caller needs only a Context and the extras JSON string. URL types
     * open in the browser. Otherwise a NotifyMessage is built, and the main class starts only for
     * team-independent types or when the push names a team.
     */
    public static void openActivity(Context context,String pushDate){
        Log.i(JpushReceiver.TAG, pushDate);
        JSON j = null;
        try {
            j = Serializer.DeserializeObject(pushDate);
        } catch (Exception e1) {
            return;
        }
        // Missing numeric fields default to 0 and missing strings to empty, which the final check
        // below treats as absent.
        if (j == null) return;
        int tid = j.getInt("teamId", 0);
        int mid = j.getInt("mid", 0);
        int messageid = j.getInt("messageid", 0);
        String summary = j.getString("content", "");
        String teamName = j.getString("teamname", "");
        String type = j.getString("type", "");
        String obj = j.getString("obj");
        if (type.equals(Category.MessageType.URL.GetValue())) {
            String url = j.getString("url");
            openBrowser(context, url);
            return;
        }
        // Stamped with the moment the notification is opened, in epoch milliseconds, not when the
        // push was sent.
        Calendar cal = Calendar.getInstance();
        long time = cal.getTimeInMillis();
        NotifyMessage item = new NotifyMessage();
        item.tid = tid;
        item.mid = mid;
        item.messageid = messageid;
        item.type = type;
        item.teamname = teamName;
        item.summary = summary;
        item.time = time;
        //obj是读书的id,日程id
        item.obj = obj;

        //这里面的类型是有必要单独传递的，直接启动mainactivity
        if(ignoreTeam(type)){
            if(type.equals(Category.MessageType.B52ShareReadBook.GetValue())){
                EventBus.getDefault().post(new BusMessage("ACTIOIN_UNSHAREREADBOOK"));
            }
            if(type.equals(Category.MessageType.ShareSchedule.GetValue())){
                EventBus.getDefault().post(new BusMessage("ACTIOIN_UNSHARESCHEDULE"));
            }
            //直接启动mainactivity
            goMainActivity(context, item);
            return;
        }

        // Other types start the main activity only when the push names a team (nonzero tid and
        // non-empty teamname) and is either NewApply or carries a nonzero messageid. Example:
        // messageid 12, teamId 3 and a teamname opens the activity; teamId 0 does nothing.
        if ((type.equals(Category.MessageType.NewApply.GetValue()) || item.messageid != 0) && item.tid != 0 && !StringUtils.IsNullOrEmpty(item.teamname)) {
            goMainActivity(context, item);
            return;
        }
    }

    /**
     * Pulls the JPush extras string from the bundle and delegates to the static overload.
     */
    private void openActivity(Context context, Bundle bundle) {
        String jsonString = bundle.getString(JPushInterface.EXTRA_EXTRA);
        openActivity(context,jsonString);
    }

    private static boolean ignoreTeam(String type){
        if (type.equals(Category.MessageType.AllowJoin.GetValue()))
            return true;
        if (type.equals(Category.MessageType.B52Reply.GetValue()))
            return true;
        if (type.equals(Category.MessageType.B52ReadReply.GetValue()))
            return true;
        if (type.equals(Category.MessageType.TodoReply.GetValue()))
            return true;
        if (type.equals(Category.MessageType.B52ShareReadBook.GetValue()))
            return true;
        if(type.equals(Category.MessageType.ShareSchedule.GetValue()))
            return true;
        return false;
    }

    /**
     * Passes the NotifyMessage to the main class as fastjson text under the pushnotifymessage
     * extra. FLAG_ACTIVITY_NEW_TASK is needed because starting an activity from a non-Activity
     * context, such as a receiver's, requires it.
     */
    private static void goMainActivity(Context context, NotifyMessage nm) {
        String js = com.alibaba.fastjson.JSON.toJSONString(nm);
        Intent mainIntent = new Intent(context, FuncUtil.getMainClass());
        mainIntent.putExtra("pushnotifymessage", js);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 这句很精髓，一定要加上
        context.startActivity(mainIntent);
    }

    private static void openBrowser(Context context, String url) {
        Pattern p = Pattern.compile("https?|ftp", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(url);
        String validUrl = null;
        if (!m.find()) {
            validUrl = "http://" + url;
        } else {
            validUrl = m.replaceFirst(m.group().toLowerCase());
        }

        try {
            Uri uri = Uri.parse(validUrl);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // Tags the view intent with this app's package name as the browser application id.
            it.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception e) {
            // Any failure while parsing the URI or starting the browser shows a toast instead of
            // propagating.
            UIHelper.ToastMessage(context, "网页消息打开失败", 500);
        }
    }


    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.i("JPush", "[MyReceiver] onTagOperatorResult ");
        // Tag results go to JpushSet before the base implementation runs.
        JpushSet.onTagOperatorResult(context, jPushMessage);

        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        Log.i("JPush", "[MyReceiver] onAliasOperatorResult ");
        // Alias results follow the same order: JpushSet first, then the base implementation.
        JpushSet.onAliasOperatorResult(context, jPushMessage);

        super.onAliasOperatorResult(context, jPushMessage);
    }


}
