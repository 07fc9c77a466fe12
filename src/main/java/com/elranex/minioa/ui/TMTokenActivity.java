/*
 * Shows the current team's joining number and lets the user share it. On creation it fills the
 * title and the number from the team record held by the base activity's user info, and the back
 * arrow closes the screen. OnShareTeamNumber builds a share title and body from the team name and
 * number and opens the share popup.
 */
package com.elranex.minioa.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ShareTool;

public class TMTokenActivity extends BaseActivity {

	private ImageView view_header_back_1;
	private TextView view_head_title,num;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tmt);
		initSystemBar(findViewById(R.id.view_header_mainlayout));

		view_header_back_1 = (ImageView) findViewById(R.id.view_header_back_1);
		view_header_back_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		view_head_title=(TextView)findViewById(R.id.view_head_title);
		view_head_title.setText("成员加入");
		num=(TextView)findViewById(R.id.num);
		// The join code is appended only when it is positive: team number 1234 with join code 56
		// shows "123456", while join code 0 shows just "1234".
		String joinCode="";
		if (getUsersInfoUtil().getTeam().joincode>0){
			joinCode=  String.valueOf(getUsersInfoUtil().getTeam().joincode);
		}
		num.setText(String.valueOf(getUsersInfoUtil().getTeam().teamnumber)+joinCode);
	}
	
	/**
	 * Takes the clicked View so it can act as a click handler, and passes that view on to
	 * ShareTool along with the built title and body.
	 */
	public void OnShareTeamNumber(View v){
		String teamname=getUsersInfoUtil().getTeam().teamname;
		String shareTitle=FuncUtil.getShareTeamNumberText(teamname,getUsersInfoUtil().getTeam().teamnumber);
		String shareContent="通知成员加入【" + teamname + "】...";
		// 启动分享GUI
	   new ShareTool(this, shareTitle, shareContent, v).showPop();
		
	}
}
