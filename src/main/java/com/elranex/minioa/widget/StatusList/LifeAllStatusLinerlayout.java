/*
 * A status list view whose adapter shows each item's lifecontent, with a prefix, in the row's
 * fromTeam view, and hides that view when lifecontent is empty.
 */
package com.elranex.minioa.widget.StatusList;

import android.content.Context;
import android.view.View;

import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;

public class LifeAllStatusLinerlayout extends LifeStatusLinerlayout {

	public LifeAllStatusLinerlayout(Context context) {
        super(context);
        mLifeScheduleId=0;
    }
	
	@Override
    public void setCustomListViewAdapter() {
        listViewAdapter = new LifeAllAdapter();
        listViewAdapter.statuseslist = new ArrayList<Statuses>();
        contentListView.setAdapter(listViewAdapter);
    }
	
	/**
	 * A no-op, so this view applies none of the parent's refresh-type setup.
	 */
	@Override
    protected void setRefreshType()
    {
    }
	
	public class LifeAllAdapter extends LifeAdapter 
    {
		@Override
		protected void afterGetView(int position,StatusesItemViewCollection viewCollection){
			super.afterGetView(position, viewCollection);
			// Looks up the item in the outer view's list by the adapter position, so both lists
			// must stay in the same order.
			Statuses curr = LifeAllStatusLinerlayout.this.getStatusesList().get(position);
			
			if(!StringUtils.IsNullOrEmpty(curr.lifecontent))
			{
				viewCollection.fromTeam.setText("年历："+curr.lifecontent);
				viewCollection.fromTeam.setVisibility(View.VISIBLE);
			}
			else
			{
				// GONE rather than INVISIBLE, so rows without lifecontent take up no space for the
				// label.
				viewCollection.fromTeam.setVisibility(View.GONE);
			}
		}

    }
	
}
