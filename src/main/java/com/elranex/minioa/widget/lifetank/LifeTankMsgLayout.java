/*
 * Shows a list of LifeTankbbs items that the caller supplies, and opens the detail screen when an
 * item is tapped. The inherited list is not fetched from here: refresh and load-more are switched
 * off in iniView, and rows change only when setData swaps in a new list and notifies the adapter.
 * A tap resolves the item to a thread id and starts the detail activity for a result on the host
 * Activity.
 */
package com.elranex.minioa.widget.lifetank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.lifetank.LifeTankbbs;
import com.elranex.minioa.ui.lifetank.LifeTankbbsDetailActivity;

import java.util.List;

public class LifeTankMsgLayout extends LifeTankListLayout {

	public LifeTankMsgLayout(Context context) {
		super(context);
	}

	@Override
	protected void iniView(){
		super.iniView();
		
		// Both gestures are disabled because the rows come only from setData, so a pull or scroll
		// would have nothing to load.
		mListView.setCanRefresh(false);
		mListView.setCanLoadMore(false);
	}
	
	public void setData(List<LifeTankbbs> datas){
		mDataSrouce = datas;
		mMyAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onMyItemClick(int position) {
		
		LifeTankbbs tank = mMyAdapter.getItem(position);
		// A nonzero pid wins over the item's own id: pid 12 with id 40 opens 12, while pid 0 with
		// id 40 opens 40.
		int id = tank.pid==0?tank.id : tank.pid;
		
		// The context is cast to Activity below so the result returns under
		// REQUEST_CODE_LIFETANKDETAIL; a non-Activity context would throw ClassCastException.
		Intent intent = new Intent(getContext(),LifeTankbbsDetailActivity.class);
		intent.putExtra("id", id);
		((Activity)getContext()).startActivityForResult(intent,Constants.REQUEST_CODE_LIFETANKDETAIL);
	}

	protected MyAdapter getAdapter(){
		return new MyAdapter();
	}
	
	
	protected class MyAdapter extends LifeTankListLayout.MyAdapter{

		
	}
}
