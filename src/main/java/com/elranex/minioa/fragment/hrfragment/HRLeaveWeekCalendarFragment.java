/*
 * Shows one week of leave entries as seven day columns, with dates in a header row and colored
 * entry views stacked under each day. instantiate stores the week, user, room and add permission
 * in arguments, and onCreate copies them into the model. The first onResume calls loadData, which
 * fills the header and then requests data, rebuilding the columns on success. A tap on a column
 * opens that day's entry list, or the create screen when the day is empty and adding is allowed. A
 * returned result asking for a refresh requests the data again.
 */
package com.elranex.minioa.fragment.hrfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.hrentity.HRRoom;
import com.elranex.minioa.mvc.model.hrleavemodel.HRLeaveWeekCalendarFragmentModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.hr.TimeWorkCreateActivity;
import com.elranex.minioa.ui.hr.TimeWorkListActivity;
import com.elranex.minioa.util.FuncUtil;

import java.util.Calendar;

public class HRLeaveWeekCalendarFragment extends Fragment
{
	/**
	 * Argument keys written by instantiate and read back in onCreate.
	 */
	public static final String TAG_CAL = "CAL";
	public static final String TAG_UID = "UID";
	public static final String TAG_ROOM = "ROOM";
	public static final String TAG_CANADD = "CANADD";


	private View mMainView;
	private LinearLayout mListLayout;
	private View mLoading;
	private HRLeaveWeekCalendarFragmentModel mModel;
	
	/**
	 * Only the first onResume loads. Later reloads come from setData or from activity results.
	 */
	private boolean mAutoLoaded = false;

	
	/**
	 * Request codes 1 and 2 tell onActivityResult which screen returned.
	 */
	private static final int REQUEST_CODE_CREATE_NEW = 1; 
	private static final int REQUEST_CODE_CREATE_DETAIL = REQUEST_CODE_CREATE_NEW + 1;
	
	/**
	 * 实例化fragment时使用
	 * */
	public static Fragment instantiate(Calendar cal, int uid, HRRoom room,boolean canAdd)
	{
		Fragment fragment = new HRLeaveWeekCalendarFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(HRLeaveWeekCalendarFragment.TAG_CAL, cal);
		// uid and canAdd are stored boxed as Serializable, and getInt/getBoolean in onCreate read
		// the same stored boxed values back.
		bundle.putSerializable(HRLeaveWeekCalendarFragment.TAG_UID, uid);
		bundle.putSerializable(HRLeaveWeekCalendarFragment.TAG_ROOM, room);
		bundle.putSerializable(HRLeaveWeekCalendarFragment.TAG_CANADD, canAdd);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	
	/**
	 * 初始化model
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Assumes the fragment was created through instantiate, so the arguments and every key are
		// present.
		Bundle bundle = getArguments();
		Calendar cal = (Calendar)bundle.getSerializable(HRLeaveWeekCalendarFragment.TAG_CAL);
		int uid = bundle.getInt(HRLeaveWeekCalendarFragment.TAG_UID);
		HRRoom room = (HRRoom)bundle.getSerializable(HRLeaveWeekCalendarFragment.TAG_ROOM);
		boolean canAdd = bundle.getBoolean(HRLeaveWeekCalendarFragment.TAG_CANADD);
		
		mModel = new HRLeaveWeekCalendarFragmentModel(getActivity());
		mModel.setCalendar(cal);
		mModel.setUid(uid);
		mModel.setRoom(room);
		mModel.setCanAddLeave(canAdd);
	}
	
	
	public int getRoomId()
	{
		// Returns -1 when called before onCreate has created the model.
		if(mModel == null)
			return -1;
		
		return mModel.getRoomId();
	}
	
	public void setRoom(HRRoom room)
	{
		if(mModel == null)
			return;
		
		mModel.setRoom(room);
	}
	
	
	/**
	 * 初始化view
	 * */
	private void iniView()
	{
		View container = mMainView.findViewById(R.id.container);
		mListLayout = (LinearLayout) FuncUtil.findView(mMainView, R.id.listLayout);
		mLoading = FuncUtil.findView(mMainView, R.id.pb_loading);
		container.setOnTouchListener(new View.OnTouchListener()
			{
				private float downX = 0, downY = 0;
				private int downGroup = -1;
				@Override
				public boolean onTouch(View v, MotionEvent ev)
				{
					float x = ev.getX();
					float y = ev.getY();
					// Splits the touch area into seven equal columns. Example: a 700 px width
					// gives 100 px columns, and x = 250 gives ceil(2.5) - 1 = 2, the third day.
					int tColWidth = v.getWidth() / 7;
					if (ev.getAction() == MotionEvent.ACTION_DOWN)
					{
						downX = x;
						downY = y;
						downGroup = (int) Math.ceil(x / tColWidth) - 1;
					}
					if (ev.getAction() == MotionEvent.ACTION_UP)
					{
						int tGroup = (int) Math.ceil(x / tColWidth) - 1;
						// A tap counts only if the finger moved less than 10 px on each axis and
						// lifted in the same column it went down in.
						if (Math.abs(downX - x) < 10 && Math.abs(downY - y) < 10
								&& tGroup == downGroup)
						{
							return HRLeaveWeekCalendarFragment.this.onItemClickListener(tGroup);
						}
					}
					return false;
				}
			});
	}
	private boolean onItemClickListener(int position)
	{
		// A column index beyond the model's day count is ignored and the touch is not consumed.
		if (position >= mModel.getGroupCount())
			return false;
		
		// A day with entries opens its list; an empty day opens the create screen only when adding
		// is allowed.
		if (mModel.getChildCount(position) > 0)
		{
			Intent intent = new Intent(getActivity(),
					TimeWorkListActivity.class);
			intent.putExtra("date", mModel.getDate(position));
			intent.putExtra("room", mModel.getRoom());
			intent.putExtra("canadd", mModel.isCanAddLeave());
			this.startActivityForResult(intent, REQUEST_CODE_CREATE_DETAIL);
		} else
		{
			if (mModel.isCanAddLeave())
			{
				Intent intent = new Intent(getActivity(),
						TimeWorkCreateActivity.class);
				intent.putExtra("ChooseDate", mModel.getDate(position));
				intent.putExtra("Member", UIHelper.getUsersInfoUtil().getMember());
				startActivityForResult(intent, REQUEST_CODE_CREATE_NEW);
			}
		}
		
		// Returns true even when an empty day cannot be added to, so the tap is consumed either
		// way.
		return true;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mMainView = View.inflate(getActivity(),R.layout.fragment_hrleaveweekcalendar, null);
		this.iniView();
		return mMainView;
	}
	
	@Override
	public void  onResume()
	{
		super.onResume();
		if(!mAutoLoaded)
		{
			mAutoLoaded = true;
			loadData();
		}
	}
	
	/**
	 * Writes the day text and color, and draws a circle background only for today; resource 0
	 * clears the background on other days.
	 */
	private void setDateDataById(int id, int position)
	{
		TextView textView = (TextView) mMainView.findViewById(id);
		textView.setText(mModel.getDay(position));
		boolean isToday = mModel.getIsToday(position);
		textView.setTextColor(mModel.getDateTextColor(position));
		textView.setBackgroundResource(isToday?R.drawable.circle_2:0);
	}
	
	private void setDateData()
	{
		// Header views date1 to date7 map to model positions 0 to 6.
		setDateDataById(R.id.date1, 0);
		setDateDataById(R.id.date2, 1);
		setDateDataById(R.id.date3, 2);
		setDateDataById(R.id.date4, 3);
		setDateDataById(R.id.date5, 4);
		setDateDataById(R.id.date6, 5);
		setDateDataById(R.id.date7, 6);
	}
	
	
	
	public void setData(Calendar cal, int uid, HRRoom room,boolean canAdd)
	{
		// If onCreate has not run yet, the model is seeded without loading or touching views; the
		// first onResume then loads it.
		if(mModel == null)
		{
			mModel = new HRLeaveWeekCalendarFragmentModel(getActivity());
			mModel.setCalendar(cal);
			mModel.setUid(uid);
			mModel.setRoom(room);
			mModel.setCanAddLeave(canAdd);
			return;
		}
		mModel.setCalendar(cal);
		mModel.setUid(uid);
		mModel.setRoom(room);
		mModel.setCanAddLeave(canAdd);
		// Empties every column before reloading, so the previous week's entries are not shown
		// while the request runs.
		clearAll();
		loadData();
	}
	
	/**
	 * Requests entries without redrawing the date header, so it suits a reload of the same week
	 * after an activity result.
	 */
	private void refresh()
	{
		mModel.loadData((new OnOAHttpTaskListener()
			{
				@Override
				public void OnStart()
				{
					mLoading.setVisibility(View.VISIBLE);
				}
				@Override
				public void onSuccess(OAHttpTaskParam taskParam)
				{
					mLoading.setVisibility(View.GONE);
					// The columns are rebuilt only on success; on error they keep what they showed
					// before.
					HRLeaveWeekCalendarFragment.this.addView();
				}
				@Override
				public void OnError(OAHttpTaskParam taskParam)
				{
					mLoading.setVisibility(View.GONE);
				}
			}));
	}
	
	
	public void loadData()
	{
		this.setDateData();
		refresh();
	}
	
	private void addView()
	{
		// Column views listview8 to listview14 hold days 0 to 6.
		this.addColView(R.id.listview8, 0);
		this.addColView(R.id.listview9, 1);
		this.addColView(R.id.listview10, 2);
		this.addColView(R.id.listview11, 3);
		this.addColView(R.id.listview12, 4);
		this.addColView(R.id.listview13, 5);
		this.addColView(R.id.listview14, 6);
	}
	
	private void clearAll()
	{
		clear(R.id.listview8);
		clear(R.id.listview9);
		clear(R.id.listview10);
		clear(R.id.listview11);
		clear(R.id.listview12);
		clear(R.id.listview13);
		clear(R.id.listview14);
	}
	
	private void clear(int id)
	{
		LinearLayout colLayout = (LinearLayout) FuncUtil.findView(mListLayout, id);
		colLayout.removeAllViews();
	}
	
	private void addColView(int id, int col)
	{
		LinearLayout colLayout = (LinearLayout) FuncUtil.findView(mListLayout, id);
		// Clearing first makes each rebuild replace the column's entries instead of adding to
		// them.
		colLayout.removeAllViews();
		for (int i = 0, j = mModel.getChildCount(col); i < j; i++)
		{
			// The model derives each entry's tag width from the column's current pixel width and
			// the entry's position.
			colLayout.addView(getItemView(	mModel.getBGColor(col,i), 
											mModel.getHourTagViewWidth(colLayout.getWidth(), col, i),
											mModel.getContent(col,i)));
		}
	}
	
	private View getItemView(int bgColor, int tagWidth, String content)
	{
		View view = View.inflate(getActivity(), R.layout.item_weekcalendar_date, null);
		view.setBackgroundColor(bgColor);

		View tagView = FuncUtil.findView(view, R.id.tag);
		// The tag's parent must be a FrameLayout, since its layout params are cast to
		// FrameLayout.LayoutParams.
		FrameLayout.LayoutParams ll = (FrameLayout.LayoutParams) tagView.getLayoutParams();
		ll.width = tagWidth;
		tagView.setLayoutParams(ll);

		TextView tContentTextView = (TextView) FuncUtil.findView(view, R.id.content);
		tContentTextView.setText(content);
		return view;
	}
	
	
	
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, and data is read only when the result is
		// RESULT_OK.
		if (resultCode != Activity.RESULT_OK)
			return;

		// Both request codes refresh only when the returned intent sets IsNeedRefresh to true.
		if (requestCode == REQUEST_CODE_CREATE_NEW)
		{
			Boolean tNeedRefresh = data.getBooleanExtra("IsNeedRefresh",false);
			if (tNeedRefresh)
			{
				refresh();
			}
		}
		else if(requestCode == REQUEST_CODE_CREATE_DETAIL)
		{
			Boolean tNeedRefresh = data.getBooleanExtra("IsNeedRefresh",false);
			if (tNeedRefresh)
			{
				refresh();
			}
		}
	}
	
	
	
}
