/*
 * Shows a list passed in the launching intent as a drag-to-sort list and sends the new order to a
 * server API whenever the user drops an item in a new place. onCreate builds the list view and
 * adapter first, then loads the data, so the adapter has to be notified after loading. Every drop
 * edits the shared list in place, refreshes the adapter and uploads the whole ID sequence. The
 * isOrder flag records that a reorder happened, and finish reports this to the caller.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.interfaces.OrderListInterface;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.widget.dslv.DragSortListView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderActivity extends BaseActivity2{
	protected DragSortListView mListView;
	protected MyAdapter mMyAdapter;
	protected List<OrderListInterface> mData;
	protected boolean isOrder = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The adapter is created while mData is still null, so getCount reports 0 until the notify
		// call below runs after iniData has filled the list.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		iniView();
		iniData();
		mMyAdapter.notifyDataSetChanged();
	}
	
	protected void iniView()
	{
		// The screen title, the data list and the save API name all come from extras on the
		// launching intent.
		setTitleText(getIntent().getStringExtra("title"));
		
		mListView = (DragSortListView) findView(R.id.listview);
		mMyAdapter = getAdapter();
		mListView.setAdapter(mMyAdapter);
		
		mListView.setFloatViewManager(new MyFloatViewManager());
		mListView.setDragEnabled(true);
		mListView.setDragSortListener(mDragSortListener);
		// Each drag start can show a usage hint, which dragTip limits to a few showings.
		mListView.setStartDragListener(position -> dragTip());
	}
	
	protected void iniData()
	{
		// An unchecked cast of the serialized extra; if the "list" extra is missing, mData stays
		// null and the adapter shows an empty list.
		mData = (List<OrderListInterface>) getIntent().getSerializableExtra("list");
	}
	
	/**
	 * Subclasses can override this to supply an adapter subclass; iniView uses it before any data
	 * is loaded.
	 */
	protected MyAdapter getAdapter() {
		return new MyAdapter();
	}
	
	private DragSortListView.DragSortListener mDragSortListener = new DragSortListView.DragSortListener(){
		@Override
		public void drag(int from, int to) {
		}

		@Override
		public void drop(int from, int to) {
			// Dropping an item back on its own position does nothing, so no request is sent and
			// isOrder is left unchanged.
			if(from != to){
				// Removing and then inserting moves the item. For example, with [A,B,C], from=0
				// and to=2: the remove gives [B,C] and the insert at 2 gives [B,C,A].
				OrderListInterface oli = getData().remove(from);
				getData().add(to, oli);

				mMyAdapter.notifyDataSetChanged();

				saveOrder();

				isOrder = true;
			}
		}

		@Override
		public void remove(int which) {

		}
	};

	/**
	 * The counter is kept under "sortlisttip" and starts at "0". The hint shows when the stored
	 * count is 0, 1 and 2, and each showing stores one more, so after the third showing the stored
	 * 3 stops it.
	 */
	private void dragTip(){
		String sortlisttip = DbHelper.getValue(getContext(), "sortlisttip", "0");
		int tipnum = Integer.parseInt(sortlisttip);
		if(tipnum<3){
			UIHelper.ToastMessage(mContext, "按住图标后上下移动可排序", 1);					
			DbHelper.setValue(getContext(), "sortlisttip", String.valueOf(tipnum+1));
		}	
	}
	/**
	 * Sends the full current order, not just the moved item, to the API named by the "api" extra.
	 * The response is not acted on.
	 */
	private void saveOrder(){
		String api = getIntent().getStringExtra("api");
		new OAHttpTaskPool()
    	{
			@Override
			protected void onPreExecute() {
				
			}

			@Override
			public OAHttpTaskParam run()
			{
				// Joins the IDs in list order with commas and no trailing comma, so IDs 5, 9 and 2
				// give "5,9,2".
				String ids="";
				for(int i=0;i<getData().size();i++){
					OrderListInterface oli = getData().get(i);
					ids += oli.getID();
					if(i != getData().size()-1)
						ids += ",";
				}
				RequestParams params = new RequestParams();
				params.add("ids", ids);

				NetDataBaseEntity entity = MiniOAAPI.startRequest(api, params, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(entity);
			}

			@Override
			protected void onPostExecute(Object result) {

			}
		}.execPool();
	}
	public class MyFloatViewManager implements DragSortListView.FloatViewManager
	{
		@Override
		public View onCreateFloatView(int position) {
			return onMyCreateFloatView(position);
		}

		@Override
		public void onDragFloatView(View floatView, Point floatPoint,
				Point touchPoint) {
		}

		@Override
		public void onDestroyFloatView(View floatView) {

		}
		
	};
	/**
	 * Builds the floating view shown during a drag. It passes a null convertView so the adapter
	 * inflates a new row rather than reusing a visible one, then styles it with a translucent
	 * black background and white title text.
	 */
	protected View onMyCreateFloatView(int position) {
		
		View v = mMyAdapter.getView(position, null, null);
        v.setBackgroundColor(Color.parseColor("#60000000"));
		// This works because the Holder constructor always tags the inflated row with itself.
		Holder h = (Holder)v.getTag();
		h.title.setTextColor(Color.WHITE);
		return v;
	}
	
	/**
	 * Linear search by ID through the adapter's rows; gives -1 for a null argument or when no row
	 * matches.
	 */
	protected int indexOf(OrderListInterface oli)
	{
		if(oli==null) return -1;
		for(int i=0;i<mMyAdapter.getCount();i++)
			if(mMyAdapter.getItem(i).getID() == oli.getID())
				return i;
		return -1;
	}
	
	protected List<OrderListInterface> getData() {
		return mData;
	}
	
	public class MyAdapter extends BaseAdapter
	{
		protected MyAdapter(){
		}

		@Override
		public int getCount() {
			return getData()==null?0:getData().size();
		}

		@Override
		public OrderListInterface getItem(int position) {
			return getData().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row IDs are just positions, so they change whenever items are reordered.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			Holder holder;

			if (convertView == null) {
				view = View.inflate(getContext(), R.layout.item_orderlist, null);
				holder = new Holder(view);
			} else {
				view = convertView;
				holder = (Holder) view.getTag();
			}

			// Each tab, CR or LF becomes one space so a multi-line title shows on one line;
			// "a\r\nb" becomes "a  b" with two spaces.
			String str = getItem(position).getTitle();
			Pattern p_br = Pattern.compile("\t|\r|\n");
			Matcher m_space = p_br.matcher(str);
			str = m_space.replaceAll(" ");
			holder.title.setText(str);
			return view;
		}
	}
	/**
	 * Caches a row's title and drag-handle views and tags the row with itself, which lets getView
	 * reuse recycled rows and lets the float view restyle its title.
	 */
	public class Holder {
		public TextView title;
		public View dragBtn;
		
		Holder(View view) {
			title = (TextView) findView(view, R.id.content);
			dragBtn = findView(view, R.id.drag_handle);
			view.setTag(this);
		}
	}
	
	/**
	 * 点击不操作时 返回的结果为取消
	 */
	@Override
	public void finish() {
		// Only an activity that saw at least one real reorder returns RESULT_OK.
		if(isOrder)
			setResult(RESULT_OK, new Intent());
		super.finish();
	}
}
