/*
 * Lets the user pick a product from the team's product list, narrowed by a search box, and reports
 * the choice over EventBus. loadData runs a background task that first shows a cached copy of the
 * list, kept in DbHelper under "<tid>_product", through the progress callback, then fetches
 * "grasp/getgraspproduct" and, on success, replaces the list and rewrites the cache. The full list
 * lives in data; searchData filters it into the adapter and is called by both the task and the
 * search view. Tapping a row posts the item with the caller's "extra" value and closes the screen.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.ProductItem;
import com.elranex.minioa.entity.ProductList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseProductActivity extends BaseActivity2 {

    private ListView contentListView;


    private SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_product);
        iniView();
        loadData();
    }

    /**
     * Full unfiltered product list; null until the cache or the network fills it, and searchData
     * treats null as no rows.
     */
    private List<ProductItem> data = null;

    private void loadData() {
        showLoading();
        new OAHttpTask() {
            ProductList json;
            @Override
            public OAHttpTaskParam run() {
                String key = UIHelper.getUsersInfoUtil().getTeam().tid + "_product";
                String cache = DbHelper.getValue(ChooseProductActivity.this.getContext(), key);
                // A cached copy is shown at once by publishing progress; a cache that fails to
                // parse is skipped, and the network request still follows.
                if (!StringUtils.IsNullOrEmpty(cache)) {
                    try {
                        json = JSON.parseObject(cache, ProductList.class);
                        publishOAProgress(null);
                    } catch (Exception e) {
                        json = null;
                    }
                }

                RequestParams requestParams = new RequestParams();
                requestParams.add("tid", UIHelper.getUsersInfoUtil().getTeam().tid);
                String result = MiniOAAPI.startRequestString("grasp/getgraspproduct", requestParams);
                // An empty response is reported as no network; a cached list already on screen
                // stays there.
                if (StringUtils.IsNullOrEmpty(result)) {
                    return OAHttpTaskParam.CreateErrorParam("暂无网络");
                }

                try {
                    json = JSON.parseObject(result, ProductList.class);
                } catch (Exception e) {
                    json = null;
                    return OAHttpTaskParam.CreateErrorParam("数据错误");
                }

                // Only a successful response is written to the cache, so a failed call never
                // replaces the last good copy.
                OAHttpTaskParam param = OAHttpTaskParam.get(json);
                if (param.isSuc()) {
                    DbHelper.setValue(ChooseProductActivity.this.getContext(), key, result);
                }
                return param;
            }

            @Override
            protected void onProgressViewUpdate(Object progress) {
                super.onProgressViewUpdate(progress);
                // Fires only when a cached list was parsed, showing it and hiding the spinner
                // before the network call returns.
                data = json.list;
                searchData("");
                hideLoading();
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                // On an error code data is left as it was, so a cached list already shown remains;
                // the spinner is hidden either way.
                if (param.code == OnOAHttpTaskListener.STATE_SUCCEED) {
                    data = json.list;
                    searchData("");
                }

                hideLoading();
            }
        }.exec();
    }

    private void searchData(String s) {
        List<ProductItem> result = new ArrayList<>();
        // An empty query shows the whole list. Otherwise matching is a case-sensitive substring
        // test on the name: "ab" matches "cabin" but not "CAB". If data is still null, a non-empty
        // query gives an empty list.
        if (StringUtils.IsNullOrEmpty(s)) {
            result = data;
        } else if (data != null) {
            for (ProductItem i : data) {
                if (i.name.indexOf(s) > -1) {
                    result.add(i);
                }
            }
        }
        mAdapter.setData(result);
    }

    private void iniView() {
        setTitleText("选择产品");
        mSearchView = new SearchView(getContext());
        // Filtering always starts from the full data list, not from the rows on screen, so a
        // shorter query widens the results again.
        mSearchView.setOnSearch(key -> {
            searchData(key);
        });
        LinearLayout layout = (LinearLayout) findViewById(R.id.mainlayout);
        // Inserted at index 0 so the search box sits above the list inside mainlayout.
        layout.addView(mSearchView.getView(), 0);

        contentListView = (ListView) findViewById(R.id.mListView);

        mAdapter = new ListViewAdapter();
        contentListView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes the adapter's filtered list, not data.
            choose(mAdapter.getItem(position));
        });
        contentListView.setAdapter(mAdapter);
    }

    /**
     * Sends the result as a "ACTIOIN_ChooseProduct" EventBus message rather than through
     * setResult; the "extra" string from the launching intent is copied back unchanged beside the
     * product. putExtra with the item requires ProductItem to be Serializable or Parcelable.
     */
    private void choose(ProductItem item){
        Intent intent = new Intent();
        intent.putExtra("extra",getIntent().getStringExtra("extra"));
        intent.putExtra("product",item);
        BusMessage busMessage = new BusMessage("ACTIOIN_ChooseProduct", intent);
        EventBus.getDefault().post(busMessage);
        finish();
    }

    public class ListViewAdapter extends BaseAdapter {

        List<ProductItem> datashow = null;

        public void setData(List<ProductItem> l) {

            // Replaces the shown list without copying it; a null list is allowed and counts as
            // zero rows.
            datashow = l;

            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            if (datashow == null) return 0;
            return datashow.size();
        }

        @Override
        public ProductItem getItem(int position) {
            return datashow.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder;
            if (convertView == null) {

                // Reuses the department row layout and hides its image, leaving only the name.
                convertView = View.inflate(ChooseProductActivity.this.getContext(), R.layout.item_department, null);

                holder = new Holder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.findViewById(R.id.image).setVisibility(View.GONE);
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }

            final ProductItem data = getItem(position);

            holder.name.setText(data.name);

            return convertView;
        }
    }

    private ListViewAdapter mAdapter;

    class Holder {
        TextView name;
    }
}
