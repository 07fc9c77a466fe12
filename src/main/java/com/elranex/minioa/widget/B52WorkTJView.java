/*
 * Builds a header view for a class statistics screen: a horizontal bar chart of homework replies
 * per day since the team started, a reading-distribution chart, and buttons and red dots that open
 * related activities. loadData fetches the work distribution on a pool task, fills days without
 * data with empty bars, reverses the list and hands it to the inner adapter. It then sets the
 * title and scrolls to position 0. loadReadingDistribution fetches reading counts and draws them
 * through H_ChartView in bindDetail. moveToPosition and the scroll listener share mMoveIndex and
 * isMove so a scroll can finish once the target item has been laid out.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52WorkTjData;
import com.elranex.minioa.entity.B52.B52WorkTjItem;
import com.elranex.minioa.entity.B52.ReadTJData;
import com.elranex.minioa.entity.B52CanReplyTeam;
import com.elranex.minioa.interfaces.B52TjViewFunInterface;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.b52.B52ReadBookActivity;
import com.elranex.minioa.ui.b52.B52ReadClassActivity;
import com.elranex.minioa.ui.b52.B52TaskCountOrderActivity;
import com.elranex.minioa.ui.rwx.LearnTopicActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CustomListView.CustomRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class B52WorkTJView {
    private Context ctx;
    private View mContentView;

    private View mMainView;
    private CustomRecyclerView mRecyclerView;
    private MyAdapter mMyAdapter;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Full bar height in pixels. The constructor replaces the initial 100 with 30dp converted to
     * pixels, so a day on which every member replied gets this height.
     */
    private int MAX = 100;
    /**
     * Sentinel height for a day with no data. onBindViewHolder hides the bar and count views when
     * it sees this value.
     */
    private int NONE = -1;
    private TextView workTjTitle;
    private TextView readfunbtn;
    private TextView classreadbtn;
    private TextView workfunbtn;
    /**
     * Rows for the chart adapter, newest day first. It is null until a load finishes and again
     * after clear(), and the adapter reports null as zero items.
     */
    private List<B52WorkTjItem> mB52WorkTjData;
    private View readtj;
    private View workmered;

    private View workme;
    private View worktj;
    private View worktj1;

    private int mTid = -1;//当前显示的班级
    /**
     * Team passed in by setMyWorkRedPointVisible and sent as the "teaminfo" extra when worktj is
     * clicked. It may be null before that call.
     */
    private B52CanReplyTeam mB52CanReplyTeamInfo;

    private View worktjview;
    private View workscore;
    private View workscoreview;
    private View workmeview;
    private B52TjViewFunInterface mB52TjViewFunInterface;

    private View readtjred;
    private View worktjred;

    private boolean mLoadSuc = false;//是否加载成功
    private boolean mLoadReadDistribution = false;//是否加载阅读分布

    /**
     * Callback for both the readfun and workfun buttons. It must be set before either button is
     * tapped, because their listeners call it directly.
     */
    public void setB52TjViewFunInterface(B52TjViewFunInterface b52TjViewFunInterface
    ) {
        mB52TjViewFunInterface = b52TjViewFunInterface;
    }

    private Context getContext() {
        return ctx;
    }

    public void setVisibility(int visibility) {
        mContentView.setVisibility(visibility);
    }

    public B52WorkTJView(Context ctx) {
        super();

        this.ctx = ctx;
        mMainView = View.inflate(ctx, R.layout.view_b52worktj_header, null);
        mRecyclerView = (CustomRecyclerView) FuncUtil.findView(mMainView, R.id.listview);

        //初始化View
        mContentView = FuncUtil.findView(mMainView, R.id.contentView);

        MAX = DensityUtil.dip2px(ctx, 30);

        // Horizontal layout with reverseLayout set to true. Position 0 therefore sits at the end
        // edge, and older days extend away from it; after loadData reverses its list, position 0
        // is the newest day.
        mLinearLayoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setOnScrollListener(new RecyclerViewListener());
        mMyAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mMyAdapter);

        workTjTitle = (TextView) FuncUtil.findView(mMainView, R.id.workcharttitle);

        readfunbtn = (TextView) FuncUtil.findView(mMainView, R.id.readfun);
        readfunbtn.setOnClickListener(v -> {
            mB52TjViewFunInterface.onFun();
        });
        classreadbtn = (TextView) FuncUtil.findView(mMainView, R.id.classread);
        classreadbtn.setOnClickListener(v -> {
            getContext().startActivity(new Intent(getContext(), B52ReadClassActivity.class));
        });

        workfunbtn = (TextView) FuncUtil.findView(mMainView, R.id.workfun);
        workfunbtn.setOnClickListener(v -> {
            mB52TjViewFunInterface.onFun();
        });

        readtjred = FuncUtil.findView(mMainView, R.id.readtjred);

        readtj = FuncUtil.findView(mMainView, R.id.readtj);
        readtj.setOnClickListener(v -> {
            ctx.startActivity(new Intent(getContext(), B52ReadBookActivity.class));
        });

        worktjview = FuncUtil.findView(mMainView, R.id.worktjbtnlayout);
        worktjred = FuncUtil.findView(mMainView, R.id.worktjred);
        worktj = FuncUtil.findView(mMainView, R.id.worktj);
        worktj.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), LearnTopicActivity.class);
            intent.putExtra("teaminfo", mB52CanReplyTeamInfo);
            ctx.startActivity(intent);
        });

        worktj1 = FuncUtil.findView(mMainView, R.id.worktj_1);

        worktj1.setOnClickListener(v -> {
            ctx.startActivity(new Intent(getContext(), LearnTopicActivity.class));
        });

        FuncUtil.findView(mMainView, R.id.workchart).setOnClickListener
                ((view) -> {
                    ctx.startActivity(new Intent(getContext(), B52TaskCountOrderActivity.class));
                });

        workscore = FuncUtil.findView(mMainView, R.id.workscore);
        workscore.setOnClickListener(v -> {
            ctx.startActivity(new Intent(getContext(), B52TaskCountOrderActivity.class));
        });
        workscoreview = FuncUtil.findView(mMainView, R.id.workscoreview);


        // Registers for read-warning bus messages. Detaching the view from its window
        // unregisters, and attaching it again registers again.
        EventBus.getDefault().register(this);
        mMainView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!EventBus.getDefault().isRegistered(B52WorkTJView.this)) {
                    EventBus.getDefault().register(B52WorkTJView.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                EventBus.getDefault().unregister(B52WorkTJView.this);
            }
        });
    }

    /**
     * Runs on the main thread because it touches a view. Any action string other than the read
     * warning is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainBusMessageEvent(BusMessage message) {
        if (message.action.equals("ACTIOIN_READ_WARING")) {
            readtjred.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets state so the next loadData call fetches again, even for the team shown before, and
     * empties the chart. mTid becomes 0 here, not -1.
     */
    public void clear() {
        mTid = 0;
        mLoadSuc = false;
        mB52WorkTjData = null;
        mMyAdapter.notifyDataSetChanged();
    }

    /**
     * Skips the request when the same team is already loaded or is loading. mLoadSuc is set before
     * the request, so repeated calls while it runs return early. onPostExecute clears the flag on
     * failure, so a later call retries.
     */
    public void loadData(int tid) {
        if (tid == mTid && mLoadSuc) {
            return;
        }
        mTid = tid;
        mLoadSuc = true;

        new OAHttpTaskPool() {
            List<B52WorkTjItem> list;
            int workCount = 0;
            List<String> showDate = new ArrayList<>();
            int memeberCount = 0;
            String teamAddDate = DateUtil.formatDate("yyyy-MM-dd", UIHelper.getUsersInfoUtil().getTeam().adddate);
            String today = DateUtil.formatDate("yyyy-MM-dd", new Date());

            @Override
            public OAHttpTaskParam run() {
                RequestParams requestParams = new RequestParams();
                requestParams.add("teamid", mTid);
                // Runs on the pool's worker thread. On failure or a null list it returns with list
                // still null; an empty list returns with list empty.
                B52WorkTjData data = MiniOAAPI.startRequest("b52/getworkdistribution", requestParams, B52WorkTjData.class);
                OAHttpTaskParam httpTaskParam = OAHttpTaskParam.get(data);
                if (!httpTaskParam.isSuc()) {
                    return httpTaskParam;
                }
                if (data.list == null) {
                    return httpTaskParam;
                }
                list = new ArrayList<>();

                if (data.list.size() == 0) {
                    return httpTaskParam;
                }

                {
                    memeberCount = data.membercount;
                    workCount = data.list.size();
                    // preDate starts at the first reported day. Each day from the team's start
                    // date up to that day gets an empty bar.
                    Date preDate = data.list.get(0).adddate;
                    Date startDate = UIHelper.getUsersInfoUtil().getTeam().adddate;
                    int count = DateUtil.getGapCount(startDate, preDate);
                    B52WorkTjItem item;
                    //往左边空
                    for (int i = 0; i < count; i++) {
                        Calendar date = Calendar.getInstance();
                        date.setTime(startDate);
                        date.add(Calendar.DATE, i);

                        item = getItem(date.getTime(), -1, false);
                        list.add(item);
                    }
                    for (int i = 0; i < data.list.size(); i++) {
                        Date nextDate = data.list.get(i).adddate;

                        // Counts the missing days between two reported days. If getGapCount
                        // returns 3, count is 2, and empty bars for preDate+1 and preDate+2 are
                        // added before the reported day's bar.
                        count = DateUtil.getGapCount(preDate, nextDate) - 1;
                        for (int j = 1; count > 0; j++, count--) {
                            Calendar date = Calendar.getInstance();
                            date.setTime(preDate);
                            date.add(Calendar.DATE, j);
                            item = getItem(date.getTime(), -1, false);
                            list.add(item);
                        }
                        // Adds the reported day's bar with its reply total, then moves preDate
                        // forward so the next gap is measured from this day.
                        item = getItem(nextDate, data.list.get(i).replytotal, i == 0);
                        list.add(item);
                        preDate = nextDate;
                    }

                    // Fills from the last reported day up to the current day. If the last report
                    // is for today, count is 0 and nothing is added.
                    count = DateUtil.getGapCount(preDate, new Date());
                    if (count > 0) {
                        for (int j = 1; j <= count; j++) {
                            Calendar date = Calendar.getInstance();
                            date.setTime(preDate);
                            date.add(Calendar.DATE, j);

                            item = getItem(date.getTime(), -1, false);
                            list.add(item);
                        }
                    }

                    // Reversed to newest-first, so position 0 is the current day, which is the
                    // item moveToPosition(0) targets.
                    Collections.reverse(list);
                }
                return httpTaskParam;
            }

            // Turns a reply count into a bar height by capping it at the member count and scaling
            // to MAX. With 20 members, 10 replies and MAX of 90 px, height is (int)(10/20*90) =
            // 45; 30 replies are capped to 20 and give 90. A replycount of -1 marks a day without
            // data and yields NONE.
            private B52WorkTjItem getItem(Date date, float replycount, boolean last) {
                Calendar a_date = Calendar.getInstance();
                a_date.setTime(date);

                a_date.get(Calendar.DATE);

                float count = replycount;
                if (count > memeberCount) {
                    count = memeberCount;
                }
                int height = (int) (count / memeberCount * MAX);

                if (count == -1)// 没有数据
                {
                    height = NONE;
                }

                B52WorkTjItem item = new B52WorkTjItem();
                item.showDate = "";
                item.showHeight = height;
                return item;
            }

            // Runs on the main thread. It publishes list to the adapter even after a failure, when
            // list may be null, and the adapter treats null as zero rows.
            @Override
            protected void onPostExecute(Object result) {
                if (!((OAHttpTaskParam) result).isSuc()) {
                    mLoadSuc = false;
                }
                mB52WorkTjData = list;
                mMyAdapter.notifyDataSetChanged();

                Date addDate = UIHelper.getUsersInfoUtil().getTeam().adddate;
                // Day counter from the team's start. A differenceDates result of 0 becomes day 1,
                // and 4 becomes day 5. A negative result means the start lies ahead, so the label
                // shows the start date with the 开班 suffix instead.
                int day = DateUtil.differenceDates(addDate, new Date(), false);
                day = (day < 0 ? day : day + 1);
                String dayStr = "第" + day + "天";
                if (day < 0) {
                    dayStr = DateUtil.toShortDateString(addDate) + "开班";
                }
                // workCount is the number of entries in the server list. It stays 0 on failure or
                // when the list is empty.
                dayStr += (workCount + "道作业");
                workTjTitle.setText(dayStr);

                moveToPosition(0);
            }
        }.execPool();
    }

    /**
     * Fetches the reading distribution for filtertid and redraws the reading chart. Unlike
     * loadData, it has no guard, so every call sends a request.
     */
    public void loadReadingDistribution(int filtertid) {
        new OAHttpTaskPool() {
            List<JSON> rs;
            List<ReadTJData> list = new ArrayList<>();
            int myReadOredr;
            int allReadCount;

            @Override
            public OAHttpTaskParam run() {
                RequestParams param = new RequestParams();
                param.add("tid", filtertid);
                JSON json = MiniOAAPI.startRequest("b52/readingdistribution", param);
                if (json == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                OAHttpTaskParam oaHttpParam = OAHttpTaskParam.get(json);
                if (!oaHttpParam.isSuc()) {
                    return OAHttpTaskParam.CreateErrorParam(oaHttpParam.error);
                }

                myReadOredr = json.getInt("rankingsn");
                allReadCount = json.getInt("readtotal");
                rs = json.getList("list");
                if (rs == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }

                // Keeps at most getMaxTJ() entries (15 here), taken from the start of the server
                // list.
                if (rs.size() > getMaxTJ()) {
                    rs = rs.subList(0, getMaxTJ());
                }

                Calendar calendar = Calendar.getInstance();
                int nowMonth = calendar.get(Calendar.MONTH) + 1;

                List<Integer> months = new ArrayList<>();//保存月份
                ReadTJData data;
                // Walks the kept entries backwards, so list ends up in the reverse of the server
                // order. adddate is read as year-month-day text: after split("-"), index 1 is the
                // month and index 2 is the day.
                for (int i = rs.size() - 1; i >= 0; i--) {
                    JSON json1 = rs.get(i);
                    int cc = json1.getInt("cc");
                    String date = json1.getString("adddate");
                    calendar.setTime(DateUtil.formatShortDate(date));
                    int week = calendar.get(Calendar.DAY_OF_WEEK);
                    String[] tmps = date.split("-");
                    int month = Integer.valueOf(tmps[1]);
                    int day = Integer.valueOf(tmps[2]);

                    data = new ReadTJData();
                    data.cc = cc;

                    // Weekday entries keep whatever colour ReadTJData sets by default.
                    if (week == Calendar.SUNDAY || week == Calendar.SATURDAY)// 周末涂成浅绿色
                    {
                        data.c = Color.parseColor("#aa55b342");
                    }

                    if (!months.contains(month)) {
                        months.add(month);
                        if (month == nowMonth) {
                            data.month = "本月";
                        } else {
                            data.month = (month + "月");
                        }
                    }

                    data.month = ("");

                    list.add(data);
                }
                // An OAHttpTaskParam built with no arguments signals success here. onPostExecute
                // only checks for STATE_ERROR.
                return new OAHttpTaskParam();
            }

            @Override
            protected void onPostExecute(Object result) {
                // On error, bindDetail is skipped, so the previous chart stays in place.
                if (((OAHttpTaskParam) result).code == OnOAHttpTaskListener.STATE_ERROR) {
                    return;
                }
                bindDetail(list);
            }
        }.execPool();
    }

    /**
     * Clears the readchart container before adding a new H_ChartView built from list, so repeated
     * loads do not stack charts.
     */
    private void bindDetail(List<ReadTJData> list) {
        LinearLayout layout = (LinearLayout) FuncUtil.findView(mMainView, R.id.readchart);
        layout.removeAllViews();
        H_ChartView view = new H_ChartView(getContext(), layout, list);
        view.setColor(Color.GRAY, Color.parseColor("#C4C4C4"), Color.GRAY, Color.GRAY);
        view.setMaxHeight(25);
        view.updateView();
    }

    class MyAdapter extends RecyclerView.Adapter<Holder> {
        public MyAdapter() {
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every bar opens the task count order screen when tapped, whichever day it shows.
            View view = View.inflate(getContext(), R.layout.item_header_b52worktj, null);
            view.setOnClickListener(v -> {
                Intent intent = new Intent(getContext(), B52TaskCountOrderActivity.class);
                ctx.startActivity(intent);
            });
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            B52WorkTjItem item = getItem(position);
            holder.date.setText(item.showDate);
            // NONE hides the bar background and the count view. Any other value becomes the count
            // view's height in pixels, so a height of 0 shows the background with an empty bar.
            // The cast requires the count view's parent in the item layout to be a FrameLayout.
            if (item.showHeight == NONE) {
                holder.bg.setVisibility(View.GONE);
                holder.count.setVisibility(View.GONE);
            } else {
                holder.bg.setVisibility(View.VISIBLE);
                holder.count.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.count
                        .getLayoutParams();
                params.height = item.showHeight;
                holder.count.setLayoutParams(params);
            }

        }

        @Override
        public int getItemCount() {
            // Null data, before the first load or after clear(), counts as zero rows.
            return mB52WorkTjData == null ? 0 : mB52WorkTjData.size();
        }

        public B52WorkTjItem getItem(int position) {
            return mB52WorkTjData.get(position);
        }

    }

    class Holder extends RecyclerView.ViewHolder {
        public View bg;
        public View count;
        public TextView date;
        public FrameLayout contentView;

        public Holder(View itemView) {
            super(itemView);
            bg = itemView.findViewById(R.id.bg);
            count = itemView.findViewById(R.id.count);
            date = (TextView) itemView.findViewById(R.id.date);
            contentView = (FrameLayout) itemView.findViewById(R.id.content);

        }

    }

    /**
     * Cap on reading-distribution entries. It is protected, so a subclass can change it.
     */
    protected int getMaxTJ() {
        return 15;
    }

    /**
     * Target index kept for the scroll listener when the target lay past the visible range.
     */
    private int mMoveIndex = 0;
    private boolean isMove = false;

    /**
     * Ignores indexes out of range, and so any index when the list is empty. If the target is at
     * or before the first visible item, it scrolls there directly. Inside the visible range, it
     * scrolls by that child's offset. Past the last visible item, it scrolls there and sets
     * isMove, so onScrolled finishes the alignment after layout.
     */
    private void moveToPosition(int move) {
        if (move < 0 || move >= mMyAdapter.getItemCount()) {
            return;
        }

        // 记录下
        mMoveIndex = move;

        mRecyclerView.stopScroll();

        int first = mLinearLayoutManager.findFirstVisibleItemPosition();
        int last = mLinearLayoutManager.findLastVisibleItemPosition();

        if (move <= first) {
            mRecyclerView.scrollToPosition(move);
        } else if (move <= last) {
            // getChildAt takes an index among the attached children, so the adapter position is
            // shifted by first.
            int top = mRecyclerView.getChildAt(move - first).getTop();
            mRecyclerView.scrollBy(0, top);
        } else {
            mRecyclerView.scrollToPosition(move);
            isMove = true;
        }
    }

    class RecyclerViewListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (isMove) {
                isMove = false;
                int n = mMoveIndex - mLinearLayoutManager.findFirstVisibleItemPosition();
                // Skips the adjustment when the target is not among the attached children.
                if (n >= 0 && n < mRecyclerView.getChildCount()) {
                    int top = mRecyclerView.getChildAt(n).getTop();
                    mRecyclerView.scrollBy(0, top);
                }
            }
        }
    }

    /**
     * Root view to add to the host layout. EventBus registration follows this view's attachment to
     * a window.
     */
    public View getView() {
        return mMainView;
    }

    /**
     * Hides both red dots. The read dot comes back when a read-warning bus message arrives.
     */
    public void updateView() {
        int teamid = UIHelper.getUsersInfoUtil().getTeam().tid;
        readtjred.setVisibility(View.GONE);
        worktjred.setVisibility(View.GONE);
    }

    /**
     * Stores teaminfo for the worktj click. The given visibility is applied only when teaminfo
     * belongs to the user's current team; otherwise the dot is hidden.
     */
    public void setMyWorkRedPointVisible(int value, B52CanReplyTeam teaminfo) {
        mB52CanReplyTeamInfo = teaminfo;
        value = (teaminfo != null && teaminfo.tid == UIHelper.getUsersInfoUtil().getTeam().tid) ? value : View.GONE;
        worktjred.setVisibility(value);
    }

    public void setViewStyle(int type) {
    }
}
