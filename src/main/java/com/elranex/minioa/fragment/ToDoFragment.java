/*
 * A fragment that lists the user's to-do items ("庄稼"), each with a strip of daily check-in boxes,
 * above a comment list that can be collapsed or expanded. loadData fetches the list from
 * "fmitodo/getcontinuoustodolist" into mEditData. copyAll2Data then filters it into mData, which
 * the inner CheckTodoLayout, ListViewAdapter and Holder render directly. Comments live in
 * CheckTodoModel and are drawn by CommentAdapter. User actions (check, hide, delete, reorder,
 * edit, comment) run as OAHttpTask or model requests, and their success paths either patch the
 * shared lists or reload. mCurrentPos is written by row clicks and read later by menus and by
 * onThisActivityResult, so those flows need a prior row click.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.adapter.ImageAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.FmiToDoComment;
import com.elranex.minioa.entity.FmiToDoListEntity;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.interfaces.OnPersonMainFragmentCallFun;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.mvc.model.CheckTodoModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.ClockedDistributionActivity;
import com.elranex.minioa.ui.b52.B52BookListActivity;
import com.elranex.minioa.ui.b52.B52CGActivity;
import com.elranex.minioa.ui.b52.B52QiPanActivity;
import com.elranex.minioa.ui.b52.TodoCommentPostActivity;
import com.elranex.minioa.ui.todo.EditFmiCommentActivity;
import com.elranex.minioa.ui.todo.EditTodoActivity;
import com.elranex.minioa.ui.todo.NewCheckTodoActivity;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.Custom.CustomGridViewExpandAll;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.Pop.JishiStatusPop;
import com.elranex.minioa.widget.Pop.KeyValueSelectorPop;
import com.elranex.minioa.widget.Pop.MultifunDialog;
import com.elranex.minioa.widget.Pop.TodoCommentDialog;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.dslv.DragSortListView;
import com.elranex.minioa.widget.wgpopmenu.WGPopAdapter;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Requests started with getActivity().startActivityForResult come back through
 * onThisActivityResult. onActivityResult only sees requests the fragment itself started, which are
 * the two B52 screens.
 */
public class ToDoFragment extends Fragment {

    /**
     * 页面Index，与当前ViewPager的index相同时才设置标题
     */
    private int mThisPageIndex = PersonMainFragment.INDEX_TODO;

    /**
     * The rows actually on screen. Both adapters read this list by index. Outside edit mode it
     * holds only state-0 items from mEditData, drag-and-drop reorders it in place, and getAllIds
     * serializes its order.
     */
    public ArrayList<FmiToDoListItem> mData = new ArrayList<>();
    /**
     * The full list from the last successful load, hidden items included. copyAll2Data uses it as
     * the source whenever mData is rebuilt.
     */
    public ArrayList<FmiToDoListItem> mEditData = new ArrayList<>();
    public TextView mTipTV = null;
    private ProgressBar mProgressBar = null;
    /**
     * Holds the draggable to-do list. It is created in iniView and placed at index 0 of the
     * "checkcontainer" frame.
     */
    private CheckTodoLayout mCheckTodoLayout;
    private ArrayList<Integer> checkedIds = new ArrayList<>();
    private boolean changeCheck = false;
    private int MAX_FINISH = 5;//最多打卡数
    /**
     * Number of day slots: it is sent as "daycount", and each Holder has exactly this many check
     * views (15). finishdays is indexed 0 to MAX_PAGE-1, and getTrueIndex counts back from the
     * last slot.
     */
    private int MAX_PAGE = 15;//有多少天个框
    /**
     * Used with MAX_PAGE by getTrueIndex, so offset 0 maps to slot 13 and offset 1 to slot 14.
     * getPageCount also returns this value.
     */
    private int MAX_SHOW_PAGE = 2;//显示多少天个框
    /** 是否显示小箭头提示 */
    private boolean isShowArrowTipView = false;
    /** 是否显示留言 */
    private boolean isShowComment = true;
    private int mIniIndex = -1;
    /**
     * Compared in onThisActivityResult; a "NeedRefresh" result resets comment paging and reloads
     * comments from page one.
     */
    private int CODE_WRITECOMMENT = 1234;
    private int CODE_TODOCOMMENT = 898;
    /** 是否自动加载数据，在onresume时调用 */
    private boolean isAutoLoadData = false;
    /** 是否是第一次加载数据 */
    private boolean isFirstLoadData = true;

    /**
     * Tip view that setXxxTipVisible pushes down by a top margin so it sits below the last row
     * when there are few items.
     */
    private View mXxxTip;
    /** 添加todo按钮 */
    private View addTodoBtn;

    /**
     * Its row count depends on mIsEdit and on the comment area's current height, so it must be
     * refreshed after either changes.
     */
    private CommentAdapter mCommentAdapter;
    private View mMainView;
    private Context mContext;
    private OnPersonMainFragmentCallFun mOnPersonMainFragmentCallFun;
    /**
     * Owns the comment list and its paging. The fragment reads comments only through getComment
     * and getCommentCount.
     */
    private CheckTodoModel mModel;
    /** 重新刷新view，内网断线重连时用 */
    private View mReloadView;
    /** 编辑时的位置 */
    private int mCurrentPos = -1;
    /** 是否是编辑状态 */
    private boolean mIsEdit = false;
    /** 创建时间 */
    private Date mLastDate;

    /**
     * 是否显示分割线
     */
    private boolean mShowItenLine = true;

    /**
     * setTitle, expandComment and onClickManagerBtn call this callback without a null check. It
     * must therefore be set before the view is shown or refreshed.
     */
    public void setOnPersonMainFragmentCallFun(OnPersonMainFragmentCallFun onPersonMainFragmentCallFun) {
        mOnPersonMainFragmentCallFun = onPersonMainFragmentCallFun;
    }

    /**
     * The view tree is inflated here, not in onCreateView, so onCreateView hands back the same
     * instance each time. iniView relies on mContext and mModel already being set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mModel = new CheckTodoModel(mContext);
        mMainView = View.inflate(mContext, R.layout.activity_check_todo,null);
        iniView();
    }

    //Fragment初始化view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built in onCreate; the inflater and container are not used.
        return mMainView;
    }

    public void setIsEdit(boolean isEdit) {
        mIsEdit = isEdit;
    }

    public void setShowItenLine(boolean bl) {
        mShowItenLine = bl;
    }

    /**
     * Looks up every view once and wires the listeners. The CheckTodoLayout and CommentAdapter it
     * creates are used by all later refresh calls.
     */
    private void iniView() {

        // Records the time of this setup so that isDateChange can tell when the calendar day has
        // rolled over since then.
        mLastDate = new Date();

        //刷新按钮
        mReloadView = FuncUtil.findView(mMainView, R.id.reloadview);
        // loadData makes this view visible on a failed load. Tapping it retries and hides it again
        // until the next failure.
        mReloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
                view.setVisibility(View.GONE);
            }
        });
        //提示文字
        mTipTV = (TextView) FuncUtil.findView(mMainView, R.id.planTextView);
        //进度条
        mProgressBar = (ProgressBar) FuncUtil.findView(mMainView, R.id.placeImage);

        mXxxTip = FuncUtil.findView(mMainView, R.id.xxtip);

        addTodoBtn = FuncUtil.findView(mMainView,R.id.add_new_style);
        addTodoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTodo();
            }
        });

        mCheckTodoLayout = new CheckTodoLayout(mContext);
        FrameLayout container1 = (FrameLayout) FuncUtil.findView(mMainView, R.id.checkcontainer);
        container1.addView(mCheckTodoLayout, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        commentLayout = FuncUtil.findView(mMainView,R.id.commentframelayout);
        //展开按钮
        mExpandComment = (ImageView) FuncUtil.findView(mMainView,R.id.expand);
        mCommentListView = (CustomListView) FuncUtil.findView(mMainView,R.id.commentlistview);
        mCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Header rows are counted in the list position, so they are subtracted to get a
                // model index; taps on a header come out negative and are ignored.
                i = i - mCommentListView.getHeaderViewsCount();
                if( i < 0 ) return ;
                showCommentPop(i);
            }
        });
        mCommentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                i = i-mCommentListView.getHeaderViewsCount();
                if( i < 0 ) return false;
                showCommentPop(i);
                return true;
            }
        });
        // Loading more is switched on only while expanded (see expandComment), and
        // loadComment(false) finishes with onLoadMoreComplete.
        mCommentListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadComment(false);
            }
        });
        mCommentListView.setCanLoadMore(false);//默认不可加载更多
        mCommentAdapter = new CommentAdapter();
        mCommentListView.setAdapter(mCommentAdapter);
        //加号按钮
        mAddComment = (ImageView) FuncUtil.findView(mMainView,R.id.refreshcomment);
        mAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addComment();
            }
        });
        mExpandComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandComment();
            }
        });
        mExpandBtn = (ImageButton)FuncUtil.findView(mMainView,R.id.expandbtn);
        mExpandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandComment();
            }
        });
        // The flag is set through setShowComment, which has to be called before onCreate to have
        // effect here. Inside this branch both views are always set to GONE.
        if ( !isShowComment ) {
            FuncUtil.findView(mMainView,R.id.blank).setVisibility(isShowComment ? View.VISIBLE : View.GONE);
            commentLayout.setVisibility(isShowComment ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 展开/折叠按钮
     */
    private ImageButton mExpandBtn;
    /** 留言布局 */
    private View commentLayout;
    /** 留言ListView */
    private CustomListView mCommentListView;
    /** 留言+号 */
    private ImageView mAddComment;
    private ImageView mExpandComment;

    /**
     * 显示留言操作弹窗
     * @param pos
     */
    private void showCommentPop(final int pos){
        PopStyleDialog popStyleDialog = new PopStyleDialog(getActivity());
        popStyleDialog.addItemView("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editComment(pos);
            }
        });
        popStyleDialog.addHighlightItemView("删除", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delCommentPop(pos);
            }
        });
        popStyleDialog.show();
    }

    /**
     * 编辑留言
     * @param position
     */
    private void editComment(int position) {
        // Reading-type comments open the full post editor, pre-filled with text and images. Its
        // result (REQUESTCODE_FOR_TODOCOMMENT_EDIT) resets paging and reloads comments. Other
        // comments are edited in a plain text dialog whose confirm button calls updateComment.
        final FmiToDoComment comment = mModel.getComment(position);
        if ( comment.category == Category.TODOCOMMENT_TYPE_READ ) {
            Intent intent = new Intent(getActivity(), TodoCommentPostActivity.class);
            PostTransmitModel postTransmitModel = new PostTransmitModel();
            postTransmitModel.titleTypeName = "记录读完的书";
            postTransmitModel.contentHintText = "书怎样……我怎样";
            postTransmitModel.isEdit = true;
            postTransmitModel.content = comment.content;
            postTransmitModel.setPicList(comment.getImageNames());
            intent.putExtra("PostTransmitModel", postTransmitModel);
            intent.putExtra("item", comment);
            intent.putExtra("todoid", comment.todoid);
            getActivity().startActivityForResult(intent, Constants.REQUESTCODE_FOR_TODOCOMMENT_EDIT);
            return ;
        }
        MultifunDialog dialog = MultifunDialog.getInstance(getActivity());
        dialog.setOnComfirmInputListener((dialog1, value, value2) -> {
            dialog1.dismiss();
            updateComment(position,value);
        });
        dialog.showTextDialog("编辑",comment.content,"想说点什么…");
    }

    /**
     * The comment is captured before the request starts, but the model is patched by position
     * after success. pos must still point at the same comment when the response arrives.
     */
    private void updateComment(final int pos,final String content) {
        final FmiToDoComment data = mModel.getComment(pos);
        new OAHttpTask() {

            @Override
            public OAHttpTaskParam run() {

                RequestParams param = new RequestParams();
                param.add("sid", data.id);
                param.add("content", content);
                // A null title is sent as an empty string so the parameter is always present.
                String title = "";
                if (!StringUtils.IsNullOrEmpty(data.title)) {
                    title = data.title;
                }
                param.add("title", title);
                param.add("level", data.level);
                NetDataBaseEntity res = MiniOAAPI.startRequest("fmitodo/updatecomment", param, NetDataBaseEntity.class);
                // A null response is treated as a network failure; a response whose isSuc() is
                // false passes the server's error text through instead.
                if (res == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                if (!res.isSuc()) {
                    return OAHttpTaskParam.CreateErrorParam(res.error);
                }
                return new OAHttpTaskParam();
            }

            @Override
            protected void onPreExecute() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object obj) {
                mProgressBar.setVisibility(View.GONE);
                OAHttpTaskParam param = (OAHttpTaskParam) obj;
                if( param.code == OnOAHttpTaskListener.STATE_ERROR ) {
                    UIHelper.ToastMessage(getActivity(), param.error);
                    return;
                }
                // The local copy is updated in place rather than reloaded, so scroll and paging
                // state are kept.
                mModel.updateComment(pos,content);
                mCommentAdapter.notifyDataSetChanged();
            }

        }.exec();
    }

    /**
     * 删除留言
     * @param pos
     */
    private void delCommentPop(final int pos) {
        PopStyleDialog popStyleDialog = new PopStyleDialog(getActivity());
        popStyleDialog.addItemView("删除", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delComment(pos);
            }
        });
        popStyleDialog.setTipTitle("确定删除该条留言？");
        popStyleDialog.show();
    }

    /**
     * 删除留言网络请求
     * @param pos
     */
    private void delComment(final int pos) {
        // The server call is keyed by the comment id, but the local removal uses pos. Any change
        // to the list between these calls would remove a different row.
        int id = mModel.getComment(pos).id;
        mModel.delComment(id, new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnError(OAHttpTaskParam param) {
                mProgressBar.setVisibility(View.GONE);
                UIHelper.ToastMessage(getActivity(), param.error);
            }

            @Override
            public void onSuccess(OAHttpTaskParam param) {
                mProgressBar.setVisibility(View.GONE);
                mModel.removeComment(pos);
                mCommentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 点击管理按钮
     * @param view
     */
    private void onClickManagerBtn(View view) {
        if (mIsEdit) {
            mEditData = (ArrayList<FmiToDoListItem>) mData.clone();
            mIsEdit = false;
            copyAll2Data();
            mOnPersonMainFragmentCallFun.setRightBtnText("管理");
            mOnPersonMainFragmentCallFun.setToolBarVisible(true);
            notifyChangeedAll1View();
        } else {
            showManagerPop(view);
        }
    }

    public void addTodo() {
        Intent intent = new Intent(mContext, EditTodoActivity.class);
        intent.putExtra("title", "添加庄稼");
        intent.putExtra("max", 12);
        intent.putExtra("tip", "添加一个新庄稼（12）");
        getActivity().startActivityForResult(intent, Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
    }

    /**
     * Reorder and backfill entries are offered only outside edit mode. The click handler
     * dispatches by comparing label text, so a renamed label must be changed in both the list and
     * the matching if.
     */
    public void showManagerPop(View v) {

        final List<String> mList = new ArrayList<String>();
        mList.add("添加庄稼");
        if (!mIsEdit) {
            mList.add("重新排序");
            mList.add("补打昨天");
        }
        mList.add("每月统计");

        final WGPopMenu menu = new WGPopMenu(mContext, 1, 1, false);
        menu.setIsAddBgMask(true);
        menu.setResource(mList);
        int padding = DensityUtil.dip2px(mContext, 5);
        menu.setPadding(padding, 0, padding, 0);
        menu.setOnItemClickListener(new WGPopAdapter.RecyclerViewOnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                menu.dismiss();
                if (mList.get(position).equals("添加庄稼")) {
                    addTodo();
                }

                if (mList.get(position).equals("重新排序")) {
                    // Reordering happens in another screen; its REQUEST_CODE_NewCheckTodo result
                    // triggers a quiet reload.
                    Intent intent = new Intent(mContext, NewCheckTodoActivity.class);
                    intent.putExtra("edit", true);
                    getActivity().startActivityForResult(intent, Constants.REQUEST_CODE_NewCheckTodo);
                }

                if (mList.get(position).equals("补打昨天")) {
                    GraspAlertDialog dialog = new GraspAlertDialog(getActivity());
                    dialog.showTipDialog("1.只允许补打昨天，更早的不可补打\n2.请长按要补打的项目");
                }

                if (mList.get(position).equals("每月统计")) {
                    Intent intent = new Intent(mContext, ClockedDistributionActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        menu.show(v);
    }

    /**
     * 刷新标题、庄稼列表和留言
     */
    private void notifyChangeedAll1View() {
        setTitle();
        FuncUtil.findView(mMainView, R.id.blank).setVisibility(mIsEdit ? View.GONE : View.VISIBLE);
        mCheckTodoLayout.notifyDataSetChanged();
        mCommentAdapter.notifyDataSetChanged();
    }

    /**
     * Called after a successful check-in. The B52 categories open their own screens through the
     * fragment, so their results land in onActivityResult. The reading category opens the post
     * editor, and every other category gets a short comment dialog.
     */
    private void showWriteCommentPop(final FmiToDoListItem todo) {
        if (todo.category == Category.TODO_TYPE_CG) {
            startActivityForResult(new Intent(getContext(), B52CGActivity.class), Constants.REQUESTCODE_FOR_B52CG);
            return;
        }

        if (todo.category == Category.TODO_TYPE_QIPAN) {
            startActivityForResult(new Intent(getContext(), B52QiPanActivity.class), Constants.REQUESTCODE_FOR_B52QIPAN);
            return;
        }

        //记录读完的书
        if (todo.category == Category.TODO_TYPE_READ) {
            Intent intent = new Intent(getActivity(), TodoCommentPostActivity.class);
            PostTransmitModel postTransmitModel = new PostTransmitModel();
            postTransmitModel.titleTypeName = "记录读完的书";
            postTransmitModel.contentHintText = "书怎样……我怎样";
            intent.putExtra("PostTransmitModel", postTransmitModel);
            intent.putExtra("todoid", todo.todoid);
            getActivity().startActivityForResult(intent, Constants.REQUESTCODE_FOR_TODOCOMMENT);
            return;
        }

        final TodoCommentDialog dialog = TodoCommentDialog.getInstance(getActivity());
        dialog.setOnComfirmInputListener(new TodoCommentDialog.OnComfirmListener() {
            @Override
            public void OnComfirm(TodoCommentDialog Dialog, String value, String value2, boolean isHighLight) {
                Dialog.dismiss();
                // An empty comment is discarded silently; isHighLight becomes level 1 or 0.
                if (StringUtils.IsNullOrEmpty(value)) return;
                addComment(value, todo.todoid, value2, isHighLight ? 1 : 0);
            }
        });
        dialog.showTextDialog(todo.content,"","想说点什么…");
        dialog.setCheckBoxVisible(View.GONE);
    }

    /**
     * Only the page currently shown in the host's ViewPager sets the shared title. In normal mode
     * with items it reads as "MM-dd" plus the weekday name of today's date.
     */
    private void setTitle() {
        if ( mOnPersonMainFragmentCallFun.getCurrentViewPagerIndex() != mThisPageIndex) {
            return;
        }
        if (mIsEdit) {
            mOnPersonMainFragmentCallFun.setTitleText("每周有庄稼");
            return;
        }
        if (mData == null || mData.size() == 0) {
            mOnPersonMainFragmentCallFun.setTitleText("庄稼");
            return;
        }
        Date d = new Date();
        String title = DateUtil.formatDate("MM-dd", d);
        String yearStr = DateUtil.formatDate2Chinese(d, false) + " ";
        int index = yearStr.indexOf("-");
        title = title + " ";
        title = title + DateUtil.getWeekDay(d);
        mOnPersonMainFragmentCallFun.setTitleText(title);
    }

    /**
     * 新建留言
     */
    private void addComment() {
        Intent intent = new Intent(mContext, EditFmiCommentActivity.class);
        PostTransmitModel postTransmitModel = new PostTransmitModel();
        postTransmitModel.isUsePhotoBtn = false;
        postTransmitModel.isUseAtBtn = false;
        postTransmitModel.isUseTitleBtn = false;
        postTransmitModel.isUseMoreBtn = false;
        postTransmitModel.titleTypeName = "留言";
        postTransmitModel.isReply = true;
        postTransmitModel.maxLength = 1000;
        postTransmitModel.contentHintText = "我来说几句";
        intent.putExtra("PostTransmitModel", postTransmitModel);
        intent.putExtra("todotid", 0);
        getActivity().startActivityForResult(intent, Constants.REQUEST_CODE_FOR_FMI_COMMENT);
    }

    /**
     * 加载留言
     */
    private void loadComment(final boolean isReFresh) {
        if ( !isShowComment ) return ;
        mModel.loadComment(new OnOAHttpTaskListener() {
            @Override
            public void onSuccess(OAHttpTaskParam param) {
                mCommentAdapter.notifyDataSetChanged();
                if (isReFresh) {
                    mCommentListView.onRefreshComplete();
                } else {
                    mCommentListView.onLoadMoreComplete();
                }
            }

            @Override
            public void OnError(OAHttpTaskParam param) {
                if (isReFresh) {
                    mCommentListView.onRefreshComplete();
                } else {
                    mCommentListView.onLoadMoreComplete();
                }
                // After a failure the list shows its retry-more control so the user can request
                // the same page again.
                mCommentListView.setReLoadMoreVisible();
            }
        });
    }

    /**
     * Gives 0 when there are no items, otherwise MAX_SHOW_PAGE.
     */
    private int getPageCount() {
        if (mData.size() == 0) {
            return 0;
        }

        return MAX_SHOW_PAGE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == Constants.REQUESTCODE_FOR_B52QIPAN || requestCode == Constants.REQUESTCODE_FOR_B52CG) {
            loadData();
            return;
        }
    }

    /**
     * Dispatches results for screens started through the activity. Any result other than RESULT_OK
     * is ignored, so data is non-null in each branch only if those screens return it.
     */
    public void onThisActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == Constants.REQUEST_CODE_NewCheckTodo) {
            // Before the first load has run, the pending loadFirstData will fetch anyway, so the
            // reload is skipped. After that the reload runs without a progress bar.
            if (!isFirstLoadData) {
                loadData(false);
            }
            return;
        }

        //标题或内容改变
        if (requestCode == Constants.REQUESTCODE_FOR_MESSAGE_DIALOG) {
            String message = data.getStringExtra("value");
            boolean isEdit = data.getBooleanExtra("isedit", false);
            int lifeType = data.getIntExtra("lifewheeltype",0);
            int isPublic = data.getIntExtra("public",0);
            // When editing, the target id comes from mCurrentPos, which the row click that opened
            // editTodo set.
            saveTodo(message, isEdit ? mData.get(mCurrentPos).todoid : 0, lifeType, isPublic);
            return;
        }

        if (requestCode == Constants.REQUEST_CODE_FOR_CREATEFMITODO) {
            boolean isNeedRefresh = data.getBooleanExtra("IsNeedRefresh", false);
            if (isNeedRefresh) loadData();
            return;
        }

        if (requestCode == Constants.REQUEST_CODE_FOR_FMIWEEK) {
            boolean isNeedRefresh = data.getBooleanExtra("IsNeedRefresh", false);
            if (isNeedRefresh) loadData();
            return;
        }

        if (requestCode == 11) {
            loadData();
            return;
        }

        // The new comment comes back in the result extras and is added to the model, so no comment
        // reload is needed.
        if (requestCode == Constants.REQUEST_CODE_FOR_FMI_COMMENT) {
            boolean isNeedRefresh = data.getBooleanExtra("NeedRefresh", false);
            if (!isNeedRefresh) return;
            FmiToDoComment item = (FmiToDoComment) data.getSerializableExtra("comment");
            mModel.addComment(item);
            mCommentAdapter.notifyDataSetChanged();
            return;
        }

        // The detail screen may have changed check-ins or comments, so comment paging is reset and
        // the whole list is reloaded. loadData finishes with loadComment(true).
        if ( requestCode == CODE_TODOCOMMENT ) {
            mModel.reSetPageIndex();
            loadData();
            return;
        }

        if ( requestCode == CODE_WRITECOMMENT ) {
            boolean isNeedRefresh = data.getBooleanExtra("NeedRefresh", false);
            if (!isNeedRefresh) return;
            mModel.reSetPageIndex();
            loadComment(true);
            return;
        }
        // Both the new-post and edit-post flows for reading comments end here, and both reload the
        // first comment page.
        if ( requestCode == Constants.REQUESTCODE_FOR_TODOCOMMENT ||
                requestCode == Constants.REQUESTCODE_FOR_TODOCOMMENT_EDIT) {
            mModel.reSetPageIndex();
            loadComment(true);
            return;
        }
        // The chosen book is linked to the row last clicked, identified through mCurrentPos.
        if (requestCode == Constants.REQUESTCODE_FOR_B52BOOK) {
            B52BookListItem book = (B52BookListItem) data.getSerializableExtra("book");
            todoLinkBook(mData.get(mCurrentPos).todoid, book);
            return;
        }

    }

    /**
     * On success only the row's bookid and bookname are patched and the list redrawn; there is no
     * full reload.
     */
    private void todoLinkBook(int todoid, final B52BookListItem book) {
        mModel.todoLinkBookComment(todoid, book.getID(), new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(OAHttpTaskParam param) {
                mProgressBar.setVisibility(View.GONE);
                mData.get(mCurrentPos).bookid = book.getID();
                mData.get(mCurrentPos).bookname = book.name;
                mCheckTodoLayout.notifyDataSetChanged();
            }

            @Override
            public void OnError(OAHttpTaskParam param) {
                mProgressBar.setVisibility(View.GONE);
                UIHelper.ToastMessage(getActivity(), param.error);
            }
        });
    }

    public void setShowArrowTipView(boolean bl) {
        this.isShowArrowTipView = bl;
    }

    public void setShowComment(boolean showComment) {
        this.isShowComment = showComment;
    }

    public void setIniIndex(int pos) {
        mIniIndex = pos;
    }

    /** 保存todo */
    private void saveTodo(final String value, final int todoid, final int lifewheeltype, final int isPublic) {
        if (StringUtils.IsNullOrEmpty(value)) return;

        new OAHttpTask() {

            @Override
            protected void start() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public OAHttpTaskParam run() {
                RequestParams param = new RequestParams();
                param.add("content", value);
                param.add("todoid",todoid);
                param.add("lifewheel_type",lifewheeltype);
                param.add("ispublic", isPublic);

                JSON json = MiniOAAPI.startRequest("fmitodo/create", param);
                OAHttpTaskParam task = new OAHttpTaskParam();

                String error;
                if (json == null) {
                    error = "网络错误";
                    task.code = OnOAHttpTaskListener.STATE_ERROR;
                    task.error = error;
                    return task;
                }
                // A reply whose "error" field is set is a failure even though the request itself
                // returned JSON.
                error = json.getString("error");

                if (!StringUtils.IsNullOrEmpty(error)) {
                    task.code = OnOAHttpTaskListener.STATE_ERROR;
                    task.error = error;
                    return task;
                }
                return task;
            }

            protected void onPostExecute(Object obj) {
                OAHttpTaskParam task = (OAHttpTaskParam) obj;
                if (task.code == OnOAHttpTaskListener.STATE_SUCCEED) {
                    // On success the progress bar stays visible, because the loadData call that
                    // follows shows it again and hides it when finished.
                    loadData();
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    UIHelper.ToastMessage(mContext, task.error);
                }
            }
        }.exec();
    }

    /**
     * Fetches MAX_PAGE days of history ending today for the current user. On success it replaces
     * mEditData, rebuilds mData, redraws the rows, updates the title and reloads comments from
     * their current page index.
     */
    public void loadData(final boolean showProgress) {

        // Resetting the timestamp here makes isDateChange measure from the last load rather than
        // from view creation.
        mLastDate = new Date();
        new OAHttpTask() {

            @Override
            protected void start() {
                mTipTV.setVisibility(View.GONE);
                mProgressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            }

            @Override
            public OAHttpTaskParam run() {
                RequestParams param = new RequestParams();
                param.add("date", DateUtil.toShortDateString(new Date()));
                param.add("uid", UIHelper.getUsersInfoUtil().getUserInfo().uid);
                param.add("onlyfinish", 0);
                param.add("daycount", MAX_PAGE);
                param.add("todocount", 0);
                String res = MiniOAAPI.startRequestString("fmitodo/getcontinuoustodolist", param);
                OAHttpTaskParam task = new OAHttpTaskParam();

                if (StringUtils.IsNullOrEmpty(res)) {
                    task.code = OnOAHttpTaskListener.STATE_ERROR;
                    task.error = "网络错误";
                    return task;
                }

                FmiToDoListEntity entity = null;
                // fastjson is used to map the raw string to FmiToDoListEntity. A parse exception,
                // or a reply without a "list" field, is reported as a data error instead of being
                // rethrown.
                try {
                    //使用alibaba序列化
                    entity = com.alibaba.fastjson.JSON.parseObject(res, FmiToDoListEntity.class);
                } catch (Exception e) {
                    task.code = OnOAHttpTaskListener.STATE_ERROR;
                    task.error = "数据错误";
                    return task;
                }
                if (entity.list == null) {
                    task.code = OnOAHttpTaskListener.STATE_ERROR;
                    task.error = "数据错误";
                    return task;
                }
                task.obj = entity;
                return task;
            }

            @Override
            protected void onPostExecute(Object obj) {
                mProgressBar.setVisibility(View.GONE);
                OAHttpTaskParam task = (OAHttpTaskParam) obj;

                // On failure the old lists stay on screen and only the reload view appears.
                if (task.code == OnOAHttpTaskListener.STATE_ERROR) {
                    mReloadView.setVisibility(View.VISIBLE);
                    return;
                }
                FmiToDoListEntity data = (FmiToDoListEntity) task.obj;
                // The list is cleared and refilled, so mEditData keeps its identity.
                mEditData.clear();
                mEditData.addAll(data.list);
                copyAll2Data();
                mCheckTodoLayout.notifyDataSetChanged();
                resetView();
                loadComment(true);
            }

        }.exec();
    }

    public void loadData() {
        loadData(true);
    }

    /**
     * 把要显示的数据从EditData拷贝到Data
     */
    private void copyAll2Data() {
        ArrayList<FmiToDoListItem> shownItems = new ArrayList<>();
        ArrayList<FmiToDoListItem> editDataCopy = ((ArrayList<FmiToDoListItem>) mEditData.clone());
        if (mIsEdit) {
            shownItems = editDataCopy;
        } else {
            for (FmiToDoListItem a : editDataCopy) {
                if (a.state == 0)
                    shownItems.add(a);
            }
        }
        // mData is cleared and refilled rather than reassigned, because the adapters and the drag
        // listener hold on to this exact list.
        mData.clear();
        mData.addAll(shownItems);
        mCheckTodoLayout.notifyDataSetChanged();
    }

    /**
     * 展开留言
     */
    private void expandComment() {

        View v = FuncUtil.findView(mMainView, R.id.fmilayout);

        int familiarTopHight = DensityUtil.dip2px(mContext, 50);
        int familiarExpandHight = v.getHeight();
        // A zero height means layout has not happened yet. The toggle is skipped, because the
        // comparison below would otherwise always choose collapse.
        if ( familiarExpandHight == 0 ) return ;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) commentLayout.getLayoutParams();
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) (FuncUtil.findView(mMainView,R.id.blank).getLayoutParams());
        boolean isExpand = (lp.height < familiarExpandHight);
        if (isExpand) {
            mOnPersonMainFragmentCallFun.setRightBtnVisible(View.GONE);
            mExpandBtn.setImageResource(R.drawable.arrow_down_3);
            mExpandComment.setImageResource(R.drawable.arrow_down_3);
            lp.height = familiarExpandHight;
            commentLayout.setLayoutParams(lp);
            mCommentListView.setCanLoadMore(true);
        } else {
            mOnPersonMainFragmentCallFun.setRightBtnVisible(View.VISIBLE);
            mExpandBtn.setImageResource(R.drawable.arrow_up_3);
            mExpandComment.setImageResource(R.drawable.arrow_up_3);
            lp.height = familiarTopHight;
            commentLayout.setLayoutParams(lp);
            mCommentListView.setCanLoadMore(false);
        }
        // The adapter's count and row layout depend on the new height, so the rows are rebuilt.
        mCommentAdapter.notifyDataSetChanged();
    }

    /**
     * Expanded state is read from the layout height, not kept in a field. Before the first layout
     * pass, or without a view, the answer is false, which CommentAdapter treats as collapsed.
     */
    private boolean getIsExpand() {
        if ( mMainView == null ) return false;
        View v = FuncUtil.findView(mMainView, R.id.fmilayout);
        int familiarExpandHight = v.getHeight();
        if ( familiarExpandHight == 0 ) return false;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) commentLayout.getLayoutParams();
        return (lp.height >= familiarExpandHight);
    }

    /**
     * todoid：todo的id
     *
     * date：打卡日期
     *
     * type：1打卡；0取消打卡
     * @param date
     */
    public void checkTodo(final Date date, final int todoid, final  int type, final OnOAHttpTaskListener listener) {

        new OAHttpTask() {

            protected void onPreExecute() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            public OAHttpTaskParam run() {
                RequestParams param = new RequestParams();
                param.add("todoid", todoid);
                param.add("date", DateUtil.toShortDateString(date));
                param.add("type",type);


                NetDataBaseEntity item = MiniOAAPI.startRequest("fmitodo/checktodo", param, NetDataBaseEntity.class);

                OAHttpTaskParam task = OAHttpTaskParam.get(item);

                return task;
            }

            protected void onPostExecute(Object obj) {
                mProgressBar.setVisibility(View.GONE);
                OAHttpTaskParam task = (OAHttpTaskParam) obj;
                if (task.code == OnOAHttpTaskListener.STATE_SUCCEED) {
                    listener.onSuccess(task);
                } else {
                    UIHelper.ToastMessage(mContext, task.error);
                }
            }

        }.exec();
    }

    /**
     * Menu shown for a row tap in edit mode. Edit and delete appear only for category 0 items.
     * Hide toggles state 0 and 2, and detail is given a clone so the screen cannot change the
     * shown row.
     */
    private void showEditPopMenu() {

        PopStyleDialog popStyleDialog = new PopStyleDialog(mContext);

        final FmiToDoListItem item = mData.get(mCurrentPos);
        if( item.category == 0 ) popStyleDialog.addItemView("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editTodo();
            }
        });

        popStyleDialog.addItemView(item.state == 0 ? "隐藏" : "不隐藏", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FmiToDoListItem item;
                item = mData.get(mCurrentPos);
                // Unhiding (state 0) runs at once, while hiding (state 2) asks for confirmation
                // first; see setTodoStateConfirm.
                setTodoStateConfirm(item,item.state == 0 ? 2 : 0);
            }
        });

        popStyleDialog.addItemView("详情", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FmiToDoListItem item = mData.get(mCurrentPos).Clone();
                goTodoDetail(item);
            }
        });

        if( item.category == 0 ) popStyleDialog.addHighlightItemView("删除", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTodoStateConfirm(mData.get(mCurrentPos).Clone(),1);
            }
        });

        popStyleDialog.setTitle(mData.get(mCurrentPos).content);
        popStyleDialog.show();
    }

    /** 编辑todo内容 */
    private void editTodo() {
        FmiToDoListItem item = mData.get(mCurrentPos);
        Intent intent = new Intent(mContext, EditTodoActivity.class);
        intent.putExtra("title", "修改庄稼");
        intent.putExtra("max", 12);
        intent.putExtra("tip", "修改庄稼内容（12）");
        intent.putExtra("message", item.content);
        intent.putExtra("public", item.ispublic);
        intent.putExtra("lifewheeltype", item.lifewheel_type);
        getActivity().startActivityForResult(intent, Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
    }

    /**
     * Opens the book list in selection mode (action 1). The picked book comes back as
     * REQUESTCODE_FOR_B52BOOK and is linked to the row at mCurrentPos.
     */
    private void linkBook() {
        FmiToDoListItem item = mData.get(mCurrentPos);
        Intent intent = new Intent(mContext, B52BookListActivity.class);
        intent.putExtra("action", 1);
        getActivity().startActivityForResult(intent, Constants.REQUESTCODE_FOR_B52BOOK);
    }

    /**
     * 编辑生命之轮
     */
    private void editLifeWheel(View v) {
        FmiToDoListItem item = mData.get(mCurrentPos);
        KeyValueSelectorPop pop = new KeyValueSelectorPop(mContext);
        Map<String, String> map = Category.LifeWheel();
        for (String a : map.keySet()) {
            pop.AddItem(Integer.parseInt(a), map.get(a));
        }
        pop.setCheckTopicId(item.lifewheel_type);
        pop.setOnTopicIdChangedListener(new JishiStatusPop.OnTopicIdChangedListener() {
            @Override
            public void OnChange(int topicid, String status) {
                item.lifewheel_type = topicid;
                setTodoLifeWheel(item);
            }
        });
        pop.show();
    }

    private void setTodoLifeWheel(final FmiToDoListItem item) {
        new OAHttpTask() {

            @Override
            public OAHttpTaskParam run() {

                RequestParams param = new RequestParams();
                param.add("todoid",item.todoid);
                param.add("lifewheel_type", item.lifewheel_type);
                param.add("content",item.content);

                JSON json = MiniOAAPI.startRequest("fmitodo/create", param);
                OAHttpTaskParam task = new OAHttpTaskParam();

                String error;
                if (json == null) {
                    error = "网络错误";
                    task.code = OnOAHttpTaskListener.STATE_ERROR;
                    task.error = error;
                    return task;
                }
                error = json.getString("error");

                if (!StringUtils.IsNullOrEmpty(error)) {
                    task.code = OnOAHttpTaskListener.STATE_ERROR;
                    task.error = error;
                    return task;
                }
                return task;
            }

            @Override
            protected void start() {
                UIHelper.ToastMessage(mContext, "正在更新...");
            }

            protected void onPostExecute(Object obj) {
                OAHttpTaskParam task = (OAHttpTaskParam) obj;
                if (task.code == OnOAHttpTaskListener.STATE_SUCCEED) {
                    UIHelper.ToastMessage(mContext, "操作成功");
                    loadData();
                } else {
                    UIHelper.ToastMessage(mContext, task.error);
                }
            }
        }.exec();
    }

    /**
     * State 0 (unhide) is applied at once. State 1 (delete) and state 2 (hide) open a confirmation
     * dialog whose button text and title use the matching label.
     */
    private void setTodoStateConfirm(final FmiToDoListItem item,final int state) {
        if( state == 0 ) { setTodoState(item.todoid,state); return ; }
        PopStyleDialog popStyleDialog = new PopStyleDialog(mContext);
        String title = (state == 1 ? "删除" : "不隐藏");
        if( state == 2 ) title = "隐藏";
        popStyleDialog.addHighlightItemView(title, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTodoState(item.todoid,state);
            }
        });
        popStyleDialog.setTitle("确定" + title + "庄稼？");
        popStyleDialog.show();
    }

    /**
     * A single endpoint, "fmitodo/del", handles delete, hide and unhide; the requested state is
     * sent as "state". Every outcome is reported by toast, and success reloads the list.
     */
    private void setTodoState(final int todoid, final int state) {
        new OAHttpTask() {

            public OAHttpTaskParam run() {
                RequestParams param = new RequestParams();
                param.add("id", todoid);
                param.add("state", state);

                JSON json = MiniOAAPI.startRequest("fmitodo/del", param);
                OAHttpTaskParam task = new OAHttpTaskParam();

                String error;
                if (json == null) {
                    error = "网络错误";
                    task.code = OnOAHttpTaskListener.STATE_ERROR;
                    task.error = error;
                    return task;
                }
                error = json.getString("error");

                if (!StringUtils.IsNullOrEmpty(error)) {
                    task.code = OnOAHttpTaskListener.STATE_ERROR;
                    task.error = error;
                    return task;
                }
                return task;
            }

            @Override
            protected void start() {
                UIHelper.ToastMessage(mContext, "正在保存...");
            }

            protected void onPostExecute(Object obj) {
                OAHttpTaskParam task = (OAHttpTaskParam) obj;
                if (task.code == OnOAHttpTaskListener.STATE_SUCCEED) {
                    UIHelper.ToastMessage(mContext, "操作成功");
                    loadData();
                } else {
                    UIHelper.ToastMessage(mContext, task.error);
                }
            }
        }.exec();
    }

    /**
     * 获得真实的日期index
     * @param nowindex
     * @return
     */
    private int getTrueIndex(int nowindex) {
        return nowindex + MAX_PAGE - MAX_SHOW_PAGE;
    }

    /**
     * Joins the ids of mData in display order with commas, for example "5,9,2". An empty list
     * gives an empty string.
     */
    public String getAllIds() {
        String s = "";
        for (int i = 0; i < mData.size(); i++) {
            s += mData.get(i).todoid;
            if (i != mData.size() - 1) {
                s += ",";
            }
        }
        return s;
    }

    /**
     * Sends the current order of mData and ignores the reply. A failed save is not reported, and
     * the local order stays as dragged.
     */
    private void saveOrderTodo() {
        final String ids = getAllIds();

        new OAHttpTask() {

            @Override
            protected void start() {

            }

            public OAHttpTaskParam run() {
                OAHttpTaskParam task = new OAHttpTaskParam();

                RequestParams param = new RequestParams();
                param.add("ids", ids);
                MiniOAAPI.startRequest("fmitodo/ordertodo", param);

                return task;
            }

            protected void onPostExecute(Object obj) {
            }
        }.exec();
    }

    /**
     * In edit mode the tip shows only when there are no rows, and the add button is hidden.
     * Outside edit mode, more than two rows hide both. Otherwise the add button shows and the tip
     * is placed 71dp per row down, so two rows give a 142dp top margin.
     */
    private void setXxxTipVisible() {
        if (mData == null) {
            mXxxTip.setVisibility(View.GONE);
            addTodoBtn.setVisibility(View.GONE);
            return;
        }

        int size = mData.size();
        if (mIsEdit) {
            mXxxTip.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
            addTodoBtn.setVisibility(View.GONE);
            return;
        }

        if (size > 2) {
            mXxxTip.setVisibility(View.GONE);
            addTodoBtn.setVisibility(View.GONE);
            return;
        }
        addTodoBtn.setVisibility(View.VISIBLE);

        int height = size * 71;

        int margintop = DensityUtil.dip2px(mContext, height);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mXxxTip.getLayoutParams();
        lp.setMargins(0, margintop, 0, 0);
        mXxxTip.setLayoutParams(lp);
        mXxxTip.setVisibility(View.VISIBLE);
    }

    /*跳转代办详细页面*/
    private void goTodoDetail(FmiToDoListItem item) {

        if (item.category == Category.TODO_TYPE_CG) {
            startActivityForResult(new Intent(getContext(), B52CGActivity.class), Constants.REQUESTCODE_FOR_B52CG);
            return;
        }

        if (item.category == Category.TODO_TYPE_QIPAN) {
            startActivityForResult(new Intent(getContext(), B52QiPanActivity.class), Constants.REQUESTCODE_FOR_B52QIPAN);
            return;
        }

        Intent intent = new Intent(mContext, TodoCommentActivity.class);
        intent.putExtra("todo",item);
        getActivity().startActivityForResult(intent, CODE_TODOCOMMENT);
    }

    /** 把所有的打卡刷新 */
    private void refreshAllCheckTodoLayout() {
        mCheckTodoLayout.notifyDataSetChanged();
    }

    /**
     * 拖动排序的监听，放下后保存新的顺序
     */
    private DragSortListView.DragSortListener mDragSortListener = new DragSortListView.DragSortListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                FmiToDoListItem item = mData.remove(from);
                mData.add(to, item);
                mCheckTodoLayout.notifyDataSetChanged();
                saveOrderTodo();
            }
        }

        @Override
        public void drag(int from, int to) {
        }

        @Override
        public void remove(int which) {/** 不删除 */}
    };

    /**
     * 添加留言
     * @param content
     * @param todoId
     */
    public void addComment(String content, final int todoId, String title, int level) {

        RequestParams params2 = new RequestParams();
        params2.add("todotid", 0);
        params2.add("todoid", todoId);
        params2.add("content",content);
        params2.add("images", "");
        params2.add("title", title);
        params2.add("level", level);

        NetRequest.startRequest("fmitodo/createcomment", params2, new ResponseCallBack() {

            @Override
            public void onSuccess(String res) {
                try {
                    //使用alibaba序列化
                    final FmiToDoComment item = com.alibaba.fastjson.JSON.parseObject(res, FmiToDoComment.class);
                    mModel.addComment(item);
                    mCommentAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onError(NetError error) {
                ToastUtils.showMessage(mContext, error.message);
            }

            public void onLoading() {
            }
        });

    }

    public void setIsAutoLoadData(boolean bl) {
        this.isAutoLoadData = bl;
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean bl = isDateChange();
        if( !isAutoLoadData && !bl) return;

        resetView();
        loadFirstData();
    }

    /**
     * Marks the data stale; the next loadFirstData call fetches again.
     */
    public void setReLoadData() {
        this.isFirstLoadData = true;
    }

    private View.OnClickListener OnManagerListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onClickManagerBtn(view);
        }
    };

    /**
     * Compares the short date strings of the last load and of now. When they differ it re-arms the
     * first-load flag and moves mLastDate to now, so the method returns true only once per day
     * change.
     */
    private boolean isDateChange() {
        boolean bl = !DateUtil.toShortDateString(mLastDate).equals(DateUtil.toShortDateString(new Date()));
        if ( bl ) {
            isFirstLoadData = true;
            mLastDate = new Date();
        }
        return bl;
    }

    /**
     * With auto-loading on and the first load still pending, this defers to onResume. Otherwise it
     * refreshes the title and, when auto-loading is off, runs the first load if it has not
     * happened.
     */
    public void onMyResume() {
        if ( isAutoLoadData && isFirstLoadData ) return ;
        resetView();
        if ( !isAutoLoadData ) loadFirstData();
    }

    private void resetView() {
        setTitle();
    }

    /**
     * The flag is cleared as soon as the request starts, not when it succeeds. After a failed
     * first load, further fetches come from the reload view or other triggers.
     */
    private void loadFirstData() {
        if ( isFirstLoadData ) {
            loadData();
            isFirstLoadData = false;
        }
    }

    public void setIndex(int index) {
        setTitle();
    }

    public View.OnClickListener getOnTodoManagerClickListener() {
        return OnManagerListener;
    }

    /**
     * The host's right button stays hidden while the comment area is expanded, matching what
     * expandComment sets.
     */
    public int getRightBtnVisible() {
        return getIsExpand() ? View.INVISIBLE : View.VISIBLE;
    }

    /**
     * Vertical wrapper that inflates the list page and connects the drag-sort list view to
     * ListViewAdapter and the fragment's listeners. All three constructors run the same setup.
     */
    private class CheckTodoLayout extends LinearLayout {

        private DragSortListView mListView;
        private ListViewAdapter mListViewAdapter;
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
            this.setOrientation(LinearLayout.VERTICAL);
            View vv = View.inflate(getContext(), R.layout.view_checktodopager, null);
            this.addView(vv);


            MyFloatViewManager floatViewManager = new MyFloatViewManager();
            mListView = (DragSortListView) FuncUtil.findView(vv, R.id.listview);
            mListView.setFloatViewManager(floatViewManager);
            // Dragging starts disabled; notifyDataSetChanged turns it on only in edit mode.
            mListView.setDragEnabled(false);
            mListView.setDragSortListener(mDragSortListener);
            mListView.setStartDragListener(new DragSortListView.StartDragListener() {
                @Override
                public void start(int i) {
                    dragTip();
                }
            });

            mListViewAdapter = new ListViewAdapter();
            // Tapping the check area toggles today's box (offset 1). It does nothing in edit mode.
            mListViewAdapter.setOnCheckViewClickListener(new OnCheckViewClickListener() {
                @Override
                public void onClick(final int position) {
                    if (mIsEdit) return;
                    FmiToDoListItem item = mListViewAdapter.getItem(position);
                    Date date = new Date();
                    onFinishTodo(position, 1, date);
                }
            });
            mListViewAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The tapped row is stored first, because the menus, editTodo and the result
                    // handlers read it later.
                    mCurrentPos = i;
                    if (mIsEdit) showEditPopMenu();
                    else onTodoDeatil(i);
                }
            });
            mListViewAdapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    mCurrentPos = i;
                    if (mIsEdit) showEditPopMenu();
                    else showLongClickEditPopMenu();
                    return true;
                }
            });

            mListView.setAdapter(mListViewAdapter);
        }

        /**
         * Long-press menu outside edit mode. Backfilling yesterday is offered only when
         * yesterday's slot (offset 0) is unchecked and the item is not one of the two B52
         * categories. Edit and delete appear only for category 0.
         */
        private void showLongClickEditPopMenu() {

            PopStyleDialog popStyleDialog = new PopStyleDialog(mContext);

            final FmiToDoListItem item = mListViewAdapter.getItem(mCurrentPos);

            if( item.category == 0 ) popStyleDialog.addItemView("编辑", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editTodo();
                }
            });

            if( item.finishdays.get(getTrueIndex(0)) == 0 ) {
                if( item.category != Category.TODO_TYPE_QIPAN && item.category != Category.TODO_TYPE_CG )
                    popStyleDialog.addItemView("补打昨天", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        confirmCheckYesterday();
                    }
                });
            }

            popStyleDialog.addItemView(item.state == 0 ? "隐藏" : "不隐藏", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int state = item.state == 0 ? 2 : 0;
                    setTodoStateConfirm(item,state);
                }
            });

            if( item.category == 0 ) popStyleDialog.addHighlightItemView("删除", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTodoStateConfirm(item,1);
                }
            });

            popStyleDialog.setTitle(mData.get(mCurrentPos).content);
            popStyleDialog.show();

        }

        /**
         * Confirming sends a check for yesterday's date through slot offset 0.
         */
        private void confirmCheckYesterday() {
            PopStyleDialog popStyleDialog = new PopStyleDialog(mContext);
            popStyleDialog.addItemView("补打", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Date date = DateUtil.nextDay(new Date(), -1);
                    onFinishTodo(mCurrentPos,0,date);
                }
            });
            popStyleDialog.setTipTitle("您是否要补打昨天？");
            popStyleDialog.show();
        }

        private void dragTip() {
            String dragtip = DbHelper.getValue(getContext(),"todosorttip", "0");
            int time = Integer.parseInt(dragtip);

            if( time < 3 ) {
                UIHelper.ToastMessage(mContext,"按住图标后上下移动可排序",1);
                DbHelper.setValue(getContext(), "todosorttip", String.valueOf(time + 1));
            }
        }

        /**
         * Every rows refresh also syncs drag mode with mIsEdit, repositions the tip and add
         * button, and shows the empty-list text when there are no rows.
         */
        public void notifyDataSetChanged() {
            mListView.setDragEnabled(mIsEdit);
            mListViewAdapter.notifyDataSetChanged();
            setXxxTipVisible();
            mTipTV.setVisibility(mListViewAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * Toggles one day's box: a slot holding 1 sends type 0, any other value sends type 1. On
         * success the local slot, the check count (plus or minus 1) and the strip are updated
         * without a reload. A new check then opens the comment prompt for that item.
         */
        private void onFinishTodo(final int position, final int pos, final Date date) {
            FmiToDoListItem item = mListViewAdapter.getItem(position);
            int check = (item.finishdays.get(getTrueIndex(pos)) == 1) ? 0 : 1;
            final int todoid = item.todoid;
            final int flag = check;
            checkTodo(date, todoid, check, new OnOAHttpTaskListener() {
                @Override
                public void onSuccess(OAHttpTaskParam param) {
                    //如果完成在今天之前的庄稼，则把添加时间改为date
                    int gap = DateUtil.getGapCount(item.todoadddate,date);
                    if ( flag == 1 && gap < 0 )
                        mListViewAdapter.getItem(position).todoadddate = date;

                    int trueindex = getTrueIndex(pos);
                    mListViewAdapter.getItem(position).finishdays.set(trueindex, flag);
                    mListViewAdapter.getItem(position).checkcount += (flag == 0 ? -1 : 1);
                    refreshAllCheckTodoLayout();
                    if( flag == 1 ) showWriteCommentPop(item);
                }
            });
        }

        private void onTodoDeatil(int position) {
            FmiToDoListItem item = mListViewAdapter.getItem(position).Clone();
            goTodoDetail(item);
        }

        /**
         * The image shown while dragging is a fresh row view with a translucent dark background
         * and white text, and with the inner backgrounds cleared so the row reads as one block.
         */
        public class MyFloatViewManager implements DragSortListView.FloatViewManager {

            @Override
            public View onCreateFloatView(int position) {
                View v = mListViewAdapter.getView(position, null, null);
                v.setBackgroundColor(Color.parseColor("#60000000"));
                Holder h = (Holder) v.getTag();
                h.clickView.setBackgroundColor(Color.TRANSPARENT);
                h.dragview.setBackgroundColor(Color.TRANSPARENT);
                h.imgWeekHabit.setBackgroundColor(Color.TRANSPARENT);
                h.content.setTextColor(Color.WHITE);
                return v;
            }

            @Override
            public void onDragFloatView(View floatView, Point position, Point touch) {

            }

            @Override
            public void onDestroyFloatView(View floatView) {

            }

        }

    }

    private interface OnCheckViewClickListener {
        void onClick(int position);
    }

    /**
     * Row adapter over mData. Clicks are taken by the row's "container" view and passed to the
     * stored listeners with a null AdapterView. That is why the fragment sets mCurrentPos from the
     * position argument and not from the list view.
     */
    public class ListViewAdapter extends BaseAdapter {

        private OnCheckViewClickListener OnCheckViewClickListener;
        private AdapterView.OnItemClickListener mOnItemClickListener;
        private AdapterView.OnItemLongClickListener mOnItemLongClickListener;

        public void setOnCheckViewClickListener(OnCheckViewClickListener listener) {
            this.OnCheckViewClickListener = listener;
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
            mOnItemLongClickListener = l;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public FmiToDoListItem getItem(int position) {
            return mData == null ? null : mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Row views are recycled through the Holder stored in the view tag. The bind method is
         * picked on every call, so a mode change needs only notifyDataSetChanged.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v;
            Holder holder;

            if (convertView == null) {
                v = View.inflate(mContext, R.layout.item_fmifinishedtodo_1, null);
                holder = new Holder(v);
            } else {
                v = convertView;
                holder = (Holder) v.getTag();
            }

            holder.line.setVisibility(mShowItenLine ? View.VISIBLE : View.GONE);

            if (mIsEdit) {
                bindEditState(holder, position);
            } else {
                bindNotEditState(holder, position);
            }

            return v;
        }

        /**
         * Normal mode shows the check button, day strip and count, and hides the drag handle and
         * delete view.
         */
        private void bindNotEditState(Holder holder, int position) {

            FmiToDoListItem item = getItem(position);

            holder.checkView.setVisibility(View.VISIBLE);
            holder.checkslayout.setVisibility(View.VISIBLE);
            holder.imageview.setVisibility(View.VISIBLE);
            holder.del.setVisibility(View.GONE);
            holder.dragview.setVisibility(View.GONE);
            holder.imgWeekHabit.setVisibility(View.GONE);

            holder.lifeType.setVisibility(View.GONE);
            holder.book.setVisibility(View.GONE);

            holder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(null, view, position, position);
                }
            });
            holder.clickView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mOnItemLongClickListener.onItemLongClick(null, view, position, position);
                    return true;
                }
            });

            //for打卡
            holder.checkView.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    if (OnCheckViewClickListener != null) {
                        OnCheckViewClickListener.onClick(position);
                    }
                }
            });

            // A hidden item gets a small " (隐藏)" suffix, sized 25 pixels by AbsoluteSizeSpan. For
            // visible items the span covers an empty range and has no effect.
            String ss = item.content;
            int _index = ss.length();
            if (item.state == 2) {
                ss += " (隐藏)";
            }
            SpannableString sp = new SpannableString(ss);
            sp.setSpan(new AbsoluteSizeSpan(25), _index, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.content.setText(sp);
            holder.content.setTextColor(item.state == 0 ? Color.BLACK : Color.GRAY);
            /**
             * 打卡数
             */
            holder.count.setText(String.valueOf(item.checkcount));

            // 初始化选中状态
            int index = getTrueIndex(1);
            if (item.finishdays.get(index) == 1) {
                holder.imageview.setImageResource(R.drawable.todocheck_2);
            } else {
                holder.imageview.setImageResource(R.drawable.todocheck_1);
            }

            // Boxes are shown only for days since the item was added, capped at MAX_PAGE. If
            // differenceDates returns 3, showcount is 4: slots 0 to 10 are invisible, slot 11 gets
            // the left-end shape and slot 14 the right-end shape. With showcount 1 both tests
            // point at slot 14, and the left shape wins.
            int showcount = DateUtil.differenceDates(item.todoadddate, new Date())+1;
            if ( showcount >= MAX_PAGE ) showcount = MAX_PAGE;

            int m = 1;
            // Slots are filled from the newest (14) back to the oldest (0), so holder.checks and
            // finishdays share the same index.
            for (int i = MAX_PAGE - 1; i >= 0; i--) {

                int sta = R.drawable.todo_checked_bg_m;
                int unsta = R.drawable.todo_unchecked_bg_m;

                if (i == MAX_PAGE + 0 - showcount) {
                    sta = R.drawable.todo_checked_bg_left;
                    unsta = R.drawable.todo_unchecked_bg_left;
                } else if (i == showcount - 1 + MAX_PAGE - showcount) {
                    sta = R.drawable.todo_checked_bg_right;
                    unsta = R.drawable.todo_unchecked_bg_right;
                }

                int resid = unsta;
                if (item.finishdays.get(i) == 1) {
                    resid = sta;
                }

                holder.checks.get(i).setBackgroundResource(resid);
                holder.checks.get(i).setVisibility(i < MAX_PAGE + 0 - showcount ? View.INVISIBLE : View.VISIBLE);

                m++;
            }

            // 处理箭头显示
            if (position == 0 && isShowArrowTipView && m >= MAX_SHOW_PAGE + 1) {
                int dis = m - (MAX_SHOW_PAGE + 1);
                int move = DensityUtil.dip2px(getActivity(), (dis) * 16);
                // X stays fixed at the shifted offset while Y moves between 10 and 20 pixels,
                // reversing every 300ms without end until clearAnimation.
                Animation am = new TranslateAnimation(move, move, 10, 20);
                am.setInterpolator(new LinearInterpolator());
                am.setRepeatCount(Animation.INFINITE);
                am.setFillAfter(true);
                am.setRepeatMode(Animation.REVERSE);
                am.setDuration(300);
                holder.arrow.startAnimation(am);
                holder.arrow.setVisibility(View.VISIBLE);
            } else {
                holder.arrow.setVisibility(View.GONE);
                holder.arrow.clearAnimation();
            }
        }

        /**
         * Edit mode hides the check button, strip and arrow and shows the drag handle and habit
         * icon. The content gets a small grey suffix listing public and hidden flags, so an item
         * with ispublic 1 and state 2 reads "X (公开、隐藏)". A linked book is shown in its own view.
         */
        private void bindEditState(Holder holder,int position) {

            final FmiToDoListItem item = getItem(position);

            holder.checkView.setVisibility(View.GONE);
            holder.checkslayout.setVisibility(View.GONE);
            holder.imageview.setVisibility(View.GONE);
            holder.del.setVisibility(View.GONE);
            holder.dragview.setVisibility(View.VISIBLE);
            holder.imgWeekHabit.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.GONE);
            holder.arrow.clearAnimation();

            holder.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(null, null, position, position);
                }
            });
            holder.clickView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    mOnItemLongClickListener.onItemLongClick(null, view, position, position);
                    return true;
                }
            });

            String ss = item.content;

            int _index = ss.length();

            if (item.state == 2 || item.ispublic == 1) {
                List<String> mm = new ArrayList<>();
                if (item.ispublic == 1) mm.add("公开");
                if (item.state == 2) mm.add("隐藏");
                ss += " (" + StringUtils.join("、",mm) + ")";
            }

            // The book name is wrapped in 《》 only when present; an empty name leaves the book view
            // hidden.
            String bookname = item.bookname;
            if ( StringUtils.IsNullOrEmpty(bookname) ) bookname = "";
            else bookname = "《" + bookname + "》";

            String tip = "";
            if ( StringUtils.IsNullOrEmpty(bookname) ) tip = "";
            else if ( StringUtils.IsNullOrEmpty(tip) ) tip = "";
            else tip += " ";
            holder.lifeType.setText(tip);
            holder.lifeType.setVisibility(StringUtils.IsNullOrEmpty(tip) ? View.GONE : View.VISIBLE);
            holder.book.setText(bookname);
            holder.book.setVisibility(StringUtils.IsNullOrEmpty(bookname) ? View.GONE : View.VISIBLE);

            SpannableString sp = new SpannableString(ss);
            sp.setSpan(new AbsoluteSizeSpan(25),_index,ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(Color.GRAY),_index,ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.content.setTextSize(16);
            holder.content.setText(sp);
            holder.content.setTextColor(item.state == 0 ? Color.BLACK : Color.GRAY);

            holder.del.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    mCurrentPos = position;
                    setTodoStateConfirm(mData.get(mCurrentPos),1);
                }
            });
        }

    }

    /*显示打卡ui*/
    private class Holder {
        private View line;
        private View checkslayout;
        private View clickView;
        private View del;
        private View checkView;
        public View dragview;
        private ImageView imageview;
        private ImageView imgWeekHabit;
        private TextView count;
        private TextView content;
        private TextView lifeType;
        private TextView book;
        private ImageView arrow;
        public List<View> checks = new ArrayList<>();

        public Holder(View v) {
            line = FuncUtil.findView(v,R.id.line);
            arrow = (ImageView)FuncUtil.findView(v,R.id.arrow);
            checkslayout = FuncUtil.findView(v, R.id.checks);
            dragview = FuncUtil.findView(v, R.id.drag_handle);
            imgWeekHabit = (ImageView) FuncUtil.findView(v, R.id.imgWeekHabit);
            clickView = FuncUtil.findView(v, R.id.container);
            del = FuncUtil.findView(v, R.id.delbtn);
            checkView = FuncUtil.findView(v, R.id.checkView);
            content = (TextView) FuncUtil.findView(v, R.id.content);
            content.setLineSpacing(0,1.2f);
            content.setTextSize(20);

            lifeType = (TextView) FuncUtil.findView(v, R.id.lifetype);
            book = (TextView) FuncUtil.findView(v, R.id.book);

            imageview = (ImageView) FuncUtil.findView(v, R.id.finish);
            imageview.setVisibility(View.VISIBLE);
            count = (TextView) FuncUtil.findView(v, R.id.count);
            checks.add(FuncUtil.findView(v, R.id.check1));
            checks.add(FuncUtil.findView(v, R.id.check2));
            checks.add(FuncUtil.findView(v, R.id.check3));
            checks.add(FuncUtil.findView(v, R.id.check4));
            checks.add(FuncUtil.findView(v, R.id.check5));
            checks.add(FuncUtil.findView(v, R.id.check6));
            checks.add(FuncUtil.findView(v, R.id.check7));
            checks.add(FuncUtil.findView(v, R.id.check8));
            checks.add(FuncUtil.findView(v, R.id.check9));
            checks.add(FuncUtil.findView(v, R.id.check10));
            checks.add(FuncUtil.findView(v, R.id.check11));
            checks.add(FuncUtil.findView(v, R.id.check12));
            checks.add(FuncUtil.findView(v, R.id.check13));
            checks.add(FuncUtil.findView(v, R.id.check14));
            checks.add(FuncUtil.findView(v, R.id.check15));
            v.setTag(this);
        }
    }

    /**
     * Shows no comments in edit mode, only the first comment while collapsed, and every loaded
     * comment while expanded.
     */
    class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if ( mIsEdit ) return 0;
            int pageCount = mModel.getCommentCount();
            if ( getIsExpand() ) {
                return pageCount;
            }
            return pageCount == 0 ? 0 : 1;
        }

        @Override
        public FmiToDoComment getItem(int position) {
            return mModel.getComment(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Collapsed rows clip the text to its first 15 characters on one ellipsized line and hide
         * the date, title, divider and images. Dates whose formatted string has no "-" are drawn
         * orange, the others grey.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v;
            CommentHolder holder;

            if ( convertView == null ) {
                v = View.inflate(mContext, R.layout.item_fmi_comment_1, null);
                holder = new CommentHolder(v);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (CommentHolder) v.getTag();
            }

            boolean expand = getIsExpand();

            FmiToDoComment item = mModel.getComment(position);

            expand = getIsExpand();
            if ( expand ) {
                holder.content.setSingleLine(false);
                holder.content.setEllipsize(null);
            } else {
                holder.content.setMaxLines(1);
                holder.content.setEllipsize(TextUtils.TruncateAt.END);
            }

            String content = item.content;
            if ( !expand ) {
                content = StringUtils.Left(content,15);
            }
            UIHelper.addTextSpan(holder.content,mContext,content);

            String title = item.title;

            holder.title.setText(title);
            holder.title.setVisibility((StringUtils.IsNullOrEmpty(title) || !expand) ? View.GONE : View.VISIBLE);
            String dateStr = DateUtil.formatDate2Chinese(item.adddate, false);
            holder.date.setText(dateStr);
            if (!dateStr.contains("-")) holder.date.setTextColor(Color.parseColor("#FF7426"));
            else holder.date.setTextColor(Color.parseColor("#999999"));
            holder.date.setVisibility(!expand ? View.INVISIBLE : View.VISIBLE);
            holder.line.setVisibility(expand ? View.VISIBLE : View.GONE);
            showPic(position, holder);
            return v;
        }

        /**
         * Images appear only when expanded. Each holder creates its ImageAdapter once, then feeds
         * it the mid-size and original image lists of the current comment.
         */
        protected void showPic(int position, CommentHolder holder) {

            if( !getIsExpand() ) {
                holder.imagesGridView.setVisibility(View.GONE);
                return ;
            }

            List<String> images = getItem(position).getMidImages();

            if (holder.imagesGridView.getAdapter() == null) {
                holder.imagesGridView.setAdapter(new ImageAdapter(getActivity()));
            }
            if (images.size() == 0) {
                holder.imagesGridView.setVisibility(View.GONE);
                return;
            }
            holder.imagesGridView.setVisibility(View.VISIBLE);
            ((ImageAdapter) holder.imagesGridView.getAdapter()).setData(images, getItem(position).getOrgImages());

        }

        /**
         * After every refresh the comment area and expand button are hidden whenever the row count
         * is 0. That includes edit mode, because getCount returns 0 there.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            commentLayout.setVisibility(isShowComment && getCount() != 0 ? View.VISIBLE : View.GONE);
            mExpandBtn.setVisibility(isShowComment && getCount() != 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** 留言的Holder */
    class CommentHolder {
        /** name，这个view现在不用 */
        private View name;
        /** title */
        private TextView title;
        /** 日期 */
        private TextView date;
        /** 内容 */
        private TextView content;
        /** 分割线 */
        private View line;
        /** 放照片的地方 */
        CustomGridViewExpandAll imagesGridView;

        /**
         * Binds the comment row views. The title is drawn in fake bold, and the name view is
         * always hidden.
         */
        private void assignViews(View v) {

            date = (TextView) v.findViewById(R.id.date);
            content = (TextView) v.findViewById(R.id.content);
            line = v.findViewById(R.id.line);
            title = (TextView) v.findViewById(R.id.title);
            title.getPaint().setFakeBoldText(true);
            name = v.findViewById(R.id.name);
            name.setVisibility(View.GONE);
            imagesGridView = (CustomGridViewExpandAll) v.findViewById(R.id.imagesgridview);

        }

        public CommentHolder(View v) {
            assignViews(v);
        }
    }

}
