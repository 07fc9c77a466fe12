/*
 * Renders mail search results: each MailItemInfo becomes an item_mail_all row, and a ViewHolder
 * kept in the view tag lets recycled rows skip the findViewById lookups. getView first fills the
 * parts every row shares: the title, the description spans, the reply count and a type icon chosen
 * by verifyType. It then picks one of four layouts. If the creator is not the logged-in user, the
 * row shows the sender's avatar and the receiver names. If the logged-in user is the creator, it
 * shows a grid of receiver avatars, and status 100 drops the read count from that grid row. With
 * no mailUserDetailModel, only the date is shown. getReadStatus builds the label on the time line,
 * and setReadStatus styles the status badge afterwards.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.MailItemInfo;
import com.elranex.minioa.model.MailUserInfo;
import com.elranex.minioa.model.MyInfo;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.List;

public class MailSearchAdapter extends ArrayListAdapter<MailItemInfo> {
	private Context mContext;
	protected DisplayImageOptions mOptions;
	protected ImageLoader mImageLoader;
	/**
	 * These sizes go straight into LayoutParams, so they are in pixels: a 120x120 grid holds a 2x2
	 * set of 60x60 avatars, and a single avatar or an empty grid uses 80x80.
	 */
	private static int mHeadViewDefaultW = 120;
	private static int mHeadViewDefaultH = 120;
	private static int mOneHeadViewDefaultW = 80;
	private static int mOneHeadViewDefaultH = 80;
	private static int mTwoHeadViewDefaultW = 60;
	private static int mTwoHeadViewDefaultH = 60;
	/**
	 * Holds a color resource id, not a color value, so each use resolves it through
	 * getResources().getColor.
	 */
	private int mGreenColor = R.color.app_bar_bg_color;

	public MailSearchAdapter(Context context) {
		super(context);
		mContext = context;
		mOptions = UIHelper.getUserLogoOption();
		mImageLoader = UIHelper.getImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MailItemInfo info;
		ViewHolder holder;

		// A recycled row keeps the visibility, text and child views of the item it showed last, so
		// every branch below sets the state of each view it relies on.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mail_all, null);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		info = mList.get(position);

		// A null or empty title removes the title view from the layout (GONE), so it takes no
		// space.
		if (StringUtils.IsNullOrEmpty(info.title)) // 标题
		{
			holder.titleTv.setVisibility(View.GONE);
		} else {
			holder.titleTv.setVisibility(View.VISIBLE);
			holder.titleTv.setText(info.title);
		}

		// 正文
		UIHelper.addTextSpan(holder.contentTv, mContext, info.description);

		// 留言数 增加留言数
		if (info.replyTotal > 0) {
			holder.commentCountTv.setVisibility(View.VISIBLE);
			holder.commentCountTv.setText("" + info.replyTotal);
		} else {
			holder.commentCountTv.setVisibility(View.GONE);
		}

		// verifyType:0-邮件 1-审批邮件 2-任务

		switch (info.verifyType) {
			case 0:
				holder.mailTypeIv.setImageResource(R.drawable.maill_mini_mail);
				break;
			case 1:
				holder.mailTypeIv.setImageResource(R.drawable.mail_mini_approval);
				break;
			case 2:
				holder.mailTypeIv.setImageResource(R.drawable.maill_mini_task);
				break;
			// For any other verifyType the icon is left as it is, so a recycled row still shows
			// its previous item's icon.
			default:
				break;
		}

		// Without the detail model, the avatar areas, red point and read status are hidden and
		// only the date is shown.
		if (info.mailUserDetailModel != null) {
			int creatorId = info.creatorId;
			// The context is cast to BaseActivity2, so this adapter only works when it is built
			// with that activity; any other context fails here with a ClassCastException. The
			// creator check picks between the received-mail and sent-mail layouts.
			int loginUserId = ((BaseActivity2) mContext).getUsersInfoUtil().getLoginUser().UserID;
			// Label prefix; receiver names are appended to it later, separated by commas.
			String recieversNames = "收件人：";
			if (creatorId != loginUserId) {
				holder.layoutInbox.setVisibility(View.VISIBLE);
				holder.gridOutboxLayout.setVisibility(View.GONE);
				holder.userNameTv.setVisibility(View.VISIBLE);
				holder.usersTv.setVisibility(View.VISIBLE);
				if (!StringUtils.IsNullOrEmpty(info.trueName))
					holder.userNameTv.setText(info.trueName);
				else
					holder.userNameTv.setText(info.userName);

				// Clears the previous row's avatar before the single sender avatar is added, so a
				// reused row does not collect extra image views.
				holder.gridInboxLayout.removeAllViewsInLayout();
				holder.gridInboxLayout.setRowCount(1);
				holder.gridInboxLayout.setColumnCount(1);

				ImageView imageView = new ImageView(mContext);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(mOneHeadViewDefaultW, mOneHeadViewDefaultH));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mImageLoader.displayImage(info.userPhotoUrl, imageView, mOptions);
				holder.gridInboxLayout.addView(imageView);

				// Example: a mail with verifyType 1 where 2 of 5 approvers have signed shows the
				// formatted date, two spaces and then "审批：2/5".
				String showReadCount = DateUtil.showMonthAndDayAndHoursAndMinute(info.addDate) + "  " + getReadStatus(info.verifyType) + "：" + info.mailUserDetailModel.totalApproverSigned + "/" + info.mailUserDetailModel.totalApprover;
				holder.timeAndCountTv.setText(showReadCount);
				final int userCount = info.mailUserDetailModel.mailUserList.size();
				List<MailUserInfo> userInfos = info.mailUserDetailModel.mailUserList;

				// The comma goes between names only, so ["A","B","C"] gives "收件人：A,B,C", and an
				// empty list leaves just the prefix.
				for (int i = 0; i < userCount; i++) {
					recieversNames += userInfos.get(i).trueName;
					if (i < userCount - 1)
						recieversNames += ",";
				}
				holder.usersTv.setText(recieversNames);

				MyInfo myInfo = info.mailUserDetailModel.myInfo;
				// The red point shows only while the viewer's own approveStatus is 0; a null
				// myInfo hides it.
				if (myInfo != null && myInfo.approveStatus == 0)
					holder.redPoint.setVisibility(View.VISIBLE);
				else
					holder.redPoint.setVisibility(View.GONE);

			} else {
				// A sent mail with status 100 is handled by the else branch, which shows the date
				// without a read count.
				if (info.status != 100) {
					holder.layoutInbox.setVisibility(View.GONE);
					holder.gridOutboxLayout.setVisibility(View.VISIBLE);
					String showReadCount = DateUtil.showMonthAndDayAndHoursAndMinute(info.addDate) + "  " + getReadStatus(info.verifyType) + "：" + info.mailUserDetailModel.totalApproverSigned + "/" + info.mailUserDetailModel.totalApprover;
					holder.timeAndCountTv.setText(showReadCount);
					final int userCount = info.mailUserDetailModel.mailUserList.size();
					List<MailUserInfo> userInfos = info.mailUserDetailModel.mailUserList;
					holder.gridOutboxLayout.removeAllViewsInLayout();
					// With no receivers, the text views are hidden and the grid is left empty at
					// 80x80. Whether allReadTv is shown is decided again after this branch, at the
					// status check.
					if (userCount == 0) {
						holder.usersTv.setVisibility(View.GONE);
						holder.userNameTv.setVisibility(View.GONE);
						holder.allReadTv.setVisibility(View.GONE);
						holder.commentCountTv.setVisibility(View.GONE);
						holder.gridOutboxLayout.setLayoutParams(new LinearLayout.LayoutParams(mOneHeadViewDefaultW, mOneHeadViewDefaultH));
					} else if (userCount == 1) {
						holder.usersTv.setVisibility(View.GONE);
						holder.userNameTv.setVisibility(View.VISIBLE);
						holder.userNameTv.setText(userInfos.get(0).trueName);
						holder.gridOutboxLayout.setLayoutParams(new LinearLayout.LayoutParams(mOneHeadViewDefaultW, mOneHeadViewDefaultH));
						holder.gridOutboxLayout.setRowCount(1);
						holder.gridOutboxLayout.setColumnCount(1);
						ImageView imageView = new ImageView(mContext);
						imageView.setLayoutParams(new LinearLayout.LayoutParams(mOneHeadViewDefaultW, mOneHeadViewDefaultH));
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						mImageLoader.displayImage(userInfos.get(0).userPhotoUrl, imageView, mOptions);
						holder.gridOutboxLayout.addView(imageView);
					} else {
						// With two or more receivers, the grid becomes a 120x120 layout of 2 rows
						// and 2 columns.
						holder.usersTv.setVisibility(View.VISIBLE);
						holder.userNameTv.setVisibility(View.GONE);
						holder.gridOutboxLayout.setLayoutParams(new LinearLayout.LayoutParams(mHeadViewDefaultW, mHeadViewDefaultH));
						holder.gridOutboxLayout.setRowCount(2);
						holder.gridOutboxLayout.setColumnCount(2);

						for (int i = 0; i < userCount; i++) {
							recieversNames += userInfos.get(i).trueName;
							if (i < userCount - 1)
								recieversNames += ",";
							// All names are added to the list, but only the first four get an
							// avatar, which fills the 2x2 grid. For example, 6 receivers give 6
							// names and 4 images.
							if (i < 4) {
								ImageView imageView = new ImageView(mContext);
								imageView.setLayoutParams(new LinearLayout.LayoutParams(mTwoHeadViewDefaultW, mTwoHeadViewDefaultH));
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								mImageLoader.displayImage(userInfos.get(i).userPhotoUrl, imageView, mOptions);

								holder.gridOutboxLayout.addView(imageView);
							}
						}

						holder.usersTv.setText(recieversNames);
					}
				} else {
					if (info.status == 100) {
						holder.layoutInbox.setVisibility(View.GONE);
						holder.gridOutboxLayout.setVisibility(View.VISIBLE);
						// Status 100 shows only the date here, with no read label or signed/total
						// count.
						String showReadCount = DateUtil.showMonthAndDayAndHoursAndMinute(info.addDate);
						holder.timeAndCountTv.setText(showReadCount);
						final int userCount = info.mailUserDetailModel.mailUserList.size();
						List<MailUserInfo> userInfos = info.mailUserDetailModel.mailUserList;
						holder.gridOutboxLayout.removeAllViewsInLayout();
						if (userCount == 0) {
							holder.usersTv.setVisibility(View.GONE);
							holder.userNameTv.setVisibility(View.GONE);
							holder.commentCountTv.setVisibility(View.GONE);
							holder.gridOutboxLayout.setLayoutParams(new LinearLayout.LayoutParams(mOneHeadViewDefaultW, mOneHeadViewDefaultH));
							// This background is set only when there are no receivers, so the
							// empty 80x80 grid shows as a colored block.
							holder.gridOutboxLayout.setBackgroundColor(mContext.getResources().getColor(R.color.micromail_rg_bg_color));
						} else if (userCount == 1) {
							holder.usersTv.setVisibility(View.GONE);
							holder.userNameTv.setVisibility(View.VISIBLE);
							holder.userNameTv.setText(userInfos.get(0).trueName);
							holder.gridOutboxLayout.setRowCount(1);
							holder.gridOutboxLayout.setColumnCount(1);
							holder.gridOutboxLayout.setLayoutParams(new LinearLayout.LayoutParams(mOneHeadViewDefaultW, mOneHeadViewDefaultH));
							ImageView imageView = new ImageView(mContext);
							imageView.setLayoutParams(new LinearLayout.LayoutParams(mOneHeadViewDefaultW, mOneHeadViewDefaultH));
							imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
							mImageLoader.displayImage(userInfos.get(0).userPhotoUrl, imageView, mOptions);
							holder.gridOutboxLayout.addView(imageView);

						} else {
							holder.usersTv.setVisibility(View.VISIBLE);
							holder.userNameTv.setVisibility(View.GONE);
							holder.gridOutboxLayout.setRowCount(2);
							holder.gridOutboxLayout.setColumnCount(2);
							holder.gridOutboxLayout.setLayoutParams(new LinearLayout.LayoutParams(mHeadViewDefaultW, mHeadViewDefaultH));
							// With two or three avatars, part of the 2x2 grid stays empty, and a
							// white background fills those cells.
							if (userCount < 4)
								holder.gridOutboxLayout.setBackgroundColor(Color.WHITE);
							for (int i = 0; i < userCount; i++) {
								recieversNames += userInfos.get(i).trueName;
								if (i < userCount - 1)
									recieversNames += ",";
								if (i < 4) {
									ImageView imageView = new ImageView(mContext);
									imageView.setLayoutParams(new LinearLayout.LayoutParams(mTwoHeadViewDefaultW, mTwoHeadViewDefaultH));
									imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
									mImageLoader.displayImage(userInfos.get(i).userPhotoUrl, imageView, mOptions);

									holder.gridOutboxLayout.addView(imageView);
								}
							}

							holder.usersTv.setText(recieversNames);
						}
					}

				}
			}
			// This runs after both the received and sent layouts. For example, status 1 on an
			// approval mail (verifyType 1) shows a green "同意" badge, while status 0 or 100 hides
			// the badge.
			if (info.status != 0 && info.status != 100) {
				holder.allReadTv.setVisibility(View.VISIBLE);
				setReadStatus(holder.allReadTv, info.verifyType, info.status);
			} else
				holder.allReadTv.setVisibility(View.GONE);
		} else {
			// With no detail model, the user info cannot be built, so both avatar areas and both
			// badges are hidden and only the date is shown.
			holder.layoutInbox.setVisibility(View.GONE);
			holder.gridOutboxLayout.setVisibility(View.GONE);
			holder.redPoint.setVisibility(View.GONE);
			holder.allReadTv.setVisibility(View.GONE);
			holder.timeAndCountTv.setText(DateUtil.showMonthAndDayAndHoursAndMinute(info.addDate));
		}

		return convertView;
	}

	/**
	 * Sets the badge text and color from verifyType. Type 0 gives a green "已读", and type 2 a green
	 * "完成". Type 1 gives a green "同意" when status is 1 and a red "拒绝" for any other status. Any
	 * other type leaves the text and color unchanged.
	 */
	private void setReadStatus(TextView textView, int verifyType, int status) {
		textView.setVisibility(View.VISIBLE);
		switch (verifyType) {
			case 0:
				textView.setText("已读");
				textView.setTextColor(mContext.getResources().getColor(mGreenColor));
				break;
			case 1:
				if (status == 1) {
					textView.setTextColor(mContext.getResources().getColor(mGreenColor));
					textView.setText("同意");
				} else {
					textView.setTextColor(Color.RED);
					textView.setText("拒绝");
				}
				break;
			case 2:
				textView.setText("完成");
				textView.setTextColor(mContext.getResources().getColor(mGreenColor));
			// Case 2 has no break, but it falls through to default, which only breaks, so nothing
			// more happens.
			default:
				break;
		}
	}

	/**
	 * Returns the label placed before the "：" and the signed/total count. An unknown verifyType
	 * gives "", so the line shows just "：2/5".
	 */
	private String getReadStatus(int verifyType) {
		String result = "";
		switch (verifyType) {
			case 0:
				result = "已读";
				break;
			case 1:
				result = "审批";
				break;
			case 2:
				result = "完成";
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * Fields are looked up once, when a row is inflated, and the holder is reused each time that
	 * view is recycled.
	 */
	private class ViewHolder {
		GridLayout gridInboxLayout;
		GridLayout gridOutboxLayout;
		TextView userNameTv;
		TextView titleTv;
		TextView contentTv;
		TextView usersTv;
		TextView timeAndCountTv;
		TextView commentCountTv;
		TextView allReadTv;
		ImageView mailTypeIv;
		ImageView redPoint;
		FrameLayout layoutInbox;

		public ViewHolder(View view) {
			gridInboxLayout = (GridLayout) view.findViewById(R.id.ngv_user_head);
			userNameTv = (TextView) view.findViewById(R.id.tv_user_name);
			titleTv = (TextView) view.findViewById(R.id.tv_title);
			contentTv = (TextView) view.findViewById(R.id.tv_content);
			usersTv = (TextView) view.findViewById(R.id.tv_users);
			timeAndCountTv = (TextView) view.findViewById(R.id.tv_time_add_read_count);
			allReadTv = (TextView) view.findViewById(R.id.tv_all_readed);
			mailTypeIv = (ImageView) view.findViewById(R.id.iv_type);
			redPoint = (ImageView) view.findViewById(R.id.textPoint);
			commentCountTv = (TextView) view.findViewById(R.id.tv_comment_count);
			layoutInbox = (FrameLayout) view.findViewById(R.id.layout_inbox);
			gridOutboxLayout = (GridLayout) view.findViewById(R.id.layout_outbox);
		}
	}
}
