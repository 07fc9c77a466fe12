/*
 * Shows the user's own teams, each with a switch for the "usually" flag. refresh() fetches the
 * list on a worker thread and drops pending join applications and special teams. A Handler then
 * fills mDataList on the UI thread. Flipping a switch sends the new flag to the server. On success
 * the handler writes it into the row's JSON, and every reply redraws the list.
 */
package com.elranex.minioa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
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
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class SetTeamUsuallyActivity extends BaseActivity2{
	protected ImageLoader imageLoader;
	DisplayImageOptions logoOptions;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setteamusually);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		iniView();
		refresh();
	}
	
	private ListView mListView;
	private TeamAdapter mTeamAdapter;
	private ProgressBar 		mProgressBar;
	/**
	 * Shared by the adapter, the switch listeners and both handlers. It is replaced only in the
	 * refresh handler on the UI thread.
	 */
	private List<JSON>  mDataList = new ArrayList<JSON> ();
	
	private void iniView(){
		imageLoader = UIHelper.getImageLoader(this);
		logoOptions = UIHelper.getTeamLogoOption();
		mListView = (ListView) findViewById(R.id.listview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressimg);

		setTitleText("常用"+FuncUtil.getTeamTypeString(getContext())+"设置");
		
		mTeamAdapter = new TeamAdapter();
		mListView.setAdapter(mTeamAdapter);
	}

	class TeamAdapter extends BaseAdapter{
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				convertView = View.inflate(SetTeamUsuallyActivity.this,
						R.layout.item_setteam_usually, null);
				holder = new Holder();
				holder.logo = (ImageView) convertView.findViewById(R.id.logo);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.switchView = (SwitchView) convertView.findViewById(R.id.switchview);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			JSON teamInfo = mDataList.get(position);
			imageLoader.displayImage(teamInfo.getString("logo"), holder.logo, logoOptions);
			holder.name.setText(teamInfo.getString("teamname"));
			// A new listener is bound with each row's current position because rows are recycled.
			// If setOn notifies it, the equality check in onSwitchChanged stops a request.
			holder.switchView.setOnCheckedChangeListener(new MyOnSwitchChangedListener(position));
			// Only a stored value of 1 shows as on.
			boolean on = teamInfo.getInt("usually") == 1;
			holder.switchView.setOn(on);
			return convertView;
		}

		class Holder {
			ImageView logo;
			TextView name;
			SwitchView switchView;
		}
	}
	
	class MyOnSwitchChangedListener implements SwitchView.OnSwitchChangeListener{
		int position = 0;
		public MyOnSwitchChangedListener(int pos){
			position = pos;
		}
		@Override
		public void onSwitchChanged(boolean isChecked) {
			int on = isChecked ? 1 : 0;
			// Any stored value other than 1 counts as off; e.g. a stored 2 with the switch turned
			// off matches and sends nothing.
			int usually = mDataList.get(position).getInt("usually") == 1 ? 1 : 0;
			if(usually == on) return;
			setTeamUsually(position, on);
		}
	}
	
	private PopupWindow popupWindow;
	
	/**
	 * Null-safe, and it clears the field so a second call does nothing.
	 */
	private void closePop() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	private void setTeamUsually(final int pos,final int usually){
		popupWindow = UIHelper.ShowProssBarPop(SetTeamUsuallyActivity.this, mListView, "正在设置...");
		
		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				closePop();
				// what 1 means a null response or non-empty error text. The error text in obj is
				// not shown; the toast is fixed.
				if (msg.what == 1) {
					UIHelper.ToastMessage(SetTeamUsuallyActivity.this, "设置失败");
				} else {
					UIHelper.ToastMessage(SetTeamUsuallyActivity.this, "设置成功");
					
					// The local flag changes only on success. Either way the list redraws, so
					// after a failure the switch rebinds to the stored value.
					mDataList.get(pos).addInt("usually", usually);
				}
				mTeamAdapter.notifyDataSetChanged();
			}
		};

		new Thread(new Runnable() {
			public void run() {
				// The setting is keyed by the row's "mid" value, read on the worker thread.
				JSON json = MiniOAAPI.TeamSetting(mDataList.get(pos).getInt("mid"), "usually", Integer.toString(usually));
				if(null == json){
					Message message = myHandler.obtainMessage();
					message.what = 1;
					message.obj = "网络错误";
					message.sendToTarget();
					return;
				}

				String error = json.getString("error");
				int wHat = 1;
				if (StringUtils.IsNullOrEmpty(error)) {
					wHat = 0;
				}
				
				Message message = myHandler.obtainMessage();
				message.what = wHat;
				message.obj = error;
				message.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * The progress bar stays visible until the handler gets a reply, whether it succeeded or
	 * failed.
	 */
	private void refresh(){
		mProgressBar.setVisibility(View.VISIBLE);
		
		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					UIHelper.ToastMessage(SetTeamUsuallyActivity.this, "获取列表失败");
				} else {
					mDataList.clear();
					// The worker always posts an ArrayList of JSON here, even when it is empty.
					List<JSON> list = (List<JSON>) msg.obj;
					mDataList.addAll(list);
					mTeamAdapter.notifyDataSetChanged();
				}
				mProgressBar.setVisibility(View.GONE);
			}
		};

		new Thread(new Runnable() {
			public void run() {
				JSON json = MiniOAAPI.GetOwnTeamList(SetTeamUsuallyActivity.this, false);
				if(null == json){
					Message message = myHandler.obtainMessage();
					message.what = 1;
					message.sendToTarget();
					return;
				}
				List<JSON> teams = json.getList("teams");
				
				int wHat = 0;
				List<JSON> showTeam = new ArrayList<JSON>();
				// A response without "teams" is reported as a failure, and the list keeps its old
				// contents.
				if(teams == null){
					wHat = 1;
				}else{
					for (JSON item : teams) {
						int applyid = item.getInt("applyid");
						// Rows with a positive applyid are join applications, not memberships.
						if(applyid > 0)continue; //过滤掉申请加入的组
						int teamid = item.getInt("tid");
						// Skips the ZSKH team in the WG app and teams matched by the
						// SPECIAL_TEAM_ID lookup.
						if ((FuncUtil.isWgAPP() && teamid == Constants.ZSKH_TEAM_ID)
								|| Constants.SPECIAL_TEAM_ID.indexOf(teamid) > 0)continue; // 过滤掉特殊组
						showTeam.add(item);
					}
				}
				
				Message message = myHandler.obtainMessage();
				message.what = wHat;
				message.obj = showTeam;
				message.sendToTarget();
			}
		}).start();
	}
}
