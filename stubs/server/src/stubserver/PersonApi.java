/*
 * Stand-in for the app's own server (stubs/server): a user's personal records as the personal tabs and
 * the right panel load them — note categories (person/gettopic), note counts per category
 * (person/getnotecount), notes (person/getnote) and the schedule calendar (person/period); notes
 * written, changed, moved to a category and deleted (person/insertnote, updatenote, setnotetopic,
 * deletenote, getnotebyid), their count month by month (getnotedistribution), the note categories a
 * user makes (addtopic, deltopic) and the six areas of the life wheel (getlifewheel, postlifewheel,
 * setlifewheel2note).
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
    /** Life wheel areas: _id -> {_id, uid, type (1..6), values, dreams}, one a type per user. */
    final Map<Integer, JsonObject> wheels = new LinkedHashMap<>();

    PersonApi(StubServer server) {
        store = server.store;
        server.on("person/gettopic", this::topics);
        server.on("person/getnotecount", this::noteCount);
        server.on("person/getnote", this::notes);
        server.on("person/period", this::period);
        server.on("person/insertnote", this::insertNote);
        server.on("person/updatenote", this::updateNote);
        server.on("person/deletenote", this::deleteNote);
        server.on("person/getnotebyid", this::noteById);
        server.on("person/setnotetopic", this::setNoteTopic);
        server.on("person/getnotedistribution", this::distribution);
        server.on("person/addtopic", this::addTopic);
        server.on("person/deltopic", this::delTopic);
        server.on("person/getlifewheel", this::lifeWheel);
        server.on("person/postlifewheel", this::postLifeWheel);
        server.on("person/setlifewheel2note", this::lifeWheelNotes);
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
        List<String> lifeids = req.str("lifeid").isEmpty() || req.str("lifeid").equals("0")
                ? new ArrayList<>() : java.util.Arrays.asList(req.str("lifeid").split(","));  // one id or "3,7,9"
        String key = req.str("key");
        Date start = Store.parse(req.str("startdate"));
        Date end = Store.parse(req.str("enddate"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : notesOf(req.uid)) {
            Date event = Store.parse(s.get("eventdate").getAsString());
            if ((category > 0 && s.get("category").getAsInt() != category)
                    || (topicid > 0 && s.get("topicid").getAsInt() != topicid)
                    || (!lifeids.isEmpty() && (!s.has("lifeid") || !lifeids.contains(s.get("lifeid").getAsString())))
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
        JsonArray notes = new JsonArray();
        for (JsonObject s : StatusApi.page(found, req)) {
            notes.add(view(s));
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

    /** A note as the lists read it: the stored note with its writer and its note category's name. */
    private JsonObject view(JsonObject s) {
        JsonObject note = s.deepCopy();
        JsonObject user = store.users.get(s.get("uid").getAsInt());
        note.add("username", user.get("username"));
        note.add("truename", user.get("truename"));
        note.add("avatar", user.get("avatar"));
        int topicid = s.get("topicid").getAsInt();
        note.addProperty("topicname", topics.containsKey(topicid) ? topics.get(topicid).get("name").getAsString() : "");
        return note;
    }

    /** One of the acting user's own notes. */
    private JsonObject ownNote(Req req) {
        req.need("sid");
        JsonObject s = store.statuses.get(req.integer("sid"));
        if (s == null || s.get("tid").getAsInt() != 0 || s.get("pid").getAsInt() != 0) {
            throw new ApiError("记事不存在", 404);
        }
        if (s.get("uid").getAsInt() != req.uid) {
            throw new ApiError("只能修改自己的记事", 403);
        }
        return s;
    }

    /** A note category of the acting user, or 0 for none. */
    private int ownTopic(Req req, int topicid) {
        if (topicid > 0 && (!topics.containsKey(topicid) || topics.get(topicid).get("uid").getAsInt() != req.uid)) {
            throw new ApiError("分类不存在", 404);
        }
        return Math.max(0, topicid);
    }

    /** The fields a note is written with: text, title, pictures, event day (today when none) and life wheel area. */
    private void fill(JsonObject s, Req req) {
        if (req.str("content").trim().isEmpty()) {
            throw new ApiError("内容不能为空", 400);
        }
        s.addProperty("content", req.str("content"));
        s.addProperty("title", req.str("title"));
        s.addProperty("images", req.str("images"));
        Date event = req.str("eventdate").trim().isEmpty() ? new Date() : Store.parse(req.str("eventdate"));
        s.addProperty("eventdate", new java.text.SimpleDateFormat(Store.DATE_TIME).format(event));
        s.addProperty("lifewheel_type", req.integer("lifewheel_type"));
        s.addProperty("modifydate", Store.now());
    }

    /** A new note of the acting user: category 10 (a diary note) unless the screen names another. */
    private JsonObject insertNote(Req req) {
        if (req.integer("uid", req.uid) != req.uid) {
            throw new ApiError("只能给自己写记事", 403);
        }
        JsonObject s = new JsonObject();
        int sid = store.newId();
        s.addProperty("sid", sid);
        s.addProperty("pid", 0);
        s.addProperty("tid", 0);
        s.addProperty("mid", 0);
        s.addProperty("uid", req.uid);
        s.addProperty("category", req.integer("category", 10));
        s.addProperty("topicid", ownTopic(req, req.integer("topicid")));
        s.addProperty("lifeid", req.integer("lifeid"));
        for (String zero : new String[]{"istop", "isbest", "isprivate", "level", "style", "fn_type"}) {
            s.addProperty(zero, 0);
        }
        s.addProperty("adddate", Store.now());
        fill(s, req);
        store.statuses.put(sid, s);
        JsonObject r = new JsonObject();
        r.add("list", view(s));
        return r;
    }

    private JsonObject updateNote(Req req) {
        JsonObject s = ownNote(req);
        fill(s, req);
        JsonObject r = new JsonObject();
        r.add("list", view(s));
        return r;
    }

    private JsonObject deleteNote(Req req) {
        store.statuses.remove(ownNote(req).get("sid").getAsInt());
        return new JsonObject();
    }

    private JsonObject noteById(Req req) {
        return view(ownNote(req));
    }

    /** Moves a note to one of the user's note categories (0: none). */
    private JsonObject setNoteTopic(Req req) {
        ownNote(req).addProperty("topicid", ownTopic(req, req.integer("topicid")));
        return new JsonObject();
    }

    /** How many notes the user has month by month, newest first (statuses: year, month, count). */
    private JsonObject distribution(Req req) {
        Map<String, int[]> months = new java.util.TreeMap<>(Comparator.reverseOrder());
        for (JsonObject s : notesOf(req.uid)) {
            Calendar c = Calendar.getInstance();
            c.setTime(Store.parse(s.get("eventdate").getAsString()));
            String key = String.format("%04d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
            months.computeIfAbsent(key, k -> new int[1])[0]++;
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, int[]> e : months.entrySet()) {
            JsonObject m = new JsonObject();
            m.addProperty("year", Integer.parseInt(e.getKey().substring(0, 4)));
            m.addProperty("month", Integer.parseInt(e.getKey().substring(5)));
            m.addProperty("count", e.getValue()[0]);
            list.add(m);
        }
        JsonObject r = new JsonObject();
        r.add("statuses", list);
        return r;
    }

    /** Makes a note category (id 0) or renames one of the user's own. */
    private JsonObject addTopic(Req req) {
        String name = req.str("name").trim();
        if (name.isEmpty()) {
            throw new ApiError("分类名不能为空", 400);
        }
        int id = ownTopic(req, req.integer("id"));
        JsonObject t = id > 0 ? topics.get(id) : new JsonObject();
        if (id == 0) {
            id = store.newId();
            t.addProperty("id", id);
            t.addProperty("uid", req.uid);
            topics.put(id, t);
        }
        t.addProperty("name", name);
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        return r;
    }

    /** Deletes one of the user's note categories; its notes stay, in no category. */
    private JsonObject delTopic(Req req) {
        int id = ownTopic(req, req.integer("id"));
        if (id == 0) {
            throw new ApiError("缺少参数：id", 400);
        }
        topics.remove(id);
        for (JsonObject s : notesOf(req.uid)) {
            if (s.get("topicid").getAsInt() == id) {
                s.addProperty("topicid", 0);
            }
        }
        return new JsonObject();
    }

    /** The user's life wheel: the areas written so far (list: _id, type, values, dreams). */
    private JsonObject lifeWheel(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject w : wheels.values()) {
            if (w.get("uid").getAsInt() == req.uid) {
                list.add(w.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** Writes one area of the life wheel (type 1..6): a new one with id 0, else the user's own; answers it. */
    private JsonObject postLifeWheel(Req req) {
        int type = req.integer("type");
        if (type < 1 || type > 6) {
            throw new ApiError("参数错误：type", 400);
        }
        int id = req.integer("id");
        JsonObject w = wheels.get(id);
        if (id > 0 && (w == null || w.get("uid").getAsInt() != req.uid)) {
            throw new ApiError("不存在", 404);
        }
        for (JsonObject other : wheels.values()) {
            if (w == null && other.get("uid").getAsInt() == req.uid && other.get("type").getAsInt() == type) {
                w = other;  // one record an area: a second "new" one writes over the first
            }
        }
        if (w == null) {
            w = new JsonObject();
            w.addProperty("_id", store.newId());
            w.addProperty("uid", req.uid);
            w.addProperty("type", type);
            wheels.put(w.get("_id").getAsInt(), w);
        }
        w.addProperty("values", req.str("values"));
        w.addProperty("dreams", req.str("dreams"));
        return w.deepCopy();
    }

    /** Links the user's harvest notes (noteids) to a life wheel area; removeother=1 unlinks the others of that area. */
    private JsonObject lifeWheelNotes(Req req) {
        int type = req.integer("lifewheel_type");
        List<String> ids = java.util.Arrays.asList(req.str("noteids").split(","));
        for (JsonObject s : notesOf(req.uid)) {
            if (ids.contains(s.get("sid").getAsString())) {
                s.addProperty("lifewheel_type", type);
            } else if (req.integer("removeother") == 1 && s.has("lifewheel_type") && s.get("lifewheel_type").getAsInt() == type) {
                s.addProperty("lifewheel_type", 0);
            }
        }
        return new JsonObject();
    }
}
