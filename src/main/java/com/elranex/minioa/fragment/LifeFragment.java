/*
 * Grid of years, where each cell shows the year and seven coloured bars whose text, colour and
 * horizontal margins come from LifeModel. loadData asks LifeModel to fetch the data, shows a
 * progress view while it runs, refreshes the grid on success and shows a reload view on failure.
 * Tapping a year whose child count is 0 opens LifeScheduleActivity; any other year opens
 * LifeListActivity, and the returned result decides whether to reload. The first load runs once,
 * either from onResume when auto-loading is on or from onMyResume when it is off.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.mvc.model.LifeModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.life.LifeListActivity;
import com.elranex.minioa.ui.life.LifeScheduleActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;

public class LifeFragment extends Fragment {
    private Context mContext;
    private View mMainView;
    private Adapter mAdapter;
    private LifeModel mModel;
    private GridView mGridView;
    private View mReloadView;
    private View mPross;
    /**
     * Request codes matched in onThisActivityResult to decide whether to reload.
     */
    private int CODE_CREATE = 1973;
    private int CODE_LIST = 1974;
    /**
     * Keeps the first load, whether automatic or manual, to a single run per fragment instance.
     */
    private boolean isFirstLoadData = true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is assigned inside this call, before iniView, which needs it to build LifeModel
        // and later to inflate grid cells.
        mMainView = View.inflate(mContext = getActivity(),
                R.layout.activity_life, null);
        iniView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return mMainView;
    }

    private void loadData() {
        // Progress is shown on start and hidden on either outcome. An error leaves the grid
        // unchanged and shows the reload view.
        mModel.loadData(new OnOAHttpTaskListener() {

            @Override
            public void OnStart() {
                mPross.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnError(OAHttpTaskParam param) {
                mPross.setVisibility(View.GONE);
                mReloadView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(OAHttpTaskParam param) {
                mPross.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                Log.i("itemWidth", "itemWidth: 通知");
            }

        });
    }

    private void iniView() {
        mModel = new LifeModel(mContext);
        mReloadView = FuncUtil.findView(mMainView, R.id.reloadview);
        // The reload view hides itself after starting a new load, and OnError makes it visible
        // again if that load fails.
        mReloadView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
                v.setVisibility(View.GONE);
            }
        });
        mGridView = (GridView) FuncUtil.findView(mMainView, R.id.gridview);
        mPross = FuncUtil.findView(mMainView, R.id.view_head_progressbar);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Both targets are started from the host activity, so their results arrive at the
                // activity's onActivityResult, not at this fragment's. The schedule screen gets
                // the year under "date", while the list screen gets it under "year".
                if (mModel.getChildCount(position) == 0) {
                    int year = mModel.getYear(position);
                    Intent intent = new Intent(mContext, LifeScheduleActivity.class);
                    intent.putExtra("date", year);
                    getActivity().startActivityForResult(intent, CODE_CREATE);
                } else {
                    int year = mModel.getYear(position);
                    Intent intent = new Intent(mContext, LifeListActivity.class);
                    intent.putExtra("year", year);
                    getActivity().startActivityForResult(intent, CODE_LIST);
                }
            }
        });
        mAdapter = new Adapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setSelection(45);
    }

    /**
     * Results of requests started through getActivity().startActivityForResult reach the activity,
     * so the activity has to call this with them. Only RESULT_OK counts: a create result always
     * reloads, and a list result reloads only when its change extra is true.
     */
    public void onThisActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (CODE_CREATE == requestCode) {
            loadData();
        } else if (CODE_LIST == requestCode) {
            boolean change = data.getBooleanExtra("change", false);
            if (change) {
                loadData();
            }
        }
    }

    private class Adapter extends BaseAdapter {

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
        public View getView(int position, View contentView, ViewGroup parent) {
            Holder holder = null;
            if (contentView == null) {
                contentView = View.inflate(mContext, R.layout.item_life, null);
                holder = new Holder(contentView);
                contentView.setTag(holder);
            } else {
                holder = (Holder) contentView.getTag();
            }
            // itemWidth is computed once, after the grid has been laid out, as one fifth of the
            // grid width less 5 dp. For a 1080 px grid at density 3 that is (1080 - 15) / 5 = 213
            // px. Before layout it stays 0, so any margins bound then are 0.
            if (itemWidth == 0 && mGridView.getWidth() > 0) {
                itemWidth = (mGridView.getWidth() - DensityUtil.dip2px(mContext,
                        5)) / 5;
            }
            int year = mModel.getYear(position);
            // The current year is drawn larger (16 sp rather than 12) and in green; other years
            // are grey.
            boolean isCurrentYear = year == mModel.getCurrentYear();
            holder.year.setText(String.valueOf(year));
            holder.year.setTextSize(isCurrentYear ? 16 : 12);
            holder.year.setTextColor(Color.parseColor(isCurrentYear ? "#55b342"
                    : "#bdb9b9"));
            bindContent(position, 0, holder.todo1, holder.todobg1);
            bindContent(position, 1, holder.todo2, holder.todobg2);
            bindContent(position, 2, holder.todo3, holder.todobg3);
            bindContent(position, 3, holder.todo4, holder.todobg4);
            bindContent(position, 4, holder.todo5, holder.todobg5);
            bindContent(position, 5, holder.todo6, holder.todobg6);
            bindContent(position, 6, holder.todo7, holder.todobg7);
            return contentView;
        }

        /**
         * Takes the grid position as its first argument and a bar index from 0 to 6 as the second.
         * Margins from LifeModel are counted in half item widths: with itemWidth 213 and margins
         * {2, 1}, the left margin is 213 px and the right is 1 * 213 / 2 = 106 px after integer
         * division.
         */
        private void bindContent(int year, int day, TextView todo,
                                 TextView todobg) {
            int[] margins = mModel.getMargin(year, day);
            todo.setText(mModel.getContent(year, day));
            todo.setTextColor(Color.parseColor("#ffffff"));
            todo.setBackgroundColor(mModel.getBGColor(year, day));
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) todobg
                    .getLayoutParams();
            layoutParams.setMargins(margins[0] * itemWidth / 2, 0, margins[1]
                    * itemWidth / 2, 0);
            todo.setLayoutParams(layoutParams);
        }
    }

    private class Holder {
        private LinearLayout layout;
        private TextView year;
        private TextView todo1, todo2, todo3, todo4, todo5, todo6, todo7;
        private TextView todobg1, todobg2, todobg3, todobg4, todobg5, todobg6,
                todobg7;

        public Holder(View view) {
            layout = (LinearLayout) view.findViewById(R.id.layout);
            year = (TextView) view.findViewById(R.id.year);
            todo1 = (TextView) view.findViewById(R.id.todo1);
            todo2 = (TextView) view.findViewById(R.id.todo2);
            todo3 = (TextView) view.findViewById(R.id.todo3);
            todo4 = (TextView) view.findViewById(R.id.todo4);
            todo5 = (TextView) view.findViewById(R.id.todo5);
            todo6 = (TextView) view.findViewById(R.id.todo6);
            todo7 = (TextView) view.findViewById(R.id.todo7);
            todobg1 = (TextView) view.findViewById(R.id.todobg1);
            todobg2 = (TextView) view.findViewById(R.id.todobg2);
            todobg3 = (TextView) view.findViewById(R.id.todobg3);
            todobg4 = (TextView) view.findViewById(R.id.todobg4);
            todobg5 = (TextView) view.findViewById(R.id.todobg5);
            todobg6 = (TextView) view.findViewById(R.id.todobg6);
            todobg7 = (TextView) view.findViewById(R.id.todobg7);
        }
    }

    private int itemWidth = 0;
    private boolean isAutoLoadData = false;
    /**
     * Chooses which entry point performs the first load: onResume when true, onMyResume when
     * false.
     */
    public void setIsAutoLoadData(boolean isAutoLoadData) {
        this.isAutoLoadData = isAutoLoadData;
    }
    private void resetView () {

    }
    @Override
    public void onResume() {
        super.onResume();
        // With auto-loading off, onResume stops here, and loading waits for onMyResume.
        if(!isAutoLoadData) {
            return;
        }
        resetView();
        this.loadFiratData();
    }
    private void loadFiratData() {
        if (isFirstLoadData) {
            loadData();
            isFirstLoadData = false;
        }
    }
    public void onMyResume() {
        // In auto mode the first load belongs to onResume, so this returns until that load has
        // started. In manual mode it triggers the one-time first load.
        if(isAutoLoadData && isFirstLoadData) {
            return;
        }
        resetView();
        if(!isAutoLoadData) {
            loadFiratData();
        }
    }
}
