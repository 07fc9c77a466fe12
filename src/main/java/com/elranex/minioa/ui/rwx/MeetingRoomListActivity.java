/*
 * Shows a list screen with a loading indicator whose adapter always reports eight rows, each
 * inflated from the item_meetingroom layout with no data bound. loadData shows the indicator, runs
 * a task whose run returns a success result without sending anything, then hides the indicator,
 * toasts any error and refreshes the list.
 */
package com.elranex.minioa.ui.rwx;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;

public class MeetingRoomListActivity extends BaseActivity2 {
	private ListView mListView;
	private View     mLoading; 
	private MyAdapter mMyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_room_list);
        iniView();
    }
    
	private void iniView() {
    	mListView = findView(R.id.listview);
    	mLoading = findView(R.id.loading);
    	mMyAdapter = new MyAdapter();
    	mListView.setAdapter(mMyAdapter);
	}
	
	/**
	 * Wraps the work in an OAHttpTask: onPreExecute shows the loading view, run builds the result,
	 * and onPostExecute hides the loading view again on both success and error.
	 */
	private void loadData() {
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				RequestParams ps = new RequestParams();
				
				
				return new OAHttpTaskParam();
			}
			@Override
			protected void onPreExecute() {
				mLoading.setVisibility(View.VISIBLE);
			}
			@Override
			protected void onPostExecute(Object result) {
				mLoading.setVisibility(View.GONE);
				OAHttpTaskParam res = (OAHttpTaskParam)result;
				if (res.code == OnOAHttpTaskListener.STATE_ERROR) {
					UIHelper.ToastMessage(MeetingRoomListActivity.this, res.error);
				}
				mMyAdapter.notifyDataSetChanged();
			}
		}.exec();
	}
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count is fixed at eight whatever the data.
			return 8;
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * New rows are inflated each time no recycled view is given; a recycled view is returned
		 * as it is.
		 */
		@Override
		public View getView(int pos, View view, ViewGroup arg2) {
			Holder holder ;
			if (view == null) {
				view = View.inflate(MeetingRoomListActivity.this, R.layout.item_meetingroom, null);
			}else{
				holder = (Holder) view.getTag();
			}
			return view;
		}
		
	}
	
	/**
	 * Keeps the row's name view and stores itself as the row's tag for later lookup.
	 */
	private class Holder {
		public TextView name;
		
		public Holder(View view) {
			name = findView(view, R.id.name);
			view.setTag(this);
		}
	}
}
