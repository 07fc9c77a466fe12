/*
 * Stand-in for the app's own server (stubs/server): a user's daily todos (habits), the days they were
 * ticked and the notes written on them, as the todo tab, its detail and its editors use them
 * (fmitodo/getcontinuoustodolist, create, del, checktodo, ordertodo, gettodo, getcomments,
 * createcomment, updatecomment, delcomment). The todos and their ticked days are in Store (the monthly
 * counts of person/clockeddistribution read them too).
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
    /** Notes on todos: id -> {id, todoid (0 for a note on none), todotid (the todo team, 0 for none), userid, category, title, content, level, images, adddate}. */
    final Map<Integer, JsonObject> comments = new LinkedHashMap<>();

    private final Store store;

    FmiTodoApi(StubServer server) {
        store = server.store;
        todos = store.todos;
        checks = store.todoChecks;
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
    }

    /**
     * One page (20) of the notes written on todos of a todo team (todotid, 0 for the user's own), of one
     * todo (todoid) or one writer (uid), newest first, with the writer's name and photo and the todo's
     * text; count is the total.
     */
    private JsonObject comments(Req req) {
        int team = req.integer("todotid");
        int todo = req.integer("todoid");
        int writer = req.integer("uid");
        String key = req.str("key");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (c.get("todotid").getAsInt() == team && (todo == 0 || c.get("todoid").getAsInt() == todo)
                    && (writer == 0 || c.get("userid").getAsInt() == writer)
                    && (key.isEmpty() || c.get("content").getAsString().contains(key))
                    // a note on a todo of no team is read by its writer only
                    && (team != 0 || c.get("userid").getAsInt() == req.uid)) {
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
        return item;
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
        if (req.has("level")) {
            c.addProperty("level", req.integer("level"));
        }
        return commentView(c);
    }

    private JsonObject deleteComment(Req req) {
        comments.remove(ownComment(req).get("id").getAsInt());
        return new JsonObject();
    }
}
