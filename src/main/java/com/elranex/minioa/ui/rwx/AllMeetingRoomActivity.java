/*
 * Shows a pick list of meeting rooms and returns the room the user taps to the caller. The full
 * list arrives in the "allroom" intent extra and the id of the currently chosen room in the int
 * extra "room". The inner adapter reads the activity's list and checked id on every call, so
 * refreshing it after loading the extras redraws the rows. Tapping a room other than the checked
 * one sends that MeetingRoom back under "room" with RESULT_OK and closes the screen.
 */
package com.elranex.minioa.ui.rwx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.rwx.MeetingRoom;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;

public class AllMeetingRoomActivity extends BaseActivity2{
	private ListView mListView;
	/**
	 * Replaced in iniView by the intent extra, which can be null; getCount treats null as an empty
	 * list.
	 */
	private ArrayList<MeetingRoom> mMeetingRoomList = new ArrayList<MeetingRoom>();
	private int mCheckId = 0;
	private MyAdapter mMyAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_meeting_room);
		iniView();
	}
	
	private void iniView(){
		setTitleText("选择会议室");
		mListView = (ListView) findView(R.id.listview);
		mMyAdapter =  new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the room that is already checked returns early, so the screen stays open
				// and no result is set.
				if(mCheckId == mMyAdapter.getItem(position).id)
					return;
				mCheckId = mMyAdapter.getItem(position).id;
				mMyAdapter.notifyDataSetChanged();
				
				Intent intent = new Intent();
				intent.putExtra("room", mMyAdapter.getItem(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		// The extras are read after the adapter is attached; because getCount and getItem read
		// this field directly, the notifyDataSetChanged below is what makes the loaded list
		// appear.
		mCheckId = getIntent().getIntExtra("room", 0);
		mMeetingRoomList = (ArrayList<MeetingRoom>) getIntent().getSerializableExtra("allroom");
		mMyAdapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Caches one row's child views and stores itself as the row's tag, so a recycled row can skip
	 * the view lookups.
	 */
	private class Holder{
		public TextView name;
		public ImageView check;
		public TextView comment;
		public TextView hint;
		public Holder(View view){
			name = (TextView) findView(view, R.id.name);
			check = (ImageView) findView(view, R.id.check);
			comment = (TextView) findView(view, R.id.comment);
			hint = (TextView) findView(view, R.id.hint);
			view.setTag(this);
		}
	}
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mMeetingRoomList == null ? 0 : mMeetingRoomList.size();
		}

		@Override
		public MeetingRoom getItem(int position) {
			return mMeetingRoomList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null){
				// Inflates and builds a Holder only when the list has no recycled row to hand
				// over.
				convertView = View.inflate(AllMeetingRoomActivity.this, R.layout.item_meetingroom_list, null);
				holder = new Holder(convertView);
			}
			else{
				holder = (Holder) convertView.getTag();
			}
			MeetingRoom room  = getItem(position);
			
			// A room named "A" with location "3F" is shown as "A(3F)"; with an empty location it
			// is shown as just "A".
			String location = StringUtils.IsNullOrEmpty(room.location) ? "" : ("(" + room.location + ")");
			holder.name.setText((room.name + location));
			holder.comment.setText(room.comment);
			holder.comment.setVisibility(StringUtils.IsNullOrEmpty(room.comment) ? View.GONE : View.VISIBLE);
			holder.check.setImageResource(room.id == mCheckId ? R.drawable.checked_s : R.drawable.checked_s_un);
			
			String hint = room.hint;
			// The text is set first and the visibility after, so an empty hint leaves the row with
			// no hint line.
			holder.hint.setText("*" + hint);
			holder.hint.setVisibility(StringUtils.IsNullOrEmpty(hint) ? View.GONE : View.VISIBLE);
			
			return convertView;
		}
		
	}

}
