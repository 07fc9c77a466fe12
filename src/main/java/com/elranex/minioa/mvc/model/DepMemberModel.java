/*
 * Builds a member list grouped by department. A status label and typed search text become SQL
 * condition fragments, department rows from the local database become group headers, and members
 * are filed under their department id. searchMember stores the status and query in fields and then
 * starts an OAHttpTask that reloads the groups and runs the search; getSearhQ reads those same
 * fields, so they must be set before the task runs. For users with role 2 or below, leaving the
 * initial status narrows the query and the groups to their own department. The class also supplies
 * label text, colours and visibility flags for the list screen.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.BuMenInfoDbHelper;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DepMemberModel extends ExpMemberBaseModel {
	
	public DepMemberModel(Context context) {
		super(context);
		
		if(this.getUsersInfoUtil().getMember().tid == Constants.RWX_TEAM_ID){
			mIniStatus = SEARCH_ZQCY;
		}else{
			mIniStatus = SEARCH_ZQCY;
		}
		
		// Current and initial status start equal; several checks treat that equality as the
		// unrestricted default view.
		mCurrentStatus = mIniStatus;
		
		NONE_KEY = "0";
		// Sorts department ids numerically, highest first, then by role and department role, both
		// descending, and last by pinyin name ascending.
		ORDER_DEP = " CAST(did AS integer) desc, role desc , departmentrole desc , truenamePingying";
	}

	public static String SEARCH_ZQCY = "在群成员";
	public static String SEARCH_ZQLZ = "在群离职";
	public static String SEARCH_SXS = "实习生";
	public static String SEARCH_SYYG = "试用员工";

	public static String SEARCH_ZSYG = "正式员工";
	public static String SEARCH_QBLZ = "全部离职";
	public static String SEARCH_QBLQ = "全部离群";
	public static String SEARCH_GJGZ = "隔级关注";
	public static String SEARCH_LQZZ = "离群在职";
	public static String SEARCH_BMZG = "部门主管";
	
	public static String SEARCH_SYJDQ = "试用将到期";
	public static String SEARCH_QBZZ = "全部在职";

	public static String SEARCH_WFP = "未分配";
	
	protected String mCurrentStatus;
	protected String mIniStatus = SEARCH_ZQCY;
	protected String mDepLevel = "";
	
	/**
	 * Resets the current status too, so the new initial status counts as the default view at once.
	 */
	public void setIniStatus(String iniStatus) {
		mIniStatus = iniStatus;
		mCurrentStatus = mIniStatus;
	}
	
	private HashMap<String, BuMenInfoDbModel> mBuMenInfo = new HashMap<>();
	
	public void setDepLevel(String depLevel) {
	}
	
	public void search(String status, String q, OnOAHttpTaskListener listener) {
		searchMember(status, q, listener);
	}
	
	@Override
	public void refresh(OnOAHttpTaskListener listener) {
		searchMember(mCurrentStatus, mCurrentQ, listener);
	}
	
	protected void searchMember(String status, String q, OnOAHttpTaskListener listener) {
		// These fields are stored before the task starts so that getSearhQ sees them and refresh
		// can repeat the same search.
		mCurrentStatus = status;
		mCurrentQ = q;
		
		OAHttpTask task = new OAHttpTask(){
			// Groups are rebuilt before searching because iniGroupData clears mGroupData and
			// reloads it using the current mDepLevel and mSubsidiary.
			private OAHttpTaskParam getData(){
				iniGroupData();
				searchEx(q);
				return new OAHttpTaskParam();
			}
			@Override
			public OAHttpTaskParam run() {
				return getData();
			}
		};
		task.setOnOAHttpTaskListener(listener);
		task.exec();
	}
	
	public String getCurrentStatus() {
		return mCurrentStatus;
	}

	public void setCurrentStatus(String currentStatus) {
		mCurrentStatus = currentStatus;
	}
	
	public String getCurrentDepLevel() {
		return mDepLevel;
	}
	
	@Override
	protected String getSearhQ(String q) {
		String status = mCurrentStatus;
		String r = getWhereSQLByStatus(status);
		String depLevel = mDepLevel;

		// Every space is removed, not just the ends, so "a b" searches for "ab".
		q = q.replaceAll(" ", "");
		if(!q.isEmpty()){
			// The text is lowercased, its single quotes are doubled and it is wrapped in %
			// wildcards, so o'b becomes '%o''b%'; it is then matched against three name columns.
			q = "'%" + q.toLowerCase().replace("'", "''") + "%'";
			q = " and ( truename like " + q + " or truenamePingying like " + q + " or shenmu like " + q + " ) ";
		}
		
		String r0 = getFilterDepLevel(status, depLevel);
		
		// Each fragment built in this class starts with " and ", so the pieces chain onto whatever
		// condition comes before them.
		return getFilterSubsidiary(mSubsidiary) + r0 + getDidWhere() + r + q;
	}
	
	public static String getFilterDepLevel(String status, String depLevel){
		String r = "";
		// Only the four statuses listed here skip the restriction to department levels 0 and 1.
		if(status.equals(SEARCH_ZQCY)){
			
		}else if(status.equals(SEARCH_QBLQ)){
			
		}else if(status.equals(SEARCH_BMZG)){
			
		}else if(status.equals(SEARCH_WFP)){
			
		}else{
			r += " and departmentlevel in(0,1) ";
		}
		
		return r;
	}
	
	public static String getWhereSQLByStatus(String status) {
		// A status that matches no branch returns an empty fragment, which adds no status
		// condition.
		String r = "";
		if(status.equals(SEARCH_ZQCY)){
			r = " and isdismiss = 0 ";
		}else if(status.equals(SEARCH_QBLQ)){
			r = " and isdismiss != 0  and isdismiss != 4 ";
		}else if(status.equals(SEARCH_QBZZ)){
			r = " and status in(1, 2, 4)  and isdismiss != 4 ";
		}else if(status.equals(SEARCH_SYYG)){
			r = " and status in(1 ,4)  and isdismiss != 4 ";
		}else if(status.equals(SEARCH_SXS)){
			r = " and status = 4  and isdismiss != 4 ";
		}else if(status.equals(SEARCH_ZSYG)){
			r = " and status = 2  and isdismiss != 4 ";
		}else if(status.equals(SEARCH_QBLZ)){
			r = " and status = 3  and isdismiss != 4 ";
		}else if(status.equals(SEARCH_ZQLZ)){
			r = " and isdismiss = 0 and status = 3 ";
		}else if(status.equals(SEARCH_LQZZ)){
			r = " and isdismiss != 0 and isdismiss != 4 and status in(1, 2, 4) ";
		}else if(status.equals(SEARCH_GJGZ)){
			r = " and status in(1, 2, 4) and isdismiss != 4"
					+ " and (upperattention = 1 or role > 2 or departmentrole > 0) ";
		}else if(status.equals(SEARCH_SYJDQ)){
			// Today's date is formatted and parsed back, which gives a millisecond timestamp for
			// the start of the day.
			Long today = DateUtil.formatShortDate(DateUtil.toShortDateString(new Date())).getTime();
			// 160 days in milliseconds
			Long d = 1000l * 60l * 60l * 24l * 160;
			// recruitdate is cast to an integer and compared as milliseconds, so this keeps
			// status-1 members recruited at least 160 days before today.
			r = " and status = 1  "
					+ " and isdismiss != 4   and  recruitdate != '' and recruitdate IS NOT NULL "
					+ " and  (" + today + " - CAST(recruitdate AS integer) ) >= " + d + "  ";
		}else if(status.equals(SEARCH_BMZG)){
			r = " and status != 3 and (role > 2 or departmentrole = 1)  and isdismiss != 4  ";
		}else if(status.equals(SEARCH_WFP)){
			r = "  and status = 0   ";
		}
		
		return r;
	}
	
	protected String getDidWhere() {
		String didWhere = "";
		// Users with role above 2 never get a department restriction; other users get one only
		// outside the initial status.
		if(this.getUsersInfoUtil().getMember().role > 2){
		}else{
			if(mCurrentStatus.equals(mIniStatus)){
				
			}else{
				didWhere = " and did = " + this.getUsersInfoUtil().getMember().did + " ";
			}
		}
		
		return didWhere;
	}
	
	public static ArrayList<String> getSysSearchKey() {
		// Menu order of selectable statuses; SEARCH_GJGZ and SEARCH_SYJDQ are not offered here.
		ArrayList<String> lst = new ArrayList<String>();
		lst.add(SEARCH_QBZZ);
		lst.add(SEARCH_ZSYG);
		lst.add(SEARCH_SYYG);
		lst.add(SEARCH_SXS);
		lst.add(SEARCH_QBLZ);
		lst.add(SEARCH_ZQCY);
		lst.add(SEARCH_QBLQ);
		lst.add(SEARCH_ZQLZ);
		lst.add(SEARCH_LQZZ);
		lst.add(SEARCH_BMZG);
		lst.add(SEARCH_WFP);
		return lst;
	}
	
	protected ArrayList<BuMenInfoDbModel> getBuMenList() {
		int mid = this.getMid();
		int tid = this.getTid();
		return BuMenInfoDbHelper.getBuMenInfoList(ctx, mid, tid, 0, mDepLevel, mSubsidiary);
	}
	
	@Override
	protected void iniGroupData() {
		ArrayList<BuMenInfoDbModel> lst = getBuMenList();
		
		this.mGroupData.clear();
		
		iniGroupDep(lst);
		
		// Added after the department rows so the "0" key always has a group, named 未分组, for
		// members whose did is "0".
		BuMenInfoDbModel model = new BuMenInfoDbModel();
		model.did = NONE_KEY;
		model.name = "未分组";
		mGroupData.put(model.did, model);
	}
	
	protected void iniGroupDep(ArrayList<BuMenInfoDbModel> lst){
		for (BuMenInfoDbModel buMenInfoDbModel : lst) {
			mGroupData.put(buMenInfoDbModel.did, buMenInfoDbModel);
		}
	}

	@Override
	protected HashMap<String, ArrayList<Member>> getIniAllList() {
		HashMap<String, ArrayList<Member>> allList = new HashMap<>();

		for (Map.Entry<String, Object> kv : mGroupData.entrySet()) {
			String key = kv.getKey();
			// Only groups that isAddKey accepts get an empty member list, which limits which
			// departments can appear.
			if(isAddKey(key)){
				allList.put(key, new ArrayList<Member>());
			}
		}
		
		return allList;
	}

	@Override
	protected boolean isAddKey(String key) {
		
		// Matches getDidWhere: users with role above 2, and anyone in the initial status, keep
		// every group.
		if(this.getUsersInfoUtil().getMember().role > 2){
		}else{
			if(mCurrentStatus.equals(mIniStatus)){
			}else{
				
				// Outside the initial status, a user with role 2 or below keeps only their own
				// department, and only if their departmentrole is above 0.
				if(this.getUsersInfoUtil().getMember().departmentrole > 0 && key.equals(this.getUsersInfoUtil().getMember().did)){
				}else{
					return false;
				}
				
			}
		}
		return true;
	}
	
	@Override
	protected String getMemberKey(Member mem) {
		// The did is turned into a string so it matches the String keys of mGroupData.
		return String.valueOf(mem.did);
	}

	@Override
	public String getMemberOtherInfo(Member mem) {
		String s = "";
		ArrayList<String> tips = new ArrayList<String>();
		
		// Only the first tip is shown, in this priority: group role, then department role, then
		// the upper-attention text; for example, a creator who is also a supervisor shows "(创建者)".
		if(mem.role == 3){
			tips.add("群管理员");
		}else if(mem.role == 4){
			tips.add("创建者");
		}
		
		if(mem.departmentrole == 1){
			tips.add("主管");
		}
		else if(mem.departmentrole2 == 1){
			tips.add("D群主管");
		}
		
		String upperTip = getUpperAttentionStr(mem);
		if(!upperTip.isEmpty()){
			tips.add(upperTip);
		}
		
		if(tips.size() > 0){
			s = tips.get(0);
		}
		
		String otherInfo = "";
		
		if(!StringUtils.IsNullOrEmpty(otherInfo)){
			if(s.isEmpty()){
				s += "  " + otherInfo;
			}else{
				s = "(" + s + ")" + "  ";
			}
		}else{
			// A tip is wrapped in parentheses; with no tip the result is an empty string.
			if(!s.isEmpty()){
				s = "(" + s + ")";
			}
		}
		return s;
	}
	
	@Override
	protected void sort(ArrayList<Map.Entry<String, ArrayList<Member>>> lst){
		Collections.sort(lst,new Comparator<Map.Entry<String, ArrayList<Member>>>() {  
		    @Override
		    public int compare(Map.Entry<String, ArrayList<Member>> o1,  Map.Entry<String, ArrayList<Member>> o2) {
		        // Larger groups come first. Subtraction works here because list sizes are never
		        // negative.
		        return o2.getValue().size() - o1.getValue().size(); 
		    }  
		});
		
		// This runs after sorting, so the sort cannot undo the position it sets.
		setNoneBottom(lst);
	}
	
	@Override
	public String getGroupLogoUrl(int grouPosition) {
		Object groupModel = getGroupData(grouPosition);
		
		// A missing group or one that is not a department row gets an empty URL.
		if(groupModel == null){
			return "";
		}
		
		if(groupModel instanceof BuMenInfoDbModel){
			BuMenInfoDbModel m = (BuMenInfoDbModel)groupModel;
			return m.remarkPicUrl;
		}
		
		return "";
	}
	
	@Override
	public boolean getGroupLogoVisible(int grouPosition) {
		// Logos appear only in the default view with no search text, and never when that view is
		// the probation-expiry list.
		return mCurrentQ.isEmpty() && mCurrentStatus.equals(mIniStatus) && !mCurrentStatus.equals(SEARCH_SYJDQ);
	}
	
	@Override
	public boolean getRatioVisible() {
		return mCurrentQ.isEmpty();
	}
	
	@Override
	public boolean getSearchViewVisible() {
		return mCurrentStatus.equals(mIniStatus);
	}
	
	public boolean getStatusVisible() {
		// The status picker is hidden for that team check and for a probation-expiry initial view;
		// otherwise it is shown to group admins and department managers.
		if(FuncUtil.isLuLakeTeamOfCurrentTeam()){
			return false;
		}
		
		if(mIniStatus.equals(SEARCH_SYJDQ)){
			return false;
		}
		
		if(UIHelper.getUsersInfoUtil().getMember().role > 2){
			return true;
		}else if(UIHelper.getUsersInfoUtil().getMember().departmentrole != 0){
			return true;
		}else{
			return false;
		}
		
	}
	
	public boolean getIsIniExpand() {
		return mIniStatus.equals(SEARCH_SYJDQ);
	}
	
	@Override
	protected boolean isAddEmpty() {
		// Empty groups are never added for the probation-expiry status, and for other statuses
		// only when the search text is blank.
		if(mCurrentStatus.equals(SEARCH_SYJDQ)){
			return false;
		}
		
		return mCurrentQ.replaceAll(" ", "").isEmpty();
	}
	
	public SpannableString getBumenTitle(BuMenInfoDbModel model){
		String bumenName = model.name;
		String s = bumenName;
		int role = this.getUsersInfoUtil().getMember().role;
		
		if(this.getUsersInfoUtil().getTeam().tid == Constants.RWX_TEAM_ID){
			
			// The level suffix is added only for the RWX team, when the viewer's role is above 2,
			// for a real department whose level is above 0.
			if(role > 2 && !model.did.equals(getNoneKey())){
				if(model.level > 0){
					s = bumenName + "(" + model.getLevelText() + ")";
				}
			}
	        
		}
		SpannableString spanString = new SpannableString(s);
        
		ForegroundColorSpan span = new ForegroundColorSpan(model.level == 0 ? Color.GRAY : Color.parseColor("#FF6100"));
        // Both spans cover only the added suffix: for name "研发" plus a three-character suffix they
        // cover characters 2 to 5. With no suffix the range is empty.
        spanString.setSpan(span, bumenName.length() , s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // The second argument true makes the size 12 dip rather than 12 pixels.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(12, true);
        spanString.setSpan(sizeSpan, bumenName.length() ,s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
	}
	
}
