/*
 * Shows a paged list of meeting records for the user's current team, and lets the user create a
 * meeting or join one by its numeric ID. onCreate builds the adapter and pop-up menu, wires the
 * views, then loads page 1 through verify/query. Pull-to-refresh resets the page index to 1 and
 * load-more increments it; both use the same fetch and the same list. Joining goes from a number
 * dialog to verify/show, then straight to the detail screen if the user created the meeting,
 * otherwise through verify/addapprover first. mChoosedUid and mJoinCode are set before each detail
 * launch and read again when onActivityResult handles the returned result.
 */
package com.elranex.minioa.ui.topic;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.MeetingAdapter;
import com.elranex.minioa.model.MailDetailModel;
import com.elranex.minioa.model.MailItemInfo;
import com.elranex.minioa.model.MailListModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会议
 */
public class TopicMeetingActivity extends BaseActivity2 {
	private String TAG = "HMY";
	/**
	 * These request codes let onActivityResult tell a return from the detail screen apart from a
	 * return from the create screen.
	 */
	private final static int REQUEST_CODE_TO_DETAIL = 1;
	private final static int REQUEST_CODE_TO_CREAT = 2;

	private Context mContext;
	private CustomListView mListView;
	private TextView mEmptyTv;
	private MeetingAdapter mAdater;
	private WGPopMenu mWgPopMenu;
	private LinearLayout mAddView;
	private View mCreatMeetingBtn;
	private View mAddMeetingBtn;
	private LinearLayout mAddContentView;
	private String[] addStrs = new String[] { "创建会议", "加入会议" };
	private int mPageSize = 20;
	/**
	 * Page numbers start at 1. A page-1 response replaces the list and later pages append to it;
	 * after two load-mores the request sends pageindex=3 with pagesize=20.
	 */
	private int mPageIndex = 1;
	/**
	 * The adapter was given this list in initData, and each change to it is followed by
	 * notifyDataSetChanged.
	 */
	private List<MailItemInfo> mMailItemInfoList = new ArrayList<MailItemInfo>();
	/**
	 * Creator uid of the meeting last opened or joined, and -1 until one is chosen;
	 * onActivityResult compares it with the current user.
	 */
	private int mChoosedUid = -1;
	/**
	 * Join code forwarded to the detail screen. Item clicks overwrite it with the item's code and
	 * a successful ID check sets it to the typed ID.
	 */
	private String mJoinCode = "";
	private int mThisPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_meeting);
		addGestureExit();

		// initData must run before initView, because initView hands mWgPopMenu and mAdater to the
		// views.
		initData();
		initView();
		getDataFromNet();
	}

	private void initData() {
		mContext = this;
		// 创建会议、加入会议弹出菜单
		mWgPopMenu = new WGPopMenu(mContext, 0, 1);

		mAdater = new MeetingAdapter(mContext);
		mAdater.setList(mMailItemInfoList);
	}

	private void initView() {
		setTitleText("会议记录");
		// 右上角添加
		setAddBtnVisiable(View.VISIBLE);
		setOnClickAddBtnListener(new OnClickShowAddPopMenuLis());

		mListView = (CustomListView) findView(R.id.lv_meeting);
		mEmptyTv = (TextView) findView(R.id.btn_empty);

		// 添加视图
		mAddView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_meeting_add, null);
		mAddContentView = (LinearLayout) FuncUtil.findView(mAddView, R.id.layout_content);
		mCreatMeetingBtn = FuncUtil.findView(mAddView, R.id.btn_creat_meeting);
		mAddMeetingBtn = FuncUtil.findView(mAddView, R.id.btn_add_meeting);
		mCreatMeetingBtn.setOnClickListener(new OnClickCreatMeetingLis());
		mAddMeetingBtn.setOnClickListener(new OnClickAddMeetingLis());
		mEmptyTv.setOnClickListener(new OnClickTryAgianListener());

		// The pop-up menu shows the inflated add view, and each of its two buttons dismisses the
		// menu before acting.
		mWgPopMenu.setView(mAddView);

		mListView.setOnRefreshListener(new OnRefreshLis());
		mListView.setOnLoadListener(new OnLoadMoreLis());
		mListView.setAdapter(mAdater);
		mListView.setOnItemClickListener(new OnItemClickLis());
	}

	private void getDataFromNet() {
		RequestParams params = new RequestParams();
		// Every page is requested with the same filter values; only pageindex changes between
		// calls.
		params.add("tid", Integer.toString(getUsersInfoUtil().getTeam().tid));
		params.add("show_myapply", Integer.toString(1));
		params.add("show_myapprove", Integer.toString(1));
		params.add("show_copytome", Integer.toString(0));
		params.add("myapply_status", "");
		params.add("myapprove_status", "");
		params.add("copytome_status", "");
		params.add("show_myjoinmeet", "1");
		params.add("verifytype", Integer.toString(3));
		params.add("pageindex", Integer.toString(mPageIndex));
		params.add("pagesize", Integer.toString(mPageSize));
		NetRequest.startRequest("verify/query", params, new ResponseCallBack() {
			@Override
			public void onSuccess(String response) {
				// Only a page-1 response clears the list, so refresh replaces the contents while
				// load-more appends.
				if (mPageIndex == 1) {
					mMailItemInfoList.clear();
				}
				MailListModel mailListModel = JSON.parseObject(response, MailListModel.class);
				mMailItemInfoList.addAll(mailListModel.microMailItemList);
				mAdater.notifyDataSetChanged();
				setEmptyView();
				// Both indicators are completed whichever gesture started the request, so one
				// handler serves refresh and load-more.
				mListView.onRefreshComplete();
				mListView.onLoadMoreComplete();
				NetRequest.closeLoadingDialog();
			}

			@Override
			public void onLoading() {
				NetRequest.showLoadingDialog(mContext);
			}

			@Override
			public void onError(NetError ce) {
				// On failure the list keeps whatever it already held, and the empty view reflects
				// that.
				setEmptyView();
				mListView.onRefreshComplete();
				mListView.onLoadMoreComplete();
				NetRequest.closeLoadingDialog();
			}
		});
	}

	private void setEmptyView() {
		// The empty view is visible exactly when the list has no items, for example after a failed
		// first load; tapping it runs refresh.
		boolean isGone = ListUtils.getSize(mMailItemInfoList) == 0 ? true
				: false;
		mEmptyTv.setVisibility(isGone ? View.VISIBLE : View.GONE);
	}

	private void refresh() {
		mPageIndex = 1;
		getDataFromNet();
	}

	private void addMeeting() {
		final EditText editText = new EditText(mContext);
		// The field accepts only digits, since meetings are joined by numeric ID.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		new AlertDialog.Builder(mContext)
				.setMessage("输入会议ID加入")
				.setView(editText)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The typed text is sent as-is, including when it is empty.
								checkMeetingCode(editText.getText().toString());
							}
						}).setNegativeButton("取消", null).create().show();
	}

	private void checkMeetingCode(final String codeStr) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("joincode", codeStr);
		params.put("tid", "" + getUsersInfoUtil().getTeam().tid);
		NetRequest.startRequest("verify/show", params, new ResponseCallBack() {
			@Override
			public void onSuccess(String response) {
				LogUtils.i(TAG, "checkMeetingCode result = " + response);
				NetRequest.closeLoadingDialog();
				try {
					MailDetailModel mailDetailModel = JSON.parseObject(response, MailDetailModel.class);
					// The creator uid decides the path taken below, and it is also kept for the
					// later result check.
					mChoosedUid = mailDetailModel.mailContentModel.creatorId;
					mJoinCode = codeStr;
					int _id = mailDetailModel.mailContentModel.id;
					// A creator opens the detail screen directly with needRefresh false. Anyone
					// else is added as a participant first, and the detail screen then opens with
					// needRefresh true.
					if (FuncUtil.isMySelfByUid(mChoosedUid)) {
						gotoMeetingDetail(_id, false);
					} else {
						addMyUidToMeeting(_id);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoading() {
				NetRequest.showLoadingDialog(mContext);
			}

			@Override
			public void onError(NetError ce) {
				NetRequest.closeLoadingDialog();
				// One specific server message is shown as the meeting ID not existing; every other
				// error gives a generic join failure.
				if (ce.message.equals("该邮件已被删除")) {
					ToastUtils.showMessage(mContext, "该会议ID不存在");
				} else {
					ToastUtils.showMessage(mContext, "加入失败");
				}
			}
		});
	}
	
	/**
	 * 进入会议详情
	 * @param meetingId 会议id
	 * @param needRefresh 列表是否刷新
	 */
	private void gotoMeetingDetail(int meetingId, boolean needRefresh) {
		Intent intent = new Intent(mContext, MeetingDetailActivity.class);
		intent.putExtra("itemId", meetingId);
		intent.putExtra("needRefresh", needRefresh);
		// Sends the current mJoinCode, which the caller's path set just before this call.
		intent.putExtra("joinCode", mJoinCode);
		intent.putExtra("mailType", 4);
		startActivityForResult(intent, REQUEST_CODE_TO_DETAIL);
	}

	/**
	 * 加入会议
	 * @param meetingId 会议id
	 */
	private void addMyUidToMeeting(final int meetingId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", "" + meetingId);
		params.put("tid", "" + getUsersInfoUtil().getTeam().tid);
		// Joining means registering the current user's uid as an approver with type 3 on the
		// meeting.
		params.put("approver", "" + getUsersInfoUtil().getUserInfo().uid);
		params.put("type", "3");
		NetRequest.startRequest("verify/addapprover", params, new ResponseCallBack() {
			@Override
			public void onSuccess(String response) {
				NetRequest.closeLoadingDialog();
				gotoMeetingDetail(meetingId, true);
			}

			@Override
			public void onLoading() {
				NetRequest.showLoadingDialog(mContext);
			}

			@Override
			public void onError(NetError ce) {
				NetRequest.closeLoadingDialog();
				String mess = "加入失败";
				// A server message containing "Duplicate" is taken to mean the user already
				// joined, and a specific toast is shown for it.
				if (ce.message.contains("Duplicate")) {
					mess = "已经加入，请不要重复加入";
				}
				ToastUtils.showMessage(mContext, mess);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, so cancelled screens never trigger a reload.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_TO_DETAIL:
			boolean needRefresh = data.getBooleanExtra("needRefresh", false);
			// Reloads only when the detail screen asks for it and the opened meeting was not
			// created by the user. For example, after joining someone else's meeting the detail
			// screen was opened with needRefresh true.
			if ((!FuncUtil.isMySelfByUid(mChoosedUid)) && needRefresh) {
				refresh();
			}
			break;
		case REQUEST_CODE_TO_CREAT:
			// The create screen reports through the same needRefresh extra whether the list should
			// reload.
			boolean bNeedRefresh = data.getBooleanExtra("needRefresh", false);
			if (bNeedRefresh) {
				refresh();
			}
			break;
		default:
			break;
		}
	}

	private class OnClickShowAddPopMenuLis implements OnClickAddBtnListener {
		@Override
		public void onClickAddBtn(View view) {
			mWgPopMenu.show(view);
		}
	}

	private class OnClickCreatMeetingLis implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			mWgPopMenu.dismiss();

			Intent intent = new Intent(mContext, MeetingWriteActivity.class);
			// Builds a single-quoted, object-like string from the member's mid and tid and the
			// user's name and password; the write screen receives it under the "parm" key.
			String param = "{goActivity:'',category:'1',mid:'"
					+ getUsersInfoUtil().getMember().mid
					+ "',tid:'"
					+ getUsersInfoUtil().getMember().tid
					+ "',username:'"
					+ getUsersInfoUtil().getUserInfo().username
					+ "',password:'"
					+ getUsersInfoUtil().getUserInfo().password
					+ "'}";
			intent.putExtra("parm", param);
			intent.putExtra("IsSaveDraft", false);
			intent.putExtra("IsCheckReceiver", false);
			intent.putExtra("TitleTypeStr", "写会议");
			startActivityForResult(intent, REQUEST_CODE_TO_CREAT);
		}
	}

	private class OnClickAddMeetingLis implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			mWgPopMenu.dismiss();

			addMeeting();
		}
	}

	private class OnClickTryAgianListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			refresh();
		}
	}

	private class OnRefreshLis implements CustomListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			refresh();
		}
	}

	private class OnLoadMoreLis implements CustomListView.OnLoadMoreListener {
		@Override
		public void onLoadMore() {
			// The page index advances before the request, and the response handler appends that
			// page to the list.
			mPageIndex++;
			getDataFromNet();
		}
	}

	private class OnItemClickLis implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			// List view positions are offset by one from the data, so position 1 maps to index 0
			// of mMailItemInfoList.
			mThisPosition = position - 1;
			mChoosedUid = mMailItemInfoList.get(mThisPosition).creatorId;
			mJoinCode = mMailItemInfoList.get(mThisPosition).joinCode;
			// Opening an existing item passes needRefresh false, but onActivityResult acts on the
			// flag the detail screen sends back.
			gotoMeetingDetail(mMailItemInfoList.get(mThisPosition)._id, false);
		}
	}
}
