/*
 * A member picker built on the expandable member list. Tapping a child row toggles that member in
 * the model's "at" selection, and the selection is shown two ways: a green border on the row's
 * avatar, and a chip in a horizontal strip above the list. Tapping a chip deselects that member
 * again. A side letter bar and a centered overlay letter move the list to a group when touched,
 * and they follow the group at the top while the list scrolls. The public setters pass their
 * configuration straight to FilterMemberModel. getModel casts mModel to that type, so the model
 * that iniModel creates must be a FilterMemberModel.
 */
package com.elranex.minioa.widget.member;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Litter;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.mvc.model.FilterMemberModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.SortListView.SideBar;

import java.util.List;

public class FilterMemberLineLayout extends ExpMemberBaseLinelayout {
	
	public void setOnAtMemberChangeListener(
			OnAtMemberChangeListener onAtMemberChangeListener) {
		this.mOnAtMemberChangeListener = onAtMemberChangeListener;
	}

	private OnAtMemberChangeListener mOnAtMemberChangeListener;
	
	public interface OnAtMemberChangeListener{
		void OnChange(List<Member> atMember);
	}
	
	public void setIsGetLastAtMember(boolean isGetLastAtMember) {
		getModel().setIsGetLastAtMember(isGetLastAtMember);
	}

	private LinearLayout hscrolllayout;
	private HorizontalScrollView hscrollview;
	private LinearLayout hscrollviewlayout;
	private TextView litterText;
	private SideBar mSideBar;
	
	/**
	 * Handles a tap on a chip. The chip's tag holds the member id set in addItem. A probe Member
	 * that carries only that id is used to find the stored selection entry. That entry goes
	 * through addMember, which removes it because it already exists. Then the chip is removed and
	 * the strip's visibility is checked again.
	 */
	private View.OnClickListener myOnTeamClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int mid = (Integer)v.getTag();
			Member m = new Member();
			m.mid = mid;
			int index = getModel().indexAtMember(m);
			addMember(getModel().getAtMember(index));
			hscrolllayout.removeView(v);
			setHscrollViewVisible();
		}
	};
	
	public FilterMemberLineLayout(Context ctx) {
		super(ctx);
	}	
	public FilterMemberLineLayout(Context ctx,Object obj) {
		super(ctx,obj);
	}
	
	@Override
	protected void iniModel() {
		mModel = new FilterMemberModel(mCtx);
	}	
	@Override
	protected void iniModel(Object obj) {
		super.iniModel(obj);
	}
	
	@Override
	protected void iniView() {
		super.iniView();
		mHeaderView.setBackgroundColor(Color.parseColor("#ffffff"));
		// The chip strip is inflated on its own and hidden at first. setHscrollViewVisible shows
		// it once something is selected.
		hscrollviewlayout = (LinearLayout) View.inflate(mCtx, R.layout.view_filtermember_chooseed, null);
		hscrolllayout = (LinearLayout) hscrollviewlayout.findViewById(R.id.hscrolllayout);
		hscrollview = (HorizontalScrollView) hscrollviewlayout.findViewById(R.id.hscrolview);
		
		hscrollviewlayout.setVisibility(View.GONE);
		LinearLayout membercontainerlayout = (LinearLayout) this.findViewById(R.id.membercontainer);
		FrameLayout membercontair = (FrameLayout) findViewById(R.id.memberlistcontainer);
		membercontainerlayout.addView(hscrollviewlayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// A large overlay letter, 60dp wide and centered over the list container. It stays hidden
		// until the side bar, which is given it through setTextView, makes it visible.
		litterText = new TextView(mCtx);
		litterText.setTextColor(Color.parseColor("#FFFFFF"));
		litterText.setGravity(Gravity.CENTER);
		litterText.setBackgroundColor(Color.parseColor("#44000000"));
		litterText.setTextSize(50);
		litterText.setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DensityUtil.dip2px(mCtx, 60), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		membercontair.addView(litterText, params);
		
		mSideBar = new SideBar(mCtx);
		mSideBar.setTextView(litterText);
		// The outer listener's only job, on its first call, is to install the inner listener. The
		// inner listener maps a letter to a group position and selects that group. It does nothing
		// when the adapter is null, when the letter is empty, or when the model returns -1.
		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					
					@Override
					public void onTouchingLetterChanged(String s) {
						if (mAdapter == null)
					    {
					      return ;
					    }
					    
					    if(StringUtils.isEmpty(s))
					    {
					    	return ;	
					    }
					    
					    int pos = mModel.getGroupPosByKey(s);
					    if(pos != -1){
					    	mListView.setSelectedGroup(pos);
					    }
					}
				});
			}
		});
		// The side bar is 30dp wide, full height, and pinned to the right edge of the list
		// container.
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(DensityUtil.dip2px(mCtx, 30), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		membercontair.addView(mSideBar, params1);
	}
	
	/**
	 * Builds a chip for the child at (gPos, cPos). The chip is tagged with the member id, which
	 * removeItem and the chip click handler read back. After 200ms, once the new chip has had time
	 * to be laid out, the strip scrolls to the screen x of its last child.
	 */
	private void addItem(int gPos,int cPos){
		Member member = mModel.getChildData(gPos, cPos);
		final int mid = member.mid;
		String avastar = member.avatar;
		String truename = member.truename;
		
		LinearLayout hscrollitemlayout = (LinearLayout) View.inflate(mCtx, R.layout.item_hscrollview_team, null);
		hscrollitemlayout.setTag(mid);
		hscrollitemlayout.setOnClickListener(myOnTeamClickListener);
		final CircleImageView logo = (CircleImageView) hscrollitemlayout.findViewById(R.id.logo);
		imageLoader.displayImage(avastar,logo,getAvastarOptions(member));
		final TextView name = (TextView) hscrollitemlayout.findViewById(R.id.name);
		name.setText(truename);
		hscrolllayout.addView(hscrollitemlayout);
		setHscrollViewVisible();
		hscrolllayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				int count = hscrolllayout.getChildCount();
				View aatachView = hscrolllayout.getChildAt(count-1);
				if (aatachView == null) return;
				int[] location = new int[2];
				aatachView.getLocationOnScreen(location);
				int x = location[0];
				int y =location[1];
				hscrollview.smoothScrollTo(x, y);
			}
		},200);
	}
	
	/**
	 * Removes only the first chip whose tag matches mid. If no chip matches, the layout is left
	 * unchanged, but the strip's visibility is still rechecked.
	 */
	private void removeItem(int mid){
		for(int i=0;i<hscrolllayout.getChildCount();i++){
			int mmid =(Integer) hscrolllayout.getChildAt(i).getTag();
			if(mid == mmid){
				hscrolllayout.removeViewAt(i);
				break;
			}
		}
		setHscrollViewVisible();
	}
	
	public FilterMemberModel getModel() {
		return (FilterMemberModel)mModel;
	}

	/**
	 * @function 添加@对象到Model里
	 * @param member
	 * @return -1：最大个数异常   0:删除@对象  1：添加@对象
	 */
	protected int addMember(Member member) {
		// Membership is decided by indexAtMember. An existing entry is removed. A new entry is
		// added only while canAddAtMember allows it. On the -1 path the listener is not notified
		// and the adapter is not refreshed.
		boolean isExist = getModel().indexAtMember(member) >= 0;
		int rstatus = -1;
		if(isExist){
			this.getModel().removeAtMember(member);
			rstatus = 0;
		}else{
			if(getModel().canAddAtMember()){
				this.getModel().addAtMember(member);
			}else{
				int maxAtCount = getModel().getMaxAtMemberCount();
				ToastUtils.showMessage(mCtx, "最多只能添加" + maxAtCount + "个人");
				return -1;
			}
			rstatus = 1;
		}
		
		// The listener receives the whole current selection after every successful toggle.
		if(mOnAtMemberChangeListener != null){
			mOnAtMemberChangeListener.OnChange(getModel().getAtMember());
		}
		// Refreshing the adapter re-runs bindChildData, which redraws the selection borders.
		mAdapter.notifyDataSetChanged();
		return rstatus;
	}
	
	protected void addCheckMember(int groupPosition, int childPosition) {
		//删除@时，使用
		final int mid = mModel.getChildData(groupPosition, childPosition).mid;
		
		int rstatus = addMember(mModel.getChildData(groupPosition, childPosition));
		if(rstatus == 0){
			removeItem(mid);
		}else if(rstatus == 1){
			addItem(groupPosition, childPosition);
		}
	}
	
	private void setHscrollViewVisible() {
		// The strip is shown only while at least one member is selected. The early return below
		// keeps the animation from replaying when the visibility is unchanged. For example,
		// selecting the first member moves the count from 0 to 1, so the strip changes from GONE
		// to VISIBLE and slides up from one strip height below.
		int visible = getModel().getAtMemberCount() == 0 ? View.GONE:View.VISIBLE;
		if(visible == hscrollviewlayout.getVisibility()){
			return;
		}
		
		TranslateAnimation anim;
		if(visible == View.VISIBLE){
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
	        		0f, Animation.RELATIVE_TO_SELF, 0f,
	        		Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		}else{
			// The hide animation slides the strip down by its own height over 300ms.
			anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 
	        		0f, Animation.RELATIVE_TO_SELF, 0f,
	        		Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		}
		anim.setDuration(300);
		hscrollviewlayout.startAnimation(anim);
		hscrollviewlayout.setVisibility(visible);
	}
	
	@Override
	protected void bindChildData(HolderChild holderChild, Member member,
			int groupPosition, int childPosition) {
		super.bindChildData(holderChild, member, groupPosition, childPosition);
		String memberName = mModel.getMemberName(member);
		holderChild.memberName.setText(memberName);

		// Selected members get a 2dp green border. All others get a zero-width border.
		boolean isAdded = getModel().getAtChecked(member);
		if (!isAdded) {
			holderChild.memberHeadImg.setBorderWidth(DensityUtil.dip2px(mCtx, 0));
			holderChild.memberHeadImg.setBorderColor(
					Color.parseColor("#dbdbdb"));
		} else {
			holderChild.memberHeadImg.setBorderWidth(DensityUtil.dip2px(mCtx, 2));
			holderChild.memberHeadImg.setBorderColor(
					Color.parseColor("#30ba14"));
		}
	}
	
	@Override
	protected void showPopMenu(int groupPosition, int childPosition) {
		// A tap on a child row toggles that member's selection.
		addCheckMember(groupPosition, childPosition);
	}
	
	@Override
	protected void iniChilObjGroupView(HolderGroup holderGroup, View v) {
		v.setBackgroundColor(Color.parseColor("#EEEEEE"));
		holderGroup.clickLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
		holderGroup.arrow.setVisibility(View.INVISIBLE);
	}

	public void setAtType(int type) {
		getModel().setType(type);
		// Only the mail type swaps in a different set of side bar keys. Other types keep the keys
		// the side bar already has.
		if(type == FilterMemberModel.TYPE_MAILT){
			mSideBar.setSortKeys(Litter.LITTERS_MAIL);
		}
	}

	@Override
	protected void myOnScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Finds the item under the top-left pixel of the list. If that pixel is on no item (-1) or
		// not within a group, the method stops. Otherwise it highlights the key of that group on
		// the side bar.
		int pos = view.pointToPosition(0, 0);
		if(pos == -1){
			return;
		}
		ExpandableListView epview = (ExpandableListView) view;
		long pack = epview.getExpandableListPosition(pos);
		int childPosition = ExpandableListView.getPackedPositionChild(pack);
		int groupPosition = ExpandableListView.getPackedPositionGroup(pack);
		
		if(groupPosition == -1){
			return;
		}
		updateSideBarPosition(mModel.getGroupKey(groupPosition));
	}

	/**
	 * Remembers the last key sent to the side bar, so the side bar is updated only when the key
	 * changes. Because it starts empty, the first non-empty key is always sent.
	 */
	private String mPreLetter = "";
	private void updateSideBarPosition(String key) {
		if(StringUtils.isEmpty(key)){
			return ;
		}
		if(!mPreLetter.equals(key)){
			mPreLetter = key;
			mSideBar.updateSideBarPosition(key);
		}
	}

	@Override
	protected boolean getIsIniExpand() {
		// Returns true, which tells the base class to treat groups as initially expanded.
		return true;
	}
	
	public void setMaxAtMemberCount(int max) {
		this.getModel().setMaxAtMemberCount(max);
	}
	
	public void setMid(int mid){
		getModel().setMid(mid);
	}
	
	public void setTid(int tid){
		getModel().setTid(tid);
	}
	
	public void setSelectedMembers(List<Member> members) {
		// A null list is ignored. Otherwise the model's selection is replaced and the listener is
		// notified.
		if (members != null) {
			this.getModel().setAtMember(members);
			if(mOnAtMemberChangeListener != null){
				mOnAtMemberChangeListener.OnChange(getModel().getAtMember());
			}
		}
	}

	public List<Member> getAtMember() {
		return getModel().getAtMember();
	}
	
	@Override
	protected void searchMember(String key) {
		// The progress bar is shown when the search starts and hidden on success. Success then
		// refreshes the rows and expands every group.
		mModel.search(key, new OnOAHttpTaskListener() {
			
			@Override
			public void OnStart() {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSuccess(OAHttpTaskParam param) {
				mProgressBar.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				expandGroup(true);
			}
		});
	}
	
	@Override
	protected int getChildLeftMargin() {
		return 0;
	}
	
	private DisplayImageOptions optionsMemberGroup = UIHelper.getMemberGroupLogoOption();
	@Override
	protected DisplayImageOptions getAvastarOptions(Member member) {
		// A negative id uses the group logo options. For example, mid -3 gets optionsMemberGroup,
		// while mid 7 gets optionsAvastar.
		if(member.mid < 0){
			return optionsMemberGroup;
		}
		return optionsAvastar;
	}

	public void setFilterDid(String fiterDid) {
		getModel().setFilterDid(fiterDid);
	}
	
}
