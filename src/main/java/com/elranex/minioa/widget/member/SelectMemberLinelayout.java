/*
 * Member picker that mirrors the picked members as a horizontal row of avatar chips above the
 * list. addCheckMember turns the result of addMember into adding or removing a chip, and tapping a
 * chip deselects that member. The row slides in or out whenever atMemberList moves between empty
 * and non-empty. Recently used members are read from a stored comma-separated uid list.
 */
package com.elranex.minioa.widget.member;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;

import java.util.ArrayList;

public class SelectMemberLinelayout extends AddMemberLinelayout {
	/**
	 * Holds the chips; each chip's tag is the member's mid as an Integer.
	 */
	private LinearLayout hscrolllayout;
	private HorizontalScrollView hscrollview;
	/**
	 * Outer container whose visibility and slide animation follow the selection.
	 */
	private LinearLayout hscrollviewlayout;
	public SelectMemberLinelayout(Context context,String txt) {
		super(context,txt);
		// mGetcommo and isForceShowUsed are set after the superclass constructor has run.
		mGetcommo=1;
		isForceShowUsed=true;
	}
	@Override
	protected int getLayoutId() {
		return R.layout.select_member_layout;
	}
	
	@Override
	protected void initView() {
		super.initView();
		hscrolllayout=(LinearLayout)linearLayout.findViewById(R.id.hscrolllayout);
		hscrollview=(HorizontalScrollView)linearLayout.findViewById(R.id.hscrolview);	
		// This container is found on the widget itself, while the other two are found inside
		// linearLayout.
		hscrollviewlayout=(LinearLayout)this.findViewById(R.id.hscrollviewlayout);	

	}
	
	private void addItem(int position){
		Member model=membersShow.get(position);
		int mid=model.mid;
		String image=model.avatar;
		String name=model.truename;
		// The chip's tag is the member's mid, which removeItem and the chip click listener use to
		// find it.
		LinearLayout layout=(LinearLayout) View.inflate(context, R.layout.item_hscrollview_team, null);
		layout.setTag(mid);
		layout.setOnClickListener(myOnTeamClickListener);
		CircleImageView circleImageView=(CircleImageView)layout.findViewById(R.id.logo);
		imageLoader.displayImage(image, circleImageView,optionsAvastar);
		TextView tv_name=(TextView)layout.findViewById(R.id.name);
		tv_name.setText(name);
		hscrolllayout.addView(layout);
		setHscrollViewVisible();
		// The 200ms delay gives the new chip time to be laid out before its on-screen position is
		// read and the row scrolls to it.
		hscrolllayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				 View lastChip=hscrolllayout.getChildAt(hscrolllayout.getChildCount()-1);
	 	 		 int[] location=new int[2];
	 	 		 lastChip.getLocationOnScreen(location);
	 	 		 
	 	 		 int locationX=location[0];
	 	 		 int locationY=location[1];
	 	 		 hscrollview.smoothScrollTo(locationX,locationY );
			}
		},200);
	}
	/**
	 * Removes only the first chip whose tag matches mid.
	 */
	private void removeItem(int mid){
		for (int i = 0; i < hscrolllayout.getChildCount(); i++) {
			 LinearLayout layout=(LinearLayout) hscrolllayout.getChildAt(i);
			 int chipMid=(Integer) layout.getTag();
			 if (mid==chipMid) {
				hscrolllayout.removeViewAt(i);
				break;
			}
		}
		setHscrollViewVisible();
	}

	@Override
	protected void addCheckMember(int position) {
			
			// Head members are never toggled here.
			boolean myuserishead=membersShow.get(position).ishead;
			if(myuserishead){
				return;
			}
			int mid=membersShow.get(position).mid;
			// addMember returns 0 for a deselection and 1 for an addition; any other value changes
			// no chip.
			int type=addMember(position);
			if (type==0) {//取消
				removeItem(mid);
			}else if (type==1) {//可以添加
				addItem(position);
			}
		
		
	}
	
	private void setHscrollViewVisible(){
		// The row is hidden when atMemberList is empty; the early return means the animation runs
		// only when visibility actually changes.
		int visible=atMemberList.size()==0?View.GONE:View.VISIBLE;
		if(visible==hscrollviewlayout.getVisibility()){			
			return;
		}
		Animation animation=null;
		if (visible==View.VISIBLE) {
			// Appearing slides up from one own height below; hiding slides down by one own height.
			animation=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f,
	    			Animation.RELATIVE_TO_SELF,1f,Animation.RELATIVE_TO_SELF,0f);
		}else {			
			animation=new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,0f,
	    			Animation.RELATIVE_TO_SELF,0f,Animation.RELATIVE_TO_SELF,1f);
		}
		
		animation.setDuration(300);
		hscrollviewlayout.startAnimation(animation);
		hscrollviewlayout.setVisibility(visible);
	}
	
	private android.view.View.OnClickListener myOnTeamClickListener=new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Finds the first selected member with the chip's mid and hands it to addMember, then
			// drops the chip and updates the row's visibility.
			int mid=(Integer) v.getTag();
			int removeIndex=-1;
			for (int i = 0; i < atMemberList.size(); i++) {
				if (mid==atMemberList.get(i).mid) {
					removeIndex=i;
					break;
				}
			}
			Member model=atMemberList.get(removeIndex);			
			addMember(model);
			hscrolllayout.removeView(v);
			setHscrollViewVisible();
			
		}
	};
	
	@Override
	protected void getUsedMember() {
		// The key is per current mid, for example "atmember_7", and its stored value is a
		// comma-separated uid list.
		String key="atmember_"+getMid();
		String AtMember=DbHelper.getValue((Activity)context,key,"");
		String[] uid=AtMember.split(",");
		
		ArrayList<Member> usedMembers=new ArrayList<Member>();
		for (int j = 0; j < uid.length; j++) {
			// When nothing is stored the default is empty, so every entry is skipped and no
			// parsing runs.
			if(StringUtils.IsNullOrEmpty(AtMember)){
				continue;
			}
			int tempuid=Integer.valueOf(uid[j]);
			// Each stored uid maps to the first member with that uid; uids with no match are
			// skipped and the stored order is kept.
			for (int i = 0; i < members.size(); i++) {
				if (members.get(i).uid==tempuid) {
					usedMembers.add(members.get(i));
					break;
				}
			}
		}	
		iniUsedMember(usedMembers);
	}
	
	
	
}
