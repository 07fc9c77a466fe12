/*
 * Loads the team's homework-count order from the server and shows members in an expandable list.
 * Members are grouped by how many assignments each has done against half of the total. loadData
 * builds a map from group key to members, plus one HeaderInfo per key, on a worker thread.
 * onPostExecute then installs both into the activity fields that MyAdapter reads and expands the
 * groups marked to start open. Tapping a member opens a dialog linking to their profile, homework
 * and reading screens.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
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
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.MeActivity;
import com.elranex.minioa.ui.rwx.MyLearnTaskActivity;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class B52TaskCountOrderActivity extends BaseActivity2 {

    private ExpandableListView mListView;

    private MyAdapter mMyAdapter;
    private View mLoadingView;

    private DisplayImageOptions optionsAvastar;
    private ImageLoader imageLoader;
    private List<B52TaskOrderItem> mData;
    /**
     * Last response. run() assigns it on the worker thread, and onPostExecute, getChildView and
     * the count title read workcount and list from it.
     */
    B52TaskOrder mB52TaskOrder;

    /**
     * Maps a group key (KEY_OK, KEY_ERR or KEY_0) to the members in that group; installed by
     * onPostExecute and read by MyAdapter.getChild.
     */
    private HashMap<Integer,List<B52TaskOrderItem>> mGroupList;
    /**
     * One header per key present, sorted by key; group positions in the list view are indexes into
     * this list.
     */
    private List<HeaderInfo> mHeaderInfos;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b52_task_count_order);

        iniView();
        loadData();
    }

    private int block1=0;
    private int block2=0;

    private TextView mEmptyView;

    private  TextView mCountTitle;


    private void iniView()
    {
        setTitleText(getUsersInfoUtil().getTeam().teamname+"-作业统计");

        imageLoader = UIHelper.getImageLoader(getContext());
        optionsAvastar = UIHelper.getUserLogoOption();

        mListView = (ExpandableListView)findView(R.id.mListView);
        mEmptyView=(TextView)findView(R.id.mEmptyView);
        mLoadingView=findView(R.id.pb_loading);
        mCountTitle=(TextView)findView(R.id.counttitle);
        mListView.setAdapter(mMyAdapter= new MyAdapter());
        mListView.setGroupIndicator(null);
        mListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            showPop(groupPosition,childPosition);
            return false;
        });
        // Returning true consumes the default tap, so groups do not toggle from the list's own
        // group handling; only the KEY_0 header's click listener collapses or expands.
        mListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            return true;
        });
    }


    /**
     * Key values also fix group order: sorting by key puts KEY_OK (1) first, then KEY_ERR (2),
     * then KEY_0 (3).
     */
    private int KEY_OK=1;
    private int KEY_ERR=2;
    private int KEY_0=3;


    /**
     * Zero is checked first, so a member with cc 0 lands in KEY_0 even when TASK_THRESHOLD is 0.
     * With workcount 5 the threshold is 3, so cc of 3 or more is KEY_OK and cc of 1 or 2 is
     * KEY_ERR.
     */
    private int getItemKey(B52TaskOrderItem item)
    {
        if(item.cc==0)
            return KEY_0;

        if(item.cc>=TASK_THRESHOLD)
            return KEY_OK;

        return KEY_ERR;
    }


  /**
   * Only the KEY_OK header is hidden, so its members show without a visible title row.
   */
  private int getHeaderVisible(int key)
    {
        if(key==KEY_0)
            return View.VISIBLE;

        if(key==KEY_ERR)
            return View.VISIBLE;

       return View.GONE;
    }
    /**
     * KEY_0 starts collapsed while KEY_ERR and KEY_OK start expanded; onPostExecute applies this
     * after the data is installed.
     */
    private boolean getHeaderIniExpand(int key)
    {
        if(key==KEY_0)
            return false;

        if(key==KEY_ERR)
            return true;

        if(key==KEY_OK)
            return true;

        return false;
    }


    /**
     * Only the KEY_0 group gets a tap-to-toggle header and arrow, which is the only way to open
     * it, since it starts collapsed.
     */
    private boolean getHeaderClickable(int key)
    {

        return key==KEY_0;
    }

    /**
     * Always empty; the KEY_0 title is filled in later from its member count.
     */
    private String getHeaderTitle(int key)
    {

        return "";
    }

    /**
     * Half of workcount rounded up, set in run() before items are classified; it is 0 until the
     * first successful response.
     */
    private int TASK_THRESHOLD=0;


    private void loadData() {

        new  OAHttpTaskPool()
        {
            // Task-local copies that hide the activity fields until onPostExecute hands them over.
            private HashMap<Integer,List<B52TaskOrderItem>> mGroupList;
            private List<HeaderInfo> mHeaderInfos;

            @Override
            public OAHttpTaskParam run() {

                // run() builds the group map and headers on a worker thread into this task's
                // fields; onPostExecute hands them to the adapter before notifying it.
                block1=-1;
                mGroupList= new HashMap<Integer, List<B52TaskOrderItem>>();

                mHeaderInfos= new ArrayList<HeaderInfo>();

                 RequestParams params = new RequestParams();
                params.add("tid",getUsersInfoUtil().getTeam().tid);


                // Stored in the activity field so onPostExecute and the adapter can read list and
                // workcount after the worker finishes.
                mB52TaskOrder = MiniOAAPI.startRequest("b52/workorder2",params,B52TaskOrder.class);
                OAHttpTaskParam privateParam = OAHttpTaskParam.get(mB52TaskOrder);

                // Groups are built only when the request succeeded and returned a list. Otherwise
                // the fresh empty map and header list are still handed over, which empties the
                // view.
                if(privateParam.isSuc() && mB52TaskOrder.list !=null )
                {



                    // Rounds half the assignment count up; for example, workcount 7 gives 3.5,
                    // which becomes 4.
                    TASK_THRESHOLD= (int)Math.ceil(mB52TaskOrder.workcount*0.5f);

                    /***分类组**/

                    for (B52TaskOrderItem val:mB52TaskOrder.list ) {

                        int key= getItemKey(val);

                        // A header is created only the first time a key is seen, so mHeaderInfos
                        // has one entry per non-empty group.
                        if(mGroupList.containsKey(key))
                        {
                            mGroupList.get(key).add(val);
                        }
                        else//new
                        {
                            List<B52TaskOrderItem> dataes=new ArrayList<B52TaskOrderItem>();
                            dataes.add(val);
                            mGroupList.put(key,dataes);

                            HeaderInfo headerInfo= new HeaderInfo();
                            headerInfo.key=key;
                            headerInfo.title=getHeaderTitle(key);
                            headerInfo.visible=getHeaderVisible(key);
                            headerInfo.clickable=getHeaderClickable(key);
                            headerInfo.expand=getHeaderIniExpand(key);
                            mHeaderInfos.add(headerInfo);
                        }
                    }

                    //赋值,统计;
                    for(HeaderInfo headerInfo: mHeaderInfos) {

                    int key= headerInfo.key;
                    // Counts are filled in after all items are grouped. getChildrenCount returns
                    // this value, so it must equal the group's list size.
                    headerInfo.count=mGroupList.get(key).size();

                    if(key==KEY_0)
                    {
                        // The KEY_0 header shows its member count; for example, five members give
                        // "5人".
                        headerInfo.title=headerInfo.count+"人";
                    }


                    }

                    // Sorting by key fixes the group order regardless of which group appeared
                    // first in the response.
                    Collections.sort(mHeaderInfos, new Comparator<HeaderInfo>() {
                        @Override
                        public int compare(HeaderInfo lhs, HeaderInfo rhs) {
                            return lhs.key-rhs.key;
                        }
                    });

                }

                return privateParam;
            }

            @Override
            protected void onPreExecute() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {

                mLoadingView.setVisibility(View.GONE);
                OAHttpTaskParam taskParam = (OAHttpTaskParam)result;
                if(taskParam.isSuc()) {
                    mData= mB52TaskOrder.list;

                }else {
                        UIHelper.ToastMessage(getContext(), taskParam.error);
                }

                // Hands the task's collections to the activity fields on the UI thread, before
                // notifying the adapter, so the adapter only sees fully built collections.
                B52TaskCountOrderActivity.this.mGroupList = mGroupList;
                B52TaskCountOrderActivity.this.mHeaderInfos = mHeaderInfos;
                mMyAdapter.notifyDataSetChanged();

                // Expanding has to follow notifyDataSetChanged so that group indexes match the new
                // headers; the expansion is not animated.
                for (int i = 0; i < mHeaderInfos.size(); i++) {
                    if (mHeaderInfos.get(i).expand) {
                        mListView.expandGroup(i, false);
                    }
                }


                if(taskParam.isSuc()) {
                    // The total number of people comes from MyAdapter.getCount, which sums header
                    // counts; for example, groups of 4, 3 and 2 give "共9人".
                    String title= "共"+mMyAdapter.getCount()+"人，"+mB52TaskOrder.workcount+"道作业"
                                    ;

                    mCountTitle.setText(title);
                    mCountTitle.setVisibility(View.VISIBLE);
                }

            }

        }.execPool();


    }



    class MyAdapter extends BaseExpandableListAdapter
    {
        /**
         * Not part of the expandable adapter contract; it sums every group's count to get the
         * number of members shown.
         */
        public int getCount() {

            if(getGroupCount()==0)
                return 0;

            int count=0;

            for (HeaderInfo result: mHeaderInfos) {
               count=count+result.count;
            }

            return count;
        }

        @Override
        public int getGroupCount() {
            return  mHeaderInfos==null? 0: mHeaderInfos.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Uses the count stored in the header rather than the size of the member list.
            return getGroup(groupPosition).count;
        }

        @Override
        public HeaderInfo getGroup(int groupPosition) {
            return  mHeaderInfos.get(groupPosition);
        }

        @Override
        public B52TaskOrderItem getChild(int groupPosition, int childPosition) {

            HeaderInfo result=getGroup(groupPosition);

            // Resolves the child through the header's key, because group positions follow the
            // sorted headers, not the map keys.
            return mGroupList.get(result.key).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            
            GroupHolder holder ;
            if(convertView==null)
            {
                convertView= View.inflate(getContext(), R.layout.item_readbook_group,null);
                holder=new GroupHolder(convertView);
            }
            else
            {
                holder=(GroupHolder)convertView.getTag();
            }

            final HeaderInfo result =getGroup(groupPosition);

            holder.header.setText(" "+result.title);
            holder.header.setVisibility(result.visible);

            // The listener and arrow are set or cleared on every bind, because a recycled header
            // view may come from a group of the other kind.
            if(result.clickable) {

                holder.header.setOnClickListener(view1 -> {

                            // isExpanded is the state at bind time; the list redraws the header
                            // after the toggle, binding a new listener with the new state.
                            if (isExpanded) {
                                mListView.collapseGroup(groupPosition);
                            } else {
                                mListView.expandGroup(groupPosition);
                                // Scrolls the list so the newly opened group sits at the top.
                                mListView.setSelectedGroup(groupPosition);
                            }

                        }
                );

                // The arrow icon reflects the group's expanded state at bind time.
                Drawable drawable = getResources().getDrawable(isExpanded ? R.drawable.hmq1_2 : R.drawable.hmq1_1);
                holder.header.setCompoundDrawablesRelativeWithIntrinsicBounds( drawable,  null,  null,  null);
            }
            else {
                holder.header.setOnClickListener(null);
                holder.header.setCompoundDrawablesRelativeWithIntrinsicBounds(  null,  null,  null,  null);
            }
            return convertView;
        }

        class GroupHolder {


            TextView header;

            public GroupHolder(View convertView)
            {
                header = (TextView)findView(convertView,R.id.waringtip);
                header.setBackgroundColor(Color.parseColor("#eeeeee"));
                convertView.setTag(this);
            }
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            Holder holder;
            if(convertView==null)
            {
                convertView= View.inflate(getContext(), R.layout.item_b52taskorder,null);
                holder=new Holder(convertView);
            }
            else
            {
                holder=(Holder)convertView.getTag();
            }
            B52TaskOrderItem item=getChild(groupPosition,childPosition);
            String avatar= item.userphoto;
            imageLoader.displayImage(
                    avatar,
                    holder.ava,
                    optionsAvastar);
            holder.name.setText(item.truename);

            // The bar takes a share of 180dp in proportion to cc over workcount. workcount is a
            // float, so the division keeps fractions; for example, cc 3 of 6 gives 90dp in pixels.
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams)holder.ratio.getLayoutParams();
           float workcount = mB52TaskOrder.workcount;
            layoutParams.width=(int)(DensityUtil.dip2px(getContext(),180.0f) * item.cc / workcount);
            holder.ratio.setLayoutParams(layoutParams);
            holder.sn.setText(String.valueOf( item.cc ));

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }


        class Holder {
            public CircleImageView ava;
            public TextView name;
            public TextView sn;
            public View ratio;
            public View line;

            public Holder(View convertView)
            {
                ava = (CircleImageView)findView(convertView,R.id.ava);
                name = (TextView)findView(convertView,R.id.name);
                sn = (TextView)findView(convertView,R.id.sn);
                ratio=FuncUtil.findView(convertView,R.id.ratio);
                line=FuncUtil.findView(convertView,R.id.line);
                // The divider line is hidden on every row.
                line.setVisibility(View.GONE);
                convertView.setTag(this);
            }
        }
    }




    /**
     * Holds the display settings and member count for one group; key links it to its member list
     * in mGroupList.
     */
    class HeaderInfo extends NetDataBaseEntity {

        int visible;
        String title;
        boolean clickable;
        boolean expand=false;
        int key;
        int count=0;
        int index;


    }

    /**
     * Profile and reading entries are always added, and the homework entry depends on isSuper
     * below.
     */
    private void showPop(int groupPosition,int childPosition) {
        B52TaskOrderItem item = mMyAdapter.getChild(groupPosition,childPosition);
        PopStyleDialog popStyleDialog = new PopStyleDialog(getContext());

        popStyleDialog.addGridItem(R.drawable.menu_grid_img_selector_memberinfo, "名片", v -> {
            Intent intent = new Intent(getContext(), MeActivity.class);
            intent.putExtra("mid", item.mid);
            // Started for a result with the personal-information request code.
            startActivityForResult(intent, Constants.REQUESTCODE_FOR_PERSONAL_INFORMATION_ACTIVY);
        });
        boolean isSuper=false;
        // shown for team 9400, or when the member's role is below 3
        if(getUsersInfoUtil().getTeam().tid==Constants.B52_TEAM_ID ||item.role <3)
            isSuper=true;

        if(isSuper)
        popStyleDialog.addGridItem(R.drawable.menu_grid_img_selector_learnaction,"TA的作业", v-> {
            Intent mIntent = new Intent(getContext(), MyLearnTaskActivity.class);
            mIntent.putExtra("uid",item.uid);
            mIntent.putExtra("name",item.truename);
            startActivity(mIntent);
        });
        popStyleDialog.addGridItem(R.drawable.menu_grid_img_selector_readaction,"TA的读书", v-> {
            FmiToDoListItem todo = new FmiToDoListItem();
            todo.checkcount =-1;
            todo.userid = item.uid;
            Intent intent = new Intent(getContext(), TodoCommentActivity.class);
            intent.putExtra("todo", todo);
            intent.putExtra("title", item.truename);
            startActivity(intent);

        });
        popStyleDialog.show();
    }
}
