/*
 * Lets the user pick one or more teams and returns the chosen team ids and an optional message to
 * the caller. When the "watch" extra is 1, the message box is hidden and only special teams are
 * listed. refreshMyTeam loads the user's teams on a background thread, filters and reorders them,
 * and passes the list through a Handler that refills teamList for ForwardAdapter. checkedList
 * holds the selected tids and is the shared state: list taps toggle an entry and add or remove a
 * matching chip in the horizontal strip, chip taps remove it, and the adapter reads it to color
 * each logo border. The header button asks for confirmation, after which forwardBBS saves the
 * picks as common teams and finishes with them.
 */
package com.elranex.minioa.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.AndroidBug5497Workaround;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForwardBBSActivity extends BaseActivity {
	private EditText contentTV;
	private TextView saveBtn;
	private List<JSON> teamList = new ArrayList<JSON>();
	/**
	 * Selected team ids are stored as decimal strings (tid 42 as "42"), so membership checks
	 * compare strings and joining gives a comma-separated value.
	 */
	private List<String> checkedList = new ArrayList<String>();

	private LinearLayout hscrolllayout;
	private HorizontalScrollView hscrollview;
	private ListView listView;
	private TextView titleTV;
	private DisplayImageOptions logoOptions;
	private ForwardAdapter myForwardAdapter;
	private ImageLoader imageLoader;
	/**
	 * 1 means watch mode, which hides the message box and offers only teams in
	 * Constants.SPECIAL_TEAM_ID; 0 is the default when the extra is absent and offers the other
	 * teams.
	 */
	private int watch = 0;

	/**
	 * DbHelper key under which previously forwarded team ids are kept as one comma-separated
	 * string.
	 */
	private String CommonTeamKey = "CommonForwardTeams";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forwardbbs);
		AndroidBug5497Workaround.assistActivity(this);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		watch = getIntent().getIntExtra("watch", 0);
		iniView();
		refreshMyTeam();

	}

	private void iniView() {
		imageLoader = UIHelper.getImageLoader(this);
		logoOptions = UIHelper.getTeamLogoOption();
		titleTV = (TextView) findViewById(R.id.view_head_title);
		titleTV.setText(watch == 1 ? "选择观摩群" : "选择转发的群");
		listView = (ListView) findViewById(R.id.listview);
		saveBtn = (TextView) findViewById(R.id.view_head_btn);
		saveBtn.setText("转发");
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setOnClickListener(myOnClickListener);
		contentTV = (EditText) findViewById(R.id.content);
		setProhibitEmoji(contentTV);
		
		if (watch == 1) {
			contentTV.setVisibility(View.GONE);
		}

		hscrolllayout = (LinearLayout) findViewById(R.id.hscrolllayout);
		hscrollview = (HorizontalScrollView) findViewById(R.id.hscrolview);
		myForwardAdapter = new ForwardAdapter();
		listView.setAdapter(myForwardAdapter);
		listView.setOnItemClickListener(myOnItemClickListener);

	}

	/**
	 * Builds a chip for the team at position and appends it to the strip. The chip is tagged with
	 * the tid so removeItem and the chip click handler can find the team again.
	 */
	private void addItem(int position) {
		JSON jsonitem = teamList.get(position);
		int teamId = jsonitem.getInt("tid");
		String logoUrl = jsonitem.getString("logo");
		String teamName = jsonitem.getString("teamname");

		LinearLayout itemLayout = (LinearLayout) View.inflate(this,
				R.layout.item_hscrollview_team, null);
		itemLayout.setTag(teamId);
		itemLayout.setOnClickListener(myOnTeamClickListener);
		CircleImageView logo = (CircleImageView) itemLayout
				.findViewById(R.id.logo);
		imageLoader.displayImage(logoUrl, logo, logoOptions);
		TextView name = (TextView) itemLayout.findViewById(R.id.name);
		name.setText(teamName);
		hscrolllayout.addView(itemLayout);

		// Delayed by 200 ms so the new chip has been laid out before its on-screen position is
		// read; the strip then scrolls toward the last child.
		hscrolllayout.postDelayed((new Runnable() {
			public void run() {
				View child = hscrolllayout.getChildAt(hscrolllayout
						.getChildCount() - 1);
				// The strip can be emptied by chip taps during the delay, so a missing child just
				// ends the scroll.
				if (child == null)
					return;
				int[] location = new int[2];
				child.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];
				hscrollview.smoothScrollTo(x, y);
			}
		}), 200);

	}

	/**
	 * Finds the chip by its tid tag rather than by index, because chips follow selection order,
	 * not list order; only the first match is removed.
	 */
	private void removeItem(int position) {
		JSON jsonitem = teamList.get(position);
		int teamId = jsonitem.getInt("tid");
		for (int i = 0; i < hscrolllayout.getChildCount(); i++) {
			LinearLayout itemView = (LinearLayout) hscrolllayout.getChildAt(i);
			// The tag was stored as an autoboxed Integer and is unboxed here to compare with the
			// int tid.
			if ((Integer) itemView.getTag() == teamId) {
				hscrolllayout.removeViewAt(i);
				break;
			}
		}
	}

	private AdapterView.OnItemClickListener myOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			JSON jsonitem = teamList.get(position);
			int teamId = jsonitem.getInt("tid");
			// Toggle: an unselected team is added to checkedList and gets a chip, and a selected
			// one is removed from both.
			int index = checkedList.indexOf(teamId + "");
			if (index == -1) {
				checkedList.add(teamId + "");
				addItem(position);
			} else {
				checkedList.remove(index);
				removeItem(position);
			}
			setHscrollViewVisible();
			// Redraw so getView recomputes each border color from checkedList.
			myForwardAdapter.notifyDataSetChanged();

		}
	};

	private View.OnClickListener myOnTeamClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A chip exists only while its tid is in checkedList, so indexOf finds it here and the
			// selection and chip are dropped together.
			int teamId = (Integer) v.getTag();
			int index = checkedList.indexOf(teamId + "");
			checkedList.remove(index);
			hscrolllayout.removeView(v);
			myForwardAdapter.notifyDataSetChanged();

		}
	};

	private void setHscrollViewVisible() {
	}

	/**
	 * Adapter over teamList that recycles rows through convertView. getItem and getItemId return
	 * placeholders because the click handlers read teamList by position.
	 */
	private class ForwardAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return teamList.size();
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
			LinearLayout itemLayout = (LinearLayout) convertView;
			if (itemLayout == null) {
				itemLayout = (LinearLayout) View.inflate(
						ForwardBBSActivity.this, R.layout.item_forward, null);
			}
			JSON jsonitem = teamList.get(position);
			String logoUrl = jsonitem.getString("logo");

			CircleImageView logo = (CircleImageView) itemLayout
					.findViewById(R.id.logo);
			imageLoader.displayImage(logoUrl, logo, logoOptions);
			// Selection is rechecked on every bind so a recycled row never keeps the previous
			// team's border color.
			boolean checked = checkedList.indexOf(jsonitem.getInt("tid") + "") >= 0;
			logo.setBorderColor(Color.parseColor(checked ? "#9e55b342"
					: "#eeeeee"));
			String teamName = jsonitem.getString("teamname");
			TextView name = (TextView) itemLayout.findViewById(R.id.name);
			name.setText(teamName);

			return itemLayout;
		}
		
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
        
			// Joining the selection gives e.g. "3,17"; an empty string means nothing was chosen,
			// so the user is told and no dialog is shown.
			String tids = StringUtils.join(",", checkedList);
			if (tids.isEmpty()) {
				UIHelper.ToastMessage(ForwardBBSActivity.this, "客官，您群都忘记选啦！");
				return;
			}
			// The keyboard is hidden before the confirmation dialog opens.
			hideInputSoft();
			comfirmForward();
		}
	};

	private void hideInputSoft() {
		InputMethodManager imm = (InputMethodManager) contentTV.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentTV.getWindowToken(), 0);
	}

	/**
	 * Runs only from the dialog's positive button and returns the joined tids as "tids" and the
	 * typed text as "content".
	 */
	private void forwardBBS() {
		String forwardContent = contentTV.getEditableText().toString();
		String tids = StringUtils.join(",", checkedList);
		// Saved before finishing so the next refreshMyTeam places these teams first.
		saveCommonTeam();
		Intent data = new Intent();
		data.putExtra("tids", tids);
		data.putExtra("content", forwardContent);
		setResult(RESULT_OK, data);
		finish();
	}

	private void comfirmForward() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定");
		builder.setMessage("确定转发本条内容吗？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				forwardBBS();
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Splits the stored string into ids, and an empty stored value yields an empty list. A
	 * non-empty value yields a fixed-size list, which callers here only read.
	 */
	private List<String> getCommonTeamList() {
		String commonTeamStr = DbHelper.getValue(ForwardBBSActivity.this,
				CommonTeamKey);
		List<String> commonTeamList = null;
		if (!commonTeamStr.isEmpty()) {
			commonTeamList = Arrays.asList(commonTeamStr.split(","));
		}
		if (commonTeamList == null)
			commonTeamList = new ArrayList<String>();

		return commonTeamList;
	}

	/**
	 * Puts this time's picks first, followed by earlier common ids not picked now; e.g. picks
	 * [5,2] with stored "2,9" give saveList [5,2], then 9 is appended, saving "5,2,9".
	 */
	private void saveCommonTeam() {
		List<String> commonTeamList = getCommonTeamList();
		List<String> saveList = new ArrayList<String>();
		saveList.addAll(checkedList);
		for (String item : commonTeamList) {
			int index = saveList.indexOf(item);
			if (index == -1)
				saveList.add(item);
		}

		String saveValue = StringUtils.join(",", saveList);
		DbHelper.setValue(ForwardBBSActivity.this, CommonTeamKey, saveValue);
	}

	/**
	 * True when teamid appears in Constants.SPECIAL_TEAM_ID; drives the watch-mode filtering
	 * below.
	 */
	private boolean isWatch(int teamid) {
		return  Constants.SPECIAL_TEAM_ID.indexOf(teamid)>-1;
	}

	private void refreshMyTeam() {
		// Created on the UI thread during onCreate, so handleMessage runs there, where teamList
		// and the adapter are changed.
		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				teamList.clear();
				teamList.addAll((List<JSON>) msg.obj);
				myForwardAdapter.notifyDataSetChanged();
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
                JSON resultTeamJSON = MiniOAAPI.GetOwnTeamList(
						ForwardBBSActivity.this, true);
                // A null reply or a missing "teams" list ends the thread without a message, so the
                // list stays empty.
                if(resultTeamJSON == null){
                	return;
                }
                
		        List<JSON> teams = resultTeamJSON.getList("teams");
				if(teams==null){
					return;
				}
				// gtlist is only fetched from "grasp/getdteamlist" when the current team is
				// Constants.RWX_TEAM_ID; any team in it, matched on "teamid", is excluded below.
				List<JSON> gtlist = new ArrayList<JSON>();
				if(Constants.RWX_TEAM_ID==getUsersInfoUtil().getTeam().tid){
			    JSON resultgTeamJSON= MiniOAAPI.startRequest("grasp/getdteamlist", new RequestParams());
			    if(resultgTeamJSON!=null){
			    	List<JSON> jsonlist =resultgTeamJSON.getList("list");
			    	if(jsonlist!=null){
			    		gtlist = jsonlist;
			    	}
			    }
			    }
				List<JSON> filterTeamList = new ArrayList<JSON>();
				List<String> commonTeamList = getCommonTeamList();
				int commonTeamIndex = 0;
				int userid = getUsersInfoUtil().getUserInfo().uid;
				// Skips a team when cfg_weiboself is 2 outside watch mode, when applyid is
				// positive, or when its special status does not match the mode. It also skips the
				// RWX team unless the user is in SUPER_USER_Id, the current team itself, and teams
				// found in gtlist.
				for (int i = 0; i < teams.size(); i++) {
					int tid = teams.get(i).getInt("tid");
					if (teams.get(i).getInt("cfg_weiboself") == 2 && watch==0)
						continue;
					if (teams.get(i).getInt("applyid")>0)
						continue;
					if (isWatch(tid) && watch==0)
						continue;
					if (!isWatch(tid) && watch==1)
						continue;
					if(tid==Constants.RWX_TEAM_ID&&Constants.SUPER_USER_Id.indexOf(userid)<0)
						continue;
					if(tid==getUsersInfoUtil().getTeam().tid)
						continue;
					if(find(gtlist,tid) !=null)
						continue;
					
					// commonly used teams are moved to the front, keeping their saved order
					int index = commonTeamList.indexOf(tid + "");
					// With saved ids "7,3" and teams arriving as 3,5,7: 3 goes to the front giving
					// [3], 5 is appended giving [3,5], then 7 (saved index 0) goes to the front
					// giving [7,3,5]. An index beyond the common teams placed so far is clamped to
					// commonTeamIndex, which keeps the insert within the list's size.
					if (index > -1) {
						if (index == 0 || commonTeamIndex == 0)
							filterTeamList.add(0, teams.get(i));
						else {
							if (commonTeamIndex - 1 < index)
								index = commonTeamIndex;
							filterTeamList.add(index, teams.get(i));
						}
						commonTeamIndex++;
					} else {
						filterTeamList.add(teams.get(i));
					}
				}

				// Hands the filtered list to the Handler, which swaps it into teamList on the UI
				// thread.
				Message message = myHandler.obtainMessage();
				message.obj = filterTeamList;
				message.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Linear search on each entry's "teamid"; returns the first match, or null when none matches.
	 */
	private JSON find(List<JSON> list,int teamid){
		for(JSON json:list){
			int id=json.getInt("teamid");
			if(id==teamid){
				return json;
			}
		}
		return null;
	}

}
