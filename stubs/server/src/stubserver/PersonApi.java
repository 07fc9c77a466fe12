/*
 * Stand-in for the app's own server (stubs/server): a user's personal records as the personal tabs and
 * the right panel load them — note categories (person/gettopic), note counts per category
 * (person/getnotecount), notes (person/getnote) and the schedule calendar (person/period).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PersonApi {
    /** The longest span person/period answers, in days (the calendar asks for about 51). */
    private static final int MAX_PERIOD_DAYS = 400;

    private final Store store;
    /** Note categories: id -> {id, uid, name}. */
    final Map<Integer, JsonObject> topics = new LinkedHashMap<>();

    PersonApi(StubServer server) {
        store = server.store;
        server.on("person/gettopic", this::topics);
        server.on("person/getnotecount", this::noteCount);
        server.on("person/getnote", this::notes);
        server.on("person/period", this::period);
        server.on("person/clockeddistribution", this::clockedDistribution);
        server.on("person/clockeddaydistribution", this::clockedDayDistribution);
    }

    private JsonObject topics(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject t : topics.values()) {
            if (t.get("uid").getAsInt() == req.uid) {
                JsonObject item = new JsonObject();
                item.add("id", t.get("id"));
                item.add("name", t.get("name"));
                list.add(item);
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The user's own notes (statuses of no team). */
    private List<JsonObject> notesOf(int uid) {
        List<JsonObject> notes = new ArrayList<>();
        for (JsonObject s : store.statuses.values()) {
            if (s.get("tid").getAsInt() == 0 && s.get("pid").getAsInt() == 0 && s.get("uid").getAsInt() == uid) {
                notes.add(s);
            }
        }
        return notes;
    }

    /** How many notes the user has per category and note category. */
    private JsonObject noteCount(Req req) {
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject s : notesOf(req.uid)) {
            int category = s.get("category").getAsInt();
            int topicid = s.get("topicid").getAsInt();
            JsonObject g = groups.get(category + "/" + topicid);
            if (g == null) {
                g = new JsonObject();
                g.addProperty("category", category);
                g.addProperty("topicid", topicid);
                g.addProperty("topicname", topicid > 0 && topics.containsKey(topicid)
                        ? topics.get(topicid).get("name").getAsString() : categoryName(category));
                g.addProperty("total", 0);
                groups.put(category + "/" + topicid, g);
            }
            g.addProperty("total", g.get("total").getAsInt() + 1);
        }
        JsonArray list = new JsonArray();
        groups.values().forEach(list::add);
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The names the app gives the kinds of personal record (business/Topic). */
    private static String categoryName(int category) {
        switch (category) {
            case 10: return "记事类";
            case 15: return "年历类";
            case 16: return "习惯类";
            case 17: return "日程类";
            default: return "";
        }
    }

    /**
     * One page of the user's notes, newest event first: of a category (0 all), a note category, a life
     * plan item, with a text in them, or with the event date in startdate..enddate; count is the total.
     */
    private JsonObject notes(Req req) {
        if (req.integer("uid", req.uid) != req.uid) {
            throw new ApiError("只能查看自己的记事", 403);
        }
        int category = req.integer("category");
        int topicid = req.integer("topicid");
        int lifeid = req.integer("lifeid");
        String key = req.str("key");
        Date start = Store.parse(req.str("startdate"));
        Date end = Store.parse(req.str("enddate"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : notesOf(req.uid)) {
            Date event = Store.parse(s.get("eventdate").getAsString());
            if ((category > 0 && s.get("category").getAsInt() != category)
                    || (topicid > 0 && s.get("topicid").getAsInt() != topicid)
                    || (lifeid > 0 && (!s.has("lifeid") || s.get("lifeid").getAsInt() != lifeid))
                    || (!key.isEmpty() && !s.get("content").getAsString().contains(key)
                        && !s.get("title").getAsString().contains(key))
                    || (start != null && event.before(start))
                    || (end != null && !event.before(nextDay(end)))) {
                continue;
            }
            found.add(s);
        }
        found.sort(Comparator.comparing((JsonObject s) -> Store.parse(s.get("eventdate").getAsString()), Comparator.reverseOrder())
                .thenComparing((JsonObject s) -> -s.get("sid").getAsInt()));
        JsonObject user = store.users.get(req.uid);
        JsonArray notes = new JsonArray();
        for (JsonObject s : StatusApi.page(found, req)) {
            JsonObject note = s.deepCopy();
            note.add("username", user.get("username"));
            note.add("truename", user.get("truename"));
            note.add("avatar", user.get("avatar"));
            notes.add(note);
        }
        JsonObject r = new JsonObject();
        r.add("notes", notes);
        r.addProperty("count", found.size());
        return r;
    }

    private static Date nextDay(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /**
     * The user's schedules day by day from startdate to enddate: one entry a day (sdate, list), each
     * schedule on every day it spans, with ordinal its day number in that span (1 = first).
     */
    private JsonObject period(Req req) {
        if (req.integer("uid", req.uid) != req.uid) {
            throw new ApiError("只能查看自己的日程", 403);
        }
        Date start = Store.parse(req.need("startdate"));
        Date end = Store.parse(req.need("enddate"));
        JsonArray days = new JsonArray();
        for (Date day = start; !day.after(end); day = nextDay(day)) {
            if (days.size() >= MAX_PERIOD_DAYS) {
                throw new ApiError("日期范围过大", 400);
            }
            JsonArray items = new JsonArray();
            for (JsonObject s : store.schedules.values()) {
                if (s.get("userid").getAsInt() != req.uid) {
                    continue;
                }
                long first = Store.parse(s.get("sdate").getAsString()).getTime();
                int ordinal = (int) Math.round((day.getTime() - first) / 86400000.0) + 1;
                int duration = Math.max(1, s.get("duration").getAsInt());
                if (ordinal < 1 || ordinal > duration) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.add("id", s.get("_id"));
                item.add("userid", s.get("userid"));
                item.add("content", s.get("content"));
                item.add("type", s.get("type"));
                item.add("orgid", s.get("orgid"));
                item.add("adddate", s.get("adddate"));
                item.addProperty("duration", duration);
                item.addProperty("ordinal", ordinal);
                items.add(item);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("sdate", Store.day(day));
            entry.add("list", items);
            days.add(entry);
        }
        JsonObject r = new JsonObject();
        r.add("list", days);
        return r;
    }

    /** How often the user (or, with teamid, the team's members) ticked their todos, day by day: "yyyy-MM-dd" -> ticks. */
    private java.util.TreeMap<String, Integer> ticksByDay(Req req) {
        java.util.Set<Integer> uids = new java.util.HashSet<>();
        int tid = req.integer("teamid");
        if (tid > 0) {
            store.needMember(req.uid, tid);
            for (JsonObject m : store.members.values()) {
                if (m.get("tid").getAsInt() == tid && m.get("isdismiss").getAsInt() == 0) {
                    uids.add(m.get("uid").getAsInt());
                }
            }
        } else {
            uids.add(req.uid);
        }
        java.util.TreeMap<String, Integer> days = new java.util.TreeMap<>(Comparator.reverseOrder());
        for (JsonObject t : store.todos.values()) {
            if (uids.contains(t.get("userid").getAsInt())) {
                for (String day : store.todoChecks.getOrDefault(t.get("id").getAsInt(), new java.util.HashSet<>())) {
                    days.merge(day, 1, Integer::sum);
                }
            }
        }
        return days;
    }

    /** The todo ticks month by month, newest first: year, month, count, and detail (d: day of month, c: ticks). */
    private JsonObject clockedDistribution(Req req) {
        Map<String, JsonObject> months = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : ticksByDay(req).entrySet()) {
            String[] ymd = e.getKey().split("-");
            JsonObject m = months.get(ymd[0] + ymd[1]);
            if (m == null) {
                m = new JsonObject();
                m.addProperty("year", Integer.parseInt(ymd[0]));
                m.addProperty("month", Integer.parseInt(ymd[1]));
                m.addProperty("count", 0);
                m.add("detail", new JsonArray());
                months.put(ymd[0] + ymd[1], m);
            }
            m.addProperty("count", m.get("count").getAsInt() + e.getValue());
            JsonObject d = new JsonObject();
            d.addProperty("d", Integer.parseInt(ymd[2]));
            d.addProperty("c", e.getValue());
            m.getAsJsonArray("detail").add(d);
        }
        JsonArray list = new JsonArray();
        months.values().forEach(list::add);
        JsonObject r = new JsonObject();
        r.add("statuses", list);
        return r;
    }

    /** One page of the todo ticks day by day, newest first: year, month, day, count. */
    private JsonObject clockedDayDistribution(Req req) {
        List<JsonObject> days = new ArrayList<>();
        for (Map.Entry<String, Integer> e : ticksByDay(req).entrySet()) {
            String[] ymd = e.getKey().split("-");
            JsonObject d = new JsonObject();
            d.addProperty("year", Integer.parseInt(ymd[0]));
            d.addProperty("month", Integer.parseInt(ymd[1]));
            d.addProperty("day", Integer.parseInt(ymd[2]));
            d.addProperty("count", e.getValue());
            days.add(d);
        }
        JsonArray list = new JsonArray();
        StatusApi.page(days, req).forEach(list::add);
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }
}
