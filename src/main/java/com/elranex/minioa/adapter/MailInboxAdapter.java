/*
 * Binds each MailItemInfo in the adapter's list into a recycled item_mail_inbox row, and keeps
 * that row's child views in a ViewHolder stored as the view tag. getView fills in the title, body,
 * reply count, sender name, a type icon chosen by verifyType and a sender photo that loads
 * asynchronously. When mailUserDetailModel is present, it also builds the time and approval-ratio
 * line and the recipient list from it. The current user's MyInfo.approveStatus decides the marker
 * icon and whether the status label appears, and setReadStatus and getReadStatus turn verifyType
 * into label text. Team name and logo appear only when teamInfo is set.
 */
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
import com.elranex.minioa.model.MyInfo;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.XCRoundRectImageView;

import java.util.List;

/**
 * 收件箱适配器
 */
public class MailInboxAdapter extends ArrayListAdapter<MailItemInfo>
{

    /**
     * Holds a color resource id, not a color value; setReadStatus resolves it through the context
     * resources each time it is used.
     */
    private int mGreenColor = R.color.app_bar_bg_color;
    /**
     * Display options for sender photos; mLogoOptions is used for the team logo instead.
     */
    protected DisplayImageOptions mOptions = UIHelper.getUserLogoOption();
    protected DisplayImageOptions mLogoOptions = UIHelper.getTeamLogoOption();
    protected ImageLoader mImageLoader;
    private int mTid;

    public MailInboxAdapter(Context context)
    {
        super(context);
        mImageLoader = UIHelper.getImageLoader(context);
    }

    /**
     * 设置团队id
     *
     * @param tid
     */
    public void setTid(int tid)
    {
        this.mTid = tid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A recycled view is reused only if it carries a holder tag; otherwise a fresh row is
        // inflated and tagged, so later binds skip the findViewById lookups.
        if (convertView != null && convertView.getTag() != null)
        {
            holder = (ViewHolder) convertView.getTag();
        }
        else
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mail_inbox, null);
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
            // Concatenating with an empty string produces a String; passing the int directly would
            // call setText(int), which reads it as a string resource id.
            holder.commentCountTv.setText("" + item.replyTotal);
        }
        else
        {
            holder.commentCountTv.setVisibility(View.GONE);
        }
        //用户名
        if (!StringUtils.IsNullOrEmpty(item.trueName))
        {
            // Prefers the real name and falls back to userName when trueName is null or empty.
            holder.userNameTv.setText(item.trueName);
        }
        else
        {
            holder.userNameTv.setText(item.userName);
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
        //头像
        holder.gridLayout.removeAllViewsInLayout();
        ImageView img = new ImageView(mContext);
        // The image fills the grid, also in rows bound before the grid has been laid out.
        img.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.gridLayout.addView(img);
        // Loads asynchronously into the new ImageView using the user photo options.
        mImageLoader.displayImage(item.userPhotoUrl, img, mOptions);
        String timeAndCount = "";
        // Without the detail model, the time and recipient lines are cleared.
        if (item.mailUserDetailModel != null)
        {
            timeAndCount = DateUtil.showMonthAndDayAndHoursAndMinute(item.addDate);

            int totalApproverSigned = item.mailUserDetailModel.totalApproverSigned;//已审批
            int totalApprover = item.mailUserDetailModel.totalApprover;//审批人数量

            // The ratio is appended only when there is more than one approver; for example, two of
            // three signed under type 1 gives the formatted time, two spaces, the type label, a
            // full-width colon and 2/3.
            if (totalApprover > 1)
            {
                timeAndCount = timeAndCount + "  " + getReadStatus(item.verifyType) + "：" + totalApproverSigned + "/" + totalApprover;
            }

            int size = item.mailUserDetailModel.mailUserList.size();
            List<MailUserInfo> list = item.mailUserDetailModel.mailUserList;

            String users = "收件人：";
            // Joins recipient true names with commas and no trailing comma: names A, B, C give the
            // prefix followed by A,B,C, and an empty list leaves just the prefix.
            for (int i = 0; i < size; i++)
            {
                users += list.get(i).trueName;
                if (i < size - 1)
                {
                    users += ",";
                }
            }

            holder.usersTv.setText(users);
        }
        else
        {
            holder.usersTv.setText("");
        }
        holder.timeAndCountTv.setText(timeAndCount);

        // myInfo is null when there is no detail model, which hides both the marker and the status
        // label below.
        MyInfo myInfo = item.mailUserDetailModel != null ? item.mailUserDetailModel.myInfo : null;
        //处理红点
        if (myInfo != null && myInfo.approveStatus == 0)
        {
            holder.redPoint.setVisibility(View.VISIBLE);
            holder.redPoint.setImageResource(R.drawable.redpoint);
        }
        else if (myInfo != null && myInfo.approveStatus == 2)//有人评论，显示提示图标
        {
            holder.redPoint.setVisibility(View.VISIBLE);
            holder.redPoint.setImageResource(R.drawable.comment_point);
        }
        else
        {
            holder.redPoint.setVisibility(View.GONE);
        }

        // Any non-zero approveStatus, including 2, shows the status label, whose text comes from
        // verifyType and item.status.
        if (myInfo != null && myInfo.approveStatus != 0)
        {
            holder.allReadTv.setVisibility(View.VISIBLE);
            setReadStatus(holder.allReadTv, item.verifyType, item.status);

        }
        else
        {
            holder.allReadTv.setVisibility(View.GONE);
        }

        // Without teamInfo, both the team text and the logo are hidden, so a recycled row does not
        // keep an earlier team's logo visible.
        if (item.teamInfo != null)//显示团队信息
        {
            holder.fromTeam.setText("来自：" + item.teamInfo.teamname);
            holder.fromTeam.setVisibility(View.VISIBLE);
            holder.logo.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(item.teamInfo.logo, holder.logo, mLogoOptions);
        }
        else
        {
            holder.fromTeam.setVisibility(View.GONE);
            holder.logo.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Sets the text and color of the status label: types 0 and 2 give fixed green labels, and type
     * 1 gives green for status 1 and opaque red 0xffff0000 for any other status. An unknown type
     * returns before any text is set.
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
     * Gives the label placed before the approval ratio; an unknown type yields an empty string, so
     * the ratio follows the time with only the colon before it.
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
     * Caches one row's child views, found by id once per inflated row, so rebinding a recycled row
     * skips the lookups.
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
        TextView fromTeam;
        XCRoundRectImageView logo;
        ImageView mailTypeIv;
        ImageView redPoint;

        public ViewHolder(View convertView)
        {
            gridLayout = (GridLayout) convertView.findViewById(R.id.ngv_user_head);
            userNameTv = (TextView) convertView.findViewById(R.id.tv_user_name);
            titleTv = (TextView) convertView.findViewById(R.id.tv_title);
            contentTv = (TextView) convertView.findViewById(R.id.tv_content);
            usersTv = (TextView) convertView.findViewById(R.id.tv_users);
            timeAndCountTv = (TextView) convertView.findViewById(R.id.tv_time_add_read_count);
            allReadTv = (TextView) convertView.findViewById(R.id.tv_all_readed);
            redPoint = (ImageView) convertView.findViewById(R.id.textPoint);
            mailTypeIv = (ImageView) convertView.findViewById(R.id.iv_type);
            commentCountTv = (TextView) convertView.findViewById(R.id.tv_comment_count);
            fromTeam= (TextView) convertView.findViewById(R.id.tv_from);
            logo= (XCRoundRectImageView) convertView.findViewById(R.id.logo);
        }
    }
}
