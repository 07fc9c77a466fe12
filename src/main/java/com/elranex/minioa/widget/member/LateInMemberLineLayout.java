/*
 * A member list for recent hires with two controls: a status selector, which opens
 * ChooseMemberStatusActivity, and a date chooser. A status returned from the selector reruns the
 * search and sets the group expansion. The title combines a subsidiary prefix, the current status
 * and the total count. A date result resets the status to the one-year search value before the
 * parent handles it.
 */
package com.elranex.minioa.widget.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.mvc.model.DepMemberModel;
import com.elranex.minioa.mvc.model.LateInMemberModel;
import com.elranex.minioa.ui.ChooseMemberStatusActivity;
import com.elranex.minioa.util.DensityUtil;

public class LateInMemberLineLayout extends DepMemberLinelayout {
	/**
	 * Holds the total count from the most recent setTitle call.
	 */
	private int mAllInCount=0;
	public LateInMemberLineLayout(Context ctx) {
		super(ctx);
		isLogoViewInVisible=false;
		isShowPhone=false;
	}

	public LateInMemberLineLayout(Context ctx, String status) {
		super(ctx, status);
		isLogoViewInVisible=false;
		isShowPhone=false;
	}

	@Override
	protected void iniModel() {
		mModel = new LateInMemberModel(mCtx);
	}
	
	@Override
	protected void iniModel(Object obj) {
		mModel = new LateInMemberModel(mCtx);
		((LateInMemberModel)mModel).setIniStatus((String) obj);	
	}
	
	protected void setTitle() {
		if(mOnLoadMemberCompleteListener != null){
			int sub = ((DepMemberModel)mModel).getSubsidiary();
			String prefix = "";
			// The prefix depends on the subsidiary. Values that match none of the three constants
			// get no prefix. For example, SUB_ZGS with status S and 5 members gives 总公司-S(5人）.
			if (sub == DepMemberModel.SUB_ZGS) {
				prefix = "总公司-";
			} else if (sub == DepMemberModel.SUB_CGS) {
				prefix = "子公司-";
			} else if (sub == DepMemberModel.SUB_JT) {
				prefix = "集团-";
			}
			mAllInCount = mModel.getAllCount();
			String title = prefix+((LateInMemberModel)mModel).getCurrentStatus() + "(" + mAllInCount + "人）";
			mOnLoadMemberCompleteListener.OnComplete(title);
		}	
	}
	
	@Override
	protected void onLoadDataFinish() {
		setTitle();
		// The count is appended only when it is non-zero. For example, status S with 5 members
		// shows S(5), and with 0 members shows just S.
		mCurrentStatusTv.setText(((LateInMemberModel)mModel).getCurrentStatus()+(mModel.getAllCount() == 0?"":"("+mModel.getAllCount()+")"));		
	}
	
	private class OnStatusClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
            // Sends the current status, a fixed type label and the subsidiary. mCtx is cast to
            // Activity, so the result comes back through the activity's onActivityResult.
            Intent intent = new Intent(mCtx, ChooseMemberStatusActivity.class);
            intent.putExtra("value", ((LateInMemberModel)mModel).getCurrentStatus());
            intent.putExtra("type", "最近一年入职");
            intent.putExtra("sub", ((LateInMemberModel)mModel).getSubsidiary());
            ((Activity)mCtx).startActivityForResult(intent, Constants.REQUESTCODE_FOR_CHOOSEMEMBERSTATUS);			
		}
		
	}
	
	@Override
	protected void thisIniView() {
		// INVISIBLE hides the search view but keeps its space in the layout.
		mSearchView.setVisibility(mModel.getSearchViewVisible()?View.VISIBLE:View.INVISIBLE);
		
		mStatusLayout.setVisibility(View.VISIBLE);
		mCurrentStatusTv.setText(((LateInMemberModel)mModel).getCurrentStatus());		
		mCurrentStatusTv.setOnClickListener(new OnStatusClickListener());
		mStatusLayout.setPadding(0, 0, DensityUtil.dip2px(mCtx, 5), 0);
		
		mChooseDateLayout.setVisibility(View.VISIBLE);
		mChooseDateLayout.setPadding(0, 0, DensityUtil.dip2px(mCtx, 5), 0);		
	}
	
	@Override
	protected void iniChildHolder(HolderChild holderChild,LinearLayout linearLayout) {
		super.iniChildHolder(holderChild,linearLayout);
		// The date text takes its own content width and the full row height.
		LinearLayout.LayoutParams dateTVParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
		holderChild.dateTV.setLayoutParams(dateTVParams);	
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		if(requestCode == Constants.REQUESTCODE_FOR_CHOOSEMEMBERSTATUS)
		{
		   // cancelled without a choice
		   if (data == null) {
			   return;
		   }
		   // For a status result, only null data stops processing; resultCode is not checked. The
		   // returned status is shown and searched without a keyword.
		   String currentStatus=data.getStringExtra("value");
		   mCurrentStatusTv.setText(currentStatus);
		   searchMember(currentStatus,"",false);
		   expandGroup(getIsIniExpand());
		}else{
		   // For a date result, the status is reset before the parent handles the request. Every
		   // request code other than the status one is passed to the parent.
		   if(requestCode == Constants.REQUEST_CODE_CHOOSE_DATE){
			  ((LateInMemberModel)mModel).setCurrentStatus(LateInMemberModel.SEARCH_ALLIN_ONE_YEAR);
		   }
		   super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
