/*
 * Shows one user's life records for a chosen year as a horizontal row of category chips above a
 * list that mixes life headers with their statuses. setYear or refreshData start AsyncTaskGet,
 * which fetches the year's life items into mHeaderDataSource. It then joins their ids and hands
 * them to setLifeIds, which triggers the inherited loadData. The base layout calls invokeMethod
 * and then setStatusData or setMoreStatusData, which rebuild mStatusData, the flat
 * header-plus-status list read by LifeListAdapter. checkPos is shared by both adapters and decides
 * which chip is highlighted and which items the list is built from.
 */
package com.elranex.minioa.widget.StatusList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.LifeListStatusLifeItem;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.model.LifeListStatusLifeItemList;
import com.elranex.minioa.mvc.model.LifeListStatusModel;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Custom.CustomGridViewExpandAll;
import com.elranex.minioa.widget.Custom.TasksCompletedView;
import com.elranex.minioa.widget.CustomListView.CustomListViewExpandAll;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Replaces the inherited list adapter with LifeListAdapter and puts a chip header above the
 * inherited content list.
 */
public class LifeListStatusLinerlayout extends LifeAllStatusLinerlayout {
    /**
     * Holds the year sent as the "year" request parameter; setYear sets it before each header
     * load.
     */
    public int planDate = 0;

    private RecyclerView mRecyclerView;
    /**
     * Holds the year's life items exactly as the server returned them; the chip adapter reads it
     * with its positions shifted by one.
     */
    public LifeListStatusLifeItemList mHeaderDataSource = null;
    /**
     * Holds the rows the list shows: cloned life items plus their statuses, addressed by list
     * position through getLife, getStaus and getTypeByPos.
     */
    private LifeListStatusLifeItemList mStatusData = new LifeListStatusLifeItemList();


    private MyRecyclerViewAdapter mMyRecyclerViewAdapter;


    private OnLifeItemClickListener mLifeClickListener;

    public void setLifeClickListener(OnLifeItemClickListener lifeClickListener) {
        mLifeClickListener = lifeClickListener;
    }

    /**
     * Holds the selected chip position; 0 is the synthetic "全部" chip, and any position n >= 1 maps
     * to mHeaderDataSource item n - 1.
     */
    private int checkPos = 0;
    private View mHeaderView;
    public CustomListViewExpandAll mListViewExpandAll;
    private LifeListStatusModel mModel;
    /**
     * Holds the comma-separated life ids sent by invokeMethod; while it is empty, setLifeIds never
     * starts a load.
     */
    private String mLifeIds = "";


    /**
     * Builds the chip row and installs the horizontal chip adapter, which stays hidden until a
     * load completes. Pull-to-refresh and load-more start off; onRefreshComplete turns load-more
     * back on once rows exist.
     */
    public LifeListStatusLinerlayout(Context context) {
        super(context);
        mModel = new LifeListStatusModel(context);

        contentListView.setCanRefresh(false);
        contentListView.setCanLoadMore(false);


        setEmptyContentTipText("");
        mListViewExpandAll = new CustomListViewExpandAll(context);

        mListViewExpandAll.setDividerHeight(0);
        mListViewExpandAll.setDivider(null);
        mListViewExpandAll.setSelector(R.drawable.listview_item_selector);

        // Rows set their own click listeners in LifeListAdapter, so the list-level item click is
        // removed.
        contentListView.setOnItemClickListener(null);
        mHeaderView = View.inflate(context, R.layout.view_lifestatus, null);
        mRecyclerView = (RecyclerView) FuncUtil.findView(mHeaderView, R.id.hlist);
        // Index 0 places the chip header above every view the base class has already added.
        addView(mHeaderView, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mMyRecyclerViewAdapter = new MyRecyclerViewAdapter();
        mRecyclerView.setAdapter(mMyRecyclerViewAdapter);

        setOnRefreshCompleteListener(new onRefreshCompleteListener() {
            @Override
            public void onStartRefresh() {
            }

            @Override
            public void onRefreshComplete() {

                // The chips are hidden only when "全部" is selected and fewer than 20 statuses are
                // loaded. For example, checkPos 0 with 12 statuses hides them; checkPos 2 with 3
                // statuses shows them.
                mRecyclerView.setVisibility(checkPos == 0 && mStatusData.getStatusCount() < 20 ? GONE : VISIBLE);
                contentListView.setCanLoadMore(contentListView.getAdapter().getCount() > 0);
            }


            @Override
            public void onNoNet() {
            }
        });

    }


    public LifeListStatusLifeItemList getLifeData() {
        return mHeaderDataSource;
    }


    //切换指定位置生活记项目的展开状态
    private void expandStaus(int position) {

        // Flips the expanded flag of the life row at this list position and redraws. It is reached
        // by tapping a life header.
        boolean isExpand = mStatusData.getLife(position).getExpand();
        mStatusData.setExpand(!isExpand, position);
        listViewAdapter.notifyDataSetChanged();
    }

    //展开生活记某个指定项目
    private void expandStausByLifeId(int lifeId, boolean isExpand) {
        // Marks every row of the given life id as expanded or collapsed and redraws; addLifeStaus
        // uses it so the group holding a new status is open.
        mStatusData.setExpandByLifeId(isExpand, lifeId);
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    protected JSON invokeMethod() {
        // Requests statuses for the current user, the inherited page counter and the ids in
        // mLifeIds, passing a fixed 1000 as the last argument.
        return MiniOAAPI.getlifeComment(getUsersInfoUtil().getUserInfo().uid, page, mLifeIds, 1000);
    }

    /**
     * Stores the ids for invokeMethod and optionally empties the list first. An empty ids string
     * only clears the state and stops before loadData.
     */
    public void setLifeIds(String ids, boolean clearContent) {
        mLifeIds = ids;
        setEmptyContentTipText("");
        if (clearContent) {
            clearContent();
        }
        if (StringUtils.IsNullOrEmpty(ids)) {
            return;
        }
        loadData();
    }

    //内容清空
    @Override
    public void clearContent() {
        // Drops every header and status row; the chip data in mHeaderDataSource is left as it is.
        mStatusData.clear();
        listViewAdapter.notifyDataSetChanged();
    }

    //刷新生活记内容
    public void refreshLifeStaus() {
        setEmptyContentTipText("");
        loadData();
    }

    @Override
    protected void setStatusData(List<Statuses> data) {
        // Rebuilds mStatusData for a first page, starting from cloned life items so that expand
        // flags changed here leave the chip data untouched.
        LifeListStatusLifeItemList lifeItemList = new LifeListStatusLifeItemList();

        int id = mMyRecyclerViewAdapter.getData(checkPos).id;
        if (id == 0) {//全部
            // Chip positions 1..getCount() map to header items 0..count-1 through getData. With
            // three life items, i runs 1, 2 and 3 and clones all of them.
            for (int i = 1; i <= mMyRecyclerViewAdapter.getCount(); i++) {
                LifeListStatusLifeItem lifeItem = mMyRecyclerViewAdapter.getData(i).Clone();
                lifeItemList.calenderItemBaseInfoList.add(lifeItem);
            }
        } else {
            LifeListStatusLifeItem lifeItem = mMyRecyclerViewAdapter.getData(checkPos).Clone();
            // A single selected life starts expanded, so its statuses show without a tap.
            lifeItem.setExpand(true);

            lifeItemList.calenderItemBaseInfoList.add(lifeItem);
        }

        mStatusData = addData(lifeItemList, data);
        // execPos is called after every change to the entries and before the adapter is told, both
        // here and in setMoreStatusData.
        mStatusData.execPos();
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * Appends each status to the given list in order and returns that same list instance, not a
     * copy.
     */
    private LifeListStatusLifeItemList addData(LifeListStatusLifeItemList list, List<Statuses> data) {
        for (Statuses statuses : data) {
            list.addStatus(statuses);
        }
        return list;
    }

    //新增生活记日志
    public void addLifeStaus(Statuses statuses) {
        // Inserts a newly posted status and then opens the group of its lifeid so the new entry
        // shows.
        mStatusData.insertNewStatus(statuses);
        listViewAdapter.notifyDataSetChanged();
        expandStausByLifeId(statuses.lifeid, true);
    }


    @Override
    public void setMoreStatusData(List<Statuses> data) {
        // Later pages are appended to the existing rows, unlike setStatusData, which starts a
        // fresh list.
        mStatusData = addData(mStatusData, data);

        mStatusData.execPos();
        listViewAdapter.notifyDataSetChanged();
        // The placeholder text shows only when the adapter has no rows left after the append.
        placeTextView.setVisibility(listViewAdapter.getCount() == 0 ? VISIBLE : GONE);
    }

    private AsyncTaskGet asyncTaskGet = null;

    /**
     * Cancels any running header load and empties the chip list in place, so the chip adapter
     * reports zero items.
     */
    public void clearLifeData() {
        if (asyncTaskGet != null) {
            asyncTaskGet.cancel(true);
        }

        if (mHeaderDataSource != null) {
            mHeaderDataSource.calenderItemBaseInfoList.clear();
        }
        mMyRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Switching years resets the selection to "全部" and hides the chips. It then clears both lists
     * before a new header load, so no old year's rows remain while loading.
     */
    public void setYear(int year) {
        planDate = year;
        checkPos = 0;
        mRecyclerView.setVisibility(GONE);
        clearContent();
        clearLifeData();
        loadLifeData();
    }

    public void loadLifeData() {
        placeImage.setVisibility(VISIBLE);
        asyncTaskGet = new AsyncTaskGet();
        asyncTaskGet.execute();
    }

    public void refreshData() {
        placeImage.setVisibility(VISIBLE);
        // Passes false, so the rows on screen stay until the reload replaces them. The selection
        // still returns to "全部".
        asyncTaskGet = new AsyncTaskGet(false);
        asyncTaskGet.execute();
    }

    /**
     * Loads the year's life items off the UI thread and applies them on the UI thread through
     * onProgressUpdate. clearContent decides whether the list is emptied before statuses are
     * reloaded.
     */
    class AsyncTaskGet extends AsyncTask<Integer, Integer, String> {
        private boolean clearContent = true;


        public AsyncTaskGet() {
        }

        public AsyncTaskGet(boolean clearContent) {
            this.clearContent = clearContent;
        }

        private LifeListStatusLifeItemList json;


        /**
         * The request asks for status counts too (getstatuscount = 1); bindLifeData shows
         * statusCount as the title suffix.
         */
        protected String doInBackground(Integer... params) {
            RequestParams requestParams = new RequestParams();
            requestParams.add("year", planDate);
            requestParams.add("getstatuscount", 1);
            json = MiniOAAPI.startRequest("lifeschedule/oneyear_schedule", requestParams, LifeListStatusLifeItemList.class);

            // The result is applied through publishProgress, so it reaches onProgressUpdate on the
            // UI thread; onPostExecute is not overridden.
            publishProgress();
            return null;
        }

        protected void onProgressUpdate(Integer... progress) {
            // After clearLifeData cancels this task, a late result is dropped here instead of
            // overwriting the newly cleared header.
            if (isCancelled()) {
                placeImage.setVisibility(GONE);
                return;
            }


            if (json == null || !StringUtils.IsNullOrEmpty(json.error)) {
                placeImage.setVisibility(GONE);
                UIHelper.ToastMessage(getContext(), "获取数据错误");
                return;
            }
            // The response object itself becomes the chip data, and the selection returns to "全部".
            mHeaderDataSource = json;
            checkPos = 0;
            mMyRecyclerViewAdapter.notifyDataSetChanged();
            if (mMyRecyclerViewAdapter.getCount() > 0) {
                placeTextView.setVisibility(GONE);
            } else {
                setEmptyContentTipText("没有内容");
                placeTextView.setVisibility(VISIBLE);
            }
            //默认显示全部
            String lifeIds = getLifeIds();

            if (StringUtils.IsNullOrEmpty(lifeIds)) {
                placeImage.setVisibility(GONE);
                clearContent();
            } else {
                // This goes through setLifeIds, so loadData runs and setStatusData later rebuilds
                // the rows from all the chips.
                setLifeIds(lifeIds, clearContent);
            }
        }

        /**
         * Load-more stays off during the header fetch; onRefreshComplete turns it back on once
         * rows exist.
         */
        protected void onPreExecute() {
            placeImage.setVisibility(VISIBLE);
            contentListView.setCanLoadMore(false);
        }
    }

    /**
     * Joins the ids of all header items in order without a trailing comma; ids 3, 7 and 9 give
     * "3,7,9", and an empty header gives "".
     */
    private String getLifeIds() {
        String ids = "";
        for (int i = 0; i < mMyRecyclerViewAdapter.getCount(); i++) {
            LifeListStatusLifeItem item = mMyRecyclerViewAdapter.getItem(i);
            ids += String.valueOf(item.id);

            if (i != mMyRecyclerViewAdapter.getCount() - 1) {
                ids += ",";
            }
        }
        return ids;
    }

    @Override
    public void setCustomListViewAdapter() {
        // The base class calls this to install its list adapter, so this layout gets
        // LifeListAdapter, which counts and reads rows from mStatusData.
        listViewAdapter = new LifeListAdapter();
        listViewAdapter.statuseslist = new ArrayList<Statuses>();
        contentListView.setAdapter(listViewAdapter);
    }


    @Override
    public void showWeiboDetail(int pos) {
        // Opens a detail screen holding only the tapped status, so the position passed along is
        // always 0. The context must be an Activity for the cast to work.
        if (pos < 0) return;

        StatusesList list = new StatusesList();
        list.add(mStatusData.getStaus(pos));

        Bundle bundle = new Bundle();
        bundle.putParcelable("list", list);

        bundle.putInt("pos", 0);

        Intent intent = new Intent(context, WeiboDailyDetailActivity.class);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, MainActivity.ITEM_REFRESH);
    }

    @Override
    protected void editBBS() {
        if (editList.size() == 0) return;
        // Only the first id in editList is reloaded, and an empty or failed fetch leaves the rows
        // unchanged.
        JSON json = MiniOAAPI.getnotebyid(editList.get(0));
        if (json == null) return;
        Statuses statuses = new Statuses(json);
        // mChangeData records that the rows were changed by an edit or delete.
        mChangeData = true;
        // After an edit, a status whose category is no longer 15 leaves this list. A status that
        // is still category 15 is replaced in place. Both happen on the UI thread, which reads
        // the data, and a removal tells the adapter at once.
        ((Activity) context).runOnUiThread(() -> {
            if (statuses.category != 15) {
                mStatusData.removeStatus(statuses.sid);
                listViewAdapter.notifyDataSetChanged();
            } else {
                mStatusData.setStatus(statuses);
            }
        });

    }


    @Override
    protected void delBBs() {
        if (delList.size() == 0) return;
        // Only the first id in delList is removed from mStatusData.
        mChangeData = true;
        mStatusData.removeStatus(delList.get(0));
    }


    //日志生活记对象
    public class LifeListAdapter extends LifeStatusLinerlayout.LifeAdapter {

        public LifeListAdapter() {
            super();
        }

        @Override
        protected int getItemSrouceId(int position) {
            return R.layout.item_statuse_life;
        }

        @Override
        public Object getItem(int position) {
            // Returns a life item for header rows and a Statuses for status rows, so callers must
            // check the row type before casting.
            return getLifeLayoutVisible(position) == VISIBLE ? mStatusData.getLife(position) : mStatusData.getStaus(position);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // An exception while building a row is printed and the convertView in hand is
            // returned, so one bad row does not stop the list from drawing.
            try {
                LifeItemViewCollection weiboItemViewHolder = getWeiboItemViewHolder(position, convertView);
                convertView = iniView(position, convertView, weiboItemViewHolder);
                controlViewVisible(position, weiboItemViewHolder);
                bindItemData(position, weiboItemViewHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private void bindItemData(final int position, LifeItemViewCollection weiboItemViewHolder) {
            // Status text, pictures, date and the detail-opening click are bound only to status
            // rows.
            if (getLifeLayoutVisible(position) == GONE) {
                final Statuses statuses = (Statuses) getItem(position);


                buildWeiboText(weiboItemViewHolder, statuses, MaxContextLength);
                showPic(statuses, weiboItemViewHolder);
                afterGetView(statuses, weiboItemViewHolder);
                weiboItemViewHolder.itemViewLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showWeiboDetail(position);

                    }
                });
            }
            bindLifeData(position, weiboItemViewHolder);
        }

        private void bindLifeData(final int position, LifeItemViewCollection weiboItemViewHolder) {
            // The code after this runs only for life header rows.
            if (getLifeLayoutVisible(position) == GONE) {
                return;
            }


            final LifeListStatusLifeItem life = mStatusData.getLife(position);
            if (life == null) return;

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) weiboItemViewHolder.line.getLayoutParams();

            // Header rows draw their divider line flush left; afterGetView indents it 30dp for
            // status rows.
            lp.setMargins(0, 0, 0, 0);
            weiboItemViewHolder.line.setLayoutParams(lp);


            weiboItemViewHolder.lifeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandStaus(position);
                }
            });

            weiboItemViewHolder.lifeLayout.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The long press is consumed only when a listener exists; otherwise it returns
                    // false and the tap still toggles the group.
                    if (mLifeClickListener != null) {
                        mLifeClickListener.OnLongClickListener(mStatusData.getLife(position).toCalenderItemBaseInfo());
                        return true;
                    }
                    return false;
                }
            });
            // The menu button is hidden, but its click listener is still set.
            weiboItemViewHolder.menu.setVisibility(GONE);
            weiboItemViewHolder.menu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLifeClickListener != null) {
                        mLifeClickListener.OnClickListener(mStatusData.getLife(position).toCalenderItemBaseInfo());
                    }
                }
            });

            String str = life.content;
            int strlength = str.length();
            // A count of zero adds no suffix, so both spans cover an empty range. For "Reading"
            // with 4 statuses the text becomes "Reading（4）", and the spans cover indices 7 to 10.
            if (life.statusCount > 0) {
                str += "（" + life.statusCount + "）";
            }

            SpannableString styledText = new SpannableString(str);
            styledText.setSpan(new ForegroundColorSpan(Color.GRAY), strlength, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // The single-argument AbsoluteSizeSpan takes pixels, so the count suffix is 30px
            // whatever the density.
            styledText.setSpan(new AbsoluteSizeSpan(30), strlength, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            weiboItemViewHolder.planlistTextView.setText(styledText);
        }


        private int getLifeLayoutVisible(final int position) {
            // Any row type other than TYPE_STATUS counts as a life header.
            return mStatusData.getTypeByPos(position) == LifeListStatusLifeItemList.TYPE_STATUS ? GONE : VISIBLE;
        }

        //控制布局显示隐藏
        private void controlViewVisible(final int position, LifeItemViewCollection weiboItemViewHolder) {
            int visible = getLifeLayoutVisible(position);
            weiboItemViewHolder.lifeLayout.setVisibility(visible);
            // Each row layout holds both a header part and a status part, and exactly one of them
            // is shown.
            weiboItemViewHolder.itemViewLayout.setVisibility(visible == VISIBLE ? GONE : VISIBLE);
        }

        protected View iniView(int position, View convertView, LifeItemViewCollection weiboItemViewHolder) {
            if (convertView == null) {
                // Views are looked up only when a new row is inflated; recycled rows reuse the
                // holder stored under R.id.tag_1.
                convertView = inflate(getContext(), getItemSrouceId(position), null);

                weiboItemViewHolder.itemViewLayout = (LinearLayout) convertView.findViewById(R.id.stutaselayout);
                weiboItemViewHolder.fromTeam = (TextView) FuncUtil.findView(convertView, R.id.fromteam);
                weiboItemViewHolder.addDateTV = (TextView) FuncUtil.findView(convertView, R.id.date);
                weiboItemViewHolder.contentTV = (TextView) convertView.findViewById(R.id.weiboTextView);
                weiboItemViewHolder.line = (ImageView) convertView.findViewById(R.id.line);
                weiboItemViewHolder.imagesGridView = (CustomGridViewExpandAll) convertView.findViewById(R.id.imagesgridview);
                if (weiboItemViewHolder.imagesGridView != null)
                    weiboItemViewHolder.imagesGridView.setIgnoreBlankTouvhEvent(true);// 避免项目空白处不能点击

                weiboItemViewHolder.linearDateLayoutView = (LinearLayout) convertView.findViewById(R.id.linearLayoutView);


                if (weiboItemViewHolder.linearDateLayoutView != null) {
                    weiboItemViewHolder.firstText = (TextView) convertView.findViewById(R.id.firstText);
                    weiboItemViewHolder.secondText = (TextView) convertView.findViewById(R.id.secondText);
                }

                weiboItemViewHolder.lifeLayout = (LinearLayout) convertView.findViewById(R.id.lifelayout);
                weiboItemViewHolder.menu = (ImageButton) convertView.findViewById(R.id.menu);


                weiboItemViewHolder.completedView = (TasksCompletedView) weiboItemViewHolder.lifeLayout.findViewById(R.id.planCircleProgressBar);
                weiboItemViewHolder.bigText = (TextView) weiboItemViewHolder.lifeLayout.findViewById(R.id.bigText);
                weiboItemViewHolder.smallText = (TextView) weiboItemViewHolder.lifeLayout.findViewById(R.id.smallText);

                weiboItemViewHolder.planlistTextView = (TextView) FuncUtil.findView(weiboItemViewHolder.lifeLayout, R.id.planlistTextView);
                weiboItemViewHolder.planlistTextView.getPaint().setFakeBoldText(true);


                // The holder is stored under R.id.tag_1, which getWeiboItemViewHolder reads back
                // for recycled views.
                convertView.setTag(R.id.tag_1, weiboItemViewHolder);
            }
            return convertView;
        }

        protected LifeItemViewCollection getWeiboItemViewHolder(int position, View convertView) {
            LifeItemViewCollection weiboItemViewHolder;
            // A new view gets an empty holder that iniView fills; a recycled view returns the
            // holder saved on it.
            if (convertView == null) {
                weiboItemViewHolder = new LifeItemViewCollection();
            } else {
                weiboItemViewHolder = (LifeItemViewCollection) convertView.getTag(R.id.tag_1);
            }
            return weiboItemViewHolder;
        }

        protected void afterGetView(Statuses statuses, StatusesItemViewCollection itemViewHolder) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemViewHolder.line.getLayoutParams();
            // Status rows indent their divider by 30dp, converted to pixels for the current screen
            // density.
            lp.setMargins(DensityUtil.dip2px(getContext(), 30), 0, 0, 0);
            itemViewHolder.line.setLayoutParams(lp);

            Date adddate = statuses.adddate;
            String date = DateUtil.formatDate("MM月dd日", adddate);

            // The year prefix appears only for dates outside the current year, for example
            // "2019年03月05日".
            int year = DateUtil.getYear(adddate);
            if (year != DateUtil.getYear(new Date())) {
                date = String.valueOf(year) + "年" + date;
            }
            itemViewHolder.addDateTV.setText(date);
        }

        @Override
        protected boolean isFirstTime2(int position) {
            // A status row directly under a header or at the top always counts as first. Any other
            // row counts as first only when its eventdate year differs from the previous entry's
            // in statuseslist.
            if (position == 0) {
                return true;
            } else if (getLifeLayoutVisible(position - 1) == VISIBLE) {
                return true;
            } else {
                return DateUtil.getYear(statuseslist.get(position).eventdate) != DateUtil.getYear(statuseslist.get(position - 1).eventdate);
            }
        }

        @Override
        public int getCount() {
            // The row count comes from mStatusData rather than statuseslist.
            return mStatusData == null ? 0 : mStatusData.localStausCount;
        }

    }


    /**
     * Adds to the inherited status views the parts of a life header row: layout, menu button,
     * progress view and title texts.
     */
    static class LifeItemViewCollection extends StatusesItemViewCollection {
        public LinearLayout lifeLayout;
        public ImageButton menu;
        public TasksCompletedView completedView;
        public TextView planlistTextView;
        public TextView bigText, smallText;
    }


    /**
     * Both callbacks receive the life item as a CalenderItemBaseInfo. OnClickListener is reached
     * from the menu button and OnLongClickListener from a long press on the header.
     */
    public interface OnLifeItemClickListener {
        public void OnClickListener(CalenderItemBaseInfo baseInfo);

        public void OnLongClickListener(CalenderItemBaseInfo baseInfo);
    }

    /**
     * Holds the single TextView that shows a chip's title.
     */
    public class LifeHolder extends RecyclerView.ViewHolder {
        public TextView life;

        public LifeHolder(View itemView) {
            super(itemView);
            life = (TextView) FuncUtil.findView(itemView, R.id.life);
        }
    }

    /**
     * Shows the life items as chips, with one synthetic "全部" chip in front. Every position is read
     * through getData, which handles the shift.
     */
    private class MyRecyclerViewAdapter extends RecyclerView.Adapter<LifeHolder> {

        @Override
        public LifeHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View convertView = inflate(getContext(), R.layout.item_lifestatus_header, null);
            return new LifeHolder(convertView);
        }

        @Override
        public void onBindViewHolder(LifeHolder holder, final int position) {
            final LifeListStatusLifeItem life = getData(position);
            if (life == null) return;

            holder.life.setText(life.content);
            // The selected chip is drawn white on the checked background and the others grey on
            // the unchecked one; notifyDataSetChanged in the click handler redraws them all.
            holder.life.setBackgroundResource(position == checkPos ? R.drawable.item_lifestatus_checked : R.drawable.item_lifestatus_uncheck);
            holder.life.setTextColor(Color.parseColor(position == checkPos ? "#ffffff" : "#878787"));
            holder.life.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected chip again is ignored, so the list is not reloaded.
                    if (checkPos == position) return;
                    checkPos = position;
                    mMyRecyclerViewAdapter.notifyDataSetChanged();

                    LifeListStatusLifeItem lifeItem = getData(position);
                    // "全部" reloads every life id; any other chip reloads only its own id. Both
                    // paths clear the rows first.
                    if (lifeItem.id == 0) {//全部
                        setLifeIds(getLifeIds(), true);

                    } else {
                        setLifeIds(String.valueOf(lifeItem.id), true);
                    }

                }
            });


        }

        public LifeListStatusLifeItem getData(int position) {
            // Position 0 always yields a new item with id 0 and the title "全部"; position n returns
            // header item n - 1.
            if (position == 0) {
                LifeListStatusLifeItem lifeItem = new LifeListStatusLifeItem();
                lifeItem.id = 0;
                lifeItem.content = "全部";
                return lifeItem;
            }

            return getItem(position - 1);
        }

        public LifeListStatusLifeItem getItem(int pos) {
            // Returns null when no header data is loaded, and onBindViewHolder skips binding in
            // that case.
            if (mHeaderDataSource == null || mHeaderDataSource.calenderItemBaseInfoList == null)
                return null;
            return mHeaderDataSource.calenderItemBaseInfoList.get(pos);
        }

        @Override
        public int getItemCount() {
            if (mHeaderDataSource == null || mHeaderDataSource.calenderItemBaseInfoList == null)
                return 0;
            // With no life items, even the "全部" chip is left out; otherwise there is one extra
            // position for it.
            if (getCount() == 0)
                return 0;
            return getCount() + 1;
        }

        public int getCount() {
            if (mHeaderDataSource == null || mHeaderDataSource.calenderItemBaseInfoList == null)
                return 0;
            else
                return mHeaderDataSource.calenderItemBaseInfoList.size();
        }


    }
}
