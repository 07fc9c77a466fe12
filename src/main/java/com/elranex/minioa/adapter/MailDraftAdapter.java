/*
 * Renders mail list rows with a title, description, reply count, mail-type icon, time stamp and a
 * grid of receiver avatars sized by how many receivers there are. getView reuses rows through a
 * ViewHolder stored in the view tag, rewrites each text field and rebuilds the avatar grid from
 * scratch on every bind. Avatars load asynchronously through the shared image loader using the
 * user logo options.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.List;

public class MailDraftAdapter extends ArrayListAdapter<MailItemInfo> {
    protected ImageLoader mImageLoader;
    protected DisplayImageOptions mOptions;

    /**
     * Sizes are in pixels: the grid is 120x120 for several receivers and 80x80 for one or none,
     * and each head in the multi-receiver grid is 60x60, so two per row fill the 120 width
     * exactly.
     */
    private static int mHeadViewDefaultW = 120;
    private static int mHeadViewDefaultH = 120;
    private static int mOneHeadViewDefaultW = 80;
    private static int mOneHeadViewDefaultH = 80;
    private static int mTwoHeadViewDefaultW = 60;
    private static int mTwoHeadViewDefaultH = 60;

    public MailDraftAdapter(Context context) {
        super(context);
        mOptions = UIHelper.getUserLogoOption();
        mImageLoader = UIHelper.getImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A reused view without a tag is replaced by a fresh inflation, so the cast in the else
        // branch always finds a ViewHolder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mail_draft, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MailItemInfo itemInfo = mList.get(position);
        // Title and reply count are hidden for empty or zero values and made visible again
        // otherwise, so reused rows do not keep stale visibility.
        if (StringUtils.IsNullOrEmpty(itemInfo.title)) {
            holder.titleTv.setVisibility(View.GONE);
        } else {
            holder.titleTv.setVisibility(View.VISIBLE);
            holder.titleTv.setText(itemInfo.title);
        }


        UIHelper.addTextSpan(holder.contentTv, mContext, itemInfo.description);
        if (itemInfo.replyTotal > 0) {
            holder.commentCountTv.setVisibility(View.VISIBLE);
            holder.commentCountTv.setText(itemInfo.replyTotal + "");
        } else {
            holder.commentCountTv.setVisibility(View.GONE);
        }
        // verifyType 0, 1 and 2 select the icons named for mail, approval and task.
        switch (itemInfo.verifyType) {
            case 0:
                holder.mailTypeIv.setImageResource(R.drawable.maill_mini_mail);
                break;
            case 1:
                holder.mailTypeIv.setImageResource(R.drawable.mail_mini_approval);
                break;
            case 2:
                holder.mailTypeIv.setImageResource(R.drawable.maill_mini_task);
                break;
        }
        // Without a detail model, the receiver text and heads are hidden or cleared.
        String timeAndCountStr = DateUtil.showMonthAndDayAndHoursAndMinute(itemInfo.addDate);
        holder.timeAndCountTv.setText(timeAndCountStr);
        // Old heads are removed before any new ones are added; otherwise a reused row would keep
        // avatars from its previous mail.
        holder.gridLayout.removeAllViewsInLayout();
        if (itemInfo.mailUserDetailModel != null) {
            // mailUserList is read whenever a detail model exists, so it has to be non-null in
            // that case.
            int receiverCount = itemInfo.mailUserDetailModel.mailUserList.size();
            List<MailUserInfo> mailUserInfoList = itemInfo.mailUserDetailModel.mailUserList;
            if (receiverCount == 0) {//没有收件人(草稿箱的情况)
                holder.usersTv.setVisibility(View.GONE);
                holder.userNameTv.setVisibility(View.GONE);
                holder.commentCountTv.setVisibility(View.GONE);
                // With no receivers, the grid keeps the single-head size and gets a colored
                // background, and the reply count shown earlier is hidden again.
                holder.gridLayout.setLayoutParams(new LinearLayout.LayoutParams(mOneHeadViewDefaultW, mOneHeadViewDefaultH));
                holder.gridLayout.setBackgroundColor(mContext.getResources().getColor(R.color.micromail_rg_bg_color));
            } else if (receiverCount == 1) {
                holder.usersTv.setVisibility(View.GONE);
                holder.userNameTv.setVisibility(View.VISIBLE);
                holder.userNameTv.setText(mailUserInfoList.get(0).trueName);
                // For one receiver, a 1x1 grid holds a single 80x80 head, and the name label is
                // shown in place of the receiver list.
                holder.gridLayout.setRowCount(1);
                holder.gridLayout.setColumnCount(1);
                holder.gridLayout.setLayoutParams(new LinearLayout.LayoutParams(mOneHeadViewDefaultW, mOneHeadViewDefaultH));
                ImageView headImageView = new ImageView(mContext);
                headImageView.setLayoutParams(new LinearLayout.LayoutParams(mOneHeadViewDefaultW, mOneHeadViewDefaultH));
                headImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageLoader.displayImage(mailUserInfoList.get(0).userPhotoUrl, headImageView, mOptions);
                holder.gridLayout.addView(headImageView);
            } else {
                holder.usersTv.setVisibility(View.VISIBLE);
                holder.userNameTv.setVisibility(View.GONE);
                // For two or more receivers, the grid is 2x2 at 120x120.
                holder.gridLayout.setRowCount(2);
                holder.gridLayout.setColumnCount(2);
                holder.gridLayout.setLayoutParams(new LinearLayout.LayoutParams(mHeadViewDefaultW, mHeadViewDefaultH));
                // With fewer than four heads some cells stay empty and the grid gets a white
                // background; at four or more every cell is filled.
                if (receiverCount < 4) {
                    holder.gridLayout.setBackgroundColor(Color.WHITE);
                }
                String receiverNameStr = "收件人：";
                // For receivers A, B and C the text becomes 收件人：A,B,C and three heads are added;
                // with six receivers all six names are listed but only the first four heads are
                // shown.
                for (int i = 0; i < receiverCount; i++) {
            /*
             * 小于4个，背景不显示，
             * 等于4个，显示前四个
             * 大于4个，除了前四个，其他的都不显示
             */
                    receiverNameStr += mailUserInfoList.get(i).trueName;
                    if (i < receiverCount - 1) {//最后一个的时候，不添加","，
                        receiverNameStr += ",";
                    }
                    if (i < 4) {
                        ImageView headImageView = new ImageView(mContext);
                        headImageView.setLayoutParams(new LinearLayout.LayoutParams(mTwoHeadViewDefaultW, mTwoHeadViewDefaultH));
                        headImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mImageLoader.displayImage(mailUserInfoList.get(i).userPhotoUrl, headImageView, mOptions);
                        holder.gridLayout.addView(headImageView);
                    }
                }
                holder.usersTv.setText(receiverNameStr);
            }
        } else {
            holder.usersTv.setVisibility(View.GONE);
            holder.userNameTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's views once per inflation so later binds skip findViewById.
     */
    private class ViewHolder {
        GridLayout gridLayout;
        ImageView mailTypeIv;
        TextView titleTv;
        TextView usersTv;//用户列表
        TextView timeAndCountTv;
        TextView contentTv;
        TextView commentCountTv;
        TextView userNameTv;

        public ViewHolder(View convertView) {
            gridLayout = (GridLayout) convertView.findViewById(R.id.ngv_user_head);
            userNameTv = (TextView) convertView.findViewById(R.id.tv_user_name);
            titleTv = (TextView) convertView.findViewById(R.id.tv_title);
            contentTv = (TextView) convertView.findViewById(R.id.tv_content);
            usersTv = (TextView) convertView.findViewById(R.id.tv_users);
            timeAndCountTv = (TextView) convertView.findViewById(R.id.tv_time_add_read_count);
            commentCountTv = (TextView) convertView.findViewById(R.id.tv_comment_count);
            mailTypeIv = (ImageView) convertView.findViewById(R.id.iv_type);
        }
    }
}
