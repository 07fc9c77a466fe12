/*
 * Edits a customer's product name and version. The fields start from the intent extras, and a
 * product can also be picked in ChooseProductActivity, whose choice arrives as an EventBus
 * message. Saving joins both values into one remark string and sends it to the member-remark API
 * on a background task. The new values then go back to the caller. The bus registration lasts from
 * onCreate to onDestroy, so only picks arriving while this screen exists are handled.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.ProductItem;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 客户的产品与版本。
 * Both are kept in the member's remark as "产品#版本" (a single space stands for an empty part),
 * which is how MeActivity reads them back. Extras: "mid", "ProductName", "VersionCode"; on save the
 * result carries "NeedRefresh" and the new "ProductName" and "VersionCode".
 */
public class SetKeHuProductActivity extends BaseActivity2 {
	private static final String SEPARATOR = "#";
	private static final String NULL_FLAG = " ";
	/**
	 * Sent as the "extra" value to the chooser and compared again in onMainBusMessageEvent, so
	 * both uses must stay the same string.
	 */
	private static final String CHOOSE_EXTRA = "setkehuproduct";

	private EditText mProductNameET;
	private EditText mVersionCodeET;
	private int mMid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_kehu_product);
		iniView();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void iniView() {
		setTitleText("产品");
		setRightText2("保存");
		setRightText2ViewVisiable(View.VISIBLE);
		setOnClickRightText2Listener(() -> save());

		// When the caller passes no "mid", the logged-in member's own mid is edited.
		mMid = getIntent().getIntExtra("mid", getUsersInfoUtil().getMember().mid);

		mProductNameET = (EditText) findView(R.id.productname);
		mVersionCodeET = (EditText) findView(R.id.versioncode);
		setProhibitEmoji(mProductNameET);
		setProhibitEmoji(mVersionCodeET);
		// Missing extras become empty fields instead of the text "null".
		mProductNameET.setText(trim(getIntent().getStringExtra("ProductName")));
		mVersionCodeET.setText(trim(getIntent().getStringExtra("VersionCode")));

		TextView chooseBtn = (TextView) findView(R.id.chooseproduct);
		chooseBtn.setOnClickListener(v -> {
			Intent intent = new Intent(this, ChooseProductActivity.class);
			intent.putExtra("extra", CHOOSE_EXTRA);
			startActivity(intent);
		});
	}

	/**
	 * The product list answers on the bus; only the pick made from this screen is taken.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMainBusMessageEvent(BusMessage msg) {
		if (!msg.action.equals(BusMessage.ACTIOIN_ChooseProduct)) {
			return;
		}
		// For this action, msg.data is expected to be the chooser's result Intent.
		Intent intent = (Intent) msg.data;
		if (!CHOOSE_EXTRA.equals(intent.getStringExtra("extra"))) {
			return;
		}
		ProductItem item = (ProductItem) intent.getSerializableExtra("product");
		if (item != null) {
			mProductNameET.setText(item.name);
			// After a pick, the cursor moves to the version field so it can be typed next.
			mVersionCodeET.requestFocus();
		}
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	private void save() {
		// Trimming happens before the empty check, so a name made only of spaces is rejected.
		final String productName = trim(mProductNameET.getText().toString());
		final String versionCode = trim(mVersionCodeET.getText().toString());
		if (StringUtils.IsNullOrEmpty(productName)) {
			UIHelper.ToastMessage(this, "产品不能为空");
			return;
		}
		// For example, name "A" with an empty version gives "A# ", and version "2.1" gives
		// "A#2.1".
		final String remark = productName + SEPARATOR + (StringUtils.IsNullOrEmpty(versionCode) ? NULL_FLAG : versionCode);

		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				// Runs in the task's run, writing the remark for member mMid in the current team.
				JSON json = MiniOAAPI.Team_UpdateMemberRemark(getUsersInfoUtil().getTeam().tid, mMid, remark);
				return OAHttpTaskParam.get(json);
			}

			@Override
			protected void onPreExecute() {
				showLoading();
			}

			@Override
			protected void onPostExecute(Object obj) {
				hideLoading();
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				if (!param.isSuc()) {
					UIHelper.ToastMessage(SetKeHuProductActivity.this, param.error);
					return;
				}
				UIHelper.ToastMessage(SetKeHuProductActivity.this, "保存成功");
				Intent intent = new Intent();
				intent.putExtra("NeedRefresh", true);
				intent.putExtra("ProductName", productName);
				// The trimmed version goes back as typed, so an empty version returns "" rather
				// than the single-space flag stored in the remark.
				intent.putExtra("VersionCode", versionCode);
				setResult(RESULT_OK, intent);
				finish();
			}
		}.exec();
	}
}
