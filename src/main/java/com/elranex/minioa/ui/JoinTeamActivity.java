/*
 * Lets the user type a team number to join, and offers create, arrange and hide buttons that are
 * shown according to the user's current team list. Every label comes from one of two text sets
 * chosen by FuncUtil.isB52APP(). Joining hands the number field to AsyncTaskGetTeamInfo, while
 * create, arrange and hide open other screens for a result. onActivityResult then funnels those
 * results into exitSuc, which returns mid and tid with RESULT_OK and closes. Subclasses swap the
 * layout through getMainViewRes and extend iniView, so their layouts must keep the view IDs looked
 * up here.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.AsyncTaskGetTeamInfo;
import com.elranex.minioa.util.FuncUtil;

import java.util.List;

public class JoinTeamActivity extends BaseActivity{	

	private Button joinIn;
	private EditText number;	

	private TextView view_head_title;
	private Button mSetTeamBtn;
	private Button mHideTeamBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// getMainViewRes can be overridden, so a subclass's layout is inflated here, before
		// iniView looks up views; that layout must contain every ID used below.
		setContentView(getMainViewRes());
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		iniView();

	}
	
	protected void iniView()
	{
		view_head_title = (TextView) findViewById(R.id.view_head_title);
		view_head_title.setText(FuncUtil.isB52APP()?"加班":"加群");
		number = ((EditText) findViewById(R.id.number));
		number.setHint(FuncUtil.isB52APP()?"输入班号":"输入群号");
		setProhibitEmoji(number);
		((TextView)findView(R.id.jointip)).setText(FuncUtil.isB52APP()?"请向欲加入班的助教获取班号":"请向欲加入群的管理员获取群号");
		
		joinIn =  (Button) findView(R.id.joinIn);		
		mSetTeamBtn = (Button) findViewById(R.id.setteam);
		mSetTeamBtn.setText(FuncUtil.isB52APP()?"整理班":"整理群");
		((Button) findViewById(R.id.createteam)).setText(FuncUtil.isB52APP()?"创建班":"创建群");
		mHideTeamBtn = (Button) findView(R.id.hideteam);
		mHideTeamBtn.setText(FuncUtil.isB52APP()?"隐藏班":"隐藏群");
		// The result of HideTeamActivity comes back through the REQUESTCODE_HIDETEAM branch of
		// onActivityResult.
		mHideTeamBtn.setOnClickListener(arg0 -> {
			Intent intent = new Intent(getContext(), HideTeamActivity.class);
			startActivityForResult(intent, Constants.REQUESTCODE_HIDETEAM);
		});
		//只有班群数超过指定数量才显示设置班群按钮
		setBtnVisible();
	}

	/**
	 * Only ever sets buttons VISIBLE, so any button that no condition matches keeps whatever
	 * visibility the layout gave it. A null response or a missing "teams" list leaves all three
	 * buttons untouched.
	 */
	private void setBtnVisible(){
		Button btnCreateTeam = (Button)findViewById(R.id.createteam);
		//获取用户已加入的班群列表.
		JSON jsonData = MiniOAAPI.GetOwnTeamList(this,true);
		if(null == jsonData){
			return;
		}
		List<JSON> list = jsonData.getList("teams");
		if(null == list){
			return;
		}
		//如果班群数>5,显示班群设置按钮.
		if(list.size() > 5){
			mSetTeamBtn.setVisibility(View.VISIBLE);
		}
		if(FuncUtil.isB52APP()){
			//用户为管理员时只有当班为VIP时用户才能创建班.
			for(JSON json : list) {
				int teamState = json.getInt("cfg_vipteam");
				int role = json.getInt("role");
				if(teamState == 5 && role > 2){
					btnCreateTeam.setVisibility(View.VISIBLE);
					break;
				}
			}
		}else{
			btnCreateTeam.setVisibility(View.VISIBLE);
		}

		//用户是否有隐藏班群
		for(JSON json : list) {
			int role = json.getInt("role");
			if(role == 4){
				mHideTeamBtn.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	public void OnJoinTeam(View v)
	{
		
		String number_str = this.number.getText().toString().trim();

		// Only the trimmed length is checked, and no digit check is done: "12345" passes, while
		// "1234" or an 11-character entry shows the error toast.
		if(number_str.length()>=5 && number_str.length()<=10){

		  	InputMethodManager imm = (InputMethodManager) number.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					           
			imm.hideSoftInputFromWindow(number.getWindowToken(),0);

			// The task receives the EditText itself rather than number_str.
			new AsyncTaskGetTeamInfo(this, this.number).execute();
			
			
		}else{
			UIHelper.ToastMessage(this, FuncUtil.isB52APP()?"班号错误":"群号错误");
		}
	}
	

	public void OnCreateTeam(View v)
	{
		Intent intent = new Intent(this, CreateGroupActivity.class);
		startActivityForResult(intent, Constants.REQUESTCODE_FOR_CREATE_GROUP);
	}
	
	public void OnSetTeams(View v)
	{
		Intent intent = new Intent(this, SetTeamUsuallyActivity.class);
		startActivityForResult(intent, Constants.REQUESTCODE_FOR_SET_TEAM_USUALLY_ACTIVY);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every branch below reads data, and only after a RESULT_OK; request codes are matched by
		// separate ifs.
		if (resultCode != RESULT_OK) return;
		
		// A newly created team is not returned at once. Its name, id, mid and tid go to
		// ShareTeamNumberActivity, and only that screen's result, in the next branch, calls
		// exitSuc.
		if(requestCode == Constants.REQUESTCODE_FOR_CREATE_GROUP)
		{
			String name = data.getStringExtra("name");
			int number = data.getIntExtra("id", 0);

			int mid = data.getIntExtra("mid", 0);
			int tid = data.getIntExtra("tid", 0);

			Intent intent = new Intent(this, ShareTeamNumberActivity.class);
			intent.putExtra("name", name);
			intent.putExtra("number", number);
			intent.putExtra("mid", mid);
			intent.putExtra("tid", tid);
			startActivityForResult(intent, Constants.REQUESTCODE_FOR_GROUP_SHARE);
		}
		if(requestCode == Constants.REQUESTCODE_FOR_GROUP_SHARE)
		{
			int mid = data.getIntExtra("mid", 0);
			int tid = data.getIntExtra("tid", 0);

			exitSuc(mid, tid);
		}
		
		if(requestCode == Constants.REQUESTCODE_FOR_GROUP_JOIN_APPLY)
		{
			int mid = data.getIntExtra("mid", 0);
			int tid = data.getIntExtra("tid", 0);
			
			// If mid or tid is 0 or missing, the screen closes without setting a result, unlike
			// the other branches.
			if(mid<=0 || tid<=0)
			{
				finish();
			}
			else{
				exitSuc(mid, tid);
			}
		}
		
		// This source and the next one supply only tid, so mid is sent back as 0.
		if(requestCode == Constants.REQUESTCODE_FOR_CHOOSE_EXPERIENCE_TEAM_ACTIVY)
		{
			int tid = data.getIntExtra("tid", 0);
			int mid = 0;

			exitSuc(mid,tid);
		}
		//应用于B52-从班群列表中选择
		if(requestCode==Constants.REQUESTCODE_FOR_CLIENT_TEAM_LIST)
		{
			int tid = data.getIntExtra("tid", 0);
			int mid = 0;

			exitSuc(mid,tid);
		}

		//从设置隐藏班得到
		if(requestCode == Constants.REQUESTCODE_HIDETEAM){
			int tid = data.getIntExtra("tid", 0);
			int mid = data.getIntExtra("mid",0);
			exitSuc(mid,tid);
		}
	}
	
	/**
	 * Copies the first two params into mid and tid, then publishProgress hands control to
	 * onProgressUpdate, which runs exitSuc. With fewer than two params both stay -1 and nothing
	 * happens.
	 */
	class AsyncTaskExt extends AsyncTask<Integer, Integer, String>
	{
		private int mid = -1;
		private int tid = -1;
		
		@Override
		protected String doInBackground(Integer... params) {
			
			if(params.length>=2)
			{
				mid = params[0];
				tid = params[1];
			}
			
			publishProgress();
			
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			
			if(mid!=-1 && tid!=-1)
				exitSuc(mid,tid);
		}
	}
	/**
	 * Shared success exit: mid and tid go back as extras with RESULT_OK, and the overridden finish
	 * below also hides the keyboard.
	 */
	protected void exitSuc(int mid,int tid)
	{
		Intent i = new Intent();
		
		i.putExtra("mid", mid);
		i.putExtra("tid", tid);
		setResult(RESULT_OK, i);
		
		finish();
	}

	
	@Override
	public void finish() {
		// Uses the number field's window token, so iniView must have run before finish is called.
		InputMethodManager imm = (InputMethodManager) number.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        
		imm.hideSoftInputFromWindow(number.getWindowToken(),0);
		
		super.finish();
	}
	
	protected int getMainViewRes()
    {
		return R.layout.activity_jointeam;
	}
	
}
