/*
 * Shows one row per team with reading milestones, loaded once from "b52/readcountbytimeline" when
 * the screen is created. Each row shows the team name, the member count, and book counts at the
 * 20, 50 and 100-day marks. A count is only visible once the team has existed that many days. A
 * bar shows days since the team was added, as a share of 100. Tapping a row opens
 * B52ReadBookActivity for that team.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.ReadCTJData;
import com.elranex.minioa.entity.B52.ReadCTJItem;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;

import java.util.Date;
import java.util.List;

public class B52ReadCTJActivity extends BaseActivity2 {

    private ListView mListView ;
    private TextView mEmptyView ;
    private View mLoadingView ;

    private MyAdapter mMyAdapter;
    /**
     * Null until the first successful load, and the adapter shows zero rows while it is null.
     */
    private List<ReadCTJItem>mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b52_read_ctj);
        iniView();
        loadData();
    }

    private void iniView() {
        setTitleText("B52班级统计-人均读书量");
        mListView = (ListView) findViewById(R.id.mListView);
        mEmptyView = (TextView) findViewById(R.id.mEmptyView);
        mLoadingView = findViewById(R.id.pb_loading);

        mListView.setAdapter(mMyAdapter = new MyAdapter());
        // Passes the team's id, name and add date, which is all the detail screen gets about the
        // team.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            ReadCTJItem item=mMyAdapter.getItem(position);
            Intent intent=new Intent(getContext(),B52ReadBookActivity.class);
            intent.putExtra("tid",item.teamid);
            intent.putExtra("teamname",item.teamname);
            intent.putExtra("teamadddate",item.teamadddate);
            startActivity(intent);
        });
    }

    private void loadData() {
        new OAHttpTaskPool() {
            // Filled in run() and read later in onPostExecute, which is how the response reaches
            // the UI side.
            ReadCTJData data;
            @Override
            public OAHttpTaskParam run() {
                RequestParams param = new RequestParams();
                data= MiniOAAPI.startRequest("b52/readcountbytimeline", param,ReadCTJData.class);
                return OAHttpTaskParam.get(data);
            }

            @Override
            protected void onPreExecute() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object param) {
                mLoadingView.setVisibility(View.GONE);
                OAHttpTaskParam taskParam = (OAHttpTaskParam) param;
                // On failure, mList keeps its previous value (null on the first load) and an error
                // toast is shown. notifyDataSetChanged runs in both cases.
                if (taskParam.isSuc()) {
                    mList=data.list;
                } else {
                    UIHelper.ToastMessage(getContext(), taskParam.error);
                }
                mMyAdapter.notifyDataSetChanged();
            }
        }.execPool();
    }

    class MyAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return mList==null?0:mList.size();
        }

        @Override
        public ReadCTJItem getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder=null;
            if(convertView==null)
            {
                convertView=View.inflate(getContext(),R.layout.item_b52_readbookcty,null);
                holder=new Holder(convertView);
            }
            else
            {
                holder=(Holder)convertView.getTag();
            }
            ReadCTJItem item=getItem(position);
            holder.name.setText(item.teamname);
            holder.mcount.setText("("+item.membercount+"人)");

            holder.bd20.setText(String.valueOf(item.bookscount20));
            holder.bd50.setText(String.valueOf(item.bookscount50));
            holder.bd100.setText(String.valueOf(item.bookscount100));

            // DAYS is the day difference from the team's add date to now. Each milestone column
            // turns visible only once DAYS reaches it. For example, DAYS = 60 shows the 20 and 50
            // counts and hides the 100 count. INVISIBLE rather than GONE keeps the empty slot, so
            // the columns stay aligned across rows.
            int DAYS=DateUtil.differenceDates(item.teamadddate,new Date());
            holder.bd20.setVisibility(DAYS>=20?View.VISIBLE:View.INVISIBLE);
            holder.bd50.setVisibility(DAYS>=50?View.VISIBLE:View.INVISIBLE);
            holder.bd100.setVisibility(DAYS>=100?View.VISIBLE:View.INVISIBLE);

            // progress bar: days since the team was added, capped at 100
            int screenW= FuncUtil.getScreentWidth(getContext())- DensityUtil.dip2px(getContext(),156);
            FrameLayout.LayoutParams layoutParams = ( FrameLayout.LayoutParams)holder.days.getLayoutParams();
            // The track is the screen width minus 156dp. With a 500px track, DAYS = 37 gives 0.37
            // × 500 = 185px, and DAYS = 150 is capped at 100, giving the full 500px.
            layoutParams.width=(int)((DAYS>100?100:DAYS)/100f*screenW);
            holder.days.setLayoutParams(layoutParams);

            FrameLayout.LayoutParams layoutParams2 = ( FrameLayout.LayoutParams)holder.max.getLayoutParams();
            // Sets the background bar to the full track width, so the days bar reads as a fraction
            // of it.
            layoutParams2.width=screenW;
            holder.max.setLayoutParams(layoutParams2);

            return convertView;
        }

        class Holder
        {
            TextView name ;
            TextView mcount ;
            TextView bd20 ;
            TextView bd50 ;
            TextView bd100 ;
            TextView count20 ;
            TextView count50;
            TextView count100 ;
            View days;
            View max;
            /**
             * Only name, member count, the three milestone counts and the two bars are looked up.
             * The holder is stored as the view tag for reuse.
             */
            public Holder(View view)
            {
                name = (TextView)findView(view,R.id.name);
                mcount = (TextView)findView(view,R.id.mcount);
                bd20 = (TextView)findView(view,R.id.bd20);
                bd50 =  (TextView)findView(view,R.id.bd50);
                bd100 =  (TextView)findView(view,R.id.bd100);
                days = findView(view,R.id.days);
                max = findView(view,R.id.max);
                view.setTag(this);
            }
        }
    }
}
