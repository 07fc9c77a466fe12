/*
 * Shows one week as a 7-by-3 grid of scheduled items, with a column for each weekday and rows for
 * morning, afternoon and night, plus one week note below the grid. Each time the base class sets a
 * new week, updateWeekView clears the grid and the note. Two OAHttpTask jobs then fetch the items
 * and the notes, and their onPostExecute callbacks swap in mFixFourData and mComments and refresh
 * the adapters. Taps start editor activities for a result, and the hosting Activity must pass
 * those results to onActivityResult, which saves to the server and reloads. The view's Context
 * must be an Activity, since every editor launch casts it to one.
 */
package com.elranex.minioa.widget.weekview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.MonthNote;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.person.FixedFour;
import com.elranex.minioa.entity.person.FixedFourData;
import com.elranex.minioa.entity.person.FixedFourItem;
import com.elranex.minioa.entity.person.TimePeriod;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.todo.EditWeekTodoActivity;
import com.elranex.minioa.ui.todo.TodoWeekCommentEditActivity;
import com.elranex.minioa.ui.todo.WeekTodoListActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.PopStyleDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TodoWeekView extends WeekBaseView
{
	/**
	 * Holds 21 cells; position p sits in row p / 7 (time period) and column p % 7 (weekday), as
	 * computed by getTimePeriod and getWeekIndex.
	 */
	private GridView mListView;
	private MyAdapter mMyAdapter;
	/**
	 * Seven entries, indexed by the server's week minus 1; an empty list means nothing is loaded
	 * yet, which makes every grid cell blank.
	 */
	private List<FixedFourItem> mFixFourData;
	private TextView mEmptytip;
	private TextView mMonthTV;
	private View mLoading;
	private List<TextView> mDateTVList;
	private List<MonthNote> mMonthNoteList;
	
	private ListView mCommentListView;
	private MyCommentAdapter mMyCommentAdapter;
	private View addCommentView;
	private TextView mCommentTV;
	/**
	 * Week notes from the last loadComment; only element 0 is shown and edited. loadComment
	 * replaces the list object, so code must read the field each time rather than keep a
	 * reference.
	 */
	private List<Statuses> mComments;

	/**
	 * Request code for the note editor; its result comes back through onActivityResult.
	 */
	private int CODE_EDIT_COMMENT = 10;
	
	public TodoWeekView(Context context) {
		super(context);
	}

	public TodoWeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TodoWeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs from the WeekBaseView constructor, before this class's field initializers run, so the
	 * fields set in assignViews must have no initializers, or those would overwrite the values
	 * assigned here.
	 */
	protected void iniView()
	{
		super.iniView();
		
		View.inflate(getContext(), R.layout.view_todoweekview, this);
		
		assignViews();
	}
	
	private void assignViews() 
	{
		mDateTVList = new ArrayList<TextView>();
		mMonthNoteList = new ArrayList<MonthNote>();
		mComments = new ArrayList<Statuses>();
		
		View dateheaderviews = FuncUtil.findView(this, R.id.dateheader);
		dateheaderviews = dateheaderviews.findViewById(R.id.weekdaylayout);
		mDateTVList.add((TextView) FuncUtil.findView(dateheaderviews,R.id.date1));
		mDateTVList.add((TextView) FuncUtil.findView(dateheaderviews,R.id.date2));
		mDateTVList.add((TextView) FuncUtil.findView(dateheaderviews,R.id.date3));
		mDateTVList.add((TextView) FuncUtil.findView(dateheaderviews,R.id.date4));
		mDateTVList.add((TextView) FuncUtil.findView(dateheaderviews,R.id.date5));
		mDateTVList.add((TextView) FuncUtil.findView(dateheaderviews,R.id.date6));
		mDateTVList.add((TextView) FuncUtil.findView(dateheaderviews,R.id.date7));
		
		addCommentView = FuncUtil.findView(this,R.id.addview);
		mEmptytip = (TextView) FuncUtil.findView(this, R.id.emptytip);
		mMonthTV = (TextView) FuncUtil.findView(this, R.id.month);
		
		// The add button, the empty tip and the note text all open the same editor through
		// editCommment.
		addCommentView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				editCommment();
				
			}
		});
		mEmptytip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				editCommment();
				
			}
		});
		
		
		mListView = (GridView) FuncUtil.findView(this, R.id.gridview);
		mLoading = FuncUtil.findView(this, R.id.pb_loading);
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				
				onItemClickListener(index);
			}
		});
		
		mCommentTV = (TextView) FuncUtil.findView(this, R.id.content);
		// Lets a long note scroll inside its TextView.
		mCommentTV.setMovementMethod(ScrollingMovementMethod.getInstance());
		mCommentTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editCommment();
			}
		});
		
		mMyCommentAdapter = new MyCommentAdapter();
	}

	/**
	 * Opens the editor in create mode (-1) when the week has no note, otherwise in edit mode for
	 * note 0.
	 */
	private void editCommment() {
		if(mComments.size() == 0)
		{
			onCommentItemClickListener(-1);
		}
		else
		{
			onCommentItemClickListener(0);

		}
	}
	
	/**
	 * pos only decides between create and edit; the prefilled text always comes from note 0. The
	 * photo, at, title and more buttons are turned off, and the edited text comes back in the
	 * "value" extra that onActivityResult reads.
	 */
	private void onCommentItemClickListener(int pos) 
	{
		Intent intent = new Intent(getContext(),TodoWeekCommentEditActivity.class);
		
		PostTransmitModel postTransmitModel = new PostTransmitModel();
		postTransmitModel.isUsePhotoBtn = false;
		postTransmitModel.isUseAtBtn = false;
		postTransmitModel.isUseTitleBtn = false;
		postTransmitModel.isUseMoreBtn = false; 
		postTransmitModel.isEdit =pos >= 0;
		postTransmitModel.content = pos >= 0 ? mComments.get(0).content:"";
	    postTransmitModel.titleTypeName = "四定说明";
	    postTransmitModel.contentHintText = "四定说明~~~";
	    
	    intent.putExtra("PostTransmitModel", postTransmitModel);
		
		((Activity)getContext()).startActivityForResult(intent,CODE_EDIT_COMMENT);
	}

	/**
	 * Saves the week note: pos < 0 inserts a new note, and pos >= 0 updates note pos by its sid.
	 * The note is dated with the first day of the shown week (mDates.get(0)) and filed under
	 * category 18, the category loadComment queries, so a reload finds it again.
	 */
	private void editComment(final String comment, final int pos) 
	{
		new OAHttpTask()
		{
			JSON rs;
			@Override
			public OAHttpTaskParam run() 
			{
				RequestParams params = new RequestParams();
				
				params.add("uid",UIHelper.getUsersInfoUtil().getUserInfo().uid);
				params.add("content",comment);
				params.add("eventdate",DateUtil.toShortDateString(mDates.get(0)));
				params.add("images","");
				params.add("category",18);
				
				if(pos >= 0)
				{
					params.add("sid",mMyCommentAdapter.getItem(pos).sid);
				}
				
				// Success means a non-null reply with an empty error field; rs is kept in the task
				// so onPostExecute can build the new note from it.
				rs = MiniOAAPI.startRequest(pos >= 0? "person/updatenote":"person/insertnote",params);
				
				if(rs != null && StringUtils.IsNullOrEmpty(rs.getString("error")))
				{
					return new OAHttpTaskParam();
				}
				else
				{
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				}
			}
			
			@Override
			protected void onPreExecute() 
			{

				UIHelper.ToastMessage(getContext(), "正在保存...");
				
				
			}
			
			@Override
			protected void onPostExecute(Object result) 
			{
				
				OAHttpTaskParam param = (OAHttpTaskParam)result;
				
				if(param.code == OnOAHttpTaskListener.STATE_ERROR)
				{
					UIHelper.ToastMessage(getContext(), param.error);
					return;
				}
				
				UIHelper.ToastMessage(getContext(), "保存成功");

				
				// For an insert, the note built from the reply goes to the front so it shows at
				// once; the loadComment started just before replaces mComments with the server's
				// list when it finishes.
				if(pos < 0)
				{
					loadComment();

					Statuses c = new Statuses(rs);
					mComments.add(0,c);
				}
				else
				{
					// comment here is the saved text parameter; the local variable of the same
					// name is declared only further down.
					mComments.get(pos).content = comment;
				}
				
				mMyCommentAdapter.notifyDataSetChanged();
				
				String comment = "";
				
				if(mComments.size() > 0 )
				{
					comment =  mComments.get(0).content;
				}

				setComment(comment);
			}
		}.exec();
	}

	/**
	 * A cell with no items goes straight to the add editor; otherwise a popup offers adding or
	 * listing. Example: p = 9 is column 2 ((9 + 1) % 7 - 1) in the afternoon row (9 / 7 = 1).
	 */
	private void onItemClickListener(final int p) 
	{
		int count = mMyAdapter.getItem(p) == null ? 0 : mMyAdapter.getItem(p).size();

		if(count == 0)
		{
			editTodo(p);
		}
		else
		{
			PopStyleDialog dialog = new PopStyleDialog(getContext());
			
			dialog.addItemView("添加四定", new OnClickListener() 
			{
				@Override
				public void onClick(View v) {
					
					editTodo(p);
				}

				
			});
			
			dialog.addItemView("查看列表", new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					int indexofweek = getWeekIndex(p);
					TimePeriod tp = getTimePeriod(p);
					
					Intent intent = new Intent(getContext(),WeekTodoListActivity.class);
					// Sends the whole weekday entry covering all three periods, not just the
					// tapped cell; mFixFourData is non-empty here because the cell had items.
					intent.putExtra("data", (Serializable)mFixFourData.get(indexofweek));
					intent.putExtra("weekindex", indexofweek);
					intent.putExtra("tp", tp);
					
					((Activity)getContext()).startActivityForResult(intent,Constants.REQUEST_CODE_WEEKTODOLIST );
					
					
				}
			});
			
			dialog.show();
		}
	}

	/**
	 * weekindex is 0-based here; onActivityResult adds 1 before saving, giving the server's
	 * 1-based week.
	 */
	private void editTodo(int p) 
	{
		TimePeriod tp = getTimePeriod(p);
		int weekindex = getWeekIndex(p);
		Intent intent = new Intent(getContext(),EditWeekTodoActivity.class);
		intent.putExtra("tp", tp);
		intent.putExtra("weekindex", weekindex);
		
		((Activity)getContext()).startActivityForResult(intent,Constants.REQUEST_CODE_EDITWEEKTODO);
	}

	/**
	 * Posts one item for a 1-based weekday and a time period value, then reloads the whole grid on
	 * success; a failure only shows a toast. onActivityResult always passes id 0.
	 */
	protected void onSaveTodo(final int id,final String content,final int week, final int time) 
	{
		
		new OAHttpTask()
		{
			@Override
			public OAHttpTaskParam run() 
			{
				RequestParams params = new RequestParams();
				
				params.add("week",week);
				params.add("timearea",time);
				params.add("content",content);
				params.add("id",id);
				
				NetDataBaseEntity entity = MiniOAAPI.startRequest("person/postfixedst",params,NetDataBaseEntity.class);
				
				
				if(entity == null)
				{
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				}
				else if(!entity.isSuc())
				{
					return OAHttpTaskParam.CreateErrorParam(entity.error);
				}
				else
				{
					return new OAHttpTaskParam();
				}
			}
			@Override
			protected void onPreExecute() 
			{

				UIHelper.ToastMessage(getContext(), "正在保存...");
				
				
			}
			
			@Override
			protected void onPostExecute(Object result) 
			{
				
				OAHttpTaskParam param = (OAHttpTaskParam)result;
				
				if(param.code == OnOAHttpTaskListener.STATE_ERROR)
				{
					UIHelper.ToastMessage(getContext(), param.error);
					return;
				}
				
				UIHelper.ToastMessage(getContext(), "保存成功");

				
				TodoWeekView.this.loadData();
			}
		}.exec();
	}

	/**
	 * Row of the cell: p / 7 is already integer division, so Math.floor changes nothing. 0..6 is
	 * morning, 7..13 is afternoon, and 14..20 or anything larger is night.
	 */
	private TimePeriod getTimePeriod(int p) 
	{
		int i =(int) Math.floor(p / 7);
		
		if(i == 0)
		{
			return TimePeriod.MORNING;
		}
		else if(i == 1)
		{
			return TimePeriod.AFTERNOON;
		}
		else
		{
			return TimePeriod.NIGHT;
		}
	}

	/**
	 * Column of the cell, equal to p % 7 for p >= 0. For p = 6, 7 % 7 = 0, which maps to 6; for p
	 * = 8, 9 % 7 = 2, and minus 1 gives 1.
	 */
	private int getWeekIndex(int p) 
	{
		int indexofweek = (p+1)%7;
		
		if(indexofweek == 0)
		{
			indexofweek = 6;
		}
		else
		{
			indexofweek = indexofweek - 1;
		}
		
		return indexofweek;
	}
	
	/**
	 * Called by setCalendar after mDates is set. Emptying mFixFourData first makes getItem return
	 * null, so the grid shows blank cells until loadData finishes; the note text and list are
	 * cleared the same way before loadComment runs.
	 */
	@Override
	protected void updateWeekView() 
	{
		super.updateWeekView();
		
		mCommentTV.setText("");
		mEmptytip.setVisibility(View.GONE);
		mFixFourData = new ArrayList<FixedFourItem>();
		mMyAdapter.notifyDataSetChanged();
		
		loadData();
		
		mComments.clear();
		mMyCommentAdapter.notifyDataSetChanged();
		
		loadComment();
	}

	/**
	 * Fetches all items with no date parameters and sorts them into seven FixedFourItem slots by
	 * week - 1, dropping items whose week falls outside 1..7. The list is built inside the task
	 * and assigned to mFixFourData only on success, so a failure leaves the previous data in
	 * place.
	 */
	private void loadData() 
	{
		new OAHttpTask()
		{
			List<FixedFourItem> list = new ArrayList<FixedFourItem>();
			@Override
			public OAHttpTaskParam run() 
			{
				
				list.add(new FixedFourItem(1));
				list.add(new FixedFourItem(2));
				list.add(new FixedFourItem(3));
				list.add(new FixedFourItem(4));
				list.add(new FixedFourItem(5));
				list.add(new FixedFourItem(6));
				list.add(new FixedFourItem(7));
				
				
				FixedFourData entity = MiniOAAPI.startRequest("person/getfixedst",new RequestParams(),FixedFourData.class);
				
				
				if(entity == null)
				{
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				}
				else if(!entity.isSuc())
				{
					return OAHttpTaskParam.CreateErrorParam(entity.error);
				}
				else
				{
					if(entity.list == null)
					{
						return OAHttpTaskParam.CreateErrorParam(entity.error);
					}
					
					for (FixedFour n : entity.list) 
					{
						int weekindex = n.week - 1;
						if(weekindex < 0 || weekindex >= list.size())
						{
							continue;
						}
						list.get(weekindex).addFixedFour(n);
					}
					return new OAHttpTaskParam();
				}
			}
			@Override
			protected void onPreExecute() {
				mLoading.setVisibility(View.VISIBLE);
				
			}
			@Override
			protected void onPostExecute(Object result) 
			{
				mLoading.setVisibility(View.GONE);
				OAHttpTaskParam param = (OAHttpTaskParam)result;
				if(param.code == OnOAHttpTaskListener.STATE_ERROR)
				{
					UIHelper.ToastMessage(getContext(), param.error);
					return;
				}
				
				mFixFourData = list;
				
				mMyAdapter.notifyDataSetChanged();
				
			}
		}.exec();
	}
	
	/**
	 * Reads only the first page of 20 notes in category 18 dated within the shown week. Only the
	 * first returned note is displayed.
	 */
	private void loadComment()
	{
		new OAHttpTask() {
			List<Statuses> dataList = new ArrayList<Statuses>();
			
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("pageindex", 1);
				params.add("category",18);
				params.add("pagesize",20);
				// The date range is the first and last day of the shown week, taken from mDates.
				params.add("startdate",DateUtil.toShortDateString(getStartDate()));
				params.add("enddate",DateUtil.toShortDateString(getEndDate()));
				
				JSON rs = MiniOAAPI.startRequest("person/getnote", params);

				if(rs != null && StringUtils.IsNullOrEmpty(rs.getString("error")))
				{
					List<JSON> notes = rs.getList("notes");
					
					for (JSON _status : notes) 
					{
						dataList.add(new Statuses(_status));
					}

					return new OAHttpTaskParam();
				}
				else
				{
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				}
			}
		
			@Override
			protected void onPostExecute(Object result) 
			{
				
				OAHttpTaskParam param = (OAHttpTaskParam)result;
				
				if(param.code == OnOAHttpTaskListener.STATE_ERROR)
				{
					UIHelper.ToastMessage(getContext(), param.error);
					return;
				}

				// Replaces the list object, which also discards any note that editComment inserted
				// locally.
				mComments = dataList;
				
				mMyCommentAdapter.notifyDataSetChanged();
				
				String comment = "";

				if(mComments.size() > 0 )

				{
					comment =  mComments.get(0).content;
				}

				setComment(comment);
			}
		}.exec(); 
	}

	/**
	 * Renders the note through UIHelper.addTextSpan and shows the clickable empty tip only when
	 * the text is null or empty.
	 */
	private void setComment(String comment) 
	{
		UIHelper.addTextSpan(mCommentTV,getContext() , comment);
		mEmptytip.setVisibility(StringUtils.IsNullOrEmpty(comment) ? View.VISIBLE: View.GONE );
	}

	
	/**
	 * Must be forwarded from the hosting Activity, because the editors are started with its
	 * startActivityForResult. Any result other than RESULT_OK is ignored, so cancelling an editor
	 * changes nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{

		if (resultCode != Activity.RESULT_OK)
        {
			return;
        }
		
		if(requestCode == CODE_EDIT_COMMENT )
		{
			String v = data.getStringExtra("value");
			
			// Create or edit is chosen again from mComments at return time, the same way
			// editCommment chose it.
			if(mComments.size() == 0)
			{
				editComment(v, -1);
			}
			else
			{
				editComment(v, 0);
			}
		}
		else if(requestCode == Constants.REQUEST_CODE_EDITWEEKTODO )
		{
			// Only results without the edit flag are saved here, as new items with id 0; weekindex
			// comes back 0-based and time as a TimePeriod.
			if(!data.getBooleanExtra("edit", false))
			{
				onSaveTodo(0, data.getStringExtra("content"), data.getIntExtra("weekindex", 0) + 1,((TimePeriod)data.getSerializableExtra("time")).GetValue());
			}
		}
		else if(requestCode == Constants.REQUEST_CODE_WEEKTODOLIST)
		{
			// The list screen may have changed items, so any OK result reloads the grid.
			loadData();
		}
	}
	
	
	/**
	 * Turns mFixFourData into 21 cells, each showing up to three item texts.
	 */
	private class MyAdapter extends BaseAdapter
	{
		
		/**
		 * Two sets of three colors: even positions use entries 0..2 and odd positions use entries
		 * 3..5.
		 */
		protected List<Integer> colorList ;

		public MyAdapter() 
		{
			colorList = new ArrayList<Integer>();
			
			colorList.add(Color.rgb(53, 194, 209));    
			colorList.add(Color.rgb(245, 199, 0));      
			colorList.add(Color.rgb(255, 140, 157));
			
			colorList.add(Color.rgb(118, 174, 175));
			colorList.add(Color.rgb(149, 165, 124));
			colorList.add(Color.rgb(42, 109, 130));
			
		}
		
		/**
		 * Reuses the Holder stored in the tag when Android hands back a recycled view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			Holder holder;
			if(convertView == null)
			{
				convertView = View.inflate(getContext(), R.layout.item_todoweek, null);
				holder = new Holder(convertView);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}

			ArrayList<FixedFour> list = getItem(position);
			
			bindContent(getContentList(list,position),holder,position);
			
			return convertView;
		}

		/**
		 * Start hour of each period: 6, 12 or 18, and 0 for any other value.
		 */
		private int getMinTime(TimePeriod tp) 
		{
			if(tp == TimePeriod.MORNING)
			{
				return 6;
			}
			else if(tp == TimePeriod.AFTERNOON)
			{
				return 12;
			}
			else if(tp == TimePeriod.NIGHT)
			{
				return 18;
			}
			return 0;
		}
		
		/**
		 * Line i gets color p % 2 * 3 + i; for example p = 5 gives colors 3, 4 and 5. Empty lines
		 * get color 0, which is fully transparent.
		 */
		private void bindContent(List<String> list, Holder holder,int p) 
		{
			holder.content0.setText(list.get(0));
			holder.content1.setText(list.get(1));
			holder.content2.setText(list.get(2));
			
			holder.content0.setBackgroundColor( StringUtils.IsNullOrEmpty(list.get(0))? 0:colorList.get(p % 2 * 3));
			holder.content1.setBackgroundColor(StringUtils.IsNullOrEmpty(list.get(1))? 0:colorList.get(p % 2 * 3+1));
			holder.content2.setBackgroundColor(StringUtils.IsNullOrEmpty(list.get(2))? 0:colorList.get(p % 2 * 3+2));
		}

		/**
		 * Arrays.asList gives a fixed-size list of three, so set works but add would throw; items
		 * past the third are not shown.
		 */
		private List<String> getContentList(ArrayList<FixedFour> list,int p) 
		{
			List<String> result = Arrays.asList(new String[]{"","" , ""});
			
			if(list == null)
			{
				return result;
			}
			
			for(int i = 0 ; i < list.size() && i < result.size() ;i++)
			{
				result.set(i, getContent(list,i));
			}
			
			return result;
		}
		
		public String getContent(ArrayList<FixedFour> list,int i)
		{
			if(list == null)
			{
				return "";
			}

			if(i >= list.size())
			{
				return "";
			}
			
			if(StringUtils.IsNullOrEmpty( list.get(i).content))
			{
				return "";
			}

			return list.get(i).content;
		}
		
		/**
		 * Returns null while no data is loaded; otherwise returns the list for the cell's weekday
		 * and period as held by FixedFourItem.
		 */
		@Override
		public ArrayList<FixedFour> getItem(int position) 
		{
			if(mFixFourData == null || mFixFourData.size() == 0)
			{
				return null;
			}
			
			int indexofweek = getWeekIndex(position);

			TimePeriod tp = getTimePeriod(position);
			
			return mFixFourData.get(indexofweek).getFixedFourList(tp);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		/**
		 * Seven weekdays by three periods.
		 */
		@Override
		public int getCount() {
			return 7 * 3;
		}
		
		private class Holder
		{
			public List<TextView> contentTVList = new ArrayList<TextView>();
			public TextView content0;
			public TextView content1;
			public TextView content2;
			
			public Holder(View convertView) 
			{
				content0 = (TextView) FuncUtil.findView(convertView,R.id.content0);
				content1 = (TextView) FuncUtil.findView(convertView,R.id.content1);
				content2 = (TextView) FuncUtil.findView(convertView,R.id.content2);
				contentTVList.add(content0);
				contentTVList.add(content1);
				contentTVList.add(content2);
				convertView.setTag(this);
			}
			
		}
		
		
	}
	
	/**
	 * Lists mComments, each note prefixed with a star; getCount and getItem read the field on
	 * every call, so they follow list replacements made by loadComment.
	 */
	private class MyCommentAdapter extends BaseAdapter
	{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			Holder holder;
			
			if(convertView == null)
			{
				convertView = View.inflate(getContext(), R.layout.item_todoweek_comment, null);

				holder = new Holder(convertView);
			}
			else
			{
				holder = (Holder) convertView.getTag();
			}
			
			Statuses s = getItem(position);
			
			UIHelper.addTextSpan(holder.content, getContext(), " ✧ " + s.content);
			
			return convertView;
		}

		@Override
		public int getCount() {
			return mComments.size();
		}

		@Override
		public Statuses getItem(int position) {
			return mComments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private class Holder
		{
			public TextView content;
			
			public Holder(View convertView) 
			{
				content = (TextView) FuncUtil.findView(convertView, R.id.conent);
				
				convertView.setTag(this);
			}
			
		}
		
	}
	
	
}
