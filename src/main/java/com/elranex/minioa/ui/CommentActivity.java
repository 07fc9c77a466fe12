/*
 * Shows one comment status as a list header with its replies below, and lets the user add, edit or
 * delete replies. loadComment fetches the replies in a background task, strips [gray] markup, and
 * stores them in mComments, which is also handed to the adapter. saveComment and delBBs send their
 * requests, then update mComments at the same positions the adapter uses. Tapping a reply opens a
 * menu whose entries depend on who wrote it and on the user's role. isChange records posts and
 * deletions so finish can report RESULT_OK.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.adapter.ListViewWeiboDailyDetailAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.mvc.view.weiboview.WeiboContentView;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.MultifunDialog;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 *  评论动态详情
 *
 * */
public class CommentActivity extends BaseActivity2 {
    // 评论
    private View mHeaderView, mLoading;
    private ListView mListView;
    private Statuses mParent;
    private Statuses mComment;
    private ListViewWeiboDailyDetailAdapter mAdapter;

    // content
    private WeiboContentView mWeiboContentView;

    // 过滤[gray]标签
    private String regex = "\\[gray\\](.*)\\[/gray\\]";

    // 修改了评论就传回结果
    private boolean isChange = false;

    /**
     * This is the same list the adapter shows, and it is null until the first load finishes. Edit
     * and delete address it by adapter position, so its order must match the adapter's.
     */
    private List<JSON> mComments = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        iniView();

        addGestureExit();
    }

    private void iniView() {
        // Both statuses arrive as serializable extras. mComment supplies the header and the pid
        // and sid for requests. mParent only supplies the author whose delete rights are checked.
        mComment = (Statuses) getIntent().getSerializableExtra("comment");
        mParent = (Statuses) getIntent().getSerializableExtra("parent");

        setTitleText("作业留言");

        mLoading = findView(R.id.pb_loading);
        mListView = (ListView) findView(R.id.listview);

        // 评论
        findView(R.id.writecomment).setOnClickListener(arg0 -> {
            MultifunDialog dialog = MultifunDialog.getInstance(mContext);
            // An empty input closes the dialog without sending anything. A position of -1 marks a
            // new reply rather than an edit.
            dialog.setOnComfirmInputListener((MultifunDialog dialog1, String content, String mLat_Lng) -> {
                dialog1.dismiss();

                if (StringUtils.IsNullOrEmpty(content)) {
                    return;
                }
                saveComment(content, -1);
            });
            dialog.showTextDialog("作业留言", "", "@" + mComment.member.truename);
        });

        mAdapter = new ListViewWeiboDailyDetailAdapter(this);

        // 加入头部view
        mWeiboContentView = new WeiboContentView(this);
        mHeaderView = View.inflate(this, R.layout.weibo_daily_detail_content, null);
        LinearLayout layout = (LinearLayout) FuncUtil.findView(mHeaderView, R.id.container);
        layout.addView(mWeiboContentView.getView());
        // Adding the header shifts list positions by the header count, and the item click handler
        // subtracts that count.
        mListView.addHeaderView(mHeaderView);

        mWeiboContentView.setDataSrouce(mComment);
        mAdapter.setParentStatus(mComment);
        mAdapter.setTid(getIntent().getIntExtra("tid", 0));

        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long l) -> {
            // Example: with one header, tapping the first reply gives position 1 and pos 0.
            // Tapping the header gives pos -1, which is ignored.
            int pos = position - mListView.getHeaderViewsCount();
            if (pos < 0) {
                return;
            }
            showItemPopMenu(pos);
        });

        loadComment();
    }

    private void loadComment() {
        new OAHttpTask() {
            List<JSON> list;

            @Override
            public OAHttpTaskParam run() {
                int mid = getUsersInfoUtil().getMember().mid;
                int pid = mComment.pid;
                int sid = mComment.sid;
                JSON mJson = MiniOAAPI.GetStatusComments(mid, pid, 0, sid);
                OAHttpTaskParam param = OAHttpTaskParam.get(mJson);
                // On error the list field stays null and no markup is filtered.
                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    return param;
                }
                list = mJson.getList("comments");

                // The regex is greedy and removes everything from the first [gray] to the last
                // [/gray] on a line. So "a[gray]b[/gray]c[gray]d[/gray]" becomes "a".
                Pattern p = Pattern.compile(regex);
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        JSON item = list.get(i);
                        String content = item.getString("content");
                        Matcher m = p.matcher(content);
                        String result = m.replaceAll("");
                        item.setValue("content", result);
                    }
                }
                return param;
            }

            @Override
            protected void onPreExecute() {
                mLoading.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {
                mComments = list;
                mAdapter.setDataSrouce(list);

                mLoading.setVisibility(View.GONE);

                setReplayText();

            }
        }.exec();

    }

    private void saveComment(final String content, final int pos) {
        new OAHttpTask() {
            JSON comment;

            @Override
            public OAHttpTaskParam run() {

                int sid = 0;
                // For an edit, the reply's sid is read from the adapter item at pos. A new reply
                // sends sid 0.
                if (pos > -1) {

                    JSON json = mAdapter.getItem(pos);
                    Statuses status = new Statuses(json);
                    sid = status.sid;
                }

                // A pos of -1 selects a new post. Any other value updates the reply at that
                // position.
                String url = pos == -1 ? "statuses/post" : "statuses/update";

                RequestParams params = new RequestParams();
                params.add("category", 0);
                params.add("commentcategory", 0);
                // commentid and pid tie the reply to the status shown in the header.
                params.add("commentid", mComment.sid);
                params.add("pid", mComment.pid);
                params.add("sid", sid);
                params.add("content", content);
                params.add("mid", getUsersInfoUtil().getMember().mid);

                JSON json = MiniOAAPI.startRequest(url, params);
                // The whole response is kept so a new reply can be inserted from what the server
                // returned.
                comment = json;
                return OAHttpTaskParam.get(json);
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(mContext, pos > -1 ? "正在修改..." : "正在留言...");
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam param = (OAHttpTaskParam) result;

                if (param.isSuc()) {
                    JSON json;
                    // An edit only rewrites the local content with the text the user typed,
                    // without filtering. It sets neither isChange nor the count text.
                    if (pos > -1) {
                        json = mComments.get(pos);
                        json.setValue("content", content);
                        UIHelper.ToastMessage(mContext, "修改成功");
                    } else {
                        if (null == mComments) {
                            mComments = new ArrayList<JSON>();
                        }
                        String response_content = comment.getString("content");
                        Pattern p = Pattern.compile(regex);
                        Matcher m = p.matcher(response_content);
                        String result_content = m.replaceAll("");
                        comment.setValue("content", result_content);
                        // New replies go to index 0, so they appear first. Their content is
                        // filtered the same way as loaded replies.
                        mComments.add(0, comment);
                        UIHelper.ToastMessage(mContext, "留言成功");
                        setReplayText();
                        isChange = true;
                    }
                    mAdapter.setDataSrouce(mComments);

                } else {
                    UIHelper.ToastMessage(mContext, param.error);
                }
            }
        }.exec();

    }

    private void showItemPopMenu(int pos) {
        JSON json = mAdapter.getItem(pos);
        if (json == null) {
            return;
        }

        Statuses status = new Statuses(json);
        PopStyleDialog pop = new PopStyleDialog(mContext);
        boolean show = false;
        int role = getUsersInfoUtil().getMember().role;
        // This variable holds the user's uid despite its name. It is compared with the uids of the
        // reply author and the parent status author.
        int mid = getUsersInfoUtil().getMember().uid;
        int replayId = status.getMember().getUid();
        int destMid = mParent.getMember().getUid();
        if (mid == replayId) {
            pop.addItemView("编辑留言", new OnClickDetailEdit(pos));
            show = true;
        }
        // Delete is offered to the reply author, the parent status author, or any role above 2,
        // while edit is offered only to the author. Example: a role-3 user who wrote neither sees
        // only delete.
        if (mid == replayId || mid == destMid || role > 2) {
            pop.addHighlightItemView("删除留言", new OnClickDetailDel(pos));
            show = true;
        }

        // With no allowed action, no menu is shown at all.
        if (!show) {
            return;
        }

        pop.show();

    }

    public void delBBs(final int pos) {
        // The sid is read before the task starts, from the item at pos at that moment.
        final int sid;
        JSON json = mAdapter.getItem(pos);
        Statuses status = new Statuses(json);
        sid = status.getSid();
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                JSON json = MiniOAAPI.Status_Delete(CommentActivity.this, getUsersInfoUtil().getMember().mid, sid);
                return OAHttpTaskParam.get(json);
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(CommentActivity.this, "正在删除...");
            };

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                if (param.isSuc()) {
                    // The reply is removed at the same position used to read the sid, which relies
                    // on mComments and the adapter sharing one order.
                    mComments.remove(pos);
                    mAdapter.setDataSrouce(mComments);
                    setReplayText();
                    UIHelper.ToastMessage(CommentActivity.this, "删除成功");
                    isChange = true;
                } else {
                    UIHelper.ToastMessage(CommentActivity.this, param.error);
                }
            }
        }.exec();
    }

    /**
     * The header shows the adapter's current item count as the number of replies.
     */
    public void setReplayText() {
        ((TextView) mHeaderView.findViewById(R.id.readcount)).setText(mAdapter.getCount() + "条留言");
    }

    @Override
    public void finish() {
        // Callers get RESULT_OK with an empty intent only after a reply was posted or deleted.
        // Otherwise no result is set here.
        if (isChange) {
            Intent intent = new Intent();
            this.setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    class OnClickDetailEdit implements View.OnClickListener {
        /**
         * This is the position captured when the menu was built. It is used to prefill the dialog
         * and as the update target.
         */
        int pos = 0;

        public OnClickDetailEdit(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            JSON json = mAdapter.getItem(pos);
            Statuses status = new Statuses(json);
            MultifunDialog dialog = MultifunDialog.getInstance(mContext);
            dialog.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {
                @Override
                public void OnComfirm(MultifunDialog dialog, String content, String mLat_Lng) {
                    dialog.dismiss();

                    if (StringUtils.IsNullOrEmpty(content)) {
                        return;
                    }
                    saveComment(content, pos);
                }
            });
            // The dialog is prefilled with the reply's current content.
            dialog.showTextDialog("作业留言", status.content, "@" + mComment.member.truename);
        }
    }

    class OnClickDetailDel implements View.OnClickListener {
        int pos = 0;

        public OnClickDetailDel(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // This adds a second confirmation step, so deletion starts only from this dialog's
            // item.
            PopStyleDialog pop = new PopStyleDialog(CommentActivity.this);
            pop.addItemView("删除", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    delBBs(pos);
                }
            });
            pop.setTipTitle("确定删除该留言？");
            pop.show();

        }
    }
}
