package com.elranex.minioa.ui.todo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.todo.Todo;
import com.elranex.minioa.entity.todo.UserTodo;
import com.elranex.minioa.entity.todo.UserTodoList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.FuncUtil;

import java.util.ArrayList;
import java.util.List;

public class TodoShareListActivity extends BaseActivity2 {
    private ExpandableListView      mExpListView;
    private TextView                mTip;
    private View                    mLoadingView;
    private MyAdapter               mMyAdapter;
    public List<UserTodo>           mUserTodoList;
    /**
     * Records which way the title-bar button went last; it starts false, so the first press
     * expands every group.
     */
    private boolean isExpand=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_share_list);
        // iniView must run before loadData, because the task's callbacks use mLoadingView,
        // mMyAdapter and mTip, which iniView assigns.
        iniView();
        loadData();
    }

    private void iniView() {
        TextView right=getTitleBar().getRightText2View();
        right.setVisibility(View.VISIBLE);
        right.setText("展开");
        right.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Loops over the groups present at the moment of the press; with no data loaded
                // the loop does nothing, but the flag and the label still flip.
                for(int i=0;i<mMyAdapter.getGroupCount();i++){
                    if(isExpand){
                        mExpListView.collapseGroup(i);
                    }
                    else{
                        // Passing false expands without animation, so all groups open in one step.
                        mExpListView.expandGroup(i,false);
                    }
                }
                isExpand=!isExpand;
                getTitleBar().getRightText2View().setText(isExpand?"收拢":"展开");
            }
        });
        setTitleText("习惯分享统计");
        mExpListView=(ExpandableListView) findView(R.id.explistview);
        // Removes the built-in indicator; the arrow image in the group layout shows the expanded
        // state instead, set in getGroupView.
        mExpListView.setGroupIndicator(null);
        mTip=(TextView) findView(R.id.tip);
        mLoadingView=findView(R.id.pb_loading);
        mMyAdapter=new MyAdapter();
        mExpListView.setAdapter(mMyAdapter);
       mExpListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                UserTodo group=mMyAdapter.getGroup(groupPosition);
                Todo todo = mMyAdapter.getChild(groupPosition,childPosition);
                FmiToDoListItem item=new FmiToDoListItem();
                item.todoid=todo.id;
                item.content=todo.content;
                item.userid=group.userid;
                item.truename=group.truename;
                item.finishdays=new ArrayList<>();
                Intent intent = new Intent(TodoShareListActivity.this,TodoCommentActivity.class);
                intent.putExtra("todo",item);
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;	
            }
        });
    }

    private void loadData() {
        new OAHttpTask() {
            UserTodoList data;
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("tid", getUsersInfoUtil().getTeam().tid);
                // The parsed response is kept in the task field data so onPostExecute can read it
                // after run() returns.
                data=MiniOAAPI.startRequest("fmitodo/getteamtodolist", params, UserTodoList.class);
                return OAHttpTaskParam.get(data);
            }
            @Override
            protected void onPreExecute() {
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {
                mLoadingView.setVisibility(View.GONE);
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                // On failure mUserTodoList keeps its previous value (null on the first load) and
                // the title is unchanged; on success with five users the title ends in "(5)".
                if (param.isSuc()) {
                    mUserTodoList=data.list;
                    setTitleText("习惯分享统计("+mUserTodoList.size()+")");
                }
                mMyAdapter.notifyDataSetChanged();
                // The tip shows only when there are no groups, which covers both a failed first
                // load and an empty list.
                mTip.setVisibility(mMyAdapter.getGroupCount()==0?View.VISIBLE:View.GONE);
            }
        }.exec();
        
    }
    private class MyAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            // A null list counts as zero groups, so the list can bind before loading finishes.
            return mUserTodoList == null ? 0 : mUserTodoList.size();
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            return getGroup(groupPosition).todolist == null ? 0 : getGroup(groupPosition).todolist.size();
        }
        @Override
        public UserTodo getGroup(int groupPosition) {
            return mUserTodoList.get(groupPosition);
        }
        @Override
        public Todo getChild(int groupPosition, int childPosition) {
            return getGroup(groupPosition).todolist.get(childPosition);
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
            // Ids are just positions, so they are declared unstable.
            return false;
        }
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                // Views are inflated once; the Holder constructor stores itself as the tag, and
                // recycled rows get it back through getTag.
                convertView = View.inflate(TodoShareListActivity.this, R.layout.item_todosharelist_child, null);
                holder = new Holder(convertView);
            }
            else 
                holder = (Holder) convertView.getTag();
            Todo todo = getChild(groupPosition, childPosition);
            holder.name.setText(todo.content);
            return convertView;
        }
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            HolderGroup holder = null;
            if (convertView == null) {
                convertView = View.inflate(TodoShareListActivity.this, R.layout.item_todosharelist_group, null);
                holder = new HolderGroup(convertView);
            }
            else 
                holder = (HolderGroup) convertView.getTag();
            UserTodo uTodo = getGroup(groupPosition);
            holder.name.setText(uTodo.truename);
            holder.count.setText(String.valueOf(getChildrenCount(groupPosition)));
            holder.arrow.setImageResource(isExpanded?R.drawable.hmq1_1:R.drawable.hmq1);
            // A new listener is attached on every bind, so a recycled row always toggles the group
            // it currently shows.
            convertView.setOnClickListener(new ArrorOnClickListener(groupPosition));
            return convertView;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        class Holder {
            public TextView     name;
            public Holder(View convertView){
                name=FuncUtil.findView(convertView,R.id.name);
                convertView.setTag(this);
            }
        }
        
        class HolderGroup {
            public TextView     name;
            public TextView     count;
            public ImageButton  arrow;
            public HolderGroup(View convertView){
                name=FuncUtil.findView(convertView,R.id.name);
                count=FuncUtil.findView(convertView,R.id.count);
                arrow=FuncUtil.findView(convertView,R.id.icon);
                // The arrow only displays state; its image is swapped according to isExpanded.
                arrow.setEnabled(false);
                convertView.setTag(this);
            }
        }
    }
    
  protected class ArrorOnClickListener implements View.OnClickListener {
        int pos = 0;
        public ArrorOnClickListener(int p) {
            pos = p;
        }

        @Override
        public void onClick(View nowV) {
            // Single-row toggling animates the expansion, unlike the bulk action in the title bar.
            if (mExpListView.isGroupExpanded(pos)) 
                mExpListView.collapseGroup(pos);
            else 
                mExpListView.expandGroup(pos,true);
        }
    }
}
