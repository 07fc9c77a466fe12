/*
 * Binds mail comments into swipeable list rows, each showing the author's avatar, name, time, text
 * and an image grid, with reply and delete buttons revealed by swiping. setList supplies the
 * backing list, and the swipe base class inflates rows through generateView and fills them through
 * fillValues, which hands button wiring to setSwipeLayout. Reply starts the mail writing screen
 * for a result. Delete posts a request and, on success, removes the comment from the list and
 * adapter held in MailDetailActivity's static fields and toggles its static progress bar. The
 * context is cast to BaseActivity2, and for replies to MailDetailActivity, so the adapter works
 * only inside such an activity.
 */
package com.elranex.minioa.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.CommentInfo;
import com.elranex.minioa.model.MemberInfo;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.mail.MailDetailActivity;
import com.elranex.minioa.ui.mail.MailWriteActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.ImgUtil;
import com.elranex.minioa.util.StartActUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.LinkView;
import com.elranex.minioa.widget.NoScrollGridView;
import com.elranex.minioa.widget.Pop.MemberMenuPop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailCommentAdapter2 extends BaseSwipeAdapter {
    private Context mContext;
    /**
     * Holds the caller's list itself rather than a copy, and is null until setList runs; getCount,
     * getItem, fillValues and both button handlers index into it.
     */
    private List<CommentInfo> mList;
    protected ImageLoader mImageLoader;
    protected DisplayImageOptions mOptions;

    public MailCommentAdapter2(Context context) {
        mContext = context;
        mOptions = UIHelper.getImageOption();
        mImageLoader = UIHelper.getImageLoader(mContext);
    }

    public void setList(List<CommentInfo> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // mList has no initial value, so setList has to run before the list view first asks for a
        // count.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids do not follow a comment when the list
        // changes.
        return position;
    }

    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe container id, and setSwipeLayout looks the container up
        // through this method.
        return R.id.swipe;
    }

    public View generateView(final int position, ViewGroup parent) {
        // The row is inflated without a parent, so no parent layout params are applied; the base
        // class then passes this view to fillValues.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_mail_comment2, null);

        return v;
    }

    /**
     * 删除回复
     */
    private void deleteReply(final int position) {
        // mid comes from the comment's author and sid from the comment itself, both read at the
        // position given when the delete was tapped.
        int mId = mList.get(position).member.mId;
        final int sid = mList.get(position).sId;

        Map<String, String> params = new HashMap<>();
        params.put("mid", mId + "");
        params.put("sid", sid + "");
        ResponseCallBack responseCallBack = new ResponseCallBack() {
            @Override
            public void onSuccess(String respone) {
                // The local record with this sid is deleted before the response is parsed, so the
                // local copy is gone even if parsing then fails.
                DbHelper.deleteStatuses((Activity) mContext,sid);
                MailDetailActivity.mProgressBar.setVisibility(View.GONE);
                try {
                    CommentInfo commentInfo = JSON.parseObject(respone, CommentInfo.class);
                    // The comment is removed only if the returned sId still matches the comment
                    // now at the captured position; if the list shifted while the request was
                    // running, nothing is removed.
                    if (commentInfo != null && commentInfo.sId == mList.get(position).sId) {
                        MailDetailActivity.mCommentList.remove(position);
                        MailDetailActivity.mMailCommentAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showMessage(mContext, "删除失败！");
                }
            }

            @Override
            public void onLoading() {
                // Shows the detail screen's progress bar while the request runs; success and error
                // both hide it again.
                MailDetailActivity.mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(NetError error) {
                MailDetailActivity.mProgressBar.setVisibility(View.GONE);
                ToastUtils.showMessage(mContext, "删除失败！");
            }
        };

        NetRequest.startRequest("statuses/del", params, responseCallBack);
    }

    /**
     * 判断是否可以删除
     */
    private boolean isCanDeleteComment(MemberInfo memberInfo) {
        // Assumes mContext is a BaseActivity2; otherwise this throws while the row is bound.
        // A comment with no member cannot be deleted.
        return memberInfo != null && ((BaseActivity2) mContext).getUsersInfoUtil().getLoginUser().UserID == memberInfo.uId;
    }


    @Override
    public void fillValues(final int position, View convertView) {
        // Swipe buttons are wired first, then the row views are looked up again on every call,
        // since this adapter keeps no view holder.
        setSwipeLayout(position,convertView);
        CircleImageView userface = (CircleImageView) convertView.findViewById(R.id.weibo_daily_listitem_userface);
        LinkView contentTv = (LinkView) convertView.findViewById(R.id.weibo_daily_listitem_content);
        TextView username = (TextView) convertView.findViewById(R.id.weibo_daily_listitem_username);
        TextView date = (TextView) convertView.findViewById(R.id.weibo_daily_listitem_date);
        NoScrollGridView gv = (NoScrollGridView) convertView.findViewById(R.id.weibo_daily_comment_gridview);

        // A new thumbnail adapter is created for each bind, so a grid never shares its adapter
        // with another row.
        final ThumbImgAdapter mThumbImgAdapter = new ThumbImgAdapter(mContext);

        final CommentInfo info = mList.get(position);

        userface.setClickable(false);
        MemberInfo memberInfo = info.member;
        if (memberInfo != null) {
            mImageLoader.displayImage(info.member.memberPicUrl, userface, mOptions);
            // The name prefers trueName, falls back to userName, and stays empty when both are
            // null or empty.
            String username_str = "";
            if (!StringUtils.IsNullOrEmpty(info.member.trueName)) {
                username_str = info.member.trueName;
            } else if (!StringUtils.IsNullOrEmpty(info.member.userName)) {
                username_str = info.member.userName;
            }
            username.setText(username_str);
            date.setText(DateUtil.showMonthAndDayAndHoursAndMinute(info.addDate));
        }

        // Content is always rewritten (empty content clears it), so a reused view does not show
        // an earlier comment's text.
        UIHelper.addTextSpan(contentTv, mContext, info.content);
        String middlePre = "";

        // middlePre stays empty unless there are images and the thumbnail address contains an http
        // or https scheme; then it is that address cut just after its last slash, keeping the
        // folder part and dropping the file name.
        if (!StringUtils.IsNullOrEmpty(info.images)) {
            String thumbnailPic = info.thumbnail_pic;
            if (info.thumbnail_pic.contains("http://") || info.thumbnail_pic.contains("https://")) {
                middlePre = thumbnailPic.substring(0, thumbnailPic.lastIndexOf("/") + 1);
            }
        }
        // Both lists come from the same images string and prefix; the first feeds the grid and the
        // second goes to the image viewer, where a tapped grid index selects the same index.
        final ArrayList<String> thumbPicList = ImgUtil.getPicList(info.images, middlePre, 0);
        final ArrayList<String> originalPicList = ImgUtil.getPicList(info.images, middlePre, 2);
        mThumbImgAdapter.setList(thumbPicList);
        gv.setAdapter(mThumbImgAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int potion,
                                    long arg3) {
                StartActUtils.toShowImage(potion, originalPicList, mContext);
            }
        });
        userface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberMenuPop.showPop(mContext, info.member);
            }
        });

    }

    private void setSwipeLayout(final int position,View v) {
        // The swipe listener and both button handlers are attached again on every bind of the row.
        final SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
                // Opening one row closes all others, so at most one row shows its buttons at a
                // time.
                closeAllExcept(layout);
            }
        });

        swipeLayout.getSurfaceView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the visible surface closes all rows instead of opening anything.
                closeAllItems();
            }
        });

        Button reply = (Button) v.findViewById(R.id.reply);
        Button delete = (Button) v.findViewById(R.id.delete);

        // Delete is shown only for the logged-in user's own comments; visibility is set both ways
        // so a reused row does not keep an earlier row's state.
        if (isCanDeleteComment(mList.get(position).member)) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }

        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row closes before the writer opens; extras carry the reply flag, the mail id
                // (pId) and the comment id (sId), and the result returns with request code 3.
                swipeLayout.close();
                int pos = position;
                final Intent intent = new Intent(mContext, MailWriteActivity.class);
                intent.putExtra("IsReply", true);
                intent.putExtra("mailId", mList.get(pos).pId);
                intent.putExtra("commentid", mList.get(pos).sId);
                // The parm value is built as a single-quoted object literal, so the username
                // passes through escapeParmValue first; an unescaped quote or backslash would end
                // the value early and break parsing in MailWriteActivity. The password is left out.
                intent.putExtra("parm", "{goActivity:'',category:'1'" + ",mid:'" + mList.get(pos).member.mId + "',tid:'" + mList.get(pos).member.tId + "',username:'" + StringUtils.escapeParmValue(((MailDetailActivity) mContext).getUsersInfoUtil().getUserInfo().username) + "',password:''}");
                ((BaseActivity2) mContext).startActivityForResult(intent, 3);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row closes first, then the delete request runs with the same position, which
                // the success callback checks again against the returned sId.
                closeItem(position);
                deleteReply(position);
            }
        });
    }

}
