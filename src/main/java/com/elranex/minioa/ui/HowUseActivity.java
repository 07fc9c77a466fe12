/*
 * Shows a fixed instruction text and, for some users, a recommend button that opens a share popup
 * with the current team's name and number. Whether the button is shown is decided once, in
 * iniView, from the logged-in user's role and a team setting.
 */
package com.elranex.minioa.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ShareTool;

public class HowUseActivity extends BaseActivity {

	private TextView titleTV;
	private TextView howUseTV1;
	private Button recommendBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_howuse);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		iniView();
	}

	private void iniView() {

		titleTV = (TextView) findViewById(R.id.view_head_title);
		titleTV.setText("使用说明");
		howUseTV1 = (TextView) findViewById(R.id.howusetext_1);
		howUseTV1.setText(getHowStr1());
		
		boolean enable = false;
		// The button shows when the user's Role is above 2 or the team's cfg_overtteamnumber
		// equals 1. For example, Role 2 with the setting 0 hides it.
		if(getUsersInfoUtil().getLoginUser().Role > 2|| getUsersInfoUtil().getTeam().cfg_overtteamnumber == 1)
			enable = true;
		recommendBtn =  (Button)findViewById(R.id.recommendBtn);
		recommendBtn.setVisibility(enable?View.VISIBLE:View.GONE);
		recommendBtn.setOnClickListener(myOnClickListener);
	}
	/**
	 * Returns constant text; the tab prefixes indent each line inside the TextView.
	 */
	private String getHowStr1() {
		String str = 
				"\t\t微管有PC端，下载地址\n"+
				"\t\twww.download.example\n"+
				"\t\t1、和手机端完全同步 \n"+
				"\t\t2、可直接截屏电脑 \n"+
				"\t\t3、可导出内容存为WORD文件\n"+	
				"\t\t\t\t 自己保存，更多安心";
		return str;
	}
	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The share text is built on each click from the current team, so it reflects the team
			// at click time rather than at screen creation.
			String content = FuncUtil.getShareTeamNumberText2(getUsersInfoUtil().getTeam().teamname,getUsersInfoUtil().getTeam().teamnumber);
			ShareTool shareTool = new ShareTool(HowUseActivity.this,content, "推荐", v);
			// The popup is anchored to the clicked button view passed in as v.
			shareTool.showPop();
		}
	};
}
