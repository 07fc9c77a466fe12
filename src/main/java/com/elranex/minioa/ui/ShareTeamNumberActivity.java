/*
 * Shows the name and number of a newly created team, taken from the launching intent. The labels
 * switch between class and group wording depending on FuncUtil.isB52APP. The header button returns
 * the intent's mid and tid with RESULT_OK and closes the screen. OnShareTeamNumber builds share
 * text from the same name and number and opens a ShareTool popup anchored to the clicked view.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ShareTool;

public class ShareTeamNumberActivity extends BaseActivity {
	
	private TextView nameTV, numberTV;
	private String name;
	private int number;
	
	private TextView view_head_title;		//头部的标题
	private TextView view_head_btn; 		//头部的右边'进入该群'按钮
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shareteamnumber);
		
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		iniView(); 
		 
	}

	private void iniView()
	{
		view_head_title = (TextView) findViewById(R.id.view_head_title);
		view_head_title.setText("");
		
		view_head_btn = (TextView) findViewById(R.id.view_head_btn);
		view_head_btn.setText(FuncUtil.isB52APP()?"进入该班":"进入该群");
		view_head_btn.setVisibility(View.VISIBLE);
		view_head_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		
		nameTV = (TextView) findViewById(R.id.name);
		numberTV = (TextView) findViewById(R.id.number);
		name = getIntent().getStringExtra("name");
		// If the intent has no number extra, the screen shows 0.
		number = getIntent().getIntExtra("number", 0);
		
		String gmName = FuncUtil.isB52APP()? "班名称：":"群名称："; 
		String gmNb = FuncUtil.isB52APP() ? "班    号：" : "群    号：";
		
		nameTV.setText(gmName + name);
		numberTV.setText(gmNb + number); 
		//sucTip
		String gmSucTip =FuncUtil.isB52APP()? " ^.^ 班创建成功 ~ " : " ^.^ 微管群创建成功 ~ ";
		((TextView)findView(R.id.createsuctip)).setText(gmSucTip);
	}
	
	private void exit() {
		Intent data = new Intent();
		// A missing mid or tid extra is returned as 0.
		data.putExtra("mid", (getIntent().getIntExtra("mid", 0)));
		data.putExtra("tid", (getIntent().getIntExtra("tid", 0)));
		setResult(RESULT_OK, data);
		this.finish();
		
	}
	
	private void shareTeamNumber(String name, int number, View v) 
	{
		String content = FuncUtil.getShareTeamNumberText(name, number);
		String msg = "【" + name +"】" + "创建成功，通知成员加入...";
		ShareTool shareTool = new ShareTool(this, content, msg, v);
		shareTool.showPop();
	}

	public void OnShareTeamNumber(View v) {
		shareTeamNumber(name, number, v);
	}
}
