/*
 * Shows a full-screen history view for the current day, built from RibaoLinerlayoutHistory with a
 * LastToday helper, and closes with a custom exit animation. The header's back arrow is hidden,
 * and the only way out offered is a skip button that calls finish.
 */
package com.elranex.minioa.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.LastToday;
import com.elranex.minioa.widget.StatusList.RibaoLinerlayoutHistory;

public class HistoryActivity extends BaseActivity {

	LinearLayout mainFrameLayout;

	TextView view_head_title;
	ImageView view_header_back_1;
	TextView view_head_btn;
	FrameLayout weiboFrameLayout;
	
	LastToday lastToday;
	
	RibaoLinerlayoutHistory ribaoLinerlayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		
		view_head_title = (TextView) findViewById(R.id.view_head_title);
		view_header_back_1 = (ImageView) findViewById(R.id.view_header_back_1);
		view_header_back_1.setVisibility(View.GONE);
		view_head_btn = (TextView) findViewById(R.id.view_head_btn);
		view_head_btn.setVisibility(View.VISIBLE);
		// The 00 alpha byte in this ARGB colour makes the button background fully transparent, so
		// only its text shows.
		view_head_btn.setBackgroundColor(Color.parseColor("#00FFFFFF"));
		view_head_btn.setText("跳过");
		view_head_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HistoryActivity.this.finish();
			}
		});
		
		mainFrameLayout = (LinearLayout) this.findViewById(R.id.mainHisLayout);
		
		lastToday = new LastToday(this);
		
		// The LastToday instance is made first because the history layout takes it in its
		// constructor.
		ribaoLinerlayout = new RibaoLinerlayoutHistory(this, 2,lastToday);
		
		mainFrameLayout.addView(ribaoLinerlayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		view_head_title.setText("历史上的今天");
		// Loads data only after the view has been added to the container and the title has been
		// set.
		ribaoLinerlayout.loadData();
	}
	
	@Override
	public void finish()
	{
		// The exit animation must be set right after super.finish() so it replaces the default
		// transition; push_up_out plays for the leaving screen with no enter animation.
		super.finish();
		this.overridePendingTransition(0, R.anim.push_up_out);
	}

}
