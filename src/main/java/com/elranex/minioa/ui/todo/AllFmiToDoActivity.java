/*
 * Shows the user's full to-do list fetched from the server and lets the user add, rename, delete
 * and drag-reorder its items, reporting back on exit whether anything changed. Every server call
 * is an anonymous OAHttpTask: its run builds RequestParams, calls MiniOAAPI and returns an
 * OAHttpTaskParam, and its onPostExecute applies that result to mData and the adapter. mData backs
 * MyAdapter and is the order sent to the server. mCurrentPos holds the row that the pop menu,
 * edit, delete and finish actions work on, so it must be set before they run. Successful changes
 * set IsNeedRefresh, which finish hands back to the caller.
 */
package com.elranex.minioa.ui.todo;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiToDoListEntity;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.MessageEditDialogActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllFmiToDoActivity extends BaseActivity2 {
	private TextView mTip;
	private DragSortListView mListView;
	private View mProgressBar;
	private MyAdapter mMyAdapter;
	/**
	 * Backs MyAdapter; its order is the display order and the order saveOrderTodo sends. loadData
	 * refills it in place, so the adapter always sees the same list object.
	 */
	private List<FmiToDoListItem> mData = new ArrayList<FmiToDoListItem>();
	/**
	 * Index into mData of the row being acted on; -1 means no row and is restored after a delete.
	 */
	private int mCurrentPos = -1;
	private GraspAlertDialog mGraspAlertDialog;
	/**
	 * Edit mode shows the delete buttons and drag handles, turns dragging on and makes row taps
	 * inert.
	 */
	private boolean mIsEdit = false;
	/**
	 * Date passed in as the "ChooseDate" extra; getSerializableExtra gives null when it is absent.
	 * finishTodo sends it as a short date string.
	 */
	private Date mDate;
	private TextView mTipUserView;
	private int MAX_TODO = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_fmi_to_do);
		iniView();
		loadData(true);
	}

	private void iniView() {

		mDate = (Date) getIntent().getSerializableExtra("ChooseDate");

		setTitleText("习惯");
		setRightText("添加");
		setRightTextViewVisiable(View.VISIBLE);

		setOnClickRightTextListener(new OnClickRightTextListener() {
			@Override
			public void onClickRightText() {
				Intent intent = new Intent(AllFmiToDoActivity.this,
						MessageEditDialogActivity.class);
				intent.putExtra("title", "添加习惯");
				intent.putExtra("max", 12);
				intent.putExtra("tip", "添加一个新习惯（12）");
				startActivityForResult(intent,
						Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
			}
		});

		setRightText2("编辑");
		setRightText2ViewVisiable(View.VISIBLE);
		setOnClickRightText2Listener(new OnClickRightText2Listener() {
			@Override
			public void onClickRightText2() {
				// Redrawing the rows makes getView reapply the visibility of the delete and drag
				// views and the row clickability for the new mode.
				mIsEdit = !mIsEdit;
				mMyAdapter.notifyDataSetChanged();
				setRightText2(mIsEdit ? "完成" : "编辑");
				mListView.setDragEnabled(mIsEdit);
			}
		});
		this.mTipUserView = (TextView) findView(R.id.mtip);
		mTipUserView.setVisibility(View.VISIBLE);
		mListView = (DragSortListView) findView(R.id.listview);
		mProgressBar = findView(R.id.pb_loading);
		mTip = (TextView) findView(R.id.tip);

		// Supplies the view that follows the finger while a row is dragged.
		MyFloatViewManager manager = new MyFloatViewManager();
		mListView.setFloatViewManager(manager);
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						FmiToDoListItem item = mData.get(position);
						// Stored before showPopMenu, which reads mData.get(mCurrentPos) for its
						// title.
						mCurrentPos = position;
						showPopMenu();
					}
				});
		mListView.setDropListener(onDrop);

		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		// Dragging stays off until edit mode is entered.
		mListView.setDragEnabled(false);
	}

	private String getIds() {
		String ids = "";
		for (int i = 0; i < mData.size(); i++) {
			ids += mData.get(i).todoid;
			if (i != mData.size() - 1) {
				ids += ",";
			}
		}
		return ids;
	}

	private void saveOrderTodo() {
		// Built at call time, so the request carries the order that exists straight after the
		// drop.
		final String ids = getIds();
		new OAHttpTask() {

			@Override
			protected void start() {

			}

			@Override
			protected void onPostExecute(Object obj) {
				// The reply is not inspected; the caller is told to refresh in any case.
				IsNeedRefresh = true;
			}

			public OAHttpTaskParam run() {
				OAHttpTaskParam param = new OAHttpTaskParam();
				RequestParams params = new RequestParams();
				params.add("ids", ids);
				MiniOAAPI.startRequest("fmitodo/ordertodo", params);
				return param;
			}
		}.exec();
	}

	/**
	 * Needs a valid mCurrentPos; the selected item's content becomes the menu title.
	 */
	private void showPopMenu() {
		PopStyleDialog popMenuDialog = new PopStyleDialog(this);
		popMenuDialog.addItemView("编辑", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editTodo();
			}
		});

		popMenuDialog.addHighlightItemView("删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delTodoConfirm();
			}
		});

		FmiToDoListItem item = mData.get(mCurrentPos);
		popMenuDialog.setTitle(item.content);
		popMenuDialog.show();
	}

	private void editTodo() {
		FmiToDoListItem item = mData.get(mCurrentPos);
		final Intent intent = new Intent(this, MessageEditDialogActivity.class);
		intent.putExtra("title", "修改计划");
		intent.putExtra("max", 10);
		intent.putExtra("tip", "修改计划内容（10）");
		// Prefills the dialog with the current text; the limit here is 10 characters against 12
		// when adding.
		intent.putExtra("message", item.content);
		startActivityForResult(intent,
				Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
	}

	/**
	 * The row is read when the user confirms, not when the dialog opens, so mCurrentPos must still
	 * point at it then.
	 */
	private void delTodoConfirm() {
		mGraspAlertDialog = new GraspAlertDialog(this);
		mGraspAlertDialog.showWaringDialog("删除", "确定删除该项计划",
				new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						mGraspAlertDialog.hideDialog();
						FmiToDoListItem item = mData.get(mCurrentPos);
						delTodo(item.todoid);
					}
				});
	}

	private void delTodo(final int todoid) {
		new OAHttpTask() {

			@Override
			protected void start() {
				UIHelper.ToastMessage(AllFmiToDoActivity.this, "正在删除...");
			}

			@Override
			protected void onPostExecute(Object obj) {
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				// On success the row at mCurrentPos is removed locally instead of reloading the
				// whole list.
				if (param.code == OnOAHttpTaskListener.STATE_SUCCEED) {
					UIHelper.ToastMessage(AllFmiToDoActivity.this, "删除成功");
					mData.remove(mCurrentPos);
					mCurrentPos = -1;
					mMyAdapter.notifyDataSetChanged();
					IsNeedRefresh = true;
				} else {
					UIHelper.ToastMessage(AllFmiToDoActivity.this, param.error);
				}
			}

			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("id", todoid);
				JSON json = MiniOAAPI.startRequest("fmitodo/del", params);
				OAHttpTaskParam param = new OAHttpTaskParam();
				// A null reply keeps this network error text; a reply with an empty "error" field
				// returns param unchanged, and its default code is what onPostExecute compares
				// with STATE_SUCCEED.
				String error = "网络错误";
				if (json != null) {
					error = json.getString("error");
					if (StringUtils.IsNullOrEmpty(error)) {
						return param;
					}
				}
				param.code = OnOAHttpTaskListener.STATE_ERROR;
				param.error = error;
				return param;
			}
		}.exec();
	}

	/**
	 * showTip only decides whether the spinner appears; onPostExecute hides it either way.
	 */
	private void loadData(final boolean showTip) {
		new OAHttpTask() {

			@Override
			protected void start() {
				if (showTip)
					mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(Object obj) {
				mProgressBar.setVisibility(View.GONE);
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				// Only STATE_ERROR counts as failure; any other code is taken to carry a parsed
				// FmiToDoListEntity in obj.
				if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
					UIHelper.ToastMessage(AllFmiToDoActivity.this, param.error);
				} else {
					FmiToDoListEntity data = (FmiToDoListEntity) param.obj;
					mData.clear();
					mData.addAll(data.list);
					mMyAdapter.notifyDataSetChanged();
				}
			}

			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("count", 10);
				String josnString = MiniOAAPI.startRequestString(
						"fmitodo/getalltodolist", params);

				OAHttpTaskParam param = new OAHttpTaskParam();
				// A null or empty body becomes a network error, and a body that fastjson cannot
				// parse becomes a data error.
				if (StringUtils.IsNullOrEmpty(josnString)) {
					param.code = OnOAHttpTaskListener.STATE_ERROR;
					param.error = "网络错误";
					return param;
				}
				FmiToDoListEntity data = null;
				try {
					data = com.alibaba.fastjson.JSON.parseObject(josnString,
							FmiToDoListEntity.class);
				} catch (Exception e) {
					param.code = OnOAHttpTaskListener.STATE_ERROR;
					param.error = "数据错误";
					return param;
				}
				param.obj = data;
				return param;
			}
		}.exec();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled dialogs change nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == Constants.REQUESTCODE_FOR_MESSAGE_DIALOG) {
			String value = data.getStringExtra("value");
			int todoid = 0;
			boolean isEdit = data.getBooleanExtra("isedit", false);
			if (isEdit) {
				// Relies on mCurrentPos still holding the row chosen from the pop menu before
				// editTodo opened the dialog.
				todoid = mData.get(mCurrentPos).todoid;
			}
			saveTodo(value, todoid);
		}
	}

	private void saveTodo(final String value, final int todoid) {
		new OAHttpTask() {

			@Override
			protected void start() {
				UIHelper.ToastMessage(AllFmiToDoActivity.this, "正在保存...");
			}

			@Override
			protected void onPostExecute(Object obj) {
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				if (param.code == OnOAHttpTaskListener.STATE_SUCCEED) {
					UIHelper.ToastMessage(AllFmiToDoActivity.this, "保存成功");
					// Reloads without the spinner, so a new item shows the server's id and
					// position rather than a locally made copy.
					loadData(false);
					IsNeedRefresh = true;

				} else {
					UIHelper.ToastMessage(AllFmiToDoActivity.this, param.error);
				}
			}

			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("content", value);
				params.add("todoid", todoid);
				JSON json = MiniOAAPI.startRequest("fmitodo/create", params);
				OAHttpTaskParam param = new OAHttpTaskParam();
				String error = "网络错误";
				if (json != null) {
					error = json.getString("error");
					if (StringUtils.IsNullOrEmpty(error)) {
						return param;
					}
				}
				param.code = OnOAHttpTaskListener.STATE_ERROR;
				param.error = error;
				return param;
			}
		}.exec();
	}

	private void finishTodoComfirm(final int todoid) {
		mGraspAlertDialog = new GraspAlertDialog(this);
		mGraspAlertDialog.showWaringDialog("确定", "确定已经完成该项计划",
				new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						mGraspAlertDialog.hideDialog();
						finishTodo(todoid);
					}
				});
	}

	/**
	 * Follows the same request pattern as delTodo; on success only the row in memory is updated.
	 */
	private void finishTodo(final int id) {
		new OAHttpTask() {

			@Override
			protected void start() {
				UIHelper.ToastMessage(AllFmiToDoActivity.this, "正在保存...");
			}

			@Override
			protected void onPostExecute(Object obj) {
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				if (param.code == OnOAHttpTaskListener.STATE_SUCCEED) {
					UIHelper.ToastMessage(AllFmiToDoActivity.this, "保存成功");

					// Marks the row finished and stamps today's formatted date on it locally,
					// again using whatever mCurrentPos holds when the reply arrives.
					mData.get(mCurrentPos).finishstate = 1;
					mData.get(mCurrentPos).adddate = DateUtil.formatDate(new Date());
					mMyAdapter.notifyDataSetChanged();
					IsNeedRefresh = true;
				} else {
					UIHelper.ToastMessage(AllFmiToDoActivity.this, param.error);
				}
			}

			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("id", id);
				// Sends the date the screen was opened with, not the current date.
				params.add("date", DateUtil.toShortDateString(mDate));
				JSON json = MiniOAAPI.startRequest("fmitodo/finishtodo",
						params);
				OAHttpTaskParam param = new OAHttpTaskParam();
				String error = "网络错误";
				if (json != null) {
					error = json.getString("error");
					if (StringUtils.IsNullOrEmpty(error)) {
						return param;
					}
				}
				param.code = OnOAHttpTaskListener.STATE_ERROR;
				param.error = error;
				return param;
			}
		}.exec();
	}

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Equal positions mean nothing moved, so no request is sent.
			if (from != to) {
				FmiToDoListItem item = mData.remove(from);
				// The item is removed and then reinserted, e.g. [A,B,C,D] with from 0, to 2
				// becomes [B,C,D] and then [B,C,A,D]. saveOrderTodo then sends the new order.
				mData.add(to, item);
				mMyAdapter.notifyDataSetChanged();
				saveOrderTodo();
			}
		}
	};

	public class MyFloatViewManager implements
			DragSortListView.FloatViewManager {
		@Override
		public View onCreateFloatView(int position) {
			// A null convertView makes getView inflate a fresh row, so restyling it cannot affect
			// any row still in the list. Its Holder is read from the tag that the Holder
			// constructor set.
			View v = mMyAdapter.getView(position, null, null);
			// The ARGB value gives the floating row a translucent dark background, with white text
			// over it.
			v.setBackgroundColor(Color.parseColor("#60000000"));
			Holder holder = (Holder) v.getTag();
			holder.clickView.setBackgroundColor(Color.TRANSPARENT);
			holder.content.setTextColor(Color.WHITE);
			return v;
		}

		@Override
		public void onDragFloatView(View arg0, Point arg1, Point arg2) {
		}

		@Override
		public void onDestroyFloatView(View arg0) {
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public FmiToDoListItem getItem(int position) {
			return mData.get(position);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Every data change passes through here, so the empty-list tip appears exactly when
			// mData has no rows.
			mTip.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {

			Holder holder = null;
			if (convertView == null) {
				convertView = View.inflate(AllFmiToDoActivity.this,
						R.layout.item_fmifinishedtodo_2, null);
				holder = new Holder(convertView);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The listener is set on every bind because recycled views would otherwise keep an
			// earlier row's pos.
			holder.clickView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FmiToDoListItem item = mData.get(pos);
					mCurrentPos = pos;
					showPopMenu();
				}
			});
			// In edit mode row taps are turned off, so touches go to the drag handle and delete
			// button.
			holder.clickView.setClickable(!mIsEdit);

			// Rows from the sixth on keep this grey badge; positions 0 to 4 each get their own
			// colour with white text.
			String orderstring_color = "#8D8D8D";
			String orderstring_bg = "#E6E6E6";

			if (pos == 0) {
				orderstring_color = "#ffffff";
				orderstring_bg = "#E32901";
			} else if (pos == 1) {
				orderstring_color = "#ffffff";
				orderstring_bg = "#FF7F01";
			} else if (pos == 2) {
				orderstring_color = "#ffffff";
				orderstring_bg = "#FCC001";
			} else if (pos == 3) {
				orderstring_color = "#ffffff";
				orderstring_bg = "#3d9ea8";

			} else if (pos == 4) {
				orderstring_color = "#ffffff";
				orderstring_bg = "#35c2d1";
			}
			holder.order.setBackgroundColor(Color.parseColor(orderstring_bg));
			holder.order.setTextColor(Color.parseColor(orderstring_color));

			// Badge numbers are 1-based, e.g. pos 0 shows "1".
			holder.order.setText(String.valueOf(pos + 1));

			String content = mData.get(pos).content;
			holder.content.setText(content);

			holder.del.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);
			holder.drag.setVisibility(mIsEdit ? View.VISIBLE : View.GONE);

			holder.del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentPos = pos;
					delTodoConfirm();
				}
			});

			return convertView;
		}

	}

	/**
	 * Holds the child views of one row layout; the constructor stores the holder as the row's tag
	 * so recycled rows and the float view can reuse it.
	 */
	class Holder {
		public TextView content;
		public TextView order;
		public View del;
		public View drag;
		public View clickView;

		public Holder(View convertView) {
			this.content = (TextView) FuncUtil.findView(convertView,
					R.id.content);
			this.order = (TextView) FuncUtil.findView(convertView, R.id.order);
			this.del = FuncUtil.findView(convertView, R.id.delbtn);
			this.drag = FuncUtil.findView(convertView, R.id.drag_handle);
			this.clickView = FuncUtil.findView(convertView,
					R.id.clickview);
			this.clickView
					.setBackgroundResource(R.drawable.listview_item_selector);
			convertView.setTag(this);
		}
	}

	/**
	 * Set true by successful add, edit, delete, finish and by any reorder, and never reset.
	 */
	private boolean IsNeedRefresh = false;

	@Override
	public void finish() {
		// Always returns RESULT_OK; the caller learns from the IsNeedRefresh extra whether to
		// reload.
		Intent intent = new Intent();
		intent.putExtra("IsNeedRefresh", IsNeedRefresh);
		setResult(RESULT_OK, intent);
		super.finish();
	}

}
