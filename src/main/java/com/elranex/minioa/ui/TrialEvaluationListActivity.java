/*
 * Shows a paged list of trial evaluations with a filter menu on the title bar, and opens an
 * evaluation screen for a tapped row. onCreate sets up the views, builds the filter popup and its
 * adapter, then loads the first page. Every load goes through the shared TrivalEvalutionListModel,
 * which holds the page number, the current filter key and status, and the accumulated rows; both
 * adapters read from it. Picking a filter maps its key to a status, clears the rows and reloads,
 * while scrolling to the end advances the page and appends. When the evaluation screen returns OK,
 * the row at the model's remembered index is updated in place.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.BaseRecyclerViewAdapter;
import com.elranex.minioa.adapter.BaseViewHolder;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.TrivalEvaluation;
import com.elranex.minioa.entity.TrivalEvaluationList;
import com.elranex.minioa.mvc.model.TrivalEvalutionListModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.hr.TryHireEvaluateActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.Pop.MemberMenuPop;
import com.elranex.minioa.widget.PowerPopMenu.PowerPopMenu;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;
import com.elranex.minioa.widget.StatusList.TrialEvaluationLinerlayout;

import java.util.List;

@SuppressWarnings("deprecation")
public class TrialEvaluationListActivity extends BaseActivity2 {

    /**
     * initView must run first because it creates mModel, the list adapter, the progress bar and
     * the empty view, and the callbacks in loadData use all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_evaluation_list);
        initView();
        iniRecyclerView();
        loadData();
    }

    /**
     * mModel is created before initListView so the list adapter, which reads its count, has a
     * model by the time it is attached.
     */
    private void initView() {
        imageLoader = UIHelper.getImageLoader(this);
        optionsAvastar =  UIHelper.getUserLogoOption();
        mModel = new TrivalEvalutionListModel(this);
        mInflater = LayoutInflater.from(this);
        mEmptyView = (TextView) findView(R.id.tv_empty);
        mProgressBar = (ProgressBar) findView(R.id.pb_loading);
        this.setTitleText("试用评估");

        mContainer = (LinearLayout) findView(R.id.layout_archives);
        initListView();
        addHeadBannerContentView();
    }

    private void setHeaderTitleText(String text){
        mHeaderTitleTv.setText(text);
    }

    private Drawable drawableUp;
    private Drawable drawableDown;
    private PowerPopMenu mPowerPopMenu;
    private SearchAdapter mSearchAdapter;

    /**
     * Builds the filter popup anchored to the title view. The arrow points down while the popup is
     * closed and up while it is open. The dismiss listener restores the down arrow however the
     * popup closes.
     */
    private void iniRecyclerView() {

        drawableUp = getResources().getDrawable(R.drawable.ico_arrow_up_white);
        drawableDown = getResources().getDrawable(R.drawable.ico_arrow_down_white);
        setArrow(true);

        mSearchAdapter = new SearchAdapter(this);
        mPowerPopMenu = new PowerPopMenu(this, 0, 1);
        mPowerPopMenu.setAdapter(mSearchAdapter);

        mTitleBarView.getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setArrow(false);
                showPop();

            }
        });
        mPowerPopMenu.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Hiding first lets the dismiss listener reset the arrow. The chosen key is then
                // stored so SearchAdapter highlights it when notified, and only after that does
                // the search run with the new key.
                hidePop();
                String key = mModel.getSearchKey(position);
                mModel.setCurrentKey(key);
                mSearchAdapter.notifyDataSetChanged();
                search();
            }
        });
        mPowerPopMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setArrow(true);
            }
        });
    }

    private void showPop() {
        mPowerPopMenu.show(mTitleBarView.getTitleView());
    }
    private void hidePop() {
        mPowerPopMenu.dismiss();
    }

    /**
     * Puts the arrow at the right end of the title text: true gives the down arrow, false the up
     * arrow.
     */
    private void setArrow(boolean isDown) {
        Drawable arrow = isDown?drawableDown:drawableUp;
        getTitleView().setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
    }

    /**
     * Maps the filter key to the status sent with the request: evaluated gives 1, none gives 0,
     * all gives -1. Any other key also falls back to -1.
     */
    private void search(){
        String key = mModel.getCurrentKey();
        int status = -1;
        if(key.equals(TrivalEvalutionListModel.SEARCH_KEY_EVALUATED)){
            status = 1;
        }
        else if(key.equals(TrivalEvalutionListModel.SEARCH_KEY_ALL)){
            status = -1;
        }
        else if(key.equals(TrivalEvalutionListModel.SEARCH_KEY_NONE)){
            status = 0;
        }
        mModel.setFilterStatus(status);
        // Rows are cleared and the adapter notified before reloading, so the list empties at once
        // instead of showing rows from the previous filter while the request runs.
        mModel.clear();
        mDataAdapter.notifyDataSetChanged();
        loadData();

    }

    /**
     * Only the load-more listener and the item click listener are attached to the list here.
     */
    private void initListView() {
        mListView = (CustomListView) findView(R.id.listview);
        mListView.setOnLoadListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mDataAdapter = new DataAdapter();
        mListView.setAdapter(mDataAdapter);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The click position also counts list header views, so these are subtracted to get the
            // model index. For example, with one header, position 3 selects row 2.
            int pos = position - mListView.getHeaderViewsCount();
            // The index is remembered so onActivityResult knows which row to update when the
            // evaluation screen returns.
            mModel.setCurrentIndex(pos);
            TrivalEvaluation eva = mModel.getData(pos);
            Intent intent = new Intent(TrialEvaluationListActivity.this, TryHireEvaluateActivity.class);
            intent.putExtra("value", eva.content);
            intent.putExtra("sid", eva.sid);
            intent.putExtra("name", eva.truename);
            // The team id comes from the logged-in user's current team, not from the row.
            intent.putExtra("tid", getUsersInfoUtil().getTeam().tid);
            intent.putExtra("touid", eva.touid);
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_TRY_HIRE_EVALUATE);
        }
    };

    private DataAdapter mDataAdapter;

    /**
     * Resets the model to page 1 before reloading.
     */
    private CustomListView.OnRefreshListener mOnRefreshListener = new CustomListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            mModel.setPage(1);
            loadData();
        }
    };

    private CustomListView.OnLoadMoreListener mOnLoadMoreListener = new CustomListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // The page is advanced before loading. If the request fails, OnError steps it back, so
            // the next attempt asks for the same page again.
            mModel.nextPage();
            loadData();
        }
    };


    /**
     * The model requests its current page under its current filter status. onSuccess appends the
     * rows only when the result is a TrivalEvaluationList, but it redraws and re-evaluates the
     * empty view in every case.
     */
    private void loadData() {
        mModel.loadData(new OnOAHttpTaskListener() {

            @Override
            public void onSuccess(OAHttpTaskParam oaHttpTaskParam) {
                mProgressBar.setVisibility(View.GONE);
                if (oaHttpTaskParam.obj instanceof TrivalEvaluationList) {
                    TrivalEvaluationList resultData = (TrivalEvaluationList) oaHttpTaskParam.obj;
                    List<TrivalEvaluation> list = resultData.list;
                    mModel.addData(list);
                }
                mDataAdapter.notifyDataSetChanged();

                // The empty view depends on the total number of rows held, not on the size of this
                // page. A later page that comes back empty therefore does not show it.
                mEmptyView.setVisibility(mModel.getCount() == 0 ? View.VISIBLE : View.GONE);

                // Only pages after the first are treated as load-more requests, so only they close
                // the list's load-more state.
                if (mModel.getPage() > 1) {
                    mListView.onLoadMoreComplete();
                }
            }

            @Override
            public void OnStart() {
                // The full-screen spinner is shown only for page 1. Later pages rely on the list's
                // own load-more indicator.
                if (mModel.getPage() == 1) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void OnError(OAHttpTaskParam oaHttpTaskParam) {
                mProgressBar.setVisibility(View.GONE);

                mEmptyView.setVisibility(mModel.getCount() == 0 ? View.VISIBLE : View.GONE);

                // On a failed load-more, the indicator is closed and the page is rolled back one.
                // For example, failing on page 3 leaves the model on page 2, so the next load-more
                // asks for page 3 again.
                if (mModel.getPage() > 1) {
                    mListView.onLoadMoreComplete();
                    mModel.setPage(mModel.getPage() - 1);
                }
            }
        });
    }


    /**
     * Row count and row contents come straight from mModel. The item id is simply the position.
     */
    class DataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mModel.getCount();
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

            Holder holder;
            // A row is inflated only when no recycled view is offered. Its four child views are
            // cached in the tag so rebinding skips the lookups.
            if (convertView == null) {
                convertView = View.inflate(TrialEvaluationListActivity.this, R.layout.item_trialevaluation, null);
                holder = new Holder();
                holder.logo = (CircleImageView) convertView.findViewById(R.id.logo);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            TrivalEvaluation eva = mModel.getData(position);
            String logoUrl = eva.avatar;
            imageLoader.displayImage(logoUrl, holder.logo, optionsAvastar);
            // A new listener carrying the current position is set on every bind, because a
            // recycled row would otherwise keep the position of the row it last showed.
            holder.logo.setOnClickListener(new OnAvaClickListener(position));

            String name = eva.truename;
            holder.name.setText(name);

            // Shows diffdays followed by a day suffix, for example 12 becomes "12天".
            String date = String.valueOf(eva.diffdays) + "天";
            holder.date.setText(date);

            String content = eva.content;
            holder.content.setText(content);
            // The content line is hidden when the text is null or empty, so those rows collapse to
            // the header line.
            holder.content.setVisibility(StringUtils.IsNullOrEmpty(content) ? View.GONE : View.VISIBLE);

            return convertView;
        }

        class Holder {
            CircleImageView logo;
            TextView name;
            TextView date;
            TextView content;
        }
    }

    /**
     * Renders one chip per filter key held by the model. The label comes from getShowKey, and the
     * chip gets the checked background when its key equals the current key.
     */
    private class SearchAdapter extends BaseRecyclerViewAdapter<SearchAdapter.SearchViewHolder> {
        public SearchAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemCount() {
            return mModel.getSearhCount();
        }

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_memberchangelogosearchtype, parent, false);
            SearchViewHolder viewHolder = new SearchViewHolder(view);
            // The lookup is done inside the inflated row view, not the activity layout.
            viewHolder.searchTV = (TextView) findView(view, R.id.year);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder baseHolder, int position) {
            super.onBindViewHolder(baseHolder, position);

            String name = mModel.getShowKey(position);
            String searchKey = mModel.getSearchKey(position);


            SearchViewHolder holder = (SearchViewHolder) baseHolder;
            holder.searchTV.setText(name);

            int bgId = R.drawable.item_leave_year_uncheck;
            if (searchKey.equals(mModel.getCurrentKey())) {
                bgId = R.drawable.item_leave_year_checked;
            }

            holder.searchTV.setBackgroundResource(bgId);

        }

        public class SearchViewHolder extends BaseViewHolder {
            TextView searchTV;

            public SearchViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    private void showProgressBar(boolean show) {
        mProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Captures the row position at bind time. On click, it stamps the current team id onto that
     * row's evaluation object before handing it to MemberMenuPop.
     */
    private class OnAvaClickListener implements View.OnClickListener {
        int pos = 0;

        public OnAvaClickListener(int position) {
            this.pos = position;
        }

        @Override
        public void onClick(View v) {
            TrivalEvaluation e = mModel.getData(pos);
            e.tid = getUsersInfoUtil().getTeam().tid;
            MemberMenuPop.showPop(TrialEvaluationListActivity.this, e);
        }
    }

    /**
     * Shows the empty view when the status layout's list has no entries and hides it otherwise.
     */
    private void setEmptyView() {
        int size = ListUtils.getSize(mTrialEvaluationLinerlayout.getStatusesList());
        if (size > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    private void addHeadBannerContentView() {
    }

    protected ImageLoader imageLoader;
    protected DisplayImageOptions optionsAvastar;
    private CustomListView mListView;
    private TextView mEmptyView;
    private ProgressBar mProgressBar;
    private LayoutInflater mInflater;
    private TrivalEvalutionListModel mModel;
    private TextView mHeaderTitleTv;
    private LinearLayout mViewHeaderLayout;
    private TrialEvaluationLinerlayout mTrialEvaluationLinerlayout;
    private LinearLayout mContainer;

    public class OnthrowOutFirstVisibleItem implements StatusListLinerlayout.onthrowOutFirstVisibleItem {

        @Override
        public void throwOutFirstVisibleItem(final CustomListView listView, final int alpha) {
            // Passes the alpha reported by the status list, together with mViewHeaderLayout, to
            // FuncUtil so the header fades as the first item scrolls away.
            FuncUtil.setListViewHeaderAlpha(listView, alpha, 0, mViewHeaderLayout);
        }
    }

    /**
     * Shows the progress bar when a refresh starts. On completion it hides the bar and re-checks
     * the empty view; onNoNet does nothing.
     */
    public class OnRefreshCompleteListener implements StatusListLinerlayout.onRefreshCompleteListener {

        @Override
        public void onStartRefresh() {
            showProgressBar(true);
        }

        @Override
        public void onRefreshComplete() {
            showProgressBar(false);
            setEmptyView();
        }

        @Override
        public void onNoNet() {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the list unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == Constants.REQUESTCODE_FOR_TRY_HIRE_EVALUATE) {
            // The new text comes from "value". The score is read from the "id" extra and falls
            // back to the current row's sid when that extra is absent. Both are written to the row
            // at the remembered index, and the list is then redrawn.
            String content = data.getStringExtra("value");
            int score = data.getIntExtra("id", mModel.getData(mModel.getCurrentIndex()).sid);

            mModel.updateData(mModel.getCurrentIndex(), content, score);
            mDataAdapter.notifyDataSetChanged();
        }
    }
}
