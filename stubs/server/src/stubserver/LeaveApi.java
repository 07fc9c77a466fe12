/*
 * Stand-in for the app's own server (stubs/server): leave and attendance (掌上人事's 请假 and 请假统计) —
 * timeworkleave/gettypelist, create (a new leave, or a change of one by its id), del, getmyleavelist, day,
 * period, report (the days of leave by member, type or month, counted from the stored leaves); the
 * attendance groups (rooms): room/getmyroom, and the groups teams/membercount lists for the member (its
 * "roomlist", added to TeamApi's reply). Leave types and attendance groups are the operator's records
 * (records.json "attendance"); every member of a group's team is in the group, and its creator keeps it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class LeaveApi {
    private static final int PAGE = 20;
    private final Store store;
    /** Leave types: [{typeid, typename}]. */
    private final JsonArray types;
    /** Attendance groups: [{roomid, tid, roomname, roomtype, creatorid}]. */
    private final JsonArray rooms;
    /** Leaves: id -> {_id, tid, userid, leavetypeid, eventdate ("yyyy-MM-dd"), days, hours, minutes, content, adddate}. */
    private final Map<Integer, JsonObject> leaves = new LinkedHashMap<>();

    LeaveApi(StubServer server) {
        store = server.store;
        JsonObject records = store.records.has("attendance") ? store.records.getAsJsonObject("attendance") : new JsonObject();
        types = records.has("leavetypes") ? records.getAsJsonArray("leavetypes") : new JsonArray();
        rooms = records.has("rooms") ? records.getAsJsonArray("rooms") : new JsonArray();
        server.on("timeworkleave/gettypelist", this::typeList);
        server.on("timeworkleave/create", this::create);
        server.on("timeworkleave/del", this::delete);
        server.on("timeworkleave/getmyleavelist", this::myLeaves);
        server.on("timeworkleave/day", this::day);
        server.on("timeworkleave/period", this::period);
        server.on("timeworkleave/report", this::report);
        server.on("room/getmyroom", this::myRooms);
        StubServer.Handler memberCount = server.handler("teams/membercount");
        server.on("teams/membercount", req -> {
            JsonObject r = memberCount.handle(req);
            JsonArray list = r.has("roomlist") ? r.getAsJsonArray("roomlist") : new JsonArray();
            list.addAll(roomsOf(req.integer("tid")));
            r.add("roomlist", list);
            return r;
        });
    }

    /** The attendance groups of a team, as the client reads them (HRRoom); its members are in each (limittype 0). */
    private JsonArray roomsOf(int tid) {
        JsonArray list = new JsonArray();
        for (JsonElement e : rooms) {
            JsonObject room = e.getAsJsonObject();
            if (room.get("tid").getAsInt() == tid) {
                JsonObject r = new JsonObject();
                r.add("roomid", room.get("roomid"));
                r.add("roomname", room.get("roomname"));
                r.addProperty("limittype", 0);
                r.add("creatorid", room.get("creatorid"));
                list.add(r);
            }
        }
        return list;
    }

    /** A group of the team (roomid 0: all of them); 404 for another team's. */
    private void needRoom(int tid, int roomid) {
        for (JsonElement r : roomsOf(tid)) {
            if (roomid == 0 || r.getAsJsonObject().get("roomid").getAsInt() == roomid) {
                return;
            }
        }
        throw new ApiError("考勤组不存在", 404);
    }

    private boolean isRoomAdmin(int uid, int tid) {
        for (JsonElement r : roomsOf(tid)) {
            if (r.getAsJsonObject().get("creatorid").getAsInt() == uid) {
                return true;
            }
        }
        return false;
    }

    private String typeName(int typeid) {
        for (JsonElement t : types) {
            if (t.getAsJsonObject().get("typeid").getAsInt() == typeid) {
                return t.getAsJsonObject().get("typename").getAsString();
            }
        }
        return null;
    }

    private JsonObject myRooms(Req req) {
        int tid = req.integer("teamid");
        store.needMember(req.uid, tid);
        JsonObject r = new JsonObject();
        r.add("list", req.integer("roomtype") == 0 ? roomsOf(tid) : new JsonArray());
        return r;
    }

    private JsonObject typeList(Req req) {
        store.needMember(req.uid, req.integer("tid"));
        JsonObject r = new JsonObject();
        r.add("list", types.deepCopy());
        return r;
    }

    /** A leave the acting user may change: her own, or any in a group she keeps. */
    private JsonObject changeable(Req req, int id) {
        JsonObject l = leaves.get(id);
        if (l == null || l.get("tid").getAsInt() != req.integer("tid")) {
            throw new ApiError("请假记录不存在", 404);
        }
        if (l.get("userid").getAsInt() != req.uid && !isRoomAdmin(req.uid, l.get("tid").getAsInt())) {
            throw new ApiError("只能修改自己的请假记录", 403);
        }
        return l;
    }

    /** A new leave (id 0) of a member (uid) of the team, or a change of one. */
    private JsonObject create(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        int uid = req.integer("uid");
        if (store.memberOf(uid, tid) == null) {
            throw new ApiError("请选择请假人", 400);
        }
        if (uid != req.uid && !isRoomAdmin(req.uid, tid)) {
            throw new ApiError("只能为自己请假", 403);
        }
        if (typeName(req.integer("type")) == null) {
            throw new ApiError("请假类型错误", 400);
        }
        Store.parse(req.need("eventdate"));
        JsonObject l;
        if (req.integer("id") > 0) {
            l = changeable(req, req.integer("id"));
        } else {
            l = new JsonObject();
            int id = store.newId();
            l.addProperty("_id", id);
            l.addProperty("tid", tid);
            l.addProperty("adddate", Store.now());
            leaves.put(id, l);
        }
        l.addProperty("userid", uid);
        l.addProperty("leavetypeid", req.integer("type"));
        l.addProperty("eventdate", Store.day(Store.parse(req.str("eventdate"))));
        l.addProperty("days", req.integer("days"));
        l.addProperty("hours", req.integer("hours"));
        l.addProperty("minutes", req.integer("minutes"));
        l.addProperty("content", req.str("content"));
        JsonObject r = new JsonObject();
        r.addProperty("id", l.get("_id").getAsInt());
        return r;
    }

    private JsonObject delete(Req req) {
        leaves.remove(changeable(req, req.integer("id")).get("_id").getAsInt());
        return new JsonObject();
    }

    /** A leave as the lists read it (HRLeave, TimeWorkItemInfo). */
    private JsonObject view(JsonObject l) {
        JsonObject v = l.deepCopy();
        JsonObject m = store.memberOf(l.get("userid").getAsInt(), l.get("tid").getAsInt());
        JsonObject u = store.users.get(l.get("userid").getAsInt());
        v.addProperty("id", l.get("_id").getAsInt());
        v.addProperty("teamid", l.get("tid").getAsInt());
        v.addProperty("mid", m == null ? 0 : m.get("mid").getAsInt());
        v.add("truename", m == null ? u.get("truename") : m.get("truename"));
        v.add("username", u.get("username"));
        v.add("avatar", u.get("avatar"));
        String name = typeName(l.get("leavetypeid").getAsInt());
        v.addProperty("name", name);
        v.addProperty("leavetypename", name);
        v.addProperty("sdate", l.get("eventdate").getAsString());
        v.addProperty("duration", spanDays(l));
        return v;
    }

    /** The calendar days a leave covers from its day: its whole days, at least the one. */
    private static int spanDays(JsonObject l) {
        return Math.max(1, l.get("days").getAsInt());
    }

    /** Its length in days of eight working hours. */
    private static float total(JsonObject l) {
        return l.get("days").getAsInt() + l.get("hours").getAsInt() / 8f + l.get("minutes").getAsInt() / 480f;
    }

    private static String days(float total) {
        return total == (int) total ? String.valueOf((int) total) : String.valueOf(total);
    }

    /** The acting user's leaves in the team, latest day first, a page at a time, with each month's days by type. */
    private JsonObject myLeaves(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject l : leaves.values()) {
            if (l.get("tid").getAsInt() == tid && l.get("userid").getAsInt() == req.uid) {
                own.add(l);
            }
        }
        own.sort((a, b) -> b.get("eventdate").getAsString().compareTo(a.get("eventdate").getAsString()));
        Map<String, Map<String, Float>> months = new LinkedHashMap<>();
        JsonArray list = new JsonArray();
        int from = (Math.max(1, req.integer("pageindex", 1)) - 1) * PAGE;
        for (JsonObject l : own.subList(Math.min(from, own.size()), Math.min(from + PAGE, own.size()))) {
            list.add(view(l));
            months.computeIfAbsent(l.get("eventdate").getAsString().substring(0, 7), k -> new LinkedHashMap<>())
                    .merge(typeName(l.get("leavetypeid").getAsInt()), total(l), Float::sum);
        }
        JsonArray counts = new JsonArray();
        for (Map.Entry<String, Map<String, Float>> month : months.entrySet()) {
            StringBuilder content = new StringBuilder();
            for (Map.Entry<String, Float> t : month.getValue().entrySet()) {
                content.append(content.length() == 0 ? "" : "，").append(t.getKey()).append(days(t.getValue())).append("天");
            }
            JsonObject c = new JsonObject();
            c.addProperty("eventdate", month.getKey());
            c.addProperty("content", content.toString());
            counts.add(c);
        }
        JsonObject r = new JsonObject();
        r.add("countlist", counts);
        r.add("list", list);
        return r;
    }

    /** The leaves of the team in a group (every member's, or one user's) that cover a day, each with its day's place in it (ordinal, from 1). */
    private JsonArray covering(int tid, int uid, Date day) {
        JsonArray list = new JsonArray();
        for (JsonObject l : leaves.values()) {
            if (l.get("tid").getAsInt() != tid || (uid != 0 && l.get("userid").getAsInt() != uid)) {
                continue;
            }
            long diff = (day.getTime() - Store.parse(l.get("eventdate").getAsString()).getTime()) / 86400000L;
            if (diff >= 0 && diff < spanDays(l)) {
                JsonObject v = view(l);
                v.addProperty("ordinal", diff + 1);
                list.add(v);
            }
        }
        return list;
    }

    /** One day's leaves: their reasons as content. */
    private JsonObject day(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        needRoom(tid, req.integer("roomid"));
        Date day = Store.parse(req.need("date"));
        JsonObject r = new JsonObject();
        r.addProperty("sdate", Store.day(day));
        r.add("list", covering(tid, req.integer("uid"), day));
        return r;
    }

    /** Each day of a span with its leaves, labelled with who is away and why (the week calendar's cells). */
    private JsonObject period(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        needRoom(tid, req.integer("roomid"));
        Calendar c = Calendar.getInstance();
        c.setTime(Store.parse(req.need("begindate")));
        Date end = Store.parse(req.need("enddate"));
        JsonArray days = new JsonArray();
        for (; !c.getTime().after(end); c.add(Calendar.DATE, 1)) {
            JsonArray list = covering(tid, req.integer("uid"), c.getTime());
            for (JsonElement e : list) {
                JsonObject v = e.getAsJsonObject();
                v.addProperty("content", v.get("truename").getAsString() + " " + v.get("leavetypename").getAsString());
            }
            JsonObject d = new JsonObject();
            d.addProperty("sdate", Store.day(c.getTime()));
            d.add("list", list);
            days.add(d);
        }
        JsonObject r = new JsonObject();
        r.add("list", days);
        return r;
    }

    /** Days of leave from begindate to enddate in a group: by member (type 0), by leave type (1) or by month (2). */
    private JsonObject report(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        needRoom(tid, req.integer("roomid"));
        Date begin = Store.parse(req.need("begindate"));
        Date end = Store.parse(req.need("enddate"));
        int uid = req.integer("uid");
        int type = req.integer("type");
        Map<Integer, Float> totals = new LinkedHashMap<>();
        for (JsonObject l : leaves.values()) {
            Date day = Store.parse(l.get("eventdate").getAsString());
            if (l.get("tid").getAsInt() != tid || (uid != 0 && l.get("userid").getAsInt() != uid)
                    || day.before(begin) || day.after(end)) {
                continue;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(day);
            int key = type == 0 ? l.get("userid").getAsInt() : type == 1 ? l.get("leavetypeid").getAsInt() : c.get(Calendar.MONTH) + 1;
            totals.merge(key, total(l), Float::sum);
        }
        JsonArray list = new JsonArray();
        if (type == 2) {
            for (int month = 1; month <= 12; month++) {
                totals.putIfAbsent(month, 0f);
            }
        }
        for (Map.Entry<Integer, Float> t : new TreeMap<>(totals).entrySet()) {
            JsonObject e = new JsonObject();
            if (type == 0) {
                JsonObject m = store.memberOf(t.getKey(), tid);
                JsonObject u = store.users.get(t.getKey());
                e.addProperty("uid", t.getKey());
                e.addProperty("mid", m == null ? 0 : m.get("mid").getAsInt());
                e.addProperty("tid", tid);
                e.add("username", u.get("username"));
                e.add("truename", m == null ? u.get("truename") : m.get("truename"));
                e.add("avatar", u.get("avatar"));
            } else if (type == 1) {
                e.addProperty("leavetypeid", t.getKey());
                e.addProperty("leavetypename", typeName(t.getKey()));
            } else {
                e.addProperty("month", t.getKey());
            }
            e.addProperty("total", t.getValue());
            list.add(e);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }
}
