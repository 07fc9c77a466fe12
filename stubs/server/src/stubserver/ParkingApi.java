/*
 * Stand-in for the app's own server (stubs/server): the company's parking share (找车位) in its own team —
 * the lot's spaces with their owners (grasp/getparking; an admin sets a space's owners and plate,
 * grasp/editparking), the days an owner frees a space and the member who takes a freed day
 * (grasp/editparkingschedule: 1 free, 2 take, 3 take back the freeing, 4 give back the day), the free
 * spaces of a day (grasp/getparkingfree), the freed days of the user's own space (grasp/getmyparkingschedule),
 * the ranking of spaces by days freed (grasp/freeparkingorder) and the user's own space and today's free
 * count (grasp/parkingcountinfo). The lot's space numbers, which no screen makes, come from the server's
 * records (key "parking": the team and ranges of space numbers).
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

class ParkingApi {
    private final Store store;
    private final int tid;
    /** The lot: space number -> {parkingcode, userid, userid2, type, plate_number}. */
    private final Map<Integer, JsonObject> spaces = new LinkedHashMap<>();
    /** Freed days: "number/yyyy-MM-dd" -> {parkingcode, eventdate, rentuid (0 while nobody took it)}. */
    private final Map<String, JsonObject> days = new LinkedHashMap<>();

    ParkingApi(StubServer server) {
        store = server.store;
        JsonObject records = store.records.has("parking") ? store.records.getAsJsonObject("parking") : new JsonObject();
        tid = records.has("team") ? records.get("team").getAsInt() : 0;
        for (JsonElement range : records.has("spaces") ? records.getAsJsonArray("spaces") : new JsonArray()) {
            for (int n = range.getAsJsonArray().get(0).getAsInt(); n <= range.getAsJsonArray().get(1).getAsInt(); n++) {
                JsonObject s = new JsonObject();
                s.addProperty("parkingcode", n);
                s.addProperty("userid", 0);
                s.addProperty("userid2", 0);
                s.addProperty("type", 0);
                s.addProperty("plate_number", "");
                spaces.put(n, s);
            }
        }
        server.on("grasp/getparking", this::spaces);
        server.on("grasp/editparking", this::edit);
        server.on("grasp/getparkingfree", this::free);
        server.on("grasp/editparkingschedule", this::schedule);
        server.on("grasp/getmyparkingschedule", this::mySchedule);
        server.on("grasp/freeparkingorder", this::ranking);
        server.on("grasp/parkingcountinfo", this::countInfo);
    }

    /** A member's name in the company's team ("" for nobody). */
    private String name(int uid) {
        JsonObject m = uid == 0 ? null : store.memberOf(uid, tid);
        return m == null ? "" : m.get("truename").getAsString();
    }

    private JsonObject space(int code) {
        JsonObject s = spaces.get(code);
        if (s == null) {
            throw new ApiError("车位不存在", 404);
        }
        return s;
    }

    private static boolean owns(JsonObject space, int uid) {
        return space.get("userid").getAsInt() == uid || space.get("userid2").getAsInt() == uid;
    }

    /** How many days the space was freed. */
    private int freedDays(int code) {
        int n = 0;
        for (JsonObject d : days.values()) {
            n += d.get("parkingcode").getAsInt() == code ? 1 : 0;
        }
        return n;
    }

    /** Every space of the lot with its owners' names and how often it was freed. */
    private JsonObject spaces(Req req) {
        store.needMember(req.uid, tid);
        JsonArray list = new JsonArray();
        for (JsonObject s : spaces.values()) {
            JsonObject item = s.deepCopy();
            item.addProperty("truename", name(s.get("userid").getAsInt()));
            item.addProperty("truename2", name(s.get("userid2").getAsInt()));
            item.addProperty("cc", freedDays(s.get("parkingcode").getAsInt()));
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** An admin gives a space its owners (uid1, uid2; 0 for none, else members of the team) and plate. */
    private JsonObject edit(Req req) {
        if (!Store.isAdmin(store.needMember(req.uid, tid))) {
            throw new ApiError("只有管理员可以编辑车位", 403);
        }
        JsonObject s = space(req.integer("parkingcode"));
        int uid1 = req.integer("uid1");
        int uid2 = req.integer("uid2");
        for (int uid : new int[]{uid1, uid2}) {
            if (uid != 0 && store.memberOf(uid, tid) == null) {
                throw new ApiError("车主不是本群成员", 400);
            }
        }
        s.addProperty("userid", uid1);
        s.addProperty("userid2", uid2);
        s.addProperty("plate_number", req.str("plate_number"));
        return new JsonObject();
    }

    /** The spaces freed on a day (eventdate), with who took each. */
    private JsonObject free(Req req) {
        store.needMember(req.uid, tid);
        String day = Store.day(Store.parse(req.need("eventdate")));
        JsonArray list = new JsonArray();
        for (JsonObject d : days.values()) {
            if (d.get("eventdate").getAsString().equals(day)) {
                JsonObject item = d.deepCopy();
                item.addProperty("idname", name(d.get("rentuid").getAsInt()));
                list.add(item);
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /**
     * Frees (type 1) or takes back the freeing of (3) the owner's space for duration days from eventdate, or
     * takes (2) or gives back (4) a freed day: one member only takes a freed day. Every day is checked first.
     */
    private JsonObject schedule(Req req) {
        store.needMember(req.uid, tid);
        int code = req.integer("parkingcode");
        JsonObject space = space(code);
        int type = req.integer("type");
        if (type < 1 || type > 4) {
            throw new ApiError("参数错误：type", 400);
        }
        if ((type == 1 || type == 3) && !owns(space, req.uid)) {
            throw new ApiError("这不是您的车位", 403);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(Store.parse(req.need("eventdate")));
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < Math.max(1, req.integer("duration", 1)); i++, cal.add(Calendar.DATE, 1)) {
            String key = code + "/" + Store.day(cal.getTime());
            JsonObject d = days.get(key);
            int rent = d == null ? 0 : d.get("rentuid").getAsInt();
            if (type == 1 && d != null) {
                throw new ApiError("该日车位已让出", 409);
            } else if (type != 1 && d == null) {
                throw new ApiError("该日车位没有让出", 404);
            } else if (type == 3 && rent != 0) {
                throw new ApiError("车位已被使用，不能取消让出", 409);
            } else if (type == 2 && rent != 0 && rent != req.uid) {
                throw new ApiError("车位已被别人使用", 409);
            } else if (type == 4 && rent != req.uid) {
                throw new ApiError("您没有使用该车位", 409);
            }
            keys.add(key);
        }
        for (String key : keys) {
            if (type == 1) {
                JsonObject d = new JsonObject();
                d.addProperty("parkingcode", code);
                d.addProperty("eventdate", key.substring(key.indexOf('/') + 1));
                d.addProperty("rentuid", 0);
                days.put(key, d);
            } else if (type == 3) {
                days.remove(key);
            } else {
                days.get(key).addProperty("rentuid", type == 2 ? req.uid : 0);
            }
        }
        return new JsonObject();
    }

    /** The freed days of the user's own spaces from startdate to enddate, with who took each. */
    private JsonObject mySchedule(Req req) {
        store.needMember(req.uid, tid);
        String from = Store.day(Store.parse(req.need("startdate")));
        String to = Store.day(Store.parse(req.need("enddate")));
        JsonArray list = new JsonArray();
        for (JsonObject d : days.values()) {
            String day = d.get("eventdate").getAsString();
            if (owns(spaces.get(d.get("parkingcode").getAsInt()), req.uid) && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                JsonObject item = d.deepCopy();
                item.addProperty("rentusername", name(d.get("rentuid").getAsInt()));
                list.add(item);
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The spaces ever freed, most days first. */
    private JsonObject ranking(Req req) {
        store.needMember(req.uid, tid);
        List<JsonObject> order = new ArrayList<>();
        for (JsonObject s : spaces.values()) {
            int cc = freedDays(s.get("parkingcode").getAsInt());
            if (cc > 0) {
                JsonObject item = new JsonObject();
                item.addProperty("parkingcode", s.get("parkingcode").getAsInt());
                item.addProperty("cc", cc);
                item.addProperty("truename", name(s.get("userid").getAsInt()));
                item.addProperty("truename2", name(s.get("userid2").getAsInt()));
                order.add(item);
            }
        }
        order.sort((a, b) -> b.get("cc").getAsInt() - a.get("cc").getAsInt());
        JsonArray list = new JsonArray();
        order.forEach(list::add);
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** Today's untaken freed spaces (freecount), the user's own space (parkingcode, 0 none) and the ones she took today (occupy). */
    private JsonObject countInfo(Req req) {
        store.needMember(req.uid, tid);
        String today = Store.day(new Date());
        int free = 0;
        StringBuilder occupy = new StringBuilder();
        for (JsonObject d : days.values()) {
            if (d.get("eventdate").getAsString().equals(today)) {
                int rent = d.get("rentuid").getAsInt();
                free += rent == 0 ? 1 : 0;
                if (rent == req.uid) {
                    occupy.append(occupy.length() == 0 ? "" : ",").append(d.get("parkingcode").getAsInt());
                }
            }
        }
        int own = 0;
        for (JsonObject s : spaces.values()) {
            if (own == 0 && owns(s, req.uid)) {
                own = s.get("parkingcode").getAsInt();
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("freecount", free);
        r.addProperty("parkingcode", own);
        r.addProperty("occupy", occupy.toString());
        return r;
    }
}
