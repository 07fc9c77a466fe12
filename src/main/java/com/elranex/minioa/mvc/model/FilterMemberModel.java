/*
 * Backs a member picker list. It reads members from the local database with a search filter,
 * groups them under first-letter keys and keeps the set of members the user has picked. setType
 * registers extra header keys that sort ahead of the letters, so an empty query lists recently
 * used members first, plus cached mail groups for the mail type. loadMember runs in an OAHttpTask:
 * it publishes the local result as progress, refreshes groups and members from the server, then
 * searches again. The add, remove and check methods share one picked list, which canAddAtMember
 * caps at the maximum count unless that count is zero or less.
 */
package com.elranex.minioa.mvc.model;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.db.MemberDbHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.MemberGroup;
import com.elranex.minioa.entity.MemberGroupItem;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FilterMemberModel  extends ExpMemberBaseModel{
	/**
	 * Upper bound on picked members; canAddAtMember treats zero or a negative value as no limit.
	 */
	private int MAX_AT_MEMBER_CHOUNT=0;
	private int TYPE = 0;
	public static int TYPE_MAILT =1;
	public static int TYPE_AT = 0;
	public static int TYPE_SEARCH = 2;
	public static int TYPE_ONLY_MEMBER = 3; //只包括成员
	
	/**
	 * Department ids inserted into an SQL in(...) clause by getSearhQ; an empty value or "0" turns
	 * the filter off.
	 */
	private String mFilterDid = "0";
	private String ICON_AT = "@";
	private String ICON_MAIL_GROUP = "组";
	
	/**
	 * Extra header keys mapped to their titles; mNameSortOrder keeps the order they were added,
	 * and sort uses that order to list them before the letter groups.
	 */
	private HashMap<String, String> mNameSort = new HashMap<String, String>(); 
	private List<String> mNameSortOrder = new ArrayList<String>();
	
	private List<Member> atMemberList = new ArrayList<Member>();
	
	private boolean mIsGetLastAtMember = true;
	
	public FilterMemberModel(Context ctx) {
		super(ctx);
		// Members with no usable key fall under "#", and database rows are ordered by upper-cased
		// pinyin name.
		NONE_KEY = "#";
		ORDER_DEP =  " UPPER(truenamePingying) "; 
	}
	
	public void setType(int type)
	{
		// Each call appends to the header order, so for the mail type the recent key is registered
		// before the mail group key and is listed first.
		TYPE = type;
		if(TYPE == TYPE_AT)
		{
			addNameSort(ICON_AT,"最近@");
		}
		else if(TYPE == TYPE_SEARCH)
		{
			addNameSort(ICON_AT,"最近查找");
		}
		else if(TYPE == TYPE_MAILT)
		{
			addNameSort(ICON_AT,"最近联系");
			addNameSort(ICON_MAIL_GROUP,"收件组");
		}
	}
	
	public  String getFilterDid() {
		return mFilterDid;
	}
	
	public void setFilterDid(String filterDid) {
		this.mFilterDid = filterDid;
	}
	
	public void setMaxAtMemberCount(int count)
	{
		this.MAX_AT_MEMBER_CHOUNT = count;
	}
	
	public int getMaxAtMemberCount()
	{
		return MAX_AT_MEMBER_CHOUNT;
	}
	
	public void addAtMember(Member member)
	{
		if(member == null)
			return;

		// indexOf relies on Member equality, so a member already picked is not added a second
		// time.
		int index = atMemberList.indexOf(member);
		if(index == -1){
			atMemberList.add(member);
		}
	}
	public void setAtMember(List<Member> memberList)
	{
		if(memberList == null)
			return;
		atMemberList.clear();
		atMemberList.addAll(memberList);
	}
	public int removeAtMember(Member member)
	{
		if(member == null)
			return -1 ;

		// Returns the position the member held before removal, or -1 when it was absent or null.
		int index = atMemberList.indexOf(member);
		if(index > -1)
		{
			atMemberList.remove(index);
		}
		return index;
	}
	
	public int indexAtMember(Member member)
	{
		if(member == null)
			return -1;
		return atMemberList.indexOf(member);
	}
	
	/**
	 * 获取当前被选中的人数
	 * @return
	 */
	public int getAtMemberCount()
	{
		return atMemberList.size();
	}
	
	/**
	 * 判断是否能再被选中
	 * @return
	 */
	public boolean canAddAtMember()
	{
		// With a maximum of 5, 4 picked gives 5 <= 5 (true) and 5 picked gives 6 <= 5 (false); a
		// maximum of 0 or less always allows.
		return (getAtMemberCount()+1 <= MAX_AT_MEMBER_CHOUNT || MAX_AT_MEMBER_CHOUNT <=0);
	}
	
	/**
	 * 获取选中的人
	 * @param position
	 * @return
	 */
	public Member getAtMember(int position)
	{
		return atMemberList.get(position);
	}
	
	/**
	 * 获取选中的人
	 * @return
	 */
	public List<Member> getAtMember()
	{
		// Returns the live list, not a copy, so changes made by the caller alter the selection.
		return atMemberList;
	}
	
	@Override
	public boolean getRatioVisible()
	{
		return false;
	}

	@Override
	protected boolean isAddEmpty(){
	    return false;
	}
	
	@Override
	protected String getMemberKey(Member member) {
		String name = member.getSortLetters();				
		if(StringUtils.IsNullOrEmpty(name)) name = member.truenamePingying;
		
		// The key is the upper-cased first character of the sort letters, or of the pinyin name
		// when those are empty. A non-letter key is kept only if it contains a registered header
		// key, such as the "@" set on recent-member clones; otherwise it falls into NONE_KEY.
		String key = StringUtils.IsNullOrEmpty(name) ? "" : name.substring(0, 1).toUpperCase();		
		boolean matched = key.matches("[A-Z]");
		if(matched){
			return key.toUpperCase();
		}
				
		Iterator<Map.Entry<String, String>> it = mNameSort.entrySet().iterator();
		matched = false;
		while(it.hasNext()){
			Map.Entry<String, String> entry = it.next();
			String k = entry.getKey();
			String value = entry.getValue();
			matched = key.contains(k);
			if(matched) {
				key = k;
				break;
			}
		}
		return matched?key:NONE_KEY;
	}
	
	public void addNameSort(String sortC,String name)
	{
		mNameSort.put(sortC, name);
		mNameSortOrder.add(sortC);
		mGroupData.put(sortC, name);		
	}
	

	@Override
	protected void sort(ArrayList<Map.Entry<String, ArrayList<Member>>> al){
		// Registered header keys come first, in the order added, then single letters A to Z, then
		// NONE_KEY. For example, "B" vs "#" gives -1 because key1 is not NONE_KEY, and "#" vs "B"
		// gives 1.
		Collections.sort(al, new Comparator<Map.Entry<String, ArrayList<Member>>>() {

			@Override
			public int compare(Map.Entry<String, ArrayList<Member>> arg0,
					Map.Entry<String, ArrayList<Member>> arg1) {
				String key1 = arg0.getKey();
				String key2 = arg1.getKey();
				int i1 = mNameSortOrder.indexOf(key1);
				int i2 = mNameSortOrder.indexOf(key2);
				if(i1>-1 && i2> -1) return i1-i2;
				if(i1>-1) return -1;
				if(i2>-1) return 1;
				boolean matched1 = key1.matches("[A-Z]");
				boolean matched2 = key2.matches("[A-Z]");
				if(matched1 && matched2) return key1.compareTo(key2);
				if(key1.equals(NONE_KEY)) return 1;
				return -1;
			}

		});
	}
	
	public boolean getAtChecked(Member member)
	{
		return atMemberList.contains(member);
	}

	@Override
	public void loadMember(OnOAHttpTaskListener listener){
	    new OAHttpTask(){
            @Override
            public OAHttpTaskParam run() {  

                // A zero mid is resolved from the team id and stored, so later searches and cache
                // keys use that value.
                int mid = getMid();
                int tid = getTid();
                if(mid == 0){
                    mid = FuncUtil.getCurrentUserMidByTid(tid,true);
                    setMid(mid);
                }
                iniGroupData();
                mCurrentQ = "";
                searchEx(mCurrentQ);
                if(mAllMembers.size()>0){
                    // A clone is published so the UI gets the local result before the network
                    // calls below, without holding the list that searchEx later replaces.
                    ArrayList<Member> oldList = (ArrayList<Member>) mAllMembers.clone();
                    publishOAProgress(oldList);
                }
                getMemberGroup();
                MiniOAAPI.getMembers(ctx, tid, mid, 1);                
                // The database search runs again after the group and member requests so the final
                // list reflects them.
                searchEx(mCurrentQ);               
                return new OAHttpTaskParam();
            }
	    }.setOnOAHttpTaskListener(listener).exec();	    
	}
	
	/**
	 * 显示最近联系人
	 */
	@Override
	protected void searchEx(String q) {
		int mid = getMid();
		int tid = getTid();
		String sql = getSearhQ(q);
		// mAllMembers must be set before getUsedMember runs, because recent members are picked out
		// of this list.
		mAllMembers = (ArrayList<Member>) MemberDbHelper.selectMember((Activity)ctx, mid, tid, ORDER_DEP, sql);			
		// Only an empty query adds the extras, in this order: recent members, then mail groups for
		// TYPE_MAILT, then the database rows.
		if(isSearchQEmpty(q) && TYPE!=TYPE_ONLY_MEMBER){
			ArrayList<Member> atMemberLists = getUsedMember();
			if(TYPE == TYPE_MAILT)
			{
				atMemberLists.addAll(getMemberGroupData());	
			}
			atMemberLists.addAll(mAllMembers);
			mAllMembers = atMemberLists;
		}
		generateMembers(mAllMembers);		
	}
	
	@Override
	protected String getSearhQ(String q){
		// For mFilterDid "3,5" and q "Li Ming", this yields " and did in(3,5)  and isdismiss = 0 "
		// followed by a like clause on '%liming%' over truename, truenamePingying and shenmu.
		String q_did = StringUtils.IsNullOrEmpty(mFilterDid) || mFilterDid.equals("0") ? "" : " and did in(" + mFilterDid + ") ";
		q = q.replaceAll(" ", "");
		if(!q.isEmpty()){
			// Single quotes are doubled so the term stays inside the SQL string literal.
			q = "'%"+q.toLowerCase().replace("'", "''")+"%'";
			q = " and ( truename like "+q+" or truenamePingying like "+q+" or shenmu like "+q+" ) ";
		}
		return q_did + " and isdismiss = 0 "+q;
	}
	
	public void setIsGetLastAtMember(boolean isGetLastAtMember){
		mIsGetLastAtMember = isGetLastAtMember;
	}
	
	private ArrayList<Member> getUsedMember(){
		ArrayList<Member> data = new ArrayList<Member>();
		if(! mIsGetLastAtMember) return data; 
		//获取上一次@的人员
		String sAtMemberCACHE_KEY = "atmember_"+getMid();
		String sAtMember = DbHelper.getValue((Activity)ctx, sAtMemberCACHE_KEY, "");
		if(StringUtils.IsNullOrEmpty(sAtMember))return data;
		String []midsArr = sAtMember.split(",");
		if(midsArr.length==0) return data;
		// The result follows the order of mAllMembers, not the cache order. Matches are clones
		// given the "@" sort letters, so the originals stay in their letter groups.
		for (Member member : mAllMembers) 
		{
			for (int i = 0; i < midsArr.length; i++) 
			{
				int mid =0;
				try{
					mid = Integer.parseInt(midsArr[i]);
				}catch (NumberFormatException e) {
					mid = 0;
					continue;
				}
				if(member.uid == mid)
				{
					Member cloneMember  = member.Clone();
					cloneMember.setSortLetters(ICON_AT); //归入最近@分组
					data.add(cloneMember);
					// Stops early once the count of matches equals the number of cached entries.
					if(data.size()==midsArr.length) return data;
					break;
				}
			}			
		}	
		return data;		
	}
	
	private String getMemberGroupSaveKey(){
		return "membergroup_" + String.valueOf(getMid());
	}
	
	/**
	 * 获取收件组数据
	 */
	private void getMemberGroup(){
		RequestParams req = new RequestParams();
		req.add("teamid",getTid());
		String s = MiniOAAPI.startRequestString("member/getgroups", req);
		LogUtils.i("member_group", s);
		// Only a non-empty response that parses and has no error text is cached; otherwise the
		// previous cached value stays.
		if(StringUtils.IsNullOrEmpty(s)) return;
		try{
			NetDataBaseEntity entity = JSON.parseObject(s, NetDataBaseEntity.class);
			if(entity == null) return;
			if(! StringUtils.IsNullOrEmpty(entity.error)) return;
		}catch(Exception ex){
			return;
		}		
		DbHelper.setValue(ctx, getMemberGroupSaveKey(), s);
	}
	
	private ArrayList<Member> getMemberGroupData(){
		ArrayList<Member> lst = new ArrayList<Member>();
		// Reads the response saved by getMemberGroup; a missing or unparsable value yields an
		// empty list.
		String sData = DbHelper.getValue(ctx, getMemberGroupSaveKey());
		MemberGroup memberGroup ;
		try{
			memberGroup = JSON.parseObject(sData, MemberGroup.class);
			if(memberGroup == null) return lst;
		}catch(Exception ex){
			return lst;
		}	
		if(memberGroup.groupdList == null || memberGroup.groupdList.size()==0) return lst;
		for(MemberGroupItem item : memberGroup.groupdList){
			Member member = new Member();
			member.truename = item.name;
			member.tid = getTid();
			// Group id 12 becomes mid -12, so group rows carry negative mids, and the group's
			// recipient list travels in extraTag.
			member.mid = Integer.valueOf("-" + item.id);
			member.extraTag = item.reclists;
			member.setSortLetters(ICON_MAIL_GROUP);
			lst.add(member);
		}
		return lst;
	}
}
