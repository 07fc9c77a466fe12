package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52ReadCountData;
import com.elranex.minioa.entity.B52.B52ReadCountItem;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.rwx.B52Book;
import com.elranex.minioa.entity.rwx.B52ReadBookData;
import com.elranex.minioa.entity.rwx.B52ReadBookItem;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpThread;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.MeActivity;
import com.elranex.minioa.ui.rwx.MyLearnTaskActivity;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class B52ReadBookActivity extends BaseActivity2{

	/**
	 * Team id from the intent, or the current user's team; it picks the section numbering, the
	 * classification rules and the summary layout.
	 */
	private int mTid;
	private boolean mAdminVisible = false;
	private boolean mDismissVisible = false;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptios;
	private ExpandableListView mExpListView;
	private ExpAdapter mExpAdapter;
	
	private List<B52ReadBookItem> mDataList;
	/**
	 * Section headers in display order. It stays null until the first successful load, so the
	 * adapter reports zero groups until then.
	 */
	private List<HeaderInfo> mHeaderInfos;
	/**
	 * Members keyed by section key. Each HeaderInfo.key has one entry here, and getChild depends
	 * on that.
	 */
	private HashMap<Integer, List<B52ReadBookItem>>mGroupList;
	private TextView mTipView;
	private View mLoadingView;

	private String mTeamName;
	private Date mTeamAddDate;
	private TextView mCountTitle;
	private View mTitleLayout;
	
	/**
	 * Section keys. iniData gives all eleven of them new values from 1 to 11 for every team kind,
	 * and headers sort by key, so these numbers set the section order.
	 */
	private int KEY_GRADE_2 = 1;
	private int KEY_GRADE_1 = 2;
	private int KEY_GRADE_100 = 3;
	protected int KEY_GRADE_REPEAT = 4;
	protected int KEY_GRADE_READY = 5;
	private int KEY_ADMIN = 6;
	private int KEY_A = 7;
	private int KEY_B = 8;
	private int KEY_C = 9;
	private int KEY_OTHER_CLASS = 10;
	private int KEY_THREE_NONE = 12;
	
	private List<B52ReadCountItem>mB52ReadCountData; //班级所有成员计算数据
	private B52ReadBookData mReadBookData; //页面成员信息

	/**
	 * iniView must run before iniData, because iniData reads mTid, and both must run before
	 * loadData uses the keys.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_b52_read_book);
		iniView();
		iniData();
		loadData();
	}
	/**
	 * Only the order changes between branches. For example, a grade-1 team lists A, B, C and then
	 * grade 1 first, while a ready team lists ready and repeat first.
	 */
	private void iniData() {
		if (FuncUtil.isB52_1_Grade(mTid))
		{
			KEY_A = 1;
			KEY_B = 2;
			KEY_C = 3;
			KEY_GRADE_1 = 4;
			KEY_GRADE_2 = 5;
			KEY_GRADE_100 = 6;
			KEY_ADMIN = 7;
			KEY_GRADE_READY = 8;
			KEY_GRADE_REPEAT = 9;
			KEY_OTHER_CLASS = 10;
			KEY_THREE_NONE = 11;
		}
		else if (FuncUtil.isB52_2_Grade(mTid))
		{
			KEY_A = 1;
			KEY_B = 2;
			KEY_C = 3;
			KEY_GRADE_2 = 4;
			KEY_GRADE_1 = 5;
			KEY_GRADE_100 = 6;
			KEY_ADMIN = 7;
			KEY_GRADE_READY = 8;
			KEY_GRADE_REPEAT = 9;
			KEY_OTHER_CLASS = 10;
			KEY_THREE_NONE = 11;
		}
		else if(FuncUtil.isB52_Ready_Grade(mTid))
		{
			KEY_GRADE_READY = 1;
			KEY_GRADE_REPEAT = 2;
			KEY_GRADE_2 = 3;
			KEY_GRADE_1 = 4;
			KEY_GRADE_100 = 5;
			KEY_ADMIN = 6;
			KEY_A = 7;
			KEY_B = 8;
			KEY_C = 9;	
			KEY_OTHER_CLASS = 10;
			KEY_THREE_NONE = 11;
		}
		else
		{
			KEY_A = 1;
			KEY_B = 2;
			KEY_C = 3;
			KEY_GRADE_100 = 4;
			KEY_GRADE_1 = 5;
			KEY_GRADE_2 = 6;
			KEY_GRADE_READY = 7;
			KEY_GRADE_REPEAT = 8;
			KEY_ADMIN = 9;
			KEY_OTHER_CLASS = 10;
			KEY_THREE_NONE = 11;
		}
}
	private void iniView() {
		// Name and start date fall back one by one to the current user's team, so an intent may
		// pass only some of the extras.
		mTid = this.getIntent().getIntExtra("tid", getUsersInfoUtil().getTeam().tid);
		
		mTeamName = this.getIntent().getStringExtra("teamname");
		if (StringUtils.IsNullOrEmpty(mTeamName)) mTeamName = getUsersInfoUtil().getTeam().teamname;
		
		mTeamAddDate = (Date)this.getIntent().getSerializableExtra("teamadddate");
		if (mTeamAddDate == null) mTeamAddDate = getUsersInfoUtil().getTeam().adddate; 
		
		mImageLoader = UIHelper.getImageLoader();
		mOptios = UIHelper.getUserLogoOption();
		
		mExpListView = (ExpandableListView)this.findView(R.id.explistview);
		
		mLoadingView =  this.findView(R.id.pb_loading);
		mTipView = (TextView)this.findView(R.id.tip);
		mCountTitle= (TextView)this.findView(R.id.counttitle);
		mTitleLayout= this.findView(R.id.titileLayout);
		
		
		setTitleText(mTeamName);
		setTitleTextSize(14.0f);
		// Caps the title width at the screen width minus 220dp, leaving room for the right-side
		// buttons that are added after loading.
		int maxWeight = FuncUtil.getScreentWidth(getContext())-DensityUtil.dip2px(getContext(), 220);
		getTitleBar().getTitleView().setMaxWidth(maxWeight);
		
		mExpListView.setGroupIndicator(null);
		mExpAdapter = new ExpAdapter();
		mExpListView.setAdapter(mExpAdapter);
		
		// The child is looked up through the adapter, so the positions map to the sorted header
		// and member lists.
		mExpListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
			
			B52ReadBookItem item = mExpAdapter.getChild(groupPosition, childPosition);
			FmiToDoListItem todo = new FmiToDoListItem();
			todo.todoid =item.todoid;
			todo.finishdays = new ArrayList<>();
			todo.content = "";
			todo.userid = item.userid;
			Intent intent = new Intent(this, TodoCommentActivity.class);
			intent.putExtra("todo", todo);
			
			// The title extra, team name and member name joined by a dash, is passed only for
			// school teams.
			if (FuncUtil.isSchoolTeamOfCurrentTeam())
			{
				intent.putExtra("title", mTeamName+"-"+item.truename);
			}
			startActivity(intent);
			// Returning false leaves the click unconsumed.
			return false;
		});
	}


	/**
	 * Builds a three-action grid for the tapped member.
	 */
	private void showMemberPop(int groupPosition, int childPosition)
	{
		PopStyleDialog dlg = new PopStyleDialog(getContext());		
		final B52ReadBookItem item = mExpAdapter.getChild(groupPosition, childPosition);
		
		// When the page shows another team, it returns before any item is added, so the dialog is
		// never shown.
		if (mTid != getUsersInfoUtil().getTeam().tid)
		{
			return ;
		}
		
		dlg.addGridItem(R.drawable.menu_grid_img_selector_memberinfo, "名片",new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), com.elranex.minioa.ui.MeActivity.class);
			    intent.putExtra("mid", item.mid);
			    // Starts the card for a result, using the request code from Constants.
			    startActivityForResult(intent, Constants.REQUESTCODE_FOR_PERSONAL_INFORMATION_ACTIVY);

			}
		});
		
    	
    	 dlg.addGridItem(R.drawable.menu_grid_img_selector_learnaction, "TA的作业", new View.OnClickListener() {
    	 @Override
    	 public void onClick(View v) {
    	 Intent intent=new Intent(getContext(),
    	 MyLearnTaskActivity.class);
    	 intent.putExtra("uid",item.userid);
    	 intent.putExtra("name",item.truename);
    	 startActivity(intent);
    	 }
    	 });

    	 dlg.addGridItem(R.drawable.menu_grid_img_selector_readaction, "TA的读书", new View.OnClickListener() {
    	 @Override
    	 public void onClick(View v) {
    	 FmiToDoListItem item1=new FmiToDoListItem();
    	 item1.checkcount=-1;
    	 item1.userid=item.userid;
    	 Intent intent=new Intent(getContext(),
    	 TodoCommentActivity.class);
    	 intent.putExtra("todo",item1);
    	 intent.putExtra("title",item.truename);
    	 startActivity(intent);
    	 }
    	 });
    	 
    	 dlg.show();
		
	}
	

	
	/**
	 * The local mGroupList and mHeaderInfos shadow the activity fields, so the adapter keeps
	 * drawing the old lists until onPostExecute swaps them in.
	 */
	private void loadData() {
		new OAHttpThread(){
			// the lists are built here and handed to the shown list in onPostExecute
			HashMap<Integer, List<B52ReadBookItem>> mGroupList;
			List<HeaderInfo> mHeaderInfos;
			@Override
			public OAHttpTaskParam run() {
				mGroupList = new HashMap<Integer, List<B52ReadBookItem>>();
				mHeaderInfos = new ArrayList<HeaderInfo>();
				
				RequestParams params = new RequestParams();
				params.add("tid", mTid);
				// mReadBookData is stored on the activity directly; getChildView later reads its
				// readlevel.
				mReadBookData = MiniOAAPI.startRequest("fmitodo/getb52books", params, B52ReadBookData.class);
				OAHttpTaskParam ret = OAHttpTaskParam.get(mReadBookData);
				if (!ret.isSuc()) return ret;
				
				// The stats must be loaded before the loop, because every get*Key call looks
				// members up in mB52ReadCountData.
				getInfo();
				
				List<B52ReadBookItem>list = mReadBookData.list;
				int index = 0;
				if (list != null)
				{
					for (B52ReadBookItem item : list)
					{
						// Members whose key is -1 join no section and are left out of the index
						// and the reader totals.
						int mapKey = getItemKey(item);
						
						if (mapKey == -1)
						{
							continue;
						}
						
						if (mGroupList.containsKey(mapKey))
						{
							mGroupList.get(mapKey).add(item);
						}
						else 
						{
							List<B52ReadBookItem>value = new ArrayList<B52ReadBookItem>();
							value.add(item);
							mGroupList.put(mapKey, value);
							
							// A header is made only when a key is first seen, so each section has
							// exactly one header.
							HeaderInfo hearerItem = new HeaderInfo();
							hearerItem.index = index;
							hearerItem.key = mapKey;
							hearerItem.title = getHeaderTitle(mapKey);
							hearerItem.visible = getHeaderVisible(mapKey);
							hearerItem.clickable = getHeaderClickable(mapKey);
							hearerItem.expand = getHeaderIniExpand(mapKey);
							
							mHeaderInfos.add(hearerItem);
						}
						// index counts every member placed so far, not sections. A header's index
						// is therefore the position of the member who opened it; for example, a
						// new key found on the fourth placed member gets index 3.
						index++;
						// Only role-2 members count toward the summary. Members with role above 2
						// go to the admin section and are not counted.
						if (item.role == 2)
						{
							mSumBookCount += item.bookscount;
							mReadUserCount++;
						}
					}
				}
				
				for (Map.Entry<Integer, List<B52ReadBookItem>> entry : mGroupList.entrySet())
				{
					// Orders members by book count, highest first; members with equal counts keep
					// their relative order.
					Collections.sort(entry.getValue(), (left,right) -> right.bookscount-left.bookscount);			
				}
				
				for (HeaderInfo headerInfo : mHeaderInfos)
				{
					// count is fixed here from the group size, and getChildrenCount and
					// getAllCount read only this number.
					headerInfo.count = mGroupList.get(headerInfo.key).size();
				}				
				
				// getHeaderIniExpand returns false for every key, so in practice sections order by
				// key, ascending.
				Collections.sort(mHeaderInfos, (left, right) -> {
					int leftKey = left.key;
					int rightKey = right.key;
					boolean expandLeft = getHeaderIniExpand(leftKey);
					boolean expandRight = getHeaderIniExpand(rightKey);
					if (expandLeft) return -1;
					else if (expandRight) return 1;
					else return left.key-right.key;
				});
				return ret;
			}
			
			int mSumBookCount = 0;
			int mReadUserCount = 0;
			// If the stats request fails, mB52ReadCountData keeps its previous value, and on the
			// first load that is null. Every member is then classified from its own grade field.
			private void getInfo() {
				RequestParams params = new RequestParams();
				params.add("tid", mTid);
				B52ReadCountData data = MiniOAAPI.startRequest("b52/b52readcount", params, B52ReadCountData.class);
				if (OAHttpTaskParam.get(data).isSuc())
				{
					mB52ReadCountData = data.list;
				}
			}
			@Override
			protected void onPreExecute() {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			@Override
			protected void onPostExecute(Object result) {

				mLoadingView.setVisibility(View.GONE);
				OAHttpTaskParam ret = (OAHttpTaskParam)result;
				if (ret.isSuc())
				{
					// The lists are published and redrawn only on success, so a failed reload
					// leaves the previous sections in place.
					B52ReadBookActivity.this.mGroupList = mGroupList;
					B52ReadBookActivity.this.mHeaderInfos = mHeaderInfos;
					mExpAdapter.notifyDataSetChanged();
					mTipView.setVisibility(mExpAdapter.getAllCount() == 0?View.VISIBLE:View.GONE);
					// Expands only the first section flagged expand, without animation.
					for (int i=0;i<mHeaderInfos.size();i++)
					{
						if (mHeaderInfos.get(i).expand)
						{
							mExpListView.expandGroup(i, false);
							break;
						}
					}
					
					if (mReadBookData.readlevel == 1)
					{
						// The average is books per counted reader with one decimal. For example,
						// 45 books over 10 readers gives "4.5", and "0" is shown when either
						// number is zero.
						String aveCount = "0";
						if (mReadUserCount>0 && mSumBookCount>0)
						{
							aveCount = String.format("%.1f", (float)mSumBookCount/(float)mReadUserCount);
						}		
						Date teamAddDate = mTeamAddDate;
						// The day count and the label date both use mTeamAddDate. Adding
						// 1 counts the start day, so a team added today shows 1 day.
						int dayCount = DateUtil.differenceDates(teamAddDate, new Date(), false);
						if (dayCount>=0)
						{
							dayCount++;
						}
						
						String bookCountTile = DateUtil.formatDate2Chinese(teamAddDate, false).replaceAll("-", ".") + "到今天"+  dayCount+ "天，人均" + aveCount+"本";
						mCountTitle.setText(bookCountTile);
						
						// The summary bar shows only once at least one day has been counted, and
						// never for the grade-1 and ready team constants.
						if (dayCount>0 && mTid != Constants.B52_TEAM_GRADE_1 && mTid != Constants.B52_TEAM_READY)
						{
							mTitleLayout.setVisibility(View.VISIBLE);
						}
						else
						{
							mTitleLayout.setVisibility(View.GONE);
						}
						
						setTitleText(mTeamName+"("+mReadUserCount+"人)");
						// The 100-day button appears only after the team has run for at least 100
						// counted days.
						if (dayCount>=100)
						{
							set1ooBtnVisible();
						}
					}
					else if (mReadBookData.readlevel == 2)
					{
						// At read level 2 the team-wide summary is hidden and each row shows its
						// own date line, and the 100-day button is offered without a day check.
						mTitleLayout.setVisibility(View.GONE);
						setTitleText(mTeamName+"("+mReadUserCount+"人)");
						set1ooBtnVisible();
					}
					// The right-hand button is shown after any successful load, whatever the read
					// level.
					setTodoBtnVisible();
				}
				else
				{
					UIHelper.ToastMessage(B52ReadBookActivity.this, ret.error);
				}
			}
			// Fills the second right title slot with a link to the 100-day statistics for this
			// team. It stays hidden for ready teams even when called.
			private void set1ooBtnVisible() {
				{
					boolean visible = !FuncUtil.isB52_Ready_Grade(mTid);
					TextView tv = getTitleBar().getRightText2View();
					int padding = DensityUtil.dip2px(getContext(), 5);
					tv.setPadding(padding, 0 , padding, 0);
					tv.setText("100天");
					tv.setVisibility(visible?View.VISIBLE:View.GONE);
					tv.setOnClickListener(v -> {
						Intent intent = new Intent(getContext(), B52ReadTJ100Activity.class);
						intent.putExtra("tid", mTid);
						intent.putExtra("teamname", mTeamName);
						startActivity(intent);
					});
				}
			}
			// The right padding is double the left, 10dp against 5dp, because this is the
			// outermost title button.
			private void setTodoBtnVisible() {
				TextView tv = getTitleBar().getRightTextView();
				int padding = DensityUtil.dip2px(getContext(), 5);
				tv.setPadding(padding, 0 , padding*2, 0);
				tv.setText("庄稼");
				tv.setVisibility(View.VISIBLE);
				tv.setOnClickListener(v -> {
					Intent intent = new Intent(getContext(), TodoCountOrderActivity.class);
					startActivity(intent);
				});
			}

		}.exec();
	}
	
	/**
	 * Reads the activity's mHeaderInfos and mGroupList directly, so notifyDataSetChanged must
	 * follow each swap of those fields.
	 */
	class ExpAdapter extends BaseExpandableListAdapter {		
		@Override
		public B52ReadBookItem getChild(int groupPosition, int childPosition) {
			
			HeaderInfo headerItem = getGroup(groupPosition);
			// The group position goes to a header, the header key goes to a member list, and the
			// child position indexes into that list.
			return mGroupList.get(headerItem.key).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Holder holder = null;
			
			// New rows get a Holder stored as the view tag, and recycled rows reuse it.
			if (convertView == null)
			{
				convertView = View.inflate(B52ReadBookActivity.this, R.layout.item_b52readbooklist, null);
				holder = new Holder(convertView);
			}
			else
			{
				holder = (Holder)convertView.getTag();
			}
			B52ReadBookItem item = getChild(groupPosition, childPosition);
			List<B52Book>booklist = item.books;
			if (booklist == null) booklist = new ArrayList<>();
			
			holder.name.setText(item.truename);
			// Members with a nonzero isdismiss are shown in red.
			holder.name.setTextColor(item.isdismiss == 0?Color.parseColor("#333333"):Color.RED);
			// This per-member day count uses the two-argument differenceDates and no +1, unlike
			// the team summary.
			if (mReadBookData.readlevel == 2)
			{
				Date adddate = item.adddate;
				int dayCount = DateUtil.differenceDates(adddate, new Date());
				String bookCountTile = DateUtil.formatDate2Chinese(adddate, false).replaceAll("-", ".") + "到今天"+  dayCount+ "天";				
				holder.readDate.setText(bookCountTile);
				holder.readDate.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.readDate.setVisibility(View.GONE);
			}
			holder.count.setText(String.valueOf(item.bookscount)+"本");
			
			
			// The row has five fixed book slots. The first five books fill them and the empty
			// slots are hidden, so a member with two books shows two lines.
			for (int i = 0; i < holder.bookList.size(); i++)
			{
				if (i >= booklist.size())
				{
					holder.bookList.get(i).setVisibility(View.GONE);
				}
				else
				{
					String strBookName = booklist.get(i).content;				
					// Tabs and line breaks become spaces so each title stays on one line.
					strBookName = Pattern.compile("\t|\r|\n").matcher(strBookName).replaceAll(" ");
					holder.bookList.get(i).setText(strBookName);
					holder.bookList.get(i).setVisibility(View.VISIBLE);
				}
			}
			
			mImageLoader.displayImage(item.avatar, holder.ava,mOptios);
			// The positions are captured for this bind, and the listener is replaced whenever the
			// row is rebound.
			holder.ava.setOnClickListener(v -> {
				showMemberPop(groupPosition, childPosition);
				
			});

			return convertView;
		}
		
		@Override
		public int getChildrenCount(int groupPosition) {		
			HeaderInfo headerItem = getGroup(groupPosition);
			// Uses the precomputed count rather than the list size.
			return headerItem.count;
		}

		@Override
		public HeaderInfo getGroup(int groupPosition) {
			return mHeaderInfos.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// Null before the first successful load, which makes the list empty.
			if (mHeaderInfos==null) return 0;
			return mHeaderInfos.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			GroupHolder groupHolder;
		        if (convertView == null) {
		            convertView = View.inflate(getContext(), R.layout.item_readbook_group, null);
		            groupHolder = new GroupHolder(convertView);
		        } else {
		            groupHolder = (GroupHolder) convertView.getTag();
		        }
		        
		        HeaderInfo item = getGroup(groupPosition);
		        String title = item.title;				
				String text = "";
				// The admin section title shows no member count; the others show one, for example
				// "A(7)".
				if (item.key == KEY_ADMIN)
				{
					text = title;
				}
				else
				{
					text = title + "("+item.count+")";
				}
				groupHolder.header.setText(" "+text);
				// The leading icon changes with the group's expanded state.
				Drawable drawable = getResources().getDrawable(isExpanded?R.drawable.hmq1_1:R.drawable.hmq1);
				groupHolder.header.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
		       
		        return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * Totals the member counts of all sections; a total of 0 shows the empty tip.
		 */
		public int getAllCount() {
			int groupCount = getGroupCount();
			if (groupCount==0) return 0;
			int childCount = 0;
			HeaderInfo item;
			for (Iterator iterator = mHeaderInfos.iterator(); iterator.hasNext();) {
				item = (HeaderInfo)iterator.next();
				childCount+=item.count;
			}
			return childCount;
		}
	}
	
	/**
	 * Header data for one section.
	 */
	class HeaderInfo extends NetDataBaseEntity{
		int visible; //显示视图
		String title;//显示的标题 
		boolean expand = false;
		int index;
		/**
		 * The number of members in the section, set after grouping.
		 */
		int count = 0;
		View.OnClickListener l;
		boolean clickable;
		/**
		 * The section key that links this header to its list in mGroupList.
		 */
		int key;
	}
	


	/**
	 * Caches the header TextView and stores itself as the view tag so getGroupView can reuse it.
	 */
	class GroupHolder{
		TextView header;
		
		public GroupHolder(View v) {
			header = (TextView)findView(v, R.id.waringtip);
			
			v.setTag(this);
		}
	}
	
	/**
	 * Caches a row's views, hides the divider line, and stores itself as the view tag for reuse.
	 */
	class Holder{
		TextView name;
		CircleImageView ava;
		TextView books;
		TextView count;
		TextView order;
		View line;
		ImageView orderIcon;
		TextView readDate;
		TextView waringtip;
		
		LinearLayout contentlayout;
		List<TextView> bookList;
				
		public Holder(View v)
		{		
			name = (TextView)findView(v, R.id.name);
			readDate = (TextView)findView(v, R.id.readdate);
			ava = (CircleImageView)findView(v, R.id.ava);
			books = (TextView)findView(v, R.id.books);
			count = (TextView)findView(v, R.id.count);
			
			order = (TextView)findView(v, R.id.order);
			line = findView(v, R.id.line);
			line.setVisibility(View.GONE);
			orderIcon = (ImageView)findView(v, R.id.ordericon);
			waringtip = (TextView)findView(v, R.id.waringtip);
			contentlayout = (LinearLayout)findView(v, R.id.contentlayout);
			
			// The five book slots, in display order, that getChildView fills.
			bookList = new ArrayList<>();
			bookList.add((TextView)findView(v, R.id.book1));
			bookList.add((TextView)findView(v, R.id.book2));
			bookList.add((TextView)findView(v, R.id.book3));
			bookList.add((TextView)findView(v, R.id.book4));
			bookList.add((TextView)findView(v, R.id.book5));
			
			v.setTag(this);
			
		}
	}
	
	/**
	 * Grade-2 rules: members with role above 2 are admins, then come other-class and three-none,
	 * then the level decides A, B or C, and anything else is grade 2. For example, role 2, reading
	 * 1, level 2 gives KEY_B.
	 */
	private int getGrade2Key(B52ReadBookItem item)
	{
		int keyValue = KEY_GRADE_2;
		if (item.role > 2) return KEY_ADMIN;
		
		B52ReadCountItem readCountItem = getReadCountItemByUid(item.userid);
		if (readCountItem != null)
		{
			if (readCountItem.reading > 1) return KEY_OTHER_CLASS;
			if (readCountItem.isThreeeNoneMember()) return KEY_THREE_NONE;
		}
		
		// With no stats row, getKeyABC returns the default, KEY_GRADE_2.
		keyValue = getKeyABC(readCountItem, keyValue);
				
		return keyValue;
	}

	/**
	 * Read-100 rules: after the admin, other-class and three-none checks, a stats grade of 1.1 or
	 * 2 moves the member to that grade's section, and otherwise the level picks A, B or C, with
	 * the 100-day section as the default.
	 */
	private int getRead100Key(B52ReadBookItem item)
	{
		int keyValue = KEY_GRADE_100;
		if (item.role > 2) return KEY_ADMIN;
		
		B52ReadCountItem readCountItem = getReadCountItemByUid(item.userid);
		if (readCountItem != null)
		{
			if (readCountItem.reading > 1) return KEY_OTHER_CLASS;
			if (readCountItem.isThreeeNoneMember()) return KEY_THREE_NONE;
			if (readCountItem.grade == 1.1f) return KEY_GRADE_1;
			if (readCountItem.grade == 2) return KEY_GRADE_2;
			keyValue = getKeyABC(readCountItem, keyValue);
		}
		else
		{
			// Without a stats row, the member's own grade decides, and there are no A, B or C
			// levels.
			if (item.grade == 1.1f) return KEY_GRADE_1;
			if (item.grade == 2) return KEY_GRADE_2;
		}
		return keyValue;
	}
	//一阶段成员
	private int getGrade1Key(B52ReadBookItem item)
	{
		// Grade-1 rules: a stats grade of 1.1 splits the member into A, B or C, with grade 1 as
		// the default, and a grade of 2 moves them to grade 2.
		int keyValue = KEY_GRADE_1;
		//班级管理员为助教
		if (item.role > 2) return KEY_ADMIN;
		
		B52ReadCountItem readCountItem = getReadCountItemByUid(item.userid);
		if (readCountItem != null)
		{
			//其它班级群成员
			if (readCountItem.reading > 1) return KEY_OTHER_CLASS;
			//三无成员
			if (readCountItem.isThreeeNoneMember()) return KEY_THREE_NONE;
			//在读一阶段成员为A.B.C级成员
			if (readCountItem.grade == 1.1f) return getKeyABC(readCountItem, keyValue);
			//二阶段成员
			if (readCountItem.grade == 2) return KEY_GRADE_2;
		}	

		// This runs whenever no earlier return applied, including when a stats row has some other
		// grade, so the member's own grade 2 still wins over grade 1.
		if (item.grade == 2) keyValue = KEY_GRADE_2;
		
		return keyValue;
	}
	
	/**
	 * Ready rules: after the admin, other-class and three-none checks, members who have joined
	 * more classes than they are now reading go to repeat; otherwise the grade decides the
	 * section.
	 */
	private int getB52ReadyKey(B52ReadBookItem item)
	{
		int keyValue = KEY_GRADE_READY;
		if (item.role > 2) return KEY_ADMIN;
		
		B52ReadCountItem readCountItem = getReadCountItemByUid(item.userid);
		if (readCountItem != null)
		{
			if (readCountItem.reading > 1) return KEY_OTHER_CLASS;
			if (readCountItem.isThreeeNoneMember()) return KEY_THREE_NONE;
			// For example, reading 1 and b52count 2 gives repeat, while reading 0 never does.
			if (readCountItem.reading > 0 && readCountItem.b52count > readCountItem.reading) return KEY_GRADE_REPEAT;
			
			// The grade maps 2 to grade 2, 1.1 to grade 1 and 1.0 to the 100-day section; any
			// other value falls back to ready.
			if (readCountItem.grade == 2) keyValue = KEY_GRADE_2;
			else if (readCountItem.grade == 1.1f) keyValue = KEY_GRADE_1;
			else if (readCountItem.grade == 1.0f) keyValue = KEY_GRADE_100;
			else
			{
				keyValue =  KEY_GRADE_READY;
			}
		}
		else
		{
			// The same mapping, applied to the member's own grade when no stats row exists.
			if (item.grade == 2) keyValue = KEY_GRADE_2;
			else if (item.grade == 1.1f) keyValue = KEY_GRADE_1;
			else if (item.grade == 1.0f) keyValue = KEY_GRADE_100;
			else
			{
				keyValue =  KEY_GRADE_READY;
			}
		}
		
		return keyValue;
	}
	
	/**
	 * Chooses the rules by team kind. Ready is tested first and read-100 is the fallback, so a
	 * team that matches no kind is classified by the read-100 rules.
	 */
	private int getItemKey(B52ReadBookItem item)
	{
		if (FuncUtil.isB52_Ready_Grade(mTid))
		{
			return getB52ReadyKey(item);
		}
		else if (FuncUtil.isB52_1_Grade(mTid))
		{
			return getGrade1Key(item);
		}
		else if (FuncUtil.isB52_2_Grade(mTid))
		{
			return getGrade2Key(item);
		}
		else  //read100
		{
			return getRead100Key(item);
		}

	}
	
	/**
	 * Linear scan returning the first row with that userid. It returns null when the stats are
	 * missing or the member is absent.
	 */
	protected B52ReadCountItem getReadCountItemByUid(int userid)
	{
		List<B52ReadCountItem>readCountList = mB52ReadCountData;
		if (readCountList==null) return null;
		
		for (B52ReadCountItem item : readCountList)
		{
			if (item.userid == userid)
			{
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Maps level 1, 2 and 3 to A, B and C. A null row or any other level gives defaultValue.
	 */
	private int getKeyABC(B52ReadCountItem item,int defaultValue)
	{
		if (item == null) return defaultValue;
		
		if (item.level == 1)
		{
			return KEY_A;
		}
		else if (item.level == 2)
		{
			return KEY_B;
		}
		else if (item.level == 3)
		{
			return KEY_C;
		}
		return defaultValue;
	}
	
	/**
	 * Compared against the fields, not literals, because the key numbers change per team. An
	 * unknown key gets an empty title.
	 */
	private String getHeaderTitle(int key)
	{
		if (key == KEY_GRADE_2) return "二阶段学员";
		if (key == KEY_GRADE_1) return "一阶段学员";
		if (key == KEY_GRADE_100)
		{
			return FuncUtil.isReadBookTeamOfCurrentTeam()?"读道学员":"百日读学员";
		}
		if (key == KEY_GRADE_READY) return "预备学员";
		if (key == KEY_GRADE_REPEAT) return "复读学员";
		if (key == KEY_ADMIN) 
		{
			return "助教";
		}
		if (key == KEY_A) return "A";
		if (key == KEY_B) return "B";
		if (key == KEY_C) return "C";
		if (key == KEY_OTHER_CLASS) return "其它班级群";
		if (key == KEY_THREE_NONE) return "三无学员";
		 
		return "";
	}
	
	/**
	 * Every branch returns false, so no section starts expanded.
	 */
	private boolean getHeaderIniExpand(int key)
	{
		if (FuncUtil.isB52_Read100_Grade(mTid)) return false;
		if (FuncUtil.isB52_1_Grade(mTid))
		{
			return false;
		}
		else if (FuncUtil.isB52_2_Grade(mTid))
		{
			return false;
		}
		else 
		{
			if (FuncUtil.isB52_Read100_Grade(mTid))
			{
				return false;
			}
			
			return false;
		}
	}
	
	/**
	 * Both values are fixed: every header is clickable and visible.
	 */
	private boolean getHeaderClickable(int key)
	{
		return true;
	}
	
	private int getHeaderVisible(int key)
	{
		return View.VISIBLE;
	}
	
	
}
