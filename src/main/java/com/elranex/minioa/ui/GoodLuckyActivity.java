/*
 * Sets up the activity_goodlucky layout, applies the system bar to its main layout and sets the
 * header title; it has no other behavior.
 */
package com.elranex.minioa.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elranex.minioa.R;

//抢红包的入口。
public class GoodLuckyActivity extends BaseActivity {

	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodlucky);
		initSystemBar(findViewById(R.id.mainlayout));
		iniView();
	}

	@Override
	public int getStatusBarBg() {
		return super.getStatusBarBg();
	}
	
	private void iniView(){
		title = (TextView) findViewById(R.id.view_head_title);
		title.setText("抢红包");
	}

}
