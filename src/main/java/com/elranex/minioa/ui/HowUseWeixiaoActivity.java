package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elranex.minioa.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HowUseWeixiaoActivity extends BaseActivity {

	private TextView titleTV;
	private TextView howUseTV1;
	private Button Iknow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weixiao_howuse);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		Iknow = (Button)findViewById(R.id.Iknow);
		Iknow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iniView();
	}

	private void iniView() {

		titleTV = (TextView) findViewById(R.id.view_head_title);
		titleTV.setText("使用说明");
		howUseTV1 = (TextView) findViewById(R.id.howusetext_1);
		howUseTV1.setText(getHowStr1());
	}
	@Override
	public void finish() {
		// The date extra is today's date formatted with this Chinese year-month-day pattern, which
		// the receiving screen gets as a string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINESE);
		Intent intent = new Intent(HowUseWeixiaoActivity.this,PlanListExtActivity.class);
		intent.putExtra("type", "schedule");
		intent.putExtra("ismyself", true);
		intent.putExtra("isJishi", true);
		intent.putExtra("uid", getUsersInfoUtil().getUserInfo().uid);
		intent.putExtra("date", sdf.format(new Date()));
		startActivity(intent);
		super.finish();
	}
	/**
	 * Returns constant text; the leading line breaks and spaces push the note down and indent it
	 * inside the TextView.
	 */
	private String getHowStr1() {
		String str = 
				"\n\n       【个人管理】只属于私人， 其他任何人不可见，也和任何微管群无关。\n\n"+
				"        这里的日记可以导出为WORD文件，给自己多一份安全感。";
		return str;
	}
}
