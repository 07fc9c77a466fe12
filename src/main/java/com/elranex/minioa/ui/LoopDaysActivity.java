/*
 * Shows a grid of nine day choices, highlights the one whose index arrives in the "value" extra,
 * and closes on a tap, returning the tapped index as the "value" result. onCreate fills the labels
 * and reads the starting index before building the view, so the adapter has both when the grid
 * first draws. Subclasses can supply a different layout through getLayoutRes and keep the adapter
 * and click flow.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;

import java.util.ArrayList;
import java.util.List;

public class LoopDaysActivity extends BaseActivity2 {

	protected GridView mListView;
	/**
	 * Position in mListString of the highlighted cell, and also the number sent back, so 0 is the
	 * first label and 8 the last.
	 */
	protected int mCheckIndex = 0;
	protected List<String> mListString = new ArrayList<String>();//天数列表
	protected BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = View.inflate(LoopDaysActivity.this,
						R.layout.item_loopdays, null);
				holder = new Holder(convertView);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Only the cell at mCheckIndex gets the orange background, white text and check image;
			// image resource 0 clears the check from recycled views that showed it before.
			boolean check = mCheckIndex == position;
			convertView.setBackgroundColor(Color
					.parseColor(check ? "#F9AC3E" : "#ffffff"));
			holder.name.setText(getItem(position));
			holder.name.setTextColor(Color
					.parseColor(check ? "#ffffff" : "#000000"));
			holder.checkBox.setImageResource(check ? R.drawable.checked_3 : 0);
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public String getItem(int position) {
			return mListString.get(position);
		}

		@Override
		public int getCount() {
			return mListString.size();
		}
	};

	protected class Holder {
		public TextView name;
		public ImageView checkBox;

		public Holder(View v) {
			name = (TextView) FuncUtil.findView(v, R.id.name);
			checkBox = (ImageView) FuncUtil.findView(v, R.id.check);
			// Keeping the holder as the view's tag is what lets getView fetch it again when the
			// grid hands back a recycled convertView.
			v.setTag(this);
		}
	}

	protected int getLayoutRes() {
		return R.layout.activity_loop_days;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutRes());
		iniData();
		iniView();
	}

	protected void iniView() {
		mListView = (GridView) findView(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LoopDaysActivity.this.onItemClick(position);
			}
		});
		String title = getIntent().getStringExtra("title");
		TextView textView = mTitleBarView.getTitleView();
		// 70dp on each side narrows the title area, so a long title is cut with an ellipsis at its
		// end.
		int padding = DensityUtil.dip2px(this, 70);
		textView.setPadding(padding, 0, padding, 0);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		setTitleText(title);
	}

	protected void onItemClick(int index) {
		mCheckIndex = index;

		mAdapter.notifyDataSetChanged();
		Intent data = new Intent();
		// The result is the position, not the label: tapping the third cell, "3天", returns 2.
		data.putExtra("value", mCheckIndex);
		setResult(RESULT_OK, data);
		finish();
	}

	protected void iniData() {
		// Index 0 becomes "当天" and each later index i becomes i+1 followed by "天", so the labels
		// jump from "当天" to "2天" and end at "9天".
		for (int i = 0; i < 9; i++) {
			//当天显示成“当天”
			if (i==0) {
				mListString.add("当天");
			}else {
				mListString.add(String.valueOf(i+1)+"天");
			}
		}

		// Read only after the list is filled; it defaults to 0, and a value outside 0 to 8 leaves
		// no cell highlighted.
		mCheckIndex = getIntent().getIntExtra("value", 0);
	}

}
