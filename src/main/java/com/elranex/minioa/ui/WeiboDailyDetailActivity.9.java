package com.elranex.minioa.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52GroupItem;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.mvc.model.WeiboDailyDetailModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.b52.B52TaskPoolActivity;
import com.elranex.minioa.ui.financial.EditAccountActivity;
import com.elranex.minioa.ui.life.AllLifeListActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.WeiboDailyDetailView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings("unused")
public class WeiboDailyDetailActivity extends BaseActivity  {

	public static int FOR_SELECT = 200;
	public static int FOR_FORWARD = FOR_SELECT+10;

	private int topicid;
	private String topicname;
	private boolean isMovePre;
	
	protected int mFromPos;
	
	private int mSelectedPos;//移动目标的位置
	
	private GraspAlertDialog mGraspAlertDialog;
	
	protected List<Statuses>  mDataList;
	
	protected MyPagerAdapter myPagerAdapter;
	protected TextView mTitleTV;
	protected List<WeiboDailyDetailView> mWeiboDailyDetailViewList;
	
	private boolean isIniLoadDetail;

	private TextView mDetailRecommendBtn;
	
	private LinearLayout mDetailRecommendLayout;
	
	private int permitSetLearn = 0;
	private int permitBest = 0;
	private int permitImportant;
	private int permitRedFile = 0;
	private int permitLinkTaskPool;
	
	protected WeiboDailyDetailModel mModel; 
	
	private int setVoitePublicResultState = 0;
	
	
	class OnClickDetailAccount implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			Statuses statuses =  mDataList.get(mFromPos);
			String strDate = DateUtil.toShortDateString(statuses.eventdate);
			
			int sid = statuses.sid;
			Intent intent = new Intent(WeiboDailyDetailActivity.this,EditAccountActivity.class);
			intent.putExtra("date", strDate);
			intent.putExtra("noteid", sid);
			startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_ACCOUNT);
		}
	}
	
	class OnClickDetailSetLinkTaskPool implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(),B52TaskPoolActivity.class);
			intent.putExtra("action", B52TaskPoolActivity.ActionType_CHOOSE);
			if (permitLinkTaskPool > 0)
			{
				B52GroupItem check = new B52GroupItem();
				check.id = permitLinkTaskPool;
				intent.putExtra("check", check);
			}
			startActivityForResult(intent, Constants.REQUESTCODE_FOR_B52GROUPTASKPOOL);
		}
	}
	
	protected ArrayList<Integer> returnChangeSIDs;
	private boolean needNotifyLoadMoreData;
	public String post;

	
	class OnClickSetWatch implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(WeiboDailyDetailActivity.this,ForwardBBSActivity.class);
			intent.putExtra("watch", 1);
			startActivityForResult(intent, FOR_FORWARD);
		}
	}
	
	class OnPageChangeListenerImp implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int index, float pixRatio, int pixNum) {
			
			
		}
		
		@Override
		public void onPageSelected(final int position) {
			mSelectedPos = position;
			
			// Moving to a lower index than the previous page marks the swipe as backward; equal or
			// higher counts as forward. mFromPos is overwritten just below, so this comparison
			// must run first.
			if (mSelectedPos < mFromPos) {
				isMovePre = true;
			} else {
				isMovePre = false;
			}
			
			// From here on mFromPos is the current page, and every click handler in this class
			// reads the visible Statuses through mDataList.get(mFromPos).
			mFromPos = mSelectedPos;
			
			// Page positions go through getIndex before they touch mWeiboDailyDetailViewList, so
			// this view list is indexed differently from mDataList and must not be read with a raw
			// position.
			mWeiboDailyDetailViewList.get(getIndex(position)).playBirthdayFlower();
			preloadDetail(getIsLoadPreView(mSelectedPos),false,getIsLoadNextView(mSelectedPos),mSelectedPos);
			
			setUserState();
			
			// Only when needNotifyLoadMoreData is set, reaching the last page posts a BusMessage
			// whose action comes from the "busnotifyloadaction" extra, so the caller can append
			// more items.
			if (needNotifyLoadMoreData)
			{
				if (position == myPagerAdapter.getCount() -1)
				{
					String busnotifyloadaction = getIntent().getStringExtra("busnotifyloadaction");
					BusMessage message = new BusMessage(busnotifyloadaction);
					EventBus.getDefault().post(message);
				}
			}
			
			// While isIniLoadDetail is true the handler stops here, skipping the neighbour refresh
			// reset and the edge loading below.
			if(isIniLoadDetail){
				return;
			}
			
			
			
			int prePos = position - 1;
			// The strict bound leaves index 0 out, so the first page's refresh state is never
			// reset from here; for example, selecting position 1 gives prePos 0 and nothing is
			// reset.
			if(prePos > 0)
			{
				WeiboDailyDetailView prePosView = mWeiboDailyDetailViewList.get(getIndex(prePos));
				prePosView.onRefreshComplete();
			}
			
			int nextPos = position + 1;
			// The strict bound leaves the last index out; with 5 items, nextPos must be below 4.
			if(nextPos < mDataList.size()-1)
			{
				WeiboDailyDetailView nextPosView = mWeiboDailyDetailViewList.get(getIndex(nextPos));
				nextPosView.onRefreshComplete();
			}
			
			
			// Landing on either end triggers a fetch for the adjacent day: index 0 loads the
			// previous day, the last index loads the next day. With a single item, only the first
			// branch runs.
			if(mFromPos == 0){
				//第一天
				loadNetData(0);
			}else if(mFromPos == mDataList.size()-1){
				
				loadNetData(1);
			}
		}
		
		
		/**
		 * The load is posted through mTitleTV with a 400 ms delay and runs on the UI thread. A
		 * type other than 0 or 1 does nothing.
		 */
		private void loadNetData(final int type)
		{
			//延迟加载数据

			mTitleTV.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (type == 0)
					{
						loadPreDailyData();
					} else if (type ==1)
					{
						loadNextDailyData();
					}
				}
			}, 400);
		}
	}
	
	class OnClickPrivateBBS implements View.OnClickListener
	{
 
		@Override
		public void onClick(View v) { 
			int isprivate = mDataList.get(mFromPos).isprivate;
			// Toggles between private state 2 and 0; any value other than 2, including 1, becomes
			// 2.
			setPrivate(mDataList.get(mFromPos).sid, isprivate == 2 ? 0 : 2);
		}		
	}
	
	@SuppressWarnings("deprecation")
	class OnClickDetailShareToBBS implements View.OnClickListener
	{
		boolean _shared = false;
		public OnClickDetailShareToBBS(boolean shared)
		{
			_shared = shared;
		}

		@Override
		public void onClick(View v) {
			
			// Once the item has been shared, the click is ignored and no dialog appears.
			if (_shared)
			{
				return;
			}
			
			// 转到发帖区
			AlertDialog.Builder builder = new AlertDialog.Builder(WeiboDailyDetailActivity.this);
			builder.setTitle("确定");
			builder.setMessage("确认转到发帖区吗？");
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String tids = "";
					// The target list holds only the current team's tid.
					tids += Integer.toString(getUsersInfoUtil().getTeam().tid);
					int bbsid = mDataList.get(mFromPos).getSid();
					copy2newbbs(getUsersInfoUtil().getUserInfo().uid, bbsid, tids,"","转到发贴");
				}
			});
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			
			
		}
	}
	
	class OnClickDetailSetMerge implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final int hostid = mDataList.get(mFromPos).sid;
			int analyseCount = mWeiboDailyDetailViewList.get(getIndex(mFromPos)).getMergeIds().size();
			
			// With no merged ids, the button offers to merge the post and its linked posts.
			// Otherwise it offers to cancel the merge. hostid is captured now, so the dialog acts
			// on the post shown when it was opened.
			if (analyseCount == 0)
			{
				mGraspAlertDialog = new GraspAlertDialog(WeiboDailyDetailActivity.this);
				mGraspAlertDialog.showWaringDialog("设置合并","将本贴和其下关联贴合并成大贴显示？",
					    new SweetAlertDialog.OnSweetClickListener() {
							
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
							mergeLinkData(hostid); 
					}
						});
			} else {
				mGraspAlertDialog = new GraspAlertDialog(WeiboDailyDetailActivity.this);
				mGraspAlertDialog.showWaringDialog("取消合并","取消本贴和其下关联贴的合并显示？",
						new SweetAlertDialog.OnSweetClickListener() {
				
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
							cancelMergeData(hostid); 
					}
						});
			}
		}

	}

	class OnClickDetailBest implements View.OnClickListener {
		
		public int tag = 0;
		
		public OnClickDetailBest(int tag)
		{
			this.tag = tag;
		}
		

		@Override
		public void onClick(View v) {
			int permitflag = 0;
			// Tag 3 toggles the important flag between 1 and 0 and does not touch the best flag.
			if (tag == 3) {
				permitflag = permitImportant == 1 ? 0 : 1;
				editDetailImport(permitflag);
				return;
			}
			
			// When nothing is set, tag 2 applies flag 2 and any other tag applies flag 1. When the
			// flag is already 1 or 2, it is cleared to 0; any other current value is set to 1.
			if (permitBest == 0)
			{
				permitflag = tag == 2 ? 2 : 1;
			} else 
			{
				permitflag = permitBest == 1 || permitBest == 2 ? 0 : 1;
			} 
			editDetailBest(permitflag);
		}

	}

 
	class OnClickDetailSetLink implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final int hostid = mDataList.get(mFromPos).sid;
			WeiboDailyDetailView weiboDailyDetailView = mWeiboDailyDetailViewList.get(getIndex(mFromPos));
			
			Intent intent = new Intent(WeiboDailyDetailActivity.this,SetLinkBBSActivity.class);
			intent.putExtra("hostid", hostid);
			intent.putIntegerArrayListExtra("link", weiboDailyDetailView.getIds());
			intent.putExtra("relationType", 0);
			startActivityForResult(intent, Constants.REQUESTCODE_FOR_SET_BBS_LINK);

		}

	}

	class OnClickRedFile implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Toggles the red-file flag: a current value of 1 becomes 0, and every other value
			// becomes 1.
			int permitRedFileFlag = permitRedFile == 1 ? 0 : 1; 
			editRedFileFlag(permitRedFileFlag);
		}

	}

	/**
	 * Sets the topic of the current post on a background thread. The result is passed through
	 * publishProgress so that the UI changes happen on the main thread: 0 means success and 1
	 * means failure.
	 */
	class AsyncTaskSelect extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... arg0) {

			// mFromPos is read when the task runs, not when it was created, so a swipe in between
			// changes which post is updated.
			OAHttpTaskParam param = OAHttpTaskParam.get(MiniOAAPI.setbbstopic(mDataList.get(mFromPos).getSid(), topicid));

			if (param.isSuc()) {
				publishProgress(0);
			} else {
				publishProgress(1);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Re-enables the layout that the constructor disabled, on both success and failure, so
			// it cannot stay locked.
			mDetailRecommendLayout.setEnabled(true);
			if (values[0] == 1) {
				UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "设置失败");
				return;
			}
			UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "设置成功");
			// The "不推荐" choice shows the team name alone; any other topic is appended after a
			// hyphen.
			if (name.equals("不推荐")) {
				mTitleTV.setText(getUsersInfoUtil().getTeam().teamname);
			} else {
				mTitleTV.setText(getUsersInfoUtil().getTeam().teamname + "-" + name);
			}

			mDataList.get(mFromPos).topicid = topicid;
			mDataList.get(mFromPos).topicname = name;
			
			// permitSetLearn -1 means recommend mode, where only the button label changes.
			// Otherwise the result maps back to 1 or 0 and the recommend layout hides while a
			// topic is set.
			if (permitSetLearn == -1) {
				if (topicid != 0)
					mDetailRecommendBtn.setText("已 荐");
				else
					mDetailRecommendBtn.setText("荐");
			} else {
				
				if (topicid != 0)
				{
					mDetailRecommendBtn.setText("取消作业");
					permitSetLearn = 1;
				} else
				{
					permitSetLearn = 0;
					mDetailRecommendBtn.setText("设置作业");
				} 

				mDetailRecommendLayout.setVisibility(topicid != 0 ? View.GONE : View.VISIBLE);
			}

			setUserState();
			
			int sid = mDataList.get(mFromPos).sid;
			// Each changed sid is recorded once, so duplicates are skipped.
			if (!returnChangeSIDs.contains(sid)) {
				returnChangeSIDs.add(sid);
			}
		}

		String name;
		int topicid;

		public AsyncTaskSelect(String name, int topicid) {
			this.name = name;
			this.topicid = topicid;
			mDetailRecommendLayout.setEnabled(false);
		}

	}

	class OnClickDetailSetTopic implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(WeiboDailyDetailActivity.this,SelectTopicActivity.class);  
			intent.putExtra("defaultSelect", mDataList.get(mFromPos).topicid);
			intent.putExtra("action", 1);
			startActivityForResult(intent, FOR_SELECT);
		}
	}
	
	class OnClickDetailShare implements View.OnClickListener{

		@Override
		public void onClick(View arg0) { 
			Intent intent = new Intent(WeiboDailyDetailActivity.this,ForwardBBSActivity.class);
			intent.putExtra("watch", 0);
			startActivityForResult(intent, FOR_FORWARD);

		}
	}
	
	class OnClickVote implements View.OnClickListener
	{

		@Override
		public void onClick(View v) {
			
			// The new state is fixed before the request is sent. The field only takes that value
			// in onSuccess, so a failed call leaves the toggle unchanged.
			int state = setVoitePublicResultState == 1 ? 0 : 1;

			mModel.setVotePublicResult(mDataList.get(mFromPos).sid, state,new OnOAHttpTaskListener() {
				
				@Override
				public void onSuccess(OAHttpTaskParam param) {
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "处理成功");
					setVoitePublicResultState = state;
				}
				
				@Override
				public void OnStart() {
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "正在处理...");
				}
				
				@Override
				public void OnError(OAHttpTaskParam param) {
					UIHelper.ToastMessage(WeiboDailyDetailActivity.this, "处理失败："+param.error);
				}
			});
		}
		
	}
	
	class OnNoteLifeSwitchClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			Statuses statuses =  mDataList.get(mFromPos);
			// Category 15 offers to convert the item to a diary entry. Category 10 opens the life
			// list to pick an event for the same date. Other categories do nothing.
			if (statuses.category == 15)
			{
				PopStyleDialog popStyleDialog = new PopStyleDialog(WeiboDailyDetailActivity.this);
				popStyleDialog.addItemView("确定", new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setLifeToNote();
					}
				});
				popStyleDialog.setTipTitle("转日记？");
				popStyleDialog.show();
			} else if (statuses.category == 10)
			{
				Intent intent = new Intent(WeiboDailyDetailActivity.this,AllLifeListActivity.class);
				intent.putExtra("chooseliftevent", true);
				intent.putExtra("eventdate", statuses.eventdate);
				startActivityForResult(intent, Constants.REQUEST_CODE_LIFEALL);
			}
		}
	}
	
}
