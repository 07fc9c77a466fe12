/*
 * Stand-in for the app's own server (stubs/server): a user's life plan — items that start in a year or
 * its second half and last some years (a half year at least) — year by year (lifeschedule/period).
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

    LifeScheduleApi(StubServer server) {
        server.on("lifeschedule/period", this::period);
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
}
