/*
 * Shows a three-level member tree on top of DepMemberLinelayout: groups form the top level, and
 * each group's children are either second-level directory rows or third-level member rows, as
 * TreeMemberModel.getChildType decides. Both iniModel overrides assign a TreeMemberModel, and
 * getModel casts mModel back to it, so every model call here depends on those overrides having
 * run. ArrorOnClickListener either collapses or expands a group in mListView, or flips a
 * third-level expand flag in the model and refreshes mAdapter. The next bind then reads the flags
 * back to pick arrow icons and row visibility.
 */
package com.elranex.minioa.widget.member;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.mvc.model.DepMemberModel;
import com.elranex.minioa.mvc.model.TreeMemberModel;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;

public class TreeMemberLinelayout extends DepMemberLinelayout{
	
	

	public TreeMemberLinelayout(Context context) {
		super(context);
	}
	
	public TreeMemberLinelayout(Context context, String iniStatus) {
		super(context,iniStatus);
	}
	
	@Override
	protected void iniModel() {
		mModel = new TreeMemberModel(mCtx);
	}
	
	@Override
	protected void iniModel(Object iniStatus) {
		mModel = new TreeMemberModel(mCtx);
		((TreeMemberModel)mModel).setIniStatus((String)iniStatus);
	}
	
	@Override
	protected ExpMemberBaseLinelayout.ListAdapter getAdapter() {
		return new TreeAdapter();
	}
	
	
	class TreeAdapter extends ListAdapter{

		@Override
		public int getChildType(int groupPosition, int childPosition) {
			return getModel().getChildType(groupPosition, childPosition);
		}

		/**
		 * Recycled views are pooled by type, so the model's child types must stay in the range
		 * 0..1 to match this count.
		 */
		@Override
		public int getChildTypeCount() {
			// 两种类型，一种是第二层目录样式，一种是第三层特殊样式
			return 2;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			int type = getChildType(groupPosition, childPosition);
			// Any type other than TYPE_SECOND_LEAVEL is drawn as a third-level member row.
			if(type==getModel().TYPE_SECOND_LEAVEL)
				return bindSecondView(groupPosition, childPosition, isLastChild, convertView, parent);
			else
				return bindThirdView(groupPosition, childPosition, isLastChild, convertView, parent);

		}
		
		private View bindSecondView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent){
			SecondHolderGroup holder;
			// The holder is kept in the view tag, so recycled rows skip the view lookups.
			if(convertView==null){
				convertView = LayoutInflater.from(mCtx).inflate(R.layout.item_treelistview_child,null);
				holder = new SecondHolderGroup(convertView);
				convertView.setTag(holder);
			}else{
				holder = (SecondHolderGroup)convertView.getTag();
			}
			boolean isShowRatio = mModel.getRatioVisible();
			
			String name = getModel().getThirdName(groupPosition, childPosition);
			holder.dep.setText(name);
			int count = getModel().getThirdCount(groupPosition, childPosition);
			// The count is hidden when it is zero or ratios are off; for example, count 0 stays
			// GONE even with ratios shown, though its text is still set.
			holder.count.setVisibility(count>0&&isShowRatio?View.VISIBLE:View.GONE);
			holder.count.setText(String.valueOf(count));
			holder.count.setTextColor(Color.parseColor("#AAAAAA"));
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.ratio.getLayoutParams();
			// The width is zeroed when ratios are off, so a recycled row does not keep the
			// previous row's bar width.
			if(isShowRatio)
				lp.width = getModel().getThirdCountRatioWidth(groupPosition, childPosition);
			else
				lp.width = 0;
			holder.ratio.setLayoutParams(lp);
			holder.ratio.setVisibility(isShowRatio?View.VISIBLE:View.GONE);
			
			boolean bGroupExpanded = getModel().getThirdExpand(groupPosition, childPosition);
			holder.arrow.setImageResource(bGroupExpanded?R.drawable.hmq1_1:R.drawable.hmq1);
			// A new listener is made on each bind with both positions, so a click toggles this
			// row's third-level expand flag.
			holder.clickLayout.setOnClickListener(new ArrorOnClickListener(groupPosition, childPosition));
			
			boolean vi = getModel().getSecondVisible(groupPosition, childPosition);
			// Only the clickable content is hidden; the row itself is still returned and keeps its
			// place in the list.
			holder.clickLayout.setVisibility(vi?View.VISIBLE:View.GONE);
			return convertView;
		}
		
		private View bindThirdView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent){
			HolderChild holder;
			if(convertView==null){
				holder = new HolderChild();
			}else{
				holder = (HolderChild)convertView.getTag();
			}
			// iniChildView gets the holder and the possibly null view, and its result replaces
			// convertView, so the view returned is the one it yields.
			convertView = iniChildView(holder, convertView);
			Member mb = getModel().getThirdData(groupPosition, childPosition);
			bindChildData(holder, mb, groupPosition, childPosition);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Positions below this count are the childPosition values passed to getChildType and
			// the getThird lookups.
			return getModel().getSecondCount(groupPosition);
		}
		
	}
	
	/**
	 * pos is the group position; childPos stays -1 for group-level clicks and holds the row
	 * position for third-level clicks.
	 */
	protected class ArrorOnClickListener extends ExpMemberBaseLinelayout.ArrorOnClickListener{
		int pos = 0;
		int childPos = -1;	//三层节点位置
		public ArrorOnClickListener(int pos){
			this.pos = pos;
		}
		public ArrorOnClickListener(int pos,int childPos){
			this.pos = pos;
			this.childPos = childPos;
		}
		
		@Override
		public void onClick(View arg0) {
			if(childPos==-1){	//第二层节点
				// Collapsing leaves the model flags untouched. Expanding sets the second-level
				// flag and notifies first, so the children are bound with the flag already set.
				if(mListView.isGroupExpanded(pos)){
					mListView.collapseGroup(pos);
				}else{
					getModel().setSecondExpand(pos, true);
					mAdapter.notifyDataSetChanged();
					mListView.expandGroup(pos,true);
				}
	
			}else{	//第三层节点
				// The flag is toggled, for example false becomes true, and the refresh rebinds
				// rows so that getThirdExpand and getSecondVisible are read again.
				boolean exp = getModel().getThirdExpand(pos, childPos);
				getModel().setThirdExpand(pos, childPos, !exp);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private class SecondHolderGroup extends HolderGroup{

		public SecondHolderGroup(View convertView) {
			// The 25dp left padding indents second-level rows under their group.
			convertView.setPadding(DensityUtil.dip2px(mCtx,25),0,0,0);
			clickLayout = (LinearLayout)FuncUtil.findView(convertView, R.id.clickview);
			dep = (TextView)convertView.findViewById(R.id.name);
			arrow = (ImageButton)convertView.findViewById(R.id.icon);
			rightlayout = (RelativeLayout)FuncUtil.findView(convertView, R.id.rightlayout);
			ratio = (TextView)FuncUtil.findView(convertView, R.id.ratio);
			count = (TextView)convertView.findViewById(R.id.count);
			logo = (ImageView)FuncUtil.findView(convertView, R.id.logo);
		}
		
	}
	
	public TreeMemberModel getModel(){
		return (TreeMemberModel)mModel;
	}
	
	@Override
	protected void bindGroupData(HolderGroup holder, final int groupPosition,
			boolean isExpanded) {
		super.bindGroupData(holder, groupPosition, isExpanded);
		// These are set after super.bindGroupData, so these group-level listeners, with childPos
		// -1, are the ones in effect.
		holder.arrow.setOnClickListener(new TreeMemberLinelayout.ArrorOnClickListener(groupPosition));
		holder.clickLayout.setOnClickListener(new TreeMemberLinelayout.ArrorOnClickListener(groupPosition));
	}

	@Override
	protected int getChildMemberCount(int groupPosition) {
		return getModel().getSecondMemberCount(groupPosition);
	}
	
	@Override
	protected void expandGroup(boolean bExpanded) {
		// Expanding all first resets the model's expand flags to true and refreshes before super
		// expands the groups; collapsing leaves the flags as they were.
		if(bExpanded){
			getModel().resetDataExpand(true);
			mAdapter.notifyDataSetChanged();
		}
		super.expandGroup(bExpanded);
	}
	
	@Override
	protected void setTitle(){
		// The title is built only when someone listens for it.
		if(mOnLoadMemberCompleteListener!=null){

			int sub =  ((DepMemberModel)mModel).getSubsidiary();
			String subStr = "";
			if(sub==DepMemberModel.SUB_ZGS)
				subStr = "总公司-";
			else if(sub==DepMemberModel.SUB_CGS)
				subStr = "子公司-";
			else if(sub== DepMemberModel.SUB_JT)
				subStr = "集团-";
			else
				subStr = "部门统计-";
			// For example, with SUB_ZGS, status S and 12 people, the title is "总公司-S(12人）".
			String title = subStr+((DepMemberModel)mModel).getCurrentStatus()+"("+mModel.getAllCount()+"人）";
			mOnLoadMemberCompleteListener.OnComplete(title);
		}
	}
	
	@Override
	protected void bindChildData(HolderChild holder, Member mb,
			final int groupPosition, final int childPosition) {
		super.bindChildData(holder, mb, groupPosition, childPosition);
		// Tapping the head image opens the pop menu for this row's group and child positions.
		holder.memberHeadImg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				showPopMenu(groupPosition, childPosition);
			}
		});
	}
}
