/*
 * Lists per-department reading statistics fetched from b52/rwxread with member=0 and tj=1, and
 * opens RWXReadActivity for a tapped department. loadData requests on a worker, then on success
 * stores the response in mAllData and refreshes MyAdapter, which renders mAllData.deps. Each row
 * shows the department name with its pass and total member counts, a bar whose width comes from
 * passrate, and passrate followed by a percent sign. A failed load only shows a toast.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.rwx.rwxreadbook.RwxReadBookData;
import com.elranex.minioa.entity.rwx.rwxreadbook.RwxReadBookDep;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;

public class RWXReadTJActivity extends BaseActivity2 {

    private ListView mListView;
    /**
     * Null until a load succeeds; getCount returns 0 until then.
     */
    private RwxReadBookData mAllData = null;
    private MyAdapter mMyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rwxread_tj);
        iniView();
        loadData();
    }

    private void iniView() {
        setTitleText("任我行" + getResources().getString(R.string.rwxreadname));
        mListView = (ListView) findView(R.id.listview);
        // The tapped department is passed under the "info" key; getItem reads mAllData.deps, so a
        // tap is only possible once rows exist.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            RwxReadBookDep info = mMyAdapter.getItem(position);
            Intent intent = new Intent(getContext(), RWXReadActivity.class);
            intent.putExtra("info", info);
            startActivity(intent);
        });
        mListView.setAdapter(mMyAdapter = new MyAdapter());
    }

    private void loadData() {

        new OAHttpTaskPool() {

            RwxReadBookData show;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("tid", UIHelper.getUsersInfoUtil().getTeam().tid);
                params.add("member", 0);
                params.add("tj", 1);
                // The response is stored in show and handed to mAllData only on the UI thread in
                // onPostExecute.
                show = MiniOAAPI.startRequest("b52/rwxread", params, RwxReadBookData.class);
                if (!OAHttpTaskParam.get(show).isSuc()) {
                    return OAHttpTaskParam.get(show);
                }
                return OAHttpTaskParam.get(show);
            }

            @Override
            protected void onPreExecute() {
                showLoading();
            }

            @Override
            protected void onPostExecute(Object r) {
                hideLoading();
                OAHttpTaskParam param = (OAHttpTaskParam) r;
                // On failure the list keeps its previous data.
                if (!param.isSuc()) {
                    UIHelper.ToastMessage(getContext(), param.error);
                    return;
                }

                mAllData = show;
                mMyAdapter.notifyDataSetChanged();
            }
        }.execPool();

    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Once mAllData is set, deps is assumed non-null.
            return mAllData == null ? 0 : mAllData.deps.size();
        }

        @Override
        public RwxReadBookDep getItem(int position) {
            return mAllData.deps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GroupHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_rwxreadbooktj_group, null);
                holder = new GroupHolder(convertView);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            RwxReadBookDep group = getItem(position);
            // E.g. depname "Sales" with passtotalmember 4 and totalmember 10 gives "Sales(4/10人)".
            holder.dep.setText(group.depname + "(" + group.passtotalmember + "/" + group.totalmember + "人" + ")");
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.passcount.getLayoutParams();
            // The cast truncates, so a passrate of 66.7 gives a width of 66; LayoutParams widths
            // are in pixels.
            layoutParams.width = (int) group.passrate;
            holder.passcount.setLayoutParams(layoutParams);
            // Shows passrate in its own string form, not the truncated width.
            holder.readcount.setText(group.passrate + "%");
            return convertView;
        }
    }

    /**
     * Looks up the row's views once and tags the row so getView can reuse the holder.
     */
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
}
