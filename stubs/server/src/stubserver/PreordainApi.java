/*
 * Stand-in for the app's own server (stubs/server): the company's meeting rooms and overtime meals
 * (preordain/*) in its own team — the rooms and the booking notice (preordain/getmeetingroom), a day's
 * bookings of one room or all (getallmeeting, with the user's last booking), booking a room for a time
 * on one or more days, refused where it overlaps another booking of that room (addmeeting, answering the
 * clashes under "conflict"), changing and cancelling one's own booking and the later ones of its series
 * (updatemeeting, removemeeting, removesubmeeting), the devices left free at a time (getalldevice);
 * ordering, listing, changing and cancelling overtime meals (addovertime, getallovertime, updateovertime,
 * removeovertime). The rooms, devices, the department the app names by id (441) and the meal room (28,
 * which the app's teams/membercount reply must list for a member to order meals; here: the members of
 * that department) are the server's records (key "preordain"); no screen makes them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PreordainApi {
    private final Store store;
    private final JsonObject records;
    private final int tid;
    /** Bookings: _id -> {_id, roomid, creatorid, name, tel, comment, sdate, edate, devices (ids), adddate, parentid}. */
    private final Map<Integer, JsonObject> meetings = new LinkedHashMap<>();
    /** Overtime meals: _id -> {_id, teamid, creatorid, date, type (1 lunch, 0 dinner), number, mealnumber, appendnumber, comment, tel}. */
    private final Map<Integer, JsonObject> meals = new LinkedHashMap<>();

    PreordainApi(StubServer server) {
        store = server.store;
        records = store.records.has("preordain") ? store.records.getAsJsonObject("preordain")
                : JsonParser.parseString("{team: 0, booktip: '', rooms: [], devices: [], mealroom: {did: -1}}").getAsJsonObject();
        tid = records.get("team").getAsInt();
        if (records.has("department")) {
            JsonObject dep = records.getAsJsonObject("department").deepCopy();
            store.useRecordId(dep.get("id").getAsInt());
            store.departments.put(dep.get("id").getAsInt(), dep);
        }
        server.on("preordain/getmeetingroom", this::rooms);
        server.on("preordain/getallmeeting", this::dayMeetings);
        server.on("preordain/addmeeting", this::book);
        server.on("preordain/updatemeeting", this::book);
        server.on("preordain/removemeeting", this::cancel);
        server.on("preordain/removesubmeeting", this::cancel);
        server.on("preordain/getalldevice", this::devices);
        server.on("preordain/getallovertime", this::mealList);
        server.on("preordain/addovertime", this::saveMeal);
        server.on("preordain/updateovertime", this::saveMeal);
        server.on("preordain/removeovertime", this::removeMeal);
        StubServer.Handler count = server.handler("teams/membercount");
        server.on("teams/membercount", req -> mealRoom(req, count.handle(req)));
    }

    /** The member counts, with the meal room among the member's rooms when she is of its department. */
    private JsonObject mealRoom(Req req, JsonObject reply) {
        JsonObject room = records.getAsJsonObject("mealroom").deepCopy();
        JsonObject m = store.memberOf(req.uid, req.integer("tid"));
        if (m != null && m.get("tid").getAsInt() == tid && m.get("did").getAsInt() == room.remove("did").getAsInt()) {
            if (!reply.has("roomlist")) {
                reply.add("roomlist", new JsonArray());
            }
            reply.getAsJsonArray("roomlist").add(room);
        }
        return reply;
    }

    /** The acting user's membership of the company's team (teamid). */
    private JsonObject member(Req req) {
        if (req.integer("teamid") != tid) {
            throw new ApiError("该群组没有会议室和订餐", 404);
        }
        return store.needMember(req.uid, tid);
    }

    private JsonObject rooms(Req req) {
        member(req);
        JsonObject r = new JsonObject();
        r.add("list", records.getAsJsonArray("rooms").deepCopy());
        r.add("booktip", records.get("booktip"));
        return r;
    }

    private JsonObject room(int id) {
        for (JsonElement e : records.getAsJsonArray("rooms")) {
            if (e.getAsJsonObject().get("_id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError("会议室不存在", 404);
    }

    private String name(int uid) {
        JsonObject m = store.memberOf(uid, tid);
        return m == null ? "" : m.get("truename").getAsString();
    }

    /** A booking as the app reads it: with its room's name, its booker's name and its devices. */
    private JsonObject shown(JsonObject meeting) {
        JsonObject r = meeting.deepCopy();
        JsonArray devices = new JsonArray();
        for (JsonElement id : r.remove("devices").getAsJsonArray()) {
            devices.add(device(id.getAsInt()).deepCopy());
        }
        r.add("devicelist", devices);
        r.addProperty("roomname", room(meeting.get("roomid").getAsInt()).get("name").getAsString());
        r.addProperty("truename", name(meeting.get("creatorid").getAsInt()));
        r.addProperty("idname", name(meeting.get("creatorid").getAsInt()));
        return r;
    }

    /** A day's bookings (date) of one room (roomid, 0 all), earliest first; lastmeeting: the user's latest booking. */
    private JsonObject dayMeetings(Req req) {
        member(req);
        String day = Store.day(Store.parse(req.need("date")));
        int roomid = req.integer("roomid");
        List<JsonObject> found = new ArrayList<>();
        JsonObject last = null;
        for (JsonObject m : meetings.values()) {
            if (m.get("sdate").getAsString().startsWith(day) && (roomid == 0 || m.get("roomid").getAsInt() == roomid)) {
                found.add(m);
            }
            if (m.get("creatorid").getAsInt() == req.uid) {
                last = m;
            }
        }
        found.sort((a, b) -> a.get("sdate").getAsString().compareTo(b.get("sdate").getAsString()));
        JsonArray list = new JsonArray();
        found.forEach(m -> list.add(shown(m)));
        JsonObject r = new JsonObject();
        r.add("meeting", list);
        if (last != null) {
            JsonObject l = new JsonObject();
            for (String key : new String[]{"name", "tel", "sdate"}) {
                l.add(key, last.get(key));
            }
            r.add("lastmeeting", l);
        }
        return r;
    }

    private JsonObject device(int id) {
        for (JsonElement e : records.getAsJsonArray("devices")) {
            if (e.getAsJsonObject().get("_id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError("设备不存在", 404);
    }

    private static boolean overlaps(JsonObject m, String sdate, String edate) {
        return m.get("sdate").getAsString().compareTo(edate) < 0 && sdate.compareTo(m.get("edate").getAsString()) < 0;
    }

    /** How many of a device other bookings (not except) hold from sdate to edate. */
    private int held(int deviceId, String sdate, String edate, int except) {
        int n = 0;
        for (JsonObject m : meetings.values()) {
            if (m.get("_id").getAsInt() != except && overlaps(m, sdate, edate)) {
                for (JsonElement id : m.getAsJsonArray("devices")) {
                    n += id.getAsInt() == deviceId ? 1 : 0;
                }
            }
        }
        return n;
    }

    private JsonObject own(Req req, Map<Integer, JsonObject> items, String idField, String what) {
        JsonObject item = items.get(req.integer(idField));
        if (item == null) {
            throw new ApiError(what + "不存在", 404);
        }
        if (item.get("creatorid").getAsInt() != req.uid) {
            throw new ApiError("只能修改自己的" + what, 403);
        }
        return item;
    }

    /**
     * Books a room (roomid) from sdate to edate on that day and on the days of datelist, or changes one's own
     * booking (updatemeeting, meetingid). A room that is not shared (exclusive 1) is booked once at a time: a
     * clash answers an error and the clashing bookings under "conflict"; devices are booked while some are free.
     */
    private JsonObject book(Req req) {
        member(req);
        boolean update = req.api.endsWith("updatemeeting");
        JsonObject old = update ? own(req, meetings, "meetingid", "预订") : null;
        int roomid = req.integer("roomid");
        JsonObject room = room(roomid);
        Date start = Store.parse(req.need("sdate"));
        Date end = Store.parse(req.need("edate"));
        if (!start.before(end)) {
            throw new ApiError("结束时间必须晚于开始时间", 400);
        }
        JsonArray devices = new JsonArray();
        for (String id : req.str("devicelist").split(",")) {
            if (!id.trim().isEmpty()) {
                devices.add(device(Integer.parseInt(id.trim())).get("_id"));
            }
        }
        if (room.get("exclusive").getAsInt() == 0 && devices.size() == 0) {
            throw new ApiError("缺少参数：devicelist", 400);
        }
        List<String> dates = new ArrayList<>();
        for (String d : req.str("datelist").split(",")) {
            if (!d.trim().isEmpty() && !dates.contains(Store.day(Store.parse(d)))) {
                dates.add(Store.day(Store.parse(d)));
            }
        }
        if (dates.isEmpty()) {
            dates.add(Store.day(start));
        }
        SimpleDateFormat time = new SimpleDateFormat(" HH:mm:ss");
        int except = old == null ? 0 : old.get("_id").getAsInt();
        JsonArray conflict = new JsonArray();
        for (String day : dates) {
            String s = day + time.format(start);
            String e = day + time.format(end);
            for (JsonObject m : meetings.values()) {
                if (m.get("_id").getAsInt() != except && m.get("roomid").getAsInt() == roomid
                        && room.get("exclusive").getAsInt() == 1 && overlaps(m, s, e)) {
                    conflict.add(shown(m));
                }
            }
            for (JsonElement id : devices) {
                JsonObject d = device(id.getAsInt());
                if (held(id.getAsInt(), s, e, except) >= d.get("number").getAsInt()) {
                    throw new ApiError(day + " " + d.get("name").getAsString() + "已被订完", 409);
                }
            }
        }
        JsonObject r = new JsonObject();
        if (conflict.size() > 0) {
            r.addProperty("error", "时间冲突");
            r.addProperty("errorcode", 409);
            r.add("conflict", conflict);
            return r;
        }
        int first = 0;
        for (String day : dates) {
            JsonObject m = old != null ? old : new JsonObject();
            if (old == null) {
                m.addProperty("_id", store.newId());
                m.addProperty("creatorid", req.uid);
                m.addProperty("adddate", Store.now());
                first = first == 0 ? m.get("_id").getAsInt() : first;
                m.addProperty("parentid", dates.size() > 1 ? first : 0);
                meetings.put(m.get("_id").getAsInt(), m);
            }
            m.addProperty("roomid", roomid);
            m.addProperty("sdate", day + time.format(start));
            m.addProperty("edate", day + time.format(end));
            m.add("devices", devices.deepCopy());
            for (String key : new String[]{"name", "tel", "comment"}) {
                m.addProperty(key, req.str(key));
            }
        }
        r.addProperty("meetingid", old != null ? except : first);
        return r;
    }

    /** Cancels one's own booking (removemeeting), or the later bookings of its series (removesubmeeting). */
    private JsonObject cancel(Req req) {
        JsonObject m = own(req, meetings, "meetingid", "预订");
        if (req.api.endsWith("removemeeting")) {
            meetings.remove(m.get("_id").getAsInt());
        } else {
            int parent = m.get("parentid").getAsInt();
            meetings.values().removeIf(o -> parent != 0 && o.get("parentid").getAsInt() == parent
                    && o.get("sdate").getAsString().compareTo(m.get("sdate").getAsString()) > 0);
            m.addProperty("parentid", 0);
        }
        return new JsonObject();
    }

    /** The devices and how many of each are free at a time (date). */
    private JsonObject devices(Req req) {
        member(req);
        String at = new SimpleDateFormat(Store.DATE_TIME).format(Store.parse(req.need("date")));
        JsonArray list = new JsonArray();
        for (JsonElement e : records.getAsJsonArray("devices")) {
            JsonObject d = e.getAsJsonObject().deepCopy();
            d.addProperty("number", d.get("number").getAsInt() - held(d.get("_id").getAsInt(), at, at + "~", 0));
            list.add(d);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The team's meals from sdate to edate, with the orderer's name and department. */
    private JsonObject mealList(Req req) {
        member(req);
        String from = Store.day(Store.parse(req.need("sdate")));
        String to = Store.day(Store.parse(req.need("edate")));
        JsonArray list = new JsonArray();
        for (JsonObject meal : meals.values()) {
            String day = meal.get("date").getAsString();
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                JsonObject item = meal.deepCopy();
                JsonObject m = store.memberOf(meal.get("creatorid").getAsInt(), tid);
                JsonObject dep = m == null ? null : store.departments.get(m.get("did").getAsInt());
                item.addProperty("truename", name(meal.get("creatorid").getAsInt()));
                item.addProperty("dname", dep == null ? "" : dep.get("name").getAsString());
                list.add(item);
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** Orders a meal (addovertime; only members of the meal room's department) or changes one's own (updateovertime). */
    private JsonObject saveMeal(Req req) {
        JsonObject m = member(req);
        String date = Store.day(Store.parse(req.need("date")));
        String tel = req.need("tel");
        JsonObject meal;
        if (req.api.endsWith("updateovertime")) {
            meal = own(req, meals, "overtimeid", "订餐");
        } else {
            if (m.get("did").getAsInt() != records.getAsJsonObject("mealroom").get("did").getAsInt()) {
                throw new ApiError("您没有订餐权限", 403);
            }
            meal = new JsonObject();
            meal.addProperty("_id", store.newId());
            meal.addProperty("teamid", tid);
            meal.addProperty("creatorid", req.uid);
            meals.put(meal.get("_id").getAsInt(), meal);
        }
        meal.addProperty("date", date);
        for (String key : new String[]{"type", "number", "mealnumber", "appendnumber"}) {
            meal.addProperty(key, req.integer(key));
        }
        meal.addProperty("comment", req.str("comment"));
        meal.addProperty("tel", tel);
        return new JsonObject();
    }

    private JsonObject removeMeal(Req req) {
        meals.remove(own(req, meals, "overtimeid", "订餐").get("_id").getAsInt());
        return new JsonObject();
    }
}
