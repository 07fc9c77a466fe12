package com.elranex.minioa.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenia.rokhcore.util.RokhUtil;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Schedule;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.MemberActivity;
import com.elranex.minioa.ui.PlanListActivity;
import com.elranex.minioa.ui.SettingsTeamActivity;
import com.elranex.minioa.ui.TopicActivity;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.util.UsersInfoUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class More extends LinearLayout {
	private LayoutInflater mInflater;	
	private LinearLayout mainView = null;
	private LinearLayout mListView1 = null;
	private LinearLayout mListView2 = null;
	private LinearLayout mListView3 = null;	
	private Context activity = null;
	private NetUtil netUtil = new NetUtil();
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
	private LinearLayout linearLayoutOrder;
	private LinearLayout linearLayoutShengpi;
	private LinearLayout linearLayoutChenyuan;
	private LinearLayout linearLayoutTongji;
	private LinearLayout linearLayoutShezhi;	
	public More(Context context) {
		super(context);
		activity = context;
        mInflater = LayoutInflater.from(context);
		mainView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.activity_more, null,false);
		mListView1 = (LinearLayout) mainView.findViewById(R.id.list1);
		mListView2 = (LinearLayout) mainView.findViewById(R.id.list2);	
		mListView3 = (LinearLayout) mainView.findViewById(R.id.list3);			
		addView(mainView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		linearLayoutOrder = (LinearLayout) mInflater.inflate(R.layout.simple_list_item_1, null, false);
		((TextView)linearLayoutOrder.findViewById(R.id.item_title)).setText("排  名");
		((ImageView)linearLayoutOrder.findViewById(R.id.item_icon)).setVisibility(View.VISIBLE);
		((ImageView)linearLayoutOrder.findViewById(R.id.item_icon)).setBackgroundResource(R.drawable.rwxorder);
		linearLayoutOrder.setOnClickListener(new OnClickListenerOrder());
		mListView1.addView(linearLayoutOrder);		
		linearLayoutShengpi = (LinearLayout) mInflater.inflate(R.layout.simple_list_item_1, null, false);
		((TextView)linearLayoutShengpi.findViewById(R.id.item_title)).setText("微邮件");
		((ImageView)linearLayoutShengpi.findViewById(R.id.item_icon)).setVisibility(View.VISIBLE);
		((ImageView)linearLayoutShengpi.findViewById(R.id.line)).setVisibility(View.GONE);
		((ImageView)linearLayoutShengpi.findViewById(R.id.item_icon)).setBackgroundResource(R.drawable.mail);
		linearLayoutShengpi.setOnClickListener(new OnClickListenerShengpi());
		mListView1.addView(linearLayoutShengpi);
		linearLayoutChenyuan = (LinearLayout) mInflater.inflate(R.layout.simple_list_item_1, null, false);
		((TextView)linearLayoutChenyuan.findViewById(R.id.item_title)).setText("成  员");
		((ImageView)linearLayoutChenyuan.findViewById(R.id.item_icon)).setVisibility(View.VISIBLE);
		((ImageView)linearLayoutChenyuan.findViewById(R.id.item_icon)).setBackgroundResource(R.drawable.chengyuan);
		linearLayoutChenyuan.setOnClickListener(new OnClickListenerMember());
		mListView2.addView(linearLayoutChenyuan);
		linearLayoutTongji = (LinearLayout) mInflater.inflate(R.layout.simple_list_item_1, null, false);
		((TextView)linearLayoutTongji.findViewById(R.id.item_title)).setText("统  计");
		((ImageView)linearLayoutTongji.findViewById(R.id.item_icon)).setVisibility(View.VISIBLE);
		((ImageView)linearLayoutTongji.findViewById(R.id.item_icon)).setBackgroundResource(R.drawable.tongji);
		linearLayoutTongji.setOnClickListener(new OnClickListenerTongji());
		((ImageView)linearLayoutTongji.findViewById(R.id.line)).setVisibility(View.GONE);
		mListView2.addView(linearLayoutTongji);
		
		linearLayoutShezhi = (LinearLayout) mInflater.inflate(R.layout.simple_list_item_1, null, false);
		((TextView)linearLayoutShezhi.findViewById(R.id.item_title)).setText("群设置");
		((ImageView)linearLayoutShezhi.findViewById(R.id.item_icon)).setVisibility(View.VISIBLE);
		((ImageView)linearLayoutShezhi.findViewById(R.id.item_icon)).setBackgroundResource(R.drawable.shezhi);
		linearLayoutShezhi.setOnClickListener(new OnClickListenerSetting());
		((ImageView)linearLayoutShezhi.findViewById(R.id.line)).setVisibility(View.GONE);
		mListView3.addView(linearLayoutShezhi);
		
		showOrHideItem();

        new AsyncTaskUnread().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public UsersInfoUtil getUsersInfoUtil() {
		return UIHelper.getUsersInfoUtil();
	}

	public void showOrHideItem() {
		try {
			linearLayoutOrder.setVisibility(getUsersInfoUtil().getTeam().tid==Constants.RWX_TEAM_ID?View.VISIBLE:View.GONE);
			linearLayoutShengpi.setVisibility(getUsersInfoUtil().getTeam().cfg_vipteam==1?View.VISIBLE:View.GONE);
            mListView1.setVisibility(linearLayoutShengpi.getVisibility());
			linearLayoutChenyuan.setVisibility(getUsersInfoUtil().getTeam().ispublicteam==1?View.GONE:View.VISIBLE);
			linearLayoutTongji.setVisibility(getTongJiVisible()?View.VISIBLE:View.GONE);
		}
		catch (Exception e) {

		}
	}
	
	private boolean getTongJiVisible(){
		if(getUsersInfoUtil().getLoginUser().Role > 2 ){
			return true;
		}
		return getUsersInfoUtil().getTeam().cfg_vipteam != 2;
	}
	
	private void showV5Page(String url , String actionName){
		String loginInfo = getUsersInfoUtil().getLoginInfoString();
		RokhUtil.showRokhPage(activity, loginInfo, url, actionName);
	}
	public boolean isVisibility() {
		return this.getVisibility() != View.GONE;
	}
	public void setUnreadVerify(boolean visitable){
		if(visitable){
			linearLayoutShengpi.findViewById(R.id.textPoint).setVisibility(View.VISIBLE);
		}else{
			linearLayoutShengpi.findViewById(R.id.textPoint).setVisibility(View.GONE);
		}
	}

	class AsyncTaskPlan extends AsyncTask<Integer, Integer, String>{
		ArrayList<Schedule> list = new ArrayList<Schedule>();
		@Override
		protected String  doInBackground(Integer... params){
			JSON json = MiniOAAPI.Schedule_OneDay_Somebody(getUsersInfoUtil().getMember().tid,new Date(),getUsersInfoUtil().getUserInfo().uid,0);	
			if(json != null)
			{
				try {
					List<JSON> jsonList = json.getList("list");
					for (int i = 0; i < jsonList.size(); i++) {
						if(jsonList.get(i).getInt("_id")==0)continue;
						Schedule schedule=new Schedule();
						schedule.id=jsonList.get(i).getInt("_id");
						schedule.userid=getUsersInfoUtil().getUserInfo().uid;
						schedule.content=jsonList.get(i).getString("content");
						schedule.duration=jsonList.get(i).getInt("duration");
						schedule.isprivate=jsonList.get(i).getInt("isprivate");
						schedule.userid=jsonList.get(i).getInt("userid");
						schedule.type=jsonList.get(i).getInt("type");
						String sdate=jsonList.get(i).getString("sdate");
						try {
							schedule.sdate = sdf2.parse(sdate);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						list.add(schedule);
					}
				}
				catch (Exception e) {
					Log.i("", Log.getStackTraceString(e));
				}
				publishProgress();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			Intent it = new Intent(activity,PlanListActivity.class);
			it.putExtra("type", "schedule");
			it.putExtra("ismyself", true);
			it.putExtra("uid", getUsersInfoUtil().getUserInfo().uid);
			it.putParcelableArrayListExtra("data", list);
			it.putExtra("date",sdf.format(new Date()));
			activity.startActivity(it);
		}
	}
	class AsyncTaskReaded extends AsyncTask<Integer, Integer, String>{

        @Override
        protected String doInBackground(Integer... params) {
            MiniOAAPI.Remind_ResetUnreadCount(getUsersInfoUtil().getMember().mid,"verify",0);
            return null;
        }
    }
	class AsyncTaskUnread extends AsyncTask<Integer, Integer, String>{
		JSON json;
		@Override
		protected String doInBackground(Integer... params) {
			json = MiniOAAPI.Remind_GetUnreadCount(getUsersInfoUtil().getLoginUser().MemberID,getUsersInfoUtil().getTeam().tid);
			publishProgress(json==null?0:1);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if(values[0]==0){
				Toast.makeText(activity,R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			}else if(json.getInt("unread_verify_count") > 0){
				linearLayoutShengpi.findViewById(R.id.textPoint).setVisibility(VISIBLE);
			}
		}
	}
	class OnClickListenerMember implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!netUtil.isConnect(activity)) {
				Toast.makeText(activity,R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			} else {
				Intent it = new Intent(activity, MemberActivity.class);
				((Activity) activity).startActivity(it);				
			}
		}
	}
	class OnClickListenerOrder implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			UIHelper.openBrowser(activity,"http://stats.example/Stat/loginmonthlyrwx?tmid=" + getUsersInfoUtil().getLoginUser().TeamID);
		}
	}
	class OnClickListenerShengpi implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!netUtil.isConnect(activity)) {
				Toast.makeText(activity,R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			} else {
                new AsyncTaskReaded().execute();
                showV5Page("Verify/Index.js","MiniOA.Verify.IndexAction");
				linearLayoutShengpi.findViewById(R.id.textPoint).setVisibility(View.GONE);
				activity.getResources().getDrawable(R.drawable.main_more_drawable_selector);
			}
		}
	}
	class OnClickListenerTopic implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!netUtil.isConnect(activity)) {
				Toast.makeText(activity,R.string.network_not_connected, Toast.LENGTH_SHORT).show();
			} else {
				Intent it = new Intent(activity, TopicActivity.class);
				((Activity) activity).startActivity(it);
			}
		}
	}
	class OnClickListenerSetting implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			Intent it = new Intent(activity, SettingsTeamActivity.class);
			it.putExtra("mid", getUsersInfoUtil().getLoginUser().MemberID);
			it.putExtra("from", "main");
			((Activity) activity).startActivityForResult(it,MainActivity.ME_CANCEL);
		}
	}
	class OnClickListenerTongji implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		if (!netUtil.isConnect(activity)) {
			Toast.makeText(activity,R.string.network_not_connected, Toast.LENGTH_SHORT).show();
		} else {
			showV5Page("Stat/StatMainPage.js","MiniOA.Stat.StatMainPageAction");
			}
		}
	}
}
