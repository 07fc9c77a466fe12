/*
 * Shows a paged list of schedules fetched from "person/searchschedule". For type 0 the list is
 * filled by keyword through a search bar added above it; for other types it is requested with no
 * keyword, and type 2 puts the count in the title. Tapping or long-pressing a row stores its index
 * in mCurrentPos and opens a menu. The menu leads to editing in ScheduleActivity, setting a day
 * count in LoopDaysActivity, toggling the yearly reminder type, or deleting. Results come back
 * through onActivityResult and patch the row at mCurrentPos, and any successful change makes
 * finish report RESULT_OK.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Schedule;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.SearchPopWindow;
import com.elranex.minioa.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

public class SearchSchduleActivity extends BaseActivity2 {

	private CustomListView mListView;
	private SearchView mSearchView;
	private PlanListViewAdapter mAdapter;
	/**
	 * Rows the adapter shows; loadData appends each page here and a new search clears it.
	 */
	private List<Schedule> dataSource = new ArrayList<Schedule>();
	private TextView mTip;
	private View mLoading;
	
	private List<String> colorList;
	/**
	 * Set on any search, even an empty one; after that the search bar's cancel no longer closes
	 * the screen.
	 */
	private boolean mIsSearched = false;
	private String mKey = "";
	/**
	 * Taken from the "type" extra and also sent as the "type" request parameter; 0 means keyword
	 * search and 2 changes the titles.
	 */
	private int mType = 0;
	/**
	 * Index of the row whose menu was opened last; onActivityResult and setDuration read it after
	 * the child screen returns.
	 */
	private int mCurrentPos = 0;
	private boolean isChange = false;
	/**
	 * One-based page to request next: load-more raises it, a new search resets it to 1, and a
	 * failed load-more steps it back.
	 */
	private int page = 1;
	/**
	 * Written on the worker thread from the first page's "count" and read in onPostExecute once
	 * the task finishes.
	 */
	private int total = 0;
	private boolean addSearchView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_schdule);
		iniView();
		loadData();
	}

	private void iniView() {
		mType = getIntent().getIntExtra("type", 0);
		
		if (mType == 2) {
			setTitleText("循环日程");
		}
		else
		{
			setTitleText("搜索日程");
		}

		// Five colours ordered from the highest progress ratio to the lowest, indexed by
		// getColorBySchedule.
		colorList = new ArrayList<String>();
		colorList.add("#F07777");
		colorList.add("#FA932F");
		colorList.add("#55B342");
		colorList.add("#46C7D3");
		colorList.add("#5BAFDB");

		mLoading = findView(R.id.loading);
		mTip =(TextView) findView(R.id.tip);

		mListView = (CustomListView) findView(R.id.listview);
		
		// Only the keyword-search mode gets a search bar, and later code uses this flag to choose
		// between setting the bar's total and setting the title.
		addSearchView = (mType == 0);
		
		if (addSearchView) {
			mSearchView = new SearchView(this);
			((LinearLayout) findView(R.id.activity_search_schdule)).addView(mSearchView.getView(), 0);
			iniSearchView();
			
			// The search popup is opened 100 ms later through the list's message queue rather than
			// directly inside onCreate.
			mListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mSearchView.showSearchPop();
				}
			}, 100);
		}

		mAdapter = new PlanListViewAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count header views, so subtracting them gives the index into
				// dataSource; a negative result means a header was tapped and is ignored.
				final int index = position - mListView.getHeaderViewsCount();
				if (index < 0) {
					return;
				}
				mCurrentPos = index;
				showEditPop(index);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final int index = position - mListView.getHeaderViewsCount();
				if (index < 0) {
					return false;
				}
				mCurrentPos = index;
				showEditPop(index);
				return true;
			}
		});
		mListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// page is raised before loadData, which takes its own copy of the value at call
				// time.
				page++;
				loadData();
			}
		});
	}

	private void showEditPop(final int index) {
		// The menu depends on item.type: type 3 gets the multi-day entry, type 3 with duration of
		// 1 or less also gets the yearly-reminder entry, and type 2 gets the cancel entry. Edit
		// and delete are always added.
		final Schedule item = dataSource.get(index);

		PopStyleDialog dialog = new PopStyleDialog(SearchSchduleActivity.this);
		dialog.addItemView("编辑" + "日程", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editPlan(index);
			}
		});
		
		if (item.type == 3) {
			dialog.addItemView("连续多天", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loopDays(index);
				}
			});
		}

		if (item.type == 3 && item.duration <= 1) {
			dialog.addItemView("每年提醒", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The type is checked again at click time, but both branches end in
					// remindYear, which flips the type.
					if (item.type == 2) {
						confirmCancelRemindYear(index);
					} else {
						confirmRemindYear(index);
					}
				}
			});
		}
		if (item.type == 2) {
			dialog.addItemView("取消每年提醒", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.type == 2) {
						confirmCancelRemindYear(index);
					} else {
						confirmRemindYear(index);
					}
				}
			});
		}

		dialog.addHighlightItemView("删除" + "日程", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delConfrim(index);
			}
		});
		dialog.show();
	}

	private void delConfrim(final int index) {

		PopStyleDialog dialog = new PopStyleDialog(SearchSchduleActivity.this);
		dialog.addItemView("确定删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delSchdule(index);
			}
		});
		dialog.setTipTitle("删除后不能找回？");
		dialog.show();
	}

	private void delSchdule(final int index) {

		// The row is captured now, so the request and the removal both act on this object, not on
		// whatever sits at the index later.
		final Schedule item = dataSource.get(index);
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				JSON json = MiniOAAPI.Schedule_Delete(item.id);
				// A null reply is reported as no network; a non-empty "error" string is reported
				// as the failure text.
				if (json == null) {
					return OAHttpTaskParam.CreateErrorParam("没有网络");
				}
				String error = json.getString("error");
				if (StringUtils.IsNullOrEmpty(error)) {
					return new OAHttpTaskParam();
				} else {
					return OAHttpTaskParam.CreateErrorParam(error);
				}
			}
		}.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {
			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(SearchSchduleActivity.this, param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				UIHelper.ToastMessage(SearchSchduleActivity.this, "设置成功");
				isChange = true;
				// The row is removed by the item taken when the delete was confirmed, so a list
				// shifted meanwhile loses only that item.
				dataSource.remove(item);
				mAdapter.notifyDataSetChanged();
			}
		}).exec();
	}

	private void loopDays(int pos) {
		Schedule item = dataSource.get(pos);
		int value = item.duration;
		Intent i = new Intent(this, LoopDaysActivity.class);
		// LoopDaysActivity works with one less than the duration, and onActivityResult adds one
		// back. For example, duration 3 is sent as 2, and a returned 4 becomes setDuration(5).
		i.putExtra("value", value - 1);
		i.putExtra("title", item.content);
		startActivityForResult(i, Constants.REQUEST_CODE_LOOPDAYS);
	}

	/**
	 * 编辑日程
	 */
	private void editPlan(int pos) {

		Schedule item = dataSource.get(pos);

		ArrayList<Schedule> schedules = new ArrayList<Schedule>();
		schedules.add(item);

		Intent schedule_activity = new Intent(SearchSchduleActivity.this, ScheduleActivity.class);
		// ScheduleActivity receives a one-element list, and the result handler reads the edited
		// copy back from index 0.
		schedule_activity.putExtra("position", pos);
		schedule_activity.putParcelableArrayListExtra("schedulelist", schedules);
		startActivityForResult(schedule_activity, Constants.REQUESTCODE_FOR_SCHEDULELIST_POST);
	}
	
	private void confirmCancelRemindYear(final int pos) {
		PopStyleDialog dialog = new PopStyleDialog(SearchSchduleActivity.this);
		dialog.addItemView("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				remindYear(pos);
			}
		});
		dialog.setTipTitle("确定取消每年提醒？");
		dialog.show();
	}

	private void confirmRemindYear(final int pos) {

		PopStyleDialog dialog = new PopStyleDialog(SearchSchduleActivity.this);
		dialog.addItemView("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				remindYear(pos);
			}
		});
		dialog.setTipTitle("确定设置每年提醒？");
		dialog.show();
	}

	private void remindYear(final int pos) {
		final Schedule item = dataSource.get(pos);
		// Toggles between the two types: 2 becomes 3, and any other type becomes 2.
		final int type = (item.type == 2 ? 3 : 2);
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("id", item.id);
				params.add("type", type);
				NetDataBaseEntity entity = MiniOAAPI.startRequest("person/settype", params,
						NetDataBaseEntity.class);
				if (entity == null) {
					return OAHttpTaskParam.CreateErrorParam("没有网络");
				}
				if (entity.isSuc()) {
					return new OAHttpTaskParam();
				} else {
					return OAHttpTaskParam.CreateErrorParam(entity.error);
				}
			}
		}.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {
			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(SearchSchduleActivity.this, param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				UIHelper.ToastMessage(SearchSchduleActivity.this, "设置成功");
				isChange = true;
				item.type = type;
				// In the type-2 list, a row that leaves type 2 no longer belongs there and is
				// dropped.
				if (mType == 2 && type == 3) {
					dataSource.remove(item);
				}
				mAdapter.notifyDataSetChanged();
			}
		}).exec();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled child screen leaves the list and isChange
		// untouched.
		switch (resultCode) {
			// 判断是否成功
			case RESULT_OK: {
				if (requestCode == Constants.REQUEST_CODE_LOOPDAYS) {
					isChange = true;
					int value = data.getIntExtra("value", 0);
					setDuration(value + 1);
				} else if (requestCode == Constants.REQUESTCODE_FOR_SCHEDULELIST_POST) {
					isChange = true;
					ArrayList<Schedule> schedules = data.getParcelableArrayListExtra("schedulelist");
					Schedule item = schedules.get(0);
					// Only the content text is copied back into the row opened last; other edited
					// fields are not reflected in the list.
					dataSource.get(mCurrentPos).content = item.content;
					mAdapter.notifyDataSetChanged();
				}
			}
				break;
		}
	}

	/**
	 * The item is captured before the request starts, and the success handler writes to that
	 * item.
	 */
	private void setDuration(final int days) {
		final Schedule target = dataSource.get(mCurrentPos);
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("id", target.id);
				params.add("days", days);
				NetDataBaseEntity entity = MiniOAAPI.startRequest("person/setduration", params,
						NetDataBaseEntity.class);
				if (entity == null) {
					return OAHttpTaskParam.CreateErrorParam("没有网络");
				}
				if (entity.isSuc()) {
					return new OAHttpTaskParam();
				} else {
					return OAHttpTaskParam.CreateErrorParam(entity.error);
				}
			}
		}.setOnOAHttpTaskListener(new OnOAHttpTaskListener() {

			@Override
			public void OnStart() {
				UIHelper.ToastMessage(SearchSchduleActivity.this, "正在保存...");
			}

			@Override
			public void OnError(OAHttpTaskParam param) {
				UIHelper.ToastMessage(SearchSchduleActivity.this, param.error);
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				UIHelper.ToastMessage(SearchSchduleActivity.this, "保存成功");
				isChange = true;
				target.duration = days;
				mAdapter.notifyDataSetChanged();
			}
		}).exec();
	}
	
	

	private void iniSearchView() {
		mSearchView.setHint("请输入日程关键字");
		mSearchView.setOnSearch(new SearchPopWindow.OnSearch() {

			@Override
			public void search(String key) {
				mIsSearched = true;
				mKey = key;
				// An empty key only shows a toast and keeps the current rows and page.
				if (key.isEmpty()) {
					UIHelper.ToastMessage(SearchSchduleActivity.this, "关键字不能空");
				} else {
					dataSource.clear();
					mAdapter.notifyDataSetChanged();
					page = 1;
					loadData();
				}
			}
		});

		mSearchView.setCancelOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the screen only if no search has been made yet.
				if (!mIsSearched) {
					finish();
				}
			}
		});
	}

	private void loadData() {
		
		// A snapshot of page, so the background request and the failure rollback use the page this
		// call asked for, even if page changes meanwhile.
		final int pageIndex = page;

		// Keyword mode with no key sends no request; if load-more triggered the call, the footer
		// is stopped so it does not keep spinning.
		if (mType == 0 && StringUtils.IsNullOrEmpty(mKey)) {
			if (pageIndex > 1) {
				mListView.onLoadMoreComplete();
			}
			return;
		}

		new OAHttpTask() {

			private List<Schedule> schedules = new ArrayList<Schedule>();

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("type", mType);
				params.add("key", mKey);
				params.add("pageindex", pageIndex);
				JSON ret = MiniOAAPI.startRequest("person/searchschedule", params);
				if (ret == null) {
					return OAHttpTaskParam.CreateErrorParam("网络连接失败");
				}
				String error = ret.getString("error");
				if (!StringUtils.IsNullOrEmpty(error)) {
					return OAHttpTaskParam.CreateErrorParam(error);
				}

				// The total count is taken only from the first page.
				if (pageIndex == 1) {
					total = ret.getInt("count");
				}
				
				List<JSON> items = ret.getList("list");
				for (JSON item : items) {
					schedules.add(new Schedule(item));
				}
				return new OAHttpTaskParam();
			}

			@Override
			protected void onPreExecute() {
				// The full-screen spinner and the hidden empty tip apply only to a first-page
				// load; later pages use the list footer.
				if (pageIndex == 1) {
					mTip.setVisibility(View.GONE);
					mLoading.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected void onPostExecute(Object obj) {
				// Runs after success and after failure alike; on failure schedules is still empty,
				// so addAll adds nothing and the empty tip is updated from the current rows.
				mListView.onLoadMoreComplete();
				mLoading.setVisibility(View.GONE);
				dataSource.addAll(schedules);
				mAdapter.notifyDataSetChanged();
				mTip.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
					// A failed load-more asks for the same page next time.
					if (pageIndex > 1 && page == pageIndex)
						page--;
					UIHelper.ToastMessage(SearchSchduleActivity.this, param.error);
				} else {
					// On the first page, keyword mode shows the total in the search bar and type 2
					// shows it in the title.
					if (pageIndex == 1 && addSearchView) {
						mSearchView.setSearchTotal(total);
					}
					
					if (pageIndex == 1 && mType == 2 && !addSearchView) {
						if (total > 0) {
							setTitleText("循环日程" + "-" + total + "条");
						}
						else
						{
							setTitleText("循环日程" );
						}
					}
				}
			}
		}.exec();
	}

	/**
	 * Binds each schedule to a row showing its content and date.
	 */
	public class PlanListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (dataSource == null) {
				return 0;
			}
			return dataSource.size();
		}

		@Override
		public Schedule getItem(int position) {
			if (dataSource == null) {
				return null;
			}
			return dataSource.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id; every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LinearLayout v = null;
			if (convertView == null) {
				v = (LinearLayout) View.inflate(SearchSchduleActivity.this, R.layout.item_planlist_search, null);
			} else {
				v = (LinearLayout) convertView;
			}

			Schedule item = getItem(position);

			TextView planlistTextView = (TextView) v.findViewById(R.id.planlistTextView);// 描述

			TextView planlistDayNumberText = (TextView) v.findViewById(R.id.planlistDayNumberText);
			planlistTextView.setText(item.content);
			
			String date = DateUtil.formatDate("yyyy年MM月dd日", item.sdate);
			// Yearly (type 2) rows show only month and day, and all others show the full date.
			planlistDayNumberText.setText((item.type == 2 ? DateUtil.formatDate("MM月dd日", item.sdate) : date));

			return v;
		}
	}

	/**
	 * Maps progress/duration into five equal bands, with higher ratios taking earlier colours. For
	 * example, 3 of 10 gives 0.3 and index 3. Progress of 0 or less gives grey, and duration 0
	 * gives index 0. A negative duration gives a negative ratio, which matches no band and returns
	 * null.
	 */
	private String getColorBySchedule(int progress, int duration) {
		if (progress <= 0) {
			return "#eeeeee";
		}

		if (duration == 0) {
			return colorList.get(0);
		}

		Double d1 = Double.valueOf(progress);
		Double d2 = Double.valueOf(duration);
		Double value = d1 / d2;
		if (value >= 0 && value <= 0.2) {
			return colorList.get(4);
		} else if (value > 0.2 && value <= 0.4) {
			return colorList.get(3);
		} else if (value > 0.4 && value <= 0.6) {
			return colorList.get(2);
		} else if (value > 0.6 && value <= 0.8) {
			return colorList.get(1);
		} else if (value > 0.8) {
			return colorList.get(0);
		}
		return null;
	}

	@Override
	public void finish() {
		// The caller is told to refresh only when something was changed here; otherwise the result
		// is left unset.
		if (isChange) {
			setResult(RESULT_OK, new Intent());
		}
		super.finish();
	}
}
