/*
 * Shows the current team's members as a list, each row with an avatar, name, the member's sn value
 * as text and a bar whose width grows with that value. onCreate builds the views and then starts
 * one background request keyed by the team id. On success the result replaces the list and sets
 * two row indexes that get a thick separator. Tapping a row opens a popup whose actions open
 * another screen for that member. The list stays null until the first successful load, and the
 * adapter reports zero rows while it is null.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52TaskOrder;
import com.elranex.minioa.entity.B52.B52TaskOrderItem;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.rwx.MyLearnTaskActivity;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.List;

public class B52TaskOrderActivity extends BaseActivity2 {


    private View mLoadingView;

    private DisplayImageOptions optionsAvastar;
    private ImageLoader imageLoader;
    private MyAdapter mMyAdapter;
    private List<B52TaskOrderItem> mData;
    private ListView mListView;
    private TextView mEmptyView;

    /**
     * Indexes of the two rows whose separator is drawn 12dp high in a darker grey instead of a
     * 0.5dp hairline. Both stay 0 until a load succeeds.
     */
    private int block1=0,block2=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b52_task_order);
        // Views and the adapter must exist before loadData, because its callbacks touch
        // mLoadingView and mMyAdapter.
        iniView();
        loadData();
    }

    private void iniView()
    {
        setTitleText(getUsersInfoUtil().getTeam().teamname+"-作业得分");

        imageLoader = UIHelper.getImageLoader(getContext());
        optionsAvastar=UIHelper.getUserLogoOption();

        mListView=(ListView)findView(R.id.mListView);
        mEmptyView=(TextView)findView(R.id.mEmptyView);
        mLoadingView = findView(R.id.pb_loading);

        mMyAdapter = new MyAdapter();
        mListView.setAdapter(mMyAdapter);

        // The position comes straight from the ListView, and this list adds no header views, so it
        // indexes mData directly.
        mListView.setOnItemClickListener((parent, view, position, id) -> showPop(position));
    }

    private void loadData()
    {
        OAHttpTaskPool pool=new OAHttpTaskPool()
        {

            // Written by run on the worker thread and read in onPostExecute. It is only read when
            // the request reports success.
            B52TaskOrder data;
            @Override
            public OAHttpTaskParam run() {

                RequestParams params = new RequestParams();
                params.add("tid",getUsersInfoUtil().getTeam().tid);

                data = MiniOAAPI.startRequest("b52/workorder", params, B52TaskOrder.class);

                return OAHttpTaskParam.get(data);
            }

            @Override
            protected void onPreExecute() {

                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {

                mLoadingView.setVisibility(View.GONE);

                OAHttpTaskParam param=(OAHttpTaskParam)result;

                // On failure mData keeps its previous value, so the list keeps showing the last
                // loaded rows or stays empty.
                if(param.isSuc()){
                    mData=data.list;

                    // The first break falls about 30% of the way down. With 10 rows, round(3.0)-1
                    // = 2 and 10-2-2 = 6, so rows 2 and 6 are marked. With an empty list both come
                    // out as -1, and no row matches. With 1 row the result is 0, but that row is
                    // last, so its line is hidden.
                    block1 = Math.round(mData.size()*0.3f)-1;
                    block2 = mData.size()-block1-2;
                }
                else
                    UIHelper.ToastMessage(getContext(), param.error);

                // Called on failure too, so the list redraws from whatever mData holds.
                mMyAdapter.notifyDataSetChanged();
            }
        };
        pool.execPool();
    }

    /**
     * Looks up a row's child views once and stores itself as the row's tag, so recycled rows skip
     * findView.
     */
    class Holder{
        public View ratio;
        public CircleImageView ava;
        public TextView name;
        public TextView sn;
        public View line;

        public Holder(View v){
            ava = findView(v, R.id.ava);
            name = findView(v, R.id.name);
            sn = findView(v, R.id.sn);
            ratio = FuncUtil.findView(v,R.id.ratio);
            line = FuncUtil.findView(v,R.id.line);
            v.setTag(this);
        }
    }

    class MyAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return mData == null ? 0 : mData.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public B52TaskOrderItem getItem(int i) {
            return mData.get(i);
        }

        @Override
        public View getView(int i, View v, ViewGroup viewGroup) {
            Holder holder;
            // ListView passes a null view only when it has no recycled row. Otherwise the tag set
            // by Holder is reused.
            if (v == null){
                v = View.inflate(getContext(), R.layout.item_b52taskorder, null);
                holder = new Holder(v);
            }
            else
            {
                holder = (Holder) v.getTag();
            }

            B52TaskOrderItem item = getItem(i);

            String uri = item.userphoto;
            imageLoader.displayImage(uri, holder.ava, optionsAvastar);

            holder.name.setText(item.truename);

            //显示比例条
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.ratio.getLayoutParams();
            // Scales a 180dp track by sn percent. For example, sn = 50 on a density of 2 gives
            // 360px × 0.5 = 180px. Values above 100 make the bar wider than the track.
            lp.width = (int) (DensityUtil.dip2px(getContext(),180)*item.sn/100.0f);
            holder.ratio.setLayoutParams(lp);

            holder.sn.setText(String.valueOf(item.sn));

            boolean isSpecial = false;
            if (i == block1 || i == block2)
                isSpecial = true;

            LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holder.line.getLayoutParams();
            lp1.height = DensityUtil.dip2px(getContext(),isSpecial?12:0.5f);
            holder.line.setLayoutParams(lp1);
            holder.line.setBackgroundColor(Color.parseColor(isSpecial?"#cccccc":"#E0E0E0"));

            // The last row never shows a separator, even when its index equals block1 or block2.
            holder.line.setVisibility(i==getCount()-1?View.GONE:View.VISIBLE);

            return v;
        }
    }

    private void showPop(final int position) {

        final B52TaskOrderItem memberInfo = mMyAdapter.getItem(position);
        final PopStyleDialog morePop = new PopStyleDialog(getContext());

        // When the user's team is not Constants.B52_TEAM_ID and the tapped member's role is 3 or
        // higher, only the reading action is offered.
        boolean justOrder = getUsersInfoUtil().getTeam().tid!=Constants.B52_TEAM_ID && memberInfo.role>=3;

        if(!justOrder) {
            morePop.addGridItem(R.drawable.menu_grid_img_selector_learnaction, "TA的作业", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MyLearnTaskActivity.class);
                    intent.putExtra("uid", memberInfo.uid);
                    intent.putExtra("name", memberInfo.truename);
                    startActivity(intent);
                }
            });
        }
        morePop.addGridItem(R.drawable.menu_grid_img_selector_readaction, "TA的读书", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FmiToDoListItem item = new FmiToDoListItem();
                item.checkcount = -1;
                item.userid = memberInfo.uid;
                Intent intent = new Intent(getContext(), TodoCommentActivity.class);
                intent.putExtra("todo", item);
                intent.putExtra("title", memberInfo.truename);
                startActivity(intent);
            }
        });
        morePop.show();
    }
}
