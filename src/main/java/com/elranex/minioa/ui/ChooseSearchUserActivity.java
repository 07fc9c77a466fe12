/*
 * Configures the shared member chooser to search users by name through "users/search" with the
 * parameter "q", copying each result's uid into mid.
 */
package com.elranex.minioa.ui;

import com.elranex.minioa.entity.Member;

import java.util.List;

public class ChooseSearchUserActivity extends ChooseMemberBaseActivity {

    @Override
    protected void iniView() {
        super.iniView();
        mUserInputET.setHint("请输入姓名");
    }

    @Override
    protected List<Member> handleResult(List<Member> members) {
        // Changes the members in place and returns the same list.
        for (Member member : members) {
            member.mid = member.uid;
        }
        return members;
    }

    @Override
    protected String getAPI() {
        return "users/search";
    }

    @Override
    protected String getSearchParamKey() {
        return "q";
    }

}
