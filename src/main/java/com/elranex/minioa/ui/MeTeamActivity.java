/*
 * Shows and edits the user's member card inside the current team. AsyncTaskMember fetches the
 * member, the check-in count and the team settings off the main thread, then addView fills two
 * containers with rows. Team type and the viewer's role decide which rows appear. Tapping a row
 * opens an input dialog, a date picker or another activity. Edits update the row at once and are
 * saved through MeTeamSetModel, AsyncTaskDB or an HTTP pool task, and child activity results
 * return through onActivityResult by request code. initData must run before initView, because the
 * rows read the calendar fields it sets.
 */
package com.elranex.minioa.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.entity.ListData;
import com.elranex.minioa.entity.LoginUser;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.SignIn;
import com.elranex.minioa.mvc.model.MeTeamSetModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.b52.B52EditLifeLevelActivity;
import com.elranex.minioa.ui.bumen.ChooseBuMenActivity;
import com.elranex.minioa.ui.bumen.EditBuMenActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Custom.CDatePickerDialog;
import com.elranex.minioa.widget.SwitchView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeTeamActivity extends PeopleInfoBaseActivity
{
	/**
	 * Read from the "mid" intent extra, defaulting to 0, and used only as the member id passed to
	 * GetMemberInfo.
	 */
	private int mid = 0;
	private LinearLayout linearLayoutXinming, linearLayoutPhone,
			linearLayoutMail, teamBuMenLinearLayout, linearLayoutTel,
			linearLayoutQiandao, linearLayoutRuzhi,mGroupView,myLifeLevelLayout;

	private LayoutInflater mInflater;
	/**
	 * Field initializers run when the activity object is constructed, so this value is taken
	 * before onCreate runs.
	 */
	private LoginUser loginUser = getUsersInfoUtil().getLoginUser();
	private String file_str = FileUtil.GetStorageDir();
	private File mars_file = new File(file_str + "/weiguan/camera/");
	private boolean avastarChanged = false;

	private NetUtil netUtil = new NetUtil();

	private ProgressDialog progressDialog;

	private MeTeamSetModel mModel;
	Intent intentReturn;
	private LinearLayout container;
	private LinearLayout container2;
	private ProgressBar mProgressBar;
	private Context mContext;
	String from;
	private LinearLayout myAddressLinerlayout;
	private LinearLayout remarkLinerLayout;
	/**
	 * Set to true by AsyncTaskMember on a null result or an exception, and never reset, so
	 * onProgressUpdate shows a toast instead of building rows.
	 */
	private boolean isNoNetwork = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}
	
	/**
	 * Seeds the entry-date picker defaults with the current year and month and a fixed day of 5.
	 * The picker falls back to these when the member has no recruitdate.
	 */
	private void initData(){
		// Paired with the unregister call in onDestroy, so the activity stops receiving bus events
		// once it is destroyed.
		EventBus.getDefault().register(this);
		mModel =new MeTeamSetModel(this);
		mContext = this;
		intentReturn = new Intent();
		Intent intent = getIntent();
		mid = intent.getIntExtra("mid", 0);
		from = intent.getStringExtra("from");
		dateNow = new Date();
		cal = Calendar.getInstance();
		cal.setTime(dateNow);
		year = cal.get(Calendar.YEAR);
		
		month = cal.get(Calendar.MONTH);
		
		date = 5;
	}

	/**
	 * Handled on the main thread. Only the "ACTIOIN_EDIT_ADDRESS" action is used; its String
	 * payload is written to both the shown member and the cached current member before the row is
	 * refreshed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMainBusMessageEvent(BusMessage message)
	{
		String action = message.action;

		if (action.equals("ACTIOIN_EDIT_ADDRESS"))
		{
			String address = (String) message.data;
			memberinfo.address = address;
			getUsersInfoUtil().getMember().address = address;
			setMyAddress(address);
		}
	}

	@Override
	protected void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * The layout and header are set up synchronously, but no rows exist until AsyncTaskMember
	 * publishes progress.
	 */
	private void initView(){
		mInflater = LayoutInflater.from(this);

		setContentView(R.layout.activity_team_me);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		mProgressBar = (ProgressBar)findView(R.id.view_head_progressbar);
		container = (LinearLayout)findViewById(R.id.container);
		container2 = (LinearLayout)findViewById(R.id.container2);
		
		((TextView) findViewById(R.id.view_head_title)).setText(getUsersInfoUtil().getTeam().teamname+"-群名片");
		
		addGestureExit();
		AsyncTaskMember asyncTaskMember = new AsyncTaskMember();
		asyncTaskMember.execute();
	}
	

	@Override
	protected void setRemark(String remark) {
		if(remark == null) return;
		TextView itemTitle = (TextView) remarkLinerLayout.findViewById(R.id.item_title);
		itemTitle.setText(getRemarkKey() + remark);
	}
	/**
	 * Skipped entirely when cfg_vipteam is 4. In enterprise teams the row is added only for
	 * admins, meaning role above 2 or departmentrole above 0 in the same did as the shown member.
	 * For example, role 2 with departmentrole 1 qualifies only when the two did values match.
	 * Non-enterprise teams always get the row.
	 */
	private void addRemarkView() {


		if(getUsersInfoUtil().getTeam().cfg_vipteam == 4)
		{
			return ;
		}
		int currentUserRole = getUsersInfoUtil().getMember().role;
		int departmentRole = getUsersInfoUtil().getMember().departmentrole;
		String currentDid = getUsersInfoUtil().getMember().did;
		String memberDid = memberinfo.did;

		boolean isAdmin = currentUserRole>2 || (departmentRole>0&&currentDid.equals(memberDid));
		boolean isEnterpriseTeam  = FuncUtil.isEnterpriseTeamOfCurrentTeam();
		boolean enabled = false;
		if(isEnterpriseTeam)
		{
			enabled = isAdmin;
		}
		else {
			enabled = true;
		}
		// enabled can only be false when isEnterpriseTeam is true, so this returns exactly for
		// enterprise non-admins.
		if(!enabled&&isEnterpriseTeam) return;

		remarkLinerLayout = createItemView(
				getRemarkKey(), R.drawable.job,
				new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						boolean isEnterpriseTeam = FuncUtil.isEnterpriseTeamOfCurrentTeam();
						// The prompt label is chosen at click time from the team type, not when
						// the row is built.
						String type1 = isEnterpriseTeam?"岗位":"备注";

						StringUtils.inputText(MeTeamActivity.this, "请输入您的"+type1, "", memberinfo.remark, new OnClickListenerSignName());
					}
				});
		container.addView(remarkLinerLayout);

		setRemark(memberinfo.remark);
	}



	private void addNameView(){
		linearLayoutXinming = createItemView(NAME,
				R.drawable.user_name,
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// The connection is checked on each click, so going offline after loading
						// gives a toast instead of the name dialog.
						if (!netUtil.isConnect(MeTeamActivity.this))
						{
							Toast.makeText(MeTeamActivity.this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
						}
						else
						{
							StringUtils.inputText(MeTeamActivity.this, "设置我在本群的名字", "", memberinfo.truename, new OnClickListenerTrueName());
						}
					}
				});
		container.addView(linearLayoutXinming);
		setName(memberinfo.truename);
	}
	
	/**
	 * Reads the department list from the local database for the current member and team. The row
	 * appears for LuLake teams, or for enterprise teams when the current role is 3 or more and the
	 * list is non-empty. The starting title comes from getBuMenName.
	 */
	private void addBuMenView()
	{
		JSONArray array = DbHelper.getDepListJosn(mContext, getUsersInfoUtil().getMember().mid, getUsersInfoUtil().getTeam().tid);

		boolean isEnterpriseTeamAdmin = getUsersInfoUtil().getMember().role>=3;
		boolean hasDepartments =(array!=null&&array.size()>0);
		boolean canEditDepartment = (FuncUtil.isEnterpriseTeamOfCurrentTeam()&&isEnterpriseTeamAdmin&&hasDepartments)||FuncUtil.isLuLakeTeamOfCurrentTeam();
		if(!canEditDepartment){
			return;
		}
		teamBuMenLinearLayout = createItemView(FuncUtil.isLuLakeTeamOfCurrentTeam()?GROUP:BUMEN,
				R.drawable.icon_bumen,
				new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						Intent intent = new Intent(MeTeamActivity.this,
								ChooseBuMenActivity.class);
						// The result comes back through onActivityResult, which updates the title
						// only when IsNeedRefresh is true.
						startActivityForResult(intent, BUMEN_REQUEST_CODE);
					}
				});

		container.addView(teamBuMenLinearLayout);
		String buMenName = getBuMenName(array);
		setBumen(buMenName);
	}

	private void addGroupView() {
		if(!FuncUtil.isLuLakeTeamOfCurrentTeam()) return;
		mGroupView = createItemView(
				"社　群：", R.drawable.highclass,
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(MeTeamActivity.this,
								ChooseBuMenActivity.class);
						intent.putExtra("category", EditBuMenActivity.GROUP);
						startActivityForResult(intent, GROUP_REQUEST_CODE);
					}
				});
		container.addView(mGroupView);

		setGroupName(memberinfo.groupname);
	}
	/**
	 * 本群名字
	 * @param name
	 */
	private void setName(String name){
		setItemTitleText(linearLayoutXinming,NAME+name);
	}
	/**
	 * 部门名称
	 * @param buMenName
	 */
	private void setBumen(String buMenName){
		// Reached only after this row exists, because the department chooser is launched from it.
		if(buMenName == null) return;

		boolean isLulakeTeam = FuncUtil.isLuLakeTeamOfCurrentTeam();

		TextView itemTitle = (TextView) teamBuMenLinearLayout.findViewById(R.id.item_title);
		itemTitle.setText((isLulakeTeam?GROUP:BUMEN)+ buMenName);
	}

	/**
	 * 社群
	 * @param name
	 */
	private void setGroupName(String name) {
		if(mGroupView == null) return;
		setItemTitleText(mGroupView,"社　群："+name);
	}


	private void setMyAddress(String address){
		setItemTitleText(myAddressLinerlayout,"地    址："+ FuncUtil.parseAddress(address));
	}
	private void addPhoneView(){
		linearLayoutPhone = createItemView(PHONE,R.drawable.phone,new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// OnDialogClickListener is tagged with PHONE so its shared click handler knows
				// which field and key to use.
				StringUtils.inputText(MeTeamActivity.this, "手机", "",memberinfo.mobile,3, new OnDialogClickListener(PHONE));
			}
		});
		// The title is set before the row is added; both orders work because the row is already
		// inflated by createItemView.
		setPhone(memberinfo.mobile);
		container.addView(linearLayoutPhone);
	}
	private void setPhone(String phone) {
		if(phone == null) return;
		TextView itemTitle = (TextView) linearLayoutPhone.findViewById(R.id.item_title);
		itemTitle.setText(PHONE+phone);
	}
	private void addTelView(){
		linearLayoutTel = createItemView(TEL,R.drawable.user_pasw,new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StringUtils.inputText(MeTeamActivity.this, "电话", "", memberinfo.tel, 3, new OnDialogClickListener(TEL));

			}
		});
		setTel(memberinfo.tel);
		container.addView(linearLayoutTel);
	}

	private void setTel(String tel) {
		if(tel == null) return;
		TextView itemTitle = (TextView) linearLayoutTel.findViewById(R.id.item_title);
		itemTitle.setText(TEL+tel);
	}
	private void addMailView(){
		linearLayoutMail = createItemView(MAIL,R.drawable.user_pasw,new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StringUtils.inputText(MeTeamActivity.this, "邮箱", "", memberinfo.mail, 32,new OnDialogClickListener(MAIL));
			}
		});
		setMail(memberinfo.mail);
		container.addView(linearLayoutMail);
	}
	private void setMail(String mail) {
		if(mail == null) return;
		TextView itemTitle = (TextView) linearLayoutMail.findViewById(R.id.item_title);
		itemTitle.setText(MAIL+mail);
	}


	/**
	 * Shown only in enterprise teams when the current member's role is 3 or more. On click, an
	 * existing recruitdate overrides the picker defaults. onDateSet's own parameters shadow the
	 * year, month and date fields, so a pick never changes those defaults.
	 */
	private void addRuZhiView() {
		if(!FuncUtil.isEnterpriseTeamOfCurrentTeam())
		{
			return;
		}
		if(getUsersInfoUtil().getMember().role<3){
			return ;
		}
		linearLayoutRuzhi = createItemView(RUZHI,R.drawable.user_entry,new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(memberinfo.recruitdate!=null){
					cal.setTime(memberinfo.recruitdate);
					year=cal.get(Calendar.YEAR);

					month=cal.get(Calendar.MONTH);

					date=cal.get(Calendar.DATE);
				}
				
				DatePickerDialog.OnDateSetListener listener =
				new DatePickerDialog.OnDateSetListener(){
					public void onDateSet(DatePicker view,int year,int month,int dayOfMonth){
						// DatePicker months are zero-based, so month 2 and day 9 become "-3-9",
						// with no zero padding.
						String recruitdate = year+"-"+(month+1)+"-"+dayOfMonth;
						String[] params = new String[3];
						params[0] = UPDATE_KEY_RUZHI;
						params[1] = recruitdate;
						params[2] = 1+"";
						
						// The row shows the new date before AsyncTaskDB saves it in the
						// background.
						setRuzhi(recruitdate);
						
						new AsyncTaskDB().execute(params);
					}
				};	
				
				new CDatePickerDialog(MeTeamActivity.this, listener, year, month, date).show();
			}
		});
		container.addView(linearLayoutRuzhi);
		String ruzhi = DateUtil.toShortDateString(memberinfo.recruitdate);
		setRuzhi(ruzhi);

	}
	/**
	 * Initialized in initData and overwritten from recruitdate on each entry-date click.
	 */
	Date dateNow=null;
	Calendar cal=null;
	int year,month,date;

	/**
	 * Added only when cfg_vipteam is 1 and the count fetched by AsyncTaskMember is above 0. The
	 * click uses THREAD_POOL_EXECUTOR so the lookup does not queue behind other tasks on
	 * AsyncTask's default serial executor.
	 */
	private void addQianDaoView(){
		if(getUsersInfoUtil().getTeam().cfg_vipteam==1&&CheckCount>0)
		{
			linearLayoutQiandao = createItemView(QIANDAO,R.drawable.user_log, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				    AsyncTaskGetLocal asyncTaskGetLocal = new AsyncTaskGetLocal();
                    asyncTaskGetLocal.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
			container.addView(linearLayoutQiandao);
			setQianDao(CheckCount);
		}
	}
	private void setQianDao(int count) {
		TextView itemTitle = (TextView) linearLayoutQiandao.findViewById(R.id.item_title);
		itemTitle.setText(QIANDAO + CheckCount + "次");

	}
	/**
	 * Written on the background thread in AsyncTaskMember and read on the main thread after
	 * publishProgress.
	 */
	private int CheckCount = 0;
	private void setRuzhi(String data) {
		if(data == null) return ;
		TextView itemTitle = (TextView) linearLayoutRuzhi.findViewById(R.id.item_title);
		itemTitle.setText(RUZHI + data);
	}

	/**
	 * Filled by AsyncTaskMember. While it is null the notification switch row is not added.
	 */
	private JSON mTeamJsonData = null;
	private int notifyMessage = 0;
	private void addMessageNotifyView() {

		if(mTeamJsonData !=null)
		{
			// A notify value of 1 shows the switch on. notifyMessage then holds the last state the
			// server accepted.
			notifyMessage = mTeamJsonData.getInt("notify");
			LinearLayout messageNotifyLinearLayout = createSwitchItemView(MESSAGENOTIFY,notifyMessage==1,
					notifyMessageChangeListener);
			container2.addView(messageNotifyLinearLayout);
		}
	}

	/**
	 * Events whose state equals notifyMessage are ignored, so no request is sent for them. For
	 * example, with notifyMessage at 1, turning the switch off sends "0". notifyMessage becomes 0
	 * only in updateMemberInfo's success callback.
	 */
	private SwitchView.OnSwitchChangeListener notifyMessageChangeListener = new SwitchView.OnSwitchChangeListener()
	{
		@Override
		public void onSwitchChanged(boolean on)
		{
			int isOn = on?1:0;
			if(notifyMessage == isOn) return;
			updateMemberInfo(SET_KEY_NOTIFYMESSAGE,String.valueOf(isOn));
		}
	};
	/**
	 * Both containers are cleared first so a rebuild cannot duplicate rows. The department row
	 * goes right after the name for LuLake teams and after the phone for others. Each item view
	 * must contain R.id.line, because the divider of the last row in each container is hidden.
	 */
	private void addView(){
		container.removeAllViews();
		container2.removeAllViews();

		addNameView();

		if(FuncUtil.isLuLakeTeamOfCurrentTeam())
		{
			addBuMenView();
		}
		addMyAddressView();
		addMyLifeLevelView();
		addPhoneView();
		if(!FuncUtil.isLuLakeTeamOfCurrentTeam())
		{
			addBuMenView();
		}
		addRemarkView();
		addRuZhiView();
		addQianDaoView();
		addMessageNotifyView();

		if(container.getChildCount() != 0)
		{
			container.getChildAt(container.getChildCount()-1).findViewById(R.id.line).setVisibility(View.GONE);
		}
		if(container2.getChildCount() != 0)
		{
			container2.getChildAt(container2.getChildCount()-1).findViewById(R.id.line).setVisibility(View.GONE);
		}


	}
	/**
	 * Runs three calls in order: member info by mid, then the check-in count for that member's tid
	 * and uid, then team settings for the logged-in member. Rows are built from onProgressUpdate
	 * on the main thread, and onPostExecute only hides the progress bar.
	 */
	class AsyncTaskMember extends AsyncTask<Integer, Integer, String>{

		@Override
		protected String doInBackground(Integer... params) {
			try
			{
				JSON result = MiniOAAPI.GetMemberInfo(mid);

				if (result == null)
				{
					// Returns without publishing progress, so a null result shows neither rows nor
					// a toast, only the hidden progress bar.
					isNoNetwork = true;
					return null;
				}
				else
				{
					memberinfo = new Member(result);
					CheckCount = MiniOAAPI.CheckCount(memberinfo.tid,memberinfo.uid);
					// Uses the logged-in member's mid, not the mid of the member being shown.
					mTeamJsonData = MiniOAAPI.GetTeamSetting(getUsersInfoUtil().getMember().mid);
				}
			}
			catch (Exception e)
			{
				isNoNetwork = true;
				// Publishing here lets onProgressUpdate show the no-network toast on the main
				// thread.
				publishProgress();
				return null;
			}
			
			publishProgress();

			return null;
		}
		
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			if (isNoNetwork)
			{
				Toast.makeText(MeTeamActivity.this, R.string.network_not_connected, Toast.LENGTH_SHORT).show();
				return ;
			}

			addView();
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			mProgressBar.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
	class OnClickListenerYes implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialogInterfaceInstance, int arg1) {

			String[] params = new String[4];
			params[0] = UPDATE_KEY_PS;
			params[1] = "111111";
			params[2] = "0";
			params[3] = "密码已经被重置为：111111";
			new AsyncTaskDB().execute(params);

		}
	}	
	
	/**
	 * One handler serves the phone, tel and mail dialogs, reading the text from R.id.edit. A phone
	 * number that fails isPhoneNumber gives a toast and nothing is sent. Otherwise the row text
	 * changes before the server replies, so a failed update still leaves the new text shown.
	 */
	class OnDialogClickListener implements DialogInterface.OnClickListener
	{
		private String task;

		public OnDialogClickListener(String task)
		{
			this.task = task;
		}

		@Override
		public void onClick(DialogInterface dialogInterfaceInstance, int arg1)
		{
			AlertDialog dialog = (AlertDialog) dialogInterfaceInstance;
			EditText editPhone = (EditText) dialog.findViewById(R.id.edit);
			String content = editPhone.getText().toString();
			String key = "";
			if(task.equals(PHONE))
			{
				if (!FuncUtil.isPhoneNumber(content))
				{
					UIHelper.ToastMessage(MeTeamActivity.this, "请输入11位手机号码");
					return;
				}
				key = SET_KEY_PUBLICPHONE;
				setPhone(content);
			}
			else if(task.equals(TEL))
			{
				key = SET_KEY_PUBLICTEL;
				setTel(content);
			}
			else if(task.equals(MAIL))
			{
				key = SET_KEY_PUBLICMAIL;
				setMail(content);
			}
			updateMemberInfo(key,content);
		}
	}

	/**
	 * Looks up the field with R.string.input_text_id as a view id. That id must be the one
	 * StringUtils.inputText gives its EditText, or findViewById returns null.
	 */
	class OnClickListenerTrueName implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialogInterfaceInstance, int arg1)
		{
			AlertDialog dialog = (AlertDialog) dialogInterfaceInstance;
			EditText editTruename = (EditText) dialog.findViewById(R.string.input_text_id);
			String truename = editTruename.getText().toString();
			setName(truename);
			String[] params = new String[3];
			params[0] = UPDATE_KEY_NAME;
			params[1] = truename;
			params[2] = "1";
			new AsyncTaskDB().execute(params);

		}
	}
	
	/**
	 * Sends the change through MeTeamSetModel and reports start, error and success with toasts. Of
	 * the keys handled, only SET_KEY_NOTIFYMESSAGE changes local state on success.
	 */
	private void updateMemberInfo(final String key,final String value){
		mModel.updateMemberInfo(key,value, new OnOAHttpTaskListener()
        {
            @Override
            public void OnStart()
            {
				UIHelper.ToastMessage(MeTeamActivity.this, "正在处理...");
            }

            @Override
            public void OnError(OAHttpTaskParam param)
            {
				UIHelper.ToastMessage(MeTeamActivity.this, param.error);
            }

            @Override
            public void onSuccess(OAHttpTaskParam param)
            {
				if(key.equals(SET_KEY_NOTIFYMESSAGE))
				{
					// The value here is the "0" or "1" string built by the switch listener.
					notifyMessage = Integer.valueOf(value);
				}
				else if(key.equals(SET_KEY_PUBLICPHONE))
				{

				}
				else if(key.equals(SET_KEY_PUBLICTEL))
				{

				}
				else if(key.equals(SET_KEY_PUBLICMAIL))
				{

				}

				UIHelper.ToastMessage(MeTeamActivity.this, "操作成功");
            }
        });
	}

	@Override
	public void finish() {
		intentReturn.putExtra("avastarChanged", avastarChanged);
		setResult(RESULT_OK, intentReturn);
		super.finish();
	}

	private final int BUMEN_REQUEST_CODE = 1;
	private final int GROUP_REQUEST_CODE = 2;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
		{
			return;
		}
		if (requestCode == BUMEN_REQUEST_CODE) {
			if (data.getBooleanExtra("IsNeedRefresh", false)) {
				String buMenName = data.getStringExtra("BuMenName");
				setBumen(buMenName);
			}
		}
		else if(requestCode == Constants.REQUESTCODE_LIFEFLOOR)
		{
			int floor = data.getIntExtra("floor",memberinfo.b52floor);
			setMyLifeLevel(floor);
		}
		else if(requestCode == GROUP_REQUEST_CODE) {
			if (data.getBooleanExtra("IsNeedRefresh", false)) {
				String buMenName = data.getStringExtra("BuMenName");
				setGroupName(buMenName);
			}

		}
	}

	/**
	 * First finds the user's nearest check-in date in the team. It then fetches the details with
	 * that date as both start and end, and opens SignInListActivity from onProgressUpdate on the
	 * main thread. If the detail call returns null, nothing opens.
	 */
	class AsyncTaskGetLocal extends AsyncTask<Integer, Integer, String>{
	    JSON json;
	    Date nearDate;
		@Override
		protected String doInBackground(Integer... params) {

			JSON json =MiniOAAPI.CheckIn_GetCheckNear(getUsersInfoUtil().getTeam().tid,new Date(),0,getUsersInfoUtil().getUserInfo().uid);
			if(json!=null)
			{
				System.out.println(json.getJsonObject());
			}
			// The date comes from the first "statuses" entry's check_date. With no entries,
			// nearDate stays null and is passed as-is to the detail call.
			if(json!=null&&json.getList("statuses").size()>0)
			{
				ListData listData =new ListData(json, json.getList("statuses").get(0).getString("check_date"));
				nearDate = DateUtil.formatShortDate(listData.date);
			}
			json =MiniOAAPI.CheckIn_GetCheckDetail(getUsersInfoUtil().getTeam().tid, nearDate,nearDate);
			// The local json shadows the field, so this assignment is what lets onProgressUpdate
			// read the response.
			this.json=json;
			if(json == null)
			{
				return null ;
			}
			publishProgress();
			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... values){

			List<JSON> data = json.getList("list");
			if(data == null)
			{
				return;
			}
			ArrayList<SignIn> list = new ArrayList<SignIn>();
			for(int i=0;i<data.size();i++)
			{
				SignIn signIn = new SignIn(data.get(i));
				// Each entry is tagged with the shown member's uid before the list is passed on.
				signIn.userid = memberinfo.uid ;
				list.add(signIn);
			}	
			Intent intent = new Intent(MeTeamActivity.this,SignInListActivity.class);
			intent.putParcelableArrayListExtra("data", list);
			intent.putExtra("date", DateUtil.toShortDateString(nearDate));
			intent.putExtra("truename", memberinfo.truename);
			// True when the logged-in MemberID equals the shown member's mid.
			intent.putExtra("ismyself", getUsersInfoUtil().getLoginUser().MemberID==memberinfo.mid);
			intent.putExtra("uid", memberinfo.uid);
			intent.putExtra("tid", memberinfo.tid);

			startActivityForResult(intent, Constants.REQUESTCODE_FOR_SIGNINLIST);
		}
	}
	/**
	 * A linear scan that converts each element to BuMenInfoDbModel through fastjson. It returns
	 * the name whose did equals the current member's did. A null or empty array, or no match,
	 * returns "", so the row shows only its prefix.
	 */
	private String getBuMenName(JSONArray bumens){
		if (bumens == null || bumens.size() == 0)
		{
			return "";
		}
		for (int i = 0; i < bumens.size(); i++)
		{
			BuMenInfoDbModel bumen = JSONObject.parseObject(
					bumens.getJSONObject(i).toJSONString(),
					BuMenInfoDbModel.class);
			if (getUsersInfoUtil().getMember().did.equals(bumen.did))
			{
				return bumen.name;
			}
		}
		
		return "";
	}

	private void addMyAddressView() {
	}

	/**
	 * Added only when isB52_1_Grade holds for the current team. A click opens the editor with the
	 * current floor, and its result returns under REQUESTCODE_LIFEFLOOR.
	 */
	private void addMyLifeLevelView()
	{
		if(!FuncUtil.isB52_1_Grade(UIHelper.getUsersInfoUtil().getTeam().tid))
		{
			return;
		}
		myLifeLevelLayout = createItemView("我在人生六层楼："
				, R.drawable.classifymember
				, view -> showSetLifeLevelPop());
		container.addView(myLifeLevelLayout);
		setMyLifeLevel(getFloorStr(memberinfo.b52floor));
	}
	private void showSetLifeLevelPop()
	{
		Intent intent = new Intent(getContext(),B52EditLifeLevelActivity.class);
		intent.putExtra("floor",memberinfo.b52floor);
		startActivityForResult(intent,Constants.REQUESTCODE_LIFEFLOOR);
	}

	/**
	 * The int overload posts the floor to "b52/setb52floor". On success it copies the value into
	 * the user info, the cached current member and memberinfo, then updates the row through the
	 * String overload, which only changes the text.
	 */
	private void setMyLifeLevel(final int v)
	{
		new OAHttpTaskPool(){

			@Override
			public OAHttpTaskParam run() {
				RequestParams params=new RequestParams();
				params.add("floor",v);
				NetDataBaseEntity entity = MiniOAAPI.startRequest("b52/setb52floor",params,NetDataBaseEntity.class);
				return OAHttpTaskParam.get(entity);
			}

			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(getContext(),"正在设置...");
			}

			@Override
			protected void onPostExecute(Object o) {
				OAHttpTaskParam entity  = (OAHttpTaskParam)o;
				if(entity.isSuc())
				{
					UIHelper.ToastMessage(getContext(),"设置成功");
					getUsersInfoUtil().getUserInfo().b52floor=v;
					getUsersInfoUtil().getMember().b52floor=v;
					memberinfo.b52floor=v;
					setMyLifeLevel(getFloorStr(v));
				}
				else
				{
					UIHelper.ToastMessage(getContext(),entity.error);
				}
			}
		}.execPool();
	}

	private void setMyLifeLevel(String floor) {
		setItemTitleText(myLifeLevelLayout,"我在人生六层楼："+ floor);
	}

	/**
	 * Maps floors 0 to 6 to labels. Any other value, such as 7 or -1, returns "", leaving just the
	 * row prefix.
	 */
	private String getFloorStr(int floor)
	{
		String text = "";
		switch (floor)
		{
			case 0:
				text = "地下室";
				break;
			case 1:
				text = "一楼";
				break;
			case 2:
				text = "二楼";
				break;
			case 3:
				text = "三楼";
				break;
			case 4:
				text = "四楼";
				break;
			case 5:
				text = "五楼";
				break;
			case 6:
				text = "六楼";
				break;
		}
		return  text;
	}
}
