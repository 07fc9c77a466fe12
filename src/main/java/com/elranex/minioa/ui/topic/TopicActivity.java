/*
 * Builds a category screen from the topics returned by MiniOAAPI.GetTopic, split into three
 * LinearLayout groups. The first onResume runs AsyncTaskExt on the thread-pool executor: it
 * fetches the best-post count and the topics in the background, then on the main thread builds one
 * tagged row per shown topic and places it in a group by its _id. It also adds a 精华 row when the
 * count is positive and hides the divider of each group's last row. Later resumes run
 * AsyncTaskExtResume, which fetches again and only rewrites titles of rows kept in
 * linearLayoutList. Tapping a row opens TopicListActivity with that row's tags.
 */
package com.elranex.minioa.ui.topic;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends BaseActivity{
	protected LayoutInflater mInflater;
	protected LinearLayout linearLayout1;
	protected LinearLayout linearLayout2;
	protected LinearLayout linearLayout3;
	private TextView view_head_title;
	private ImageView view_header_back_1;
	/**
	 * Every row built by AsyncTaskExt, including rows placed in no group; AsyncTaskExtResume finds
	 * rows here by their tag_first id.
	 */
	List<LinearLayout> linearLayoutList;
	/**
	 * volatile because AsyncTaskExt resets it on a background thread while onResume reads it on
	 * the main thread.
	 */
	volatile boolean isFirstLoad= true;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		 mInflater =LayoutInflater.from(this);

		 view_header_back_1 = (ImageView) findViewById(R.id.view_header_back_1);
		 view_header_back_1.setOnClickListener(new OnClickListener()
		 {
			 @Override
			 public void onClick(View v)
			 {
				 finish();
			 }
		 });
		 view_head_title = (TextView) findViewById(R.id.view_head_title);
		 view_head_title.setText("广场分类");
		 linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		 linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		 linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		 linearLayoutList = new ArrayList<LinearLayout>();

		 this.addGestureExit();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Only the first resume builds the items; later resumes reuse them and just update the
		// counts, since isFirstLoad stays false unless the first load fails.
		if(isFirstLoad) {
			// Clears rows left by an earlier failed load before building again.
			linearLayout1.removeAllViews();
			linearLayout2.removeAllViews();
			linearLayout3.removeAllViews();
			// Cleared before the task starts, so a resume arriving while the build runs takes the
			// update path instead of building twice.
			isFirstLoad = false;
			new AsyncTaskExt().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else
		{
			new AsyncTaskExtResume().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	// refreshes the counts shown on the already created items
	class AsyncTaskExtResume extends AsyncTask<Integer, Integer, String> {
		List<JSON> topics = null;
		int count=0;

		@Override
		protected String doInBackground(Integer... params) {
			try {
				// Both network calls run off the main thread; an exception is only logged and
				// skips publishProgress, so no title changes.
				count = MiniOAAPI.getbestcount(getUsersInfoUtil()
						.getMember().tid);
				topics = MiniOAAPI.GetTopic(getUsersInfoUtil()
						.getMember().tid,TopicActivity.this);
				if (topics.size() == 0) {
					return null;
				}
				// Hands off to onProgressUpdate, which runs on the main thread and may touch the
				// rows.
				publishProgress();
			} catch (Exception e) {
				Log.i("AsyncTaskAt", Log.getStackTraceString(e));
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Applies the same visibility rules as AsyncTaskExt. Then, only for topics with a
			// positive number, it finds the row whose tag_first equals the topic _id and sets its
			// title, e.g. the name plus "(3)" for number 3.
			for (int i = 0; i < topics.size(); i++) {
				if (topics.get(i).getInt("_id") ==1 && topics.get(i).getInt("number")==0) {
					if(getUsersInfoUtil().getLoginUser().Role>=3){
						
					}else{
						continue;
					}
				}
				if (topics.get(i).getInt("_id") ==4 && topics.get(i).getInt("number")==0) {
					continue;
				}
				if (topics.get(i).getInt("_id") ==5 && topics.get(i).getInt("number")==0) {
					if(getUsersInfoUtil().getLoginUser().Role>=3){
						
					}else{
						continue;
					}
				}
				String showtext=topics.get(i).getString("topicname");
				int number=topics.get(i).getInt("number");
				if(number>0){
					showtext+= "("+topics.get(i).getString("number")+ ")";
					for(int j= 0;j<linearLayoutList.size();j++)
					{
						if((int)(linearLayoutList.get(j).getTag(R.id.tag_first))==topics.get(i).getInt("_id"))
						{
							((TextView)(linearLayoutList.get(j).findViewById(R.id.item_title))).setText(showtext);
							break;
						}
					}
				}
			}
		}
	}


	class AsyncTaskExt extends AsyncTask<Integer, Integer, String> {
		List<JSON> topics = null;
		int count=0;

		@Override
		protected String doInBackground(Integer... params) {
			try {
				count = MiniOAAPI.getbestcount(getUsersInfoUtil()
						.getMember().tid);
				topics = MiniOAAPI.GetTopic(getUsersInfoUtil()
						.getMember().tid,TopicActivity.this);
				if (topics.size() == 0) {
					return null;
				}
				// The topics field is written before this call, so onProgressUpdate sees the
				// fetched list.
				publishProgress();
			} catch (Exception e) {
				Log.i("AsyncTaskAt", Log.getStackTraceString(e));
				isFirstLoad = true;
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			for (int i = 0; i < topics.size(); i++) {
				// Topics 1 and 5 with number 0 are shown only when the user's Role is 3 or above;
				// topic 4 with number 0 is never shown.
				if (topics.get(i).getInt("_id") ==1 && topics.get(i).getInt("number")==0) {
					if(getUsersInfoUtil().getLoginUser().Role>=3){
						
					}else{
						continue;
					}
				}
				if (topics.get(i).getInt("_id") ==4 && topics.get(i).getInt("number")==0) {
					continue;
				}
				if (topics.get(i).getInt("_id") ==5 && topics.get(i).getInt("number")==0) {
					if(getUsersInfoUtil().getLoginUser().Role>=3){
						
					}else{
						continue;
					}
				}
				String showtext=topics.get(i).getString("topicname");
				int number=topics.get(i).getInt("number");
				if(number>0){
					// Appends the count as text from the server, so a topic with number 3 shows as
					// its name plus "(3)", and zero shows the name alone.
					showtext+= "("+topics.get(i).getString("number")+ ")";
				}
				LinearLayout layoutChild = (LinearLayout) mInflater.inflate(R.layout.simple_list_item_2, null, false);
				((TextView) layoutChild.findViewById(R.id.item_title)).setText(showtext);
				layoutChild.setOnClickListener(new OnClickListenerLayout());
				// The three tags carry topic id, name and an is-best flag, 0 here and 1 for the 精华
				// row; OnClickListenerLayout sends them as extras.
				layoutChild.setTag(R.id.tag_first,topics.get(i).getInt("_id"));
				layoutChild.setTag(R.id.tag_second,topics.get(i).getString("topicname"));
				layoutChild.setTag(R.id.tag_third,0);
				// Placement by id: 1 and 3 go to the first group, 4 and 5 to the second, 10 to the
				// second only for the team equal to Constants.RWX_TEAM_ID, and 7 and 8 to the
				// third. Other ids still get a row and a place in linearLayoutList but join no
				// group.
				if (topics.get(i).getInt("_id") ==1 || topics.get(i).getInt("_id") ==3) {
					linearLayout1.addView(layoutChild);
				}
				if (topics.get(i).getInt("_id") ==4 || topics.get(i).getInt("_id") ==5) {
					linearLayout2.addView(layoutChild);
				}
				if (topics.get(i).getInt("_id") ==10) {
					if(getUsersInfoUtil().getLoginUser().TeamID==Constants.RWX_TEAM_ID){
						linearLayout2.addView(layoutChild);
					}
				}
				if (topics.get(i).getInt("_id") ==7||topics.get(i).getInt("_id") ==8) {
					linearLayout3.addView(layoutChild);
				}
				linearLayoutList.add(layoutChild);
			}
			// The best-posts row uses id 0 and flag 1, and goes last in the third group.
			if(count>0){
				LinearLayout layoutChild = (LinearLayout) mInflater.inflate(R.layout.simple_list_item_2, null, false);
				((TextView) layoutChild.findViewById(R.id.item_title)).setText("精华(" + count + ")"); 
				layoutChild.setOnClickListener(new OnClickListenerLayout());
				layoutChild.setTag(R.id.tag_first,0);
				layoutChild.setTag(R.id.tag_second,"精华");
				layoutChild.setTag(R.id.tag_third,1);
				linearLayout3.addView(layoutChild);
				linearLayoutList.add(layoutChild);
			}
			// Hides the divider of the last row in each non-empty group, so a group does not end
			// with a separator.
			if(linearLayout1.getChildCount()>0){
				linearLayout1.getChildAt(linearLayout1.getChildCount()-1).findViewById(R.id.line).setVisibility(View.GONE);
			}
			if(linearLayout2.getChildCount()>0){
				linearLayout2.getChildAt(linearLayout2.getChildCount()-1).findViewById(R.id.line).setVisibility(View.GONE);
			}
			if(linearLayout3.getChildCount()>0){
				linearLayout3.getChildAt(linearLayout3.getChildCount()-1).findViewById(R.id.line).setVisibility(View.GONE);
			}
		}
	}

	class OnClickListenerLayout implements OnClickListener {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(TopicActivity.this, TopicListActivity.class);
			// All three tags are sent as strings, so the receiver gets for example "4", the topic
			// name, and "0" or "1".
			intent.putExtra("topicid",view.getTag(R.id.tag_first).toString()); 
			intent.putExtra("topicname", view.getTag(R.id.tag_second).toString());
			intent.putExtra("isbest", view.getTag(R.id.tag_third).toString());
			startActivity(intent);	
		}
	}
}
