package com.elranex.minioa.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.todo.TodoWeekCommentEditActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.Date;

/**
 * 行为准则
 *
 */
public class ActionRuleActivity extends BaseActivity2 {

	private TextView emptytip;
	private View mLoadingView;

	private TextView tv_Role;

	/**
	 * Null means no note has been loaded yet, and this makes doSave insert instead of update. It
	 * is written in the background run and read on the UI thread.
	 */
	Statuses mData = null;

	/**
	 * Request code for the editor. It is matched only in onActivityResult and is unrelated to the
	 * note category.
	 */
	private int CODE_EDIT_ROLE = 22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_rule);
		iniView();
		loadData();
	}

	/**
	 * 初始化
	 */
	private void iniView() {

		setTitleText("行为准则");

		tv_Role = (TextView) findView(R.id.tv_Role);

		tv_Role.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editRole();
			}
		});

		emptytip = (TextView) findView(R.id.emptytip);
		mLoadingView = findView(R.id.pb_loading);
	}

	/**
	 * 编辑行为准则
	 */
	private void editRole() {
		String item = tv_Role.getText().toString();
		// Empty text opens the editor in create mode (-1). Any existing text opens it in edit mode
		// (0).
		if (item.isEmpty()) {
			onCommentItemClickListener(-1);
		} else {
			onCommentItemClickListener(0);
		}

	}

	/**
	 * 编辑行为准则
	 * @param category 小于0表示新建
	 */
	private void onCommentItemClickListener(int category) {
		Intent i = new Intent(this, TodoWeekCommentEditActivity.class);
		PostTransmitModel m = new PostTransmitModel();

		m.isUsePhotoBtn = false;
		m.isUseAtBtn = false;
		m.isUseTitleBtn = false;
		m.isUseMoreBtn = false;

		// Only the sign of category matters: 0 and above mean edit, negative means new.
		m.isEdit = category >= 0;
		m.content = tv_Role.getText().toString();
		m.titleTypeName = "行为准则";
		m.contentHintText = "请填写您的行为准则";
		i.putExtra("PostTransmitModel", m);

		startActivityForResult(i, CODE_EDIT_ROLE);
	}

	/**
	 * 加载行为准则
	 */
	private void loadData() {
		new OAHttpTask() {

			protected void onPreExecute() {
				mLoadingView.setVisibility(View.VISIBLE);
			}

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();

				// Asks for page 1 of category 22 with up to 20 notes, though only the first is
				// used.
				params.add("pageindex", 1);
				params.add("category", 22);
				params.add("pagesize", 20);

				JSON jRet = MiniOAAPI.startRequest("person/getnote", params);

				// A null response or a non-empty "error" field both end with the generic "网络错误".
				if (jRet == null
						|| !StringUtils
								.IsNullOrEmpty(jRet.getString("error"))) {
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				}

				// 只取第一条
				for (JSON item : jRet.getList("notes")) {
					// The break keeps only the first note. When the list is empty, mData keeps any
					// value from an earlier load.
					mData = new Statuses(item);
					break;
				}

				return OAHttpTaskParam.get(jRet);
			}

			protected void onPostExecute(Object result) {
				mLoadingView.setVisibility(View.GONE);

				// The text is updated only when a note exists, so an empty result leaves the view
				// unchanged.
				if (mData != null) {
					setRoleText(mData.content);
				}

				OAHttpTaskParam rlt = (OAHttpTaskParam) result;

				if (!rlt.isSuc()) {
					UIHelper.ToastMessage(ActionRuleActivity.this, rlt.error);
				}
			}
		}.exec();
	}

	private void setRoleText(String content) {
		UIHelper.addTextSpan(tv_Role, this, content);
		// The empty tip shows only when the content is null or empty.
		emptytip.setVisibility(StringUtils.IsNullOrEmpty(content) ? View.VISIBLE : View.GONE);
	}

	/**
	 * 保存行为准则
	 * @param content
	 */
	private void doSave(final String content) {
		new OAHttpTask() {

			protected void onPreExecute() {
				UIHelper.ToastMessage(ActionRuleActivity.this, "正在保存...");
			}

			@Override
			public OAHttpTaskParam run() {

				OAHttpTaskParam param = null;
				JSON jRet;
				// The insert uses the current user's uid, today's short date and category 22.
				if (mData == null) {
					// 插入新数据

					int uid = getUsersInfoUtil().getUserInfo().uid;
					int category = 22;

					jRet = MiniOAAPI.insertHarvestNote(uid, content, DateUtil.toShortDateString(new Date()), "", category
							,0, "");
					param = OAHttpTaskParam.get(jRet);

				} else {
					// The update keeps the note's sid and its original eventdate, and only the
					// content changes.
					jRet = MiniOAAPI.updatenote(mData.sid, 1, content, DateUtil.toShortDateString(mData.eventdate), "", 0, "");
					param = OAHttpTaskParam.get(jRet);

				}

				return param;

			}

			protected void onPostExecute(Object result) {
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if (param.isSuc()) {
					// Reloading shows the saved text and, after an insert, fills mData so the next
					// save becomes an update.
					loadData();
					UIHelper.ToastMessage(ActionRuleActivity.this, "保存成功");
				} else {
					UIHelper.ToastMessage(ActionRuleActivity.this, param.error);
				}
			}
		}.exec();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (Activity.RESULT_OK != resultCode) {
			return;
		}

		if (requestCode == CODE_EDIT_ROLE) {
			// The editor's text comes back in the "value" extra and is saved as is.
			String value = intent.getStringExtra("value");
			doSave(value);
		}

	}

	@Override
	public void finish() {
		super.finish();
	}

}
