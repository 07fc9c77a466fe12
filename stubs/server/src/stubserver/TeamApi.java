/*
 * Stand-in for the app's own server (stubs/server): teams and memberships —
 * creating, listing, entering and joining teams, the member record with its team, the team logo and
 * the per-member team settings.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

class TeamApi {
    static final int ROLE_MEMBER = 1;
    static final int ROLE_CREATOR = 4;
    /** Member status (MeActivity): 1 on probation, 2 regular, 3 left, 4 intern. */
    static final int STATUS_PROBATION = 1;
    static final int STATUS_REGULAR = 2;

    private final Store store;
    private final Map<Integer, JsonObject> templates = new java.util.LinkedHashMap<>();

    TeamApi(StubServer server) {
        store = server.store;
        server.on("teams/createex", this::create);
        server.on("teams/ownteamlist", this::ownTeams);
        server.on("teams/showmember", this::showMember);
        server.on("teams/team_enter_public_weiboteam", this::enterTeam);
        server.on("teams/book_latest_logintime", this::bookLoginTime);
        server.on("teams/getteamjoininfo", this::joinInfo);
        server.on("teams/join", this::join);
        server.on("teams/setlogourl", this::setLogo);
        server.on("teams/teamsetting", this::teamSetting);
        server.on("teams/getmemberteaminfo", this::memberTeamInfo);
        server.on("b52/getteamtemplate", this::templates);
        server.on("b52/postteamtemplate", this::postTemplate);
        server.on("b52/delteamtemplate", this::deleteTemplate);
    }

    /** Team templates (the kinds of team a user may create beside the app's own two), as users wrote them. */
    private JsonObject templates(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject t : templates.values()) {
            list.add(t.deepCopy());
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    private JsonObject postTemplate(Req req) {
        int id = req.integer("id");
        JsonObject t;
        if (id > 0) {
            t = ownTemplate(req, id);
        } else {
            id = store.newId();
            t = new JsonObject();
            t.addProperty("_id", id);
            t.addProperty("category", 0);
            t.addProperty("creatorid", req.uid);
            t.addProperty("truename", store.users.get(req.uid).get("truename").getAsString());
            t.addProperty("deleted", 0);
            t.addProperty("adddate", Store.now());
            templates.put(id, t);
        }
        t.addProperty("name", req.need("name"));
        t.addProperty("content", req.str("content"));
        t.addProperty("cover", req.str("cover"));
        t.addProperty("duration", req.integer("duration"));
        t.addProperty("bookdays", req.integer("bookdays"));
        t.addProperty("workcheck", req.integer("workcheck"));
        return t.deepCopy();
    }

    private JsonObject deleteTemplate(Req req) {
        templates.remove(ownTemplate(req, req.integer("id")).get("_id").getAsInt());
        return new JsonObject();
    }

    private JsonObject ownTemplate(Req req, int id) {
        JsonObject t = templates.get(id);
        if (t == null) {
            throw new ApiError("模板不存在", 404);
        }
        if (t.get("creatorid").getAsInt() != req.uid) {
            throw new ApiError("只有模板的创建者可以修改", 403);
        }
        return t;
    }

    private JsonObject create(Req req) {
        String name = req.need("teamname").trim();
        int tid = store.newId();
        JsonObject team = new JsonObject();
        team.addProperty("tid", tid);
        team.addProperty("teamnumber", 100000 + tid);
        team.addProperty("teamname", name);
        team.addProperty("logo", "");
        team.addProperty("adddate", Store.now());
        team.addProperty("isclosed", 0);
        team.addProperty("ispublicteam", 0);
        // the edition the app asks for; only a test's own call to the store may set another
        team.addProperty("cfg_vipteam", req.integer("vipteam"));
        team.addProperty("cfg_joincheck", req.integer("joincheck"));
        team.addProperty("joincheckmessage", req.str("joincheckmessage"));
        team.addProperty("templateid", req.integer("teamtemplateid"));
        team.addProperty("comment", req.str("comment"));
        team.addProperty("cfg_module_blog", 1);
        team.addProperty("cfg_module_daily", 1);
        team.addProperty("cfg_module_verify", 1);
        team.addProperty("cfg_module_vote", 1);
        store.teams.put(tid, team);
        JsonObject member = addMember(req.uid, tid, ROLE_CREATOR);
        JsonObject r = new JsonObject();
        r.addProperty("tid", tid);
        r.addProperty("teamnumber", team.get("teamnumber").getAsInt());
        JsonArray members = new JsonArray();
        members.add(member.deepCopy());
        r.add("members", members);
        return r;
    }

    JsonObject addMember(int uid, int tid, int role) {
        JsonObject user = store.users.get(uid);
        int mid = store.newId();
        JsonObject m = new JsonObject();
        m.addProperty("mid", mid);
        m.addProperty("uid", uid);
        m.addProperty("tid", tid);
        m.addProperty("username", user.get("username").getAsString());
        m.addProperty("truename", user.get("truename").getAsString());
        m.addProperty("avatar", user.get("avatar").getAsString());
        m.addProperty("mobile", user.get("mobile").getAsString());
        m.addProperty("email", user.get("email").getAsString());
        m.addProperty("role", role);
        m.addProperty("did", 0);
        m.addProperty("isdismiss", 0);
        m.addProperty("ishide", 0);
        m.addProperty("status", role == ROLE_CREATOR ? STATUS_REGULAR : STATUS_PROBATION);
        m.addProperty("joindate", Store.now());
        m.addProperty("latestlogin", "");
        m.addProperty("modifydate", Store.now());
        store.members.put(mid, m);
        store.teamSettings.put(mid, new JsonObject());
        return m;
    }

    /** The user's teams, open (isclosed=0), closed (1) or all (-1), with the requests that wait. */
    private JsonObject ownTeams(Req req) {
        int closed = req.integer("isclosed");
        JsonArray list = new JsonArray();
        for (JsonObject m : store.members.values()) {
            if (m.get("uid").getAsInt() != req.uid || m.get("isdismiss").getAsInt() != 0) {
                continue;
            }
            JsonObject team = store.teams.get(m.get("tid").getAsInt());
            if (closed != -1 && team.get("isclosed").getAsInt() != closed) {
                continue;
            }
            JsonObject t = team.deepCopy();
            t.addProperty("mid", m.get("mid").getAsInt());
            t.addProperty("role", m.get("role").getAsInt());
            JsonObject setting = store.teamSettings.get(m.get("mid").getAsInt());
            t.addProperty("usually", setting.has("usually") ? setting.get("usually").getAsInt() : 0);
            JsonObject counts = RemindApi.counts(store, m);
            for (String key : counts.keySet()) {
                t.add(key, counts.get(key));
            }
            list.add(t);
        }
        // teams the user asked to join and that still wait for an admin (the menu shows them as such)
        for (Map.Entry<Integer, JsonObject> a : store.applies.entrySet()) {
            JsonObject apply = a.getValue();
            JsonObject team = store.teams.get(apply.get("tid").getAsInt());
            if (apply.get("uid").getAsInt() != req.uid || apply.get("status").getAsInt() != -1
                    || (closed != -1 && team.get("isclosed").getAsInt() != closed)) {
                continue;
            }
            JsonObject t = team.deepCopy();
            t.addProperty("mid", 0);
            t.addProperty("applyid", a.getKey());
            t.addProperty("usually", 0);
            list.add(t);
        }
        JsonObject r = new JsonObject();
        r.add("teams", list);
        r.addProperty("picyunpath", store.picBase);
        return r;
    }

    private JsonObject showMember(Req req) {
        JsonObject m = store.visibleMember(req.uid, req.integer("mid")).deepCopy();
        m.add("team", store.teams.get(m.get("tid").getAsInt()).deepCopy());
        m.add("teamsetting", store.teamSettings.get(m.get("mid").getAsInt()).deepCopy());
        m.addProperty("picyunpath", store.picBase);
        return m;
    }

    private JsonObject enterTeam(Req req) {
        int tid = req.integer("teamid");
        JsonObject team = store.teams.get(tid);
        if (team == null) {
            throw new ApiError("群组不存在", 404);
        }
        JsonObject m = store.memberOf(req.uid, tid);
        if (m == null) {
            if (team.get("ispublicteam").getAsInt() != 1) {
                throw new ApiError("不是该群组的成员", 403);
            }
            m = addMember(req.uid, tid, ROLE_MEMBER);
        }
        JsonObject r = new JsonObject();
        r.addProperty("mid", m.get("mid").getAsInt());
        return r;
    }

    private JsonObject bookLoginTime(Req req) {
        store.ownMember(req.uid, req.integer("mid")).addProperty("latestlogin", Store.now());
        return new JsonObject();
    }

    private JsonObject teamByNumber(int number) {
        for (JsonObject t : store.teams.values()) {
            if (t.get("teamnumber").getAsInt() == number) {
                return t;
            }
        }
        throw new ApiError("群号不存在", 404);
    }

    private JsonObject joinInfo(Req req) {
        JsonObject team = teamByNumber(req.integer("teamnumber"));
        int tid = team.get("tid").getAsInt();
        JsonObject r = new JsonObject();
        r.addProperty("teamid", tid);
        r.addProperty("teamname", team.get("teamname").getAsString());
        r.addProperty("cfg_vipteam", team.get("cfg_vipteam").getAsInt());
        r.addProperty("cfg_joincheck", team.get("cfg_joincheck").getAsInt());
        r.addProperty("joincheckmessage", team.get("joincheckmessage").getAsString());
        int count = 0;
        for (JsonObject member : store.members.values()) {
            if (member.get("tid").getAsInt() != tid || member.get("isdismiss").getAsInt() != 0) {
                continue;
            }
            count++;
            if (member.get("role").getAsInt() == ROLE_CREATOR) {
                r.addProperty("creatorname", member.get("truename").getAsString().isEmpty()
                        ? member.get("username").getAsString() : member.get("truename").getAsString());
            }
        }
        r.addProperty("member", count);
        JsonObject m = store.memberOf(req.uid, tid);
        r.addProperty("mid", m == null ? 0 : m.get("mid").getAsInt());
        int dismissed = 0;
        for (JsonObject old : store.members.values()) {
            if (old.get("uid").getAsInt() == req.uid && old.get("tid").getAsInt() == tid
                    && old.get("isdismiss").getAsInt() != 0) {
                dismissed = 1;
            }
        }
        r.addProperty("dismiss", dismissed);
        int applyId = 0;
        for (Map.Entry<Integer, JsonObject> a : store.applies.entrySet()) {
            JsonObject apply = a.getValue();
            if (apply.get("uid").getAsInt() == req.uid && apply.get("tid").getAsInt() == tid
                    && apply.get("status").getAsInt() == -1) {
                applyId = a.getKey();
            }
        }
        r.addProperty("applyid", applyId);
        return r;
    }

    /** Replies error "0" (joined: newid, teamid), "2" (request waits for an admin) or a message. */
    private JsonObject join(Req req) {
        JsonObject team = teamByNumber(req.integer("teamnumber"));
        int tid = team.get("tid").getAsInt();
        JsonObject r = new JsonObject();
        if (store.memberOf(req.uid, tid) != null) {
            r.addProperty("error", "您已经是该群组的成员");
            return r;
        }
        if (team.get("cfg_joincheck").getAsInt() == 0) {
            JsonObject m = addMember(req.uid, tid, ROLE_MEMBER);
            if (!req.str("applytruename").isEmpty()) {
                m.addProperty("truename", req.str("applytruename"));
            }
            r.addProperty("error", "0");
            r.addProperty("newid", m.get("mid").getAsInt());
            r.addProperty("teamid", tid);
            return r;
        }
        JsonObject apply = new JsonObject();
        apply.addProperty("tid", tid);
        apply.addProperty("uid", req.uid);
        apply.addProperty("truename", req.str("applytruename"));
        apply.addProperty("birthday", req.str("birthday"));
        apply.addProperty("recruitdate", req.str("recruitdate"));
        apply.addProperty("message", req.str("message"));
        apply.addProperty("status", -1);
        apply.addProperty("adddate", Store.now());
        store.applies.put(store.newId(), apply);
        r.addProperty("error", "2");
        return r;
    }

    /** The team logo: an uploaded file's name or one of the app's preset paths, answered as the address the app shows. */
    private JsonObject setLogo(Req req) {
        int tid = req.integer("tid");
        if (!Store.isAdmin(store.needMember(req.uid, tid))) {
            throw new ApiError("只有管理员可以修改群标志", 403);
        }
        String logo = req.need("logourl");
        if (!logo.startsWith("http")) {
            logo = store.picBase + (logo.startsWith("/") ? logo.substring(1) : logo);
        }
        store.teams.get(tid).addProperty("logo", logo);
        JsonObject r = new JsonObject();
        r.addProperty("logourl", logo);
        return r;
    }

    /** One of the acting user's own per-team settings (key, value), e.g. "usually". */
    private JsonObject teamSetting(Req req) {
        JsonObject m = store.ownMember(req.uid, req.integer("mid"));
        store.teamSettings.get(m.get("mid").getAsInt()).addProperty(req.need("key"), req.str("value"));
        return new JsonObject();
    }

    /** The acting user's membership (mid) in a team it belongs to; the login enters the first team this way. */
    private JsonObject memberTeamInfo(Req req) {
        int tid = req.integer("teamid");
        if (req.integer("userid", req.uid) != req.uid) {
            throw new ApiError("只能查询自己的成员信息", 403);
        }
        JsonObject m = store.needMember(req.uid, tid);
        JsonObject r = new JsonObject();
        r.addProperty("mid", m.get("mid").getAsInt());
        r.addProperty("tid", tid);
        return r;
    }
}
