/*
 * Stand-in for the app's own server (stubs/server): a member's archive and trial evaluation, and a new
 * member's onboarding interviews (投石问路) — appraise/create (an archive record, a reply under one, or a
 * trial evaluation: type 1 without an appraisetype), update, del, get, getlist (a member's archive),
 * comments (the replies under a record); grasp/gettestingwaters, settestingwaterscontent. teams/showmember
 * (TeamApi's reply) also carries the member's trial evaluation and, for a member on probation, her
 * interviews (teamsetting testingwaterstype 1): one with each admin of her team.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

class AppraiseApi {
    private final Store store;
    /**
     * Records: sid -> {sid, tid, uid (who wrote it), touid, pid (the record a reply is under, else 0), commentid,
     * type (the appraisetype, or 1 for a trial evaluation), trial (1 for a trial evaluation), content, images,
     * s_uid (the supervisor), adddate, modifydate}.
     */
    private final Map<Integer, JsonObject> records = new LinkedHashMap<>();
    /** Interviews: "tid/uid/target_uid" -> {sid, tid, uid, target_uid, content, adddate}. */
    private final Map<String, JsonObject> visits = new LinkedHashMap<>();

    AppraiseApi(StubServer server) {
        store = server.store;
        server.on("appraise/create", this::create);
        server.on("appraise/update", this::update);
        server.on("appraise/del", this::delete);
        server.on("appraise/get", req -> status(readable(req, req.integer("sid"))));
        server.on("appraise/getlist", this::archive);
        server.on("appraise/comments", this::comments);
        server.on("grasp/gettestingwaters", this::interviews);
        server.on("grasp/settestingwaterscontent", this::setVisit);
        StubServer.Handler showMember = server.handler("teams/showmember");
        server.on("teams/showmember", req -> {
            JsonObject m = showMember.handle(req);
            JsonObject trial = trialOf(m.get("tid").getAsInt(), m.get("uid").getAsInt());
            if (trial != null) {
                JsonObject t = new JsonObject();
                t.add("_id", trial.get("sid"));
                t.add("content", trial.get("content"));
                m.add("trialevaluation", t);
            }
            m.getAsJsonObject("teamsetting").addProperty("testingwaterstype", m.get("status").getAsInt() == TeamApi.STATUS_PROBATION ? 1 : 0);
            return m;
        });
    }

    private JsonObject trialOf(int tid, int uid) {
        JsonObject last = null;
        for (JsonObject r : records.values()) {
            if (r.get("tid").getAsInt() == tid && r.get("touid").getAsInt() == uid && r.get("trial").getAsInt() == 1) {
                last = r;
            }
        }
        return last;
    }

    /** The acting user reads a member's archive: her own, or as an admin of the team. */
    private void needReader(Req req, int tid, int touid) {
        if (touid != req.uid && !Store.isAdmin(store.needMember(req.uid, tid))) {
            throw new ApiError("只有本人和管理员可以查看档案", 403);
        }
        store.needMember(req.uid, tid);
    }

    private JsonObject readable(Req req, int sid) {
        JsonObject r = records.get(sid);
        if (r == null) {
            throw new ApiError("档案不存在", 404);
        }
        needReader(req, r.get("tid").getAsInt(), r.get("touid").getAsInt());
        return r;
    }

    private JsonObject own(Req req, int sid) {
        JsonObject r = readable(req, sid);
        if (r.get("uid").getAsInt() != req.uid || r.get("tid").getAsInt() != req.integer("tid", r.get("tid").getAsInt())) {
            throw new ApiError("只能修改自己写的档案", 403);
        }
        return r;
    }

    /** A record as the archive list reads it (a status of category 12) and the editor (MemberAppraiseInfo). */
    private JsonObject status(JsonObject r) {
        JsonObject s = r.deepCopy();
        int tid = r.get("tid").getAsInt();
        JsonObject m = store.memberOf(r.get("uid").getAsInt(), tid);
        s.addProperty("category", 12);
        s.add("eventdate", r.get("adddate"));
        s.add("member", m == null ? new JsonObject() : store.memberBrief(m.get("mid").getAsInt()));
        JsonObject supervisor = store.users.get(r.get("s_uid").getAsInt());
        s.addProperty("s_truename", supervisor == null ? "" : supervisor.get("truename").getAsString());
        int replies = 0;
        for (JsonObject c : records.values()) {
            replies += c.get("pid").getAsInt() == r.get("sid").getAsInt() ? 1 : 0;
        }
        s.addProperty("replycount", replies);
        return s;
    }

    private JsonObject create(Req req) {
        int tid = req.integer("tid");
        JsonObject me = store.needMember(req.uid, tid);
        int pid = req.integer("parentid");
        int touid = pid > 0 ? readable(req, pid).get("touid").getAsInt() : req.integer("touid");
        boolean trial = !req.has("appraisetype") && req.integer("type") == 1;
        if (touid == 0 || store.memberOf(touid, tid) == null) {
            throw new ApiError("成员不存在", 404);
        }
        if (trial ? !Store.isAdmin(me) : pid == 0 && touid != req.uid && !Store.isAdmin(me)) {
            throw new ApiError(trial ? "只有管理员可以写试用评估" : "只有本人和管理员可以写档案", 403);
        }
        if (req.str("content").trim().isEmpty()) {
            throw new ApiError("输入内容为空", 400);
        }
        int sid = store.newId();
        JsonObject r = new JsonObject();
        r.addProperty("sid", sid);
        r.addProperty("tid", tid);
        r.addProperty("uid", req.uid);
        r.addProperty("touid", touid);
        r.addProperty("pid", pid);
        r.addProperty("commentid", req.integer("commentid"));
        r.addProperty("type", trial ? 1 : req.integer("appraisetype"));
        r.addProperty("trial", trial ? 1 : 0);
        r.addProperty("adddate", Store.now());
        records.put(sid, r);
        return status(write(req, r));
    }

    private JsonObject write(Req req, JsonObject r) {
        r.addProperty("content", req.str("content"));
        r.addProperty("images", req.str("images"));
        r.addProperty("s_uid", req.integer("supervisorid"));
        r.addProperty("modifydate", Store.now());
        return r;
    }

    private JsonObject update(Req req) {
        return status(write(req, own(req, req.integer("sid"))));
    }

    private JsonObject delete(Req req) {
        int sid = own(req, req.integer("sid")).get("sid").getAsInt();
        records.values().removeIf(r -> r.get("sid").getAsInt() == sid || r.get("pid").getAsInt() == sid);
        return new JsonObject();
    }

    /** A member's archive (uid) in the team, newest first: the records written about her, not the trial evaluations. */
    private JsonObject archive(Req req) {
        int tid = req.integer("tid");
        int uid = req.integer("uid");
        needReader(req, tid, uid);
        JsonArray list = new JsonArray();
        for (JsonObject r : records.values()) {
            if (r.get("tid").getAsInt() == tid && r.get("touid").getAsInt() == uid && r.get("pid").getAsInt() == 0
                    && r.get("trial").getAsInt() == 0) {
                list.add(status(r));
            }
        }
        JsonArray page = new JsonArray();
        int from = (Math.max(1, req.integer("pageindex", 1)) - 1) * 20;
        for (int i = list.size() - 1 - from; i >= 0 && page.size() < 20; i--) {
            page.add(list.get(i));
        }
        JsonObject r = new JsonObject();
        r.addProperty("count", page.size());
        r.add("statuses", page);
        return r;
    }

    /** The replies under a record (pid), oldest first. */
    private JsonObject comments(Req req) {
        int pid = readable(req, req.integer("pid")).get("sid").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonObject r : records.values()) {
            if (r.get("pid").getAsInt() == pid) {
                JsonObject c = status(r);
                c.add("replys", new JsonArray());
                list.add(c);
            }
        }
        JsonObject r = new JsonObject();
        r.add("comments", list);
        return r;
    }

    /** A member on probation interviews each admin of her team: her interviews (userid), or those with a colleague (target_userid). */
    private JsonObject interviews(Req req) {
        int tid = req.integer("teamid");
        JsonObject me = store.needMember(req.uid, tid);
        int uid = req.integer("userid");
        int target = req.integer("target_userid");
        if (uid != req.uid && target != req.uid && !Store.isAdmin(me)) {
            throw new ApiError("不能查看他人的投石问路", 403);
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : store.members.values()) {
            if (m.get("tid").getAsInt() != tid || m.get("isdismiss").getAsInt() != 0
                    || m.get("status").getAsInt() != TeamApi.STATUS_PROBATION || (uid != 0 && m.get("uid").getAsInt() != uid)) {
                continue;
            }
            for (JsonObject a : store.members.values()) {
                if (a.get("tid").getAsInt() == tid && a.get("isdismiss").getAsInt() == 0 && Store.isAdmin(a)
                        && a != m && (target == 0 || a.get("uid").getAsInt() == target)) {
                    list.add(visit(m, a));
                }
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The interview of a new member (m) with a colleague (a), as the list reads it (VisitCoWorker). */
    private JsonObject visit(JsonObject m, JsonObject a) {
        JsonObject v = visits.computeIfAbsent(m.get("tid") + "/" + m.get("uid") + "/" + a.get("uid"), k -> {
            JsonObject n = new JsonObject();
            n.addProperty("sid", store.newId());
            n.addProperty("content", "");
            n.addProperty("adddate", Store.now());
            return n;
        });
        JsonObject r = v.deepCopy();
        for (String key : new String[]{"mid", "uid", "did", "truename", "avatar", "status", "isdismiss"}) {
            r.add(key, m.get(key));
            r.add("target_" + key, a.get(key));
        }
        r.addProperty("dname", department(m));
        r.addProperty("target_dname", department(a));
        return r;
    }

    private String department(JsonObject m) {
        JsonObject d = store.departments.get(m.get("did").getAsInt());
        return d == null ? "" : d.get("name").getAsString();
    }

    /** The new member writes what she learnt in an interview of hers. */
    private JsonObject setVisit(Req req) {
        for (Map.Entry<String, JsonObject> v : visits.entrySet()) {
            if (v.getValue().get("sid").getAsInt() == req.integer("sid")) {
                if (!v.getKey().split("/")[1].equals(String.valueOf(req.uid))) {
                    throw new ApiError("只能填写自己的访谈感受", 403);
                }
                v.getValue().addProperty("content", req.need("content"));
                return new JsonObject();
            }
        }
        throw new ApiError("访谈不存在", 404);
    }
}
