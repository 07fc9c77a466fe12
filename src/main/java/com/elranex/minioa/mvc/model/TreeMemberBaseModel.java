/*
 * Supplies the hooks of TreeMemberModel for a member tree. It sorts each group's members and then
 * the groups themselves by ascending key, and builds the search condition from the query and the
 * team's cfg_vipteam. getSecondKey always returns 0, which isAddSecondKey turns down because 0
 * equals KEY_NONE. getThirdKey also always returns 0, and both level-name methods return empty
 * strings.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.elranex.minioa.entity.Member;
import com.elranex.minioa.util.StringUtils;

import java.util.Collections;

public class TreeMemberBaseModel extends TreeMemberModel {

    protected int KEY_NONE = 0;
    protected int KEY_CREATOR = 1;
    protected int KEY_ADMIN = 2;
    protected int KEY_GRADE_2 = 3;
    protected int KEY_GRADE_1 = 4;
    protected int KEY_GRADE_NOW = 5;
    protected int KEY_GRADE_REPEAT = 6;
    protected int KEY_GRADE_READY = 7;

    protected int KEY_OTHER_CLASS = 110;

    protected int KEY_THREE_NONE = 120;

    protected int KEY_A = 1;
    protected int KEY_B = 2;
    protected int KEY_C = 3;

    public TreeMemberBaseModel(Context context) {
        super(context);
        // ORDER_DEP orders members by role and grade, both descending, then by truenamePingying.
        NONE_KEY = " ";
        ORDER_DEP = "role desc , grade desc, truenamePingying";

    }

    @Override
    public void setIniStatus(String status) {
        StringUtils.IsNullOrEmpty(status);
    }

    @Override
    protected boolean isAddEmpty() {
        return true;
    }

    @Override
    public Object getGroupData(int position) {

        // A position past the end gives null rather than an exception.
        if (position >= mDatalist.size()) {
            return null;
        }

        return mDatalist.get(position).name;
    }

    @Override
    protected boolean isAddMember(Member temp) {
        boolean isadd = true;

        return isadd;
    }

    @Override
    protected void iniGroupData() {

    }

    @Override
    protected void sortData() {
        for (int i = 0; i < mTmpDatalist.size(); i++) {
            // Each group's list is sorted first, and then the groups themselves, both in ascending
            // key order.
            Collections.sort(mTmpDatalist.get(i).list, (item1, item2) -> {
                return item1.key - item2.key;
            });
        }

        Collections.sort(mTmpDatalist, (item1, item2) -> {
            return item1.key - item2.key;
        });
    }

    @Override
    protected boolean isAddSecondKey(int secondkey) {
        return secondkey != KEY_NONE;
    }

    @Override
    protected String getSecondName(int secondkey) {
        return "";
    }

    @Override
    protected int getSecondKey(Member temp) {
        return 0;
    }

    @Override
    protected String getSearhQ(String search) {
        // All spaces are removed, so "li si" is searched as "lisi".
        search = search.replaceAll(" ", "");
        String searchQ2 = "";
        String searchQ3 = "";
        String searchQ4 = "";
        if (!search.isEmpty()) {

            // 单引号转义，防止拼接的 SQL 被破坏
            search = search.toLowerCase().replace("'", "''");
            searchQ2 = "'%" + search + "%'";// 搜索名字

            // Matches the text anywhere in truename, truenamePingying or shenmu. For "O'Neil" this
            // gives "like '%o''neil%'" for each column.
            searchQ3 = " and ( truename like " + searchQ2 + " or truenamePingying like " + searchQ2 + " or shenmu like " + searchQ2 + " ) ";
        }
        int vipteam = getUsersInfoUtil().getTeam().cfg_vipteam;
        // A cfg_vipteam of 0 or 1 limits results to departmentlevel 0 or 1; any other value adds
        // no level filter.
        searchQ4 = vipteam == 1 || vipteam == 0 ? " and departmentlevel in(0,1) " : " ";

        // The condition always starts with "isdismiss = 0"; the search part is added only when the
        // text is not empty.
        return " and isdismiss = 0 " + searchQ4 + searchQ3;
    }

    @Override
    protected int getThirdKey(Member temp) {
        return 0;
    }

    @Override
    protected String getThirdName(int thirdkey) {
        return "";
    }
}
