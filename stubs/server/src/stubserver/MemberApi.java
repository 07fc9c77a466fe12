/*
 * Stand-in for the app's own server (stubs/server): a team's members, departments and the members a
 * user follows — teams/members, teams/list_dep, teams/attentionlist, attentionmember; members' names, remarks,
 * rights, removal, department and status (update_member_truename|remark, update_isadmin|hidden|recruitdate,
 * deletemember, modifymemberstatus) and the departments themselves (getalldep, create_dep, update_dep, delete_dep, orddep);
 * the members a user picked in the @ picker (teams/setcommoncontact), which teams/members answers as common
 * (getcommon=1), newest first.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Date;

class MemberApi {
    private final Store store;
    /** tid + "/" + uid -> the uids that user picked in the @ picker of that team, newest first. */
    private final java.util.Map<String, java.util.LinkedHashSet<Integer>> picked = new java.util.HashMap<>();

    MemberApi(StubServer server) {
        store = server.store;
        server.on("teams/members", this::members);
        server.on("teams/list_dep", this::departments);
        server.on("teams/attentionlist", this::attention);
        server.on("teams/attentionmember", this::attentionMember);
        server.on("teams/update_member_truename", req -> updateMember(req, "truename"));
        server.on("teams/update_member_remark", req -> updateMember(req, "remark"));
        server.on("teams/deletemember", this::deleteMember);
        server.on("teams/update_isadmin", this::updateIsAdmin);
        server.on("teams/update_hidden", this::updateHidden);
        server.on("teams/update_recruitdate", this::updateRecruitDate);
        server.on("teams/getalldep", this::allDepartments);
        server.on("teams/create_dep", this::saveDepartment);
        server.on("teams/update_dep", this::saveDepartment);
        server.on("teams/delete_dep", this::deleteDepartment);
        server.on("teams/orddep", this::orderDepartments);
        server.on("teams/modifymemberstatus", this::modifyMemberStatus);
        server.on("teams/setcommoncontact", this::setCommonContacts);
    }

    /** The members (contactidlist, uids) the user picked in the @ picker of a team (tid) go first among her picks there. */
    private JsonObject setCommonContacts(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        java.util.LinkedHashSet<Integer> now = new java.util.LinkedHashSet<>();
        for (int uid : StatusApi.ids(req.need("contactidlist"))) {
            if (store.memberOf(uid, tid) == null) {
                throw new ApiError("成员不存在", 404);
            }
            now.add(uid);
        }
        now.addAll(picked.getOrDefault(tid + "/" + req.uid, new java.util.LinkedHashSet<>()));
        picked.put(tid + "/" + req.uid, now);
        return new JsonObject();
    }

    /**
     * The team's members changed since lastdatetime (all of them without it), dismissed ones only with
     * getdismiss=1; membercount is the number of current members, lastdatetime the time to ask from next.
     */
    private JsonObject members(Req req) {
        JsonObject own = store.ownMember(req.uid, req.integer("mid"));
        int tid = own.get("tid").getAsInt();
        if (req.integer("tid", tid) != tid) {
            throw new ApiError("成员不属于该群组", 400);
        }
        Date since = Store.parse(req.str("lastdatetime"));
        boolean dismissed = req.integer("getdismiss") == 1;
        JsonArray list = new JsonArray();
        int count = 0;
        for (JsonObject m : store.members.values()) {
            if (m.get("tid").getAsInt() != tid) {
                continue;
            }
            boolean current = m.get("isdismiss").getAsInt() == 0;
            if (current) {
                count++;
            }
            if (!current && !dismissed) {
                continue;
            }
            if (since == null || !Store.parse(m.get("modifydate").getAsString()).before(since)) {
                list.add(m.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.add("members", list);
        r.addProperty("membercount", count);
        r.addProperty("lastdatetime", Store.now());
        if (req.integer("getcommon") == 1) {
            r.addProperty("common", picked.getOrDefault(tid + "/" + req.uid, new java.util.LinkedHashSet<>()).stream()
                    .map(String::valueOf).collect(java.util.stream.Collectors.joining(",")));
        }
        return r;
    }

    /** The team's departments; nulldepartment=1 adds the place of the members in none (id 0). */
    private JsonObject departments(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        JsonArray list = new JsonArray();
        for (JsonObject d : store.departments.values()) {
            if (d.get("tid").getAsInt() == tid) {
                list.add(d.deepCopy());
            }
        }
        if (req.integer("nulldepartment") == 1) {
            JsonObject none = new JsonObject();
            none.addProperty("id", 0);
            none.addProperty("name", "");
            list.add(none);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The members the acting user follows in the team. */
    private JsonObject attention(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        JsonArray list = new JsonArray();
        for (int uid : store.attentionOf(tid, req.uid)) {
            JsonObject a = new JsonObject();
            a.addProperty("userid", uid);
            list.add(a);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The acting member (mid) follows (flag 1) or no longer follows (0) a user of its team (attention_usrid). */
    private JsonObject attentionMember(Req req) {
        int tid = store.ownMember(req.uid, req.integer("mid")).get("tid").getAsInt();
        int uid = req.integer("attention_usrid");
        if (store.memberOf(uid, tid) == null) {
            throw new ApiError("成员不存在", 404);
        }
        java.util.Set<Integer> followed = store.attention.computeIfAbsent(tid + "/" + req.uid, k -> new java.util.LinkedHashSet<>());
        if (req.integer("flag") == 1) {
            followed.add(uid);
        } else {
            followed.remove(uid);
        }
        return new JsonObject();
    }

    /** A member the acting user may change: her own record, or one of a team she administers. */
    private JsonObject changeable(Req req, int mid) {
        JsonObject m = store.members.get(mid);
        if (m == null || m.get("isdismiss").getAsInt() != 0) {
            throw new ApiError("成员不存在", 404);
        }
        if (m.get("uid").getAsInt() != req.uid && !Store.isAdmin(store.needMember(req.uid, m.get("tid").getAsInt()))) {
            throw new ApiError("只有管理员可以修改其他成员", 403);
        }
        return m;
    }

    /** The member's name or remark (update_mid) in the team (tid). */
    private JsonObject updateMember(Req req, String field) {
        JsonObject m = changeable(req, req.integer("update_mid"));
        if (req.integer("tid") != m.get("tid").getAsInt()) {
            throw new ApiError("成员不属于该群组", 400);
        }
        String value = field.equals("truename") ? req.need(field).trim() : req.str(field);
        m.addProperty(field, value);
        m.addProperty("modifydate", Store.now());
        return new JsonObject();
    }

    /** A member leaves the team (her own mid) or an admin removes her; type is how (1 removed, 2 left), kept as isdismiss. */
    private JsonObject deleteMember(Req req) {
        JsonObject m = changeable(req, req.integer("mid"));
        if (m.get("role").getAsInt() == TeamApi.ROLE_CREATOR) {
            throw new ApiError("创建者不能退出或被移出，请先转让群组", 403);
        }
        m.addProperty("isdismiss", Math.max(1, req.integer("type")));
        m.addProperty("modifydate", Store.now());
        return new JsonObject();
    }

    /** The team's departments in their order, as the app keeps them (BuMenInfoDbModel). */
    private JsonObject allDepartments(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        JsonObject r = new JsonObject();
        r.add("list", store.departmentsOf(tid));
        return r;
    }

    /** A department of a team the acting user administers; 404 for another team's. */
    private JsonObject adminDepartment(Req req, int id) {
        JsonObject d = store.departments.get(id);
        if (d == null) {
            throw new ApiError("部门不存在", 404);
        }
        needAdmin(req, d.get("tid").getAsInt());
        return d;
    }

    private void needAdmin(Req req, int tid) {
        if (!Store.isAdmin(store.needMember(req.uid, tid))) {
            throw new ApiError("只有管理员可以管理部门", 403);
        }
    }

    /** create_dep (answers the new id) or update_dep (dep_id): name, short name, duty and picture. */
    private JsonObject saveDepartment(Req req) {
        int tid = req.integer("tid");
        JsonObject d;
        if (req.api.equals("teams/update_dep")) {
            d = adminDepartment(req, req.integer("dep_id"));
        } else {
            needAdmin(req, tid);
            int id = store.newId();
            d = new JsonObject();
            d.addProperty("id", id);
            d.addProperty("tid", tid);
            d.addProperty("ord", id);
            d.addProperty("level", 0);
            d.addProperty("subsidiary", 0);
            d.addProperty("depconfig", 0);
            store.departments.put(id, d);
        }
        d.addProperty("name", req.need("name").trim());
        d.addProperty("shortname", req.str("sname"));
        d.addProperty("comment", req.str("comment"));
        d.addProperty("picture", req.str("picture"));
        d.addProperty("pic_url", req.str("picture").isEmpty() ? "" : store.picBase + req.str("picture"));
        JsonObject r = new JsonObject();
        r.addProperty("id", d.get("id").getAsInt());
        return r;
    }

    /** Removes a department; its members are left in none. */
    private JsonObject deleteDepartment(Req req) {
        JsonObject d = adminDepartment(req, req.integer("dep_id"));
        int id = d.get("id").getAsInt();
        store.departments.remove(id);
        for (JsonObject m : store.members.values()) {
            if (m.get("did").getAsInt() == id) {
                m.addProperty("did", 0);
                m.addProperty("modifydate", Store.now());
            }
        }
        return new JsonObject();
    }

    /** The departments' new order: their ids, comma-separated. */
    private JsonObject orderDepartments(Req req) {
        int ord = 0;
        for (int id : StatusApi.ids(req.str("ids"))) {
            adminDepartment(req, id).addProperty("ord", ++ord);
        }
        return new JsonObject();
    }

    /** An admin puts a member in a department (did, 0 for none) or sets her status (1 probation, 2 regular, 3 left, 4 intern). */
    private JsonObject modifyMemberStatus(Req req) {
        JsonObject m = store.members.get(req.integer("mid"));
        if (m == null) {
            throw new ApiError("成员不存在", 404);
        }
        int tid = m.get("tid").getAsInt();
        needAdmin(req, tid);
        if (req.has("did")) {
            int did = req.integer("did");
            if (did != 0 && (!store.departments.containsKey(did) || store.departments.get(did).get("tid").getAsInt() != tid)) {
                throw new ApiError("部门不存在", 404);
            }
            m.addProperty("did", did);
        }
        if (req.has("status")) {
            int status = req.integer("status");
            if (status < 1 || status > 4) {
                throw new ApiError("状态错误", 400);
            }
            m.addProperty("status", status);
        }
        m.addProperty("modifydate", Store.now());
        return new JsonObject();
    }

    /** A member of a team the acting user administers (update_mid, or mid), in that team (tid). */
    private JsonObject administered(Req req, String midField) {
        JsonObject m = store.members.get(req.integer(midField));
        if (m == null || m.get("tid").getAsInt() != req.integer("tid")) {
            throw new ApiError("成员不存在", 404);
        }
        needAdmin(req, m.get("tid").getAsInt());
        return m;
    }

    /** Makes a member an admin (isadmin=1, role 3) or takes it back (role 2); the creator keeps her role. */
    private JsonObject updateIsAdmin(Req req) {
        JsonObject m = administered(req, "update_mid");
        if (m.get("role").getAsInt() == TeamApi.ROLE_CREATOR) {
            throw new ApiError("不能修改创建者", 403);
        }
        m.addProperty("role", req.integer("isadmin") == 1 ? Store.ROLE_ADMIN : TeamApi.ROLE_MEMBER);
        m.addProperty("modifydate", Store.now());
        return new JsonObject();
    }

    /** An observer (ishidden=1) watches the team without counting as a member. */
    private JsonObject updateHidden(Req req) {
        JsonObject m = administered(req, "update_mid");
        m.addProperty("ishide", req.integer("ishidden") == 1 ? 1 : 0);
        m.addProperty("modifydate", Store.now());
        return new JsonObject();
    }

    /** The day a member joined the company ("yyyy-MM-dd"). */
    private JsonObject updateRecruitDate(Req req) {
        JsonObject m = administered(req, "mid");
        Store.parse(req.need("recruitdate"));
        m.addProperty("recruitdate", req.str("recruitdate"));
        m.addProperty("modifydate", Store.now());
        return new JsonObject();
    }
}
