/*
 * Edits one timeline entry (a Statuses) that comes either from a slot in the caller's list or, in
 * off-node mode, as a lone entry. It loads the entry's text, year and linked entries, and lets the
 * user pick another slot, save, delete, or add and remove links through NetRequest calls. initData
 * reads the intent extras and must run before initView, which binds the views, fills them and then
 * asks the server for the current relations. Callbacks that change mLinkStatusesList post to
 * mHandler, which rebuilds the list adapter and the relation count. mTimePosition stays the slot
 * the user came from and mNodePosition is the chosen target. back() decides whether to delete an
 * empty entry, return the updated list, or just finish.
 */
package com.elranex.minioa.ui.time;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.adapter.LinkAdapter;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.SetLinkBBSActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.NetUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.LoadingDialog;
import com.elranex.minioa.widget.StatusList.TimeMemoryLinerlayout;
import com.elranex.minioa.widget.VDHHorizontalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TimeDetailEditActivity extends BaseActivity2 {
	private EditText mEditText;
	private TextView mTextCountTv;
	private TextView mYearTv;
	private RadioGroup mRadioGroup;
	private TextView mRelateCountTv;
	private ListView mListView;
	private TextView mDeleteBtn, mRelateBtn;

	private RadioButton mNodeRb1, mNodeRb2, mNodeRb3, mNodeRb4, mNodeRb5;
	private LoadingDialog mLoadingDialog;
	private Context mContext;
	private LinkAdapter mLinkAdapter;
	
	private boolean mIsOffNode = false;// 为true时当前时光不属于节点列表，为false时从时光节点进入

	private Statuses mThisStatuses = new Statuses(); //传入的当前的Statuses
	private int mTimePosition = 0; //  进入这个界面时从那个节点传入的（时光主界面），用来判断有没有改变节点
	private int mNodePosition = 0; // 选中的节点position
	/**
	 * Only read by updateTextCount as the counter's denominator, so five typed characters show as
	 * 5/20.
	 */
	private int mMaxTexLength = 20; // 最大可以编辑的字数

	/**
	 * The caller's slot list, indexed by mTimePosition and mNodePosition. Its elements are changed
	 * in place on save or delete, and setResultData returns the whole list to the caller.
	 */
	private List<Statuses> mTimeStatusesList;
	private List<Statuses> mLinkStatusesList;// 关联的时光列表（adapter 使用）
	/**
	 * Picker results from onActivityResult are appended here as well as to mLinkStatusesList,
	 * across repeated visits to the picker.
	 */
	private List<Statuses> mAddStatuesList;

	private boolean mIsNeedDeleteTime = false; // 是否需要在退出的时候删除时光

	private VDHHorizontalLayout mVdhHorizontalLayout;
	private ImageView mFlagView1, mFlagView2, mFlagView3, mFlagView4,
			mFlagView5;

	/**
	 * Being static, it is shared by every instance and readable from other classes. The code here
	 * only ever sets it to true.
	 */
	public static boolean isUpdateTimeList = false; // 时光列表需要刷新时为true（更新、删除时光或设置了关联）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_edit);
		// initData must come first because initView reads mThisStatuses, mTimeStatusesList and
		// mLinkAdapter.
		initData();
		initView();
	}

	private void initData() {
		mContext = this;
		mLoadingDialog = new LoadingDialog(mContext);
		// Unchecked cast of the caller's serialized list. In off-node mode the caller may not send
		// it, and setDataToView allows for a null list.
		mTimeStatusesList = (List<Statuses>) getIntent().getSerializableExtra("TimeStatuses");
		mTimePosition =  getIntent().getIntExtra("node_position", 0);
		// Starting the target equal to the source slot means a save without picking a slot keeps
		// the entry where it is.
		mNodePosition = mTimePosition;
		mIsOffNode = getIntent().getBooleanExtra("IsOffNode", false);
		if(mIsOffNode)
			mThisStatuses = (Statuses) getIntent().getSerializableExtra("RelateStatuses");
		else {
			// This is the same object as the list element, so later writes to
			// mTimeStatusesList.get(mTimePosition) also change mThisStatuses.
			mThisStatuses = mTimeStatusesList.get(mTimePosition);
		}
		if(StringUtils.IsNullOrEmpty(mThisStatuses.content))
			mIsNeedDeleteTime = true;// 如果当前节点的文字内容是空的，退出后就自动删除这个节点。
		mAddStatuesList = new ArrayList<Statuses>();
		// Builds the first display from the links cached in the entry. updataTimeData replaces it
		// with the server's list later.
		mLinkStatusesList = getRelateStatusesList(mThisStatuses);
		mLinkAdapter = new LinkAdapter(mContext, mLinkStatusesList);

	}

	private void initView() {
		setTitleText("时光");
		setRightTextViewVisiable(View.VISIBLE);
		setRightText("保存");

		mEditText = (EditText) findViewById(R.id.time_et);
		mTextCountTv = (TextView) findViewById(R.id.text_count_tv);
		mYearTv = (TextView) findViewById(R.id.year_tv);
		mRadioGroup = (RadioGroup) findViewById(R.id.node_rg);
		mRelateCountTv = (TextView) findViewById(R.id.relate_count_tv);
		mListView = (ListView) findViewById(R.id.relate_lv);
		mRelateBtn = (TextView) findViewById(R.id.relate_btn);
		mDeleteBtn = (TextView) findViewById(R.id.delete_btn);

		mNodeRb1 = (RadioButton) findViewById(R.id.node1_rb);
		mNodeRb2 = (RadioButton) findViewById(R.id.node2_rb);
		mNodeRb3 = (RadioButton) findViewById(R.id.node3_rb);
		mNodeRb4 = (RadioButton) findViewById(R.id.node4_rb);
		mNodeRb5 = (RadioButton) findViewById(R.id.node5_rb);

		mVdhHorizontalLayout = (VDHHorizontalLayout) findViewById(R.id.vdh_layout);
		mVdhHorizontalLayout.setOnPositionChangeListener(mOnPositionChangeListener);
		mFlagView1 = (ImageView) findViewById(R.id.iv_flag1);
		mFlagView2 = (ImageView) findViewById(R.id.iv_flag2);
		mFlagView3 = (ImageView) findViewById(R.id.iv_flag3);
		mFlagView4 = (ImageView) findViewById(R.id.iv_flag4);
		mFlagView5 = (ImageView) findViewById(R.id.iv_flag5);
		// Highlights the flag of the starting slot and moves the draggable layout to it.
		initFlagView(mTimePosition);

		// The watcher also fires for the setText in setDataToView, so the counter stays right both
		// on load and while typing.
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			    updateTextCount();
			}
		});
		setDataToView(mThisStatuses);
		
		setOnClickRightTextListener(mOnClickRightTextListener);
		// Registered after setDataToView, so the setChecked calls made during setup do not pass
		// through this listener or write mNodePosition.
		mRadioGroup.setOnCheckedChangeListener(mCheckedChangeListener);
		mRelateBtn.setOnClickListener(mRelateBtnClickListener);
		mDeleteBtn.setOnClickListener(mDeleteBtnClickListener);
		mListView.setAdapter(mLinkAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		mListView.setOnItemLongClickListener(mItemLongClickListener);
		// An entry with no text and no links has nothing to delete from the screen. An empty entry
		// is removed by back() on exit instead.
		if(StringUtils.IsNullOrEmpty(mThisStatuses.content) && (mThisStatuses.linkList == null || mThisStatuses.linkList.size() == 0))
			mDeleteBtn.setVisibility(View.GONE);
		// Refreshes the relations from the server. The result arrives in requestCallback.
		updataTimeData();
	}
	
	/**
	 * Positions 0 to 4 map to the five flag images. Any other position only moves the layout and
	 * changes no flag.
	 */
	private void initFlagView(int position) {
		mVdhHorizontalLayout.setCurrentPosition(position);
		switch (position) {
		case 0:
			mFlagView1.setImageResource(R.drawable.time_flag2);
			break;
		case 1:
			mFlagView2.setImageResource(R.drawable.time_flag2);
			break;
		case 2:
			mFlagView3.setImageResource(R.drawable.time_flag2);
			break;
		case 3:
			mFlagView4.setImageResource(R.drawable.time_flag2);
			break;
		case 4:
			mFlagView5.setImageResource(R.drawable.time_flag2);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Posts sid, the member's mid and attention=0 to statuses/getbbsinfo and leaves the response
	 * to requestCallback.
	 */
	private void updataTimeData(){
		int sid = mThisStatuses.sid;
		int mid = getUsersInfoUtil().getMember().mid;
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("sid", Integer.toString(sid));
		postParams.put("mid", Integer.toString(mid));
		postParams.put("attention", Integer.toString(0));
		NetRequest.startRequest("statuses/getbbsinfo",
				postParams, requestCallback);
		
	}
	/**
	 * On success it replaces mLinkStatusesList with the parsed "relations" array. If parsing
	 * throws, the old list stays and the loading dialog still closes.
	 */
	private ResponseCallBack requestCallback = new ResponseCallBack() {
		@Override
		public void onSuccess(String result) {
			try {
				JSON root = Serializer.DeserializeObject(result);
				List<JSON> linkJsonList = root.getList("relations");
				List<Statuses> linkList = new ArrayList<Statuses>();
				for (int i = 0; i < linkJsonList.size(); i++) {
					linkList.add(new Statuses(linkJsonList.get(i)));
				}
				// The list reference is replaced, not mutated, so mLinkAdapter still points at the
				// old list until mHandler creates a new adapter.
				mLinkStatusesList = linkList;
				mHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mLoadingDialog.cancel();
		}

		@Override
		public void onLoading() {
			mLoadingDialog.show();
		}

		@Override
		public void onError(NetError error) {
			mLoadingDialog.cancel();
		}
	};

	private List<Statuses> getRelateStatusesList(Statuses thisStatuses) {

		// A null linkList gives an empty list, so callers can add to and count the result without
		// a null check.
		if (thisStatuses.linkList == null) {
			return new ArrayList<Statuses>();
		}

		List<String> linkList = thisStatuses.linkList;
		List<Statuses> statusesList = new ArrayList<Statuses>();
		for (int i = 0; i < linkList.size(); i++) {
			// Each stored link is a JSON string that is parsed into its own Statuses, in the same
			// order as linkList.
			statusesList.add(new Statuses(Serializer.DeserializeObject(linkList
					.get(i))));
		}

		return statusesList;
	}

	/**
	 * 获取已经关联的sid 的集合
	 */
	private ArrayList<Integer> getRelateStatusesIdsList(
			List<Statuses> statusesList) {
		// Sids come out in list order, so three links with sids 5, 9 and 12 give [5, 9, 12] for
		// the picker's "link" extra.
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < statusesList.size(); i++) {
			ids.add(statusesList.get(i).sid);
		}
		return ids;
	}

	private void setRelateCount() {
		// A null list shows a count of zero.
		int relationNum = 0;
		if (mLinkStatusesList != null)
			relationNum = mLinkStatusesList.size();
		mRelateCountTv.setText("关联" + relationNum + "条");
	}

	
	private void setDataToView(Statuses statuses) {
		mEditText.setText(statuses.content);
		updateTextCount();
		// The year comes from the entry's eventdate, read through a default Calendar.
		mYearTv.setText(getYear(statuses)+"");
		setRelateCount();
	
		// Disables every other slot that already holds content or links. The entry's own slot is
		// skipped so it stays selectable. The loop is skipped when no list was passed.
		for(int i = 0; mTimeStatusesList != null && i < mTimeStatusesList.size(); i ++){
			if(i == mTimePosition)
				continue;
			if(isOccupied(mTimeStatusesList.get(i))){
				setCheckAble(i);
			}
		}
		
		if(!mIsOffNode){
			setChecked(mTimePosition);
		}else{
			// Off-node entries pick their slot from the event month: Calendar.MONTH is 0-based, so
			// January (0) maps to slot 4 and May (4) to slot 0. p has only five entries, so a
			// month of June (5) or later matches no slot and every slot is disabled.
			int[] p = {4,3,2,1,0};
			int m = getMonth(statuses);
			for(int i = 0; i < 5; i ++){
				if(m < p.length && i == p[m]){
					setChecked(i);
				}else
					setCheckAble(i);
			}
		}
	}
	
	/**
	 * A slot is occupied when it holds content or links.
	 */
	private static boolean isOccupied(Statuses s) {
		// Both setDataToView and the drag listener use this test, so both block the same slots.
		return !StringUtils.IsNullOrEmpty(s.content) || (s.linkList != null && s.linkList.size() > 0);
	}
	
	/**
	 * Positions outside 0 to 4 match no case and check nothing.
	 */
	private void setChecked(int position){
		switch (position) {
		case 0:
			mNodeRb1.setChecked(true);
			break;

		case 1:
			mNodeRb2.setChecked(true);
			break;

		case 2:
			mNodeRb3.setChecked(true);
			break;

		case 3:
			mNodeRb4.setChecked(true);
			break;

		case 4:
			mNodeRb5.setChecked(true);
			break;
		}
	}
	
	/**
	 * Greys out and disables the button for that slot. Nothing in this class re-enables a slot
	 * afterwards.
	 */
	private void setCheckAble(int position){
		switch (position) {
		case 0:
			mNodeRb1.setBackgroundResource(R.drawable.time_unable);
			mNodeRb1.setEnabled(false);
			break;

		case 1:
			mNodeRb2.setBackgroundResource(R.drawable.time_unable);
			mNodeRb2.setEnabled(false);
			break;

		case 2:
			mNodeRb3.setBackgroundResource(R.drawable.time_unable);
			mNodeRb3.setEnabled(false);
			break;

		case 3:
			mNodeRb4.setBackgroundResource(R.drawable.time_unable);
			mNodeRb4.setEnabled(false);
			break;

		case 4:
			mNodeRb5.setBackgroundResource(R.drawable.time_unable);
			mNodeRb5.setEnabled(false);
			break;
		}
	}
// 更新文字字数显示
	private void updateTextCount() {
		// Counts the characters in the field, so "hello" shows as 5/20.
		int textLength = mEditText.getText().length();
		mTextCountTv.setText(textLength + "/" + mMaxTexLength);
	}

	private int getYear(Statuses statuses) {

		Date eventData = statuses.eventdate;
		Calendar c = Calendar.getInstance();
		c.setTime(eventData);
		return c.get(Calendar.YEAR);
	}
	
	private int getMonth(Statuses statuses) {

		Date eventData = statuses.eventdate;
		Calendar c = Calendar.getInstance();
		c.setTime(eventData);
		// Calendar.MONTH is 0-based (January is 0), which the slot table in setDataToView relies
		// on.
		return c.get(Calendar.MONTH);
	}

	/**
	 * 删除时光
	 */
	private void deleteTimeStatuese() {
		// Posts mid and sid to statuses/del.
		final int sid =  mThisStatuses.sid;
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("mid", getUsersInfoUtil().getMember().mid + "");
		postParams.put("sid", sid + "");
		NetRequest.startRequest("statuses/del", postParams,
				new ResponseCallBack() {
					@Override
					public void onSuccess(String result) {
						// On success it drops the locally stored copy by sid, then resets the slot
						// to a placeholder sid with empty text and links, so the timeline keeps it
						// as an empty slot.
						DbHelper.deleteStatuses(getParent(), sid);
						if(!mIsOffNode){
							mTimeStatusesList.get(mTimePosition).sid = TimeMemoryLinerlayout.getFakeSid();
							mTimeStatusesList.get(mTimePosition).content = ""; 
							mTimeStatusesList.get(mTimePosition).linkList = new ArrayList<String>();
						}
						if(!mIsNeedDeleteTime)
							mLoadingDialog.cancel();
						isUpdateTimeList = true;
						// When this deletion was started by back(), that method has already
						// cleared mIsNeedDeleteTime, so this call returns the results and finishes
						// instead of deleting again.
						back();
					}

					@Override
					public void onLoading() {
						// Automatic deletion on exit runs without a loading dialog. Only a
						// deletion the user asked for shows one.
						if(!mIsNeedDeleteTime)
							mLoadingDialog.show();
					}

					@Override
					public void onError(NetError error) {
						if(!mIsNeedDeleteTime)
							mLoadingDialog.cancel();

					}
				});
	}

	/**
	 * 打开设置关联时光界面
	 */
	private void startToSetLinkBBSActivity() {
		Intent intent = new Intent(mContext, SetLinkBBSActivity.class);
		// Sends the host sid and the sids already linked. The chosen entries come back in
		// onActivityResult under REQUESTCODE_FOR_SET_BBS_LINK.
		intent.putExtra("hostid", mThisStatuses.sid);
		intent.putIntegerArrayListExtra("link",
				getRelateStatusesIdsList(mLinkStatusesList));
		startActivityForResult(intent, Constants.REQUESTCODE_FOR_SET_BBS_LINK);
	}

	/**
	 *  更新当前时光内容
	 */
	private void updateTimeStatus() {
		final String content = mEditText.getText().toString();
		// Blank text stops the save before any request is sent.
		if(StringUtils.IsNullOrEmpty(content)){
			ToastUtils.showMessage(mContext, "输入内容不能为空！");
			return;
		}
		
		final Statuses statuses = mThisStatuses;
		final int sid = statuses.sid;
		// The links are captured before the request. mThisStatuses is the same object as the old
		// slot, whose linkList is replaced during a move.
		final List<String> linkList = mThisStatuses.linkList;
			
		// Moving to another node swaps the two slots in the shared list once the update succeeds.
		// The old slot takes the target's sid and is emptied, the target slot takes this sid,
		// content and links. Each slot keeps its own eventdate, and the update request below
		// carries the new node's date.
		final Statuses dateStatuses = (!mIsOffNode && mTimePosition != mNodePosition) ? mTimeStatusesList.get(mNodePosition) : statuses;
			
		HashMap<String, String> postParams = new HashMap<String, String>();
		postParams.put("mid",
				Integer.toString(getUsersInfoUtil().getMember().mid));
		postParams.put("sid", Integer.toString(sid));

		NetRequest.startRequest("statuses/update",
				postParams, getBbs(dateStatuses, content), null,
				new ResponseCallBack() {
					@Override
					public void onSuccess(String result) {
						try{
							if (!mIsOffNode && mTimePosition != mNodePosition) {// 如果改变了节点，则所选位置的日期也要改变。
								// 交换两个节点的数据
								mTimeStatusesList.get(mTimePosition).sid = mTimeStatusesList.get(mNodePosition).sid;
								mTimeStatusesList.get(mTimePosition).content = "";
								mTimeStatusesList.get(mTimePosition).linkList = new ArrayList<String>();
								
								mTimeStatusesList.get(mNodePosition).sid = sid;
								mTimeStatusesList.get(mNodePosition).content = content;
								mTimeStatusesList.get(mNodePosition).linkList = linkList;
							}
							if(!mIsOffNode && mTimePosition == mNodePosition)
								mTimeStatusesList.get(mTimePosition).content = content; 
							// Clearing the flag keeps back() from deleting the entry that was just
							// saved.
							mIsNeedDeleteTime = false;
							isUpdateTimeList = true;
							// Returns the updated list and closes the screen. If anything in this
							// block throws, a toast appears and the screen stays open.
							back();
						}catch (Exception e) {
							ToastUtils.showMessage(mContext, "数据错误");
						}
						mLoadingDialog.cancel();
					}

					@Override
					public void onLoading() {
						mLoadingDialog.show();
					}

					@Override
					public void onError(NetError error) {
						mLoadingDialog.cancel();
					}
				});
	}

	/**
	 * Builds the post body for statuses/update. The eventdate sent is whatever the statuses passed
	 * in holds at call time.
	 */
	private JSON getBbs(Statuses mStatuses, String content) {
		JSON json = new JSON();
		// Apart from content and eventdate, every field is a fixed value.
		json.setValue("pid", 0);
		json.setValue("category", 11);
		json.setValue("content", content);
		json.setValue("ip", "");
		json.setValue("address", "");
		json.setValue("title", "");
		json.setValue("eventdate", mStatuses.eventdate);
		json.setValue("isprivate", 0);
		json.setValue("isreplycomment", 0);
		json.setValue("commentid", 0);
		json.setValue("commentcategory", 0);
		return json;
	}

	private void showWeiboDetail(Statuses statuses) {
		// The detail screen takes a list and a start index, so the single entry is wrapped in a
		// one-item StatusesList at pos 0.
		StatusesList statusesList = new StatusesList();
		statusesList.add(statuses);
		Bundle bundle = new Bundle();
		bundle.putParcelable("list", statusesList);
		bundle.putInt("pos", 0);

		Intent intent = new Intent(mContext, WeiboDailyDetailActivity.class);
		intent.putExtras(bundle);
		((Activity) mContext)
				.startActivityForResult(intent, MainActivity.ITEM_REFRESH);
	}
	/**
	 * 删除关联时光
	 */
	private void deleteRelate(final int position) {

		HashMap<String, String> postParams = new HashMap<String, String>();
		// Sends the host sid and the sid of the linked entry at the long-pressed position.
		postParams.put("hostsid",  mThisStatuses.sid + "");
		postParams.put("relationsid", mLinkStatusesList.get(position).sid + "");
	
		NetRequest.startRequest("statuses/delrelation",
				postParams, new ResponseCallBack(){

					@Override
					public void onSuccess(String result) {
						// The entry is removed locally only after the server confirms, using the
						// position captured when the long-press happened.
						mLinkStatusesList.remove(position);
						mHandler.sendEmptyMessage(0);
						mLoadingDialog.cancel();
					}

					@Override
					public void onLoading() {
						mLoadingDialog.show();
					}

					@Override
					public void onError(NetError error) {
						mLoadingDialog.cancel();
					}
					
				});
	}

//------------------------------------------------回调函数-------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode,	Intent data) {
		// A cancelled or failed picker leaves the links unchanged.
		if(resultCode != RESULT_OK)
			return;
		if (requestCode == Constants.REQUESTCODE_FOR_SET_BBS_LINK) {
			StatusesList statusesList = data.getExtras().getParcelable("link");
			List<Statuses> statuseses = statusesList.getList();
			mAddStatuesList.addAll(statuseses);
			// The picked entries are appended after the existing ones, and the redraw is handed to
			// mHandler.
			mLinkStatusesList.addAll(statuseses);
			mHandler.sendEmptyMessage(0);
			setRelateCount();
			isUpdateTimeList = true;
		}
	}

	@Override
	public void onLeftBackClick() {
		back();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key goes through the same back() logic as the title-bar button. It is consumed
		// by returning true, while other keys return false so they are handled elsewhere.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onLeftBackClick();
			break;
		default:
			return false;
		}
		return true;
	}

	private void back(){
		// Off-node mode finishes without setting a result or deleting anything.
		if(mIsOffNode){
			finish();
		}else{
			// An empty entry is deleted only when a network is available, and its result is then
			// set from the delete callback. Offline, the empty entry is kept and the current list
			// is returned.
			if (mIsNeedDeleteTime && NetUtil.isNetworkConnected(mContext)) {
				deleteTimeStatuese();// 退出的时候 删除这条时光
				mIsNeedDeleteTime = false;
			} else{
				setResultData();
				finish();
			}
		}
	}
	
	private void setResultData(){
		Intent intent = new Intent( mContext, TimeMemoryActivity.class);
		intent.putExtra("IsRefresh", isUpdateTimeList);
		// Year, entry and position all come from mNodePosition, which after a move is the target
		// slot.
		intent.putExtra("Year", getYear(mTimeStatusesList.get(mNodePosition)));// 点击返回的时候 返回当前的年份。
		intent.putExtra("TimeStatuses", (Serializable) mTimeStatusesList.get(mNodePosition));// 更新Activity的数据列表
		intent.putExtra("Position", mNodePosition);
		intent.putExtra("TimeStatusesList",  (Serializable)mTimeStatusesList);
		setResult(RESULT_OK, intent);
	}
//---------------------------------------------Handler------------------------------------
	Handler mHandler = new Handler() {
		// Builds a new adapter over whatever list mLinkStatusesList refers to now, which covers
		// both a replaced list and an in-place change.
		public void handleMessage(Message msg) {
			setRelateCount();
			mLinkAdapter = new LinkAdapter(mContext, mLinkStatusesList);
			mListView.setAdapter(mLinkAdapter);
		};
	};
//------------------------------------------------布局listener-------------------------------------------------
	private View.OnClickListener mRelateBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no network the button does nothing and shows no message.
			if (!NetUtil.isNetworkConnected(mContext)) {
				return;
			}
			if (mThisStatuses.sid < 0)
				updateTimeStatus(); // 如果当前为负数 则是无内容的时光 需要更新后才能关联
			else
				startToSetLinkBBSActivity();
		}
	};

	private View.OnClickListener mDeleteBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Offline, the delete request is never offered. Online, the user must confirm it in a
			// dialog first.
			if (!NetUtil.isNetworkConnected(mContext)) {
				return;
			}
			new AlertDialog.Builder(mContext)
					.setMessage("确定要删除该时光吗？")
					.setNegativeButton("否", null)
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							 deleteTimeStatuese();// 删除时光
						}
					}).create().show();
		}
	};

	private RadioGroup.OnCheckedChangeListener mCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			// Maps each radio id to its slot index. Unknown ids leave mNodePosition unchanged.
			switch (checkedId) {
			case R.id.node1_rb:
				mNodePosition = 0;
				break;
			case R.id.node2_rb:
				mNodePosition = 1;
				break;
			case R.id.node3_rb:
				mNodePosition = 2;
				break;
			case R.id.node4_rb:
				mNodePosition = 3;
				break;
			case R.id.node5_rb:
				mNodePosition = 4;
				break;
			default:
				break;
			}
		}
	};



	private BaseActivity2.OnClickRightTextListener mOnClickRightTextListener = new BaseActivity2.OnClickRightTextListener() {

		@Override
		public void onClickRightText() {
			// Saving uses the current mNodePosition, so a slot chosen by radio or by drag is
			// applied at this point.
			updateTimeStatus(); // 右上角保存按钮 更新时光
		}
	};
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Opens the detail screen for the tapped linked entry.
			showWeiboDetail(mLinkStatusesList.get(position));
		}
	};
	
	VDHHorizontalLayout.OnPositionChangeListener mOnPositionChangeListener = new VDHHorizontalLayout.OnPositionChangeListener() {
		
		@Override
		public void onPositionChange(int position) {
			// Dragging the horizontal layout and checking a radio button both write mNodePosition.
			// The most recent of the two wins, but a drag onto an occupied slot is ignored.
			if (!mIsOffNode && position != mTimePosition && position >= 0 && position < mTimeStatusesList.size()
					&& isOccupied(mTimeStatusesList.get(position)))
				return;
			mNodePosition = position;
		}
	};
	
	private AdapterView.OnItemLongClickListener mItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {

			// Asks for confirmation before removing the link on the server.
			new AlertDialog.Builder(mContext)
					.setMessage("是否删除该条关联?")
					.setNeutralButton("否", null)
					.setPositiveButton("是", new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									deleteRelate(position);
								}
					}).create().show();
			// Returning true consumes the long-press, so the item's click handler does not also
			// open the detail screen.
			return true;
		}
	};
	
}
