/*
 * Shows the user's recurring to-do items in a three-page day pager (two days ago, yesterday,
 * today) with a comment panel under it, and lets the user tick items per day and add, delete and
 * reorder them. loadData fetches fifteen days of per-item finish flags into the shared mData list.
 * The three reusable CheckTodoLayout pages each render that same list through their own
 * ListViewAdapter, for the day at their page index, so every change to mData must be followed by
 * refreshing all pages. Ticking a box updates mData locally first, then sends the day's full
 * checked id set through finishTodo. Edit mode, entered from the title bar menu, swaps checkboxes
 * for delete buttons and drag handles, locks paging and hides the comments, which CheckTodoModel
 * holds and the panel shows collapsed or expanded.
 */
package com.elranex.minioa.ui.todo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiToDoComment;
import com.elranex.minioa.entity.FmiToDoListEntity;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.model.CalenderItemInfo;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.mvc.model.CheckTodoModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.MessageEditDialogActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.NoScrollViewPager;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.dslv.DragSortListView;
import com.elranex.minioa.widget.wgpopmenu.WGPopAdapter;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CheckTodoActivity extends BaseActivity2 {

    private NoScrollViewPager mViewPager;
    private FragmentAdapter mFragmentAdapter;
    private ImageButton mExpandBtn;

    private ImageView mExpandComment;
    private View commentLayout;
    private CustomListView mCommentListView;
    private ImageView mAddComment;
    private View commentTip;
    private CommentAdapter mCommentAdapter;

    private CheckTodoModel mModel;

    /**
     * Item list read by every page adapter, the drag-sort handler and delete. loadData replaces
     * its contents wholesale, and ticks, drops and deletes change it in place, so pages always
     * read it directly rather than holding copies.
     */
    public List<FmiToDoListItem> mData = new ArrayList<FmiToDoListItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_todo);
        mModel = new CheckTodoModel(this);
        iniView();
        loadData();
    }

    /**
     * Maps a pager index to a day relative to today. With MAX_SHOW_PAGE at 3, index 2 gives an
     * offset of 0 (today), index 1 gives -1 and index 0 gives -2, so the last page is always
     * today.
     */
    private Date getDate(int index) {
        return DateUtil.nextDay(new Date(), index - MAX_SHOW_PAGE + 1);
    }

    /**
     * Empty-list hint, made visible by loadData only when the fetched list has no items.
     */
    public TextView mTipTV = null;
    private ProgressBar mProgressBar = null;

    private ArrayList<Integer> checkedIds = new ArrayList<Integer>();
    private boolean changeCheck = false;
    private int MAX_FINISH = 5;
    /**
     * MAX_PAGE is both the number of days requested from the server and the number of check cells
     * per row; MAX_SHOW_PAGE is the number of pager pages. Each item's finishdays holds one entry
     * per requested day, and getTrueIndex maps a page index into it.
     */
    private int MAX_PAGE = 15;
    private int MAX_SHOW_PAGE = 3;
    /**
     * Exactly three page views, created once in iniView and reused by position modulo the list
     * size; the pager never gets fresh views.
     */
    private List<CheckTodoLayout> mPageViewList = new ArrayList<CheckTodoLayout>();

    /**
     * Edit mode flag read by the page adapters, the comment adapter and the click handlers;
     * notifyChangeedAll1View must run after every change to it.
     */
    private boolean mIsEdit = false;

    /**
     * Sets up the title bar buttons, the three page views and the pager, then wires the comment
     * panel. The comment list starts with load-more disabled because the panel starts collapsed;
     * expandComment turns it on when it expands.
     */
    private void iniView() {


        int padding = DensityUtil.dip2px(this, 5);
        TextView rightbtn = getTitleBar().getRightTextView();
        TextView rightbtn2 = getTitleBar().getRightText2View();
        rightbtn.setPadding(padding, 0, padding * 2, 0);
        rightbtn.setTextSize(15);

        rightbtn2.setPadding(padding, 0, padding, 0);
        rightbtn2.setTextSize(15);

        setRightText("管理");
        setOnClickRightTextListener(new OnClickRightTextListener() {
            @Override
            public void onClickRightText() {
                onClickManagerBtn();
            }
        });

        setRightText2("行动队");
        setOnClickRightText2Listener(new OnClickRightText2Listener() {
            @Override
            public void onClickRightText2() {
                // The week screen answers with an IsNeedRefresh extra, which onActivityResult
                // checks before reloading.
                Intent intent = new Intent(mContext, FmiWeekActivity.class);
                startActivityForResult(intent, Constants.REQUEST_CODE_FOR_FMIWEEK);
            }
        });

        mTitleBarView.getTitleView().setTextSize(15);
        setTitleText("习惯");

        mTipTV = (TextView) findView(R.id.planTextView);
        mProgressBar = (ProgressBar) findViewById(R.id.placeImage);

        // Three pages to match MAX_SHOW_PAGE; getViewPageIndex relies on this count.
        mPageViewList.add(new CheckTodoLayout(this));
        mPageViewList.add(new CheckTodoLayout(this));
        mPageViewList.add(new CheckTodoLayout(this));

        mViewPager = (NoScrollViewPager) findView(R.id.viewpager);
        mViewPager.addOnPageChangeListener(new OnPageChangeListenerImpl());
        mFragmentAdapter = new FragmentAdapter();
        mViewPager.setAdapter(mFragmentAdapter);

        commentLayout = findView(R.id.commentframelayout);
        mExpandComment = (ImageView) findView(R.id.expand);
        commentTip = findView(R.id.commenttip);

        mCommentListView = (CustomListView) findView(R.id.commentlistview);
        mCommentListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadComment(false);
            }
        });
        mCommentListView.setCanLoadMore(false);

        mCommentAdapter = new CommentAdapter();
        mCommentListView.setAdapter(mCommentAdapter);
        mAddComment = (ImageView) findView(R.id.refreshcomment);
        mAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addComment();
            }
        });

        // The arrow in the panel and the button below it both call the same toggle, so the two
        // icons are updated together there.
        mExpandComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandComment();
            }
        });

        mExpandBtn = (ImageButton) findView(R.id.expandbtn);
        mExpandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandComment();
            }
        });
    }

    /**
     * The right title button acts as a toggle. In edit mode it reads 完成, and tapping it leaves
     * edit mode, restores 管理 and redraws everything; outside edit mode it opens the add/edit menu
     * instead of switching directly.
     */
    private void onClickManagerBtn() {
        if (mIsEdit) {
            mIsEdit = false;
            setRightText("管理");
            notifyChangeedAll1View();
        } else {
            showManagerPop();
        }
    }

    /**
     * Position 0 opens a text dialog (with a max extra of 10) whose result returns under
     * REQUESTCODE_FOR_MESSAGE_DIALOG and is sent by saveTodo. Position 1 enters edit mode and
     * relabels the button so the next tap leaves it.
     */
    private void showManagerPop() {
        ArrayList<String> strings = new ArrayList<String>();
        strings.add("添加四定");
        strings.add("编辑四定");


        final WGPopMenu menu = new WGPopMenu(this, 1, 1, false);
        menu.setIsAddBgMask(true);
        menu.setResource(strings);
        int spacing = DensityUtil.dip2px(this, 5);
        menu.setPadding(spacing, 0, spacing, 0);
        menu.setOnItemClickListener(new WGPopAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                menu.dismiss();
                if (position == 0) {
                    Intent intent = new Intent(CheckTodoActivity.this, MessageEditDialogActivity.class);
                    intent.putExtra("title", "添加四定");
                    intent.putExtra("max", 10);
                    intent.putExtra("tip", "添加一个新四定（10）");
                    startActivityForResult(intent, Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
                }
                if (position == 1) {
                    mIsEdit = true;
                    setRightText("完成");
                    notifyChangeedAll1View();
                }
            }
        });
        menu.show(getTitleBar().getRightTextView());
    }

    /**
     * Pushes the current mIsEdit state to every dependent view: title and blank spacer hidden,
     * second title button hidden, swiping disabled, pager rebuilt, comment list recounted and each
     * page redrawn. CommentAdapter reports zero rows in edit mode, which also hides the comment
     * panel.
     */
    private void notifyChangeedAll1View() {
        mTitleBarView.getTitleView().setVisibility(mIsEdit ? View.GONE : View.VISIBLE);
        findView(R.id.blank).setVisibility(mIsEdit ? View.GONE : View.VISIBLE);
        setRightText2ViewVisiable(!mIsEdit ? View.VISIBLE : View.GONE);
        mViewPager.setNoScroll(mIsEdit);
        // Because getItemPosition returns POSITION_NONE, this makes the pager run instantiateItem
        // again and rebind its pages.
        mFragmentAdapter.notifyDataSetChanged();

        mCommentAdapter.notifyDataSetChanged();
        notifyChangeedCheckTodoLayout();
    }

    private void notifyChangeedCheckTodoLayout() {
        for (CheckTodoLayout item : mPageViewList) {
            item.notifyDataSetChanged();
        }
    }

    /**
     * Opens an input dialog titled with the item's text after a tick. The entered text is read
     * back from the dialog through the view id R.string.input_text_id; blank input posts nothing.
     */
    private void showWriteCommentPop(String content, final int todoid) {
        StringUtils.inputText(CheckTodoActivity.this,
                content, "想说点什么…", "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText editText = (EditText) ((AlertDialog) dialog)
                                .findViewById(R.string.input_text_id);
                        String str = editText.getText().toString();
                        if (StringUtils.IsNullOrEmpty(str)) {
                            return;
                        }
                        addComment(str, todoid);
                    }
                });
    }

    public void addComment(String content, int todoid) {
        RequestParams params = new RequestParams();
        params.add("todotid",0);
        params.add("todoid", todoid);
        params.add("content", content);
        params.add("images", "");

        NetRequest.startRequest("fmitodo/createcomment", params, new ResponseCallBack() {
            @Override
            public void onSuccess(String response) {
                try{
                    FmiToDoComment entity = com.alibaba.fastjson.JSON.parseObject(response, FmiToDoComment.class);
                    mModel.addComment(entity);
                    mCommentAdapter.notifyDataSetChanged();
                }
                catch(Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onError(NetError e) {

                ToastUtils.showMessage(mContext,e.message);
            }
        });
    }

    /**
     * Opens the full comment editor set up for plain text only: no photo, mention, title or more
     * buttons, and a maxLength of 1000. The new comment comes back through onActivityResult under
     * REQUEST_CODE_FOR_FMI_COMMENT.
     */
    private void addComment() {
        Intent intent = new Intent(this, EditFmiCommentActivity.class);
        PostTransmitModel model = new PostTransmitModel();
        model.isUsePhotoBtn = false;
        model.isUseAtBtn = false;
        model.isUseTitleBtn = false;
        model.isUseMoreBtn = false;
        model.titleTypeName = "留言";
        model.isReply = true;
        model.maxLength = 1000;
        model.contentHintText = "我来说几句";
        intent.putExtra("PostTransmitModel", model);
        intent.putExtra("todotid", 0);
        startActivityForResult(intent, Constants.REQUEST_CODE_FOR_FMI_COMMENT);
    }

    /**
     * Asks the model for comments. The refresh flag only decides which list spinner finishLoading
     * stops, and both the success and error paths call it, so neither path leaves the spinner
     * running.
     */
    private void loadComment(final boolean refresh) {
        mModel.loadComment((new OnOAHttpTaskListener() {
            @Override
            public void onSuccess(OAHttpTaskParam param) {
                mCommentAdapter.notifyDataSetChanged();
                finishLoading(refresh);
            }

            @Override
            public void OnError(OAHttpTaskParam param) {
                super.OnError(param);
                finishLoading(refresh);
            }
        }));
    }

    private void finishLoading(boolean refresh) {
        if (refresh) {
            mCommentListView.onRefreshComplete();
        } else {
            mCommentListView.onLoadMoreComplete();
        }
    }

    /**
     * Maps a pager position to one of the reused page views: with three views, positions 0, 1 and
     * 2 map to themselves, and a position of 3 would wrap to view 0.
     */
    private int getViewPageIndex(int index) {
        return index % mPageViewList.size();
    }

    private int CODE_WRITECOMMENT = 1234;
    private int mCurrentPos = -1;

    /**
     * Ignores any result that is not RESULT_OK, so a cancelled child screen never triggers a
     * reload. Each branch then chooses between a full reload, a comment-only refresh and inserting
     * a returned comment directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == Constants.REQUESTCODE_FOR_MESSAGE_DIALOG) {
            // New item text from the message dialog; saveTodo returns early on null or empty
            // values.
            String value = data.getStringExtra("value");
            saveTodo(value);
        } else if (requestCode == Constants.REQUEST_CODE_FOR_CREATEFMITODO) {
            boolean isNeedRefresh = data.getBooleanExtra("IsNeedRefresh", false);
            if (isNeedRefresh) {
                loadData();
            }
        } else if (requestCode == Constants.REQUEST_CODE_FOR_FMIWEEK) {
            boolean isNeedRefresh = data.getBooleanExtra("IsNeedRefresh", false);
            if (isNeedRefresh) {
                loadData();
            }
        } else if (requestCode == 11) {
            loadData();
        } else if (requestCode == Constants.REQUEST_CODE_FOR_FMI_COMMENT) {
            boolean isNeedRefresh = data.getBooleanExtra("NeedRefresh", false);
            if (!isNeedRefresh) return;
            // Inserts the comment returned by the editor without asking the server again.
            FmiToDoComment comment = (FmiToDoComment) data.getSerializableExtra("comment");
            mModel.addComment(comment);
            mCommentAdapter.notifyDataSetChanged();
        } else if (requestCode == CODE_TODOCOMMENT) {
            // Comment paging is reset before the reload because loadData ends with a refreshing
            // loadComment.
            mModel.reSetPageIndex();
            loadData();
        } else if (requestCode == CODE_WRITECOMMENT) {
            boolean isNeedRefresh = data.getBooleanExtra("NeedRefresh", false);
            if (!isNeedRefresh) return;
            mModel.reSetPageIndex();
            loadComment(true);
        }
    }

    private int CODE_TODOCOMMENT = 898;


    /**
     * Creates an item on the server and, on success, reloads the whole list rather than inserting
     * locally. In run, a null JSON reply keeps the network-error text, a reply with a non-empty
     * error field uses that text, and an empty error returns the param unchanged, which
     * onPostExecute compares with STATE_SUCCEED.
     */
    private void saveTodo(final String value) {
        if (StringUtils.IsNullOrEmpty(value)) {
            return;
        }

        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("content", value);
                JSON json = MiniOAAPI.startRequest("fmitodo/create", params);
                OAHttpTaskParam param = new OAHttpTaskParam();
                String err = "网络错误";
                if (json != null) {
                    err = json.getString("error");
                    if (StringUtils.IsNullOrEmpty(err)) return param;
                }
                param.code = OnOAHttpTaskListener.STATE_ERROR;
                param.error = err;
                return param;
            }

            @Override
            protected void onPostExecute(Object obj) {
                OAHttpTaskParam param = (OAHttpTaskParam) obj;
                if (param.code == OnOAHttpTaskListener.STATE_SUCCEED) {
                    loadData();
                } else {
                    // The progress bar is hidden here only on failure; on success the loadData
                    // task hides it in its own onPostExecute.
                    mProgressBar.setVisibility(View.GONE);
                    UIHelper.ToastMessage(CheckTodoActivity.this, param.error);
                }
            }

            @Override
            protected void start() {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }.exec();
    }

    /**
     * Fetches MAX_PAGE (15) days of finish flags, ending today, for the current user and rebuilds
     * mData. run reports an empty reply as a network error and an unparsable reply or a missing
     * list as a data error; only a parsed entity with a list reaches onPostExecute as success.
     */
    public void loadData() {

        new OAHttpTask() {

            @Override
            protected void start() {
                mTipTV.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("date", DateUtil.toShortDateString(new Date()));
                params.add("uid", UIHelper.getUsersInfoUtil().getUserInfo().uid);
                params.add("onlyfinish", 0);
                params.add("daycount", MAX_PAGE);
                params.add("todocount", 0);
                String text = MiniOAAPI.startRequestString("fmitodo/getcontinuoustodolist", params);

                OAHttpTaskParam param = new OAHttpTaskParam();
                FmiToDoListEntity entity = null;
                if (StringUtils.IsNullOrEmpty(text)) {
                    param.code = OnOAHttpTaskListener.STATE_ERROR;
                    param.error = "网络错误";
                    return param;
                }
                try {
                    entity = com.alibaba.fastjson.JSON.parseObject(text, FmiToDoListEntity.class);
                } catch (Exception e) {
                    param.code = OnOAHttpTaskListener.STATE_ERROR;
                    param.error = "数据错误";
                    return param;
                }
                if (entity.list == null) {
                    param.code = OnOAHttpTaskListener.STATE_ERROR;
                    param.error = "数据错误";
                    return param;
                }
                param.obj = entity;
                return param;
            }

            @Override
            protected void onPostExecute(Object obj) {
                mProgressBar.setVisibility(View.GONE);
                setRightTextViewVisiable(View.VISIBLE);
                setRightText2ViewVisiable(View.VISIBLE);
                OAHttpTaskParam param = (OAHttpTaskParam) obj;
                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(CheckTodoActivity.this, param.error);
                    return;
                }
                FmiToDoListEntity entity = (FmiToDoListEntity) param.obj;
                // Clearing and refilling keeps the same list object that every adapter and handler
                // reads.
                mData.clear();
                mData.addAll(entity.list);

                mFragmentAdapter.notifyDataSetChanged();
                // A current item of 0 is taken as a fresh load and moved to the last page (index
                // 2, today), so reloading while on page 0 also lands on today. The shown page and
                // its existing neighbours then get their index so they rebind to the right day.
                // For index 2, views 2 and 1 are set and there is no page 3 to set.
                if (mFragmentAdapter.getCount() > 0) {
                    int index = mViewPager.getCurrentItem();
                    if (index == 0) {
                        index = mFragmentAdapter.getCount() - 1;
                    }
                    mViewPager.setCurrentItem(index, false);
                    mPageViewList.get(getViewPageIndex(index)).setIndex(index);
                    if (index != mFragmentAdapter.getCount() - 1) {
                        mPageViewList.get(getViewPageIndex(index + 1)).setIndex(index + 1);
                    }
                    if (index != 0) {
                        mPageViewList.get(getViewPageIndex(index - 1)).setIndex(index - 1);
                    }
                }
                // Pager and empty hint are mutually exclusive: with no items getCount is 0, the
                // pager is hidden and the hint shown.
                mViewPager.setVisibility(mFragmentAdapter.getCount() != 0 ? View.VISIBLE : View.INVISIBLE);
                mTipTV.setVisibility(mFragmentAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                // Comments and the one-time guide follow only successful loads; the error branch
                // returns before reaching them.
                loadComment(true);
                showGuideTipDialog();
            }
        }.exec();
    }


    /**
     * Pager adapter over the fixed page views. It reports three pages whenever mData has items and
     * none otherwise, and it never creates or destroys views.
     */
    public class FragmentAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every page stale on each notifyDataSetChanged, so
            // instantiateItem runs again and rebinds the page to current data.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mData.size() == 0 ? 0 : MAX_SHOW_PAGE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The reused view can still be attached from an earlier call because destroyItem does
            // nothing. It is removed first, since Android rejects addView for a child that already
            // has a parent.
            CheckTodoLayout view = mPageViewList.get(getViewPageIndex(position));

            if (view.getParent() != null) {
                container.removeView(view);
            }
            view.setIndex(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Toggles the comment panel between 90 dp and the full height of fmilayout, and does nothing
     * while fmilayout has not been laid out (height 0). The expanded state is not stored but
     * inferred from the panel height, so getIsExpand must use the same comparison.
     */
    private void expandComment() {
        View fmiLayout = findView(R.id.fmilayout);
        int collapseCommentH = DensityUtil.dip2px(this, 90);
        int expandHeight = fmiLayout.getHeight();
        if (expandHeight == 0) return;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) commentLayout.getLayoutParams();
        LinearLayout.LayoutParams blankparams = (LinearLayout.LayoutParams) findView(R.id.blank).getLayoutParams();
        if (params.height < expandHeight) {
            mExpandBtn.setImageResource(R.drawable.arrow_down_2);
            mExpandComment.setImageResource(R.drawable.arrow_down_3);
            params.height = expandHeight;
            commentLayout.setLayoutParams(params);
            // Load-more is offered only while the panel is expanded, since the collapsed panel
            // shows a single row.
            mCommentListView.setCanLoadMore(true);
        } else {
            mExpandBtn.setImageResource(R.drawable.arrow_down_1);
            mExpandComment.setImageResource(R.drawable.arrow_up_3);
            params.height = collapseCommentH;
            commentLayout.setLayoutParams(params);
            mCommentListView.setCanLoadMore(false);
        }
        mCommentAdapter.notifyDataSetChanged();
    }

    /**
     * Returns false before layout (height 0), so until fmilayout is measured the comment adapter
     * shows at most one row.
     */
    private boolean getIsExpand() {
        View fmiLayout = findView(R.id.fmilayout);
        int expandHeight = fmiLayout.getHeight();
        if (expandHeight == 0) return false;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) commentLayout.getLayoutParams();
        return params.height >= expandHeight;
    }

    /**
     * Row count depends on three states: zero in edit mode, at most one row while collapsed, and
     * every loaded comment while expanded. With 12 loaded comments it reports 1 collapsed and 12
     * expanded.
     */
    class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mIsEdit) return 0;
            int count = mModel.getCommentCount();
            if (!getIsExpand()) {
                return count == 0 ? 0 : 1;
            }
            return count;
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
            CommentHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(CheckTodoActivity.this, R.layout.item_fmi_comment_1, null);
                holder = new CommentHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CommentHolder) convertView.getTag();
            }
            // While collapsed, position is always 0, so the panel previews the model's first
            // comment.
            FmiToDoComment comment = mModel.getComment(position);
            UIHelper.addTextSpan(holder.content, CheckTodoActivity.this, comment.content);
            String d = DateUtil.formatDate2Chinese(comment.adddate, false);
            holder.date.setText(d);
            // A formatted date without a dash gets the highlight color and one with a dash gets
            // the grey; formatDate2Chinese decides which form a date gets.
            if (!d.contains("-")) {
                holder.date.setTextColor(Color.parseColor("#FF7426"));
            } else {
                holder.date.setTextColor(Color.parseColor("#999999"));
            }
            // Row dividers show only in the expanded list.
            holder.line.setVisibility(getIsExpand() ? View.VISIBLE : View.GONE);
            return convertView;
        }

        /**
         * Overridden so every data change also hides the whole panel and the expand button when
         * there are no rows, which includes edit mode.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            commentLayout.setVisibility(getCount() == 0 ? View.GONE : View.VISIBLE);
            mExpandBtn.setVisibility(getCount() != 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Sends the complete set of checked ids for one day as a comma-joined list, not just the item
     * that changed, so the request carries the whole day's state from mData. mData is already
     * updated before the call. onPostExecute reads only the result code and on failure only shows
     * a toast; the parsed CalenderItemInfo is not used there.
     */
    private void finishTodo(final Date date, final ArrayList<Integer> ids) {
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("id", StringUtils.joinInteger(",", ids));
                params.add("date", DateUtil.toShortDateString(date));
                String text = MiniOAAPI.startRequestString("fmitodo/finishtodo", params);
                OAHttpTaskParam param = new OAHttpTaskParam();
                CalenderItemInfo info = null;
                if (StringUtils.IsNullOrEmpty(text)) {
                    param.code = OnOAHttpTaskListener.STATE_ERROR;
                    param.error = "网络错误";
                    return param;
                }
                try {
                    info = com.alibaba.fastjson.JSON.parseObject(text, CalenderItemInfo.class);
                } catch (Exception e) {
                    param.code = OnOAHttpTaskListener.STATE_ERROR;
                    param.error = "数据错误";
                    return param;
                }
                param.obj = info;
                return param;
            }

            @Override
            protected void start() {
            }

            @Override
            protected void onPostExecute(Object obj) {
                OAHttpTaskParam param = (OAHttpTaskParam) obj;
                if (param.code != OnOAHttpTaskListener.STATE_SUCCEED) {
                    UIHelper.ToastMessage(mContext, param.error);
                }
            }
        }.exec();
    }

    /**
     * The delete button in bindEditState sets mCurrentPos before this dialog opens, and the
     * confirm action reads the item from that position.
     */
    private void delTodoConfirm() {
        PopStyleDialog menu = new PopStyleDialog(this);
        menu.addHighlightItemView("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int todoid = mData.get(mCurrentPos).todoid;
                delTodo(todoid);
            }
        });
        menu.setTitle("确定删除该项四定？");
        menu.show();
    }

    /**
     * Deletes one item on the server, with the same reply handling as saveTodo. On success the row
     * at mCurrentPos is removed locally instead of reloading, mCurrentPos returns to -1, and all
     * views are refreshed while edit mode stays on.
     */
    private void delTodo(final int todoid) {
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("id", todoid);
                JSON json = MiniOAAPI.startRequest("fmitodo/del", params);
                OAHttpTaskParam param = new OAHttpTaskParam();
                String err = "网络错误";
                if (json != null) {
                    err = json.getString("error");
                    if (StringUtils.IsNullOrEmpty(err)) return param;
                }
                param.code = OnOAHttpTaskListener.STATE_ERROR;
                param.error = err;
                return param;
            }

            @Override
            protected void start() {
                UIHelper.ToastMessage(CheckTodoActivity.this, "正在删除...");
            }

            @Override
            protected void onPostExecute(Object obj) {
                OAHttpTaskParam param = (OAHttpTaskParam) obj;
                if (param.code == OnOAHttpTaskListener.STATE_SUCCEED) {
                    UIHelper.ToastMessage(CheckTodoActivity.this, "删除成功");
                    mData.remove(mCurrentPos);
                    mCurrentPos = -1;
                    mFragmentAdapter.notifyDataSetChanged();
                    notifyChangeedAll1View();
                } else {
                    UIHelper.ToastMessage(CheckTodoActivity.this, param.error);
                }
            }
        }.exec();
    }

    /**
     * Callback from a row's check view to its page, carrying the row position.
     */
    private interface OnCheckViewClickListener {
        public void onClick(int position);
    }

    /**
     * Views of one item row. The fifteen check cells match MAX_PAGE and use the same index as
     * finishdays, with cell 14 for today. The holder stores itself as the row's tag, and both
     * getView and MyFloatViewManager read it back from there.
     */
    private class Holder {
        public TextView content;
        public ImageView imageview;
        public View checkView;
        public View checkslayout;
        public List<View> checks = new ArrayList<View>();
        public View del;
        public View dragview;
        public TextView count;

        public Holder(View view) {
            checkslayout = FuncUtil.findView(view, R.id.checks);
            dragview = FuncUtil.findView(view, R.id.drag_handle);
            del = FuncUtil.findView(view, R.id.delbtn);
            checkView = FuncUtil.findView(view, R.id.checkView);
            content = (TextView) FuncUtil.findView(view, R.id.content);
            content.setTextSize(20);
            imageview = (ImageView) FuncUtil.findView(view, R.id.finish);
            imageview.setVisibility(View.VISIBLE);
            count = (TextView) FuncUtil.findView(view, R.id.count);
            checks.add(FuncUtil.findView(view, R.id.check1));
            checks.add(FuncUtil.findView(view, R.id.check2));
            checks.add(FuncUtil.findView(view, R.id.check3));
            checks.add(FuncUtil.findView(view, R.id.check4));
            checks.add(FuncUtil.findView(view, R.id.check5));
            checks.add(FuncUtil.findView(view, R.id.check6));
            checks.add(FuncUtil.findView(view, R.id.check7));
            checks.add(FuncUtil.findView(view, R.id.check8));
            checks.add(FuncUtil.findView(view, R.id.check9));
            checks.add(FuncUtil.findView(view, R.id.check10));
            checks.add(FuncUtil.findView(view, R.id.check11));
            checks.add(FuncUtil.findView(view, R.id.check12));
            checks.add(FuncUtil.findView(view, R.id.check13));
            checks.add(FuncUtil.findView(view, R.id.check14));
            checks.add(FuncUtil.findView(view, R.id.check15));
            view.setTag(this);
        }
    }

    /**
     * Renders mData for one day, chosen by index (a pager position). Each page has its own
     * instance, but all instances share mData and the activity's mIsEdit.
     */
    public class ListViewAdapter extends BaseAdapter {

        private OnCheckViewClickListener OnCheckViewClickListener;
        private int index = 0;

        public void setOnCheckViewClickListener(OnCheckViewClickListener listener) {
            OnCheckViewClickListener = listener;
        }

        /**
         * Rebinds the rows at once so the tick images follow the new day.
         */
        public void setIndex(int index) {
            this.index = index;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (mData == null)
                return 0;
            return mData.size();
        }

        @Override
        public FmiToDoListItem getItem(int position) {
            if (mData == null)
                return null;
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Holder holder = null;
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_fmifinishedtodo_1, null);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (mIsEdit) {
                bindEditState(holder, position);
            } else {
                bindNotEditState(holder, position);
            }
            return convertView;
        }


        /**
         * Normal-mode row: the tick image for this page's day, the total check count and a strip
         * of day cells.
         */
        private void bindNotEditState(Holder holder, final int position) {
            final FmiToDoListItem entry = getItem(position);
            holder.checkView.setVisibility(View.VISIBLE);
            holder.checkslayout.setVisibility(View.VISIBLE);
            holder.imageview.setVisibility(View.VISIBLE);
            holder.del.setVisibility(View.GONE);
            holder.dragview.setVisibility(View.GONE);
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnCheckViewClickListener != null) {
                        OnCheckViewClickListener.onClick(position);
                    }
                }
            });

            String content = entry.content;
            holder.content.setText(content);

            holder.count.setText(String.valueOf(entry.checkcount));
            int trueIndex = getTrueIndex(index);
            if (entry.finishdays.get(trueIndex) == 1) {
                holder.imageview.setImageResource(R.drawable.todocheck_2);
            } else {
                holder.imageview.setImageResource(R.drawable.todocheck_1);
            }
            // Number of days the item has existed, capped at MAX_PAGE so the strip never needs
            // more than its 15 cells. If differenceDates returns 3, hasCheckDays is 4.
            int hasCheckDays = DateUtil.differenceDates(entry.todoadddate, new Date()) + 1;
            hasCheckDays = hasCheckDays >= MAX_PAGE ? MAX_PAGE : hasCheckDays;

            // Cells from MAX_PAGE - hasCheckDays up to 14 are shown. With hasCheckDays 4, cells 11
            // to 14 show: cell 11 gets the left-end background, cell 14 the right-end one and
            // cells 12 and 13 the middle one, while cells 0 to 10 are hidden. The right-end test
            // always reduces to MAX_PAGE - 1, and with hasCheckDays 1 the single cell 14 matches
            // the left-end branch first.
            for (int i = MAX_PAGE - 1; i >= 0; i--) {
                int checkedBgResId = R.drawable.todo_checked_bg_m;
                int uncheckedBgResId = R.drawable.todo_unchecked_bg_m;

                if (i == MAX_PAGE + 0 - hasCheckDays) {
                    checkedBgResId = R.drawable.todo_checked_bg_left;
                    uncheckedBgResId = R.drawable.todo_unchecked_bg_left;
                } else if (i == hasCheckDays - 1 + MAX_PAGE - hasCheckDays) {
                    checkedBgResId = R.drawable.todo_checked_bg_right;
                    uncheckedBgResId = R.drawable.todo_unchecked_bg_right;
                }
                View item = holder.checks.get(i);
                // A flag of 0 picks the unchecked background and any other value picks the checked
                // one.
                int resid = entry.finishdays.get(i) == 0 ? uncheckedBgResId : checkedBgResId;
                item.setBackgroundResource(resid);
                item.setVisibility(i < MAX_PAGE + 0 - hasCheckDays ? View.GONE : View.VISIBLE);
            }
        }

        /**
         * Edit-mode row: hides the check views and shows the delete button and drag handle. A
         * delete click records the row position in mCurrentPos, which delTodoConfirm and delTodo
         * then use.
         */
        private void bindEditState(Holder holder, final int position) {
            final FmiToDoListItem entry = getItem(position);
            holder.checkView.setVisibility(View.GONE);
            holder.checkslayout.setVisibility(View.GONE);
            holder.imageview.setVisibility(View.GONE);
            holder.del.setVisibility(View.VISIBLE);
            holder.dragview.setVisibility(View.VISIBLE);
            String content = entry.content;
            holder.content.setText(content);
            holder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentPos = position;
                    delTodoConfirm();
                }
            });
        }

        public ArrayList<Integer> getCheckedId() {
            ArrayList<Integer> ids = new ArrayList<Integer>();
            for (FmiToDoListItem item : mData) {
                if (item.finishdays.get(getTrueIndex(index)) == 1) {
                    ids.add(item.todoid);
                }
            }
            return ids;
        }
    }

    /**
     * Shifts a pager index into the last MAX_SHOW_PAGE entries of the MAX_PAGE-day window: index +
     * 15 - 3, so page 0 reads entry 12, page 1 entry 13 and page 2 (today) entry 14.
     */
    private int getTrueIndex(int index) {
        return index + MAX_PAGE - MAX_SHOW_PAGE;
    }

    // 自定义重新排序
    public String getAllIds() {
        String ids = "";
        for (int i = 0; i < mData.size(); i++) {
            ids += mData.get(i).todoid;
            if (i != mData.size() - 1) {
                ids += ",";
            }
        }
        return ids;
    }


    /**
     * Sends the full current order after a drop. The reply is ignored and onPostExecute does
     * nothing; mData already holds the new order.
     */
    private void saveOrderTodo() {
        final String ids = getAllIds();
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = new OAHttpTaskParam();
                RequestParams params = new RequestParams();
                params.add("ids", ids);
                MiniOAAPI.startRequest("fmitodo/ordertodo", params);
                return param;
            }

            @Override
            protected void onPostExecute(Object obj) {
            }

            @Override
            protected void start() {

            }
        }.exec();
    }


    /**
     * One pager page: a drag-sort list bound to its own ListViewAdapter over mData, plus the index
     * (pager position) of the day it shows. Dragging starts disabled, and notifyDataSetChanged
     * turns it on only in edit mode.
     */
    private class CheckTodoLayout extends LinearLayout {
        private DragSortListView mListView;
        private ListViewAdapter mListViewAdapter;
        private int index = 0;

        public CheckTodoLayout(Context context) {
            super(context);
            iniView();
        }

        public CheckTodoLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            iniView();
        }

        public CheckTodoLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            iniView();
        }

        private void iniView() {
            setOrientation(LinearLayout.VERTICAL);
            View view = View.inflate(getContext(), R.layout.view_checktodopager, null);
            addView(view);

            MyFloatViewManager floatViewManager = new MyFloatViewManager();
            mListView = (DragSortListView) FuncUtil.findView(view, R.id.listview);
            mListView.setFloatViewManager(floatViewManager);
            mListView.setDragEnabled(false);
            mListView.setDragSortListener(mDragSortListener);
            mListView.setStartDragListener(new DragSortListView.StartDragListener() {
                @Override
                public void start(int pos) {
                    dragTip();
                }
            });

            mListViewAdapter = new ListViewAdapter();
            // Tick clicks are also ignored here in edit mode, where the check view is hidden
            // anyway.
            mListViewAdapter.setOnCheckViewClickListener(new OnCheckViewClickListener() {
                @Override
                public void onClick(int position) {
                    if (!mIsEdit) {
                        onFinishTodo(position);
                    }
                }
            });
            mListView.setAdapter(mListViewAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Header rows are subtracted so the position indexes mData.
                    int realIndex = position - mListView.getHeaderViewsCount();
                    if (!mIsEdit) {
                        onTodoDeatil(realIndex);
                    }
                }
            });

        }

        private void dragTip() {
            int showTimes = Integer.parseInt(DbHelper.getValue(getContext(),"todosorttip","0"));
            if(showTimes< 3){
                UIHelper.ToastMessage(CheckTodoActivity.this,"按住图标后上下移动可排序",Toast.LENGTH_SHORT);
                DbHelper.setValue(getContext(),"todosorttip",String.valueOf(showTimes+1));
            }
        }

        /**
         * Stores the day for this page and pushes it to the adapter, which rebinds at once.
         */
        public void setIndex(int index) {
            this.index = index;
            mListViewAdapter.setIndex(index);
        }

        public void notifyDataSetChanged() {
            mListView.setDragEnabled(mIsEdit);
            mListViewAdapter.notifyDataSetChanged();
        }

        /**
         * Toggles this page's day for one item: a flag of 1 becomes 0 and any other value becomes
         * 1, and checkcount moves by -1 or +1 to match.
         */
        private void onFinishTodo(int position) {
            Date date = getDate(index);

            FmiToDoListItem itemInfo = mListViewAdapter.getItem(position);

            int result = itemInfo.finishdays.get(getTrueIndex(index)) == 1 ? 0 : 1;

            int gap = DateUtil.getGapCount(itemInfo.todoadddate, date);
            if (result == 1 && gap < 0) {
                mListViewAdapter.getItem(position).todoadddate = date;
            }

            mListViewAdapter.getItem(position).finishdays.set(getTrueIndex(index), result);
            mListViewAdapter.getItem(position).checkcount += result == 0 ? -1 : 1;

            // All three pages are redrawn because they share the changed item.
            refreshAllCheckTodoLayout();

            if (result == 1) {
                showWriteCommentPop(itemInfo.content, itemInfo.todoid);
            }

            // Runs after the prompt opens, whether or not the user writes anything, and sends the
            // day's whole checked set.
            finishTodo(date, mListViewAdapter.getCheckedId());
        }

        /**
         * Opens the detail screen with a clone rather than the shared item. Its id field is
         * overwritten with this day's finish flag, and the page's date is passed along. A result
         * under CODE_TODOCOMMENT triggers a full reload.
         */
        private void onTodoDeatil(int position) {
            Intent intent = new Intent(CheckTodoActivity.this, TodoCommentActivity.class);
            FmiToDoListItem item = mListViewAdapter.getItem(position).Clone();
            item.id = item.finishdays.get(getTrueIndex(index));
            intent.putExtra("todo", item);
            intent.putExtra("date", getDate(index));
            startActivityForResult(intent, CODE_TODOCOMMENT);
        }

        /**
         * Builds the floating row shown during a drag from a fresh adapter row, with a translucent
         * dark background and white text. It reads the Holder from the tag that the Holder
         * constructor sets.
         */
        public class MyFloatViewManager implements DragSortListView.FloatViewManager {

            @Override
            public View onCreateFloatView(int position) {
                View view = mListViewAdapter.getView(position, null, null);
                view.setBackgroundColor(Color.parseColor("#60000000"));
                Holder holder = (Holder) view.getTag();
                holder.dragview.setBackgroundColor(Color.TRANSPARENT);
                holder.content.setTextColor(Color.WHITE);
                return view;
            }

            @Override
            public void onDestroyFloatView(View flaotView) {

            }

            @Override
            public void onDragFloatView(View floatView, Point floatPoint,
                                        Point touchPoint) {
            }
        }
    }

    class OnPageChangeListenerImpl implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Sets the title to the selected page's date as MM-dd plus weekday, with the
         * formatDate2Chinese text in front only when that text has no dash.
         */
        @Override
        public void onPageSelected(int index) {
            String ret = DateUtil.formatDate("MM-dd", getDate(index));
            String year = DateUtil.formatDate2Chinese(getDate(index), false) + " ";
            String date = (year.indexOf("-") >= 0 ? "" : year) + ret + " " + DateUtil.getWeekDay(getDate(index));
            setTitleText(date);
        }
    }

    /**
     * Only drop acts. It moves the item within mData, redraws every page since all share the list,
     * and saves the new order; a drop onto the same position changes and sends nothing.
     */
    private DragSortListView.DragSortListener mDragSortListener = new DragSortListView.DragSortListener() {
        @Override
        public void remove(int which) {

        }

        @Override
        public void drop(int from, int to) {
            if (from != to) {
                FmiToDoListItem item = mData.remove(from);
                mData.add(to, item);
                notifyChangeedCheckTodoLayout();
                saveOrderTodo();
            }
        }

        @Override
        public void drag(int from, int to) {

        }
    };

    /**
     * Same loop as notifyChangeedCheckTodoLayout: applies the drag mode again and rebinds each
     * page from mData.
     */
    private void refreshAllCheckTodoLayout() {
        for (CheckTodoLayout item : mPageViewList) {
            item.notifyDataSetChanged();
        }
    }

    /**
     * Shows a full-screen guide overlay once. It is skipped when there are no pages, and the
     * stored flag "CheckTodoActiovity" is set to "1" before showing so later loads skip it.
     * Tapping the overlay, tapping outside it or pressing back closes it.
     */
    private void showGuideTipDialog() {
        if (mFragmentAdapter.getCount() == 0) return;
        if (DbHelper.getValue(this,"CheckTodoActiovity").equals("1")) {
            return;
        }
        final Dialog dialog = new Dialog(this, R.style.TANCStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.item_gard, null, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        DbHelper.setValue(this,"CheckTodoActiovity","1");
        dialog.show();
    }

    /**
     * Caches the three views of a comment row; CommentAdapter stores it as the row's tag and reads
     * it back when recycling.
     */
    class CommentHolder {
        private TextView date;
        private TextView content;
        private View line;

        private void assignViews(View view) {
            date = (TextView) view.findViewById(R.id.date);
            content = (TextView) view.findViewById(R.id.content);
            line = view.findViewById(R.id.line);
        }

        public CommentHolder(View view) {
            assignViews(view);
        }
    }

}
