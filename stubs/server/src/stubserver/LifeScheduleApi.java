/*
 * Stand-in for the app's own server (stubs/server): a user's life plan — items that start in a year or
 * its second half and last some years (a half year at least) — year by year (lifeschedule/period), one
 * year's items with their note counts (oneyear_schedule), all of them (getall), written, changed,
 * stretched and deleted (post, update, setduration, del).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

class LifeScheduleApi {
    /** The most years one call answers (the app asks for 130). */
    private static final int MAX_YEARS = 200;

    /** Life plan items: id -> {id, userid, content, year, starthalfyear (0 first half, 1 second), duration (years), adddate}. */
    final Map<Integer, JsonObject> items = new LinkedHashMap<>();

    private final Store store;

    LifeScheduleApi(StubServer server) {
        store = server.store;
        server.on("lifeschedule/period", this::period);
        server.on("lifeschedule/post", this::post);
        server.on("lifeschedule/update", this::update);
        server.on("lifeschedule/setduration", this::setDuration);
        server.on("lifeschedule/del", this::delete);
        server.on("lifeschedule/oneyear_schedule", this::oneYear);
        server.on("lifeschedule/getall", this::all);
    }

    /**
     * One entry a year from startyear to endyear (sdate, list): the user's items in that year, with
     * offset where in the year the item begins (0 or 0.5) and ordinal how many years of it have passed
     * by the end of this year, so ordinal == duration in its last year.
     */
    private JsonObject period(Req req) {
        int first = req.integer("startyear");
        int last = req.integer("endyear");
        if (last < first || last - first >= MAX_YEARS) {
            throw new ApiError("年份范围错误", 400);
        }
        JsonArray years = new JsonArray();
        for (int year = first; year <= last; year++) {
            JsonArray list = new JsonArray();
            for (JsonObject item : items.values()) {
                if (item.get("userid").getAsInt() != req.uid) {
                    continue;
                }
                double start = item.get("year").getAsInt() + item.get("starthalfyear").getAsInt() * 0.5;
                double end = start + item.get("duration").getAsDouble();
                if (end <= year || start >= year + 1) {
                    continue;
                }
                JsonObject cell = new JsonObject();
                cell.add("id", item.get("id"));
                cell.add("content", item.get("content"));
                cell.add("adddate", item.get("adddate"));
                cell.add("duration", item.get("duration"));
                cell.addProperty("offset", Math.max(start, year) - year);
                cell.addProperty("ordinal", Math.min(end, year + 1) - start);
                list.add(cell);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("sdate", Integer.toString(year));
            entry.add("list", list);
            years.add(entry);
        }
        JsonObject r = new JsonObject();
        r.add("list", years);
        return r;
    }

    /** An item as the screens read it (CalenderItemBaseInfo): duration_sd is its first year, offset 0 or 0.5. */
    private static JsonObject view(JsonObject item) {
        JsonObject r = item.deepCopy();
        r.addProperty("duration_sd", item.get("year").getAsString());
        r.addProperty("offset", item.get("starthalfyear").getAsInt() * 0.5);
        return r;
    }

    private JsonObject own(Req req) {
        req.need("id");
        JsonObject item = items.get(req.integer("id"));
        if (item == null) {
            throw new ApiError("年历不存在", 404);
        }
        if (item.get("userid").getAsInt() != req.uid) {
            throw new ApiError("只能修改自己的年历", 403);
        }
        return item;
    }

    /** The duration sent: years, at least a half, in halves. */
    private static double duration(Req req, String name) {
        double d;
        try {
            d = Double.parseDouble(req.need(name).trim());
        } catch (NumberFormatException e) {
            throw new ApiError("参数错误：" + name, 400);
        }
        if (d < 0.5 || d * 2 != Math.floor(d * 2)) {
            throw new ApiError("参数错误：" + name, 400);
        }
        return d;
    }

    private void fill(JsonObject item, Req req) {
        if (req.str("content").trim().isEmpty()) {
            throw new ApiError("内容不能为空", 400);
        }
        item.addProperty("content", req.str("content"));
        req.need("year");
        item.addProperty("year", req.integer("year"));
        item.addProperty("starthalfyear", req.integer("starthalfyear") == 1 ? 1 : 0);
        item.addProperty("duration", duration(req, "duration"));
    }

    private JsonObject post(Req req) {
        JsonObject item = new JsonObject();
        item.addProperty("id", store.newId());
        item.addProperty("userid", req.uid);
        item.addProperty("adddate", Store.now());
        fill(item, req);
        items.put(item.get("id").getAsInt(), item);
        return view(item);
    }

    private JsonObject update(Req req) {
        JsonObject item = own(req);
        fill(item, req);
        return view(item);
    }

    /** Makes an item last some years (years), starting in the first or second half of its year (offset 0 or 0.5). */
    private JsonObject setDuration(Req req) {
        JsonObject item = own(req);
        item.addProperty("duration", duration(req, "years"));
        item.addProperty("starthalfyear", Double.parseDouble(req.str("offset").isEmpty() ? "0" : req.str("offset")) > 0 ? 1 : 0);
        return new JsonObject();
    }

    /** Deletes an item and the notes written on it. */
    private JsonObject delete(Req req) {
        int id = own(req).get("id").getAsInt();
        items.remove(id);
        store.statuses.values().removeIf(s -> s.has("lifeid") && s.get("lifeid").getAsInt() == id
                && s.get("uid").getAsInt() == req.uid);
        return new JsonObject();
    }

    private boolean inYear(JsonObject item, int year) {
        double start = item.get("year").getAsInt() + item.get("starthalfyear").getAsInt() * 0.5;
        return start < year + 1 && start + item.get("duration").getAsDouble() > year;
    }

    /** The user's items that run in a year (sdate, list), each with statuscount, the notes written on it. */
    private JsonObject oneYear(Req req) {
        req.need("year");
        int year = req.integer("year");
        JsonArray list = new JsonArray();
        for (JsonObject item : items.values()) {
            if (item.get("userid").getAsInt() != req.uid || !inYear(item, year)) {
                continue;
            }
            JsonObject cell = view(item);
            int count = 0;
            for (JsonObject s : store.statuses.values()) {
                if (s.has("lifeid") && s.get("lifeid").getAsInt() == item.get("id").getAsInt()) {
                    count++;
                }
            }
            cell.addProperty("statuscount", count);
            list.add(cell);
        }
        JsonObject r = new JsonObject();
        r.addProperty("sdate", Integer.toString(year));
        r.add("list", list);
        return r;
    }

    /** All the user's items by start: those not over by this year in list, the earlier ones in morelist. */
    private JsonObject all(Req req) {
        int now = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        java.util.List<JsonObject> mine = new java.util.ArrayList<>();
        for (JsonObject item : items.values()) {
            if (item.get("userid").getAsInt() == req.uid) {
                mine.add(item);
            }
        }
        mine.sort(java.util.Comparator.comparingDouble(i -> i.get("year").getAsInt() + i.get("starthalfyear").getAsInt() * 0.5));
        JsonArray list = new JsonArray();
        JsonArray more = new JsonArray();
        for (JsonObject item : mine) {
            double end = item.get("year").getAsInt() + item.get("starthalfyear").getAsInt() * 0.5 + item.get("duration").getAsDouble();
            (end > now ? list : more).add(view(item));
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        r.add("morelist", more);
        return r;
    }
}
