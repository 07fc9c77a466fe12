/*
 * Sets up a detail screen by overriding the parent's iniData. It builds the data model and loading
 * dialog, then takes the team id from the intent, falling back to the current team's tid. It also
 * reads an optional "sid". Without a positive sid, the status list and start position come from
 * the extras, and the item at that position becomes mDetailStatuses.
 */
package com.elranex.minioa.ui.appraise;

import android.os.Bundle;

import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.mvc.model.WeiboDailyDetailModel;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.widget.LoadingDialog;

public class ResumeArchivesDetailActivity extends WeiboDailyDetailActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

   @Override
    protected void iniData() {
        mModel = new WeiboDailyDetailModel(this);//数据模型
        mContext=this;
 
        mLoadingDialog = new LoadingDialog(mContext);

        Bundle bun=getIntent().getExtras();
        int pos=0;
        if(bun!=null)
    	{
        	   pos=bun.getInt("pos", 0);
    	}
        
        mTid = getIntent().getIntExtra("tid", getUsersInfoUtil().getTeam().tid);
 
          loadSID = getIntent().getIntExtra("sid", -1);
          
        // A positive sid skips the passed-in list. Swipe-to-exit is turned on only when that list
        // is non-empty and the item at the start position has a category other than 2.
        if(loadSID<=0)
        {
        	StatusesList statusesList=(StatusesList)bun.getSerializable("list");
        	
        	mDataList=statusesList.getList();
        	
            mFromPos=pos;

            if(statusesList.getList().size()>0 && mDataList.get(mFromPos).getCategory()!=2)
            {
                 isAddGestureExit=true;
            } //add gesture;
        }
    
        mVipType=getUsersInfoUtil().getTeam().cfg_vipteam;
        
   
        if(mDataList.size()>0)
       {
            mDetailStatuses=mDataList.get(mFromPos);
       }
        
    }
}
