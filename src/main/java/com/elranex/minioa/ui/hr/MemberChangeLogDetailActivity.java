/*
 * Shows one member-change log entry handed in by the caller, lists the related log records fetched
 * through MemberChangeLogDetailModel, and lets the user post a comment on the entry. onCreate
 * first builds the views and the model, then fills the model from the "log" and "pos" intent
 * extras and starts the first load. The list adapter keeps no rows of its own and reads counts and
 * rows straight from the model. Posting a comment sends it through the model. On success it builds
 * the comment locally, returns it with the original position to the caller via setResult, and
 * closes.
 */
package com.elranex.minioa.ui.hr;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.MemberChangeLog;
import com.elranex.minioa.entity.MemberChangeLogComment;
import com.elranex.minioa.entity.MemberChangeLogList;
import com.elranex.minioa.mvc.model.MemberChangeLogDetailModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.Date;

public class MemberChangeLogDetailActivity extends BaseActivity2 {

    private MemberChangeLogDetailModel mModel;

    private EditText mEditText;
    private TextView mLogTip;
    private CustomListView mListView;

    private MemberChangeLogoAdapter mAdapter;
    private LayoutInflater mInflater;
    private View mProgressBar;
    private TextView mTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_change_logo_detail);

        // iniView must run first because it creates mModel and mLogTip, and iniData uses both.
        iniView();
        iniData();
    }

    private void iniData() {
        // Callers must supply a MemberChangeLog under "log", because its userid is read a few
        // lines below to set the uid.
        MemberChangeLog log = (MemberChangeLog) getIntent().getSerializableExtra("log");
        mModel.setMemberChangeLogo(log);
        // Defaults to 0; the position is only stored so it can be echoed back in the result
        // intent, letting the caller find the entry it opened.
        mModel.setInParentActivityPos(getIntent().getIntExtra("pos",0));
        mModel.setDid(-1);
        mModel.setStatus(-1);
        mModel.setTid(getUsersInfoUtil().getTeam().tid);
        mModel.setUid(mModel.getMemberChangeLogo().userid);

        // The label text is built by the model from the log that was just set.
        mLogTip.setText(mModel.getLogTipText());

        loadData();
    }

    private void iniView() {
        mModel = new MemberChangeLogDetailModel(this);
        mInflater = LayoutInflater.from(this);
        setTitleText("人员变动");
        setRightText2("发布");
        setRightText2ViewVisiable(View.VISIBLE);
        setOnClickRightText2Listener(OnCommentListener);

        mEditText = (EditText) findView(R.id.edit);
        mLogTip = (TextView) findView(R.id.name);
        mTip = (TextView) findView(R.id.tv_empty);
        mProgressBar = findView(R.id.progressimg);

        mAdapter = new MemberChangeLogoAdapter();

        mListView = (CustomListView) findView(R.id.listview);
        mListView.setAdapter(mAdapter);
    }


    /**
     * Null or empty input shows a toast and sends nothing; any other text, including plain spaces,
     * is posted.
     */
    private OnClickRightText2Listener OnCommentListener = new OnClickRightText2Listener() {
        @Override
        public void onClickRightText2() {
            String comment = mEditText.getText().toString();
            if(StringUtils.IsNullOrEmpty(comment)){
                UIHelper.ToastMessage(MemberChangeLogDetailActivity.this, "亲，还没有输入内容！");
                return;
            }
            addMemberLogComment(comment);
        }
    };

    /**
     * The comment is final because the anonymous listener captures it and reuses it in onSuccess.
     */
    private void addMemberLogComment(final String comment) {
        mModel.addMemberLogComment(comment, new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                UIHelper.ToastMessage(MemberChangeLogDetailActivity.this, "正在保存...");
            }

            @Override
            public void OnError(OAHttpTaskParam param) {
                super.OnError(param);
                UIHelper.ToastMessage(MemberChangeLogDetailActivity.this, param.error);
            }

            @Override
            public void onSuccess(OAHttpTaskParam param) {
                // The new comment is assembled here from the current user's name and uid and
                // today's short date, not reloaded from the server. It is returned under "comment"
                // together with "pos" so the caller can attach it to the right row.
                UIHelper.ToastMessage(MemberChangeLogDetailActivity.this, "保存成功");
                int pos=mModel.getInParentActivityPos();
                MemberChangeLogComment c = new MemberChangeLogComment();
                c.truename =getUsersInfoUtil().getMember().truename;
                c.content = comment;
                c.userid = getUsersInfoUtil().getUserInfo().uid;
                c.adddate = DateUtil.toShortDateString(new Date());

                Intent intent = new Intent();
                intent.putExtra("pos", pos);
                intent.putExtra("comment", c);

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * The page index lives in the model, so every call fetches whatever page the model currently
     * points at.
     */
    private void loadData() {
        mModel.getMemberLog(new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                // Only page 1 shows the full spinner and hides the empty tip; later pages rely on
                // the list's load-more footer instead.
                if (mModel.getPageIndex() == 1) {
                    //第一页的时候要显示圈着的进度条
                    mProgressBar.setVisibility(View.VISIBLE);
                    mTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(OAHttpTaskParam param) {
                mProgressBar.setVisibility(View.GONE);
                mListView.onLoadMoreComplete();

                MemberChangeLogList list = (MemberChangeLogList) param.obj;

                // A non-empty page is appended. An empty page past the first steps the index back
                // by one, for example from 3 to 2, while page 1 is left as is.
                if (list != null && list.list.size() > 0) {
                    mModel.addData(list.list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (mModel.getPageIndex() > 1) {
                        mModel.setPageIndex(mModel.getPageIndex() - 1);
                    }
                }
                // The empty tip is decided after every response from the adapter's count, so it
                // stays hidden once any rows exist.
                mTip.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void OnError(OAHttpTaskParam param) {
                mProgressBar.setVisibility(View.GONE);
                UIHelper.ToastMessage(MemberChangeLogDetailActivity.this, param.error);
                mListView.onLoadMoreComplete();
                // On error the index steps back by one whatever its current value, with no page
                // check as on the success path.
                mModel.setPageIndex(mModel.getPageIndex() - 1);
                mTip.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }


    /**
     * getCount and getView read from the model. getItem always returns null and getItemId always
     * returns 0, so nothing should rely on them.
     */
    private class MemberChangeLogoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mModel.getLogoCount();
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
        public View getView(int position, View view, ViewGroup parent) {

            // A holder is created once per inflated row, stored in the view's tag, and fetched
            // again when the row is recycled, which avoids repeated view lookups.
            LogoHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.item_memberchangelogodetail, parent, false);
                holder = createHolder(view);
                view.setTag(holder);
            } else {
                holder = (LogoHolder) view.getTag();
            }

            MemberChangeLog log = mModel.getLogo(position);
            String operator = log.operator;
            holder.operator.setText(operator);

            // The change description is formatted by the model from the row position rather than
            // taken from a single field of the log.
            String change = mModel.getMemberChangeLogText(position);
            holder.change.setText(change);

            String date = log.eventdate;
            holder.date.setText(date);

            return view;
        }

        private class LogoHolder {
            private TextView date;
            private TextView operator;
            private TextView change;
        }

        /**
         * The lookups are scoped to the row view, so each holder points at its own row's
         * TextViews.
         */
        private LogoHolder createHolder(View view) {
            LogoHolder holder = new LogoHolder();
            holder.operator = (TextView) FuncUtil.findView(view, R.id.operator);
            holder.date =(TextView) FuncUtil.findView(view,R.id.date);
            holder.change =(TextView) FuncUtil.findView(view,R.id.change);
            return holder;
        }
    }
}
