/*
 * Lets the user pick one HRRoom from the HRRoomData passed in the "rooms" extra and returns it
 * under "room" with RESULT_OK. The row to mark comes from the "roomid" extra. Selection is tracked
 * by roomid rather than by position, so every room that shares the chosen id is drawn as checked.
 * The adapter reads the room list straight from mHRRoomData.
 */
package com.elranex.minioa.ui.hr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.hrentity.HRRoom;
import com.elranex.minioa.entity.hrentity.HRRoomData;
import com.elranex.minioa.ui.BaseActivity2;

public class ChooseRoomActivity extends BaseActivity2 {
	private ListView mListView;
	private HRRoomData mHRRoomData;
	/**
	 * Id of the room drawn as checked; a missing "roomid" extra gives 0, which marks any room
	 * whose roomid is 0.
	 */
	private int mCheckRoomid = 0;
	private MyAdapter mMyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_room);

		iniView();
	}

	private void iniView() {
		setTitleText("选择考勤组");

		// May be null when the caller sent no "rooms" extra; getCount then reports zero rows.
		mHRRoomData = (HRRoomData) getIntent().getSerializableExtra("rooms");
		mCheckRoomid = getIntent().getIntExtra("roomid", 0);

		mListView = (ListView) findView(R.id.listview);
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HRRoom hrRoom = mMyAdapter.getItem(position);
				// Updating the id before notifyDataSetChanged redraws the mark on the tapped room
				// while the activity finishes.
				mCheckRoomid =hrRoom.roomid;
				mMyAdapter.notifyDataSetChanged();

				Intent intent = new Intent();
				intent.putExtra("room", hrRoom);
				setResult(Activity.RESULT_OK, intent);
				ChooseRoomActivity.this.finish();
			}
		});
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Both the data object and its list are checked, so a missing extra or a missing list
			// gives an empty screen instead of a crash.
			return mHRRoomData != null && mHRRoomData.list != null ?
					mHRRoomData.list.size() : 0;
		}

		@Override
		public HRRoom getItem(int position) {
			// No null guard is needed here because ListView asks only for positions below
			// getCount, which is 0 when the data is missing.
			return mHRRoomData.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext)
						.inflate(R.layout.item_bumen, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			HRRoom hrRoom = getItem(position);
			viewHolder.nameTv.setText(hrRoom.roomname);
			// Both branches set an image so a recycled row does not keep the mark from an earlier
			// room.
			if (hrRoom.roomid == mCheckRoomid) {
				viewHolder.checkIv.setImageResource(R.drawable.checked_3);
			} else {
				viewHolder.checkIv.setImageResource(R.drawable.checked_2);
			}
			return convertView;
		}

		private class ViewHolder {

			private TextView nameTv;
			private ImageView checkIv;

			public ViewHolder(View view) {
				nameTv = (TextView) view.findViewById(R.id.title);
				checkIv = (ImageView) view.findViewById(R.id.check);
			}
		}
	}
}
