/*
 * Groups team members for the reading-team screen. Members who left the group, members who match
 * no other rule, and three-none members get their own sections, so no member falls into the
 * dropped KEY_NONE group. generateMembers loads the read-count records before grouping. getSearhQ
 * builds the SQL filter text for the member search, and getTitleStr shows the team size, splitting
 * off members who have left.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.elranex.minioa.entity.B52.B52ReadCountItem;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.util.FuncUtil;

import java.util.List;

public class NameMemberB52Read100Model extends NameMemberB52BaseModel {
    public NameMemberB52Read100Model(Context context) {
        super(context);
    }

    @Override
    protected void generateMembers(List<Member> memberList) {
        getInfo();
        super.generateMembers(memberList);
    }

    @Override
    protected String getSearhQ(String q) {
        // All spaces are removed first, so "li ming" searches for '%liming%' in truename,
        // truenamePingying and shenmu. Blank input adds only the always-true condition.
        String search = q.replaceAll(" ", "");
        if (!search.isEmpty()) {
            // escape quotes so the search text stays inside the SQL literal
            q = "'%" + search.toLowerCase().replace("'", "''") + "%'";
            search = " and ( truename like " + q + " or truenamePingying like " + q + " or shenmu like " + q + " ) ";
        }
        return " and  1=1" + " " + search;

    }


    @Override
    protected String getMemberKey(Member member) {
        // A member who left is checked before role, so a creator with isdismiss > 0 still lands in
        // the exit group.
        if (member.isdismiss > 0) {
            return KEY_EXIT;
        } else if (member.role == 4) {
            return KEY_CREATOR;
        } else if (member.role == 3) {
            return KEY_ADMIN;
        } else {

            // The read-count record is checked in order: other class, three-none, grade 2, grade
            // 1.1, then level. If a record matches none of these, or is missing, member.grade is
            // checked next. Anything left over goes to KEY_GRADE_NOW.
            B52ReadCountItem readCountItem = getReadCountItemByUid(member.uid);
            if (readCountItem != null) {
                if (readCountItem.reading > 1) {
                    return KEY_OTHER_CLASS;
                } else if (readCountItem.isThreeeNoneMember()) {
                    return KEY_THREE_NONE;
                } else if (readCountItem.grade == 2) {
                    return KEY_GRADE_2;
                } else if (readCountItem.grade == 1.1f) {
                    return KEY_GRADE_1;
                } else if (readCountItem.level == 1)
                    return KEY_A;
                else if (readCountItem.level == 2)
                    return KEY_B;
                else if (readCountItem.level == 3)
                    return KEY_C;
            }
            if (member.grade == 2) {
                return KEY_GRADE_2;
            } else if (member.grade == 1.1f) {
                return KEY_GRADE_1;
            }

        }
        return KEY_GRADE_NOW;
    }

    @Override
    public Object getGroupData(int groupPosition) {
        if (groupPosition >= mShowList.size()) {
            return null;
        }
        if (groupPosition >= mShowIndexKey.size()) {
            return null;
        }
        String key = mShowIndexKey.get(groupPosition);
        if (key.equals(KEY_CREATOR)) {
            return "创建者";
        } else if (key.equals(KEY_ADMIN)) {
            return "助教";
        } else if (key.equals(KEY_A)) {
            return "A";
        } else if (key.equals(KEY_B)) {
            return "B";
        } else if (key.equals(KEY_C)) {
            return "C";
        } else if (key.equals(KEY_GRADE_NOW)) {
            // The label for the default group depends on whether the current team is the read-book
            // team.
            return FuncUtil.isReadBookTeamOfCurrentTeam() ? "读道学员" : "百日读学员";
        } else if (key.equals(KEY_GRADE_2)) {
            return "二阶段学员";
        } else if (key.equals(KEY_GRADE_1)) {
            return "一阶段学员";
        } else if (key.equals(KEY_OTHER_CLASS)) {
            return "其它班学员";
        } else if (key.equals(KEY_THREE_NONE)) {
            return "三无学员";
        } else if (key.equals(KEY_EXIT)) {
            return "退群成员";
        } else {
            return NONE_KEY;
        }
    }

    /**
     * With 30 members of whom 3 have left, this gives "teamname-(27+3)人"; with no one left, it
     * gives "teamname-30人".
     */
    public String getTitleStr() {
        int all = mAllMembers.size();
        int exitMemberCount = getChildCount(KEY_EXIT);
        String titleStr = "";
        if (exitMemberCount == 0) {
            titleStr = this.getUsersInfoUtil().getTeam().teamname + "-" + all + "人";
        } else {
            titleStr = this.getUsersInfoUtil().getTeam().teamname + "-(" + (all - exitMemberCount) + "+" + exitMemberCount + ")人";
        }
        return titleStr;
    }
}
