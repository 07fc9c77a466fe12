/*
 * Shows the B52 work library as a list and lets the user either pick one item to return to the
 * caller or manage the items. loadData fetches every item into mAllData, and searchTask copies
 * those matching mFilterType into mDataSrouce, which MyAdapter displays; each add, edit, delete or
 * filter change goes back through searchTask. In edit mode a tap opens a menu to edit, delete,
 * copy or publish an item to chosen teams, each backed by its own OAHttpTaskPool request.
 * mScrollTaskId is a one-shot scroll target that searchTask reads and clears. onCreate must run
 * iniData, then iniView, then loadData, because the views and adapter need the mode and filter
 * first, and the loaded data needs the adapter.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.ImageAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52GroupData;
import com.elranex.minioa.entity.B52.B52GroupItem;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.interfaces.GridBlockStyleMenuPopItemInterface;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.OrderActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.Custom.CustomGridViewExpandAll;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.Pop.GridBlockStyleMenuPop;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.SegmentControlView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class B52TaskPoolActivity extends BaseActivity2 {
    public static int ActionType_CHOOSE = 1;
    public static int ActionType_EDIT = 2;

    /**
     * Mode read from the "action" extra; it decides whether a tap returns the item or opens the
     * edit menu.
     */
    private int actionType = ActionType_CHOOSE;

    private View mAddBtn;
    private CustomListView mListView;
    private MyAdapter mMyAdapter;
    private List<B52GroupItem> mAllData;
    private ProgressBar mLoadingView;

    protected ImageLoader imageLoader;
    protected DisplayImageOptions options;
    protected DisplayImageOptions optionsAvastar;
    private TextView mEmptyView;
    private SegmentControlView mSegmentView;


    private void assignViews() {
        mListView = findViewById(R.id.mListView);
        mLoadingView = findViewById(R.id.mLoadingView);
        mEmptyView = findViewById(R.id.mEmptyView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_b52_task_pool);
        iniData();
        iniView();
        loadData();
    }

    protected void iniData() {
        // An extra of 0 is treated as edit mode, so only a missing extra gives choose mode.
        actionType = getIntent().getIntExtra("action", ActionType_CHOOSE);
        if (actionType == 0) {
            actionType = ActionType_EDIT;
        }

        // The filter comes from the "filtertype" extra and defaults to showing every category.
        mFilterType = getIniFilterType();
    }


    private int getIniFilterType() {
        return getIntent().getIntExtra("filtertype", Category.TASKPOOL_TYPE_ALL);
    }

    /**
     * The title reflects the mode plus the visible item count, for example "(5)" for five rows,
     * with no suffix at zero. It reads mMyAdapter, so it may only run after the adapter is
     * created.
     */
    private void setTitleCount() {
        String title = "管理作业";
        if (actionType == ActionType_CHOOSE) {
            title = "选择作业";
        } else if (actionType == ActionType_EDIT) {
            title = "B52作业库";
        }
        int count = mMyAdapter.getCount();
        String countstr = count == 0 ? "" : "(" + count + ")";
        setTitleText(title + countstr);
    }

    /**
     * Builds the two-segment manual/automatic switch in code and inserts it as the first child of
     * the task layout. Its listener switches the filter and refreshes the list.
     */
    private void iniSegmentControlView() {
        LinearLayout linearLayout = findView(R.id.tasklayout);
        mSegmentView = new SegmentControlView(this);
        String[] list = new String[]{"手动", "自动"};
        mSegmentView.setFrameCornerRadius(5);
        mSegmentView.setFrameColor(Color.parseColor("#55b342"));
        mSegmentView.setTextSize(DensityUtil.dip2px(this, 16));
        mSegmentView.setTextColor(Color.parseColor("#55b342"), Color.WHITE);
        mSegmentView.setBackgroundColor(Color.TRANSPARENT, Color.parseColor("#55b342"));
        mSegmentView.setTexts(list);
        mSegmentView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int i) {
                // Segment 0 maps to the manual category and segment 1 to automatic; any other
                // index keeps the automatic default.
                int type = Category.TASKPOOL_TYPE_AUTO;
                if (i == 0) {
                    type = Category.TASKPOOL_TYPE_HAND;
                } else if (1 == i) {
                    type = Category.TASKPOOL_TYPE_AUTO;
                }
                // Re-selecting the current filter does nothing, which avoids a needless rebuild
                // and scroll reset.
                if (mFilterType == type) {
                    return;
                }
                mFilterType = type;
                setAdBtnVisible();
                searchTask();
            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 140), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        linearLayout.addView(mSegmentView, 0, layoutParams);
    }

    /**
     * Moves the segment selection to match a filter value; other values leave the selection
     * unchanged.
     */
    private void setFilter(int filter) {
        if (filter == Category.TASKPOOL_TYPE_HAND) {
            mSegmentView.setSelected(0);
        } else if (filter == Category.TASKPOOL_TYPE_AUTO) {
            mSegmentView.setSelected(1);
        }
    }

    /**
     * The add button shows only for boss members in edit mode while the filter is not the
     * automatic category, since new items are always created as manual.
     */
    private void setAdBtnVisible() {
        boolean canAdd = mFilterType != Category.TASKPOOL_TYPE_AUTO && FuncUtil.isBossMember() && actionType == ActionType_EDIT;
        mAddBtn.setVisibility(canAdd ? View.VISIBLE : View.GONE);
    }

    private void iniView() {
        assignViews();
        iniSegmentControlView();

        // Item marked as currently chosen by the caller; it drives the check mark in choose mode
        // and the initial scroll position.
        mCheck = (B52GroupItem) getIntent().getSerializableExtra("check");
        imageLoader = UIHelper.getImageLoader(this);
        options = UIHelper.getImageOption();
        optionsAvastar = UIHelper.getUserLogoOption();
        mAddBtn = findView(R.id.add_new_style);
        // New items are always created with the manual category; the result comes back in
        // onActivityResult under REQUESTCODE_FOR_B52GROUPPOST.
        mAddBtn.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), B52GroupPostActivity.class);
            PostTransmitModel model = new PostTransmitModel();
            model.category = Category.TASKPOOL_TYPE_HAND;
            model.titleTypeName = "添加作业";
            model.contentHintText = "作业正文...";
            model.saveDraftKey = "b52taskpoolsave";
            intent.putExtra("PostTransmitModel", model);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_B52GROUPPOST);
        });

        // Scrolling up slides the add button away and scrolling down brings it back.
        mListView.setOnListViewSlidingDirectionListener(new CustomListView.OnListViewSlidingDirectionListener() {
            @Override
            public void onListViewSlidingUp() {
                hideAddBtn();
            }

            @Override
            public void onListViewSlidingDown() {
                showAddBtn(200);
            }
        });

        mListView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions include list headers, so a negative index means a header was tapped and is
            // ignored.
            int index = position - mListView.getHeaderViewsCount();
            if (index < 0)
                return;
            // In choose mode the tapped item is returned to the caller and the screen closes.
            if (actionType == ActionType_CHOOSE) {
                Intent intent = new Intent();
                intent.putExtra("item", mMyAdapter.getItem(index));
                setResult(RESULT_OK, intent);
                finish();
            } else if (actionType == ActionType_EDIT) {
                showPop(index);
            }
        });

        // The long-press handler always returns true so the press is consumed and no click fires
        // after it; in choose mode it does nothing else.
        mListView.setOnItemLongClickListener((parent, view, position, id) -> {
            int index = position - mListView.getHeaderViewsCount();
            if (index >= 0 && actionType != ActionType_CHOOSE) {
                onLongClick(index);
            }
            return true;
        });


        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);


        TextView rightText2View = getTitleBar().getRightText2View();
        rightText2View.setText("排序");
        rightText2View.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), OrderActivity.class);
            // The sort screen gets the currently filtered list, not mAllData, and a successful
            // result triggers a full reload.
            intent.putExtra("list", (Serializable) mDataSrouce);
            intent.putExtra("api", "b52/orderworks");
            intent.putExtra("title", "作业库排序");
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_ORDER);
        });
        // Runs after the adapter is set, because setTitleCount reads the adapter's count.
        setTitleCount();
    }

    private void onLongClick(int position) {
        showPop(position);
    }

    /**
     * Caches a row's child views and stores itself as the view tag, so recycled rows skip the
     * lookups.
     */
    class Holder {
        public Holder(View view) {
            creatorNameTV = (TextView) view.findViewById(R.id.creatorname);
            addDateTV = (TextView) view.findViewById(R.id.createdate);
            contentTV = (TextView) view.findViewById(R.id.weiboTextView);
            imagesGridView = (CustomGridViewExpandAll) view.findViewById(R.id.imagesgridview);
            avatarImageView = (CircleImageView) view.findViewById(R.id.avatarImageView);
            check = view.findViewById(R.id.check);
            remark = view.findViewById(R.id.remark);
            view.setTag(this);
        }

        TextView creatorNameTV, addDateTV, contentTV;
        CustomGridViewExpandAll imagesGridView;
        CircleImageView avatarImageView;
        ImageView check;
        TextView remark;
    }

    /**
     * Builds the per-item action menu. Boss members get edit and, for manual items only, delete
     * behind a second confirmation dialog. Everyone gets copy, and manual items also get publish.
     */
    private void showPop(int position) {
        B52GroupItem data = mMyAdapter.getItem(position);
        PopStyleDialog dialog = new PopStyleDialog(this);
        if (FuncUtil.isBossMember()) {
            dialog.addItemView("编辑", (View v) -> {
                Intent intent = new Intent(getContext(), B52GroupPostActivity.class);
                PostTransmitModel model = new PostTransmitModel();
                model.titleTypeName = "编辑作业";
                model.contentHintText = "正文...";
                model.isEdit = true;
                model.content = data.content;
                model.setPicList(data.getImages());
                intent.putExtra("PostTransmitModel", model);
                intent.putExtra("item", data);
                // The edit result returns under Code_Edit_Detail and replaces the item in place.
                startActivityForResult(intent, Code_Edit_Detail);
            });

            if (data.category == Category.TASKPOOL_TYPE_HAND) {
                dialog.addHighlightItemView("删除", (View v) -> {
                    PopStyleDialog confirmDialog = new PopStyleDialog(getContext());
                    confirmDialog.addItemView("删除", (View v2) -> delData(position));
                    confirmDialog.setTipTitle("确定删除？");
                    confirmDialog.show();
                });
            }
        }

        dialog.addItemView("复制", (View v) -> copy(position));
        if (data.category == Category.TASKPOOL_TYPE_HAND) {
            dialog.addItemView("发布", (View v) -> {
                postTask(position);
            });
        }
        dialog.show();
    }

    /**
     * Copies the item's text and original-size images to the clipboard in the same form used for
     * status posts.
     */
    private void copy(int index) {
        B52GroupItem data = mMyAdapter.getItem(index);
        Statuses s = new Statuses();
        s.content = data.content;
        s.original_pics = data.getOrgImages();
        FuncUtil.copyStatuses2Clipboard(getContext(), s);

    }

    class MyAdapter extends BaseAdapter {
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            setTitleCount();
        }

        @Override
        public int getCount() {
            return mDataSrouce == null ? 0 : mDataSrouce.size();
        }

        @Override
        public B52GroupItem getItem(int i) {
            // Index refers to the filtered list mDataSrouce, not mAllData.
            return mDataSrouce.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            Holder holder;

            if (view == null) {
                view = View.inflate(getContext(), R.layout.item_b52taskpool, null);
                holder = new Holder(view);
            } else {
                holder = (Holder) view.getTag();
            }
            B52GroupItem b52GroupItem = getItem(position);
            String creator = b52GroupItem.getName();
            holder.creatorNameTV.setText(creator);

            String addDate = DateUtil.formatDate2Chinese(b52GroupItem.getAddDate());
            holder.addDateTV.setText(addDate);
            // A formatted date without a dash gets the orange highlight; any date with a dash is
            // shown in grey.
            if (!addDate.contains("-")) {
                holder.addDateTV.setTextColor(Color.parseColor("#FF7426"));
            } else {
                holder.addDateTV.setTextColor(Color.parseColor("#999999"));
            }
            UIHelper.addTextSpan(holder.contentTV, getContext(), b52GroupItem.getContent(), "");
            holder.remark.setText(b52GroupItem.remark);
            // The remark line is hidden when empty so it takes no space.
            holder.remark.setVisibility(StringUtils.IsNullOrEmpty(b52GroupItem.remark) ? View.GONE : View.VISIBLE);
            //加载头像
            imageLoader.displayImage(b52GroupItem.avatar, holder.avatarImageView, optionsAvastar);
            showPic(position, holder);

            // The check mark appears only in choose mode, on the row equal to the item passed in
            // as "check".
            boolean isCheck = actionType == ActionType_CHOOSE && mCheck != null && b52GroupItem.equals(mCheck);
            holder.check.setVisibility(isCheck ? View.VISIBLE : View.GONE);

            return view;
        }

        /**
         * Each row's grid gets its image adapter once and keeps it across recycling. Medium-size
         * images are shown and original-size ones are passed along; an empty list hides the grid.
         */
        protected void showPic(int position, Holder holder) {
            List<String> imageList = getItem(position).getMidImages();
            if (holder.imagesGridView.getAdapter() == null) {
                holder.imagesGridView.setAdapter(new ImageAdapter(getContext()));
            }
            if (imageList.size() == 0) {
                holder.imagesGridView.setVisibility(View.GONE);
            } else {
                holder.imagesGridView.setVisibility(View.VISIBLE);
                ((ImageAdapter) holder.imagesGridView.getAdapter()).setData(imageList, getItem(position).getOrgImages());
            }
        }
    }

    /**
     * Request code for the edit screen.
     */
    private int Code_Edit_Detail = 1;
    private int mFilterType = Category.TASKPOOL_TYPE_ALL;
    /**
     * Id of the item to scroll to on the next searchTask; 0 means no target.
     */
    private int mScrollTaskId = 0;

    /**
     * Publishing first asks the server which teams this work can go to. The team whose teamid
     * equals the user's current team is pre-checked, then a single-column picker lets the user
     * choose targets. teams and check are fields of the task, filled in run and read in
     * onPostExecute.
     */
    private void postTask(int index) {
        new OAHttpTaskPool() {
            List<TeamItem> teams = new ArrayList<>();
            TeamItem check = null;

            @Override
            public OAHttpTaskParam run() {
                int taskId = mMyAdapter.getItem(index).id;
                RequestParams params = new RequestParams();
                params.add("workid", taskId);
                params.add("teamtemplateid", FuncUtil.getCurrentTeamTemplateInB52());

                JSON result = MiniOAAPI.startRequest("b52/getteamsbywork", params);
                if (result == null) {
                    return OAHttpTaskParam.get(result);
                }
                List<JSON> list = result.getList("list");
                if (list == null) {
                    return OAHttpTaskParam.get(result);
                }

                for (int i = 0; i < list.size(); i++) {
                    JSON item = list.get(i);
                    int teamid = item.getInt("teamid");
                    teams.add(new TeamItem(item));
                    if (teamid == getUsersInfoUtil().getTeam().tid) {
                        // A separate TeamItem instance is still matched by the picker, because
                        // TeamItem equality compares only mid.
                        check = new TeamItem(item);
                    }
                }
                return OAHttpTaskParam.get();
            }

            @Override
            protected void onPreExecute() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {
                mLoadingView.setVisibility(View.GONE);
                OAHttpTaskParam oaHttpTaskParam = (OAHttpTaskParam) result;
                if (oaHttpTaskParam.isSuc()) {
                    // A successful response with no teams shows a message instead of an empty
                    // picker.
                    if (teams.size() == 0) {
                        UIHelper.ToastMessage(getContext(), "没有可发群");

                    } else {
                        List<TeamItem> checks = new ArrayList<>();
                        if (check != null) {
                            checks.add(check);
                        }
                        GridBlockStyleMenuPop pop = new GridBlockStyleMenuPop<TeamItem>(getContext());
                        pop.setMaxMenuColNum(1);
                        // The confirm button reads the picker's checked teams at press time and
                        // posts the task to each of them.
                        pop.addMenu("确定", R.drawable.dialog_item_selector_bg_cccccc_bottom_1, v -> {
                            B52GroupItem task = mMyAdapter.getItem(index);
                            postTask(pop.getCheck(), task);
                        });
                        pop.setCheck(checks);
                        pop.setCheckChangedHide(false);
                        pop.setData(teams);
                        pop.setTipTitle("发布到...");
                        pop.show();

                    }
                } else {
                    UIHelper.ToastMessage(getContext(), oaHttpTaskParam.error);
                }
            }
        }.execPool();
    }

    /**
     * Adapts one team JSON object to the picker interface: the label is teamname and the id is
     * mid.
     */
    class TeamItem implements GridBlockStyleMenuPopItemInterface {

        JSON team;

        public TeamItem(JSON team) {
            this.team = team;
        }

        @Override
        public String getContent() {
            return team.getString("teamname");
        }

        @Override
        public Integer getID() {
            return getMid();
        }

        public int getMid() {
            return team.getInt("mid");
        }

        /**
         * Two TeamItems are equal when their mid values match; null is never equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            } else {
                TeamItem team = (TeamItem) obj;
                return getID().equals(team.getID());
            }
        }
    }

    /**
     * Sends one statuses/post request per chosen team, each carrying the work's content, image
     * file names and a JSON payload with the work id. An empty team list sends nothing.
     * onPostExecute reports the result of the last request made.
     */
    private void postTask(List<TeamItem> teams, B52GroupItem task) {
        if (teams.size() == 0) {
            return;
        }
        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                JSON ret = null;
                for (TeamItem team : teams) {
                    RequestParams params = new RequestParams();
                    params.add("mid", team.getMid());
                    params.add("topicid", Constants.TOPIC_LEARNTASK);
                    params.add("category", 4);
                    params.add("content", task.content);
                    params.add("filename", task.getImageNames());
                    params.add("jsondata", getJsonDataStr());

                    ret = MiniOAAPI.startRequest("statuses/post", params);
                }
                return OAHttpTaskParam.get(ret);
            }

            // Builds {"b52workid": id}; if building fails, the string keeps its initial value.
            private String getJsonDataStr() {
                JSONObject jsondata = new JSONObject();
                String jsondataStr = "";
                try {
                    jsondata.put("b52workid", task.id);
                    jsondataStr = jsondata.toString();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return jsondataStr;
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(getContext(), "正在保存");
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam oaHttpTaskParam = (OAHttpTaskParam) result;
                if (oaHttpTaskParam.isSuc()) {
                    UIHelper.ToastMessage(getContext(), "发布成功");
                } else {
                    UIHelper.ToastMessage(getContext(), oaHttpTaskParam.error);
                }
            }
        }.execPool();
    }

    /**
     * Deletes the item on the server, then removes it from mAllData and rebuilds the filtered list
     * so the row disappears without a reload.
     */
    private void delData(int index) {
        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                int taskId = mMyAdapter.getItem(index).id;
                RequestParams params = new RequestParams();
                params.add("id", taskId);

                NetDataBaseEntity ret = MiniOAAPI.startRequest("b52/delwork", params, NetDataBaseEntity.class);
                return OAHttpTaskParam.get(ret);
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam oaHttpTaskParam = (OAHttpTaskParam) result;
                mLoadingView.setVisibility(View.GONE);
                if (oaHttpTaskParam.isSuc()) {
                    if (index > -1) {
                        // The item is looked up again by index in the filtered list before it is
                        // removed from mAllData.
                        mAllData.remove(mMyAdapter.getItem(index));
                        searchTask();
                    }
                    UIHelper.ToastMessage(getContext(), "删除成功");
                } else {
                    UIHelper.ToastMessage(getContext(), oaHttpTaskParam.error);
                }
            }

            @Override
            protected void onPreExecute() {
                mLoadingView.setVisibility(View.VISIBLE);
                UIHelper.ToastMessage(getContext(), "正在删除...");
            }
        }.execPool();
    }

    /**
     * Distance in dp the add button slides down when hidden; subclasses may override it.
     */
    protected int getAddBtnBottomMargin() {
        return 30;
    }

    /**
     * Animates from the button's current offset and alpha, so an interrupted show continues
     * smoothly. It slides down by the bottom margin and fades to 0.1 over 200 ms.
     */
    protected void hideAddBtn() {
        float alpha = mAddBtn.getAlpha();
        PropertyValuesHolder pHolder;
        PropertyValuesHolder pHolder2;
        pHolder = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(), DensityUtil.dip2px(this, getAddBtnBottomMargin()));
        pHolder2 = PropertyValuesHolder.ofFloat("alpha", alpha, 0.1f);
        ObjectAnimator.ofPropertyValuesHolder(mAddBtn, pHolder, pHolder2)
                .setDuration(200)
                .start();
    }

    /**
     * Returns the button to zero offset and full opacity from wherever it currently is.
     */
    protected void showAddBtn(int duration) {
        float alpha = mAddBtn.getAlpha();
        PropertyValuesHolder pHolder;
        PropertyValuesHolder pHolder2;
        pHolder = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(), 0);
        pHolder2 = PropertyValuesHolder.ofFloat("alpha", alpha, 1f);
        ObjectAnimator.ofPropertyValuesHolder(mAddBtn, pHolder, pHolder2)
                .setDuration(duration)
                .start();
    }

    private B52GroupItem mCheck;
    /**
     * Filtered list shown by the adapter; rebuilt only by searchTask.
     */
    private List<B52GroupItem> mDataSrouce;

    /**
     * Loads all work items for the current team template. A null response, a failed response or a
     * missing list each become an error result.
     */
    private void loadData() {
        new OAHttpTaskPool() {
            List<B52GroupItem> list = new ArrayList<>();

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("teamtemplateid", FuncUtil.getCurrentTeamTemplateInB52());

                B52GroupData ret = MiniOAAPI.startRequest("b52/worklist", params, B52GroupData.class);
                if (ret == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                if (!ret.isSuc()) {
                    return OAHttpTaskParam.CreateErrorParam(ret.error);
                }
                if (ret.list == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                } else {
                    list = ret.list;
                }
                return OAHttpTaskParam.get();
            }

            @Override
            protected void onPreExecute() {
                mEmptyView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam oaHttpTaskParam = (OAHttpTaskParam) result;
                // On failure the toast shows, and processing continues with the task's list still
                // the empty list it started with, so the screen shows the empty view.
                if (!oaHttpTaskParam.isSuc()) {
                    UIHelper.ToastMessage(getContext(), oaHttpTaskParam.error);
                }

                mLoadingView.setVisibility(View.GONE);
                setViewVisible();
                mAllData = list;
                // If the caller's checked item is in the loaded data, its id becomes the scroll
                // target for the following searchTask.
                int scrollItem = mAllData.indexOf(mCheck);
                if (scrollItem > -1) {
                    mScrollTaskId = mAllData.get(scrollItem).id;
                }
                searchTask();
            }
        }.execPool();
    }

    /**
     * Updates visibility that depends on the mode and on the user.
     */
    private void setViewVisible() {
        setAdBtnVisible();
        int teamTemplate = FuncUtil.getCurrentTeamTemplateInB52();
        // The manual/automatic switch is shown only when a specific filter was passed in the
        // intent and the current team template equals 1.
        boolean isTeamTemplate = getIniFilterType() != Category.TASKPOOL_TYPE_ALL && teamTemplate == 1;
        findView(R.id.tasklayout).setVisibility(isTeamTemplate ? View.VISIBLE : View.GONE);

        // The sort action is shown only to boss members outside choose mode.
        getTitleBar().getRightText2View().setVisibility((FuncUtil.isBossMember() && actionType != ActionType_CHOOSE ? View.VISIBLE : View.GONE));
    }

    /**
     * Read-and-clear, so a scroll target applies to just one rebuild and later refreshes keep the
     * user's position.
     */
    private int getScrollTaskId() {
        int ret = mScrollTaskId;
        mScrollTaskId = 0;
        return ret;
    }

    /**
     * Rebuilds mDataSrouce from mAllData with the current filter, keeping the original order. For
     * example, with categories [manual, auto, manual], the manual filter and a scroll target equal
     * to the third item's id, the list has two rows and scrollItem is 1. The list then scrolls to
     * 1 plus the header count.
     */
    protected void searchTask() {
        int index = getScrollTaskId();
        List<B52GroupItem> list = new ArrayList<>();
        int scrollItem = -1;
        if (mAllData != null) {
            for (B52GroupItem b52GroupItem : mAllData) {
                // The all-types filter accepts every item regardless of category.
                if (b52GroupItem.category == mFilterType || Category.TASKPOOL_TYPE_ALL == mFilterType) {
                    list.add(b52GroupItem);
                    if (b52GroupItem.getID() == index) {
                        scrollItem = list.size() - 1;
                    }
                }
            }
        }

        mDataSrouce = list;
        mMyAdapter.notifyDataSetChanged();
        // The empty view is driven by the filtered count, so a filter with no matches shows it
        // even when mAllData has items.
        mEmptyView.setVisibility(mMyAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        if (scrollItem >= 0) {
            mListView.setSelection(scrollItem + mListView.getHeaderViewsCount());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child screens change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == Constants.REQUESTCODE_FOR_B52GROUPPOST) {
            final B52GroupItem item = (B52GroupItem) data.getSerializableExtra("item");
            if (item == null) {
                return;
            }
            // A new item goes to the front of mAllData and becomes the scroll target, so it
            // appears and is scrolled into view.
            mAllData.add(0, item);

            int filterType = mFilterType;
            mScrollTaskId = item.getID();
            // Unless the current filter equals Category.BOOK_TYPE_ALL, the filter switches to the
            // new item's category, and setFilter moves the segment to match.
            filterType = (filterType != Category.BOOK_TYPE_ALL) ? item.category : filterType;
            mFilterType = filterType;
            setFilter(filterType);
            searchTask();
        } else if (requestCode == Code_Edit_Detail) {
            final B52GroupItem item = (B52GroupItem) data.getSerializableExtra("item");
            if (item == null) {
                return;
            }
            // The edited item is found with indexOf, which relies on B52GroupItem's equals; if
            // none matches, the result is dropped.
            int index = mAllData.indexOf(item);
            if (index == -1) {
                return;
            }
            mAllData.set(index, item);
            searchTask();
        } else if (requestCode == Constants.REQUESTCODE_FOR_ORDER) {
            // The new order comes from the server, so the whole list is fetched again.
            loadData();
        }
    }
}
