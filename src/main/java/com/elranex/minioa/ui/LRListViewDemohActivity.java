/*
 * Demo screen for CustomListView with a picture header, pull-to-refresh and load-more, driven by
 * an adapter that holds only a row count. A refresh completes only after ten seconds, and
 * load-more adds 10 rows after 100 ms. Onchange toggles an HRefreshView. When started with "up" 0,
 * tapping the title starts this same activity again with "up" 0, so copies stack on top of each
 * other.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.HRefreshView;

public class LRListViewDemohActivity extends BaseActivity {
    private Handler handler = new Handler();
    private CustomListView listView;
    private MyAdpter adapter;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    private HRefreshView hp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ltlistview);
        // Defaults to 1, which leaves the title without a click listener.
        int up = getIntent().getIntExtra("up", 1);
        listView= (CustomListView) findViewById(R.id.list);
        ImageView iv=new ImageView(this);
        iv.setImageResource(R.drawable.show1);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The header is 120 dip high, converted to pixels for the device.
        iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this,120)));
        listView.addHeaderView(iv);

        TextView tv= (TextView) findViewById(R.id.view_head_title);
        tv.setText("上边");

        if(up==0)
        {
            tv.setClickable(true);
            tv.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LRListViewDemohActivity.this, LRListViewDemohActivity.class);
                    intent.putExtra("up", 0);
                    LRListViewDemohActivity.this.startActivity(intent);
                }
            });
        }
        listView.setCanRefresh(true);
        adapter=new MyAdpter();
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // onRefreshComplete is posted 10000 ms later, so the list stays in its refreshing
                // state for that long.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 10000);
            }
        });
        listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After 100 ms the count grows by 10, for example from 50 to 60 rows, and
                // load-more is marked complete.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.add(10);
                        adapter.notifyDataSetChanged();
                        listView.onLoadMoreComplete();
                    }
                }, 100);
            }
        });

        hp= (HRefreshView) findViewById(R.id.hpress);
    }

    /**
     * Hiding calls stop() before GONE; showing only changes the visibility.
     */
    public void Onchange(View v){
        if(hp.getVisibility()==View.VISIBLE)
        {
            hp.stop();
            hp.setVisibility(View.GONE);
        }
        else
        {
            hp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds 0 through 9, so the count rises by 45, and the adapter is not notified.
     */
    public void preRefresh()
    {
        for(int i=0;i<10;i++)
        {
            adapter.add(i);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        handler.postDelayed(runnable, 1500);

    }

    /**
     * Also adds 45 in total, but notifies the adapter after each of the ten adds.
     */
    public void addTempDummyData() {
        for (int i = 0; i < 10; i++) {
            adapter.add(i);
            adapter.notifyDataSetChanged();
        }
        handler.postDelayed(runnable, 5000);
    }
    /**
     * Starts at 50 rows; each row shows its position, while getItem returns null and getItemId
     * returns 0.
     */
    class MyAdpter extends BaseAdapter
    {
        int count=50;
        public MyAdpter() {

        }
        @Override
        public int getCount() {
            return count;
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return 0;
        }
        /**
         * Adds i to the count, so add(10) adds ten rows; callers must notify the adapter
         * themselves.
         */
        public void add(int i)
        {
            count+=i;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if(view==null)
            {
                view= LayoutInflater.from(LRListViewDemohActivity.this).inflate(R.layout.lr_list_item, parent,false);
            }
            // The cast requires the root of lr_list_item to be a TextView.
            TextView t= (TextView) view;
            t.setText(""+position);
            return view;

        }

    }

}
