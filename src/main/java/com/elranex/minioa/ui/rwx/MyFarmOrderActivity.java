/*
 * Lists a member's farm orders on two ViewPager pages, unsettled and all, kept in step with a
 * two-tag TableHostBar. The uid comes from the intent or defaults to the logged-in user, and the
 * title follows from it. Each page is an OrderView that fetches its bills once, when the pager
 * first instantiates it, sending settle 0 or -1 together with the uid. Tapping a row fetches that
 * farm entry by id, turns it into a Statuses and opens the detail screen with a one-item list.
 */
package com.elranex.minioa.ui.rwx;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.entity.rwx.FarmBillItem;
import com.elranex.minioa.entity.rwx.FarmBillItemData;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.TableHostBar;
import com.elranex.minioa.widget.TableHostTagView;

import java.util.ArrayList;
import java.util.List;

public class MyFarmOrderActivity extends BaseActivity2 {
    private ViewPager mViewPager;
    private TableHostBar mTableHostBar;
    private List<OrderView> mOrderViewList;
    private int mUid;
    private String mTrueName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_farm_order);
        iniView();
    }

    private void iniView() {
        // Without a "uid" extra the current user's uid is used, so the check below picks the
        // own-orders title; any other uid shows the passed "name" followed by the orders suffix.
        mUid = getIntent().getIntExtra("uid", getUsersInfoUtil().getUserInfo().uid);
        mTrueName = getIntent().getStringExtra("name");
        String title = mUid == getUsersInfoUtil().getUserInfo().uid ? "我的订单" : mTrueName + "的订单";
        setTitleText(title);

        mTableHostBar = new TableHostBar(this);
        // Any exception from adding tags is only printed, and setup continues.
        try {
            mTableHostBar.addTag(0, "未结订单");
            mTableHostBar.addTag(1, "全部订单");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tag taps switch pages without animation, and page swipes call setChecked through
        // mOnPageChangeListener, so the bar and the pager stay matched.
        mTableHostBar.setOnCheckChangedListener(new TableHostTagView.OnCheckChangedListener() {
            @Override
            public void OnCheckChanged(int index, boolean ischange) {
                mViewPager.setCurrentItem(index, false);
            }
        });

        LinearLayout topone = (LinearLayout) findView(R.id.thismainlayout);
        topone.addView(mTableHostBar.getView(), 0);


        mOrderViewList = new ArrayList<OrderView>();
        // Page index matches tag index: page 0 sends settle 0 (unsettled) and page 1 sends -1 (all
        // orders).
        mOrderViewList.add(new OrderView(this, 0));
        mOrderViewList.add(new OrderView(this, -1));

        mViewPager = (ViewPager) findView(R.id.viewpager);
        mMyPagerAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mMyPagerAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        // Marks the first tag, matching the pager's starting page 0.
        mTableHostBar.setChecked(0);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            mTableHostBar.setChecked(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };
    private MyPagerAdapter mMyPagerAdapter;

    class OrderView extends FrameLayout {
        private ListView mListView;
        private TextView mTipView;
        private View mLoadingView;
        private MyAdapter mMyAdapter;
        private int mType;
        /**
         * It is set before the request starts, so each OrderView loads at most once even when
         * instantiateItem runs again; a failed request is not retried.
         */
        private boolean autoLoad = false;
        /**
         * Null until the first successful load; MyAdapter treats null as an empty list.
         */
        public List<FarmBillItem> mDataList;

        public OrderView(Context context) {
            super(context);
            View.inflate(getContext(), R.layout.view_myfarmorder, this);
            iniView();
        }

        private void iniView() {
            mLoadingView = findView(this, R.id.pb_loading);
            mTipView = (TextView) findView(this, R.id.tip);
            mListView = (ListView) findView(this, R.id.listview);
            mMyAdapter = new MyAdapter();
            mListView.setAdapter(mMyAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The row's farmid, not its list position, identifies the entry for
                    // loadDetail.
                    int sid = mMyAdapter.getItem(position).farmid;
                    loadDetail(sid);
                }
            });
        }

        public OrderView(Context context, int type) {
            this(context);
            // mType is assigned after this(context) has built the views; it is only read later,
            // when loadData sends it.
            mType = type;
        }

        public void loadData() {
            if (autoLoad)
                return;
            autoLoad = true;
            // run() builds the request and keeps the parsed result in rs; onPostExecute reads rs
            // only when isSuc() reports success.
            new OAHttpTask() {
                FarmBillItemData rs;

                @Override
                public OAHttpTaskParam run() {
                    RequestParams params = new RequestParams();
                    params.add("settle", mType);
                    params.add("uid", mUid);
                    rs = MiniOAAPI.startRequest("grasp/getfarmbuybill", params, FarmBillItemData.class);
                    return OAHttpTaskParam.get(rs);
                }

                @Override
                protected void onPreExecute() {
                    mLoadingView.setVisibility(View.VISIBLE);
                }

                @Override
                protected void onPostExecute(Object result) {
                    mLoadingView.setVisibility(View.GONE);
                    OAHttpTaskParam params = (OAHttpTaskParam) result;
                    if (params.isSuc()) {
                        mDataList = rs.list;
                        mMyAdapter.notifyDataSetChanged();
                        // The empty tip appears only after a successful load with no rows; on
                        // failure the error is toasted and the old list stays.
                        mTipView.setVisibility(mMyAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    } else
                        UIHelper.ToastMessage(getContext(), params.error);
                }
            }.execPool();
        }

        class Holder {
            TextView date;
            TextView content;
            TextView qty;
            TextView total;

            /**
             * The holder stores itself as the row's tag, so a recycled row reuses the views looked
             * up here.
             */
            public Holder(View child) {
                date = (TextView) findView(child, R.id.date);
                content = (TextView) findView(child, R.id.content);
                qty = (TextView) findView(child, R.id.qty);
                total = (TextView) findView(child, R.id.total);
                child.setTag(this);
            }
        }

        class MyAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public FarmBillItem getItem(int position) {
                return mDataList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder = null;
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.item_farmmyorder, null);
                    holder = new Holder(convertView);
                } else
                    holder = (Holder) convertView.getTag();

                FarmBillItem item = getItem(position);
                // adddate must match the "yyyy/MM/dd HH:mm:ss" pattern, because it is parsed with
                // it before being formatted for display.
                holder.date.setText(DateUtil.formatDate2Chinese(DateUtil.parse("yyyy/MM/dd HH:mm:ss", item.adddate), false, false));
                holder.qty.setText(StringUtils.number2Str(item.qty));
                // The total is computed here as qty times price; for example, qty 3 at price 2.5
                // displays the formatted value of 7.5.
                holder.total.setText(StringUtils.number2Str((item.qty * item.price)));
                return convertView;
            }
        }
    }

    class MyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
        }

        @Override
        public boolean isViewFromObject(View view, Object arg1) {
            return view == arg1;
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match the two entries in mOrderViewList.
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Views are reused from the list instead of created. destroyItem leaves them attached,
            // so a view that still has a parent is removed first, because addView rejects a child
            // that already has one.
            OrderView view = mOrderViewList.get(position);
            if (view.getParent() != null)
                container.removeView(view);
            // Starts the page's one-time fetch the first time the pager shows or pre-builds it;
            // later calls return at once because of autoLoad.
            view.loadData();
            container.addView(view);
            return view;
        }
    }

    private void loadDetail(final int sid) {
        // Fetches one farm entry by sid; onPreExecute shows a toast while the request runs.
        new OAHttpTask() {
            JSON rs;

            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("id", sid);
                rs = MiniOAAPI.startRequest("grasp/getfarmbyid", params);
                return OAHttpTaskParam.get(rs);
            }

            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam params = (OAHttpTaskParam) result;
                if (params.isSuc()) {
                    Statuses statuses = new Statuses();
                    // fromFarmData fills the Statuses from the raw JSON response before it is
                    // handed to showDetail.
                    statuses.fromFarmData(rs);
                    showDetail(statuses);
                } else
                    UIHelper.ToastMessage(MyFarmOrderActivity.this, params.error);
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(MyFarmOrderActivity.this, "正在获取详情...");
            }
        }.execPool();
    }

    private void showDetail(Statuses data) {
        // The detail screen gets a serialized one-element StatusesList with "pos" 0 pointing at
        // that element, and is started for a result under REQUEST_CODE_FARMDETAIL.
        Bundle bundle = new Bundle();
        StatusesList statusesList = new StatusesList();
        statusesList.add(data);
        bundle.putSerializable("list", statusesList);
        bundle.putInt("pos", 0);
        Intent intent = new Intent(this, WeiboDailyDetailActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, Constants.REQUEST_CODE_FARMDETAIL);
    }
}
