/*
 * Keeps a paged list of evaluation entries and the filter labels shown with it. loadData requests
 * one page from appraise/evalmember with the team id, mFilterStatus and mPage, and hands the
 * parsed TrivalEvaluationList to the listener. It does not store the result: the caller appends
 * entries with addData and moves on with nextPage. clear returns to page 1 and empties the list.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.TrivalEvaluation;
import com.elranex.minioa.entity.TrivalEvaluationList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TrivalEvalutionListModel extends BaseModel{

	public static String SEARCH_KEY_ALL = "全部";
	public static String SEARCH_KEY_EVALUATED = "已评估";
	public static String SEARCH_KEY_NONE = "未评估";
	
	
	/**
	 * Three labels in fixed order (all, evaluated, not evaluated); both getSearchKey and
	 * getShowKey index into this list.
	 */
	private ArrayList<String> mKeyList = new ArrayList<String>();
	private int mCurrentPos;
	private String mCurrentKey = SEARCH_KEY_ALL;
	
	private int mDid = -1;
	private String mDepName = "全部部门";
	private int mUid = 0;
	private String mUserName = "";
	
	private List<TrivalEvaluation> mList = new ArrayList<TrivalEvaluation>();
	/**
	 * Sent as-is in the request, so the default -1 is passed through unchanged.
	 */
	private int mFilterStatus= -1;
	private int mPage = 1;
	public TrivalEvalutionListModel(Context context) {
		super(context);
		mKeyList.add(SEARCH_KEY_ALL);
		mKeyList.add(SEARCH_KEY_EVALUATED);
		mKeyList.add(SEARCH_KEY_NONE);
	}
	
	public String getSearchKey(int position){
		return mKeyList.get(position);
	}
	
	public int getSearhCount(){
		return mKeyList.size();
	}
	
	public String getShowKey(int position) {

		return mKeyList.get(position);
	}
	public String getCurrentKey(){
		return mCurrentKey;
	}
	
	public void setCurrentKey(String key){
		this.mCurrentKey = key;
	}
	
	public void setUid(int uid){
		this.mUid = uid;
	}
	public void setUserName(String name){
		this.mUserName = name;
	}
	
	public void setDid(int did){
		this.mDid = did;
	}
	
	public int getDid(){
		return this.mDid;
	}
	
	public void setDepName(String name){
		this.mDepName = name;
	}
	
	public void setFilterStatus(int status){
		this.mFilterStatus = status;
	}
	public void nextPage(){
		this.mPage ++;
	}
	public void setPage(int page){
		this.mPage = page; 
	}
	
	public int getPage(){
		return this.mPage;
	}
	
	public void clear(){
		this.mPage = 1;
		mList.clear();
	}
	public void loadData(final OnOAHttpTaskListener listener){
		
		OAHttpTask task = new OAHttpTask(){

			@Override
			public OAHttpTaskParam run() {
				
				RequestParams params = new RequestParams();
				
				// Only team id, filter status and page are sent; the department, user and search
				// key fields do not affect this request.
				params.add("tid", TrivalEvalutionListModel.this.getUsersInfoUtil().getTeam().tid);
				params.add("filterstatus", mFilterStatus);
				params.add("pageindex", mPage);
				
				String result = MiniOAAPI.startRequestString("appraise/evalmember", params);
				OAHttpTaskParam taskParam = null;
				// A null or empty response becomes an error result carrying a failure message
				// instead of a parsed list.
				if(StringUtils.IsNullOrEmpty(result)){
					taskParam = TrivalEvalutionListModel.this.getErrOAHttpTaskParam("获取失败");
				}else{
					taskParam = new OAHttpTaskParam();
					TrivalEvaluationList obj = JSON.parseObject(result,TrivalEvaluationList.class);
					taskParam.obj = obj;
				}
				
				return taskParam;
			}
			
		};
		
		task.setOnOAHttpTaskListener(listener).exec();
	}
	
	public int getCount(){
		return mList.size();
	}
	
	public TrivalEvaluation getData(int position){
		// Out-of-range positions return null rather than throwing.
		if(position < 0 || position>=mList.size()){
			return null;
		}
		
		return mList.get(position);
	}
	
	public void addData(List<TrivalEvaluation> list){
		if(list==null)return;
		mList.addAll(list);
	}
	
	public int getCurrentIndex(){
		return mCurrentPos;
	}
	
	public void setCurrentIndex(int index){
		this.mCurrentPos = index;
	}
	
	public void updateData(int position, String content,int status){
		// Out-of-range positions are ignored; otherwise the entry's content and sid status are
		// changed in place.
		if(position < 0|| position>=mList.size()){
			return;
		}
		mList.get(position).content = content;
		mList.get(position).sid = status;
	}
	
}
