/*
 * Stand-in for the app's own server (stubs/server): B52 homework in school teams (the b52/work* calls).
 * A school team's template has a task pool (作业库): its admins add, edit, order and delete homework there
 * (b52/post with a category above 0, b52/worklist, orderworks, delwork) and publish one to a class they
 * run (b52/getteamsbywork, then statuses/post in the homework topic 434, which StatusApi stores). A member
 * hands a homework in as a comment on that post; her tasks (b52/worklistbyuser, worklistbyuserwithoutteam),
 * the class's scores (b52/workorder, and b52/workorder2 for the ranking the team page's homework chart opens) and
 * its daily hand-ins (b52/getworkdistribution) are counted from them.
 * The team page's id list (statuses/bloglist, for a school team statuses/b52bloglist) also carries the class's homework ids in published order
 * ("workids"), and asked for whole records (onlyid 0) it answers them, a homework with the names of the
 * members who have not handed it in ("unstudyusers"); the rest goes on to StatusApi. A class's admin links a
 * homework post to a task of the pool (b52/setworkrelation), which the post's detail (statuses/getbbsinfo)
 * carries as "workrelation".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class B52WorkApi {
    /** The topic a published homework is posted in (B52TaskPoolActivity, LearnTopicActivity). */
    static final int TOPIC_HOMEWORK = 434;

    private final Store store;
    /**
     * The task pools' homework: _id -> {_id, teamtemplateid, category (1 auto, 2 by hand), content, images,
     * remark, ordinal, tid, mid, userid, truename, avatar, adddate}.
     */
    private final Map<Integer, JsonObject> works = new LinkedHashMap<>();
    /** Homework posts linked to a task of the pool: sid -> the task's _id. */
    private final Map<Integer, Integer> relations = new LinkedHashMap<>();

    B52WorkApi(StubServer server) {
        store = server.store;
        server.on("b52/post", this::post);
        server.on("b52/worklist", this::list);
        server.on("b52/delwork", this::delete);
        server.on("b52/orderworks", this::order);
        server.on("b52/getteamsbywork", this::teamsByWork);
        server.on("b52/worklistbyuser", this::userTasks);
        server.on("b52/worklistbyuserwithoutteam", this::userHandIns);
        server.on("b52/workorder", this::scores);
        // the team page's ranking groups the same list by cc against workcount
        server.on("b52/workorder2", this::scores);
        server.on("b52/getworkdistribution", this::distribution);
        StubServer.Handler blogList = server.handler("statuses/bloglist");
        server.on("statuses/bloglist", req -> withHomework(req, blogList.handle(req)));
        // a school team's page asks for its list here; it is the same list
        server.on("statuses/b52bloglist", req -> withHomework(req, blogList.handle(req)));
        server.on("b52/setworkrelation", this::setRelation);
        StubServer.Handler bbsInfo = server.handler("statuses/getbbsinfo");
        server.on("statuses/getbbsinfo", req -> withRelation(req, bbsInfo.handle(req)));
    }

    /** The user's membership in a team made from the template; with admin, one where the user is an admin. */
    private JsonObject templateMember(int uid, int templateid, boolean admin) {
        for (JsonObject m : store.members.values()) {
            JsonObject team = store.teams.get(m.get("tid").getAsInt());
            if (m.get("uid").getAsInt() == uid && m.get("isdismiss").getAsInt() == 0 && templateid > 0
                    && templateOf(team) == templateid && (!admin || Store.isAdmin(m))) {
                return m;
            }
        }
        throw new ApiError(admin ? "只有班级管理员可以管理作业库" : "不是该班级的成员", 403);
    }

    /** The template a team was made from (0: none). */
    static int templateOf(JsonObject team) {
        return team.has("templateid") ? team.get("templateid").getAsInt() : 0;
    }

    private JsonObject work(int id) {
        JsonObject w = works.get(id);
        if (w == null) {
            throw new ApiError("作业不存在", 404);
        }
        return w;
    }

    /** A new homework in the pool of the template (teamtemplateid), or with id its new text and pictures. */
    private JsonObject post(Req req) {
        int templateid = req.integer("teamtemplateid");
        if (templateid <= 0) {
            throw new ApiError("缺少参数：teamtemplateid", 400);
        }
        JsonObject m = templateMember(req.uid, templateid, true);
        String content = req.need("content");
        JsonObject w;
        if (req.integer("id") > 0) {
            w = work(req.integer("id"));
            templateMember(req.uid, w.get("teamtemplateid").getAsInt(), true);
        } else {
            int id = store.newId();
            JsonObject user = store.users.get(req.uid);
            w = new JsonObject();
            w.addProperty("_id", id);
            w.addProperty("teamtemplateid", templateid);
            w.addProperty("category", req.integer("category"));
            w.addProperty("remark", "");
            w.addProperty("ordinal", 0);
            w.add("tid", m.get("tid"));
            w.add("mid", m.get("mid"));
            w.addProperty("userid", req.uid);
            w.add("truename", user.get("truename"));
            w.add("avatar", user.get("avatar"));
            w.addProperty("adddate", Store.now());
            works.put(id, w);
        }
        w.addProperty("content", content);
        w.addProperty("images", req.str("images"));
        return w.deepCopy();
    }

    /** The pool of a template, in the order its admins set, the newest unordered first. */
    private JsonObject list(Req req) {
        int templateid = req.integer("teamtemplateid");
        templateMember(req.uid, templateid, false);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject w : works.values()) {
            if (w.get("teamtemplateid").getAsInt() == templateid) {
                found.add(0, w);
            }
        }
        found.sort(Comparator.comparingInt(w -> w.get("ordinal").getAsInt()));
        JsonArray list = new JsonArray();
        found.forEach(w -> list.add(w.deepCopy()));
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    private JsonObject delete(Req req) {
        JsonObject w = work(req.integer("id"));
        templateMember(req.uid, w.get("teamtemplateid").getAsInt(), true);
        works.remove(w.get("_id").getAsInt());
        return new JsonObject();
    }

    /** The pool's new order: ids "5,9,2". */
    private JsonObject order(Req req) {
        List<Integer> ids = StatusApi.ids(req.need("ids"));
        for (int i = 0; i < ids.size(); i++) {
            JsonObject w = work(ids.get(i));
            templateMember(req.uid, w.get("teamtemplateid").getAsInt(), true);
            w.addProperty("ordinal", i + 1);
        }
        return new JsonObject();
    }

    /** The classes of the homework's template that the user runs, to publish it to: {teamid, teamname, mid}. */
    private JsonObject teamsByWork(Req req) {
        int templateid = work(req.integer("workid")).get("teamtemplateid").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonObject m : store.members.values()) {
            JsonObject team = store.teams.get(m.get("tid").getAsInt());
            if (m.get("uid").getAsInt() == req.uid && m.get("isdismiss").getAsInt() == 0 && Store.isAdmin(m)
                    && templateOf(team) == templateid) {
                JsonObject item = new JsonObject();
                item.add("teamid", team.get("tid"));
                item.add("teamname", team.get("teamname"));
                item.add("mid", m.get("mid"));
                list.add(item);
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The homework published in a team, in published order. */
    private List<JsonObject> homework(int tid) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : store.statuses.values()) {
            if (s.get("tid").getAsInt() == tid && s.get("pid").getAsInt() == 0
                    && s.get("category").getAsInt() == StatusApi.CATEGORY_POST && s.get("topicid").getAsInt() == TOPIC_HOMEWORK) {
                found.add(s);
            }
        }
        return found;
    }

    /** A user's hand-in of a homework (her first comment on it), or null. */
    private JsonObject handIn(JsonObject homework, int uid) {
        for (JsonObject c : store.statuses.values()) {
            if (c.get("pid").getAsInt() == homework.get("sid").getAsInt() && c.get("commentid").getAsInt() == 0
                    && c.get("uid").getAsInt() == uid) {
                return c;
            }
        }
        return null;
    }

    /** A team's homework, newest first, and a member's hand-ins of them with the answers under each (subcomments). */
    private JsonObject userTasks(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        int uid = req.integer("uid", req.uid);
        JsonArray statuses = new JsonArray();
        JsonArray comments = new JsonArray();
        List<JsonObject> newestFirst = homework(tid);
        Collections.reverse(newestFirst);
        for (JsonObject s : newestFirst) {
            statuses.add(StatusApi.listed(store, s));
            JsonObject c = handIn(s, uid);
            if (c != null) {
                JsonObject item = StatusApi.listed(store, c);
                JsonArray answers = new JsonArray();
                for (JsonObject a : store.statuses.values()) {
                    if (a.get("pid").getAsInt() == s.get("sid").getAsInt() && a.get("commentid").getAsInt() == c.get("sid").getAsInt()) {
                        answers.add(StatusApi.listed(store, a));
                    }
                }
                item.add("subcomments", answers);
                item.addProperty("replycount", answers.size());
                comments.add(item);
            }
        }
        JsonObject r = new JsonObject();
        r.add("statuses", statuses);
        r.add("comments", comments);
        return r;
    }

    /** A user's hand-ins in all her classes, newest first, each with the homework it answers. */
    private JsonObject userHandIns(Req req) {
        int uid = req.integer("uid", req.uid);
        JsonArray list = new JsonArray();
        List<JsonObject> newestFirst = new ArrayList<>(store.statuses.values());
        Collections.reverse(newestFirst);
        for (JsonObject c : newestFirst) {
            JsonObject s = store.statuses.get(c.get("pid").getAsInt());
            // only a homework's comments: statuses of other kinds may lack their fields
            if (s == null || s.get("topicid").getAsInt() != TOPIC_HOMEWORK || c.get("uid").getAsInt() != uid
                    || c.get("commentid").getAsInt() != 0) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.add("_id", c.get("sid"));
            item.add("parentid", s.get("sid"));
            item.add("content", c.get("content"));
            item.add("images", c.get("images"));
            item.add("orgcontent", s.get("content"));
            item.add("orgimages", s.get("images"));
            item.add("teamid", s.get("tid"));
            item.add("teamname", store.teams.get(s.get("tid").getAsInt()).get("teamname"));
            item.add("adddate", c.get("adddate"));
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The class's members by score: the share (in 100) of its homework each has handed in (cc of workcount). */
    private JsonObject scores(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        List<JsonObject> homework = homework(tid);
        List<JsonObject> found = new ArrayList<>();
        int creator = 0;
        for (JsonObject m : store.members.values()) {
            if (m.get("tid").getAsInt() == tid && m.get("role").getAsInt() == TeamApi.ROLE_CREATOR) {
                creator = m.get("uid").getAsInt();
            }
        }
        for (JsonObject m : store.members.values()) {
            if (m.get("tid").getAsInt() != tid || m.get("isdismiss").getAsInt() != 0) {
                continue;
            }
            int cc = 0;
            for (JsonObject s : homework) {
                cc += handIn(s, m.get("uid").getAsInt()) == null ? 0 : 1;
            }
            JsonObject item = new JsonObject();
            item.add("mid", m.get("mid"));
            item.add("role", m.get("role"));
            item.add("truename", m.get("truename"));
            item.add("userid", m.get("uid"));
            item.add("userphoto", m.get("avatar"));
            item.addProperty("cc", cc);
            item.addProperty("sn", homework.isEmpty() ? 0 : cc * 100 / homework.size());
            item.addProperty("creatorid", creator);
            found.add(item);
        }
        found.sort(Comparator.comparingInt((JsonObject i) -> -i.get("sn").getAsInt()));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        JsonObject r = new JsonObject();
        r.add("list", list);
        r.addProperty("workcount", homework.size());
        return r;
    }

    /** The members who are no admins: those who hand homework in. */
    private List<JsonObject> students(int tid) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : store.members.values()) {
            if (m.get("tid").getAsInt() == tid && m.get("isdismiss").getAsInt() == 0 && !Store.isAdmin(m)) {
                found.add(m);
            }
        }
        return found;
    }

    /** The days homework was published, oldest first, with the hand-ins of that day's homework; the number of students. */
    private JsonObject distribution(Req req) {
        int tid = req.integer("teamid");
        store.needMember(req.uid, tid);
        Map<String, Integer> days = new TreeMap<>();
        for (JsonObject s : homework(tid)) {
            int handedIn = 0;
            for (JsonObject m : students(tid)) {
                handedIn += handIn(s, m.get("uid").getAsInt()) == null ? 0 : 1;
            }
            days.merge(s.get("adddate").getAsString().substring(0, 10), handedIn, Integer::sum);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> d : days.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("adddate", d.getKey());
            item.addProperty("replytotal", d.getValue());
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        r.addProperty("membercount", students(tid).size());
        return r;
    }

    /** The team page's list with the class's homework ids; whole records (with who has not handed in) when asked for them. */
    private JsonObject withHomework(Req req, JsonObject reply) {
        if (reply.has("error") || !reply.has("statuses")) {
            return reply;
        }
        int tid = store.members.get(req.integer("mid")).get("tid").getAsInt();
        StringBuilder ids = new StringBuilder();
        for (JsonObject s : homework(tid)) {
            ids.append(ids.length() == 0 ? "" : ",").append(s.get("sid").getAsInt());
        }
        reply.addProperty("workids", ids.toString());
        if ("0".equals(req.str("onlyid"))) {
            JsonArray full = new JsonArray();
            for (JsonElement e : reply.getAsJsonArray("statuses")) {
                JsonObject s = store.statuses.get(e.getAsJsonObject().get("sid").getAsInt());
                JsonObject item = StatusApi.listed(store, s);
                if (s.get("topicid").getAsInt() == TOPIC_HOMEWORK) {
                    StringBuilder names = new StringBuilder();
                    for (JsonObject m : students(tid)) {
                        if (handIn(s, m.get("uid").getAsInt()) == null) {
                            names.append(names.length() == 0 ? "" : ",").append(m.get("truename").getAsString());
                        }
                    }
                    item.addProperty("unstudyusers", names.toString());
                }
                full.add(item);
            }
            reply.add("statuses", full);
        }
        return reply;
    }

    /** Links a homework post of a class the user runs to a task (workid) of its template's pool. */
    private JsonObject setRelation(Req req) {
        JsonObject s = store.statuses.get(req.integer("sid"));
        if (s == null || s.get("topicid").getAsInt() != TOPIC_HOMEWORK || s.get("pid").getAsInt() != 0) {
            throw new ApiError("作业不存在", 404);
        }
        if (!Store.isAdmin(store.needMember(req.uid, s.get("tid").getAsInt()))) {
            throw new ApiError("只有班级管理员可以关联作业库", 403);
        }
        JsonObject w = work(req.integer("workid"));
        if (w.get("teamtemplateid").getAsInt() != templateOf(store.teams.get(s.get("tid").getAsInt()))) {
            throw new ApiError("作业不属于该班级的作业库", 400);
        }
        relations.put(s.get("sid").getAsInt(), w.get("_id").getAsInt());
        return new JsonObject();
    }

    /** A post's detail with the task it is linked to: {workid, category}. */
    private JsonObject withRelation(Req req, JsonObject reply) {
        JsonObject w = works.get(relations.getOrDefault(req.integer("sid"), 0));
        if (!reply.has("error") && w != null) {
            JsonObject relation = new JsonObject();
            relation.add("workid", w.get("_id"));
            relation.add("category", w.get("category"));
            reply.add("workrelation", relation);
        }
        return reply;
    }
}
