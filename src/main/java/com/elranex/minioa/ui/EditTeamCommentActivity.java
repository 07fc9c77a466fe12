/*
 * Turns the shared posting screen into a comment editor: both buttons read as confirm, onSubmit
 * only keeps the text, and the result intent carries it back as content.
 */
package com.elranex.minioa.ui;

import android.content.Intent;

import com.elranex.minioa.entity.NetDataBaseEntity;

public class EditTeamCommentActivity extends PostImageTextBaseActivity {
	private String mPostContent;
	
	@Override
	protected void initView() {
		super.initView();		
		saveButton.setText("确定");
		setRightText("确定");
	}

	@Override
	protected NetDataBaseEntity onSubmit(String content){
		mPostContent = content;
		return new NetDataBaseEntity();
	}
	
	@Override
	protected Intent getResultIntentData(Intent intent) {
		intent.putExtra("content", mPostContent);
		return intent;
	}
}
