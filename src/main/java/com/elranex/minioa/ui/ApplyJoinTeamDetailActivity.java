/*
 * Shows one join-team application (avatar, name, birthday, entry date, message and a state line)
 * and lets the viewer ignore, agree to or reject it, reporting the outcome to the caller through
 * setResult in finish(). The record comes either from a serialized "info" extra (iniData) or, when
 * the "tid" and "uid" extras are both nonzero, from a server fetch run on a worker thread and
 * posted back through a Handler. Each server call shows a progress popup kept in the shared
 * popupWindow field, and the matching handler dismisses it. finish() always returns "handle",
 * "tid" and "pos"; "tid" is nonzero only when the loaded record's status is agreed.
 */
package com.elranex.minioa.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.XCRoundRectImageView;

import java.util.Date;
import java.util.List;

public class ApplyJoinTeamDetailActivity extends BaseActivity{
	private  XCRoundRectImageView userImage;
	private  TextView userName;
	private  TextView userEntry;
	private  TextView userBirthday;
	private  TextView messageTV;
	private  Button unagreeApplyBtn;
	private  Button agreeApplyBtn;
	private  TextView title;
	private  TextView stateTV;
	private TextView ignoreApplyTV;
	/**
	 * The application record on screen; stays null until iniData or the fetch handler sets it, and
	 * the agree/reject and name-update calls read its "_id" from here.
	 */
	private JSON applyInfo;
	private ImageLoader imageLoder;
    private DisplayImageOptions options;
    /**
     * Shared by every server call here: each call shows a popup, and each handler dismisses it and
     * sets this back to null.
     */
    private PopupWindow popupWindow;
    
    /**
     * Set to the current team by iniData or to the "tid" extra by the fetch handler; finish()
     * returns it only for an agreed application.
     */
    private int teamId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyjointeamdetail);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		// Views must exist before iniData, because updateData writes into them; loadData runs last
		// so a fetched record replaces the one from the extra.
		iniView();
		iniData();
	    loadData();
	}
	
	private void iniView()
	{
		imageLoder = UIHelper.getImageLoader(this);
		options =UIHelper.getUserLogoOption();
		title=(TextView)findViewById(R.id.view_head_title);
		title.setText("加"+FuncUtil.getTeamTypeString(getContext())+"申请");
		
		ignoreApplyTV=(TextView)findViewById(R.id.view_head_btn);
		ignoreApplyTV.setText("忽略");
		// Ignore, agree and reject all go through ApplyOnClickLister, which differs only in the
		// action code sent to the server.
		ignoreApplyTV.setOnClickListener(new ApplyOnClickLister(Constants.APPLY_JOIN_TEAM_IGNORE));
		
		userImage=(XCRoundRectImageView)findViewById(R.id.userface);
		userName=(TextView)findViewById(R.id.username);
		userBirthday=(TextView)findViewById(R.id.birthday);
		userEntry=(TextView)findViewById(R.id.entry);
		messageTV=(TextView)findViewById(R.id.message);
		unagreeApplyBtn=(Button)findViewById(R.id.unagreeapply);
		agreeApplyBtn=(Button)findViewById(R.id.agreeapply);
		agreeApplyBtn.setOnClickListener(new ApplyOnClickLister(Constants.APPLY_JOIN_TEAM_AGREE));
		unagreeApplyBtn.setOnClickListener(new ApplyOnClickLister(Constants.APPLY_JOIN_TEAM_UNAGREE));
		
		stateTV=(TextView)findViewById(R.id.state);	
	}
	
	private void loadData()
	{
		final int tid= getIntent().getIntExtra("tid", 0);
		final int uid= getIntent().getIntExtra("uid", 0);
		final int sid= getIntent().getIntExtra("sid", 0);
		
		// Without both ids nothing is fetched, and the screen keeps whatever iniData filled in.
		if (tid ==0 ||uid ==0)
		{
			return;
		}
		
		// In fetched mode the agree and reject buttons are hidden, so only the header ignore
		// action remains.
		agreeApplyBtn.setVisibility(View.GONE);
		unagreeApplyBtn.setVisibility(View.GONE);
		
		final Handler myHandle =new Handler()
		{
			public void handleMessage(Message msg)
			{
				// The popup is cleared first so that every outcome below, including failures,
				// removes it.
				if (popupWindow!=null)
				{
					popupWindow.dismiss();
					popupWindow=null;
				}
				JSON result =(JSON)msg.obj;
				if (result == null)
				{
					UIHelper.ToastMessage(ApplyJoinTeamDetailActivity.this, "加载失败");
					return;
				}
				
				List<JSON> list= result.getList("list");
				// A reply with no "list" or an empty list counts as a failed load, just like a
				// null reply.
				if (list == null ||list.size()==0)
				{
					UIHelper.ToastMessage(ApplyJoinTeamDetailActivity.this, "加载失败");
					return;
				}
				
				applyInfo=list.get(0);
				updateData();
				 
				// A missing status reads as 0 and matches none of the branches, so the state line
				// stays as it was.
				int status= applyInfo.getInt("status",0);
				if (status == Constants.APPLY_JOIN_TEAM_WAIT)
				{
					setWaitSateOnView();
				}
				else if (status ==Constants.APPLY_JOIN_TEAM_UNAGREE)
				{
					stateTV.setText("管理员已经拒绝了你的申请");
					stateTV.setVisibility(View.VISIBLE);
				}
				else if (status ==Constants.APPLY_JOIN_TEAM_AGREE)
				{
					stateTV.setText("管理员已经同意了你的申请");
					stateTV.setVisibility(View.VISIBLE);	
				}
				teamId = tid;
				// An agreed application closes the screen at once, and since teamId was just set,
				// finish() returns this tid.
				if (status ==Constants.APPLY_JOIN_TEAM_AGREE)
				{
					finish();
				}
				
			}
		};

		// The popup is shown 700 ms later from a runnable posted on the view. The network call
		// then runs on a new thread, and its reply reaches the main thread through myHandle.
		unagreeApplyBtn.postDelayed(new Runnable() {

					@Override
					public void run() {
						popupWindow = UIHelper.ShowProssBarPop(
								ApplyJoinTeamDetailActivity.this, title,
								"正在加载数据...");

						new Thread(new Runnable() {

							@Override
							public void run() {
								JSON result = MiniOAAPI.getJoinApplyInfo( uid,tid, sid);
								Message msg = myHandle.obtainMessage();
								msg.obj = result;
								msg.sendToTarget();
							}
						}).start();
					}
				}, 700);
	}
	
	private void setWaitSateOnView()
	{
		Date applyDate= DateUtil.formatUtcDate(applyInfo.getString("applydate"));
		
		// A positive day count, e.g. 3, gives the text with "3 days submitted"; a count of 0 or
		// less shows only the waiting message.
		int ts=DateUtil.differenceDates(new Date(), applyDate);
		String str="";
		if (ts> 0)
		{
			str="已提交"+ts+"天，正在等待管理员审核";
		}
		else
		{
			str="正在等待管理员审核";
		}
		stateTV.setText(str);
		stateTV.setVisibility(View.VISIBLE);
		
		//是否为自己申请加入团队
		int uid=applyInfo.getInt("applyuserid");
		// Only the applicant may edit the name, so anyone else gets no arrow and no click handler.
		if (uid !=getUsersInfoUtil().getUserInfo().uid)
		{
			return;
		}
				 
		Drawable rightDrawable= getResources().getDrawable(R.drawable.arrow_left);
		userName.setCompoundDrawablesWithIntrinsicBounds(null,null,rightDrawable,null);
		userName.setClickable(true);
		userName.setOnClickListener(editTrueNameOnClickListener);
		
	}
	
	private View.OnClickListener editTrueNameOnClickListener=new View.OnClickListener()
	{		 
		@Override
		public void onClick(View arg0) {
			// The input dialog opens prefilled with the current trueName, and the trimmed entry is
			// sent to the server on confirm.
			StringUtils.inputText(ApplyJoinTeamDetailActivity.this, "姓名", "请输入你的姓名", trueName, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					AlertDialog adlog = (AlertDialog)dialog;
					EditText textType = (EditText) adlog.findViewById(R.string.input_text_id);
					String strtext = textType.getText().toString().trim();
					updateMyTrueName(strtext);
				}
			});			
		}
	};
	
	/**
	 * Mirrors the name on screen; updateData sets it, and it changes again only after a successful
	 * update.
	 */
	private String trueName="";
	private void updateMyTrueName(final String tname)
	{
		popupWindow = UIHelper.ShowProssBarPop(this, title, "正在更新...");
		
		final Handler myHandle = new Handler() {

			public void handleMessage(Message msg) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}

				JSON result = (JSON) msg.obj;
				if (result == null) {
					UIHelper.ToastMessage(ApplyJoinTeamDetailActivity.this, "更新失败");
					return;
				}

				String error = result.getString("error");
				// Success means the reply carries an empty or missing "error"; only then are the
				// label and trueName changed.
				if (StringUtils.IsNullOrEmpty(error)) {
					UIHelper.ToastMessage(ApplyJoinTeamDetailActivity.this, "更新成功");
					userName.setText("姓  名："+tname);
					trueName=tname;
				} else {
					UIHelper.ToastMessage(ApplyJoinTeamDetailActivity.this, "更新失败");			
				}
			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				// The update is keyed by the application's "_id" and sends only the new name.
				JSON result = MiniOAAPI.updateApplyInfo(applyInfo.getInt("_id"), tname);
				Message msg = myHandle.obtainMessage();
				msg.obj = result;
				msg.sendToTarget();
			}
		}).start();
	}
	
	private void iniData()
	{
		String jsonApplyInfo = getIntent().getStringExtra("info");
		if (StringUtils.IsNullOrEmpty(jsonApplyInfo))
		{
			return;
		}
		
		teamId = getUsersInfoUtil().getTeam().tid;
		applyInfo = Serializer.DeserializeObject(jsonApplyInfo);
		updateData();
	}
	
	private void updateData()
	{
		String avatar =applyInfo.getString("avatar");
		imageLoder.displayImage(avatar,userImage,options);
		trueName= applyInfo.getString("applytruename");
		userName.setText("姓  名："+ trueName);
		
		String birthday=applyInfo.getString("birthday");
		if (StringUtils.IsNullOrEmpty(birthday))
		{
			userBirthday.setVisibility(View.GONE);
		}
		else
		{
			userBirthday.setVisibility(View.VISIBLE);
			Date bd=DateUtil.formatUtcDate(birthday);
			String strBirthday=DateUtil.toShortDateString(bd);
			// Drops the first five characters of the short date string, so a year-first form such
			// as 1990-05-17 would show as 05-17.
			userBirthday.setText("生  日："+strBirthday.substring(5));
		}
		
		 
		String recruitDate=applyInfo.getString("recruitdate");
		if (StringUtils.IsNullOrEmpty(recruitDate))
		{
			userEntry.setVisibility(View.GONE);
		}
		else
		{ 
			userEntry.setVisibility(View.VISIBLE);
			Date ld=DateUtil.formatUtcDate(recruitDate);
			userEntry.setText("入  职："+DateUtil.toShortDateString(ld));
		}
		
		String msg=applyInfo.getString("msg");
		// The message view is hidden when empty, but its text is still set either way.
		messageTV.setVisibility(StringUtils.IsNullOrEmpty(msg)? View.GONE:View.VISIBLE);
		messageTV.setText(msg);
	}
	
	private class ApplyOnClickLister implements View.OnClickListener
	{
		
		/**
		 * t is one of the Constants action codes (ignore, agree or unagree), kept for the click.
		 */
		public ApplyOnClickLister(int t){
			type=t;
		}
		int type=0;
		
		@Override
		public void onClick(View arg0) {
			 agreeApplyJoinTeam(type);
		}
	}
	
	/**
	 * Handles all three action types, not only agree; type goes to the server unchanged.
	 */
	private void agreeApplyJoinTeam(final int type)
	{
		popupWindow = UIHelper.ShowProssBarPop(this, unagreeApplyBtn, "正在处理...");
		
		final Handler myHandler = new Handler() {

			public void handleMessage(Message msg) {
				if (popupWindow != null) {
					popupWindow.dismiss();
					popupWindow = null;
				}

				JSON result = (JSON) msg.obj;
				if (result == null) {
					UIHelper.ToastMessage(ApplyJoinTeamDetailActivity.this, "操作失败");
					return;
				}

				String err = result.getString("error");
				// A non-empty error is shown with the server's text appended, and the screen stays
				// open.
				if (!StringUtils.IsNullOrEmpty(err)) {
					UIHelper.ToastMessage(ApplyJoinTeamDetailActivity.this, "操作失败:"
							+ err);
					return;
				} else {

					UIHelper.ToastMessage(ApplyJoinTeamDetailActivity.this, "操作成功");
					unagreeApplyBtn.setEnabled(false);
					agreeApplyBtn.setEnabled(false);
					// Records which action succeeded so finish() can return it as "handle".
					handleApply= type;
					finish();
				}

			}
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				int id=applyInfo.getInt("_id");
				// Sends the current user's uid, the application "_id" and the action code.
				JSON result = MiniOAAPI.HandleApplyJoin(getUsersInfoUtil().getUserInfo().uid, id, type );
				Message msg = myHandler.obtainMessage();
				msg.obj = result;
				msg.sendToTarget();
			}
		}).start();
	}
	
	/**
	 * -1 means no action completed; otherwise it holds the successful action code.
	 */
	private int handleApply=-1;
	@Override
	public void finish() {
		
		// Example: a loaded status of agreed with teamId 12 returns tid 12; a pending record, or a
		// null applyInfo, returns 0. The status comes from the loaded record and is not changed by
		// a local agree.
		int t = applyInfo != null && applyInfo.getInt("status",0) ==Constants.APPLY_JOIN_TEAM_AGREE? teamId:0;
		Intent i = new Intent();
		i.putExtra("handle", handleApply);	//处理方式
		i.putExtra("tid", t);
		// Returns the caller's "pos" extra unchanged (-1 if absent) so it can find the list row.
		i.putExtra("pos", getIntent().getIntExtra("pos",-1 ));
		this.setResult(RESULT_OK, i);
		super.finish();
	}
}
