/*
 * Ranks a team's members by total books read in the last 100 days and draws a bar for each, scaled
 * to the top reader. The team id and name come from the intent and fall back to the logged-in
 * user's team. The list is fetched and sorted when the screen is created. Tapping a member opens a
 * grid menu that always offers that member's reading and, in some cases, their homework.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52ReadBook100Data;
import com.elranex.minioa.entity.B52.B52ReadBook100Item;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.rwx.MyLearnTaskActivity;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.Collections;
import java.util.List;

public class B52ReadTJ100Activity extends BaseActivity2 {


    private ListView mListView;
    private TextView mEmptyView;
    private View mLoadingView;

    private ImageLoader imageLoader;
    private DisplayImageOptions optionsAvastar;

    private List<B52ReadBook100Item>mData;
    private MyAdapter mMyAdapter;

    private int mTid;
    private String mTeamName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b52_read_100);
        iniView();
        loadData();
    }

    private void iniView() {
        // When no "tid" extra is given, the logged-in user's team is used. mTid drives both the
        // request and the homework menu check in showPop.
        mTid = getIntent().getIntExtra("tid",getUsersInfoUtil().getTeam().tid);
        mTeamName = getIntent().getStringExtra("teamname");
        // An empty or missing name falls back to the user's own team name, even when a different
        // tid was passed.
        if (StringUtils.IsNullOrEmpty(mTeamName))
            mTeamName = getUsersInfoUtil().getTeam().teamname;

        setTitleText(mTeamName + "-读书量");
        imageLoader = UIHelper.getImageLoader(getContext());
        optionsAvastar = UIHelper.getUserLogoOption();

        mListView = (ListView) findView(R.id.mListView);
        mEmptyView = (TextView) findView(R.id.mEmptyView);
        mLoadingView = findView(R.id.pb_loading);
        mListView.setAdapter(mMyAdapter = new MyAdapter());

        mListView.setOnItemClickListener((parent, view, position, id) -> showPop(position));
    }

    private void loadData() {
        new OAHttpTaskPool() {
            B52ReadBook100Data data;
            // Stays null when the response has no entries. A successful but empty load therefore
            // sets mData to null, and the list shows zero rows.
            List<B52ReadBook100Item> list;
            @Override
            public OAHttpTaskParam run() {
                RequestParams param = new RequestParams();
                param.add("tid", mTid);
                data = MiniOAAPI.startRequest("b52/readcount100days", param, B52ReadBook100Data.class);
                // Sorting happens in run(), before onPostExecute hands the list to the adapter.
                // The comparator b2 − b1 orders by booksallcount from highest to lowest, so counts
                // 3, 9, 5 become 9, 5, 3.
                if(ListUtils.getSize(data.list)>0)
                {
                    list=data.list;
                    // most books first
                    Collections.sort(list,(b1,b2)->b2.booksallcount-b1.booksallcount);
                }
                return OAHttpTaskParam.get(data);
            }

            @Override
            protected void onPreExecute() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object param) {
                mLoadingView.setVisibility(View.GONE);
                OAHttpTaskParam oaHttpTaskParam = (OAHttpTaskParam) param;
                if (oaHttpTaskParam.isSuc()) {
                    // On success, this replaces the whole data set with the sorted list. On
                    // failure, the previous data is kept and the error is shown as a toast.
                    mData = this.list;
                } else
                    UIHelper.ToastMessage(getContext(), oaHttpTaskParam.error);
                mMyAdapter.notifyDataSetChanged();
            }
        }.execPool();
    }

    private void showPop(int position)
    {
        final B52ReadBook100Item memberInfo=mMyAdapter.getItem(position);
        PopStyleDialog popStyleDialog=new PopStyleDialog(getContext());

        // The homework entry needs the screen to show the user's own team. Then either the team
        // must be Constants.B52_TEAM_ID or the member's role must be below 3. Viewing any other
        // team's tid hides it, whatever the role.
        boolean show=mTid==getUsersInfoUtil().getTeam().tid&&(mTid==Constants.B52_TEAM_ID||memberInfo.role<3);
        if(show) {
            popStyleDialog.addGridItem(R.drawable.menu_grid_img_selector_learnaction, "TA的作业", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MyLearnTaskActivity.class);
                    intent.putExtra("uid", memberInfo.userid);
                    intent.putExtra("name", memberInfo.truename);
                    startActivity(intent);
                }
            });
        }
        popStyleDialog.addGridItem(R.drawable.menu_grid_img_selector_readaction, "TA的读书", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FmiToDoListItem todo = new FmiToDoListItem();
                todo.checkcount=-1;
                todo.userid = memberInfo.userid;
                Intent fIntent = new Intent(getContext(), TodoCommentActivity.class);
                fIntent.putExtra("todo", todo);
                fIntent.putExtra("title", memberInfo.truename);
                startActivity(fIntent);
            }
        });
        popStyleDialog.show();
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mData==null?0:mData.size();
        }

        @Override
        public B52ReadBook100Item getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(),R.layout.item_b52read100, null);
                holder = new Holder(convertView);
            } else {
                holder = (Holder) convertView.getTag();
            }

            B52ReadBook100Item item = getItem(position);
            imageLoader.displayImage(item.avatar,holder.ava,optionsAvastar);
            holder.name.setText(item.truename);
            holder.sn.setText(item.booksallcount+"");

            // bar width relative to the first (largest) entry
            int maxbcount=getItem(0).booksallcount;
            // Scaling depends on the sort placing the largest count at index 0. With a 170dp
            // maximum, a top count of 40 and a row count of 10, the width is 170dp × 10 / 40, a
            // quarter of the maximum. If the top count is 0, the float division gives NaN, and the
            // int cast turns that into a width of 0.
            int maxWidth=DensityUtil.dip2px(getContext(),170);
            ViewGroup.LayoutParams params=holder.ratio.getLayoutParams();
            params.width=(int)((float)(maxWidth*item.booksallcount)/maxbcount);
            holder.ratio.setLayoutParams(params);
            // Only the first row adds the label suffix. This text shows bookscount, while sn shows
            // booksallcount, the value used for sorting and scaling.
            holder.rc.setText(position==0?String.valueOf(item.bookscount)+"(100天读书量)":String.valueOf(item.bookscount));
            return convertView;
        }

        class Holder {
            public CircleImageView ava ;
            public TextView name ;
            public View ratio;
            public TextView rc ;
            public TextView sn ;
            /**
             * Caches the five row views and stores the holder as the tag that getView reads back
             * on reuse.
             */
            public Holder(View convertView) {
                ava = (CircleImageView) findView(convertView,R.id.ava);
                name = (TextView) findView(convertView,R.id.name);
                ratio=FuncUtil.findView(convertView,R.id.ratio);
                rc= (TextView) findView(convertView,R.id.rc);
                sn = (TextView) findView(convertView,R.id.sn);
                convertView.setTag(this);
            }
        }
    }
}
