/*
 * Shows a team's members grouped by how many to-dos they have, in an expandable list. `loadData`
 * fetches every member record in one background request and buckets each record by a group key.
 * Members with role above 2 get key 3 and a title; the others get key 1 (10 or more to-dos) or key
 * 2. Groups are counted and sorted by key, then handed to the activity fields read by `ExAdapter`
 * on the UI thread. Tapping a member builds a `Member` and opens `MemberMenuPop`.
 */
package com.elranex.minioa.ui.b52;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.TodoCheckCountOrder;
import com.elranex.minioa.entity.TodoCheckCountOrderList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.rwx.CheckTodoShare2Activity;
import com.elranex.minioa.ui.todo.TodoCheckCountOrderActivity;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.MemberMenuPop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class TodoCountOrderActivity extends CheckTodoShare2Activity {
    private ExpandableListView mEListView;
    /**
     * Groups in key order; `mChilds` maps each group key, not a list position, to its members.
     * Both are assigned only after a successful load.
     */
    private List<GroupItem> mGroups;
    private HashMap<Integer, List<TodoCheckCountOrder>> mChilds;
    private ExAdapter mExAdapter;

    @Override
    protected void assignViews() {
        setTitleText("庄稼数量统计");
        mImageLoader = UIHelper.getImageLoader(this);
        mOptions = UIHelper.getUserLogoOption();
        placeImage = (ProgressBar) findView(R.id.placeImage);
        planTextView = (TextView) findView(R.id.planTextView);
        mEListView = (ExpandableListView) findView(R.id.elistview);
        // The default indicator is removed; `getGroupView` draws its own expanded or collapsed
        // arrow.
        mEListView.setGroupIndicator(null);
        mEListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            TodoCheckCountOrder item = mExAdapter.getChild(groupPosition, childPosition);
            Member member = new Member();
            member.avatar = item.avatar;
            member.truename = item.truename;
            member.uid = item.userid;
            // The team id comes from the current user's team; the other fields are copied from the
            // tapped record.
            member.tid = getUsersInfoUtil().getTeam().tid;
            member.mid = item.mid;
            member.role = item.role;
            MemberMenuPop.showPop(this, member, true, false);
            // Returning false leaves the click unconsumed after the pop-up is shown.
            return false;
        });
        mExAdapter = new ExAdapter();
        mEListView.setAdapter(mExAdapter);
    }

    @Override
    protected void loadData() {
        new OAHttpTask() {
            // the groups are built here and handed to the shown list in onPostExecute
            List<GroupItem> mGroups;
            // These task-local fields shadow the activity's, so the background thread never
            // touches data the adapter is reading.
            HashMap<Integer, List<TodoCheckCountOrder>> mChilds;
            @Override
            public OAHttpTaskParam run() {
                RequestParams params = new RequestParams();
                params.add("tid", getUsersInfoUtil().getTeam().tid);
                params.add("pageindex", 1);
                // Page 1 with size 10000 requests the whole team in one call.
                params.add("pagesize", 10000);
                TodoCheckCountOrderList data = MiniOAAPI.startRequest(getAPI(), params, TodoCheckCountOrderList.class);
                // A null reply, a failed reply or a missing list each end the task with an error
                // param.
                if (data == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                if (!data.isSuc()) {
                    return OAHttpTaskParam.CreateErrorParam(data.error);
                }
                if (data.list == null) {
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }
                // The server's total count is used later for the title suffix.
                mTotal = data.count;

                mGroups = new ArrayList<GroupItem>();
                mChilds = new HashMap<Integer, List<TodoCheckCountOrder>>();
                for (TodoCheckCountOrder item : data.list) {
                    GroupItem key = getKey(item);
                    // `contains` relies on `GroupItem.equals`, which compares only `key`. With
                    // counts 12, 3 and 15 (role at most 2), group 1 gets two members and group 2
                    // gets one.
                    if (mGroups.contains(key)) {
                        mChilds.get(key.key).add(item);
                    } else {
                        mGroups.add(key);
                        List<TodoCheckCountOrder> child = new ArrayList<TodoCheckCountOrder>();
                        child.add(item);
                        mChilds.put(key.key, child);
                    }
                }

                for (GroupItem item : mGroups) {
                    // Child counts are cached on each group here; `getChildrenCount` returns this
                    // value instead of reading the map.
                    item.childCount = ListUtils.getSize(mChilds.get(item.key));
                }
                Collections.sort(mGroups, (GroupItem item0, GroupItem item1) -> {
                    // Ascending key order lists the 10-or-more group, then the under-10 group,
                    // then role-above-2 members.
                    return item0.key - item1.key;
                });
                return new OAHttpTaskParam();
            }

            private GroupItem getKey(TodoCheckCountOrder item) {
                int key = 0;
                String title ="";
                // Role above 2 takes precedence over the to-do count; only this group carries a
                // title.
                if (item.role > 2) {
                    key = 3;
                    title = "助教";
                } else {
                    // The threshold is inclusive: exactly 10 to-dos falls in group 1.
                    key = item.todocount>=10 ? 1 : 2;
                }
                GroupItem data = new GroupItem();
                data.key = key;
                data.title =title;
                return data;
            }

            @Override
            protected void onPreExecute() {
                placeImage.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {
                placeImage.setVisibility(View.GONE);
                OAHttpTaskParam param = (OAHttpTaskParam) result;
                // On error only a toast is shown, and any previously displayed groups stay.
                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    UIHelper.ToastMessage(getContext(), param.error);
                    return;
                }
                // Appends the member total, in parentheses, to the current title text.
                String title = getTitleBar().getTitleView().getText().toString() + "(" + mTotal + "人)";
                setTitleText(title);

                TodoCountOrderActivity.this.mGroups = mGroups;
                TodoCountOrderActivity.this.mChilds = mChilds;
                mExAdapter.notifyDataSetChanged();
                // The empty-state view is shown only when no group was built.
                planTextView.setVisibility(mExAdapter.getGroupCount() == 0 ? View.VISIBLE : View.GONE);
                // Every group starts collapsed after a refresh.
                for (int i = 0; i < mGroups.size(); i++) {
                    mEListView.collapseGroup(i);
                }
            }

        }.exec();
    }

    @Override
    protected String getAPI() {
        return "fmitodo/gettodocount";
    }

    @Override
    protected int getMainViewRes() {
        return R.layout.activity_todo_count_order;
    }

    class ExAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return ListUtils.getSize(mGroups);
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            GroupItem item = mGroups.get(groupPosition);
            return item.childCount;
        }

        @Override
        public GroupItem getGroup(int groupPosition) {
            return mGroups.get(groupPosition);
        }

        @Override
        public TodoCheckCountOrder getChild(int groupPosition, int childPosition) {
            GroupItem group = getGroup(groupPosition);
            // Children are found through the group's key, matching how `mChilds` was filled.
            List<TodoCheckCountOrder> list = mChilds.get(group.key);
            return list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is why `hasStableIds` returns false.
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
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder = null;
            if (null == convertView) {
                convertView = View.inflate(getContext(), R.layout.item_readbook_group, null);
                holder = new GroupHolder(convertView);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            GroupItem item = getGroup(groupPosition);
            // Untitled groups show only the count followed by "人"; the titled group shows
            // "title(count)". For example, 12 members in group 1 read "12人".
            String text = StringUtils.IsNullOrEmpty(item.title)? item.childCount+"人" : item.title + "(" + item.childCount + ")";
            holder.header.setText(" " + text);
            Drawable img = getResources().getDrawable(isExpanded ? R.drawable.hmq1_1 : R.drawable.hmq1);
            holder.header.setCompoundDrawablesRelativeWithIntrinsicBounds(img, null, null, null);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            TodoCheckCountOrderActivity.Holder holder = null;
            if (null == convertView) {
                convertView = View.inflate(getContext(), R.layout.item_todo_count_order, null);
                holder = new Holder(convertView);
            } else {
                holder = (TodoCheckCountOrderActivity.Holder) convertView.getTag();
            }
            TodoCheckCountOrder data = getChild(groupPosition, childPosition);
            // The row's line view is hidden in this list.
            holder.line.setVisibility(View.GONE);
            mImageLoader.displayImage(data.avatar, holder.avatarImageView, mOptions);
            holder.name.setText(data.truename);
            holder.todocount.setText(String.valueOf(data.todocount));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    class GroupHolder {
        TextView header;

        public GroupHolder(View convertView) {
            header = (TextView) findView(convertView, R.id.waringtip);
            // The tag lets `getGroupView` reuse the holder when the view is recycled.
            convertView.setTag(this);
        }
    }

    /**
     * Group bucket: `key` picks the group, `title` is set only for key 3, and `childCount` is
     * filled after bucketing.
     */
    class GroupItem extends NetDataBaseEntity {
        int key = 0;
        String title ="";
        int childCount = 0;

        @Override
        public boolean equals(Object object) {
            if (object == null) {
                return false;
            }
            // Equality depends on `key` alone, which is what makes `mGroups.contains` find an
            // existing bucket.
            return ((GroupItem) object).key == key;
        }


    }

}
