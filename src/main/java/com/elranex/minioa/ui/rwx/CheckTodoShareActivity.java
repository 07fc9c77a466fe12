package com.elranex.minioa.ui.rwx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.ui.AddBaseActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.todo.TodoShareListActivity;
import com.elranex.minioa.widget.StatusList.CheckTodoShareStatusLayout;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;

public class CheckTodoShareActivity extends AddBaseActivity {
	
	protected CheckTodoShareStatusLayout mStatusLayout; 
	private View readPoint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// loadData dereferences mStatusLayout, so iniView must already have created it before this
		// line runs; otherwise a NullPointerException is thrown.
		loadData();
	}
	
	@Override
	protected void iniView() {
		super.iniView();
		setTitleBarVisiable(View.GONE); //...hide title
		mHeaderTitleTv.setText(getUsersInfoUtil().getTeam().teamname +"-\u79cd\u5e84\u7a3c");
		
		mAddBtn.setOnClickListener(new OnClickListenerBtn());
		mAddBtn.setVisibility(View.VISIBLE);
		TextView statusBtn=(TextView)findView( R.id.view_head_m);
		
		// Only role values above 2 show the button: a role of 3 shows it, a role of 2 hides it.
		statusBtn.setVisibility((getUsersInfoUtil().getMember().role>2?View.VISIBLE:View.GONE));
		statusBtn.setText("\u7ba1\u7406");
		statusBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CheckTodoShareActivity.this, TodoShareListActivity.class);
				startActivity(intent);
			
			}
		});
		
		mStatusLayout = new CheckTodoShareStatusLayout(this);
		mStatusLayout.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
		mStatusLayout.setOnRefreshCompleteListener(new OnRefreshCompleteListener());
		LinearLayout layout_outside = (LinearLayout)findView(R.id.layout_outside);
		// The insertion position comes from getStatusLayoutIndex, so a subclass can place the list
		// at a different slot in layout_outside.
		layout_outside.addView(mStatusLayout , getStatusLayoutIndex());
		
		// The caller's newmsg flag decides whether the unread marker is shown; without the extra,
		// the default of false keeps it hidden.
		boolean newmsg = getIntent().getBooleanExtra("newmsg", false);
		mStatusLayout.setReadPointViewVisible(newmsg? View.VISIBLE: View.GONE);

	}
	
	protected void loadData(){
		mStatusLayout.loadData();
	}
	
	private void showProgressBar(boolean visible){
		mStatusLayout.placeImage.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than OK are ignored before either branch is reached.
		if (resultCode != RESULT_OK)
			return;
		
		if(requestCode == Constants.REQUESTCODE_FOR_INFO){
			mStatusLayout.loadData();
		}
		else{
			mStatusLayout.onActivityResult(requestCode,resultCode,data);
		}
	}
	
	public class OnRefreshCompleteListener implements StatusListLinerlayout.onRefreshCompleteListener{

		@Override
		public void onNoNet() {
			
		}

		@Override
		public void onStartRefresh() {
			showProgressBar(true);
		}

		@Override
		public void onRefreshComplete() {
			showProgressBar(false);
		}
		
	}
	
	class OnClickListenerBtn implements View.OnClickListener{

		@Override
		public void onClick(View v) {			
			//to add
			Intent intent = new Intent(CheckTodoShareActivity.this,MainActivity.class);
			// MainActivity is opened with gotodo set to true and the NEW_TASK flag.
			intent.putExtra("gotodo", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			startActivity(intent);
		}
		
	}
	
	@Override
	public void finish() {
		// Every exit reports RESULT_OK, so the caller receives OK even when the user just backs
		// out.
		setResult(RESULT_OK);
		super.finish();
	}
	protected int getStatusLayoutIndex(){
		return 1;
	}
	@Override
	protected int getLayoutID() {
		return R.layout.activity_check_todo_share;
	}
}
