/*
 * Stand-in for the JPush SDK's JPushMessageReceiver: the app subclasses it and registers it for
 * cn.jpush.android.intent.RECEIVE_MESSAGE; onReceive turns JPushInterface's broadcasts into the
 * callbacks below. Callbacks the stand-in never sends (messages, notifications, commands) are
 * there for subclasses to override.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.JPushMessageOps;
import cn.jpush.android.api.NotificationMessage;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Only the three ops JPushInterface sends are routed. Any other intent, including every
        // real JPush push action, calls no callback. A missing sequence or code extra reads as 0,
        // which looks like success. An alias result carries null tags, which JPushMessage turns
        // into an empty set.
        String op = intent.getStringExtra(JPushMessageOps.EXTRA_OP);
        if (JPushMessageOps.OP_REGISTER.equals(op)) {
            onRegister(context, intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
        } else if (JPushMessageOps.OP_ALIAS.equals(op)) {
            onAliasOperatorResult(context, new JPushMessage(
                    intent.getIntExtra(JPushMessageOps.EXTRA_SEQUENCE, 0),
                    intent.getIntExtra(JPushMessageOps.EXTRA_CODE, 0),
                    intent.getStringExtra(JPushMessageOps.EXTRA_ALIAS), null));
        } else if (JPushMessageOps.OP_TAGS.equals(op)) {
            String[] tags = intent.getStringArrayExtra(JPushMessageOps.EXTRA_TAGS);
            Set<String> tagSet = new LinkedHashSet<String>();
            if (tags != null) {
                tagSet.addAll(Arrays.asList(tags));
            }
            onTagOperatorResult(context, new JPushMessage(
                    intent.getIntExtra(JPushMessageOps.EXTRA_SEQUENCE, 0),
                    intent.getIntExtra(JPushMessageOps.EXTRA_CODE, 0), null, tagSet));
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }
}
