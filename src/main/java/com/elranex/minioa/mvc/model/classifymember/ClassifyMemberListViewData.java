/*
 * Holds two parallel lists for the classify-member screen. Entry i of memberList holds the members
 * of the classify at entry i of classifyList, and ClassifyMemberModel builds them side by side.
 */
package com.elranex.minioa.mvc.model.classifymember;

import com.elranex.minioa.entity.Member;
import com.elranex.minioa.model.ClassifyMember;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassifyMemberListViewData implements Serializable {

	public ClassifyMemberListViewData(ArrayList<ClassifyMember> classifyList,
			ArrayList<ArrayList<Member>> memberList) {
		super();
		this.classifyList = classifyList;
		this.memberList = memberList;
	}

	public ClassifyMemberListViewData() {
		super();
	}

	private static final long serialVersionUID = 7239151398262191495L;
	public ArrayList<ClassifyMember> classifyList;
	public ArrayList<ArrayList<Member>> memberList;
}
