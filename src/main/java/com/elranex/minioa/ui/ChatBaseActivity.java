/*
 * Base for chat screens: onCreate registers MessageReceiver for the app's chat-message broadcast
 * and sets the JPush alias and free-chat tag when a registration ID exists. A received message
 * that parses is stored through DbHelper.insertMsgChat and added to chatLayout only when
 * isReceiverNewMsg accepts it. Subclasses must assign chatLayout, since receiving messages, going
 * back and handling activity results all use it.
 */
package com.elranex.minioa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.jpush.JpushSet;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Chat.ChatLayout;

public class ChatBaseActivity  extends BaseActivity
{
	public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
			if (!"com.elranex.minioa.RECEIVED_CHAT_MESSAGE".equals(intent.getAction())) {
				return;
			}
			String messge = intent.getStringExtra("cn.jpush.android.MESSAGE");
			 
			recsivPushChatMsg(messge);
        }
    }

	protected ChatLayout chatLayout;
	private MessageReceiver mMessageReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerMessageReceiver();
		setJpush();
	}

	private void setJpush() {
		// Without a registration ID the alias and tag are not set.
		String rId = JPushInterface.getRegistrationID(getContext());
		Log.d("JPush", "RegistrationID: " + rId);
		if(StringUtils.IsNullOrEmpty(rId)){
			return;
		}
		JpushSet jpushSet = new JpushSet(ChatBaseActivity.this);
		//设置别名
		jpushSet.setAlias();
		//设置标签
		jpushSet.setWGFreeChatTag();
	}

	@Override
    protected void onDestroy() {
		if(null != mMessageReceiver)
			this.unregisterReceiver(mMessageReceiver);
	   super.onDestroy();
	}

	/**
	 * The null check keeps a second call from registering another receiver; on Android 13 and
	 * later the receiver is registered as not exported, so broadcasts from other apps do not reach
	 * it.
	 */
	public void registerMessageReceiver() {
		if(null != mMessageReceiver)
			return;
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
        filter.addAction("com.elranex.minioa.RECEIVED_CHAT_MESSAGE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mMessageReceiver, filter);
        }
    }
	
	protected void recsivPushChatMsg(String message){
		JSON json = Serializer.DeserializeObject(message);
		if(null == json){
			return;
		}
		//插入到数据库
		DbHelper.insertMsgChat(this, json);

		// The message is saved even when it belongs to another conversation; only its display
		// depends on this check.
		if(!isReceiverNewMsg(json)){
			return;
		}

		chatLayout.addChatMsg(json);
	}

	/**
	 * Accepts a message when its teamid matches, either touid or togroupid matches the open chat,
	 * and fromuid is not the current user. With team 5, group 12 and own uid 7, a message with
	 * teamid 5, togroupid 12 and fromuid 9 is shown; the same message with fromuid 7 is not.
	 */
	protected boolean isReceiverNewMsg(JSON json){
		if(chatLayout.getChatTeam() != json.getInt("teamid")){
			return false;
		}

		if(chatLayout.getChatToUid() == json.getInt("touid") || chatLayout.getChatToGroupId() == json.getInt("togroupid")){

		}else{
			return false;
		}

		if(chatLayout.getChatFromUid() == json.getInt("fromuid")){
			return false;
		}

		return true;
	}

	@Override
	public void OnBack(View v){
		chatLayout.hideKeyboard();
		super.OnBack(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		chatLayout.onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

}
