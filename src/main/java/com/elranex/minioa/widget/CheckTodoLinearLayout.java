/*
 * Shows the to-do items for one date in a list, inflated from planlistlinearlayout_content into
 * this LinearLayout. loadData clears the list and starts a task. The task's start() shows a
 * progress bar, and run() requests fmitodo/gettodolist and parses the JSON reply. onPostExecute
 * then hides the bar and either toasts an error or copies the items into dataSource and refreshes
 * ListViewAdapter. The adapter reads dataSource directly, so each change to it is followed by
 * notifyDataSetChanged.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiToDoListEntity;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CheckTodoLinearLayout extends LinearLayout {
	private Context context = null;
	public TextView textView = null;
	private ProgressBar placeImage = null;
	public ListView listView = null;
	public ListViewAdapter adapter = null;
	/**
	 * Backing list shared with the adapter. It is changed in place rather than reassigned, so the
	 * adapter always sees the current list.
	 */
	public List<FmiToDoListItem> dataSource=null;
	public Date mDate = null;

	public CheckTodoLinearLayout(Context c) {
		super(c);
		LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(c).inflate(R.layout.planlistlinearlayout_content, null, false);
		contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(contentLayout);
		dataSource = new ArrayList<FmiToDoListItem>();

		this.context = c;
		
		textView = (TextView) contentLayout.findViewById(R.id.planTextView);
		textView.setText("没有计划");
		placeImage = (ProgressBar) contentLayout.findViewById(R.id.placeImage);
		listView = (ListView) contentLayout.findViewById(R.id.planListView);
		listView.setSelector(R.drawable.listview_item_selector);
		adapter = new ListViewAdapter();
		listView.setAdapter(adapter);
	}
	
	/**
	 * Notifies the adapter so the list empties on screen at once.
	 */
	public void clearData()
	{
		if(dataSource!=null)
		{
			dataSource.clear();
		}
		
		adapter.notifyDataSetChanged();
	}
	
	public void loadData(Date date)
	{
		// Cleared before the request, so the previous date's items are not shown while loading or
		// after a failure.
		this.clearData();
		// run() reads the date from this field, not from the parameter.
		this.mDate = date;
		new OAHttpTask() {

			@Override
			protected void start() {
				placeImage.setVisibility(View.VISIBLE);
			}


			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				String currentdate = DateUtil.toShortDateString(mDate);
				params.add("date", currentdate);
				params.add("uid",UIHelper.getUsersInfoUtil().getUserInfo().uid);
				params.add("onlyfinish", 0);
				String sret = MiniOAAPI.startRequestString("fmitodo/gettodolist", params);
				OAHttpTaskParam param = new OAHttpTaskParam();
				// An empty reply or a JSON parse failure returns STATE_ERROR with a message.
				// onPostExecute toasts it and leaves the list empty.
				if (StringUtils.IsNullOrEmpty(sret)) {
					param.code = OnOAHttpTaskListener.STATE_ERROR;
					param.error = "网络错误";
					return param;
				}
				
				FmiToDoListEntity obj = null;
				try {
					obj = JSON.parseObject(sret, com.elranex.minioa.entity.FmiToDoListEntity.class);
				} catch (Exception ex) {
					param.code = OnOAHttpTaskListener.STATE_ERROR;
					param.error = "数据错误";
					return param;
				}
				param.obj = obj;
				return param;
			}

			@Override
			protected void onPostExecute(Object result) {
				placeImage.setVisibility(View.GONE);
				OAHttpTaskParam param = (OAHttpTaskParam)result;
				if(param.code==OnOAHttpTaskListener.STATE_ERROR)
				{
					UIHelper.ToastMessage(context, param.error);
					return;
				}
				FmiToDoListEntity obj =(FmiToDoListEntity) param.obj;
				// On success the contents are replaced, and the "no plan" text shows only when the
				// reply had no items.
				dataSource.clear();
				// obj.list must be non-null, since ArrayList.addAll throws NullPointerException
				// for a null collection.
				dataSource.addAll(obj.list);
				adapter.notifyDataSetChanged();
				textView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}

		}.exec();
	}
	
	public class ListViewAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return dataSource ==null ? 0:dataSource.size();
		}

		@Override
		public FmiToDoListItem getItem(int position) {
			return dataSource ==null ? null:dataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// View-holder reuse: the Holder constructor stores itself as the view's tag, so a
			// recycled view returns its holder without another lookup.
			if(convertView==null)
			{
				convertView = View.inflate(context, R.layout.item_checktodo, null);
				holder = new Holder(convertView);
				
			}else
				holder = (Holder) convertView.getTag();
			
			FmiToDoListItem obj = getItem(position);
			String content = obj.content;
			holder.content.setText(content);;
			
			return convertView;
		}
		
		private class Holder
		{
			private TextView content;
			
			public Holder(View view)
			{
				this.content = (TextView) FuncUtil.findView(view, R.id.content);
				
				view.setTag(this);
			}
		}


	}
}
