/*
 * Binds comment rows: author avatar, name and date, comment text, and a grid of attached image
 * thumbnails. Tapping a thumbnail opens the full image list at that position. Tapping the avatar
 * opens a member menu only when the adapter's team id is positive and equals the current team's
 * id. The team id comes either from the current team at construction or from the caller.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.CommentInfo;
import com.elranex.minioa.model.MemberInfo;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.ImgUtil;
import com.elranex.minioa.util.StartActUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.LinkView;
import com.elranex.minioa.widget.NoScrollGridView;
import com.elranex.minioa.widget.Pop.MemberMenuPop;

import java.util.ArrayList;

/**
 * List adapter over CommentInfo; mList comes from ArrayListAdapter.
 */
public class MailCommentAdapter extends ArrayListAdapter<CommentInfo> {

    private Context mContext;
    protected DisplayImageOptions mOptions;
    protected ImageLoader mImageLoader;
    /**
     * Overwritten on every getView call, so it always refers to the most recently bound row, not
     * to any particular one.
     */
    CommentInfo commentInfo;

    /**
     * Team the comments belong to; 0 or below disables avatar actions, since isAllowAction
     * requires a positive id.
     */
    private int mTid = 0;

    public MailCommentAdapter(Context context) {
        super(context);
        this.mContext = context;
        this.mOptions = UIHelper.getImageOption();
        this.mImageLoader = UIHelper.getImageLoader(this.mContext);
        // Captures the team that is current when the adapter is built.
        mTid = UIHelper.getUsersInfoUtil().getTeam().tid;
    }

    public MailCommentAdapter(Context context, int tid) {
        super(context);
        this.mContext = context;
        this.mOptions = UIHelper.getImageOption();
        this.mImageLoader = UIHelper.getImageLoader(this.mContext);
        mTid = tid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (null == convertView || null == convertView.getTag()) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_mail_comment, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        commentInfo = mList.get(position);
        holder.userHeadIv.setClickable(false);

        MemberInfo member = commentInfo.member;
        if (member != null) {
            mImageLoader.displayImage(commentInfo.member.memberPicUrl, holder.userHeadIv, mOptions);
            String userName = "";
            // Uses trueName, then userName, then an empty string when both are null or empty.
            if (!StringUtils.IsNullOrEmpty(commentInfo.member.trueName)) {
                userName = commentInfo.member.trueName;
            } else if (!StringUtils.IsNullOrEmpty(commentInfo.member.userName)) {
                userName = commentInfo.member.userName;
            }

            holder.name.setText(userName);
            holder.time.setText(DateUtil.showMonthAndDayAndHoursAndMinute(commentInfo.addDate));
        }

        // Content is always rewritten (empty content clears it), so a recycled row does not keep
        // the previous comment's text.
        UIHelper.addTextSpan(holder.commentContentTv, mContext, commentInfo.content);

        String PreUrl = "";
        // The prefix is taken only when images is non-empty, and then thumbnail_pic must be
        // non-null because contains is called on it.
        if (!StringUtils.IsNullOrEmpty(commentInfo.images)) {
            String thumbnailPic = commentInfo.thumbnail_pic;
            if (commentInfo.thumbnail_pic.contains("http://") || commentInfo.thumbnail_pic.contains("https://")) {
                // Keeps everything up to and including the last slash; for a thumbnail ending in
                // pics/t1.jpg the prefix ends at pics/.
                PreUrl = thumbnailPic.substring(0, thumbnailPic.lastIndexOf("/") + 1);
            }
        }

        // The first list fills the thumbnail grid; the second, built from the same images and
        // prefix, is what the viewer receives on tap.
        final ArrayList<String> picList = ImgUtil.getPicList(commentInfo.images, PreUrl, 0);
        final ArrayList<String> originalPicList = ImgUtil.getPicList(commentInfo.images, PreUrl, 2);
        holder.commentThumbImgAdapter.setList(picList);
        holder.noScrollGridView.setAdapter(holder.commentThumbImgAdapter);

        // A new listener per bind captures this row's originalPicList, so a recycled grid always
        // opens the images of its current comment.
        holder.noScrollGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView,
                                    int position, long id) {

                StartActUtils.toShowImage(position, originalPicList, mContext);
            }
        });

        // Stores the position, not the member; the member is read from mList when the click
        // happens.
        holder.userHeadIv.setOnClickListener(new OnClickAvaListener(position));
        return convertView;
    }

    /**
     * 用户头像图标点击事件
     */
    private class OnClickAvaListener implements View.OnClickListener {
        private int pos;

        public OnClickAvaListener(int p) {
            pos = p;
        }

        @Override
        public void onClick(View v) {
            if (isAllowAction()) {
                MemberMenuPop.showPop(mContext, mList.get(pos).member);
            }
        }

    }

    /**
     * 会员是否有权执行操作
     */
    private boolean isAllowAction() {
        // Both conditions must hold. An adapter built with tid 7 while the current team is 9 shows
        // no menu.
        return mTid > 0 && mTid == UIHelper.getUsersInfoUtil().getTeam().tid;
    }

    /**
     * Each holder owns its own ThumbImgAdapter, so rows never share a thumbnail list.
     */
    private class ViewHolder {
        CircleImageView userHeadIv;
        LinkView commentContentTv;
        ThumbImgAdapter commentThumbImgAdapter;
        NoScrollGridView noScrollGridView;
        TextView name;
        TextView time;

        public ViewHolder(View view) {
            userHeadIv = (CircleImageView) view.findViewById(R.id.weibo_daily_listitem_userface);
            commentContentTv = (LinkView) view.findViewById(R.id.weibo_daily_listitem_content);
            name = (TextView) view.findViewById(R.id.weibo_daily_listitem_username);
            time = (TextView) view.findViewById(R.id.weibo_daily_listitem_date);
            noScrollGridView = (NoScrollGridView) view.findViewById(R.id.weibo_daily_comment_gridview);
            commentThumbImgAdapter = new ThumbImgAdapter(mContext);
        }
    }
}
