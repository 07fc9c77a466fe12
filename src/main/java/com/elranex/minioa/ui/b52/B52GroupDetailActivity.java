/*
 * Shows one post as a list header above a paged list of its replies, and lets the user edit or
 * delete the post, reply to it, and edit, delete or answer single replies. iniData reads the
 * intent extras. setData then either draws the post it was given or fetches it by id in
 * getDetailByID; both paths end in loadData. LoadDataTask fetches page mPage of replies for that
 * post's id, and onSuc either replaces mDataSrouce or appends to it; MyAdapter draws that list and
 * keeps the header's reply count in step. Edits and new replies come back from
 * B52GroupPostActivity through onActivityResult and set isChange, which finish turns into a
 * list-change event unless the post itself was deleted.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.ThumbImgAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52GroupData;
import com.elranex.minioa.entity.B52.B52GroupItem;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.DetailImageViewHelper;
import com.elranex.minioa.widget.LinkView;
import com.elranex.minioa.widget.NoScrollGridView;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class B52GroupDetailActivity extends BaseActivity2{
    /**
     * One-based index of the reply page to fetch. Load-more raises it before the request, a reload
     * sets it back to 1, and onFail lowers it again so the same page is asked for next time.
     */
    private int mPage=1;
    private View mHeaderView;
    private View mFooterView;
    private MyAdapter mMyAdapter;
    /**
     * Post drawn in the header. It stays null until the intent or getDetailByID supplies it, and
     * LoadDataTask, the footer buttons and finish read its id, so the list is only loaded once it
     * is set.
     */
    private B52GroupItem mDataDetail;

    private CircleImageView avatarImageView;
    private TextView creatorNameTV;
    private TextView createDateTV;
    private LinkView weiboTextView;
    private GridLayout imagesGridView;
    private DetailImageViewHelper mDeatilImageView;

    private View cutLineView;
    private LinearLayout countLayout;
    private TextView replyCountTV;

    private ProgressBar mLoadingView;
    private CustomListView mListView;
    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;
    private View mEditBtn, mDelBtn, mCommentBtn;
    /**
     * Request codes that tell onActivityResult which result arrived; all three start
     * B52GroupPostActivity.
     */
    private int Code_Edit_Detail = 1;
    private int Code_Edit_Comment = 2;
    private int Code_Post_Comment = 3;
    /**
     * isChange records that the header or a reply changed. isDel records that the header post
     * itself was deleted, and it stops finish from also posting a change event.
     */
    private boolean isChange = false;
    private boolean isDel = false;
    /**
     * Backs MyAdapter, so list indexes here equal adapter positions. A first-page load replaces it
     * and later pages append to it.
     */
    private List<B52GroupItem> mDataSrouce = new ArrayList<>();
    private boolean showUserPop = false;//进入用户信息
    /**
     * Team id from the intent, stamped onto each reply as it is bound in getView.
     */
    private int mTid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b52_group_detail);
        iniData();
        iniView();
        setData();
        // Registered after setData so the first event sees the views and adapter already built.
        // mDataDetail may still be null while the fetch by id is pending, so the handler checks it.
        EventBus.getDefault().register(this);
    }


    /**
     * The message is delivered on the thread that posts it, so the adapter refresh below runs on
     * that thread. The priority of 110 puts this subscriber ahead of lower-priority subscribers to
     * the same event.
     */
    @Subscribe(priority = 110, threadMode = ThreadMode.POSTING)
    public void onMainBusMessageEvent(BusMessage event){
        if (event.action.equals("B52GroupListLayout_attention_change")){
            // The message carries only a user id, so each state is flipped rather than set. The
            // header post is flipped only when it is loaded and its author is that user.
            int userId = (int) event.data;
            if (mDataDetail != null && mDataDetail.userid == userId){
                mDataDetail.attentioned = mDataDetail.attentioned==0?1:0;
            }

            for (B52GroupItem entity : mDataSrouce){
                if (entity.userid == userId){
                    entity.attentioned = entity.attentioned==0?1:0;
                }
            }
            mMyAdapter.notifyDataSetChanged();

        }
    }

    /**
     * The header views are built first because addHeaderView needs mHeaderView, and
     * MyAdapter.notifyDataSetChanged writes to the header's count views.
     */
    private void iniView() {
        setTitleText("一书一改变");
        mOptions = UIHelper.getUserLogoOption();
        mImageLoader = UIHelper.getImageLoader(this);
        iniHeaderViews();

        mListView = findViewById(R.id.mListView);
        mLoadingView = findViewById(R.id.mLoadingView);
        mListView.addHeaderView(mHeaderView);
        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);

        mFooterView = findView(R.id.layout_footer);
        mEditBtn = findView(R.id.weibo_daily_detail_edit_layout);
        mDelBtn = findView(R.id.weibo_daily_detail_del_layout);
        mCommentBtn = findView(R.id.weibo_daily_detail_coment_layout);

        mEditBtn.setOnClickListener(new EditClick());
        mDelBtn.setOnClickListener(new DelClick());
        mCommentBtn.setOnClickListener(new CommentClick());

        // Load-more moves to the next page before the task runs; a failed fetch moves it back in
        // onFail.
        mListView.setOnLoadListener(() -> {
            mPage++;
            new LoadDataTask().exec();
        });


        mListView.setOnItemClickListener((arg0, arg1, position, arg3) -> {
            // ListView positions count header rows. With one header, a tap at position 1 maps to
            // reply 0, and a tap on the header gives -1 and is ignored.
            int newPosition = position - mListView.getHeaderViewsCount();
            if (newPosition < 0) {
                return;
            }
            // In the B52 app a user without a valid team gets no reply menu; updateDetailView
            // hides the footer under the same condition.
            if (FuncUtil.isB52APP() && !FuncUtil.isVaildTeam()){
                return;
            }
            showItemPop(newPosition);
        });
    }

    /**
     * The menu depends on who wrote the tapped reply: the author may edit or delete it, anyone
     * else may only answer it.
     */
    private void showItemPop(final int position) {
        B52GroupItem item = mMyAdapter.getItem(position);

        PopStyleDialog popStyleDialog = new PopStyleDialog(this);
        if (item.userid == getUsersInfoUtil().getUserInfo().uid) {
            popStyleDialog.addItemView("编辑", view -> {
                Intent intent = new Intent(B52GroupDetailActivity.this, B52GroupPostActivity.class);
                PostTransmitModel model = new PostTransmitModel();
                model.titleTypeName = "编辑留言";
                model.contentHintText = "留言正文...";
                model.isEdit = true;
                model.content = mMyAdapter.getItem(position).content;
                model.setPicList(mMyAdapter.getItem(position).getImages());
                intent.putExtra("PostTransmitModel", model);//传递对象
                // The reply itself travels as "item". The edited copy that comes back is found
                // again in onActivityResult by indexOf, so it has to compare equal to the entry in
                // the list.
                intent.putExtra("item", mMyAdapter.getItem(position));
                startActivityForResult(intent, Code_Edit_Comment);
            });
            // Deleting asks for a second confirmation. The position passed on is a reply index of
            // 0 or more, so delData removes that entry from the list instead of closing the
            // screen.
            popStyleDialog.addItemView("删除", view -> {
                PopStyleDialog popStyleDialog1 = new PopStyleDialog(this);
                popStyleDialog1.addItemView("删除", view1 -> {
                    delData(position);
                });
                popStyleDialog1.setTipTitle("确定删除？");
                popStyleDialog1.show();
            });
        }
        else {
            popStyleDialog.addItemView("留言", view -> {
                Intent intent = new Intent(B52GroupDetailActivity.this, B52GroupPostActivity.class);
                PostTransmitModel model = new PostTransmitModel();
                model.titleTypeName = "留言";
                model.contentHintText = "留言内容...";
                model.isReply = true;
                model.imageMaxCount = 5;
                // An answer to a reply carries both the post id and the reply id. Its result comes
                // back under Code_Post_Comment, so it is added at the top like any new reply.
                model.parentId = mDataDetail.id;
                model.commentId = mMyAdapter.getItem(position).id;
                model.content = mMyAdapter.getItem(position).content;
                model.setPicList(mMyAdapter.getItem(position).getImages());
                intent.putExtra("PostTransmitModel", model);//传递对象
                intent.putExtra("item", mMyAdapter.getItem(position));
                startActivityForResult(intent, Code_Post_Comment);
            });
        }

        popStyleDialog.show();
    }

    private void refeshData() {
        mPage = 1;
        new LoadDataTask().exec();
    }

    /**
     * Unlike a plain reload, this also scrolls back to the top and shows the full-screen spinner,
     * which onPostExecute hides again.
     */
    private void loadData() {
        mListView.setSelection(0);
        mLoadingView.setVisibility(View.VISIBLE);
        mPage = 1;
        new LoadDataTask().exec();
    }

    private void iniHeaderViews() {
        mHeaderView = View.inflate(this, R.layout.view_b52groupdetail_header, null);
        avatarImageView = mHeaderView.findViewById(R.id.avatarImageView);
        creatorNameTV = mHeaderView.findViewById(R.id.creatorNameTV);
        createDateTV = mHeaderView.findViewById(R.id.createDateTV);
        weiboTextView = mHeaderView.findViewById(R.id.weiboTextView);
        imagesGridView = mHeaderView.findViewById(R.id.imagesGridView);
        cutLineView = mHeaderView.findViewById(R.id.cutLineView);
        countLayout = mHeaderView.findViewById(R.id.countLayout);
        replyCountTV = mHeaderView.findViewById(R.id.replyCountTV);

        // The space available for the header images is the screen width less a 70dp margin;
        // DetailImageViewHelper lays the grid out within it.
        int width = FuncUtil.getScreentWidth(this) - DensityUtil.dip2px(this, 70);
        mDeatilImageView = new DetailImageViewHelper(this, imagesGridView, width);

        // Taps are ignored until the post has been loaded.
        avatarImageView.setOnClickListener(v -> {
            //跳转朋友圈
            if (mDataDetail == null)
                return;
            // The intent flag picks between a user popup and opening that user's zone screen;
            // reply avatars in getView follow the same rule.
            if (showUserPop){
                FuncUtil.showB52GroupUserPop(getContext(), mDataDetail);
            } else {
                Intent intent = new Intent(B52GroupDetailActivity.this, B52GroupZoneActivity.class);
                intent.putExtra("uid", mDataDetail.userid);
                intent.putExtra("name", mDataDetail.getName());
                intent.putExtra("ava", mDataDetail.avatar);
                startActivity(intent);
            }
        });
    }

    private void iniData() {
        // The whole post may be passed as a serialized extra. When it is absent, setData falls
        // back to the "sid" extra.
        mDataDetail = (B52GroupItem) getIntent().getSerializableExtra("mB52TaskOrder");

        showUserPop = getIntent().getBooleanExtra("showuserpop", false);
        mTid = getIntent().getIntExtra("tid", 0);
    }

    /**
     * With neither a post extra nor an "sid" above 0, nothing is shown or loaded. The unread reset
     * is independent of both paths.
     */
    private void setData() {
        if (mDataDetail == null){
            int id = getIntent().getIntExtra("sid", 0);
            if (id > 0){
                getDetailByID(id);
            }
        }
        else {
            updateDetailView();
            loadData();
        }

        boolean clearunread =  getIntent().getBooleanExtra("clearunread", false);
        if (clearunread){
            clearUnread();
        }
    }

    /**
     * Sends the reset request without handling its result, so a failure stays unseen by the user.
     */
    private void clearUnread(){
        new OAHttpTaskPool(){
            @Override
            public OAHttpTaskParam run() {
                NetDataBaseEntity entity = MiniOAAPI.startRequest("b52/resetunreadmessage", new RequestParams(), NetDataBaseEntity.class);
                return OAHttpTaskParam.get(entity);
            }
        }.execPool();
    }

    private void getDetailByID(int id){
        new OAHttpTaskPool(){
            // Holds the response between run and onPostExecute, which reads it only after checking
            // that the request succeeded.
            B52GroupItem item;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("id",id);
                item = MiniOAAPI.startRequest("b52/get", params, B52GroupItem.class);
                return OAHttpTaskParam.get(item);
            }

            @Override
            protected void onPreExecute() {
                getTitleBar().getLoading().setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object o) {
                OAHttpTaskParam param = (OAHttpTaskParam) o;

                getTitleBar().getLoading().setVisibility(View.GONE);
                if (param.isSuc()) {
                    // A successful response with user id 0 and no date and no content is treated
                    // as a deleted post. mDataDetail then stays null, so the reply list is never
                    // loaded.
                    if (item.userid == 0 && item.adddate == null && item.content == null){
                        UIHelper.ToastMessage(B52GroupDetailActivity.this, "原帖已被删除");
                        return;
                    }
                    mDataDetail = item;
                    updateDetailView();
                    loadData();
                } else {
                    UIHelper.ToastMessage(B52GroupDetailActivity.this, param.error);
                }
            }
        }.execPool();
    }

    /**
     * An index of -1 means the header post and any other value is a reply position. The item is
     * looked up when run executes, not when delData is called.
     */
    private void delData(final int index) {
        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                B52GroupItem item = index == -1 ? mDataDetail : mMyAdapter.getItem(index);
                RequestParams params = new RequestParams();
                params.add("id", item.id);
                NetDataBaseEntity entity = MiniOAAPI.startRequest("b52/del", params, NetDataBaseEntity.class);
                return OAHttpTaskParam.get(entity);
            }

            @Override
            protected void onPostExecute(Object o) {
                OAHttpTaskParam param = (OAHttpTaskParam) o;
                if (param.isSuc()) {
                    // Deleting a reply only edits the local list. Deleting the post tells the list
                    // screen by its id and closes this screen; isDel is set first so that finish
                    // does not also report a change.
                    if (index > -1) {
                        isChange = true;
                        mDataSrouce.remove(index);
                        mMyAdapter.notifyDataSetChanged();
                        UIHelper.ToastMessage(B52GroupDetailActivity.this, "删除成功");
                    } else {
                        isDel = true;
                        EventBus.getDefault().post(new BusMessage("B52GroupListLayout_del", mDataDetail.id));
                        finish();
                    }
                } else {
                    UIHelper.ToastMessage(B52GroupDetailActivity.this, param.error);
                }
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(B52GroupDetailActivity.this, "正在删除...");
            }
        }.execPool();
    }

    /**
     * Draws the header from mDataDetail and sets which footer buttons show, so it runs again
     * whenever mDataDetail is replaced.
     */
    private void updateDetailView() {
        avatarImageView.setVisibility(View.VISIBLE);
        mImageLoader.displayImage(mDataDetail.avatar, avatarImageView, mOptions);
        creatorNameTV.setText(mDataDetail.truename);

        String date = DateUtil.formatDate2Chinese(mDataDetail.getAddDate());
        createDateTV.setText(date);
        // A formatted date without a '-' is drawn in orange (#FF7426), any other date in grey
        // (#999999).
        if (!date.contains("-")) {
            createDateTV.setTextColor(Color.parseColor("#FF7426"));
        } else {
            createDateTV.setTextColor(Color.parseColor("#999999"));
        }
        UIHelper.addTextSpan(weiboTextView, B52GroupDetailActivity.this, mDataDetail.content, "");

        mDeatilImageView.setData(mDataDetail.getMidImages(),mDataDetail.getOrgImages());
        // Only the author may edit; the author or a B52 super admin may delete.
        boolean isCreator = getUsersInfoUtil().getUserInfo().uid==mDataDetail.userid;
        boolean isSuperAdmin = FuncUtil.isB52SuperAdmin();
        boolean canDel = isCreator || isSuperAdmin;
        mEditBtn.setVisibility(isCreator? View.VISIBLE:View.GONE);
        mDelBtn.setVisibility(canDel?View.VISIBLE:View.GONE);
        mFooterView.setVisibility( FuncUtil.isB52APP() && !FuncUtil.isVaildTeam()?View.GONE: View.VISIBLE);
    }

    @Override
    public void finish() {
        // The list screen gets the post id so it can refresh that entry. isChange is only set once
        // a post is loaded, so mDataDetail is set at this point.
        if (isChange && !isDel) {
            EventBus.getDefault().post(new BusMessage("B52GroupListLayout_change", mDataDetail.id));
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed post screens leave everything unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if(requestCode == Code_Edit_Detail){
            // The edited post replaces the header object as a whole.
            mDataDetail = (B52GroupItem) data.getSerializableExtra("item");
            updateDetailView();
            isChange = true;
        }
        else if(requestCode == Code_Post_Comment){
            B52GroupItem item = (B52GroupItem) data.getSerializableExtra("item");
            if (item == null)
                return;
            if(mDataSrouce == null){
                mDataSrouce = new ArrayList<>();
            }
            // New replies go in at index 0, at the top, with no reload from the server.
            mDataSrouce.add(0, item);
            mMyAdapter.notifyDataSetChanged();
            isChange = true;
        }
        else if(requestCode == Code_Edit_Comment){
            B52GroupItem item = (B52GroupItem) data.getSerializableExtra("item");
            if (item == null)
                return;
            // indexOf relies on B52GroupItem equality. If the reply is no longer in the list, for
            // example after a reload, the edit is dropped.
            int index = mDataSrouce.indexOf(item);
            if (index == -1){
                return;
            }
            mDataSrouce.set(index, item);
            mMyAdapter.notifyDataSetChanged();
            isChange = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate, so a closed screen gets no further events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    class MyAdapter extends BaseAdapter {

        /**
         * Keeps the header summary in step with the list: with 3 loaded replies it reads "留言3条",
         * and with none the divider and count row are hidden. The count covers only the replies
         * loaded so far.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            int size = getCount();
            if (size == 0){
                cutLineView.setVisibility(View.GONE);
                countLayout.setVisibility(View.GONE);
            } else {
                cutLineView.setVisibility(View.VISIBLE);
                countLayout.setVisibility(View.VISIBLE);
                replyCountTV.setText("留言" + size + "条");
            }
        }

        @Override
        public int getCount() {
            return mDataSrouce == null ? 0 : mDataSrouce.size();
        }

        @Override
        public B52GroupItem getItem(int i) {
            return mDataSrouce.get(i);
        }

        @Override
        public long getItemId(int i) {

            // Each reply's id is just its position.
            return i;
        }

        /**
         * Holder stored as the row's tag so recycled rows skip the view lookups.
         */
        class ListItemView {
            public ImageView vip;
            public CircleImageView face;
            public TextView name;
            public TextView date;
            public LinkView content;
            public ThumbImgAdapter commentThumbImgAdapter;
            public NoScrollGridView noScrollGridView;

            public ListItemView(View view) {
                face = view.findViewById(R.id.weibo_daily_listitem_userface);
                name = view.findViewById(R.id.weibo_daily_listitem_username);
                date = view.findViewById(R.id.weibo_daily_listitem_date);
                content = view.findViewById(R.id.weibo_daily_listitem_content);
                noScrollGridView = view.findViewById(R.id.weibo_daily_comment_gridview);
                // Each holder makes its thumbnail adapter once, and that adapter is reused
                // whenever the row is recycled.
                commentThumbImgAdapter = new ThumbImgAdapter(mContext);
                noScrollGridView.setAdapter(commentThumbImgAdapter);
                view.setTag(this);
            }
        }

        @Override
        public View getView(int arg0, View convertView, ViewGroup arg2) {
            ListItemView itemView = null;
            if (convertView == null) {
                convertView = View.inflate(B52GroupDetailActivity.this, R.layout.weibo_daily_detail_listitem, null);
                itemView = new ListItemView(convertView);
            }
            else {
                itemView = (ListItemView) convertView.getTag();
            }
            final B52GroupItem item = getItem(arg0);
            // Binding writes the screen's team id into the reply object itself.
            item.tid=mTid;
            mImageLoader.displayImage(item.avatar, itemView.face, mOptions);
            // The listener is set again on every bind so it points at the current reply, not at
            // the reply the recycled row showed before.
            itemView.face.setOnClickListener(v -> {
                if (showUserPop){
                    FuncUtil.showB52GroupUserPop(getContext(), item);
                } else {
                    //跳转朋友圈
                    Intent intent = new Intent(B52GroupDetailActivity.this, B52GroupZoneActivity.class);
                    intent.putExtra("uid", item.userid);
                    intent.putExtra("name", item.getName());
                    intent.putExtra("ava", item.avatar);
                    startActivity(intent);
                }
            });
            itemView.name.setText(item.truename);
            itemView.date.setText(DateUtil.formatDate2Chinese(item.adddate));
            UIHelper.addTextSpan(itemView.content, B52GroupDetailActivity.this, item.content, "");
            List<String> list = item.getMidImages();
            itemView.commentThumbImgAdapter.setList(list);
            itemView.commentThumbImgAdapter.notifyDataSetChanged();

            // The grid shows medium images, but a tap opens the original image at the same index,
            // so the two lists are expected to line up. The viewer gets the chosen URL plus all
            // originals joined with commas.
            itemView.noScrollGridView.setOnItemClickListener((adapterView, view, i, l) -> {
                String url = item.getOrgImages().get(i);
                Intent intent = new Intent(mContext, ImageActivity.class);
                intent.putExtra("select", url);
                intent.putExtra("pic", StringUtils.join(",", item.getOrgImages()));
                startActivity(intent);
            });
            return convertView;
        }
    }

    class EditClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(B52GroupDetailActivity.this, B52GroupPostActivity.class);
            PostTransmitModel model = new PostTransmitModel();
            model.titleTypeName = "编辑一书一改变";
            model.contentHintText = "想说点什么...";
            model.isEdit = true;
            model.content = mDataDetail.content;
            model.setPicList(mDataDetail.getImages());
            intent.putExtra("PostTransmitModel", model);//传递对象
            intent.putExtra("item", mDataDetail);
            startActivityForResult(intent, Code_Edit_Detail);
        }
    }

    class DelClick implements View.OnClickListener {
        /**
         * The footer uses the no-argument constructor, so the index stays -1 and delData deletes
         * the header post.
         */
        int index = -1;

        public DelClick() {
        }

        public DelClick(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            PopStyleDialog popStyleDialog = new PopStyleDialog(B52GroupDetailActivity.this);
            popStyleDialog.addItemView("删除",view -> {
                delData(index);
            });
            popStyleDialog.setTipTitle("确定删除？");
            popStyleDialog.show();
        }
    }

    class CommentClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(B52GroupDetailActivity.this, B52GroupPostActivity.class);
            PostTransmitModel model = new PostTransmitModel();
            model.titleTypeName = "留言";
            model.contentHintText = "留言内容...";
            model.isReply = true;
            model.imageMaxCount = 5;
            // A reply to the post has no commentId, unlike an answer to a reply in showItemPop.
            // Both come back under Code_Post_Comment.
            model.parentId = mDataDetail.id;
            model.content = mDataDetail.content;
            model.setPicList(mDataDetail.getImages());
            intent.putExtra("PostTransmitModel", model);//传递对象
            intent.putExtra("item", mDataDetail);
            startActivityForResult(intent, Code_Post_Comment);
        }
    }

    private class LoadDataTask extends OAHttpTaskPool {
        protected List<B52GroupItem> dataList = new ArrayList<>();

        public LoadDataTask() {
        }

        @Override
        public OAHttpTaskParam run() {
            // The request uses the team from the current user's info, not mTid from the intent.
            int tid = UIHelper.getUsersInfoUtil().getTeam().tid;
            RequestParams params = new RequestParams();
            params.add("pid", mDataDetail.id);
            params.add("pageindex", mPage);
            params.add("tid", tid);
            B52GroupData data = MiniOAAPI.startRequest("b52/getbbs", params, B52GroupData.class);
            // A null response, a failed response and a missing list each give an error result.
            // Only on success does dataList take the server page.
            if (data == null) {
                return OAHttpTaskParam.CreateErrorParam("网络错误");
            }
            if (!data.isSuc())
                return OAHttpTaskParam.CreateErrorParam(data.error);

            if (data.list == null) {
                return OAHttpTaskParam.CreateErrorParam("网络错误");
            }
            dataList = data.list;
            return OAHttpTaskParam.get();
        }

        @Override
        protected void onPreExecute() {
            // Guards against a page below 1 before the request; on page 1 the pull-to-refresh
            // header shows as refreshing.
            if (mPage <= 0)
                mPage = 1;

            if (mPage == 1) {
                mListView.setHeadStateRefreshing();
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            OAHttpTaskParam param = (OAHttpTaskParam) o;
            mLoadingView.setVisibility(View.GONE);

            // Page 1 ends the refresh state and later pages end the load-more state, matching what
            // onPreExecute and the load listener started.
            if (mPage == 1) {
                mListView.onRefreshComplete();
            }

            if (mPage > 1) {
                mListView.onLoadMoreComplete();
            }

            if (!param.isSuc()) {
                onFail(param);
            } else {
                onSuc();
            }
        }

        protected void onFail(OAHttpTaskParam param) {
            // Rolling back keeps a retry on the same page: if page 3 fails, mPage returns to 2,
            // and the next load-more asks for 3 again.
            if (mPage > 1)
                mPage--;
            UIHelper.ToastMessage(B52GroupDetailActivity.this, param.error);
        }

        protected void onSuc() {
            // Page 1 swaps in the task's own list, dropping any replies added locally. Later pages
            // are appended, and an empty page adds nothing but still refreshes the count.
            if (mPage == 1) {
                mDataSrouce = dataList;
            } else {
                mDataSrouce.addAll(dataList);
            }
            mMyAdapter.notifyDataSetChanged();
        }
    }
}
