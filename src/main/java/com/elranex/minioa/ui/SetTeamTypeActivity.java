/*
 * Lets the user pick the application template (category plus template id) for the current team,
 * and optionally set the class start date. The list holds built-in entries, which are skipped in
 * the B52 app, followed by server templates that are loaded only for users who manage a category-5
 * team. Tapping an entry sends the change on a worker thread. A Handler then updates the cached
 * team and database on the UI thread. For a school-team category it opens a date picker, whose
 * save finishes the screen. finish() always reports RESULT_OK, with extras only for the steps that
 * succeeded.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.TeamTemplate;
import com.elranex.minioa.entity.B52.TeamTemplateData;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.b52.TeamTemplateActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.DateTimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SetTeamTypeActivity extends BaseActivity{
	
	/**
	 * Adapter backing list, read directly by VipTypeAdapter; built-in entries always come before
	 * server templates.
	 */
	private List<TeamTemplate> mTeamTemplates;
	private ListView mVipTypeListView;
	private VipTypeAdapter mVipTypeAdapter;
	/**
	 * Set on a successful type change and reported by finish() as the "setVipTeam" extra.
	 */
	private boolean setVipTeam = false;
	/**
	 * Set after the start date is saved and reported by finish() as the "setDate" extra.
	 */
	private boolean setDate = false;
	/**
	 * True only when getB52TypeEnble finds a team with cfg_vipteam 5 and role above 2; gates both
	 * the settings button and the server template load.
	 */
	private boolean mB52Admin = false;
	private ImageLoader imageLoader;
	private DisplayImageOptions logoOptions;
	/**
	 * Current selection; the row whose getCategoryID equals this one's shows the check mark.
	 */
	private TeamTemplate mCheckTeamTemplate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setteamtype);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		iniView();
	}

	private void iniView() {
		((TextView) findViewById(R.id.view_head_title)).setText("选择群应用模板");
		// Built from the cached team before the adapter exists, so the check mark is right on
		// first draw.
		mCheckTeamTemplate = getCurrentTemplate();
		mB52Admin = getB52TypeEnble();
		ImageButton addBtn = (ImageButton)findView(R.id.searchbtn);
		addBtn.setImageResource(R.drawable.cog_w);
		// The settings button needs both a super-admin and the category-5 role check.
		addBtn.setVisibility(FuncUtil.isB52SuperAdmin() && mB52Admin ? View.VISIBLE : View.GONE);
		addBtn.setOnClickListener((view)->{
			managerVipTypeTemplate();
		});
		imageLoader = UIHelper.getImageLoader();
		logoOptions = UIHelper.getTeamLogoOption();
		mTeamTemplates = iniVipTypeData();
		mVipTypeListView = (ListView)findView(R.id.typelist);
		mVipTypeAdapter = new VipTypeAdapter();
		mVipTypeListView.setAdapter(mVipTypeAdapter);
		mVipTypeListView.setOnItemClickListener((parent,view,position,id)->{
			// The selection and check mark move before the request runs and are left in place if
			// the request fails.
			mCheckTeamTemplate = mVipTypeAdapter.getItem(position);
			mVipTypeAdapter.notifyDataSetChanged();
			setTeamType(mCheckTeamTemplate.category, mCheckTeamTemplate.id);
		});
		loadVipTypeData();
	}
	private void managerVipTypeTemplate() {
		Intent addIntent = new Intent(getContext(), TeamTemplateActivity.class);
		addIntent.putExtra("action", TeamTemplateActivity.ACTION_EDIT);
		startActivityForResult(addIntent, Constants.REQUESTCODE_B52TEAMTEMPLATE);
	}
	private void loadVipTypeData(){
		// Non-admins keep only the built-in entries.
		if(!mB52Admin)return;
		new OAHttpTaskPool()
		{
			TeamTemplateData data;
			@Override
			public OAHttpTaskParam run() {
				data = MiniOAAPI.startRequest("b52/getteamtemplate", new RequestParams(),
						TeamTemplateData.class);
				OAHttpTaskParam param = OAHttpTaskParam.get(data);
				if(param.isSuc())
				{
					// Runs on the worker thread before onPostExecute, so server templates with
					// category 0 become 5 and no longer match the built-in category-0 entry.
					if(ListUtils.getSize(data.list) > 0)
					{
						for (TeamTemplate template : data.list) {
							if(template.category == 0)
								template.category = 5;
						}
					}
				}
				return param;
			}
			@Override
			protected void onPostExecute(Object result) {
				hideLoading();
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if(param.isSuc())
				{
					// With an empty server list the current entries stay. Otherwise the list is
					// rebuilt from scratch, so a reload after TeamTemplateActivity returns does
					// not duplicate entries.
					if(ListUtils.getSize(data.list) > 0)
					{
						mTeamTemplates.clear();
						mTeamTemplates.addAll(iniVipTypeData());
						mTeamTemplates.addAll( data.list);
					}
					mVipTypeAdapter.notifyDataSetChanged();
				}
				else {
					UIHelper.ToastMessage(getContext(), param.error);
				}
			}
			@Override
			protected void onPreExecute() {
				showLoading();
			}
			
		}.execPool();
		
	}
	
	/**
	 * cfg_vipteam 1 is mapped to 0; e.g. a team with cfg_vipteam 1 shows the check on the built-in
	 * category-0 entry.
	 */
	private TeamTemplate getCurrentTemplate() {
		TeamTemplate  template = new TeamTemplate();
		template.id = getUsersInfoUtil().getTeam().templateid;
		int category = getUsersInfoUtil().getTeam().cfg_vipteam;
		template.category = category == 1 ? 0 : category;
		return template;
	}
	private List<TeamTemplate> iniVipTypeData() {
		List<TeamTemplate> list = new ArrayList<TeamTemplate>();
		// In the B52 app no built-in entries exist, so the list holds server templates only.
		if(FuncUtil.isB52APP())return list;
		TeamTemplate template = new TeamTemplate();
		template.id = 0;
		template.cover = "/teamlogo/xttp005.png";
		template.category = 0;
		template.name = getResources().getString(R.string.group_type_0);
		template.content = getResources().getString(R.string.group_type_0_info);
		list.add(template);
		
		template = new TeamTemplate();
		template.id = 0;
		template.cover = "/teamlogo/xttp006.png";
		template.category = 2;
		template.name = getResources().getString(R.string.group_type_2);
		template.content = getResources().getString(R.string.group_type_2_info);
		list.add(template);
		
		template = new TeamTemplate();
		template.id = 0;
		template.cover = "/teamlogo/xttp007.png";
		template.category = 4;
		template.name = getResources().getString(R.string.group_type_4);
		template.content = getResources().getString(R.string.group_type_4_info);
		list.add(template);
		return list;
	}
	class VipTypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ListUtils.getSize(mTeamTemplates);
		}
		@Override
		public TeamTemplate getItem(int position) {
			return mTeamTemplates.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Name gets style _3 and the description gets style _4. The second span starts right after
		 * the name, so it also covers the newline; e.g. "A" and "B" give "A\nB", spans [0,1) and
		 * [1,3). With no description the second span is empty.
		 */
		private SpannableString getTypeString(String str1,String str2) {
			 String string = str1 + (StringUtils.IsNullOrEmpty(str2) ? "" : ("\n"+str2));
		        SpannableString spannableString = new SpannableString(string);
		        //设置字体样式类
		        spannableString.setSpan(new TextAppearanceSpan(getContext(),R.style.teamtypetextstyle_btn_3), 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        spannableString.setSpan(new TextAppearanceSpan(getContext(),R.style.teamtypetextstyle_btn_4), str1.length(), string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        return spannableString;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if(convertView == null)
			{
				convertView = View.inflate(getContext(), R.layout.item_team_viptype, null);
				holder = new Holder(convertView);
			}
			else
			{
				holder = (Holder)convertView.getTag();
			}
			TeamTemplate typeInfo = getItem(position);
			String descript =  typeInfo.content;
			// Server-template descriptions have image tags swapped for placeholder text and
			// newlines flattened to spaces.
			if(typeInfo.category == 5)
			{
				descript = UIHelper.filterImageTag(descript,"[图片]");
				descript = descript.replaceAll("\n", " "); 
			}
			holder.name.setText(getTypeString(typeInfo.name, descript));
			int selected = mCheckTeamTemplate == null ? 0
					: (typeInfo.getCategoryID().equals(mCheckTeamTemplate.getCategoryID())? R.drawable.choose_folder_1
							: 0);
			//适用于Button等四方都可以有图片的View
			holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, selected,0);
			imageLoader.displayImage(typeInfo.getCover(), holder.cover,logoOptions);
			return convertView;
		}
		/**
		 * Stored as the row's tag in the constructor, so recycled rows reuse the looked-up views.
		 */
		class Holder {
			TextView name;
			ImageView cover;
			public Holder(View convertView) {
				name = (TextView)findView(convertView,R.id.type);
				cover = (ImageView)findView(convertView,R.id.cover);
				convertView.setTag(this);
			}
		}
	}
	
	/**
	 * Returns at the first team with cfg_vipteam 5 and role above 2; a missing "teams" list gives
	 * false.
	 */
	private boolean getB52TypeEnble(){
		JSON response = MiniOAAPI.GetOwnTeamList(this, true);
		List<JSON> teams = response.getList("teams");
		boolean b52Enble = false;
		if(teams == null) return b52Enble;
		for (JSON item : teams) {
			 int cfgVipTeam = item.getInt("cfg_vipteam");
			 int teamRole = item.getInt("role");
			 if(cfgVipTeam == 5 && teamRole > 2)
			 {
				 b52Enble = true;
				 break;
			 }
		}
		return b52Enble;
	}
	/**
	 * Date-only picker preset to the team's current start date. The confirmed year, month and day
	 * overwrite those fields of a Calendar that keeps the current time of day.
	 */
	private void showEditAddDatePop() {
		DateTimePicker dlg = new DateTimePicker(getContext());
		dlg.setTitle("选择开班日期");
		dlg.setTimeVisible(false);
		dlg.setDateTime(getUsersInfoUtil().getTeam().adddate);
	
		dlg.setOnConfirmDateTimeListener((year,month,day,hour,minute)-> {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, day);
				saveAddDate(calendar.getTime());
		});
		dlg.show();
	}
	
	/**
	 * Sends the date as a short date string and, on success, stores it in the database in UTC form
	 * and in the cached team. The screen then closes 1000 ms later through finish(), which carries
	 * the setDate extra.
	 */
	private void saveAddDate(Date date){
		new OAHttpTaskPool(){

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("teamid",getUsersInfoUtil().getTeam().tid );
				params.add("adddate",DateUtil.toShortDateString(date));
				NetDataBaseEntity entity = MiniOAAPI.startRequest("teams/updateteamadddate", params,NetDataBaseEntity.class);
				return OAHttpTaskParam.get(entity);
			}
			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if(param.isSuc())
				{
					// save date to db;
					DbHelper.updateTeamInMember(getContext(), "adddate", DateUtil.formatDate2UTC(date));
					setDate = true;
					getUsersInfoUtil().getTeam().adddate = date;
					UIHelper.ToastMessage(getContext(), "设置成功");
					mVipTypeListView.postDelayed(()->finish(), 1000);
				}
				else {
					UIHelper.ToastMessage(getContext(), param.error);
				}
			}
		}.execPool();
	}
	/**
	 * School-team categories stay open so the date picker shown by the handler can run. Other
	 * categories finish at once.
	 */
	private void setSelectTeamTypeResult(int vip) {
		setVipTeam = true;
		if(FuncUtil.isSchoolTeamByCfg(vip)) return;// 课堂组延后finish，需设置开班时间
		finish();
	}
	
	@Override
	public void finish() {
		Intent data = new Intent();

		if (setVipTeam) {
			data.putExtra("setVipTeam", true);
		}
		if (setDate) {
			data.putExtra("setDate", true);
		}
		setResult(RESULT_OK, data);

		super.finish();
	}
	private PopupWindow pop;
	private void setTeamType(final int vip,final int teamtemplateid) {
		// Choosing the entry that already matches the cached category and template id sends
		// nothing.
		if(getUsersInfoUtil().getTeam().cfg_vipteam == vip
				&& teamtemplateid == getUsersInfoUtil().getTeam().templateid)return;
		pop = UIHelper.ShowProssBarPop(SetTeamTypeActivity.this,
				mVipTypeListView, "正在设置应用场景...");

		// Created on the UI thread, so handleMessage runs there. arg1 is 0 on success, 1 for a
		// null response and 2 for a server error.
		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				int result = msg.arg1;
				pop.dismiss();
				// The toast is skipped only for a successful school-team change, where the date
				// picker appears instead.
				if(!FuncUtil.isSchoolTeamByCfg(vip) || result != 0) // 课堂组设置成功时不提示，改为弹出开班日期选择
				UIHelper.ToastMessage(SetTeamTypeActivity.this,
						result == 0 ? "设置成功" : "设置失败");

				if (result == 0) {
					// Cache and database are updated before setSelectTeamTypeResult, so any later
					// finish() sees the new type.
					getUsersInfoUtil().getTeam().cfg_vipteam = vip;
					getUsersInfoUtil().getTeam().templateid = teamtemplateid;
					DbHelper.updateVipTeam(SetTeamTypeActivity.this, vip);
					setSelectTeamTypeResult(vip);
					if(FuncUtil.isSchoolTeamByCfg(vip))
					{
						showEditAddDatePop();
					}
				}
			}
		};

		new Thread(new Runnable() {
			
			private void setCheck() {
				int joincheck = getUsersInfoUtil().getTeam().cfg_joincheck;
				// Category 3 forces join checking on in the cache and database; this runs on the
				// worker thread only after a successful update.
				if (vip == 3 && joincheck != 1) {
					getUsersInfoUtil().getTeam().cfg_joincheck = 1;
					DbHelper.updateJoinCheck(SetTeamTypeActivity.this, 1);
				}
			}

			private void setOvertNumber() {
				int overtnumber = getUsersInfoUtil().getTeam().cfg_overtteamnumber;
				// Category 3 also resets the open team number to 0 in the cache and database.
				if (vip == 3 && overtnumber != 0) {
					getUsersInfoUtil().getTeam().cfg_overtteamnumber = 0;
					DbHelper.updateTeamOvertNumber(SetTeamTypeActivity.this, 0);
				}
			}

			@Override
			public void run() {
				JSON json = MiniOAAPI.Team_UpdateVipTeam(getUsersInfoUtil()
						.getTeam().tid, vip,teamtemplateid);
				int ok = 0;
				if (json == null) {
					ok = 1;
				} else {
					String error = json.getString("error");
					if (!StringUtils.IsNullOrEmpty(error)) {
						ok = 2;
					}
				}

				// The local side effects follow only a response with no error text.
				if (ok == 0) {
					setCheck();
					setOvertNumber();
				}

				Message message = myHandler.obtainMessage();
				message.arg1 = ok;
				message.sendToTarget();
			}
		}).start();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the template editor reloads the server templates.
		if (resultCode != RESULT_OK)return;
		switch (requestCode) {
		case Constants.REQUESTCODE_B52TEAMTEMPLATE:
			loadVipTypeData();
			break;
		}
	}
}
