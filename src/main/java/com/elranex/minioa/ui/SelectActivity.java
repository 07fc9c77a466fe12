/*
 * Shows a single-choice list built from the "selectList" extra and marks the entry whose id equals
 * "defaultSelect". Tapping a row stores its id and name and updates every row's check image. An
 * AsyncTask then waits 500 ms and, on the UI thread, returns the pair as "selectId" and
 * "selectName" with RESULT_OK and closes the screen.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.Select;

import java.util.ArrayList;
import java.util.List;

public class SelectActivity extends BaseActivity {

	LayoutInflater mInflater;
	TextView view_head_title;
	LinearLayout view_header_left_layout;
	LinearLayout mainLinearLayout;

	List<Select> selectList;
	String selectId;
	String selectName;
	String defaultSelect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);

		initSystemBar(findViewById(R.id.view_header_mainlayout));

		selectList = new ArrayList<Select>();
		mInflater = LayoutInflater.from(SelectActivity.this);
		view_head_title = (TextView) findViewById(R.id.view_head_title);
		view_head_title.setText("推荐分类");
		view_header_left_layout = (LinearLayout) findViewById(R.id.view_header_left_layout);
		view_header_left_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mainLinearLayout = (LinearLayout) findViewById(R.id.mainLinearLayout);

		selectList = (List<Select>) getIntent().getSerializableExtra("selectList");
		defaultSelect = getIntent().getStringExtra("defaultSelect");
		
		System.out.println("defaultSelect:" + defaultSelect);

		for (int i = 0; i < selectList.size(); i++) {
			final LinearLayout radioItem = (LinearLayout) mInflater.inflate(R.layout.item_select_radio, null, false);
			// The tag holds the id and the content description holds the name; the click listener
			// reads both back from the tapped view.
			radioItem.setTag(selectList.get(i).id);// 信息ID
			radioItem.setContentDescription(selectList.get(i).name);
			radioItem.setOnClickListener(new OnClickListenerImp());

			TextView content = (TextView) radioItem.findViewById(R.id.content);
			content.setText(selectList.get(i).name);

			if (selectList.get(i).id.equals(defaultSelect)) {
				ImageView img = (ImageView) radioItem.findViewById(R.id.img);
				img.setImageResource(R.drawable.checked_3);
			}

			android.widget.LinearLayout.LayoutParams splp = new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mainLinearLayout.addView(radioItem, splp);
		}
	}

	class OnClickListenerImp implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			selectId = (String) v.getTag();
			selectName = v.getContentDescription().toString();
			for (int i = 0; i < mainLinearLayout.getChildCount(); i++) {
				// Rows are matched by tag, so every row whose id equals the tapped one is checked
				// and all others are cleared.
				if (mainLinearLayout.getChildAt(i).getTag().equals(selectId)) {
					ImageView img = (ImageView) mainLinearLayout.getChildAt(i).findViewById(R.id.img);
					img.setImageResource(R.drawable.checked_3);
				} else {
					ImageView img = (ImageView) mainLinearLayout.getChildAt(i).findViewById(R.id.img);
					img.setImageResource(R.drawable.checked_2);
				}
			}

			// A thread-pool executor lets the pause run even while other tasks occupy the serial
			// executor; each tap starts its own task.
			new AsyncTaskExt().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	// 稍作停顿后返回所选结果
	class AsyncTaskExt extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// publishProgress moves the result code onto the UI thread, where onProgressUpdate
			// reads selectId and selectName as they stand after the pause.
			publishProgress(new Integer[0]);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			Intent intent = new Intent();
			intent.putExtra("selectId", selectId);
			intent.putExtra("selectName", selectName);

			setResult(RESULT_OK, intent);
			SelectActivity.this.finish();
		}
	}

}
