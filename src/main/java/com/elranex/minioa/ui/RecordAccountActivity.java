/*
 * Edits a list of account rows, each holding a comment and a total stored as strings, and shows
 * them in a NoScrollListView through RecordAccountAdapter. The list arrives in the
 * "RecordAccountModelList" extra, or starts as two empty rows when that extra is missing or empty.
 * Before adding or deleting a row, the text typed into the row views is copied back into
 * mRecordAccountList so edits survive the adapter refresh. Saving drops rows whose total does not
 * compare above "0". It then finishes at once, or, when "isUpdateAccount" is set, posts the rows
 * as JSON for the "sid" record and finishes only after the request succeeds. finish() returns the
 * list as the result only when mIsSaveAccountData is true.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.adapter.RecordAccountAdapter;
import com.elranex.minioa.model.RecordAccountModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.LoadingDialog;
import com.elranex.minioa.widget.NoScrollListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记账界面
 */

public class RecordAccountActivity extends BaseActivity2 {
	private String TAG = "HMY";
	private Context mContext;
	private TextView mAccountTv;
	private NoScrollListView mListView;
	private RecordAccountAdapter mAdapter;
	private View mAddAccountBtn;
	private boolean mIsSaveAccountData = false; //为 true 时 finish 要把RecordAccount的List返回
	private boolean mIsUpdateAccount;
	private List<RecordAccountModel> mRecordAccountList;
	private int mSid;
	private LoadingDialog mLoadingDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_account);

		initData();
		initView();
	}

	private void initData() {
		mContext = this;
		mAdapter = new RecordAccountAdapter(mContext);

		mRecordAccountList = (List<RecordAccountModel>) getIntent().getSerializableExtra("RecordAccountModelList");
		mIsUpdateAccount = getIntent().getBooleanExtra("isUpdateAccount", false);
		mSid = getIntent().getIntExtra("sid", -1);
		if(ListUtils.getSize(mRecordAccountList) == 0){ //没有传入数据时 默认两个空条目
			mRecordAccountList = new ArrayList<>();
			mRecordAccountList.add(getEmptyRecordAccountModel());
			mRecordAccountList.add(getEmptyRecordAccountModel());
		}
	}

	private void initView() {
		initHeadText();
		setRightTextViewVisiable(View.VISIBLE);
		setRightText("保存");
		mListView = (NoScrollListView) findView(R.id.lv_record_account);
		mAddAccountBtn = findView(R.id.layout_add_account);
		mAccountTv = (TextView) findView(R.id.title);

		setOnClickRightTextListener(new OnClickSaveBtnLis());
		mAddAccountBtn.setOnClickListener(new OnClickAddBtnLis());
		mAdapter.setOnClickDeleteBtnListener(new OnClickDeleteBtnLis());

		mAdapter.setList(mRecordAccountList);
		mListView.setAdapter(mAdapter);
	}

	private void initHeadText() {
		setTitleText("记账");
		mAdapter.setIsRecruitmentTeam(false);
	}

	/**
	 * Posts the filtered rows as JSON to "statuses/updatejsondata" for mSid. onSuccess and onError
	 * both cancel the loading dialog that onLoading creates.
	 */
	private void updataAccountData() {
		HashMap<String, String> params = new HashMap<>();
		params.put("sid", mSid + "");
		params.put("jsonstring", getAccountJsonStr());
		NetRequest.startRequest("statuses/updatejsondata", params, new ResponseCallBack() {

			@Override
			public void onSuccess(String response) {
				mIsSaveAccountData = true; //finish 时返回列表和 RESULT_OK
				mLoadingDialog.cancel();

				finish();
				ToastUtils.showMessage(mContext, "保存成功");
			}

			@Override
			public void onLoading() {
				mLoadingDialog = new LoadingDialog(mContext);
				mLoadingDialog.show();
			}

			@Override
			public void onError(NetError error) {
				mLoadingDialog.cancel();
				ToastUtils.showMessage(mContext, "保存失败");
			}
		});
	}

	/**
	 * Returns the empty string when the list is empty, or when a JSONException is thrown before
	 * toString is reached. Otherwise it builds one comment/total object per row, in list order.
	 */
	private String getAccountJsonStr(){
//		{"account":{"item":[{"comment":"4","total":"444"},{"comment":"5","total":"555"}]}}
		String jsonStr = "";
		JSONObject jsonRootObj = new JSONObject();
		try {
			if(ListUtils.getSize(mRecordAccountList) > 0){
				JSONArray jsar = new JSONArray();
				for (int i = 0; i < ListUtils.getSize(mRecordAccountList); i++) {
					JSONObject itemJo = new JSONObject();
					itemJo.put("comment", mRecordAccountList.get(i).comment);
					itemJo.put("total", mRecordAccountList.get(i).total);
					jsar.put(itemJo);
				}
				JSONObject accountJo = new JSONObject();
				accountJo.put("item", jsar);
				jsonRootObj.put("account", accountJo);
				jsonStr = jsonRootObj.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtils.i(TAG, "jsonStr = " + jsonStr);
		return jsonStr;
	}

	/**
	 * Reads each row's values straight from the list's child views and keeps only rows whose total
	 * passes the string test. Those rows replace the contents of mRecordAccountList in place. It
	 * refuses only when no row passes while at least one row is shown.
	 */
	private boolean isCanSaveAndUpdateList() {
		List<RecordAccountModel> list = new ArrayList<>();
		for (int i = 0; i < ListUtils.getSize(mAdapter.getList()); i++) {
			String total = mAdapter.getTotalEditText(mListView.getChildAt(i)).getText().toString();
			// The test compares characters, not numbers: "12" passes because '1' sorts after '0',
			// while "" sorts before "0" and "0" equals it.
			if(total.compareTo("0") > 0){ //跳过空值和 "0"
				RecordAccountModel model = new RecordAccountModel();
				model.total = total;
				model.comment = mAdapter.getCommentEditText(mListView.getChildAt(i)).getText().toString();
				list.add(model);
			}
		}

		// When every row has been deleted there are no child views, so the empty list is accepted
		// and saved.
		if(ListUtils.getSize(list) == 0 && mListView.getChildCount() > 0){
			ToastUtils.showMessage(mContext, "请至少设置 1 组选项");
			return false;
		} else {
			mIsSaveAccountData = !mIsUpdateAccount; //更新模式下在网络保存成功后才置为 true
			mRecordAccountList.clear();
			mRecordAccountList.addAll(list);
			return true;
		}
	}

	private RecordAccountModel getEmptyRecordAccountModel() {
		RecordAccountModel model = new RecordAccountModel();
		model.total = "0";
		model.comment = "";
		return model;
	}

	/**
	 * Copies what is typed in each row view into the model at the same position and turns an empty
	 * total into "0". This way adding or deleting a row keeps unsaved edits. Child view i is
	 * assumed to show row i.
	 */
	private void updataToList() {
		for (int i = 0; i < ListUtils.getSize(mAdapter.getList()); i++) {
			mRecordAccountList.get(i).total = getStrToInt(mAdapter.getTotalEditText(mListView.getChildAt(i)).getText().toString());
			mRecordAccountList.get(i).comment = mAdapter.getCommentEditText(mListView.getChildAt(i)).getText().toString();
		}
	}

	private String getStrToInt(String str) {
		return StringUtils.IsNullOrEmpty(str) ? "0" : str;
	}


	private class OnClickSaveBtnLis implements OnClickRightTextListener {
		@Override
		public void onClickRightText() {
			if(isCanSaveAndUpdateList()){
				// In update mode the screen stays open until the network save succeeds; otherwise
				// it closes straight away with the filtered list.
				if(mIsUpdateAccount){
					updataAccountData();
				} else {
					finish();
				}
			}
		}
	}

	private class OnClickAddBtnLis implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			updataToList();
			// New rows start with total "0" and an empty comment, so an untouched new row is
			// dropped on save.
			mRecordAccountList.add(getEmptyRecordAccountModel());
			mAdapter.notifyDataSetChanged();
		}
	}

	private class OnClickDeleteBtnLis implements RecordAccountAdapter.OnClickDeleteBtnListener {
		@Override
		public void onClickDeleteBtn(int position) {
			updataToList();
			// The typed values are saved first, so the rows that shift up after the removal keep
			// their current text.
			mRecordAccountList.remove(position);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void finish() {
		// When the flag is false, for example when leaving without saving or after a failed
		// update, no result is set.
		if(mIsSaveAccountData){
			Intent it = new Intent();
			it.putExtra("RecordAccountModelList", (Serializable) mRecordAccountList);
			setResult(RESULT_OK, it);
		}
		super.finish();
	}

}
