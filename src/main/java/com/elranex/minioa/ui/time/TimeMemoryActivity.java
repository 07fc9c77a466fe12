/*
 * Shows the timeline screen. It stacks a full-size TimeMemoryLinerlayout and a 50dp year-index
 * ListView on the right inside one FrameLayout. It routes node taps either straight to
 * TimeDetailEditActivity or, for nodes without a server id, through a "statuses/post" request
 * first. It merges the edited statuses returned by that editor back into the layout's adapter
 * list. onCreate relies on the order initView, view construction, initData, iniView, then
 * loadData, since each step uses fields set by the one before.
 */
package com.elranex.minioa.ui.time;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.widget.LoadingDialog;
import com.elranex.minioa.widget.StatusList.TimeMemoryLinerlayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//时光轴页面
public class TimeMemoryActivity extends BaseActivity2 {

    private String TAG = "HMY";
    private TimeMemoryLinerlayout timeMemoryLayout;

    private ImageView mBackBtn;
    private ImageView mTimeTitleBtn;
    private View mLaceLayout;
    private LoadingDialog mLoadingDialog;
    private ListView indexListView;
    private Context mContext;
    private YearAdatpter myYearAdatpter;
    /**
     * Backing data for YearAdatpter; each entry is a year shown as one row of the right-hand index
     * and passed to gotoYear when tapped.
     */
    private ArrayList<Integer> mYearList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);

        initView();

        // The outer frame fills the parent, and the index list is pinned to the right edge over
        // the timeline, because FrameLayout draws later children on top.
        LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.RIGHT;//指定控件位于右边。
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(layoutParams);//设置参数
        LayoutParams layoutParams2 = new FrameLayout.LayoutParams(DensityUtil.dip2px(this, 50), LayoutParams.MATCH_PARENT);//右侧年份索引栏的尺寸
        layoutParams2.gravity = Gravity.RIGHT;//指定控件位于右边。
        indexListView = new ListView(this);
        indexListView.setBackgroundColor(Color.parseColor("#ffffff"));
        indexListView.setLayoutParams(layoutParams2);
        indexListView.setFadingEdgeLength(0);//拉到顶部后不现实渐变
        indexListView.setOverScrollMode(View.OVER_SCROLL_NEVER);//拉到顶部后不在继续向上留出空隙
        indexListView.setVisibility(View.GONE);
        timeMemoryLayout = new TimeMemoryLinerlayout(this);
        frameLayout.addView(timeMemoryLayout);
        frameLayout.addView(indexListView);
        setTitleBarVisiable(View.GONE);//隐藏标题栏
        ((ViewGroup) mLaceLayout).addView(frameLayout, 0);

        // initData must run before iniView and any request so that mContext and mLoadingDialog are
        // set; iniView in turn needs indexListView and timeMemoryLayout built above.
        initData();
        iniView();
        // Loading starts only after the start-activity listener is attached, so nodes tapped after
        // loading always reach mStartActivityListener.
        timeMemoryLayout.loadData();

    }

    private void initView() {
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mTimeTitleBtn = (ImageView) findViewById(R.id.time_title_btn);
        mLaceLayout = findViewById(R.id.lace_layout);
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTimeTitleBtn.setOnClickListener(myTitleOnClickListener);
    }

    private void initData() {
        mContext = this;
        mLoadingDialog = new LoadingDialog(mContext);
    }

    private void iniView() {
        setTitleText("时光轴");//设置时光轴名称
        getTitleBar().getTitleView().setOnClickListener(myTitleOnClickListener);

        myYearAdatpter = new YearAdatpter();
        indexListView.setAdapter(myYearAdatpter);
        timeMemoryLayout.setOnStartActivityListener(mStartActivityListener);
    }

    /**
     * Shared by the back-bar title image and the base title bar's title view, so tapping either
     * scrolls the timeline back to the current year.
     */
    private OnClickListener myTitleOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            timeMemoryLayout.gotoCurentYear();//头部单击回到当前年份
        }

    };

    private TimeMemoryLinerlayout.OnStartActivityListener mStartActivityListener = new TimeMemoryLinerlayout.OnStartActivityListener() {
        @Override
        public void startActivity(List<Statuses> timeStatusesList, int position) {
            // A negative sid marks a node with no server-side status yet, so one has to be created
            // before the editor can open it.
            if (timeStatusesList.get(position).sid < 0) {
                getTimeStatusSid(timeStatusesList, position);//第一次创建时光
            } else {
                startToTimeEditActivity(timeStatusesList, position);
            }
        }
    };

    private void getTimeStatusSid(final List<Statuses> timeStatusesList, final int position) {//第一次创建时光
        HashMap<String, String> params = new HashMap<>();
        params.put("mid", Integer.toString(getUsersInfoUtil().getMember().mid));
        // Sends the member id as a parameter and the getBbs JSON as the body. onLoading shows the
        // dialog, and each of onSuccess and onError cancels it.
        NetRequest.startRequest("statuses/post", params, getBbs(timeStatusesList.get(position)), null, new ResponseCallBack() {

            @Override
            public void onSuccess(String res) {
                Log.i(TAG, "时光创建 result = " + res);
                JSON json = Serializer.DeserializeObject(res);
                // Writes the new sid into the caller's list element in place, so the list later
                // passed to the editor carries it and a second tap skips creation.
                timeStatusesList.get(position).sid = json.getInt("sid");

                // The static flag signals to TimeDetailEditActivity that the timeline list changed
                // because a status was just created.
                TimeDetailEditActivity.isUpdateTimeList = true;
                startToTimeEditActivity(timeStatusesList, position);
                mLoadingDialog.cancel();
            }

            @Override
            public void onLoading() {
                mLoadingDialog.show();
            }

            @Override
            public void onError(NetError error) {
                mLoadingDialog.cancel();
            }
        });
    }

    /**
     * Only eventdate comes from the tapped status; every other field is a fixed default, and
     * content, title and address are sent empty.
     */
    private JSON getBbs(Statuses mStatuses) {
        JSON result = new JSON();
        result.setValue("pid", 0);
        result.setValue("category", 11);
        result.setValue("content", "");
        result.setValue("ip", "");
        result.setValue("address", "");
        result.setValue("title", "");
        result.setValue("eventdate", mStatuses.eventdate);
        result.setValue("isprivate", 0);
        result.setValue("isreplycomment", 0);
        result.setValue("commentid", 0);
        result.setValue("commentcategory", 0);
        return result;
    }

    private void startToTimeEditActivity(List<Statuses> timeStatusesList, int position) {
        Intent intent = new Intent(mContext, TimeDetailEditActivity.class);
        // The cast requires the runtime List to implement Serializable (ArrayList does); any other
        // list type throws ClassCastException here.
        intent.putExtra("TimeStatuses", (Serializable) timeStatusesList);
        intent.putExtra("node_position", position);
        startActivityForResult(intent, Constants.REQUESTCODE_FOR_TIME_EDIT_ACTIVY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, including a cancelled editor, is dropped without touching the
        // timeline.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == Constants.REQUESTCODE_FOR_POST_ACTIVY) {
            timeMemoryLayout.loadData();
        } else if (requestCode == MainActivity.ITEM_REFRESH) {
            timeMemoryLayout.onActivityResult(requestCode, resultCode,data);
        } else if (requestCode == Constants.REQUESTCODE_FOR_TIME_EDIT_ACTIVY) {
            boolean isRefresh = data.getBooleanExtra("IsRefresh", false);
            if (isRefresh) {
                int year = data.getIntExtra("Year", 0);
                // Treats the adapter's list as consecutive blocks of five per year, in yearList
                // order. For example, a year at index 2 starts at entry 10, so returned items 0..4
                // overwrite entries 10..14. A year not in yearList maps to index 0 and overwrites
                // from entry 0.
                int statusesPos = getYearPosition(year) * 5;
                Log.i(TAG, "timeMemoryLayout.listViewAdapter.statuseslist.size() = "+timeMemoryLayout.listViewAdapter.statuseslist.size());
                Log.i(TAG, "statusesPos = "+statusesPos);
                List<Statuses> timeStatusesList = (List<Statuses>) data.getSerializableExtra("TimeStatusesList");
                for(int i = 0; i < timeStatusesList.size(); i++){
                    // set() replaces the entries without changing the list size, so i+statusesPos
                    // must stay below the adapter list's size or an IndexOutOfBoundsException is
                    // thrown.
                    timeMemoryLayout.listViewAdapter.statuseslist.set(i+statusesPos,timeStatusesList.get(i));
                }
                // The refresh is posted rather than called directly, so notifyDataSetChanged runs
                // on a later pass of the looper after onActivityResult returns.
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Does a linear scan of the layout's year list and returns the first matching index. It falls
     * back to 0 when the year is absent, which makes a missing year indistinguishable from the
     * first one.
     */
    private int getYearPosition(int year) {
        List<Integer> yearList =  timeMemoryLayout.yearList;
        Log.i(TAG, "timeMemoryLayout.yearList.size() = "+timeMemoryLayout.yearList.size());
        for (int i = 0; i < yearList.size(); i++) {
            // Integer objects are compared to an int here, so the list value is unboxed and
            // compared numerically rather than by reference.
            if (yearList.get(i) == year) {
                return i;
            }
        }
        return 0;
    }
    /**
     * Created as a field with no Looper argument, so it binds to the thread that builds the
     * activity, which is the main thread; message 0 is the only one acted on.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                timeMemoryLayout.listViewAdapter.notifyDataSetChanged();
            }
        }
    };
    class YearAdatpter extends BaseAdapter {

        @Override
        public int getCount() {
            return mYearList.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are identified only by position, and getItem is not used by this class.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = View.inflate(TimeMemoryActivity.this, R.layout.item_time_index_year, null);
                holder = new Holder();
                holder.textView = (TextView) convertView.findViewById(R.id.year);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The position is stored on the TextView because recycled rows are rebound, and the
            // click handler reads the row's current position from the tag rather than from the
            // getView argument.
            holder.textView.setTag(position);
            holder.textView.setText(String.valueOf(mYearList.get(position)));
            holder.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    timeMemoryLayout.gotoYear(mYearList.get(position));
                }
            });
            return convertView;
        }

        class Holder {
            TextView textView;
        }

    }
}
