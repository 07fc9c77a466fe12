/*
 * Shows per-team homework statistics as a grid: a left column of team summary cards and, to its
 * right, one row of day cells per team covering the current month and the MAXMONTH-1 months before
 * it, under a row of month labels. loadData requests "b52/workcontrol" from the first day of the
 * earliest shown month, stores the returned list in mData and hands off to updateView, which
 * rebuilds every view. The grid scrolls against the date header and the left column through
 * mirrored scroll listeners. MyAdapter, ReAdapter and getHCellCount form a list-based path that
 * draws the same cells from the same holders.
 */
package com.elranex.minioa.ui.b52;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.b52workcontriol.LevelList;
import com.elranex.minioa.entity.b52workcontriol.WorkControl;
import com.elranex.minioa.entity.b52workcontriol.WorkControlItem;
import com.elranex.minioa.entity.b52workcontriol.Worklist;
import com.elranex.minioa.interfaces.ScrollViewListener;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.ScrollView.MyHorizontalScrollView;
import com.elranex.minioa.widget.ScrollView.MyScrollView;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class B52WorkControlActivity extends BaseActivity2 {

    /**
     * Holds one horizontal row of day cells per team; its measured width is the scroll target and
     * the target width for row padding in updateView.
     */
    private LinearLayout worklayout;
    /**
     * Month labels; each label's width is the dp total of row 0's cells for that month.
     */
    private LinearLayout dateheader;
    private MyHorizontalScrollView datehscroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b52_work_control);
        iniView();
        loadData();
    }

    private View mMainView;
    private TextView readdays;

    private void iniView() {
        setTitleText("B52班级作业统计");
        mMainView = findView(R.id.mainView);
        readdays = findView(R.id.readdays);
        left = findViewById(R.id.left);
        headrs = findViewById(R.id.headrs);
        vscrollow = findViewById(R.id.vscrollow);
        hscrolview = findViewById(R.id.hscrolview);
        contentLayout = findViewById(R.id.contentLayout);
        worklayout = findViewById(R.id.worklayout);
        dateheader = findView(R.id.dateheader);
        datehscroll = findView(R.id.datehscroll);

        hscrolview.setFlingEnable(false);
        datehscroll.setFlingEnable(false);
        vscrollow.setFlingEnable(false);//防止惯性滑动
        left.setFlingEnable(false);//防止惯性滑动


        // Each pair copies the other's offset, so the date header follows the grid horizontally
        // and the left cards follow it vertically.
        hscrolview.setOnScrollChangeListener((ScrollViewListener) (v, x, y, oldX, oldY) -> {
            datehscroll.scrollTo(x, 0);
        });
        datehscroll.setOnScrollChangeListener((ScrollViewListener) (v, x, y, oldX, oldY) -> {
            hscrolview.scrollTo(x, 0);
        });
        vscrollow.setOnScrollChangeListener((ScrollViewListener) (v, x, y, oldX, oldY) -> {
            left.scrollTo(0, y);
        });
        left.setOnScrollChangeListener((ScrollViewListener) (v, x, y, oldX, oldY) -> {
            vscrollow.scrollTo(0, y);
        });
    }

    /**
     * Number of months shown, counting the current month.
     */
    private int MAXMONTH = 3;

    /**
     * Rebuilds the header cards, the day grid and the month labels from mData, then pads and
     * scrolls after layout; it also ends the loading state that loadData started.
     */
    private void updateView() {
        // One shared row height for cards, rows, cells and padding views, which keeps the left
        // cards level with the grid rows.
        int height = DensityUtil.dip2px(getContext(), 133.0F);
        headrs.removeAllViews();
        for (WorkControlItem item : mData) {
            View itemview = View.inflate(getContext(), R.layout.item_b52workcontrol_header, null);
            itemview.setOnClickListener(v -> {
                // A non-positive tid or mid means the user cannot switch to this team, so only a
                // toast is shown.
                if (item.tid <= 0 || item.mid <= 0) {
                    UIHelper.ToastMessage(getContext(), "您不是该群成员！");
                } else {
                    PopStyleDialog dialog = new PopStyleDialog(getContext());
                    dialog.addItemView("切换", v1 -> {
                        Member member = new Member();
                        member.tid = item.tid;
                        member.mid = item.mid;
                        // The target team goes out on the default EventBus as a Member in the
                        // message data, and the screen closes right after posting.
                        BusMessage msg = new BusMessage("ACTIOIN_GOTEAM");
                        msg.data = member;
                        EventBus.getDefault().post(msg);

                        finish();
                    });
                    dialog.setTipTitle("是否切换到群[" + item.teamname + "]？");
                    dialog.show();
                }
            });
            new ReHeaderHolder(itemview).bindData(item);
            headrs.addView(itemview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
        worklayout.removeAllViews();
        dateheader.removeAllViews();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Used to tell the current month, which is cut off at today, from earlier months, which
        // show every day.
        String month_now = DateUtil.formatDate("yyyy-MM", calendar.getTime());
        String dayStr = "";
        int mAllDay = 0;
        int mHeaderDay = 0;
        for (int i = 0; i < ListUtils.getSize(mData); i++) {
            WorkControlItem item = mData.get(i);
            // Overwritten for each team, so readdays ends up with the last team's day count.
            dayStr = "百日读第" + item.datediff + "天";
            LinearLayout calendar_layout = new LinearLayout(getContext());
            calendar_layout.setBackgroundResource(R.drawable.boder_ccc_bottom);
            calendar_layout.setOrientation(LinearLayout.HORIZONTAL);
            int MCount = 0;//本行总宽度(dp)
            for (int j = 0; j < MAXMONTH; j++) {
                // The calendar is reset to today for each month because the inner loop has moved
                // it to a day inside the previous month.
                calendar.setTime(new Date());
                int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                // With MAXMONTH 3, j = 0, 1, 2 gives offsets -2, -1 and 0 months.
                calendar.add(Calendar.MONTH, -(MAXMONTH - 1) + j);
                String monthStr = DateUtil.formatDate("yyyy-MM", calendar.getTime());
                if (!monthStr.equals(month_now)) {//不是本月
                    mDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                }
                int dc = 0;
                for (int k = 0; k < mDay; k++) {
                    // Setting day 1 and then adding k selects day k+1; because k stays below mDay,
                    // the date never leaves the month.
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.add(Calendar.DAY_OF_MONTH, k);
                    Date date = calendar.getTime();
                    Worklist work = null;
                    Iterator<Worklist> iterator = item.worklist.iterator();
                    while (iterator.hasNext()) {
                        Worklist worklist = iterator.next();
                        // Takes the first entry dated on this day, only if the team's start date
                        // is not after it, and removes that entry from item.worklist so later days
                        // search fewer entries.
                        if (DateUtil.getGapCount(worklist.adddate, date) == 0 && DateUtil.getGapCount(item.adddate, date) >= 0) {
                            work = worklist;
                            iterator.remove();
                            break;
                        }
                    }
                    LinearLayout layout = (LinearLayout) View.inflate(getContext(), R.layout.item_b52workcontrol_i, null);
                    // Marks the team's start day with a left border.
                    if (DateUtil.getGapCount(item.adddate, date) == 0) {
                        layout.getChildAt(0).setBackgroundResource(R.drawable.boder_titlecolor_left);
                    }
                    // dc tracks the row width in dp at 14 per cell (4 if the binder returns
                    // false); this overload always returns true, so a 30-day month adds 420.
                    if (new ReWorkHolder(layout).bindData(item, work)) {
                        dc += 14;
                    } else {
                        dc += 4;
                    }
                    calendar_layout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height));
                }
                MCount += dc;
                // Month labels come from the first team's row only, so they line up with every row
                // that has the same cell count.
                if (i == 0) {
                    // After the inner loop the calendar is still on the last shown day of this
                    // month, so this is that month's label.
                    String month = String.valueOf(calendar.get(Calendar.MONTH) + 1) + "月";
                    TextView text = new TextView(getContext());
                    text.setTextColor(Color.parseColor("#444444"));
                    text.setGravity(Gravity.CENTER_VERTICAL);
                    text.setText(month);
                    mHeaderDay += dc;
                    dateheader.addView(text, new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), dc), LinearLayout.LayoutParams.MATCH_PARENT));
                }
            }
            worklayout.addView(calendar_layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height));
            // Keeps the widest row so the header can be padded to match.
            mAllDay = Math.max(mAllDay, MCount);
        }

        // Extra width for the header when the widest row is wider than row 0; converting each
        // total separately keeps both sides rounded the same way as the labels.
        int bw = DensityUtil.dip2px(getContext(), mAllDay) - DensityUtil.dip2px(getContext(), mHeaderDay);
        if (bw > 0) {
            TextView blank = new TextView(getContext());
            dateheader.addView(blank, new LinearLayout.LayoutParams(bw, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        readdays.setText(dayStr);
        //滚动到最右边
        hscrolview.postDelayed(() -> {
            // Delayed so the views have been measured; widths read as 0 before layout. Scrolling
            // to the full width brings the newest day into view.
            hscrolview.smoothScrollTo(worklayout.getWidth(), 0);
            int w = worklayout.getWidth();
            //每行占满宽度
            for (int i = 0; i < worklayout.getChildCount(); i++) {
                LinearLayout view = (LinearLayout) worklayout.getChildAt(i);
                // Rows narrower than worklayout get a blank spacer so each row's bottom border
                // runs the full width.
                int vw = w - view.getWidth();
                if (vw > 0) {
                    view.addView(new View(getContext()), new LinearLayout.LayoutParams(vw, height));
                }

            }
            // Loading ends only here on success, after padding and scrolling are done.
            hideLoading();
        }, 100);

    }

    private FrameLayout contentLayout;
    private MyHorizontalScrollView hscrolview;
    private LinearLayout headrs;
    private MyScrollView left;
    private MyScrollView vscrollow;
    /**
     * Cells for ReAdapter: today's day of the month plus one header cell, plus the full length of
     * each of the MAXMONTH-1 earlier months; on the 10th, after months of 31 and 30 days, it gives
     * 11 + 31 + 30 = 72.
     */
    private int getHCellCount() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int hcount = calendar.get(Calendar.DAY_OF_MONTH) + 1;
        for (int j = 1; j < MAXMONTH; j++) {
            calendar.add(Calendar.MONTH, -1);
            int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            hcount += days;
        }
        return hcount;
    }

    /**
     * The request and the result handling share the data field; on failure the loading indicator
     * is hidden here and the error is shown as a toast.
     */
    private void loadData() {
        new OAHttpTaskPool() {
            WorkControl data;

            @Override
            public OAHttpTaskParam run() {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date());
                // Start of the range: day 1 of the month MAXMONTH-1 months back, the same first
                // day that updateView and the index binder count from.
                calendar.add(Calendar.MONTH, -(MAXMONTH - 1));
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                RequestParams params = new RequestParams();
                params.add("begindate", DateUtil.toShortDateString(calendar.getTime()));
                data = MiniOAAPI.startRequest("b52/workcontrol", params, WorkControl.class);
                return OAHttpTaskParam.get(data);
            }

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected void onPostExecute(Object o) {
                OAHttpTaskParam param = (OAHttpTaskParam) o;
                if (param.isSuc()) {
                    // The list replaces mData entirely and the whole grid is rebuilt from it.
                    mData = data.list;
                    updateView();
                } else {
                    hideLoading();
                    UIHelper.ToastMessage(getContext(), param.error);
                }
            }
        }.execPool();

    }

    private List<WorkControlItem> mData;
    private ListView mListView;
    private MyAdapter mMyAdapter;

    /**
     * Serves one row per team, each row holding a horizontal RecyclerView whose ReAdapter is
     * pointed at that team.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ListUtils.getSize(mData);
        }

        @Override
        public WorkControlItem getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_b52workcontrol, null);
                holder = new Holder(convertView);
            } else {
                // Recycled rows keep their Holder in the view tag, set in the Holder constructor,
                // so the RecyclerView and its adapter are built only once per row.
                holder = (Holder) convertView.getTag();
            }
            final WorkControlItem item = getItem(position);
            holder.mReAdapter.setData(item);
            return convertView;
        }

        class Holder {
            RecyclerView listview;
            ReAdapter mReAdapter;
            LinearLayoutManager mLinearLayoutManager;

            public Holder(View v) {
                listview = findView(v, R.id.list);
                mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
                listview.setLayoutManager(mLinearLayoutManager);
                mReAdapter = new ReAdapter();
                listview.setAdapter(mReAdapter);
                v.setTag(this);
            }
        }
    }


    /**
     * Lays out one team horizontally: position 0 is the summary card and every later position is
     * one day, counted from day 1 of the earliest shown month.
     */
    class ReAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private WorkControlItem mWorkControlItem;
        private int VIEWTYPE_HEADER = 0;
        private int VIEWTYPE_WORK = 1;
        /**
         * -1 means not yet computed; the cell count is worked out on the first getItemCount call
         * and kept for this adapter's lifetime.
         */
        int count = -1;

        public void setData(WorkControlItem item) {
            mWorkControlItem = item;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? VIEWTYPE_HEADER : VIEWTYPE_WORK;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEWTYPE_HEADER) {
                View view = View.inflate(getContext(), R.layout.item_b52workcontrol_header, null);
                return new ReHeaderHolder(view);
            } else if (viewType == VIEWTYPE_WORK) {
                View view = View.inflate(getContext(), R.layout.item_b52workcontrol_i, null);
                return new ReWorkHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ReHeaderHolder) {
                ReHeaderHolder headerHolder = (ReHeaderHolder) holder;
                headerHolder.bindData(mWorkControlItem);
            } else if (holder instanceof ReWorkHolder) {
                ReWorkHolder workHolder = (ReWorkHolder) holder;
                // Shifts by one for the header, so position 1 is day index 0, the first day of the
                // range.
                workHolder.bindData(mWorkControlItem, position - 1);
            }
        }

        @Override
        public int getItemCount() {
            if (count == -1) {
                count = getHCellCount();
            }
            return count;
        }
    }

    /**
     * Fills a team summary card: name, member count, level counts, assistant, average reading and
     * dropouts.
     */
    class ReHeaderHolder extends RecyclerView.ViewHolder {
        private TextView name, count, abc, admin, read, redcard;

        public ReHeaderHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            count = view.findViewById(R.id.count);
            abc = view.findViewById(R.id.abc);
            admin = view.findViewById(R.id.admin);
            read = view.findViewById(R.id.read);
            redcard = view.findViewById(R.id.redcard);
        }

        public void bindData(WorkControlItem item) {
            name.setText(item.teamname);
            count.setText("学员：" + item.membercount);
            String abc_str = "";
            // Only levels 1, 2 and 3 are shown, as A, B and C; trim removes the trailing spaces.
            for (LevelList level : item.levelList) {
                if (level.b52level == 1) {
                    abc_str += "A:" + level.cc + "  ";
                } else if (level.b52level == 2) {
                    abc_str += "B:" + level.cc + "  ";
                } else if (level.b52level == 3) {
                    abc_str += "C:" + level.cc + "  ";
                }
            }
            abc.setText(abc_str.trim());
            admin.setText("助教：" + item.admin);
            // Books read per member to one decimal; readtotal 45 over 20 members gives "2.3".
            String avg = String.format("%.1f", ((float) item.readtotal) / item.membercount);
            read.setText("第" + item.datediff + "天人均" + avg + "本");
            // datediff is text and must parse as an integer; at zero or below the class has not
            // started, so the start date replaces the average.
            if (Integer.parseInt(item.datediff) <= 0) {
                read.setText(DateUtil.toShortDateString(item.adddate) + "开班");
            }
            String jtl = "";
            // Dropout share of everyone who joined, truncated to a whole percent: 3 dropped and 27
            // remaining give 300 / 30 = 10%; the guard avoids dividing by zero.
            if ((item.membercount + item.redcardcount) > 0) {
                jtl = (int) ((item.redcardcount * 100f) / (item.membercount + item.redcardcount)) + "%";
            }
            redcard.setText("掉队：" + item.redcardcount + "人  " + jtl);
            // The dropout line is hidden when nobody has dropped out.
            redcard.setVisibility(item.redcardcount == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Binds one day cell: a bar whose height shows the share of members who studied, plus the mc
     * view that appears only when there is a record for that day.
     */
    class ReWorkHolder extends RecyclerView.ViewHolder {

        private TextView date;
        private View count;
        private View mc;

        public ReWorkHolder(View view) {
            super(view);
            date = view.findViewById(R.id.date);
            count = view.findViewById(R.id.count);
            mc = view.findViewById(R.id.mc);
        }

        /**
         * Finds the record for a day given as an offset from day 1 of the earliest month by
         * comparing adddate with the formatted date; returns whether one was found.
         */
        public boolean bindData(WorkControlItem item, int index) {
            Calendar start = Calendar.getInstance();
            start.setTime(new Date());
            start.add(Calendar.MONTH, -(MAXMONTH - 1));
            start.set(Calendar.DAY_OF_MONTH, 1);
            start.add(Calendar.DAY_OF_MONTH, index);
            String picDate = DateUtil.toShortDateString(start.getTime());
            for (Worklist worklist : item.worklist) {
                if (worklist.adddate.equals(picDate)) {
                    // Bar height is the studied share of an 80 dp maximum: 20 members with 5 not
                    // studying give 0.75 × 80 dp = 60 dp.
                    int h = (int) (((item.membercount - worklist.unstudycount) / (float) item.membercount) * DensityUtil.dip2px(getContext(), 80));
                    count.getLayoutParams().height = h;
                    mc.setVisibility(View.VISIBLE);
                    return true;
                }
            }
            mc.setVisibility(View.GONE);
            return false;
        }

        /**
         * Used by updateView with a record it has already matched; an empty day hides mc with
         * INVISIBLE, which keeps its space, unlike GONE in the index-based overload.
         */
        public boolean bindData(WorkControlItem item, Worklist work) {
            if (work != null) {
                int h = (int) (((item.membercount - work.unstudycount) / (float) item.membercount) * DensityUtil.dip2px(getContext(), 80));
                count.getLayoutParams().height = h;
                mc.setVisibility(View.VISIBLE);
            } else {
                mc.setVisibility(View.INVISIBLE);
            }
            return true;
        }
    }
}
