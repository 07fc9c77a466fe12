/*
 * Form for creating or editing one project accounting entry: a project name, a rate ("scale") with
 * a remark, and a fixed cost with a remark. The caller picks the mode through the IsModify and
 * AccountModel extras, which initData reads before initView fills the fields. Save validates the
 * input, writes it into mAccountModel and posts it to "teams/setprojectcheck". Leaving the screen
 * always goes through onLeftBackClick, which returns RESULT_OK with NeedRefresh and the model so
 * the list can insert or replace the row.
 */
package com.elranex.minioa.ui.Account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.model.AccountModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.LoadingDialog;

import java.util.HashMap;

public class ProjectAccountEditActivity extends BaseActivity2 {
	private Context mContext;
	private EditText mProjectNameEt, mScaleEt, mScaleRemarkEt, mFixedMoneyEt, mFixedRemarkEt;
	private Button mSaveBtn;
	private LoadingDialog mLoadingDialog;
	private AccountModel mAccountModel;
	/**
	 * Stays false until a save succeeds, so going back without saving tells the list to change
	 * nothing.
	 */
	private boolean mIsNeedRefresh = false;
	private boolean mIsModify = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_edit);
		// initData runs first because setDataToView, called from initView, reads the model that
		// initData loads.
		initData();
		initView();
	}

	private void initData() {
		mContext = this;
		mLoadingDialog = new LoadingDialog(mContext);
		mIsModify = getIntent().getBooleanExtra("IsModify", false);
		mAccountModel = (AccountModel) getIntent().getSerializableExtra("AccountModel");
	}

	private void initView() {
		setTitleText("项目核算");
		mProjectNameEt = (EditText) findView(R.id.et_projrct);
		mScaleEt = (EditText) findView(R.id.et_scale);
		mScaleRemarkEt = (EditText) findView(R.id.et_remark_scale);
		mFixedMoneyEt = (EditText) findView(R.id.et_fixed_fee);
		mFixedRemarkEt = (EditText) findView(R.id.et_remark_fixed_fee);
		mSaveBtn = (Button) findView(R.id.btn_save_product);
		mSaveBtn.setOnClickListener(new OnClickSaveListener());
		setDataToView();
	}

	private void setDataToView() {
		if (mAccountModel != null) {
			// Each field is prefixed with "" so the numeric rate and fixed cost become text for
			// setText.
			mProjectNameEt.setText("" + mAccountModel.projectName);
			mScaleEt.setText("" + mAccountModel.scale);
			mScaleRemarkEt.setText("" + mAccountModel.scaleRemark);
			mFixedMoneyEt.setText("" + mAccountModel.fixedMoney);
			mFixedRemarkEt.setText("" + mAccountModel.fixedMoneyRemark);
		}
	}

	private class OnClickSaveListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// In add mode no model was passed, so one is created here; the typed text is written
			// into it before validation, so a rejected attempt still leaves that text in the
			// model.
			if (mAccountModel == null) {
				mAccountModel = new AccountModel();
			}
			mAccountModel.projectName = mProjectNameEt.getText().toString();
			String scaleStr = mScaleEt.getText().toString();
			mAccountModel.scaleRemark = mScaleRemarkEt.getText().toString();
			String fixedMoneyStr = mFixedMoneyEt.getText().toString();
			mAccountModel.fixedMoneyRemark = mFixedRemarkEt.getText().toString();
			if (StringUtils.IsNullOrEmpty(mAccountModel.projectName)) {
				ToastUtils.showMessage(mContext, "请输入项目名称");
				return;
			}
			if (StringUtils.IsNullOrEmpty(scaleStr)) {
				ToastUtils.showMessage(mContext, "请输入变动费用率");
				return;
			}
			if (StringUtils.IsNullOrEmpty(fixedMoneyStr)) {
				ToastUtils.showMessage(mContext, "请输入固定费用");
				return;
			}
			// Parsed as a float so that "0", "0.0" and "00" are all rejected as zero before the
			// whole-number parse below.
			if (Float.parseFloat(fixedMoneyStr) == 0) {
				ToastUtils.showMessage(mContext, "固定费用不能为0");
				return;
			}

			// Both values are parsed as whole numbers, so input like "12.5" passes the check above
			// and then is rejected here.
			try {
				mAccountModel.scale = Integer.parseInt(scaleStr);
				mAccountModel.fixedMoney = Integer.parseInt(fixedMoneyStr);
			} catch (NumberFormatException e) {
				ToastUtils.showMessage(mContext, "请输入整数");
				return;
			}
			saveAccount();

		}
	}

	private void saveAccount() {
		HashMap<String, String> map = new HashMap<String, String>();
		if (mIsModify) {
			// Only an edit sends the entry's id; add mode sends none.
			map.put("id", "" + mAccountModel.id);
		}
		map.put("teamid", "" + getUsersInfoUtil().getTeam().tid);
		map.put("projectname", mAccountModel.projectName);
		// The model's scale is sent as "rate" and fixedMoney as "fixedcost", each turned into a
		// string by concatenation.
		map.put("rate", "" + mAccountModel.scale);
		map.put("ratecomment", mAccountModel.scaleRemark);
		map.put("fixedcost", "" + mAccountModel.fixedMoney);
		map.put("costcomment", mAccountModel.fixedMoneyRemark);

		NetRequest.startRequest("teams/setprojectcheck", map, new ResponseCallBack() {

			@Override
			public void onLoading() {
				mLoadingDialog.show();
			}

			@Override
			public void onSuccess(String msg) {
				try {
					// A new entry takes the id the server gave it, so the list can modify or
					// delete it without reloading.
					if (!mIsModify) {
						mAccountModel.id = JSON.parseObject(msg, AccountModel.class).id;
					}
					// Setting the flag before onLeftBackClick is what makes the returned
					// NeedRefresh true.
					mIsNeedRefresh = true;
					onLeftBackClick();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the try block so the dialog closes even if reading the response
				// throws.
				mLoadingDialog.cancel();
			}

			@Override
			public void onError(NetError error) {
				mLoadingDialog.cancel();
			}
		});

	}

	@Override
	public void onLeftBackClick() {
		Intent intent = new Intent();
		// Both extras are set on every exit; in add mode with no save the model may still be null.
		intent.putExtra("NeedRefresh", mIsNeedRefresh);
		intent.putExtra("AccountModel", mAccountModel);
		setResult(RESULT_OK, intent);
		super.onLeftBackClick();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware back key goes through the same exit path as the title bar's back button, so
		// the result is set either way; other keys return false and are left unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onLeftBackClick();
			return true;
		}
		return false;
	}
}
