/*
 * Binds a list of mail receivers into swipeable rows, each showing the receiver's name, avatar, an
 * approval or last-login time, and a status label whose meaning depends on mVerifyType (1
 * approval, 2 task). Only the login user's own pending row gets an active button; tapping it opens
 * a PopStyleDialog whose choices post to verify/settle, and on success the row is restyled and the
 * new status is written into every mList entry for the login user. Swiping a row reveals a delete
 * button, shown only when the login user created the mail; it posts to verify/delapprover and then
 * updates MailDetailActivity's static list, adapter and progress bar. setList must be called
 * before the adapter is used, since getCount reads mList directly.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.MailReceiverInfo;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.mail.MailDetailActivity;
import com.elranex.minioa.ui.mail.MailMainActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.ImgUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.LoadingDialog;
import com.elranex.minioa.widget.Pop.MemberMenuPop;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.HashMap;
import java.util.List;

public class MailReceiverAdapter2 extends BaseSwipeAdapter {
	protected DisplayImageOptions mOptions;
	protected ImageLoader mImageLoader;
	private List<MailReceiverInfo> mList;
	private Context mContext;
	/** 1是审批    2任务*/
	private int mVerifyType = 0;
	/**
	 * Mail id, sent as "id" in both the verify/settle and verify/delapprover requests.
	 */
	private int mId;
	/**
	 * Shown while a verify/settle request is loading and cancelled on both success and error.
	 */
	private LoadingDialog mLoadingDialog;
	/**
	 * Replaced by a new dialog on every status tap, so only the latest dialog is referenced.
	 */
	private PopStyleDialog mPopStyleDialog;
	
	/**
	 * Status values sent to verify/settle; agreeing and finishing a task both send 1.
	 */
	final private  int mAuditStatusYes = 1;	/** 同意*/
	final private  int mAuditStatusNo = -1;   /** 拒绝*/
	final private  int mTaskUnFinished = 0;   /** 0未完成*/
	final private  int mTaskFinished = 1;   /** 1完成*/

	public MailReceiverAdapter2(Context context,int verifyType,int id) {
		mContext = context;
		mVerifyType = verifyType;
		mId = id;
		mLoadingDialog = new LoadingDialog(mContext);
		mOptions = UIHelper.getUserLogoOption();
		mImageLoader = UIHelper.getImageLoader(mContext);
	}
	/**
	 * Keeps the caller's list reference, so setMyReceiverStatus changes the caller's
	 * MailReceiverInfo objects as well.
	 */
	public void setList(List<MailReceiverInfo> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when a receiver is removed.
		return position;
	}
	
	@Override
	public View generateView(int position, ViewGroup parent) {
		// Inflated without a parent; the layout must contain R.id.swipe and R.id.delete, which
		// setSwipeLayout looks up.
		return LayoutInflater.from(mContext).inflate(R.layout.item_receiver2, null);
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}
	
	/**
	 * 只有创建者才可以删除收件人
	 */
	private boolean isCanDeleteReceiver(int creatorUid){
		// The cast requires the context to be a BaseActivity2; deletion is allowed when the login
		// UserID equals the mail's creator id.
		BaseActivity2 baseActivity = ((BaseActivity2) mContext);
		int loginUid = baseActivity.getUsersInfoUtil().getLoginUser().UserID;
		return loginUid == creatorUid;
	}
	
	/**
	 * Sends the mail id and the receiver's uId as "approver"; position is the index captured when
	 * the row was bound and is reused after the request returns.
	 */
	private void deleteReceiver(final int position){
		int vid = mId;
		final int approver = mList.get(position).uId;
		HashMap<String ,String> param = new HashMap<String ,String>();
		param.put("id", vid+"");
		param.put("approver", approver+"");
		NetRequest.startRequest("verify/delapprover", param, new ResponseCallBack() {
			
			@Override
			public void onSuccess(String result) {
				// Tells MailMainActivity to reload its mail list.
				MailMainActivity.isRefreshMail = true;
				// Removes from MailDetailActivity's static list, not from mList, then refreshes
				// that activity's static adapter.
				MailDetailActivity.mMailReceiverList.remove(position);
				MailDetailActivity.mMailReceiverAdapter.notifyDataSetChanged();
				MailDetailActivity.mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoading() {
				MailDetailActivity.mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(NetError error) {
				MailDetailActivity.mProgressBar.setVisibility(View.GONE);
				ToastUtils.showMessage(mContext, "删除收件人失败");
			}
		});
	}

	@Override
	public void fillValues(final int position, View convertView) {
		setSwipeLayout(position, convertView);
		CircleImageView userHead = (CircleImageView)convertView.findViewById(R.id.iv_user_head);
		TextView userName = (TextView)convertView.findViewById(R.id.tv_user_name);
		TextView userTime = (TextView)convertView.findViewById(R.id.tv_login_time);
		final TextView verifyStatus = (TextView)convertView.findViewById(R.id.tv_verify);
		final MailReceiverInfo info = mList.get(position);
		// Prefers trueName and falls back to userName when trueName is null or empty.
		if(!StringUtils.IsNullOrEmpty(info.trueName)){
			userName.setText(info.trueName);
		}else{
			userName.setText(info.userName);
		}
		// Only an approved entry of approveType 1 shows the avatar in colour with its approval
		// time; every other case shows "最近登录" plus the last login time and greys the avatar
		// through HeadImageLoadingListener.
		if(info.approveStatus == 1 && info.approveType == 1){
			mImageLoader.displayImage(info.receiverPivUrl, userHead, mOptions);
			String time = DateUtil.formatDate2Chinese(DateUtil.formatUtcDate(info.approveTime), true);
			userTime.setText(time);
		}else {
			String time = DateUtil.formatDate2Chinese(DateUtil.formatUtcDate(info.latestLogin), true);
			userTime.setText("最近登录  " + time);
			mImageLoader.displayImage(info.receiverPivUrl, userHead, mOptions, new HeadImageLoadingListener());
		}
		
		userHead.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MemberMenuPop.showPop(mContext,info);
			}
		});
		final int approveStatus = info.approveStatus;
		final int uid = info.uId;
		// Approval entries with status 100, and verify types other than 1 and 2, skip both
		// branches and leave the status view's visibility, text and listener as they were.
		if(mVerifyType == 1 && info.approveStatus != 100){//审批邮件
			verifyStatus.setVisibility(View.VISIBLE);
			// A pending approval is actionable only on the login user's own row: with login uid 7,
			// the row for uid 7 shows "审批", and the row for uid 9 hides the label.
			if(approveStatus == 0){
				boolean can = myIsThisReceiver(uid);
				if(!can){
					verifyStatus.setVisibility(View.GONE);
				}else{
					verifyStatus.setText("审批");
					verifyStatus.setOnClickListener(new OnClickListenerVerify(verifyStatus, uid));
					setVerifyBtnStyle(verifyStatus);
				}
			}else if(approveStatus == 1){
				verifyStatus.setText("已同意");
				setClearVerifyBtnStyle(verifyStatus);
			}else if(approveStatus == -1){
				verifyStatus.setText("拒绝");
				setClearVerifyBtnStyle(verifyStatus);
			}
		}else if(mVerifyType == 2){//任务
			verifyStatus.setVisibility(View.VISIBLE);
			// A pending task shows "完成"; the label stays visible only on the login user's own row.
			if(approveStatus == 0){
				verifyStatus.setText("完成");
				boolean can = myIsThisReceiver(uid);
				if(can){
					verifyStatus.setOnClickListener(new OnClickListenerTask(verifyStatus));
					setVerifyBtnStyle(verifyStatus);
				}else{
					verifyStatus.setVisibility(View.GONE);
				}
			}else if(approveStatus == 1){
				verifyStatus.setText("已完成");
				setClearVerifyBtnStyle(verifyStatus);
			}
		}				
	}
	
	/**
	 * Opening one row closes all others, and tapping a row's surface closes any open row. Delete
	 * visibility reads MailDetailActivity.mMailDetailModel, so that model must be loaded before
	 * rows are bound.
	 */
	private void setSwipeLayout(final int position,View convertView){
		SwipeLayout swipeLayout = (SwipeLayout) convertView
				.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
				closeAllExcept(layout);
			}
		});
		swipeLayout.getSurfaceView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllItems();
			}
		});
		Button btnDelete = (Button) convertView.findViewById(R.id.delete);
		boolean can = isCanDeleteReceiver(MailDetailActivity.mMailDetailModel.mailContentModel.creatorId);
		if(can){
			btnDelete.setVisibility(View.VISIBLE);
		}else {
			btnDelete.setVisibility(View.GONE);
		}
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the swiped row before sending the delete request.
				closeItem(position);
				deleteReceiver(position);
			}
		});
	}
	
	/**
	 * Offers a single choice, which settles the task with mTaskFinished.
	 */
	private class OnClickListenerTask implements OnClickListener{
		TextView textView;
		public OnClickListenerTask(TextView textView) {
			this.textView = textView;
		}
		
		@Override
		public void onClick(View v) {
			mPopStyleDialog = new PopStyleDialog(mContext);
			mPopStyleDialog.addItemView("完成", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setTaskStatus(textView, mTaskFinished);
				}
			});
			mPopStyleDialog.show();
		}
	}
	
	/**
	 * Active look: bordered background, white text, clickable.
	 */
	private void setVerifyBtnStyle(TextView tv){
		tv.setBackgroundResource(R.drawable.btn_grey_border_selector);
		tv.setTextColor(Color.WHITE);
		tv.setClickable(true);
	}
	
	/**
	 * Settled look: transparent background, grey text, not clickable.
	 */
	private void setClearVerifyBtnStyle(TextView tv){
		tv.setBackgroundColor(0x00000000);
		tv.setTextColor(mContext.getResources().getColor(R.color.gray));
		tv.setClickable(false);
	}
	
	/**
	 * Both task and audit updates post to verify/settle with the mail id and the new status. The
	 * success callback updates the tapped row's text and the current user's status in mList.
	 */
	private void setTaskStatus(final TextView status,final int idstatus){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("id", mId+"");
		param.put("status", idstatus+"");
		NetRequest.startRequest("verify/settle", param, new ResponseCallBack() {
			
			@Override
			public void onSuccess(String result) {
				mLoadingDialog.cancel();
				/** 1完成*/
				if(idstatus == mTaskFinished){
					status.setText("已完成");
					setClearVerifyBtnStyle(status);
					setMyReceiverStatus(idstatus);
				}
				MailMainActivity.isRefreshMail = true;
			}
			
			@Override
			public void onLoading() {
				mLoadingDialog.show();
			}
			
			@Override
			public void onError(NetError error) {
				mLoadingDialog.cancel();
				ToastUtils.showMessage(mContext, "任务操作失败！");
			}
		});
	}
	
	/**
	 * The cast requires the context to be a MailDetailActivity; the result is true when uid equals
	 * the login user's UserID.
	 */
	private boolean myIsThisReceiver(int uid){
		MailDetailActivity baseActivity = ((MailDetailActivity) mContext);
		int loginUid = baseActivity.getUsersInfoUtil().getLoginUser().UserID;
		return loginUid == uid;
	}
	
	/**
	 * Updates every entry whose uId matches the login user, not just the tapped row, so rows bound
	 * later show the settled status.
	 */
	private void setMyReceiverStatus(int idstatus){
		for(MailReceiverInfo info : mList){
			if(myIsThisReceiver(info.uId)){
				info.approveStatus = idstatus;
			}
		}
	}
	
	private void setAuditStatus(final TextView status,final int idstatus){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("id", mId+"");
		param.put("status", idstatus+"");
		NetRequest.startRequest("verify/settle", param, new ResponseCallBack() {
			
			@Override
			public void onSuccess(String result) {
				mLoadingDialog.cancel();
				// 1 shows "已同意" and -1 shows "拒绝"; any other value keeps the old text but is still
				// restyled and stored.
				if(idstatus == mAuditStatusYes){
					status.setText("已同意");
				}else if(idstatus == mAuditStatusNo){
					status.setText("拒绝");
				}
				setClearVerifyBtnStyle(status);
				setMyReceiverStatus(idstatus);
				MailMainActivity.isRefreshMail = true;
			}
			
			@Override
			public void onLoading() {
				mLoadingDialog.show();
			}
			
			@Override
			public void onError(NetError error) {
				mLoadingDialog.cancel();
				ToastUtils.showMessage(mContext, "审批失败！");
			}
		});
	}
	
	private class OnClickListenerVerify implements OnClickListener{
		private TextView textView;
		private int uid;
		public OnClickListenerVerify(TextView textView,int uid) {
			this.uid = uid;
			this.textView = textView;
		}
		
		@Override
		public void onClick(View v) {
			// Checks ownership again at click time before offering the agree and refuse choices.
			boolean can = myIsThisReceiver(uid);
			if(!can){
				return;
			}
			mPopStyleDialog = new PopStyleDialog(mContext);
			mPopStyleDialog.addItemView("同意", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setAuditStatus(textView, mAuditStatusYes);
				}
			});
			mPopStyleDialog.addItemView("拒绝", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setAuditStatus(textView, mAuditStatusNo);
				}
			});
			mPopStyleDialog.show();
		}
	}

	/**
	 * Only onLoadingComplete acts: it replaces the loaded avatar with a grey copy from ImgUtil,
	 * while the other callbacks do nothing.
	 */
	private class HeadImageLoadingListener implements ImageLoadingListener{

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			/**头像灰色处理*/
			((CircleImageView)view).setImageBitmap(ImgUtil.getImageViewGreyBitmap(loadedImage));// 设置图片  
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		
	}
	
}
