/*
 * Shows a popup where the user picks one topic from a grid, or clears the choice, with a grid of
 * action buttons below it. The chosen topic id is kept in checkTopicId; tapping the topic that is
 * already chosen resets it to 0 with a fixed name, and the listener gets the new id and name. When
 * a listener is set, show first fills the grid from the topic list cached for the current user,
 * then displays the popup, then fetches the list again from the server. The server result replaces
 * the list and the cache.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Topic;
import com.elranex.minioa.entity.TopicList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.List;

public class JishiStatusPop extends PopStyleDialog {

    /**
     * Sets the column count of the button GridLayout and the divisor for button width in addMenu.
     */
    private int COLUMN_COUNT=2;

    /**
     * When false, loadData and loadLocalData return without loading anything, so the topic grid
     * stays as it was.
     */
    protected boolean setTopicEnable=true;
    /**
     * 0 means no topic is chosen.
     */
    private int checkTopicId=0;//默认无状态
    private int sid=0;

    private LinearLayout mListViewContainer;
    private GridView mListView;
    private GridLayout myGridLayout;

    protected List<Topic> mList = new ArrayList<Topic>();
    private OnTopicIdChangedListener mOnTopicIdChangedListener;
    private int MAX = 7;//最大有效个数。。超过就显示转动

    public interface OnTopicIdChangedListener{
        void OnChange(int topicId,String topicName);
    }

    public JishiStatusPop(Context context) {
        super(context);

        mCancleBtn.setTextColor(Color.parseColor("#666666"));
        mContainer.setBackgroundResource(R.drawable.jishipop_container_bg);


        mListAdapter = new ListAdapter();
        mListViewContainer = new LinearLayout(mContext);
        mListViewContainer.setOrientation(LinearLayout.VERTICAL);
        mListView = new GridView(mContext);
        // The 3 columns match the /3f row calculation in addListView.
        mListView.setNumColumns(3);
        mListViewContainer.setBackgroundResource(R.drawable.dialog_item_bg_white_top);
        mListView.setBackgroundResource(R.drawable.dialog_item_bg_white_top);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {


                // Tapping the chosen topic clears it. With checkTopicId 5, tapping topic 5 sends
                // (0, "日记"); tapping topic 7 sends (7, its name) and selects it.
                Topic task=mListAdapter.getItem(position);
                //点击等于原id
                int topicId=task.id;
                String name = task.name;
                if(checkTopicId ==task.id){
                    topicId=0;
                    name="日记";
                }
                checkTopicId =topicId;

                // Redraws the cells before the fade so the highlight follows the new id.
                mListAdapter.notifyDataSetChanged();
                hide();
                if(mOnTopicIdChangedListener!=null){
                    mOnTopicIdChangedListener.OnChange(topicId,name);
                }

            }
        });

        mListView.setAdapter(mListAdapter);


        myGridLayout = new GridLayout(mContext);
        myGridLayout.setColumnCount(COLUMN_COUNT);
        myGridLayout.setBackgroundResource(R.drawable.jishipop_menu_bg);



        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mContainer.addView(mListViewContainer, linearParams);

        LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Keeps 5dp above and below the button grid.
        linearParams2.setMargins(0, DensityUtil.dip2px(mContext, 5), 0, DensityUtil.dip2px(mContext, 5));
        mContainer.addView(myGridLayout, linearParams2);
    }
    public void setSetTopicEnable(boolean setTopicEnable) {
        this.setTopicEnable = setTopicEnable;
    }

    public void setMaxMenuColNum(int colnum){
        COLUMN_COUNT=colnum;
        if(myGridLayout!=null) {
            myGridLayout.setColumnCount(colnum);
        }
    }

    @Override
    protected void preView() {

    }

    /**
     * Each button is (screen width - 20dp) / COLUMN_COUNT wide and 40dp tall. With 2 columns on a
     * 1080px screen where 20dp is 60px, that is 510px. The icon is always shown.
     */
    public void addMenu(String name,int imgres,final View.OnClickListener clickListener){
        int width= (FuncUtil.getScreentWidth(mContext)- DensityUtil.dip2px(mContext,20))/COLUMN_COUNT;

        View v=View.inflate(mContext,R.layout.item_jishipop_menu,null);
        TextView tv_name= (TextView) FuncUtil.findView(v,R.id.name);
        ImageView icon= (ImageView) FuncUtil.findView(v,R.id.icon);
        tv_name.setText(name);
        icon.setImageResource(imgres);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if(clickListener!=null){
                    clickListener.onClick(v);
                }

            }
        });

        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, DensityUtil.dip2px(mContext,40));
        LinearLayout linearLayout=new LinearLayout(mContext);
        linearLayout.addView(v,params);


        GridLayout.LayoutParams glparameter = new GridLayout.LayoutParams();
        GridLayout.Spec rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);
        GridLayout.Spec columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1);

        glparameter.columnSpec = columnSpec;
        glparameter.rowSpec = rowSpec;
        glparameter.setGravity(Gravity.FILL);
        myGridLayout.addView(linearLayout, glparameter);
    }


    public void setOnTopicIdChangedListener(OnTopicIdChangedListener listener) {
        mOnTopicIdChangedListener = listener;
    }


    /**
     * Does not refresh the adapter; the new id shows the next time cells are bound, for example
     * after the next data load.
     */
    public void setCheckTopicId(int topicId) {
        checkTopicId = topicId;

    }

    class ListAdapter extends BaseAdapter {
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Topic getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(mContext, R.layout.item_select_radio_jishitopic, null);

                holder.name = (TextView) convertView.findViewById(R.id.content);
                holder.check = (ImageView) convertView.findViewById(R.id.img);

                // Keyed tags are used so the Holder in tag_1 and the Topic in tag_2 can sit side
                // by side on the same view.
                convertView.setTag(R.id.tag_1,holder);
            } else {
                holder = (Holder) convertView.getTag(R.id.tag_1);
            }
            Topic task = getItem(position);
            holder.name.setText(task.name);
            boolean setCheck=false;
            // When no topic is chosen, a topic whose id is 0 is highlighted, so such an entry acts
            // as the "none" choice.
            if(checkTopicId==0){
                setCheck=task.id==0;
            }else{
                setCheck=checkTopicId==task.id;
            }
            holder.name.setBackgroundResource(setCheck?R.drawable.boder_jishi_check:R.drawable.boder_jishi_uncheck);
            holder.name.setTextColor(Color.parseColor(setCheck?"#F74949":"#353535"));
            holder.check.setVisibility(setCheck ? View.VISIBLE : View.GONE);

            convertView.setTag(R.id.tag_2,task);
            return convertView;
        }
    }

    protected JishiStatusPop.ListAdapter mListAdapter;



    /**
     * Sizes the GridView as ceil(count/3) rows of 50dp, capped at MAX rows; 5 topics give 2 rows
     * and 100dp. With no topics the GridView is removed and not added again.
     */
    protected void addListView() {
        if (mListViewContainer.getChildCount() > 0) {
            mListViewContainer.removeAllViews();
        }
        int count = mListAdapter.getCount();
        if (count == 0) {
            return;
        }
        int c = (int) Math.ceil(count / 3f);
        int height = DensityUtil.dip2px(mContext, 50 * (c > MAX ? MAX : c));

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                height);
        linearParams.setMargins(0, DensityUtil.dip2px(mContext, 5), 0, DensityUtil.dip2px(mContext, 5));
        mListViewContainer.addView(mListView, linearParams);
    }

    protected void loadData() {
        if(!setTopicEnable){
            return;
        }

        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                String func = "person/gettopic";
                // The key joins the current user's uid with a fixed suffix, so each user has a
                // separate cached list; loadLocalData reads the same key.
                String cachekey=String.valueOf(UIHelper.getUsersInfoUtil().getUserInfo().uid)+"_jishitopiclist";
                RequestParams requestParams = new RequestParams();
                String result = MiniOAAPI.startRequestString(func, requestParams);
                // An empty response ends with an error result, and the cache is left untouched.
                if (StringUtils.IsNullOrEmpty(result)) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                TopicList list = JSON.parseObject(result, TopicList.class);
                // The parsed list reaches onProgressUpdate, which swaps it in and rebuilds the
                // grid; the raw JSON is written to the cache only after that.
                publishOAProgress(list);
                DbHelper.setValue(mContext, cachekey, result);
                return new OAHttpTaskParam();
            }
        }.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(OAHttpTaskParam param) {
                // On error the grid is only redrawn with the list it already has, which is either
                // cached or empty.
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onProgressUpdate(Object values) {
                TopicList list = (TopicList) values;
                // mList now refers to the parsed list object itself; if it is null, getCount
                // returns 0.
                mList = list.list;
                mListAdapter.notifyDataSetChanged();
                addListView();
            }

            @Override
            public void onSuccess(OAHttpTaskParam param) {

            }
        }).exec();
    }
    protected void loadLocalData(){
        if(!setTopicEnable){
            return;
        }
        //本地缓存
        String cachekey=String.valueOf(UIHelper.getUsersInfoUtil().getUserInfo().uid)+"_jishitopiclist";
        // The default "" counts as empty, so with no cache nothing is parsed and the list stays as
        // it was.
        String str=DbHelper.getValue(mContext,cachekey,"");
        if(!StringUtils.IsNullOrEmpty(str)) {
            TopicList list = JSON.parseObject(str, TopicList.class);
            mList = list.list;
            mListAdapter.notifyDataSetChanged();
            addListView();
        }
    }
    @Override
    public void show() {
        // Loading the cache before super.show lets the grid show stored topics at once; the
        // network refresh starts after the popup is up. Both steps are skipped when no listener is
        // set.
        if(mOnTopicIdChangedListener!=null){
            loadLocalData();
        }
        super.show();

        if(mOnTopicIdChangedListener!=null){
            loadData();
        }
    }



    private class Holder {
        public TextView name;

        public ImageView check;
    }
}
