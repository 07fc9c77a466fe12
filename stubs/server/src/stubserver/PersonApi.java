/*
 * Stand-in for the app's own server (stubs/server): a user's personal records as the personal tabs and
 * the right panel load them — note categories (person/gettopic), note counts per category
 * (person/getnotecount), notes (person/getnote) and the schedule calendar (person/period); the
 * personal schedule (person/insertschedule, updateschedule, deleteschedule, oneday_schedule,
 * searchschedule, settype, setduration), the monthly expectations kept as schedules of type 4
 * (person/getoriginalschedule) and the monthly expectations and results (person/getmonthrecord,
 * postmonthrecord), sharing a schedule with team mates (person/shareschdule), and the four quadrants of the personal-management page (person/insertrecord,
 * getrecord). Sharing a reading note with team mates (statuses/favoriteex) and the log of the schedules
 * and notes a user shared and was shared (person/mysharelog). Notes
 * written, changed, moved to a category and deleted (person/insertnote, updatenote, setnotetopic,
 * deletenote, getnotebyid), their count month by month (getnotedistribution), the note categories a
 * user makes (addtopic, deltopic) and the six areas of the life wheel (getlifewheel, postlifewheel,
 * setlifewheel2note).
 * The weekly habits ("四定": a text for a weekday and a part of the day; person/getfixedst, postfixedst,
 * delfixedst, orderfixedst), and the team's todo ticks ranked by member and by department for a month
 * (person/getclockedorder, getclockedorderbydept).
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
    /** Monthly expectations (category 2) and results (category 1): _id -> {_id, userid, category, year, month, content, b52auto}. */
    final Map<Integer, JsonObject> monthRecords = new LinkedHashMap<>();
    /** The four quadrants of the personal-management page (WeixiaoActivity): "uid/type" -> {type (1-4), content}. */
    final Map<String, JsonObject> records = new LinkedHashMap<>();
    /** Life wheel areas: _id -> {_id, uid, type (1..6), values, dreams}, one a type per user. */
    final Map<Integer, JsonObject> wheels = new LinkedHashMap<>();
    /** Weekly habits: _id -> {_id, userid, week (1-7), timearea (0 morning, 1 afternoon, 2 night), content, time, ord}. */
    final Map<Integer, JsonObject> fixed = new LinkedHashMap<>();
    /** Reading notes shared (statuses/favoriteex): id -> {id, sid (the note, Store.todoComments), orguid (the sharer), touid, adddate}. */
    final Map<Integer, JsonObject> noteShares = new LinkedHashMap<>();

    PersonApi(StubServer server) {
        store = server.store;
        server.on("person/gettopic", this::topics);
        server.on("person/getnotecount", this::noteCount);
        server.on("person/getnote", this::notes);
        server.on("person/period", this::period);
        server.on("person/insertschedule", this::insertSchedule);
        server.on("person/updateschedule", this::updateSchedule);
        server.on("person/deleteschedule", this::deleteSchedule);
        server.on("person/oneday_schedule", this::oneDaySchedule);
        server.on("person/searchschedule", this::searchSchedule);
        server.on("person/settype", this::setType);
        server.on("person/setduration", this::setDuration);
        server.on("person/getoriginalschedule", this::originalSchedule);
        server.on("person/getmonthrecord", this::monthRecords);
        server.on("person/postmonthrecord", this::postMonthRecord);
        server.on("person/insertrecord", this::insertRecord);
        server.on("person/getrecord", this::records);
        server.on("person/shareschdule", this::share);
        server.on("statuses/favoriteex", this::shareNote);
        server.on("person/mysharelog", this::shareLog);
        server.on("person/clockeddistribution", this::clockedDistribution);
        server.on("person/clockeddaydistribution", this::clockedDayDistribution);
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
        server.on("person/getfixedst", this::fixedList);
        server.on("person/postfixedst", this::postFixed);
        server.on("person/delfixedst", this::delFixed);
        server.on("person/orderfixedst", this::orderFixed);
        server.on("person/getclockedorder", this::clockedOrder);
        server.on("person/getclockedorderbydept", this::clockedOrderByDept);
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
     * schedule on every day it spans (a yearly one on its day of every year), with ordinal its day
     * number in that span (1 = first) and sharecount how many it is shared with; monthnote and
     * monthnote2 the expectations and results of the months in the range.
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
                int ordinal = ordinal(s, day);
                int duration = Math.max(1, s.get("duration").getAsInt());
                if (ordinal < 1) {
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
                item.addProperty("sharecount", store.schedules.values().stream()
                        .filter(c -> c.get("orgid").getAsInt() == s.get("_id").getAsInt()).count());
                items.add(item);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("sdate", Store.day(day));
            entry.add("list", items);
            days.add(entry);
        }
        JsonObject r = new JsonObject();
        r.add("list", days);
        r.add("monthnote", monthNotes(req.uid, 2, start, end));
        r.add("monthnote2", monthNotes(req.uid, 1, start, end));
        return r;
    }

    /** Type of a schedule that repeats every year on its day. */
    static final int TYPE_YEARLY = 2;
    /** Type of a plain schedule, as a new one is. */
    static final int TYPE_PLAIN = 3;
    /** Type of a monthly expectation (MonthNoteActivity): kept apart from the day lists. */
    static final int TYPE_MONTHNOTE = 4;

    /**
     * Which day (1 = first) of a schedule the given day is, or 0 when the schedule is not on it: a
     * schedule lasts duration days (0 counts as 1) from sdate; a yearly one falls on its month and
     * day every year from its own.
     */
    static int ordinal(JsonObject s, Date day) {
        int type = s.get("type").getAsInt();
        if (type == TYPE_MONTHNOTE) {
            return 0;
        }
        Date first = Store.parse(s.get("sdate").getAsString());
        if (type == TYPE_YEARLY) {
            String md = Store.day(first).substring(4);
            return !day.before(first) && Store.day(day).substring(4).equals(md) ? 1 : 0;
        }
        int ordinal = (int) Math.round((day.getTime() - first.getTime()) / 86400000.0) + 1;
        return ordinal >= 1 && ordinal <= Math.max(1, s.get("duration").getAsInt()) ? ordinal : 0;
    }

    /** A day the client sent: "yyyy年MM月dd日" (the edit screen's title), "yyyy-MM-dd" or with a time; its midnight. */
    static Date day(String s) {
        if (s == null || s.trim().isEmpty()) {
            throw new ApiError("缺少日期", 400);
        }
        String t = s.trim().replace('年', '-').replace('月', '-').replace("日", "");
        return Store.parse(Store.day(Store.parse(t.length() > 10 ? t.substring(0, 10) : t)));
    }

    /** The acting user's own schedule, or why not. */
    private JsonObject ownSchedule(Req req, String idField) {
        JsonObject s = store.schedules.get(req.integer(idField));
        if (s == null) {
            throw new ApiError("日程不存在", 404);
        }
        if (s.get("userid").getAsInt() != req.uid) {
            throw new ApiError("不是你的日程", 403);
        }
        return s;
    }

    /** A new schedule of the user: its day, text and duration (days), type 3 unless the app says (4 for a monthly expectation). */
    private JsonObject insertSchedule(Req req) {
        if (req.integer("uid", req.uid) != req.uid) {
            throw new ApiError("只能添加自己的日程", 403);
        }
        String content = req.str("content");
        if (content.trim().isEmpty()) {
            throw new ApiError("内容不能为空", 400);
        }
        JsonObject s = new JsonObject();
        int id = store.newId();
        s.addProperty("_id", id);
        s.addProperty("userid", req.uid);
        s.addProperty("sdate", Store.day(day(req.str("eventdate"))));
        s.addProperty("duration", Math.max(0, req.integer("duration")));
        s.addProperty("content", content);
        s.addProperty("type", req.integer("type", TYPE_PLAIN));
        s.addProperty("isprivate", 0);
        s.addProperty("orgid", 0);
        s.addProperty("adddate", Store.now());
        s.addProperty("modifydate", System.currentTimeMillis() / 1000);
        store.schedules.put(id, s);
        return s.deepCopy();
    }

    /** The user's schedule (sid) with a new text, day and duration. */
    private JsonObject updateSchedule(Req req) {
        JsonObject s = ownSchedule(req, "sid");
        String content = req.str("content");
        if (content.trim().isEmpty()) {
            throw new ApiError("内容不能为空", 400);
        }
        s.addProperty("content", content);
        if (req.has("eventdate")) {
            s.addProperty("sdate", Store.day(day(req.str("eventdate"))));
        }
        if (req.has("duration")) {
            s.addProperty("duration", Math.max(0, req.integer("duration")));
        }
        s.addProperty("modifydate", System.currentTimeMillis() / 1000);
        return s.deepCopy();
    }

    private JsonObject deleteSchedule(Req req) {
        JsonObject s = ownSchedule(req, "sid");
        store.schedules.remove(s.get("_id").getAsInt());
        JsonObject r = new JsonObject();
        r.add("id", s.get("_id"));
        return r;
    }

    /** A yearly reminder (type 2) or a plain schedule again (type 3). */
    private JsonObject setType(Req req) {
        JsonObject s = ownSchedule(req, "id");
        int type = req.integer("type");
        if (type != TYPE_YEARLY && type != TYPE_PLAIN) {
            throw new ApiError("参数错误：type", 400);
        }
        s.addProperty("type", type);
        s.addProperty("modifydate", System.currentTimeMillis() / 1000);
        return new JsonObject();
    }

    /** How many days in a row the schedule lasts. */
    private JsonObject setDuration(Req req) {
        JsonObject s = ownSchedule(req, "id");
        int days = req.integer("days");
        if (days < 1) {
            throw new ApiError("参数错误：days", 400);
        }
        s.addProperty("duration", days);
        s.addProperty("modifydate", System.currentTimeMillis() / 1000);
        return new JsonObject();
    }

    /** The user's schedules on one day (date), in the order they were added. */
    private JsonObject oneDaySchedule(Req req) {
        if (req.integer("userid", req.uid) != req.uid) {
            throw new ApiError("只能查看自己的日程", 403);
        }
        JsonObject r = new JsonObject();
        r.add("list", schedulesOn(store, req.uid, day(req.str("date"))));
        return r;
    }

    /** The schedules of a user on a day, repeats included. */
    static JsonArray schedulesOn(Store store, int uid, Date day) {
        JsonArray list = new JsonArray();
        for (JsonObject s : store.schedules.values()) {
            if (s.get("userid").getAsInt() == uid && ordinal(s, day) > 0) {
                JsonObject item = s.deepCopy();
                JsonArray share = new JsonArray();
                for (JsonObject copy : store.schedules.values()) {
                    if (copy.get("orgid").getAsInt() == s.get("_id").getAsInt()) {
                        JsonObject u = store.users.get(copy.get("userid").getAsInt());
                        JsonObject user = new JsonObject();
                        for (String key : new String[]{"uid", "username", "truename", "avatar"}) {
                            user.add(key, u.get(key));
                        }
                        share.add(user);
                    }
                }
                item.add("share", share);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Shares the user's schedule (id) with the users in uids, each a member of a team the user is in:
     * each gets a copy marked with its origin (orgid, orguid, orgtruename); type 1 takes the copies back.
     */
    private JsonObject share(Req req) {
        JsonObject s = ownSchedule(req, "id");
        if (s.get("orgid").getAsInt() != 0) {
            throw new ApiError("共享来的日程不能再共享", 403);
        }
        int id = s.get("_id").getAsInt();
        for (int uid : StatusApi.ids(req.need("uids"))) {
            store.schedules.values().removeIf(c -> c.get("orgid").getAsInt() == id && c.get("userid").getAsInt() == uid);
            if (req.integer("type") == 1) {
                continue;
            }
            if (!store.mates(req.uid, uid) || uid == req.uid) {
                throw new ApiError("只能共享给同一群组的成员", 403);
            }
            JsonObject copy = s.deepCopy();
            int copyId = store.newId();
            copy.addProperty("_id", copyId);
            copy.addProperty("userid", uid);
            copy.addProperty("orgid", id);
            copy.addProperty("orguid", req.uid);
            copy.add("orgtruename", store.users.get(req.uid).get("truename"));
            copy.addProperty("adddate", Store.now());
            copy.addProperty("modifydate", System.currentTimeMillis() / 1000);
            store.schedules.put(copyId, copy);
        }
        return new JsonObject();
    }

    /**
     * Shares a reading note (sid) the user may read (its own, or on a public todo) with the users in uids,
     * each a member of a team the user is in; refereeid is the user.
     */
    private JsonObject shareNote(Req req) {
        JsonObject note = store.todoComments.get(req.integer("sid"));
        if (note == null) {
            throw new ApiError("读书记录不存在", 404);
        }
        JsonObject todo = store.todos.get(note.get("todoid").getAsInt());
        if (note.get("userid").getAsInt() != req.uid && (todo == null || todo.get("ispublic").getAsInt() != 1)) {
            throw new ApiError("不能分享这条记录", 403);
        }
        if (req.integer("refereeid", req.uid) != req.uid) {
            throw new ApiError("只能自己分享", 403);
        }
        int sid = note.get("id").getAsInt();
        for (int uid : StatusApi.ids(req.need("uids"))) {
            if (!store.mates(req.uid, uid) || uid == req.uid) {
                throw new ApiError("只能分享给同一群组的成员", 403);
            }
            noteShares.values().removeIf(x -> x.get("sid").getAsInt() == sid && x.get("touid").getAsInt() == uid);
            JsonObject share = new JsonObject();
            int id = store.newId();
            share.addProperty("id", id);
            share.addProperty("sid", sid);
            share.addProperty("orguid", req.uid);
            share.addProperty("touid", uid);
            share.addProperty("adddate", Store.now());
            noteShares.put(id, share);
        }
        return new JsonObject();
    }

    /** orgtype in the share log (ShareLogItem): 2 a schedule, shown with its day; 1 a reading note. */
    static final int ORGTYPE_SCHEDULE = 2;
    static final int ORGTYPE_NOTE = 1;

    /**
     * One page of the shares the user (uid) made and received, newest first: the schedules shared (the
     * copies person/shareschdule made, with their day as eventdate) and the reading notes shared, of one
     * orgtype when type is not 0 (the schedule page's 共享日程 asks for 2).
     */
    private JsonObject shareLog(Req req) {
        if (req.integer("uid", req.uid) != req.uid) {
            throw new ApiError("只能查看自己的分享", 403);
        }
        List<JsonObject> log = new ArrayList<>();
        for (JsonObject c : store.schedules.values()) {
            if (c.get("orgid").getAsInt() != 0) {
                JsonObject item = logItem(c.get("_id").getAsInt(), c.get("orguid").getAsInt(), c.get("userid").getAsInt(),
                        ORGTYPE_SCHEDULE, c, c.get("adddate").getAsString());
                item.add("eventdate", c.get("sdate"));
                log.add(item);
            }
        }
        for (JsonObject x : noteShares.values()) {
            JsonObject note = store.todoComments.get(x.get("sid").getAsInt());
            if (note != null) {
                log.add(logItem(x.get("id").getAsInt(), x.get("orguid").getAsInt(), x.get("touid").getAsInt(),
                        ORGTYPE_NOTE, note, x.get("adddate").getAsString()));
            }
        }
        int type = req.integer("type");
        log.removeIf(i -> (type != 0 && i.get("orgtype").getAsInt() != type)
                || (i.get("orguid").getAsInt() != req.uid && i.get("touid").getAsInt() != req.uid));
        log.sort(Comparator.comparing((JsonObject i) -> i.get("adddate").getAsString(), Comparator.reverseOrder())
                .thenComparing(i -> -i.get("id").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject i : StatusApi.page(log, req)) {
            list.add(i);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** A share as the share log shows it: who shared what (content, images) with whom, and when. */
    private JsonObject logItem(int id, int orguid, int touid, int orgtype, JsonObject shared, String adddate) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("orguid", orguid);
        item.add("orgtruename", store.users.get(orguid).get("truename"));
        item.addProperty("touid", touid);
        item.add("totruename", store.users.get(touid).get("truename"));
        item.addProperty("orgtype", orgtype);
        item.add("content", shared.get("content"));
        item.add("images", shared.get("images"));
        item.addProperty("adddate", adddate);
        return item;
    }

    /** One page of the user's schedules, latest day first: with the word key in them (type 0), or the yearly ones (type 2); count is the total. */
    private JsonObject searchSchedule(Req req) {
        int type = req.integer("type");
        String key = req.str("key");
        if (type == 0 && key.trim().isEmpty()) {
            throw new ApiError("关键字不能空", 400);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : store.schedules.values()) {
            int t = s.get("type").getAsInt();
            if (s.get("userid").getAsInt() == req.uid && t != TYPE_MONTHNOTE
                    && (type == TYPE_YEARLY ? t == TYPE_YEARLY : s.get("content").getAsString().contains(key))) {
                found.add(s);
            }
        }
        found.sort(Comparator.comparing((JsonObject s) -> s.get("sdate").getAsString(), Comparator.reverseOrder())
                .thenComparing((JsonObject s) -> -s.get("_id").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject s : StatusApi.page(found, req)) {
            list.add(s.deepCopy());
        }
        JsonObject r = new JsonObject();
        r.addProperty("count", found.size());
        r.add("list", list);
        return r;
    }

    /** The user's schedules of a type (4: the monthly expectations) from startdate to enddate, with eventdate their day. */
    private JsonObject originalSchedule(Req req) {
        Date start = day(req.need("startdate"));
        Date end = day(req.need("enddate"));
        int type = req.integer("type", TYPE_MONTHNOTE);
        JsonArray list = new JsonArray();
        for (JsonObject s : store.schedules.values()) {
            Date d = Store.parse(s.get("sdate").getAsString());
            if (s.get("userid").getAsInt() == req.uid && s.get("type").getAsInt() == type
                    && !d.before(start) && !d.after(end)) {
                JsonObject item = s.deepCopy();
                item.add("eventdate", s.get("sdate"));
                item.addProperty("sdate", s.get("sdate").getAsString() + " 00:00:00");
                list.add(item);
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The user's monthly records of a category in the months from start to end, as the calendar reads them (sdate the month's first day). */
    private JsonArray monthNotes(int uid, int category, Date start, Date end) {
        JsonArray list = new JsonArray();
        for (JsonObject m : monthRecords.values()) {
            String first = String.format("%04d-%02d-01", m.get("year").getAsInt(), m.get("month").getAsInt());
            Calendar next = Calendar.getInstance();
            next.setTime(Store.parse(first));
            next.add(Calendar.MONTH, 1);
            if (m.get("userid").getAsInt() == uid && m.get("category").getAsInt() == category
                    && !Store.parse(first).after(end) && next.getTime().after(start)) {
                JsonObject item = new JsonObject();
                item.add("_id", m.get("_id"));
                item.add("content", m.get("content"));
                item.addProperty("sdate", first + " 00:00:00");
                item.addProperty("eventdate", first);
                item.add("b52auto", m.get("b52auto"));
                list.add(item);
            }
        }
        return list;
    }

    /** All the user's monthly expectations and results. */
    private JsonObject monthRecords(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject m : monthRecords.values()) {
            if (m.get("userid").getAsInt() == req.uid) {
                list.add(m.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** A monthly expectation (category 2) or result (category 1): a new one (id <= 0) or the user's own changed; answers its id. */
    private JsonObject postMonthRecord(Req req) {
        int category = req.integer("category");
        if (category != 1 && category != 2) {
            throw new ApiError("参数错误：category", 400);
        }
        int month = req.integer("month");
        if (month < 1 || month > 12 || req.integer("year") < 1) {
            throw new ApiError("参数错误：month", 400);
        }
        JsonObject m;
        if (req.integer("id") > 0) {
            m = monthRecords.get(req.integer("id"));
            if (m == null || m.get("userid").getAsInt() != req.uid) {
                throw new ApiError("记录不存在", 404);
            }
        } else {
            m = new JsonObject();
            int id = store.newId();
            m.addProperty("_id", id);
            m.addProperty("userid", req.uid);
            m.addProperty("b52auto", 0);
            monthRecords.put(id, m);
        }
        m.addProperty("category", category);
        m.addProperty("year", req.integer("year"));
        m.addProperty("month", month);
        m.addProperty("content", req.str("content"));
        JsonObject r = new JsonObject();
        r.add("id", m.get("_id"));
        return r;
    }

    /** The text of one quadrant (type 1-4) of the user's personal-management page; result 1 when kept. */
    private JsonObject insertRecord(Req req) {
        if (req.integer("uid", req.uid) != req.uid) {
            throw new ApiError("只能修改自己的记录", 403);
        }
        int type = req.integer("type");
        if (type < 1 || type > 4) {
            throw new ApiError("参数错误：type", 400);
        }
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("content", req.str("content"));
        records.put(req.uid + "/" + type, r);
        JsonObject reply = new JsonObject();
        reply.addProperty("result", 1);
        return reply;
    }

    /** The user's quadrants. */
    private JsonObject records(Req req) {
        if (req.integer("uid", req.uid) != req.uid) {
            throw new ApiError("只能查看自己的记录", 403);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonObject> e : records.entrySet()) {
            if (e.getKey().startsWith(req.uid + "/")) {
                list.add(e.getValue().deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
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
        for (String zero : new String[]{"istop", "isbest", "isprivate", "newlevel", "level", "style", "fn_type"}) {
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

    /** The user's weekly habits by weekday, part of the day and order. */
    private JsonObject fixedList(Req req) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject f : fixed.values()) {
            if (f.get("userid").getAsInt() == req.uid) {
                own.add(f);
            }
        }
        own.sort(Comparator.comparingInt((JsonObject f) -> f.get("week").getAsInt())
                .thenComparingInt(f -> f.get("timearea").getAsInt()).thenComparingInt(f -> f.get("ord").getAsInt()));
        JsonArray list = new JsonArray();
        own.forEach(f -> list.add(f.deepCopy()));
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    private JsonObject ownFixed(Req req, int id) {
        JsonObject f = fixed.get(id);
        if (f == null || f.get("userid").getAsInt() != req.uid) {
            throw new ApiError("四定不存在", 404);
        }
        return f;
    }

    /** A new habit (id 0), last of its part of the day unless ord is sent, or the user's habit with a new text and part of the day. */
    private JsonObject postFixed(Req req) {
        String content = req.need("content").trim();
        int week = req.integer("week");
        int timearea = req.integer("timearea");
        if (week < 1 || week > 7 || timearea < 0 || timearea > 2) {
            throw new ApiError("参数错误：week/timearea", 400);
        }
        int id = req.integer("id");
        JsonObject f;
        if (id > 0) {
            f = ownFixed(req, id);
        } else {
            int ord = 0;
            for (JsonObject o : fixed.values()) {
                if (o.get("userid").getAsInt() == req.uid && o.get("week").getAsInt() == week
                        && o.get("timearea").getAsInt() == timearea) {
                    ord++;
                }
            }
            id = store.newId();
            f = new JsonObject();
            f.addProperty("_id", id);
            f.addProperty("userid", req.uid);
            f.addProperty("time", "");
            f.addProperty("ord", req.integer("ord", ord));
            fixed.put(id, f);
        }
        f.addProperty("week", week);
        f.addProperty("timearea", timearea);
        f.addProperty("content", content);
        return f.deepCopy();
    }

    private JsonObject delFixed(Req req) {
        fixed.remove(ownFixed(req, req.integer("id")).get("_id").getAsInt());
        return new JsonObject();
    }

    /** ids: "id|timearea|ord" of the user's habits, comma-separated. */
    private JsonObject orderFixed(Req req) {
        for (String item : req.need("ids").split(",")) {
            String[] parts = item.split("\\|");
            try {
                JsonObject f = ownFixed(req, Integer.parseInt(parts[0].trim()));
                f.addProperty("timearea", Integer.parseInt(parts[1].trim()));
                f.addProperty("ord", Integer.parseInt(parts[2].trim()));
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                throw new ApiError("参数错误：ids", 400);
            }
        }
        return new JsonObject();
    }

    /** The ticks of a user's todos in a month ("yyyy-MM"): day of month -> ticks. */
    private Map<Integer, Integer> monthTicks(int uid, String month) {
        Map<Integer, Integer> days = new java.util.TreeMap<>();
        for (JsonObject t : store.todos.values()) {
            if (t.get("userid").getAsInt() == uid) {
                for (String day : store.todoChecks.getOrDefault(t.get("id").getAsInt(), new java.util.HashSet<>())) {
                    if (day.startsWith(month + "-")) {
                        days.merge(Integer.parseInt(day.substring(8)), 1, Integer::sum);
                    }
                }
            }
        }
        return days;
    }

    /** The members of a team the acting user belongs to (tid). */
    private List<JsonObject> teamMembers(Req req) {
        int tid = req.integer("tid");
        store.needMember(req.uid, tid);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : store.members.values()) {
            if (m.get("tid").getAsInt() == tid && m.get("isdismiss").getAsInt() == 0) {
                list.add(m);
            }
        }
        return list;
    }

    /** The month asked for (year, month) as "yyyy-MM". */
    private static String month(Req req) {
        int month = req.integer("month");
        if (month < 1 || month > 12) {
            throw new ApiError("参数错误：month", 400);
        }
        return String.format("%04d-%02d", req.integer("year"), month);
    }

    /**
     * The team's members ranked by their todo ticks in the month, most first: todocount the ticks, cc the
     * days with a tick, detail the ticks day by day (d, c); count is the number of members.
     */
    private JsonObject clockedOrder(Req req) {
        String month = month(req);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : teamMembers(req)) {
            Map<Integer, Integer> days = monthTicks(m.get("uid").getAsInt(), month);
            JsonObject row = new JsonObject();
            for (String key : new String[]{"mid", "username", "truename", "avatar"}) {
                row.add(key, m.get(key));
            }
            row.add("userid", m.get("uid"));
            row.addProperty("todocount", days.values().stream().mapToInt(Integer::intValue).sum());
            row.addProperty("cc", days.size());
            JsonArray detail = new JsonArray();
            days.forEach((d, c) -> {
                JsonObject o = new JsonObject();
                o.addProperty("d", d);
                o.addProperty("c", c);
                detail.add(o);
            });
            row.add("detail", detail);
            rows.add(row);
        }
        rows.sort(Comparator.comparingInt((JsonObject r) -> -r.get("todocount").getAsInt())
                .thenComparingInt(r -> -r.get("cc").getAsInt()));
        JsonArray list = new JsonArray();
        StatusApi.page(rows, req).forEach(list::add);
        JsonObject r = new JsonObject();
        r.addProperty("count", rows.size());
        r.add("list", list);
        return r;
    }

    /** The team's departments with their members (membercount) and those members' todo ticks in the month (deptcount), most first. */
    private JsonObject clockedOrderByDept(Req req) {
        String month = month(req);
        List<JsonObject> members = teamMembers(req);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : store.departments.values()) {
            if (d.get("tid").getAsInt() != req.integer("tid")) {
                continue;
            }
            int count = 0;
            int ticks = 0;
            for (JsonObject m : members) {
                if (m.get("did").getAsInt() == d.get("id").getAsInt()) {
                    count++;
                    ticks += monthTicks(m.get("uid").getAsInt(), month).values().stream().mapToInt(Integer::intValue).sum();
                }
            }
            JsonObject row = new JsonObject();
            row.add("departmentid", d.get("id"));
            row.add("name", d.get("name"));
            row.addProperty("membercount", count);
            row.addProperty("deptcount", ticks);
            rows.add(row);
        }
        rows.sort(Comparator.comparingInt((JsonObject r) -> -r.get("deptcount").getAsInt()));
        JsonArray list = new JsonArray();
        rows.forEach(list::add);
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }
}
