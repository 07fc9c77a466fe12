/*
 * Shows the members of one department, taken from the "info" extra, fetched from the b52/rwxread
 * endpoint with member=1 and tj=0, and lets the user filter them by their pass value. loadData
 * runs the request on a worker and keeps both the full response and a filtered copy made by
 * search. It publishes both in onPostExecute, which is also where the title gets its click
 * listener for the filter menu. Each menu entry sets mFilter, rebuilds mShowData from mAllData
 * through search and refreshes MyAdapter, which reads only mShowData.members. showArrow points the
 * title's arrow up while the menu is open and down again on dismiss.
 */
package com.elranex.minioa.ui.b52;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.SimpleWGPopAdapterItem;
import com.elranex.minioa.entity.rwx.rwxreadbook.RwxReadBookData;
import com.elranex.minioa.entity.rwx.rwxreadbook.RwxReadBookDep;
import com.elranex.minioa.entity.rwx.rwxreadbook.RwxReadBookMember;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RWXReadNewActivity extends BaseActivity2 {

    private ListView mListView;
    /**
     * Department from the launching intent; its depid is sent as "did" and its depname becomes the
     * title, so iniView and loadData both dereference it.
     */
    private RwxReadBookDep mDepInfo;
    /**
     * Unfiltered response; stays null until a load succeeds, and search turns a null input into an
     * empty result.
     */
    private RwxReadBookData mAllData = null;
    /**
     * What the list shows, always the output of search(mAllData, mFilter).
     */
    private RwxReadBookData mShowData;
    private MyAdapter mMyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rwxread);
        mDepInfo = (RwxReadBookDep) getIntent().getSerializableExtra("info");
        // iniView must run before loadData, because onPostExecute calls notifyDataSetChanged on
        // the adapter that iniView creates.
        iniView();
        loadData();
    }

    private void loadData() {

        new OAHttpTaskPool() {

            // Filled on the worker thread and read only in onPostExecute, so the fields the
            // adapter reads are never half-updated.
            RwxReadBookData show;
            RwxReadBookData all;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("tid", UIHelper.getUsersInfoUtil().getTeam().tid);
                params.add("did", mDepInfo.depid);
                params.add("member", 1);
                // Same endpoint as the statistics screen, but with member and tj set the other way
                // round.
                params.add("tj", 0);
                // The result is kept locally and only published to mAllData in onPostExecute.
                all = MiniOAAPI.startRequest("b52/rwxread", params, RwxReadBookData.class);
                // On failure the filtered copy is skipped and show stays null.
                if (!OAHttpTaskParam.get(all).isSuc()) {
                    return OAHttpTaskParam.get(all);
                }
                // Filters with the current mFilter, which is FILTER_ALL on the first load.
                show = search(all, mFilter);
                return OAHttpTaskParam.get(all);
            }

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected void onPostExecute(Object r) {
                hideLoading();
                OAHttpTaskParam param = (OAHttpTaskParam) r;
                // A failed load only shows a toast; mAllData and mShowData keep whatever they held
                // before.
                if (!param.isSuc()) {
                    UIHelper.ToastMessage(getContext(), param.error);
                    return;
                }
                // The filter menu becomes reachable only after a successful load.
                mTitleBarView.getTitleView().setOnClickListener(v -> showSearchPop(v));
                getTitleBar().getRightText2View().setVisibility(View.VISIBLE);
                showArrow(false);
                // The adapter counts and reads mShowData.members, so the list follows the filter.
                mAllData = all;
                mShowData = show;
                mMyAdapter.notifyDataSetChanged();
            }
        }.execPool();

    }

    /**
     * Sets the title's right-hand drawable: the up arrow while the menu is open, the down arrow
     * otherwise.
     */
    private void showArrow(boolean isUp) {
        if (isUp) {
            mTitleBarView.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_arrow_up_white, 0);
        } else {
            mTitleBarView.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_arrow_down_white, 0);
        }
    }

    /**
     * Each of the three entries dismisses the menu, sets mFilter to FILTER_ALL, FILTER_NOT_PASS or
     * FILTER_PASS, re-filters the full data and refreshes the list.
     */
    private void showSearchPop(View v) {
        List items = new ArrayList<>();
        WGPopMenu wgPopMenu = WGPopMenu.newVStylePop(getContext());
        // Any dismissal, including a tap outside the menu, turns the arrow back down.
        wgPopMenu.setOnDismissListener(() -> showArrow(false));
        items.add(new SimpleWGPopAdapterItem("全部", v1 -> {
            wgPopMenu.dismiss();
            mFilter = FILTER_ALL;
            mShowData = search(mAllData, mFilter);
            mMyAdapter.notifyDataSetChanged();
        }));
        items.add(new SimpleWGPopAdapterItem("未完成", v1 -> {
            wgPopMenu.dismiss();
            mFilter = FILTER_NOT_PASS;
            mShowData = search(mAllData, mFilter);
            mMyAdapter.notifyDataSetChanged();
        }));
        items.add(new SimpleWGPopAdapterItem("已完成", v1 -> {
            wgPopMenu.dismiss();
            mFilter = FILTER_PASS;
            mShowData = search(mAllData, mFilter);
            mMyAdapter.notifyDataSetChanged();
        }));
        wgPopMenu.setData(items);
        wgPopMenu.show(v);
        showArrow(true);
    }

    /**
     * Compared with each member's pass field; -1 means no filtering.
     */
    private final int FILTER_ALL = -1;
    private final int FILTER_PASS = 1;
    private final int FILTER_NOT_PASS = 0;

    private int mFilter = FILTER_ALL;

    /**
     * Builds a new data object holding only members whose pass equals the filter (all of them for
     * FILTER_ALL), grouped by depid. A null input returns an empty object whose deps,
     * hashMapMember and members stay unset.
     */
    private RwxReadBookData search(RwxReadBookData datas, int pass) {
        RwxReadBookData res = new RwxReadBookData();
        if (datas == null)
            return res;
        res.deps = new ArrayList<>();
        res.hashMapMember = new HashMap<>();
        res.members = new ArrayList<>();
        // Each kept member goes both into the flat list, in response order, and into the list for
        // its depid. E.g. A(dep 3, pass 1), B(dep 5, pass 0) and C(dep 3, pass 1) with FILTER_PASS
        // give members [A, C] and hashMapMember {3: [A, C]}.
        for (RwxReadBookMember item : datas.members) {
            if (pass != FILTER_ALL && pass != item.pass)
                continue;
            res.members.add(item);
            if (res.hashMapMember.containsKey(item.depid)) {
                res.hashMapMember.get(item.depid).add(item);
            } else {
                List<RwxReadBookMember> mList = new ArrayList<>();
                mList.add(item);
                res.hashMapMember.put(item.depid, mList);
            }
        }

        // Keeps, in the response's order, only departments with at least one kept member; in the
        // example above dep 5 is dropped.
        for (RwxReadBookDep item : datas.deps) {
            if (res.hashMapMember.containsKey(item.depid)) {
                res.deps.add(item);
            }
        }

        return res;
    }

    private DisplayImageOptions mUserOotions;
    private ImageLoader mImageLoader;

    private void iniView() {
        setTitleText(mDepInfo.depname);
        mImageLoader = UIHelper.getImageLoader();
        mUserOotions = UIHelper.getUserLogoOption();
        mListView = (ListView) findView(R.id.listview);
        mListView.setAdapter(mMyAdapter = new MyAdapter());
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero before the first successful load and when the filter matched nobody.
            return (mShowData == null || mShowData.members == null) ? 0 : mShowData.members.size();
        }

        @Override
        public RwxReadBookMember getItem(int position) {
            return mShowData.members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ChildHolder holder = null;
            if (convertView == null) {
                // ChildHolder tags the new view, so recycled rows get their holder back from
                // getTag.
                convertView = View.inflate(getContext(), R.layout.item_rwxreadbook_child, null);
                holder = new ChildHolder(convertView);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            RwxReadBookMember group = getItem(position);
            holder.name.setText(group.truename);
            holder.count.setText(String.valueOf(group.readcount));
            mImageLoader.displayImage(group.avatar, holder.ava, mUserOotions);

            int yesColor = Color.parseColor("#333333");
            int noColor = Color.parseColor("#ff0000");
            // Members with pass 0 are drawn in red and all others in dark grey; both texts are
            // reset on every bind so recycled rows don't keep the old colour.
            int textColor = group.pass == 0 ? noColor : yesColor;
            holder.name.setTextColor(textColor);
            holder.count.setTextColor(textColor);
            return convertView;
        }
    }

    class GroupHolder {
        TextView dep;
        TextView readcount;
        TextView passcount;
        TextView avg;

        public GroupHolder(View v) {
            dep = (TextView) findView(v, R.id.dep);
            readcount = (TextView) findView(v, R.id.readcount);
            passcount = (TextView) findView(v, R.id.passcount);
            v.setTag(this);
        }
    }

    /**
     * Looks up the row's views once and stores itself as the view's tag for reuse.
     */
    class ChildHolder {
        TextView name;
        TextView count;
        ImageView ava;

        public ChildHolder(View v) {
            name = (TextView) findView(v, R.id.name);
            count = (TextView) findView(v, R.id.count);
            ava = (ImageView) findView(v, R.id.ava);
            v.setTag(this);
        }
    }
}
