/*
 * Lists drift records fetched from grasp/driftlist and lets the user withdraw one through
 * grasp/removedrift. iniView wires the list and adapter before loadData runs, because the task
 * callbacks use the progress bar and adapter. A tap or long-press on a row opens a confirmation
 * dialog, and confirming it calls removeData. After a successful removal, the row is dropped
 * locally and isChange is set, so finish reports RESULT_OK to the caller.
 */
package com.elranex.minioa.ui.rwx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.ReadDetail;
import com.elranex.minioa.entity.ReadDetailList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReadBookDetailActivity extends BaseActivity2 {

	private MyAdapter mMyAdapter;
	protected TextView planTextView;
	private CustomListView mListView;
	private ProgressBar placeImage;
	/**
	 * Becomes true after any successful removal and is never reset, so even one withdrawal makes
	 * finish return RESULT_OK.
	 */
	private boolean isChange = false;
	/**
	 * Replaced wholesale by loadData and shrunk by removeData; MyAdapter reads it directly on
	 * every call.
	 */
	private List<ReadDetail> mList = new ArrayList<ReadDetail>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_book_detail);
		iniView();
		loadData();
	}

	private void iniView() {
		setTitleText("撤销");
		placeImage = (ProgressBar) findViewById(R.id.placeImage);
		planTextView = (TextView) findViewById(R.id.tip);
		mListView = (CustomListView) findView(R.id.listview);
		mMyAdapter=new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Adapter positions exclude list headers. With one header, a tap at list position
				// 3 maps to row 2, and a tap on the header gives -1 and is ignored.
				position = position- mListView.getHeaderViewsCount();
				if(position<0){
					return;
				}
				showRemovePop(position);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				position = position- mListView.getHeaderViewsCount();
				if (position < 0) {
					// Returning true consumes the long-press, so a normal click does not also fire
					// on release.
					return true;
				}
				showRemovePop(position);
				return true;
			}
		});

	}
	private void showRemovePop(final int pos) {
		final ReadDetail item = mMyAdapter.getItem(pos);
		final PopStyleDialog dialog = new PopStyleDialog(this);
		dialog.addHighlightItemView("撤销", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeData(item);
			}
		});
		dialog.setTipTitle("确定撤销该条记录？");
		dialog.show();
	}

	/**
	 * item is the row read when the dialog opened; it is used for the request id and for removing
	 * the row afterwards.
	 */
	private void removeData(final ReadDetail item) {
		// A null response means the request failed outright and produces a generic network-error
		// message. A response marked unsuccessful carries the server's error text, and anything
		// else counts as success with an empty parameter.
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				RequestParams requestParams = new RequestParams();
				requestParams.add("id", item.id);
				NetDataBaseEntity order = MiniOAAPI.startRequest(
						"grasp/removedrift", requestParams,
						NetDataBaseEntity.class);
				if (order == null) {
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				} else {
					if (!order.isSuc()) {
						return OAHttpTaskParam.CreateErrorParam(order.error);
					} else {
						
						return new OAHttpTaskParam();
					}
				}
			}
			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(ReadBookDetailActivity.this, "正在撤销...");
			}
			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
					UIHelper.ToastMessage(ReadBookDetailActivity.this, param.error);
				} else {
					isChange=true;
					UIHelper.ToastMessage(ReadBookDetailActivity.this, "撤销成功");
					// Removal is by object equality with the captured item, so the row is found
					// even if positions have shifted since the dialog opened.
					mList.remove(item);
					mMyAdapter.notifyDataSetChanged();
				}
			}
		}.exec();
	}

	private void loadData() {
		new OAHttpTask() {
			// Kept as a field of the task so onPostExecute can read the response that run stored.
			ReadDetailList rs;
			@Override
			public OAHttpTaskParam run() {
				RequestParams requestParams = new RequestParams();
				rs = MiniOAAPI.startRequest("grasp/driftlist",
						requestParams, ReadDetailList.class);
				if (rs == null) {
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				} else {
					if (!rs.isSuc()) {
						return OAHttpTaskParam.CreateErrorParam(rs.error);
					} else {
						return new OAHttpTaskParam();
					}
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// The progress bar is hidden on both the error and the success path before the
				// result is inspected.
				placeImage.setVisibility(View.GONE);
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
					UIHelper.ToastMessage(ReadBookDetailActivity.this, param.error);
				} else {
					// The adapter's backing list is swapped for the response list, not copied into
					// it.
					mList = rs.list;
					mMyAdapter.notifyDataSetChanged();
				}
			}

			@Override
			protected void onPreExecute() {
				placeImage.setVisibility(View.VISIBLE);
			};
		}.exec();
	}

	@Override
	public void finish() {
		// Without a change, no result is set and the caller receives the default RESULT_CANCELED.
		if (isChange) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public ReadDetail getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(ReadBookDetailActivity.this, R.layout.item_readbook_mylist, null);
				holder = new Holder(convertView);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final ReadDetail readDetail = getItem(position);
			String typeStr="";
			// Type 0, 1 and 2 map to the donate, borrow and return labels. Any other value leaves
			// the type cell empty.
			if(readDetail.type==0){
				typeStr="捐书";
			}else if(readDetail.type==1){
				typeStr="借书";
			}else if(readDetail.type==2){
				typeStr="还书";
			}
			// The stored date string is parsed first and then reformatted for display.
			Date date = DateUtil.formatShortDate(readDetail.adddate);
			holder.date
					.setText(DateUtil.formatDate2Chinese(date, false));
			holder.type.setText(typeStr);
			holder.count.setText(String.valueOf(readDetail.number));
			
			return convertView;
		}
	}
	private class Holder {

		public TextView date;
		public TextView count;
		public TextView type;

		/**
		 * Storing the holder as the view's tag lets getView reuse a recycled row without repeating
		 * the findViewById lookups.
		 */
		public Holder(View view) {
			assignViews(view);
			view.setTag(this);
		}

		private void assignViews(View view) {
			date = (TextView) view.findViewById(R.id.date);
			count = (TextView) view.findViewById(R.id.count);
			type = (TextView) view.findViewById(R.id.type);
		}

	}

}
