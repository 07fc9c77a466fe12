/*
 * Department statistics layout: an expandable list of departments and their members, backed by
 * DepMemberModel, which holds the current status, subsidiary and query. The status bar opens
 * ChooseMemberStatusActivity; its result comes back through onActivityResult, which runs a forced
 * search for the new status. Group headers show the department title and logo: tapping the logo
 * opens it full screen, and a long press opens the department editor. The add button sends
 * administrators to the department list editor and department managers to their own department.
 * Results from the editor screens trigger refresh only when they report a change.
 */
package com.elranex.minioa.widget.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;

import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.mvc.model.DepMemberModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.ChooseMemberStatusActivity;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.ui.bumen.CreateBuMenActivity;
import com.elranex.minioa.ui.bumen.EditBuMenActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

public class DepMemberLinelayout extends ExpMemberBaseLinelayout {
	
	/**
	 * Protected so subclasses can switch off the mobile number line in bindChildData.
	 */
	protected boolean isShowPhone = true;

	public DepMemberLinelayout(Context context, String intiValue) {
		super(context, intiValue);
		// With this flag set, bindGroupData makes a missing logo INVISIBLE rather than GONE, so it
		// keeps its space in the header.
		isLogoViewInVisible = true;
	}
	
	public DepMemberLinelayout(Context context, String intiValue , JSON json) {
		super(context, intiValue, json);
		isLogoViewInVisible = true;
	}

	public DepMemberLinelayout(Context context) {
		super(context);
		isLogoViewInVisible = true;
	}
	
	protected void iniModel(){
		mModel = new DepMemberModel(mCtx);
	}
	
	@Override
	protected void iniModel(Object intiValue){
		// iniModel() must run first, because the cast below needs mModel to exist; the JSON
		// overload chains through here.
		iniModel();
		((DepMemberModel)mModel).setIniStatus((String)intiValue);
	}
	
	@Override
	protected void iniModel(Object intiValue , JSON json){
		
		iniModel(intiValue);
		// Without "sub" this is -1, as in the birthday layout.
		int sub = json.getInt("sub", -1);
		mModel.setSubsidiary(sub);
	}
	
	@Override
	protected boolean getIsIniExpand(){
		return ((DepMemberModel)mModel).getIsIniExpand();
	}
	
	@Override
	protected  void iniView(){
		super.iniView();
		
		thisIniView();
	}
	
	protected void thisIniView(){
		boolean isSV = ((DepMemberModel)mModel).getStatusVisible();
		mStatusLayout.setVisibility(isSV? View.VISIBLE:View.GONE);
		
		mCurrentStatusTv.setText(((DepMemberModel)mModel).getCurrentStatus());
		
		mCurrentStatusTv.setOnClickListener(getOnStatusClickListener());
	}
	
	protected OnClickListener getOnStatusClickListener(){
		
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mCtx,ChooseMemberStatusActivity.class);
				// The chooser gets the current status, department level, subsidiary and a fixed
				// type label; its choice returns under REQUESTCODE_FOR_CHOOSEMEMBERSTATUS.
				intent.putExtra("value", ((DepMemberModel)mModel).getCurrentStatus());
				intent.putExtra("deplevel", ((DepMemberModel)mModel).getCurrentDepLevel());
				intent.putExtra("sub", ((DepMemberModel)mModel).getSubsidiary());
				intent.putExtra("type", "部门顺序");
				((Activity)mCtx).startActivityForResult(intent, Constants.REQUESTCODE_FOR_CHOOSEMEMBERSTATUS);
			}
		};
	}

	@Override
	protected void setTitle() {
		// The title is built only when a listener exists, e.g. status X with 25 members gives
		// "部门统计-X(25人）".
		if(mOnLoadMemberCompleteListener!=null){
			String title = "部门统计-"+((DepMemberModel)mModel).getCurrentStatus()+"("+mModel.getAllCount()+"人）";
			mOnLoadMemberCompleteListener.OnComplete(title);
		}
	}
	
	@Override
	protected void bindGroupData(HolderGroup holder, int groupPosition, boolean isExpand) {
		
		super.bindGroupData(holder, groupPosition, isExpand);
		
		Object dep = mAdapter.getGroup(groupPosition);
		// Only department groups get the model's styled title; other group types keep what the
		// superclass bound.
		if(dep instanceof BuMenInfoDbModel){
			BuMenInfoDbModel model = (BuMenInfoDbModel) dep;
			
			SpannableString title = ((DepMemberModel)mModel).getBumenTitle(model);
			holder.dep.setText(title);
			
		}
		
		String logoUrl = mModel.getGroupLogoUrl(groupPosition);
		boolean isVisible = mModel.getGroupLogoVisible(groupPosition);
		
		
		// The plain URL is kept in the tag so the shared logo listener can read it from the
		// clicked view.
		holder.logo.setTag(logoUrl);
		// An empty URL or a hidden flag also clears the click listener, so a recycled header
		// cannot open an old logo.
		if(StringUtils.IsNullOrEmpty(logoUrl) || !isVisible){
			holder.logo.setVisibility(isLogoViewInVisible ? View.INVISIBLE:View.GONE);
			holder.logo.setOnClickListener(null);
		}else {
			holder.logo.setVisibility(View.VISIBLE);
			// Only the thumbnail request adds "!140"; the tag, and so the image screen, gets the
			// unsuffixed URL.
			imageLoader.displayImage(logoUrl+"!140", holder.logo,optionsLogo);
			holder.logo.setOnClickListener(new OnBuMenLogoClickListener());
		}
		
		// A new listener on each bind captures this row's current group position.
		holder.clickLayout.setOnLongClickListener(new OnBuMenHeadLongClickListener(groupPosition));
	}
	
	
	private class OnBuMenHeadLongClickListener implements View.OnLongClickListener{
		int position;
		public OnBuMenHeadLongClickListener(int position){
			this.position = position;
		}
		@Override
		public boolean onLongClick(View v) {
			
			// Returning true consumes the long press; false lets it pass on.
			return DepMemberLinelayout.this.onGroupViewLongClick(position);
		}
		
	}
	
	private class OnBuMenLogoClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			Intent localIntent2 = new Intent(mCtx,
					ImageActivity.class);
			// The image screen gets index 0 and the URL read back from the view's tag.
			localIntent2.putExtra("select", 0);
			localIntent2.putExtra("pic",(String) v.getTag());
			mCtx.startActivity(localIntent2);
		}
		
	}
	
	
	/**
	 * Returns true, consuming the long press, for the department with did "0", which cannot be
	 * edited; otherwise opens the editor for a department group and returns false.
	 */
	protected boolean onGroupViewLongClick(int groupPosition){
		
		// getCurrentBuMenInfo returns null for groups that are not BuMenInfoDbModel, so such
		// groups are passed over.
		if(getCurrentBuMenInfo(groupPosition) == null)
			return false;
		if(getCurrentBuMenInfo(groupPosition).did.equals("0"))
			return true;
			
		// The editor's result returns under REQUESTCODE_FOR_CREAT_BUMEN, where a save or a
		// dismissal triggers refresh.
		Intent intent = new Intent(mCtx, CreateBuMenActivity.class);
		intent.putExtra("BuMenInfoDbModel", getCurrentBuMenInfo(groupPosition));
		intent.putExtra("IsModifyBuMenInfo", true);
		((Activity)mCtx).startActivityForResult(intent,Constants.REQUESTCODE_FOR_CREAT_BUMEN);
		return false;
	}
	
	/**
	 * Returns null when the group at that position is not a department.
	 */
	private BuMenInfoDbModel getCurrentBuMenInfo(int groupPosition){
		BuMenInfoDbModel model = null;

		Object dep = mAdapter.getGroup(groupPosition);
		if (dep instanceof BuMenInfoDbModel) {
			model = (BuMenInfoDbModel) dep;
		}

		return model;
	}
	
	/**
	 * Sets the subsidiary and then reloads the whole list for it.
	 */
	public void switchCompany(int sub){
		 	
		((DepMemberModel)mModel).setSubsidiary(sub);
		refresh();
	}
	
	@Override
	protected void iniChildHolder(HolderChild holder,LinearLayout parent){
		super.iniChildHolder(holder, parent);
		
		int w = DensityUtil.dip2px(mCtx, 35f);
		// Fixed 35dp width with MATCH_PARENT height, so the date column lines up across rows.
		LinearLayout.LayoutParams scaleParams = new LinearLayout.LayoutParams(w,LinearLayout.LayoutParams.MATCH_PARENT);
		holder.dateTV.setVisibility(View.VISIBLE);
		holder.dateTV.setLayoutParams(scaleParams);
	}
	
	@Override
	protected void searchMember(final String key){
		// A key-only search reuses the current status with needCheck on, so repeating the same
		// status and key sends no request.
		searchMember(((DepMemberModel)mModel).getCurrentStatus(), key,true);
	}
	
	
	protected void searchMember(final String status,final String key,boolean needCheck){
		
		// Status must be non-null because equals is called on it; the status-change path passes
		// needCheck false so the search always runs.
		if( needCheck && status.equals(((DepMemberModel)mModel).getCurrentStatus()) && key.equals(mModel.getCurrentQ()))
			return;
		
		((DepMemberModel)mModel).search(status, key,new OnOAHttpTaskListener() {
			
			@Override
			public void onSuccess(OAHttpTaskParam TaskParam) {
				// With a key, groups expand to show the matches; without one, the title is
				// recomputed with the new count.
				mProgressBar.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				
				if(!StringUtils.IsNullOrEmpty(key)){
					expandGroup(true);
				}else{
					setTitle();
				}
				
				onLoadDataFinish();
			}
			
			@Override
			public void OnStart() {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			
			public void onProgressUpdate(Object values) {
				super.onProgressUpdate(values);
			}
		});
		
	}
	
	@Override
	public void onAddBtnClickListener(){
		 
       
        // Administrators edit all departments of the current subsidiary; department managers edit
        // only the group whose did matches their own. Anyone else gets no action.
        if(FuncUtil.isAdministratorOfCurrentUser()){
        	
        	Intent editBuMenIntent = new Intent(mCtx, EditBuMenActivity.class);
        	editBuMenIntent.putExtra("sub", mModel.getSubsidiary());
        	((Activity)mCtx).startActivityForResult(editBuMenIntent, Constants.REQUESTCODE_FOR_EDITBUMEN);
        	
        }else if(FuncUtil.isDepartmentManagerOfCurrentUser()){
        	
        	String myDid = UIHelper.getUsersInfoUtil().getMember().did;
        	// The first matching group opens the editor and the loop stops; with no match, nothing
        	// opens.
        	for(int i=0;i<mAdapter.getGroupCount();i++){
        		
        		Object dep = mAdapter.getGroup(i);
        		if(dep instanceof BuMenInfoDbModel){
        			BuMenInfoDbModel model = (BuMenInfoDbModel)dep;
        			if(model.did.equals(myDid)){
        				Intent intent = new Intent(mCtx, CreateBuMenActivity.class);
        				intent.putExtra("IsModifyBuMenInfo", true);
        				intent.putExtra("BuMenInfoDbModel", model);
        				((Activity)mCtx).startActivityForResult(intent,Constants.REQUESTCODE_FOR_CREAT_BUMEN);
        				break;
        			}
        		}
        	}
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(requestCode == Constants.REQUESTCODE_FOR_CHOOSEMEMBERSTATUS){
			
			// Every branch reads extras from data, so data must be non-null for these request
			// codes.
			String value = data.getStringExtra("value");
			mCurrentStatusTv.setText(value);
			
			// needCheck false with an empty key forces a reload even when the status has not
			// changed.
			searchMember(value, "",false);
			
			mSearchView.setVisibility(mModel.getSearchViewVisible() ? VISIBLE:INVISIBLE);
 			setSearchText("");
 			 
			// Groups are expanded when the current member's role is at most 2.
			expandGroup(UIHelper.getUsersInfoUtil().getMember().role<=2);
			
		}else if(requestCode == Constants.REQUESTCODE_FOR_EDITBUMEN){
			// The flag defaults to false, so a result without the extra causes no refresh.
			boolean isChanged = data.getBooleanExtra("DataIsChanged", false);
			if(isChanged){
				refresh();
			}
		}else if (requestCode == Constants.REQUESTCODE_FOR_CREAT_BUMEN) {
			boolean IsSaveDepSuccess = data.getBooleanExtra("IsSaveDepSuccess", false);
			boolean IsDismissDep = data.getBooleanExtra("IsDismissDep", false);
			// Either a successful save or a dismissal reloads the list.
			if(IsSaveDepSuccess || IsDismissDep){
				refresh();
			}
		}else{
			// Any other request code is left to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void bindChildData(HolderChild holder, Member m, int groupPosition, int childPosition) {
		
		super.bindChildData(holder, m, groupPosition, childPosition);
		
 		String name = mModel.getMemberName(m);
		holder.memberName.setText(name);
		holder.memberName.setTextColor(Color.parseColor(m.isdismiss==0 ? "#000000" : "#FF0000"));
		
		String position = mModel.getMemberOtherInfo(m);
		holder.info.setText(position);
		holder.info.setVisibility(StringUtils.IsNullOrEmpty(position) ? View.GONE : View.VISIBLE);
		
		String phoneNum = m.mobile;
		// The number is shown only when it is non-empty and isShowPhone is on; otherwise the view
		// is GONE.
		if(!StringUtils.IsNullOrEmpty(phoneNum) && isShowPhone){
			holder.other.setText(phoneNum);
			holder.other.setVisibility(View.VISIBLE);
		}else {
			holder.other.setVisibility(View.GONE);
		}
		
		// The small text size, in sp by default, lets the count fit the fixed 35dp date column set
		// in iniChildHolder.
		holder.dateTV.setTextSize(10);
		String date = mModel.getRecruitOrQuitDateCount(m);
		holder.dateTV.setText(date);
		holder.dateTV.setTextColor(mModel.getRecruitOrQuitDateCountColor(m));
		
	}

}
