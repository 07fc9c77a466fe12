/*
 * Shows one row per mail receiver with a name, an avatar and a time, plus an action button whose
 * meaning depends on the verify type: approve or reject when it is 1, mark a task finished when it
 * is 2. Tapping the logged-in user's own pending row opens a PopStyleDialog, and each choice posts
 * the mail id and chosen status to "verify/settle". On success the button turns into a plain
 * label, the status is written into MailDetailActivity.mMailReceiverList at mMyPosition, and
 * MailMainActivity.isRefreshMail is set. getView sets mMyPosition when it binds the user's own
 * row, and the callbacks depend on it. The context must be a MailDetailActivity.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.elranex.minioa.ui.mail.MailDetailActivity;
import com.elranex.minioa.ui.mail.MailMainActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.ImgUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.LoadingDialog;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.HashMap;
import java.util.Map;

public class MailReceiverAdapter extends ArrayListAdapter<MailReceiverInfo> {
	private Context mContext;
	private PopStyleDialog mPopStyleDialog;
	/**
	 * 1 selects approval mode and 2 selects task mode. With any other value getView never sets the
	 * button's visibility, so it keeps its layout or recycled state.
	 */
	private int mVerifyType = 0;
	/**
	 * AuditStatusYes and AuditStatusNo match the approveStatus values in rows and are sent
	 * unchanged as the request's "status".
	 */
	private final int AuditStatusYes = 1;
	private final int AuditStatusNo = -1;
	private final int TaskUnFinished = 0;
	private final int TaskFinished = 1;
	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mOptions;
	/**
	 * Index of the last bound row that belongs to the logged-in user and is still pending. The
	 * success callbacks use it to update the shared receiver list.
	 */
	private int mMyPosition = 0;
	/**
	 * Mail id sent as the "id" parameter by both status requests.
	 */
	private int mId = 0;
	/**
	 * When this is 3, getView hides every avatar.
	 */
	private int mMailType = 0;
	private LoadingDialog mLoadingDialog = null;
	
	public MailReceiverAdapter(Context context, int verifyType, int id, int mailType) {
		super(context);
		mContext = context;
		mVerifyType = verifyType;
		mId = id;
		mMailType = mailType;
		mLoadingDialog = new LoadingDialog(mContext);
		mOptions = UIHelper.getUserLogoOption();
		mImageLoader = UIHelper.getImageLoader(mContext);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without a holder tag is inflated again instead of being cast.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_receiver, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final MailReceiverInfo mailReceiverInfo = mList.get(position);
		// Falls back to userName when trueName is null or empty.
		if (!StringUtils.IsNullOrEmpty(mailReceiverInfo.trueName)) {
			holder.userNameTv.setText(mailReceiverInfo.trueName);
		} else {
			holder.userNameTv.setText(mailReceiverInfo.userName);
		}
		
		// A receiver with approveStatus 1 and approveType 1 gets a full-colour avatar and the
		// approval time. Every other receiver gets the latest-login time and an avatar that the
		// listener greys.
		if (mailReceiverInfo.approveStatus == AuditStatusYes && mailReceiverInfo.approveType==1) {
			holder.userHeadIv.setVisibility(View.VISIBLE);
			holder.headLayout.setVisibility(View.VISIBLE);
			mImageLoader.displayImage(mailReceiverInfo.receiverPivUrl, holder.userHeadIv, mOptions);
			String timeStr = DateUtil.formatDate2Chinese(DateUtil.formatUtcDate(mailReceiverInfo.approveTime), true);
			holder.loginTimeTv.setText(timeStr);
		}
		else {
			holder.userHeadIv.setVisibility(View.GONE);
			holder.headLayout.setVisibility(View.GONE);
			String timeStr = "最近登录" + "  " + DateUtil.formatDate2Chinese(DateUtil.formatUtcDate(mailReceiverInfo.latestLogin), true);
			holder.loginTimeTv.setText(timeStr);
			mImageLoader.displayImage(mailReceiverInfo.receiverPivUrl, holder.userHeadIv,  mOptions, new HeadImageLoadingListener());
		}
		
		int approveStatus = mailReceiverInfo.approveStatus;
		final int uId = mailReceiverInfo.uId;
		// Status 100 means no approve or reject button is shown in verify mode, so the button is
		// hidden for such rows.
		if (mVerifyType == 1 && mailReceiverInfo.approveStatus != 100)	
		{
			holder.verifyBtn.setVisibility(View.VISIBLE);
			// Pending: only the logged-in user's own row keeps a clickable button, and the other
			// rows hide it.
			if (approveStatus == 0) 				// 待审批
			{ 
				if (!myIsThisReceiver(uId))	//当前位置不属于自己
				{
					holder.verifyBtn.setVisibility(View.GONE);
				}
				else 
				{
					// Recorded so the request callback later knows which list entry to update.
					mMyPosition = position;
					holder.verifyBtn.setText("审批");
					holder.verifyBtn.setOnClickListener(new OnClickListenerVerify(holder.verifyBtn, uId));
					setVerifyBtnStyle(holder.verifyBtn);
				}
				
			} 
			else if (approveStatus == 1) 		// 已同意
			{
				holder.userHeadIv.setVisibility(View.VISIBLE);
				holder.verifyBtn.setText("已同意");
				setClearVerifyBtnStyle(holder.verifyBtn);
			} 
			else if (approveStatus == -1) 		// 拒绝
			{ 
				holder.userHeadIv.setVisibility(View.GONE);
				holder.verifyBtn.setText("拒绝");
				setClearVerifyBtnStyle(holder.verifyBtn);
			}
		}
		else if (mVerifyType == 1)													// status 100
		{
			holder.verifyBtn.setVisibility(View.GONE);
		}
		else if (mVerifyType == 2)													// 任务完成条
		{
			holder.verifyBtn.setVisibility(View.VISIBLE);
			if (approveStatus == 0) 
			{
				holder.verifyBtn.setText("完成");
				if (myIsThisReceiver(uId))
				{
					mMyPosition = position;
					holder.verifyBtn.setOnClickListener(new OnClickListenerTask(holder.verifyBtn));
					setVerifyBtnStyle(holder.verifyBtn);
				}
				else
				{
					holder.verifyBtn.setVisibility(View.GONE);
				}
			}
			else if (approveStatus == 1)
			{
				holder.verifyBtn.setText("已完成");
				setClearVerifyBtnStyle(holder.verifyBtn);
			}
		}
		
		// Runs last, so it overrides any avatar visibility set above.
		if (mMailType == 3)
		{
			holder.userHeadIv.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * 设置审批按钮为带背景的样式
	 */
	private void setVerifyBtnStyle(TextView verifyBtn)
	{
		verifyBtn.setBackgroundResource(R.drawable.btn_grey_border_selector);
		verifyBtn.setTextColor(Color.WHITE);
		verifyBtn.setClickable(true);
	}
	
	/**
	 * 设置审批按钮为无背景的样式
	 */
	private void setClearVerifyBtnStyle(TextView verifyBtn)
	{
		verifyBtn.setBackgroundColor(Color.TRANSPARENT);
		verifyBtn.setTextColor(mContext.getResources().getColor(R.color.gray));
		// Setting clickable to false after any earlier setOnClickListener stops a recycled view's
		// old listener from firing on a finished row.
		verifyBtn.setClickable(false);
	}
	
	/**
	 * 更新任务完成状态
	 * @param textView	状态按钮
	 * @param status		状态，1为完成
	 */
	private void setTaskStatus(final TextView textView, final int status)
	{
		// Uses the same endpoint as setAuditStatus. Only the status value tells task completion
		// apart from approval.
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("id", "" + mId);
		parms.put("status", "" + status);
		
		NetRequest.startRequest("verify/settle", parms, new ResponseCallBack()
		{
			@Override
			public void onSuccess(String response)
			{
				// The loading dialog is cancelled on success and on error, balancing onLoading's
				// show.
				mLoadingDialog.cancel();
				if (status == 1)
				{
					textView.setText("已完成");
					setClearVerifyBtnStyle(textView);
				}
				
				// Writing into the activity's shared list keeps the new status when rows are
				// rebound. The flag asks the mail list screen to reload.
				MailDetailActivity.mMailReceiverList.get(mMyPosition).approveStatus = status;
				MailMainActivity.isRefreshMail = true;
			}
			@Override
			public void onLoading()
			{
				mLoadingDialog.show();
			}
			@Override
			public void onError(NetError error)
			{
				mLoadingDialog.cancel();
				ToastUtils.showMessage(mContext, "任务操作失败！");
			}
		});
	}
	
	private class ViewHolder {
		View headLayout;
		CircleImageView userHeadIv;
		TextView userNameTv, verifyBtn;
		TextView loginTimeTv;
		public ViewHolder(View view) {
			headLayout = view.findViewById(R.id.ll_head);
			userHeadIv = (CircleImageView) view.findViewById(R.id.iv_user_head);
			userNameTv = (TextView) view.findViewById(R.id.tv_user_name);
			loginTimeTv = (TextView) view.findViewById(R.id.tv_login_time);
			verifyBtn = (TextView) view.findViewById(R.id.tv_verify);
		}
	}
	
	/**
	 * Captures the button and the receiver uid when the row is bound, so the dialog acts on that
	 * row's button.
	 */
	private class OnClickListenerVerify implements View.OnClickListener
	{
		private TextView textView;
		private int uid = 0;
		public OnClickListenerVerify(TextView textView, int uid)
		{
			this.uid = uid;
			this.textView = textView;
		}
		@Override
		public void onClick(View v)
		{
			// Checks ownership again when clicked, because the listener can outlive the row it was
			// bound for.
			if (myIsThisReceiver(uid))
			{
				// A new dialog is built on every click and replaces the field.
				mPopStyleDialog = new PopStyleDialog(mContext);
				mPopStyleDialog.addHighlightItemView("同意", new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						setAuditStatus(textView, AuditStatusYes);
					}
				});
				mPopStyleDialog.addItemView("拒绝", new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						setAuditStatus(textView, AuditStatusNo);
					}
				});
				mPopStyleDialog.show();
			}
		}
	}
	
	private class OnClickListenerTask implements View.OnClickListener
	{
		TextView textView;
		public OnClickListenerTask(TextView textView)
		{
			this.textView = textView;
		}
		@Override
		public void onClick(View v)
		{
			mPopStyleDialog = new PopStyleDialog(mContext);
			mPopStyleDialog.addItemView("完成", new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setTaskStatus(textView, TaskFinished);
				}
			});
			mPopStyleDialog.show();
		}
	}
	
	/**
	 * 判断要审批的人是否是当前登录者自己
	 */
	private boolean myIsThisReceiver(int uid)
	{
		// Throws ClassCastException unless the adapter was created with a MailDetailActivity.
		return ((MailDetailActivity)mContext).getUsersInfoUtil().getLoginUser().UserID == uid;
	}
	
	/**
	 * 提交审批结果
	 * @param textView	审批按钮
	 * @param status		状态，-1为拒绝，1为同意
	 */
	private void setAuditStatus(final TextView textView, final int status)
	{
		Map<String, String> parms = new HashMap<String, String>();
		parms.put("id", "" + mId);
		parms.put("status", "" + status);
		
		NetRequest.startRequest("verify/settle", parms, new ResponseCallBack()
		{
			@Override
			public void onSuccess(String response)
			{
				mLoadingDialog.cancel();
				// Only 1 and -1 change the text, but the style is cleared for any status that
				// succeeds.
				if (status == AuditStatusYes)
				{
					textView.setText("已同意");
				}
				else if (status == AuditStatusNo)
				{
					textView.setText("拒绝");
				}
				MailDetailActivity.mMailReceiverList.get(mMyPosition).approveStatus = status;
				setClearVerifyBtnStyle(textView);
				MailMainActivity.isRefreshMail = true;
			}
			@Override
			public void onLoading()
			{
				mLoadingDialog.show();
			}
			@Override
			public void onError(NetError error)
			{
				mLoadingDialog.cancel();
				ToastUtils.showMessage(mContext, "审批失败！");
			}
		});
	}
	
	private class HeadImageLoadingListener implements ImageLoadingListener
	{
		@Override
		public void onLoadingStarted(String imageUri, View view) {}
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			((CircleImageView)view).setImageBitmap(ImgUtil.getImageViewGreyBitmap(loadedImage));
		}
		@Override
		public void onLoadingCancelled(String imageUri, View view) {}
	}
}
