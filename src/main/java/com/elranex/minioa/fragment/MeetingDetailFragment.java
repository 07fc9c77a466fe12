/*
 * Shows a meeting's details by reusing the mail detail screen, with the receiver area replaced by
 * a round-head participant fragment. Tapping a participant opens a dialog that always offers a
 * zone entry and adds a removal entry only when the current user created the meeting. Editing
 * copies the loaded detail into a post model and opens the meeting write screen in edit mode.
 */
package com.elranex.minioa.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.MailPostModel;
import com.elranex.minioa.model.MailReceiverInfo;
import com.elranex.minioa.ui.topic.MeetingWriteActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.List;

public class MeetingDetailFragment extends MailDetailFragment{
	
	/**
	 * The three ids go into the argument bundle, which the framework restores when it recreates
	 * the fragment. The context is assigned straight to the instance.
	 */
	public static MeetingDetailFragment newInstance(Context context,int verifyType,int mailId,int mailType){
		MeetingDetailFragment frag = new MeetingDetailFragment();
		frag.mContext = context;
		Bundle args = new Bundle();
		args.putInt("verifyType", verifyType);
		args.putInt("mailId", mailId);
		args.putInt("mailType", mailType);
		frag.setArguments(args);
		return frag;
	}	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Stays null until addReceiverFragment gets a non-empty list. hideFragment checks for null
     * before detaching it.
     */
    private MailRoundHeadFragment mRoundHeadFragment;
    
	@Override
    protected void addReceiverFragment(FragmentTransaction ft,List<MailReceiverInfo> list){
    	// The plain receiver layout is always hidden. If the list is empty, both areas end up gone
    	// and this transaction is not committed here.
    	mReceiverLayout.setVisibility(View.GONE);
    	if (ListUtils.getSize(list)> 0) {
    		mRoundHeadLayout.setVisibility(View.VISIBLE);
    		// Participant clicks from the round-head fragment are routed back into
    		// popOnClickReceiver, so the dialog logic stays in this class.
    		mRoundHeadFragment = MailRoundHeadFragment.newInstance(mContext, list, mailId, verifyType, mailType);
    		mRoundHeadFragment.setOnClickReceiverListener(new MailRoundHeadFragment.OnClickReceiverListener() {
				
				@Override
				public void onClickReceiver(int position) {
					popOnClickReceiver(position);
				}
			});
			ft.add(R.id.fragment_round_head, mRoundHeadFragment).commit();
    	} else{
    		mRoundHeadLayout.setVisibility(View.GONE);
    	}
    }
    
    @Override
    protected void hideFragment(FragmentTransaction ft) {
		// Hides and removes the round-head fragment in the same transaction, before the parent
		// class handles its own fragments.
		if(mRoundHeadFragment != null){
			ft.hide(mRoundHeadFragment);
			ft.remove(mRoundHeadFragment);
		}
		super.hideFragment(ft);
	}
    
    @Override
    protected void popOnClickReceiver(final int position){
    	PopStyleDialog repDialog = new PopStyleDialog(mContext);
		// The position indexes mMailReceiverList, so it must line up with the list the round-head
		// fragment was built from.
		repDialog.setTipTitle(mMailReceiverList.get(position).trueName);
		repDialog.addItemView("进入空间", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToZone(position);
			}
		});
		if (isCanDelete(position)) {
			repDialog.addHighlightItemView("移除会议", new OnClickReceiverDel(position));
		}
		repDialog.show();
    }
    
    /**
     * Returns true only when the current user's uid matches the meeting creator's id. The position
     * does not change the result.
     */
    private boolean isCanDelete(int position) {
    	if(FuncUtil.isMySelfByUid(mMailDetailModel.mailContentModel.creatorId)) // 主持人自己
    		return true;
		return false;
	}
	
	@Override
	protected void onClickModify() {
		MailPostModel postData = getMailPostModel(mMailDetailModel);
		postData.itemId = mMailDetailModel.mailContentModel.id;
		Intent intent = new Intent(mContext,MeetingWriteActivity.class);
		intent.putExtra("MailPostModel", postData);
		intent.putExtra("IsEdit", true);
		// Builds one single-quoted object string by concatenation from the current member's mid
		// and tid and the login username and password.
		intent.putExtra("parm","{goActivity:'',category:'1',mid:'"+UIHelper.getUsersInfoUtil().getMember().mid+"',tid:'"+UIHelper.getUsersInfoUtil().getMember().tid+"',username:'"+UIHelper.getUsersInfoUtil().getUserInfo().username+"',password:'"+UIHelper.getUsersInfoUtil().getUserInfo().password+"'}");
		// Request code 2. Because the call is made on the fragment, the result comes back to this
		// fragment rather than to the activity.
		this.startActivityForResult(intent, 2);
	}
}
