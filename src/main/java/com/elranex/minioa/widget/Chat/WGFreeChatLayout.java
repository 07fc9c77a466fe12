/*
 * Chat layout that puts messages whose fromuid equals CHAT_WG_ID on the left and every other
 * message on the right. Long presses on message content do nothing.
 */
package com.elranex.minioa.widget.Chat;

import android.content.Context;

import com.elranex.minioa.dao.common.JSON;

public class WGFreeChatLayout extends ChatLayout {

    public WGFreeChatLayout(Context context)
    {
        super(context);
    }

    @Override
    protected int getPositionStyle(JSON jsonData) {
		// The message JSON must carry fromuid. Any sender other than CHAT_WG_ID, including the
		// current user, is drawn on the right.
		int fromid = jsonData.getInt("fromuid");
		if(fromid == CHAT_WG_ID)
			return MSG_POSITION_LEFT;
		else
			return MSG_POSITION_RIGHT;
	}

    @Override
    protected void onLongClickContent(JSON data) {
    }

}
