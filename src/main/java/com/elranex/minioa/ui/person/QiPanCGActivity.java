/*
 * Shows the user's monthly expectation (category 2) and achievement (category 1) records as a list
 * fetched from "person/getmonthrecord", and opens an editor for a tapped record. onCreate builds
 * the views and the initial scroll target. loadData then filters the server list, pads it with
 * placeholder entries for nearby months, sorts it and hands it to the adapter through the shared
 * mData field. onActivityResult merges an edited item back into mData and sets a flag so that
 * finish reports RESULT_OK to the caller.
 */
package com.elranex.minioa.ui.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.person.MonthRecordItem;
import com.elranex.minioa.entity.person.MonthRecordItemList;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.LinkView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class QiPanCGActivity extends BaseActivity2 {
    /**
     * Category codes shared by mFilterCategory, MonthRecordItem.category and the sort. The sort
     * places the higher code first, so within one month code 2 precedes code 1.
     */
    public static int Category_CG = 1;
    public static int Category_QIPAN = 2;

    protected ListView mListView;
    protected MontnNoteAdapter mMontnNoteAdapter;
    /**
     * Record the list should scroll to once loading completes; onPostExecute may rewrite its
     * category, year and month while searching for a match.
     */
    protected MonthRecordItem mIniSelection;
    /**
     * Stays null until the first load completes, so the adapter reports zero rows until then.
     */
    private List<MonthRecordItem> mData;
    protected View mLoading;
    //过滤的Cate   0:全部显示  1:成果 2:期盼
    protected int mFilterCategory = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qi_pan_cg);
        iniView();
        loadData();
    }

    protected void iniView() {
        setTitleText("月期盼.月成果");
        Calendar cal = Calendar.getInstance();
        // Falls back to the current date when the caller passes no "date" extra; Calendar.MONTH is
        // zero-based, hence the +1 below.
        Date curDate = (Date) (getIntent().getSerializableExtra("date"));
        if (curDate == null) {
            curDate = new Date();
        }
        cal.setTime(curDate);

        mIniSelection = new MonthRecordItem();
        // With the default filter 0 this picks category 2, so the initial target is that month's
        // expectation entry.
        mIniSelection.category = mFilterCategory == Category_CG ? Category_CG : Category_QIPAN;
        mIniSelection.year = cal.get(Calendar.YEAR);
        mIniSelection.month = cal.get(Calendar.MONTH) + 1;

        mListView = (ListView) findView(R.id.listview);
        mLoading = findView(R.id.loading);
        mMontnNoteAdapter = new MontnNoteAdapter();
        mListView.setAdapter(mMontnNoteAdapter);
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // Click positions include any list header views, so they are shifted back to adapter
            // indices and taps on a header, which give a negative index, are ignored.
            int header = mListView.getHeaderViewsCount();
            position = position - header;
            if (position < 0) return;
            MonthRecordItem item = mMontnNoteAdapter.getItem(position);
            onEditNoteClick(QiPanCGActivity.this, item);
        });
    }

    //自定义（虚拟）Item使用的负数id，逐个递减
    private int virId = -1;

    /**
     * The network result is collected into the task's own list and only assigned to mData in
     * onPostExecute, so the adapter never sees a half-built list.
     */
    private void loadData() {
        new OAHttpTaskPool() {
            List<MonthRecordItem> list = new ArrayList<MonthRecordItem>();

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                MonthRecordItemList result = MiniOAAPI.startRequest("person/getmonthrecord", params,
                        MonthRecordItemList.class);
                OAHttpTaskParam param = OAHttpTaskParam.get(result);
                if (!param.isSuc()) {
                    return param;
                }
                // A successful response with no list is reported as an error; the task's list then
                // stays empty.
                if (result.list == null) {
                    return OAHttpTaskParam.CreateErrorParam("获取数据失败");
                }

                //过滤：只保留有内容、且符合当前过滤类别的项
                for (int i = 0; i < result.list.size(); i++) {
                    MonthRecordItem item = result.list.get(i);
                    // Entries with empty content are dropped, so the server's blank placeholders
                    // don't appear; the synthetic items added below fill those months instead.
                    if (StringUtils.IsNullOrEmpty(item.content)) continue;
                    if (mFilterCategory == item.category || mFilterCategory == 0) {//需要在这里过滤自己想查看的月信息
                        list.add(item);
                    }
                }

                //插入当月、上一个月及后3个月的自定义Item，集合中已存在则不插入
                Calendar cal = Calendar.getInstance();
                {
                    //插入当月信息
                    int currentYear = cal.get(Calendar.YEAR);
                    int currentMonth = cal.get(Calendar.MONTH) + 1;

                    // Placeholders are added only for categories the current filter shows, so a
                    // filtered view never receives items of the other category.
                    if (mFilterCategory == 0 || mFilterCategory == Category_CG) {
                        MonthRecordItem item0 = new MonthRecordItem();
                        item0.category = Category_CG;
                        item0.year = currentYear;
                        item0.month = currentMonth;
                        addCustomItem(item0);
                    }
                    if (mFilterCategory == 0 || mFilterCategory == Category_QIPAN) {
                        MonthRecordItem item0 = new MonthRecordItem();
                        item0.category = Category_QIPAN;
                        item0.year = currentYear;
                        item0.month = currentMonth;
                        addCustomItem(item0);
                    }
                }

                {
                    //插入上一个月的月成果
                    cal.add(Calendar.MONTH, -1);
                    // If the current month is 1, stepping back gives month 12 of the previous
                    // year, because Calendar rolls the year.
                    int currentYear = cal.get(Calendar.YEAR);
                    int currentMonth = cal.get(Calendar.MONTH) + 1;
                    if (mFilterCategory == 0 || mFilterCategory == Category_CG) {
                        MonthRecordItem item0 = new MonthRecordItem();
                        item0.category = Category_CG;
                        item0.year = currentYear;
                        item0.month = currentMonth;
                        addCustomItem(item0);
                    }
                    //回到当月，再插入后3个月的月期盼
                    cal.add(Calendar.MONTH, 1);
                    if (mFilterCategory == 0 || mFilterCategory == Category_QIPAN) {
                        // The calendar is back on the current month here, so the three steps yield
                        // the next three months. From month 11 they give 12, then 1 and 2 of the
                        // following year.
                        for (int i = 1; i <= 3; i++) {
                            cal.add(Calendar.MONTH, 1);
                            currentYear = cal.get(Calendar.YEAR);
                            currentMonth = cal.get(Calendar.MONTH) + 1;
                            MonthRecordItem item0 = new MonthRecordItem();
                            item0.category = Category_QIPAN;
                            item0.year = currentYear;
                            item0.month = currentMonth;
                            addCustomItem(item0);
                        }
                    }
                }
                // Sorting happens last so the appended placeholders end up in year and month order
                // among the real records.
                sortList(list); //排序
                return param;
            }

            // 避免重复加入的自定义Item：检查当前集合中是否已经存在此项了，不存在则进行添加
            private void addCustomItem(MonthRecordItem checkItem) {
                // The content-aware comparison decides duplicates. A placeholder is skipped when
                // equalsByType with checkContent set finds a match in the list.
                int indexCheck = indexOfByType(list, checkItem, true);
                if (indexCheck > -1) return;
                // Placeholders get negative ids starting at -1 and counting down. onEditNoteClick
                // treats any id that is not positive as a new record.
                checkItem.id = virId;
                list.add(checkItem);
                virId--;
            }

            protected void onPreExecute() {
                mLoading.setVisibility(View.VISIBLE);
            }

            protected void onPostExecute(Object param) {
                mLoading.setVisibility(View.GONE);

                // This runs whatever param run returned, so after a failed request mData becomes
                // the empty list.
                mData = list;
                mMontnNoteAdapter.notifyDataSetChanged();

                // The lookup falls back in stages: first the requested month and category, then
                // the same month as an achievement, then the current month as an expectation. The
                // list scrolls only if one of these is found.
                int index = indexOfByType(mData, mIniSelection);
                if (index == -1) {
                    mIniSelection.category = Category_CG;
                    index = indexOfByType(mData, mIniSelection);
                }
                if (index == -1) {
                    Date date = new Date();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(date);
                    mIniSelection.category = Category_QIPAN;
                    mIniSelection.year = cal.get(Calendar.YEAR);
                    mIniSelection.month = cal.get(Calendar.MONTH) + 1;
                    index = indexOfByType(mData, mIniSelection);
                }
                if (index != -1) {
                    // setSelection expects a position that counts header views, the reverse of the
                    // shift in the click listener.
                    int header = mListView.getHeaderViewsCount();
                    mListView.setSelection(index + header);
                }
            }

        }.execPool();
    }

    private int indexOfByType(List<MonthRecordItem> list, MonthRecordItem item) {
        return indexOfByType(list, item, false);
    }

    /**
     * Returns the first index whose item equalsByType the target, or -1 when none does or the list
     * is empty.
     */
    private int indexOfByType(List<MonthRecordItem> list, MonthRecordItem item, boolean checkContent) {
        for (int i = 0; i < list.size(); i++) {
            MonthRecordItem cur = list.get(i);
            if (cur.equalsByType(item, checkContent)) {
                return i;
            }
        }
        return -1;
    }

    private void sortList(List<MonthRecordItem> list) {
        // Orders by year ascending, then month ascending, then category descending. Two entries
        // for the same month sort as category 2 before category 1. The subtractions cannot
        // overflow for year, month and category values.
        Collections.sort(list, (o1, o2) -> {
            if (o1.year != o2.year) {
                return o1.year - o2.year;
            }
            if (o1.month != o2.month) {
                return o1.month - o2.month;
            }
            if (o1.category != o2.category) {
                return o2.category - o1.category;
            }
            return 0;
        });
    }

    protected class MontnNoteAdapter extends BaseAdapter {
        private int TYPE_LEFT = 0, TYPE_RIGHT = 1;

        @Override
        public int getItemViewType(int position) {
            MonthRecordItem data = getItem(position);
            // Only the unfiltered view splits rows by side: achievements use the right layout,
            // everything else uses the left. With a filter set, every row is left-type.
            if (mFilterCategory == 0 && data.category == Category_CG) {
                return TYPE_RIGHT;
            }

            return TYPE_LEFT;
        }

        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public MonthRecordItem getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, not record ids, because placeholder ids are negative and not
            // stable across loads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MonthNoteHolder holder;
            // A recycled convertView always matches this position's type because getViewTypeCount
            // declares both layouts, so the holder kept in its tag fits.
            if (convertView == null) {
                int layoutResId = getItemViewType(position) == TYPE_LEFT ? R.layout.view_monthnote_left_2
                        : R.layout.view_monthnote_right_2;
                convertView = View.inflate(getContext(), layoutResId,
                        null);
                holder = new MonthNoteHolder(convertView);
            } else {
                holder = (MonthNoteHolder) convertView.getTag();
            }

            final MonthRecordItem data = getItem(position);

            String year;

            year = "--- " + data.year + "年" + data.month + "月 ---";
            // With a filter set, the header shows the year only and the month goes into the row's
            // month field below.
            if (mFilterCategory != 0) {
                year = "--- " + data.year + "年" + " ---";
            }

            holder.year.setText(year);
            // The header separates groups: the first row always shows it. In the unfiltered view
            // it is hidden when the row shares year and month with the row before; with a filter
            // it is hidden when they share the year. Here show set to true means the header is
            // hidden.
            if (position == 0) {
                holder.year.setVisibility(View.VISIBLE);
            } else {
                boolean show = false;
                if (mFilterCategory == 0) {
                    if ((data.year != getItem(position - 1).year) || (data.month != getItem(position - 1).month)) {
                        show = false;
                    } else {
                        show = true;
                    }
                } else {
                    if (data.year == getItem(position - 1).year) {
                        show = true;
                    } else {
                        show = false;
                    }
                }
                if (show) {
                    holder.year.setVisibility(View.GONE);
                } else {
                    holder.year.setVisibility(View.VISIBLE);
                }
            }

            // The month text is set only when a filter is active.
            if (mFilterCategory != 0) {
                String month = data.month + "月";
                holder.month.setText(month);
            }
            if (data.b52auto == 1) {//B52自动发布，标题高亮
                final int sColorResId = getItemViewType(position) == TYPE_LEFT ? 0xff55b342
                        : 0xffFF7C07;//左侧使用绿色，右侧使用橙色
                String title = "[B52作业]";
                title += "\n" + data.content;
                // handleSpan builds the span text, then indices 0 to 8 colour the bracketed prefix
                // together with the newline that follows it.
                SpannableString ss = UIHelper.handleSpan(getContext(), title, Color.GRAY, "").span;

                ForegroundColorSpan colorSpan = new ForegroundColorSpan(sColorResId);
                ss.setSpan(colorSpan, 0, 8, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                holder.content.setText(ss);
            } else {
                UIHelper.addTextSpan(holder.content, getContext(), data.content);
            }
            return convertView;
        }
    }

    protected class MonthNoteHolder {
        public View dateview;
        public TextView year;
        public TextView month;
        public LinkView content;
        public List<TextView> viewlist = new ArrayList<TextView>();

        /**
         * The holder stores itself as the row's tag, which is what lets getView recover it from a
         * recycled convertView.
         */
        public MonthNoteHolder(View view) {
            dateview = FuncUtil.findView(view, R.id.dateview);
            year = (TextView) FuncUtil.findView(view, R.id.year);
            month = (TextView) FuncUtil.findView(view, R.id.month);
            content = (LinkView) FuncUtil.findView(view, R.id.content);
            view.setTag(this);
        }
    }

    /**
     * Static so any activity can open the editor for a record. The result comes back to that
     * activity's onActivityResult under REQUEST_CODE_EDITMONTHNOTE.
     */
    public static void onEditNoteClick(Activity activity, MonthRecordItem item) {
        // The editor title combines year, month and category. Month 5 of an expectation record
        // gives "<year>年5月-期盼".
        String timeSpace = item.category == QiPanCGActivity.Category_QIPAN ? "-期盼" : "-成果";

        String time = item.year + "年" + item.month + "月";

        Intent intent = new Intent(activity, EditQiPanCGActivity.class);
        PostTransmitModel transmitModel = new PostTransmitModel();
        transmitModel.isUsePhotoBtn = false;
        transmitModel.isUseAtBtn = false;
        transmitModel.isUseTitleBtn = false;
        transmitModel.isUseMoreBtn = false;
        transmitModel.titleTypeName = time + timeSpace;
        // Only records with a positive server id open in edit mode; placeholders with negative ids
        // open as new entries.
        transmitModel.isEdit = item.id > 0;
        transmitModel.contentHintText = item.category == QiPanCGActivity.Category_QIPAN ? "写下你的期盼~~~" : "写下你的成果~~~";

        transmitModel.content = item.content;

        intent.putExtra("PostTransmitModel", transmitModel);
        intent.putExtra("note", item);
        activity.startActivityForResult(intent, Constants.REQUEST_CODE_EDITMONTHNOTE);
    }

    /**
     * Set after any successful edit so finish tells the launching screen to refresh.
     */
    private boolean isChange = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits and other request codes leave the list untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == Constants.REQUEST_CODE_EDITMONTHNOTE) {
            MonthRecordItem item = (MonthRecordItem) data.getSerializableExtra("note");
            int id = data.getIntExtra("id", 0);

            // The returned item is a new object read from the intent, so indexOf depends on
            // MonthRecordItem.equals, not on identity. A placeholder that just got a server id
            // replaces its old entry only if equals still matches it.
            int index = mData.indexOf(item);
            if (id > 0) {
                item.id = id;
            }
            if (index > -1) {
                mData.set(index, item);
            } else {
                // An item not already in the list is appended and the list is re-sorted to keep
                // year and month order.
                mData.add(item);
                sortList(mData);
            }
            mMontnNoteAdapter.notifyDataSetChanged();
            isChange = true;
        }
    }

    @Override
    public void finish() {
        // Without an edit no result is set, so the caller receives the default cancelled result.
        if (isChange) {
            setResult(RESULT_OK, new Intent());
        }
        super.finish();
    }
}
