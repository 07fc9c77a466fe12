package com.elranex.minioa.fragment.fmitodo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.ImageAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.FmiToDoComment;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.todo.PublicTodoShareCommentItem;
import com.elranex.minioa.fragment.BaseFragment;
import com.elranex.minioa.interfaces.OnLoadTodoListener;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.mvc.model.TodoCommentModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.ChooseSearchUserActivity;
import com.elranex.minioa.ui.CopyActivity;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.ui.b52.B52BookListActivity;
import com.elranex.minioa.ui.b52.B52SearchBookActivity;
import com.elranex.minioa.ui.b52.TodoCommentPostActivity;
import com.elranex.minioa.ui.todo.ReadDistributionActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.Custom.CustomGridViewExpandAll;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.CustomListView.CustomListViewExpandAll;
import com.elranex.minioa.widget.Pop.MultifunDialog;
import com.elranex.minioa.widget.Pop.TodoCommentDialog;
import com.elranex.minioa.widget.PopStyleDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Subclasses can adjust behaviour through getCanRefresh, getSearchKey and onLoadCommentSuccess,
 * and reach the list, model and views built in iniView through the protected fields.
 */
public class TodoDetailFragment extends BaseFragment {

    /**
     * Adapter for the comment rows; its notifyDataSetChanged override also shows commentTip
     * whenever the model holds no comments.
     */
    protected CommentAdapter mCommentAdapter;


    protected DisplayImageOptions options;
    protected ImageLoader imageLoader;
    private TextView commentTip;
    private View mLoadding;

    private View mHeaderView;

    protected TodoCommentModel mModel;


    protected CustomListView mCommentListView;

    protected View mMainLayout;
    protected View mAddBtn;


    @Override
    protected int getViewRes() {
        return R.layout.fragment_tododetail;
    }

    /**
     * One month's block of the check-in grid: a month label, a count of checked days and a grid of
     * day cells. updateTodoCheckStateView creates one per month slice, adds its view to
     * mCheckContaner, then calls setData.
     */
    private class ToDoCheckView {
        /**
         * Per-day states for the month: -1 draws a transparent cell, 0 an unchecked cell, and any
         * other value a checked cell.
         */
        private List<Integer> mStateList = new ArrayList<Integer>();
        private int mStartIndex = -1;
        private int mEndIndex = -1;

        private View mView;
        private TextView mDateTV;
        private TextView mCountTV;

        private CustomGridViewExpandAll mGridView;

        private FinishAdapter mAdapter;

        /**
         * Inflates the month layout and binds FinishAdapter, which reads mStateList on each
         * request, so setData only needs to refresh it afterwards.
         */
        public ToDoCheckView() {
            mView = View.inflate(getActivity(), R.layout.item_view_todocheck, null);

            mDateTV = (TextView) FuncUtil.findView(mView, R.id.date);
            mCountTV = (TextView) FuncUtil.findView(mView, R.id.count);

            mGridView = (CustomGridViewExpandAll) FuncUtil.findView(mView, R.id.gridview);

            mAdapter = new FinishAdapter();
            mGridView.setAdapter(mAdapter);
        }

        public void setData(String date, List<Integer> states) {
            mDateTV.setText(date);

            // The list is kept by reference; updateTodoCheckStateView passes a freshly built
            // ArrayList each time, so the model's list is not shared.
            mStateList = states;
            int count = 0;
            // Only states equal to 1 are counted, so padding (-1) and unchecked (0) cells are left
            // out; for [-1, 1, 0, 1] the label reads "2天" (2 days).
            for (Integer state : states) {
                if (state == 1) {
                    count++;
                }
            }

            mCountTV.setText(count + "天");

            mAdapter.notifyDataSetChanged();
        }

        public View getView() {
            return mView;
        }

        private class FinishAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                // A null state list yields an empty grid instead of an exception.
                if (mStateList == null) {
                    return 0;
                }
                return mStateList.size();
            }

            @Override
            public Integer getItem(int position) {
                return mStateList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                // Recycled cells reuse the Holder stored as the view tag; the Holder constructor
                // is what sets that tag.
                if (convertView == null) {
                    convertView = View.inflate(getActivity(), R.layout.item_finishstate, null);
                    holder = new Holder(convertView);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                int state = getItem(position);

                // Maps the state to a background: -1 transparent padding, 0 the unchecked
                // drawable, anything else, 1 included, the checked drawable.
                int resId = R.color.transparent;
                if (state == -1) {
                    resId = R.color.transparent;
                } else if (state == 0) {
                    resId = R.drawable.todo_unchecked_bg_m;
                } else {
                    resId = R.drawable.todo_checked_bg_m;
                }

                holder.state.setBackgroundResource(resId);

                return convertView;
            }
        }

        private class Holder {
            public View state;

            public Holder(View view) {
                state = FuncUtil.findView(view, R.id.state);
                // Cell side: screen width minus 80dp and 10dp of margins, split into 16 cells,
                // minus 2dp of spacing. On a 1080px screen where dip2px returns 240, 30 and 6 for
                // 80, 10 and 2dp: (1080 - 240 - 30) / 16 = 50 by integer division, minus 6 gives a
                // 44px square.
                int day_width = (FuncUtil.getScreentWidth(getActivity()) - DensityUtil.dip2px(getActivity(), 80) - DensityUtil.dip2px(getActivity(), 10)) / 16 - DensityUtil.dip2px(getActivity(), 2);

                // LinearLayout params are used, so the state view's parent in the cell layout has
                // to be a LinearLayout for the size to take effect.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(day_width, day_width);
                state.setLayoutParams(lp);

                view.setTag(this);
            }

        }
    }

    private Intent mIntent;

    private Intent getIntent() {
        return mIntent;
    }

    public FmiToDoListItem getTodo() {
        return mModel.getTodo();
    }

    /**
     * Creates mModel and every view that iniData, setTodoData and the network callbacks touch, so
     * it has to run before any of them.
     */
    @Override
    protected void iniView() {
        super.iniView();

        mIntent = getArguments().getParcelable("intent");

        mModel = new TodoCommentModel(getActivity());

        mMainLayout = findView(R.id.mainlayout);
        commentTip = (TextView) findView(R.id.tip);

        mLoadding = findView(R.id.pb_loading);

        imageLoader = UIHelper.getImageLoader();
        options = UIHelper.getImageOption();

        mAddBtn = findView(R.id.writecomment);
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWriteCommentPop();
            }
        });

        mCommentListView = (CustomListView) findView(R.id.listview);
        mCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
                // List positions include header rows, so the header count is subtracted; taps on
                // the header give a negative index and are ignored.
                pos = pos - mCommentListView.getHeaderViewsCount();
                if (pos < 0) {
                    return;
                }
                showCommentPop(pos);
            }
        });

        mCommentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int p, long arg3) {
                // Same header offset as the tap handler; long presses on the header are consumed
                // without opening a menu.
                p = p - mCommentListView.getHeaderViewsCount();
                if (p < 0) {
                    return true;
                }

                TodoDetailFragment.this.onItemLongClick(p);
                return true;
            }
        });

        mCommentListView.setOnListViewSlidingDirectionListener(new MyOnListViewSlidingDirectionListener(mAddBtn));

        mCommentListView.setOnLoadListener(() -> loadComment(false));

        mCommentListView.setOnRefreshListener(() -> loadTodo());
        // Both gestures start disabled; loadComment's callbacks re-enable refresh through
        // getCanRefresh and enable load-more only after a full page.
        mCommentListView.setCanLoadMore(false);

        mCommentListView.setCanRefresh(false);

        mCommentAdapter = new CommentAdapter();
        mCommentListView.setAdapter(mCommentAdapter);

        iniHeaderView();
    }


    private LinearLayout mCheckContaner;
    private ImageView mCheckBtn;
    private TextView mTotalDayTV;
    private TextView mCheckCount;
    private View mAllCountLayout;
    private TextView mThisYearCount;
    private TextView mPercentTV;

    /**
     * Inflates the header with the check button, the day counters and the month-grid container,
     * and adds it as a list header so it scrolls with the comments; both counter views open the
     * reading distribution screen.
     */
    protected void iniHeaderView() {
        mHeaderView = View.inflate(getActivity(), R.layout.view_todocomment_header, null);
        mCommentListView.addHeaderView(mHeaderView);
        mCheckContaner = (LinearLayout) FuncUtil.findView(mHeaderView, R.id.container);

        mCheckBtn = (ImageView) findView(mHeaderView, R.id.todocheck);
        mTotalDayTV = (TextView) findView(mHeaderView, R.id.total);
        mPercentTV = (TextView) findView(mHeaderView, R.id.percent);
        mCheckBtn.setOnClickListener(OnCheckListener);
        mCheckCount = (TextView) findView(mHeaderView, R.id.count);
        mThisYearCount = (TextView) findView(mHeaderView, R.id.thisyearcount);
        mAllCountLayout = findView(mHeaderView, R.id.allcountlayout);

        mThisYearCount.setOnClickListener(goReadDis);
        mAllCountLayout.setOnClickListener(goReadDis);
    }

    private View.OnClickListener goReadDis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mModel.getTodo().category == Category.TODO_TYPE_READ) {
                Intent intent = new Intent(getContext(), ReadDistributionActivity.class);
                intent.putExtra("todo", mModel.getTodo());
                startActivity(intent);
            }
        }
    };

    private void showWriteCommentPop() {
        FmiToDoListItem todo = mModel.getTodo();

        // 小鹿读书
        if (todo.category == Category.TODO_TYPE_READ) {
            Intent intent = new Intent(getContext(), TodoCommentPostActivity.class);
            PostTransmitModel model = new PostTransmitModel();
            // The title reads "record a finished book" and the hint "how was the book… how was I".
            model.titleTypeName = "记录读完的书";
            model.contentHintText = "书怎样……我怎样";
            intent.putExtra("PostTransmitModel", model);
            intent.putExtra("todoid", todo.todoid);
            intent.putExtra("category", todo.category);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_TODOCOMMENT);
            return;
        }

        TodoCommentDialog dialog = TodoCommentDialog.getInstance(getActivity());

        dialog.setOnComfirmInputListener(new TodoCommentDialog.OnComfirmListener() {
            @Override
            public void OnComfirm(TodoCommentDialog dialog, String text, String title, boolean recommend) {
                // The dialog closes before the text is checked, so empty input is dropped
                // silently; the recommend flag becomes level 1 when true and 0 when false.
                dialog.dismiss();

                if (StringUtils.IsNullOrEmpty(text)) {
                    return;
                }
                addComment(text, title, recommend ? 1 : 0);
            }
        });

        dialog.showTextDialog(todo.content, "", "想说点什么…");
        dialog.setCheckBoxVisible(View.GONE);
    }

    public void setOnLoadTodoListener(OnLoadTodoListener l) {
        mOnLoadTodoListener = l;
    }

    protected OnLoadTodoListener mOnLoadTodoListener;

    /**
     * Called when a check-in request starts, so checking a day leads straight into writing a
     * comment about it.
     */
    private void writeComment() {
        showWriteCommentPop();

    }

    /**
     * Runs iniData only on the first onResume; mAutoLoad stays true afterwards, so coming back to
     * this screen does not reload it.
     */
    protected void autoLoadData() {
        if (mAutoLoad) {
            return;
        }
        mAutoLoad = true;
        iniData();
    }

    @Override
    public void onResume() {
        super.onResume();
        autoLoadData();
    }

    /**
     * Set true after a successful comment add, edit or delete, reply save or delete, check toggle,
     * or a comment result from a child screen; favorites, recommendations, book links and shares
     * leave it unchanged.
     */
    private boolean mChange = false;

    public void addComment(String msg, String title, int recommend) {
        RequestParams param = new RequestParams();
        param.add("todotid", 0);
        param.add("todoid", mModel.getTodo().todoid);
        param.add("content", msg);
        param.add("images", "");
        param.add("title", title);
        param.add("level", recommend);

        NetRequest.startRequest("fmitodo/createcomment", param, new ResponseCallBack() {
            @Override
            public void onSuccess(String data) {
                NetRequest.closeLoadingDialog();

                // mChange is set before parsing, so a parse failure still counts as a change; the
                // exception is only printed and the list keeps its old rows.
                try {
                    mChange = true;
                    FmiToDoComment item = JSON.parseObject(data, FmiToDoComment.class);
                    mModel.addComment(item);
                    mCommentAdapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoading() {
            }

            @Override
            public void onError(NetError er) {
                // Failures surface only as a toast with the server's message.
                ToastUtils.showMessage(getActivity(), er.message);
            }

        });
    }

    protected void iniData() {
        FmiToDoListItem item = (FmiToDoListItem) getIntent()
                .getSerializableExtra("todo");
        // finishdays can arrive null; an empty list replaces it so clear and the model's later
        // updates have a list to work on.
        if (item.finishdays == null) {
            item.finishdays = new ArrayList<>();
        }
        item.finishdays.clear();
        mModel.setTodo(item);
        mDate = new Date();

        setTodoData();

        loadTodo();

    }

    private Date mDate;

    protected void loadTodo() {
        mModel.loadTodo(mDate, mModel.getTodo().todoid, new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                mLoadding.setVisibility(View.VISIBLE);
                mCommentListView.setCanRefresh(false);

            }

            @Override
            public void OnError(OAHttpTaskParam param) {
                mCommentListView.setCanRefresh(getCanRefresh());
                mCommentListView.onRefreshComplete();
                mLoadding.setVisibility(View.GONE);
                UIHelper.ToastMessage(getActivity(), param.error);
            }

            @Override
            public void onSuccess(OAHttpTaskParam param) {
                mMainLayout.setVisibility(View.VISIBLE);

                setTodoData();
                mModel.reSetPageIndex();
                loadComment(true);

                if (mOnLoadTodoListener != null) {
                    mOnLoadTodoListener.onSuc(mModel.getTodo());
                }
            }
        });

    }

    protected void setTodoData() {
        FmiToDoListItem todo = mModel.getTodo();
        if (todo == null) {
            return;
        }

        mModel.setTodo(todo);

        // Non-owners lose the write button; owners keep whatever visibility it already had.
        if (mModel.getTodo().userid != getUsersInfoUtil().getUserInfo().uid) {
            mAddBtn.setVisibility(View.GONE);
        }

        // A positive id means the current day is checked; OnCheckListener writes 0 or 1 into the
        // same field.
        if (todo.id > 0) {
            mCheckBtn.setImageResource(R.drawable.todocheck_2);
        } else {
            mCheckBtn.setImageResource(R.drawable.todocheck_1);
        }

        int todayCount = 0;
        if (todo.todoadddate != null) {
            // The +1 counts the add day itself, so a zero day difference shows as 1 day; with no
            // add date, todayCount stays 0 and the total label keeps its previous text.
            todayCount = DateUtil.differenceDates(todo.todoadddate, new Date()) + 1;
            mTotalDayTV.setText(String.valueOf(todayCount));
        }

        // January 1st of the current year with the current time of day kept; the +1 counts that
        // day, so a zero difference on January 1st shows 1.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MONTH, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        int thisYearCount = DateUtil.differenceDates(c.getTime(), new Date()) + 1;

        updateTodoCheckStateView();

        if (mModel.getTodo().category == Category.TODO_TYPE_READ) {
            setCheckCount(todo.commentcount, false);

            TextView tp1 = (TextView) findView(mHeaderView, R.id.tp1);
            TextView tp2 = (TextView) findView(mHeaderView, R.id.tp2);

            tp1.setText("天，读书");
            tp2.setText("本");

            mPercentTV.setText("");

            // Reads like "今年42天，读书3本", that is 42 days this year and 3 books read.
            mThisYearCount.setText("今年" + thisYearCount + "天，读书" + todo.thisyearcommentcount + "本");

        } else {
            setCheckCount(todo.checkcount, false);

            String percent = "";

            if (todayCount > 0) {
                float p = ((float) todo.checkcount / todayCount) * 100.0f;

                DecimalFormat df = new DecimalFormat("0");

                percent = "，" + df.format(p) + "%";
            }
            mPercentTV.setText(percent);
            mThisYearCount.setText("");
        }
    }

    /**
     * Rebuilds the month blocks from the model's finish states, which end on mDate and cover
     * getFinishCount days. It pads the first month so the slices start on day 1, then cuts the
     * states into one slice per calendar month.
     */
    private void updateTodoCheckStateView() {

        mCheckContaner.removeAllViews();

        int count = mModel.getFinishCount();

        // With no states no blocks are built; the container has already been emptied above.
        if (count == 0) {
            return;
        }

        Calendar c = Calendar.getInstance();
        c.setTime(mDate);

        // Steps back to the first covered day: with count 3 and mDate on the 10th, c lands on the
        // 8th.
        c.add(Calendar.DATE, 0 - (count - 1));

        // tc walks month by month from the 1st of the first covered month, while c stays on the
        // first covered day.
        Calendar tc = (Calendar) c.clone();
        tc.set(Calendar.DAY_OF_MONTH, 1);

        // pre entries of -1 are added through addFinishState(0, -1) so that the first slice starts
        // at the 1st of the month; those cells draw transparent.
        int pre = DateUtil.getGapCount(tc.getTime(), c.getTime());

        for (int i = 0; i < pre; i++) {
            mModel.addFinishState(0, -1);
        }

        List<Integer> states = mModel.getFinishState();

        // Length of the first slice comes from tc's month; later lengths are read after tc has
        // moved to the next month.
        int defaultCount = DateUtil.getDaysByCal(tc);

        // Slices by month: with 70 states and lengths 31, 28 and 31, the ranges are [0,31),
        // [31,59) and [59,70), and the last range is clamped to the list size.
        for (int i = 0, size = states.size(); i < size; ) {
            int start = i;
            int end = i + defaultCount;

            if (end >= states.size()) {
                end = states.size();
            }
            // Copied so that inserting the extra cell below does not alter the model's list
            // through the subList view.
            List<Integer> temp = new ArrayList<Integer>(states.subList(start, end));

            // Slices longer than 15 get a -1 inserted at index 15, a transparent cell after the
            // 15th day; a 31-day slice becomes 32 cells, twice the 16 cells Holder sizes a row
            // for.
            if (temp.size() > 15) {
                temp.add(15, -1);
            }

            ToDoCheckView checkView = new ToDoCheckView();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mCheckContaner.addView(checkView.getView(), lp);
            // Calendar months are zero-based, hence the +1 in the label; tc then moves to the 1st
            // of the next month for the next slice.
            checkView.setData((tc.get(Calendar.MONTH) + 1) + "月", temp);
            tc.set(Calendar.DAY_OF_MONTH, 1);
            tc.add(Calendar.MONTH, 1);

            defaultCount = DateUtil.getDaysByCal(tc);
            i = end;
        }
    }

    private void setCheckCount(int count, boolean add) {
        mCheckCount.setText(String.valueOf(count));
    }

    public boolean getChange() {
        return mChange;
    }

    private int mCurrentPos;

    private View.OnClickListener OnCheckListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int type = mModel.getTodo().id > 0 ? 0 : 1;
            final int oldId = mModel.getTodo().id;

            mModel.checkTodo(mDate, type, new OnOAHttpTaskListener() {

                @Override
                public void OnStart() {
                    mCheckBtn.setEnabled(false);
                    // The id field doubles as the checked flag, so it becomes 1 after a check and
                    // 0 after an uncheck.
                    mModel.getTodo().id = type;

                    if (mModel.getTodo().id > 0) {
                        mCheckBtn.setImageResource(R.drawable.todocheck_2);
                    } else {
                        mCheckBtn.setImageResource(R.drawable.todocheck_1);
                    }

                    // The count follows the toggle: checking with 5 gives 6, unchecking with 5
                    // gives 4.
                    if (type == 0) {
                        mModel.getTodo().checkcount--;
                    } else if (type == 1) {
                        mModel.getTodo().checkcount++;
                    }

                    if (mModel.getTodo().category != Category.TODO_TYPE_READ) {
                        setCheckCount(mModel.getTodo().checkcount, false);
                    }

                    // A new check opens the write-comment flow right away, before the server has
                    // answered.
                    if (type == 1) {
                        writeComment();
                    }
                }

                @Override
                public void OnError(OAHttpTaskParam param) {
                    mCheckBtn.setEnabled(true);
                    mModel.getTodo().id = oldId;
                    // Reverses the OnStart change: a failed uncheck (type 0) adds the day back,
                    // and a failed check (type 1) removes it again.
                    mModel.getTodo().checkcount += type == 0 ? 1 : -1;
                    // Restores the icon for the state that held before the click.
                    mCheckBtn.setImageResource(type == 0 ? R.drawable.todocheck_2 : R.drawable.todocheck_1);
                    if (mModel.getTodo().category != Category.TODO_TYPE_READ) {
                        setCheckCount(mModel.getTodo().checkcount, false);
                    }
                    UIHelper.ToastMessage(getActivity(), param.error);
                }

                @Override
                public void onSuccess(OAHttpTaskParam param) {
                    mCheckBtn.setEnabled(true);

                    // The button stays disabled from OnStart until success or error, which keeps a
                    // second tap from sending an overlapping request.
                    mChange = true;
                }
            });

        }
    };

    /**
     * A long press opens the same menu as a tap.
     */
    private void onItemLongClick(int p) {
        showCommentPop(p);
    }

    private void showCommentPop(final int pos) {
        int todoUid = mModel.getTodo().userid;
        int currentUid = getUsersInfoUtil().getUserInfo().uid;
        int itemCount = 0;

        boolean isCurrentUser = (todoUid == currentUid);
        // Stored for actions that complete later in callbacks or onActivityResult, which read
        // mCurrentPos instead of pos.
        mCurrentPos = pos;
        PopStyleDialog dialog = new PopStyleDialog(getActivity());
        FmiToDoComment comment = mModel.getComment(pos);
        boolean isReadCategory = mModel.getTodo().category == Category.TODO_TYPE_READ;
        boolean superAdmin = FuncUtil.isB52SuperAdmin();

        if (!isReadCategory) {
            if (isCurrentUser) {
                dialog.addItemView("编辑", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        editComment(pos);
                    }
                });
                dialog.addItemView("删除", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        delCommentPop(pos);
                    }
                });
                dialog.show();
            }
            return;
        }

        // 读书
        if (isCurrentUser) {
            itemCount += 2;
            dialog.addGridItem(R.drawable.menu_grid_img_selector_learnaction, "编辑", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editComment(pos);
                }
            });
            dialog.addGridItem(R.drawable.menu_grid_img_selector_del, "删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delCommentPop(pos);
                }
            });
        }

        // Owners and super admins get one link action: "关联书单" (link book list) when bookid is 0,
        // or "取消关联书单" (unlink) when it is positive.
        if (isCurrentUser || superAdmin) {
            if (mModel.getComment(mCurrentPos).bookid == 0) {
                itemCount++;
                dialog.addGridItem(R.drawable.menu_grid_img_selector_link,
                        "关联书单", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                linkBook();
                            }
                        });
            }

            if (mModel.getComment(mCurrentPos).bookid > 0) {
                itemCount++;
                dialog.addGridItem(R.drawable.menu_grid_img_selector_link,
                        "取消关联书单", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                FmiToDoComment item = mCommentAdapter.getItem(mCurrentPos);

                                B52BookListItem book = new B52BookListItem();

                                book.id = 0;
                                book.setImages("");
                                book.name = "";
                                book.comment = "";
                                todoLinkBook(item.id, book);
                            }
                        });
            }
        }

        // 收藏
        itemCount++;
        // The label follows favstate: 0 shows "收藏" (favorite), any other value "取消收藏"
        // (unfavorite).
        dialog.addGridItem(R.drawable.menu_grid_img_selector_favorite, mModel.getComment(mCurrentPos).favstate == 0 ? "收藏" : "取消收藏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavoriteRead(pos);
            }
        });

        itemCount++;
        // Super admins see "推荐" (recommend, sends 2) when recommend is not 2, or "取消推荐" (cancel,
        // sends 0) when it is 2, so only one of the pair appears.
        if (superAdmin && comment.recommend != 2) {
            dialog.addGridItem(R.drawable.menu_grid_img_selector_share,
                    "推荐", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            setRecommentedRead(pos, 2);
                        }
                    });
            itemCount++;

        }

        if (superAdmin && comment.recommend == 2) {
            dialog.addGridItem(R.drawable.menu_grid_img_selector_share,
                    "取消推荐", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            setRecommentedRead(pos, 0);

                        }
                    });
            itemCount++;
        }

        dialog.addGridItem(R.drawable.menu_grid_img_selector_forword,
                "分享", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 分享读书笔记
                        onShareBook(pos);
                    }
                });
        itemCount++;

        // Super bosses can repost the note's text and images to the group board, with
        // "(转发自<author>的读书笔记)", meaning forwarded from that author's reading note, appended.
        if (FuncUtil.isSuperBoss()) {
            dialog.addGridItem(R.drawable.menu_grid_img_selector_forword, "发布到集团", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String content = comment.content + "\n(转发自" + comment.truename + "的读书笔记)";
                    FuncUtil.postReadToRWXBBS(getContext(), content, comment.getImages());
                }
            });

            itemCount++;
        }

        // Opens CopyActivity with the comment text for copying.
        dialog.addGridItem(R.drawable.menu_grid_img_selector_copy,
                "复制", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), CopyActivity.class);
                        intent.putExtra("content", comment.content);
                        startActivity(intent);
                    }
                });
        itemCount++;

        if (itemCount == 0) {
            return;
        }

        dialog.show();
    }


    // 分享读书笔记
    private void onShareBook(int pos) {
        // Opens the user picker; the chosen members come back in onActivityResult under
        // REQUESTCODE_CHOOSESHAREREADBOOK and go to shareReadBook, which uses mCurrentPos rather
        // than pos.
        Intent intent = new Intent(getContext(), ChooseSearchUserActivity.class);
        intent.putExtra("title", "分享给...");
        startActivityForResult(intent, Constants.REQUESTCODE_CHOOSESHAREREADBOOK);
    }

    /**
     * Sends the comment at mCurrentPos to the chosen users through statuses/favoriteex, with the
     * current user as referee, and returns before any request when ListUtils.getSize reports 0
     * members.
     */
    private void shareReadBook(final List<Member> members) {
        if (ListUtils.getSize(members) == 0) return;
        new OAHttpTaskPool() {

            @Override
            public OAHttpTaskParam run() {

                ArrayList<Integer> list = new ArrayList<Integer>();
                for (Member member : members) {
                    list.add(member.uid);
                }

                // Uids are joined with "," as the separator into the single uids parameter.
                String to_uids = StringUtils.joinInteger(",", list);

                RequestParams param = new RequestParams();
                param.add("sid", mModel.getComment(mCurrentPos).id);
                param.add("fav_type", 1);
                param.add("type", 0);
                param.add("mid", 0);
                param.add("refereeid", getUsersInfoUtil().getUserInfo().uid);
                param.add("uids", to_uids);

                NetDataBaseEntity result = MiniOAAPI.startRequest("statuses/favoriteex",
                        param, NetDataBaseEntity.class);
                return OAHttpTaskParam.get(result);
            }

            // Success changes nothing locally; only toasts report progress and outcome.
            protected void onPreExecute() {
                UIHelper.ToastMessage(getContext(), "正在分享...");
            }

            protected void onPostExecute(Object result) {

                OAHttpTaskParam param = (OAHttpTaskParam) result;

                if (!param.isSuc()) {
                    UIHelper.ToastMessage(getContext(), param.error);
                    return;
                }

                UIHelper.ToastMessage(getContext(), "分享成功");

            }

        }.execPool();
    }

    // 推荐分享
    private void setRecommentedRead(final int pos, final int recommend) {
        // Sets the comment's recommend value on the server: 2 to recommend, 0 to cancel. On
        // success the model and list update and an EventBus message with action
        // "ACTIOIN_READBOOK_RECOMMEND_CHANGED" is posted for subscribers; on failure nothing local
        // changes.
        final FmiToDoComment item = mModel.getComment(pos);

        new OAHttpTaskPool() {

            @Override
            public OAHttpTaskParam run() {

                RequestParams param = new RequestParams();
                param.add("sid", item.id);
                param.add("recommend", recommend);

                NetDataBaseEntity result = MiniOAAPI.startRequest("fmitodo/set52recommend",
                        param, NetDataBaseEntity.class);
                return OAHttpTaskParam.get(result);
            }

            protected void onPreExecute() {
                UIHelper.ToastMessage(getContext(), recommend == 2 ? "正在设置" : "正在取消...");
            }

            protected void onPostExecute(Object result) {

                OAHttpTaskParam param = (OAHttpTaskParam) result;

                if (!param.isSuc()) {
                    UIHelper.ToastMessage(getContext(), param.error);
                    return;
                }

                UIHelper.ToastMessage(getContext(), recommend == 2 ? "推荐成功" : "取消成功");
                mModel.updateRecommend(pos, recommend);
                mCommentAdapter.notifyDataSetChanged();

                // 发送eventbus消息
                EventBus.getDefault().post(new BusMessage("ACTIOIN_READBOOK_RECOMMEND_CHANGED"));

            }

        }.execPool();
    }

    private void onFavoriteRead(final int pos) {
        // Toggles the favorite: favstate 0 sends type 0 to add it, any other value sends type 1 to
        // remove it. On success the model's favstate for pos is set to 1 or 0 by the same test.
        final FmiToDoComment item = mModel.getComment(pos);

        new OAHttpTaskPool() {

            @Override
            public OAHttpTaskParam run() {

                RequestParams param = new RequestParams();
                param.add("fav_type", 1);
                param.add("sid", item.id);
                param.add("type", item.favstate == 0 ? 0 : 1);
                param.add("mid", 0);

                NetDataBaseEntity result = MiniOAAPI.startRequest("statuses/favorite",
                        param, NetDataBaseEntity.class);
                return OAHttpTaskParam.get(result);
            }

            protected void onPreExecute() {
                UIHelper.ToastMessage(getContext(), item.favstate == 0 ? "正在收藏" : "正在取消...");
            }

            protected void onPostExecute(Object result) {

                OAHttpTaskParam param = (OAHttpTaskParam) result;

                if (!param.isSuc()) {
                    UIHelper.ToastMessage(getContext(), param.error);
                    return;
                }

                UIHelper.ToastMessage(getContext(), item.favstate == 0 ? "收藏成功" : "取消成功");
                mModel.updateComment(pos, item.favstate == 0 ? 1 : 0);
                mCommentAdapter.notifyDataSetChanged();

            }

        }.execPool();
    }

    // 关联书单
    private void linkBook() {
        // Opens the book list in choose mode without buttons; the chosen book returns in
        // onActivityResult under REQUESTCODE_FOR_B52BOOK and is linked to the comment at
        // mCurrentPos.
        Intent intent = new Intent(getContext(), B52BookListActivity.class);

        intent.putExtra("action", B52BookListActivity.ActionType_CHOOSE_NOBTN);
        intent.putExtra("template", false);

        FmiToDoComment item = mCommentAdapter.getItem(mCurrentPos);
        if (item.bookid > 0) {// 编辑书单时传递书单信息
            intent.putExtra("book", item.getBook());
        }

        startActivityForResult(intent, Constants.REQUESTCODE_FOR_B52BOOK);
    }

    private void editComment(final int pos) {
        FmiToDoComment comment = mModel.getComment(pos);

        // 小鹿读书
        if (mModel.getTodo().category == Category.TODO_TYPE_READ) {
            Intent intent = new Intent(getContext(), TodoCommentPostActivity.class);
            PostTransmitModel model = new PostTransmitModel();
            model.titleTypeName = "记录读完的书";
            model.contentHintText = "书怎样……我怎样";
            model.isEdit = true;
            model.content = comment.content;
            model.setPicList(comment.getImageNames());

            intent.putExtra("PostTransmitModel", model);
            intent.putExtra("item", comment);
            intent.putExtra("todoid", mModel.getTodo().todoid);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_TODOCOMMENT_EDIT);

            return;
        }

        TodoCommentDialog dialog = TodoCommentDialog.getInstance(getActivity());
        dialog.setOnComfirmInputListener(new TodoCommentDialog.OnComfirmListener() {

            @Override
            public void OnComfirm(TodoCommentDialog dialog, String text, String title, boolean recommend) {

                dialog.dismiss();
                // Empty text is dropped and the comment stays as it was.
                if (StringUtils.IsNullOrEmpty(text)) {
                    return;
                }

                updateComment(pos, text, title, recommend ? 1 : 0);
            }
        });

        dialog.setCheckBoxVisible(View.GONE);
        dialog.showTextDialog(mModel.getTodo().content, comment.content, "想说点什么…");
    }

    /**
     * Sends the new content, title and level for the comment's server id. A null response becomes
     * an error param with "网络错误" (network error), and a failed one carries the server's error;
     * only otherwise is the model updated locally.
     */
    private void updateComment(final int pos, final String content, final String title, final int recommend) {
        final FmiToDoComment data = mModel.getComment(pos);
        new OAHttpTask() {


            @Override
            public OAHttpTaskParam run() {
                RequestParams param = new RequestParams();

                param.add("sid", data.id);
                param.add("content", content);
                param.add("title", title);
                param.add("level", recommend);

                NetDataBaseEntity result = MiniOAAPI.startRequest("fmitodo/updatecomment", param, NetDataBaseEntity.class);

                if (result == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                if (!result.isSuc()) {
                    return OAHttpTaskParam.CreateErrorParam(result.error);
                }

                return new OAHttpTaskParam();
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(getActivity(), "正在保存...");
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam param = (OAHttpTaskParam) result;

                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(getActivity(), param.error);
                    return;
                }

                mChange = true;
                // The local update mirrors exactly what was sent, so the list needs no reload.
                mModel.updateComment(pos, content, title, recommend);
                mCommentAdapter.notifyDataSetChanged();

                UIHelper.ToastMessage(getActivity(), "保存成功");

            }

        }.exec();
    }

    /**
     * Confirmation step: one Delete item under the title "确定删除该条留言？" (delete this message?).
     */
    private void delCommentPop(final int pos) {
        PopStyleDialog dialog = new PopStyleDialog(getActivity());

        dialog.addItemView("删除", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delComment(pos);
            }
        });
        dialog.setTipTitle("确定删除该条留言？");
        dialog.show();

    }

    private void delComment(int pos) {
        // Deletes by server id but removes locally by position, so pos must still index the same
        // comment when the request succeeds.
        int id = mModel.getComment(pos).id;

        mModel.delComment(id, new OnOAHttpTaskListener() {

            @Override
            public void OnStart() {
                UIHelper.ToastMessage(getActivity(), "正在删除...");
            }

            @Override
            public void OnError(OAHttpTaskParam param) {
                UIHelper.ToastMessage(getActivity(), param.error);
            }

            @Override
            public void onSuccess(OAHttpTaskParam param) {
                mChange = true;

                mModel.removeComment(pos);
                mCommentAdapter.notifyDataSetChanged();

                UIHelper.ToastMessage(getActivity(), "删除成功");
            }
        });

    }

    protected boolean mAutoLoad = false;

    protected void loadComment(final boolean refresh) {
        mModel.loadComment(getSearchKey(), new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                if (mModel.getPageIndex() == 1) {
                    mCommentListView.setCanRefresh(false);
                }

                commentTip.setVisibility(View.GONE);
                if (refresh) {
                    mLoadding.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(OAHttpTaskParam param) {
                mCommentListView.setCanRefresh(getCanRefresh());

                if (refresh) {
                    mCommentListView.onRefreshComplete();
                } else {
                    mCommentListView.onLoadMoreComplete();
                }

                mCommentAdapter.notifyDataSetChanged();

                mLoadding.setVisibility(View.GONE);

                // param.obj holds the number of comments this page returned; 20 or more enables
                // load-more, so 20 allows another page and 13 ends paging.
                int count = ((Integer) param.obj).intValue();

                mCommentListView.setCanLoadMore(count >= 20);

                onLoadCommentSuccess();
            }

            @Override
            public void OnError(OAHttpTaskParam param) {
                mCommentListView.setCanRefresh(getCanRefresh());
                if (refresh) {
                    mCommentListView.onRefreshComplete();
                } else {
                    mCommentListView.onLoadMoreComplete();
                }
                UIHelper.ToastMessage(getActivity(), param.error);

                mLoadding.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Hook for subclasses, called after each successful page; empty here.
     */
    protected void onLoadCommentSuccess() {

    }

    protected boolean getCanRefresh() {
        return true;
    }

    /**
     * Search key passed to the comment query and used to highlight matches in comment text; empty
     * here.
     */
    protected String getSearchKey() {
        return "";
    }

    private void replay(int itemIndex) {
        // Starts a new reply (subItemIndex -1) to comment itemIndex, with the comment text after
        // "留言-" (message) as the hint.
        replay(itemIndex, -1, "留言-" + mCommentAdapter.getItem(itemIndex).content, "");
    }

    /**
     * subItemIndex -1 posts a new reply; 0 or more edits that reply. hint and text preset the
     * dialog.
     */
    private void replay(final int itemIndex, final int subItemIndex, final String hint, final String text) {
        MultifunDialog postCommentDialog = MultifunDialog.getInstance(getActivity());

        postCommentDialog.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {
            @Override
            public void OnComfirm(MultifunDialog dialog, String text, String date) {
                dialog.dismiss();
                // Unlike the comment dialogs, empty reply text shows a toast, "内容不能为空" (content
                // cannot be empty).
                if (StringUtils.IsNullOrEmpty(text)) {
                    UIHelper.ToastMessage(getActivity(), "内容不能为空");
                    return;
                }

                saveComment(text, itemIndex, subItemIndex);
            }
        });

        postCommentDialog.showTextDialog(hint, text, "想对TA说点什么…");
    }

    /**
     * Views of one comment row, looked up once when the row is inflated and then reused through
     * the view tag.
     */
    class CommentHolder {
        private TextView date;
        private TextView name;
        private TextView content;
        private TextView datetop;
        CustomGridViewExpandAll imagesGridView;
        private CustomListViewExpandAll publiccomment;

        View replayBtn;

        private ImageView bookface;
        public TextView book;
        private View booklayout;
        private TextView title;
        public View goodlayout;
        public ImageView icon_good;
        public TextView text_good;

        private void assignViews(View view) {
            datetop = (TextView) view.findViewById(R.id.date1);
            date = (TextView) view.findViewById(R.id.date);
            name = (TextView) view.findViewById(R.id.name);

            bookface = (ImageView) view.findViewById(R.id.bookface);
            book = (TextView) view.findViewById(R.id.book);
            booklayout = view.findViewById(R.id.booklayout);
            title = (TextView) view.findViewById(R.id.title);
            title.getPaint().setFakeBoldText(true);


            publiccomment = (CustomListViewExpandAll) FuncUtil.findView(view, R.id.replycomment);

            // The author name is always hidden in this list.
            name.setVisibility(View.GONE);


            content = (TextView) view.findViewById(R.id.content);
            imagesGridView = (CustomGridViewExpandAll) view.findViewById(R.id.imagesgridview);

            date.setVisibility(View.VISIBLE);
            replayBtn = FuncUtil.findView(view, R.id.replyBtn);
            replayBtn.setVisibility(mModel.getTodo().category == Category.TODO_TYPE_READ ? View.VISIBLE : View.GONE);

            // good
            goodlayout = FuncUtil.findView(view, R.id.goodlayout);
            // goodlayout may be absent from the layout; then icon_good and text_good stay null.
            if (goodlayout != null) {
                icon_good = (ImageView) FuncUtil.findView(goodlayout, R.id.icon_g);
                text_good = (TextView) FuncUtil.findView(goodlayout, R.id.good);
            }
        }

        public CommentHolder(View view) {
            assignViews(view);
        }
    }

    /**
     * Reads rows straight from mModel; callers change the model first and then call
     * notifyDataSetChanged.
     */
    class CommentAdapter extends BaseAdapter {

        public int getCount() {
            return mModel.getCommentCount();
        }

        public FmiToDoComment getItem(int position) {
            return mModel.getComment(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The empty-state tip follows the count on every refresh.
            commentTip.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
        }

        protected void showPic(int position, CommentHolder holder) {
            // 显示图片

            List<String> imgs = getItem(position).getMidImages();
            // No pictures hides the grid; otherwise a recycled row's ImageAdapter is reused and
            // refilled with the mid and original image lists.
            if (imgs.size() == 0) {
                holder.imagesGridView.setVisibility(View.GONE);
            } else {
                holder.imagesGridView.setVisibility(View.VISIBLE);
                ImageAdapter adp = (ImageAdapter) holder.imagesGridView.getAdapter();
                if (adp == null) {
                    adp = new ImageAdapter(getContext());
                }

                adp.setData(imgs, getItem(position).getOrgImages());
                holder.imagesGridView.setAdapter(adp);
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            CommentHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_fmi_comment_1, null);
                holder = new CommentHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (CommentHolder) convertView.getTag();
            }

            FmiToDoComment item = getItem(position);

            // Text goes through addTextSpan together with the search key.
            UIHelper.addTextSpan(holder.content, getActivity(), item.content, getSearchKey());

            String date = DateUtil.formatDate2Chinese(item.adddate);

            holder.date.setText(date);
            // The date is orange unless its formatted text contains "-", in which case it is gray.
            int color = Color.parseColor("#FF7426");
            if (date.contains("-")) {
                color = Color.parseColor("#999999");
            }

            holder.date.setTextColor(color);

            String title = item.title;
            holder.title.setText(title);
            // The title shows only when it is non-empty.
            holder.title.setVisibility(StringUtils.IsNullOrEmpty(title) ? View.GONE : View.VISIBLE);

            showPic(position, holder);

            showReplay(position, holder);

            showBook(position, holder);

            return convertView;
        }

        /**
         * Shows the linked book when bookid > 0, with its name and cover both tapping through to
         * the book or the full image, plus the rating badge.
         */
        private void showBook(final int pos, CommentHolder holder) {
            final FmiToDoComment item = getItem(pos);

            holder.booklayout.setVisibility(item.bookid > 0 ? View.VISIBLE : View.GONE);
            holder.book.setText(item.bookname);

            holder.book.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    B52BookListItem book = item.getBook();
                    Intent intent = new Intent(getContext(), B52SearchBookActivity.class);
                    intent.putExtra("book", book);
                    intent.putExtra("title", book.getTitle());
                    startActivity(intent);
                }
            });

            String facepath = FuncUtil.getImageYunPath() + item.bookimages;

            // With no cover image, the face view is cleared and its click handler removed.
            if (!StringUtils.IsNullOrEmpty(item.bookimages)) {
                imageLoader.displayImage(
                        facepath,
                        holder.bookface, options);

                // Rebinding on every getView keeps a recycled row from opening the cover of a
                // previous row.
                holder.bookface.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String sFace = FuncUtil.getImageYunPath() + item.bookimages;
                        Intent intent = new Intent(getContext(), ImageActivity.class);

                        intent.putExtra("select", sFace);
                        intent.putExtra("pic", sFace);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                imageLoader.cancelDisplayTask(holder.bookface);
                holder.bookface.setImageDrawable(null);
                holder.bookface.setOnClickListener(null);
            }

            // Good or bad
            int level = item.level;
            // level 10 shows the good icon with "此书好评" (good review), 5 the bad icon with "此书差评"
            // (bad review), and 0 hides the badge.
            int resId = 0;
            String text = "";
            if (level == 10) {
                resId = R.drawable.good_g;
                text = "此书好评";
            } else if (level == 5) {
                resId = R.drawable.bad_g;
                text = "此书差评";
            }

            holder.text_good.setText(text);
            holder.icon_good.setImageResource(resId);

            holder.goodlayout.setVisibility(level == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Fills the row's embedded reply list. It creates its ReplyAdapter once per row view, copies
     * the comment's replies into it and hides the list when empty. The reply button and reply taps
     * are bound to this row's index.
     */
    private void showReplay(int itemIndex, CommentHolder holder) {
        FmiToDoComment item = mCommentAdapter.getItem(itemIndex);

        if (holder.publiccomment.getAdapter() == null) {
            holder.publiccomment.setAdapter(new ReplyAdapter());
        }

        ((ReplyAdapter) holder.publiccomment.getAdapter()).setData(item.publiccomment);

        int count = holder.publiccomment.getAdapter().getCount();
        holder.publiccomment.setVisibility(count == 0 ? View.GONE : View.VISIBLE);

        holder.replayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replay(itemIndex);
            }
        });

        holder.publiccomment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int subItemIndex, long l) {
                showItemMenu(itemIndex, subItemIndex);
            }
        });

    }

    private void showItemMenu(int itemIndex, int subItemIndex) {
        PopStyleDialog dialog = new PopStyleDialog(getContext());

        PublicTodoShareCommentItem sub = mCommentAdapter.getItem(itemIndex).publiccomment.get(subItemIndex);

        if (sub.userid == getUsersInfoUtil().getUserInfo().uid) {
            dialog.addItemView("编辑", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replay(itemIndex, subItemIndex, "编辑", sub.content);
                }
            });
            dialog.addHighlightItemView("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDel(itemIndex, subItemIndex);
                }
            });
        } else {
            dialog.addItemView("回复", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replying to a reply uses subItemIndex -1, so it is added as a new reply on
                    // the parent comment, not nested.
                    replay(itemIndex, -1, "回复-" + sub.truename, "@" + sub.truename + " ");
                }
            });
        }


        dialog.show();

    }

    /**
     * Confirmation step titled "确定删除？" (delete?) before the reply is removed.
     */
    private void confirmDel(final int itemIndex, final int subItemIndex) {
        PopStyleDialog dialog = new PopStyleDialog(getContext());

        dialog.addItemView("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delComment(itemIndex, subItemIndex);
            }
        });

        dialog.setTipTitle("确定删除？");
        dialog.show();
    }

    /**
     * Deletes a reply by the id found at itemIndex/subItemIndex when run executes; on success the
     * model drops that reply by position and mChange is set.
     */
    private void delComment(final int itemIndex, final int subItemIndex) {
        new OAHttpTask() {
            @Override
            protected void onPreExecute() {
                mLoadding.setVisibility(View.VISIBLE);

            }

            @Override
            public OAHttpTaskParam run() {
                RequestParams param = new RequestParams();
                param.add("id", mCommentAdapter.getItem(itemIndex).publiccomment.get(subItemIndex).id);


                NetDataBaseEntity result = MiniOAAPI.startRequest("fmitodo/delpublictodocomment", param, NetDataBaseEntity.class);

                return OAHttpTaskParam.get(result);
            }
            @Override
            protected void onPostExecute(Object result) {
                mLoadding.setVisibility(View.GONE);


                OAHttpTaskParam param = (OAHttpTaskParam) result;

                if (param.isSuc()) {
                    UIHelper.ToastMessage(getContext(), "删除成功");

                    mModel.delReply(itemIndex, subItemIndex);
                    mCommentAdapter.notifyDataSetChanged();
                    mChange = true;
                } else {
                    UIHelper.ToastMessage(getContext(), param.error);
                }
            }
        }.execPool();
    }

    /**
     * Posts a reply for the comment at itemIndex: id 0 creates one, and the reply's own id updates
     * it. On success a new reply is appended from the server's response kept in item, while an
     * edit only writes the new content through updateReply.
     */
    private void saveComment(final String content, final int itemIndex, final int subItemIndex) {

        new OAHttpTask() {
            PublicTodoShareCommentItem item;

            @Override
            protected void onPreExecute() {
                mLoadding.setVisibility(View.VISIBLE);
            }


            @Override
            public OAHttpTaskParam run() {
                RequestParams param = new RequestParams();
                FmiToDoComment fmiToDoComment = mCommentAdapter.getItem(itemIndex);
                param.add("category", mModel.getTodo().category);
                param.add("sid", fmiToDoComment.id);
                // subItemIndex -1 maps to id 0, the create case.
                param.add("id", subItemIndex < 0 ? 0 : fmiToDoComment.publiccomment.get(subItemIndex).id);
                param.add("content", content);

                item = MiniOAAPI.startRequest("fmitodo/postpublictodocomment", param, PublicTodoShareCommentItem.class);
                return OAHttpTaskParam.get(item);
            }
            @Override
            protected void onPostExecute(Object result) {

                mLoadding.setVisibility(View.GONE);

                OAHttpTaskParam param = (OAHttpTaskParam) result;

                if (param.isSuc()) {
                    UIHelper.ToastMessage(getContext(), "保存成功");
                    if (subItemIndex < 0) {
                        mModel.addReply(itemIndex, item);
                    } else {
                        mModel.updateReply(itemIndex, subItemIndex, content);
                    }

                    mCommentAdapter.notifyDataSetChanged();
                    mChange = true;
                } else {
                    UIHelper.ToastMessage(getContext(), param.error);
                }
            }
        }.execPool();

    }

    /**
     * Keeps its own copy of a comment's replies; setData replaces the contents and refreshes, so
     * the list object held here never changes.
     */
    class ReplyAdapter extends BaseAdapter {
        List<PublicTodoShareCommentItem> list = new ArrayList<>();

        public void setData(List<PublicTodoShareCommentItem> list) {
            // A null reply list is treated as empty, which hides the reply view in showReplay.
            if (list == null) {
                list = new ArrayList<>();
            }

            this.list.clear();
            this.list.addAll(list);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (list == null) {
                return 0;
            }

            return list.size();
        }

        @Override
        public PublicTodoShareCommentItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            ReplyAdapter.ReplyHolder holder;

            if (view == null) {
                view = View.inflate(getContext(), R.layout.item_statuses_comment, null);
                holder = new ReplyAdapter.ReplyHolder();
                holder.textView = (TextView) view.findViewById(R.id.comment);

                // Horizontal padding of 5dp on each side of a reply line.
                int pad = DensityUtil.dip2px(getContext(), 5);
                holder.textView.setPadding(pad, 0, pad, 0);
                view.setTag(holder);
            } else {
                holder = (ReplyAdapter.ReplyHolder) view.getTag();
            }
            final PublicTodoShareCommentItem item = getItem(position);
            String content = item.content;

            // Removes [gray]…[/gray] segments; the pattern is greedy and "." does not cross lines,
            // so "a[gray]x[/gray]b[gray]y[/gray]" becomes "a".
            Pattern p = Pattern.compile("\\[gray\\](.*)\\[/gray\\]");
            Matcher m = p.matcher(content);
            content = m.replaceAll("");

            // The author name and a full-width colon prefix the text; SpanCommentName finds the
            // name by that colon.
            content = item.truename + "：" + content;

            // addTextSpan sets the text first; SpanCommentName then reads it back and colors the
            // name.
            UIHelper.addTextSpan(holder.textView, getContext(), content);
            SpanCommentName(holder.textView, getContext());
            return view;
        }


        /**
         * Colors the part before the first "：" in #222222. Without a colon the text is left
         * unchanged; an empty name gets no span, but the text is still set again. The
         * SpannableString copies any spans addTextSpan already applied.
         */
        protected void SpanCommentName(TextView commentText, Context cxt) {

            CharSequence comment = commentText.getText();
            String spCommentStr = "：";

            int end = comment.toString().indexOf(spCommentStr);

            if (end == -1) {
                return;
            }

            SpannableString styleStr = new SpannableString(comment);
            String name = comment.toString().substring(0, end);
            if (!name.isEmpty()) {

                styleStr.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            commentText.setText(styleStr);
        }

        class ReplyHolder {
            TextView textView;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == Constants.REQUEST_CODE_FOR_FMI_COMMENT) {
            // A result under REQUEST_CODE_FOR_FMI_COMMENT reloads the comments from the first
            // page.
            mModel.reSetPageIndex();
            loadComment(true);
            mChange = true;
        } else if (requestCode == Constants.REQUESTCODE_FOR_TODOCOMMENT) {

            // The child screen must return data carrying an "item" extra; the comment is added
            // without a reload.
            FmiToDoComment result = (FmiToDoComment) data.getSerializableExtra("item");

            mModel.addComment(result);
            mCommentAdapter.notifyDataSetChanged();
            mChange = true;

        } else if (requestCode == Constants.REQUESTCODE_FOR_TODOCOMMENT_EDIT) {
            FmiToDoComment result = (FmiToDoComment) data.getSerializableExtra("item");

            // 修改读书日记
            mModel.updateComment(result);
            mCommentAdapter.notifyDataSetChanged();
            mChange = true;

        } else if (requestCode == Constants.REQUESTCODE_FOR_B52BOOK) {
            FmiToDoComment item = mCommentAdapter.getItem(mCurrentPos);
            B52BookListItem book = (B52BookListItem) data.getSerializableExtra("book");

            todoLinkBook(item.id, book);
        } else if (requestCode == Constants.REQUESTCODE_CHOOSESHAREREADBOOK) {
            // The "members" extra is cast unchecked to a list of Member.
            List<Member> members = (List<Member>) data.getSerializableExtra("members");
            shareReadBook(members);
        }

    }

    /**
     * Links comment commentId to the chosen book on the server (the unlink path passes a blank
     * book whose id field is 0). On success the book is written into the model at mCurrentPos, so
     * mCurrentPos must still be that comment's index.
     */
    private void todoLinkBook(int commentId, final B52BookListItem book) {
        mModel.todoLinkBookComment(commentId, book.getID(), new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {
                mLoadding.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(OAHttpTaskParam param) {
                mLoadding.setVisibility(View.GONE);
                mModel.updateLinkBook(mCurrentPos, book);
                mCommentAdapter.notifyDataSetChanged();

            }

            @Override
            public void OnError(OAHttpTaskParam param) {
                mLoadding.setVisibility(View.GONE);
                UIHelper.ToastMessage(getContext(), param.error);
            }
        });
    }
}
