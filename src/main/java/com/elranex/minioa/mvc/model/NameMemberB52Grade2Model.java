/*
 * Groups team members into creator, assistant, other-class and A/B/C sections using the read-count
 * records that generateMembers loads first. Members that fit none of these get KEY_NONE, which the
 * base class leaves out. getGroupData turns the key at a shown position into its section label.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.elranex.minioa.entity.B52.B52ReadCountItem;
import com.elranex.minioa.entity.Member;

import java.util.List;

public class NameMemberB52Grade2Model extends NameMemberB52BaseModel {
    public NameMemberB52Grade2Model(Context context) {
        super(context);
    }

    @Override
    protected void generateMembers(List<Member> memberList) {
        getInfo();
        super.generateMembers(memberList);
    }

    @Override
    protected String getMemberKey(Member member) {
        // Role is checked first. A member with reading above 1 goes to other-class; otherwise
        // level 1, 2 or 3 chooses A, B or C. No record, or any other level, gives KEY_NONE.
        if (member.role == 4) {
            return KEY_CREATOR;
        } else if (member.role == 3) {
            return KEY_ADMIN;
        } else {

            B52ReadCountItem readCountItem = getReadCountItemByUid(member.uid);
            if (readCountItem != null) {
                if (readCountItem.reading > 1) {
                    return KEY_OTHER_CLASS;
                } else if (readCountItem.level == 1)
                    return KEY_A;
                else if (readCountItem.level == 2)
                    return KEY_B;
                else if (readCountItem.level == 3)
                    return KEY_C;
            }
        }
        return KEY_NONE;
    }

    @Override
    public Object getGroupData(int groupPosition) {
        // Returns null when the position is past either mShowList or mShowIndexKey.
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
        } else if (key.equals(KEY_OTHER_CLASS)) {
            return "其它班学员";
        } else {
            return NONE_KEY;
        }
    }
}
