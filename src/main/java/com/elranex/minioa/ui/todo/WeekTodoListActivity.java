/*
 * Shows one weekday's fixed to-dos as a drag-sortable list of time-period headers and item rows,
 * and keeps the server in step with each change. The FixedFourItem passed in by intent holds the
 * grouped data; the adapter reads rows from it, and drops, deletes and saves change it in place
 * before refreshing the adapter. Each change is sent through an OAHttpTask, and when one succeeds
 * the isChange flag is set. That flag makes finish report RESULT_OK to the caller.
 */
package com.elranex.minioa.ui.todo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.person.FixedFour;
import com.elranex.minioa.entity.person.FixedFourItem;
import com.elranex.minioa.entity.person.TimePeriod;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.dslv.DragSortListView;

public class WeekTodoListActivity extends BaseActivity2
{
	/**
	 * List that supports drag-to-reorder; the drop listener and float-view manager below are
	 * attached to it in iniView.
	 */
	private DragSortListView mListView;

	/**
	 * Shared by the adapter and every network callback; all row positions used in this class index
	 * into its grouped data.
	 */
	private FixedFourItem    mFixedFourItem;
	private MyAdapter mMyAdapter;
	private View mLoadingView;
	/**
	 * Zero-based weekday index from the intent (default 0); it picks the title suffix and is sent
	 * to the server as weekIndex+1.
	 */
	private int weekIndex;
	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_week_todo_list);
		iniView();

	}

	private void iniView()
	{
		// Both extras must be present: weekindex indexes DateUtil.weekday2 and data is
		// dereferenced right away.
		weekIndex = getIntent().getIntExtra("weekindex", 0);
		setTitleText("四定-"+DateUtil.weekday2[weekIndex]);
		
		View rightBtn = getTitleBar().getRightBtn();
		rightBtn.setVisibility(View.VISIBLE);
		// The title-bar button opens the editor in add mode with the morning period preselected;
		// the result comes back through onActivityResult.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WeekTodoListActivity.this,EditWeekTodoActivity.class);
				intent.putExtra("weekindex",weekIndex);
				intent.putExtra("edit",false); 
				intent.putExtra("tp",TimePeriod.MORNING); 
				startActivityForResult(intent,Constants.REQUEST_CODE_EDITWEEKTODO);
				
			}
		});
		
		mFixedFourItem=(FixedFourItem)getIntent().getSerializableExtra("data");
		// Must run before the adapter is set, because every adapter query reads the grouped data
		// this call builds.
		mFixedFourItem.calGroup_Data();
		mLoadingView = findView(R.id.loading);
		mListView = (DragSortListView) findView(R.id.listview);
		mMyAdapter = new MyAdapter();
		mListView.setDragEnabled(true);
		mListView.setFloatViewManager(new MyFloatViewManager());
		mListView.setDropListener(onDrop);
		mListView.setAdapter(mMyAdapter);
		mListView.setStartDragListener(new DragSortListView.StartDragListener() {
			
			@Override
			public void start(int position) {
				dragTip();
			}
		});

	}
	
	/**
	 * Shows the reorder hint at most three times per install: the stored counter goes 0→1→2→3, and
	 * once it reaches 3 the toast stops.
	 */
	private void dragTip() {
		int tipCount=Integer.parseInt(DbHelper.getValue(this, "todoweektypesorttip", "0"));
		if(tipCount<3){
			UIHelper.ToastMessage(mContext, "按住图标后上下移动可排序", Toast.LENGTH_LONG);
			DbHelper.setValue(this, "todoweektypesorttip", String.valueOf(tipCount+1));
		}
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener()
								{
									@Override
									public void drop(int from, int to)
									{
										// A drop onto the same position changes nothing, so no
										// swap or network request is made.
										if (from != to)
										{
											mFixedFourItem.group_SwapData(from, to);
											mMyAdapter.notifyDataSetChanged();
											// Sends the new order only after the local swap, so
											// getGroup_Order reflects the moved row.
											saveOrderType();
										}
									}
								};
	
	
	
	private void saveOrderType()
	{
		new OAHttpTask()
		{
			@Override
			public OAHttpTaskParam run()
			{
				RequestParams requestParams = new RequestParams();
				// The full current order goes as one ids value, so the server gets the whole
				// sequence, not just the swapped pair.
				requestParams.add("ids",mFixedFourItem.getGroup_Order());
				
				String action = "person/orderfixedst";
				NetDataBaseEntity ret = MiniOAAPI.startRequest(action, requestParams, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(ret);
			}

			@Override
			protected void onPostExecute(Object result)
			{
				OAHttpTaskParam resultParam = (OAHttpTaskParam) result;
				// Any non-error code counts as success here, and a failure is silent: the local
				// order stays swapped either way.
				if (resultParam.code != OnOAHttpTaskListener.STATE_ERROR)
				{
					isChange=true;
				}
			}

		}.exec();
	}
	
	/**
	 * Set by every successful save, delete or reorder; finish reads it to decide whether the
	 * caller gets RESULT_OK.
	 */
	private boolean isChange=false;


	/**
	 * Opens an action dialog for the row at pos. Edit passes the item and its position to the
	 * editor, and delete asks for confirmation first.
	 */
	private void onItemClickListener(final int pos) {
		
		PopStyleDialog d = new PopStyleDialog(this);

		d.addItemView("编辑", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WeekTodoListActivity.this,EditWeekTodoActivity.class);
				intent.putExtra("weekindex",weekIndex);
				intent.putExtra("edit",true); 
				intent.putExtra("todo",mMyAdapter.getItem(pos)); 
				intent.putExtra("pos",pos); 
				startActivityForResult(intent,Constants.REQUEST_CODE_EDITWEEKTODO);
				
			}
		});
		d.addHighlightItemView("删除", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDel(pos);
				
			}
		});

		d.show();
	}
	
	private void confirmDel(final int pos) {
		
		PopStyleDialog d = new PopStyleDialog(this);

		d.addItemView("删除", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delFixTodo(pos);
				
			}
		});
		d.setTipTitle("确定删除？");
		d.show();
		
	}

	/**
	 * Deletes on the server first and removes the row locally only after success, so a failed
	 * request leaves the list untouched.
	 */
	private void delFixTodo(final int pos) {
		new OAHttpTask()
		{
			@Override
			public OAHttpTaskParam run()
			{
				RequestParams requestParams = new RequestParams();
				// The item is looked up by position on the background thread, so pos must still
				// point at the same row when the task runs.
				requestParams.add("id", mMyAdapter.getItem(pos).id);
				NetDataBaseEntity ret = MiniOAAPI.startRequest("person/delfixedst", requestParams, NetDataBaseEntity.class);
				if (ret == null)
				{
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				}
				if (!ret.isSuc())
				{
					return OAHttpTaskParam.CreateErrorParam(ret.error);
				}

				return new OAHttpTaskParam();
			}

			@Override
			protected void onPreExecute()
			{
				UIHelper.ToastMessage(WeekTodoListActivity.this, "正在删除...");
			}

			@Override
			protected void onPostExecute(Object result)
			{
				OAHttpTaskParam resultParam = (OAHttpTaskParam) result;

				if (resultParam.code == OnOAHttpTaskListener.STATE_ERROR)
				{
					UIHelper.ToastMessage(WeekTodoListActivity.this, resultParam.error);
					return;
				}
				mFixedFourItem.group_Remove(pos);
				mMyAdapter.notifyDataSetChanged();
				isChange=true;
				UIHelper.ToastMessage(WeekTodoListActivity.this, "删除成功");
			}

		}.exec();	
		}
	
	
	/**
	 * View holder for item rows; the constructor stores itself as the view's tag so recycled views
	 * can be cast back to it.
	 */
	private class Holder
	{
		public View clickView;
		public TextView content;
		public View childLayout;
		public View line;

		public Holder(View v)
		{
			content = (TextView) FuncUtil.findView(v, R.id.content);
			int hePaddingSize =  DensityUtil.dip2px(WeekTodoListActivity.this,10);
			int vePaddingSize =  DensityUtil.dip2px(WeekTodoListActivity.this,5);
			// Left padding is 10dp and the other three sides 5dp, converted to pixels for the
			// screen density.
			content.setPadding(hePaddingSize, vePaddingSize, vePaddingSize, vePaddingSize);
			this.childLayout =  FuncUtil.findView(v, R.id.childlayout);
			line = FuncUtil.findView(v, R.id.line);
			clickView = FuncUtil.findView(v, R.id.clickview);
			clickView.setBackgroundResource(R.drawable.listview_item_selector);
			v.setTag(this);
		}
	}
	private class GroupHolder
	{
		public TextView content;
		public GroupHolder(View v)
		{
			content = (TextView) FuncUtil.findView(v, R.id.time);
			v.setTag(this);
		}
	}
	
	/**
	 * Only onCreateFloatView does work; the dragged copy keeps its look while moving and needs no
	 * cleanup.
	 */
	public class MyFloatViewManager implements DragSortListView.FloatViewManager
	{

		@Override
		public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint)
		{

		}

		@Override
		public void onDestroyFloatView(View floatView)
		{

		}

		@Override
		public View onCreateFloatView(int position)
		{
			// Builds a fresh view with no recycled view, so restyling the float copy cannot affect
			// rows on screen.
			View view = mMyAdapter.getView(position, null, null);
			// Semi-transparent black backdrop with white text marks the row being dragged.
			view.setBackgroundColor(Color.parseColor("#60000000"));
			Holder holder = (Holder) view.getTag();
			holder.clickView.setBackgroundColor(Color.TRANSPARENT);
			holder.content.setTextColor(Color.WHITE);
			return view;
		}

	}
	
	/**
	 * Click and long click both open the same action dialog; returning true from the long click
	 * consumes the event.
	 */
	private  class  OnItemClickListener implements  View.OnClickListener, View.OnLongClickListener{
		int pos;
		public OnItemClickListener(int pos)
		{
			this.pos=pos;
		}
		@Override
		public void onClick(View v)
		{
			onItemClickListener(pos);
		}

		@Override
		public boolean onLongClick(View v)
		{
			onItemClickListener(pos);
			return true;
		}

	}
	
	private class MyAdapter extends BaseAdapter
	{
		@Override
		public int getViewTypeCount()
		{
			// One type for time-period headers and one for to-do rows; getItemViewType returns the
			// group type from the data model.
			return 2;
		}

		@Override
		public int getItemViewType(int pos)
		{
			return mFixedFourItem.getGroup_Type(pos);
		}

		@Override
		public boolean isEnabled(int pos)
		{
			// Position 0 is the only disabled row; every other position, headers included, is
			// reported as enabled.
			return pos != 0;
		}

		@Override
		public int getCount()
		{
			return mFixedFourItem.getGroup_AllCount();
		}

		@Override
		public FixedFour getItem(int pos)
		{
			return mFixedFourItem.getGroup_ChildData(pos);
		}

		public String getGroup(int pos)
		{
			return mFixedFourItem.getGroup_GroupData(pos);
		}

		@Override
		public long getItemId(int pos)
		{
			// Row position doubles as the id, so ids change whenever rows are reordered or
			// removed.
			return pos;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent)
		{
			int type = getItemViewType(pos);
			if (type == mFixedFourItem.TYPE_HEADER)
			{
				return getGroupView(pos, v, parent);
			}
			return getChildView(pos, v, parent);
		}

		private View getGroupView(int pos, View v, ViewGroup parent)
		{
			GroupHolder holder;
			if (v == null)
			{
				v = View.inflate(WeekTodoListActivity.this, R.layout.item_weektodolist_group, null);
				holder = new GroupHolder(v);
			}
			else
				holder = (GroupHolder) v.getTag();
			String data = getGroup(pos);
			holder.content.setText(data);
			return v;
		}

		private View getChildView(final int pos, View v, ViewGroup parent)
		{
			Holder holder;
			if (v == null)
			{
				v = View.inflate(WeekTodoListActivity.this, R.layout.item_weektodolist, null);
				holder = new Holder(v);
			}
			else
				holder = (Holder) v.getTag();
			// A new listener is bound on each call because a recycled view may now show a
			// different position.
			OnItemClickListener listener = new OnItemClickListener(pos);
			FixedFour data = getItem(pos);

			holder.content.setText(data.content);
			holder.clickView.setOnClickListener(listener);
			holder.clickView.setOnLongClickListener(listener);
			return v;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == Constants.REQUEST_CODE_EDITWEEKTODO)
		{
			// The editor returns the same edit flag it was given, which separates an update of an
			// existing row from a new one.
			boolean islong = data.getBooleanExtra("edit", false);
			int id=0;
			int ord=0;
			String content=data.getStringExtra("content");
			TimePeriod tp=(TimePeriod) data.getSerializableExtra("time");
			int timearea=tp.GetValue();
			if(islong)
			{
				int pos=data.getIntExtra("pos",0);
				// For an edit, the row's id and ord are kept, and only the content and time period
				// are replaced locally before saving.
				id= mMyAdapter.getItem(pos).id;
				//修改
				FixedFour t=new FixedFour();
				t.content=content;
				t.timearea=timearea;
				ord=mMyAdapter.getItem(pos).ord;
				mFixedFourItem.group_Update(pos, t);
				mMyAdapter.notifyDataSetChanged();
			}
			else{
				// A new item goes to the end of its period: with three items already in that
				// timearea, ord becomes 3.
				ord=mFixedFourItem.getGroup_ChildCount(timearea);
			}
			
			// An id of 0 tells onSaveTodo, and presumably the server, that this is a new item
			// rather than an update.
			onSaveTodo(id,content,weekIndex+1,ord,timearea);
		}
	}
	
	protected void onSaveTodo(final int id,final String content,final int week,final int ord,final int time)
	{
		new OAHttpTask()
		{
			FixedFour data;
			@Override
			public OAHttpTaskParam run()
			{
				RequestParams requestParams = new RequestParams();				
				requestParams.add("week",week);
				requestParams.add("timearea",time);
				requestParams.add("content",content);
				requestParams.add("id",id);
				requestParams.add("ord",ord);
				
				// Stored in a field so onPostExecute can read the id the server assigned to a new
				// item.
				data = MiniOAAPI.startRequest("person/postfixedst", requestParams, FixedFour.class);

				if (data == null)
				{
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				}
				if (!data.isSuc())
				{
					return OAHttpTaskParam.CreateErrorParam(data.error);
				}
				
				return new OAHttpTaskParam();
			}
			
			@Override
			protected void onPostExecute(Object result)
			{
				OAHttpTaskParam resultParam = (OAHttpTaskParam) result;

				if (resultParam.code == OnOAHttpTaskListener.STATE_ERROR)
				{
					UIHelper.ToastMessage(WeekTodoListActivity.this, resultParam.error);
					return;
				}
				
				UIHelper.ToastMessage(WeekTodoListActivity.this, "保存成功");
				isChange=true;
				// Only additions are inserted here, using the server's id; edits were already
				// applied to the model before the request.
				if(id==0){
					//添加
					FixedFour f=new FixedFour();
					f.id=data.id;
					f.week=week;
					f.content=content;
					f.timearea=time;
					f.ord=ord;
					mFixedFourItem.group_Add(time, f);
					mMyAdapter.notifyDataSetChanged();
				}

			}

			@Override
			protected void onPreExecute()
			{
				UIHelper.ToastMessage(WeekTodoListActivity.this, "正在保存...");
			}
			
		}.exec();
		
	}
	
	
	@Override
	public void finish() {
		if(isChange)
			setResult(RESULT_OK);
		super.finish();
	}



}
