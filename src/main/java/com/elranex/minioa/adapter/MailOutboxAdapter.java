package com.elranex.minioa.adapter;

import android.content.Context;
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

/**
 * 发件箱适配器
 */
public class MailOutboxAdapter extends ArrayListAdapter<MailItemInfo>
{

    /**
     * Pixel sizes of the avatar grid: 120 square for a 2x2 grid, 80 for one avatar, 60 per cell
     * with several recipients.
     */
    private static int mHeadViewDefaultW = 120;
    private static int mHeadViewDefaultH = 120;
    private static int mOneHeadViewDefaultW = 80;
    private static int mOneHeadViewDefaultH = 80;
    private static int mTwoHeadViewDefaultW = 60;
    private static int mTwoHeadViewDefaultH = 60;

    private int mGreenColor = R.color.app_bar_bg_color;
    protected DisplayImageOptions mOptions = UIHelper.getUserLogoOption();
    protected ImageLoader mImageLoader;

    public MailOutboxAdapter(Context context)
    {
        super(context);
        mImageLoader = UIHelper.getImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Reuse a recycled row only if it carries a holder; otherwise inflate a new one.
        if (convertView != null && convertView.getTag() != null)
        {
            holder = (ViewHolder) convertView.getTag();
        }
        else
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mail_outbox, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        MailItemInfo item = mList.get(position);

        //标题
        if (StringUtils.IsNullOrEmpty(item.title))
        {
            holder.titleTv.setVisibility(View.GONE);
        }
        else
        {
            holder.titleTv.setVisibility(View.VISIBLE);
            holder.titleTv.setText(item.title);
        }
        //内容
        UIHelper.addTextSpan(holder.contentTv, mContext, item.description);
        //评论数
        if (item.replyTotal > 0)
        {
            holder.commentCountTv.setVisibility(View.VISIBLE);
            holder.commentCountTv.setText("" + item.replyTotal);
        }
        else
        {
            holder.commentCountTv.setVisibility(View.GONE);
        }
        //类型
        switch (item.verifyType)
        {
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

        String timeAndCount = "";
        // Everything below depends on the detail model; without it, recipients, avatars, status
        // and red point keep whatever the recycled row showed before.
        if (item.mailUserDetailModel != null)
        {
            timeAndCount = DateUtil.showMonthAndDayAndHoursAndMinute(item.addDate);

            int totalApproverSigned = item.mailUserDetailModel.totalApproverSigned;//已审批
            int totalApprover = item.mailUserDetailModel.totalApprover;//审批人数量

            // Progress is added only with more than one approver, e.g. 2 of 4 signed on a type 2
            // mail gives "  完成：2/4".
            if (totalApprover > 1)
            {
                timeAndCount = timeAndCount + "  " + getReadStatus(item.verifyType) + "：" + totalApproverSigned + "/" + totalApprover;
            }

            holder.timeAndCountTv.setText(timeAndCount);

            int size = item.mailUserDetailModel.mailUserList.size();
            List<MailUserInfo> list = item.mailUserDetailModel.mailUserList;
            //移除所有头像
            holder.gridLayout.removeAllViews();

            // With no recipients, name, recipient list, status and comment count are hidden, and
            // the grid keeps the one-avatar size but stays empty.
            if (size == 0)
            {
                holder.usersTv.setVisibility(View.GONE);
                holder.userNameTv.setVisibility(View.GONE);
                holder.allReadTv.setVisibility(View.GONE);
                holder.commentCountTv.setVisibility(View.GONE);
                // LinearLayout params assume the grid's parent is a LinearLayout.
                holder.gridLayout.setLayoutParams(new LinearLayout.LayoutParams(mOneHeadViewDefaultW, mOneHeadViewDefaultH));
            }
            else if (size == 1)
            {
                holder.usersTv.setVisibility(View.GONE);
                holder.userNameTv.setVisibility(View.VISIBLE);
                holder.userNameTv.setText(list.get(0).trueName);
                //显示行列数量
                holder.gridLayout.setRowCount(1);
                holder.gridLayout.setColumnCount(1);
                holder.gridLayout.setLayoutParams(new LinearLayout.LayoutParams(mOneHeadViewDefaultW, mOneHeadViewDefaultH));
                //添加图片
                ImageView img = new ImageView(mContext);
                img.setLayoutParams(new LinearLayout.LayoutParams(mOneHeadViewDefaultW, mOneHeadViewDefaultH));
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mImageLoader.displayImage(list.get(0).userPhotoUrl, img, mOptions);
                holder.gridLayout.addView(img);
            }
            else
            {
                holder.usersTv.setVisibility(View.VISIBLE);
                holder.userNameTv.setVisibility(View.GONE);
                //显示行列数量
                holder.gridLayout.setRowCount(2);
                holder.gridLayout.setColumnCount(2);
                holder.gridLayout.setLayoutParams(new LinearLayout.LayoutParams(mHeadViewDefaultW, mHeadViewDefaultH));

                String users = "收件人：";
                for (int i = 0; i < size; i++)
                {
                    users += list.get(i).trueName;
                    if (i < size - 1) users += ",";
                    //最多显示前4个
                    if (i < 4)
                    {
                        ImageView img = new ImageView(mContext);
                        img.setLayoutParams(new LinearLayout.LayoutParams(mTwoHeadViewDefaultW, mTwoHeadViewDefaultH));
                        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mImageLoader.displayImage(list.get(i).userPhotoUrl, img, mOptions);
                        holder.gridLayout.addView(img);
                    }
                }
                holder.usersTv.setText(users);
            }

            // Status label depends on the mail's own status, not on any one recipient; 0 hides it.
            if (item.status != 0)
            {
                holder.allReadTv.setVisibility(View.VISIBLE);
                setReadStatus(holder.allReadTv, item.verifyType, item.status);
            }
            else
            {
                holder.allReadTv.setVisibility(View.GONE);
            }

            //红点的处理
            if (item.unreadreply > 0)
            {
                holder.redPointIv.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.redPointIv.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Same rules as the inbox: type 0 green "已读", type 2 green "完成", type 1 green "同意" on status 1
     * and red "拒绝" otherwise; an unknown type returns early and leaves the label as it was.
     */
    private void setReadStatus(TextView statusTv, int type, int status)
    {
        statusTv.setVisibility(View.VISIBLE);
        String text = "";
        switch (type)
        {
            case 0:
                text = "已读";
                statusTv.setTextColor(mContext.getResources().getColor(mGreenColor));
                break;
            case 1:
                if (status == 1)
                {
                    statusTv.setTextColor(mContext.getResources().getColor(mGreenColor));
                    text = "同意";
                }
                else
                {
                    statusTv.setTextColor(0xffff0000);
                    text = "拒绝";
                }
                break;
            case 2:
                text = "完成";
                statusTv.setTextColor(mContext.getResources().getColor(mGreenColor));
                break;
            default:
                return;
        }
        statusTv.setText(text);

    }

    /**
     * Word placed before the signed/total count; an unknown type gives an empty string.
     */
    private String getReadStatus(int type)
    {
        String text = "";
        switch (type)
        {
            case 0:
                text = "已读";
                break;
            case 1:
                text = "审批";
                break;
            case 2:
                text = "完成";
                break;
        }

        return text;
    }

    /**
     * Holds the row's child views, found once at inflation and reused on recycling.
     */
    private class ViewHolder
    {
        GridLayout gridLayout;
        TextView userNameTv;
        TextView titleTv;
        TextView contentTv;
        TextView usersTv;
        TextView timeAndCountTv;
        TextView allReadTv;
        TextView commentCountTv;
        ImageView mailTypeIv;
        ImageView redPointIv;

        public ViewHolder(View convertView)
        {
            gridLayout = (GridLayout) convertView.findViewById(R.id.ngv_user_head);
            userNameTv = (TextView) convertView.findViewById(R.id.tv_user_name);
            titleTv = (TextView) convertView.findViewById(R.id.tv_title);
            contentTv = (TextView) convertView.findViewById(R.id.tv_content);
            usersTv = (TextView) convertView.findViewById(R.id.tv_users);
            timeAndCountTv = (TextView) convertView.findViewById(R.id.tv_time_add_read_count);
            allReadTv = (TextView) convertView.findViewById(R.id.tv_all_readed);
            mailTypeIv = (ImageView) convertView.findViewById(R.id.iv_type);
            commentCountTv = (TextView) convertView.findViewById(R.id.tv_comment_count);
            redPointIv = (ImageView) convertView.findViewById(R.id.textPoint);
        }
    }
}
