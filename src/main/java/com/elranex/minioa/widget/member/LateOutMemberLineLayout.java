/*
 * Shows members who left in the last year as a grouped list, filtered by a status the user picks.
 * LateOutMemberModel supplies the current status, the total count and, for each group, an out-rate
 * text, colour and visibility. Tapping the status label opens ChooseMemberStatusActivity for a
 * result, and onActivityResult shows the chosen status and searches again with it. Each group row
 * gets an extra right-hand rate label, which iniGroupView builds once per view and bindGroupData
 * fills. After each load, the title sent to the listener carries a company prefix, the status and
 * the count.
 */
package com.elranex.minioa.widget.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.mvc.model.DepMemberModel;
import com.elranex.minioa.mvc.model.LateOutMemberModel;
import com.elranex.minioa.ui.ChooseMemberStatusActivity;
import com.elranex.minioa.util.DensityUtil;

/**
 * 最近一年离职成员
 */
public class LateOutMemberLineLayout extends DepMemberLinelayout {

	/**
	 * Total taken from the model in setTitle and used in the title text.
	 */
	private int mAllInCount=0;

	/**
	 * Both constructors clear the same two display flags after the superclass constructor has run.
	 */
	public LateOutMemberLineLayout(Context ctx) {
		super(ctx);
		isLogoViewInVisible=false;
		isShowPhone=false;
	}
	
	public LateOutMemberLineLayout(Context ctx,String type){
		super(ctx,type);
		isLogoViewInVisible=false;
		isShowPhone=false;
	}

	@Override
	protected void iniModel() {
		mModel=new LateOutMemberModel(mCtx);
	}
	
	/**
	 * obj must be a String, because of the cast; it seeds the model's starting status before any
	 * load.
	 */
	protected void iniModel(Object obj){
		mModel=new LateOutMemberModel(mCtx);
		((LateOutMemberModel)mModel).setIniStatus((String)obj);
	}
	
	/**
	 * Shows the status label and the date chooser and gives each 5dp of right padding; the search
	 * box follows the model's flag.
	 */
	protected void thisIniView(){
		mSearchView.setVisibility(mModel.getSearchViewVisible()?View.VISIBLE:View.INVISIBLE);
		mStatusLayout.setVisibility(View.VISIBLE);
		mCurrentStatusTv.setText(((LateOutMemberModel)mModel).getCurrentStatus());
		mCurrentStatusTv.setOnClickListener(new OnStatusClickListener());

		mStatusLayout.setPadding(0, 0, DensityUtil.dip2px(mCtx, 5), 0);

		mChooseDateLayout.setVisibility(View.VISIBLE);
		mChooseDateLayout.setPadding(0, 0, DensityUtil.dip2px(mCtx, 5), 0);
	}
	
	@Override
	protected void setTitle() {
		// Nothing is built when no listener is set. For example, a sub equal to SUB_ZGS, status S
		// and 12 members give "总公司-S(12人）", while an unknown sub gives no prefix.
		if (mOnLoadMemberCompleteListener!=null) {
			
			int sub=((DepMemberModel) mModel).getSubsidiary();
			String start=sub==DepMemberModel.SUB_ZGS?"总公司-":sub==DepMemberModel.SUB_CGS?
					"子公司-":sub==DepMemberModel.SUB_JT?"集团-":"";
			
			mAllInCount=mModel.getAllCount();
			String str = start+((LateOutMemberModel)mModel).getCurrentStatus()+"(" + mAllInCount + "人）";
			mOnLoadMemberCompleteListener.OnComplete(str);
		}
		
	}
	
	protected void onLoadDataFinish(){
		setTitle();
		// The count is added to the label only when it is nonzero: status S with 5 members shows
		// "S(5)", and with 0 members it shows just "S".
		mCurrentStatusTv.setText(((LateOutMemberModel)mModel).getCurrentStatus()+((mModel.getAllCount()==0)?"":"("+mModel.getAllCount()+")"));
	}
	
	@Override
	protected void iniChildHolder(HolderChild holder, LinearLayout layout) {
		super.iniChildHolder(holder, layout);
		// Gives the date text its content width and the full row height.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
		holder.dateTV.setLayoutParams(params);
	}

	/**
	 * Group holder that also keeps the rate label added in iniGroupView.
	 */
	protected class LateOutMemberHolderGroup extends HolderGroup {
		TextView outrate;
	}
	
	
	/**
	 * The result code is not checked here; a null data intent, as when the chooser is left without
	 * a pick, is ignored. The new status is shown at once, then members are searched by it and groups
	 * expanded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==Constants.REQUESTCODE_FOR_CHOOSEMEMBERSTATUS){
			if(data==null)
				return;
			String str=data.getStringExtra("value");
			mCurrentStatusTv.setText(str);
			
			searchMember(str, "", false);
			expandGroup(getIsIniExpand());
			
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected HolderGroup getGroupHolder(int groupPosition, View convertView) {
		// A recycled view's tag must be a LateOutMemberHolderGroup, which is what iniGroupView
		// stores; a fresh view gets a new holder.
		return convertView==null?new LateOutMemberHolderGroup():(LateOutMemberHolderGroup)convertView.getTag();
	}
	
	@Override
	protected View iniGroupView(HolderGroup holdergoup, View convertView) {
		// A recycled view already has its rate label, so it is returned as it is and not built
		// twice.
		if(convertView!=null)
			return convertView;
		convertView = super.iniGroupView(holdergoup, convertView);
		// Reads the holder from the tag of the view that super just built, so the label can be
		// attached to it.
		LateOutMemberHolderGroup holder=(LateOutMemberHolderGroup)convertView.getTag();
		
		TextView rate=new TextView(mCtx);
		rate.setPadding(0, 0, DensityUtil.dip2px(mCtx, 10), 0);
		rate.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The label is 40dp wide and sits at the right edge, vertically centred, inside the
		// holder's right layout.
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(DensityUtil.dip2px(mCtx, 40), RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		holder.rightlayout.addView(rate,params);
		holder.outrate=rate;
		convertView.setTag(holder);
		return convertView;
	}
	
	@Override
	protected void bindGroupData(HolderGroup holder, int groupPosition,
			boolean isExpanded) {
		super.bindGroupData(holder, groupPosition, isExpanded);
		// Only holders of this subclass have a rate label, so the other holders are left as super
		// bound them.
		if(holder instanceof LateOutMemberHolderGroup){
			LateOutMemberHolderGroup holder1=(LateOutMemberHolderGroup) holder;
			String outrate=((LateOutMemberModel)mModel).getOutRateStr(groupPosition);
			boolean visibile=((LateOutMemberModel)mModel).getOutRateVisible(groupPosition);
			int color=((LateOutMemberModel)mModel).getOutRateColor(groupPosition);
			
			holder1.outrate.setText(outrate);
			holder1.outrate.setVisibility(visibile?View.VISIBLE:View.GONE);
			holder1.outrate.setTextColor(color);
		}
		
	}

	/**
	 * Opens the status chooser with the current status, a fixed type and the subsidiary. mCtx must
	 * be an Activity, and the result comes back under REQUESTCODE_FOR_CHOOSEMEMBERSTATUS.
	 */
	private class OnStatusClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			
			Intent intent=new Intent(mCtx,ChooseMemberStatusActivity.class);
			LateOutMemberModel model=((LateOutMemberModel)mModel);
			intent.putExtra("value", model.getCurrentStatus());
			intent.putExtra("type", "最近一年离职");
			intent.putExtra("sub",model.getSubsidiary());
			((Activity)mCtx).startActivityForResult(intent, Constants.REQUESTCODE_FOR_CHOOSEMEMBERSTATUS);
			
		}
		
	}
}
