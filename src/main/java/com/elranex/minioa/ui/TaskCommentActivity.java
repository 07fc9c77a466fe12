/*
 * Shows one assignment comment under its parent assignment, lists the replies to that comment
 * below a header view, and lets the user add, edit and delete replies. onCreate runs iniView,
 * which reads both Statuses from the intent, builds the header, attaches the adapter and starts
 * loadComment; updateView then fills the header. Replies live in mComments, which the load, save
 * and delete tasks share: each task changes that list when it completes, hands it back to the
 * adapter and then calls setReplayText to refresh the count. isChange records a successful add or
 * delete so that finish reports RESULT_OK to the caller.
 */
package com.elranex.minioa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.adapter.ListViewWeiboDailyDetailAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.mvc.view.weiboview.WeiboContentView;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.DetailImageViewHelper;
import com.elranex.minioa.widget.Pop.MultifunDialog;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TaskCommentActivity extends BaseActivity2 {

    private View mHeaderView;
    private ListView mListView;
    private View mLoading;
    private ListViewWeiboDailyDetailAdapter mAdapter;

    private TextView content;

    private LinearLayout commentLayout;
    private TextView comment;
    private View weiboDailyDetailCutLine;
    private RelativeLayout replay;
    private TextView replycount;
    private View replayBtn;
    private ImageView replyImg;
    private WeiboContentView mWeiboContentView;
    private GridLayout imagesGridView1;
    private GridLayout imagesGridView2;
    private DetailImageViewHelper mDeatilImageView1;
    private DetailImageViewHelper mDeatilImageView2;
    private Statuses mParent;//作业
    private Statuses mComment;//作业留言
    /**
     * Removes a [gray]...[/gray] block and its text from reply content before display. The .* is
     * greedy and does not cross line breaks, so on a single line "a[gray]x[/gray]b[gray]y[/gray]c"
     * becomes "ac".
     */
    private String regex = "\\[gray\\](.*)\\[/gray\\]";
    private boolean isChange = false;

    /**
     * Null until the first load completes. Positions from mAdapter.getItem are also used as
     * indexes into this list, so both must stay in the same order.
     */
    private List<JSON> mComments = null;    //列表中显示的记录

    /**
     * iniView must run before updateView, because it reads the two Statuses from the intent and
     * assigns the header views that updateView writes into.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_task);
        iniView();
        updateView();
        addGestureExit();
    }

    /**
     * Fills the parent's text and images, then the comment's text and images. The reply count
     * comes first from mComment.replycount, and the cut line and reply row are hidden when it is
     * 0. Once loading finishes, setReplayText replaces this count with the adapter's count.
     */
    private void updateView() {
        if (mParent != null) {
            mDeatilImageView1.setData(mParent.getBmiddle_pics(),
                    mParent.getOriginal_pics());
            String content = mParent.content;
            UIHelper.addTextSpan(this.content, getContext(),
                    content);
        }
        if (mComment != null) {
            UIHelper.addTextSpan(this.comment, getContext(),mComment.content);
            mDeatilImageView2.setData(mComment.getBmiddle_pics(),
                    mComment.getOriginal_pics());

            replycount.setText("留言" + mComment.replycount + "条");
            weiboDailyDetailCutLine
                    .setVisibility(mComment.replycount == 0 ? View.GONE
                            : View.VISIBLE);
            replay.setVisibility(mComment.replycount == 0 ? View.GONE
                    : View.VISIBLE);
            // Only the comment's own author gets the clickable selector background, which matches
            // the check in the commentLayout click handler.
            if (mComment.member.mid == getUsersInfoUtil().getMember().mid)
                commentLayout.setBackgroundResource(R.drawable.listview_item_selector);
        }
    }

    private void assignHeaderViews() {
        content = (TextView) mHeaderView.findViewById(R.id.content);
        commentLayout = (LinearLayout) mHeaderView
                .findViewById(R.id.commentLayout);
        comment = (TextView) mHeaderView.findViewById(R.id.comment);

        weiboDailyDetailCutLine = mHeaderView
                .findViewById(R.id.weibo_daily_detail_cut_line);
        replay = (RelativeLayout) mHeaderView.findViewById(R.id.replay);
        replycount = (TextView) mHeaderView.findViewById(R.id.replycount);
        replyImg = (ImageView) mHeaderView.findViewById(R.id.replyImg);
        replayBtn = mHeaderView.findViewById(R.id.replayBtn);
        imagesGridView1 = (GridLayout) mHeaderView
                .findViewById(R.id.imagesGridView1);
        imagesGridView2 = (GridLayout) mHeaderView
                .findViewById(R.id.imagesGridView2);

        // Parent images span the screen width minus 40dp and comment images the width minus 20dp.
        // On a 1080px-wide screen where 40dp converts to 120px, the widths are 960px and 1020px.
        int pic1Width = FuncUtil.getScreentWidth(this)
                - DensityUtil.dip2px(this, 40);
        int pic2Width = FuncUtil.getScreentWidth(this)
                - DensityUtil.dip2px(this, 20);

        mDeatilImageView1 = new DetailImageViewHelper(this, imagesGridView1,
                pic1Width);
        mDeatilImageView2 = new DetailImageViewHelper(this, imagesGridView2,
                pic2Width);
        replyImg.setOnClickListener((View.OnClickListener) v -> addComment());
        replayBtn.setOnClickListener((View.OnClickListener) v -> addComment());
        // A tap on the comment area opens the edit screen only when the signed-in member wrote the
        // comment; in every other case the tap does nothing.
        commentLayout.setOnClickListener((View.OnClickListener) v -> {  //编辑自己的留言
            if (mComment == null)
                return;
            if (mComment.member.mid != getUsersInfoUtil().getMember().mid)
                return;
            editComment();
        });
    }


    /**
     * Opens PostActivity to edit this comment. The parameters go in as a single-quoted object
     * literal, so backslashes, quotes and line breaks in the content are escaped first.
     */
    private void editComment() {
        Statuses bbs = mComment;
        List<String> pics = null;
        pics = bbs.getThumbnail_pics();

        // category is fixed at 4 and imagecount at 5. The five thumbnail slots are filled in order
        // from pics, and any slot without a picture gets ''. With two pics, thumbnail_pic and
        // thumbnail_pic1 are set and the other three are empty. date is empty when eventdate is
        // null.
        String newParm = "{goActivity:'PostActivityEdit', " + "mid:'"
                + getUsersInfoUtil().getMember().mid + "',tid:'"
                + getUsersInfoUtil().getMember().tid + "', statusid:" + bbs.sid
                + ", date:'"
                + (bbs.eventdate == null ? "" : DateUtil.toShortDateString(bbs.eventdate))
                + "',category:'" + 4 + "', pid: '" + bbs.pid + "',"
                + "content:'"
                + bbs.content.replace("\\", "\\\\").replace("'", "\\\'")
                        .replace("\r", "\\r").replace("\n", "\\n")
                + "',thumbnail_pic:'"
                + (pics.size() >= 1 ? pics.get(0) : "")
                + "',thumbnail_pic1:'"
                + (pics.size() >= 2 ? pics.get(1) : "")
                + "',thumbnail_pic2:'"
                + (pics.size() >= 3 ? pics.get(2) : "")
                + "',thumbnail_pic3:'"
                + (pics.size() >= 4 ? pics.get(3) : "")
                + "',thumbnail_pic4:'"
                + (pics.size() >= 5 ? pics.get(4) : "")
                + "',imagecount: " + 5 + "}";

        Intent postIntent = new Intent(mContext,
                PostActivity.class);
        postIntent
                .putExtra(
                        "parm", newParm);
        // The result comes back through onActivityResult under REQUESTCODE_FOR_REPLY_EDIT.
        postIntent.putExtra("parenttopicid", mParent.topicid);
        ((Activity) mContext).startActivityForResult(
                postIntent,
                Constants.REQUESTCODE_FOR_REPLY_EDIT);
    }

    private void addComment() {
        MultifunDialog multiDialog = MultifunDialog.getInstance(mContext);
        multiDialog.setOnComfirmInputListener((MultifunDialog dialog, String result, String tag) -> {//输入留言框
            dialog.dismiss();

            if (StringUtils.IsNullOrEmpty(result))
                return;

            // A position of -1 tells saveComment to create a reply instead of updating an existing
            // one.
            saveComment(result, -1);
        });
        multiDialog.showTextDialog("作业留言", "", "@" + mComment.member.truename);
    }

    /**
     * 初始化控件
     */
    private void iniView() {
        //标题
        getTitleBar().getTitleView().setTextSize(15);

        // The "comment" extra must be present: the title, the dialogs and loadComment all
        // dereference mComment.
        mComment = (Statuses) getIntent().getSerializableExtra("comment");
        mParent = (Statuses) getIntent().getSerializableExtra("parent");

        // The title reads "teamname-我的作业留言" for the member's own comment; for anyone else's it
        // uses the author's truename.
        setTitleText(getUsersInfoUtil().getTeam().teamname
                + "-"
                + (mComment.member.mid == getUsersInfoUtil().getMember().mid ? "我"
                : mComment.member.truename) + "的作业留言");

        mLoading = findView(R.id.pb_loading);   //进度条
        mListView = (ListView) findView(R.id.listview);//数据回复列表

        // Opens the same input dialog and save path as addComment.
        View writeComment = findView(R.id.writecomment);//写留言
        writeComment.setVisibility(View.VISIBLE);
        writeComment.setOnClickListener(v -> {
            MultifunDialog multiDialog = MultifunDialog.getInstance(mContext);
            multiDialog.setOnComfirmInputListener((dialog, result, tag) -> {
                dialog.dismiss();

                if (StringUtils.IsNullOrEmpty(result))
                    return;

                saveComment(result, -1);
            });
            multiDialog.showTextDialog("作业留言", "", "@" + mComment.member.truename);
        });

        mAdapter = new ListViewWeiboDailyDetailAdapter(this);

        mHeaderView = View.inflate(this, R.layout.view_taskcomment_header, null);
        assignHeaderViews();
        // The header is added before setAdapter, so list positions count it. The item click
        // handler below subtracts it.
        mListView.addHeaderView(mHeaderView);
        mAdapter.setParentStatus(mComment);
        mAdapter.setTid(getIntent().getIntExtra("tid", 0));
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // With one header row, a tap on list position 3 selects reply 2, and a tap on the
            // header gives -1, which is ignored.
            position -= mListView.getHeaderViewsCount();
            if (position < 0) {
                return;
            }

            showItemPopMenu(position);
        });
        loadComment();
    }


    /**
     * Fetches the replies for mComment's pid and sid, removes the gray markup from each reply,
     * then hands the list to mAdapter and mComments and refreshes the count.
     */
    private void loadComment() {
        OAHttpTask task = new OAHttpTask() {
            List<JSON> list;

            @Override
            public OAHttpTaskParam run() {
                JSON json = MiniOAAPI.GetStatusComments(getUsersInfoUtil().getMember().mid,
                        mComment.pid, 0, mComment.sid);
                OAHttpTaskParam param = OAHttpTaskParam.get(json);

                // On an error the list stays null. onPostExecute still runs and passes that null
                // to mComments and the adapter.
                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    return param;
                }

                list = json.getList("comments");
                Pattern p = Pattern.compile(regex);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        JSON jo = list.get(i);
                        Matcher m = p.matcher(jo.getString("content"));
                        jo.setValue("content", m.replaceAll(""));
                    }
                }

                return param;
            }

            @Override
            protected void onPreExecute() {
                mLoading.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object o) {
                // The task's result code is not checked here; whatever ended up in list is shown.
                mComments = list;
                mAdapter.setDataSrouce(list);
                mLoading.setVisibility(View.GONE);

                setReplayText();
            }
        };
        task.exec();
    }

    /**
     * When pos is -1, posts a new reply to "statuses/post" with sid 0. When pos is 0 or more,
     * sends "statuses/update" with the sid of that adapter row. commentid and pid always come from
     * mComment, which ties the reply to this comment.
     */
    private void saveComment(final String text,int pos) {
        OAHttpTask task = new OAHttpTask() {
            JSON comment;
            int sid = 0;
            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(mContext, pos > -1 ? "正在修改..." : "正在留言...");
            }

            @Override
            public OAHttpTaskParam run() {
                if(pos>-1) {
                    JSON json = mAdapter.getItem(pos);
                    Statuses comment = new Statuses(json);
                    sid = comment.sid;
                }
                String url = pos==-1 ? "statuses/post" : "statuses/update";
                RequestParams params = new RequestParams();
                params.add("category", 0);
                params.add("commentcategory", 0);
                params.add("commentid", mComment.sid);
                params.add("pid", mComment.pid);
                params.add("sid", sid);
                params.add("content", text);
                params.add("mid", getUsersInfoUtil().getMember().mid);

                JSON json = MiniOAAPI.startRequest(url, params);
                // The server response is kept so that, for a new reply, onPostExecute can insert
                // it as a row.
                comment = json;
                return OAHttpTaskParam.get(json);
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                if (param.isSuc()) {
                    // An edit only replaces the local content with the submitted text and leaves
                    // isChange unchanged.
                    if(pos>-1){
                        mComments.get(pos).setValue("content",text);   //更新数据记录中的值
                        UIHelper.ToastMessage(mContext, "修改成功");
                    }else {
                        if (mComments == null) {
                            mComments = new ArrayList<JSON>();
                        }

                        // The server's copy of the new reply is put through the same gray-markup
                        // removal as loaded replies, so every row is displayed the same way.
                        String content = comment.getString("content");
                        Pattern p = Pattern.compile(regex);
                        Matcher m = p.matcher((CharSequence) content);
                        content = m.replaceAll("");
                        comment.setValue("content", content);

                        // Inserting at index 0 puts the newest reply at the top, matching the
                        // adapter's positions.
                        mComments.add(0, comment);  //从第一条开始添加
                        UIHelper.ToastMessage(mContext, "留言成功");
                        setReplayText();
                        isChange = true;
                    }
                    mAdapter.setDataSrouce(mComments);
                } else {
                    UIHelper.ToastMessage(mContext, param.error);
                }
            }
        };
        task.exec();
    }

    /**
     * 留言列表弹出框
     *
     * @param position
     */
    private void showItemPopMenu(int position) {
        // Builds a menu for the tapped reply. Edit is offered only to the reply's author. Delete
        // is offered to the author, to the publisher of the parent assignment, or to any member
        // whose role is above 2.
        JSON json = mAdapter.getItem(position);
        if (json == null) {
            return;
        }

        Statuses comment = new Statuses(json);
        PopStyleDialog popupMenu = new PopStyleDialog(mContext);
        int role = getUsersInfoUtil().getMember().role;
        // This local is named mid but holds the member's uid. It is compared only with the uid
        // values below, not with the mid values used elsewhere.
        int mid = getUsersInfoUtil().getMember().uid;
        int commentMid = comment.getMember().getUid();    //留言者
        int parentMid = mParent.getMember().getUid();     //作业发布者

        int count = 0;

        if (mid == commentMid) {    //可编辑自己的留言
            popupMenu.addItemView("编辑留言", new OnClickDetailEdit(
                    position));
            count++;
        }

        if (mid == commentMid || mid == parentMid || role > 2) {//可删除自己的留言、作业中所有留言、管理员权限的留言
            popupMenu.addHighlightItemView("删除留言", new OnClickDetailDel(
                    position));
            count++;
        }

        // With no permitted action, for example another member's reply on someone else's
        // assignment seen by a member with role 2 or lower, no menu is shown.
        if (count == 0) {
            return;
        }

        popupMenu.show();
    }

    /**
     * Holds the tapped reply's position. On click it opens the input dialog prefilled with the
     * reply's current content and saves any non-empty result with saveComment(result, pos).
     */
    class OnClickDetailEdit implements View.OnClickListener {//编辑留言

        int pos = 0;

        public OnClickDetailEdit(int position) {
            pos = position;
        }

        @Override
        public void onClick(View v) {
            JSON json = mAdapter.getItem(pos);
            Statuses comment = new Statuses(json);
            MultifunDialog multiDialog = MultifunDialog.getInstance(mContext);
            multiDialog
                    .setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {

                        @Override
                        public void OnComfirm(MultifunDialog dialog,
                                              String result, String tag) {

                            dialog.dismiss();

                            if (StringUtils
                                    .IsNullOrEmpty(result))
                                return;

                            saveComment(result, pos);
                        }
                    });
            multiDialog.showTextDialog("作业留言", comment.content, "@"
                    + mComment.member.truename);
        }
    }

    /**
     * Shows a confirmation popup, and only its "删除" item runs delBBs for the stored position.
     */
    class OnClickDetailDel implements View.OnClickListener {

        int pos = 0;

        public OnClickDetailDel(int position) {
            pos = position;
        }

        @Override
        public void onClick(View v) {
            PopStyleDialog popupMenu = new PopStyleDialog(
                    TaskCommentActivity.this);
            popupMenu.addItemView("删除", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delBBs(pos);
                }
            });
            popupMenu.setTipTitle("确定删除该留言？");
            popupMenu.show();
        }
    }

    /**
     * Reads the row's sid before the task starts. On success it removes the same index from
     * mComments, refreshes the adapter and count, and marks isChange; on failure it shows the
     * server error.
     */
    public void delBBs(final int pos) {
        final JSON bbs = mAdapter.getItem(pos);
        final int sid = new Statuses(bbs).getSid();
        OAHttpTask task = new OAHttpTask() {

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(TaskCommentActivity.this, "正在删除...");
            }

            @Override
            public OAHttpTaskParam run() {
                JSON json = MiniOAAPI.Status_Delete(TaskCommentActivity.this, getUsersInfoUtil().getMember().mid,
                        sid);
                return OAHttpTaskParam.get(json);
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                if (param.isSuc()) {
                    mComments.remove(pos);
                    mAdapter.setDataSrouce(mComments);
                    setReplayText();
                    UIHelper.ToastMessage(TaskCommentActivity.this, "删除成功");
                    isChange = true;
                } else {
                    UIHelper.ToastMessage(TaskCommentActivity.this, param.error);
                }
            }
        };
        task.exec();
    }

    /**
     * Uses the adapter's count, which does not include the header view on the ListView, and hides
     * the cut line and reply row when that count is 0.
     */
    public void setReplayText() {

        replycount.setText("留言" + mAdapter.getCount() + "条");
        weiboDailyDetailCutLine
                .setVisibility(mAdapter.getCount() == 0 ? View.GONE
                        : View.VISIBLE);
        replay.setVisibility(mAdapter.getCount() == 0 ? View.GONE
                : View.VISIBLE);
    }


    /**
     * RESULT_OK is set only after a successful add or delete. Otherwise the caller receives the
     * default result.
     */
    @Override
    public void finish() {
        if (isChange)
            setResult(RESULT_OK, new Intent());
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == Constants.REQUESTCODE_FOR_REPLY_EDIT) {
        }
    }
}
