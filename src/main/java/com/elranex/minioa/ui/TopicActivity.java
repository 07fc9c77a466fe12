/*
 * Lists discussion topics in three grouped column layouts and opens TopicListActivity for the one
 * tapped. The first onResume clears the columns and runs AsyncTaskExt, which fetches topic counts
 * and builds a row per topic plus an optional "精华" row. Later resumes run AsyncTaskExtResume,
 * which fetches again but only rewrites the labels of rows already in linearLayoutList. Each row
 * stores the topic id, name and best flag as view tags, and the click listener forwards these as
 * intent extras.
 */
package com.elranex.minioa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;

import java.util.ArrayList;
import java.util.List;

public class TopicActivity extends BaseActivity {
	protected LinearLayout linearLayout1;
	protected LinearLayout linearLayout2;
	protected LinearLayout linearLayout3;
	protected LayoutInflater mInflater;
	private TextView view_head_title;
	private ImageView view_header_back_1;
	/**
	 * Holds every row built by AsyncTaskExt, including rows placed in no column.
	 * AsyncTaskExtResume finds rows to relabel here by topic id.
	 */
	List<LinearLayout> linearLayoutList;
	/**
	 * True until the first onResume builds the rows; afterwards each resume only refreshes counts.
	 */
	boolean isFirstLoad=true;

	@Override
	@SuppressLint("UseSparseArrays")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		mInflater = LayoutInflater.from(this);

		view_header_back_1 = (ImageView) findViewById(R.id.view_header_back_1);
		view_header_back_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		view_head_title = (TextView) findViewById(R.id.view_head_title);
		view_head_title.setText("广场分类");
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		linearLayout2 = (LinearLayout) findViewById(R.id.linearLayout2);
		linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
		linearLayoutList = new ArrayList<LinearLayout>();
		// 添加手势退出
		this.addGestureExit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rows are built once; rebuilding them on every resume would duplicate them, so later
		// resumes just relabel.
		if(isFirstLoad){
			linearLayout1.removeAllViews();
			linearLayout2.removeAllViews();
			linearLayout3.removeAllViews();
			// Runs on the shared thread pool rather than the default serial executor, so it is not
			// queued behind other AsyncTasks.
			new AsyncTaskExt().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			isFirstLoad=false;
		}else{
			new AsyncTaskExtResume().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	class AsyncTaskExt extends AsyncTask<Integer, Integer, String> {
		List<JSON> topics = null;
		int count = 0;

		protected String doInBackground(Integer... platformId) {
			try {
				// Both calls use the member's tid; an exception here is only logged, leaving no
				// rows built.
				count = MiniOAAPI.getbestcount(getUsersInfoUtil().getMember().tid);
				topics = MiniOAAPI.GetTopic(getUsersInfoUtil().getMember().tid, TopicActivity.this);
				// publishProgress is the only route to onProgressUpdate, which runs on the UI
				// thread. It is called only with a non-empty topic list, so topics is set whenever
				// the rows are built.
				if (topics.size() != 0) {
					publishProgress();
				}
			} catch (Exception ex) {
				Log.i("AsyncTaskAt", Log.getStackTraceString(ex));
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			for (int i = 0; i < topics.size(); i++) {
				// Topics 1 and 5 with a zero count are hidden from users whose Role is below 3,
				// and topic 4 with a zero count is hidden from everyone.
				if (!(topics.get(i).getInt("_id") == 1 && topics.get(i).getInt("number") == 0
						&& getUsersInfoUtil().getLoginUser().Role < 3)) {
					if (!(topics.get(i).getInt("_id") == 4 && topics.get(i).getInt("number") == 0)) {
						if (!(topics.get(i).getInt("_id") == 5 && topics.get(i).getInt("number") == 0 && getUsersInfoUtil().getLoginUser().Role < 3)) {
							String topicName = topics.get(i).getString("topicname");
							if (topics.get(i).getInt("number") > 0) {
								// A positive count is appended to the label, for example a count
								// of 3 gives "name(3)".
								topicName += ("(" + topics.get(i).getString("number") + ")");
							}
							LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.simple_list_item_2, null, false);
							TextView view = (TextView) linearLayout.findViewById(R.id.item_title);
							view.setText(topicName);
							linearLayout.setOnClickListener(new OnClickListenerLayout());
							// tag_first holds the topic id, tag_second the bare name without its
							// count, and tag_third 0 to mark the row as not the best list.
							linearLayout.setTag(R.id.tag_first, topics.get(i).getInt("_id"));
							linearLayout.setTag(R.id.tag_second, topics.get(i).getString("topicname"));
							linearLayout.setTag(R.id.tag_third, 0);
							// Ids 1 and 3 go to the first column, 4 and 5 to the second, and 7 and
							// 8 to the third. Id 10 goes to the second column only for the team in
							// Constants.RWX_TEAM_ID.
							if (topics.get(i).getInt("_id") == 1 || topics.get(i).getInt("_id") == 3)
								linearLayout1.addView(linearLayout);
							if (topics.get(i).getInt("_id") == 4 || topics.get(i).getInt("_id") == 5) {
								linearLayout2.addView(linearLayout);
							}
							// 仅对团队378显示
							if (topics.get(i).getInt("_id") == 10 && getUsersInfoUtil().getLoginUser().TeamID == Constants.RWX_TEAM_ID) {
								linearLayout2.addView(linearLayout);
							}
							if (topics.get(i).getInt("_id") == 7 || topics.get(i).getInt("_id") == 8) {
								linearLayout3.addView(linearLayout);
							}
							// Rows matching no column are still recorded here, though they are
							// never shown.
							linearLayoutList.add(linearLayout);
						}
					}
				}
			}
			// When the best count is positive, a "精华(count)" row with id tag 0 and best flag 1 is
			// appended after the topic rows in the third column.
			if (count > 0) {
				// 精华
				LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.simple_list_item_2, null, false);
				TextView view = (TextView) linearLayout.findViewById(R.id.item_title);
				view.setText("精华(" + count + ")");
				linearLayout.setOnClickListener(new OnClickListenerLayout());
				linearLayout.setTag(R.id.tag_first, 0);
				linearLayout.setTag(R.id.tag_second, "精华");
				linearLayout.setTag(R.id.tag_third, 1);
				linearLayout3.addView(linearLayout);
				linearLayoutList.add(linearLayout);
			}
			// Hides the divider on each column's last row, so no column ends with a trailing line.
			if (linearLayout1.getChildCount() > 0) {
				linearLayout1.getChildAt(linearLayout1.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
			}
			if (linearLayout2.getChildCount() > 0) {
				linearLayout2.getChildAt(linearLayout2.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
			}
			if (linearLayout3.getChildCount() > 0) {
				linearLayout3.getChildAt(linearLayout3.getChildCount() - 1).findViewById(R.id.line).setVisibility(View.GONE);
			}
		}
	}
	class AsyncTaskExtResume extends AsyncTask<Integer, Integer, String> {
		List<JSON> topics = null;
		int count = 0;

		protected String doInBackground(Integer... platformId) {
			try {
				count = MiniOAAPI.getbestcount(getUsersInfoUtil().getMember().tid);
				topics = MiniOAAPI.GetTopic(getUsersInfoUtil().getMember().tid, TopicActivity.this);
				if (topics.size() != 0) {
					publishProgress();
				}
			} catch (Exception ex) {
				Log.i("AsyncTaskAt", Log.getStackTraceString(ex));
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			// Applies the same visibility rules as the first build, so only the labels of shown
			// topics are touched.
			for (int i = 0; i < topics.size(); i++) {
				if (!(topics.get(i).getInt("_id") == 1 && topics.get(i).getInt("number") == 0
						&& getUsersInfoUtil().getLoginUser().Role < 3)) {
					if (!(topics.get(i).getInt("_id") == 4 && topics.get(i).getInt("number") == 0)) {
						if (!(topics.get(i).getInt("_id") == 5 && topics.get(i).getInt("number") == 0 && getUsersInfoUtil().getLoginUser().Role < 3)) {
							String topicName = topics.get(i).getString("topicname");
							if (topics.get(i).getInt("number") > 0) {
								topicName += ("(" + topics.get(i).getString("number") + ")");
								// Only topics with a positive count are relabelled, on the first
								// recorded row whose id tag matches.
								for (int j = 0; j < linearLayoutList.size(); j++) {
									if ((Integer) linearLayoutList.get(j).getTag(R.id.tag_first) == topics.get(i).getInt("_id")) {
										TextView view = (TextView) linearLayoutList.get(j).findViewById(R.id.item_title);
										view.setText(topicName);
										break;
									}
								}
							}

						}
					}
				}
			}
		}
	}
	
	class OnClickListenerLayout implements android.view.View.OnClickListener {

		public void onClick(View v) {
			Intent it = new Intent(TopicActivity.this, TopicListActivity.class);
			// The three tags are sent as strings under "topicid", "topicname" and "isbest".
			it.putExtra("topicid", v.getTag(R.id.tag_first).toString());
			it.putExtra("topicname", v.getTag(R.id.tag_second).toString());
			it.putExtra("isbest", v.getTag(R.id.tag_third).toString());
			startActivity(it);
		}

	}

}
