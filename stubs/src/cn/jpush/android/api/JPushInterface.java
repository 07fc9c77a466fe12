/*
 * Stand-in for the JPush SDK's JPushInterface: keeps the push state of this process (started,
 * stopped, a locally made registration id, the alias, the tags, the notification builders) and
 * answers alias and tag requests by a broadcast to the app's JPushMessageReceiver, as the SDK's
 * server round trip would. It reaches no network and receives no pushes.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
    public static final String EXTRA_NOTIFICATION_ACTION_EXTRA = "cn.jpush.android.NOTIFIACATION_ACTION_EXTRA";

    /** The action the app's JPushMessageReceiver is registered for in the manifest. */
    static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";

    /** Result code of an alias or tag request made before init or while push is stopped. */
    private static final int CODE_NOT_RUNNING = -1;

    private static final String TAG = "JPushStandIn";

    private static boolean sDebug = false;
    private static boolean sInited = false;
    private static boolean sStopped = false;
    private static String sRegistrationId = "";
    private static String sAlias = "";
    private static Set<String> sTags = new LinkedHashSet<String>();
    private static final Map<Integer, BasicPushNotificationBuilder> sBuilders =
            new HashMap<Integer, BasicPushNotificationBuilder>();

    public static synchronized void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /** Starts push for this process: it gets a registration id, which the receiver is told. */
    public static synchronized void init(Context context) {
        if (sInited) {
            return;
        }
        sInited = true;
        // The SDK gets the registration id from the JPush server. Here it is made locally, from
        // the first 18 characters of a random UUID with its dashes removed, once per process
        // because of the sInited guard.
        sRegistrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
        log("init, registration id " + sRegistrationId);
        Intent intent = receiverIntent(context, JPushMessageOps.OP_REGISTER);
        intent.putExtra(EXTRA_REGISTRATION_ID, sRegistrationId);
        context.getApplicationContext().sendBroadcast(intent);
    }

    /** The registration id, or "" before init. */
    public static synchronized String getRegistrationID(Context context) {
        return sRegistrationId;
    }

    public static synchronized void stopPush(Context context) {
        // This is only a flag. It makes later setAlias and setTags calls answer CODE_NOT_RUNNING,
        // and nothing else changes, since no pushes arrive to be held back.
        sStopped = true;
        log("push stopped");
    }

    public static synchronized void resumePush(Context context) {
        sStopped = false;
        log("push resumed");
    }

    public static synchronized boolean isPushStopped(Context context) {
        return sStopped;
    }

    /** Usage statistics are not collected by the stand-in. */
    public static void onResume(Context context) {
    }

    /** Usage statistics are not collected by the stand-in. */
    public static void onPause(Context context) {
    }

    /** Sets this device's alias; the result reaches the receiver's onAliasOperatorResult. */
    public static synchronized void setAlias(Context context, int sequence, String alias) {
        // The result code is only ever 0 or CODE_NOT_RUNNING. The SDK's other failures, such as a
        // rejected alias, a timeout or no network, never occur here.
        int code = running() ? 0 : CODE_NOT_RUNNING;
        if (code == 0) {
            sAlias = alias == null ? "" : alias;
        }
        log("setAlias " + alias + " -> " + code);
        Intent intent = receiverIntent(context, JPushMessageOps.OP_ALIAS);
        intent.putExtra(JPushMessageOps.EXTRA_SEQUENCE, sequence);
        intent.putExtra(JPushMessageOps.EXTRA_CODE, code);
        intent.putExtra(JPushMessageOps.EXTRA_ALIAS, code == 0 ? sAlias : alias);
        context.getApplicationContext().sendBroadcast(intent);
    }

    /** Replaces this device's tags; the result reaches the receiver's onTagOperatorResult. */
    public static synchronized void setTags(Context context, int sequence, Set<String> tags) {
        int code = running() ? 0 : CODE_NOT_RUNNING;
        Set<String> asked = tags == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(tags);
        if (code == 0) {
            sTags = asked;
        }
        log("setTags " + asked + " -> " + code);
        Intent intent = receiverIntent(context, JPushMessageOps.OP_TAGS);
        intent.putExtra(JPushMessageOps.EXTRA_SEQUENCE, sequence);
        intent.putExtra(JPushMessageOps.EXTRA_CODE, code);
        intent.putExtra(JPushMessageOps.EXTRA_TAGS, asked.toArray(new String[0]));
        context.getApplicationContext().sendBroadcast(intent);
    }

    public static synchronized void setPushNotificationBuilder(Integer builderId, BasicPushNotificationBuilder builder) {
        sBuilders.put(builderId, builder);
    }

    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(notificationId);
        }
    }

    private static boolean running() {
        return sInited && !sStopped;
    }

    private static Intent receiverIntent(Context context, String op) {
        String pkg = context.getPackageName();
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.addCategory(pkg);
        intent.setPackage(pkg);
        intent.putExtra(JPushMessageOps.EXTRA_OP, op);
        return intent;
    }

    private static void log(String message) {
        if (sDebug) {
            Log.d(TAG, message);
        }
    }
}
