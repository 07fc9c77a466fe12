/*
 * Wraps the server calls made from a status-post detail screen: delete, favourite, like, follow,
 * pin, best, style, private, copy, vote visibility, note-life switch and check state. Each method
 * starts an OAHttpTask whose run builds the request, calls MiniOAAPI and passes the reply through
 * checkNetJSON, and the resulting OAHttpTaskParam goes to the given listener. No results are kept
 * in fields; extra data travels in param.obj, param.tag or, for vote data, a progress update.
 * Several calls read the signed-in member's mid or tid through getUsersInfoUtil. The delete
 * fallback and setWeiboTopState cast ctx to Activity, so those need the model built with an
 * Activity.
 */
package com.elranex.minioa.mvc.model;

import android.app.Activity;
import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.model.VoteDataModel;
import com.elranex.minioa.model.VoteModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeiboDailyDetailModel extends BaseModel {

    public WeiboDailyDetailModel(Context ctx) {
        super(ctx);
    }

    // 删除微博
    public void delStatuses(
            final Statuses data
            , OnOAHttpTaskListener listener) {

        // Picks the delete endpoint by data.category. 10, 15, 19 and 3 go to deletenote, 12 to
        // appraise/del, 16 to fmitodo/delcomment, and -1 to statusesext/del. Any other value goes
        // to Status_Delete with the signed-in member's mid.
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = null;
                com.elranex.minioa.dao.common.JSON json;
                if (data.category == 10 || data.category == 15
                        || data.category == 19 || data.category == 3) {
                    json = MiniOAAPI.deletenote(data.sid);
                } else if(data.category == 12) {
                    RequestParams requestParams = new RequestParams();
                    requestParams.add("sid", data.sid);
                    json = MiniOAAPI.startRequest("appraise/del", requestParams);
                } else if (data.category == 16) {
                    RequestParams requestParams = new RequestParams();
                    // Here and for category -1 the sid is sent as its absolute value, so a sid of
                    // -42 is posted as 42.
                    requestParams.add("sid", Math.abs(data.sid));
                    json = MiniOAAPI.startRequest("fmitodo/delcomment", requestParams);
                } else if (data.category == -1) {
                    RequestParams requestParams = new RequestParams();
                    requestParams.add("sid", Math.abs(data.sid));
                    json = MiniOAAPI.startRequest("statusesext/del", requestParams);
                } else {
                    // This branch casts ctx to Activity and fails if the model was built with
                    // another kind of Context.
                    json = MiniOAAPI
                            .Status_Delete((Activity) WeiboDailyDetailModel.this.ctx,
                                    getUsersInfoUtil().getMember().mid,
                                    data.sid);
                }

                param = checkNetJSON(json);
                return param;
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    /**
     * Passes mid, sid and type to Statues_Favorite. A _mid of 0 means the current user's mid for
     * tid is looked up first.
     */
    public void statuesFavorite(
            final int tid
            , final int _mid
            , final int sid
            , final int type
            , OnOAHttpTaskListener listener) {

        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = null;

                int mid = _mid;
                if (mid == 0) {
                    mid = FuncUtil.getCurrentUserMidByTid(tid, true);
                    // If the lookup also gives 0, the task ends with a network-error param instead
                    // of sending a request with mid 0.
                    if (mid == 0) {
                        return getErrOAHttpTaskParam("网络错误");
                    }
                }

                com.elranex.minioa.dao.common.JSON json
                        = MiniOAAPI.Statues_Favorite(mid, sid, type);

                param = checkNetJSON(json);
                return param;
            }
        }.setOnOAHttpTaskListener(listener).exec();

    }

    /**
     * Records a like by posting a new status from the signed-in member: pid is sid, content is
     * [good], it is not private, and isreplycomment is 1. The ip, address and title values are
     * fixed.
     */
    public void doILike(int sid
            , OnOAHttpTaskListener listener) {


        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {

                OAHttpTaskParam param = null;

                com.elranex.minioa.dao.common.JSON content = new com.elranex.minioa.dao.common.JSON();
                content.setValue("pid", sid);//原稿id
                content.setValue("category", 0);//类别
                content.setValue("content", "[good]");
                content.setValue("ip", "127.0.0.1");
                content.setValue("address", "address");
                content.setValue("title", "title");
                content.setValue("eventdate", new Date());
                content.setValue("isprivate", 0);//非私有
                content.setValue("isreplycomment", 1);//是否回复到微博里
                content.setValue("commentid", 0);
                content.setValue("commentcategory", 0);

                int mid = getUsersInfoUtil().getMember().mid;

                com.elranex.minioa.dao.common.JSON json = null;
                // An exception from CreateStatus is only printed; json stays null and is handed to
                // checkNetJSON as it is.
                try {
                    json = MiniOAAPI.CreateStatus(mid, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                param = checkNetJSON(json);

                return param;
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    // 获取关注同事微博的状态
    public void attentionTeamMemberState(
            final int _userid
            , OnOAHttpTaskListener listener) {

        // Fetches the attention list for the signed-in member's tid. It puts a Boolean in
        // param.obj telling whether _userid equals the first entry's userid; with an empty list it
        // stays false.
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = null;
                int userid = _userid;
                int tid = getUsersInfoUtil().getMember().tid;

                com.elranex.minioa.dao.common.JSON json = MiniOAAPI.AttentionTeamMemberList(tid);

                param = checkNetJSON(json);
                // The reply and then its list field are each checked, and either failing returns
                // that error param before obj is set.
                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    return param;
                }

                List<com.elranex.minioa.dao.common.JSON> list = json.getList("list");
                param = checkNetListJSON(list);
                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    return param;
                }

                // 只比较列表中的第一项
                param.obj = false;
                for (com.elranex.minioa.dao.common.JSON aJson : list) {
                    param.obj = aJson.getInt("userid") == userid;
                    break;
                }
                return param;
            }


        }.setOnOAHttpTaskListener(listener).exec();
    }

    // 关注同事微博
    public void attentionTeamMember(
            final int flag
            , final int uid
            , OnOAHttpTaskListener listener) {

        // mid is read on the calling thread before the task starts, and flag is forwarded to
        // AttentionTeamMember unchanged.
        final int mid = getUsersInfoUtil().getMember().mid;
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = null;
                com.elranex.minioa.dao.common.JSON json = MiniOAAPI.AttentionTeamMember(mid, uid, flag);

                param = checkNetJSON(json);
                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    return param;
                }
                // On success param.tag carries the uid, so the listener can tell which member the
                // reply is for.
                param.tag = uid;
                return param;
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    // 设置微博置顶标志
    public void setWeiboTopState(
            final int flag
            , final int sid
            , OnOAHttpTaskListener listener) {

        // Sets the pin flag on the server and mirrors it into the local database through
        // DbHelper.settop only after a successful reply, so an error leaves the local copy as it
        // was.
        final int mid = getUsersInfoUtil().getMember().mid;
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = null;
                com.elranex.minioa.dao.common.JSON json = MiniOAAPI.Statuses_SetTop(mid, sid, flag);

                param = checkNetJSON(json);
                if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
                    return param;
                }

                DbHelper.settop((Activity) ctx, sid, flag);
                return param;
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    // 设置微博精华标志
    public void setWeiboBestState(
            final int flag
            , final int sid
            , OnOAHttpTaskListener listener) {

        // Same request shape as setWeiboTopState, but with no local database update.
        final int mid = getUsersInfoUtil().getMember().mid;
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = null;
                com.elranex.minioa.dao.common.JSON json = MiniOAAPI.Statuses_SetBest(mid, sid, flag);

                param = checkNetJSON(json);
                return param;
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    // 设置微博款式
    public void setWeiboStyle(
            final int flag
            , final int sid
            , OnOAHttpTaskListener listener) {

        // flag is passed to SetStatusStyle as the style value.
        final int mid = getUsersInfoUtil().getMember().mid;
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = null;
                com.elranex.minioa.dao.common.JSON json = MiniOAAPI.SetStatusStyle(mid, sid, flag);

                param = checkNetJSON(json);
                return param;
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    // 获取微博信息
    public void getWeiboInfo(
            final int sid
            , final int attention
            , final int _mid
            , final int tid
            , OnOAHttpTaskListener listener) {

        // Loads a post through GetBBSInfo with sid, mid and attention. A _mid of 0 is resolved
        // from tid, as in statuesFavorite.
        final int uid = getUsersInfoUtil().getUserInfo().uid;
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = null;

                int mid = _mid;
                if (mid == 0) {
                    mid = FuncUtil.getCurrentUserMidByTid(tid, true);
                    if (mid == 0) {
                        return getErrOAHttpTaskParam("网络错误");
                    }
                }

                com.elranex.minioa.dao.common.JSON json = MiniOAAPI.GetBBSInfo(sid, mid, attention);

                param = checkNetJSON(json);
                if (param.code != OnOAHttpTaskListener.STATE_SUCCEED) {
                    return param;
                }

                // 投票数据
                com.elranex.minioa.dao.common.JSON voteJson = json.getJSON("vote");
                // A vote block is parsed with fastjson into a VoteDataModel and sent early through
                // publishOAProgress, before the main result. obj holds the parsed data and tag the
                // ids of entries whose votedate is positive. For example, entries 7 and 9 with
                // votedate 0 and 5 give a tag of [9]. An empty vote list sends no progress.
                if (voteJson != null) {
                    VoteDataModel data = com.alibaba.fastjson.JSON.parseObject(voteJson.getJsonObject().toString(), VoteDataModel.class);
                    ArrayList<VoteModel> voteList = data.voteList;
                    if (voteList != null && voteList.size() != 0) {
                        ArrayList<Integer> votedList = new ArrayList<>();
                        for (VoteModel voteModel : voteList) {
                            if (voteModel.votedate > 0) {
                                votedList.add(voteModel.id);
                            }
                        }

                        OAHttpTaskParam param2 = new OAHttpTaskParam();
                        param2.obj = data;
                        param2.tag = votedList;
                        publishOAProgress(param2);
                    }
                }
                // end 投票数据

                return param;
            }

        }.setOnOAHttpTaskListener(listener).exec();
    }

    //  获取微博详细数据
    public void loadWeiboDetail(
            final int sid
            , OnOAHttpTaskListener listener) {

        // Fetches one status by sid; the listener gets whatever param checkNetJSON builds from the
        // reply.
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = null;
                com.elranex.minioa.dao.common.JSON json = MiniOAAPI.GetStatus(sid);
                param = checkNetJSON(json);
                return param;
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    // 复制微博
    public void copy2newbbs(
            final int uid
            , final int sid
            , final String tids
            , final String content
            , OnOAHttpTaskListener listener) {

        // Copies post sid to the teams in tids with the given content, sending the caller's uid
        // and the signed-in member's mid.
        final int mid = getUsersInfoUtil().getMember().mid;

        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = null;
                com.elranex.minioa.dao.common.JSON json = MiniOAAPI.copy2newbbs(uid, sid, mid, tids, content);

                param = checkNetJSON(json);
                return param;
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    // 微博转私密
    public void setBBSPrivate(
            final int sid
            , final int isPrivate
            , OnOAHttpTaskListener listener) {

        // Sends sid and isPrivate to setBBSPrivate; mid is read but not part of the request.
        final int mid = getUsersInfoUtil().getMember().mid;

        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = null;
                com.elranex.minioa.dao.common.JSON json = MiniOAAPI.setBBSPrivate(sid, isPrivate);

                param = checkNetJSON(json);
                return param;
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    // 投票结果对其他人是否公开
    public void setVotePublicResult(
            final int voteId
            , final int isPublic
            , OnOAHttpTaskListener listener) {

        // Sends voteId and isPublic to setVotePublicResult.
        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = null;
                com.elranex.minioa.dao.common.JSON json = MiniOAAPI.setVotePublicResult(voteId, isPublic);

                param = checkNetJSON(json);
                return param;
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    /**
     * Posts sid, category and lifeid to person/notelifeswitch.
     */
    public void switchNoteLife(
            final int sid
            , final int category
            , final Date eventDate
            , final int lifeid
            , OnOAHttpTaskListener listener) {

        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = null;

                RequestParams requestParams = new RequestParams();
                requestParams.add("sid", sid);
                requestParams.add("category", category);
                requestParams.add("lifeid", lifeid);
                // eventDate is sent, as a short date string, only for category 15; other
                // categories never read it, so for them it may be null.
                if (category == 15) {
                    requestParams.add("eventdate", DateUtil.toShortDateString(eventDate));
                }
                com.elranex.minioa.dao.common.JSON json = MiniOAAPI.startRequest("person/notelifeswitch", requestParams);

                param = checkNetJSON(json);
                return param;
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    /**
     * Asks statuses/getcheckstatus about sid, and the listener gets the param checkNetJSON builds
     * from the reply.
     */
    public void getSignState(
            final int sid
            , OnOAHttpTaskListener listener) {

        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = null;

                RequestParams requestParams = new RequestParams();
                requestParams.add("sid", sid);
                com.elranex.minioa.dao.common.JSON json = MiniOAAPI.startRequest("statuses/getcheckstatus", requestParams);

                param = checkNetJSON(json);
                return param;
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }

    /**
     * Sends signState as checktype to statuses/setcheckstatus for sid.
     */
    public void setSignState(
            final int signState
            , final int sid
            , OnOAHttpTaskListener listener) {

        new OAHttpTask() {
            @Override
            public OAHttpTaskParam run() {
                OAHttpTaskParam param = null;

                RequestParams requestParams = new RequestParams();
                requestParams.add("sid", sid);
                requestParams.add("checktype", signState);
                com.elranex.minioa.dao.common.JSON json = MiniOAAPI.startRequest("statuses/setcheckstatus", requestParams);

                param = checkNetJSON(json);
                return param;
            }
        }.setOnOAHttpTaskListener(listener).exec();
    }
}
