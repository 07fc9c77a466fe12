/*
 * Shows the bookkeeping screen on top of the shared paged account list and adds a header with
 * week, month and year spending totals. The add button and the empty-list tip both open
 * EditAccountActivity, and the base class reloads the list when it returns. A title-bar menu opens
 * category management or statistics. updateCurrentTJ is overridden to fetch only the totals after
 * the base class deletes or edits an entry in place. A message-dialog result is posted to the
 * server as a new account category.
 */
package com.elranex.minioa.ui.financial;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.account.AccountMoneyData;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.MessageEditDialogActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.wgpopmenu.WGPopAdapter;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;

public class AccountActivity extends AccountListBaseActivity
{
	private Button mAddBtn;
	private TextView mTotalMoneyTV;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Calls super first because the base binds mTip, mListView and mLoadingView there, and mTip is
	 * used below; the base onCreate calls this after setting the layout from getLayoutResID.
	 */
	protected void iniView()
	{
		super.iniView();
		setTitleText("记账");
		mTotalMoneyTV = (TextView)findView(R.id.totalmoney);
		mAddBtn = (Button)findView(R.id.addbtn);
		// addAccountListener is a field initializer, so it is already set when onCreate runs this
		// method.
		mAddBtn.setOnClickListener(addAccountListener);
		
		setRightText2("管理");
		setRightText2ViewVisiable(View.VISIBLE);
		setOnClickRightText2Listener(new BaseActivity2.OnClickRightText2Listener() 
		{
			@Override
			public void onClickRightText2()
			{
				showAddPop(getTitleBar().getRightText2View());
			}
		});
		
		SpannableString s = new SpannableString("暂无记账，点击添加");
		mTip.setText(s);
		mTip.setOnClickListener(addAccountListener);
	}
	
	/**
	 * Uses the REQUEST_CODE_ADD_ACCOUNT request code, so on RESULT_OK the base onActivityResult
	 * reloads from page 1.
	 */
	private View.OnClickListener addAccountListener = new View.OnClickListener()
	{	
		@Override
		public void onClick(View v) 
		{
			Intent intent = new Intent(AccountActivity.this, EditAccountActivity.class);
			startActivityForResult(intent, Constants.REQUEST_CODE_ADD_ACCOUNT); 
		}
	};
	
	
	private void showAddPop(View v1)
    {
    	// The item order fixes the positions checked in the click handler: 0 is category
    	// management, 1 is statistics.
    	ArrayList<String> ls = new ArrayList<String>();
    	ls.add("分类");
    	ls.add("统计");
    	final WGPopMenu menu = new WGPopMenu(mContext,1,1,false);
    	menu.setIsAddBgMask(true);
    	menu.setResource(ls);
    	// 5 dp converted to pixels for the current screen density, applied as left and right
    	// padding only.
    	int pxVM = DensityUtil.dip2px(mContext, 5);
    	menu.setPadding(pxVM, 0, pxVM, 0);
    	
    	menu.setOnItemClickListener(new WGPopAdapter.RecyclerViewOnItemClickListener() 
    	{
			@Override
			public void onItemClick(View view, int position) 
			{
				// Dismisses before acting, so the menu is closed whichever item was tapped.
				menu.dismiss();
				
				if(position == 0)
				{
					sortAccountType();
				}
				
				if(position == 1)
				{
					accountTJ();
				}
			}
		});
    	menu.show(v1);
    }
	
	/**
	 * The entered text comes back in the "value" extra and is handled in onActivityResult under
	 * REQUESTCODE_FOR_MESSAGE_DIALOG.
	 */
	private void addType()
	{
		Intent addIntent = new Intent(this,MessageEditDialogActivity.class);
		addIntent.putExtra("title", "添加记账分类");
		// Limits the input to 6 characters, matching the tip text.
		addIntent.putExtra("max", 6);
		addIntent.putExtra("canempty", false);
		addIntent.putExtra("tip", "新增一个记账分类（6字）");
		startActivityForResult(addIntent,Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
	}
	
	private void sortAccountType() 
	{
		Intent intent = new Intent(this,ManagerAccountTypeActivity.class);
		startActivityForResult(intent,Constants.REQUEST_CODE_MANAGER_ACCOUNTTYPE); 
	}
	
	private void accountTJ()
	{
		Intent intent = new Intent(this,AccountTJActivity.class);
		// Started without a request code, so returning from statistics triggers no reload here.
		startActivity(intent); 
	}
	
	/**
	 * Fills the header with three lines from the base-class totals; it is called after a page-1
	 * load and after updateCurrentTJ succeeds.
	 */
	protected void updateTotalInfo()
	{
		String totalMoneyStr = "";
		totalMoneyStr += "本周支出：" + this.getMoneyStr(mWeekTotal)+"\n";
		totalMoneyStr += "本月支出：" + this.getMoneyStr(mMonthTotal)+"\n";
		totalMoneyStr += "本年支出：" + this.getMoneyStr(mYearTotal);
		mTotalMoneyTV.setText(totalMoneyStr);
	}
	
	@Override
	protected int getLayoutResID() 
	{
		return R.layout.activity_financial;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// super runs first so the base still handles the add and edit request codes; any result
    	// other than RESULT_OK is ignored by both.
    	super.onActivityResult(requestCode, resultCode, data);
    	if (resultCode != RESULT_OK) return;
    	
    	if (requestCode == Constants.REQUESTCODE_FOR_MESSAGE_DIALOG)
		{
			String typeName = data.getStringExtra("value");
			// Rejects an empty name here as well, even though the dialog is opened with canempty
			// set to false.
			if (StringUtils.IsNullOrEmpty(typeName))
			{
				UIHelper.ToastMessage(this, "记账类型不能为空");
				return;
			}
			saveAccountType(typeName,0);
		}
    }
	
	/**
	 * run() posts the name and id, and onPostExecute only reports the outcome; neither the list
	 * nor the totals are reloaded.
	 */
	private void saveAccountType(final String type,final int id)
	{
		new OAHttpTask()
		{
			@Override
			public OAHttpTaskParam run() 
			{
				RequestParams ps = new RequestParams();
				ps.add("name", type);
				ps.add("id", id);
				NetDataBaseEntity j = MiniOAAPI.startRequest("person/postpersonaccounttype", ps, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(j);
			}
			
			@Override
			protected void onPreExecute() 
			{
				UIHelper.ToastMessage(AccountActivity.this, "正在保存...");
			}
			
			@Override
			protected void onPostExecute(Object result) 
			{
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if(param.code == OnOAHttpTaskListener.STATE_ERROR)
				{
					UIHelper.ToastMessage(AccountActivity.this, param.error);
				}
				else
				{
					UIHelper.ToastMessage(AccountActivity.this, "保存成功");
				}
			}
		}.exec();
	}
	
	/**
	 * Called by the base after a delete or an in-place edit; it reloads the totals but not the
	 * list.
	 */
	@Override
	protected void updateCurrentTJ()
	{
		new OAHttpTask() 
		{
			// run() stores the response in this task field so that onPostExecute can read the
			// totals from it.
			AccountMoneyData accounttj;
			@Override
			public OAHttpTaskParam run() 
			{
				RequestParams ps = new RequestParams();
				AccountMoneyData j = MiniOAAPI.startRequest("person/accountinfo",ps,AccountMoneyData.class);
				accounttj = j;
				return OAHttpTaskParam.get(j);
			}
			
			@Override
			protected void onPostExecute(Object result) 
			{
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				// The totals change only on STATE_SUCCEED; for any other code the header keeps its
				// previous values.
				if(param.code == OnOAHttpTaskListener.STATE_SUCCEED)
				{
					mYearTotal = accounttj.yeartotal;
					mMonthTotal = accounttj.monthtotal;
					mWeekTotal = accounttj.weektotal;
					updateTotalInfo();
				}
			}
		}.exec();
	}
	
		
}
