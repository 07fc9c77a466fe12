/*
 * Shows a team's departments as groups of an expandable list, with each department's members as
 * its children. refreshData starts a worker thread that reads departments and members from the
 * local database, posts a snapshot, and fetches relations and departments from the server to
 * replace the stored rows. It then reads again and posts a second snapshot, so cached data appears
 * first and refreshed data follows. The worker fills the _tmp lists and the UI thread copies the
 * snapshots into the lists the adapter reads. Long-pressing a row opens a popup whose action
 * depends on the row's type tag. Adding opens AddMemberActivity, whose result is toasted and
 * followed by a progress popup.
 */
package com.elranex.minioa.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Department;
import com.elranex.minioa.entity.LoginUser;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ManageDepartmentActivity extends BaseActivity {
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions optionsAvastar;
	private ExpandableListViewAdapter adapter;
	private ExpandableListView mListView;
	private TextView title;
	private ProgressBar loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_managedepartment);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		initView();
		iniData();
		
	}
	
	private void initView(){
		// Configures the shared loader with three download threads and 6000 ms connect and read
		// timeouts.
		imageLoader.init(new ImageLoaderConfiguration.Builder(this).threadPoolSize(3).imageDownloader(new BaseImageDownloader(this,6000,6000)).build());
    	// Memory and disk caching with RGB_565 bitmaps. The default avatar is used for empty URIs,
    	// failures and while loading.
    	optionsAvastar=new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(R.drawable.avatar_default)
    			.showImageOnFail(R.drawable.avatar_default).showImageOnLoading(R.drawable.avatar_default).bitmapConfig(Bitmap.Config.RGB_565).build();
	
    	mListView=(ExpandableListView)findViewById(R.id.expndablelist);
    	mListView.setGroupIndicator(getResources().getDrawable(R.drawable.expandablelistview_groupindicator_selector));
    	mListView.setOnChildClickListener(childClickListener);
    	mListView.setOnGroupClickListener(groupClickListener);
    	// The long-click listener reads the tag_1 JSON that getGroupView and getChildView attach
    	// to each row.
    	mListView.setOnItemLongClickListener(itemLongClickListener);
    	title=(TextView)findViewById(R.id.view_head_title);
    	title.setText("部门");
    	loading=(ProgressBar)findViewById(R.id.loading);
    	
    	adapter=new ExpandableListViewAdapter();
    	mListView.setAdapter(adapter);
	}
	
	private void iniData(){
		refreshData();
	}
	
	private void refreshData()
	{
		// The spinner is hidden by the first snapshot message, and the second message keeps it
		// hidden.
		loading.setVisibility(View.VISIBLE);
		// Created on the UI thread, so handleMessage runs there and can touch the adapter's lists
		// and views.
		final Handler myHandler = new Handler() {			
			public void handleMessage(Message msg) {
				loading.setVisibility(View.GONE);
				// The adapter reads only departmentList and memberList; the worker fills the _tmp
				// lists and sends snapshots of them, which are applied here on the UI thread.
				departmentList.clear();
				memberList.clear();
				
				// Index 0 holds the department list and index 1 the member lists, both in the same
				// order as built in load.
				Object[] data=(Object[])msg.obj;
				departmentList.addAll((List<Department>)data[0]);
				memberList.addAll((List<List<JSON>>)data[1]);
				adapter.notifyDataSetChanged();
			}
		};

		new Thread(new Runnable() {			
			@Override
			public void run() {
				// Loads and posts twice. If both network requests return null, the database is
				// untouched and the second snapshot repeats the first.
				load();
				getDepartmentMemberFromNet();
				load();
			}			
			
			private void load(){
				getDepartmentMemberFromDB();
				// The snapshots are copied here, so the next getDepartmentMemberFromDB call
				// clearing the _tmp lists does not change what the handler receives.
				myHandler.obtainMessage(0, new Object[]{new ArrayList<Department>(departmentList_tmp), new ArrayList<List<JSON>>(memberList_tmp)}).sendToTarget();
			}
			
		}).start();
	}
	
	private void getDepartmentMemberFromDB(){
		departmentList_tmp.clear();
		memberList_tmp.clear();
		LoginUser user=getUsersInfoUtil().getLoginUser();
		// Replaces the list object, and memberList_tmp is filled in parallel: entry i holds the
		// members of department i, which the adapter's group and child positions rely on.
		departmentList_tmp=DbHelper.getDeparment(this, user.UserID, user.TeamID);
		SQLiteDatabase db=DbHelper.getDB(this);
		for(Department dp:departmentList_tmp){
			List<JSON> list=null;
			// Departments with id 0 or below use getTeamMember, and positive ids use
			// getTeamMemberByRelation. Both share one database handle across the loop.
			if(dp.id<=0)list=DbHelper.getTeamMember(db,user.TeamID,user.UserID ,dp.id);
			else list=DbHelper.getTeamMemberByRelation(db, user.TeamID, user.UserID, dp.id);
			memberList_tmp.add(list);
		}
	}
	
	private void getDepartmentMemberFromNet(){
		LoginUser user=getUsersInfoUtil().getLoginUser();
		JSON json;
		//部门与人员对于关系
		json=MiniOAAPI.Department_Relation(user.TeamID, -1, -1);
		// For each request, rows are deleted and reinserted only when the response is non-null, so
		// a failed request leaves the previously stored data in place.
		if(json!=null){
			DbHelper.deleteTeamDepartRelation(this, user.UserID, user.TeamID);
			List<JSON> list=json.getList("list");
			DbHelper.insertTeamDepartRelation(this, user.UserID, user.TeamID, list);	
		}		
		//部门
		json=MiniOAAPI.Team_List_Department(user.MemberID, user.TeamID, false, true);
		if(json!=null){
			DbHelper.deleteDepartment(this, user.UserID, user.TeamID);
			List<JSON> list=json.getList("list");
			DbHelper.insertDepartment(this, user.UserID, user.TeamID, list);
		}
	}

	private class ExpandableListViewAdapter extends BaseExpandableListAdapter{
		
		@Override
		public int getGroupCount() {
			 return departmentList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if(groupPosition>departmentList.size())return 0;
			// The child count is the size of the member list at the same index as the department.
			return memberList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			 return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			 return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			 return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			JSON group=null;
			// A JSON tag is created only when a row is inflated. A recycled row reuses its tag,
			// and the fields added below overwrite the values from its previous position.
			if (convertView == null) {
				convertView = View.inflate(ManageDepartmentActivity.this, R.layout.item_managedepartment_group, null);
				group=new JSON();
			} else{			
				group=(JSON)convertView.getTag(R.id.tag_1);
			}
			Department d=departmentList.get(groupPosition);
			TextView title=(TextView)convertView.findViewById(R.id.title);
			title.getPaint().setFakeBoldText(true);
			title.setText(d.name);
			// A depconfig of "1" hides the tag view, and any other value shows it.
			int visibility=d.depconfig.equals("1")?View.GONE:View.VISIBLE;
			TextView tag=(TextView)convertView.findViewById(R.id.tag);
			tag.setVisibility(visibility);
			// Type 0 marks a department row and type 1 a member row. showPop and
			// memberTextClickListener choose their action from it.
			group.addInt("type", 0);
			group.addInt("gp", groupPosition);
			convertView.setTag(R.id.tag_1,group);
			return convertView;
		}
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			JSON member=null;
			if (convertView == null) {
				convertView = View.inflate(ManageDepartmentActivity.this, R.layout.item_managedepartment_member, null);
				member=new JSON();
			} else {
				member=(JSON)convertView.getTag(R.id.tag_1);
			}
			JSON u=memberList.get(groupPosition).get(childPosition);
			CircleImageView avastar=(CircleImageView)convertView.findViewById(R.id.userface);
			TextView name=(TextView)convertView.findViewById(R.id.name);
			
			String avatarimg=u.getString("avatar");
			String truename=u.getString("truename");
			imageLoader.displayImage(avatarimg, avastar);
			name.setText(truename);
			// Member rows also store cp, the child position, alongside the group position.
			member.addInt("type", 1);
			member.addInt("gp", groupPosition);
			member.addInt("cp", childPosition);
			convertView.setTag(R.id.tag_1,member);
			return convertView;
		}		
	}
	
	
	private ExpandableListView.OnChildClickListener childClickListener=new ExpandableListView.OnChildClickListener() {
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			return false;
		}
	};
	
	private ExpandableListView.OnGroupClickListener groupClickListener=new  ExpandableListView.OnGroupClickListener() {
	    public boolean onGroupClick(ExpandableListView parent, View v,
	    int groupPosition, long id) {
	    	return false;
	    }
	 };
	 
	 private AdapterView.OnItemLongClickListener itemLongClickListener=new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			JSON json=(JSON)view.getTag(R.id.tag_1);
			showPop(view, json);
			// Returning true consumes the long press so no click follows it.
			return true;
		}
	};
	 
	private List<Department>departmentList=new ArrayList<Department>();
	private List<List<JSON>> memberList=new ArrayList<List<JSON>>();
	
	private List<Department>departmentList_tmp=new ArrayList<Department>();
	private List<List<JSON>> memberList_tmp=new ArrayList<List<JSON>>();
	
	//PopupWindow
	private PopupWindow popupWindow=null;
	private void showPop(View anchor,final JSON json){
		
		View content=View.inflate(ManageDepartmentActivity.this, R.layout.department_edit_pop_view, null);
		// The content must be focusable to receive the back key that closes the popup.
		content.setFocusable(true);
		content.setFocusableInTouchMode(true);
		content.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View pView, int pKeyCode, KeyEvent pKeyEvent) {
				if(pKeyCode==KeyEvent.KEYCODE_BACK){
					closePop();
					return true;
				}
				return false;
			}
		});
		int type=json.getInt("type");
		// Member rows offer removal. Department rows, or any type other than 1, offer adding.
		String msg=type==1?"移除成员":"添加成员";
		TextView handler=(TextView)content.findViewById(R.id.handler);
		handler.setText(msg);
		handler.setTag(json);
		handler.setOnClickListener(memberTextClickListener);
		//获取屏幕尺寸
		Point mPoint=new Point();
		// The popup spans the full screen width and wraps its content's height.
		getWindowManager().getDefaultDisplay().getSize(mPoint);
		int pwidth=mPoint.x;	
		popupWindow = new PopupWindow(content, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		
		content.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				// A touch on the content that no child consumes closes the popup. Returning false
				// leaves the event unconsumed.
				closePop();
				return false;
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clears the field on any dismissal, including outside touches, so closePop does
				// not act on a stale window.
				popupWindow=null;
			}
		});
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(anchor);
	}
	private void closePop(){
		// popupWindow also holds the progress popup from postAddMember, so the same call closes
		// that one too.
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
			popupWindow=null;
		}
	}
	
	private View.OnClickListener memberTextClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			closePop();
			JSON json=(JSON)v.getTag();
			// The handler text carries the row's JSON as its tag. Type 1 asks before removing, and
			// anything else opens the add screen.
			if(json.getInt("type")==1)delMemberAsk(json);
			else addMember(json);
		}
	};
	
	private void delMemberAsk(final JSON json){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("确定");
		builder.setMessage("确定移除成员？");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delMember(json);
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	private void delMember(JSON json){
		final Handler myHandler = new Handler() {			
			public void handleMessage(Message msg) {
				
			}
		};

		new Thread(new Runnable() {			
			@Override
			public void run() {
				myHandler.obtainMessage().sendToTarget();
			}			
			
			
		}).start();
	}
	
	private void addMember(JSON json){
		Intent i=new Intent(this, AddMemberActivity.class);
		// Request code 0. onActivityResult does not check the request code and handles any
		// RESULT_OK result.
		startActivityForResult(i, 0);
	}
	
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)return;
		// Each "str" entry is a serialized JSON string. Example: names A and B build "  A   B ",
		// which is shown as a toast after postAddMember starts.
		ArrayList<String> strlist = data.getStringArrayListExtra("str");
		String s="";
		for(String str:strlist){
			JSON m=Serializer.DeserializeObject(str);
			s+="  "+m.getString("name")+" ";
		}
		postAddMember(strlist);
		UIHelper.ToastMessage(this, s);
	}
	
	void postAddMember(final ArrayList<String> strlist){
		// The progress popup is stored in popupWindow, so the handler's closePop dismisses it.
		popupWindow=UIHelper.ShowProssBarPop(this, title, "玩命处理中...");
		final Handler myHandler = new Handler() {			
			public void handleMessage(Message msg) {
				closePop();
			}
		};

		new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					// The worker waits 5000 ms before posting. An interrupt only prints the stack
					// trace, and the message is still sent.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				myHandler.obtainMessage().sendToTarget();
			}
		}).start();
	}
}
