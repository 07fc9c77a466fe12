package com.elranex.minioa.ui.todo;

import android.os.Bundle;
import android.view.View;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.TodoCheckCountOrder;
import com.elranex.minioa.entity.TodoCheckCountOrderList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class TodoCheckCountOrder102Activity extends TodoCheckCountOrderActivity{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void assignViews() {
		super.assignViews();
		setTitleText("102");
		setRightText2ViewVisiable(View.GONE);
	}

	@Override
	protected void loadData() {
		new OAHttpTask() {
			List<TodoCheckCountOrder> data = new ArrayList<TodoCheckCountOrder>();
			
			@Override
			public OAHttpTaskParam run() {
				Calendar c = Calendar.getInstance(); 
				c.setTime(new Date());
				// Pinning the day to the 1st leaves only year and month meaningful. Stepping back
				// a month from January gives December of the year before.
				c.set(Calendar.DATE, 1);
				if (!isCurrentMonth)
					c.add(Calendar.MONTH, -1);
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH) + 1;
				RequestParams params = new RequestParams();
				params.add("tid", getUsersInfoUtil().getTeam().tid);
				params.add("year", year);
				params.add("month", month);
				params.add("pageindex", mPage);
				// The very large page size asks for the whole month in a single page.
				params.add("pagesize", 10000);
				TodoCheckCountOrderList result = MiniOAAPI.startRequest("person/getclockedorder", params, TodoCheckCountOrderList.class);
				// The total is taken only from the first page.
				if(result != null && mPage == 1){
					mTotal = result.count;
				}
				// A null result is treated as a network failure; a result that reports failure
				// passes on its own error text.
				if(result == null)
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				else if (!result.isSuc())
					return OAHttpTaskParam.CreateErrorParam(result.error);
				// only members with at least 10 clocked todos are listed
				for(TodoCheckCountOrder item : result.list)
					if(item.todocount >= 10) 
						data.add(item);
				Collections.sort(data, new Comparator<TodoCheckCountOrder>() {
					@Override
					public int compare(TodoCheckCountOrder lhs,TodoCheckCountOrder rhs) {
						return rhs.todocount - lhs.todocount;
					}
				});
				return new OAHttpTaskParam();
			}

			@Override
			protected void onPreExecute() {
				// The loading placeholder appears only for the first page.
				if (mPage == 1){
					placeImage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				placeImage.setVisibility(View.GONE);
				// Ends the list's load-more state on both success and error.
				listview.onLoadMoreComplete();
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if (param.code == OnOAHttpTaskListener.STATE_ERROR){
					UIHelper.ToastMessage(TodoCheckCountOrder102Activity.this, param.error);
				}else{	
					if(mPage == 1 && mTotal > 0){
						// The count in the title is the number of members left after filtering,
						// not mTotal.
						String title = "102(" + data.size() + "人)";
						setTitleText(title);
					}
					// Rows are appended, not swapped in, so earlier pages stay in the list.
					mList.addAll(data);
					mMyAdapter.notifyDataSetChanged();
					planTextView.setVisibility(mMyAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				}
			}

		}.exec();
	}
}
