/*
 * Shows a team's reading status as an expandable list, with one group per department and one child
 * row per member. loadData fetches the full data set for the current team on a background task.
 * search then builds the displayed copy for the current filter: all, not passed or passed. Both
 * the first load and the title popup replace mShowData with a fresh search result and refresh
 * MyAdapter, which reads groups and children only from mShowData. Tapping a member opens the
 * comment screen for that member's to-do item, and the title-bar toggle expands or collapses every
 * group at once.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.SimpleWGPopAdapterItem;
import com.elranex.minioa.entity.rwx.rwxreadbook.RwxReadBookData;
import com.elranex.minioa.entity.rwx.rwxreadbook.RwxReadBookDep;
import com.elranex.minioa.entity.rwx.rwxreadbook.RwxReadBookMember;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.widget.DockingExpandableListView.DockingExpandableListView;
import com.elranex.minioa.widget.DockingExpandableListView.DockingExpandableListViewAdapter;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *任我行读书情况
 */
public class RWXReadActivity extends BaseActivity2 {
    private DockingExpandableListView mListView;
    private ImageLoader mImageLoader;
    /**
     * Full server result, kept unchanged so each filter change can rebuild mShowData from it.
     */
    private RwxReadBookData mAllData;
    /**
     * Filtered view read by the adapter. It stays null until the first successful load, which is
     * why getGroupCount returns 0 before then.
     */
    private RwxReadBookData mShowData;
    private DisplayImageOptions mUserOotions;
    private MyAdapter mMyAdapter;
    /**
     * search compares the pass filters directly with each member's pass value (1 passed, 0 not
     * passed); -1 turns filtering off.
     */
    private final int FILTER_ALL = -1;
    private final int FILTER_PASS = 1;
    private final int FILTER_NOT_PASS = 0;
    private int mFilter = FILTER_ALL;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rwxread);
		
		// iniView must run before loadData, because the task's result handler uses mMyAdapter,
		// which iniView creates.
		iniView();
		loadData();
	}
	
	private void loadData(){
		new OAHttpTaskPool(){
			RwxReadBookData show;
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("tid", UIHelper.getUsersInfoUtil().getTeam().tid);
				// Runs on the background thread and assigns mAllData directly, so the popup
				// filters later read this same object.
				mAllData = MiniOAAPI.startRequest("b52/rwxread", params, RwxReadBookData.class);
				if (OAHttpTaskParam.get(mAllData).isSuc()) { 
					// Filtering runs off the main thread; the result is held in show and only
					// published to mShowData in onPostExecute.
					show = search(mAllData, mFilter);
				} else {
					return OAHttpTaskParam.get(mAllData);
				}

				return OAHttpTaskParam.get(mAllData);
			}
			@Override
			protected void onPreExecute() {
				showLoading();
			}
			@Override
			protected void onPostExecute(Object param) {
				hideLoading();
				OAHttpTaskParam result = (OAHttpTaskParam) param;
				if (!result.isSuc()) {
					UIHelper.ToastMessage(getContext(), result.error);
				} else {
					// The title becomes the filter trigger and the expand toggle appears only
					// after a successful load, so neither is active while there is no data.
					mTitleBarView.getTitleView().setOnClickListener(v -> showSearchPop(v));
					getTitleBar().getRightText2View().setVisibility(View.VISIBLE);
					showArrow(false);
					mShowData = show;
					mMyAdapter.notifyDataSetChanged();
				}
			}
		}.execPool();
	}
	private void showArrow(boolean isUp){
		if (isUp) {
			mTitleBarView.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ico_arrow_up_white, 0);
		} else {
			mTitleBarView.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ico_arrow_down_white, 0);
		}
	}
	private void showSearchPop(View v){
		List popDatas = new ArrayList();
		final WGPopMenu pop = WGPopMenu.newVStylePop(getContext());
		// Any dismissal, including picking an item, turns the arrow back down; show below turns it
		// up.
		pop.setOnDismissListener(() -> showArrow(false));
		popDatas.add(new SimpleWGPopAdapterItem("全部", v12 -> {
			pop.dismiss();
			mFilter = FILTER_ALL;
			mShowData = search(mAllData, mFilter);
			mMyAdapter.notifyDataSetChanged();
		}));

		popDatas.add(new SimpleWGPopAdapterItem("未完成", v1 -> {
			pop.dismiss();
			mFilter = FILTER_NOT_PASS;
			mShowData = search(mAllData, mFilter);
			mMyAdapter.notifyDataSetChanged();
		}));

		popDatas.add(new SimpleWGPopAdapterItem("已完成", v13 -> {
			pop.dismiss();
			mFilter = FILTER_PASS;
			mShowData = search(mAllData, mFilter);
			mMyAdapter.notifyDataSetChanged();
		}));

		pop.setData(popDatas);
		pop.show(v);
		showArrow(true);
	}
	/**
	 * Builds a new object instead of editing all, so mAllData stays complete for later filter
	 * changes.
	 */
	private RwxReadBookData search(RwxReadBookData all, int type){
		RwxReadBookData show = new RwxReadBookData();
		// With no data loaded, the result has neither a department list nor a member map.
		if (all == null) {
			return show;
		}
		show.deps = new ArrayList<RwxReadBookDep>();
		show.hashMapMember = new HashMap<>();
		for (RwxReadBookMember e : all.members) {
			// For example, with type 1 a member whose pass is 0 is skipped; with type -1 every
			// member is kept.
			if (type != FILTER_ALL && type != e.pass) {
				continue;
			}
			// Groups members by department id, keeping their order from all.members.
			if (show.hashMapMember.containsKey(e.depid)) {
				show.hashMapMember.get(e.depid).add(e);
			} else {
				List<RwxReadBookMember> a = new ArrayList<RwxReadBookMember>();
				a.add(e);
				show.hashMapMember.put(e.depid, a);
			}
		}
		// Keeps a department only if at least one of its members passed the filter, in all.deps
		// order. This guarantees a non-null member list for every kept department in
		// getChildrenCount and getChild.
		for (RwxReadBookDep e : all.deps) {
			if (show.hashMapMember.containsKey(e.depid)) {
				show.deps.add(e);
			}
		}
		return show;
	}
	private void iniView(){
		setTitleText("任我行" + getResources().getString(R.string.rwxreadname));
		final TextView tv = getTitleBar().getRightText2View();
		tv.setText("展开");
		// The tag records whether the groups are currently expanded; it starts false to match the
		// initial label.
		tv.setTag(false);
		tv.setOnClickListener(v -> {
            boolean toggle = (Boolean) v.getTag();
            // A true tag means expanded, so the click collapses every group; otherwise every group
            // is expanded without animation. The label and the tag are then flipped together.
            for (int i = 0; i < mMyAdapter.getGroupCount(); i++) {
                if (toggle) {
                    mListView.collapseGroup(i);
                } else {
                    mListView.expandGroup(i, false);
                }
            }
            ((TextView)v).setText(toggle ? "展开" : "收拢");
            v.setTag(!toggle);
        });

		mImageLoader = UIHelper.getImageLoader();
		mUserOotions = UIHelper.getUserLogoOption();
		mListView = (DockingExpandableListView) findView(R.id.listview);
		mListView.setGroupIndicator(null);
		View headView = getLayoutInflater().inflate(R.layout.item_rwxreadbook_group, mListView, false);
		// the holder attaches itself to the header view as its tag
		new GroupHolder(headView);
		// The docking header is drawn by getGroupView with the inflated header as convertView, so
		// it relies on the holder attached above being found by tag.
		mListView.setDockingHeader(headView, (headerView, groupPosition, isExpanded) -> mMyAdapter.getGroupView(groupPosition, isExpanded, headerView, null));
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		// Returning false leaves group clicks to the list's default expand and collapse handling.
		mListView.setOnGroupClickListener((parent, v, groupPosition, id) -> false);

		mListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            RwxReadBookMember member = mMyAdapter.getChild(groupPosition, childPosition);
            // Builds a minimal to-do item from the tapped member for the comment screen; returning
            // true below marks the click as handled.
            FmiToDoListItem todo = new FmiToDoListItem();
            todo.todoid = member.todoid;
            todo.checkcount = -1;
            todo.userid = member.uid;
            Intent intent = new Intent(getContext(), TodoCommentActivity.class);//for comment
            intent.putExtra("todo", todo);
            intent.putExtra("title", member.truename + "的读书");
            startActivity(intent);
            return true;
        });
	}
	class MyAdapter extends DockingExpandableListViewAdapter {
		@Override
		public ExpandableListView getListView() {
			return mListView;
		}
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Runs on every refresh, so a filter that matches nobody and an empty load both show
			// the no-members toast.
			if (getGroupCount() == 0) {
				UIHelper.ToastMessage(getContext(), "没有相关成员");
			}
		}
		@Override
		public int getGroupCount() {
			return mShowData == null ? 0: mShowData.deps.size();
		}
		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// search only keeps departments that are present in the member map, so this lookup is
			// non-null for every shown group.
			return mShowData.hashMapMember.get(getGroup(groupPosition).depid).size();
		}

		@Override
		public RwxReadBookDep getGroup(int groupPosition) {
			return mShowData.deps.get(groupPosition);
		}

		@Override
		public RwxReadBookMember getChild(int groupPosition, int childPosition) {
			return mShowData.hashMapMember.get( 
					getGroup(groupPosition).depid).get(childPosition);
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Child ids come from the member's mid, while group ids are just positions.
			return getChild(groupPosition, childPosition).mid;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder;
			// Views are recycled, so a holder is created once per inflated view and read back from
			// the tag afterwards.
			if (convertView == null) {
		        convertView = View.inflate(getContext(), R.layout.item_rwxreadbook_group, null);
		        holder = new GroupHolder(convertView);
		    } else {
		        holder = (GroupHolder) convertView.getTag();
		    }

			RwxReadBookDep e = getGroup(groupPosition);
			// For example, a department with 3 of 5 members passed shows its name followed by
			// (3/5人).
			holder.dep.setText(" " + e.depname + "(" + e.passtotalmember + "/" + e.totalmember +  "人)");
			String passcount = String.valueOf(e.passcount);
			// Only the first group carries the column labels. Other groups show the bare number
			// and an empty readcount, which also clears labels left on a recycled view.
			if (groupPosition == 0) {
				passcount = "应读 " + e.passcount + " 本";
			}
			holder.passcount.setText(passcount);
			String readcount = "";
			if (groupPosition == 0) {
				readcount = "阅读量";
			}
			holder.readcount.setText(readcount);
			// The icon follows isExpanded, so both the rows and the docking header show the
			// group's current state.
			Drawable d = getResources().getDrawable(isExpanded ? R.drawable.hmq1_1:R.drawable.hmq1 );
			holder.dep.setCompoundDrawablesRelativeWithIntrinsicBounds(d, null, null, null);

			// A new listener is made on each bind and captures this position, so a recycled view
			// toggles the group it currently shows.
			convertView.setOnClickListener(new ArrorOnClickListener(groupPosition));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
						  boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder holder;
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.item_rwxreadbook_child, null);
				holder = new ChildHolder(convertView);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}

			RwxReadBookMember e = getChild(groupPosition, childPosition);
			holder.name.setText(e.truename);
			holder.count.setText(String.valueOf(e.readcount));
			// The avatar is loaded by the image loader with the user logo options set in iniView.
			mImageLoader.displayImage(e.avatar, holder.ava, mUserOotions);

			//达不到标准的配色为红色
			int textcolor = Color.parseColor(e.pass == 0 ? "#ff0000" : "#333333");
			holder.name.setTextColor(textcolor);
			holder.count.setTextColor(textcolor);
			return convertView;
		}

		/**
		 * @return Whether the child at the specified position is selectable.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	class GroupHolder{
		TextView dep;
		TextView readcount;
		TextView passcount;
		TextView avg;
		/**
		 * Looks up the views and stores itself as the view's tag, which is how getGroupView and
		 * the docking header find it again.
		 */
		public GroupHolder(View parent){
			dep = (TextView) findView(parent, R.id.dep);
			readcount = (TextView) findView(parent, R.id.readcount);
			passcount = (TextView) findView(parent, R.id.passcount);
			parent.setTag(this);
		}
	}
	protected class ArrorOnClickListener implements View.OnClickListener {
		int pos = 0;

		public ArrorOnClickListener(int position) {
			pos = position;
		}

		@Override
		public void onClick(View v) {
			// Expands with animation, unlike the title-bar toggle, which expands without it.
			if (mListView.isGroupExpanded(pos)) {
				mListView.collapseGroup(pos);
			} else {
				mListView.expandGroup(pos, true);
			}
		}
	}
	/**
	 * 孩子的Holder类
	 */
	class ChildHolder {
		TextView name;
		TextView count;
		ImageView ava;
		/**
		 * Stores itself as the tag so getChildView can reuse these lookups when the row is
		 * recycled.
		 */
		public ChildHolder(View parent){
			name = (TextView) findView(parent, R.id.name);
			count = (TextView) findView(parent, R.id.count);
			ava = (ImageView) findView(parent, R.id.ava);
			parent.setTag(this);
		}
	}
}
