package com.elranex.minioa.dao;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.httprequests.OAuthHttpPost;
import com.elranex.minioa.dao.httprequests.OAuthMultiPartHttpPost;
import com.elranex.minioa.entity.RibaoEntity;
import com.elranex.minioa.entity.Schedule;
import com.elranex.minioa.entity.SidDate;
import com.elranex.minioa.entity.SidJson;
import com.elranex.minioa.entity.SignIn;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Fetches daily reports from the server, stores the ones not yet cached locally, and then reads
 * the page back from the local database. Sign-ins, schedules and plans are attached to the
 * matching reports.
 */
public class MiniOAAPI {

    /**
     * Write lock held while fetched rows are inserted, so the multi-table insert happens under one
     * lock and one transaction.
     */
    private static ReentrantReadWriteLock DBLock = new ReentrantReadWriteLock();
    /**
     * Re-entry guard: a second call made while a load is running returns null at once. It is a
     * plain static flag with no synchronization.
     */
    public static boolean ribaoLoading = false;

    /**
     * deptid -2 requests followed ("attention") reports across all departments, -1 requests all
     * departments, and any other value filters to that department id. When getCache is true or any
     * step fails, the page is served from the local database.
     */
    public static List<RibaoEntity> getAllReportidsByWeibo(int pageindex, int pagesize, Context c, boolean getCache, int deptid) {
        if (ribaoLoading) return null;
        ribaoLoading = true;
        List<String> jsons = new ArrayList<String>();
        List<String> checkJsons = new ArrayList<String>();//签到列表
        List<String> scheduleJsons = new ArrayList<String>();//日程列表
        List<String> planJsons = new ArrayList<String>();//计划列表
        try {
            if (getCache) {
                // Jumps straight into the catch block, so the cache path and the failure path
                // share the same code.
                throw new Exception("指定从缓存中获取");
            }
            String url = APIUrl.getAllReportids();
            OAuthMultiPartHttpPost req = new OAuthMultiPartHttpPost(String.format("%s.json", url));
            // The current member id is sent so the server can scope the id list to this member.
            req.addPart("mid", Integer.valueOf((getUsersInfoUtil()).getMember().mid));
            req.addPart("pageindex", Integer.valueOf(pageindex));
            req.addPart("pagesize", Integer.valueOf(pagesize));
            req.addPart("getMember", 1);

            if (deptid == -2) {
                req.addPart("attention", 1);
                req.addPart("departmentid", -1);
            } else if (deptid == -1) {
                req.addPart("attention", 0);
                req.addPart("departmentid", -1);
            } else {
                req.addPart("attention", 0);
                req.addPart("departmentid", deptid);
            }

            JSON obj = Serializer.DeserializeObject(req.Request());
            // A null parse result counts as a network failure and falls back to the cache.
            if (obj == null) throw new Exception("网络不通");

            // The first request returns only ids and modify dates. Full bodies are fetched in a
            // second request, and only for ids not already stored.
            List<JSON> results = obj.getList("statuses");
            // These three lists stay empty, so the sign-in, schedule and plan loops below do
            // nothing and their id strings are sent empty.
            List<JSON> checkresults = new ArrayList<JSON>();
            List<JSON> scheduleresults = new ArrayList<JSON>();
            List<JSON> planresults = new ArrayList<JSON>();
            List<JSON> memberresults = obj.getList("member");

            List<SidDate> localids = new ArrayList<SidDate>();
            List<SidDate> checklocalids = new ArrayList<SidDate>();
            List<SidDate> schedulelocalids = new ArrayList<SidDate>();
            List<SidDate> planlocalids = new ArrayList<SidDate>();
            List<SidDate> memberlocalids = new ArrayList<SidDate>();

            for (int i = 0; i < results.size(); i++)//循环日报
            {
                SidDate item = new SidDate();
                item.sid = results.get(i).getInt("sid");
                item.modifydate = results.get(i).getInt("modifydate");
                localids.add(item);
            }

            for (int i = 0; i < checkresults.size(); i++)//循环签到
            {
                SidDate item = new SidDate();
                item.sid = checkresults.get(i).getInt("_id");
                item.modifydate = checkresults.get(i).getInt("modifydate");
                checklocalids.add(item);
            }

            for (int i = 0; i < scheduleresults.size(); i++)//循环日程
            {
                SidDate item = new SidDate();
                item.sid = scheduleresults.get(i).getInt("_id");
                item.modifydate = scheduleresults.get(i).getInt("modifydate");
                schedulelocalids.add(item);
            }

            for (int i = 0; i < planresults.size(); i++)//循环计划
            {
                SidDate item = new SidDate();
                item.sid = planresults.get(i).getInt("_id");
                item.modifydate = planresults.get(i).getInt("modifydate");
                planlocalids.add(item);
            }

            for (int i = 0; i < memberresults.size(); i++)//循环成员
            {
                SidDate item = new SidDate();
                item.sid = memberresults.get(i).getInt("mid");
                item.modifydate = memberresults.get(i).getInt("modifydate");
                memberlocalids.add(item);
            }

            // Returns the locally stored reports whose sids are in localids, as JSON. Anything
            // missing from it is fetched in full.
            List<SidJson> localhasids = DbHelper.selectHasReport((Activity) c, localids);//以json形式返回已存在记录
            List<Integer> cosids = new ArrayList<Integer>();
            // The membership test is linear, so the cost is O(n*m). The lists are bounded by
            // pagesize and the member count.
            for (int i = 0; i < localids.size(); i++) {
                boolean _has = false;
                for (int j = 0; j < localhasids.size(); j++) {
                    // Matching is by sid only. Here the modify date takes no part in deciding
                    // whether a row must be refetched.
                    if (localids.get(i).sid == localhasids.get(j).sid) {
                        _has = true;
                        break;
                    }
                }
                if (!_has) {
                    cosids.add(localids.get(i).sid);
                }
            }

            List<SidJson> localhascheckids = new ArrayList<SidJson>();
            List<Integer> checkcosids = new ArrayList<Integer>();
            for (int i = 0; i < checklocalids.size(); i++) {
                boolean _has = false;
                for (int j = 0; j < localhascheckids.size(); j++) {
                    if (checklocalids.get(i).sid == localhascheckids.get(j).sid) {
                        _has = true;
                        break;
                    }
                }
                if (!_has) {
                    checkcosids.add(checklocalids.get(i).sid);
                }
            }

            List<SidJson> localhasscheduleids = new ArrayList<SidJson>();
            List<Integer> schedulecosids = new ArrayList<Integer>();
            for (int i = 0; i < schedulelocalids.size(); i++) {
                boolean _has = false;
                for (int j = 0; j < localhasscheduleids.size(); j++) {
                    if (schedulelocalids.get(i).sid == localhasscheduleids.get(j).sid) {
                        _has = true;
                        break;
                    }
                }
                if (!_has) {
                    schedulecosids.add(schedulelocalids.get(i).sid);
                }
            }

            List<SidJson> localhasplanids = new ArrayList<SidJson>();
            List<Integer> plancosids = new ArrayList<Integer>();
            for (int i = 0; i < planlocalids.size(); i++) {
                boolean _has = false;
                for (int j = 0; j < localhasplanids.size(); j++) {
                    if (planlocalids.get(i).sid == localhasplanids.get(j).sid) {
                        _has = true;
                        break;
                    }
                }
                if (!_has) {
                    plancosids.add(planlocalids.get(i).sid);
                }
            }

            List<SidJson> localhasmemberids = DbHelper.selectHasMembers((Activity) c, memberlocalids);//以json形式返回已存在记录
            List<Integer> memberids = new ArrayList<Integer>();
            for (int i = 0; i < memberlocalids.size(); i++) {
                boolean _has = false;
                for (int j = 0; j < localhasmemberids.size(); j++) {
                    if (memberlocalids.get(i).sid == localhasmemberids.get(j).sid) {
                        _has = true;
                        break;
                    }
                }
                if (!_has) {
                    memberids.add(memberlocalids.get(i).sid);
                }
            }

            List<JSON> needResult = new ArrayList<JSON>();
            List<JSON> needCheckResult = new ArrayList<JSON>();
            List<JSON> needScheduleResult = new ArrayList<JSON>();
            List<JSON> needPlanResult = new ArrayList<JSON>();
            List<JSON> needMemberResult = new ArrayList<JSON>();
            // The second request is skipped when every item is already stored locally.
            if (cosids.size() > 0 || checkcosids.size() > 0 || schedulecosids.size() > 0 || plancosids.size() > 0 || memberids.size() > 0) {
                String sids = "";
                String sscheckids = "";
                String ssschids = "";
                String ssplanids = "";
                String memberReq = "";

                // Builds a comma-separated list with no trailing comma. For example, [5, 9, 12]
                // becomes "5,9,12".
                for (int i = 0; i < cosids.size(); i++) {
                    if (i != cosids.size() - 1) {
                        sids += (cosids.get(i) + ",");
                    } else {
                        sids += (cosids.get(i));
                    }
                }

                for (int i = 0; i < checkcosids.size(); i++) {
                    if (i != checkcosids.size() - 1) {
                        sscheckids += (checkcosids.get(i) + ",");
                    } else {
                        sscheckids += (checkcosids.get(i));
                    }
                }

                for (int i = 0; i < schedulecosids.size(); i++) {
                    if (i != schedulecosids.size() - 1) {
                        ssschids += (schedulecosids.get(i) + ",");
                    } else {
                        ssschids += (schedulecosids.get(i));
                    }
                }

                for (int i = 0; i < plancosids.size(); i++) {
                    if (i != plancosids.size() - 1) {
                        ssplanids += (plancosids.get(i) + ",");
                    } else {
                        ssplanids += (plancosids.get(i));
                    }
                }

                for (int i = 0; i < memberids.size(); i++) {
                    if (i != memberids.size() - 1) {
                        memberReq += (memberids.get(i) + ",");
                    } else {
                        memberReq += (memberids.get(i));
                    }
                }

                url = APIUrl.getReportextbyids();
                OAuthHttpPost extReq = new OAuthHttpPost(String.format("%s.json", url));
                // category 2 matches the category passed to selectReport below, so what is
                // inserted is what gets read back.
                extReq.AddParams("tid", getUsersInfoUtil().getLoginUser().TeamID);
                extReq.AddParams("category", 2);
                extReq.AddParams("sids", sids);
                extReq.AddParams("checkids", sscheckids);
                extReq.AddParams("schids", ssschids);
                extReq.AddParams("planids", ssplanids);
                extReq.AddParams("mids", memberReq);

                obj = Serializer.DeserializeObject(extReq.Request());
                if (obj == null) throw new Exception("网络不通");
                needResult = obj.getList("statuses");
                needCheckResult = obj.getList("check");
                needScheduleResult = obj.getList("schedule");
                needPlanResult = obj.getList("plan");
                needMemberResult = obj.getList("member");

                if (needResult.size() > 0 || needCheckResult.size() > 0 || needScheduleResult.size() > 0 || needPlanResult.size() > 0 || needMemberResult.size() > 0)//插入数据库
                {
                    // The lock is taken before the database is opened. It is released in finally,
                    // after endTransaction and closeDB, so a failed insert never leaves it held.
                    DBLock.writeLock().lock();
                    SQLiteDatabase db = DbHelper.getDB((Activity) c);
                    try {
                        db.beginTransaction();
                        // All five inserts share one transaction. If any of them throws, the
                        // transaction is not marked successful, so none of them is committed. The
                        // error is only logged, and the method goes on to read whatever the
                        // database holds.
                        DbHelper.insertReport(db, getUsersInfoUtil().getLoginUser().TeamID, needResult);
                        DbHelper.insertSignIn(db, getUsersInfoUtil().getLoginUser().TeamID, needCheckResult);
                        // The last argument tells the two kinds apart in the same table: 0 stores
                        // schedules and 1 stores plans.
                        DbHelper.insertSchedule(db, getUsersInfoUtil().getLoginUser().TeamID, needScheduleResult, 0);
                        DbHelper.insertSchedule(db, getUsersInfoUtil().getLoginUser().TeamID, needPlanResult, 1);
                        DbHelper.insertTeamMember(db, getUsersInfoUtil().getLoginUser().TeamID, getUsersInfoUtil().getLoginUser().UserID, needMemberResult);
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        Log.e("insertSignIn", Log.getStackTraceString(e));
                    } finally {
                        db.endTransaction();
                        DbHelper.closeDB(db);
                        DBLock.writeLock().unlock();
                    }
                }
            }

            // Reports are always read back from the database rather than taken from the response,
            // so both paths return the same ordering and paging.
            jsons = DbHelper.selectReport((Activity) c, 2, "", pageindex, pagesize, getUsersInfoUtil().getLoginUser().TeamID, deptid);


            // Stored rows come first, then newly fetched ones. Because the local lists are empty
            // here, in practice only the fetched rows are used.
            for (int i = 0; i < localhascheckids.size(); i++) {
                checkJsons.add(localhascheckids.get(i).json);
            }
            for (int i = 0; i < needCheckResult.size(); i++) {
                checkJsons.add(needCheckResult.get(i).getJsonObject().toString());
            }

            for (int i = 0; i < localhasscheduleids.size(); i++) {
                scheduleJsons.add(localhasscheduleids.get(i).json);
            }
            for (int i = 0; i < needScheduleResult.size(); i++) {
                scheduleJsons.add(needScheduleResult.get(i).getJsonObject().toString());
            }

            for (int i = 0; i < localhasplanids.size(); i++) {
                planJsons.add(localhasplanids.get(i).json);
            }
            for (int i = 0; i < needPlanResult.size(); i++) {
                planJsons.add(needPlanResult.get(i).getJsonObject().toString());
            }

        } catch (Exception ex) {
            Log.i("从缓存中读取的原因:", Log.getStackTraceString(ex));
            // Fallback read from the cache. Errors thrown here are not caught, so they leave
            // ribaoLoading set to true, and later calls then return null.
            jsons = DbHelper.selectReport((Activity) c, 2, "", pageindex, pagesize, getUsersInfoUtil().getLoginUser().TeamID, deptid);

            // When the cache has reports, the attachment lists are reset to empty. Reports served
            // from the cache therefore carry no sign-ins, schedules or plans.
            if (jsons.size() > 0) {
                checkJsons = new ArrayList<String>();
                scheduleJsons = new ArrayList<String>();
                planJsons = new ArrayList<String>();
            }
        }


        List<RibaoEntity> list = sortRibao(c, jsons, checkJsons, scheduleJsons, planJsons);

        // Reached only on normal completion. An exception from sortRibao also leaves the flag set.
        ribaoLoading = false;
        return list;
    }

    /**
     * Builds one entity per report JSON, then attaches each sign-in, schedule and plan to every
     * report by the same user that it matches by date. One item can attach to several reports.
     */
    private static List<RibaoEntity> sortRibao(Context c, List<String> _jsons, List<String> checkJsons, List<String> scheduleJsons, List<String> planJsons) {
        List<RibaoEntity> rs = new ArrayList<RibaoEntity>();
        for (int i = 0; i < _jsons.size(); i++) {
            JSON obj = Serializer.DeserializeObject(_jsons.get(i));
            RibaoEntity item = new RibaoEntity(
                    RibaoEntity.STATUSES,
                    obj.getString("sid"),
                    obj.getString("content"),
                    DateUtil.formatUtcDate(obj.getString("eventdate")),
                    DateUtil.formatUtcDate(obj.getString("modifydate")),
                    DateUtil.formatUtcDate(obj.getString("adddate")),
                    0,
                    obj,
                    obj.getString("truename"),
                    obj.getString("avatar"),
                    obj.getString("uid"),
                    obj.getInt("replycount"),
                    obj.getString("mid"), String.valueOf(getUsersInfoUtil().getLoginUser().TeamID));
            rs.add(item);
        }

        for (int i = 0; i < checkJsons.size(); i++) {
            JSON obj = Serializer.DeserializeObject(checkJsons.get(i));
            SignIn item = new SignIn(obj);

            for (int j = 0; j < rs.size(); j++) {
                // uid is parsed as an int for each comparison. A non-numeric uid throws
                // NumberFormatException.
                if (item.check_date != null && rs.get(j) != null && item.userid == Integer.parseInt(rs.get(j).uid)) {
                    // A sign-in attaches only when its check_date string equals the report's event
                    // date in short date form.
                    if (item.check_date.equals(DateUtil.toShortDateString(rs.get(j).eventdate))) {
                        rs.get(j).checkList.add(item);
                    }
                }
            }
        }

        for (int i = 0; i < scheduleJsons.size(); i++) {
            JSON obj = Serializer.DeserializeObject(scheduleJsons.get(i));
            Schedule item = new Schedule(obj);

            for (int j = 0; j < rs.size(); j++) {
                if (item.userid == Integer.parseInt(rs.get(j).uid)) {
                    if (isDateInRange(item, rs.get(j))) {
                        rs.get(j).scheduleList.add(item);//添加当前日期在特定日期范围内的日程
                    }
                }
            }
        }

        for (int i = 0; i < planJsons.size(); i++) {
            JSON obj = Serializer.DeserializeObject(planJsons.get(i));
            Schedule item = new Schedule(obj);

            for (int j = 0; j < rs.size(); j++) {
                if (item.userid == Integer.parseInt(rs.get(j).uid)) {
                    if (isDateInRange(item, rs.get(j))) {
                        rs.get(j).planList.add(item);//添加当前日期在特定日期范围内的计划
                    }
                }
            }
        }

        return rs;
    }

    /**
     * A duration of 30000 is treated as open-ended: it matches any report dated on or after the
     * start. Otherwise the window is [sdate, sdate + (duration+1) days). For example, duration 2
     * covers three days starting at sdate.
     */
    private static boolean isDateInRange(Schedule item, RibaoEntity ribao) {
        Long realdate;
        if (item.duration == 30000) {
            realdate = item.sdate.getTime();
            if (ribao.eventdate.getTime() >= realdate) {
                return true;
            }
        } else {
            realdate = item.sdate.getTime();
            // The day count is widened to long before the multiplication, so large durations do
            // not overflow int.
            Long reendal = realdate + (item.duration + 1) * 24 * 60 * 60 * 1000L;
            if (ribao.eventdate.getTime() >= realdate && ribao.eventdate.getTime() < reendal) {
                return true;
            }
        }
        return false;
    }
}
