/*
 * Lists the user's teams that may be hidden, with a switch per row that sets each team's closed
 * flag on the server, and lets a tapped team be returned to the caller. refresh loads the teams on
 * a worker thread and keeps only non-applied, non-special teams where the user's role is 4. A
 * Handler then refills mDataList and the adapter on the main thread. The adapter, the row click
 * listener and the switch listeners all read mDataList by position. setTeamClose sends the close
 * request on another thread, and its Handler writes the new isclosed value back into the row's
 * JSON only when the request succeeds.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class HideTeamActivity extends BaseActivity2 {

	private ListView mListView;
	private ProgressBar mProgressBar;
	/**
	 * Backs the adapter. It is cleared and refilled only in the refresh Handler, and single
	 * entries are updated in the setTeamClose Handler, so adapter positions always index into it.
	 */
	private List<JSON> mDataList = new ArrayList<JSON>();;
	private TeamAdapter mTeamAdapter;
	private TextView mEmptyTV;
	protected ImageLoader imageLoader;
	DisplayImageOptions logoOptions;
	/**
	 * Progress popup shown while a close request runs; closePop dismisses it and sets it to null.
	 */
	private PopupWindow popupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setteamusually);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		iniView();
		refresh();
	}
	
	/**
	 * The adapter and click listener are attached here, before refresh fills the list, so the list
	 * starts empty and only redraws once notifyDataSetChanged runs.
	 */
	private void iniView() {
		imageLoader = UIHelper.getImageLoader(this);
		logoOptions = UIHelper.getTeamLogoOption();
		mEmptyTV = (TextView) findView(R.id.empty);
		mListView = (ListView) this.findViewById(R.id.listview);
		mProgressBar = (ProgressBar) this.findViewById(R.id.progressimg);
		setTitleText("隐藏"+FuncUtil.getTeamTypeString(getContext()));
		mEmptyTV.setText("暂无"+FuncUtil.getTeamTypeString(getContext())+"可隐藏");
		mTeamAdapter = new TeamAdapter();
		mListView.setAdapter(mTeamAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions match mDataList because getCount returns its size; a missing mid or
				// tid defaults to 0.
				JSON info = mDataList.get(position);
				final int mid = info.getInt("mid", 0);
				final int tid = info.getInt("tid", 0);
				final String teamName = info.getString("teamname");
				PopStyleDialog mysOPDialog = new PopStyleDialog(getContext());
				mysOPDialog.addItemView("跳转", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The jump happens only after the dialog item is tapped; a tap on a row
						// alone only opens the dialog.
						exitSuc(mid,tid);
					}
				});
				mysOPDialog.setTipTitle("确定跳转到["+teamName+"]?");
				mysOPDialog.show();
			}
		});
	}

	/**
	 * Returns the chosen mid and tid to the starting activity with RESULT_OK and closes this
	 * screen.
	 */
	private void exitSuc(int mid,int tid) {
		Intent intent = new Intent();
		intent.putExtra("mid", mid);
		intent.putExtra("tid", tid);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void refresh()
	{
		mProgressBar.setVisibility(View.VISIBLE);
		// what 1 means failure and leaves the current list untouched; any other value means obj
		// holds the filtered list. The progress bar is hidden in both cases.
		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UIHelper.ToastMessage(HideTeamActivity.this, "获取列表失败");
				} 
				else {
					mDataList.clear();
					mDataList.addAll((List)msg.obj);
					mTeamAdapter.notifyDataSetChanged();
					// The empty text shows when nothing passed the filter, for example when every
					// team is a special team or the user has no role-4 teams.
					mEmptyTV.setVisibility(mTeamAdapter.getCount() == 0?View.VISIBLE:View.GONE);
				}
				mProgressBar.setVisibility(View.GONE);
			}
		};
		
		new Thread(() -> {
            // Runs on the worker thread because it makes a network request; a null result is
            // reported as failure.
            JSON dataJSON = MiniOAAPI.GetOwnTeamList(HideTeamActivity.this, false, -1);
            if (dataJSON == null) {
                Message msg = myHandler.obtainMessage();
                msg.what = 1;
                msg.sendToTarget();
                return;
            }
            List<JSON> localList;
            // Doubles as the message code: it stays 0 for success and becomes 1 when the response
            // has no teams list.
            int MyRole = 0;
            List<JSON> teamList = dataJSON.getList("teams");
            localList = new ArrayList<>();
            if (teamList != null) {
                // Example: applyid 2 is skipped; a tid found in SPECIAL_TEAM_ID is skipped; role 3
                // is skipped; only applyid 0, a non-special tid and role 4 is added.
                for (JSON data : teamList) {
                    //如果是申请的团队，则不显示
                    if (data.getInt("applyid") > 0) {
                        continue;
                    }
                    //官方团队不能隐藏
                    int offTid = data.getInt("tid");
                    // indexOf returns -1 when the tid is absent, so a match at any index skips
                    // the team.
                    if (Constants.SPECIAL_TEAM_ID.indexOf(offTid) >= 0) {
                        continue;
                    }
                    //不是普通成员，不能隐藏
                    if (data.getInt("role") != 4) {
                        continue;
                    }
                    localList.add(data);

                }

            } else {
                // A response without a teams key counts as failure, so the handler keeps the old
                // rows rather than showing an empty list.
                MyRole = 1;
            }
            Message msg = myHandler.obtainMessage();
            msg.what = MyRole;
            msg.obj = localList;
            msg.sendToTarget();
        }).start();
	}
	
	/**
	 * Draws each team's logo, name and a switch whose position comes from the row's isclosed
	 * value.
	 */
	class TeamAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The item id is simply the row position.
			return position;
		}
		class Holder
		{
			ImageView logo;
			TextView name;
			SwitchView switchView;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Child views are looked up once per inflated row and cached in the tag, so recycled
			// rows skip the findViewById calls.
			if(convertView == null)
			{
				convertView = View.inflate(HideTeamActivity.this, R.layout.item_setteam_usually, null);
				holder = new Holder();
				holder.logo = (ImageView)convertView.findViewById(R.id.logo);
				holder.name = (TextView)convertView.findViewById(R.id.name);
				holder.switchView = (SwitchView)convertView.findViewById(R.id.switchview);
				convertView.setTag(holder);
			}
			else
				holder = (Holder)convertView.getTag();
			JSON info = mDataList.get(position);
			imageLoader.displayImage(info.getString("logo"), holder.logo, logoOptions);
			holder.name.setText(info.getString("teamname"));
			// A new listener is made on every bind so a recycled row reports its current position.
			// It is set before setOn, and onSwitchChanged ignores a value equal to the stored one.
			holder.switchView.setOnCheckedChangeListener(new MyOnSwitchChangedListener(position));
			holder.switchView.setOn(info.getInt("isclosed") == 1);
			return convertView;
		}
		
	}
	class MyOnSwitchChangedListener implements SwitchView.OnSwitchChangeListener
	{
		int position = 0;
		public MyOnSwitchChangedListener(int position) {
			this.position = position;
		}
		@Override
		public void onSwitchChanged(boolean isChecked) {
			//如果没有变化，则不用重新请求
			int oldClose = mDataList.get(position).getInt("isclosed") == 1?1:0;
			int currClose = isChecked?1:0;
			if(oldClose == currClose)
				return;
			setTeamClose(position, currClose);
		}
		
	}
	private void closePop() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	/**
	 * Shows the progress popup, then posts the result to a Handler on the main thread. The pos and
	 * fClose copies are final so the anonymous classes can capture them.
	 */
	private void setTeamClose(int position,int close) {
		popupWindow = UIHelper.ShowProssBarPop(this, mListView, "正在设置...");
		final int pos = position;
		final int fClose = close;
		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				closePop();
				if (msg.what == 1) {
					UIHelper.ToastMessage(HideTeamActivity.this, "设置失败");
				} else {
					UIHelper.ToastMessage(HideTeamActivity.this, "设置成功");
					// Only success stores the new flag. After a failure the redraw below rebinds
					// the switch from the unchanged isclosed, which moves it back.
					mDataList.get(pos).addInt("isclosed", fClose);
				}
				mTeamAdapter.notifyDataSetChanged();
			}
		};
		
		Runnable myRun = new Runnable() {
			public void run() {
				// The tid is read from mDataList on the worker thread, using the position captured
				// when the switch changed.
				int tid = mDataList.get(pos).getInt("tid");
				RequestParams params = new RequestParams();
				params.add("close", fClose);
				params.add("tid", tid);
				JSON json = MiniOAAPI.startRequest("teams/setteamclose", params);
				if (json == null) {
					Message msg = myHandler.obtainMessage();
					msg.what = 1;
					msg.obj = "网络错误";
					msg.sendToTarget();
					return;
				}

				String error = json.getString("error");
				// An empty or missing error string counts as success (code 0); any text counts as
				// failure (code 1).
				int MyRole = StringUtils.IsNullOrEmpty(error) ? 0 : 1;

				Message msg = myHandler.obtainMessage();
				msg.what = MyRole;
				msg.obj = error;
				msg.sendToTarget();
			}
		};
		new Thread(myRun).start();
	}
	
}
