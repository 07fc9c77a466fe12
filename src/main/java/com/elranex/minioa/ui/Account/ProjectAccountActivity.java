/*
 * Shows a team's project accounting entries in a pull-to-refresh list and lets the user add,
 * modify or delete them. onCreate finds the views first, then wires the shared mList into the
 * adapter, then fetches the entries from "teams/getprojectcheck". Add and modify open
 * ProjectAccountEditActivity for a result, and onActivityResult puts the returned AccountModel
 * into the list directly rather than fetching again. Delete asks for confirmation, calls the
 * server, then removes the row locally.
 */
package com.elranex.minioa.ui.Account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.AccountAdapter;
import com.elranex.minioa.model.AccountListModel;
import com.elranex.minioa.model.AccountModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProjectAccountActivity extends BaseActivity2 implements CustomListView.OnRefreshListener, CustomListView.OnLoadMoreListener {

	private TextView mAddTv;
	private Context mContext;
	private CustomListView mCustomListView;
	private AccountAdapter mAdapter;
	/**
	 * Stays true until the first fetch succeeds or fails; only while it is true does onLoading
	 * show the blocking loading dialog, so later refreshes rely on the list's own indicator.
	 */
	private boolean mIsFirst = true;
	/**
	 * onActivityResult may swap this for a new list, and when it does it passes the same new list
	 * to the adapter, so the adapter and this field keep pointing at one list.
	 */
	private List<AccountModel> mList;
	private int mPageSize = 20;
	/**
	 * A value of 1 marks a fresh load that clears mList before appending; onLoadMore raises it so
	 * the next response is appended instead.
	 */
	private int mPageIndex = 1;
	private LoadingDialog mLoadingDialog;
	private GraspAlertDialog mGraspAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		// initView must run before initData, because initData attaches the adapter to the list
		// view that initView looks up.
		initView();
		initData();
		getDataFromNet();
	}

	private void initData() {
		mContext = this;
		mLoadingDialog = new LoadingDialog(mContext);
		mGraspAlertDialog = new GraspAlertDialog(mContext);
		mList = new ArrayList<AccountModel>();
		mAdapter = new AccountAdapter(mContext);
		mAdapter.setList(mList);
		mCustomListView.setAdapter(mAdapter);
		mAdapter.setOnItemSubViewListener(new OnItemSubViewLis());
	}

	private void initView() {
		setTitleText("项目核算");
		mCustomListView = (CustomListView) findView(R.id.lv_account);
		mAddTv = (TextView) findView(R.id.tv_add);
		mAddTv.setOnClickListener(new OnClickAddLis());
		mCustomListView.setOnRefreshListener(this);
	}

	private void getDataFromNet() {
		HashMap<String, String> map = new HashMap<String, String>();
		// The entries are fetched for the logged-in user's current team.
		map.put("teamid", Integer.toString(getUsersInfoUtil().getTeam().tid));

		NetRequest.startRequest("teams/getprojectcheck", map, new ResponseCallBack() {

			@Override
			public void onSuccess(String msg) {
				try {
					// On page 1 the old rows are dropped so a refresh replaces the list; on later
					// pages rows accumulate.
					if (mPageIndex == 1) {
						mList.clear();
					}
					// A response that fails to parse, or has no accountList so that addAll throws,
					// is caught below and only logged.
					AccountListModel accountListModel = JSON.parseObject(msg, AccountListModel.class);
					mList.addAll(accountListModel.accountList);
					updateAdapter();
					if (mIsFirst) {
						mIsFirst = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// These run after the try block, so the dialog closes and both list indicators
				// stop even when the response is bad.
				mLoadingDialog.cancel();
				mCustomListView.onRefreshComplete();
				mCustomListView.onLoadMoreComplete();
			}

			@Override
			public void onLoading() {
				if (mIsFirst) {
					mLoadingDialog.show();
				}
			}

			@Override
			public void onError(NetError error) {
				// Clearing mIsFirst after a failed first load means a later retry will not show
				// the blocking dialog.
				if (mIsFirst) {
					mLoadingDialog.cancel();
					mIsFirst = false;
				}
				mCustomListView.onRefreshComplete();
				mCustomListView.onLoadMoreComplete();
			}
		});
	}

	@Override
	public void onLoadMore() {
		mPageIndex++;
		getDataFromNet();
	}

	@Override
	public void onRefresh() {
		mPageIndex = 1;
		getDataFromNet();
	}

	private class OnItemSubViewLis implements AccountAdapter.OnItemSubViewListener {

		@Override
		public void onClickEditDetail(int position) {
		}

		@Override
		public void onClickModify(int position) {
			// The result intent carries only the model, so the row index is kept here for
			// onActivityResult to know which row to replace.
			mCurrentPostion = position;
			Intent in = new Intent(mContext, ProjectAccountEditActivity.class);
			// The model travels as a Serializable extra, and the edit screen reads it back with
			// getSerializableExtra under the same key.
			in.putExtra("AccountModel", (Serializable) mList.get(position));
			in.putExtra("IsModify", true);
			startActivityForResult(in, REQUEST_CODE_MODIFY);

		}

		@Override
		public void onClickDelete(final int position) {
			// The deletion runs only from the confirm button's listener, so choosing "否" leaves
			// both the server and the list untouched.
			mGraspAlertDialog.showWaringDialog("删除", "确定删除项目：" + mList.get(position).projectName + "？", "是",
					"否", new SweetAlertDialog.OnSweetClickListener() {

						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							deleteProject(position);
						}
					});
		}

	}

	/**
	 * Sends the entry's id to the server; on success the row at the index captured when delete was
	 * tapped is removed locally rather than refetched.
	 */
	private void deleteProject(final int position) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", "" + mList.get(position).id);

		NetRequest.startRequest("teams/delprojectcheck", map, new ResponseCallBack() {

			@Override
			public void onSuccess(String msg) {
				try {
					mList.remove(position);
					updateAdapter();
					mGraspAlertDialog.showSuccessDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onLoading() {
				// Both the progress and the success or error dialog go through the same
				// GraspAlertDialog instance.
				mGraspAlertDialog.showProgressDialog();
			}

			@Override
			public void onError(NetError error) {
				mGraspAlertDialog.showErrorDialog("删除失败！");
			}
		});
	}

	/**
	 * Opens the edit screen with no extras, so it runs in add mode: IsModify defaults to false and
	 * no model is passed.
	 */
	private class OnClickAddLis implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent in = new Intent(mContext, ProjectAccountEditActivity.class);
			startActivityForResult(in, REQUEST_CODE_ADD);
		}

	}

	private void updateAdapter() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Request codes that onActivityResult uses to tell an add result from a modify result.
	 */
	private final int REQUEST_CODE_ADD = 0;
	private final int REQUEST_CODE_MODIFY = 1;
	private int mCurrentPostion = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The edit screen returns RESULT_OK whenever it closes through its back handling;
		// NeedRefresh then says whether a save actually happened.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == REQUEST_CODE_ADD) {
			boolean isNeedRefresh = data.getBooleanExtra("NeedRefresh", false);
			AccountModel accountModel = (AccountModel) data.getSerializableExtra("AccountModel");
			if (isNeedRefresh) {
				// The new entry is placed first, followed by the existing rows in order, so [A, B]
				// becomes [N, A, B].
				List<AccountModel> list = new ArrayList<AccountModel>();
				list.add(accountModel);
				for (int i = 0; i < mList.size(); i++) {
					list.add(mList.get(i));
				}
				this.mList = list;
				mAdapter.setList(list);
				mCustomListView.setAdapter(mAdapter);
			}

		} else if (requestCode == REQUEST_CODE_MODIFY) {
			boolean isNeedRefresh = data.getBooleanExtra("NeedRefresh", false);
			AccountModel accountModel = (AccountModel) data.getSerializableExtra("AccountModel");
			if (isNeedRefresh) {
				// Replaces the row at the index remembered in onClickModify with the edited model.
				mList.set(mCurrentPostion, accountModel);
				updateAdapter();
			}
		}
	}

}
