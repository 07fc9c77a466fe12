/*
 * Lets the user create a new money record or edit an existing one. An existing one arrives in the
 * intent extra "account". Otherwise a new record takes its date from the "date" extra (or today)
 * and its noteid from the "noteid" extra. The amount is typed on a custom number keyboard, the
 * type is picked in ChooseAccountTypeActivity, and the date comes from a DateTimePicker. The type
 * list is first read from a local JSON cache, then refreshed from the server, which also rewrites
 * the cache. Saving posts the fields to the server, and a successful save makes finish() return
 * the record with RESULT_OK.
 */
package com.elranex.minioa.ui.financial;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.account.AccountMoney;
import com.elranex.minioa.entity.account.AccountType;
import com.elranex.minioa.entity.account.AccountTypeData;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.NumberKeyboardUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.DateTimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditAccountActivity extends BaseActivity2{
	/**
	 * True when a record came in through the intent. It sets the title, hides the continue-adding
	 * button, skips the default-type logic and makes every successful save close the screen.
	 */
	private boolean isEdit = false;
	private AccountMoney mAccountMoney;
	private EditText mMoney;
	private TextView mType;
	
	private LinearLayout mDateLayout;
	private TextView mDateTV;
	private EditText mComment;
	private View mLoadingView;
	
	/**
	 * The list handed to the type chooser. It is replaced by the cached list and then again by the
	 * server list.
	 */
	private List<AccountType> mTypeList = new ArrayList<AccountType>();
	private NumberKeyboardUtil mKeyboard;
	private View mSaveBtn;
	/**
	 * DbHelper key under which the raw JSON of the type list is cached between visits.
	 */
	private String SAVE_TYPE_KEY = "accounttypelist";
	private LinearLayout mTypeLayout;
	/**
	 * Set by any successful save. finish() reads it to decide whether to send the record back to
	 * the caller.
	 */
	private boolean isChange = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_account);
		// iniView must run first because iniData uses mKeyboard and mSaveBtn. loadTypeList runs
		// last because it reads isEdit and mAccountMoney, which iniData sets.
		iniView();
		iniData();
		loadTypeList();
	}

	private void iniView()
	{
		assignViews();
		mLoadingView.setVisibility(View.GONE);
		mKeyboard = new NumberKeyboardUtil(EditAccountActivity.this, mMoney);
		// When the number keyboard appears, the system soft input opened from the comment field is
		// hidden so both keyboards never show at once.
		mKeyboard.setOnKeyBoardVisibleChangeListener(new NumberKeyboardUtil.OnKeyBoardVisibleChangeListener() {
			@Override
			public void OnChanged(NumberKeyboardUtil kb, int visibility) {
				if(visibility == View.VISIBLE){
					FuncUtil.hideSoftInput(mComment);
				}
			}
		});
		LinearLayout llkeypad = (LinearLayout)findView(R.id.keyboardview);
		llkeypad.addView(mKeyboard.getView(),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		setRightText2("保存");
		setRightText2ViewVisiable(View.VISIBLE);
		setOnClickRightText2Listener(new OnClickRightText2Listener() {
			@Override
			public void onClickRightText2() {
				// The toolbar save passes false, so a new record closes the screen after saving.
				// The bottom button passes true to stay and add another.
				save(false);
			}
		});
		mDateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// The number keyboard is closed before the picker opens so it does not stay over
				// the dialog.
				mKeyboard.hideKeyboard();
				chooseStartTime();
			}
		});
		mTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				mKeyboard.hideKeyboard();
				chooseType();
			}
		});
		mSaveBtn = findView(R.id.saveBtn);
		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save(true);
			}
		});
	}
	
	private void iniData()
	{
		mAccountMoney = (AccountMoney)getIntent().getSerializableExtra("account");
		String eventdate = getIntent().getStringExtra("date");
		if(mAccountMoney == null){
			setTitleText("记账");
			isEdit = false;
			mKeyboard.showKeyboard();
			mAccountMoney = new AccountMoney();
			// A typeid of 0 means no type is chosen yet. loadTypeList later replaces it with a
			// default type.
			mAccountMoney.typeid = 0;
			if(StringUtils.IsNullOrEmpty(eventdate))
			{
				mAccountMoney.eventdate = new Date();
			}
			else{
				mAccountMoney.eventdate = DateUtil.formatShortDate(eventdate);
			}
			mAccountMoney.noteid = getIntent().getIntExtra("noteid", 0);
		}
		else{
			setTitleText("编辑记账");
			isEdit = true;
			String money = StringUtils.getMoneyStr(mAccountMoney.money);
			mMoney.setText(money);
			// Places the cursor after the last digit so further keystrokes append to the amount.
			mMoney.setSelection(money.length());
			mType.setText(mAccountMoney.typename);
			mComment.setText(mAccountMoney.comment);
		}
		setAccountDate();
		
		// The continue-adding button exists only for new records.
		mSaveBtn.setVisibility(isEdit ? View.GONE : View.VISIBLE);
	}

	private void assignViews() {
		mMoney = (EditText)findViewById(R.id.mMoney);
		mType = (TextView)findViewById(R.id.mTYpe);
		mDateLayout = (LinearLayout)findViewById(R.id.mDateLayout);
		mDateTV = (TextView)findViewById(R.id.mDate);
		mComment = (EditText)findViewById(R.id.mComment);
		mLoadingView = findView(R.id.pb_loading);
		mTypeLayout = (LinearLayout)findView(R.id.mtypelayout);
	}
	
	private void setAccountDate(){
		mDateTV.setText(DateUtil.formatDate2Chinese(mAccountMoney.eventdate,false));
	}
	
	private void chooseStartTime()
	{
		DateTimePicker dateTimePicker = new DateTimePicker(this);
		dateTimePicker.setTitle("选择日期");
		dateTimePicker.setDateTime(mAccountMoney.eventdate);
		dateTimePicker.setTimeVisible(false);
		dateTimePicker.setOnConfirmDateTimeListener(new DateTimePicker.OnConfirmDateTimeListener() {
			@Override
			public void OnConfirmDateTime(int year,int month,int day,int hour, int minute) {
				Calendar c = Calendar.getInstance();
				// The picker's month goes to Calendar unchanged, and Calendar counts months from
				// 0. Seconds and milliseconds keep the current clock's values.
				c.set(year, month, day,hour,minute);
				mAccountMoney.eventdate = c.getTime();
				setAccountDate();
			}
		});
		dateTimePicker.show();
	}
	
	private void chooseType()
	{
		Intent intent = new Intent(this,ChooseAccountTypeActivity.class);
		intent.putExtra("type", mAccountMoney.typeid);
		// The chooser gets the current type id and the full list. Its answer comes back in
		// onActivityResult.
		intent.putExtra("all", (ArrayList<AccountType>)mTypeList);
		startActivityForResult(intent, Constants.REQUEST_CODE_CHOOSEACCOUNTTYPE);
	}
	
	
	private void save(final boolean continueadd)
	{
		// The trimmed text, not the parsed double, is what gets sent as "money". dmoney is used
		// only for the zero check and for the local record.
		final String money = mMoney.getText().toString().trim();
		double dmoney = 0.0;
		// Text that does not parse leaves dmoney at 0.0, so the same check rejects it. For example
		// "" or "." fails to parse, stays 0.0 and shows the toast.
		try {
			dmoney = Double.parseDouble(money);
		} catch (NumberFormatException e) {
			
		}
		if(dmoney == 0.0){
			UIHelper.ToastMessage(this, "金额不能为0");
			return;
		}
		mAccountMoney.comment = mComment.getText().toString().trim();
		mAccountMoney.money = dmoney;
		
		// The fields are copied into final locals so the anonymous task below can read them.
		final int typeid = mAccountMoney.typeid;
		final String eventdate = DateUtil.toShortDateString(mAccountMoney.eventdate);
		final String  comment = mAccountMoney.comment;
		final int id = mAccountMoney.id;
		final int noteid = mAccountMoney.noteid;
		OAHttpTask task = new OAHttpTask() {
			@Override
			protected void onPreExecute() {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			@Override
			public OAHttpTaskParam run() {
				RequestParams p = new RequestParams();
				p.add("id", id);
				p.add("noteid", noteid);
				p.add("typeid", typeid);
				p.add("money", money);
				p.add("eventdate", eventdate);
				p.add("comment", comment);
				// Posts the record to person/postpersonaccount and turns the reply into a task
				// result with OAHttpTaskParam.get.
				NetDataBaseEntity e = MiniOAAPI.startRequest("person/postpersonaccount", p, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(e);
			}
			@Override
			protected void onPostExecute(Object result) {
				mLoadingView.setVisibility(View.GONE);
				OAHttpTaskParam param = (OAHttpTaskParam)result;
				if(param.code ==  OnOAHttpTaskListener.STATE_ERROR ){
					UIHelper.ToastMessage(EditAccountActivity.this, param.error);
				}
				else{
					isChange = true;
					UIHelper.ToastMessage(EditAccountActivity.this, "保存成功");
					if(!isEdit){
						// Continue-adding clears only the amount and comment. The type, date and
						// the same mAccountMoney object carry over into the next save.
						if(continueadd){
							mMoney.setText("");
							mComment.setText("");
						}
						else{
							finish();
						}
					}
					else{
						finish();
					}
				}
			}
		};
		task.exec();
	}
	
	
	private void loadTypeList()
	{
		// The cached list is applied at once, so the chooser and the default type work before the
		// network reply arrives.
		String typejson = DbHelper.getValue(this, SAVE_TYPE_KEY);
		if(!StringUtils.IsNullOrEmpty(typejson))
		{
			AccountTypeData data = JSON.parseObject(typejson, AccountTypeData.class);
			mTypeList= data.list;
			if(!isEdit){
				//设置默认类型
				for(AccountType t : data.list){
					// The first type whose sysid is 13 becomes the default for a new record.
					if(t.sysid == 13){
						mType.setText(t.name);
						mAccountMoney.typeid = t.id;
						mAccountMoney.typename = t.name;
						break;
					}
				}
			}
		}
		OAHttpTask task = new OAHttpTask() {
			AccountTypeData data;
			@Override
			protected void onPreExecute() {
				// The loading view is shown only while creating a record.
				if(!isEdit && mAccountMoney.id ==0){
					mLoadingView.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public OAHttpTaskParam run() {
				RequestParams p = new RequestParams();
				// The reply is kept as a raw string so exactly that JSON can be cached after it
				// parses.
				String jsondata = MiniOAAPI.startRequestString("person/getpersonaccounttype", p);
				try {
					data = JSON.parseObject(jsondata, AccountTypeData.class);
				} catch (Exception e) {
					data = null;
				}
				OAHttpTaskParam param = OAHttpTaskParam.get(data);
				// The cache is rewritten only on success, so a failed reply leaves the last good
				// list in place.
				if(param.code == OnOAHttpTaskListener.STATE_SUCCEED)
				{
					DbHelper.setValue(EditAccountActivity.this, SAVE_TYPE_KEY, jsondata);
				}
				return param;
			}
			@Override
			protected void onPostExecute(Object result) {
				mLoadingView.setVisibility(View.GONE);
				OAHttpTaskParam param = (OAHttpTaskParam)result;
				if(param.code ==  OnOAHttpTaskListener.STATE_SUCCEED )
				{
					// The server list replaces whatever the cache supplied.
					mTypeList = data.list;
					AccountType t = new AccountType();
					// Membership is tested with an AccountType carrying the chosen type id, so the
					// result depends on AccountType.equals.
					t.id = mAccountMoney.typeid;
					// The current choice is kept when editing, or when its id is still in the
					// fresh list. Only otherwise is a default picked again.
					if(isEdit || mTypeList.contains(t)){
						return ;
					}
					//设置默认类型
					for(AccountType tp : mTypeList){
						if(tp.sysid == 13){
							mType.setText(tp.name);
							mAccountMoney.typeid = tp.id;
							mAccountMoney.typename = tp.name;
							break;
						}
					}
					// This fallback runs when no sysid 13 entry exists and no type was set, and it
					// takes the first entry. For example, with an empty cache and no sysid 13 on
					// the server, typeid is still 0 here, so the first listed type is used.
					if(mAccountMoney.typeid == 0){
						AccountType tp = mTypeList.get(0);
						mType.setText(tp.name);
						mAccountMoney.typeid = tp.id;
						mAccountMoney.typename = tp.name;
					}
				}
			}
		};
		task.exec();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser leaves the current type untouched.
		if(resultCode != RESULT_OK){
			return;
		}
		if(requestCode == Constants.REQUEST_CODE_CHOOSEACCOUNTTYPE){
			AccountType t = (AccountType)data.getSerializableExtra("type");
			mType.setText(t.name);
			mAccountMoney.typeid = t.id;
			mAccountMoney.typename = t.name;
		}
	}
	
	
	@Override
	public void finish() 
	{
		// The record goes back to the caller only after at least one successful save; otherwise
		// the result is left as it was.
		if(isChange){
			Intent data = new Intent();
			data.putExtra("account", mAccountMoney);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}
	
}
