/*
 * Stand-in for the app's own server (stubs/server): a team's statuses as the team page loads them —
 * the topics (statuses/gettopic), the weibo/bbs page in two steps (statuses/bloglist: ids and modify
 * dates; statuses/getbbslists: the full records the app lacks), and the daily-report page in two steps
 * (statuses/getallreportids or, a day at a time, statuses/getallreportext; statuses/getreportextbyids)
 * with the days that have reports (statuses/getneardate) and "this day in history" (statuses/historytoday);
 * a member's reports and posts (statuses/getallreport, getallstatus); favourites
 * (statuses/getfavoritedatalist); writing, reading and deleting posts, reports and their comments
 * (statuses/post, update, get, getbbsinfo, comments, del), favourites (statuses/favorite), search
 * (statuses/getallbbsbykey). A team's admins add, rename and delete its topics (statuses/addtopic, deltopic).
 * A post or report copied into other teams of the user (statuses/copy2newbbs); an admin's links between
 * posts, and a mail's links to statuses (statuses/setrelation, delrelation; the pictures of a post's linked
 * posts: statuses/getlinkimage); a member's report before or after another (statuses/bbs_near).
 * The special topics no screen makes (team 378's 动起来, 中高班, 冰山模型) come from the server's records
 * ("specialtopics"); a topic's name and picture wall: statuses/gettopicinfo. A team's admins mark a post
 * 精华 or 淡化 (statuses/setbest), 置顶 or 完成 (settop), 红头 (setstyle), put it in a topic (setbbstopic) and
 * close its replies (setbbsprivate). Signing in to a meeting post (statuses/getcheckstatus, setcheckstatus,
 * getbbschecklist) and its author's rating of a post (statuses/setlevelext, in a customer-service team).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StatusApi {
    static final int CATEGORY_REPORT = 2;
    static final int CATEGORY_POST = 4;
    /** The team chat's topic (business/Topic opens the chat for it). */
    static final int TOPIC_CHAT = 7;

    private final Store store;
    /** Team topics: _id -> {_id, topicname, teamid, images}. */
    final Map<Integer, JsonObject> topics = new java.util.LinkedHashMap<>();
    /** Favourite statuses: mid -> sids. */
    final Map<Integer, Set<Integer>> favorites = new java.util.LinkedHashMap<>();

    StatusApi(StubServer server) {
        store = server.store;
        server.on("statuses/gettopic", this::topics);
        server.on("statuses/setbest", req -> mark(adminsPost(req), "isbest", req.integer("flag")));
        server.on("statuses/settop", req -> mark(adminsPost(req), "istop", req.integer("flag")));
        server.on("statuses/setstyle", req -> mark(adminsPost(req), "style", req.integer("flag")));
        server.on("statuses/setbbstopic", req -> mark(teamAdminsPost(req, req.integer("sid")), "topicid", req.integer("topicid")));
        server.on("statuses/setbbsprivate", req -> mark(teamAdminsPost(req, req.integer("id")), "isprivate", req.integer("privatestatus")));
        server.on("statuses/bloglist", this::blogList);
        server.on("statuses/getbbslists", this::fullStatuses);
        server.on("statuses/getallreportids", this::reportIds);
        server.on("statuses/getreportextbyids", this::reportsByIds);
        server.on("statuses/addtopic", this::addTopic);
        server.on("statuses/deltopic", this::deleteTopic);
        server.on("statuses/post", this::post);
        server.on("statuses/getallreportext", this::dayReportIds);
        server.on("statuses/getneardate", this::nearDates);
        server.on("statuses/getfavoritedatalist", this::favoriteList);
        server.on("statuses/historytoday", this::historyToday);
        server.on("statuses/getallreport", req -> memberStatuses(req, CATEGORY_REPORT));
        server.on("statuses/getallstatus", req -> memberStatuses(req, CATEGORY_POST));
        server.on("statuses/get", this::get);
        server.on("statuses/getbbsinfo", this::bbsInfo);
        server.on("statuses/copy2newbbs", this::copyToTeams);
        server.on("statuses/setrelation", this::setRelation);
        server.on("statuses/delrelation", this::deleteRelation);
        server.on("statuses/getlinkimage", this::linkImages);
        server.on("statuses/bbs_near", this::nearReports);
        server.on("statuses/comments", this::comments);
        server.on("statuses/del", this::delete);
        server.on("statuses/getcheckstatus", this::checkStatus);
        server.on("statuses/setcheckstatus", this::setCheckStatus);
        server.on("statuses/getbbschecklist", this::checkList);
        server.on("statuses/setlevelext", this::setLevel);
        server.on("statuses/update", this::update);
        server.on("statuses/favorite", this::favorite);
        server.on("statuses/getallbbsbykey", this::search);
        server.on("statuses/gettopicinfo", this::topicInfo);
        for (com.google.gson.JsonElement e : store.records("specialtopics")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.remove("limits");   // who may use it: IcebergApi's
            topics.put(t.get("_id").getAsInt(), t);
            store.useRecordId(t.get("_id").getAsInt());
        }
    }

    /** A topic of one of the user's teams: its name, team and picture wall. */
    private JsonObject topicInfo(Req req) {
        JsonObject t = topics.get(req.integer("topicid"));
        if (t == null) {
            throw new ApiError("分类不存在", 404);
        }
        store.needMember(req.uid, t.get("teamid").getAsInt());
        return t.deepCopy();
    }

    /** A post (sid) of the team of the admin's own member record (mid). */
    private JsonObject adminsPost(Req req) {
        JsonObject s = readable(req, req.integer("sid"));
        if (s.get("tid").getAsInt() != adminMember(req).get("tid").getAsInt()) {
            throw new ApiError("不是该群组的成员", 403);
        }
        return s;
    }

    /** A post (sid) whose team the user is an admin of. */
    private JsonObject teamAdminsPost(Req req, int sid) {
        JsonObject s = readable(req, sid);
        if (s.get("tid").getAsInt() == 0 || !Store.isAdmin(store.needMember(req.uid, s.get("tid").getAsInt()))) {
            throw new ApiError("只有管理员可以设置", 403);
        }
        return s;
    }

    /**
     * Sets a post's mark as an admin asked: isbest (1 精华, 2 淡化, 0 none), istop (1 置顶, -1 完成, 0 none),
     * style (1 红头), topicid (推荐 to a topic, 0 none) or isprivate (2 禁止回复); moves its modifydate, so that
     * the members' feeds fetch it again.
     */
    private JsonObject mark(JsonObject s, String field, int value) {
        s.addProperty(field, value);
        s.addProperty("modifydate", Store.movedOn(s.get("modifydate").getAsString()));
        return new JsonObject();
    }

    /** The team's topics, each with the number of posts in it. */
    private JsonObject topics(Req req) {
        int tid = req.integer("teamid");
        store.needMember(req.uid, tid);
        JsonArray list = new JsonArray();
        for (JsonObject t : topics.values()) {
            if (t.get("teamid").getAsInt() != tid) {
                continue;
            }
            int number = 0;
            for (JsonObject s : store.statuses.values()) {
                if (s.get("tid").getAsInt() == tid && s.get("pid").getAsInt() == 0
                        && s.get("topicid").getAsInt() == t.get("_id").getAsInt()) {
                    number++;
                }
            }
            JsonObject item = t.deepCopy();
            item.addProperty("number", number);
            list.add(item);
        }
        // every team has its chat group, topic 7, shown by name only; its number is no count (-1), since
        // the panel leaves out a topic whose number is 0
        JsonObject chat = new JsonObject();
        chat.addProperty("_id", TOPIC_CHAT);
        chat.addProperty("topicname", "神聊");
        chat.addProperty("teamid", tid);
        chat.addProperty("number", -1);
        list.add(chat);
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /**
     * One page of the team's statuses of a category, filtered as asked, pinned first and newest next,
     * as ids with their modify dates in epoch seconds; their comments the same way.
     */
    private JsonObject blogList(Req req) {
        JsonObject own = store.ownMember(req.uid, req.integer("mid"));
        int tid = own.get("tid").getAsInt();
        int category = req.integer("category");
        int topicid = req.integer("topicid");
        String q = req.str("q");
        Date begin = Store.parse(req.str("begindate"));
        Date end = Store.parse(req.str("enddate"));
        Set<Integer> favorite = req.integer("onlyimportant") == 1
                ? favorites.getOrDefault(own.get("mid").getAsInt(), new LinkedHashSet<>()) : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : store.statuses.values()) {
            int sTopic = s.get("topicid").getAsInt();
            Date added = Store.parse(s.get("adddate").getAsString());
            if (s.get("tid").getAsInt() != tid || s.get("pid").getAsInt() != 0
                    || s.get("category").getAsInt() != category
                    // the app keeps topics 6 and 7 (the team chat) out of the main page
                    || (topicid > 0 ? sTopic != topicid : sTopic == 6 || sTopic == 7)
                    || (req.integer("authorid") > 0 && s.get("mid").getAsInt() != req.integer("authorid"))
                    || (req.integer("isbest") > 0 && s.get("isbest").getAsInt() != req.integer("isbest"))
                    || (req.has("istop") && s.get("istop").getAsInt() != req.integer("istop"))
                    || (req.has("level") && s.get("newlevel").getAsInt() != req.integer("level"))
                    || (req.integer("style") > 0 && s.get("style").getAsInt() != req.integer("style"))
                    || (req.integer("fn_type") > 0 && s.get("fn_type").getAsInt() != req.integer("fn_type"))
                    || (!q.isEmpty() && !s.get("content").getAsString().contains(q)
                        && !s.get("title").getAsString().contains(q))
                    || (begin != null && added.before(begin)) || (end != null && added.after(end))
                    || (favorite != null && !favorite.contains(s.get("sid").getAsInt()))) {
                continue;
            }
            found.add(s);
        }
        found.sort(Comparator.comparingInt((JsonObject s) -> -s.get("istop").getAsInt())
                .thenComparing((JsonObject s) -> Store.parse(s.get("adddate").getAsString()), Comparator.reverseOrder())
                .thenComparing((JsonObject s) -> -s.get("sid").getAsInt()));    // the same second: the newer first
        JsonArray statuses = new JsonArray();
        JsonArray comments = new JsonArray();
        for (JsonObject s : page(found, req)) {
            statuses.add(idAndDates(s));
            for (JsonObject c : store.statuses.values()) {
                if (c.get("pid").getAsInt() == s.get("sid").getAsInt()) {
                    comments.add(idAndDates(c));
                }
            }
        }
        JsonObject r = new JsonObject();
        r.add("statuses", statuses);
        r.add("comments", comments);
        r.add("relations", relations(page(found, req)));
        return r;
    }

    private JsonObject idAndDates(JsonObject s) {
        JsonObject r = new JsonObject();
        r.add("sid", s.get("sid"));
        r.addProperty("modifydate", Store.seconds(s.get("modifydate").getAsString()));
        r.addProperty("membermodifydate", Store.memberModified(store.members.get(s.get("mid").getAsInt())));
        return r;
    }

    /** The full records of the listed statuses (sids "1,2,3") that belong to the user's teams. */
    private JsonObject fullStatuses(Req req) {
        JsonArray list = new JsonArray();
        for (int sid : ids(req.str("sids"))) {
            JsonObject s = store.statuses.get(sid);
            if (s == null || s.get("tid").getAsInt() == 0 || store.memberOf(req.uid, s.get("tid").getAsInt()) == null) {
                continue;
            }
            list.add(full(s, req.uid));
        }
        JsonObject r = new JsonObject();
        r.add("statuses", list);
        return r;
    }

    /** A status as the client reads it: with its author, comment count, topic name and vote as this user sees it. */
    private JsonObject full(JsonObject s, int uid) {
        int sid = s.get("sid").getAsInt();
        JsonObject full = s.deepCopy();
        full.add("member", store.memberBrief(s.get("mid").getAsInt()));
        full.addProperty("membermodifydate", Store.memberModified(store.members.get(s.get("mid").getAsInt())));
        full.addProperty("replycount", store.replyCount(sid));
        JsonObject topic = topics.get(s.get("topicid").getAsInt());
        if (topic != null) {
            full.add("topicname", topic.get("topicname"));
        }
        JsonObject vote = VoteApi.view(store, sid, uid);
        if (vote != null) {
            full.add("vote", vote);
        }
        return full;
    }

    /**
     * One page of the team's daily reports up to now (of one department, or of the members the user
     * follows), newest first, as ids and modify dates; with getMember=1 also those members.
     */
    private JsonObject reportIds(Req req) {
        JsonObject own = store.ownMember(req.uid, req.integer("mid"));
        int tid = own.get("tid").getAsInt();
        int department = req.integer("departmentid", -1);
        Set<Integer> followed = req.integer("attention") == 1 ? store.attentionOf(tid, req.uid) : null;
        JsonArray members = new JsonArray();
        Set<Integer> mids = new LinkedHashSet<>();
        for (JsonObject m : store.members.values()) {
            if (m.get("tid").getAsInt() != tid || m.get("isdismiss").getAsInt() != 0
                    || (department > 0 && m.get("did").getAsInt() != department)
                    || (followed != null && !followed.contains(m.get("uid").getAsInt()))) {
                continue;
            }
            mids.add(m.get("mid").getAsInt());
            JsonObject item = new JsonObject();
            item.add("mid", m.get("mid"));
            item.addProperty("modifydate", Store.memberModified(m));
            members.add(item);
        }
        boolean filtered = department > 0 || followed != null;
        Date now = new Date();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : store.statuses.values()) {
            if (s.get("tid").getAsInt() == tid && s.get("pid").getAsInt() == 0
                    && s.get("category").getAsInt() == CATEGORY_REPORT
                    && (!filtered || mids.contains(s.get("mid").getAsInt()))
                    && !Store.parse(s.get("eventdate").getAsString()).after(now)) {
                found.add(s);
            }
        }
        found.sort(Comparator.comparing((JsonObject s) -> Store.parse(s.get("eventdate").getAsString()), Comparator.reverseOrder())
                .thenComparing((JsonObject s) -> -s.get("sid").getAsInt()));
        JsonArray statuses = new JsonArray();
        for (JsonObject s : page(found, req)) {
            JsonObject item = new JsonObject();
            item.add("sid", s.get("sid"));
            item.addProperty("modifydate", Store.seconds(s.get("modifydate").getAsString()));
            statuses.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("statuses", statuses);
        if (req.integer("getMember") == 1) {
            r.add("member", members);
        }
        return r;
    }

    /**
     * The full daily reports (sids), schedules (schids) and members (mids) of the team the app asked
     * for, with the check-ins (checkids). The store keeps no plans, so that list is empty.
     */
    private JsonObject reportsByIds(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        JsonArray reports = new JsonArray();
        for (int sid : ids(req.str("sids"))) {
            JsonObject s = store.statuses.get(sid);
            if (s == null || s.get("tid").getAsInt() != tid || s.get("category").getAsInt() != CATEGORY_REPORT) {
                continue;
            }
            JsonObject m = store.members.get(s.get("mid").getAsInt());
            JsonObject full = s.deepCopy();
            full.add("truename", m.get("truename"));
            full.add("avatar", m.get("avatar"));
            full.addProperty("replycount", store.replyCount(sid));
            full.addProperty("membermodifydate", Store.memberModified(m));
            reports.add(full);
        }
        JsonArray schedules = new JsonArray();
        for (int id : ids(req.str("schids"))) {
            JsonObject s = store.schedules.get(id);
            if (s != null && store.memberOf(s.get("userid").getAsInt(), tid) != null) {
                schedules.add(s.deepCopy());
            }
        }
        JsonArray members = new JsonArray();
        for (int mid : ids(req.str("mids"))) {
            JsonObject m = store.members.get(mid);
            if (m == null || m.get("tid").getAsInt() != tid) {
                continue;
            }
            JsonObject item = m.deepCopy();
            item.add("departmentid", m.get("did"));
            item.addProperty("modifydate", Store.memberModified(m));
            members.add(item);
        }
        JsonArray checks = new JsonArray();
        for (int id : ids(req.str("checkids"))) {
            JsonObject c = store.checkins.get(id);
            if (c != null && c.get("tid").getAsInt() == tid) {
                checks.add(c.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.add("statuses", reports);
        r.add("check", checks);
        r.add("schedule", schedules);
        r.add("plan", new JsonArray());
        r.add("member", members);
        return r;
    }

    /**
     * One day of the team (the day of begindate) as ids and modify dates, for the classic daily page:
     * its members, their daily reports, schedules (the private ones only to their owner) and check-ins
     * of that day. The store keeps no plans, so that list is empty.
     */
    private JsonObject dayReportIds(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        String day = Store.day(Store.parse(req.need("begindate")));
        JsonArray members = new JsonArray();
        for (JsonObject m : store.members.values()) {
            if (m.get("tid").getAsInt() == tid && m.get("isdismiss").getAsInt() == 0) {
                JsonObject item = new JsonObject();
                item.add("mid", m.get("mid"));
                item.addProperty("modifydate", Store.memberModified(m));
                members.add(item);
            }
        }
        JsonArray reports = new JsonArray();
        for (JsonObject s : store.statuses.values()) {
            if (s.get("tid").getAsInt() == tid && s.get("pid").getAsInt() == 0
                    && s.get("category").getAsInt() == CATEGORY_REPORT
                    && s.get("eventdate").getAsString().startsWith(day)) {
                JsonObject item = new JsonObject();
                item.add("sid", s.get("sid"));
                item.addProperty("modifydate", Store.seconds(s.get("modifydate").getAsString()));
                item.addProperty("membermodifydate", Store.memberModified(store.members.get(s.get("mid").getAsInt())));
                reports.add(item);
            }
        }
        JsonArray checks = new JsonArray();
        for (JsonObject c : store.checkins.values()) {
            if (c.get("tid").getAsInt() == tid && c.get("check_date").getAsString().equals(day)) {
                JsonObject item = new JsonObject();
                item.add("_id", c.get("_id"));
                checks.add(item);
            }
        }
        JsonArray schedules = new JsonArray();
        long date = Store.parse(day).getTime();
        for (JsonObject s : store.schedules.values()) {
            long days = (date - Store.parse(s.get("sdate").getAsString()).getTime()) / 86400000L;
            if (store.memberOf(s.get("userid").getAsInt(), tid) != null && s.get("type").getAsInt() != 4
                    && days >= 0 && days < Math.max(1, s.get("duration").getAsInt())
                    && (s.get("isprivate").getAsInt() == 0 || s.get("userid").getAsInt() == req.uid)) {
                JsonObject item = new JsonObject();
                item.add("_id", s.get("_id"));
                item.add("modifydate", s.get("modifydate"));
                schedules.add(item);
            }
        }
        JsonObject r = new JsonObject();
        r.add("member", members);
        r.add("statuses", reports);
        r.add("schedule", schedules);
        r.add("plan", new JsonArray());
        r.add("check", checks);
        return r;
    }

    /** The days up to today within 30 days of date on which the team has daily reports or check-ins. */
    private JsonObject nearDates(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        Date date = Store.parse(req.need("date"));
        java.util.TreeSet<String> days = new java.util.TreeSet<>();
        for (JsonObject s : store.statuses.values()) {
            if (s.get("tid").getAsInt() == tid && s.get("pid").getAsInt() == 0
                    && s.get("category").getAsInt() == CATEGORY_REPORT) {
                days.add(s.get("eventdate").getAsString().substring(0, 10));
            }
        }
        for (JsonObject c : store.checkins.values()) {
            if (c.get("tid").getAsInt() == tid) {
                days.add(c.get("check_date").getAsString());
            }
        }
        String today = Store.day(new Date());
        JsonArray list = new JsonArray();
        for (String day : days) {
            long apart = Math.abs(Store.parse(day).getTime() - Store.parse(Store.day(date)).getTime()) / 86400000L;
            if (apart <= 30 && day.compareTo(today) <= 0) {
                JsonObject item = new JsonObject();
                item.addProperty("eventdate", day);
                list.add(item);
            }
        }
        JsonObject r = new JsonObject();
        r.add("date", list);
        return r;
    }

    /** "This day in history": a member's daily reports in the team written on today's date in earlier years. */
    private JsonObject historyToday(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        int uid = req.integer("uid", req.uid);
        String today = Store.day(new Date());
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : store.statuses.values()) {
            String day = s.get("eventdate").getAsString().substring(0, 10);
            if (s.get("tid").getAsInt() == tid && s.get("uid").getAsInt() == uid && s.get("pid").getAsInt() == 0
                    && s.get("category").getAsInt() == CATEGORY_REPORT
                    && day.substring(5).equals(today.substring(5)) && day.compareTo(today) < 0) {
                found.add(s);
            }
        }
        found.sort(Comparator.comparing((JsonObject s) -> s.get("eventdate").getAsString(), Comparator.reverseOrder()));
        JsonArray list = new JsonArray();
        for (JsonObject s : found) {
            JsonObject m = store.members.get(s.get("mid").getAsInt());
            JsonObject item = s.deepCopy();
            item.add("truename", m.get("truename"));
            item.add("avatar", m.get("avatar"));
            item.addProperty("replycount", store.replyCount(s.get("sid").getAsInt()));
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** One page of a member's (mid) daily reports or posts, newest first, for a user of its team. */
    private JsonObject memberStatuses(Req req, int category) {
        int mid = store.visibleMember(req.uid, req.integer("mid")).get("mid").getAsInt();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : store.statuses.values()) {
            if (s.get("mid").getAsInt() == mid && s.get("pid").getAsInt() == 0 && s.get("category").getAsInt() == category) {
                found.add(s);
            }
        }
        found.sort(Comparator.comparing((JsonObject s) -> Store.parse(s.get(category == CATEGORY_REPORT ? "eventdate" : "adddate").getAsString()),
                Comparator.reverseOrder()).thenComparing((JsonObject s) -> -s.get("sid").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject s : page(found, req)) {
            list.add(listed(store, s));
        }
        JsonObject r = new JsonObject();
        r.add("statuses", list);
        return r;
    }

    /** A team status as the lists of statuses carry it: with its member, its team and its number of comments. */
    static JsonObject listed(Store store, JsonObject s) {
        JsonObject item = s.deepCopy();
        item.add("member", store.memberBrief(s.get("mid").getAsInt()));
        JsonObject team = new JsonObject();
        team.add("tid", s.get("tid"));
        team.add("teamname", store.teams.get(s.get("tid").getAsInt()).get("teamname"));
        item.add("team", team);
        item.addProperty("replycount", store.replyCount(s.get("sid").getAsInt()));
        return item;
    }

    static List<Integer> ids(String csv) {
        List<Integer> ids = new ArrayList<>();
        for (String part : csv.split(",")) {
            if (!part.trim().isEmpty()) {
                try {
                    ids.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException e) {
                    throw new ApiError("参数错误：" + csv, 400);
                }
            }
        }
        return ids;
    }

    /** The page pageindex (from 1) of pagesize items. */
    static <T> List<T> page(List<T> all, Req req) {
        int size = Math.max(1, req.integer("pagesize", 20));
        int from = (Math.max(1, req.integer("pageindex", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** An admin's own member record (mid) in its team. */
    private JsonObject adminMember(Req req) {
        JsonObject m = store.ownMember(req.uid, req.integer("mid"));
        if (!Store.isAdmin(m)) {
            throw new ApiError("只有管理员可以管理发帖分类", 403);
        }
        return m;
    }

    /** Adds a topic to the team (topicid 0, answering its id) or renames one of its topics. */
    private JsonObject addTopic(Req req) {
        int tid = adminMember(req).get("tid").getAsInt();
        if (req.integer("teamid", tid) != tid) {
            throw new ApiError("成员不属于该群组", 400);
        }
        String name = req.need("topicname").trim();
        int id = req.integer("topicid");
        JsonObject t;
        if (id > 0) {
            t = topics.get(id);
            if (t == null || t.get("teamid").getAsInt() != tid) {
                throw new ApiError("分类不存在", 404);
            }
        } else {
            id = store.newId();
            t = new JsonObject();
            t.addProperty("_id", id);
            t.addProperty("teamid", tid);
            t.addProperty("images", "");
            topics.put(id, t);
        }
        t.addProperty("topicname", name);
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        return r;
    }

    /** A status the user may read: one of a team it belongs to, or its own personal one. */
    private JsonObject readable(Req req, int sid) {
        JsonObject s = store.statuses.get(sid);
        if (s == null) {
            throw new ApiError("该内容已被删除", 404);
        }
        int tid = s.get("tid").getAsInt();
        if (tid == 0 ? s.get("uid").getAsInt() != req.uid : store.memberOf(req.uid, tid) == null) {
            throw new ApiError("不是该群组的成员", 403);
        }
        return s;
    }

    /**
     * A new post, or with pid a comment on one (commentid: the comment it answers), written by the
     * member mid as the app sent it; the images are the names the upload host answered, and a vote
     * comes in jsondata. Answers the new status.
     */
    private JsonObject post(Req req) {
        JsonObject m = store.ownMember(req.uid, req.integer("mid"));
        int pid = req.integer("pid");
        if (pid > 0 && readable(req, pid).get("tid").getAsInt() != m.get("tid").getAsInt()) {
            throw new ApiError("不是该群组的成员", 403);
        }
        if (!req.has("category")) {
            throw new ApiError("缺少参数：category", 400);
        }
        int sid = store.newId();
        String now = Store.now();
        Date event = Store.parse(req.str("eventdate"));
        if (req.integer("category") == CATEGORY_REPORT) {     // a daily report is of its day: the app reads it back at the day's midnight
            event = Store.parse(Store.day(event == null ? new Date() : event));
        }
        JsonObject s = new JsonObject();
        s.addProperty("sid", sid);
        s.addProperty("pid", pid);
        s.addProperty("tid", m.get("tid").getAsInt());
        s.addProperty("mid", m.get("mid").getAsInt());
        s.addProperty("uid", req.uid);
        s.addProperty("category", req.integer("category"));
        s.addProperty("topicid", req.integer("topicid"));
        s.addProperty("commentid", req.integer("commentid"));
        s.addProperty("title", req.encoded("title"));
        s.addProperty("content", req.encoded("content"));
        s.addProperty("images", req.str("filename"));
        s.addProperty("videos", req.encoded("videos"));
        s.addProperty("address", req.str("address"));
        s.addProperty("product", req.encoded("product"));
        s.addProperty("productver", req.encoded("productver"));
        s.addProperty("isprivate", req.integer("isprivate"));
        s.addProperty("istop", 0);
        s.addProperty("isbest", 0);
        s.addProperty("newlevel", 0);
        s.addProperty("level", 0);
        s.addProperty("style", req.integer("style"));
        s.addProperty("fn_type", req.integer("fn_type"));
        s.addProperty("adddate", now);
        s.addProperty("modifydate", now);
        s.addProperty("eventdate", event == null ? now : new java.text.SimpleDateFormat(Store.DATE_TIME).format(event));
        store.statuses.put(sid, s);
        if (!req.str("jsondata").isEmpty()) {
            JsonObject data = com.google.gson.JsonParser.parseString(req.encoded("jsondata")).getAsJsonObject();
            if (data.has("vote")) {
                VoteApi.create(store, sid, data.getAsJsonObject("vote"));
            }
        }
        return full(s, req.uid);
    }

    /** Its author's new text, title and pictures (with imagechange=1, filename holds them all) for a post or comment. */
    private JsonObject update(Req req) {
        JsonObject s = readable(req, req.integer("sid"));
        if (s.get("uid").getAsInt() != req.uid) {
            throw new ApiError("只能修改自己发的内容", 403);
        }
        s.addProperty("title", req.encoded("title"));
        s.addProperty("content", req.encoded("content"));
        if (req.integer("imagechange") == 1) {
            s.addProperty("images", req.str("filename"));
        }
        if (req.has("topicid")) {
            s.addProperty("topicid", req.integer("topicid"));
        }
        s.addProperty("modifydate", Store.now());
        return full(s, req.uid);
    }

    private JsonObject get(Req req) {
        return full(readable(req, req.integer("sid")), req.uid);
    }

    /** What the detail page adds to a post: the user's favourite of it, counts, readers and its vote. */
    private JsonObject bbsInfo(Req req) {
        JsonObject s = readable(req, req.integer("sid"));
        int sid = s.get("sid").getAsInt();
        readers.computeIfAbsent(sid, k -> new LinkedHashSet<>()).add(req.uid);
        JsonArray mine = new JsonArray();
        int count = 0;
        for (Map.Entry<Integer, Set<Integer>> f : favorites.entrySet()) {
            if (f.getValue().contains(sid)) {
                count++;
                if (f.getKey() == req.integer("mid")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("sid", sid);
                    item.addProperty("mid", f.getKey());
                    mine.add(item);
                }
            }
        }
        JsonObject r = new JsonObject();
        JsonArray relations = new JsonArray();
        for (JsonObject l : linked(sid, req.uid)) {
            relations.add(full(l, req.uid));
        }
        r.add("relations", relations);
        r.add("favorite", mine);
        r.addProperty("favoritecount", count);
        r.addProperty("readtimes", readers.get(sid).size());
        r.add("product", s.get("product"));
        r.add("productver", s.get("productver"));
        JsonArray followed = new JsonArray();
        for (int uid : store.attentionOf(s.get("tid").getAsInt(), req.uid)) {
            JsonObject a = new JsonObject();
            a.addProperty("userid", uid);
            followed.add(a);
        }
        JsonObject attention = new JsonObject();
        attention.add("list", followed);
        r.add("attentionlist", attention);
        JsonObject vote = VoteApi.view(store, sid, req.uid);
        if (vote != null) {
            r.add("vote", vote);
        }
        return r;
    }

    /** Users who opened each post's detail: sid -> uids. */
    private final Map<Integer, Set<Integer>> readers = new java.util.LinkedHashMap<>();

    /**
     * The comments on a post (pid), oldest first: all of them (commentid -1), the first-level ones with
     * their answers under "replys" (0), or the answers to one comment (commentid > 0).
     */
    private JsonObject comments(Req req) {
        JsonObject s = readable(req, req.integer("pid"));
        int sid = s.get("sid").getAsInt();
        int commentid = req.integer("commentid", -1);
        JsonArray list = new JsonArray();
        for (JsonObject c : store.statuses.values()) {
            if (c.get("pid").getAsInt() != sid || (commentid >= 0 && c.get("commentid").getAsInt() != commentid)) {
                continue;
            }
            JsonObject item = full(c, req.uid);
            if (commentid == 0) {
                JsonArray replys = new JsonArray();
                for (JsonObject a : store.statuses.values()) {
                    if (a.get("pid").getAsInt() == sid && a.get("commentid").getAsInt() == c.get("sid").getAsInt()) {
                        replys.add(full(a, req.uid));
                    }
                }
                item.add("replys", replys);
            }
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("comments", list);
        r.addProperty("recordcount", list.size());
        return r;
    }

    /**
     * Deletes a post or comment (with its comments and vote); only its author or an admin of its team may.
     * Answers the deleted status, whose sid the mail screens check against the reply they deleted.
     */
    private JsonObject delete(Req req) {
        JsonObject s = readable(req, req.integer("sid"));
        int sid = s.get("sid").getAsInt();
        if (s.get("uid").getAsInt() != req.uid
                && (s.get("tid").getAsInt() == 0 || !Store.isAdmin(store.needMember(req.uid, s.get("tid").getAsInt())))) {
            throw new ApiError("只能删除自己发的内容", 403);
        }
        store.statuses.values().removeIf(c -> c.get("sid").getAsInt() == sid || c.get("pid").getAsInt() == sid);
        store.votes.values().removeIf(v -> v.get("sid").getAsInt() == sid);
        for (Set<Integer> f : favorites.values()) {
            f.remove(sid);
        }
        return s;
    }

    /** Sign-in on a meeting post (checktype): its author starts and stops it, a member signs while it runs. */
    private static final int CHECK_START = 0;
    private static final int CHECK_SIGNED = 1;
    private static final int CHECK_STOP = 2;
    /** Sign-in records: {sid, uid, checktype, checkdate}. */
    private final List<JsonObject> checks = new ArrayList<>();

    /** The post's sign-in as this user sees it: its start and stop, and the user's own sign. */
    private JsonObject checkStatus(Req req) {
        int sid = readable(req, req.integer("sid")).get("sid").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonObject c : checks) {
            if (c.get("sid").getAsInt() == sid
                    && (c.get("checktype").getAsInt() != CHECK_SIGNED || c.get("uid").getAsInt() == req.uid)) {
                list.add(c.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    private boolean hasCheck(int sid, int checktype, int uid) {
        return checks.stream().anyMatch(c -> c.get("sid").getAsInt() == sid && c.get("checktype").getAsInt() == checktype
                && (uid == 0 || c.get("uid").getAsInt() == uid));
    }

    /** The post's author starts or stops the sign-in; a member signs once while it runs. Answers the new status. */
    private JsonObject setCheckStatus(Req req) {
        JsonObject s = readable(req, req.integer("sid"));
        int sid = s.get("sid").getAsInt();
        int checktype = req.integer("checktype");
        boolean started = hasCheck(sid, CHECK_START, 0);
        boolean stopped = hasCheck(sid, CHECK_STOP, 0);
        if (checktype == CHECK_START || checktype == CHECK_STOP) {
            if (s.get("uid").getAsInt() != req.uid) {
                throw new ApiError("只有发帖人可以开始或停止签到", 403);
            }
            if (checktype == CHECK_START ? started : !started || stopped) {
                throw new ApiError(checktype == CHECK_START ? "签到已开始" : "签到未在进行", 400);
            }
        } else if (checktype == CHECK_SIGNED) {
            if (!started || stopped) {
                throw new ApiError(started ? "签到已停止" : "签到未开始", 400);
            }
            if (hasCheck(sid, CHECK_SIGNED, req.uid)) {
                throw new ApiError("已经签到", 400);
            }
        } else {
            throw new ApiError("参数错误：checktype", 400);
        }
        JsonObject c = new JsonObject();
        c.addProperty("sid", sid);
        c.addProperty("uid", req.uid);
        c.addProperty("checktype", checktype);
        c.addProperty("checkdate", Store.now());
        checks.add(c);
        return checkStatus(req);
    }

    /** Who has a record of a type (checktype 1: who signed) on a post of the team, with their names there. */
    private JsonObject checkList(Req req) {
        JsonObject s = readable(req, req.integer("sid"));
        int tid = s.get("tid").getAsInt();
        if (req.integer("tid") != tid) {
            throw new ApiError("不是该群组的帖子", 400);
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : checks) {
            if (c.get("sid").getAsInt() == s.get("sid").getAsInt() && c.get("checktype").getAsInt() == req.integer("checktype")) {
                JsonObject item = c.deepCopy();
                JsonObject m = store.memberOf(c.get("uid").getAsInt(), tid);
                item.add("truename", m == null ? store.users.get(c.get("uid").getAsInt()).get("truename") : m.get("truename"));
                list.add(item);
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The author's rating (newlevel) of its post, as in a customer-service team the customer rates the answer. */
    private JsonObject setLevel(Req req) {
        JsonObject s = readable(req, req.integer("sid"));
        if (s.get("uid").getAsInt() != req.uid) {
            throw new ApiError("只能评价自己的帖子", 403);
        }
        int level = req.integer("level");
        if (level < 1 || level > 5) {
            throw new ApiError("参数错误：level", 400);
        }
        s.addProperty("newlevel", level);   // the rating a post shows
        s.addProperty("level", level);      // the same, which the app's cached copy is filtered by
        s.addProperty("modifydate", Store.movedOn(s.get("modifydate").getAsString()));
        return new JsonObject();
    }

    /** A member's favourite of a post: type 0 adds it, 1 removes it, 2 lists it when there ({list}). */
    private JsonObject favorite(Req req) {
        JsonObject m = store.ownMember(req.uid, req.integer("mid"));
        int mid = m.get("mid").getAsInt();
        int sid = readable(req, req.integer("sid")).get("sid").getAsInt();
        Set<Integer> mine = favorites.computeIfAbsent(mid, k -> new LinkedHashSet<>());
        int type = req.integer("type");
        if (type == 0) {
            mine.add(sid);
        } else if (type == 1) {
            mine.remove(sid);
        }
        JsonArray list = new JsonArray();
        if (mine.contains(sid)) {
            JsonObject item = new JsonObject();
            item.addProperty("sid", sid);
            item.addProperty("mid", mid);
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The posts a member (mid; 0: the user in all its teams) kept as favourites, newest kept first, a page of 20. */
    private JsonObject favoriteList(Req req) {
        int mid = req.integer("mid");
        if (mid > 0) {
            store.ownMember(req.uid, mid);
        }
        List<JsonObject> found = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> f : favorites.entrySet()) {
            JsonObject owner = store.members.get(f.getKey());
            if (mid > 0 ? f.getKey() != mid : owner.get("uid").getAsInt() != req.uid) {
                continue;
            }
            List<Integer> sids = new ArrayList<>(f.getValue());
            java.util.Collections.reverse(sids);
            for (int sid : sids) {
                JsonObject s = store.statuses.get(sid);
                if (s != null && (req.str("key").isEmpty() || s.get("content").getAsString().contains(req.str("key")))) {
                    found.add(s);
                }
            }
        }
        return pageOfList(found, req);
    }

    /** The team's posts whose text or title holds the key, newest first, a page of 20. */
    private JsonObject search(Req req) {
        int tid = req.integer("teamid");
        store.needMember(req.uid, tid);
        String key = req.need("key");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : store.statuses.values()) {
            if (s.get("tid").getAsInt() == tid && s.get("pid").getAsInt() == 0 && s.get("category").getAsInt() == CATEGORY_POST
                    && (s.get("content").getAsString().contains(key) || s.get("title").getAsString().contains(key))) {
                found.add(0, s);
            }
        }
        return pageOfList(found, req);
    }

    private JsonObject pageOfList(List<JsonObject> found, Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject s : page(found, req)) {
            list.add(full(s, req.uid));
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        r.addProperty("count", found.size());
        return r;
    }

    private JsonObject deleteTopic(Req req) {
        int tid = adminMember(req).get("tid").getAsInt();
        JsonObject t = topics.get(req.integer("topicid"));
        if (t == null || t.get("teamid").getAsInt() != tid) {
            throw new ApiError("分类不存在", 404);
        }
        topics.remove(t.get("_id").getAsInt());
        return new JsonObject();
    }

    /** A status written as the app posts one (fields: name, value, ...), by the user; answers the stored record. */
    private JsonObject write(int uid, String... fields) {
        Req w = new Req("statuses/post");
        w.uid = uid;
        for (int i = 0; i < fields.length; i += 2) {
            w.putField(fields[i], java.net.URLEncoder.encode(fields[i + 1], java.nio.charset.StandardCharsets.UTF_8));
        }
        return store.statuses.get(post(w).get("sid").getAsInt());
    }

    /**
     * Copies a post or daily report (sid) of the member's team (mid) into teams of the user (totids "1,2"), as a
     * post of its member there naming where it came from (sharefrom); a remark (comment) is the copy's first
     * comment, and the source gets the comment "[转发到发帖区]" (the detail's 已转发贴).
     */
    private JsonObject copyToTeams(Req req) {
        JsonObject m = store.ownMember(req.uid, req.integer("mid"));
        JsonObject source = readable(req, req.integer("sid"));
        if (source.get("tid").getAsInt() != m.get("tid").getAsInt()) {
            throw new ApiError("不是该群组的成员", 403);
        }
        List<Integer> tids = ids(req.need("totids"));
        for (int tid : tids) {
            store.needMember(req.uid, tid);
        }
        JsonObject from = new JsonObject();
        from.add("teamname", store.teams.get(source.get("tid").getAsInt()).get("teamname"));
        from.add("truename", store.members.get(source.get("mid").getAsInt()).get("truename"));
        from.add("category", source.get("category"));
        String remark = req.encoded("comment").trim();
        for (int tid : tids) {
            JsonObject copy = write(req.uid, "mid", store.needMember(req.uid, tid).get("mid").getAsString(), "pid", "0",
                    "category", String.valueOf(CATEGORY_POST), "topicid", "0", "title", source.get("title").getAsString(),
                    "content", source.get("content").getAsString(), "filename", source.get("images").getAsString(),
                    "videos", source.get("videos").getAsString());
            copy.add("sharefrom", from);
            if (!remark.isEmpty()) {
                write(req.uid, "mid", copy.get("mid").getAsString(), "pid", copy.get("sid").getAsString(), "category", "0", "content", remark);
            }
        }
        write(req.uid, "mid", m.get("mid").getAsString(), "pid", source.get("sid").getAsString(), "category", "0", "content", "[转发到发帖区]");
        return new JsonObject();
    }

    /** The host of a link the user sets or removes: a mail it sent (relationtype 2), else a post of a team it administers. */
    private int linkHost(Req req) {
        int host = req.integer("hostsid");
        if (req.integer("relationtype") == 2) {
            JsonObject mail = store.verifies.get(host);
            if (mail == null || mail.get("creatorid").getAsInt() != req.uid) {
                throw new ApiError("只有发件人可以设置关联", 403);
            }
        } else {
            teamAdminsPost(req, host);
        }
        return host;
    }

    private static boolean links(JsonObject l, int a, int b) {
        int host = l.get("hostsid").getAsInt();
        int other = l.get("relationsid").getAsInt();
        return (host == a && other == b) || (host == b && other == a);
    }

    /** Links the statuses the user may read (relationlist "1,2") to the host (hostsid) as relationtype. */
    private JsonObject setRelation(Req req) {
        int host = linkHost(req);
        for (int sid : ids(req.need("relationlist"))) {
            readable(req, sid);
            if (sid == host || store.relations.values().stream().anyMatch(l -> links(l, host, sid))) {
                continue;
            }
            JsonObject l = new JsonObject();
            int id = store.newId();
            l.addProperty("_id", id);
            l.addProperty("hostsid", host);
            l.addProperty("relationsid", sid);
            l.addProperty("relationtype", req.integer("relationtype"));
            store.relations.put(id, l);
        }
        return new JsonObject();
    }

    /** Removes the link between the host (hostsid) and a status (relationsid). */
    private JsonObject deleteRelation(Req req) {
        int host = linkHost(req);
        int sid = req.integer("relationsid");
        if (!store.relations.values().removeIf(l -> links(l, host, sid))) {
            throw new ApiError("关联不存在", 404);
        }
        return new JsonObject();
    }

    /** The links (not a mail's) with one of these statuses at either end, as the list keeps them. */
    private JsonArray relations(List<JsonObject> statuses) {
        Set<Integer> sids = new LinkedHashSet<>();
        for (JsonObject s : statuses) {
            sids.add(s.get("sid").getAsInt());
        }
        JsonArray list = new JsonArray();
        for (JsonObject l : store.relations.values()) {
            if (l.get("relationtype").getAsInt() != 2 && store.statuses.containsKey(l.get("hostsid").getAsInt())
                    && store.statuses.containsKey(l.get("relationsid").getAsInt())
                    && (sids.contains(l.get("hostsid").getAsInt()) || sids.contains(l.get("relationsid").getAsInt()))) {
                list.add(l.deepCopy());
            }
        }
        return list;
    }

    /** The statuses linked to a post (not by a mail), of the teams the user belongs to. */
    private List<JsonObject> linked(int sid, int uid) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject l : store.relations.values()) {
            int host = l.get("hostsid").getAsInt();
            JsonObject s = store.statuses.get(host == sid ? l.get("relationsid").getAsInt() : host);
            if (l.get("relationtype").getAsInt() != 2 && (host == sid || l.get("relationsid").getAsInt() == sid)
                    && s != null && store.memberOf(uid, s.get("tid").getAsInt()) != null) {
                found.add(s);
            }
        }
        return found;
    }

    /** The pictures of the posts linked to a post (sid), as upload names "a.jpg,b.jpg". */
    private JsonObject linkImages(Req req) {
        int sid = readable(req, req.integer("sid")).get("sid").getAsInt();
        List<String> images = new ArrayList<>();
        for (JsonObject s : linked(sid, req.uid)) {
            if (!s.get("images").getAsString().isEmpty()) {
                images.add(s.get("images").getAsString());
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("images", String.join(",", images));
        return r;
    }

    /**
     * A member's (mid) statuses of a category next to one (sid, of eventdate): before it (forward 0), nearest
     * first, or after it (1), recordcount of them, as full records (onlyid 1: ids and modify dates).
     */
    private JsonObject nearReports(Req req) {
        int mid = store.visibleMember(req.uid, req.integer("mid")).get("mid").getAsInt();
        Date at = Store.parse(req.need("eventdate"));
        int sid = req.integer("sid");
        boolean after = req.integer("forward") == 1;
        Comparator<JsonObject> order = Comparator.comparing((JsonObject s) -> Store.parse(s.get("eventdate").getAsString()))
                .thenComparingInt(s -> s.get("sid").getAsInt());
        JsonObject here = new JsonObject();
        here.addProperty("eventdate", new java.text.SimpleDateFormat(Store.DATE_TIME).format(at));
        here.addProperty("sid", sid);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : store.statuses.values()) {
            int c = order.compare(s, here);
            if (s.get("mid").getAsInt() == mid && s.get("pid").getAsInt() == 0
                    && s.get("category").getAsInt() == req.integer("category") && (after ? c > 0 : c < 0)) {
                found.add(s);
            }
        }
        found.sort(after ? order : order.reversed());
        JsonArray list = new JsonArray();
        for (JsonObject s : found.subList(0, Math.min(found.size(), Math.max(1, req.integer("recordcount", 1))))) {
            list.add(req.integer("onlyid") == 1 ? idAndDates(s) : full(s, req.uid));
        }
        JsonObject r = new JsonObject();
        r.add("statuses", list);
        return r;
    }
}
