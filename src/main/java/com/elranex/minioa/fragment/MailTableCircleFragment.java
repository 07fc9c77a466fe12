/*
 * Shows up to four mail receivers as seats around a round table, each with a name, an avatar and
 * an approval or task mark, and lets the logged-in receiver approve, reject or finish the item.
 * newInstance packs the receiver list, item id, verify type and mail type into arguments. onCreate
 * prepares the image loader and loading dialog, and onCreateView reads the arguments, binds the
 * four seats and calls updateDataToCircleTableView. That method fills each seat through
 * setDataToView, which also counts approvals and rejections into fields the table summary then
 * reads. A verify button click opens a PopStyleDialog whose choice posts to verify/settle; on
 * success the local list is updated and handed to the registered listeners.
 */
package com.elranex.minioa.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.elranex.minioa.ui.mail.MailMainActivity;
import com.elranex.minioa.util.ImgUtil;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.LoadingDialog;
import com.elranex.minioa.widget.PopStyleDialog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 呈圆桌状显示审批数据
 *
 */
public class MailTableCircleFragment extends Fragment {
	/**
	 * Bundle keys shared by newInstance, onCreateView and the success callbacks, which reuse
	 * LIST_FLAG for the list passed to OnUpdateMailDataListener.
	 */
	private static final String LIST_FLAG = "ReceiverList";
	private static final String ITEM_ID = "item_id";
	private static final String VERIFY_FLAG = "VerifyType";
	private static final String MAIL_TYPE = "MailType";

	/**
	 * Static, so every instance shares it; newInstance sets it to the caller's context and
	 * onCreate replaces it with the host activity, which the loader, loading dialog, popup and
	 * toasts then use.
	 */
	private static Context mContext;
	/**
	 * Item id sent as the id parameter to verify/settle; read from arguments in onCreateView.
	 */
	private int mId;

	/**
	 * Every per-seat array below has this length, and initCircleTableView maps seat indices 0 to 3
	 * to up, left, right and down.
	 */
	private final int CIRCLE_TABLE_TOTAL_SIZE = 4;// 圆圈的总数
	/**
	 * Sent as the status parameter by setAuditStatus and checked in its success callback; they
	 * match the approveStatus values 1 and -1 counted in the summary.
	 */
	private final int AUDIT_STATUS_YES = 1;// 审核状态，通过
	private final int AUDIT_STATUS_NO = -1;// 审核状态，拒绝

	private final int TASK_UNFINISHED = 0;// 任务状态，未处理
	/**
	 * Sent by the 完成 choice; the same value 1 is what setDataToView treats as done.
	 */
	private final int TASK_FINISHED = 1;// 任务状态，已处理

	private TextView mTableTv;// 审批状态，通过、未通过

	/**
	 * Filled once in initCircleTableView, so these are only usable after onCreateView has run.
	 */
	private View[] mLayouts = new View[CIRCLE_TABLE_TOTAL_SIZE];
	private View[] mHeadLayouts = new View[CIRCLE_TABLE_TOTAL_SIZE];
	private TextView[] mNameTvs = new TextView[CIRCLE_TABLE_TOTAL_SIZE];
	private CircleImageView[] mHeadIvs = new CircleImageView[CIRCLE_TABLE_TOTAL_SIZE];

	private TextView[] mStatusTvs = new TextView[CIRCLE_TABLE_TOTAL_SIZE];
	private TextView mVerifyBtn;

	/**
	 * The same list object the success callbacks change and forward, so its approveStatus values
	 * reflect choices settled in this fragment.
	 */
	private List<MailReceiverInfo> mReceiverList;

	/**
	 * Overwritten from arguments in onCreateView; selects which branch runs in setDataToView, in
	 * the summary and in OnClickVerifyListener.
	 */
	private int mVerifyType = 1;
	private int mMailType = 1;// 邮件类型，(3) 公告
	private int mRecevierCount = 0;// 接收人数量
	/**
	 * Both counts are reset on every updateDataToCircleTableView call and rebuilt partly inside
	 * setDataToView and partly in the overflow loop.
	 */
	private int mYesCount = 0;// 审核同意人数
	private int mNoCount = 0;// 审核拒绝人数

	/**
	 * Used for avatars that should look inactive: once loading completes it displays the bitmap
	 * returned by ImgUtil.getImageViewGreyBitmap instead; the other callbacks do nothing.
	 */
	private static class HeadImageLoadingListener implements
			ImageLoadingListener {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason reason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			((CircleImageView) view).setImageBitmap(ImgUtil
					.getImageViewGreyBitmap(bitmap));
		}
	}

	/**
	 * 点击接收人头像
	 */
	private class OnClickReceiverLis implements OnClickListener {
		/**
		 * Seat index passed unchanged to OnClickReceiverListener, so callers only ever receive 0
		 * to 3.
		 */
		private int position;

		public OnClickReceiverLis(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			// Clicks made before a listener is registered are ignored.
			if (mClickReceiverListener != null) {
				mClickReceiverListener.onClickReceiver(position);
			}
		}
	}

	/**
	 * Attached only to the shared verify button, with the seat of the logged-in receiver whose
	 * status was 0 when setDataToView assigned it.
	 */
	private class OnClickVerifyListener implements OnClickListener {
		private int position;

		public OnClickVerifyListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			int userId = mReceiverList.get(position).uId;
			// A new dialog replaces the field on each click; for a verify type other than 1 or 2
			// it is built but never shown.
			mPopStyleDialog = new PopStyleDialog(mContext);

			// Approvals open the dialog only when the logged-in user is that receiver; tasks skip
			// this check.
			if (mVerifyType == 1) {
				if (myIsThisReceiver(userId)) {
					mPopStyleDialog.addHighlightItemView("同意", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The index only drives the seat update after success; the request
							// itself carries mId and the status.
							setAuditStatus(AUDIT_STATUS_YES, position);
						}
					});
					mPopStyleDialog.addItemView("拒绝", new OnClickListener() {
						@Override
						public void onClick(View v) {
							setAuditStatus(AUDIT_STATUS_NO, position);
						}
					});
					mPopStyleDialog.show();
				}
			} else if (mVerifyType == 2) {
				mPopStyleDialog.addItemView("完成", new OnClickListener() {
					@Override
					public void onClick(View v) {
						setTaskStatus(TASK_FINISHED, position);
					}
				});
				mPopStyleDialog.show();
			}
		}
	}

	/**
	 * 接收人点击回调
	 */
	private OnClickReceiverListener mClickReceiverListener;

	/**
	 * @param list
	 *            审批人列表
	 * @param verifyType
	 *            审批类型 (1) 审批 (2) 任务 (0)消息
	 */
	public static MailTableCircleFragment newInstance(Context context,
			List<MailReceiverInfo> list, int id, int verifyType, int mailType) {
		MailTableCircleFragment fragment = new MailTableCircleFragment();
		// Set before the fragment is attached; onCreate overwrites it later.
		mContext = context;
		Bundle args = new Bundle();
		// The cast needs a Serializable list implementation, otherwise it throws
		// ClassCastException.
		args.putSerializable(LIST_FLAG, (Serializable) list);
		args.putInt(ITEM_ID, id);
		args.putInt(VERIFY_FLAG, verifyType);
		args.putInt(MAIL_TYPE, mailType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before initData, which builds the dialog and loader from mContext; onCreate
		// runs before onCreateView, so both exist when seats are filled.
		mContext = getActivity();
		initData();
	}

	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	private LoadingDialog mLoadingDialog;

	/**
	 * 初始化数据
	 */
	private void initData() {
		mOptions = UIHelper.getUserLogoOption();
		mImageLoader = UIHelper.getImageLoader(mContext);
		mLoadingDialog = new LoadingDialog(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mail_table_circle2,
				container, false);

		// Expects arguments from newInstance; without them getArguments returns null and the reads
		// below fail.
		Bundle args = getArguments();
		mId = args.getInt(ITEM_ID);
		mVerifyType = args.getInt(VERIFY_FLAG);
		mMailType = args.getInt(MAIL_TYPE);
		mReceiverList = (List<MailReceiverInfo>) args
				.getSerializable(LIST_FLAG);

		// Views must be bound first, because setDataToView writes into the seat arrays.
		initCircleTableView(view);
		updateDataToCircleTableView(mReceiverList);

		return view;
	}

	private void initCircleTableView(View view) {
		mTableTv = (TextView) view.findViewById(R.id.circle_table);

		mLayouts[0] = view.findViewById(R.id.layout_user_up);
		mLayouts[1] = view.findViewById(R.id.layout_user_left);
		mLayouts[2] = view.findViewById(R.id.layout_user_right);
		mLayouts[3] = view.findViewById(R.id.layout_user_down);

		mHeadLayouts[0] = view.findViewById(R.id.fl_head1);
		mHeadLayouts[1] = view.findViewById(R.id.fl_head2);
		mHeadLayouts[2] = view.findViewById(R.id.fl_head3);
		mHeadLayouts[3] = view.findViewById(R.id.fl_head4);

		mNameTvs[0] = (TextView) view.findViewById(R.id.name_up_tv);
		mNameTvs[1] = (TextView) view.findViewById(R.id.name_left_tv);
		mNameTvs[2] = (TextView) view.findViewById(R.id.name_right_tv);
		mNameTvs[3] = (TextView) view.findViewById(R.id.name_down_tv);

		mHeadIvs[0] = (CircleImageView) view.findViewById(R.id.head_up_civ);
		mHeadIvs[1] = (CircleImageView) view.findViewById(R.id.head_left_civ);
		mHeadIvs[2] = (CircleImageView) view.findViewById(R.id.head_right_civ);
		mHeadIvs[3] = (CircleImageView) view.findViewById(R.id.head_down_civ);

		mStatusTvs[0] = (TextView) view.findViewById(R.id.status_up_tv);
		mStatusTvs[1] = (TextView) view.findViewById(R.id.status_left_tv);
		mStatusTvs[2] = (TextView) view.findViewById(R.id.status_right_tv);
		mStatusTvs[3] = (TextView) view.findViewById(R.id.status_down_tv);

		mVerifyBtn = (TextView) view.findViewById(R.id.tv_verify_up);
	}

	/**
	 * Seat contents come from mReceiverList through setDataToView, while the size and the overflow
	 * loop use list, which is why onCreateView passes mReceiverList itself. A null list leaves the
	 * view unchanged.
	 */
	public void updateDataToCircleTableView(List<MailReceiverInfo> list) {
		if (list == null)
			return;

		// With an empty list no seat is shown and both counts stay 0, so the summary reads 已通过 for
		// approvals and 已完成 for tasks, because 0 equals mRecevierCount.
		mRecevierCount = list.size();
		mYesCount = 0;
		mNoCount = 0;
		for (int i = 0; i < CIRCLE_TABLE_TOTAL_SIZE; i++) {
			if (i < mRecevierCount) {
				mLayouts[i].setVisibility(View.VISIBLE);
				mLayouts[i].setOnClickListener(new OnClickReceiverLis(i));

				// Announcements hide the status mark here; setDataToView also hides their avatars.
				if (mMailType == 3) {
					mStatusTvs[i].setVisibility(View.GONE);
				}

				// Also updates the table label and the two counts for this seat.
				setDataToView(i);
			} else {
				mLayouts[i].setVisibility(View.GONE);
			}
		}

		// Receivers without a seat are still counted toward the summary.
		for (int i = CIRCLE_TABLE_TOTAL_SIZE; i < mRecevierCount; i++) {
			// Only 1 counts for tasks; -1 counts only for approvals.
			int status = list.get(i).approveStatus;
			if ((mVerifyType == 1 || mVerifyType == 2) && status == 1) {
				mYesCount++;
			} else if (mVerifyType == 1 && status == -1) {
				mNoCount++;
			}
		}

		// This summary relies on mYesCount and mNoCount having been counted by the two loops
		// above, so it must run after them. A single rejection outweighs any number
		// of approvals. For example, 3 receivers with 2 approved and 1 pending show "审批中".
		if (mVerifyType == 1) {
			if (mNoCount > 0) {
				mTableTv.setText("未通过");
			} else if (mYesCount == mRecevierCount) {
				mTableTv.setText("已通过");
			} else {
				mTableTv.setText("审批中");
			}
		} else if (mVerifyType == 2) {
			// Tasks have no rejection state; for example, 5 receivers with 4 done give 进行中.
			if (mYesCount == mRecevierCount) {
				mTableTv.setText("已完成");
			} else {
				mTableTv.setText("进行中");
			}
		}
	}

	/**
	 * Called only for seats 0 to 3 whose index is below the list size.
	 */
	private void setDataToView(int i) {
		MailReceiverInfo newReceiver = mReceiverList.get(i);
		int status = newReceiver.approveStatus;
		int userId = newReceiver.uId;
		// The logged-in user's seat shows 我 instead of the name.
		if (myIsThisReceiver(userId)) {
			mNameTvs[i].setText("我");
		} else {
			mNameTvs[i].setText(newReceiver.trueName);
		}
		// 只有审批人已经审核通过后才把头像变亮显示
		if (newReceiver.approveStatus == 1 && newReceiver.approveType == 1) {
			// Bright only when approveStatus and approveType are both 1; for example,
			// approveStatus 1 with approveType 0 still gets the grey listener.
			mImageLoader.displayImage(newReceiver.receiverPivUrl, mHeadIvs[i],
					mOptions);
		} else { // 未审批的头像均显灰色
			mImageLoader.displayImage(newReceiver.receiverPivUrl, mHeadIvs[i],
					mOptions, new HeadImageLoadingListener());
		}

		// Plain messages show no status mark and show the head layout only for receivers whose
		// approveStatus and approveType are both 1.
		if (mVerifyType == 0) {
			// The summary in updateDataToCircleTableView sets nothing for type 0, so this text
			// stays.
			mTableTv.setText("邮件");

			mStatusTvs[i].setVisibility(View.GONE);

			if (newReceiver.approveStatus == 1 && newReceiver.approveType == 1) {
				mHeadLayouts[i].setVisibility(View.VISIBLE);
			} else {
				mHeadLayouts[i].setVisibility(View.GONE);
			}
		}

		// approveStatus 100 skips this whole block: no mark, no count, and the head layout keeps
		// its earlier visibility.
		if (mVerifyType == 1 && newReceiver.approveStatus != 100) {
			// Provisional; the summary after the seat loop replaces it.
			mTableTv.setText("审批中");
			mHeadLayouts[i].setVisibility(View.VISIBLE);

			// Pending seats hide their head layout; only the logged-in receiver's pending seat
			// arms the shared button.
			if (status == 0) {
				mStatusTvs[i].setVisibility(View.GONE);
				mHeadLayouts[i].setVisibility(View.GONE);
				if (myIsThisReceiver(userId)) {
					mVerifyBtn.setVisibility(View.VISIBLE);
					mVerifyBtn.setText("审批");
					mVerifyBtn.setOnClickListener(new OnClickVerifyListener(i));
				}
			} else if (status == 1) {
				// Seats are counted here; receivers beyond four are counted in
				// updateDataToCircleTableView.
				mYesCount++;
				mStatusTvs[i].setVisibility(View.VISIBLE);
				mStatusTvs[i]
						.setBackgroundResource(R.drawable.pass_yes);
			} else if (status == -1) {
				mNoCount++;
				mStatusTvs[i].setVisibility(View.VISIBLE);
				mStatusTvs[i]
						.setBackgroundResource(R.drawable.pass_no);
			}
		} else if (mVerifyType == 2) {
			mTableTv.setText("进行中");
			// 未完成的不显示图片
			if (status == 0) {
				mStatusTvs[i].setVisibility(View.GONE);
				mHeadLayouts[i].setVisibility(View.GONE);

				if (myIsThisReceiver(userId)) {
					mVerifyBtn.setVisibility(View.VISIBLE);
					mVerifyBtn.setText("完成");
					mVerifyBtn.setOnClickListener(new OnClickVerifyListener(i));
				}
			} else if (status == 1) {
				mYesCount++;
				mStatusTvs[i].setVisibility(View.VISIBLE);
				mStatusTvs[i]
						.setBackgroundResource(R.drawable.pass_yes);
				mHeadLayouts[i].setVisibility(View.VISIBLE);
			}
		}

		// 公告不显示头像
		if (mMailType == 3) {
			mHeadIvs[i].setVisibility(View.GONE);
		}
	}

	/**
	 * UsersInfoUtil工具封装了用户信息，可以从该工具中得到登录用户的ID
	 */
	private boolean myIsThisReceiver(int userId) {
		// Needs a logged-in user from UIHelper; receivers are matched by numeric id.
		int loginUserId = UIHelper.getUsersInfoUtil().getLoginUser().UserID;
		return loginUserId == userId;
	}

	/**
	 * Holds the dialog most recently built by OnClickVerifyListener.
	 */
	private PopStyleDialog mPopStyleDialog;

	/**
	 * 任务选择
	 * 
	 * @param status
	 * @param index
	 */
	private void setTaskStatus(final int status, final int index) {
		// Sends only the item id and chosen status; the seat index stays local.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", mId + "");
		params.put("status", status + "");

		// onLoading shows the loading dialog, and onSuccess or onError cancels it.
		NetRequest.startRequest("verify/settle", params, new ResponseCallBack() {
			@Override
			public void onSuccess(String data) {
				// 如果是审核成功，更新界面
				mLoadingDialog.cancel();

				// The button is hidden so it is no longer offered in this view, then the seat is
				// marked done.
				mVerifyBtn.setVisibility(View.GONE);
				mStatusTvs[index].setVisibility(View.VISIBLE);

				if (status == TASK_FINISHED) {
					mStatusTvs[index]
							.setBackgroundResource(R.drawable.pass_yes);
				}
				// 更新本地数据
				mReceiverList.get(index).approveStatus = status;

				// The changed list goes to the host under LIST_FLAG, so it sees the new status.
				if (mUpdateMailDataListener != null) {
					Bundle args = new Bundle();
					args.putSerializable(LIST_FLAG, (Serializable) mReceiverList);
					mUpdateMailDataListener.onUpdateMailData(args);
				}

				// Static flag on MailMainActivity, set before the refresh callback.
				MailMainActivity.isRefreshMail = true;

				// Called last, after the local list and the host data are updated.
				if (mUpdateFragmentListener != null) {
					mUpdateFragmentListener.onUpdateFragment();
				}
			}

			@Override
			public void onLoading() {
				mLoadingDialog.show();
			}

			@Override
			public void onError(NetError error) {
				mLoadingDialog.cancel();
				// On failure nothing local changes and the button stays visible for another
				// attempt.
				ToastUtils.showMessage(mContext, "任务操作失败！");
			}
		});
	}

	/**
	 * 审核选择（同意、拒绝）
	 * 
	 * @param status
	 * @param index
	 */
	private void setAuditStatus(final int status, final int index) {
		// Same request as setTaskStatus; approval and rejection differ only in the status value.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", mId + "");
		params.put("status", status + "");

		NetRequest.startRequest("verify/settle", params, new ResponseCallBack() {
			@Override
			public void onSuccess(String data) {
				// 如果是审核成功，更新界面
				mLoadingDialog.cancel();

				mVerifyBtn.setVisibility(View.GONE);
				mStatusTvs[index].setVisibility(View.VISIBLE);
				// Unlike the task path, the head layout is shown again, since pending approval
				// seats had hidden it.
				mHeadLayouts[index].setVisibility(View.VISIBLE);

				if (status == AUDIT_STATUS_YES) {
					mStatusTvs[index]
							.setBackgroundResource(R.drawable.pass_yes);
				} else if (status == AUDIT_STATUS_NO) {
					mStatusTvs[index].setVisibility(View.GONE);
					mStatusTvs[index]
							.setBackgroundResource(R.drawable.pass_no);
				}

				// 更新本地数据
				mReceiverList.get(index).approveStatus = status;

				if (mUpdateMailDataListener != null) {
					Bundle args = new Bundle();
					args.putSerializable(LIST_FLAG, (Serializable) mReceiverList);
					mUpdateMailDataListener.onUpdateMailData(args);
				}

				MailMainActivity.isRefreshMail = true;

				if (mUpdateFragmentListener != null) {
					mUpdateFragmentListener.onUpdateFragment();
				}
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

	/**
	 * Only one listener is kept; a later call replaces it, and null stops click reporting.
	 */
	public void setOnClickReceiverListener(OnClickReceiverListener listener) {
		mClickReceiverListener = listener;
	}

	public interface OnClickReceiverListener {
		public void onClickReceiver(int position);
	}

	/**
	 * 更新邮件转发数据
	 */
	private OnUpdateMailDataListener mUpdateMailDataListener;

	public void setOnUpdateMailDataListener(
			OnUpdateMailDataListener listener) {
		mUpdateMailDataListener = listener;
	}

	/**
	 * Receives a Bundle whose LIST_FLAG entry is the updated receiver list after a successful
	 * settle.
	 */
	public interface OnUpdateMailDataListener {
		public void onUpdateMailData(Bundle bundle);
	}

	private OnUpdateFragmentListener mUpdateFragmentListener;

	/**
	 * 刷新Fragment
	 */
	public void setOnUpdateFragmentListener(
			OnUpdateFragmentListener listener) {
		mUpdateFragmentListener = listener;
	}

	/**
	 * Signals the host to refresh after a settle succeeds; it carries no data.
	 */
	public interface OnUpdateFragmentListener {
		public void onUpdateFragment();
	}
}
