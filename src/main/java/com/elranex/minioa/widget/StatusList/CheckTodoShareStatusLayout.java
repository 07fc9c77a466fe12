package com.elranex.minioa.widget.StatusList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52BookListItem;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.FmiToDoComment;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.TodoDistribution;
import com.elranex.minioa.entity.TodoDistributionList;
import com.elranex.minioa.entity.todo.PublicTodoComment;
import com.elranex.minioa.entity.todo.PublicTodoData;
import com.elranex.minioa.entity.todo.PublicTodoItem;
import com.elranex.minioa.entity.todo.PublicTodoShareCommentItem;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.ChooseSearchUserActivity;
import com.elranex.minioa.ui.CopyActivity;
import com.elranex.minioa.ui.b52.B52BookListActivity;
import com.elranex.minioa.ui.b52.TodoCommentPostActivity;
import com.elranex.minioa.ui.rwx.CheckTodoShareCommentActivity;
import com.elranex.minioa.ui.todo.TodoCheckCountOrderActivity;
import com.elranex.minioa.ui.todo.TodoCommentActivity;
import com.elranex.minioa.ui.todo.TodoTJByDidActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.BusinessView.TodoShareItemView;
import com.elranex.minioa.widget.Pop.MultifunDialog;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.TodoChartView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 展示习惯分享及读书记录（留言、收藏、推荐）
 * 
 */
public class CheckTodoShareStatusLayout extends StatusListLinerlayout {
	/**
	 * Topic id given to UIHelper.cleanTopicUnreadCount when the header's comment entry is opened
	 * while the unread marker is showing.
	 */
	public static int CHECK_TODO_SHARE_TOPIC = 310;
	/**
	 * One renderer shared by every row. It holds the highlight string, the show-book flag and the
	 * listeners, and MyAdapter.getView delegates to it.
	 */
	protected TodoShareItemView mTodoShareItemView;
	/**
	 * Chooses the getb52record endpoint over getpublictodo, adds the key and bookid parameters,
	 * and renders rows with the item_readbook layout.
	 */
	protected boolean isB52Todo = false;
	/**
	 * Sent only in B52 mode. The two search overloads clear each other's filter, so only one of
	 * keyword and book id is active at a time.
	 */
	protected String mSearchKey = "";
	protected int mBookID = 0;
	/**
	 * In setRecommentedRead, a row whose new value differs from an active filter is removed
	 * locally, and a filter of 2 also suppresses the bus message.
	 */
	protected int mFilterRecomment = -1;// 推荐过滤：-1不过滤，2只保留推荐
	/**
	 * Pushed to the item view on every getView, and only in B52 mode.
	 */
	protected boolean mShowBook=true;
	public void setShowBook(boolean value){
		mShowBook=value;
	}
	public void setHandleBookRecomment(ArrayList<Integer> owners) {
		mTodoShareItemView.setHandleBookRecomment(owners);
	}

	public void setOnBookClickListener(TodoShareItemView.OnBookClickListener mOnBookClickListener) {
		mTodoShareItemView.setOnBookClickListener(mOnBookClickListener);
	}

	public void setb52Todo(boolean value) {
		isB52Todo = value;
	}

	/**
	 * Keyword search: resets the book filter, highlights the keyword in rows, scrolls to the top
	 * and reloads from page 1.
	 */
	public void search(String searchKey) {
		mSearchKey = searchKey;
		mBookID = 0;
		mTodoShareItemView.setHightLightStr(searchKey);
		clearData();
		loadData();
	}

	/**
	 * Book search: sets the book id, clears the keyword and highlight, then reloads from page 1.
	 */
	public void search(int bookid, String bookName) {
		mBookID = bookid;
		mSearchKey = "";
		mTodoShareItemView.setHightLightStr("");
		clearData();
		loadData();
	}

	/**
	 * Only scrolls to the first row. mDataList is replaced later by the refresh task, and only if
	 * the fetch returns a list.
	 */
	private void clearData() {
		contentListView.setSelection(0);
	}

	@Override
	public String getSearchKey() {
		return mSearchKey;
	}
	public int getSearchBookID(){
		return mBookID;
	}

	/**
	 * Wires the item view's reply callbacks before any row is drawn, then sets the empty-list text
	 * and tries to add the distribution header.
	 */
	public CheckTodoShareStatusLayout(Context context) {
		super(context);
		
		mTodoShareItemView = new TodoShareItemView(getContext());
		mTodoShareItemView
				.setReplyBtnClickListener(new TodoShareItemView.OnReplyClickListener() {
					@Override
					public void onClick(int index) {
						showCommentPop(index);
					}
				});

		mTodoShareItemView
				.setOnReplyItemClickListener(new TodoShareItemView.OnReplyItemClickListener() {
					@Override
					public void onClick(int index, int subIndex) {
						showItemMenu(index, subIndex);
					}
				});
		setEmptyContentTipText("暂无习惯分享");
		iniTodoDistributionHeader();
	}
	private void showItemMenu(int position, int subPos) {
		PopStyleDialog pop = new PopStyleDialog(getContext());

		PublicTodoShareCommentItem item = getItem(position).publiccomment.get(subPos);
		if(item.userid == getUsersInfoUtil().getUserInfo().uid)
		{
			pop.addItemView("编辑", new View.OnClickListener() {
				public void onClick(View v) {
					replay(position, subPos, "编辑", item.content);
				}
			});
			pop.addHighlightItemView("删除", new View.OnClickListener() {
				public void onClick(View v) {
					confirmDel(position, subPos);
				}
			});
		}else {
			pop.addItemView("回复", new View.OnClickListener() {
				public void onClick(View v) {
					replay(position, -1, "回复-" + item.truename, "@" + item.truename + " ");
	            }
			});
		}
		pop.show();
	}
	private void confirmDel(final int position, final int subPos) {
		PopStyleDialog pop = new PopStyleDialog(getContext());
		pop.addItemView("删除", new View.OnClickListener() {
			public void onClick(View v) {
				delComment(position, subPos);
			}
		});
		pop.setTipTitle("确定删除？");
		pop.show();
	}
	/**
	 * Deletes one comment of a record by its id. The other overload, delComment(int), deletes a
	 * whole record.
	 */
	private void delComment(final int position, final int subPos) {
		new OAHttpTask() {
			@Override
			protected void onPreExecute() {
				placeImage.setVisibility(View.VISIBLE);
			}

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("id", getItem(position).publiccomment.get(subPos).id);
				NetDataBaseEntity result = MiniOAAPI.startRequest("fmitodo/delpublictodocomment", params, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(result);
			}

			@Override
			protected void onPostExecute(Object result) {
				placeImage.setVisibility(View.GONE);
				OAHttpTaskParam taskParams = (OAHttpTaskParam) result;
				if (taskParams.isSuc()) {
					UIHelper.ToastMessage(getContext(), "删除成功");
					// Removes by index, so position and subPos must still point at the same
					// comment as when the menu opened.
					getItem(position).publiccomment.remove(subPos);
					listViewAdapter.notifyDataSetChanged();
				} else {
					UIHelper.ToastMessage(getContext(), taskParams.error);
				}
			}
		}.execPool();
	};
	/**
	 * Starts a new top-level comment: subPos is -1, the title carries the record's content, and
	 * nothing is prefilled.
	 */
	private void showCommentPop(final int position) {
		replay(position, -1, "留言-" + getItem(position).content, "");
	}
	/**
	 * Opens a text input dialog. On confirm it dismisses the dialog, rejects empty text with a
	 * toast, and otherwise saves. A subPos of 0 or more means an edit of that comment; -1 means a
	 * new one.
	 */
	private void replay(final int position, final int subPos, String title, String prefill) {
		final MultifunDialog dialog = MultifunDialog.getInstance(getContext());
		dialog.setOnComfirmInputListener((inputDialog, value, tag) -> {
			inputDialog.dismiss();
			if (StringUtils.IsNullOrEmpty(value)) {
				UIHelper.ToastMessage(getContext(), "内容不能为空");
				return;
			}
			saveComment(value, position, subPos);
		});
		dialog.showTextDialog(title, prefill, "想对TA说点什么…");
	}

	/**
	 * Posts with sid set to the record id and id set to 0 for a new comment or the existing
	 * comment id for an edit. The returned item is kept in the comment field for onPostExecute to
	 * use.
	 */
	private void saveComment(final String commentStr, final int position, final int subPos) {
		new OAHttpTask() {
			PublicTodoShareCommentItem comment;
			@Override
			protected void onPreExecute() {
				placeImage.setVisibility(View.VISIBLE);
			}

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("sid", getItem(position).id);
				params.add("category", Category.TODOCOMMENT_TYPE_READ);
				params.add("id", subPos < 0 ? 0 : getItem(position).publiccomment.get(subPos).id);
				params.add("content", commentStr);
				comment = MiniOAAPI.startRequest("fmitodo/postpublictodocomment", params, PublicTodoShareCommentItem.class);
				return OAHttpTaskParam.get(comment);
			}

			@Override
			protected void onPostExecute(Object result) {
				placeImage.setVisibility(View.GONE);
				OAHttpTaskParam taskParams = (OAHttpTaskParam) result;
				if (taskParams.isSuc()) {
					PublicTodoItem item = getItem(position);
					// A new comment goes in at index 0, so the newest shows first, and the list is
					// created if the record had none. An edit only replaces the local content with
					// the text that was sent.
					if (subPos < 0) {
						if(item.publiccomment == null){
							item.publiccomment = new ArrayList<PublicTodoShareCommentItem>();
						}
						item.publiccomment.add(0, comment);
					}else {
						item.publiccomment.get(subPos).content = commentStr;
					}
					listViewAdapter.notifyDataSetChanged();
				} else {
					UIHelper.ToastMessage(getContext(), taskParams.error);
				}
			}
		}.execPool();
	}

	/**
	 * Linear scan on id that returns the first match, or -1 when the list is null or holds no
	 * match. Rows split by getData share an id, so the first clone is the one found.
	 */
	private int indexOf(PublicTodoItem item) {
		if (mDataList == null)
			return -1;
		for (int i = 0; i < mDataList.size(); i++) {
			if (mDataList.get(i).id == item.id)
				return i;
		}
		return -1;
	}

	// -------------header 习惯分享分布
	private View readPoint;
	private ListView mTodoDistributionListView;
	private LinearLayout mTodoDistritionLayout;
	private TodoDistritionAdapter mTodoDistritionAdapter;
	private List<TodoDistribution> mTodoDistritionList = new ArrayList<TodoDistribution>();
	/**
	 * Set to true by bindDetail, so the chart is fetched and drawn at most once per layout after a
	 * successful load.
	 */
	private boolean isLoadChartData = false;

	/**
	 * Returns without a header in the B52 app or for a school team. Otherwise it inflates the
	 * header, wires its buttons, adds it to the list and starts the chart load.
	 */
	protected void iniTodoDistributionHeader() {
		if(FuncUtil.isB52APP())//不做习惯分布统计
			return;
		if(FuncUtil.isSchoolTeamOfCurrentTeam())
			return;
		View headerView = View.inflate(getContext(), FuncUtil.isSchoolTeamOfCurrentTeam() ? R.layout.view_todoshare_header_1 : R.layout.view_todoshare_header, null);
		mTodoDistributionListView = (ListView) FuncUtil.findView(headerView, R.id.listview);
		readPoint = FuncUtil.findView(headerView, R.id.readpoint);

		// On ACTION_DOWN this stops the outer list from intercepting, so the inner list can
		// scroll; ACTION_UP releases it. Returning false leaves normal handling of the event to
		// the inner list.
		mTodoDistributionListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					contentListView.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					contentListView.requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});

		// The unread count is cleared only if the marker was visible. The marker is then hidden
		// either way before the comment screen opens.
		FuncUtil.findView(headerView, R.id.comment).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (readPoint.getVisibility() == View.VISIBLE) {
					UIHelper.cleanTopicUnreadCount(CHECK_TODO_SHARE_TOPIC);
				}
				readPoint.setVisibility(View.GONE);
				Intent intent = new Intent(getContext(), CheckTodoShareCommentActivity.class);
				getContext().startActivity(intent);
			}
		});
		FuncUtil.findView(headerView, R.id.premonth).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goTJ();
			}
		});
		View btn2=FuncUtil.findView(headerView, R.id.lastthree);
		// Shown only for the team whose id equals RWX_TEAM_ID. INVISIBLE keeps the button's space
		// in the layout.
		btn2.setVisibility(getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID ? View.VISIBLE : View.INVISIBLE);
		btn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), TodoTJByDidActivity.class);
				getContext().startActivity(intent);
			}
		});
		
		mTodoDistritionLayout = (LinearLayout) FuncUtil.findView(headerView, R.id.dis);
		// Adding a header shifts list positions by the header count, which onLongClickItem
		// subtracts.
		contentListView.addHeaderView(headerView);
		loadTodoDisData();
	}

	/**
	 * readPoint is null when no header was built, so the call does nothing in that case.
	 */
	public void setReadPointViewVisible(int visibility) {
		if (readPoint == null)
			return;
		readPoint.setVisibility(visibility);
	}
	private void goTJ() {
		Intent intent = new Intent(getContext(), TodoCheckCountOrderActivity.class);
		getContext().startActivity(intent);
	}
	

	@Override
	public void setCustomListViewAdapter() {
		// Replaces the base adapter with MyAdapter, which reads from mDataList.
		listViewAdapter = new MyAdapter();
		contentListView.setAdapter(listViewAdapter);
	}

	/**
	 * Rows on screen. Refresh replaces them and load-more appends to them, both on the UI thread.
	 * Menu positions and mCurrentPos index into this list.
	 */
	public List<PublicTodoItem> mDataList = new ArrayList<PublicTodoItem>();

	/**
	 * Throws for a position outside the list; callers pass positions that already have the header
	 * offset removed.
	 */
	protected  PublicTodoItem getItem(int position) {
		return mDataList.get(position);
	}

	public class MyAdapter extends ListViewAdapter {
		@Override
		public int getCount() {
			return mDataList == null ? 0 : mDataList.size();
		}

		@Override
		public PublicTodoItem getItem(int position) {

			return CheckTodoShareStatusLayout.this.getItem(position);
		}

		/**
		 * B52 mode uses the reading-book layout and applies mShowBook first. Otherwise the item
		 * view's default layout is used.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isB52Todo) {
				mTodoShareItemView.setShowBook(mShowBook);
				return mTodoShareItemView.getView(convertView, R.layout.item_readbook, getItem(position), position, isB52Todo);
			} else
				return mTodoShareItemView.getView(convertView, getItem(position), position, isB52Todo);
		}
	}

	/**
	 * Skipped for a school team or once the chart has been drawn. It fetches the clock-in
	 * distribution for the current team; rs is filled in run and read back in onPostExecute.
	 */
	public void loadTodoDisData() {
		if(FuncUtil.isSchoolTeamOfCurrentTeam())
			return;
		if (isLoadChartData)
			return;
		new OAHttpTaskPool() {
			int max = 9;
			List<TodoDistribution> rs;

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("teamid", getUsersInfoUtil().getTeam().tid);
				TodoDistributionList ret = MiniOAAPI.startRequest("person/clockeddistribution", params, TodoDistributionList.class);
				// A null response becomes a network-error parameter, so onPostExecute sees
				// STATE_ERROR and leaves the header untouched.
				if (ret == null)
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				if (!ret.isSuc())
					return OAHttpTaskParam.CreateErrorParam(ret.error);
				rs = ret.list;
				return new OAHttpTaskParam();
			}

			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if (param.code == OnOAHttpTaskListener.STATE_ERROR)
					return;
				mTodoDistritionList = rs;
				bindDetail();
			};
		}.execPool();
	}

	/**
	 * Marks the chart as loaded, then draws the distribution into the header's dis layout in
	 * grays, with the bar height capped at 40.
	 */
	private void bindDetail() {
		isLoadChartData = true;
		TodoChartView tcv = new TodoChartView(getContext(), mTodoDistritionLayout, mTodoDistritionList);
		tcv.setColor(Color.GRAY, Color.parseColor("#C4C4C4"), Color.GRAY, Color.GRAY);
		tcv.setMaxHeight(40);
		tcv.loadView();
	}

	/**
	 * View holder that stores itself as the row's tag, so recycled rows skip the findView lookups.
	 */
	private class TodoHolder {
		public TextView date;
		public TextView count;

		public TodoHolder(View convertView) {
			date = (TextView) FuncUtil.findView(convertView, R.id.date);
			count = (TextView) FuncUtil.findView(convertView, R.id.count);
			convertView.setTag(this);
		}
	}

	/**
	 * Rows show a year and month label built from td.year and td.month, plus that month's count,
	 * all read from mTodoDistritionList.
	 */
	private class TodoDistritionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTodoDistritionList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TodoHolder holder;
			View v = convertView;
			if (v == null) {
				v = View.inflate(getContext(), R.layout.item_todomonth_distrition, null);
				holder = new TodoHolder(v);
			} else {
				holder = (TodoHolder) v.getTag();
			}
			TodoDistribution td = getItem(position);
			holder.date.setText(String.valueOf(td.year) + "年" + td.month + "月");
			holder.count.setText(String.valueOf(td.count));

			return v;
		}

		@Override
		public TodoDistribution getItem(int position) {
			return mTodoDistritionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	// -------------------Base Method

	@Override
	protected StatusListLinerlayout.AsyncTaskRefresh getAsyncTaskRefresh() {
		return new MyAsyncTaskRefresh();
	}

	/**
	 * Runs in the background. It returns null on a failed request or a null list, so both tasks
	 * keep the rows they already have.
	 */
	protected List<PublicTodoItem> getData() {

		RequestParams params = new RequestParams();
		params.add("tid", getUsersInfoUtil().getTeam().tid);
		params.add("pageindex", page);
		if (isB52Todo) {
			params.add("key", mSearchKey);
			params.add("bookid", mBookID);
		}
		
		
		PublicTodoData result = MiniOAAPI.startRequest(isB52Todo ? "fmitodo/getb52record" : "fmitodo/getpublictodo", params,
				PublicTodoData.class);
		OAHttpTaskParam taskParams = OAHttpTaskParam.get(result);
		if (taskParams.isSuc()) {
			if (result.list == null)
				return null;
			List<PublicTodoItem> list = new ArrayList<PublicTodoItem>();
			for (PublicTodoItem item : result.list) {
				// 含多条留言的记录拆成每条留言一条记录显示
				if (item.comments != null && item.comments.size() > 1) {
					for (PublicTodoComment comment : item.comments) {
						PublicTodoItem clone = item.Clone();
						clone.comments = new ArrayList<PublicTodoComment>();
						clone.comments.add(comment);
						list.add(clone);
					}
				} else {
					list.add(item);
				}
			}
			return list;
		} else
			return null;
	}
	protected void setEmptyTipVisible(){
		placeTextView.setVisibility(listViewAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Always restarts at page 1. publishProgress moves the result onto the UI thread, where a null
	 * list keeps the old rows.
	 */
	protected class MyAsyncTaskRefresh extends StatusListLinerlayout.AsyncTaskRefresh {
		List<PublicTodoItem> list;

		@Override
		protected String doInBackground(Integer... params) {
			page = 1;
			list = getData();
			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (list != null) {
				mDataList.clear();
				mDataList.addAll(list);
			}

			listViewAdapter.notifyDataSetChanged();
			contentListView.onRefreshComplete();
			placeImage.setVisibility(View.GONE);
			// mTotalCount takes the row count when it is under 20, otherwise 21. For example, 7
			// rows gives 7 and 35 rows gives 21. These are split rows, not server records.
			if (listViewAdapter.getCount() < 20)
				mTotalCount = listViewAdapter.getCount();
			else
				mTotalCount = 21;
			if (myonRefreshCompleteListener != null)
				myonRefreshCompleteListener.onRefreshComplete();
			setEmptyTipVisible();
			setCanLoadMoreData();
		}
	}

	/**
	 * Appends the next page to mDataList. Unlike refresh, it leaves mTotalCount unchanged.
	 */
	protected class MyAsyncTaskLoadMore extends StatusListLinerlayout.AsyncTaskLoadMore {
		List<PublicTodoItem> list;

		@Override
		protected String doInBackground(Integer... arg0) {
			// page is incremented before fetching and restored if getData fails, so a failed
			// load-more requests the same page on the next attempt.
			page++;
			list = getData();
			if (list == null)
				page--;
			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (list != null)
				mDataList.addAll(list);
			listViewAdapter.notifyDataSetChanged();
			placeImage.setVisibility(View.GONE);
			placeTextView.setVisibility(listViewAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected StatusListLinerlayout.AsyncTaskLoadMore getAsyncTaskLoadMore() {
		return new MyAsyncTaskLoadMore();
	}

	/**
	 * Negative positions are ignored. Any other position opens the same menu as a long press.
	 */
	@Override
	public void showWeiboDetail(int postion) {
		if (postion < 0)
			return;
		showEditPop(postion);
	}
	@Override
	protected boolean onLongClickItem(AdapterView<?> parent, View view,
			int position, long id) {
		// 减去头部所占用的位置
		position = position - contentListView.getHeaderViewsCount();

		// A long press on the header is consumed without opening a menu.
		if (position < 0)
			return true;

		showEditPop(position);
		return true;
	}
	private int mCurrentPos = 0;

	/**
	 * Owners get Edit and Delete. Owners and B52 super admins get Link Book when bookid is 0 or
	 * Unlink when it is above 0. Everyone gets Their Reading, Favorite, Share and Copy. Super
	 * admins also get a recommend toggle, and super bosses get Post to Group.
	 */
	private void showEditPop(int position) {
		mCurrentPos = position;
		final PublicTodoItem item = mDataList.get(position);
		// Ownership means the record's userid equals the current user's uid.
		final boolean mine = item.userid == getUsersInfoUtil().getUserInfo().uid;
		boolean isB52SuperAdmin = FuncUtil.isB52SuperAdmin();

		int count = 0;

		PopStyleDialog pop = new PopStyleDialog(getContext());
		if (mine) {
			pop.addGridItem(R.drawable.menu_grid_img_selector_learnaction,
					"编辑", new View.OnClickListener() {
						public void onClick(View v) {
							editComment(mCurrentPos);
						}
					});
			pop.addGridItem(R.drawable.menu_grid_img_selector_del, "删除",
					new View.OnClickListener() {
						public void onClick(View v) {
							delCommentPop(mCurrentPos);
						}
					});
			count = count+2;
		}
		if (mine || isB52SuperAdmin) {
			if (item.bookid == 0) {
				pop.addGridItem(R.drawable.menu_grid_img_selector_link,
						"关联书单", new View.OnClickListener() {
							public void onClick(View v) {
								linkBook();
							}
						});
				count++;
			}
			if (item.bookid > 0) {
				pop.addGridItem(R.drawable.menu_grid_img_selector_link,
						"取消关联书单", new View.OnClickListener() {
							public void onClick(View v) {
								PublicTodoItem item = mDataList.get(mCurrentPos);
								B52BookListItem book = new B52BookListItem();
								book.id = 0;
								book.name = "";
								todoLinkBook(item.id, book);
							}
						});
				count++;
			}
		}
		
		// 读书记录
		pop.addGridItem(R.drawable.menu_grid_img_selector_readaction,
				"TA的读书",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FmiToDoListItem todo=new FmiToDoListItem();
						todo.checkcount=-1;
						todo.userid=item.userid;
						Intent intent = new Intent(getContext(),
								TodoCommentActivity.class);
						intent.putExtra("todo", todo);
						intent.putExtra("title", item.truename);
						getContext().startActivity(intent);
					}
				});
		count++;

		// A favstate of 0 shows Favorite; any other value shows Cancel Favorite.
		pop.addGridItem(R.drawable.menu_grid_img_selector_favorite, item.favstate == 0 ? "收藏" : "取消收藏", new View.OnClickListener() {
			public void onClick(View v) {
				onFavoriteRead(mCurrentPos);
			}
		});
		count++;
		// A recommend value of 2 means recommended. Super admins see one toggle, which sets 2 or
		// 0.
		if (isB52SuperAdmin && item.recommend != 2) {
			pop.addGridItem(R.drawable.menu_grid_img_selector_share, "推荐", new View.OnClickListener() {
				public void onClick(View v) {
					setRecommentedRead(mCurrentPos, 2);
				}
			});
			count++;
		}
		if (isB52SuperAdmin && item.recommend == 2) {
			pop.addGridItem(R.drawable.menu_grid_img_selector_share, "取消推荐", new View.OnClickListener() {
				public void onClick(View v) {
					setRecommentedRead(mCurrentPos, 0);
				}
			});
			count++;
		}
		pop.addGridItem(R.drawable.menu_grid_img_selector_forword, "分享", new View.OnClickListener() {
			public void onClick(View v) {
				onShareBook(mCurrentPos);
			}
		});
		count++;
		if (FuncUtil.isSuperBoss()) {
			pop.addGridItem(R.drawable.menu_grid_img_selector_forword, "发布到集团", new View.OnClickListener() {
				public void onClick(View v) {
					// The shared text is the record's content plus a note naming its author,
					// posted along with the record's images.
					String content = item.content + "\n(转发自" + item.truename + "的读书笔记)";
					FuncUtil.postReadToRWXBBS(getContext(), content, item.getImages());

				}
			});
			count++;
		}
		pop.addGridItem(R.drawable.menu_grid_img_selector_copy, "复制", new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), CopyActivity.class);
				intent.putExtra("content", item.content);
				getContext().startActivity(intent);
			}
		});
		count++;
		if (count == 0)
			return;
		pop.show();
	}

	/**
	 * Sends sid and the new recommend value. On success it updates the row; if a filter is active
	 * and the new value differs, the row is removed. For example, with a filter of 2, setting 0
	 * removes the row.
	 */
	private void setRecommentedRead(final int position, final int value) {
		final PublicTodoItem item = mDataList.get(position);
		new OAHttpTaskPool() {

			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(getContext(), value == 2 ? "正在设置" : "正在取消...");
			}

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("sid", item.id);
				params.add("recommend", value);
				NetDataBaseEntity result = MiniOAAPI.startRequest("fmitodo/set52recommend", params, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(result);
			}

			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam taskParams = (OAHttpTaskParam) result;
				if (!taskParams.isSuc()) {
					UIHelper.ToastMessage(getContext(), taskParams.error);
				} else {
					UIHelper.ToastMessage(getContext(), value == 2 ? "推荐成功" : "取消成功");
					mDataList.get(position).recommend = value;
					if (mFilterRecomment != -1 && value != mFilterRecomment) {
						mDataList.remove(position);

					}
					listViewAdapter.notifyDataSetChanged();
					setEmptyTipVisible();
					if (mFilterRecomment != 2)
						EventBus.getDefault().post(new BusMessage("ACTIOIN_READBOOK_RECOMMEND_CHANGED"));
				}
			}
		}.execPool();
	}

	/**
	 * Opens the user picker. The chosen members come back in onActivityResult, which shares the
	 * row at mCurrentPos.
	 */
	private void onShareBook(int position) {
		Intent intent = new Intent(getContext(), ChooseSearchUserActivity.class);
		intent.putExtra("title", "分享给...");
		startActivityForResult(intent, Constants.REQUESTCODE_CHOOSESHAREREADBOOK);
	}

	/**
	 * Sends type 0 to add a favorite when favstate is 0 and type 1 to remove it. The success toast
	 * is chosen before favstate is flipped, and any nonzero favstate flips to 0.
	 */
	private void onFavoriteRead(final int position) {
		final PublicTodoItem item = mDataList.get(position);
		new OAHttpTaskPool() {

			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(getContext(), item.favstate == 0 ? "正在收藏" : "正在取消...");
			}

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("fav_type", 1);
				params.add("sid", item.id);
				params.add("type", item.favstate == 0 ? 0 : 1);
				params.add("mid", 0);

				NetDataBaseEntity result = MiniOAAPI.startRequest("statuses/favorite", params, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(result);

			}

			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam taskParams = (OAHttpTaskParam) result;
				if (!taskParams.isSuc()) {
					UIHelper.ToastMessage(getContext(), taskParams.error);
				} else {
					UIHelper.ToastMessage(getContext(), item.favstate == 0 ? "收藏成功" : "取消成功");
					mDataList.get(position).favstate = item.favstate == 0 ? 1 : 0;
					listViewAdapter.notifyDataSetChanged();

				}
			}
		}.execPool();
	}

	/**
	 * Shows the loading image and hides the empty text, then runs the refresh on the thread-pool
	 * executor rather than AsyncTask's serial one.
	 */
	@Override
	public void loadData() {
		System.out.println("loadData");
		placeImage.setVisibility(View.VISIBLE);
		placeTextView.setVisibility(View.GONE);		
		getAsyncTaskRefresh().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	/**
	 * Opens the book list in choose mode. If the row is already linked, that book is passed in so
	 * it can be shown as the current choice.
	 */
	private void linkBook() {
		Intent intent = new Intent(getContext(), B52BookListActivity.class);
		intent.putExtra("action", B52BookListActivity.ActionType_CHOOSE_NOBTN);
		intent.putExtra("template", false);
		PublicTodoItem item = mDataList.get(mCurrentPos);
		if (item.bookid > 0) {
			B52BookListItem book = new B52BookListItem();
			book.name = item.bookname;
			book.id = item.bookid;
			intent.putExtra("book", book);
		}
		startActivityForResult(intent, Constants.REQUESTCODE_FOR_B52BOOK);
	}

	/**
	 * Results that are not RESULT_OK are ignored. Every branch returns early except sharing, which
	 * falls through to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == Constants.REQUESTCODE_FOR_TODOSHARECOMMENT) {
			loadData();
			return;
		}

		if (requestCode == Constants.REQUESTCODE_FOR_B52BOOK) {
			PublicTodoItem item = mDataList.get(mCurrentPos);
			B52BookListItem book = (B52BookListItem) arg2.getSerializableExtra("book");
			// Choosing the book that is already linked does nothing, so no request is sent.
			if (item.bookid == book.getID())
				return;

			todoLinkBook(item.id, book);
			return;
		}

		if (requestCode == Constants.REQUESTCODE_FOR_TODOCOMMENT_EDIT) {
			FmiToDoComment comment = (FmiToDoComment) arg2.getSerializableExtra("item");
			// Copies the edited fields from the returned comment back onto the row the menu was
			// opened for.
			mDataList.get(mCurrentPos).content = comment.content;
			mDataList.get(mCurrentPos).recommend = comment.recommend;
			mDataList.get(mCurrentPos).level = comment.level;
			mDataList.get(mCurrentPos).setImages(comment.getImages());
			mDataList.get(mCurrentPos).updateBook(comment.getBook());
			listViewAdapter.notifyDataSetChanged();
			return;
		}
		if(requestCode == Constants.REQUESTCODE_CHOOSESHAREREADBOOK){
			List<Member> members = (ArrayList<Member>) arg2.getSerializableExtra("members");			
			shareReadBook(members);
		}

		super.onActivityResult(requestCode, resultCode, arg2);
	}
	
	/**
	 * Does nothing when getSize reports zero members. Member uids are joined with commas, so uids
	 * 3 and 8 become "3,8", and the current user is sent as refereeid.
	 */
	private void shareReadBook(final List<Member> members) {
		if(ListUtils.getSize(members) == 0)
			return;
		new OAHttpTaskPool() {

			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(getContext(), "正在分享...");
			}

			@Override
			public OAHttpTaskParam run() {
				ArrayList<Integer> uids = new ArrayList<Integer>();
				for(Member item:members){
					uids.add(item.uid);
				}
				String uidstr = StringUtils.joinInteger(",", uids);
					
				RequestParams params = new RequestParams();
				params.add("sid", mDataList.get(mCurrentPos).id);
				params.add("fav_type", 1);
				params.add("type", 0);
				params.add("mid", 0);
				params.add("refereeid", getUsersInfoUtil().getUserInfo().uid);
				params.add("uids", uidstr);

				NetDataBaseEntity result = MiniOAAPI.startRequest("statuses/favoriteex", params, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(result);

			}

			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam taskParams = (OAHttpTaskParam) result;
				if (!taskParams.isSuc()) {
					UIHelper.ToastMessage(getContext(), taskParams.error);
				} else {
					UIHelper.ToastMessage(getContext(), "分享成功");
				}
			}
		}.execPool();
	}
	
	/**
	 * Sets the record's book id, and a book id of 0 unlinks it. On success the row at mCurrentPos
	 * is updated, not a row looked up by commentid.
	 */
	public void todoLinkBook(final int commentid, final B52BookListItem book) {
		new OAHttpTask() {

			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(getContext(), "正在保存...");
			}

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("id", commentid);
				params.add("bookid", book.getID());

				NetDataBaseEntity result = MiniOAAPI.startRequest("fmitodo/setreadrecordbookid", params, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(result);

			}

			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam taskParams = (OAHttpTaskParam) result;
				if (taskParams.isSuc()) {
					mDataList.get(mCurrentPos).updateBook(book);

					listViewAdapter.notifyDataSetChanged();
					UIHelper.ToastMessage(getContext(), "保存成功");
				} else {
					UIHelper.ToastMessage(getContext(), taskParams.error);
				}
			}
		}.execPool();
	}

	/**
	 * Converts the record into a comment for the post screen in edit mode, along with its text and
	 * image names. The result returns under REQUESTCODE_FOR_TODOCOMMENT_EDIT.
	 */
	private void editComment(final int position) {
		final PublicTodoItem item = mDataList.get(position);

		FmiToDoComment comment = item.toFmiToDoComment();

		Intent intent = new Intent(getContext(), TodoCommentPostActivity.class);
		PostTransmitModel md = new PostTransmitModel();
		md.titleTypeName = "记录读完的书";
		md.contentHintText = "书怎样……我怎样";
		md.isEdit = true;
		md.content = item.content;
		md.setPicList(item.getImageNames());
		intent.putExtra("PostTransmitModel", md);
		intent.putExtra("item", comment);
		intent.putExtra("todoid", item.todoid);
		startActivityForResult(intent, Constants.REQUESTCODE_FOR_TODOCOMMENT_EDIT);
	}

	private void delCommentPop(final int position) {
		PopStyleDialog pop = new PopStyleDialog(getContext());
		pop.addItemView("删除", new View.OnClickListener() {
			public void onClick(View v) {
				delComment(position);
			}
		});
		pop.setTipTitle("确定删除该条读书记录？");
		pop.show();
	}

	/**
	 * Deletes a whole record by id. The id is read before the request starts, and the row at
	 * position is removed only on success.
	 */
	private void delComment(final int position) {
		final int id = mDataList.get(position).id;

		new OAHttpTask() {

			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(getContext(), "正在删除...");
			}

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("sid", id);

				NetDataBaseEntity result = MiniOAAPI.startRequest("fmitodo/delcomment", params, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(result);

			}

			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam taskParams = (OAHttpTaskParam) result;
				if (taskParams.isSuc()) {
					mDataList.remove(position);
					listViewAdapter.notifyDataSetChanged();
					UIHelper.ToastMessage(getContext(), "删除成功");
				} else {
					UIHelper.ToastMessage(getContext(), taskParams.error);
				}
			}
		}.execPool();
	}
}
