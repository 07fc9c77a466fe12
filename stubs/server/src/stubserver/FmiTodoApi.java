/*
 * Stand-in for the app's own server (stubs/server): a user's daily todos (habits), the days they were
 * ticked and the notes written on them, as the todo tab, its detail and its editors use them
 * (fmitodo/getcontinuoustodolist, create, del, checktodo, ordertodo, gettodo, getcomments,
 * createcomment, updatecomment, delcomment, gettodolist, finishtodo), and todo teams ("行动队": a group
 * of users whose todos show on one week board; getfmiteam, getallfmiteam, getfmiteaminfo, createfmiteam,
 * delfmiteam, joinfmiteam, quitfmiteam, getfmiteamweektodo). The todos and their ticked days are in Store
 * (the monthly counts of person/clockeddistribution read them too); and the life wheel area a todo
 * belongs to (fmitodo/setlifewheel2todo). Replies (留言) under a note that the user may read
 * (fmitodo/postpublictodocomment: a new one, or a change of her own; delpublictodocomment: her own), kept
 * with the note and listed with it as publiccomment (here and in B52ReadApi's getb52record).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class FmiTodoApi {
    /** The longest run of days one call answers. */
    private static final int MAX_DAYS = 366;

    /** Todos and their ticked days (Store.todos, Store.todoChecks). */
    final Map<Integer, JsonObject> todos;
    final Map<Integer, Set<String>> checks;
    /** Notes on todos (Store.todoComments): id -> {id, todoid (0 for a note on none), todotid (the todo team, 0 for none), userid, category, title, content, level, images, bookid, adddate}. */
    final Map<Integer, JsonObject> comments;

    /** Todo teams: id -> {id, name, startdate, duration, creatoruserid, state, adddate}. */
    final Map<Integer, JsonObject> teams = new LinkedHashMap<>();
    /** Their members: fmimid -> {fmimid, todoteamid, userid, role (4 creator, 1 member), joindate}. */
    final Map<Integer, JsonObject> members = new LinkedHashMap<>();

    private final Store store;

    FmiTodoApi(StubServer server) {
        store = server.store;
        todos = store.todos;
        checks = store.todoChecks;
        comments = store.todoComments;
        server.on("fmitodo/getcontinuoustodolist", this::continuousList);
        server.on("fmitodo/getcomments", this::comments);
        server.on("fmitodo/create", this::create);
        server.on("fmitodo/del", this::setState);
        server.on("fmitodo/checktodo", this::check);
        server.on("fmitodo/ordertodo", this::order);
        server.on("fmitodo/gettodo", this::todo);
        server.on("fmitodo/createcomment", this::createComment);
        server.on("fmitodo/updatecomment", this::updateComment);
        server.on("fmitodo/delcomment", this::deleteComment);
        server.on("fmitodo/gettodolist", this::dayList);
        server.on("fmitodo/finishtodo", this::finishDay);
        server.on("fmitodo/getfmiteam", this::ownTeams);
        server.on("fmitodo/getallfmiteam", this::allTeams);
        server.on("fmitodo/getfmiteaminfo", this::teamInfo);
        server.on("fmitodo/createfmiteam", this::saveTeam);
        server.on("fmitodo/delfmiteam", this::deleteTeam);
        server.on("fmitodo/joinfmiteam", this::joinTeam);
        server.on("fmitodo/quitfmiteam", this::quitTeam);
        server.on("fmitodo/getfmiteamweektodo", this::weekBoard);
        server.on("fmitodo/setlifewheel2todo", this::lifeWheelTodos);
        server.on("fmitodo/postpublictodocomment", this::saveReply);
        server.on("fmitodo/delpublictodocomment", this::deleteReply);
    }

    /** Links the user's todos (todoids) to a life wheel area (lifewheel_type); removeother=1 unlinks the others of that area. */
    private JsonObject lifeWheelTodos(Req req) {
        int type = req.integer("lifewheel_type");
        List<String> ids = java.util.Arrays.asList(req.str("todoids").split(","));
        for (JsonObject t : todos.values()) {
            if (t.get("userid").getAsInt() != req.uid) {
                continue;
            }
            if (ids.contains(t.get("id").getAsString())) {
                t.addProperty("lifewheel_type", type);
            } else if (req.integer("removeother") == 1 && t.has("lifewheel_type") && t.get("lifewheel_type").getAsInt() == type) {
                t.addProperty("lifewheel_type", 0);
            }
        }
        return new JsonObject();
    }

    /**
     * One page (20) of the notes written on todos of a todo team (todotid, 0 for the user's own), of one
     * todo (todoid) or one writer (uid), newest first, with the writer's name and photo and the todo's
     * text; count is the total.
     */
    private JsonObject comments(Req req) {
        int team = req.integer("todotid");
        if (team > 0) {
            needTeamMember(req, team);
        }
        int todo = req.integer("todoid");
        int writer = req.integer("uid");
        String key = req.str("key");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (c.get("todotid").getAsInt() == team && (todo == 0 || c.get("todoid").getAsInt() == todo)
                    && (writer == 0 || c.get("userid").getAsInt() == writer)
                    && (key.isEmpty() || c.get("content").getAsString().contains(key))
                    // a note on a todo of no team is read by its writer only, or by all when the todo is public
                    && (team != 0 || c.get("userid").getAsInt() == req.uid || isPublic(c.get("todoid").getAsInt()))) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparing((JsonObject c) -> Store.parse(c.get("adddate").getAsString()), Comparator.reverseOrder())
                .thenComparing(c -> -c.get("id").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject c : StatusApi.page(found, req)) {
            list.add(commentView(c));
        }
        JsonObject r = new JsonObject();
        r.addProperty("count", found.size());
        r.add("list", list);
        return r;
    }

    private boolean isPublic(int todoid) {
        return todos.containsKey(todoid) && todos.get(todoid).get("ispublic").getAsInt() == 1;
    }

    /** A note as the client reads it (FmiToDoComment): with its writer's name and photo and the todo's text. */
    private JsonObject commentView(JsonObject c) {
        JsonObject item = c.deepCopy();
        JsonObject user = store.users.get(c.get("userid").getAsInt());
        item.add("truename", user.get("truename"));
        item.add("userphoto", user.get("avatar"));
        JsonObject t = todos.get(c.get("todoid").getAsInt());
        if (t != null) {
            item.add("todoContent", t.get("content"));
        }
        item.add("publiccomment", replies(store, c));
        return item;
    }

    /** A note's replies as the client reads them (PublicTodoShareCommentItem), newest first, with each writer's name and photo. */
    static JsonArray replies(Store store, JsonObject note) {
        JsonArray list = new JsonArray();
        JsonArray kept = note.has("publiccomment") ? note.getAsJsonArray("publiccomment") : new JsonArray();
        for (int i = kept.size() - 1; i >= 0; i--) {
            list.add(replyView(store, kept.get(i).getAsJsonObject()));
        }
        return list;
    }

    private static JsonObject replyView(Store store, JsonObject reply) {
        JsonObject r = reply.deepCopy();
        JsonObject user = store.users.get(r.get("userid").getAsInt());
        r.add("truename", user.get("truename"));
        r.add("avatar", user.get("avatar"));
        return r;
    }

    /** Where the acting user's reply (id) is among replies; -1 when it is not there. */
    private static int ownReply(Req req, JsonArray replies, int id) {
        for (int i = 0; i < replies.size(); i++) {
            JsonObject r = replies.get(i).getAsJsonObject();
            if (r.get("_id").getAsInt() == id) {
                if (r.get("userid").getAsInt() != req.uid) {
                    throw new ApiError("只能修改自己的留言", 403);
                }
                return i;
            }
        }
        return -1;
    }

    /** A reply under a note (sid) the user may read, as getcomments shows them: a new one (id 0) or her own (id) changed. */
    private JsonObject saveReply(Req req) {
        String content = req.need("content");
        JsonObject c = comments.get(req.integer("sid"));
        if (c == null) {
            throw new ApiError("记录不存在", 404);
        }
        if (c.get("todotid").getAsInt() > 0) {
            needTeamMember(req, c.get("todotid").getAsInt());
        } else if (c.get("userid").getAsInt() != req.uid && !isPublic(c.get("todoid").getAsInt())) {
            throw new ApiError("只能查看自己的庄稼", 403);
        }
        if (!c.has("publiccomment")) {
            c.add("publiccomment", new JsonArray());
        }
        JsonArray replies = c.getAsJsonArray("publiccomment");
        JsonObject r;
        if (req.integer("id") > 0) {
            int i = ownReply(req, replies, req.integer("id"));
            if (i < 0) {
                throw new ApiError("留言不存在", 404);
            }
            r = replies.get(i).getAsJsonObject();
        } else {
            r = new JsonObject();
            r.addProperty("_id", store.newId());
            r.addProperty("userid", req.uid);
            r.addProperty("adddate", Store.now());
            replies.add(r);
        }
        r.addProperty("content", content);
        return replyView(store, r);
    }

    /** Deletes the user's own reply (id). */
    private JsonObject deleteReply(Req req) {
        for (JsonObject c : comments.values()) {
            JsonArray replies = c.has("publiccomment") ? c.getAsJsonArray("publiccomment") : new JsonArray();
            int i = ownReply(req, replies, req.integer("id"));
            if (i >= 0) {
                replies.remove(i);
                return new JsonObject();
            }
        }
        throw new ApiError("留言不存在", 404);
    }

    /** The days, oldest first, of the dayCount days that end on last. */
    private static List<String> days(Date last, int dayCount) {
        if (dayCount < 1 || dayCount > MAX_DAYS) {
            throw new ApiError("参数错误：天数", 400);
        }
        List<String> days = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTime(last);
        c.add(Calendar.DAY_OF_MONTH, 1 - dayCount);
        for (int i = 0; i < dayCount; i++) {
            days.add(Store.day(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * A todo as the lists and the detail read it (FmiToDoListItem): todoid, its add date (todoadddate),
     * finishdays (1 where ticked on each of days, 0 where not), count (how often it was ticked in all)
     * and commentcount (the notes on it).
     */
    private JsonObject todoView(JsonObject t, List<String> days) {
        int id = t.get("id").getAsInt();
        Set<String> ticked = checks.getOrDefault(id, new LinkedHashSet<>());
        JsonArray finish = new JsonArray();
        for (String day : days) {
            finish.add(ticked.contains(day) ? 1 : 0);
        }
        JsonObject item = t.deepCopy();
        item.addProperty("todoid", id);
        item.add("todoadddate", t.get("adddate"));
        item.add("finishdays", finish);
        item.addProperty("count", ticked.size());
        int notes = 0;
        for (JsonObject c : comments.values()) {
            if (c.get("todoid").getAsInt() == id) {
                notes++;
            }
        }
        item.addProperty("commentcount", notes);
        return item;
    }

    /**
     * The user's todos in their order, each with finishdays for the daycount days that end on date.
     * onlyfinish=1 keeps the todos ticked in those days; todocount > 0 keeps that many.
     */
    private JsonObject continuousList(Req req) {
        if (req.integer("uid", req.uid) != req.uid) {
            throw new ApiError("只能查看自己的待办", 403);
        }
        Date last = Store.parse(req.need("date"));
        List<String> days = days(last, req.integer("daycount", 1));
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject t : todos.values()) {
            if (t.get("userid").getAsInt() == req.uid) {
                own.add(t);
            }
        }
        own.sort(Comparator.comparingInt((JsonObject t) -> t.get("ordinal").getAsInt())
                .thenComparingInt(t -> t.get("id").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject t : own) {
            JsonObject item = todoView(t, days);
            if (req.integer("onlyfinish") == 1 && !item.get("finishdays").getAsJsonArray().contains(new com.google.gson.JsonPrimitive(1))) {
                continue;
            }
            list.add(item);
            if (req.integer("todocount") > 0 && list.size() == req.integer("todocount")) {
                break;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("sdate", Store.day(last));
        r.add("list", list);
        return r;
    }

    /** A todo of the acting user, or 404/403. */
    private JsonObject ownTodo(Req req, int id) {
        JsonObject t = todos.get(id);
        if (t == null) {
            throw new ApiError("庄稼不存在", 404);
        }
        if (t.get("userid").getAsInt() != req.uid) {
            throw new ApiError("只能修改自己的庄稼", 403);
        }
        return t;
    }

    /** A new todo, last in the user's order; with todoid, that todo's new text, life wheel type and publicity. */
    private JsonObject create(Req req) {
        String content = req.need("content").trim();
        int id = req.integer("todoid");
        JsonObject t;
        if (id > 0) {
            t = ownTodo(req, id);
        } else {
            int last = 0;
            for (JsonObject o : todos.values()) {
                if (o.get("userid").getAsInt() == req.uid) {
                    last = Math.max(last, o.get("ordinal").getAsInt());
                }
            }
            id = store.newId();
            t = new JsonObject();
            t.addProperty("id", id);
            t.addProperty("userid", req.uid);
            t.addProperty("category", 0);
            t.addProperty("state", 0);
            t.addProperty("ordinal", last + 1);
            t.addProperty("ispublic", 0);
            t.addProperty("lifewheel_type", 0);
            t.addProperty("adddate", Store.now());
            todos.put(id, t);
        }
        t.addProperty("content", content);
        if (req.has("lifewheel_type")) {
            t.addProperty("lifewheel_type", req.integer("lifewheel_type"));
        }
        if (req.has("ispublic")) {
            t.addProperty("ispublic", req.integer("ispublic"));
        }
        return t.deepCopy();
    }

    /** state 1 deletes the todo with its ticked days and notes; 2 hides it, 0 shows it again. */
    private JsonObject setState(Req req) {
        JsonObject t = ownTodo(req, req.integer("id"));
        int state = req.integer("state");
        int id = t.get("id").getAsInt();
        if (state == 1) {
            todos.remove(id);
            checks.remove(id);
            comments.values().removeIf(c -> c.get("todoid").getAsInt() == id);
        } else if (state == 0 || state == 2) {
            t.addProperty("state", state);
        } else {
            throw new ApiError("参数错误：state", 400);
        }
        return new JsonObject();
    }

    /** type 1 ticks the todo for date, 0 takes the tick back. */
    private JsonObject check(Req req) {
        JsonObject t = ownTodo(req, req.integer("todoid"));
        String day = Store.day(Store.parse(req.need("date")));
        Set<String> ticked = checks.computeIfAbsent(t.get("id").getAsInt(), k -> new LinkedHashSet<>());
        if (req.integer("type") == 1) {
            ticked.add(day);
        } else {
            ticked.remove(day);
        }
        return new JsonObject();
    }

    /** ids: the user's todos in their new order, comma-separated. */
    private JsonObject order(Req req) {
        String[] ids = req.need("ids").split(",");
        List<JsonObject> ordered = new ArrayList<>();
        for (String id : ids) {
            try {
                ordered.add(ownTodo(req, Integer.parseInt(id.trim())));
            } catch (NumberFormatException e) {
                throw new ApiError("参数错误：ids", 400);
            }
        }
        for (int i = 0; i < ordered.size(); i++) {
            ordered.get(i).addProperty("ordinal", i + 1);
        }
        return new JsonObject();
    }

    /**
     * One todo for its detail: finishdays for the getdays days that end on date, id > 0 when it was
     * ticked on date (0 when not), and its owner's name and photo. Its owner or anyone when it is public.
     */
    private JsonObject todo(Req req) {
        JsonObject t = todos.get(req.integer("todoid"));
        if (t == null) {
            throw new ApiError("庄稼不存在", 404);
        }
        if (t.get("userid").getAsInt() != req.uid && t.get("ispublic").getAsInt() != 1) {
            throw new ApiError("只能查看自己的庄稼", 403);
        }
        Date date = Store.parse(req.need("date"));
        JsonObject item = todoView(t, days(date, req.integer("getdays", 1)));
        boolean tickedOnDate = checks.getOrDefault(t.get("id").getAsInt(), new LinkedHashSet<>()).contains(Store.day(date));
        item.addProperty("id", tickedOnDate ? t.get("id").getAsInt() : 0);
        JsonObject owner = store.users.get(t.get("userid").getAsInt());
        item.add("truename", owner.get("truename"));
        item.add("userphoto", owner.get("avatar"));
        return item;
    }

    /** A note on one of the user's todos (todoid, or none), or on a todo of a todo team (todotid). */
    private JsonObject createComment(Req req) {
        String content = req.need("content");
        int todoid = req.integer("todoid");
        if (todoid > 0) {
            ownTodo(req, todoid);
        }
        if (req.integer("todotid") > 0) {
            needTeamMember(req, req.integer("todotid"));
        }
        int id = store.newId();
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("todoid", todoid);
        c.addProperty("todotid", req.integer("todotid"));
        c.addProperty("userid", req.uid);
        c.addProperty("category", 0);
        c.addProperty("title", req.str("title"));
        c.addProperty("content", content);
        c.addProperty("level", req.integer("level"));
        c.addProperty("images", req.str("images"));
        c.addProperty("bookid", req.integer("bookid"));
        c.addProperty("adddate", Store.now());
        comments.put(id, c);
        return commentView(c);
    }

    /** A note of the acting user, by sid. */
    private JsonObject ownComment(Req req) {
        JsonObject c = comments.get(req.integer("sid"));
        if (c == null) {
            throw new ApiError("留言不存在", 404);
        }
        if (c.get("userid").getAsInt() != req.uid) {
            throw new ApiError("只能修改自己的留言", 403);
        }
        return c;
    }

    private JsonObject updateComment(Req req) {
        JsonObject c = ownComment(req);
        c.addProperty("content", req.need("content"));
        for (String key : new String[]{"title", "images"}) {
            if (req.has(key)) {
                c.addProperty(key, req.str(key));
            }
        }
        for (String key : new String[]{"level", "bookid"}) {
            if (req.has(key)) {
                c.addProperty(key, req.integer(key));
            }
        }
        return commentView(c);
    }

    private JsonObject deleteComment(Req req) {
        comments.remove(ownComment(req).get("id").getAsInt());
        return new JsonObject();
    }

    /** The user's todos in their order. */
    private List<JsonObject> todosOf(int uid) {
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject t : todos.values()) {
            if (t.get("userid").getAsInt() == uid) {
                own.add(t);
            }
        }
        own.sort(Comparator.comparingInt((JsonObject t) -> t.get("ordinal").getAsInt())
                .thenComparingInt(t -> t.get("id").getAsInt()));
        return own;
    }

    /** The user's todos that are shown (not hidden), in their order. */
    private List<JsonObject> shownTodosOf(int uid) {
        List<JsonObject> shown = todosOf(uid);
        shown.removeIf(t -> t.get("state").getAsInt() != 0);
        return shown;
    }

    /** The day's todos of a user (their own, or, of another user, the ticked ones only), finishstate 1 where ticked on date. */
    private JsonObject dayList(Req req) {
        int uid = req.integer("uid", req.uid);
        String day = Store.day(Store.parse(req.need("date")));
        if (uid != req.uid && req.integer("onlyfinish") != 1) {
            throw new ApiError("只能查看自己的庄稼", 403);
        }
        JsonArray list = new JsonArray();
        for (JsonObject t : shownTodosOf(uid)) {
            boolean done = checks.getOrDefault(t.get("id").getAsInt(), new LinkedHashSet<>()).contains(day);
            if (req.integer("onlyfinish") == 1 && !done) {
                continue;
            }
            JsonObject item = todoView(t, java.util.Collections.singletonList(day));
            item.addProperty("finishstate", done ? 1 : 0);
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.addProperty("sdate", day);
        r.add("list", list);
        return r;
    }

    /** id: the todos the user did on date (comma-separated), all of them: the others are unticked for that day. */
    private JsonObject finishDay(Req req) {
        String day = Store.day(Store.parse(req.need("date")));
        Set<Integer> done = new LinkedHashSet<>();
        for (String id : req.str("id").split(",")) {
            if (!id.trim().isEmpty()) {
                try {
                    done.add(ownTodo(req, Integer.parseInt(id.trim())).get("id").getAsInt());
                } catch (NumberFormatException e) {
                    throw new ApiError("参数错误：id", 400);
                }
            }
        }
        for (JsonObject t : shownTodosOf(req.uid)) {
            int id = t.get("id").getAsInt();
            Set<String> ticked = checks.computeIfAbsent(id, k -> new LinkedHashSet<>());
            if (done.contains(id)) {
                ticked.add(day);
            } else {
                ticked.remove(day);
            }
        }
        return daySlots(req.uid, day);
    }

    /** One day of a user's todos as the week board reads it: sdate, and a slot per todo, its id where ticked, 0 where not. */
    private JsonObject daySlots(int uid, String day) {
        JsonArray slots = new JsonArray();
        for (JsonObject t : shownTodosOf(uid)) {
            boolean done = checks.getOrDefault(t.get("id").getAsInt(), new LinkedHashSet<>()).contains(day);
            JsonObject slot = new JsonObject();
            slot.addProperty("id", done ? t.get("id").getAsInt() : 0);
            slot.add("content", t.get("content"));
            slot.add("userid", t.get("userid"));
            slots.add(slot);
        }
        JsonObject r = new JsonObject();
        r.addProperty("sdate", day);
        r.add("list", slots);
        return r;
    }

    private JsonObject team(int id) {
        JsonObject t = teams.get(id);
        if (t == null) {
            throw new ApiError("行动队不存在", 404);
        }
        return t;
    }

    private JsonObject teamMember(int uid, int teamId) {
        for (JsonObject m : members.values()) {
            if (m.get("userid").getAsInt() == uid && m.get("todoteamid").getAsInt() == teamId) {
                return m;
            }
        }
        return null;
    }

    private JsonObject needTeamMember(Req req, int teamId) {
        team(teamId);
        JsonObject m = teamMember(req.uid, teamId);
        if (m == null) {
            throw new ApiError("不是该行动队的成员", 403);
        }
        return m;
    }

    /** A team as its lists read it (FmiTeamMember): with the user's membership in it (fmimid, role, joindate) when there is one. */
    private JsonObject teamView(JsonObject t, JsonObject m) {
        JsonObject creator = store.users.get(t.get("creatoruserid").getAsInt());
        JsonObject r = new JsonObject();
        r.addProperty("todoteamid", t.get("id").getAsInt());
        r.add("fmiteamname", t.get("name"));
        r.add("teamname", t.get("name"));
        r.add("startdate", t.get("startdate"));
        r.add("duration", t.get("duration"));
        r.add("state", t.get("state"));
        r.add("adddate", t.get("adddate"));
        r.add("creatoruserid", t.get("creatoruserid"));
        r.add("creatortruename", creator.get("truename"));
        r.add("truename", creator.get("truename"));
        r.add("userphoto", creator.get("avatar"));
        r.addProperty("fmimid", m == null ? 0 : m.get("fmimid").getAsInt());
        r.addProperty("userid", m == null ? 0 : m.get("userid").getAsInt());
        r.addProperty("role", m == null ? 0 : m.get("role").getAsInt());
        r.addProperty("joindate", m == null ? "" : m.get("joindate").getAsString());
        r.addProperty("isdismiss", 0);
        return r;
    }

    /** The teams the user is in. */
    private JsonObject ownTeams(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject m : members.values()) {
            if (m.get("userid").getAsInt() == req.uid) {
                list.add(teamView(team(m.get("todoteamid").getAsInt()), m));
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** Every team, with the user's membership where there is one. */
    private JsonObject allTeams(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject t : teams.values()) {
            list.add(teamView(t, teamMember(req.uid, t.get("id").getAsInt())));
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** A team by its number (fmitid), for anyone who would join it. */
    private JsonObject teamInfo(Req req) {
        JsonObject t = team(req.integer("fmitid"));
        return teamView(t, teamMember(req.uid, t.get("id").getAsInt()));
    }

    /** A new team (its creator its first member), or with id its creator's changes to its name, start and length. */
    private JsonObject saveTeam(Req req) {
        String name = req.need("name").trim();
        int id = req.integer("id");
        JsonObject t;
        if (id > 0) {
            t = team(id);
            if (t.get("creatoruserid").getAsInt() != req.uid) {
                throw new ApiError("只有创建者可以修改行动队", 403);
            }
        } else {
            id = store.newId();
            t = new JsonObject();
            t.addProperty("id", id);
            t.addProperty("creatoruserid", req.uid);
            t.addProperty("state", 0);
            t.addProperty("adddate", Store.now());
            t.addProperty("startdate", Store.day(new Date()));
            teams.put(id, t);
            addTeamMember(req.uid, id, TeamApi.ROLE_CREATOR);
        }
        t.addProperty("name", name);
        if (!req.str("startdate").isEmpty()) {
            t.addProperty("startdate", Store.day(Store.parse(req.str("startdate"))));
        }
        t.addProperty("duration", req.integer("duration"));
        return teamView(t, teamMember(req.uid, id));
    }

    private JsonObject addTeamMember(int uid, int teamId, int role) {
        int fmimid = store.newId();
        JsonObject m = new JsonObject();
        m.addProperty("fmimid", fmimid);
        m.addProperty("todoteamid", teamId);
        m.addProperty("userid", uid);
        m.addProperty("role", role);
        m.addProperty("joindate", Store.now());
        members.put(fmimid, m);
        return m;
    }

    private JsonObject deleteTeam(Req req) {
        JsonObject t = team(req.integer("fmitid"));
        if (t.get("creatoruserid").getAsInt() != req.uid) {
            throw new ApiError("只有创建者可以删除行动队", 403);
        }
        int id = t.get("id").getAsInt();
        teams.remove(id);
        members.values().removeIf(m -> m.get("todoteamid").getAsInt() == id);
        comments.values().removeIf(c -> c.get("todotid").getAsInt() == id);
        return new JsonObject();
    }

    private JsonObject joinTeam(Req req) {
        JsonObject t = team(req.integer("fmitid"));
        int id = t.get("id").getAsInt();
        if (teamMember(req.uid, id) != null) {
            throw new ApiError("已经是该行动队的成员", 400);
        }
        return teamView(t, addTeamMember(req.uid, id, 1));
    }

    private JsonObject quitTeam(Req req) {
        JsonObject m = needTeamMember(req, req.integer("fmitid"));
        members.remove(m.get("fmimid").getAsInt());
        return new JsonObject();
    }

    /**
     * The team's week board from begindate to enddate (one member with uid, else all): each member with
     * their shown todos (alltodolist) and, day by day (daylist), a slot per todo, ticked or not.
     */
    private JsonObject weekBoard(Req req) {
        int teamId = req.integer("fmitid");
        JsonObject t = team(teamId);
        needTeamMember(req, teamId);
        Date begin = Store.parse(req.need("begindate"));
        Date end = Store.parse(req.need("enddate"));
        int dayCount = (int) Math.round((end.getTime() - begin.getTime()) / 86400000.0) + 1;
        List<String> days = days(end, dayCount);
        int only = req.integer("uid");
        JsonArray list = new JsonArray();
        for (JsonObject m : members.values()) {
            int uid = m.get("userid").getAsInt();
            if (m.get("todoteamid").getAsInt() != teamId || (only > 0 && uid != only)) {
                continue;
            }
            JsonObject user = store.users.get(uid);
            JsonObject item = new JsonObject();
            item.addProperty("userid", uid);
            item.add("truename", user.get("truename"));
            item.add("userphoto", user.get("avatar"));
            item.add("fmimid", m.get("fmimid"));
            item.add("role", m.get("role"));
            item.add("todoteamid", m.get("todoteamid"));
            item.add("teamname", t.get("name"));
            JsonArray all = new JsonArray();
            for (JsonObject todo : shownTodosOf(uid)) {
                JsonObject o = new JsonObject();
                o.add("id", todo.get("id"));
                o.add("content", todo.get("content"));
                o.add("userid", todo.get("userid"));
                all.add(o);
            }
            item.add("alltodolist", all);
            JsonArray dayList = new JsonArray();
            for (String day : days) {
                JsonObject d = new JsonObject();
                d.addProperty("eventdate", day);
                JsonArray todolist = new JsonArray();
                todolist.add(daySlots(uid, day));
                d.add("todolist", todolist);
                dayList.add(d);
            }
            item.add("daylist", dayList);
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }
}
