/*
 * Shows a refreshable, paged list of daily-report rows. Each page of RibaoEntity objects from
 * MiniOAAPI.getAllReportidsByWeibo is wrapped in Statuses and held in the adapter's statuseslist,
 * which every other method reads or patches in place. A refresh runs in two passes that share
 * isLoadFromCache: the first reads with the flag true, and its UI callback clears the flag and
 * starts a second refresh before it finishes the header. Load-more advances the shared page
 * counter and appends. The edit, delete, sign-in, plan and schedule methods patch matching rows,
 * and the click listeners open the screens that feed them.
 */
package com.elranex.minioa.widget.StatusList;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.RibaoEntity;
import com.elranex.minioa.entity.Schedule;
import com.elranex.minioa.entity.SignIn;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.ui.PlanListActivity;
import com.elranex.minioa.ui.SignInListActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RibaoLinerlayout extends StatusListLinerlayout {
	/**
	 * Holds only the latest page, not all rows shown; each task's background step writes it and
	 * its UI callback reads it.
	 */
	public List<RibaoEntity> ribaoEntityList;
	/**
	 * Passed unchanged as the last argument of every page request; it stays -1 unless a caller
	 * sets it before loading.
	 */
	public int departId = -1;

	public RibaoLinerlayout(Context context, int theRibaoDetailActivity) {
		super(context,theRibaoDetailActivity);
	}

	@Override
	public void setCustomListViewAdapter() {
		contentListView.setOnRefreshListener(new OnRefreshListenerImpExt());
		contentListView.setOnLoadListener(new OnLoadMoreListenerImpExt());

		listViewAdapter = new ListViewAdapterExt();
		// The adapter's list starts empty and is the only store of rows; every update method below
		// finds rows in it by position or by matching fields.
		listViewAdapter.statuseslist = new ArrayList<Statuses>();
		contentListView.setAdapter(listViewAdapter); 
		
	}	

	/**
	 * Scrolls to the top, shows the placeholder image, hides the empty-list text, then starts the
	 * cache-first refresh.
	 */
	public void loadData() {
		contentListView.setSelection(0);
		placeImage.setVisibility(View.VISIBLE);
		placeTextView.setVisibility(View.GONE);
		
		isLoadFromCache = true;
		new AsyncTaskRefreshExt().execute();
	}

	/**
	 * Same steps as loadData except that the empty-list text keeps its current visibility; it also
	 * sets isLoadFromCache to true, so it reads the cache first as well.
	 */
	public void loadDataFromNet() {
		contentListView.setSelection(0);
		placeImage.setVisibility(View.VISIBLE);
		isLoadFromCache = true;
		new AsyncTaskRefreshExt().execute();
	}

	/**
	 * Requests the page held in page with pageCount rows; both tasks call this off the UI thread,
	 * and subclasses override it to change the source.
	 */
	protected List<RibaoEntity> getAllReportidsByWeibo() {
		return MiniOAAPI.getAllReportidsByWeibo(page, pageCount, context,isLoadFromCache,departId);
	}

	class OnRefreshListenerImpExt implements CustomListView.OnRefreshListener {

		/**
		 * Pull-to-refresh starts one pass with the current isLoadFromCache, which is false once an
		 * earlier cache pass has chained its network pass.
		 */
		public void onRefresh() {
			System.out.println("onRefresh");
			new AsyncTaskRefreshExt().execute();
		}
	}

	class OnLoadMoreListenerImpExt implements CustomListView.OnLoadMoreListener {

		public void onLoadMore() {
			new AsyncTaskLoadMoreExt().execute();
		}
	}

	class AsyncTaskRefreshExt extends AsyncTask<Integer, Integer, String> {

		public AsyncTaskRefreshExt() {
			super();
			// Setting the header here means each chained pass, which onProgressUpdate builds on
			// the UI thread, also shows the refreshing state.
			contentListView.setHeadStateRefreshing();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Every refresh restarts at the first page, so the next load-more asks for page 2.
			page = 1;
			ribaoEntityList = getAllReportidsByWeibo();

			// null: another load is still running; the refresh ends and the rows shown stay.
			if (ribaoEntityList == null) {
				publishProgress(NO_NET);
				return null;
			}

			if (ribaoEntityList.size() == 0) {
				publishProgress(NO_DATA);
				return null;
			}
			publishProgress(HAS_DATA);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {			
			// Each pass publishes exactly one status, so only one branch runs. NO_NET ends the
			// header but leaves the rows and isLoadFromCache unchanged, so no second pass follows.
			if (progress[0] == NO_NET) {
				contentListView.onRefreshComplete();
				placeImage.setVisibility(View.GONE);
			} else if (progress[0] == NO_DATA) {
					// An empty cache result does not clear the rows; the method returns and the
					// network pass decides. Only an empty network result shows the empty text and
					// clears the list.
					if (isLoadFromCache) {
						isLoadFromCache = false;
						new AsyncTaskRefreshExt().execute();
						return;
					} else
						placeTextView.setVisibility(View.VISIBLE);
				listViewAdapter.statuseslist.clear();
				listViewAdapter.notifyDataSetChanged();
				// The footer then shows that no further pages exist.
				contentListView.setFootTextNoMore();
				contentListView.onRefreshComplete();		
				placeImage.setVisibility(View.GONE);
				
			} else if (progress[0] == HAS_DATA) {
				// Rows are replaced, not merged: the cache pass fills the list, then the network
				// pass overwrites it.
				listViewAdapter.statuseslist.clear();
				for (int i = 0; i < ribaoEntityList.size(); i++) {

					Statuses statuses = new Statuses(ribaoEntityList.get(i));
					listViewAdapter.statuseslist.add(statuses);
				}
				listViewAdapter.notifyDataSetChanged();

				placeTextView.setVisibility(View.GONE);
				// Example: loadData sets the flag, the cache pass shows cached rows, clears the
				// flag and starts the network pass; only that second pass reaches
				// onRefreshComplete.
				if (isLoadFromCache) {
					isLoadFromCache = false;
					new AsyncTaskRefreshExt().execute();
					return;
				}
				contentListView.onRefreshComplete();	
				placeImage.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Reloads the given report ids from the server and swaps the fresh rows into the list at the
	 * same positions.
	 */
	protected class AsyncTaskEditRibao extends
			AsyncTask<Integer, Integer, String> {
		List<Integer> sidList;
		List<Statuses> statusesList;

		public AsyncTaskEditRibao(List<Integer> sidList) {
			this.sidList = sidList;
			statusesList = new ArrayList<Statuses>();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// If any single fetch returns null, the task stops before publishing, so no row
			// changes, not even those already fetched.
			for (int i = 0; i < sidList.size(); i++) {
				JSON jsonStatus = MiniOAAPI.GetStatus(sidList.get(i));
				if (jsonStatus == null) {
					return null;
				}
				Statuses statuses = new Statuses(jsonStatus);
				statusesList.add(statuses);
			}
			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// Rows are matched by sid. The fresh row takes over the old row's commentStr, so the
			// replacement keeps the comment text that was already built.
			for (int i = 0; i < statusesList.size(); i++) {
				for (int j = 0; j < listViewAdapter.statuseslist.size(); j++) {
					if (listViewAdapter.statuseslist.get(j).sid == statusesList
							.get(i).sid) {
						statusesList.get(i).commentStr = listViewAdapter.statuseslist
								.get(j).commentStr;
						listViewAdapter.statuseslist.set(j, statusesList.get(i));
					}

				}
			}
			listViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the first entry's userid and check_date pick rows, so the list must hold one user's
	 * sign-ins for one day. Each row whose member uid matches and whose eventdate as a short date
	 * equals check_date gets the whole list and a rebuilt comment. An empty list changes nothing
	 * and skips the redraw.
	 */
	public void changeSignIn(List<SignIn> checkList, int pos) {
		if (checkList.size() == 0)
			return;
		for (int i = 0; i < listViewAdapter.statuseslist.size(); i++) {
			if (checkList.get(0).userid == listViewAdapter.statuseslist.get(i).member.uid
					&& checkList.get(0).check_date
							.equals(DateUtil
									.toShortDateString(listViewAdapter.statuseslist
											.get(i).eventdate))) {
				listViewAdapter.statuseslist.get(i).checkList = checkList;
				listViewAdapter.statuseslist.get(i).buildCommentStr();
			}
		}
		listViewAdapter.notifyDataSetChanged();
	}

	public void editItemReport(List<Integer> sidList) {
		new AsyncTaskEditRibao(sidList).execute();
	}

	public void deleteItemReport(List<Integer> sidList) {
		for (int i = 0; i < listViewAdapter.statuseslist.size(); i++) {
			for (int j = 0; j < sidList.size(); j++) {
				if (listViewAdapter.statuseslist.get(i).sid == sidList.get(j)) {
					// After a removal, i-- makes the outer loop revisit this index, which now
					// holds the next row; break stops comparing ids against the removed row.
					listViewAdapter.statuseslist.remove(i);
					i--;
					break;
				}
			}

		}
		listViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void showWeiboDetail(int pos) {
		System.out.println("position:" + pos);
		// A negative pos and a row whose sid is -1 open nothing.
		if (pos < 0)
			return;
		if (listViewAdapter.statuseslist.get(pos).sid == -1)
			return;

		// Only the tapped row is sent, so the detail screen gets a one-item list with pos 0 rather
		// than the whole feed.
		StatusesList data = new StatusesList();
		data.add(listViewAdapter.statuseslist.get(pos));
		Bundle bundle = new Bundle();
		bundle.putParcelable("list", data);
		bundle.putInt("pos", 0);

		Intent i = new Intent(context, WeiboDailyDetailActivity.class);
		i.putExtras(bundle);
		startActivityForResult(i, Constants.REQUESTCODE_FOR_RIBAO_DETAIL);

	}

	/**
	 * Appends the schedule to the plan list of every row with the same user and short-date day;
	 * unlike changePlan, it keeps the existing plans.
	 */
	public void addPlan(Schedule schedule) {
		for (int i = 0; i < listViewAdapter.statuseslist.size(); i++) {
			if (schedule.userid == listViewAdapter.statuseslist.get(i).member.uid
					&& DateUtil.toShortDateString(schedule.sdate).equals(
							DateUtil.toShortDateString(listViewAdapter.statuseslist
									.get(i).eventdate))) {
				listViewAdapter.statuseslist.get(i).planList.add(schedule);
				listViewAdapter.statuseslist.get(i).buildCommentStr();
			}
		}
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the list rather than appending to it. The first entry's userid and sdate choose the
	 * rows, so all entries must share one user and day; an empty list returns without a redraw.
	 */
	public void changePlan(List<Schedule> planList) {
		if (planList.size() == 0)
			return;
		for (int i = 0; i < listViewAdapter.statuseslist.size(); i++) {
			if (planList.get(0).userid == listViewAdapter.statuseslist.get(i).member.uid
					&& DateUtil.toShortDateString(planList.get(0).sdate).equals(
							DateUtil.toShortDateString(listViewAdapter.statuseslist
									.get(i).eventdate))) {
				listViewAdapter.statuseslist.get(i).planList = planList;
				listViewAdapter.statuseslist.get(i).buildCommentStr();
			}
		}
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Same matching as addPlan, but the schedule goes into scheduleList.
	 */
	public void addSchedule(Schedule schedule) {
		for (int i = 0; i < listViewAdapter.statuseslist.size(); i++) {
			if (schedule.userid == listViewAdapter.statuseslist.get(i).member.uid
					&& DateUtil.toShortDateString(schedule.sdate).equals(
							DateUtil.toShortDateString(listViewAdapter.statuseslist
									.get(i).eventdate))) {
				listViewAdapter.statuseslist.get(i).scheduleList.add(schedule);
				listViewAdapter.statuseslist.get(i).buildCommentStr();
			}
		}
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Same rule as changePlan, applied to scheduleList.
	 */
	public void changeSchedule(List<Schedule> scheduleList) {
		if (scheduleList.size() == 0)
			return;
		for (int i = 0; i < listViewAdapter.statuseslist.size(); i++) {
			if (scheduleList.get(0).userid == listViewAdapter.statuseslist.get(i).member.uid
					&& DateUtil.toShortDateString(scheduleList.get(0).sdate)
							.equals(DateUtil
									.toShortDateString(listViewAdapter.statuseslist
											.get(i).eventdate))) {
				listViewAdapter.statuseslist.get(i).scheduleList = scheduleList;
				listViewAdapter.statuseslist.get(i).buildCommentStr();
			}
		}
		listViewAdapter.notifyDataSetChanged();
	}

	class OnClickListenerCheck implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each listener reads the row from the clicked view's tag, so the adapter must tag
			// that view with its Statuses; isMyself compares the row's member uid with the
			// logged-in member's.
			Statuses statuses = (Statuses) v.getTag();
			boolean isMyself;
			if (getUsersInfoUtil().getMember().uid == statuses.member.uid)
				isMyself = true;
			else
				isMyself = false;

			Intent intent = new Intent(context, SignInListActivity.class);
			// The cast needs checkList to be an ArrayList at runtime, or it throws
			// ClassCastException.
			intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) statuses.checkList);
			intent.putExtra("date", DateUtil.toShortDateString(statuses.adddate));
			intent.putExtra("truename", statuses.member.truename);
			intent.putExtra("ismyself", isMyself);
			intent.putExtra("uid", statuses.member.uid);
			intent.putExtra("tid", statuses.member.tid);
	
			startActivityForResult(intent,Constants.REQUESTCODE_FOR_SIGNINLIST);
		}
	}
	
	class OnClickListenerPlan   implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Statuses statuses = (Statuses) v.getTag();
			boolean isMyself;
			if (getUsersInfoUtil().getMember().uid == statuses.member.uid)
				isMyself = true;
			else
				isMyself = false;

			// Shows a four-digit year and a two-digit month and day, each followed by its Chinese
			// unit character.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", java.util.Locale.CHINESE);

			// Plans and schedules open the same screen; the type extra and the request code tell
			// the two apart.
			Intent intent = new Intent(context, PlanListActivity.class);
			intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) statuses.planList);
			intent.putExtra("date", formatter.format(statuses.adddate));
			intent.putExtra("uid", statuses.member.uid);
			intent.putExtra("ismyself", isMyself);
			intent.putExtra("type", "plan");

			startActivityForResult(intent,Constants.REQUESTCODE_FOR_PLANLIST);
		}
		
	}
	class OnClickListenerSchedule implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Statuses statuses = (Statuses) v.getTag();
			boolean isMyself;
			if (getUsersInfoUtil().getMember().uid == statuses.member.uid)
				isMyself = true;
			else
				isMyself = false;

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日", java.util.Locale.CHINESE);

			Intent intent = new Intent(context, PlanListActivity.class);
			intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) statuses.scheduleList);
			intent.putExtra("date", formatter.format(statuses.adddate));
			intent.putExtra("uid", statuses.member.uid);
			intent.putExtra("ismyself", isMyself);
			intent.putExtra("type", "schedule");

			startActivityForResult(intent,Constants.REQUESTCODE_FOR_SCHEDULELIST);

		}
		
	}

	protected class AsyncTaskLoadMoreExt extends
			AsyncTask<Integer, Integer, String> {

		public AsyncTaskLoadMoreExt() {
			super();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// Advances before fetching. A null result rolls page back, so the next load-more
			// retries the same page, and the empty list keeps the UI loop from failing.
			page++;
			ribaoEntityList = getAllReportidsByWeibo();

			if (ribaoEntityList == null) {
				page--;
				ribaoEntityList = new ArrayList<RibaoEntity>();
				contentListView.noDate = false;
			} else if (ribaoEntityList.size() == 0)
				contentListView.noDate = true;
			else
				contentListView.noDate = false;
			// HAS_DATA is always published, so the footer always completes, even after a failed
			// fetch.
			publishProgress(HAS_DATA);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			
			contentListView.setEnabled(true);
			placeImage.setVisibility(View.GONE);
			placeTextView.setVisibility(View.GONE);
			// The empty text shows only when the last page was empty and the list holds no rows at
			// all.
			if (contentListView.noDate
					&& listViewAdapter.statuseslist.size() == 0) {
				placeTextView.setVisibility(View.VISIBLE);
			} 
			for (int i = 0; i < ribaoEntityList.size(); i++) {
				Statuses statuses = new Statuses(ribaoEntityList.get(i));
				listViewAdapter.statuseslist.add(statuses);
			}
			listViewAdapter.notifyDataSetChanged();
			if (progress[0] == HAS_DATA)
				contentListView.onLoadMoreComplete();
		}
	}
	
	public class ListViewAdapterExt extends ListViewAdapter{		
		@Override
		protected     void afterGetView(int i, View convertView, ViewGroup parent,LinearLayout itemLinerlayout){
			TextView ribaodate = (TextView) itemLinerlayout.findViewById(R.id.createdate); 

			// 去掉末尾5个字符的时间部分
			String result = DateUtil.formatDate2Chinese(statuseslist.get(i).adddate);
			// Texts of 5 characters or fewer are shown whole, which avoids a negative substring
			// end.
			if(result.length() > 5)
			    ribaodate.setText(result.substring(0, result.length() - 5));
			else
				ribaodate.setText(result);
			// A hyphen anywhere in the shown text selects grey; otherwise the text is orange.
			if(ribaodate.getText().toString().indexOf("-") > -1){
			ribaodate.setTextColor(Color.parseColor("#999999"));
			}
			else{
			ribaodate.setTextColor(Color.parseColor("#FF7426"));
			}
			
		}
		
		@Override
		protected void showComment(int i,StatusesItemViewCollection c){
			//do nothing
		}



	}


}
