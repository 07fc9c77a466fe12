/*
 * Loads one team's learning-task posts in a single request, sorts them by completion for the
 * current viewer, and shows them in a list with an all/important switch in the title bar. loadData
 * runs an OAHttpTask: run() builds the unfinished, finished and combined lists, and onPostExecute
 * passes the combined list to B52TaskView.setData and then setFilterData. setFilterData copies the
 * chosen subset into the list the adapter reads, refreshes it, and rewrites the title with a
 * count. Tapping a row opens a detail screen for result, and an OK result with the same request
 * code triggers a quiet reload.
 */
package com.elranex.minioa.ui.rwx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52CanReplyTeam;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class LearnTopicActivity extends BaseActivity2 {

    /**
     * Team passed in by the caller under the "teaminfo" extra; compared with the logged-in user's
     * team to decide whether this viewer is a member who must complete the tasks.
     */
    private B52CanReplyTeam mB52CanReplyTeamInfo;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private View mLoadingView;
    private B52TaskView mB52TaskView;
    private int mShowImportant = 0;//0=全部，1=重要


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_topic);
        iniView();
        loadData(true);
    }

    private void iniView() {
        mB52CanReplyTeamInfo = (B52CanReplyTeam) getIntent().getSerializableExtra("teaminfo");
        mImageLoader = UIHelper.getImageLoader();
        mOptions = UIHelper.getUserLogoOption();
        mLoadingView = findView(R.id.pb_loading);

        // This title is temporary; setFilterData replaces it with a count suffix once data
        // arrives.
        setTitleText(getUsersInfoUtil().getTeam().teamname + "-作业");
        final TextView zuoye = this.getTitleBar().getRightText2View();
        zuoye.setText("重要");
        // The button label names the mode a tap will switch to, not the current one: it reads "重要"
        // while everything is shown and "全部" while only important items are shown. Filtering
        // reuses the data already held by the list view and does not reload.
        zuoye.setOnClickListener(v -> {
            if (mShowImportant == 1) {
                mShowImportant = 0;
            } else {
                mShowImportant = 1;
            }

            zuoye.setText((mShowImportant == 0) ? "重要" : "全部");
            mB52TaskView.setFilterData(mShowImportant);
        });

        // The list view is added at index 0 so it sits beneath the activity's loading indicator in
        // the same FrameLayout.
        mB52TaskView = new B52TaskView(getContext(), 0);
        FrameLayout frm = (FrameLayout) findView(R.id.frlayout);
        frm.addView(mB52TaskView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code used by the row click listener triggers a reload, and only when
        // the detail screen reports RESULT_OK.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == MainActivity.ITEM_REFRESH) {
            refresh();
        }
    }

    @Override
    public void finish() {
        // Always reports RESULT_OK with an empty intent, so whatever started this screen always
        // receives a success result when it closes.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    public void refresh() {
        // A reload after returning from the detail screen skips the loading indicator.
        loadData(false);
    }

    /**
     * When show is true the indicator is visible during the request, and onPostExecute always
     * hides it. The three lists live in the task instance, so each call starts with fresh, empty
     * lists.
     */
    public void loadData(final boolean show) {
        new OAHttpTask() {
            List<Statuses> unfinish = new ArrayList<>();//所有未完成
            List<Statuses> finish = new ArrayList<>();//所有完成
            List<Statuses> all = new ArrayList<>();//所有

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("category", 4);
                params.add("mid", getUsersInfoUtil().getMember().mid);
                params.add("pageindex", 1);
                // One page of up to 10000 rows is meant to fetch every post in a single request,
                // so no paging is done here.
                params.add("pagesize", 10000);
                params.add("topicid", Constants.TOPIC_LEARNTASK);
                params.add("onlyid", 0);

                JSON json = MiniOAAPI.startRequest("statuses/bloglist", params);

                OAHttpTaskParam taskparam = OAHttpTaskParam.get(json);
                if (!taskparam.isSuc()) {
                    return taskparam;
                }


                List<JSON> jsonList = json.getList("statuses");
                // "workids" is a comma-separated list of post ids in task order, and a post's
                // position in it becomes its task number.
                String workids = json.getString("workids");
                List<Integer> workIdsList = StringUtils.parseStringBySignToIntList(workids, ",");


                //是不是本班的当前用户
                final boolean canreply = (mB52CanReplyTeamInfo != null && mB52CanReplyTeamInfo.tid == getUsersInfoUtil().getTeam().tid);


                // canreply is true only when the team passed in is the user's current team.
                // Administrators keep each post's full unfinished-user list. Members have it cut
                // down to just their own name or cleared. Anyone else has it cleared and the post
                // counted as finished.
                for (JSON item : jsonList) {
                    Statuses statuses = new Statuses(item);
                    // For example, with workids "12,7,30" a post with sid 7 is at index 1 and is
                    // labeled "作业2". A sid that is not in the list gets a plain "作业" with no
                    // number.
                    int workorder_index = workIdsList.indexOf(statuses.sid);
                    if (workorder_index > -1) {
                        statuses.workorder = "作业" + (workorder_index + 1);
                    } else {
                        statuses.workorder = "作业";
                    }

                    // The label is written back into the JSON before the new Statuses(item) calls
                    // below, so the objects built from the JSON carry the label.
                    item.setValue("workorder", statuses.workorder);


                    if (FuncUtil.isAdministratorOfCurrentUser()) {
                        if (!StringUtils.IsNullOrEmpty(statuses.unstudyusers)) {
                            unfinish.add(new Statuses(item));
                        } else {
                            finish.add(new Statuses(item));
                        }
                    } else if (canreply) {
                        String curuser_name = getUsersInfoUtil().getMember().truename;
                        int index = StringUtils.parseStringBySignToList(statuses.unstudyusers, ",").indexOf(curuser_name);
                        if (index >= 0) {
                            Statuses statuses2 = new Statuses(item);
                            statuses2.unstudyusers = curuser_name;
                            unfinish.add(statuses2);
                        } else {
                            Statuses statuses2 = new Statuses(item);
                            statuses2.unstudyusers = "";
                            finish.add(statuses2);
                        }
                    } else {
                        Statuses statuses2 = new Statuses(item);
                        statuses2.unstudyusers = "";
                        finish.add(statuses2);
                    }
                }

                // Unfinished posts come first. Finished posts are added only for administrators,
                // so other viewers see only the tasks they still owe, and a non-member sees an
                // empty list.
                all.addAll(unfinish);
                if (FuncUtil.isAdministratorOfCurrentUser()) {
                    all.addAll(finish);
                }

                return taskparam;
            }

            @Override
            protected void onPreExecute() {
                if (show) {
                    mLoadingView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            protected void onPostExecute(Object result) {
                // The indicator is hidden even when the request fails, whether or not it was
                // shown.
                mLoadingView.setVisibility(View.GONE);
                OAHttpTaskParam taskparam = (OAHttpTaskParam) result;
                if (taskparam.isSuc()) {
                    mB52TaskView.setData(all);
                    mB52TaskView.setFilterData(mShowImportant);
                    // The all/important switch is shown only to administrators, and this runs only
                    // after a successful load.
                    getTitleBar().getRightText2View().setVisibility((FuncUtil.isAdministratorOfCurrentUser()) ? View.VISIBLE : View.GONE);

                } else {
                    UIHelper.ToastMessage(LearnTopicActivity.this, taskparam.error);
                }
            }
        }.execPool();
    }


    /**
     * A self-contained list panel that holds the full result in mAllList and the currently visible
     * subset in mDataList. The adapter and the click handler both read mDataList.
     */
    class B52TaskView extends FrameLayout {
        private View mLoadingView;
        private TextView mTipView;
        private ListView mListView;
        private MyAdapter mMyAdapter;
        private int mType;
        public List<Statuses> mAllList;
        /**
         * The only list the adapter reads. It is created once and then cleared and refilled in
         * place, never replaced.
         */
        public List<Statuses> mDataList;

        public B52TaskView(Context context) {
            super(context);
            inflate(getContext(), R.layout.view_b52task_1, this);
            iniView();
        }

        public B52TaskView(Context context, int type) {
            this(context);
            this.mType = type;
        }

        private boolean autoLoad = false;

        private void iniView() {
            mDataList = new ArrayList<>();
            mLoadingView = findView(this, R.id.pb_loading);
            mLoadingView.setVisibility(View.GONE);
            mTipView = (TextView) findView(this, R.id.tip);
            mTipView.setText("没有数据");
            mListView = (ListView) findView(this, R.id.listview);
            mListView.setBackgroundColor(Color.WHITE);

            mMyAdapter = new MyAdapter();
            mListView.setAdapter(mMyAdapter);

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                    Statuses item = mMyAdapter.getItem(position);
                    int s = item.sid;

                    Intent intent = new Intent(LearnTopicActivity.this.mContext, WeiboDailyDetailActivity.class);

                    // The detail screen receives a copy of the visible, filtered list and the
                    // tapped position, so its positions match this list's rows.
                    StatusesList list = new StatusesList();
                    list.addAll(mDataList);

                    Bundle mBundle = new Bundle();
                    mBundle.putParcelable("list", list);
                    mBundle.putInt("pos", position);
                    intent.putExtras(mBundle);

                    LearnTopicActivity.this.startActivityForResult(intent, MainActivity.ITEM_REFRESH);
                }
            });
        }

        /**
         * Stores the reference without copying. It must be called before setFilterData, because
         * the show-all branch adds every element of mAllList directly.
         */
        public void setData(List<Statuses> datas) {
            mAllList = datas;
        }

        /**
         * A value of 1 keeps only posts whose isbest is 1. Any other value keeps everything. Order
         * is kept, so unfinished posts stay ahead of finished ones.
         */
        public void setFilterData(int showImportant) {
            List<Statuses> datas = new ArrayList<>();
            if (showImportant == 1) {
                for (int i = 0; i < ListUtils.getSize(mAllList); i++) {
                    if (mAllList.get(i).isbest == 1) {
                        datas.add(mAllList.get(i));
                    }
                }
            } else {
                datas.addAll(mAllList);
            }


            // The list is refilled in place so the adapter keeps the same backing list, and
            // notifyDataSetChanged then redraws the rows.
            mDataList.clear();
            mDataList.addAll(datas);
            mMyAdapter.notifyDataSetChanged();


            // An empty result shows the "没有数据" tip and drops the count. For example, three
            // important posts give the title "<team>-重要作业（3）", and zero give "<team>-重要作业".
            int cnt = mMyAdapter.getCount();
            mTipView.setVisibility((cnt == 0) ? View.VISIBLE : View.GONE);
            String smsg = (cnt == 0) ? "" : "（" + cnt + "）";

            if (showImportant == 1) {
                setTitleText(getUsersInfoUtil().getTeam().teamname + "-重要作业" + smsg);
            } else {
                setTitleText(getUsersInfoUtil().getTeam().teamname + "-作业" + smsg);
            }
        }

        /**
         * Rows are drawn from mDataList. getCount guards against null, but getItem and getView
         * assume the position is within the list.
         */
        class MyAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return (mDataList == null) ? 0 : mDataList.size();
            }

            @Override
            public Statuses getItem(int position) {
                return mDataList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                Holder hold;
                // Recycled rows reuse the Holder stored in the view's tag, so the findView lookups
                // run only when a row is first inflated.
                if (convertView == null) {
                    view = View.inflate(getContext(), R.layout.item_b52task_1, null);
                    hold = new Holder(view);
                } else {
                    view = convertView;
                    hold = (Holder) view.getTag();
                }

                Statuses item = getItem(position);

                hold.name.setText("[ " + item.workorder + " ]");
                UIHelper.addTextSpan(hold.content, getContext(), item.content);


                // Because rows are recycled, every branch sets the visibility of both the untitle
                // and names views explicitly. Otherwise a row could keep the state of the item it
                // showed before.
                if (FuncUtil.isAdministratorOfCurrentUser()) {
                    final int tid = getUsersInfoUtil().getTeam().tid;
                    // For teams these two FuncUtil checks flag, administrators see no completion
                    // section at all.
                    boolean isSpecial = (FuncUtil.isB52_1_Grade(tid) || FuncUtil.isB52_Ready_Grade(tid));
                    if (isSpecial) {
                        hold.untitle.setVisibility(View.GONE);
                        hold.names.setVisibility(View.GONE);
                    } else {
                        // An administrator sees a grey all-complete note when no names remain.
                        // Otherwise the header shows a count, for example "A,B,C" splits into
                        // three names and gives "未完成人员（3）：" above the names themselves.
                        if (StringUtils.IsNullOrEmpty(item.unstudyusers)) {
                            hold.untitle.setText("全体完成作业");
                            hold.untitle.setTextColor(Color.parseColor("#ff9da19e"));
                            hold.untitle.setVisibility(View.VISIBLE);
                            hold.names.setVisibility(View.GONE);
                        } else {
                            hold.untitle.setTextColor(Color.parseColor("#0083FF"));
                            hold.names.setTextColor(Color.parseColor("#0083FF"));
                            int cnt = StringUtils.parseStringBySignToList(item.unstudyusers, ",").size();
                            hold.untitle.setText("未完成人员（" + cnt + "）：");
                            hold.untitle.setVisibility(StringUtils.IsNullOrEmpty(item.unstudyusers) ? View.GONE : View.VISIBLE);
                            hold.names.setText(item.unstudyusers);
                            hold.names.setVisibility(StringUtils.IsNullOrEmpty(item.unstudyusers) ? View.GONE : View.VISIBLE);
                        }
                    }
                } else {
                    // Outside the administrator branch, the string is either empty or just the
                    // viewer's own name from loadData, so the header shows no count.
                    if (StringUtils.IsNullOrEmpty(item.unstudyusers)) {
                        hold.untitle.setVisibility(View.GONE);
                        hold.names.setVisibility(View.GONE);
                    } else {
                        hold.untitle.setTextColor(Color.parseColor("#0083FF"));
                        hold.names.setTextColor(Color.parseColor("#0083FF"));
                        int cnt = StringUtils.parseStringBySignToList(item.unstudyusers, ",").size();
                        hold.untitle.setText("未完成人员 ：");

                        hold.untitle.setVisibility(StringUtils.IsNullOrEmpty(item.unstudyusers) ? View.GONE : View.VISIBLE);
                        hold.names.setText(item.unstudyusers);
                        hold.names.setVisibility(StringUtils.IsNullOrEmpty(item.unstudyusers) ? View.GONE : View.VISIBLE);
                    }
                }

                // The date is formatted by DateUtil and filled in on every row, whichever branch
                // ran above.
                String date = DateUtil.formatDate2Chinese(item.adddate);
                hold.date.setText(date);

                return view;
            }

            /**
             * Caches the row's child views and attaches itself to the row through setTag, so
             * getView can fetch it back from a recycled convertView.
             */
            class Holder {
                TextView date;
                TextView content;
                CircleImageView ava;
                TextView title;
                TextView name;
                TextView untitle;
                TextView names;

                public Holder(View view) {
                    date = (TextView) findView(view, R.id.date);
                    ava = (CircleImageView) findView(view, R.id.ava);
                    content = (TextView) findView(view, R.id.content);
                    title = (TextView) findView(view, R.id.title);
                    untitle = (TextView) findView(view, R.id.untitle);
                    names = (TextView) findView(view, R.id.names);
                    name = (TextView) findView(view, R.id.name);


                    view.setTag(this);
                }
            }
        }
    }




}
