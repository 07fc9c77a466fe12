package com.elranex.minioa.ui.rwx;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.TodoDistribution;
import com.elranex.minioa.entity.TodoDistributionList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.todo.TodoCheckCountOrderActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.TodoChartView;

import java.util.ArrayList;
import java.util.List;

public class CheckTodoShare2Activity extends TodoCheckCountOrderActivity {
	
	private LinearLayout mTodoDistritionLayout;
	/**
	 * Starts empty and is replaced as a whole by the fetched list on success; bindDetail passes it
	 * to the chart.
	 */
	private List<TodoDistribution> mTodoDistritionList;
	
	
	public CheckTodoShare2Activity(){
		mTodoDistritionList = new ArrayList<TodoDistribution>();
	}
	
	@Override
	protected void assignViews() {
		super.assignViews();
		setRightText2ViewVisiable(View.GONE);		
		setTitleText("\u79cd\u5e84\u7a3c");
		iniDistritionHeader();
	}
	
	protected void iniDistritionHeader(){
	View headervide = View.inflate(this, R.layout.view_todoshare_header, null);
	// The header's button row is hidden, so only its dis container, which receives the chart,
	// remains in use.
	FuncUtil.findView(headervide, R.id.btnlayout).setVisibility(View.GONE);
	mTodoDistritionLayout = (LinearLayout) FuncUtil.findView(headervide, R.id.dis);
	listview.addHeaderView(headervide);
	loadTodoDisData();	
    }
	
	protected void loadTodoDisData(){

		new OAHttpTask(){
			// Filled in run() and handed over in onPostExecute, which reads it only when the task
			// did not end in error.
			List<TodoDistribution>rs;
			int max = 9;					
			@Override
			public OAHttpTaskParam run() {
				RequestParams rp = new RequestParams();
				rp.add("teamid", getUsersInfoUtil().getTeam().tid);
				TodoDistributionList clocksbyteam = MiniOAAPI.startRequest("person/clockeddistribution", rp, TodoDistributionList.class);
				// A null reply becomes an error with a fixed message; a reply that is not
				// successful becomes an error carrying the server's own error text.
				if(clocksbyteam==null){
					return OAHttpTaskParam.CreateErrorParam("\u7f51\u7edc\u9519\u8bef");
				}
				if(!clocksbyteam.isSuc()){
					return OAHttpTaskParam.CreateErrorParam(clocksbyteam.error);
				}
				rs = clocksbyteam.list;
				return new OAHttpTaskParam();
			}
						
			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam otp = (OAHttpTaskParam) result;
				// Errors are dropped without feedback, so the chart is simply not drawn.
				if( otp.code == OnOAHttpTaskListener.STATE_ERROR){
					return;
				}
				mTodoDistritionList = rs;
				bindDetail();
			}
		}.exec();
		
	}
	
	
	private void bindDetail(){
		TodoChartView tclv=new TodoChartView(CheckTodoShare2Activity.this,mTodoDistritionLayout,mTodoDistritionList);
		tclv.setColor(Color.GRAY, Color.parseColor("#C4C4C4"), Color.GRAY, Color.GRAY);
		tclv.loadView();
	}
	

}
