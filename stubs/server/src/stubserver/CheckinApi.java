/*
 * Stand-in for the app's own server (stubs/server): check-ins (签到) — a member checks in at the place
 * its phone reports (checkin/checkin); its check-ins of some days (checkin/getcheckdetail), of the
 * nearest earlier or later day (checkin/checknear); deleting one (checkin/deletecheck); how many a
 * member of the team has (checkin/checkcount).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class CheckinApi {
    private final Store store;

    CheckinApi(StubServer server) {
        store = server.store;
        server.on("checkin/checkin", this::checkIn);
        server.on("checkin/getcheckdetail", this::detail);
        server.on("checkin/checknear", this::near);
        server.on("checkin/deletecheck", this::delete);
        server.on("checkin/checkcount", this::count);
    }

    /** A check-in of the acting user in its team, now, at the place the app sends. */
    private JsonObject checkIn(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        String address = req.need("formatted_address");
        Date now = new Date();
        int id = store.newId();
        JsonObject c = new JsonObject();
        c.addProperty("_id", id);
        c.addProperty("userid", req.uid);
        c.addProperty("tid", tid);
        c.addProperty("check_date", Store.day(now));
        c.addProperty("check_time", new SimpleDateFormat("HH:mm:ss").format(now));
        c.addProperty("lat", Double.parseDouble(req.need("lat")));
        c.addProperty("lng", Double.parseDouble(req.need("lng")));
        c.addProperty("address", address);
        for (String key : new String[]{"city", "district", "province", "street", "street_number", "device"}) {
            c.addProperty(key, req.str(key));
        }
        c.addProperty("adddate", Store.now());
        store.checkins.put(id, c);
        return c.deepCopy();
    }

    /** The check-ins of a member of the team (userid, the acting user without it), oldest first. */
    private List<JsonObject> of(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        int uid = req.integer("userid");
        if (uid <= 0) {
            uid = req.uid;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : store.checkins.values()) {
            if (c.get("tid").getAsInt() == tid && c.get("userid").getAsInt() == uid) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparing((JsonObject c) -> c.get("check_date").getAsString() + " " + c.get("check_time").getAsString()));
        return found;
    }

    /** The check-ins from the day of startdate to the day of enddate. */
    private JsonObject detail(Req req) {
        String from = Store.day(Store.parse(req.need("startdate")));
        String to = Store.day(Store.parse(req.need("enddate")));
        JsonArray list = new JsonArray();
        for (JsonObject c : of(req)) {
            String day = c.get("check_date").getAsString();
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                list.add(c.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The check-ins of the nearest day before check_date (forward 0) or after it (forward 1). */
    private JsonObject near(Req req) {
        String day = Store.day(Store.parse(req.need("check_date")));
        boolean later = req.integer("forward") == 1;
        String nearest = null;
        List<JsonObject> all = of(req);
        for (JsonObject c : all) {
            String d = c.get("check_date").getAsString();
            if (later ? d.compareTo(day) > 0 && (nearest == null || d.compareTo(nearest) < 0)
                    : d.compareTo(day) < 0 && (nearest == null || d.compareTo(nearest) > 0)) {
                nearest = d;
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject c : all) {
            if (c.get("check_date").getAsString().equals(nearest)) {
                list.add(c.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.add("statuses", list);
        return r;
    }

    /** Deletes one of the acting user's own check-ins. */
    private JsonObject delete(Req req) {
        JsonObject c = store.checkins.get(req.integer("id"));
        if (c == null) {
            throw new ApiError("签到不存在", 404);
        }
        if (c.get("userid").getAsInt() != req.uid) {
            throw new ApiError("只能删除自己的签到", 403);
        }
        store.checkins.remove(req.integer("id"));
        return new JsonObject();
    }

    /** How many check-ins a member of the team (uid) has. */
    private JsonObject count(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        int uid = req.integer("uid", req.uid);
        int n = 0;
        for (JsonObject c : store.checkins.values()) {
            if (c.get("tid").getAsInt() == tid && c.get("userid").getAsInt() == uid) {
                n++;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("count", n);
        return r;
    }
}
