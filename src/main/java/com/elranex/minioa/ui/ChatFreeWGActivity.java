/*
 * Free group chat screen for the logged-in user's team, bound to the group in
 * WG_FREE_CHAT_GROUP_ID, which must be set before launch. It builds a WGFreeChatLayout, loads its
 * data, and keeps IsActivate true from onCreate until finish or onDestroy.
 */
package com.elranex.minioa.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.widget.Chat.WGFreeChatLayout;
import com.elranex.minioa.widget.resizeLayout.ResizeLayout;

public class ChatFreeWGActivity extends ChatBaseActivity {

    /**
     * Public static flag, cleared in both finish and onDestroy so it is already false once the
     * screen starts closing.
     */
    public static boolean IsActivate = false;

	private TextView title;

	public static int WG_FREE_CHAT_GROUP_ID;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		this.initSystemBar(this.findViewById(R.id.view_header_mainlayout));

		iniView();
		chatLayout.loadData();

        IsActivate = true;
	}

	
	/**
	 * Assigns the chatLayout that the base class dereferences, so it must run before loadData;
	 * resize events of the root layout are forwarded to the chat layout.
	 */
	private void iniView() {
		ResizeLayout mainLayout = (ResizeLayout)findViewById(R.id.mainlayout);
		chatLayout = new WGFreeChatLayout(this);
		chatLayout.setChatTeam(getUsersInfoUtil().getLoginUser().TeamID);
		chatLayout.setChatToGroup(WG_FREE_CHAT_GROUP_ID);
		chatLayout.setChatFromUid(getUsersInfoUtil().getLoginUser().UserID);
		mainLayout.addView(chatLayout);
		mainLayout.setOnResizeListener(chatLayout.getOnResizeListener());

		title = (TextView) findViewById(R.id.view_head_title);
		title.setText("神聊");
	}

	/**
	 * Applies the same acceptance rules as the base class.
	 */
	@Override
	protected boolean isReceiverNewMsg(JSON json) {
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
	protected void onDestroy() {

        IsActivate = false;
    
		super.onDestroy();
	}

	@Override
	public void finish() {
        IsActivate = false;
		super.finish();
	}



}
