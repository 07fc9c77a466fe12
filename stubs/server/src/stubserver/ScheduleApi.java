/*
 * Stand-in for the app's own server (stubs/server): a team's schedule, as the team calendar, its day
 * list, its edit screen, the plan screens and the More hub use it — team entries and plans written to
 * a team (schedule/post, update, del, settype, setduration), the team's calendar (schedule/period),
 * the team's entries of one day (schedule/oneday_somebody) and a member's entries of one day
 * (schedule/oneday_schedule: the member's own schedule, or the member's plans in the team).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

class ScheduleApi {
    /** The longest span schedule/period answers, in days. */
    private static final int MAX_PERIOD_DAYS = 400;
    /** A plan (PostActivity, category 5). */
    private static final int TYPE_PLAN = 1;
    /** A team entry, and one that comes back every month on its day. */
    private static final int TYPE_TEAM = 20;
    private static final int TYPE_MONTHLY = 21;

    private final Store store;
    /** Team entries and plans: _id -> {_id, id, tid, userid, truename, sdate, duration, content, type, isprivate, adddate}. */
    final Map<Integer, JsonObject> entries = new LinkedHashMap<>();

    ScheduleApi(StubServer server) {
        store = server.store;
        server.on("schedule/post", this::post);
        server.on("schedule/update", this::update);
        server.on("schedule/del", this::delete);
        server.on("schedule/settype", this::setType);
        server.on("schedule/setduration", this::setDuration);
        server.on("schedule/period", this::period);
        server.on("schedule/oneday_somebody", this::oneDayOfTeam);
        server.on("schedule/oneday_schedule", this::oneDayOfMember);
    }

    /** Which day (1 = first) of an entry the day is, or 0: duration days (0 counts as 1) from sdate; a monthly one on its day of every month from its own. */
    private static int ordinal(JsonObject e, Date day) {
        Date first = Store.parse(e.get("sdate").getAsString());
        if (e.get("type").getAsInt() == TYPE_MONTHLY) {
            return !day.before(first) && Store.day(day).substring(8).equals(Store.day(first).substring(8)) ? 1 : 0;
        }
        int ordinal = (int) Math.round((day.getTime() - first.getTime()) / 86400000.0) + 1;
        return ordinal >= 1 && ordinal <= Math.max(1, e.get("duration").getAsInt()) ? ordinal : 0;
    }

    /** An entry the acting user wrote. */
    private JsonObject own(Req req) {
        JsonObject e = entries.get(req.integer("id"));
        if (e == null) {
            throw new ApiError("日程不存在", 404);
        }
        if (e.get("userid").getAsInt() != req.uid) {
            throw new ApiError("只能修改自己的日程", 403);
        }
        return e;
    }

    private static String content(Req req) {
        String content = req.str("content");
        if (content.trim().isEmpty()) {
            throw new ApiError("内容不能为空", 400);
        }
        return content;
    }

    /** A new entry of the team (teamid) on date, by a member. */
    private JsonObject post(Req req) {
        int tid = req.integer("teamid");
        store.needMember(req.uid, tid);
        JsonObject e = new JsonObject();
        int id = store.newId();
        e.addProperty("_id", id);
        e.addProperty("id", id);
        e.addProperty("tid", tid);
        e.addProperty("userid", req.uid);
        e.add("truename", store.users.get(req.uid).get("truename"));
        e.addProperty("content", content(req));
        e.addProperty("sdate", Store.day(PersonApi.day(req.str("date"))));
        e.addProperty("duration", Math.max(0, req.integer("duration")));
        e.addProperty("type", req.integer("type", TYPE_TEAM));
        e.addProperty("isprivate", req.integer("private"));
        e.addProperty("adddate", Store.now());
        entries.put(id, e);
        return e.deepCopy();
    }

    /** The writer's entry with a new text, day and duration; its type stays unless one is sent. */
    private JsonObject update(Req req) {
        JsonObject e = own(req);
        e.addProperty("content", content(req));
        if (req.has("date")) {
            e.addProperty("sdate", Store.day(PersonApi.day(req.str("date"))));
        }
        if (req.has("duration")) {
            e.addProperty("duration", Math.max(0, req.integer("duration")));
        }
        if (req.integer("type") > 0) {
            e.addProperty("type", req.integer("type"));
        }
        return e.deepCopy();
    }

    private JsonObject delete(Req req) {
        JsonObject e = own(req);
        entries.remove(e.get("_id").getAsInt());
        JsonObject r = new JsonObject();
        r.add("id", e.get("_id"));
        return r;
    }

    /** A monthly reminder (21) or a plain team entry again (20). */
    private JsonObject setType(Req req) {
        JsonObject e = own(req);
        int type = req.integer("type");
        if (type != TYPE_TEAM && type != TYPE_MONTHLY) {
            throw new ApiError("参数错误：type", 400);
        }
        e.addProperty("type", type);
        return new JsonObject();
    }

    private JsonObject setDuration(Req req) {
        JsonObject e = own(req);
        if (req.integer("days") < 1) {
            throw new ApiError("参数错误：days", 400);
        }
        e.addProperty("duration", req.integer("days"));
        return new JsonObject();
    }

    /** The team's entries of a type on a day, as calendar items (id, ordinal, duration, writer); private ones only for their writer. */
    private JsonArray itemsOn(Req req, int tid, int type, Date day) {
        JsonArray items = new JsonArray();
        for (JsonObject e : entries.values()) {
            int ordinal = ordinal(e, day);
            int t = e.get("type").getAsInt();
            if (e.get("tid").getAsInt() != tid || ordinal == 0
                    || (type == TYPE_PLAN ? t != TYPE_PLAN : t == TYPE_PLAN)
                    || (e.get("isprivate").getAsInt() == 1 && e.get("userid").getAsInt() != req.uid)) {
                continue;
            }
            JsonObject item = e.deepCopy();
            item.addProperty("ordinal", ordinal);
            item.addProperty("duration", t == TYPE_MONTHLY ? 1 : Math.max(1, e.get("duration").getAsInt()));
            items.add(item);
        }
        return items;
    }

    /** The team's calendar day by day from startdate to enddate, as person/period answers the user's own. */
    private JsonObject period(Req req) {
        int tid = req.integer("teamid");
        store.needMember(req.uid, tid);
        Date start = PersonApi.day(req.need("startdate"));
        Date end = PersonApi.day(req.need("enddate"));
        JsonArray days = new JsonArray();
        Calendar c = Calendar.getInstance();
        for (c.setTime(start); !c.getTime().after(end); c.add(Calendar.DAY_OF_MONTH, 1)) {
            if (days.size() >= MAX_PERIOD_DAYS) {
                throw new ApiError("日期范围过大", 400);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("sdate", Store.day(c.getTime()));
            entry.add("list", itemsOn(req, tid, req.integer("type", TYPE_TEAM), c.getTime()));
            days.add(entry);
        }
        JsonObject r = new JsonObject();
        r.add("list", days);
        r.add("monthnote", new JsonArray());
        r.add("monthnote2", new JsonArray());
        return r;
    }

    /** The team's entries of a type on one day (date). */
    private JsonObject oneDayOfTeam(Req req) {
        int tid = req.integer("teamid");
        store.needMember(req.uid, tid);
        Date day = PersonApi.day(req.str("date"));
        JsonObject r = new JsonObject();
        r.addProperty("sdate", Store.day(day));
        r.add("list", itemsOn(req, tid, req.integer("type", TYPE_TEAM), day));
        return r;
    }

    /**
     * A member's (userid) entries of one day: with type 0 the member's own schedule (only the user
     * reads it), with type 1 the member's plans in the team.
     */
    private JsonObject oneDayOfMember(Req req) {
        int tid = req.integer("teamid");
        store.needMember(req.uid, tid);
        int uid = req.integer("userid", req.uid);
        Date day = PersonApi.day(req.str("date"));
        JsonArray list;
        if (req.integer("type") == TYPE_PLAN) {
            list = new JsonArray();
            for (JsonObject e : entries.values()) {
                if (e.get("tid").getAsInt() == tid && e.get("userid").getAsInt() == uid
                        && e.get("type").getAsInt() == TYPE_PLAN && ordinal(e, day) > 0) {
                    list.add(e.deepCopy());
                }
            }
        } else {
            if (uid != req.uid) {
                throw new ApiError("只能查看自己的日程", 403);
            }
            list = PersonApi.schedulesOn(store, uid, day);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }
}
