package com.elranex.minioa;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.ui.BaseActivity;
import com.elranex.minioa.ui.time.TimeStatusListActivity;

import java.util.Calendar;
import java.util.Date;

public class BBSDistribution extends BaseActivity  {
	ListView containerList;
	protected LayoutInflater mInflater;
	ProgressBar scoreProgressBar;
	private TextView view_head_title;
	JSON BbsJson=null;
	float maxCount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbsdistribution);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		containerList = (ListView) findViewById(R.id.containerList);
		containerList.setOnItemClickListener(new OnItemClick());
		mInflater = LayoutInflater.from(this);
		scoreProgressBar = (ProgressBar) findViewById(R.id.scoreProgressBar);
		view_head_title= (TextView) findViewById(R.id.view_head_title);
		view_head_title.setText("分布");
		new AsyncTaskExt().execute();
	}
    class AsyncTaskExt extends AsyncTask<Integer, Integer, String>{	
		@Override
		protected String doInBackground(Integer... params){
			BbsJson=MiniOAAPI.Team_GetBbsDistribution(getUsersInfoUtil().getLoginUser().TeamID, 0);
			if(BbsJson!=null)
			{
				for(int i=BbsJson.getList("statuses").size()-1;i>=0;i--){
					float count=BbsJson.getList("statuses").get(i).getInt("count");
					if(count>maxCount)
					{
						maxCount=count;
					}
				}
			}
			publishProgress();
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
            scoreProgressBar.setVisibility(View.GONE);
            if(BbsJson!=null)
            {
            	containerList.setAdapter(new DistributionAdapter());
            }
		}
    }
        
    public class DistributionAdapter extends BaseAdapter {
		public DistributionAdapter() {
		}

		@Override
		public int getCount() {
			return BbsJson.getList("statuses").size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout itemlayout = (LinearLayout) convertView;
			if (itemlayout == null) {
				itemlayout = (LinearLayout) View.inflate(BBSDistribution.this,R.layout.bbsdistributkion_item, null);
			}
			TextView tvDate = (TextView) itemlayout.findViewById(R.id.tvDate);
			TextView tvNumber = (TextView) itemlayout.findViewById(R.id.number);
			LinearLayout lyNumberPic = (LinearLayout) itemlayout.findViewById(R.id.numberPic);
			Date dateNow = new Date();
			Calendar calNow =Calendar.getInstance();
			calNow.setTime(dateNow);
			JSON item = BbsJson.getList("statuses").get(position);
			int year=item.getInt("year");
			int month=item.getInt("month");
			int count=item.getInt("count");
			String tvText= month+"月";
			if(month==12||(year==calNow.get(Calendar.YEAR) && month==calNow.get(Calendar.MONTH)+1)){
				tvText=year+"年"+month+"月";
			}

			tvDate.setText(tvText);
			tvNumber.setText(Integer.toString(count));
			ViewGroup.LayoutParams params = lyNumberPic.getLayoutParams();
			params.width = (int)(260f/maxCount*count);
			lyNumberPic.setLayoutParams(params);
			return itemlayout;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
    }    
    
    private class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			JSON data = BbsJson.getList("statuses").get(position);
			Intent intent = new Intent(BBSDistribution.this,TimeStatusListActivity.class);
			intent.putExtra("year", data.getInt("year"));
			intent.putExtra("month", data.getInt("month"));
			BBSDistribution.this.startActivity(intent);
		}
	}

	}
