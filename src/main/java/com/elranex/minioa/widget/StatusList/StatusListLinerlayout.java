/*
 * Shows a pull-to-refresh, load-more list of status items and keeps it in step with the detail
 * screens it opens. The outer layout inflates a frame holding a progress bar, an empty-text view
 * and a CustomListView, and ListViewAdapter binds each Statuses into a row built from many
 * optional sub-views. AsyncTaskRefresh and AsyncTaskLoadMore fetch pages through invokeMethod,
 * sharing the page counter and statusesJson. When a detail screen returns, onActivityResult
 * gathers the changed sids into fields that AsyncTaskEdit then applies to the adapter's list. The
 * host must forward onActivityResult, and the context must be an Activity for starting screens and
 * caching edits.
 */
package com.elranex.minioa.widget.StatusList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.entity.Team;
import com.elranex.minioa.interfaces.OnStartActivityForResultInterface;
import com.elranex.minioa.model.NotifyMessage;
import com.elranex.minioa.model.VoteModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.ui.time.TimeDetailEditActivity;
import com.elranex.minioa.ui.topic.SpecialDetailActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.Custom.CustomGridViewExpandAll;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.CustomListView.CustomListViewExpandAll;
import com.elranex.minioa.widget.Pop.EvaluatePop;
import com.elranex.minioa.widget.Pop.MemberMenuPop;
import com.elranex.minioa.widget.Pop.WeiboStatusPop;
import com.elranex.minioa.widget.XCRoundRectImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class StatusListLinerlayout extends LinearLayout {

    /**
     * Progress codes that the load tasks publish and compare in onProgressUpdate. Only their being
     * distinct matters, not their size.
     */
    public static int HAS_DATA = 20, NO_DATA = 40, NO_NET = 50, Get_Err = 60;

    /**
     * Binds one Statuses per row. getView fetches or creates a holder, inflates the row when no
     * recycled view exists, then runs bindData. bindData calls a fixed chain of protected build
     * methods, and each one sets both the shown and the hidden state, so a recycled row never
     * keeps values from its last item.
     */
    public class ListViewAdapter extends BaseAdapter {

        /**
         * Replaced by setCustomListViewAdapter, refilled by setStatusData and edited in place by
         * AsyncTaskEdit. getCount guards against it being null.
         */
        public List<Statuses> statuseslist = new ArrayList<Statuses>();

        /**
         * Only completion does anything: the loaded bitmap is handed to FileUtil together with its
         * URI.
         */
        protected ImageLoadingListener loadAvatarListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                FileUtil.saveAvastarToSDCard(context, imageUri, loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        };

        public List<Statuses> getData() {
            return statuseslist;
        }

        protected void loadAvatarImage(int position, StatusesItemViewCollection viewCollection) {
            // With handleWeak on, items whose isbest is 2 lose the avatar and VIP badge. GONE
            // drops the space for a school team, while INVISIBLE keeps the column so the text
            // stays aligned.
            if (handleWeak && statuseslist.get(position).isbest == 2) {
                viewCollection.userAvatar.setVisibility(FuncUtil.isSchoolTeamOfCurrentTeam() ? View.GONE : View.INVISIBLE);
                viewCollection.viplogo.setVisibility(FuncUtil.isSchoolTeamOfCurrentTeam() ? View.GONE : View.INVISIBLE);
                return;
            }
            viewCollection.userAvatar.setVisibility(getAvatarVisible() ? View.VISIBLE : View.GONE);

            // The member mid is stored as the avatar's tag, and a new click listener is built for
            // each bind so it holds the current position.
            imageLoader.displayImage(getAvatarUrl(position), viewCollection.userAvatar, optionsAvastar);
            viewCollection.userAvatar.setTag(Integer.valueOf(statuseslist.get(position).getMember().getMid()));
            viewCollection.userAvatar.setOnClickListener(getAvatarClickListener(position));
            statuseslist.get(position).getMember().getUsername();
            // 判断是否是VIP用户
            boolean isVip = getAvatarVisible() && handleVipUser && FuncUtil.isVip(statuseslist.get(position).getMember());
            // The badge needs all three: the avatar shown, handleVipUser on, and FuncUtil.isVip
            // true for the member.
            viewCollection.viplogo.setVisibility(isVip ? View.VISIBLE : View.GONE);
        }

        /**
         * Subclass hook, true by default. When false the avatar and the VIP badge both stay GONE.
         */
        protected boolean getAvatarVisible() {
            return true;
        }

        protected View.OnClickListener getAvatarClickListener(int position) {
            return new avatarOnClickListener(position);
        }

        protected String getAvatarUrl(int position) {
            return statuseslist.get(position).getMember().getAvatar();
        }

        @Override
        public int getCount() {
            List<Statuses> list = this.statuseslist;
            // A null list counts as empty rather than throwing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return statuseslist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable id of their own, so the position is used.
            return position;
        }

        protected View loadStatuesPreWork(int position, View convertView, StatusesItemViewCollection viewCollection) // 加载前的准备，子类可覆盖
        {
            // Only a fresh row is inflated. The holder is stored under tag_1 so that
            // getItemViewHolder can find it when the row is recycled.
            if (convertView == null) {
                convertView = iniItemView(position, viewCollection, convertView);
                convertView.setTag(R.id.tag_1, viewCollection); // 标记封装好的holder（多次使用）
            }
            return convertView;
        }

        protected StatusesItemViewCollection getItemViewHolder(int position, View convertView) // 写成一个私有方法来get,缓存机制
        {

            // Must run before loadStatuesPreWork: a new empty holder is made when convertView is
            // null and is then filled by iniItemView. Otherwise the holder stored under tag_1 is
            // reused.
            return convertView == null ? new StatusesItemViewCollection() : (StatusesItemViewCollection) convertView
                    .getTag(R.id.tag_1);
        }

        /**
         * Fills the holder from the layout given by getItemSrouceId. Sub-views under a container
         * are looked up only when that container exists, so a layout without it leaves those
         * fields null, and several build methods return early on such nulls.
         */
        protected View iniItemView(int position, StatusesItemViewCollection viewCollection, View convertView) {
            if (convertView != null) {
                return convertView;
            }

            convertView = mInflater.inflate(getItemSrouceId(position), null, false);
            viewCollection.itemViewLayout = (LinearLayout) convertView.findViewById(R.id.stutaselayout);

            viewCollection.nameDateLinearLayout = (LinearLayout) convertView.findViewById(R.id.nameDateLinearLayout);
            if (viewCollection.nameDateLinearLayout != null) {
                viewCollection.topTV = (TextView) viewCollection.nameDateLinearLayout.findViewById(R.id.istop);
                viewCollection.specail = (TextView) FuncUtil.findView(viewCollection.nameDateLinearLayout, R.id.specail);
                viewCollection.redTV = (TextView) viewCollection.nameDateLinearLayout.findViewById(R.id.isred);
                viewCollection.bestTV = (TextView) viewCollection.nameDateLinearLayout.findViewById(R.id.isbest);
                viewCollection.haveMergeTV = (TextView) viewCollection.nameDateLinearLayout.findViewById(R.id.have_merge);
                viewCollection.creatorNameTV = (TextView) viewCollection.nameDateLinearLayout.findViewById(R.id.creatorname);
                viewCollection.addDateTV = (TextView) viewCollection.nameDateLinearLayout.findViewById(R.id.createdate);
                viewCollection.dataTypeTV = (TextView) viewCollection.nameDateLinearLayout.findViewById(R.id.isSData);
            }
            viewCollection.userAvatar = (ImageView) convertView.findViewById(R.id.avatarImageView);
            viewCollection.viplogo = (ImageView) convertView.findViewById(R.id.viplogo);

            viewCollection.linearDateLayoutView = (LinearLayout) convertView.findViewById(R.id.linearLayoutView);
            if (viewCollection.linearDateLayoutView != null) {
                viewCollection.firstText = (TextView) convertView.findViewById(R.id.firstText);
                viewCollection.secondText = (TextView) convertView.findViewById(R.id.secondText);
            }

            viewCollection.titleTV = (TextView) convertView.findViewById(R.id.titletv);
            viewCollection.topicName = (TextView) convertView.findViewById(R.id.topicname);
            viewCollection.contentTV = (TextView) convertView.findViewById(R.id.weiboTextView);
            viewCollection.fromTeamTipTV = (TextView) convertView.findViewById(R.id.fromteamtip);
            viewCollection.linkListView = (CustomListViewExpandAll) convertView.findViewById(R.id.linklistview);
            viewCollection.imagesGridView = (CustomGridViewExpandAll) convertView.findViewById(R.id.imagesgridview);
            if (viewCollection.imagesGridView != null) {
                viewCollection.imagesGridView.setIgnoreBlankTouvhEvent(true);
            }
            viewCollection.voteView = (LinearLayout) convertView.findViewById(R.id.voteview);
            if (viewCollection.voteView != null) {
                viewCollection.voteIcon = (ImageView) viewCollection.voteView.findViewById(R.id.voteicon);
                viewCollection.voteListView = (CustomListViewExpandAll) viewCollection.voteView.findViewById(R.id.votelistview);
                if (viewCollection.voteListView != null) {
                    viewCollection.voteListView.setIsIgnoreTouvhEvent(true);
                }
            }
            viewCollection.starLayout = (RelativeLayout) FuncUtil.findView(convertView, R.id.star_layout);
            if (viewCollection.starLayout != null) {
                viewCollection.starClickLayout = (LinearLayout) FuncUtil.findView(viewCollection.starLayout, R.id.star_click_layout);
                viewCollection.starTV = (TextView) FuncUtil.findView(viewCollection.starLayout, R.id.star_tv);
            }

            viewCollection.commentListView = (CustomListViewExpandAll) convertView.findViewById(R.id.commentlistview);
            CustomListViewExpandAll cusCommentListView = viewCollection.commentListView;

            viewCollection.replyLayout = (LinearLayout) convertView.findViewById(R.id.replyLayout);
            if (viewCollection.replyLayout != null) {
                viewCollection.replyCountTV = (TextView) viewCollection.replyLayout.findViewById(R.id.reply);
            }

            viewCollection.fromTeam = (TextView) FuncUtil.findView(convertView, R.id.fromteam);
            viewCollection.dataIDTV = (TextView) FuncUtil.findView(convertView, R.id.dataid);

            viewCollection.line = (ImageView) convertView.findViewById(R.id.line);

            return convertView;
        }

        /**
         * Layout hook for subclasses; every row uses the same layout unless it is overridden.
         */
        protected int getItemSrouceId(int position) {
            return R.layout.item_statuse;
        }

        /**
         * Picks one of three cases. Weak items hide the reply area. Learn-task items with a study
         * status show that text in place of a count. Otherwise a count of 0 hides the area, and a
         * count of 3, for example, shows "3".
         */
        protected void showReplyCount(int position, StatusesItemViewCollection viewCollection) {
            if (handleWeak && statuseslist.get(position).isbest == 2) {
                viewCollection.replyLayout.setVisibility(View.GONE);
                return;
            }

            String studyStateString = statuseslist.get(position).studystatus;
            if (statuseslist.get(position).topicid == Constants.TOPIC_LEARNTASK && !StringUtils.IsNullOrEmpty(studyStateString)) {
                viewCollection.replyLayout.setVisibility(View.VISIBLE);
                viewCollection.replyCountTV.setText(studyStateString);
            } else {
                if (statuseslist.get(position).replycount == 0) {
                    viewCollection.replyLayout.setVisibility(View.GONE);
                } else {
                    viewCollection.replyLayout.setVisibility(View.VISIBLE);
                    viewCollection.replyCountTV.setText(Integer.toString(statuseslist.get(position).replycount));
                }
            }
        }

        /**
         * The comment list is hidden when the view is absent, for weak items, when the team
         * setting cfg_weibolistshowreply is 0, or when commentStr is null.
         */
        protected void showComment(final int position, StatusesItemViewCollection viewholder) {
            if (viewholder.commentListView == null) {
                return;
            }
            if (handleWeak && statuseslist.get(position).isbest == 2) {
                viewholder.commentListView.setVisibility(View.GONE);
                return;
            }

            if (FuncUtil.isVaildTeam() && getUsersInfoUtil().getTeam().cfg_weibolistshowreply == 0) {
                viewholder.commentListView.setVisibility(View.GONE);
                return;
            }

            if (statuseslist.get(position).commentStr == null) {
                viewholder.commentListView.setVisibility(View.GONE);
                return;
            }

            // The position goes into the list view's tag on every bind. The click handler reads it
            // from the parent, so a recycled list reports the row it shows now.
            viewholder.commentListView.setTag(Integer.valueOf(position));
            viewholder.commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    int parPos = (Integer) parent.getTag();
                    // 打开详情时定位到点击的评论
                    CommentAdapter adapter = (CommentAdapter) parent.getAdapter();
                    JSON comment = adapter.getItem(pos);
                    // Remembers the clicked comment's sid, with -1 when it has none.
                    // showWeiboDetail passes it through getScrollCommentSid, which also resets it.
                    mScrollCommentSid = comment.getInt("sid", -1);
                    showWeiboDetail(parPos);
                }
            });
            // One CommentAdapter per list view is reused across binds.
            if (viewholder.commentListView.getAdapter() == null) {
                viewholder.commentListView.setAdapter(new CommentAdapter());
            }

            List<JSON> commentStrList = statuseslist.get(position).commentStr;
            CommentAdapter adapter = (CommentAdapter) viewholder.commentListView.getAdapter();
            // The parent must be set before the data, because CommentAdapter.exeContent reads the
            // parent's member uid while it draws rows.
            adapter.setParent(statuseslist.get(position));
            adapter.setData(commentStrList);
            // Visibility is changed only when it differs, which skips a needless layout request.
            int visible = commentStrList.size() == 0 ? View.GONE : View.VISIBLE;
            if (visible != viewholder.commentListView.getVisibility()) {
                viewholder.commentListView.setVisibility(visible);
            }
        }

        protected void bindData(int position, StatusesItemViewCollection viewCollection) {
            // Starts at MaxContextLength. buildWeiboText lowers it to MinContextLength for items
            // whose isbest is 2.
            int contentLength = MaxContextLength;

            buildNameAndTime(position, viewCollection);

            bindStarData(position, viewCollection);

            buildTitle(position, viewCollection);

            buildTopicName(position, viewCollection);

            buildWeiboText(position, viewCollection, contentLength);

            buildFromTeamView(position, viewCollection);

            buildDataId(position, viewCollection);

            buildLinkBBS(position, viewCollection);

            loadAvatarImage(position, viewCollection);

            showReplyCount(position, viewCollection);

            showPic(position, viewCollection);

            bindVoteData(position, viewCollection);

            showComment(position, viewCollection);
            // Runs last, after every built-in part is bound, so a subclass can override any of it.
            afterGetView(position, viewCollection);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any failure while binding is logged and the row is returned as it stands, possibly
            // half bound, instead of crashing the list.
            try {
                StatusesItemViewCollection viewHolder = getItemViewHolder(position, convertView);
                convertView = loadStatuesPreWork(position, convertView, viewHolder);
                bindData(position, viewHolder);
            } catch (Exception e) {
                Log.e("外部填充冲突 getView", Log.getStackTraceString(e));
            }
            return convertView;
        }

        protected void afterGetView(int position, View convertView, ViewGroup parent, LinearLayout indorsementView) {

        }

        /**
         * Empty hook called at the end of bindData for each row.
         */
        protected void afterGetView(int position, StatusesItemViewCollection viewCollection) {

        }

        /**
         * The star row appears only for category 4 items of a valid team whose cfg_vipteam is 4,
         * and only when isShowStarView is set.
         */
        protected void bindStarData(final int position, StatusesItemViewCollection viewCollection) {
            if (viewCollection.starLayout == null) {
                return;
            }
            Statuses bbsStatus = statuseslist.get(position);
            if (bbsStatus.category != 4) {
                viewCollection.starLayout.setVisibility(View.GONE);
                return;
            }
            if (!FuncUtil.isVaildTeam()) {
                viewCollection.starLayout.setVisibility(View.GONE);
                return;
            }

            Team currentTeam = getUsersInfoUtil().getTeam();
            if (currentTeam.cfg_vipteam == 4 && isShowStarView) {
                int adminZd = bbsStatus.istop;
                int level = bbsStatus.level;
                int permissionId = bbsStatus.member.role;
                int currentUid = getUsersInfoUtil().getUserInfo().uid;
                int releaseUid = bbsStatus.member.uid;
                // An unrated item, with level 0, is shown only when it is set to the bottom, the
                // current user posted it, and that user's role is below 3. Each of the three ifs
                // rules out one of these.
                if (level == 0 && adminZd != Category.TopStatus.bottom.GetValue()) { // 未评价且未置底时隐藏
                    viewCollection.starLayout.setVisibility(View.GONE);
                    return;
                }
                if (level == 0 && currentUid != releaseUid) { // 未评价时只有发布者本人可评价
                    viewCollection.starLayout.setVisibility(View.GONE);
                    return;
                }
                if (level == 0 && currentUid == releaseUid && permissionId >= 3) { // 未评价时发布者权限>=3则隐藏
                    viewCollection.starLayout.setVisibility(View.GONE);
                    return;
                }
                String levelString = "";
                if (level > 0) {
                    // The two loops share i, so the filled stars plus the hollow ones always total
                    // five. Level 3 gives three filled and two hollow, and level 7 gives five
                    // filled.
                    int i = 0;
                    for (; i < level && i < 5; i++) {
                        levelString += "★";
                    }
                    for (; i < 5; i++) {
                        levelString += "☆";
                    }
                } else {
                    levelString = "评价";
                }
                viewCollection.starTV.setText(levelString);
                // Stays null for rated items. Setting it at the end clears any listener a recycled
                // row still carries.
                OnClickListener evaluateOnClickListener = null;
                if (level == 0) {
                    evaluateOnClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showEvaluateServicePop(position);
                        }
                    };

                    viewCollection.starClickLayout.setClickable(true);
                    viewCollection.starTV.setTextSize(14);
                    viewCollection.starTV.setTextColor(Color.parseColor("#ffffff"));
                    viewCollection.starClickLayout.setBackgroundResource(R.drawable.corners_level_click);
                    // Padding is given in dp and turned into pixels for the device density.
                    int paddingLeft = DensityUtil.dip2px(context, 10);
                    int paddingTop = DensityUtil.dip2px(context, 8f);
                    int paddingRight = DensityUtil.dip2px(context, 15);
                    int paddingBottom = DensityUtil.dip2px(context, 8f);

                    viewCollection.starTV.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                } else {
                    viewCollection.starClickLayout.setClickable(false);
                    viewCollection.starTV.setTextSize(12);
                    viewCollection.starTV.setTextColor(Color.parseColor("#999999"));
                    viewCollection.starClickLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
                    viewCollection.starTV
                            .setPadding(0, DensityUtil.dip2px(context, 3f), DensityUtil.dip2px(context, 5f), 0);
                }

                viewCollection.starLayout.setVisibility(View.VISIBLE);
                viewCollection.starClickLayout.setOnClickListener(evaluateOnClickListener);
            } else {
                viewCollection.starLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Opens the rating pop preset to the item's level. Saving with no star chosen shows a
         * toast and sends nothing; any other level goes to appraiseToData.
         */
        private void showEvaluateServicePop(final int pos) {
            final Statuses bbsStatus = statuseslist.get(pos);
            EvaluatePop.OnSaveListener listener = new EvaluatePop.OnSaveListener() {

                @Override
                public void OnSave(final int level) {
                    if (level == 0) {
                        UIHelper.ToastMessage(context, "亲，还没选星呀！");
                        return;
                    }
                    appraiseToData(level, pos);
                }
            };

            EvaluatePop pop = new EvaluatePop(context);
            pop.setStarRank(bbsStatus.level);
            pop.setOnlyScan(false);
            pop.setOnSaveListener(listener);
            pop.show();
        }

        /**
         * Sends sid and level to statuses/setlevelext. On success the level is written into the
         * item at pos, and the redraw turns the clickable label into a non-clickable star row.
         */
        private void appraiseToData(final int level, final int pos) {
            final Statuses bBSStatus = statuseslist.get(pos);
            int sid = bBSStatus.sid;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("sid", sid + "");
            params.put("level", level + "");

            NetRequest.startRequest("statuses/setlevelext", params, new ResponseCallBack() {
                @Override
                public void onSuccess(String report) {
                    statuseslist.get(pos).level = level;
                    notifyDataSetChanged();
                    UIHelper.ToastMessage(context, "评价成功");
                }

                @Override
                public void onError(NetError error) {
                    UIHelper.ToastMessage(context, error.message);
                }

                @Override
                public void onLoading() {
                    UIHelper.ToastMessage(context, "正在提交评价...");
                }

            });
        }

        /**
         * A status whose voteData is null, or whose vote list is empty, hides the vote view.
         */
        protected void bindVoteData(int position, StatusesItemViewCollection viewCollection) {
            if (viewCollection.voteView == null) {
                return;
            }
            Statuses status = statuseslist.get(position);
            if (status.voteData == null) {
                viewCollection.voteView.setVisibility(View.GONE);
                return;
            }

            ArrayList<VoteModel> voteList = status.voteData.voteList;
            if (voteList == null || voteList.size() == 0) {
                viewCollection.voteView.setVisibility(View.GONE);
                return;
            }
            viewCollection.voteView.setVisibility(View.VISIBLE);
            // One VoteAdapter per list view is reused across binds.
            if (viewCollection.voteListView.getAdapter() == null) {
                viewCollection.voteListView.setAdapter(new VoteAdapter());
            }

            VoteAdapter adapter = (VoteAdapter) viewCollection.voteListView.getAdapter();
            adapter.setData(voteList);

        }

        /**
         * Preview of a vote's options. getCount caps the rows at three, so five options show three
         * rows.
         */
        class VoteAdapter extends BaseAdapter {

            private ArrayList<VoteModel> data = new ArrayList<VoteModel>();

            public void setData(ArrayList<VoteModel> data) {
                // Keeps the caller's list object rather than a copy.
                this.data = data;
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                int count  = data.size();
                return count>3?3:count;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                VoteHolder holder = null;
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.item_vote_preview, null);
                    holder = new VoteHolder();
                    holder.icon = (ImageView) FuncUtil.findView(convertView, R.id.icon);
                    holder.textView = (TextView) FuncUtil.findView(convertView, R.id.content);
                    convertView.setTag(holder);
                } else {
                    holder = (VoteHolder) convertView.getTag();
                }
                // Only the option title is bound; the icon is looked up but not set here.
                holder.textView.setText(data.get(position).itemtitle);
                return convertView;
            }

        }

        /**
         * Link rows are hidden when the team is not valid, when isSHowLinkBBS is off, when the
         * item is merged (mergeStatus 1), or for weak items.
         */
        protected void buildLinkBBS(int position, StatusesItemViewCollection viewCollection) {
            if (viewCollection.linkListView == null) {
                return;
            }
            boolean isVaildTeam = FuncUtil.isVaildTeam();
            if (!isVaildTeam) {
                viewCollection.linkListView.setVisibility(View.GONE);
                return;
            }

            if (isSHowLinkBBS && statuseslist.get(position).mergeStatus != 1) {
                if (handleWeak && statuseslist.get(position).isbest == 2) {
                    viewCollection.linkListView.setVisibility(View.GONE);
                    return;
                }
                if (viewCollection.linkListView.getAdapter() == null) {
                	LinkAdapter linkAdapter = new LinkAdapter();
                    viewCollection.linkListView.setAdapter(linkAdapter);
                }
                List<String> linkBBSDataList = statuseslist.get(position).linkList;
                List<Statuses> data = new ArrayList<Statuses>();
                // Each linkList entry is a serialized status string, deserialized into a Statuses
                // on every bind.
                for (String item : linkBBSDataList) {
                	data.add(new Statuses(Serializer.DeserializeObject(item)));
                }
                ((LinkAdapter) viewCollection.linkListView.getAdapter()).setData(data);

                int visiable = View.VISIBLE;
                if (linkBBSDataList.size() == 0) {
                    visiable = View.GONE;
                }
                if (visiable != viewCollection.linkListView.getVisibility()) {
                    viewCollection.linkListView.setVisibility(visiable);
                }
                Statuses status = statuseslist.get(position);
                // Items from another team (member tid above 0 and not the current team's) get the
                // touch-ignore flag on their link list; all others have it cleared.
                if (status.member.tid > 0 && status.member.tid != getUsersInfoUtil().getTeam().tid) {
                    viewCollection.linkListView.setIsIgnoreTouvhEvent(true);
                } else {
                    viewCollection.linkListView.setIsIgnoreTouvhEvent(false);
                }
            } else {
                viewCollection.linkListView.setVisibility(View.GONE);
            }
        }

        protected void buildFromTeamView(int position, StatusesItemViewCollection viewCollection) {
            if (viewCollection.fromTeamTipTV == null)
                return;
            String fromTeamInfo = getFromInfoString(position);
            // An empty string hides the tip, so items with no forward source take no space.
            viewCollection.fromTeamTipTV.setVisibility(fromTeamInfo.isEmpty() ? View.GONE : View.VISIBLE);
            viewCollection.fromTeamTipTV.setText(fromTeamInfo);
        }

        /**
         * Returns empty when there is no current team, or when the item comes from another team.
         * Otherwise, only when both the team name and the true name are present, it joins the
         * forward prefix, the team name and the true name with hyphens. A category 2 source from
         * the same team uses the log form that leaves out the team name.
         */
        protected String getFromInfoString(int position) {
            Statuses status = statuseslist.get(position);
            String fromTeamName = status.fromTeamName;
            String fromTrueName = status.fromTrueName;
            int fromCategory = status.fromCategory;

            Team ut = getUsersInfoUtil().getTeam();
            if (ut == null) {
                return "";
            }

            if (status.member.tid > 0 && status.member.tid != getUsersInfoUtil().getTeam().tid) {
                return "";
            }

            String text = "";
            if (!StringUtils.IsNullOrEmpty(fromTeamName) && !StringUtils.IsNullOrEmpty(fromTrueName)) {
                text = "转发自-" + fromTeamName + "-" + fromTrueName;
                if (fromCategory == 2 && fromTeamName.equals(getUsersInfoUtil().getTeam().teamname)) {
                    text = "转发自-日志-" + fromTrueName;
                }
            }
            return text;
        }

        protected void buildDataId(int position, StatusesItemViewCollection viewCollection) {
            if (viewCollection.dataIDTV == null)
                return;
            String id = getDataIDString(position);
            // Fake bold goes on the view's own paint, so it stays on the recycled view.
            TextPaint tp = viewCollection.dataIDTV.getPaint();
            tp.setFakeBoldText(true);
            viewCollection.dataIDTV.setVisibility(id.isEmpty() ? View.GONE : View.VISIBLE);
            viewCollection.dataIDTV.setText(id);
        }

        protected String getDataIDString(int position) {
            Statuses status = statuseslist.get(position);
            Team ut = getUsersInfoUtil().getTeam();
            if (ut == null) {
                return "";
            }

            String text = "";
            // Only teams whose cfg_vipteam is 4 get the work-order label followed by the sid; all
            // others get an empty string, which buildDataId hides.
            if (getUsersInfoUtil().getTeam().cfg_vipteam == 4) {
                text = "工单号：" + status.sid;
            }
            return text;
        }

        protected void buildWeiboText(int position, StatusesItemViewCollection viewCollection, int contentLength) {
            buildWeiboText(viewCollection, statuseslist.get(position), contentLength);
        }

        /**
         * Items whose isbest is 2 are limited to two lines and MinContextLength characters, and
         * all whitespace is stripped out. Every other item gets unlimited lines. Both line
         * settings are written on each bind because the view may be recycled.
         */
        protected void buildWeiboText(StatusesItemViewCollection viewCollection, Statuses status, int contentLength) {
            String content = status.content;
            int isbets = status.isbest;
            viewCollection.contentTV.setMaxLines(2);
            if (isbets == 2) {
                contentLength = MinContextLength;
                content = Pattern.compile("\\s*|\t|\r|\n").matcher(content).replaceAll("");
            } else {
                viewCollection.contentTV.setMaxLines(Integer.MAX_VALUE);
            }

            // A length of 0 or less turns truncation off; otherwise StringUtils.Left cuts the text
            // to contentLength before the spans are added with the search key.
            content = contentLength > 0 ? StringUtils.Left(content, contentLength) : content;

            UIHelper.addTextSpan(viewCollection.contentTV, context, content, getSearchKey());
        }

        protected boolean checkPositionVaild(int p) {
            return p >= 0 && p < statuseslist.size();
        }

        /**
         * The best, red, top and merged badges appear only when the item has no title, because
         * buildTitle draws badges into the title instead. Learn-task items get a different
         * best-badge text.
         */
        protected void buildNameAndTime(int position, StatusesItemViewCollection viewCollection) {
            boolean isnull = StringUtils.IsNullOrEmpty(statuseslist.get(position).title);

            boolean isReAndBest = statuseslist.get(position).topicid == Constants.TOPIC_LEARNTASK;
            int isBest = statuseslist.get(position).isbest;
            String bestContent = isReAndBest ? "重" : "精";
            if (isBest == 1 && isnull) {
                viewCollection.bestTV.setText(bestContent);
                viewCollection.bestTV.setVisibility(View.VISIBLE);
            } else {
                viewCollection.bestTV.setVisibility(View.GONE);
            }

            if (viewCollection.dataTypeTV != null) {
                viewCollection.dataTypeTV.setVisibility(statuseslist.get(position).topicid == Constants.TOPIC_DATA_S ? View.VISIBLE : View.GONE);
            }

            if (statuseslist.get(position).style == 1 && isnull) {
                viewCollection.redTV.setVisibility(View.VISIBLE);
            } else
                viewCollection.redTV.setVisibility(View.GONE);

            if (statuseslist.get(position).istop == 1 && isnull) {
                viewCollection.topTV.setVisibility(View.VISIBLE);
            } else
                viewCollection.topTV.setVisibility(View.GONE);

            if (statuseslist.get(position).mergeStatus == 1 && isnull) {
                viewCollection.haveMergeTV.setVisibility(View.VISIBLE);
            } else
                viewCollection.haveMergeTV.setVisibility(View.GONE);

            if (statuseslist.get(position).style == 2 && handleSpecail) {
                viewCollection.specail.setVisibility(View.VISIBLE);
            } else
                viewCollection.specail.setVisibility(View.GONE);
            String mName = FuncUtil.getName(statuseslist.get(position).member.truename);
            viewCollection.creatorNameTV.setText(mName);
            // Items without a title get a larger black name; titled items get a smaller grey one.
            viewCollection.creatorNameTV.setTextColor(Color.parseColor(isnull ? "#000000" : "#999999"));
            viewCollection.creatorNameTV.setTextSize(isnull ? 16 : 12);
            String time = DateUtil.formatDate2Chinese(statuseslist.get(position).adddate);
            viewCollection.addDateTV.setText(time);

            // Formatted dates with no hyphen are drawn orange, and those with a hyphen grey.
            if (!time.contains("-"))
                viewCollection.addDateTV.setTextColor(Color.parseColor("#FF7426"));
            else
                viewCollection.addDateTV.setTextColor(Color.parseColor("#999999"));
        }

        protected void buildTopicName(int position, StatusesItemViewCollection viewCollection) {
            if (viewCollection.topicName == null) {
                return;
            }
            // getShowTopicName is false by default, and then the view's visibility is left
            // untouched.
            if (!getShowTopicName()) {
                return;
            }
            String topicName = statuseslist.get(position).topicname;
            // Learn-task items never show a topic name; the empty string hides the view.
            if (statuseslist.get(position).topicid == Constants.TOPIC_LEARNTASK) {
                topicName = "";
            }
            boolean isnull = StringUtils.IsNullOrEmpty(topicName);

            viewCollection.topicName.setText(topicName);
            viewCollection.topicName.setVisibility(isnull ? View.GONE : View.VISIBLE);
        }

        /**
         * Each badge adds a placeholder character to the front of the title, and an ImageSpan then
         * draws a bitmap scaled to 60% over that character. With istop and isbest both 1 and title
         * T, the text becomes best, top, T; the top image covers index 0 and the best image index
         * 1. Learn-task items never get the best badge.
         */
        protected void buildTitle(int position, StatusesItemViewCollection viewCollection) {
            if (!checkPositionVaild(position))
                return;
            if (viewCollection.titleTV == null)
                return;
            boolean isReAndBest = statuseslist.get(position).topicid == Constants.TOPIC_LEARNTASK;
            int isBest = isReAndBest ? 0 : statuseslist.get(position).isbest;
            int istop = statuseslist.get(position).istop;
            String Title = statuseslist.get(position).getTitle();
            if (StringUtils.IsNullOrEmpty(Title)) {
                viewCollection.titleTV.setVisibility(View.GONE);
                return;
            }
            TextPaint tv = viewCollection.titleTV.getPaint();
            tv.setFakeBoldText(true);

            if (istop == 1) {
                Title = "顶" + Title;
            }

            if (isBest == 1) {
                Title = "精" + Title;
            }
            SpannableString ss = new SpannableString(Title);
            if (istop == 1) {
                Drawable topDra = context.getResources().getDrawable(R.drawable.bbs_top);
                topDra.setBounds(0, 0, (int) (topDra.getIntrinsicWidth() * 0.6), (int) (topDra.getIntrinsicHeight() * 0.6));
                ss.setSpan(new ImageSpan(topDra, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            if (isBest == 1) {
                int index = istop == 1 ? 1 : 0;
                Drawable bestDra = context.getResources().getDrawable(R.drawable.bbs_best);
                bestDra.setBounds(0, 0, (int) (bestDra.getIntrinsicWidth() * 0.6), (int) (bestDra.getIntrinsicHeight() * 0.6));
                ss.setSpan(new ImageSpan(bestDra, ImageSpan.ALIGN_BASELINE), index, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            viewCollection.titleTV.setText(ss);
            viewCollection.titleTV.setTextColor(Color.parseColor("#000000"));
            viewCollection.titleTV.setVisibility(View.VISIBLE);
        }

        /**
         * Loads with the shared options used for item images.
         */
        protected void loadImage(ImageView view, String url) {
            loadImage(view, url, options);
        }

        /**
         * tag_2 holds the URL last shown in this view, so a rebind with the same URL does nothing.
         * While the list state is 2 and openScrollSpeedUp is on, a new URL shows defaultImageMap
         * and records the tag as IMAGE_NONE_TAG. When the state leaves 2, the scroll listener
         * rebinds, the tag no longer matches, and the real image loads.
         */
        protected void loadImage(ImageView view, String url, DisplayImageOptions option) {
            String tag = (String) view.getTag(R.id.tag_2);
            boolean isFirstLoad = StringUtils.IsNullOrEmpty(tag);
            boolean needLoad = isFirstLoad || !tag.equals(url);
            if (needLoad && (!openScrollSpeedUp || listScrollState != 2)) {
                if (url.indexOf(IMAGE_HTTP_PRE) > -1) {
                    imageLoader.displayImage(url, view, option);
                } else
                    imageLoader.displayImage(IMAGE_FILE_PRE + url, view, option);
                tag = url;
            } else if (needLoad && listScrollState == 2 && openScrollSpeedUp && (isFirstLoad || !tag.equals(IMAGE_NONE_TAG))) { // 快速滚动时先显示默认图
                view.setImageBitmap(defaultImageMap);
                tag = IMAGE_NONE_TAG;
            }
            view.setTag(R.id.tag_2, tag);
        }

        /**
         * OnClickListenerImp reads three values from the image view: the full original list
         * (tag_1), the sid (tag_4), and the original for this cell (content description). These
         * are separate from the tags on the cell's parent row.
         */
        private void showImage(ImageView imageView, String imageurl, final List<String> picList, int position, final int sid)
        {
            imageView.setTag(R.id.tag_1, picList);
            imageView.setTag(R.id.tag_4, Integer.valueOf(sid));// 标记sid
            imageView.setContentDescription(picList.get(position));// 显示的图片

            loadImage(imageView, imageurl);

            imageView.setOnClickListener(new OnClickListenerImp());
        }

        /**
         * Copies both lists on setData. The count follows bmiddle_pics, and the same index is used
         * in original_pics, so that list must be at least as long.
         */
        class ImageAdapter extends BaseAdapter {
            private List<String> bmiddle_pics = new ArrayList<String>();
            private List<String> original_pics = new ArrayList<String>();
            private int sid = 0;

            public void setData(List<String> bmiddle_pics, List<String> original_pics, int sid) {
                this.sid = sid;
                this.original_pics.clear();
                this.original_pics.addAll(original_pics);
                this.bmiddle_pics.clear();
                this.bmiddle_pics.addAll(bmiddle_pics);
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return bmiddle_pics.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageHolder holder = null;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_statuses_image, null);
                    holder = new ImageHolder();
                    holder.imageview = (ImageView) convertView.findViewById(R.id.image);
                    convertView.setTag(R.id.tag_1, holder);
                } else {
                    holder = (ImageHolder) convertView.getTag(R.id.tag_1);
                }
                showImage(holder.imageview, bmiddle_pics.get(position), original_pics, position, sid);
                return convertView;
            }
        }

        /**
         * Each row shows the linked status's first middle-size picture, or the member's avatar
         * when there is none, and the true name, or the username when the true name is empty. A
         * tap opens the linked status found in the row's tag_2.
         */
        class LinkAdapter extends BaseAdapter {
        	List<Statuses> list = new ArrayList<Statuses>();

            public void setData(List<Statuses> newList) {
            	list.clear();
            	list.addAll(newList);
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
            	StatusesLinkItemViewCollection holder = null;
                if (convertView == null) {
                    holder = new StatusesLinkItemViewCollection();
                    convertView = View.inflate(context, R.layout.weibo_daily_detail_link_item, null);
                    holder.contentTV = (TextView) convertView.findViewById(R.id.link_content);
                    holder.imageIV = (XCRoundRectImageView) convertView.findViewById(R.id.link_img);
                    holder.creatorNameAdddateTV = (TextView) convertView.findViewById(R.id.link_name_date);
                    convertView.setTag(R.id.tag_1, holder);
                } else {
                    holder = (StatusesLinkItemViewCollection) convertView.getTag(R.id.tag_1);
                }
                Statuses status = list.get(position);
                String content = status.content;
                UIHelper.addTextSpan(holder.contentTV, context, content);
                String imageURL = status.bmiddle_pics.size() == 0 ? "" : status.bmiddle_pics.get(0);
                String avastarURL = status.member.avatar;
                String username = status.member.username;
                String truename = status.member.truename;

                imageURL = StringUtils.IsNullOrEmpty(imageURL) ? avastarURL : imageURL;
                loadImage(holder.imageIV, imageURL);

                String userName = StringUtils.IsNullOrEmpty(truename) ? username : truename;
                String addDate = DateUtil.formatDate2Chinese(status.adddate);
                holder.creatorNameAdddateTV.setText(userName + " " + addDate);
                convertView.setTag(R.id.tag_2, status);
                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Statuses item = (Statuses) v.getTag(R.id.tag_2);
                        showWeiboDetail(item);
                    }
                });
                return convertView;
            }
        }

        protected void showPic(int position, StatusesItemViewCollection viewCollection) {
            showPic(statuseslist.get(position), viewCollection);
        }

        /**
         * Weak items hide the grid. The sid is kept only for category 4 and is 0 otherwise, and
         * that value reaches the image viewer.
         */
        protected void showPic(Statuses status, StatusesItemViewCollection viewCollection) {
            if (handleWeak && status.isbest == 2) {
                viewCollection.imagesGridView.setVisibility(View.GONE);
                return;
            }
            List<String> bmiddle_pics = status.bmiddle_pics;
            int sid = status.category == 4 ? status.sid : 0; // 只有帖子类型带上sid
            if (viewCollection.imagesGridView.getAdapter() == null) {
                viewCollection.imagesGridView.setAdapter(new ImageAdapter());
            }
            int visiable = bmiddle_pics.size() == 0 ? View.GONE : View.VISIBLE;
            if (viewCollection.imagesGridView.getVisibility() != visiable) {
                viewCollection.imagesGridView.setVisibility(visiable);
            }
            ((ImageAdapter) viewCollection.imagesGridView.getAdapter()).setData(bmiddle_pics, status.original_pics, sid);
        }

        /**
         * Colors the text before the first full-width colon dark grey, so "Tom：hi" colors "Tom". A
         * colon at index 0 leaves the text as it is. The SpannableString is built from the current
         * text, so spans added earlier are kept.
         */
        protected void SpanCommentName(TextView commentTV, Context context) {
            CharSequence content = commentTV.getText();
            int index = content.toString().indexOf("：");
            if (index == -1) {
                return;
            }
            SpannableString ss = new SpannableString(content);

            String name = content.toString().substring(0, index);
            if (!name.isEmpty()) {
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, name.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            commentTV.setText(ss);
        }

        /**
         * Rows for a status's preview comments. setData copies the list and treats null as empty.
         */
        class CommentAdapter extends BaseAdapter {

            List<JSON> list = new ArrayList<JSON>();
            Statuses mParent;

            public void setParent(Statuses parent) {
                mParent = parent;
            }

            public void setData(List<JSON> newList) {
                if (newList == null) {
                    newList = new ArrayList<JSON>();
                }
                list.clear();
                list.addAll(newList);
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public JSON getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CommentHolder holder = null;

                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.item_statuses_comment, null, false);
                    holder = new CommentHolder();
                    holder.textView = (TextView) convertView.findViewById(R.id.comment);
                    convertView.setTag(holder);
                } else {
                    holder = (CommentHolder) convertView.getTag();
                }

                JSON commentJson = list.get(position);
                JSON member = commentJson.getJSON("member");
                // A comment with no member object counts as uid 0.
                int uid = member != null ? member.getInt("uid") : 0;
                String content = commentJson.getString("content");
                // For the customer-service team, content passes through exeContent before it is
                // cut to 100 characters. The name color is applied after addTextSpan, because
                // SpanCommentName reads the text that addTextSpan set.
                if (FuncUtil.isKeFuTeamOfCurrentTeam()) {
                    content = exeContent(uid, content);
                }
                content = StringUtils.Left(content, 100);
                UIHelper.addTextSpan(holder.textView, context, content);
                SpanCommentName(holder.textView, context);
                return convertView;
            }

            /**
             * The comment's author and the parent status's author see the content unchanged;
             * anyone else sees the result of FuncUtil.replaceTQM. mParent must be set first.
             */
            private String exeContent(int uid, String content) {
                int currentUid = UIHelper.getUsersInfoUtil().getUserInfo().uid;
                if (uid == currentUid || mParent.member.uid == currentUid) {
                    return content;
                } else {
                    return FuncUtil.replaceTQM(content);
                }
            }

        }
    }

    /**
     * Row holder. Any field may be null when the row's layout lacks that view, and each build
     * method decides for itself whether to check.
     */
    protected static class StatusesItemViewCollection {
        public LinearLayout itemViewLayout;

        public LinearLayout linearDateLayoutView;
        public TextView firstText;
        public TextView secondText;

        public LinearLayout nameDateLinearLayout;
        public TextView topTV;
        public TextView redTV;
        public TextView bestTV;
        public TextView haveMergeTV;
        public TextView dataTypeTV;
        public TextView creatorNameTV;
        public TextView addDateTV;
        public TextView titleTV;
        public TextView topicName;
        public TextView contentTV;
        public TextView fromTeamTipTV;
        public CustomListViewExpandAll linkListView;
        public CustomGridViewExpandAll imagesGridView;

        public ImageView userAvatar;
        public ImageView viplogo;
        public LinearLayout voteView;
        public ImageView voteIcon;
        public CustomListViewExpandAll voteListView;

        public CustomListViewExpandAll commentListView;
        public LinearLayout replyLayout;
        public TextView replyCountTV;
        public TextView fromTeam;
        public TextView dataIDTV;
        public RelativeLayout starLayout;
        public LinearLayout starClickLayout;
        public TextView starTV;
        public TextView specail;
        public ImageView line;
    }

    static class StatusesLinkItemViewCollection {
        public TextView creatorNameAdddateTV;
        public TextView contentTV;
        public XCRoundRectImageView imageIV;
    }

    static class VoteHolder {
        ImageView icon;
        TextView textView;
    }

    static class ImageHolder {
        ImageView imageview;
    }

    static class CommentHolder {
        TextView textView;
    }

    /**
     * Used by loadImage: the prefix that marks a remote URL, the one added to local paths, and the
     * tag that marks a placeholder image.
     */
    static private final String IMAGE_HTTP_PRE = "http://";
    static private final String IMAGE_FILE_PRE = "file://";
    static private final String IMAGE_NONE_TAG = "default";

    protected Context context;

    /**
     * Passed to Statuses_BlogList; the one-argument constructor uses 4.
     */
    protected int category; // 类型
    public ListViewAdapter listViewAdapter;
    /**
     * Decoded once in the constructor and shown in place of images during fast scrolling.
     */
    protected Bitmap defaultImageMap;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    protected DisplayImageOptions optionsAvastar;
    protected LayoutInflater mInflater;
    public CustomListView contentListView;
    public ProgressBar placeImage = null;
    public TextView placeTextView = null;

    public int mid;

    /**
     * Starts at 1. A refresh resets it to 1, and a load-more adds one, then takes it back when the
     * request fails or returns nothing.
     */
    protected int page = 1;
    protected int pageCount = 20;
    protected int MaxContextLength = 140; // 限制140字
    protected int MinContextLength = 50; // 限制50字

    /**
     * Comes from the sid extra in a detail result; editLevel writes the returned levels into the
     * items with this sid.
     */
    private int mSelectSid = 0;

    /**
     * When true, the first refresh asks for cached data. After that data is shown, the flag is
     * cleared and a second refresh fetches fresh data.
     */
    public boolean isLoadFromCache = false;
    /**
     * Shared by the refresh and load-more tasks; each one writes it from its background thread.
     */
    protected List<JSON> statusesJson;
    protected onRefreshCompleteListener myonRefreshCompleteListener = null;

    protected boolean isSHowLinkBBS = false;

    public boolean isWeibo = false;
    public FrameLayout weiboFrameLayout;

    /**
     * onStartRefresh is called from the refresh task's constructor, onRefreshComplete when a
     * refresh ends, and onNoNet when the request returns nothing.
     */
    public interface onRefreshCompleteListener
    {
        void onStartRefresh();
        void onRefreshComplete();

        void onNoNet();
    }

    protected onthrowOutFirstVisibleItem myOnthrowOutFirstVisibleItem;
    /**
     * Receives the first visible item's top offset that CustomListView reports through
     * myThrowOutScroll.
     */
    public interface onthrowOutFirstVisibleItem
    {
        void throwOutFirstVisibleItem(CustomListView customListView,int topPos);
    }
    /**
     * AsyncTask objects run only once, so every pull builds a new refresh task before the outer
     * listener is told.
     */
    protected class OnRefreshListenerImp implements CustomListView.OnRefreshListener
    {
        @Override
        public void onRefresh() {
            System.out.println("onRefresh");
            getAsyncTaskRefresh().execute();

            if(mRefreshAndLoadMoreListener != null) {
                mRefreshAndLoadMoreListener.onRefresh();
            }
        }
    }

    class OnLoadMoreListenerImp implements CustomListView.OnLoadMoreListener
    {
        @Override
        public void onLoadMore() {
            getAsyncTaskLoadMore().execute();
            if(mRefreshAndLoadMoreListener != null) {
                mRefreshAndLoadMoreListener.onLoadMore();
            }
        }
    }

    /**
     * Both item listeners forward to overridable methods so subclasses can change the click
     * behavior.
     */
    public class OnItemLongClickListenerImp implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return onLongClickItem(parent,view,position,id);
        }
    }

    public class OnItemClickListenerImp implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            onClickItem(parent,view,pos,id);
        }
    }

    /**
     * Stores the changes reported by a detail screen in fields and applies them on the UI thread,
     * fetching edited items on a background thread. The tasks read these fields, so a second call
     * before the first task ends replaces the data it is still reading.
     */
    private void changeItem(List<Integer> edit,List<Integer> del,List<Integer> top,List<Integer> deltop, JSON replaycount,HashMap<Integer,Integer> best,List<JSON> commentStr,List<Integer> bottom,
            List<Integer> list,List<Integer> levels,HashMap<Integer, Integer> merge, HashMap<Integer, Integer> redFile) {
        editList = edit;
        delList = del;
        topList = top;
        deltopList = deltop;
        bestsHashMap = best;
        this.commentStr = commentStr;
        replayCountJson = replaycount;
        this.bottomList = bottom;
        relationList = list;
        levelList = levels;
        mergeHashMap = merge;
        redFileHashMap = redFile;

        AsyncTaskEdit cat = new AsyncTaskEdit();
        // Runs on the thread pool rather than the default serial executor, so it does not wait
        // behind refresh or load-more tasks started with execute().
        cat.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * onPreExecute applies the in-memory changes, doInBackground fetches edited items, and
     * onPostExecute calls the onEditStatusFinish hook.
     */
    class AsyncTaskEdit extends AsyncTask<Integer, Integer, String> {

        /**
         * Order matters. Deletions and bottomed items are removed before the top and untop moves,
         * so those moves do not reorder items that are about to go. These changes are made here,
         * on the UI thread that reads the list, and the adapter is told before the list is drawn
         * again. Edits run last, in doInBackground, because they replace whole Statuses objects,
         * and field changes made to the old objects would be lost otherwise. publishProgress only
         * schedules a redraw on the UI thread.
         */
        @Override
        protected void onPreExecute() {
            delBBs();
            if (delList.size() > 0) {
                // mChangeData lets the host learn through getChangeData that the list no longer
                // matches what was loaded.
                mChangeData = true;
                publishProgress();
            }

            Bottom();
            Top();
            DelTop();
            handleBests();
            handleMerges();
            Relation();
            editLevel();
            ReplayCount();
            handleRedFile();
            listViewAdapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Edits need a network request per sid, so only they run off the UI thread.
            if (editList.size() > 0) {
                editBBS();
                publishProgress();
                mChangeData = true;
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            listViewAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(String result) {
            onEditStatusFinish();
        }

        /**
         * The JSON carries an id and a count. For id 12 and count 5, the first item with sid 12
         * gets replycount 5.
         */
        private void ReplayCount() {
            if (replayCountJson != null) {
                int sid = replayCountJson.getInt("id");
                int count = replayCountJson.getInt("count");
                for (int j = 0; j < listViewAdapter.statuseslist.size(); j++) {
                    if (listViewAdapter.statuseslist.get(j).sid == sid) {
                        listViewAdapter.statuseslist.get(j).replycount = count;
                        break;
                    }
                }
            }
            if (replayCountJson != null) {
                publishProgress();
                mChangeData = true;
            }
        }

        /**
         * Maps sid to a new isbest value; only the first matching item is changed.
         */
        private void handleBests() {
            for (Map.Entry<Integer, Integer> entry : bestsHashMap.entrySet()) {
                int sid = entry.getKey();
                int isBest = entry.getValue();
                for (int j = 0; j < listViewAdapter.statuseslist.size(); j++) {
                    if (sid == listViewAdapter.statuseslist.get(j).sid) {
                        listViewAdapter.statuseslist.get(j).isbest = isBest;
                        break;
                    }
                }
            }
            if (bestsHashMap.size() > 0) {
                mChangeData = true;
                publishProgress();
            }
        }

        /**
         * Unlike the other handlers this does not stop at the first match. Unmerging (value 0)
         * reloads the link list from the database so buildLinkBBS can show it again.
         */
        private void handleMerges() {
            for (Map.Entry<Integer, Integer> entry : mergeHashMap.entrySet()) {
                int sid = entry.getKey();
                int isMerge = entry.getValue();
                for (int j = 0; j < listViewAdapter.statuseslist.size(); j++) {
                    if (sid == listViewAdapter.statuseslist.get(j).sid) {
                        listViewAdapter.statuseslist.get(j).mergeStatus = isMerge;
                        if (isMerge == 0) {
                            listViewAdapter.statuseslist.get(j).linkList = DbHelper.getLinkBBSDataString(context, sid);
                        }
                    }
                }
            }
            if (mergeHashMap.size() > 0) {
                publishProgress();
                mChangeData = true;
            }
        }

        private void DelTop() {
            for (int i = 0; i < deltopList.size(); i++) {
                for (int j = 0; j < listViewAdapter.statuseslist.size(); j++) {
                    // The Integer from the list is unboxed and compared with the int sid, so
                    // values are compared, not references.
                    if (deltopList.get(i) == listViewAdapter.statuseslist.get(j).sid) {
                        Statuses item = listViewAdapter.statuseslist.get(j);
                        item.istop = 0;
                        listViewAdapter.statuseslist.remove(j);
                        // Reinserts the untopped item by date among the non-top items. When
                        // searchAfterIndex finds no older item, the item is not put back and stays
                        // out until the next load.
                        int index = searchAfterIndex(item);
                        if(index != -1)
                            listViewAdapter.statuseslist.add(index, item);
                        break;
                    }
                }
            }
            if (deltopList.size() > 0) {
                publishProgress();
                mChangeData = true;
            }
        }

        /**
         * Items sent to the bottom are marked istop -1 and taken out of the list.
         */
        private void Bottom() {
            for (int i = 0; i < bottomList.size(); i++) {
                for (int j = 0; j < listViewAdapter.statuseslist.size(); j++) {
                    if (bottomList.get(i) == listViewAdapter.statuseslist.get(j).sid) {
                        listViewAdapter.statuseslist.get(j).istop = -1;
                        listViewAdapter.statuseslist.remove(j);
                        break;
                    }
                }
            }
            if (bottomList.size() > 0) {
                publishProgress();
                mChangeData = true;
            }
        }

        /**
         * Every item whose sid equals mSelectSid gets each level in turn, so the last entry wins:
         * levels 2 then 4 leave 4.
         */
        private void editLevel() {
            for (int i = 0; i < levelList.size(); i++) {
                for (int j = 0; j < listViewAdapter.statuseslist.size(); j++) {
                    int sid = listViewAdapter.statuseslist.get(j).sid;
                    if (mSelectSid == sid) {
                        listViewAdapter.statuseslist.get(j).level = levelList.get(i);
                    }
                }
            }
            if (levelList.size() > 0) {
                mChangeData = true;
                publishProgress();
            }
        }

        /**
         * Each topped item moves to index 0 in list order, so top [5, 9] leaves 9 first and 5
         * second.
         */
        private void Top() {
            for (int i = 0; i < topList.size(); i++) {
                for (int j = 0; j < listViewAdapter.statuseslist.size(); j++) {
                    if (topList.get(i) == listViewAdapter.statuseslist.get(j).sid) {
                        Statuses item = listViewAdapter.statuseslist.get(j);
                        item.istop = 1;
                        listViewAdapter.statuseslist.remove(j);
                        listViewAdapter.statuseslist.add(0, item);
                        break;
                    }
                }
            }
            if (topList.size() > 0) {
                mChangeData = true;
                publishProgress();
            }
        }

        /**
         * Reloads the stored link list from the database for each sid whose relations changed.
         */
        private void Relation() {
            for (int i = 0; i < relationList.size(); i++) {
                for (int j = 0; j < listViewAdapter.statuseslist.size(); j++) {
                    if (relationList.get(i) == listViewAdapter.statuseslist.get(j).sid) {
                        listViewAdapter.statuseslist.get(j).linkList = DbHelper.getLinkBBSDataString(context, relationList.get(i));
                        break;
                    }
                }
            }
            if (relationList.size() > 0) {
                publishProgress();
                mChangeData = true;
            }
        }

        /**
         * Maps sid to a new style value; style 1 shows the red badge and style 2 the special one.
         */
        private void handleRedFile() {
            for (Map.Entry<Integer, Integer> entry : redFileHashMap.entrySet()) {
                int sid = entry.getKey();
                int style = entry.getValue();
                for (int j = 0; j < listViewAdapter.statuseslist.size(); j++) {
                    if (sid == listViewAdapter.statuseslist.get(j).sid) {
                        listViewAdapter.statuseslist.get(j).style = style;
                        break;
                    }
                }
            }
            if (redFileHashMap.size() > 0) {
                publishProgress();
                mChangeData = true;
            }
        }
    }

    /**
     * Removes only the first item with each sid. It is protected so that subclasses can reuse
     * delList.
     */
    protected void delBBs() {
        for (int i = 0; i < delList.size(); i++) {
            for (int j = 0; j < listViewAdapter.statuseslist.size(); j++) {
                if (delList.get(i) == listViewAdapter.statuseslist.get(j).sid) {
                    listViewAdapter.statuseslist.remove(j);
                    break;
                }
            }
        }
    }

    /**
     * Runs on the task's worker thread. Each edited sid is fetched with its item's category. A
     * null response, an empty list, or no entry with that sid skips the sid. Otherwise the entry
     * with that sid (the last one when several match) is cached, given comments and links, and
     * passed to the UI thread.
     */
    protected void editBBS() {
        for (int i = 0; i < editList.size(); i++) {
            for (int j = 0; j < listViewAdapter.statuseslist.size(); j++) // 最好用缓存Map优化
            {
                int sid = editList.get(i);
                if (sid == listViewAdapter.statuseslist.get(j).sid) {
                    List<Integer> sids = new ArrayList<Integer>();
                    sids.add(sid);
                    int category = listViewAdapter.statuseslist.get(j).category;
                    JSON tempStatus = MiniOAAPI.getStatusByIds(sids, category);
                    if (tempStatus == null) // 无网络
                    {
                        break;
                    }
                    List<JSON> status = tempStatus.getList("statuses");
                    if (status == null || status.size() == 0) // 数据为空
                    {
                        break;
                    }
                    JSON bbsItemData = null;
                    for (JSON item : status) {
                        if (item.getInt("sid") == sid) {
                            bbsItemData = item;
                        }
                    }
                    if (bbsItemData == null) // 数据为空
                    {
                        break;
                    }
                    // Caching casts the context to Activity, so the layout must be created with
                    // one.
                    DbHelper.insertOrUpdateStatuses((Activity) context, status,category,getUsersInfoUtil().getTeam().tid); // 缓存
                    // The comments from the result are used when present; only a null field falls
                    // back to the database, and the loaded list then stays in the field for later
                    // sids.
                    if (commentStr == null) {
                        commentStr = DbHelper.getCommentDataListStr(context, sid, bbsItemData);
                    }
                    bbsItemData.addList("commentStr", commentStr);
                    // Link strings are joined with a separator character into the linklist value
                    // that the Statuses constructor reads.
                    bbsItemData.setValue("linklist", StringUtils.join("━", DbHelper.getLinkBBSDataString(context, sid)));
                    setEditedOnUiThread(new Statuses(bbsItemData));
                    break;
                }
            }
        }
    }

    /**
     * Puts an item fetched on a worker thread in place of the one with its sid, wherever it is by
     * then, on the UI thread that reads the list.
     */
    protected void setEditedOnUiThread(final Statuses edited) {
        ((Activity) context).runOnUiThread(() -> {
            // indexOf goes through Statuses.equals; if no match is found, nothing is replaced.
            int at = listViewAdapter.statuseslist.indexOf(edited);
            if (at != -1) {
                listViewAdapter.statuseslist.set(at, edited);
            }
        });
    }

    /**
     * Returns the index of the first non-top item that is strictly older than the given one. For
     * non-top times 10:00, 9:00, 8:00 after one top item, an item from 9:30 gets index 2. Equal
     * times do not match, and -1 means none is older.
     */
    private int searchAfterIndex(Statuses item) {
        long dateCnt = item.adddate.getTime();
        for(int i=0;i<listViewAdapter.statuseslist.size();i++)
        {
            if(listViewAdapter.statuseslist.get(i).istop != 1) { //去除掉顶部项
                long itemTime = listViewAdapter.statuseslist.get(i).adddate.getTime();
                if (itemTime < dateCnt) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Read-and-reset, so a clicked comment's scroll target is used by one detail screen only.
     */
    protected int getScrollCommentSid() {
        int sid = mScrollCommentSid;
        mScrollCommentSid = -1;
        return sid;
    }

    public UsersInfoUtil getUsersInfoUtil() {
        return UIHelper.getUsersInfoUtil();
    }

    /**
     * Missing extras become empty collections, so the AsyncTaskEdit loops need no null checks.
     */
    private List<Integer> getIntegerArrayListExtra(String name, Intent data) {
        ArrayList<Integer> list = data.getIntegerArrayListExtra(name);
        return list == null ? new ArrayList<Integer>() : list;
    }

    private HashMap<Integer, Integer> getSerializableExtra(String name, Intent data) {
        Serializable value = data.getSerializableExtra(name);
        if (value != null) {
            return (HashMap<Integer, Integer>) value;
        }
        return new HashMap<Integer, Integer>();
    }

    /**
     * Results other than OK are ignored. The topic-list and head-back codes reload everything, and
     * the item and special-detail codes apply the reported changes item by item.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == Constants.REQUEST_CODE_TOPICLIST) {
            mChangeData = true;
            isLoadFromCache = false;
            loadData();
            return;
        }
        if (requestCode == MainActivity.HEAD_BACK_REFRESH) {
            mChangeData = true;
            isLoadFromCache = false;
            loadData();
            return;
        }
        if (requestCode == MainActivity.ITEM_REFRESH || requestCode == Constants.REQUEST_CODE_SPECIALDETAIL) {
            mSelectSid = data.getIntExtra("sid", 0);
            List<Integer> edit = getIntegerArrayListExtra("edit", data);
            List<Integer> del = getIntegerArrayListExtra("del", data);
            List<Integer> bottom = getIntegerArrayListExtra("bottom", data);
            List<Integer> top = getIntegerArrayListExtra("top", data);
            List<Integer> deltop = getIntegerArrayListExtra("deltop", data);
            HashMap<Integer, Integer> best = getSerializableExtra("best", data);
            HashMap<Integer, Integer> merge = getSerializableExtra("merge", data);
            HashMap<Integer, Integer> redFile = getSerializableExtra("redfile", data);
            List<Integer> relations = getIntegerArrayListExtra("relations", data);
            List<Integer> levels = getIntegerArrayListExtra("levels", data);
            String replayCount = data.getStringExtra("replaycount");
            String commentJson = data.getStringExtra("commentStr");
            List<JSON> comments = new ArrayList<JSON>();
            // Unparsable comment JSON is dropped, which leaves an empty, non-null list.
            if (!StringUtils.IsNullOrEmpty(commentJson)) {
                try {
                    List<JSON> list = Serializer.DeserializeObject(commentJson).getList("list");
                    if (list != null) {
                        comments.addAll(list);
                    }
                } catch (Exception e) {
                    // 评论数据解析失败时忽略
                }
            }
            changeItem(edit, del, top, deltop, replayCount != null ? Serializer.DeserializeObject(replayCount) : null, best,
                    comments, bottom, relations, levels, merge, redFile);
        }
    }

    public StatusListLinerlayout(Context context) {
        this(context, 4);
    }

    /**
     * Calls only the superclass. The inner list, adapter and image loader are set up only by the
     * category constructor.
     */
    public StatusListLinerlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the list frame, wires the listeners, adds the frame to this layout, then lets
     * subclasses add header and footer views before the adapter is set, as ListView requires.
     */
    public StatusListLinerlayout(Context context, int category) {
        super(context);
        this.context = context;
        this.category = category;
        defaultImageMap = BitmapFactory.decodeResource(getResources(), R.drawable.large_empty_photo);
        imageLoader = UIHelper.getImageLoader(context);
        options = UIHelper.getImageOption();
        optionsAvastar = UIHelper.getUserLogoOption();

        mInflater = LayoutInflater.from(context);
        weiboFrameLayout = (FrameLayout) mInflater.inflate(R.layout.item_statuse_list, null, false);
        placeImage = (ProgressBar) weiboFrameLayout.findViewById(R.id.placeImage);
        placeTextView = (TextView) weiboFrameLayout.findViewById(R.id.placeTextView);
        contentListView = (CustomListView) weiboFrameLayout.findViewById(R.id.mListView);
        contentListView.setOnRefreshListener(new OnRefreshListenerImp());
        contentListView.setOnLoadListener(new OnLoadMoreListenerImp());
        contentListView.setOnItemClickListener(new OnItemClickListenerImp());
        contentListView.setOnItemLongClickListener(new OnItemLongClickListenerImp());
        // myThrowOutScroll is a field initializer, so it is already built when the constructor
        // body passes it here.
        contentListView.setThrowOutScroll(myThrowOutScroll);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(weiboFrameLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        addHeaderView();
        addFooterView();
        setCustomListViewAdapter();
    }

    public void setCanLoadMore(boolean enable) {
        contentListView.setCanLoadMore(enable);
    }

    public void setCanRefresh(boolean enable) {
        contentListView.setCanRefresh(enable);
    }

    public void setProgressBarVisible(int visible) {
        placeImage.setVisibility(visible);
    }

    public void setOnRefreshCompleteListener(onRefreshCompleteListener listener) {
        myonRefreshCompleteListener = listener;
    }

    public void setOnthrowOutFirstVisibleItem(onthrowOutFirstVisibleItem listener) {
        myOnthrowOutFirstVisibleItem = listener;
    }

    /**
     * Makes a fresh adapter with an empty list, dropping any data shown before.
     */
    public void setCustomListViewAdapter() {
        listViewAdapter = new ListViewAdapter();
        listViewAdapter.statuseslist = new ArrayList<Statuses>();
        contentListView.setAdapter(listViewAdapter);
    }

    public void clearContent() {
        this.listViewAdapter.statuseslist.clear();
        this.listViewAdapter.notifyDataSetChanged();
    }

    public void scrollToTop() {
        contentListView.setSelection(0);
    }

    public void setMaxContextLength(int length) {
        MaxContextLength = length;
    }

    /**
     * Jumps to the top and shows the progress bar before starting a fresh refresh task.
     */
    public void loadData() {
        System.out.println("loadData");
        contentListView.setSelection(0);
        placeImage.setVisibility(View.VISIBLE);
        placeTextView.setVisibility(View.GONE);
        getAsyncTaskRefresh().execute();
    }

    /**
     * Setting a topic is allowed only for category 4 items from the current team, when the current
     * member's role is above 2, and when the item's topic is neither the notify topic nor the
     * learn task.
     */
    private boolean getSetTopicEnable(int position) {
        Statuses bbsItem = listViewAdapter.statuseslist.get(position);
        int category = bbsItem.getCategory();
        List<Integer> typeList = new ArrayList<Integer>();
        typeList.add(MoveUpStatusLayout.MOVEUP_NOTIFY_TOPIC);
        typeList.add(Constants.TOPIC_LEARNTASK);
        int setTopicVisible = bbsItem.member.getTid() == getUsersInfoUtil().getTeam().tid && getUsersInfoUtil().getMember().role > 2 && category == 4
                && typeList.indexOf(bbsItem.topicid) == -1 ? View.VISIBLE : View.GONE;
        return setTopicVisible == View.VISIBLE;
    }

    /**
     * Builds a one-column pop with the topic picker (enabled by the rule above) and a copy entry.
     * Choosing a topic runs SetTopicHttpTask for this position.
     */
    protected void showSetTopocPop(final int pos) {
        if (pos < 0) {
            return;
        }

        final Statuses status = listViewAdapter.statuseslist.get(pos);
        boolean setTopicEnable = getSetTopicEnable(pos);
        final WeiboStatusPop pop = new WeiboStatusPop(getContext());
        pop.setMaxMenuColNum(1);
        pop.setSetTopicEnable(setTopicEnable);
        pop.setCheckTopicId(status.topicid);
        pop.setOnTopicIdChangedListener((topicId, topicName) -> setTopic(topicId, topicName, pos));
        pop.addMenu("复制", R.drawable.jishi_copy, new OnClickListener() {
            @Override
            public void onClick(View v) {
                copyWeibo(pos);
            }
        });
        pop.show();
    }

    protected void setTopic(int topicId, String topicName, int pos) {
        new SetTopicHttpTask(topicId, topicName, pos).exec();
    }

    protected void copyWeibo(int pos) {
        Statuses bbsItem = listViewAdapter.statuseslist.get(pos);
        FuncUtil.copyStatuses2Clipboard(getContext(), bbsItem);
    }

    /**
     * The sid is read when the task is built; on success onPostExecute writes the new topic into
     * the item at pos. Topic 0 clears the topic name.
     */
    protected class SetTopicHttpTask extends OAHttpTask {
        protected int topicid;
        protected int pos;
        protected String topicName;
        protected int sid;

        public SetTopicHttpTask(int topicid, String topicName, int pos) {
            this.topicid = topicid;
            this.pos = pos;
            this.topicName = topicName;
            this.sid = listViewAdapter.statuseslist.get(pos).sid;
        }

        @Override
        public OAHttpTaskParam run() {

            JSON result = MiniOAAPI.setbbstopic(sid, topicid);
            // A null response becomes a network error and a non-empty error field becomes that
            // error; both are shown as a toast in onPostExecute.
            if (result == null)
                return OAHttpTaskParam.CreateErrorParam("网络错误");

            String error = result.getString("error");
            if (!StringUtils.IsNullOrEmpty(error))
                return OAHttpTaskParam.CreateErrorParam(error);

            return OAHttpTaskParam.get();
        }

        @Override
        protected void onPreExecute() {
            placeImage.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Object obj) {
            placeImage.setVisibility(View.GONE);

            OAHttpTaskParam p = (OAHttpTaskParam) obj;
            if (p.state == OnOAHttpTaskListener.STATE_ERROR)
                UIHelper.ToastMessage(context, p.error);
            else {
                listViewAdapter.statuseslist.get(pos).topicid = topicid;
                listViewAdapter.statuseslist.get(pos).topicname = topicid == 0 ? "" : topicName;
                listViewAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Opens a status that belongs to another team by starting the main screen with a push-style
     * message for that status. The current team, member and logo go along as back extras, and
     * FLAG_ACTIVITY_NEW_TASK is set.
     */
    public void showFusionTeam(Statuses b) {
        Calendar calendar = Calendar.getInstance();
        long currentTimeMilles = calendar.getTimeInMillis();
        NotifyMessage notifyMessage = new NotifyMessage();
        notifyMessage.tid = b.member.tid;
        notifyMessage.mid = 0;
        notifyMessage.messageid = b.sid;
        notifyMessage.type = Category.MessageType.WeiBO.GetValue();
        notifyMessage.teamname = b.fusionFromTeamName;
        notifyMessage.summary = "";
        notifyMessage.time = currentTimeMilles;
        Bundle bundle = new Bundle();
        StatusesList list = new StatusesList();
        list.add(b);
        bundle.putSerializable("list", list);
        String pushJsonString = com.alibaba.fastjson.JSON.toJSONString(notifyMessage);

        Intent intent = new Intent(context, FuncUtil.getMainClass());
        intent.putExtra("pushnotifymessage", pushJsonString);
        intent.putExtra("backtid", getUsersInfoUtil().getTeam().tid);
        intent.putExtra("backteamname", getUsersInfoUtil().getTeam().teamname);
        intent.putExtra("backmid", getUsersInfoUtil().getMember().mid);
        intent.putExtra("backlogo", getUsersInfoUtil().getTeam().logo);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A negative position, such as a header tap after the header offset, is ignored, as is a
     * placeholder item with sid -1.
     */
    public void showWeiboDetail(int pos) {
        if (pos < 0) {
            return;
        }
        if (listViewAdapter.statuseslist.get(pos).sid == -1) // 无内容
        {
            return;
        }
        showWeiboDetail(listViewAdapter.statuseslist.get(pos));
    }

    /**
     * Sends the status to one of four screens: another team's status goes to showFusionTeam, style
     * 2 opens the special-detail screen, and category 11 opens the time editor without waiting for
     * a result. All others open the detail screen with a one-item list, whose ITEM_REFRESH result
     * comes back through onActivityResult.
     */
    public void showWeiboDetail(Statuses status) {
        int tid = status.member.tid;
        if (tid > 0 && tid != getUsersInfoUtil().getTeam().tid) {
            showFusionTeam(status);
            return;
        }
        StatusesList list;
        Bundle bundle;

        if (status.style == 2) // 特别关注
        {
            Intent intent = new Intent(context, SpecialDetailActivity.class);
            intent.putExtra("value", (Serializable) status);
            startActivityForResult(intent, Constants.REQUEST_CODE_SPECIALDETAIL);
        } else if (status.category == 11) {
            Intent intent = new Intent(context, TimeDetailEditActivity.class);
            intent.putExtra("IsOffNode", true);
            intent.putExtra("RelateStatuses", (Serializable) status);
            ((Activity) context).startActivity(intent);
        } else {
            list = new StatusesList();
            list.add(status);
            bundle = new Bundle();
            bundle.putSerializable("list", list);
            bundle.putInt("pos", 0);
            bundle.putInt("scrollcomment", getScrollCommentSid());
            bundle.putInt("scrollsid", status.sid);
            Intent mIntent = new Intent(context, WeiboDailyDetailActivity.class);
            mIntent.putExtras(bundle);
            startActivityForResult(mIntent, MainActivity.ITEM_REFRESH);// 列表刷新标记
        }
    }

    protected List<JSON> getStatusesJson(JSON bbs) {
        setStatusCount(bbs);
        return bbs.getList("statuses");
    }

    /**
     * Only the first page sets the total, so later pages cannot change it.
     */
    protected void setStatusCount(JSON bbs) {
        if (page != 1)
            return;
        mTotalCount = bbs.getInt("count", 0);
    }

    protected int mTotalCount = 0;

    public int getTotalCount() {
        return mTotalCount;
    }

    protected List<Statuses> getDefaultStatusesList() {
        return new ArrayList<Statuses>();
    }

    /**
     * Hook. When true, an empty first page is replaced by getDefaultStatusesList.
     */
    protected boolean getIsMakeDefaultData() {
        return false;
    }

    /**
     * The constructor runs on the thread that creates the task, which shows the refreshing header
     * and calls onStartRefresh before the request starts.
     */
    protected class AsyncTaskRefresh extends AsyncTask<Integer, Integer, String> {

        protected List<Statuses> listStatuses = new ArrayList<Statuses>();
        private String err;
        private boolean notAllowLoad = false;

        public AsyncTaskRefresh() {
            contentListView.setHeadStateRefreshing();
            if (myonRefreshCompleteListener != null)
                myonRefreshCompleteListener.onStartRefresh();
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Resets paging because a refresh always reloads from the first page.
            page = 1; // 设置初始页
            JSON response = invokeMethod();
            if (response == null) {
                publishProgress(NO_NET);// 无网络
                return null;
            }

            err = response.getString("error");
            // An error is shown as a toast, but parsing continues with whatever statuses came
            // back.
            if (!StringUtils.IsNullOrEmpty(err)) {
                publishProgress(Get_Err);// 错误
            }

            // Stops without publishing progress; onPostExecute then closes the refresh state.
            if (response.getInt("notAllowLoad") == 1)
            {
                notAllowLoad = true;
                return null;
            }

            statusesJson = getStatusesJson(response);
            if (statusesJson == null) {
                statusesJson = new ArrayList<JSON>();
            }
            boolean isMakeDefaultData = getIsMakeDefaultData();
            if (statusesJson.size() == 0 && !isMakeDefaultData) // 數據為空
            {
                beforeLoadWord(); // 返回空之前是否需要标记数据为空
                publishProgress(NO_DATA);
                return null;
            }

            if (statusesJson.size() == 0 && isMakeDefaultData) { // 數據為空，使用默认数据
                listStatuses = getDefaultStatusesList();
                if (listStatuses.size() == 0) {
                    beforeLoadWord(); // 返回空之前是否需要标记数据为空
                    publishProgress(NO_DATA);
                    return null;
                }
                publishProgress(HAS_DATA);
                return null;
            }

            List<Statuses> listS = new ArrayList<Statuses>();
            for (int i = 0; i < statusesJson.size(); i++) {
                listS.add(new Statuses(statusesJson.get(i)));
            }
            listStatuses = editStatusesList(listS);

            publishProgress(HAS_DATA);

            return null;
        }

        protected void beforeLoadWord() {

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values[0].intValue() == NO_NET) {
                contentListView.setFootTextNoMore();
                contentListView.onRefreshComplete();
                placeImage.setVisibility(View.GONE);
                if (myonRefreshCompleteListener != null) {
                    myonRefreshCompleteListener.onRefreshComplete();
                    myonRefreshCompleteListener.onNoNet();
                } else
                    UIHelper.ToastMessage(context, R.string.network_not_connected);
                setCanLoadMoreData();
            } else if (values[0].intValue() == Get_Err) // 错误
            {
                UIHelper.ToastMessage(context, err);
            } else if (values[0].intValue() == NO_DATA) {
                // An empty cached first page starts a network refresh instead of showing the empty
                // text.
                if (isLoadFromCache) {
                    if (myonRefreshCompleteListener != null) {
                        myonRefreshCompleteListener.onRefreshComplete();
                    }
                    isLoadFromCache = false;
                    new AsyncTaskRefresh().execute(); // 再次更新数据
                    setCanLoadMoreData();
                } else {
                    placeTextView.setVisibility(View.VISIBLE);
                    setStatusData(listStatuses);
                    contentListView.setFootTextNoMore();
                    contentListView.onRefreshComplete();
                    placeImage.setVisibility(View.GONE);
                    if (myonRefreshCompleteListener != null)
                        myonRefreshCompleteListener.onRefreshComplete();
                }
            } else if (values[0].intValue() == HAS_DATA) {
                // Cached data is shown at once, then a second task with the cache flag cleared
                // fetches fresh data, which replaces it through setStatusData.
                setStatusData(listStatuses);
                if (isLoadFromCache) {
                    isLoadFromCache = false;
                    new AsyncTaskRefresh().execute(); // 再次更新数据
                } else {
                    contentListView.onRefreshComplete();
                    placeTextView.setVisibility(View.GONE);
                    placeImage.setVisibility(View.GONE);
                    if (myonRefreshCompleteListener != null)
                        myonRefreshCompleteListener.onRefreshComplete();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // Also closes any load-more footer, since a refresh replaces the whole list.
            contentListView.onLoadMoreComplete();
            if (notAllowLoad) {
                contentListView.onRefreshComplete();
                placeImage.setVisibility(View.GONE);
                if (myonRefreshCompleteListener != null)
                    myonRefreshCompleteListener.onRefreshComplete();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            placeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the next page. A failure or an empty page takes page back down, so when page 3 comes
     * back empty the next attempt asks for page 3 again.
     */
    protected class AsyncTaskLoadMore extends AsyncTask<Integer, Integer, String> {

        protected List<Statuses> listStatuses = new ArrayList<Statuses>();
        protected boolean noNet = false;

        @Override
        protected String doInBackground(Integer... params) {
            page++; // 下一页
            JSON response = invokeMethod();
            if (response == null) // 无网络错误
            {
                page--;
                noNet = true;
                return null;
            }

            statusesJson = getStatusesJson(response);
            if (statusesJson.size() == 0) {
                page--;
                // noDate is set on the worker thread and read in onProgressUpdate; together with
                // an empty adapter it shows the empty text.
                contentListView.noDate = true;
            } else {
                contentListView.noDate = false;
            }
            List<Statuses> listS = new ArrayList<Statuses>();
            for (int i = 0; i < statusesJson.size(); i++) {
                listS.add(new Statuses(statusesJson.get(i)));
            }
            listStatuses = editStatusesList(listS);
            publishProgress(HAS_DATA);
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            contentListView.setEnabled(true);
            placeImage.setVisibility(View.GONE);
            placeTextView.setVisibility(View.GONE);
            if (contentListView.noDate && listViewAdapter.getData().size() == 0) { // 底部加载到最后一个还是没有数据
                placeTextView.setVisibility(View.VISIBLE);
            }
            contentListView.onLoadMoreComplete();
            setMoreStatusData(listStatuses);
        }

        @Override
        protected void onPostExecute(String result) {
            contentListView.onLoadMoreComplete();
            // With no network, CustomListView's reload control is shown so the user can retry.
            if (noNet)
                contentListView.setReLoadMoreVisible();
        }

    }

    protected boolean getShowTopicName() {
        return false;
    }

    protected void addFooterView() {
    }

    protected void addHeaderView() {
    }

    /**
     * Fewer than 20 rows means the first page was short, so load-more is turned off.
     */
    protected void setCanLoadMoreData() {
        if (listViewAdapter.getCount() < 20) {
            contentListView.setCanLoadMore(false);
        } else {
            contentListView.setCanLoadMore(true);
        }

    }

    /**
     * Replaces the list, while setMoreStatusData appends to it; both notify the adapter.
     */
    protected void setStatusData(List<Statuses> list) {
        listViewAdapter.statuseslist.clear();
        listViewAdapter.statuseslist.addAll(list);
        listViewAdapter.notifyDataSetChanged();
        setCanLoadMoreData();
    }

    protected void setMoreStatusData(List<Statuses> list) {
        listViewAdapter.statuseslist.addAll(list);
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * Hook run on the worker thread before the list is published; by default the list passes
     * through.
     */
    protected List<Statuses> editStatusesList(List<Statuses> list) {
        return list;
    }

    protected AsyncTaskRefresh getAsyncTaskRefresh() {
        return new AsyncTaskRefresh();
    }

    protected AsyncTaskLoadMore getAsyncTaskLoadMore() {
        return new AsyncTaskLoadMore();
    }

    /**
     * If the request throws, it is retried once without the cache, using the shared page and
     * category.
     */
    protected JSON invokeMethod() {

        JSON response = null;
        try {
            response = MiniOAAPI.Statuses_BlogList(category, "", page, pageCount, 0, context, isLoadFromCache);
        } catch (Exception e) {
            response = MiniOAAPI.Statuses_BlogList(category, "", page, pageCount, 0, context, false);
        }
        return response;
    }

    public List<Statuses> getStatusesList() {
        return listViewAdapter.getData();
    }

    /**
     * Adds one reply locally and redraws, without a request.
     */
    public void replyAdd(int position) {
        listViewAdapter.statuseslist.get(position).replycount++;
        listViewAdapter.notifyDataSetChanged();
    }

    public void setOnStartActivityForResultInterface(OnStartActivityForResultInterface OnStartActivityForResultInterface) {
        mOnStartActivityForResultInterface = OnStartActivityForResultInterface;
    }

    /**
     * Goes through the interface when one is set; otherwise the context must be an Activity to
     * receive the result.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        if (this.mOnStartActivityForResultInterface == null) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else
            this.mOnStartActivityForResultInterface.startActivityForResult(intent, requestCode);
    }

    public OnStartActivityForResultInterface mOnStartActivityForResultInterface;

    public String getSearchKey() {
        return "";
    }

    public void setEmptyContentTipText(String text) {
        this.placeTextView.setText(text);
    }

    public static interface OnRefreshAndLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    public String getBusNotifyLoadMoreActionKey() {
        return "";
    }

    private OnRefreshAndLoadMoreListener mRefreshAndLoadMoreListener;

    public void setOnRefreshAndLoadMoreListener(OnRefreshAndLoadMoreListener listener) {
        mRefreshAndLoadMoreListener = listener;
    }

    /**
     * ListView positions include header views, so with one header, tapping the first item gives 0
     * and tapping the header gives -1, which showWeiboDetail ignores.
     */
    protected void onClickItem(AdapterView<?> parent, View view, int position, long id) {
        int pos = position - contentListView.getHeaderViewsCount();
        showWeiboDetail(pos);
    }

    /**
     * Consumes every long press without an action; subclasses override it.
     */
    protected boolean onLongClickItem(final AdapterView<?> parent, View view, int position, long id) {
        return true;
    }

    private float mPreY = 0;
    private float mChangeY = 0;
    private float mChangeYHeight = 10;

    private void setListViewOnTouch() {

        contentListView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                float curY = event.getY();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mPreY = curY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mChangeY = curY - mPreY;
                        if (mChangeY < mChangeYHeight * -1) {
                            mListViewSlidingDirectionListener.onListViewSlidingUp();
                        }
                        else if (mChangeY > mChangeYHeight) {
                            mListViewSlidingDirectionListener.onListViewSlidingDown();
                        }

                        mPreY = curY;
                        break;
                }
                return false;
            }
        });
    }

    private CustomListView.OnListViewSlidingDirectionListener mListViewSlidingDirectionListener;

    /**
     * Stored here and also passed on to CustomListView.
     */
    public void setOnListViewSlidingDirectionListener(CustomListView.OnListViewSlidingDirectionListener listener) {

        mListViewSlidingDirectionListener = listener;
        contentListView.setOnListViewSlidingDirectionListener(listener);
    }

    protected void throwOutStatusFirstVisibleItem(int topPos) {
        if(myOnthrowOutFirstVisibleItem!=null) {
        	myOnthrowOutFirstVisibleItem.throwOutFirstVisibleItem(contentListView,topPos);
        }
    }


    /**
     * Forwards each scroll event both to the local handlers and to the outer listener set by
     * setScrollChangeListener.
     */
    private CustomListView.ThrowOutScroll myThrowOutScroll = new CustomListView.ThrowOutScroll() {
        @Override
        public void throwOutFirstVisibleItem(int top) {
            throwOutStatusFirstVisibleItem(top);
            if (mOuterThrowOutScroll != null) {
                mOuterThrowOutScroll.throwOutFirstVisibleItem(top);
            }
        }

        @Override
        public void onScrollStateChanged(int scrollState) {
            // The old state is checked before it is overwritten. Leaving state 2 rebinds the rows,
            // and that rebind runs on a later layout pass after the new state is stored, so
            // loadImage replaces the placeholders with real images.
            if (listScrollState == 2) {
                listViewAdapter.notifyDataSetChanged();
            }
            listScrollState = scrollState;
            if (mOuterThrowOutScroll != null) {
                mOuterThrowOutScroll.onScrollStateChanged(scrollState);
            }
        }
    };
    private CustomListView.ThrowOutScroll mOuterThrowOutScroll;

    public void setScrollChangeListener(CustomListView.ThrowOutScroll listener) {
        mOuterThrowOutScroll = listener;
    }

    protected int listScrollState = 0;
    /**
     * Lets loadImage defer loading during fast scrolling.
     */
    protected boolean openScrollSpeedUp = true;
    /**
     * When set, items whose isbest is 2 are shown shortened, without avatar, comments, links,
     * images or reply count.
     */
    protected boolean handleWeak = false;
    protected boolean isShowStarView = false;
    protected boolean handleVipUser = true;
    protected boolean handleSpecail = true;

    public boolean getChangeData() {
        return mChangeData;
    }

    public int getCurrentPage() {
        return page;
    }

    protected boolean mActivityVisible = false;

    public void onResume() {

        mActivityVisible = true;

    }

    public void onPause() {

        mActivityVisible = false;
    }

    public void onStop() {

    }

    public void onDestroy() {
    }

    protected int mScrollCommentSid = -1;

    /**
     * Set by AsyncTaskEdit and by the reload result codes; read through getChangeData.
     */
    public boolean mChangeData = false;
    private JSON replayCountJson;
    private List<JSON> commentStr;
    private HashMap<Integer, Integer> bestsHashMap;
    protected List<Integer> delList;
    protected List<Integer> editList;
    private List<Integer> topList;
    private List<Integer> deltopList;
    private List<Integer> bottomList;
    private List<Integer> levelList;
    private List<Integer> relationList;
    private HashMap<Integer, Integer> mergeHashMap;
    private HashMap<Integer, Integer> redFileHashMap;

    /**
     * Empty hook called after AsyncTaskEdit finishes.
     */
    protected void onEditStatusFinish() {

    }

    // 点击头像弹出成员菜单
    class avatarOnClickListener implements OnClickListener {
        private int pos;

        /**
         * Keeps the position; the member is read from the list at click time.
         */
        public avatarOnClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View view) {
            MemberMenuPop.showPop(context, getStatusesList().get(pos).member);
        }
    }

    /**
     * Joins the original image list with commas, so a, b and c become "a,b,c". It passes that
     * string, the tapped original, and the sid (0 for items not in category 4) to the image
     * viewer.
     */
    class OnClickListenerImp implements OnClickListener {
        @Override
        public void onClick(View v) {
            List<String> picList = (List<String>) v.getTag(R.id.tag_1);
            String select = (String) v.getContentDescription();

            String allPath = "";
            for (int i = 0; i < picList.size(); i++) {
                if (i != picList.size() - 1)
                    allPath += picList.get(i) + ",";
                else allPath += picList.get(i);
            }

            Intent intent = new Intent(context, ImageActivity.class);
            intent.putExtra("select", select);
            intent.putExtra("pic", allPath);
            int sid = (Integer) v.getTag(R.id.tag_4);
            intent.putExtra("sid", sid);

            context.startActivity(intent);

        }
    }
}
