/*
 * Loads the current team's member classifies, adds and deletes classifies, and assigns members to
 * them. Each action runs an OAHttpTask whose run() makes blocking API calls off the main thread
 * and hands an OAHttpTaskParam to the given listener. refreshClassifyMember returns a new
 * ClassifyMemberListViewData in the result's obj without storing it. mListData only changes when
 * setListData is called. isExist and addClassifyMember read mListData. addClassifyMember with a
 * nonzero classifyid also reads currentGroupPos, so that field must index a group in mListData
 * before the call.
 */
package com.elranex.minioa.mvc.model.classifymember;

import android.app.Activity;
import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.model.ClassifyMember;
import com.elranex.minioa.mvc.model.BaseModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassifyMemberModel extends BaseModel{

	public ClassifyMemberModel(Context ctx) {
		
		super(ctx);
		// Starts with empty lists so that isExist and the group lookups see no null before the
		// first setListData.
		mListData = new ClassifyMemberListViewData(new ArrayList<ClassifyMember>(), new ArrayList<ArrayList<Member>>());
	}
	
	public ClassifyMemberListViewData mListData;
	
	/**
	 * 当前分组列表位置
	 */
	public int currentGroupPos;
	
	public void refreshClassifyMember(OnOAHttpTaskListener listener){
		
		new OAHttpTask() {
			
			@Override
			public OAHttpTaskParam run() {
				
				return getData();
			}
			
			private OAHttpTaskParam getData() {
				
				JSON json = MiniOAAPI.GetMemberClass(getUsersInfoUtil().getTeam().tid);
				OAHttpTaskParam param = checkNetJSON(json);
				if(param.code == OnOAHttpTaskListener.STATE_ERROR)
					return param;
				
				// Each entry of "list" becomes one classify. An empty member list is added at the
				// same index so the two lists stay parallel.
				List<JSON> cList = json.getList("list");
				param = checkNetListJSON(cList);
				if(param.code == OnOAHttpTaskListener.STATE_ERROR)
					return param;

				
				ArrayList<ClassifyMember> clssifyList = new ArrayList<ClassifyMember>();
				ArrayList<ArrayList<Member>> memberList = new ArrayList<ArrayList<Member>>();
					
				for (JSON item : cList) {
					clssifyList.add(com.alibaba.fastjson.JSON.parseObject(item.getJsonObject().toString(), ClassifyMember.class));
					ArrayList<Member> list = new ArrayList<Member>();
					memberList.add(list);
				}
				

				// Members are requested in " classid desc" order, and the break below depends on
				// it. The first member with classid 0 ends the loop, so every member after it is
				// skipped.
				List<Member> mList = MiniOAAPI.Team_GetMembers(getUsersInfoUtil().getMember().mid, getUsersInfoUtil().getMember().tid, false, (Activity)ctx," classid desc",0);
				for (Member member : mList) {
					
					if(member.classid == 0){
						break;
					}
					
					// Finds the group with indexOf on a ClassifyMember built from classid and tid,
					// so the match follows ClassifyMember.equals. A member whose classify is not
					// in the list is skipped.
					int index = clssifyList.indexOf(new ClassifyMember(member.classid, member.tid));
					if(index == -1){
						continue;
					}
					
					ArrayList<Member> item = memberList.get(index);
					item.add(member);
				}
				
				// A fresh param replaces the one that passed the checks, and carries the built
				// lists as its obj.
				param = new OAHttpTaskParam();
				param.setObj(new ClassifyMemberListViewData(clssifyList, memberList));
				return param;
			}
		}.setOnOAHttpTaskListener(listener).exec();
		
	};
	
	/**
	 * 更新数据源
	 * @param data
	 */
	public void setListData(ClassifyMemberListViewData data){

		// Copies the references, not the lists, so mListData and data share the same ArrayList
		// objects.
		mListData.classifyList = data.classifyList;
		mListData.memberList = data.memberList;
	}
	
	/**
	 * 删除分类
	 * @param classid
	 * @param listener
	 */
	public void delClass(final int classid,OnOAHttpTaskListener listener){
		
		new OAHttpTask() {
			
			@Override
			public OAHttpTaskParam run() {
				
				return delData();
			}
			
			private OAHttpTaskParam delData() {
				
				// The checked result goes to the listener unchanged. mListData is not updated
				// here, so the deleted classify stays in it until new data is set.
				JSON json = MiniOAAPI.DelMemberClass(getUsersInfoUtil().getMember().mid, classid);
				OAHttpTaskParam param = checkNetJSON(json);
				if(param.code == OnOAHttpTaskListener.STATE_ERROR)
					return param;
				
				return param;
			}
		}.setOnOAHttpTaskListener(listener).exec();
	}
	
	/**
	 * 是否已存在
	 * @param classifyName
	 * @return
	 */
	private boolean isExist(String classifyName){
		
		// Exact, case-sensitive match of the name against the classifies currently in mListData.
		for (ClassifyMember item : mListData.classifyList) {
			if(item.name.equals(classifyName))
				return true;
		}
		return false;
	}
	
	/**
	 * 添加分类标签
	 * @param classifyName
	 * @param id
	 */
	public void addClassify(final String classifyName,final int id,OnOAHttpTaskListener listener){

		// A duplicate name stops before any request. With id 0 the listener gets OnError with a
		// message. With any other id the method returns without calling the listener.
		if(isExist(classifyName)){
			if(id == 0 && listener != null){
				OAHttpTaskParam param = new OAHttpTaskParam();
				param.state = OnOAHttpTaskListener.STATE_ERROR;
				param.error = "该分类已经存在";
				listener.OnError(param); 
			}
			return;
		}
		
		new OAHttpTask() {
			
			@Override
			public OAHttpTaskParam run() {
				
				return addData();
			}
			
			private OAHttpTaskParam addData() {
				
				JSON json = MiniOAAPI.AddMemberClass(getUsersInfoUtil().getTeam().tid, getUsersInfoUtil().getMember().mid,id, classifyName);
				OAHttpTaskParam param = checkNetJSON(json);
				if(param.code == OnOAHttpTaskListener.STATE_ERROR)
					return param;
				
				return param;
			}
		}.setOnOAHttpTaskListener(listener).exec();
	};
	
	/**
	 * 给人员添加标签
	 * @param classifyid
	 * @param memberlist
	 * @param listener
	 */
	public void addClassifyMember(final int classifyid,final ArrayList<Member> memberlist, OnOAHttpTaskListener listener){
		
		new OAHttpTask() {
			
			@Override
			public OAHttpTaskParam run() {
				
				return add();
			}
			
			private OAHttpTaskParam add() {
				
				ArrayList<Integer> addMemberList = new ArrayList<Integer>();
				ArrayList<Member> newAddList = new ArrayList<Member>();
				// With classifyid 0, every given member is sent and none is skipped. Otherwise,
				// members already in the group at currentGroupPos (checked by contains) are
				// dropped. The others get that group's id written into their classid, on the
				// background thread.
				if (classifyid == 0) {
					for (Member member : memberlist) {
						addMemberList.add(member.mid);
						newAddList.add(member);
					}
				}else{
					ArrayList<Member> list = mListData.memberList.get(currentGroupPos);
					// The classid written to each member comes from the classify at
					// currentGroupPos. The server call sends classifyid.
					int  id = mListData.classifyList.get(currentGroupPos).id;
					
					for (Member member : memberlist) {
						if(!list.contains(member)){
							member.classid = id;
							addMemberList.add(member.mid);
							newAddList.add(member);
						}
					}
				}
				
				// Nothing new to send gives an error result and makes no request.
				if(addMemberList.size() == 0)
					return getErrOAHttpTaskParam("已经在该分类中");
				
				// Member ids are joined with commas; for example, mids 3 and 7 become "3,7".
				String join = StringUtils.joinInteger(",", addMemberList);
				JSON json = MiniOAAPI.SetMmemberclass(getUsersInfoUtil().getMember().mid, join, classifyid); 
				// The subclass param is passed to checkNetJSON so that the cast holds and addList
				// can carry the members newly added to the listener.
				ClassifyMemberTaskParam param = new ClassifyMemberTaskParam();
				param = (ClassifyMemberTaskParam) checkNetJSON(param, json);
				param.addList = newAddList;
				return param;
			}
		}.setOnOAHttpTaskListener(listener).exec();
	};
	
}
