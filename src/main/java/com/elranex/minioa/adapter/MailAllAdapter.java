/*
 * Binds each mail row in a list from a MailItemInfo: title, description, type icon, reply count,
 * date line, avatars and recipient names. getView reuses a cached ViewHolder and then picks one of
 * three layouts. Without recipient details only the date is shown. When the logged-in user did not
 * create the mail, the sender's avatar and name appear in the inbox area. Otherwise the
 * recipients' avatars appear in the outbox grid. getReadStatus supplies the label in the date
 * line, and setReadStatus styles the final status badge. Both are driven by verifyType.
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
import android.widget.ImageView.ScaleType;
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

/**
 * List adapter over MailItemInfo; mList and the base behaviour come from ArrayListAdapter.
 */
public class MailAllAdapter extends ArrayListAdapter<MailItemInfo> {
    /**
     * Must be a BaseActivity2 when a row has recipient details, because getView casts it to reach
     * the logged-in user.
     */
    private Context mContext;

    // 用来设置显示的头像布局
    private static int mHeadViewDefaultW = 120;
    /**
     * Avatar sizes are in pixels, since they go straight into LayoutParams. The 120 grid holds a
     * 2x2 block of 60 avatars (2 × 60 = 120), and a single avatar uses 80.
     */
    private static int mHeadViewDefaultH = 120;
    private static int mTwoHeadViewDefaultW = 60;
    private static int mTwoHeadViewDefaultH = 60;
    private static int mOneHeadViewDefaultW = 80;
    private static int mOneHeadViewDefaultH = 80;
    /**
     * Color resource id, not a color value; it is resolved through getResources().getColor each
     * time it is applied.
     */
    private int mGreenColor=R.color.app_bar_bg_color;

    protected ImageLoader mImageLoader;
    protected DisplayImageOptions mOptions;

    public MailAllAdapter(Context context) {
        super(context);
        this.mContext = context;
        this.mOptions = UIHelper.getUserLogoOption();
        this.mImageLoader = UIHelper.getImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A view with no tag holds no ViewHolder, so it is inflated fresh rather than cast.
        if (null == convertView || null == convertView.getTag()) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mail_all, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MailItemInfo itemData = mList.get(position);

        // Visibility is set on both branches so a recycled row never keeps the previous item's
        // title state.
        if (StringUtils.IsNullOrEmpty(itemData.title)) {
            holder.titleTv.setVisibility(View.GONE);
        } else {
            holder.titleTv.setVisibility(View.VISIBLE);
            holder.titleTv.setText(itemData.title);
        }

        UIHelper.addTextSpan(holder.contentTv, mContext,itemData.description);

        if (itemData.replyTotal > 0) {
            holder.commentCountTv.setVisibility(View.VISIBLE);
            holder.commentCountTv.setText("" + itemData.replyTotal);
        } else {
            holder.commentCountTv.setVisibility(View.GONE);
        }

        // Values other than 0, 1 and 2 set no image, so the view keeps whatever icon it already
        // shows.
        switch (itemData.verifyType) {
            case 0: // 站内信
                holder.mailTypeIv.setImageResource(R.drawable.maill_mini_mail);
                break;
            case 1: // 审批
                holder.mailTypeIv.setImageResource(R.drawable.mail_mini_approval);
                break;
            case 2: // 任务
                holder.mailTypeIv.setImageResource(R.drawable.maill_mini_task);
                break;
        }

        // Without recipient details the inbox/outbox areas, red point and read status are hidden
        // and only the date is shown.
        if (itemData.mailUserDetailModel != null) {
            // Mail created by someone else is treated as received: sender avatar and name. Mail
            // the user created shows its recipients instead.
            if (itemData.creatorId != ((BaseActivity2) mContext).getUsersInfoUtil().getLoginUser().UserID) {
                holder.layoutInbox.setVisibility(View.VISIBLE);
                holder.gridOutboxLayout.setVisibility(View.GONE);
                holder.userNameTv.setVisibility(View.VISIBLE);
                holder.usersTv.setVisibility(View.VISIBLE);

                // Falls back to userName when trueName is null or empty.
                if (!StringUtils.IsNullOrEmpty(itemData.trueName)) {
                    holder.userNameTv.setText(itemData.trueName);
                } else {
                    holder.userNameTv.setText(itemData.userName);
                }

                // Avatars added by an earlier bind are removed first; otherwise each reuse would
                // stack another image into the grid.
                holder.gridInboxLayout.removeAllViewsInLayout();
                holder.gridInboxLayout.setRowCount(1);
                holder.gridInboxLayout.setColumnCount(1);

                ImageView imageView1 = new ImageView(mContext);
                imageView1.setLayoutParams(new LinearLayout.LayoutParams(mOneHeadViewDefaultW, mOneHeadViewDefaultH));
                imageView1.setScaleType(ScaleType.CENTER_CROP);
                mImageLoader.displayImage(itemData.userPhotoUrl, imageView1, mOptions);
                holder.gridInboxLayout.addView(imageView1);

                // Date, two spaces, the type label, a full-width colon, then signed/total. For
                // example, verifyType 1 with 2 of 5 approvers signed gives the date followed by
                // "审批：2/5".
                String dateStr = DateUtil.showMonthAndDayAndHoursAndMinute(itemData.addDate) + "  " +
                        getReadStatus(itemData.verifyType) + "：" +
                        itemData.mailUserDetailModel.totalApproverSigned + "/" +
                        itemData.mailUserDetailModel.totalApprover;
                holder.timeAndCountTv.setText(dateStr);

                int userCount = itemData.mailUserDetailModel.mailUserList.size();
                List<MailUserInfo> userList = itemData.mailUserDetailModel.mailUserList;
                String text2Show = "收件人：";
                // Joins names with commas and no trailing comma: recipients A, B and C give
                // "收件人：A,B,C"; an empty list leaves just the prefix.
                for (int i = 0; i < userCount; i++) {
                    MailUserInfo iData = userList.get(i);
                    text2Show += iData.trueName;
                    if (i < userCount - 1) {
                        text2Show += ",";
                    }
                }

                holder.usersTv.setText(text2Show);

                // 用户未阅读
                MyInfo myinfo = itemData.mailUserDetailModel.myInfo;
                // The red point shows only when myInfo exists and its approveStatus is 0; it is
                // hidden in every other case.
                if (myinfo != null) {
                    if (myinfo.approveStatus == 0) {
                        holder.redPoint.setVisibility(View.VISIBLE);
                    } else {
                        holder.redPoint.setVisibility(View.GONE);
                    }
                }else {
                    holder.redPoint.setVisibility(View.GONE);
                }
            } else {
                holder.layoutInbox.setVisibility(View.GONE);
                holder.gridOutboxLayout.setVisibility(View.VISIBLE);
                String dateStr = DateUtil.showMonthAndDayAndHoursAndMinute(itemData.addDate) + "  " +
                        getReadStatus(itemData.verifyType) + "：" +
                        itemData.mailUserDetailModel.totalApproverSigned + "/" +
                        itemData.mailUserDetailModel.totalApprover;
                holder.timeAndCountTv.setText(dateStr);

                int userCount = itemData.mailUserDetailModel.mailUserList.size();
                List<MailUserInfo> userList = itemData.mailUserDetailModel.mailUserList;

                // Cleared before any branch below adds avatars, for the same reuse reason as the
                // inbox grid.
                holder.gridOutboxLayout.removeAllViewsInLayout();

                // With no recipients usersTv, userNameTv, allReadTv and commentCountTv are hidden;
                // a later bind of the view shows them again where its row needs them.
                if (userCount == 0) {
                    holder.usersTv.setVisibility(View.GONE);
                    holder.userNameTv.setVisibility(View.GONE);
                    holder.allReadTv.setVisibility(View.GONE);
                    holder.commentCountTv.setVisibility(View.GONE);

                    holder.gridOutboxLayout.setLayoutParams(new LinearLayout.LayoutParams(mOneHeadViewDefaultW, mOneHeadViewDefaultH));
                } else if (userCount == 1) {
                    holder.usersTv.setVisibility(View.GONE);
                    holder.userNameTv.setVisibility(View.VISIBLE);
                    holder.userNameTv.setText(userList.get(0).trueName);
                    holder.gridOutboxLayout.setLayoutParams(new LinearLayout.LayoutParams(mOneHeadViewDefaultW, mOneHeadViewDefaultH));

                    holder.gridOutboxLayout.setRowCount(1);
                    holder.gridOutboxLayout.setColumnCount(1);

                    ImageView imageView1 = new ImageView(mContext);
                    imageView1.setLayoutParams(new LinearLayout.LayoutParams(mOneHeadViewDefaultW, mOneHeadViewDefaultH));
                    imageView1.setScaleType(ScaleType.CENTER_CROP);
                    mImageLoader.displayImage(userList.get(0).userPhotoUrl, imageView1, mOptions);
                    holder.gridOutboxLayout.addView(imageView1);
                } else {
                    // Two or more recipients switch to the 120-pixel 2x2 grid and show the full
                    // comma-separated name list.
                    holder.usersTv.setVisibility(View.VISIBLE);
                    holder.userNameTv.setVisibility(View.GONE);
                    holder.gridOutboxLayout.setLayoutParams(new LinearLayout.LayoutParams(mHeadViewDefaultW, mHeadViewDefaultH));
                    holder.gridOutboxLayout.setRowCount(2);
                    holder.gridOutboxLayout.setColumnCount(2);

                    String text2Show = "收件人：";
                    for (int i = 0; i < userCount; i++) {
                        MailUserInfo iData = userList.get(i);
                        text2Show += iData.trueName;
                        if (i < userCount - 1) {
                            text2Show += ",";
                        }

                        // Only the first four recipients get an avatar, filling the 2x2 grid. With
                        // six recipients, all six names are listed but four heads are drawn.
                        if (i < 4) {
                            ImageView imageView1 = new ImageView(mContext);
                            imageView1.setLayoutParams(new LinearLayout.LayoutParams(mTwoHeadViewDefaultW, mTwoHeadViewDefaultH));
                            imageView1.setScaleType(ScaleType.CENTER_CROP);
                            mImageLoader.displayImage(itemData.mailUserDetailModel.mailUserList.get(i).userPhotoUrl, imageView1, mOptions);
                            holder.gridOutboxLayout.addView(imageView1);
                        }
                    }

                    holder.usersTv.setText(text2Show);
                }
            }

            // Status 0 hides the badge. Any other value is passed to setReadStatus together with
            // verifyType.
            if (itemData.status == 0) {
                holder.allReadTv.setVisibility(View.GONE);
            } else {
                holder.allReadTv.setVisibility(View.VISIBLE);
                setReadStatus(holder.allReadTv, itemData.verifyType, itemData.status);
            }
        } else {
            holder.layoutInbox.setVisibility(View.GONE);
            holder.gridOutboxLayout.setVisibility(View.GONE);
            holder.redPoint.setVisibility(View.GONE);
            holder.allReadTv.setVisibility(View.GONE);
            holder.timeAndCountTv.setText(DateUtil.showMonthAndDayAndHoursAndMinute(itemData.addDate));
        }

        return convertView;
    }

    /**
     * Label for the date line by mail type: read for mail, approval for approvals, done for tasks.
     * Unknown types give an empty label.
     */
    private String getReadStatus(int type) {
        switch (type) {
            case 0:
                return "已读";
            case 1:
                return "审批";
            case 2:
                return "完成";
            default:
                return "";
        }
    }

    /**
     * Only approvals (type 1) depend on status: 1 shows green "同意" and any other value shows red
     * "拒绝". Types 0 and 2 show a fixed green label. Other types only set visibility and leave the
     * old text.
     */
    private void setReadStatus(TextView tv, int type, int status) {
        tv.setVisibility(View.VISIBLE);
        switch (type) {
            case 0:
                tv.setText("已读");
                tv.setTextColor(mContext.getResources().getColor(mGreenColor));
                break;
            case 1:
                String text2Show = "";
                if (status == 1) {
                    tv.setTextColor(mContext.getResources().getColor(mGreenColor));
                    text2Show = "同意";
                } else {
                    tv.setTextColor(Color.RED);
                    text2Show = "拒绝";
                }

                tv.setText(text2Show);
                break;
            case 2:
                tv.setText("完成");
                tv.setTextColor(mContext.getResources().getColor(mGreenColor));
                break;
        }
    }

    /**
     * Holds the row's child views, looked up once at inflation and stored as the view's tag so
     * later binds skip findViewById.
     */
    private class ViewHolder {
        TextView timeAndCountTv;
        TextView userNameTv;
        TextView contentTv;
        TextView usersTv;
        TextView allReadTv;
        ImageView mailTypeIv;
        ImageView redPoint;
        TextView commentCountTv;
        TextView titleTv;
        GridLayout gridInboxLayout;
        GridLayout gridOutboxLayout;
        FrameLayout layoutInbox;

        public ViewHolder(View convertView) {
            gridInboxLayout = (GridLayout) convertView.findViewById(R.id.ngv_user_head);
            userNameTv = (TextView) convertView.findViewById(R.id.tv_user_name);
            titleTv = (TextView) convertView.findViewById(R.id.tv_title);
            contentTv = (TextView) convertView.findViewById(R.id.tv_content);
            usersTv = (TextView) convertView.findViewById(R.id.tv_users);
            timeAndCountTv = (TextView) convertView.findViewById(R.id.tv_time_add_read_count);
            allReadTv = (TextView) convertView.findViewById(R.id.tv_all_readed);
            mailTypeIv = (ImageView) convertView.findViewById(R.id.iv_type);
            redPoint = (ImageView) convertView.findViewById(R.id.textPoint);
            commentCountTv = (TextView) convertView.findViewById(R.id.tv_comment_count);
            layoutInbox=(FrameLayout)convertView.findViewById(R.id.layout_inbox);
            gridOutboxLayout=(GridLayout)convertView.findViewById(R.id.layout_outbox);
        }
    }
}
