/*
 * Lets the user pick one of six floor levels from a list and returns it. The current level comes
 * in as the "floor" extra (0 if absent) and is marked with a check. Tapping a row returns that
 * row's level as "floor" with RESULT_OK and closes the screen at once. Rows run from the top floor
 * down, so the adapter maps each position to a level through getItemType.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.StringUtils;

public class B52EditLifeLevelActivity extends BaseActivity2 {

	private int mCheckLevel;
	private MyAdapter mMyAdapter;
	private ListView mListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b52_edit_life_level);
		iniView();
	}
	private void iniView() {
		this.setTitleText("选择我的人生六层楼");
		this.mCheckLevel=this.getIntent().getIntExtra("floor", 0);
		mListView=(ListView) this.findView(R.id.list);
		mListView.setAdapter(mMyAdapter=new MyAdapter());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The mapped level is returned, not the row position.
				mCheckLevel=mMyAdapter.getItemType(position);
				mMyAdapter.notifyDataSetChanged();
				Intent intent=new Intent();
				intent.putExtra("floor", mCheckLevel);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	class MyAdapter extends BaseAdapter {

		// Floors are listed top-down: position 0 is the highest floor.
		public int getItemType(int position){
			// With 6 rows, position 0 gives level 5 and position 5 gives level 0.
			return getCount()-1-position;
		}
		
		@Override
		public int getCount() {
			return 6;
		}

		@Override
		public Integer getItem(int position) {
			return getItemType(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Holder holder = null;
			if (convertView == null) {
				// Row views are inflated once and then reused. The Holder stores itself as the
				// view's tag, so recycled rows skip the view lookups.
				convertView = View.inflate(getContext(), R.layout.item_b52floor_0, null);
				holder = new Holder(convertView);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.title.setText(getTitle(getItemType(position)));
			holder.check.setVisibility(mCheckLevel==getItemType(position)?View.VISIBLE:View.INVISIBLE);
			String subTitle=getSubTitle(getItemType(position));
			holder.sub.setText(subTitle);
			// Level 0 has an empty subtitle, so its second line is hidden rather than left blank.
			holder.sub.setVisibility(StringUtils.IsNullOrEmpty(subTitle)?View.GONE:View.VISIBLE);

			return convertView;
		}

		private String getSubTitle(int floor) {
			switch (floor) {
			case 0:
				return "";
			case 1:
				return "两分钟  三件事  四个定";
			case 2:
				return "庄稼  行动  记录  准则";
			case 3:
				return "月日程  月期盼  月成果";
			case 4:
				return "双十  一变  年计划";
			case 5:
				return "最大美好";
			}
			return "";
		}

		private String getTitle(int floor) {
			switch (floor) {
			case 0:
				return "地下室";
			case 1:
				return "一楼（日：时间）";
			case 2:
				return "二楼（周：事件）";
			case 3:
				return "三楼（月：项目）";
			case 4:
				return "四楼（年：计划）";
			case 5:
				return "五楼（十年：梦想）";
			}
			// Values outside 0 to 5 fall back to the level 0 title.
			return "地下室";
		}

	}
	class Holder{
		public Holder(View view) {
			title=(TextView) findView(view, R.id.title);
			sub=(TextView) findView(view, R.id.sub);
			check=findView(view, R.id.check);
			view.setTag(this);
		}
		public TextView title;
		public TextView sub;
		public View check;

	}
}
