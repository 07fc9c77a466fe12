/*
 * Shows a monthly check-in ranking of team members. Each row has an avatar, a name, a medal, two
 * counts and a bar chart of daily activity across 31 day columns. onCreate inflates the layout
 * from getMainViewRes and wires the list in assignViews. loadData then fetches rows from getAPI
 * for the team, year and month on a background task and appends them to mList, which MyAdapter
 * renders. Clicking or long-pressing a row opens a member menu built from that row. Subclasses can
 * swap the endpoint, layout and adapter, and can set isCurrentMonth to request the current month
 * instead of the previous one.
 */
package com.elranex.minioa.ui.todo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.TodoCheckCountOrder;
import com.elranex.minioa.entity.TodoCheckCountOrderList;
import com.elranex.minioa.entity.TodoCheckOrderDetail;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.Pop.MemberMenuPop;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TodoCheckCountOrderActivity extends BaseActivity2 {
    protected ImageLoader mImageLoader;
    protected DisplayImageOptions mOptions;
    protected RelativeLayout activityTodoCheckCountOrder;
    protected CustomListView listview;
    protected ProgressBar placeImage;
    protected TextView planTextView;
    protected MyAdapter mMyAdapter;

    /**
     * When false, loadData requests the previous calendar month; the title set in assignViews
     * always names the previous month regardless of this flag.
     */
    protected boolean isCurrentMonth = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getMainViewRes());
        assignViews();
        loadData();
    }

    protected void assignViews() {
        // The title uses last month's number: in January, Calendar.MONTH becomes 11 after
        // subtracting one, so the title reads 12月打卡.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        c.add(Calendar.MONTH, -1);
        int month = c.get(Calendar.MONTH) + 1;
        setTitleText(month + "月打卡");

        setRightText2("102");
        setRightText2ViewVisiable(View.VISIBLE);
        setOnClickRightText2Listener(new OnClickRightText2Listener() {


            @Override
            public void onClickRightText2() {
                Intent intent = new Intent(TodoCheckCountOrderActivity.this, TodoCheckCountOrder102Activity.class);
                startActivity(intent);
            }
        });

        mImageLoader = UIHelper.getImageLoader(this);
        mOptions = UIHelper.getUserLogoOption();
        activityTodoCheckCountOrder = (RelativeLayout) findViewById(R.id.activity_todo_check_count_order);

        listview = (CustomListView) findView(R.id.listview);
        // Each load-more raises mPage before fetching, but load-more is switched off below, so
        // normally only page 1 is requested.
        listview.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                mPage++;
                loadData();

            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Positions from the list include header rows, so subtracting their count maps a
                // position to an mList index; a negative result means a header was tapped.
                position -= listview.getHeaderViewsCount();
                if (position < 0) {
                    return;
                }

                showPop(position);

            }
        });
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            // Returning true consumes the long press, so the ordinary click handler does not also
            // open the menu.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                position -= listview.getHeaderViewsCount();
                if (position < 0) {
                    return true;
                }

                showPop(position);

                return true;
            }
        });

        // All rows arrive in one request with pagesize 10000, so the list does not page further.
        listview.setCanLoadMore(false);

        placeImage = (ProgressBar) findViewById(R.id.placeImage);
        planTextView = (TextView) findViewById(R.id.planTextView);

        mMyAdapter = getMyAdapter();
        listview.setAdapter(mMyAdapter);
    }

    protected MyAdapter getMyAdapter() {
        return new MyAdapter();
    }

    /**
     * Copies the row's avatar, name, user id and mid into a Member, takes tid from the current
     * team, and hands the Member to MemberMenuPop.
     */
    private void showPop(int position) {
        TodoCheckCountOrder contact = mMyAdapter.getItem(position);
        Member mem = new Member();
        mem.avatar = contact.avatar;
        mem.truename = contact.truename;
        mem.uid = contact.userid;
        mem.tid = getUsersInfoUtil().getTeam().tid;
        mem.mid = contact.mid;

        MemberMenuPop.showPop(this, mem);
    }

    /**
     * Cached width in pixels of one day column; 0 means it has not been computed yet.
     */
    private int detailItemWidth = 0;

    /**
     * The bar chart gets two thirds of the screen width minus 10 dp, split evenly across count
     * columns. For a 1080 px screen where 10 dp is 30 px: (1080 - 30) / 3 * 2 = 700, and 700 / 31
     * = 22 px per column with integer division. The first result is cached, so later calls return
     * it whatever count they pass.
     */
    private int getDetailItemWidth(int count) {
        if (detailItemWidth > 0) {
            return detailItemWidth;
        }

        detailItemWidth = ((FuncUtil.getScreentWidth(this) - DensityUtil.dip2px(this, 10)) / 3 * 2) / count;

        return detailItemWidth;
    }


    /**
     * Adapter over mList; each row view carries its Holder in the view's tag, so recycled rows
     * reuse their Holder.
     */
    protected class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public TodoCheckCountOrder getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView);
        }

        protected View getItemView(int position, View convertView) {
            Holder holder = null;
            // A new row view builds its Holder, which tags the view and creates the 31 bar views;
            // a recycled view already carries its Holder.
            if (convertView == null) {
                convertView = View.inflate(TodoCheckCountOrderActivity.this, R.layout.item_todo_order, null);
                holder = new Holder(convertView);

            } else {
                holder = (Holder) convertView.getTag();
            }

            TodoCheckCountOrder bean = getItem(position);

            mImageLoader.displayImage(bean.avatar, holder.avatarImageView,
                    mOptions);

            holder.name.setText(bean.truename);

            // A medal of 1 shows the gold icon and 2 shows the silver one, both drawn at half
            // their intrinsic size; any other value leaves res at 0 and shows no icon.
            int res = 0;
            if (bean.medal == 1) {
                res = R.drawable.gold;
            } else if (bean.medal == 2) {
                res = R.drawable.silver;
            }

            Drawable drawableLeft = null;

            if (res != 0) {
                drawableLeft = getResources().getDrawable(res);
                drawableLeft.setBounds(0, 0, (int) (drawableLeft.getIntrinsicWidth() * 0.5), (int) (drawableLeft.getIntrinsicHeight() * 0.5));
            }

            // Passing null when there is no medal clears any icon left on a recycled row.
            holder.name.setCompoundDrawables(drawableLeft, null, null, null);


            holder.count.setText(String.valueOf(bean.cc));
            holder.todocount.setText(String.valueOf(bean.todocount));
            bindDetail(holder, position);

            return convertView;
        }

        /**
         * Full bar height in pixels (14 dp), computed once; 0 means not yet computed.
         */
        private int maxHeight = 0;

        private int getMaxHeight() {
            if (maxHeight != 0) {
                return maxHeight;
            }

            maxHeight = DensityUtil.dip2px(TodoCheckCountOrderActivity.this, 14);
            return maxHeight;
        }

        /**
         * Draws one bar for each day from 1 to 31. A day absent from detail gets a 1 px
         * transparent bar. A day that is present gets a grey bar whose height is (maxHeight / 7) *
         * count, with count capped at 7. The top margin of maxHeight - height pushes every bar
         * down so that all bars share a bottom edge. With maxHeight 42 px, a count of 3 gives an
         * 18 px bar with a 24 px top margin, and a count of 9 is capped to 7 and fills all 42 px.
         */
        private void bindDetail(Holder holder, int position) {
            List<TodoCheckOrderDetail> detail = this.getItem(position).detail;
            // A row with no detail list is drawn with all 31 days empty.
            if (detail == null) {
                detail = new ArrayList<TodoCheckOrderDetail>();
            }

            int maxHeight = getMaxHeight();
            for (int day = 0; day < 31; day++) {
                int height = 1;
                TodoCheckOrderDetail cell = new TodoCheckOrderDetail();
                cell.day = day + 1;
                cell.count = 0;
                int index = detail.indexOf(cell);
                if (index >= 0) {
                    int count = detail.get(index).count;
                    if (count > 7) {
                        count = 7;
                    }
                    // Dividing before multiplying rounds the step down: with maxHeight 40, the
                    // step is 5, so a count of 7 draws 35 px.
                    height = (maxHeight / 7) * count;
                }

                TextView textview = holder.list.get(day);
                textview.setBackgroundColor(Color.parseColor(index == -1 ? "#00FFFFFF" : "#C4C4C4"));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textview.getLayoutParams();
                lp.height = height;
                lp.setMargins(holder.margin, maxHeight - height, holder.margin, 0);
                textview.setLayoutParams(lp);
            }
        }
    }

    /**
     * Holds the views of one list row and the 31 day bars created for it.
     */
    public class Holder {
        public CircleImageView avatarImageView;
        public TextView name;
        public TextView count;
        public TextView todocount;
        public TextView order;

        public View line;

        public LinearLayout detailContainer;
        public List<TextView> list = new ArrayList();
        /**
         * Horizontal margin on each side of a day bar; bindDetail reuses it when it resets the
         * layout params.
         */
        public int margin = 0;

        public Holder(View itemView) {
            assignViews(itemView);

            itemView.setTag(this);
        }

        private void assignViews(View itemView) {
            avatarImageView = (CircleImageView) itemView
                    .findViewById(R.id.avatarImageView);
            name = (TextView) itemView.findViewById(R.id.name);
            count = (TextView) itemView.findViewById(R.id.count);
            todocount = (TextView) FuncUtil.findView(itemView, R.id.todocount);
            line = FuncUtil.findView(itemView, R.id.line);
            order = (TextView) itemView.findViewById(R.id.order);

            detailContainer = (LinearLayout) FuncUtil.findView(itemView, R.id.detail);

            // Rows whose layout has no detail container get no bars.
            if (detailContainer == null) {
                return;
            }

            int radian = DensityUtil.dip2px(TodoCheckCountOrderActivity.this, 3);


            margin = DensityUtil.dip2px(TodoCheckCountOrderActivity.this, 1);
            int width = getDetailItemWidth(31);

            // With the 22 px column above and 1 dp = 3 px, 3 dp is 9 px. Since 22 > 9 + 3 + 3,
            // margin becomes (22 - 9) / 2 = 6, and each bar is 22 - 12 = 10 px wide. When the
            // column is narrower than that sum, the margin stays at 1 dp.
            if (width > radian + margin + margin) {
                margin = (width - radian) / 2;
            }

            for (int i = 0; i < 31; i++) {
                TextView view = new TextView(TodoCheckCountOrderActivity.this);

                // Bars start 1 px tall; bindDetail sets their real height and top margin on every
                // bind.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width - margin - margin, 1);
                lp.setMargins(margin, 0, margin, 0);
                detailContainer.addView(view, lp);
                list.add(view);
            }
        }
    }


    /**
     * Rows gathered across loads; onPostExecute appends each response, so every page adds to what
     * is already shown.
     */
    protected List<TodoCheckCountOrder> mList = new ArrayList<TodoCheckCountOrder>();
    protected int mPage = 1;
    /**
     * Member total reported by the first page's response; 0 leaves the title unchanged.
     */
    protected int mTotal = 0;

    /**
     * run executes off the main thread and stores the row list in data, and onPostExecute then
     * updates the views on the main thread. The loading spinner is shown only for page 1.
     */
    protected void loadData() {
        new OAHttpTask() {
            List<TodoCheckCountOrder> data;

            @Override
            protected void onPreExecute() {

                if (mPage == 1) {
                    placeImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onPostExecute(Object param) {

                placeImage.setVisibility(View.GONE);
                // The spinner is hidden and the load-more footer reset whatever the outcome.
                listview.onLoadMoreComplete();
                OAHttpTaskParam params = (OAHttpTaskParam) param;
                if (params.code == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(TodoCheckCountOrderActivity.this, params.error);
                } else {
                    // Only the first page appends the head count to the title as it currently
                    // reads, turning 12月打卡 into 12月打卡(8人).
                    if (mPage == 1) {
                        if (mTotal > 0) {
                            String title = getTitleBar().getTitleView().getText().toString() + "(" + mTotal + "人)";
                            setTitleText(title);
                        }
                    }

                    mList.addAll(data);
                    mMyAdapter.notifyDataSetChanged();
                    // The empty-state text shows only when no rows are loaded at all.
                    planTextView.setVisibility(mMyAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                }

            }

            @Override
            public OAHttpTaskParam run() {
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                // Year and month are read from the first of the current month. With isCurrentMonth
                // false, one month is subtracted, so a request made in January asks for December
                // of the year before.
                c.set(Calendar.DATE, 1);
                if (!isCurrentMonth) {
                    c.add(Calendar.MONTH, -1);
                }


                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;

                RequestParams params = new RequestParams();
                params.add("tid", getUsersInfoUtil()
                        .getTeam().tid);
                params.add("year", year);
                params.add("month", month);
                params.add("pageindex", mPage);
                params.add("pagesize", 10000);

                TodoCheckCountOrderList member = MiniOAAPI.startRequest(
                        getAPI(),
                        params, TodoCheckCountOrderList.class);

                // mTotal is taken before the success check, so it is recorded even when the
                // response then reports an error.
                if (mPage == 1 && member != null) {
                    mTotal = member.count;
                }

                // A null response becomes a network error; a response whose isSuc is false
                // surfaces its own error text.
                if (member == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }

                if (!member.isSuc()) {
                    return OAHttpTaskParam.CreateErrorParam(member.error);
                }

                data = member.list;
                return new OAHttpTaskParam();
            }
        }.exec();
    }

    /**
     * Endpoint for the ranking; a subclass can override it to query another list with the same
     * parameters.
     */
    protected String getAPI() {
        return "person/getclockedorder";
    }

    protected int getMainViewRes() {
        return R.layout.activity_todo_check_count_order;
    }
}
