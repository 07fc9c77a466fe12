/*
 * Extends the task result with addList, the members newly added to a classify, and a listData
 * field for list data.
 */
package com.elranex.minioa.mvc.model.classifymember;

import com.elranex.minioa.entity.Member;
import com.elranex.minioa.net.OAHttpTaskParam;

import java.util.ArrayList;

public class ClassifyMemberTaskParam extends OAHttpTaskParam {
	
	/**
	 * 新添加的列表
	 */
	public ArrayList<Member> addList;
	
	public ClassifyMemberListViewData listData;

}
