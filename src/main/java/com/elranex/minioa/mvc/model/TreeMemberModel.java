/*
 * Groups members into a three-tier tree for an expandable list: departments (second level), their
 * sub-departments (third level), then members. generateMembers rebuilds the tree from a member
 * query. It filters members against the loaded departments and files each one by department id and
 * sub-department id, using key 0 when either is unknown. It then sorts and computes each
 * department's header row indexes before publishing the result in mDatalist. Each department
 * flattens its sub-department headers and the members of expanded sub-departments into one row
 * sequence, so row accessors take a department position plus a flat row index. iniGroupData must
 * fill mGroupData and mSubBumen before grouping, since key and name lookups read them.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.db.BuMenInfoDbHelper;
import com.elranex.minioa.db.MemberDbHelper;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeMemberModel extends DepMemberModel{

	public static String AD_DEP = "0,3";
	public static String BC_DEP = "1,2";
	/**
	 * Row types returned by getItemType: TYPE_SECOND_LEAVEL for a sub-department header row,
	 * TYPE_MEMBER for a member row.
	 */
	public static int TYPE_SECOND_LEAVEL = 0;
	public static int TYPE_MEMBER  = 1;
	
	/**
	 * Sub-departments keyed by numeric id, plus key 0 for the fallback entry; decides each
	 * member's third key and supplies its name.
	 */
	private HashMap<Integer, BuMenInfoDbModel> mSubBumen = new HashMap<Integer, BuMenInfoDbModel>();
	/**
	 * Member totals per department key for getSecondMemberCount; cleared on every rebuild, and
	 * expand changes leave it valid because totals ignore expand state.
	 */
	private HashMap<Integer, Integer> mGroupMemberCount = new HashMap<Integer, Integer>();

	/**
	 * Accessors read mDatalist, which receives the tree only at the end of generateMembers, after
	 * sorting and header indexing on mTmpDatalist.
	 */
	protected ArrayList<SecondLevel> mDatalist = new ArrayList<SecondLevel>();
	protected ArrayList<SecondLevel> mTmpDatalist = new ArrayList<SecondLevel>();
	
	public TreeMemberModel(Context context) {
		super(context);
		mSubsidiary = 0;
		mDepLevel = "";
		// Grouping appends members in query order, so this ordering by department, roles and
		// pinyin name fixes the member order inside each sub-department.
		this.ORDER_DEP = " CAST(did AS integer) desc,did2 desc, role desc , departmentrole desc, departmentrole2 desc, truenamePingying";
	}

	@Override
	public void setIniStatus(String statusStr) {
		if(StringUtils.IsNullOrEmpty(statusStr)) {
			return;
		}

		// A non-empty "status" passes the whole string to the parent, "deplevel" replaces the
		// level only when non-empty, and "sub" is always overwritten, becoming -1 when absent.
		JSON json = Serializer.DeserializeObject(statusStr);
		String sex = json.getString("status", "");
		if(!StringUtils.IsNullOrEmpty(sex)) {
			super.setIniStatus(statusStr);
		}
		
		String depLevel = json.getString("deplevel", "");
		if(!StringUtils.IsNullOrEmpty(depLevel)){
			mDepLevel = depLevel;
		}
		
		mSubsidiary = json.getInt("sub", -1);
		
	}
	
	@Override
	protected void iniGroupDep(ArrayList<BuMenInfoDbModel> buDbModels) {
		for (BuMenInfoDbModel buMenInfoDbModel : buDbModels) {
			// Unless all subsidiaries are wanted (SUB_ALL or SUB_JT), only departments whose
			// subsidiary matches become groups, which also limits which members isAddMember
			// accepts.
			if(mSubsidiary != SUB_ALL && mSubsidiary != SUB_JT) {
				if(buMenInfoDbModel.subsidiary == mSubsidiary) {
					mGroupData.put(buMenInfoDbModel.did, buMenInfoDbModel);
				}
			}
			else {
				mGroupData.put(buMenInfoDbModel.did, buMenInfoDbModel);
			}
		}
	}
	
	@Override
	protected boolean isAddMember(Member member) {
		String key = getMemberKey(member);
		return mGroupData.containsKey( key );
	}
	
	
	/**
	 * Counts the department's flat rows: sub-department headers plus members of expanded
	 * sub-departments.
	 */
	public int getSecondCount(int secondLevel) {
		return mDatalist.get(secondLevel).getCount();
	}
	public int getSecondMemberCount(int secondLevel) {
		
		// Uses the cached total when present; otherwise sums the sub-department lists once and
		// stores the result.
		Integer count = mGroupMemberCount.get(mDatalist.get(secondLevel).key);
		if(count != null) {
			return count;
		}
		int c = mDatalist.get(secondLevel).getSecondMemberCount();
		mGroupMemberCount.put(mDatalist.get(secondLevel).key, c);
		return c;
		
	}
	public int getChildType(int secondLevel ,int thirdLevel) {
		return mDatalist.get(secondLevel).getItemType(thirdLevel);
	}

	public boolean getThirdExpand(int secondLevel ,int thirdLevel) {
		return mDatalist.get(secondLevel).getExpand(thirdLevel);
	}
	public void setThirdExpand(int secondLevel ,int thirdLevel, boolean expand) {
		mDatalist.get(secondLevel).setExpand(thirdLevel, expand);
	}
	public void setSecondExpand(int secondLevel, boolean expand) {
		mDatalist.get(secondLevel).setExpand(expand);
	}
	
	public String getThirdName(int secondLevel ,int thirdLevel) {
		return mDatalist.get(secondLevel).getName(thirdLevel);
	}
	
	public int getThirdCount(int groupPosition, int thirdLevel) {
		return mDatalist.get(groupPosition).getThirdCount(thirdLevel);
	}
	
	public boolean getSecondVisible(int groupPosition, int childPosition) {
		int secondPos = mDatalist.get(groupPosition).getSecondPos(childPosition);
		// Hides the header when the department holds only the fallback key-0 sub-department, so
		// its members show without an extra header row.
		if(mDatalist.get(groupPosition).list.size() == 1 && mDatalist.get(groupPosition).list.get(secondPos).key == 0) {
			return false;
		}
		return true;
	}
	
	public Member getThirdData(int secondLevel ,int thirdLevel) {
		// Maps the flat row to [sub-department index, member index]; with headers at rows 0 and 4,
		// row 6 gives [1, 1].
		int[] thirdPos = mDatalist.get(secondLevel).getThirdChildPos(thirdLevel);
		return mDatalist.get(secondLevel).list.get(thirdPos[0]).list.get(thirdPos[1]);
	}
	
	@Override
	public Member getChildData(int secondLevel ,int thirdLevel) {
		return this.getThirdData(secondLevel, thirdLevel);
	}
	
	public List<Member> getMembersByKey(int secondKey, int thirdKey) {
		ArrayList<Member> members = new ArrayList<Member>();
		if(mDatalist == null) {
			return members;
		}
		for (SecondLevel sec : mDatalist) {
			if(sec.key == secondKey) {
				for (ThirdLevel third : sec.list) {
					if(third.key == thirdKey) {
						// Returns the sub-department's own list, not a copy, so edits to it change
						// the tree; an empty new list comes back when no keys match.
						return third.list;
					}
				}
			}
		}
		
		return members;
	}
	
	public int getThirdCountRatioWidth(int secondLevel, int thirdLevel) {
		
		int maxWidth = getChildCountRatioWidth(secondLevel);
		// Scales the department's bar by this sub-department's share of its members: 4 of 10
		// members with a 50-pixel department bar gives 20.
		return (int)(((float)getThirdCount(secondLevel, thirdLevel)/(float)getSecondMemberCount(secondLevel))*(float)(maxWidth));
	}
	
	
	@Override
	public int getChildCountRatioWidth(int secondLevel) {
		int maxWidth = getChildCountRatioMaxWidth();
		
		// Width follows the department's share of all grouped members: 10 of 40 with a maximum of
		// 200 gives 50.
		int currentWidth = (int)(((float)getSecondMemberCount(secondLevel)/mMaxCount)*(float)(maxWidth));
		
		return currentWidth;
		
	}
	
	@Override
	public int getGroupCount() {
		return mDatalist ==null? 0:mDatalist.size();
	}
	
	@Override
	public Object getGroupData(int groupPosition) {

		if(groupPosition >= mDatalist.size()) {
			return null;
		}
		
		// mGroupData is keyed by department id as text, so the int key is turned back into a
		// string.
		String depId = String.valueOf(mDatalist.get(groupPosition).key);
		return this.mGroupData.get(depId);
	}
	
	@Override
	protected void iniGroupData() {
		super.iniGroupData();
		
		int mid = getMid();
		int tid = getTid();
		
		List<BuMenInfoDbModel> dbList = BuMenInfoDbHelper.getBuMenInfoList(ctx, mid, tid, 1);
		
		for (BuMenInfoDbModel buMenInfoDbModel : dbList) {
			// Sub-department ids must parse as integers or parseInt throws here.
			mSubBumen.put(Integer.parseInt(buMenInfoDbModel.did), buMenInfoDbModel);
		}
		
		// fallback third level for members without a known sub-department
		BuMenInfoDbModel item = new BuMenInfoDbModel();
		item.did = NONE_KEY;
		item.name = "其他";
		mSubBumen.put(0, item);
	}

	protected int getThirdKey(Member member) {
		int did2 = member.did2;
		// Unknown sub-departments fall into the shared key-0 entry added by iniGroupData.
		if(!mSubBumen.containsKey(did2)) {
			did2 =0;//其他;
		}
		return did2;
	}
	protected int getSecondKey(Member member) {
		// Members of departments not loaded as groups go to key 0, which sorts last.
		if(!mGroupData.containsKey(member.did)) {
			return 0;//无部门;
		}
		return Integer.parseInt(member.did);
	}
	
	@Override
	protected void searchEx(String query) {

		int mid = getMid();
		int tid = getTid();

		query = getSearhQ(query);
		
		List<Member> dbList = MemberDbHelper.selectMember(ctx, mid, tid, ORDER_DEP, query);

		generateMembers(dbList);
		
	}


	private void iniDataList() {

		// When isAddEmpty allows it, each accepted department gets a row up front with an empty
		// fallback sub-department, so departments without matching members still appear.
		if(!isAddEmpty()) {
			return;
		}
		
		for (Map.Entry<String, Object> entry : this.mGroupData.entrySet()) {
			
			String key = entry.getKey();
			BuMenInfoDbModel buModel = (BuMenInfoDbModel) entry.getValue();
			
			if(!isAddKey(key)) {
				continue;
			}
			
			int secondKey = 0;
			
			try {
				// A non-numeric key leaves the department at key 0.
				secondKey = Integer.parseInt(key);
			} catch (Exception e) {
			}
			
			
			ThirdLevel thrid = new ThirdLevel();
			{
				thrid.key = 0;
				thrid.name = "其他";
				thrid.list = new ArrayList<Member>();
			}
			SecondLevel sec = new SecondLevel();
			{
				sec.key = secondKey;
				sec.name = buModel.name;
				sec.list = new ArrayList<TreeMemberModel.ThirdLevel>();
				sec.list.add(thrid);
			}
			
			mTmpDatalist.add(sec);
			
		}

	}

	@Override
	protected String getSearhQ(String query) {
		if(mDepLevel.equals("1,2")) {
		}
		return super.getSearhQ(query);
	}

	/**
	 * Override hook. If it rejects a key, the member stays in mAllMembers but is neither placed in
	 * the tree nor counted.
	 */
	protected boolean isAddSecondKey(int secondKey){
		return true;
	}

	/**
	 * Override hook; if it rejects a key, the department row is still created but the member is
	 * not placed or counted.
	 */
	protected boolean isAddThirdKey(int thirdKey){
		return true;
	}

	protected String getSecondName(int key) {
		return ((BuMenInfoDbModel)mGroupData.get(String.valueOf(key))).name;
	}

	protected String getThirdName(int key) {
		return mSubBumen.get(key).name;
	}

	@Override
	protected void generateMembers(List<Member> dbList) {

		// Counts only members placed into a sub-department; it becomes mMaxCount, the denominator
		// for bar widths.
		int count = 0;
		
		mAllMembers.clear();
		mTmpDatalist.clear();
		
		iniDataList();
		
		for (Member member : dbList) {
			
			//判断这个成员是否符合结构要求
			String key = getMemberKey(member);
			if(!isAddMember(member) || !isAddKey(key)) {
				continue;
			}
			
			mAllMembers.add(member);
			
			int secondKey = getSecondKey(member);
			int thirdKey = getThirdKey(member);
			
			if(!isAddSecondKey(secondKey)) {
				continue;
			}

			//新的一级key ，先在二级集合中找，找到添加到二集合，否则生成并且添加一集合
			int secondPos = mTmpDatalist.indexOf( new SecondLevel(secondKey) );
			
			if(secondPos == -1) {
				secondPos = mTmpDatalist.size();
				//添加新的二级
				SecondLevel newSecond = new SecondLevel();
				{
					newSecond.key = secondKey;
					newSecond.name = getSecondName(secondKey);
					newSecond.list = new ArrayList<TreeMemberModel.ThirdLevel>();
				}
				mTmpDatalist.add(newSecond);
			}

			if(!isAddThirdKey(thirdKey)) {
				continue;
			}
			
			//先找这个在二中已经存在，添加到member
			int thirdPos = mTmpDatalist.get(secondPos).list.indexOf(new ThirdLevel(thirdKey));
			if(thirdPos == -1) {
				ThirdLevel thirdLel = new ThirdLevel();
				{
					thirdLel.key = thirdKey;
					thirdLel.name = getThirdName(thirdKey);
					thirdLel.list = new ArrayList<Member>();
					thirdLel.list.add(member);
				}
				
				mTmpDatalist.get(secondPos).list.add(thirdLel);
			}
			else {
				List<Member> members = mTmpDatalist.get(secondPos).list.get(thirdPos).list;
				members.add(member);
			}
			
			count++;
		}

		// Sorting must come before indexing because header row positions depend on sub-department
		// order.
		sortData();
		
		//生成headerPosIndex
		for (int i = 0; i < mTmpDatalist.size(); i++) {
			mTmpDatalist.get(i).calSecondPosIndex();
		}
		
		// Cached totals belong to the old tree, so they are dropped before the new one is
		// published.
		mGroupMemberCount.clear();
		mDatalist.clear();
		mDatalist.addAll(mTmpDatalist);
		mMaxCount = count;
		
	}
	protected void sortData() {
		for (int i = 0; i < mTmpDatalist.size(); i++) {
			Collections.sort( mTmpDatalist.get(i).list, new Comparator<TreeMemberModel.ThirdLevel>() {
                @Override
                public int compare(ThirdLevel object1, ThirdLevel object2) {
                	// Sub-departments sort by member count, largest first, with the fallback key 0
                	// pushed to the end.
                	if(object1.key==0) {
                		return 1;
                	}
                	if(object2.key==0) {
                		return -1;
                	}
                    return object2.list.size() - object1.list.size();
                }
            });
		}
		
		//排序
		Collections.sort(mTmpDatalist, new Comparator<TreeMemberModel.SecondLevel>() {
			// Holds totals per key for this one sort, so each department's members are summed
			// once, not on every comparison.
			HashMap<Integer, Integer> countMap = new HashMap<Integer, Integer>();
            @Override
            public int compare(SecondLevel object1, SecondLevel object2) {
            	if(object1.key==0) {
            		return 1;
            	}
            	if(object2.key==0) {
            		return -1;
            	}
            	int count2 = 0;
            	if(countMap.containsKey(object2.key)) {
            		count2 = countMap.get(object2.key);
            	}
            	else {
            		count2 = object2.getSecondMemberCount();
            		countMap.put(object2.key, count2);
            	}
            	int count1 = 0;
            	if(countMap.containsKey(object1.key)) {
            		count1 = countMap.get(object1.key);
            	}
            	else {
            		count1 = object1.getSecondMemberCount();
            		countMap.put(object1.key, count1);
            	}
                return count2 - count1;
            }
        });
	}
	
	public class SecondLevel extends NetDataBaseEntity{
		public int key;
		public String name;

		public ArrayList<ThirdLevel> list = new ArrayList<TreeMemberModel.ThirdLevel>();
		public ArrayList<Integer> headerPosIndex = new ArrayList<Integer>();
 		
		public SecondLevel() {
			
		}
		
		public SecondLevel(int key) {
			this.key = key;
		}
		
		/**
		 * Records the flat row of each sub-department header. With expanded counts 3 and 2,
		 * headers land at 0 and 4, members fill rows 1–3 and 5–6, and getCount gives 7. Must be
		 * rerun after any expand change or list change.
		 */
		public void calSecondPosIndex() {
			headerPosIndex.clear();
			int index = 0;
			
			int posIndex = 0;
			for (int i = 0; i < list.size(); i++) {
				if(i != 0) {
					index++;
					posIndex = index;
				}
				headerPosIndex.add(posIndex);
				index = posIndex + list.get(i).getCount();
			}
		}
		public int getSecondPos(int thirdPos) {
			// Returns -1 for member rows, so getName, getThirdCount and getExpand expect a header
			// row.
			return headerPosIndex.indexOf(thirdPos);
		}
		
		public String getName(int thirdLevel) {
			int thirdPos = getSecondPos(thirdLevel);
			return list.get(thirdPos).name;
		}
		
		public int getThirdCount(int thirdLevel) {
			int thirdPos = getSecondPos(thirdLevel);
			return list.get(thirdPos).list.size();
		}
		
		public int getSecondCount() {
			return headerPosIndex.size();
		}
		
		public int getSecondMemberCount() {
			int count = 0;
			for (ThirdLevel third :list) {
				count +=third.list.size();
			}
			return count;
		}
		public boolean getExpand(int thirdPos) {
			int pos = getSecondPos(thirdPos);
			return list.get(pos).expand;
		}
		
		public void setExpand(int thirdPos, boolean expand) {
			int pos = getSecondPos(thirdPos);
			list.get(pos).expand = expand;
			this.calSecondPosIndex();
		}
		public void setExpand(boolean expand) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).expand = expand;
			}
			this.calSecondPosIndex();
		}

		public int getItemType(int pos) {
			int index = headerPosIndex.indexOf(pos);
			if(index==-1) {
				return TYPE_MEMBER;
			}
			return TYPE_SECOND_LEAVEL;
		}
		
		public int[] getThirdChildPos(int third) {
			int[] ret = new int[]{-1, -1};
			int type = getItemType(third);
			if(type!=TYPE_MEMBER) {
				return ret;
			}
			// Scans headers from the last backwards; the first header at or before the row owns
			// it, and the extra minus one skips the header row itself.
			for (int i = headerPosIndex.size()-1; i >= 0; i--) {
				int start = headerPosIndex.get(i);
				if(third>=start) {
					ret[0] = i;
					ret[1] = third - start-1;
					break;
				}
			}
			return ret;
		}
		
		public int getCount() {
			if(headerPosIndex.size() == 0) {
				return 0;
			}
			int last = headerPosIndex.size()-1;
			// Row count is the last header's row plus one plus that sub-department's visible
			// members.
			int headerCount = headerPosIndex.get(last);
			
			int thridCount = list.get(last).getCount();
			
			return headerCount+1+thridCount; 
		}

		@Override
		public boolean equals(Object o) {
			if(o==null) {
				return false;
			}
			// Equality is by key alone, which lets indexOf find entries with a key-only probe.
			return ((SecondLevel)o).key == this.key;
		}
	}

	public class ThirdLevel extends NetDataBaseEntity{
		public int key;
		public String name;
		public ArrayList<Member> list = new ArrayList<Member>();
		public boolean expand = true;
		
		public ThirdLevel() {
			
		}
		
		public ThirdLevel(int key) {
			this.key = key;
		}
		
		public int getCount() {
			// A collapsed sub-department contributes its header row but no member rows.
			return expand?list.size():0;
		}

		@Override
		public boolean equals(Object o) {
			if(o==null) {
				return false;
			}
			return ((ThirdLevel)o).key == this.key;
		}
	}






	/**
	 * Expands or collapses every sub-department of every department and recomputes their header
	 * rows.
	 */
	public void resetDataExpand(boolean expand) {
		for (int i = 0; i < mDatalist.size(); i++) {
			mDatalist.get(i).setExpand( expand );
		}
	}
}
