/*
 * Hosts a CheckTodoShareStatusLayout at the top of this fragment's main layout. It starts
 * activities through the fragment so their results come back here, and its refresh events show or
 * hide its placeImage. loadData runs only after initialisation and with a valid team.
 */
package com.elranex.minioa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.StatusList.CheckTodoShareStatusLayout;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;

public class TodoShareFragment extends BaseFragment {
	private CheckTodoShareStatusLayout mStatusLayout;
	@Override
	protected void iniView()
	{
		super.iniView();
		mStatusLayout = new CheckTodoShareStatusLayout(getContext());
		// Routing through the fragment makes results return to this fragment's onActivityResult.
		mStatusLayout.setOnStartActivityForResultInterface((intent,requestCode)->this.startActivityForResult(intent, requestCode));
		mStatusLayout.setOnRefreshCompleteListener(new OnRefreshCompleteListener());
		((LinearLayout)mMainView).addView(mStatusLayout,0);
		loadData();
	}
	
	public void loadData()
	{
		// Skipped before the view is set up, or without a valid team.
		if(!isInit) return;
		if(!FuncUtil.isVaildTeam()) return;
		mStatusLayout.loadData();
	}
	
	@Override
	protected int getViewRes() {
		return R.layout.fragment_todoshare;
	}
	
	
	public class OnRefreshCompleteListener implements StatusListLinerlayout.onRefreshCompleteListener
	{
		@Override
		public void onRefreshComplete()
		{
			showProgressBar(false);
		}
		@Override
		public void onNoNet()
		{
		}
		@Override
		public void onStartRefresh()
		{
			showProgressBar(true);
			// A refresh start also triggers the layout's loadTodoDisData.
			mStatusLayout.loadTodoDisData(); 
		}
	}
	
	private void showProgressBar(boolean state)
	{
		mStatusLayout.placeImage.setVisibility((state)?View.VISIBLE:View.GONE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(resultCode!=Activity.RESULT_OK) return;
		// An info result reloads everything; any other result is passed on to the layout.
		if(requestCode==Constants.REQUESTCODE_FOR_INFO)
		{
			mStatusLayout.loadData();
		}
		else mStatusLayout.onActivityResult(requestCode, resultCode, data);
	}
}
