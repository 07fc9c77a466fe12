/*
 * Stand-in for the app's own server (stubs/server): teams and memberships —
 * creating, listing, entering and joining teams, the member record with its team (and the team's
 * departments), the team logo and the per-member team settings.
 * Administering a team (name, type, join check, deleting it, handing it on, quick replies) and the
 * join requests its admins review. The member change log (the HR hub's 人员变动记录) and its comments.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

class TeamApi {
    static final int ROLE_MEMBER = 2;
    static final int ROLE_CREATOR = 4;
    /** Member status (MeActivity): 1 on probation, 2 regular, 3 left, 4 intern. */
    static final int STATUS_PROBATION = 1;
    static final int STATUS_REGULAR = 2;

    private final Store store;
    private final Map<Integer, JsonObject> templates = new java.util.LinkedHashMap<>();
    /** Quick replies of customer-service teams: _id -> {_id, teamid, title, content, sortorder, images}. */
    private final Map<Integer, JsonObject> quickReplies = new java.util.LinkedHashMap<>();
    /** Project accounts (项目核算): _id -> {_id, creatorid, teamid, projectname, rate, ratecomment, fixedcost, costcomment}. */
    private final Map<Integer, JsonObject> projectChecks = new java.util.LinkedHashMap<>();

    TeamApi(StubServer server) {
        store = server.store;
        loadTeams();
        server.on("teams/createex", this::create);
        server.on("teams/ownteamlist", this::ownTeams);
        server.on("teams/showmember", this::showMember);
        server.on("teams/team_enter_public_weiboteam", this::enterTeam);
        server.on("teams/book_latest_logintime", this::bookLoginTime);
        server.on("teams/getteamjoininfo", this::joinInfo);
        server.on("teams/join", this::join);
        server.on("teams/setlogourl", this::setLogo);
        server.on("teams/teamsetting", this::teamSetting);
        server.on("teams/membercount", this::memberCount);
        server.on("teams/setjoincheck", this::setJoinCheck);
        server.on("teams/setteamclose", this::setTeamClose);
        server.on("b52/getteamtemplate", this::templates);
        server.on("b52/postteamtemplate", this::postTemplate);
        server.on("b52/delteamtemplate", this::deleteTemplate);
        server.on("teams/getinfo", this::teamInfo);
        server.on("teams/updateteamname", this::updateName);
        server.on("teams/setvipteam", this::setVipTeam);
        server.on("teams/updateteamadddate", this::setAddDate);
        server.on("teams/setjoincheckmsg", this::setJoinCheckMessage);
        server.on("teams/setovertteamnumber", this::setOvertNumber);
        server.on("teams/setcfgcustomtopic", this::setCustomTopic);
        server.on("teams/gettemplatebyid", this::templateById);
        server.on("teams/deleteteam", this::deleteTeam);
        server.on("teams/transferteamowner", this::transferOwner);
        server.on("teams/getquickreply", this::quickReplies);
        server.on("teams/setquickreply", this::setQuickReply);
        server.on("teams/delquickreply", this::deleteQuickReply);
        server.on("teams/setteamreplyorder", this::setQuickReplyOrder);
        server.on("teams/getjoinapplylist", this::applyList);
        server.on("teams/getjoinapplyinfo", this::applyInfo);
        server.on("teams/handleapply", this::handleApply);
        server.on("teams/setapplyinfo", this::setApplyInfo);
        server.on("teams/getmemberteaminfo", this::memberTeamInfo);
        server.on("teams/setbanners", this::setBanners);
        server.on("teams/getteamsetting", this::getTeamSetting);
        server.on("teams/getprojectcheck", this::projectChecks);
        server.on("teams/setprojectcheck", this::setProjectCheck);
        server.on("teams/delprojectcheck", this::deleteProjectCheck);
        server.on("teams/getmemberlog", this::memberLog);
        server.on("teams/addmemberlogcomment", this::addMemberLogComment);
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
        // the edition the app asks for; only a test's own call to the store may set another
        JsonObject team = newTeam(tid, 100000 + tid, name, req.integer("vipteam"));
        team.addProperty("cfg_joincheck", req.integer("joincheck"));
        team.addProperty("joincheckmessage", req.str("joincheckmessage"));
        team.addProperty("templateid", req.integer("teamtemplateid"));
        team.addProperty("comment", req.str("comment"));
        JsonObject member = addMember(req.uid, tid, ROLE_CREATOR);
        JsonObject r = new JsonObject();
        r.addProperty("tid", tid);
        r.addProperty("teamnumber", team.get("teamnumber").getAsInt());
        JsonArray members = new JsonArray();
        members.add(member.deepCopy());
        r.add("members", members);
        return r;
    }

    /** A new team record, kept in the store; it has no member yet. */
    private JsonObject newTeam(int tid, int number, String name, int vipteam) {
        JsonObject team = new JsonObject();
        team.addProperty("tid", tid);
        team.addProperty("teamnumber", number);
        team.addProperty("teamname", name);
        team.addProperty("logo", "");
        team.addProperty("adddate", Store.now());
        team.addProperty("isclosed", 0);
        team.addProperty("ispublicteam", 0);
        team.addProperty("cfg_vipteam", vipteam);
        team.addProperty("cfg_joincheck", 0);
        team.addProperty("joincheckmessage", "");
        team.addProperty("templateid", 0);
        team.addProperty("comment", "");
        team.addProperty("cfg_module_blog", 1);
        team.addProperty("cfg_module_daily", 1);
        team.addProperty("cfg_module_verify", 1);
        team.addProperty("cfg_module_vote", 1);
        store.teams.put(tid, team);
        return team;
    }

    /** The server operator's own teams (records.json "teams"), each with its owner as creator. */
    private void loadTeams() {
        for (com.google.gson.JsonElement e : store.records("teams")) {
            JsonObject t = e.getAsJsonObject();
            int tid = t.get("tid").getAsInt();
            store.useRecordId(tid);
            newTeam(tid, t.get("teamnumber").getAsInt(), t.get("teamname").getAsString(), t.get("vipteam").getAsInt());
            addMember(t.get("owner").getAsInt(), tid, ROLE_CREATOR);
        }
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
        m.getAsJsonObject("team").add("deplist", store.departmentsOf(m.get("tid").getAsInt()));
        m.add("teamsetting", store.teamSettings.get(m.get("mid").getAsInt()).deepCopy());
        m.addProperty("picyunpath", store.picBase);
        m.addProperty("idname", m.get("truename").getAsString());   // the name the parking map and meeting bars show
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

    /** One of the acting user's own per-team settings (key, value), e.g. "usually"; mobile, phone and email set her member record's field too. */
    private JsonObject teamSetting(Req req) {
        if ("upperattention".equals(req.str("key"))) {   // 关注 (中高班): an admin sets it on a member (MeActivity)
            JsonObject m = store.visibleMember(req.uid, req.integer("mid"));
            if (!Store.isAdmin(store.needMember(req.uid, m.get("tid").getAsInt()))) {
                throw new ApiError("只有管理员可以设置", 403);
            }
            m.addProperty("upperattention", req.integer("value"));
            m.addProperty("modifydate", Store.now());
            return new JsonObject();
        }
        JsonObject m = store.ownMember(req.uid, req.integer("mid"));
        store.teamSettings.get(m.get("mid").getAsInt()).addProperty(req.need("key"), req.str("value"));
        if (java.util.Arrays.asList("mobile", "phone", "email").contains(req.str("key"))) {   // 我的名片's 手机, 电话, 邮箱: the member's own fields
            m.addProperty(req.str("key"), req.str("value"));
            m.addProperty("modifydate", Store.now());
        }
        return new JsonObject();
    }

    /** A team's member count, for its members. */
    private JsonObject memberCount(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        int count = 0;
        for (JsonObject m : store.members.values()) {
            if (m.get("tid").getAsInt() == tid && m.get("isdismiss").getAsInt() == 0) {
                count++;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("membercount", count);
        return r;
    }

    /** Whether joining the team waits for an admin's check (status 1) or not (0); admins only. */
    private JsonObject setJoinCheck(Req req) {
        int tid = req.integer("tid");
        if (!Store.isAdmin(store.needMember(req.uid, tid))) {
            throw new ApiError("只有管理员可以设置加群验证", 403);
        }
        int status = req.integer("status", -1);
        if (status != 0 && status != 1) {
            throw new ApiError("参数错误：status", 400);
        }
        store.teams.get(tid).addProperty("cfg_joincheck", status);
        return new JsonObject();
    }

    /** Hides (close=1) or shows again (0) a team: only its creator; a hidden team leaves teams/ownteamlist's open list. */
    private JsonObject setTeamClose(Req req) {
        int tid = req.integer("tid");
        if (store.needMember(req.uid, tid).get("role").getAsInt() != ROLE_CREATOR) {
            throw new ApiError("只有群主可以隐藏该群", 403);
        }
        int close = req.integer("close", -1);
        if (close != 0 && close != 1) {
            throw new ApiError("参数错误：close", 400);
        }
        store.teams.get(tid).addProperty("isclosed", close);
        return new JsonObject();
    }
    /** The acting user's membership in a team, which must be an admin's (role 3) or the creator's. */
    private JsonObject needAdmin(int uid, int tid) {
        JsonObject m = store.needMember(uid, tid);
        if (!Store.isAdmin(m)) {
            throw new ApiError("只有管理员可以修改群设置", 403);
        }
        return m;
    }

    /** The acting user's membership in a team, which must be the creator's. */
    private JsonObject needCreator(int uid, int tid) {
        JsonObject m = store.needMember(uid, tid);
        if (m.get("role").getAsInt() != ROLE_CREATOR) {
            throw new ApiError("只有群主可以这样做", 403);
        }
        return m;
    }

    private JsonObject team(int tid) {
        JsonObject team = store.teams.get(tid);
        if (team == null) {
            throw new ApiError("群组不存在", 404);
        }
        return team;
    }

    /** A team the user belongs to, by its number, with its settings. */
    private JsonObject teamInfo(Req req) {
        JsonObject team = teamByNumber(req.integer("teamnumber"));
        store.needMember(req.uid, team.get("tid").getAsInt());
        return team.deepCopy();
    }

    /** Renames the team; answers row=1, which the screen reads as done. */
    private JsonObject updateName(Req req) {
        int tid = req.integer("teamid");
        needAdmin(req.uid, tid);
        team(tid).addProperty("teamname", req.need("teamname").trim());
        JsonObject r = new JsonObject();
        r.addProperty("row", 1);
        return r;
    }

    /** The team's type (cfg_vipteam) and the template it was made from. */
    private JsonObject setVipTeam(Req req) {
        int tid = req.integer("teamid");
        needAdmin(req.uid, tid);
        JsonObject team = team(tid);
        req.need("vipteam");
        team.addProperty("cfg_vipteam", req.integer("vipteam"));
        team.addProperty("templateid", req.integer("teamtemplateid"));
        return new JsonObject();
    }

    private JsonObject setAddDate(Req req) {
        int tid = req.integer("teamid");
        needAdmin(req.uid, tid);
        team(tid).addProperty("adddate", Store.day(Store.parse(req.need("adddate"))) + " 00:00:00");
        return new JsonObject();
    }

    private JsonObject setJoinCheckMessage(Req req) {
        int tid = req.integer("tid");
        needAdmin(req.uid, tid);
        team(tid).addProperty("joincheckmessage", req.str("checkmessage"));
        return new JsonObject();
    }

    private JsonObject setOvertNumber(Req req) {
        int tid = req.integer("teamid");
        needAdmin(req.uid, tid);
        team(tid).addProperty("cfg_overtteamnumber", req.integer("overt"));
        return new JsonObject();
    }

    private JsonObject setCustomTopic(Req req) {
        int tid = req.integer("teamid");
        needAdmin(req.uid, tid);
        team(tid).addProperty("cfg_customtopic", req.integer("flag"));
        return new JsonObject();
    }

    private JsonObject templateById(Req req) {
        JsonObject t = templates.get(req.integer("id"));
        if (t == null) {
            throw new ApiError("模板不存在", 404);
        }
        return t.deepCopy();
    }

    /** Deletes the team, its memberships, requests and quick replies: the creator only. */
    private JsonObject deleteTeam(Req req) {
        int tid = req.integer("tid");
        needCreator(req.uid, tid);
        for (Map.Entry<Integer, JsonObject> e : new java.util.ArrayList<>(store.members.entrySet())) {
            if (e.getValue().get("tid").getAsInt() == tid) {
                store.members.remove(e.getKey());
                store.teamSettings.remove(e.getKey());
            }
        }
        store.applies.values().removeIf(a -> a.get("tid").getAsInt() == tid);
        quickReplies.values().removeIf(q -> q.get("teamid").getAsInt() == tid);
        store.teams.remove(tid);
        return new JsonObject();
    }

    /** Hands the team to another of its members (update_mid); the creator becomes an admin. */
    private JsonObject transferOwner(Req req) {
        int tid = req.integer("tid");
        JsonObject own = needCreator(req.uid, tid);
        JsonObject next = store.members.get(req.integer("update_mid"));
        if (next == null || next.get("tid").getAsInt() != tid || next.get("isdismiss").getAsInt() != 0
                || next == own) {
            throw new ApiError("新群主不是该群组的成员", 400);
        }
        next.addProperty("role", ROLE_CREATOR);
        next.addProperty("modifydate", Store.now());
        own.addProperty("role", Store.ROLE_ADMIN);
        own.addProperty("modifydate", Store.now());
        return new JsonObject();
    }

    /** The team's quick replies in their order. */
    private JsonObject quickReplies(Req req) {
        int tid = req.integer("teamid");
        store.needMember(req.uid, tid);
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonObject q : quickReplies.values()) {
            if (q.get("teamid").getAsInt() == tid) {
                list.add(q);
            }
        }
        list.sort(java.util.Comparator.comparingInt(q -> q.get("sortorder").getAsInt()));
        JsonArray array = new JsonArray();
        list.forEach(q -> array.add(q.deepCopy()));
        JsonObject r = new JsonObject();
        r.add("list", array);
        return r;
    }

    /** Adds (id 0, answering the new id) or changes a quick reply: admins only. */
    private JsonObject setQuickReply(Req req) {
        int tid = req.integer("teamid");
        needAdmin(req.uid, tid);
        String title = req.need("title");
        String content = req.need("content");
        int id = req.integer("id");
        JsonObject q;
        if (id > 0) {
            q = ownQuickReply(id, tid);
        } else {
            id = store.newId();
            int last = -1;
            for (JsonObject other : quickReplies.values()) {
                if (other.get("teamid").getAsInt() == tid) {
                    last = Math.max(last, other.get("sortorder").getAsInt());
                }
            }
            q = new JsonObject();
            q.addProperty("_id", id);
            q.addProperty("teamid", tid);
            q.addProperty("sortorder", last + 1);
            q.addProperty("images", "");
            quickReplies.put(id, q);
        }
        q.addProperty("title", title);
        q.addProperty("content", content);
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        return r;
    }

    private JsonObject ownQuickReply(int id, int tid) {
        JsonObject q = quickReplies.get(id);
        if (q == null || q.get("teamid").getAsInt() != tid) {
            throw new ApiError("快捷回复不存在", 404);
        }
        return q;
    }

    private JsonObject deleteQuickReply(Req req) {
        int tid = req.integer("teamid");
        needAdmin(req.uid, tid);
        quickReplies.remove(ownQuickReply(req.integer("id"), tid).get("_id").getAsInt());
        return new JsonObject();
    }

    /** idlist and orderlist: parallel comma lists, the nth order for the nth id. */
    private JsonObject setQuickReplyOrder(Req req) {
        int tid = req.integer("teamid");
        needAdmin(req.uid, tid);
        java.util.List<Integer> ids = StatusApi.ids(req.str("idlist"));
        java.util.List<Integer> orders = StatusApi.ids(req.str("orderlist"));
        if (ids.size() != orders.size()) {
            throw new ApiError("参数错误：orderlist", 400);
        }
        for (int i = 0; i < ids.size(); i++) {
            ownQuickReply(ids.get(i), tid).addProperty("sortorder", orders.get(i));
        }
        return new JsonObject();
    }

    /** A join request as the review screens read it. */
    private JsonObject applyView(int id) {
        JsonObject a = store.applies.get(id);
        JsonObject user = store.users.get(a.get("uid").getAsInt());
        JsonObject r = new JsonObject();
        r.addProperty("_id", id);
        r.add("tid", a.get("tid"));
        r.add("applyuserid", a.get("uid"));
        r.addProperty("applytruename", a.get("truename").getAsString().isEmpty()
                ? user.get("truename").getAsString() : a.get("truename").getAsString());
        r.add("avatar", user.get("avatar"));
        r.add("birthday", a.get("birthday"));
        r.add("recruitdate", a.get("recruitdate"));
        r.add("msg", a.get("message"));
        r.add("status", a.get("status"));
        r.add("applydate", a.get("adddate"));
        return r;
    }

    /** The team's join requests, newest first, for its admins; status -10 lists them all. */
    private JsonObject applyList(Req req) {
        int tid = req.integer("tid");
        needAdmin(req.uid, tid);
        int status = req.integer("status", -10);
        JsonArray list = new JsonArray();
        java.util.List<Integer> ids = new java.util.ArrayList<>(store.applies.keySet());
        java.util.Collections.reverse(ids);
        for (int id : ids) {
            JsonObject a = store.applies.get(id);
            if (a.get("tid").getAsInt() == tid && (status == -10 || a.get("status").getAsInt() == status)) {
                list.add(applyView(id));
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** A request (sid; without it the user's latest) of a user to a team: for the user who asked, or an admin. */
    private JsonObject applyInfo(Req req) {
        int id = req.integer("sid");
        for (Map.Entry<Integer, JsonObject> e : store.applies.entrySet()) {
            if (id == 0 && e.getValue().get("tid").getAsInt() == req.integer("tid")
                    && e.getValue().get("uid").getAsInt() == req.integer("uid")) {
                id = e.getKey() > id ? e.getKey() : id;
            }
        }
        JsonObject a = store.applies.get(id);
        if (a == null || a.get("tid").getAsInt() != req.integer("tid") || a.get("uid").getAsInt() != req.integer("uid")) {
            throw new ApiError("申请不存在", 404);
        }
        if (a.get("uid").getAsInt() != req.uid) {
            needAdmin(req.uid, a.get("tid").getAsInt());
        }
        JsonArray list = new JsonArray();
        list.add(applyView(id));
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** An admin agrees (state 1: the user becomes a member), refuses (0) or ignores (3) a waiting request. */
    private JsonObject handleApply(Req req) {
        JsonObject a = store.applies.get(req.integer("id"));
        if (a == null) {
            throw new ApiError("申请不存在", 404);
        }
        int tid = a.get("tid").getAsInt();
        needAdmin(req.uid, tid);
        int state = req.integer("state", -1);
        if (state != 1 && state != 0 && state != 3) {
            throw new ApiError("参数错误：state", 400);
        }
        if (a.get("status").getAsInt() != -1) {
            throw new ApiError("该申请已处理", 400);
        }
        a.addProperty("status", state);
        int uid = a.get("uid").getAsInt();
        if (state == 1 && store.memberOf(uid, tid) == null) {
            JsonObject m = addMember(uid, tid, ROLE_MEMBER);
            if (!a.get("truename").getAsString().isEmpty()) {
                m.add("truename", a.get("truename"));
            }
        }
        return new JsonObject();
    }

    /** The user who asked changes the name on a waiting request. */
    private JsonObject setApplyInfo(Req req) {
        JsonObject a = store.applies.get(req.integer("id"));
        if (a == null || a.get("uid").getAsInt() != req.uid) {
            throw new ApiError("申请不存在", 404);
        }
        if (a.get("status").getAsInt() != -1) {
            throw new ApiError("该申请已处理", 400);
        }
        a.addProperty("truename", req.str("applytruename"));
        return new JsonObject();
    }

    /** The acting user's membership (mid) in a team it belongs to, as the sign-in enters its first team. */
    private JsonObject memberTeamInfo(Req req) {
        if (req.integer("userid", req.uid) != req.uid) {
            throw new ApiError("只能查看自己的成员信息", 403);
        }
        return store.needMember(req.uid, req.integer("teamid")).deepCopy();
    }

    /** The team's culture wall: shown or not (displaybanner) and its pictures (banners, stored names). */
    private JsonObject setBanners(Req req) {
        int tid = req.integer("teamid");
        needAdmin(req.uid, tid);
        JsonObject banner = new JsonObject();
        banner.addProperty("displaybanner", req.integer("displaybanner"));
        banner.addProperty("banners", req.str("banners"));
        team(tid).add("banner", banner);
        return new JsonObject();
    }

    /** The acting user's own per-team settings, as teams/teamsetting stored them. */
    private JsonObject getTeamSetting(Req req) {
        JsonObject m = store.ownMember(req.uid, req.integer("mid"));
        return store.teamSettings.get(m.get("mid").getAsInt()).deepCopy();
    }

    /** A team's project accounts, newest first; members only. */
    private JsonObject projectChecks(Req req) {
        int tid = req.integer("teamid");
        store.needMember(req.uid, tid);
        JsonArray list = new JsonArray();
        for (JsonObject p : projectChecks.values()) {
            if (p.get("teamid").getAsInt() == tid) {
                list.add(p.deepCopy());
            }
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            newestFirst.add(list.get(i));
        }
        JsonObject r = new JsonObject();
        r.add("list", newestFirst);
        return r;
    }

    /** Adds a project account to a team (no id) or changes one (id): its creator or an admin. */
    private JsonObject setProjectCheck(Req req) {
        int tid = req.integer("teamid");
        JsonObject member = store.needMember(req.uid, tid);
        JsonObject p;
        if (req.integer("id") > 0) {
            p = ownProjectCheck(req, member);
            if (p.get("teamid").getAsInt() != tid) {
                throw new ApiError("项目不存在", 404);
            }
        } else {
            p = new JsonObject();
            p.addProperty("_id", store.newId());
            p.addProperty("creatorid", req.uid);
            p.addProperty("teamid", tid);
            projectChecks.put(p.get("_id").getAsInt(), p);
        }
        p.addProperty("projectname", req.need("projectname"));
        p.addProperty("rate", req.integer("rate"));
        p.addProperty("ratecomment", req.str("ratecomment"));
        p.addProperty("fixedcost", req.integer("fixedcost"));
        p.addProperty("costcomment", req.str("costcomment"));
        return p.deepCopy();
    }

    private JsonObject deleteProjectCheck(Req req) {
        JsonObject p = projectChecks.get(req.integer("id"));
        if (p == null) {
            throw new ApiError("项目不存在", 404);
        }
        ownProjectCheck(req, store.needMember(req.uid, p.get("teamid").getAsInt()));
        projectChecks.remove(p.get("_id").getAsInt());
        return new JsonObject();
    }

    /** The project account with the request's id, which the acting member created or, as an admin, may change. */
    private JsonObject ownProjectCheck(Req req, JsonObject member) {
        JsonObject p = projectChecks.get(req.integer("id"));
        if (p == null) {
            throw new ApiError("项目不存在", 404);
        }
        if (p.get("creatorid").getAsInt() != req.uid && !Store.isAdmin(member)) {
            throw new ApiError("只有创建者或管理员可以修改", 403);
        }
        return p;
    }

    /** Comments on the change log's entries: entry id (the member's mid) -> [{userid, truename, content, adddate}]. */
    private final Map<Integer, JsonArray> memberLogComments = new java.util.LinkedHashMap<>();
    private static final int MEMBER_LOG_PAGE = 20;

    /**
     * The team's member changes (admins only), newest first, 20 a page: each member's entry into the team
     * with the status it has (the stand-in keeps no later changes), filtered by uid, did and status (0 / -1: all).
     */
    private JsonObject memberLog(Req req) {
        int tid = req.integer("teamid");
        if (!Store.isAdmin(store.needMember(req.uid, tid))) {
            throw new ApiError("只有管理员可以查看人员变动记录", 403);
        }
        int uid = req.integer("uid");
        int did = req.integer("did", -1);
        int status = req.integer("status", -1);
        java.util.List<JsonObject> entries = new java.util.ArrayList<>();
        for (JsonObject m : store.members.values()) {
            if (m.get("tid").getAsInt() == tid && (uid <= 0 || m.get("uid").getAsInt() == uid)
                    && (did < 0 || m.get("did").getAsInt() == did)
                    && (status < 0 || m.get("status").getAsInt() == status)) {
                entries.add(0, m);
            }
        }
        JsonArray list = new JsonArray();
        int from = (Math.max(1, req.integer("pageindex", 1)) - 1) * MEMBER_LOG_PAGE;
        for (int i = from; i < entries.size() && i < from + MEMBER_LOG_PAGE; i++) {
            JsonObject m = entries.get(i);
            JsonObject dep = store.departments.get(m.get("did").getAsInt());
            JsonObject e = new JsonObject();
            e.add("_id", m.get("mid"));
            e.add("mid", m.get("mid"));
            e.add("userid", m.get("uid"));
            e.add("username", m.get("truename"));
            e.add("avatar", m.get("avatar"));
            e.add("mobile", m.get("mobile"));
            e.add("did", m.get("did"));
            e.addProperty("dname", dep == null ? "" : dep.get("name").getAsString());
            e.addProperty("orgdid", 0);
            e.addProperty("orgstatus", 0);
            e.add("newstatus", m.get("status"));
            e.add("status", m.get("status"));
            e.add("eventdate", m.get("joindate"));
            e.add("adddate", m.get("joindate"));
            JsonArray comments = new JsonArray();     // newest first
            JsonArray stored = memberLogComments.getOrDefault(m.get("mid").getAsInt(), new JsonArray());
            for (int j = stored.size() - 1; j >= 0; j--) {
                comments.add(stored.get(j).deepCopy());
            }
            e.add("logcomment", comments);
            list.add(e);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** An admin's comment on a change log entry. */
    private JsonObject addMemberLogComment(Req req) {
        JsonObject m = store.members.get(req.integer("id"));
        if (m == null) {
            throw new ApiError("记录不存在", 404);
        }
        if (!Store.isAdmin(store.needMember(req.uid, m.get("tid").getAsInt()))) {
            throw new ApiError("只有管理员可以评论人员变动记录", 403);
        }
        JsonObject c = new JsonObject();
        c.addProperty("userid", req.uid);
        c.add("truename", store.users.get(req.uid).get("truename"));
        c.addProperty("content", req.need("comment"));
        c.addProperty("adddate", Store.now());
        JsonArray comments = memberLogComments.computeIfAbsent(m.get("mid").getAsInt(), k -> new JsonArray());
        comments.add(c);
        return new JsonObject();
    }
}
