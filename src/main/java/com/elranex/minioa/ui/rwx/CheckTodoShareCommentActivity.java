package com.elranex.minioa.ui.rwx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.ui.AddBaseActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.widget.StatusList.CheckTodoShareStatusLayout;
import com.elranex.minioa.widget.StatusList.CheckTodoShareStatusLayout2;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;

public class CheckTodoShareCommentActivity extends AddBaseActivity {
	
	private CheckTodoShareStatusLayout2 mStatusLayout; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected void iniView() {
		super.iniView();
		setTitleBarVisiable(View.GONE); //...hide title
		mHeaderTitleTv.setText("\u79cd\u5e84\u7a3c\u7559\u8a00\u533a");
	
		mAddBtn.setOnClickListener(new OnClickListenerBtn());
		mAddBtn.setVisibility(View.VISIBLE);
		
		mStatusLayout = new CheckTodoShareStatusLayout2(this);
		mStatusLayout.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
		mStatusLayout.setOnRefreshCompleteListener(new OnRefreshCompleteListener());
		LinearLayout layout_outside = (LinearLayout)findView(R.id.layout_outside);
		layout_outside.addView(mStatusLayout , 1);
		// Loading starts here, right after the layout is created and attached, rather than in
		// onCreate.
		mStatusLayout.loadData();
	}
	
	private void showProgressBar(boolean visible){
		mStatusLayout.placeImage.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		
		if(requestCode == Constants.REQUESTCODE_FOR_INFO){
			mStatusLayout.loadData();
		}
		else{
			// Other OK results are forwarded unchanged to the layout; results that are not OK were
			// already dropped above.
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
			Intent intent = new Intent(CheckTodoShareCommentActivity.this,PostActivity.class);
			// The parm string is assembled by hand as a single-quoted object literal, with
			// category '4' and the current member's mid and tid concatenated in as text.
			intent.putExtra("parm", "{goActivity:'PostActivity',category:'4',mid:'"+getUsersInfoUtil().getMember().mid+"',tid:'"+getUsersInfoUtil().getMember().tid+"'}");
			// The topic id comes from CheckTodoShareStatusLayout's constant, so the new post lands
			// under the same topic this list shows.
			intent.putExtra("topicid",CheckTodoShareStatusLayout.CHECK_TODO_SHARE_TOPIC); 
			intent.putExtra("topicname", "\u79cd\u5e84\u7a3c"); 
			startActivityForResult(intent, Constants.REQUESTCODE_FOR_INFO);
		}
		
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_check_todo_share_comment;
	}
}
