/*
 * Lets the user pick a department visibility scope and hands the choice back to the calling
 * screen. refresh loads the logged-in user's departments and sorts them by depconfig, public when
 * it is "1" and closed otherwise. It puts a synthetic entry with id 0 in front of them and fills
 * the parallel groupList and childList that MyAdpter reads, then expands every group. Group taps
 * are swallowed so the groups stay open. Tapping a child records its id in currentId, returns its
 * name, id and depconfig as the result and finishes. initView must run before refresh, because
 * refresh uses adapter and mListView.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.LoginUser;
import com.elranex.minioa.util.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class DepartmentActivity extends BaseActivity {

	private ExpandableListView mListView;
	private TextView title;
	/**
	 * groupList and childList are parallel: groupList.get(i) is the header for the rows in
	 * childList.get(i), and both are cleared and refilled together in refresh.
	 */
	private List<String> groupList = new ArrayList<String>();
	private List<List<JSON>> childList = new ArrayList<List<JSON>>();
	private MyAdpter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_department);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		initView();
		refresh();
	}

	/**
	 * The row whose id equals this gets the checked icon; the default 0 matches the synthetic
	 * entry, so with no "depart" extra that entry shows as selected.
	 */
	private int currentId = 0;//当前选中的id
	private void initView(){
		mListView = (ExpandableListView) findViewById(R.id.viewlist);
		mListView.setOnChildClickListener(onItemClickListener);
		mListView.setOnGroupClickListener(onGroupClickListener);
		mListView.setGroupIndicator(null);
		
		title = (TextView) findViewById(R.id.view_head_title);
		title.setText("选择可见部门");
		adapter = new MyAdpter();
		mListView.setAdapter(adapter);
		currentId = getIntent().getIntExtra("depart", 0);
	}
	private ExpandableListView.OnChildClickListener onItemClickListener = new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Reads the list directly because MyAdpter.getChild returns null.
			JSON data = childList.get(groupPosition).get(childPosition);
			String name = data.getString("name");
			int depId = data.getInt("id");
			String depconfig = data.getString("depconfig");
			// The row is marked as checked before the result is set, although the screen finishes
			// right after.
			currentId = depId;
			adapter.notifyDataSetChanged();
			Intent intent = new Intent();
			intent.putExtra("name", name);
			intent.putExtra("id", depId);
			intent.putExtra("config", depconfig);
			setResult(RESULT_OK, intent);
			finish();
			return false;
		}
	};
	
	private ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			
			// Returning true consumes the tap, so a group cannot be collapsed and stays as refresh
			// expanded it.
			return true;
		}
	};
	private void refresh(){
		LoginUser loginUser = getUsersInfoUtil().getLoginUser();
		List<JSON> deparment  = DbHelper.getUserDeparment(this, loginUser.UserID, loginUser.TeamID, loginUser.MemberID); 
		List<JSON> all = new ArrayList<JSON>();//全部可见
		List<JSON> public_list = new ArrayList<JSON>();//公开组
		List<JSON> private_list = new ArrayList<JSON>();//封闭组
		
		// Synthetic entry with id 0 and depconfig "1", returned like any real department when
		// tapped.
		JSON json = new JSON();
		json.addInt("id", 0);
		json.addString("name", "全部可见");
		json.addString("depconfig", "1");
		all.add(json);
		for(JSON data:deparment){
			String depconfig = data.getString("depconfig");
			
			// Only the exact string "1" counts as public; any other value, e.g. "0" or "2", goes
			// to the closed list.
			if(depconfig.equals("1")){
				public_list.add(data);
			}else{
				private_list.add(data);
			}
		}
		groupList.clear();
		childList.clear();
		// all always holds the synthetic entry, so this group is always present and always first.
		if(all.size()>0)
		{
			groupList.add(all_key);
			childList.add(all);
		}
		// Empty lists are skipped so no header appears without rows; group order is all, public,
		// closed.
		if(public_list.size()>0)
		{
			groupList.add(public_key);
			childList.add(public_list);
		}
		if(private_list.size()>0)
		{
			groupList.add(private_key);
			childList.add(private_list);
		}
		// The adapter is notified before expanding so getGroupCount already reflects the new
		// lists.
		adapter.notifyDataSetChanged();
		for(int i=0;i<adapter.getGroupCount();i++){
			mListView.expandGroup(i);
		}
		
		
	}
	
	/**
	 * Builds rows straight from groupList and childList; getChild, getGroup and the id methods
	 * return placeholders because nothing reads them.
	 */
	class MyAdpter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Reuses the recycled row when the list hands one back, otherwise inflates a new one.
			LinearLayout layout = (LinearLayout) convertView;
			if(layout == null){
				layout = (LinearLayout) View.inflate(DepartmentActivity.this, R.layout.item_department, null);
			}
			JSON data = childList.get(groupPosition).get(childPosition);
			String name = data.getString("name");
			int id = data.getInt("id");
			
			int resid = R.drawable.depart_uncheck;
			if(currentId == id){
				resid = R.drawable.depart_checked;
			}
			
			
			TextView txtname = (TextView) layout.findViewById(R.id.name);
			ImageView image = (ImageView) layout.findViewById(R.id.image);
			
			txtname.setText(name);
			image.setImageResource(resid);

			return layout;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			LinearLayout layout = (LinearLayout) convertView;
			if(layout == null){
				layout = (LinearLayout) View.inflate(DepartmentActivity.this, R.layout.item_department_group, null);
			}
			String group_name = groupList.get(groupPosition);
			String tag = "所有成员可见";
			
			// The hint is picked by comparing the header text with the key fields; the first group
			// matches neither and keeps the default hint.
			if(group_name.equals(private_key)){
				tag = "仅该分组成员在全部和该分组下可见";
			}else if(group_name.equals(public_key)){
				tag = "所有成员在全部和该分组下可见";
			}
			
			TextView txttitle = (TextView) layout.findViewById(R.id.title);
			TextView txttag = (TextView) layout.findViewById(R.id.tag);
			txttitle.setText(group_name);
			txttag.setText(tag);
			return layout;
		}

		@Override
		public boolean hasStableIds() {
			
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	/**
	 * These titles also act as group identifiers in getGroupView, so the three values must stay
	 * distinct.
	 */
	private String all_key = "公开";
	private String public_key = "公开组";
	private String private_key = "封闭组";
}
