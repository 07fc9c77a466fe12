/*
 * Publishing screen built on PostActivity that adds price and quantity fields: onSave validates
 * the input and starts AsynPost, which uploads the chosen pictures and then sends content, images,
 * price and quantity to "grasp/postfarm". When editing, the fields are prefilled from parmJson and
 * the intent extras.
 */
package com.elranex.minioa.ui.rwx;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.util.StringUtils;

public class PostFarmActivity extends PostActivity {

	private EditText mPriceET;
	private EditText mQtyET;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView() {
		super.initView();
		mPriceET=(EditText)findView(R.id.price);
		mQtyET=(EditText)findView(R.id.qty);
	}
	@Override
	protected void iniViewByScene() {
		setTitleText("发布");
		mMoreBtn.setVisibility(View.GONE);
		expressionImageButton.setVisibility(View.GONE);
		mPriceET.requestFocus();
		// Everything below applies only when editing an existing post.
		if(!isEdit) return;
		// Existing pictures load asynchronously, and a loading text fills the picture row until
		// they arrive.
		if (!isPicNull("thumbnail_pic")) {
			imgSelectLinearLayoutOut.setVisibility(View.VISIBLE);
			imgSelectLinearLayout.removeAllViews();//删除掉缺省的添加图片按钮
			
			TextView tip = new TextView(this);
			tip.setText("载入中...");
			tip.setGravity( Gravity.CENTER );
			imgSelectLinearLayout.addView(tip);
			new AsyncTaskPostEdit().execute();
		}
		changExpressionString(mPostEditText, parmJson.getString("content"));
		// Missing extras default to 0.
		float price=getIntent().getFloatExtra("price", 0);
		float qty=getIntent().getFloatExtra("qty", 0);
		mPriceET.setText(StringUtils.number2Str(price));
		mQtyET.setText(StringUtils.number2Str(qty));
	}
	@Override
	protected void onSave() {
		mSaveDialog = new ProgressDialog(this);
		mSaveDialog.setTitle("请稍候");
		mSaveDialog.setMessage("正在提交,请稍后...");
		mSaveDialog.setCancelable(false);
		String content = mPostEditText.getText().toString();
		String priceStr=mPriceET.getText().toString();
		String qtyStr=mQtyET.getText().toString();
		if (content.isEmpty()) {
			UIHelper.ToastMessage(this, "内容不能为空");
			return;
		}else if(category==4){
			if(priceStr.isEmpty()||qtyStr.isEmpty()){
				UIHelper.ToastMessage(this, "单价或数量不能为0");
				return;
			}
		}
		mSaveDialog.show();
		new AsynPost().execute();
	}
	@Override
	protected int getContentViewRes() {
		return R.layout.activity_post_farm;
	}
	protected class AsynPost extends AsyncTaskPost{
		private int getId(){
    		return parmJson.getInt("statusid");
    	}
		@Override
		protected String doInBackground(Integer... params) {
			mid=getMid(true);
			getChoosePic();
			String img=upLoadFile(fileList);
			// The upload counts as failed when files were chosen and the returned comma-separated
			// list is empty or shorter than the file list; the post is then skipped and
			// isNoNetwork is set before publishProgress.
			if (fileList.size() > 0 && (img.equals("") || img.split(",").length < fileList.size())) {
				isNoNetwork = true;
				publishProgress(1);
				return null;
			}
			String content=mPostEditText.getText().toString();
			String priceStr=mPriceET.getText().toString();
			String qtyStr=mQtyET.getText().toString();
			RequestParams param=new RequestParams();
			// id comes from parmJson "statusid"; pid is always 0.
			param.add("id", getId());
			param.add("pid", 0);
			param.add("content", content);
			param.add("images", img);
			param.add("price", priceStr);
			param.add("qty", qtyStr);
			rsJson=MiniOAAPI.startRequest("grasp/postfarm", param);
			// The response is stored in rsJson, and publishProgress(1) fires after both the failed
			// upload and the sent post.
			publishProgress(1);
			return null;
		}
		
	}
	@Override
	protected String getSaveDraftKey() {
		// Edits keep no draft; new posts cache a key of team id and category, so team 12 with
		// category 4 gives "12_4".
		if(isEdit) return "";
		if (mSavDraftKey != null)
			return mSavDraftKey;
		mSavDraftKey = String.valueOf(getUsersInfoUtil().getTeam().tid)+"_"+String.valueOf(category);
		return mSavDraftKey;
	}
	@Override
	protected boolean getTopicBtnVisible() {
		return false;
	}
}
