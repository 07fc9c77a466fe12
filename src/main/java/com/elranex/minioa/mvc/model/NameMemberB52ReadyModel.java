/*
 * Sorts the members of a reading-class team into display groups and gives each group its label.
 * generateMembers calls getInfo before the base grouping, so the read-count lookup used by
 * getMemberKey already has data. Role comes first in getMemberKey, then the member's read-count
 * item, and members without such an item fall back to their own grade field. getGroupData maps
 * each shown key back to its label.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.elranex.minioa.entity.B52.B52ReadCountItem;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.util.FuncUtil;

import java.util.List;

public class NameMemberB52ReadyModel extends NameMemberB52BaseModel {

	public NameMemberB52ReadyModel(Context context) {
		super(context);
	}

	@Override
	protected void generateMembers(List<Member> membersOfDb) {
		getInfo();
		super.generateMembers(membersOfDb);
	}

	/**
	 * 覆盖以定义UI的Key
	 */
	@Override
	protected String getMemberKey(Member member) {

		// 创建者
		if (member.role == 4)
			return KEY_CREATOR;

		// 管理员
		if (member.role == 3)
			return KEY_ADMIN;

		// The order of the checks below decides overlapping cases: reading above 1 beats any
		// grade, and orgdismiss 3 is tested before grades 1.1 and 1.0, so a grade 1.0 member with
		// orgdismiss 3 lands in the repeat group.
		B52ReadCountItem bcitem = getReadCountItemByUid(member.uid);
		
		if (bcitem != null) {
			if(bcitem.reading > 1)
				return KEY_OTHER_CLASS;
			
			if(bcitem.grade == 2.0f)
				return KEY_GRADE_2;
			
			//复读成员
			if(bcitem.orgdismiss == 3)
				return KEY_GRADE_REPEAT;
			
			if(bcitem.grade == 1.1f)
				return KEY_GRADE_1;
			
			if(bcitem.grade == 1.0f)
				return KEY_GRADE_NOW;
			
			return KEY_GRADE_READY;
		}
		
		//没有找到阅读统计数据，直接以成员的grade字段作为判断标准
		
		if(member.grade == 2.0f)
			return KEY_GRADE_2;
		
		if(member.grade == 1.1f)
			return KEY_GRADE_1;
		
		if(member.grade == 1.0f)
			return KEY_GRADE_NOW;
		
		return KEY_GRADE_READY;
	}

	
	@Override
	public Object getGroupData(int groupPosition) {
		// Both lists are bounds-checked, so a position past either list yields null instead of
		// throwing.
		if (groupPosition >= mShowList.size())
			return null;
		if (groupPosition >= mShowIndexKey.size())
			return null;

		String key = mShowIndexKey.get(groupPosition);

		if (key.equals(KEY_CREATOR))
			return "创建者";

		if (key.equals(KEY_ADMIN))
			return "助教";

		if(key.equals(KEY_GRADE_2))
			return "二阶段学员";

		if(key.equals(KEY_GRADE_1))
			return "一阶段学员";

		// The label for this key depends on the current team's type.
		if(key.equals(KEY_GRADE_NOW))
			return FuncUtil.isReadBookTeamOfCurrentTeam() ? "读道学员" : "百日读学员";

		if(key.equals(KEY_GRADE_REPEAT))
			return "复读成员";

		if(key.equals(KEY_GRADE_READY))
			return "预备学员";

		if(key.equals(KEY_OTHER_CLASS))
			return "其它班学员";
		
		return NONE_KEY;

	}
	
}
