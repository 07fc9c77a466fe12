/*
 * Pages through a team's member change log and draws each entry with its avatar, change text,
 * date, operator, note and, optionally, its comments. MemberChangeLogModel holds all state: loaded
 * rows, page index, current filter key and the filter values. The two adapters only read from it.
 * Tapping the title opens a popup of filter keys. The all key applies at once, while the others
 * open a chooser and apply only when it returns a value. Applying a filter clears the rows and
 * reloads, and reaching the list's end advances the page and appends.
 */
package com.elranex.minioa.ui.hr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.BaseRecyclerViewAdapter;
import com.elranex.minioa.adapter.BaseViewHolder;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.MemberChangeLog;
import com.elranex.minioa.entity.MemberChangeLogComment;
import com.elranex.minioa.entity.MemberChangeLogList;
import com.elranex.minioa.entity.MemberLogStatus;
import com.elranex.minioa.mvc.model.FilterMemberModel;
import com.elranex.minioa.mvc.model.MemberChangeLogModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.AtActivity;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.bumen.ChooseBuMenActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.PowerPopMenu.PowerPopMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员变动记录：按时间列出团队成员的入职、调岗和状态调整，可按部门、调整类型或某个人筛选。
 * The optional "sub" extra limits the log to one subsidiary (-1 for all). Tapping an entry opens
 * its detail, where a comment can be added; the comment comes back and is shown under the entry.
 */
public class MemberChangeLogActivity extends BaseActivity2 {

    /**
     * Single source for rows, comments, paging and filters. It is created in iniView, so iniData
     * and loadData must run after that.
     */
    private MemberChangeLogModel mModel;
    private LayoutInflater mInflater;
    private CustomListView mListView;
    private LogAdapter mAdapter;
    /**
     * Empty-state text, shown after a load whenever the adapter holds no rows.
     */
    private TextView mTip;
    /**
     * Spinner shown only while a first page loads.
     */
    private View mProgressBar;

    private ImageLoader imageLoader;
    private DisplayImageOptions optionsAvastar;

    /**
     * Filter popup anchored to the title view; its rows come from SearchAdapter.
     */
    private PowerPopMenu mPowerPopMenu;
    private SearchAdapter mSearchAdapter;
    /**
     * Title arrows: down while the popup is closed, up while it is open.
     */
    private Drawable drawableUp;
    private Drawable drawableDown;

    /**
     * Key chosen in the menu that waits for its chooser screen; it becomes current only when the
     * chooser returns a value.
     */
    private String mPendingKey = MemberChangeLogModel.SEARCH_KEY_ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_change_logo);

        // iniView comes first because it creates mModel, which iniData and loadData both use.
        iniView();
        iniData();
        loadData();
    }

    private void iniData() {
        // Every request is scoped to the current team.
        mModel.setTid(getUsersInfoUtil().getTeam().tid);
        mModel.setSubsidiary(getIntent().getIntExtra("sub", -1));
        // Titles the screen from the model's starting key before any filter is chosen.
        setTitleKey();
    }

    private void iniView() {
        mModel = new MemberChangeLogModel(this);
        mInflater = LayoutInflater.from(this);
        imageLoader = UIHelper.getImageLoader(this);
        optionsAvastar = UIHelper.getUserLogoOption();

        // Toggling comments only redraws the rows and does not reload, since bindComments reads
        // the show flag on every bind.
        setRightText2(mModel.getShowCommentStatusText());
        setRightText2ViewVisiable(View.VISIBLE);
        setOnClickRightText2Listener(() -> {
            mModel.changeShowCommentStatus();
            setRightText2(mModel.getShowCommentStatusText());
            mAdapter.notifyDataSetChanged();
        });

        mTip = (TextView) findView(R.id.tv_empty);
        mProgressBar = findView(R.id.progressimg);

        mListView = (CustomListView) findView(R.id.listview);
        mAdapter = new LogAdapter();
        mListView.setAdapter(mAdapter);
        // Pull-to-refresh is off, so rows are reloaded only by load-more or a filter change.
        mListView.setCanRefresh(false);
        mListView.setOnLoadListener(() -> {
            // The page is advanced before the request; loadData steps it back if that page comes
            // back empty or fails.
            mModel.addPageIndex();
            loadData();
        });
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // List positions include header rows, so they are shifted to model indexes. E.g. with
            // one header, position 3 is row 2, and a tap on the header gives -1 and is ignored.
            int pos = position - mListView.getHeaderViewsCount();
            if (pos < 0) {
                return;
            }
            MemberChangeLog log = mModel.getLogo(pos);
            if (log == null) {
                return;
            }
            Intent intent = new Intent(this, MemberChangeLogDetailActivity.class);
            intent.putExtra("log", log);
            // Sent back with the new comment so it lands under this entry.
            intent.putExtra("pos", pos);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_MEMBER_LOG_DETAIL);
        });

        iniSearchMenu();
    }

    private void iniSearchMenu() {
        drawableUp = getResources().getDrawable(R.drawable.ico_arrow_up_white);
        drawableDown = getResources().getDrawable(R.drawable.ico_arrow_down_white);
        // Starts with the down arrow because the popup is closed.
        setArrow(true);

        mSearchAdapter = new SearchAdapter(this);
        mPowerPopMenu = new PowerPopMenu(this, 0, 1);
        mPowerPopMenu.setAdapter(mSearchAdapter);
        mTitleBarView.getTitleView().setOnClickListener(v -> {
            // The arrow turns up before the popup shows. The dismiss listener turns it back
            // however the popup closes.
            setArrow(false);
            mPowerPopMenu.show(mTitleBarView.getTitleView());
        });
        mPowerPopMenu.setOnItemClickListener((v, position) -> {
            // Dismissing first resets the arrow before the chosen key is handled, which may open
            // another screen.
            mPowerPopMenu.dismiss();
            onSearchKey(mModel.getSearchKey(position));
        });
        mPowerPopMenu.setOnDismissListener(() -> setArrow(true));
    }

    private void setArrow(boolean isDown) {
        getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, isDown ? drawableDown : drawableUp, null);
    }

    private void setTitleKey() {
        // The title changes only if the current key is one of the popup's keys. The all key gives
        // 人员变动记录; any other key shows that row's display text. An unknown key leaves the previous
        // title.
        String key = mModel.getCurrentKey();
        for (int i = 0; i < mModel.getSearhCount(); i++) {
            if (mModel.getSearchKey(i).equals(key)) {
                setTitleText(key.equals(MemberChangeLogModel.SEARCH_KEY_ALL) ? "人员变动记录" : mModel.getShowKey(i));
                return;
            }
        }
    }

    private void onSearchKey(String key) {
        // Stored for every key, but only the chooser branches read it back in onActivityResult;
        // the all branch searches right away.
        mPendingKey = key;
        if (key.equals(MemberChangeLogModel.SEARCH_KEY_ALL)) {
            // "全部成员" drops every filter.
            mModel.setUid(0);
            mModel.setUserName("");
            // Department and status go back to -1 with their 'all' labels, as uid goes to 0, so no
            // earlier filter survives.
            mModel.setDid(-1);
            mModel.setDepName("全部部门");
            mModel.setStatus(-1);
            mModel.setStatusName("全部");
            search(key);
        } else if (key.equals(MemberChangeLogModel.SEARCH_KEY_DEPARTMENT)) {
            // The department, type and person keys each open a chooser. The filter and title
            // change only in onActivityResult, so cancelling a chooser keeps the current filter.
            Intent intent = new Intent(this, ChooseBuMenActivity.class);
            intent.putExtra("getbumen", true);
            intent.putExtra("addall", true);
            intent.putExtra("Did", String.valueOf(mModel.getDid()));
            intent.putExtra("activitytitle", "选择部门");
            intent.putExtra("showshortname", true);
            // The department chooser is scoped to the same subsidiary as the log.
            intent.putExtra("sub", mModel.getSubsidiary());
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_CHOOSE_BUMEN);
        } else if (key.equals(MemberChangeLogModel.SEARCH_KEY_TYPE)) {
            Intent intent = new Intent(this, ChooseMemberLogStatusActivity.class);
            // The current status is passed so the chooser opens with it.
            intent.putExtra("status", mModel.getStatus());
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_CHOOSE_MEMBER_LOG);
        } else if (key.equals(MemberChangeLogModel.SEARCH_KEY_FIND)) {
            Intent intent = new Intent(this, AtActivity.class);
            intent.putExtra("type", FilterMemberModel.TYPE_AT);
            intent.putExtra("tid", getUsersInfoUtil().getTeam().tid);
            intent.putExtra("mid", getUsersInfoUtil().getMember().mid);
            // One member at most, matching the single uid the model filters on.
            intent.putExtra("MaxNum", 1);
            intent.putExtra("title", "找人");
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_CHOOSE_MEMBER);
        }
    }

    private void search(String key) {
        // The key is applied only here, so the popup's checked row and the title follow the last
        // applied filter, not the last tapped one.
        mModel.setCurrentKey(key);
        mSearchAdapter.notifyDataSetChanged();
        setTitleKey();
        // Old rows go before the reload so they never show under the new filter.
        mModel.clear();
        mAdapter.notifyDataSetChanged();
        loadData();
    }

    private void loadData() {
        // Page state lives in the model, so this one callback serves the first page and every
        // load-more.
        mModel.getMemberLog(new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                if (mModel.getPageIndex() == 1) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(OAHttpTaskParam param) {
                mProgressBar.setVisibility(View.GONE);
                mListView.onLoadMoreComplete();
                MemberChangeLogList list = (MemberChangeLogList) param.obj;
                // Rows are appended to what the model holds. search() clears the model first, so a
                // new filter's first page never mixes with old rows.
                if (list != null && ListUtils.getSize(list.list) > 0) {
                    mModel.addData(list.list);
                    mAdapter.notifyDataSetChanged();
                } else if (mModel.getPageIndex() > 1) {
                    // An empty later page is asked for again on the next load-more.
                    mModel.setPageIndex(mModel.getPageIndex() - 1);
                }
                // The tip follows the adapter count, so it appears only when no rows are held at
                // all, not when a later page comes back empty.
                mTip.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void OnError(OAHttpTaskParam param) {
                mProgressBar.setVisibility(View.GONE);
                mListView.onLoadMoreComplete();
                UIHelper.ToastMessage(MemberChangeLogActivity.this, param.error);
                // A failed later page is stepped back the same way: if page 3 fails, the index
                // returns to 2 and the next scroll asks for 3 again. Page 1 stays 1.
                if (mModel.getPageIndex() > 1) {
                    mModel.setPageIndex(mModel.getPageIndex() - 1);
                }
                mTip.setVisibility(mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch needs extras from the returned intent. A cancel or a missing intent ends
        // here, and any pending filter key stays unapplied.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == Constants.REQUESTCODE_FOR_MEMBER_LOG_DETAIL) {
            MemberChangeLogComment comment = (MemberChangeLogComment) data.getSerializableExtra("comment");
            int pos = data.getIntExtra("pos", -1);
            if (pos < 0) {
                return;
            }
            MemberChangeLog log = mModel.getLogo(pos);
            // The entry's comment list is created on first use before the model adds the returned
            // comment at that position.
            if (log != null && log.logcomment == null) {
                log.logcomment = new ArrayList<>();
            }
            mModel.addLogComment(comment, pos);
            mAdapter.notifyDataSetChanged();
        } else if (requestCode == Constants.REQUESTCODE_FOR_CHOOSE_BUMEN) {
            BuMenInfoDbModel bumen = (BuMenInfoDbModel) data.getSerializableExtra("bumen");
            if (bumen == null) {
                return;
            }
            // "-1" is the chooser's "all departments" row.
            int did = StringUtils.IsNullOrEmpty(bumen.did) ? -1 : Integer.parseInt(bumen.did);
            // The short description is preferred as the shown name; the full name is used only
            // when it is empty.
            String name = StringUtils.IsNullOrEmpty(bumen.shortDescription) ? bumen.name : bumen.shortDescription;
            mModel.setDid(did);
            mModel.setDepName(did == -1 ? "全部部门" : name);
            // Applies the key saved when the menu row was tapped, which turns the pending key into
            // the current one.
            search(mPendingKey);
        } else if (requestCode == Constants.REQUESTCODE_FOR_CHOOSE_MEMBER_LOG) {
            MemberLogStatus status = (MemberLogStatus) data.getSerializableExtra("status");
            if (status == null) {
                return;
            }
            // The status code is what the next type chooser opens with; the label is kept
            // alongside it.
            mModel.setStatus(status.status);
            mModel.setStatusName(status.name);
            search(mPendingKey);
        } else if (requestCode == Constants.REQUESTCODE_FOR_CHOOSE_MEMBER) {
            List<Member> members = (List<Member>) data.getSerializableExtra("Members");
            // A missing or empty selection leaves the person filter as it was.
            if (ListUtils.getSize(members) == 0) {
                return;
            }
            Member m = members.get(0);
            // Only the first member is used, in line with the MaxNum of 1 sent to the chooser.
            mModel.setUid(m.uid);
            mModel.setUserName(m.truename);
            search(mPendingKey);
        }
    }

    private class LogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads straight from the model, so every model change needs a notifyDataSetChanged to
            // show.
            return mModel.getLogoCount();
        }

        @Override
        public MemberChangeLog getItem(int position) {
            return mModel.getLogo(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LogHolder holder;
            // Row views are recycled; the LogHolder in the tag saves looking up the child views on
            // every bind.
            if (view == null) {
                view = mInflater.inflate(R.layout.item_memberchangelogo, parent, false);
                holder = new LogHolder(view);
                view.setTag(holder);
            } else {
                holder = (LogHolder) view.getTag();
            }

            MemberChangeLog log = getItem(position);
            imageLoader.displayImage(log.avatar, holder.logo, optionsAvastar);
            holder.name.setText(log.username);
            holder.change.setText(mModel.getMemberChangeLogText(position));
            holder.date.setText(mModel.getEventDateText(position));
            // The operator line is blanked rather than hidden when empty, while the note below is
            // hidden when empty.
            holder.operator.setText(StringUtils.IsNullOrEmpty(log.operator) ? "" : "操作人：" + log.operator);
            holder.comment.setText(log.comment);
            holder.comment.setVisibility(StringUtils.IsNullOrEmpty(log.comment) ? View.GONE : View.VISIBLE);
            bindComments(holder, position);
            return view;
        }

        private void bindComments(LogHolder holder, int position) {
            // Cleared on every bind because a recycled row still holds the previous entry's
            // comment views.
            holder.commentLayout.removeAllViews();
            int count = mModel.getCommentCount(position);
            // Comments show only when the toggle is on and the entry has at least one; either
            // condition false hides the block.
            boolean show = mModel.getShowComment() && count > 0;
            holder.commentLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            if (!show) {
                return;
            }
            // The model's left margin is reapplied on each bind. The cast requires the comment
            // layout to sit in a LinearLayout parent.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.commentLayout.getLayoutParams();
            params.leftMargin = mModel.getListViewLeftMargin();
            holder.commentLayout.setLayoutParams(params);
            for (int i = 0; i < count; i++) {
                // One new text view per comment on each bind; addTextSpan fills it with the
                // comment content from the model.
                TextView tv = new TextView(MemberChangeLogActivity.this);
                tv.setTextColor(Color.parseColor("#666666"));
                tv.setTextSize(13);
                UIHelper.addTextSpan(tv, MemberChangeLogActivity.this, mModel.getCommentConent(position, i));
                holder.commentLayout.addView(tv);
            }
        }
    }

    /**
     * View cache kept in each row's tag by LogHolder's creator, getView.
     */
    private class LogHolder {
        CircleImageView logo;
        TextView name;
        TextView change;
        TextView date;
        TextView operator;
        TextView comment;
        LinearLayout commentLayout;

        LogHolder(View view) {
            logo = (CircleImageView) FuncUtil.findView(view, R.id.logo);
            name = (TextView) FuncUtil.findView(view, R.id.name);
            change = (TextView) FuncUtil.findView(view, R.id.change);
            date = (TextView) FuncUtil.findView(view, R.id.date);
            operator = (TextView) FuncUtil.findView(view, R.id.operator);
            comment = (TextView) FuncUtil.findView(view, R.id.comment);
            commentLayout = (LinearLayout) FuncUtil.findView(view, R.id.commentlayout);
        }
    }

    private class SearchAdapter extends BaseRecyclerViewAdapter<SearchAdapter.SearchViewHolder> {
        public SearchAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemCount() {
            // One popup row per filter key the model offers.
            return mModel.getSearhCount();
        }

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_memberchangelogosearchtype, parent, false);
            SearchViewHolder viewHolder = new SearchViewHolder(view);
            viewHolder.searchTV = (TextView) findView(view, R.id.year);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder baseHolder, int position) {
            super.onBindViewHolder(baseHolder, position);
            SearchViewHolder holder = (SearchViewHolder) baseHolder;
            holder.searchTV.setText(mModel.getShowKey(position));
            // The row matching the current key gets the checked background. search() refreshes
            // this adapter after a key is applied, so the mark moves only then.
            boolean checked = mModel.getSearchKey(position).equals(mModel.getCurrentKey());
            holder.searchTV.setBackgroundResource(checked ? R.drawable.item_leave_year_checked : R.drawable.item_leave_year_uncheck);
        }

        public class SearchViewHolder extends BaseViewHolder {
            TextView searchTV;

            public SearchViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
