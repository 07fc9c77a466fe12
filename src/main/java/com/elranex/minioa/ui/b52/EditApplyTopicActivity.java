/*
 * Saves a topic post: onSave sends the content, the image names, the team tid and the "sid" extra
 * to statusesext/post with category 1, then returns the resulting Statuses to the caller and
 * closes. A network failure or a server "error" field is shown as a toast, and the screen stays
 * open.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.PostBaseActivity;
import com.elranex.minioa.util.StringUtils;

import java.io.Serializable;

public class EditApplyTopicActivity extends PostBaseActivity {
	/**
	 * Defaults to 0 when the caller passed no "sid".
	 */
	private int getId(){
		return getIntent().getIntExtra("sid", 0);
	}

	@Override
	protected void onSave() {
		final String content = getContentStr();
		new OAHttpTask() {
			// Set by save and read in onPostExecute to build the result.
			Statuses rsvalue;
			String api = "statusesext/post";
			private OAHttpTaskParam save(){
				RequestParams params = new RequestParams();
				params.add("sid", getId());
				params.add("content",content);
				params.add("category",1);
				params.add("tid", getUsersInfoUtil().getTeam().tid);
				params.add("filename", getImagesStrs());
				final JSON json = MiniOAAPI.startRequest(api, params);
				// A null JSON counts as a network failure; a non-empty "error" field counts as a
				// server failure, and only otherwise is rsvalue built.
				if(json==null){
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				}
				String error = json.getString("error");
				if(!StringUtils.IsNullOrEmpty(error)){
					return OAHttpTaskParam.CreateErrorParam(error);
				}
				rsvalue = new Statuses(json);
				return new OAHttpTaskParam();
			}
			@Override
			public OAHttpTaskParam run() {
				return save();
			}

			@Override
			protected void onPreExecute() {
				showProgressMsg("正在保存...");
			}

			@Override
			protected void onPostExecute(Object result) {
				hideProgressView();
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				// Only STATE_ERROR stops here; any other code returns rsvalue as "value" with
				// RESULT_OK.
				if(param.code == OnOAHttpTaskListener.STATE_ERROR){
					UIHelper.ToastMessage(mContext, param.error);
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("value", (Serializable) rsvalue);
				setResult(RESULT_OK, intent);
				finish();
			}
		}.execPool();

	}

}
