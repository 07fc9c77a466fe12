/*
 * Shows the meeting-room bookings of one day per page and lets the user book, edit or review them.
 * A ViewPager of MAX_COUNT pages maps the middle page to today and every other page to a day
 * offset from it, while only three BookMeetingRoomView instances exist, page p going to view p %
 * 3. Each view, when placed on a page, fetches the team's rooms (kept once a non-empty list
 * arrives) and that day's meetings, attaches each meeting to its room and lists the rooms with a
 * time bar. Tapping a room opens a choice dialog or the booking screen, and an OK result from
 * those screens reloads the current page and both neighbours.
 */
package com.elranex.minioa.ui.rwx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.rwx.LastMeetingInfo;
import com.elranex.minioa.entity.rwx.Meeting;
import com.elranex.minioa.entity.rwx.MeetingList;
import com.elranex.minioa.entity.rwx.MeetingRoom;
import com.elranex.minioa.entity.rwx.MeetingRoomList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Custom.MeetingRoomBookTimeBar;
import com.elranex.minioa.widget.Pop.CalendarDialog;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.calendarnew.CalendarLayoutNew;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LookBookMeetingRoomActivity extends BaseActivity2 {
    /**
     * Page count of the pager; the middle page, MAX_COUNT / 2 = 2500, is today, so about 2500 days
     * can be paged in each direction.
     */
    private int        MAX_COUNT = 5000;
	private TextView   mDateTV;
    private ViewPager  mViewPager;
    /**
     * Views are shared between pages by getIndex, so page 2500 and page 2503 use the same view.
     */
    private List<BookMeetingRoomView> mViewList;
    private ViewPagerAdapter          mViewPagerAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_meeting_room);
        iniData();
        iniView();
    }
    
	private void iniView() {
	    setTitleText("预订会议室");
		iniTimeLine();
		
		setRightText2("我的");
		setRightText2ViewVisiable(View.GONE);
		setOnClickRightText2Listener(new OnClickRightText2Listener() {
			
			@Override
			public void onClickRightText2() {
				Intent it = new Intent(LookBookMeetingRoomActivity.this, MyUsedMeetingRoomActivity.class);
				startActivityForResult(it, Constants.REQUEST_CODE_MYMEETING);
			}
		});
		
		mViewPager = findView(R.id.viewpager);
		mDateTV = findView(R.id.date);
		mDateTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePop();
			}
		});
		// Three views are enough because ViewPager by default holds only the current page and one
		// on each side, and three consecutive positions always give three different remainders
		// modulo 3.
		mViewList = new ArrayList<BookMeetingRoomView>();
		mViewList.add(new BookMeetingRoomView(this));
		mViewList.add(new BookMeetingRoomView(this));
		mViewList.add(new BookMeetingRoomView(this));
		mViewPager.addOnPageChangeListener(mOnPageChangeListener);
		mViewPagerAdapter = new ViewPagerAdapter();
		mViewPager.setAdapter(mViewPagerAdapter);
		// Jumps straight to today's page without a scroll animation.
		mViewPager.setCurrentItem(MAX_COUNT / 2, false);
	}
	

	/**
	 * Fills the time scale above the room list with 19 cells of equal weight, one tick layout per
	 * cell.
	 */
	private void iniTimeLine() {
		LinearLayout timeLayout = findView(R.id.timeline);
		for (int i = 0; i < 19; i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			ChildHolder holder = new ChildHolder(i);
			timeLayout.addView(holder.view, lp);
		}
	}
	
	private class ChildHolder {
		public View view;
		public View tip;
		public TextView time;
		public View   timetip;
		public View timetipleft;
		public int index = 0;
		public ChildHolder(int index) {
			view = View.inflate(LookBookMeetingRoomActivity.this, R.layout.item_meetingroom_book_time, null);
			tip = findView(view, R.id.tip);
			timetipleft = findView(view, R.id.timetip1);
			timetip = findView(view, R.id.timetip2);
			// Cell 0 shows only the left tick, cell 1 resizes the left tick to 3 by 6 dp, and
			// cells 6, 12 and 18 resize the right tick to 3 by 6 dp; the rest keep the layout's
			// sizes.
			if (index == 0) {
				timetipleft.setVisibility(View.VISIBLE);
				timetip.setVisibility(View.GONE);
			} else if(index == 1) {
				timetipleft.setVisibility(View.VISIBLE);
				timetipleft.getLayoutParams().height = DensityUtil.dip2px(LookBookMeetingRoomActivity.this, 6);
				timetipleft.getLayoutParams().width = DensityUtil.dip2px(LookBookMeetingRoomActivity.this, 3);
			} else if(index == 6 || index == 12 || index == 18) {
				timetip.getLayoutParams().height = DensityUtil.dip2px(LookBookMeetingRoomActivity.this, 6);
				timetip.getLayoutParams().width = DensityUtil.dip2px(LookBookMeetingRoomActivity.this, 3);
			}
			this.index = index;
		}
	}


	private void showDatePop() {
		final CalendarDialog dialog = new CalendarDialog(this);
		dialog.setOnDateChengedListener(new CalendarLayoutNew.CalendarlayoutClickListener() {

			@Override
			public void onClickEvent(String date_select) {
				dialog.hide();
				// The calendar dialog hands back the date as text in this fixed pattern, so it is
				// parsed back to a Date here.
				Date date = DateUtil.parse("yyyy年MM月dd日", date_select);
				int index = getIndexByDate(date);
				mViewPager.setCurrentItem(index, false);
				setDateTitle(date);
			}
		});
		dialog.show();
	}

	private void setDateTitle(Date date) {
		String title = DateUtil.formatDate2Chinese(date, false);
		String weekDate = DateUtil.getWeekDay(date);
		mDateTV.setText(title + " " + weekDate);
	}
	
	/**
	 * Inverse of getDateByIndex: a gap count of 3 gives page 2503, which getDateByIndex turns back
	 * into today plus three days.
	 */
	private int getIndexByDate(Date date) {
		int off = DateUtil.getGapCount(new Date(), date);
		return MAX_COUNT / 2 + off;
	}
	
	/**
	 * Example: page 2498 is two days ago at the current clock time, page 2500 is now, and page
	 * 2501 is tomorrow at 09:00.
	 */
	private Date getDateByIndex(int index) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		int day = index - MAX_COUNT / 2;
		calendar.add(Calendar.DATE, day);
		
		// Only future days get their time set to 09:00; today and past days keep the current time
		// of day.
		if (day > 0) {
			calendar.set(Calendar.HOUR_OF_DAY, 9);
			calendar.set(Calendar.MINUTE, 0);
		}
		return calendar.getTime();
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			Date date = getDateByIndex(arg0);
			setDateTitle(date);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	
	class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return MAX_COUNT;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Nothing is removed here because the three views stay in mViewList and are detached and
		 * reattached in instantiateItem instead.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			BookMeetingRoomView view = getBookMeetingRoomView(position);
			// A reused view may still be attached for the page three positions away; adding a view
			// that already has a parent throws IllegalStateException, so it is detached first.
			if (view.getParent() != null) {
				container.removeView(view);
			}
			// Loading with clear set empties the bookings shown, so the previous day's data does
			// not show under the new date.
			view.loadData(position);
			container.addView(view);
			return view;
		}
		
	}
	
	/**
	 * One day's page: a list of the team's rooms with that day's bookings on each room's time bar.
	 */
	protected class BookMeetingRoomView extends LinearLayout {
		private ListView mListView;
		private View mLoading; 
		private MyAdapter mMyAdapter;
		/**
		 * True until a non-empty room list has been fetched; an error in loadData sets it back so
		 * the rooms are fetched again.
		 */
		private boolean  mLoadAllMeetingRoom = true;
		private ArrayList<MeetingRoom> mMeetingRoomList = new ArrayList<MeetingRoom>();
		/**
		 * Tip text from the room response, passed on to the booking screen.
		 */
		private String mBookTip = "";
		private LastMeetingInfo mLastMeetingInfo;
		
		/**
		 * Pager position this view last loaded; getDate and refresh derive the day from it.
		 */
		private int mPos = 0;
		public BookMeetingRoomView(Context context) {
			super(context);
			iniView();
		}

		public BookMeetingRoomView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			iniView();
		}

		public BookMeetingRoomView(Context context, AttributeSet attrs) {
			super(context, attrs);
			iniView();
		}
		
		/**
		 * Fetches the rooms only while mLoadAllMeetingRoom is set; after that it hands back the
		 * list already held.
		 */
		public ArrayList<MeetingRoom> loadAllMeetingRoomData() {
			if (mLoadAllMeetingRoom) {
				RequestParams ps = new  RequestParams();
				ps.add("teamid", getUsersInfoUtil().getTeam().tid);
				MeetingRoomList list = MiniOAAPI.startRequest("preordain/getmeetingroom", ps, MeetingRoomList.class);
				if (list != null) {
					// The tip is kept even when the response has no rooms.
					mBookTip = list.booktip;
				}
				if (list != null && list.list != null  && list.list.size() > 0) {
					mLoadAllMeetingRoom = false;
					List<MeetingRoom> newList = list.list;
					// Each visited room whose exclusive value is 0 is taken out and appended at
					// the end of the list.
					for (int i = 0; i < newList.size(); i++) {
						MeetingRoom room = newList.get(i);
						if (room.exclusive == 0) {
							newList.add(newList.remove(i));
						}
					}
					return (ArrayList<MeetingRoom>) newList;
				}
				// An empty result leaves the flag set, so the next call asks the server again.
				return new ArrayList<MeetingRoom>();
			}
			// Already fetched: returns the list installed by the last successful load or progress
			// update.
			return mMeetingRoomList;
		}
		
		private Date getDate() {
			return getDateByIndex(mPos);
		}
		
		public void refresh() {
			loadData(mPos,false);
		}
		
		/**
		 * Loads the rooms and the meetings of the day for pos; clear decides whether old bookings
		 * are wiped from view before the meeting request.
		 */
		public void loadData(final int pos, final boolean clear) {
			mPos = pos;
			final String dateStr = DateUtil.toShortDateString(getDate());
			new OAHttpTask() {
				MeetingList data = null;
				ArrayList<MeetingRoom> lastlist;
				@Override
				protected void onPreExecute() {
					mLoading.setVisibility(View.VISIBLE);
				}
				@Override
				public OAHttpTaskParam run() {
					lastlist = loadAllMeetingRoomData();
					// An empty room list gets one retry after a pause of one second.
					if (lastlist.size() == 0) {
						try { Thread.sleep(1000); } catch (InterruptedException e) { }
						lastlist = loadAllMeetingRoomData();
					}
					// With clear set, the progress step shows the rooms with emptied bookings
					// while meetings load; refresh passes false, so the old bookings stay visible
					// until new ones arrive.
					if (clear) {
						publishOAProgress(null);
					}
					RequestParams ps = new RequestParams();
					ps.add("date", dateStr);
					ps.add("teamid",getUsersInfoUtil().getTeam().tid);
					ps.add("roomid", 0);
					data = MiniOAAPI.startRequest("preordain/getallmeeting", ps, MeetingList.class);
					// No response yields a fixed network-error message; an unsuccessful response
					// yields the server's own error text.
					if (data == null) {
						return OAHttpTaskParam.CreateErrorParam("网络错误");
					}else if(!data.isSuc()){
						return OAHttpTaskParam.CreateErrorParam(data.error);
					}
					// Kept for bookMeeting, which passes it to the booking screen.
					mLastMeetingInfo = data.lastMeetingInfo;
					return new OAHttpTaskParam();
				}
				@Override
				protected void onPostExecute(Object res) {
					mLoading.setVisibility(View.GONE);
					OAHttpTaskParam param = (OAHttpTaskParam)res;
					if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
						// On error the list is emptied and the flag reset, so the next load
						// fetches the rooms again as well.
						mMeetingRoomList = new ArrayList<MeetingRoom>();
						mLoadAllMeetingRoom = true;
						UIHelper.ToastMessage(getContext(), param.error);
					}else{
						// The rooms' bookings, which the list reads, are put in afresh here on the UI
						// thread, so a load never changes them while the list draws them.
						for (MeetingRoom room : lastlist) {
							if (room.booklist != null) {
								room.booklist.clear();
							}
						}
						// Each meeting is matched by building a probe room from its room id and
						// looking it up with indexOf, which relies on MeetingRoom.equals; meetings
						// whose room is not in the list are dropped.
						for (int i = 0; i < data.list.size(); i++) {
							Meeting meeting = data.list.get(i);
							MeetingRoom room = new MeetingRoom(meeting.roomid);
							int index = lastlist.indexOf(room);
							if (index != -1) {
								room = lastlist.get(index);
								room.addMeetingBook(meeting);
							}
						}
						for (int i = 0; i < lastlist.size(); i++) {
							MeetingRoom room = lastlist.get(i);
							room.sortMeeting();
						}
						mMeetingRoomList = lastlist;
					}
					// Runs on both paths, so an error shows the emptied list.
					mMyAdapter.notifyDataSetChanged();
				}
				
				@Override
				protected void onProgressViewUpdate(Object progress) {
					// Runs only when run publishes progress, that is when loadData was called with
					// clear set.
					for (MeetingRoom room : lastlist) {
						if (room.booklist != null) {
							room.booklist.clear();
						}
					}
					mMeetingRoomList = lastlist;
					mMyAdapter.notifyDataSetChanged();
				}
			}.exec();
		}
		
		public void loadData(int pos) {
			loadData(pos,true);
		}
		
	    private void iniView() {
	    	setOrientation(LinearLayout.VERTICAL);
	    	View.inflate(getContext(), R.layout.view_bookmeetingroomview, this);
	    	mListView = findView(this, R.id.listview);
	    	mLoading = findView(this, R.id.loading);
	    	mMyAdapter = new MyAdapter();
	    	mListView.setAdapter(mMyAdapter);
	    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					onItemClickListener(arg2);
				}
			});
		}

		

	    /**
	     * Admins always get the admin dialog; other users get their own bookings if the room has
	     * any, otherwise the booking screen.
	     */
	    private void onItemClickListener(int pos) {
			MeetingRoom meetingRoom = mMyAdapter.getItem(pos);
			if (getUsersInfoUtil().getMember().did.equals(String.valueOf(Constants.RWX_ADMIN_DID))) {
				showAdminPop(meetingRoom);
				return ;
			}
			boolean isMine = false;
			List<Meeting> minelist  = new ArrayList<Meeting>();
			if (meetingRoom.booklist != null && meetingRoom.booklist.size() > 0) {
				int uid = getUsersInfoUtil().getUserInfo().uid;
				for (Meeting meeting : meetingRoom.booklist) {
					// A booking counts as the user's own when its creator id equals the logged-in
					// user id.
					if (meeting.creatorid == uid) {
						isMine = true;
						minelist.add(meeting);
					}
				}
			}
			// Own bookings take precedence over booking; a room with none of the user's bookings
			// on a past date does nothing when tapped.
			if (isMine) {
				showPop(minelist, meetingRoom);
			}else if(DateUtil.getGapCount(getDate(), new Date()) <= 0){//只能预订今天以后的会议室
				bookMeeting(meetingRoom);
			}
		}
		
	    /**
	     * Opens the booking screen in edit mode for one of the user's bookings, with the full room
	     * list for the same day.
	     */
	    private void editMeeting(Meeting meeting, MeetingRoom room) {
	    	Intent it = new Intent(getContext(), BookMeetingRoomActivity.class);
	    	it.putExtra("meeting", meeting);
	    	it.putExtra("date", getDate());
	    	it.putExtra("edit", true);
	    	it.putExtra("allroom", mMeetingRoomList);
	    	it.putExtra("meetingroom", room);
	    	LookBookMeetingRoomActivity.this.startActivityForResult(it, Constants.REQUEST_CODE_BOOK_MEETINGROOM);
		}
	    
		private void bookMeeting(MeetingRoom room) {
			Intent it = new Intent(getContext(), BookMeetingRoomActivity.class);
	    	it.putExtra("meetingroom", room);
	    	it.putExtra("date", getDate());
	    	it.putExtra("allroom", mMeetingRoomList);
	    	it.putExtra("lastmeeting", mLastMeetingInfo);
	    	it.putExtra("booktip", mBookTip);
	    	((Activity)getContext()).startActivityForResult(it, Constants.REQUEST_CODE_BOOK_MEETINGROOM);
		}

		/**
		 * Lists the user's bookings of this room and, from today on, an entry to book again.
		 */
		private void showPop(List<Meeting> list, final MeetingRoom room) {
			PopStyleDialog dialog = new PopStyleDialog(getContext());
			int count = 0;
			for (int i = 0; i < list.size(); i++) {
				final Meeting meeting = list.get(i);
				String name = meeting.name;
				// A single booking is shown under a fixed label instead of its name.
				if (list.size() == 1) {
					name = "修改预定";
				}
				// A booking without a name falls back to its time range, such as 09:00—10:30.
				if (StringUtils.IsNullOrEmpty(name)) {
					name = DateUtil.formatDate("HH:mm", meeting.sdate) + "—" + DateUtil.formatDate("HH:mm",meeting.edate);
				}
				dialog.addItemView(name, new OnClickListener() { 
					@Override
					public void onClick(View v) {
						editMeeting(meeting, room);
					}
				},DensityUtil.dip2px(LookBookMeetingRoomActivity.this, (i == list.size() - 1 ? 10 : 1)));
				count++;
			}
			// The booking entry is offered only under the same date check as a plain tap.
			if (DateUtil.getGapCount(getDate(), new Date()) <= 0) {
				dialog.addItemView("我要预订", new OnClickListener() {
					@Override
					public void onClick(View v) {
						bookMeeting(room);
					}
				});
				count++;
			}
			// Only shows the dialog when at least one entry was added.
			if (count == 0) {
				return;
			}
			dialog.setTipTitle("我的预定");
			dialog.show();
		}
		
        /**
         * Admin choices: book, with a different label for rooms whose exclusive value is 0, and
         * view the room's bookings when there are any.
         */
        private void showAdminPop(final MeetingRoom room) {
    		PopStyleDialog dialog = new PopStyleDialog(getContext());
    		int count = 0;
    		if (DateUtil.getGapCount(getDate(), new Date()) <= 0) {
    			String name = "我要预订";
    			if (room.exclusive == 0) {
    				name = "预订设备";
    			}
    			dialog.addItemView(name, new OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					bookMeeting(room);
    				}
    			});
    			count++;
    		}
    		if (room.booklist != null && room.booklist.size() > 0) {
				dialog.addItemView("查看预订", new OnClickListener() {
					@Override
					public void onClick(View v) {
						bookMeetingList(room);
					}
				});
				count++;
			}
    		// A past day with no bookings leaves nothing to offer, so no dialog is shown.
    		if (count == 0) {
				return;
			}
    		dialog.show();
		}
        
		/**
		 * Opens the list of this room's bookings for the page's day.
		 */
		private void bookMeetingList(MeetingRoom room) {
			Intent it = new Intent(getContext(), UsedMeetingRoomActivity.class);
	    	it.putExtra("meetingroom", room);
	    	it.putExtra("date", getDate());
	    	it.putExtra("allroom", mMeetingRoomList);
	    	((Activity)getContext()).startActivityForResult(it, Constants.REQUEST_CODE_MYMEETINGROOMLIST);
		}

		/**
		 * Reads mMeetingRoomList directly; loads replace that list as a whole and then notify this
		 * adapter.
		 */
		private class MyAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return mMeetingRoomList.size();
			}

			@Override
			public MeetingRoom getItem(int pos) {
				return mMeetingRoomList.get(pos);
			}

			@Override
			public long getItemId(int pos) {
				return pos;
			}

			@Override
			public View getView(int pos, View view, ViewGroup arg2) {
				Holder holder ;
				if (view == null) {
					view = View.inflate(LookBookMeetingRoomActivity.this, R.layout.item_meetingroom_book, null);
					holder = new Holder(view);
				}else{
					holder = (Holder) view.getTag();
				}
				MeetingRoom data = getItem(pos);
				holder.name.setText(data.name);
				holder.location.setText(data.location);
				// The location shows only for rooms with exclusive 1 and the tip only for
				// exclusive 0, so a row shows at most one of them.
				holder.location.setVisibility(data.exclusive == 1 ? View.VISIBLE : View.GONE);
				holder.name.getPaint().setFakeBoldText(true);
				holder.timeBar.setData(data.booklist);
				holder.tip.setVisibility(data.exclusive == 0 ? View.VISIBLE : View.GONE);
				return view;
			}
			
		}
		
		private class Holder {
			public TextView   name;
			public TextView   location;
			public TextView   tip;
			public MeetingRoomBookTimeBar   timeBar;
			public LinearLayout timelayout;

			public Holder(View view) {
				name = findView(view, R.id.name);
				location = findView(view, R.id.location);
				tip = findView(view, R.id.tip);
				timelayout = findView(view, R.id.layout);
				timeBar = findView(view, R.id.timebar);
				// The tag lets getView reuse this holder when a row view is recycled.
				view.setTag(this);
			}
		}
		
	}
	
	private void iniData() {
	}

	/**
	 * An OK result from booking, the room's booking list or the user's own bookings reloads the
	 * pages around the current one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return ;
		}
		if (requestCode == Constants.REQUEST_CODE_BOOK_MEETINGROOM) {
			refreshAll();
		}
		if (requestCode == Constants.REQUEST_CODE_MYMEETINGROOMLIST) {
			refreshAll();
		}
		if (requestCode == Constants.REQUEST_CODE_MYMEETING) {
			refreshAll();
		}
	}

	/**
	 * The current page and its neighbours are already loaded and will not be instantiated again,
	 * so each is refreshed in place; at page 2500 that is view 1, view 2 and view 0.
	 */
	private void refreshAll() {
		int pos = mViewPager.getCurrentItem();
		BookMeetingRoomView veiw = mViewList.get(getIndex(pos));
		veiw.refresh();
		
		BookMeetingRoomView veiw1 = mViewList.get(getIndex(pos + 1));
		veiw1.refresh();
		
		BookMeetingRoomView veiw2 = mViewList.get(getIndex(pos - 1));
		veiw2.refresh();
	}
	
	
	/**
	 * Maps a pager position to one of the three views, for example 2499 to 0, 2500 to 1 and 2501
	 * to 2.
	 */
	private int getIndex(int pos) {
		return pos % mViewList.size();
	}
	
	private BookMeetingRoomView getBookMeetingRoomView(int pos) {
		return mViewList.get(getIndex(pos));
	}
}
