/*
 * Shows the logged-in user's team score ranking as a list whose header holds a chart and labels
 * for the current and previous month. onCreate sets up the image loader, the header, the month
 * labels and the row click handler, then starts AsyncTaskExt. That task fetches the ranking, fills
 * scoreList in the background, then publishes progress so that the main thread adds the chart and
 * attaches ScoreAdapter. The adapter tags each row with its mid, and the click handler reads that
 * tag to open ZoneActivity.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.Score;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.ChartLinerlayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScoreActivity extends BaseActivity {
	
	ListView containerList;
	ProgressBar scoreProgressBar;
	protected LayoutInflater mInflater;
	protected LinearLayout headerLayout,headertiplayout,linearLayout1,linearLayout2,linearLayout3;
	TextView mounth2,mounth3;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions optionsAvastar;
	private ImageView view_header_back_1;
	
	protected List<Member> members;
	List<Score> scoreList;
	private TextView view_head_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		mInflater = LayoutInflater.from(this);		
		// ImageLoader is a process-wide singleton, so this configures the shared instance with
		// three loading threads and 6-second connect and read timeouts.
		imageLoader.init(new ImageLoaderConfiguration.Builder(this).threadPoolSize(3).imageDownloader(new BaseImageDownloader(this, 6 * 1000, 6 * 1000)).build()); //线程池内加载的数量
		// Avatars are cached in memory and on disk, and the default avatar shows while loading, on
		// failure or for an empty URI; RGB_565 uses two bytes per pixel instead of four.
		optionsAvastar = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.showImageForEmptyUri(R.drawable.avatar_default)
		.showImageOnFail(R.drawable.avatar_default)
		.showImageOnLoading(R.drawable.avatar_default)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();	
		view_header_back_1 = (ImageView) findViewById(R.id.view_header_back_1);
		view_header_back_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		view_head_title=(TextView) findViewById(R.id.view_head_title);
		view_head_title.setText("积分顺序");
		headerLayout = (LinearLayout) mInflater.inflate(R.layout.score_tip_header, null);
		mounth2=(TextView) headerLayout.findViewById(R.id.mounth2);
		mounth3=(TextView) headerLayout.findViewById(R.id.mounth3);
		scoreProgressBar = (ProgressBar)findViewById(R.id.scoreProgressBar);
		// Calendar.MONTH is zero-based, hence the +1; in January MONTH is 0, so the label is "1",
		// and subtracting one month rolls to December of the prior year, giving "12".
		Calendar cal = Calendar.getInstance();
		mounth3.setText((cal.get(Calendar.MONTH)+1)+"月");
		cal.add(Calendar.MONTH, -1);
		mounth2.setText((cal.get(Calendar.MONTH)+1)+"月");
		
		scoreList = new ArrayList<Score>();
		containerList = (ListView)findViewById(R.id.containerList);		
		// The header is attached now, while the adapter is set later in onProgressUpdate, so the
		// header goes in before any adapter.
		containerList.addHeaderView(headerLayout);
		containerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Only rows tagged by getView with a mid open a zone; nothing happens for an empty
			// list, an untagged view such as the header, or a mid of -1.
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				if (scoreList.size() == 0) 
					return;
				if (v.getTag()==null)
					return;
				if (!v.getTag().toString().equals("-1")){
					Intent intent = new Intent(ScoreActivity.this,ZoneActivity.class);
					intent.putExtra("mid", Integer.parseInt(v.getTag().toString()));
					startActivity(intent);
				}
			}
		});
		AsyncTaskExt task = new AsyncTaskExt();
		task.execute();
	}
	class AsyncTaskExt extends AsyncTask<Integer,Integer,String>
	{
		@Override
		protected String doInBackground(Integer... params) 
		{
			
			// This network call runs on the worker thread and is keyed by the logged-in user's
			// TeamID.
			JSON json = MiniOAAPI.Team_Getscoreorder(getUsersInfoUtil().getLoginUser().TeamID);
			// A null response still publishes progress, so the progress bar is hidden and an
			// empty list is shown.
			if(json == null) {
				publishProgress();
				return null;
			}
			// Each entry of "list" is copied field by field into a new Score appended to
			// scoreList.
			for (int i = 0 ; i < json.getList("list").size();i++){
				Score score = new Score();
				score.mid=json.getList("list").get(i).getInt("mid");
				score.userid=json.getList("list").get(i).getInt("userid");
				score.username=json.getList("list").get(i).getString("username");
				score.truename=json.getList("list").get(i).getString("truename");
				score.score2=json.getList("list").get(i).getString("score2");
				score.score3=json.getList("list").get(i).getString("score3");
				score.score=json.getList("list").get(i).getString("score");
				score.avatar=json.getList("list").get(i).getString("avatar");
				scoreList.add(score);
				}
			// Rows are added to scoreList off the main thread, and the header chart and adapter
			// are built in onProgressUpdate on the main thread; publishProgress is the only thing
			// that triggers that work, so removing it leaves the spinner showing forever.
			publishProgress();
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// This runs on the main thread, exactly once per task because both paths call
			// publishProgress once; it inserts a new chart at index 0 of the header.
			scoreProgressBar.setVisibility(View.GONE);
			ChartLinerlayout chartLinerlayout=new ChartLinerlayout(ScoreActivity.this, ChartLinerlayout.TYPE_SCORE);
			chartLinerlayout.setScoreData(scoreList);
			headerLayout.addView(chartLinerlayout.getRootLayout(),0);
			containerList.setAdapter(new ScoreAdapter());
		}
	}
	
	/**
	 * getItem returns null and getItemId returns 0, so rows are identified only through the tag
	 * that getView sets.
	 */
	public class ScoreAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			return scoreList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	
			LinearLayout ll;
			double num = 0;
			// A recycled row is reused instead of inflated, so every field must be set again,
			// including the blanks.
			if(convertView==null) {
				ll = (LinearLayout) mInflater.inflate(R.layout.item_score, null);
			}else {
				ll = (LinearLayout)convertView ;
			}
			try{
				((TextView) ll.findViewById(R.id.name)).setText(StringUtils.limitString(scoreList.get(position).truename, 20));
				// A trimmed value of "0.0" shows as blank; otherwise values above 10 are truncated
				// to whole numbers, so "12.7" shows "12", "3.5" stays "3.5" and "4.0" shows "4".
				// An unparsable or null value throws, and the row keeps whatever was set before
				// the exception.
				if(!scoreList.get(position).score2.trim().equals("0.0"))
				{
					num = Double.parseDouble(scoreList.get(position).score2);
					if (num>10)
						num = (int)num;
					((TextView) ll.findViewById(R.id.number2)).setText(doubleTrans(num));
				}
				else
				{
					((TextView) ll.findViewById(R.id.number2)).setText("");
				}
				if(!scoreList.get(position).score3.trim().equals("0.0"))
				{
					num = Double.parseDouble(scoreList.get(position).score3);
					if (num>10)
						num = (int)num;
					((TextView) ll.findViewById(R.id.number3)).setText(doubleTrans(num));
				}
				else
				{
					((TextView) ll.findViewById(R.id.number3)).setText("");
				}
				if(!scoreList.get(position).score.trim().equals("0.0"))
				{
					num = Double.parseDouble(scoreList.get(position).score);
					if (num>10)
						num = (int)num;
					((TextView) ll.findViewById(R.id.number)).setText(doubleTrans(num));
				}
				else
				{
					((TextView) ll.findViewById(R.id.number)).setText("");
				}
				if (!StringUtils.isEmpty(scoreList.get(position).avatar) && scoreList.get(position).avatar.indexOf("http://")>-1)
					imageLoader.displayImage(scoreList.get(position).avatar,((ImageView) ll.findViewById(R.id.avatarImageView)), optionsAvastar);
				else
					((ImageView) ll.findViewById(R.id.avatarImageView)).setImageResource(R.drawable.avatar_default);
				// The tag is the Integer mid; the click handler compares its text with "-1" and
				// parses it back.
				ll.setTag(scoreList.get(position).mid);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return  ll;
		}
		
		/**
		 * Math.round returns a long, so an integral value prints without a fraction: 4.0 gives
		 * "4", while 4.25 gives "4.25".
		 */
		private String doubleTrans(double num){ 

	        if(Math.round(num)-num == 0){ 

	            return String.valueOf((long)num); 
	        }
	        return String.valueOf(num); 
	    }
	}	

}
