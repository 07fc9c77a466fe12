/*
 * Lets the user view, add and remove the receivers of one mail, shown in a grid. The list is
 * seeded from the MailDetailModel extra, and each MailReceiverInfo becomes a MailReceiverModel
 * stamped with the mail's content id. The add button opens AtActivity; picked members who are
 * neither present already nor the current user are sent to the server in one call. Deleting asks
 * for confirmation and then removes the tapped receiver. For both, the local list changes only
 * after the server responds. The list, adapter, progress bar and refresh flag are static, so other
 * classes can reach them.
 */
package com.elranex.minioa.ui.mail;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.elranex.minioa.R;
import com.elranex.minioa.adapter.MailEditReceiverAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.model.MailDetailModel;
import com.elranex.minioa.model.MailReceiverInfo;
import com.elranex.minioa.model.MailReceiverModel;
import com.elranex.minioa.mvc.model.FilterMemberModel;
import com.elranex.minioa.ui.AtActivity;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MailEditReceiverActivity extends BaseActivity2 implements BaseActivity2.OnClickAddBtnListener, AdapterView.OnItemClickListener 
{

	/**
	 * Request code for the AtActivity pick; onActivityResult ignores any other code.
	 */
	public static final int ADD_RECEIVER_CODE = 1;
	
	private Context mContext;
	private GridView mGridView;
	public  static ProgressBar mProgressBar;
	/**
	 * Set to true after a successful add or delete and not reset in this class, as a sign that the
	 * mail detail needs reloading.
	 */
	public static boolean isNeedRefreshMailDetail = false;
	private int mItemId;
	/**
	 * Index captured when the delete is confirmed; the delete task reads and removes this
	 * position.
	 */
	private int mDeletePosition;
	
	public static MailEditReceiverAdapter mReceiverAdapter;
	public static List<MailReceiverModel> mReceiverList;
	private List<Member> mMemberList;
	/**
	 * Members from the latest pick who were not yet receivers; the add task sends them and appends
	 * them on success.
	 */
	private List<MailReceiverModel> mNewAddReceiverList;
	private MailDetailModel mMailDetailModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_receiver);
		initData();
		initView();
	}

	private void initData()
	{
		mContext = this;
		// Each creation replaces the static list, and the adapter is given this same list object,
		// so later add and remove calls show up after notifyDataSetChanged.
		mReceiverList = new ArrayList<MailReceiverModel>();
		mReceiverAdapter = new MailEditReceiverAdapter(mContext);
		mReceiverAdapter.setList(mReceiverList);
		mMailDetailModel = (MailDetailModel) getIntent().getSerializableExtra("MailDetailModel");
		getReceiverList();
	}
	
	private void getReceiverList()
	{
		// Without the extra the grid starts empty and mItemId stays 0, which is then the item id
		// used for adds.
		if(mMailDetailModel != null)
		{
			List<MailReceiverInfo> mailReceiverList = mMailDetailModel.mailReceiverList; 
			// The mail content id is both the item sent with the add call and the itemId stored on
			// every receiver for later deletion.
			mItemId = mMailDetailModel.mailContentModel.id; 
			MailReceiverModel mailReceiverModel;
			for(int i = 0 ; i < mailReceiverList.size();i++)
			{
				mailReceiverModel = new MailReceiverModel();
				mailReceiverModel.itemId    = mItemId;
				mailReceiverModel.uId       = mailReceiverList.get(i).uId;
				mailReceiverModel.userName  = mailReceiverList.get(i).userName;
				mailReceiverModel.trueName  = mailReceiverList.get(i).trueName;
				mailReceiverModel.userHeadUrl  = mailReceiverList.get(i).receiverPivUrl;
				mReceiverList.add(mailReceiverModel);
			}
		}
	}
	
	private void initView() 
	{
		setTitleText("收件人");
		setAddBtnVisiable(View.VISIBLE);
		setOnClickAddBtnListener(this);
		mProgressBar = (ProgressBar) findViewById(R.id.pb_loading);
		mGridView = (GridView) findViewById(R.id.gv_edit_receiver);
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(mReceiverAdapter);
	}

	@Override
	public void onClickAddBtn(View v) 
	{
		Intent intent = new Intent(this, AtActivity.class);
		intent.putExtra("type", FilterMemberModel.TYPE_MAILT);
		startActivityForResult(intent, ADD_RECEIVER_CODE);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		if(resultCode != RESULT_OK) 
			return;
		if(requestCode == ADD_RECEIVER_CODE)
		{
			// Expects a serializable list of Member under "Members"; a null or empty list does
			// nothing.
			mMemberList = (List<Member>) data.getSerializableExtra("Members");
			if(mMemberList != null && mMemberList.size() != 0)
			{
				int size = mMemberList.size();
				mNewAddReceiverList = new ArrayList<MailReceiverModel>();
				
				// Example: current receivers with uids 5 and 8, own uid 3, picked uids 3, 8 and 9:
				// only 9 is new.
				for(int i = 0;i < size;i++)
				{
					if(!checkIsExistReceiver(mReceiverList,mMemberList.get(i)))
					{
						MailReceiverModel model = new MailReceiverModel();
						model.itemId     = mItemId;
						model.trueName   = mMemberList.get(i).truename;
						model.uId        = mMemberList.get(i).uid;
						model.userHeadUrl= mMemberList.get(i).avatar;
						model.userName   = mMemberList.get(i).username;
						mNewAddReceiverList.add(model);
					}
				}
				//更新界面以及服务器数据
				if(NetUtil.isNetworkConnected(mContext))
					new AsyncTaskAddReceiver().execute();
			}
		}
	}
	
	/**
	 * @Description 检测是否已经存在该收件人
	 */
	private boolean checkIsExistReceiver(List<MailReceiverModel> receiverList,Member member)
	{
		// The user's own uid counts as existing, so the caller drops it like a duplicate; other
		// members are matched against the list by uId.
		boolean isExist = false;
		
		//不能添加自己作为收件人
		if(getUsersInfoUtil().getMember().uid == member.uid)
			return true;
		
		for(int i = 0 ; i < receiverList.size();i++)
		{
			if(receiverList.get(i).uId == member.uid)
			{
				isExist = true;
				break;
			}
		}
		return isExist;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) 
	{
		// Nothing is removed until the delete task succeeds; Cancel just closes the dialog.
		new AlertDialog.Builder(mContext).setMessage("确定要删除该收件人？")
			.setNegativeButton("取消", null)
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					mDeletePosition   = position;
					// When offline, no request is made and no message is shown.
					if(NetUtil.isNetworkConnected(mContext))
						new AsyncTaskDeleteReceiver().execute();
				}
			})
			.create().show();
	}
	
	/**
	 * The background step calls the server and only sets jsonStr. onPostExecute runs on the UI
	 * thread and decides success from jsonStr, not from the returned value, which is always null.
	 */
	private class AsyncTaskAddReceiver extends AsyncTask<Integer, Integer, String>{
		String jsonStr;
		@Override
		protected String doInBackground(Integer... params) 
		{
			int size = mNewAddReceiverList.size();
			// Builds a comma-separated uid string; for example, uids 9 and 12 become "9,12".
			String addReceiversUserId = "";
			for(int i = 0 ; i < size;i++){
				addReceiversUserId += mNewAddReceiverList.get(i).uId;
				if(i < size -1){
					addReceiversUserId += ",";
				}
			}
			// If nothing new was picked the string is empty, so no request is sent, jsonStr stays
			// null and onPostExecute shows the failure toast.
			if(StringUtils.IsNullOrEmpty(addReceiversUserId))
				return null;
			
			JSON json = MiniOAAPI.Verify_AddApprover(mItemId,getUsersInfoUtil().getTeam().tid, addReceiversUserId, 1);
			// Any non-null response counts as success; its content is only logged.
			if(json != null){
				jsonStr = json.getJsonObject().toString();
				Log.i("HMY", "add receiver json：" + jsonStr);
			}else
				return null;
			return null;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			MailEditReceiverActivity.mProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			MailEditReceiverActivity.mProgressBar.setVisibility(View.GONE);
			if(jsonStr != null)
			{
				// The new receivers are appended only here, so a failed call leaves the grid as it
				// was.
				mReceiverList.addAll(mNewAddReceiverList);
				mReceiverAdapter.notifyDataSetChanged();
				isNeedRefreshMailDetail = true;
			}
			else
				ToastUtils.showMessage(mContext, "添加收件人失败！");
		}
	}
	
	private class AsyncTaskDeleteReceiver extends AsyncTask<Integer, Integer, String>{
		String jsonStr;
		@Override
		protected String doInBackground(Integer... params) 
		{
			// Uses the itemId and uId stored on the receiver at mDeletePosition; the list itself
			// is left alone until onPostExecute.
			JSON json = MiniOAAPI.Verify_DelApprover(mReceiverList.get(mDeletePosition).itemId, mReceiverList.get(mDeletePosition).uId);
			if(json != null){
				jsonStr = json.getJsonObject().toString();
			}else
				return null;
			return null;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			MailEditReceiverActivity.mProgressBar.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			MailEditReceiverActivity.mProgressBar.setVisibility(View.GONE);
			if(jsonStr != null)
			{
				// remove(int) drops the entry at that index and shifts each later receiver down
				// one place.
				mReceiverList.remove(mDeletePosition);
				mReceiverAdapter.notifyDataSetChanged();
				isNeedRefreshMailDetail = true;
			}
			else
				ToastUtils.showMessage(mContext, "删除收件人失败！");
		}
	}
}
