/*
 * Groups team members in a two-level tree with int keys: the second level comes from role and
 * read-count data, and the third level is always KEY_NONE. generateMembers first loads the team's
 * read-count records, synchronously, so getSecondKey can use them. upgrade2 collects the uids of
 * the A group and, in a pooled task, asks the server to add them all to the team
 * Constants.B52_TEAM_GRADE_2. On success it posts a refresh message on the default EventBus.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.B52.B52ReadCountData;
import com.elranex.minioa.entity.B52.B52ReadCountItem;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NameMemberB52Grade1Model extends TreeMemberBaseModel {

    public NameMemberB52Grade1Model(Context context) {
        super(context);
        // Sets the A/B/C key values this tree uses for the second-level groups.
        KEY_A = 8;
        KEY_B = 9;
        KEY_C = 10;
    }

    private List<B52ReadCountItem> mB52ReadCountData = new ArrayList<>();

    //获取请求数据
    private void getInfo() {
        RequestParams params = new RequestParams();
        params.add("tid", this.getUsersInfoUtil().getTeam().tid);
        B52ReadCountData data = MiniOAAPI.startRequest("b52/b52readcount", params, B52ReadCountData.class);
        if (OAHttpTaskParam.get(data).isSuc()) {
            mB52ReadCountData = data.list;
        }
    }

    @Override
    protected void generateMembers(List<Member> memberList) {
        // The read-count data must be loaded before the superclass builds the groups, because
        // getSecondKey reads it for each member.
        getInfo();
        super.generateMembers(memberList);
    }

    @Override
    protected int getSecondKey(Member member) {
        // Role wins over read-count data. If a read-count record exists, member.grade is never
        // checked. For example, reading 1, grade 1.1 and level 2 gives KEY_B, while level 4 or
        // another grade falls through to KEY_NONE. With no record, member.grade 2.0 gives
        // KEY_GRADE_2.
        if (member.role == 4) {
            return KEY_CREATOR;
        } else if (member.role == 3) {
            return KEY_ADMIN;
        } else {
            B52ReadCountItem readCountItem = getReadCountItemByUid(member.uid);
            if (readCountItem != null) {
                if (readCountItem.reading > 1) {
                    return KEY_OTHER_CLASS;
                } else if (readCountItem.isThreeeNoneMember()) {
                    return KEY_THREE_NONE;
                } else if (readCountItem.grade == 1.1f) {
                    if (readCountItem.level == 1)
                        return KEY_A;
                    else if (readCountItem.level == 2)
                        return KEY_B;
                    else if (readCountItem.level == 3)
                        return KEY_C;
                } else if (readCountItem.grade == 2.0f) {
                    return KEY_GRADE_2;
                }
                return KEY_NONE;
            }
            if (member.grade == 1.1f) {
                return KEY_GRADE_1;
            } else if (member.grade == 2.0f) {
                return KEY_GRADE_2;
            }
        }
        return KEY_NONE;
    }

    /**
     * Returns true only when the child at that position falls in the A group and the signed-in
     * member has role 4.
     */
    public boolean getUpgradeEnable(int groupPosition, int childPosition) {
        int secondKey = this.getSecondKey(getChildData(groupPosition, childPosition));
        return (secondKey == KEY_A && UIHelper.getUsersInfoUtil().getMember().role == 4);
    }

    protected B52ReadCountItem getReadCountItemByUid(int uid) {
        if (mB52ReadCountData == null) {
            return null;
        }
        for (B52ReadCountItem readCountItem : mB52ReadCountData) {
            if (readCountItem.userid == uid) {
                return readCountItem;
            }
        }
        return null;
    }

    @Override
    protected int getThirdKey(Member member) {
        return KEY_NONE;
    }

    /**
     * Keys with no matching label return NONE_KEY.
     */
    @Override
    protected String getSecondName(int key) {
        String name;
        if (key == KEY_CREATOR) {
            name = "创建者";
        } else if (key == KEY_ADMIN) {
            name = "助教";
        } else if (key == KEY_GRADE_2) {
            name = "二阶段学员";
        } else if (key == KEY_GRADE_1) {
            name = "一阶段学员";
        } else if (key == KEY_A) {
            name = "A";
        } else if (key == KEY_B) {
            name = "B";
        } else if (key == KEY_C) {
            name = "C";
        } else if (key == KEY_OTHER_CLASS) {
            name = "其它班学员";
        } else if (key == KEY_THREE_NONE) {
            name = "三无学员";
        } else {
            return NONE_KEY;
        }
        return name;
    }

    @Override
    protected String getThirdName(int key) {
        if (key == KEY_A) {
            return "A";
        } else if (key == KEY_B) {
            return "B";
        } else if (key == KEY_C) {
            return "C";
        } else {
            return NONE_KEY;
        }
    }


    /**
     * Only members under second key A and third key KEY_NONE are sent, which matches getThirdKey
     * always returning KEY_NONE. The uids are sent comma-joined, so [12, 34] becomes "12,34".
     */
    public void upgrade2() {
        new OAHttpTaskPool() {
            @Override
            public OAHttpTaskParam run() {
                List<Member> list = getMembersByKey(KEY_A, KEY_NONE);
                ArrayList<Integer> uidList = new ArrayList<>();
                for (Member member : list) {
                    uidList.add(member.uid);
                }
                RequestParams params = new RequestParams();
                params.add("uids", StringUtils.joinInteger(",", uidList));
                params.add("tid", Constants.B52_TEAM_GRADE_2);
                return OAHttpTaskParam.get(MiniOAAPI.startRequest("teams/batchjointeam", params));
            }

            @Override
            protected void onPreExecute() {
                UIHelper.ToastMessage(getContext(), "正在加入...");
            }

            @Override
            protected void onPostExecute(Object o) {
                OAHttpTaskParam param = (OAHttpTaskParam) o;
                if (param.isSuc()) {
                    // On success, this message tells subscribers to reload the member list; on
                    // failure, the server's error text is shown instead.
                    EventBus.getDefault().post(new BusMessage("ACTIOIN_REFRESH_MEMBERLIST"));
                    UIHelper.ToastMessage(getContext(), "加入成功");
                } else {
                    UIHelper.ToastMessage(getContext(), param.error);
                }
            }
        }.execPool();
    }
}
