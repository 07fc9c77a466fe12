/*
 * Holds one colleague-visit list fetched from the grasp/gettestingwaters endpoint and turns each
 * entry into what a list row shows: avatar, name, department, content text and colour, plus
 * whether the content is editable. loadData has to run first; until a load succeeds the model
 * reports zero rows. mUserid decides throughout whether a row reads the entry's target_ fields or
 * its own fields. Compared with the signed-in uid, it also decides whether the content is
 * editable. A non-zero mTargetUserid turns off the progress summary.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.SimpleMember;
import com.elranex.minioa.entity.VisitCoWorker;
import com.elranex.minioa.entity.VisitCoWorkerList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.StringUtils;

public class VisitCoWorkerModel extends BaseModel {
    /**
     * Position of the row being worked on, with -1 meaning none; the model only stores and returns
     * it.
     */
    private int mCurrentIndex = -1;
    private int mTeamid;
    private int mUserid;
    private int mTargetUserid;
    /**
     * Starts as an empty list so the getters work before any load, and is replaced as a whole by a
     * successful loadData.
     */
    private VisitCoWorkerList mData = new VisitCoWorkerList();

    public int getCurrentIndex() {
        return mCurrentIndex;
    }
    public void setCurrentIndex(int currentIndex) {
        this.mCurrentIndex = currentIndex;
    }
    public int getmTeamid() {
        return mTeamid;
    }
    public void setTeamid(int teamid) {
        this.mTeamid = teamid;
    }
    public int getUserid() {
        return mUserid;
    }
    public void setUserid(int userid) {
        this.mUserid = userid;
    }
    public int getTargetUserid() {
        return mTargetUserid;
    }
    public void setTargetUserid(int targetUserid) {
        this.mTargetUserid = targetUserid;
    }
    public VisitCoWorkerModel(Context ctx) {
        super(ctx);
    }

    /**
     * Sends the three ids as teamid, userid and target_userid, so set them before calling. The
     * reply string is parsed with fastjson into a VisitCoWorkerList and checked by checkNetJSON,
     * and that param is what the listener receives.
     */
    public void loadData(OnOAHttpTaskListener listener) {

        new OAHttpTask() {
            /** What came back, shown on the main thread. */
            VisitCoWorkerList data;

            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = new OAHttpTaskParam();
                RequestParams requestParams = new RequestParams();
                requestParams.add("teamid", mTeamid);
                requestParams.add("userid", mUserid);
                requestParams.add("target_userid", mTargetUserid);

                String result = MiniOAAPI.startRequestString("grasp/gettestingwaters", requestParams);

                // A null or empty reply is reported as STATE_ERROR with a fetch-failed message,
                // without trying to parse it.
                if (StringUtils.IsNullOrEmpty(result)) {
                    param.code = OnOAHttpTaskListener.STATE_ERROR;
                    param.error = "获取失败";
                    return param;
                }

                data = JSON.parseObject(result, VisitCoWorkerList.class);
                param = checkNetJSON(data);

                return param;
            }

            @Override
            protected void onPostExecute(Object result) {
                // mData is replaced only on success, so a failed reload keeps the rows already
                // loaded. The swap happens before super, so the listener already sees the new
                // data.
                if (((OAHttpTaskParam) result).code == OnOAHttpTaskListener.STATE_SUCCEED) {
                    mData = data;
                }
                super.onPostExecute(result);
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    /**
     * Edits only the in-memory entry and sends nothing to the server; positions outside 0..count-1
     * are ignored.
     */
    public void updateContent(int position, String content) {
        if (position < 0 || position >= getCount()) {
            return;
        }

        VisitCoWorker data = mData.list.get(position);
        data.conent = content;
    }

    public int getCount() {
        // A null mData or a null list both count as zero rows.
        return mData != null && mData.list != null ? mData.list.size() : 0;
    }

    public VisitCoWorker getData(int position) {
        // Returns null for positions at or past the end, and the row getters below turn that into
        // empty values.
        if (position >= getCount()) {
            return null;
        } else {
            return mData.list.get(position);
        }
    }

    public SimpleMember getMember() {
        return mData == null ? null : mData.memberinfo;
    }

    public SimpleMember getTargetMember() {
        return mData == null ? null : mData.target_memberinfo;
    }

    private boolean getTargetMemberInfo() {
        // True whenever mUserid is positive; the row getters and getMember(int) then read the
        // target_ fields instead of the entry's own ones.
        return mUserid > 0;
    }

    // listview中每个item的头像
    public String getAvatarSrc(int position) {
        VisitCoWorker data = getData(position);
        if (data == null) {
            return "";
        }

        return getTargetMemberInfo() ? data.target_avatar : data.avatar;
    }

    // listview中每个item的昵称
    public String getTrueName(int position) {
        VisitCoWorker data = getData(position);
        if (data == null) {
            return "";
        }

        return getTargetMemberInfo() ? data.target_truename : data.truename;
    }

    // listview中每个item的部门
    public String getDepName(int position) {
        VisitCoWorker data = getData(position);
        if (data == null) {
            return "";
        }

        String depName = getTargetMemberInfo() ? data.target_dname : data.dname;

        // The department is wrapped in parentheses, so a dname of Sales gives (Sales).
        return "(" + depName + ")";
    }

    // listview中每个item的TextView是否可编辑
    public boolean isCanEditContent() {
        // Editable only when the signed-in user's uid equals mUserid, that is, when the list being
        // viewed belongs to that user.
        return getUsersInfoUtil().getUserInfo().uid == mUserid;
    }

    // listview中每个item的TextView的文字
    // 如果是自己需要填写同事的内容就提示去填写，如果是他人想查看同事对自己的内容，就提示无内容
    public String getContent(int position) {
        VisitCoWorker data = getData(position);
        String content = data != null ? data.conent : "";

        // Empty content gives a prompt instead: an add prompt naming the entry's target_truename
        // when editable, otherwise a no-record message. Non-empty content goes through
        // StringUtils.limitString with a limit of 100.
        if (StringUtils.IsNullOrEmpty(content)) {
            return isCanEditContent() ? "+ 点击添加与【" + data.target_truename + "】的访谈感受" : "还没有写访问记录！";
        } else {
            return StringUtils.limitString(content, 100);
        }
    }

    public boolean isContentEmpty(int position) {
        VisitCoWorker data = getData(position);
        String content = data != null ? data.conent : "";

        return StringUtils.IsNullOrEmpty(content);
    }

    public int getContentColor(int position) {
        VisitCoWorker data = getData(position);
        String content = data != null ? data.conent : "";

        // Grey matches the placeholder prompt shown for empty content; filled content is black.
        String color = StringUtils.IsNullOrEmpty(content) ? "#999999" : "#000000";

        return Color.parseColor(color);
    }

    /**
     * Counts the entries that have content. With 3 rows and 1 filled, fillCont is 1, which is
     * neither 0 nor 3, so 进行中 is returned; 0 filled gives 未开始 and all filled gives 已完成. It returns
     * an empty string when a target user is set or there are no rows.
     */
    public String getVisitCoWorkerState() {
        if (mTargetUserid != 0) {
            return "";
        }

        int count = getCount();
        if (count == 0) {
            return "";
        }

        int fillCont = 0;
        for (int i = 0; i < count; i++) {
            VisitCoWorker data = getData(i);
            if (!StringUtils.IsNullOrEmpty(data.conent)) {
                fillCont++;
            }
        }

        if (fillCont == 0) {
            return "未开始";
        } else if (fillCont == count) {
            return "已完成";
        } else {
            return "进行中";
        }
    }

    public boolean getDescriptionViewVisible() {
        // Same test as isCanEditContent, so the description shows only to the owner of the list.
        return mUserid == getUsersInfoUtil().getUserInfo().uid;
    }

    /**
     * Builds a Member from the same side of the entry, target_ or own fields, that the row
     * displays, so the person built is the one shown. did becomes a String and tid comes from the
     * model's team id rather than from the entry. Past the end it returns null.
     */
    public Member getMember(int position) {
        VisitCoWorker data = getData(position);
        if (data == null) {
            return null;
        }
        boolean isTarget = getTargetMemberInfo();

        Member member = new Member();

        member.uid = isTarget ? data.target_uid : data.uid;
        member.avatar = isTarget ? data.target_avatar : data.avatar;
        member.did = String.valueOf(isTarget ? data.target_did : data.did);
        member.depName = isTarget ? data.target_dname : data.dname;
        member.isdismiss = isTarget ? data.target_isdismiss : data.isdismiss;
        member.mid = isTarget ? data.target_mid : data.mid;
        member.status = isTarget ? data.target_status : data.status;
        member.truename = isTarget ? data.target_truename : data.truename;

        member.tid = mTeamid;

        return member;
    }
}
