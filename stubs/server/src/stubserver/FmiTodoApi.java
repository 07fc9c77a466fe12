/*
 * Stand-in for the app's own server (stubs/server): a user's daily todos (habits), the days they were
 * ticked and the notes written on them, as the todo tab loads them (fmitodo/getcontinuoustodolist,
 * fmitodo/getcomments), and the life wheel area a todo belongs to (fmitodo/setlifewheel2todo).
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

    /** Todos: id -> {id, userid, category, content, state (0 shown, 2 hidden), ordinal, ispublic, adddate}. */
    final Map<Integer, JsonObject> todos = new LinkedHashMap<>();
    /** The days ("yyyy-MM-dd") each todo was ticked: todo id -> days. */
    final Map<Integer, Set<String>> checks = new LinkedHashMap<>();
    /** Notes on todos: id -> {id, todoid, todotid (the todo team, 0 for none), userid, title, content, level, images, adddate}. */
    final Map<Integer, JsonObject> comments = new LinkedHashMap<>();

    private final Store store;

    FmiTodoApi(StubServer server) {
        store = server.store;
        server.on("fmitodo/getcontinuoustodolist", this::continuousList);
        server.on("fmitodo/getcomments", this::comments);
        server.on("fmitodo/setlifewheel2todo", this::lifeWheelTodos);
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
        int todo = req.integer("todoid");
        int writer = req.integer("uid");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (c.get("todotid").getAsInt() == team && (todo == 0 || c.get("todoid").getAsInt() == todo)
                    && (writer == 0 || c.get("userid").getAsInt() == writer)
                    // a note on a todo of no team is read by its writer only
                    && (team != 0 || c.get("userid").getAsInt() == req.uid)) {
                found.add(c);
            }
        }
        found.sort(Comparator.comparing((JsonObject c) -> Store.parse(c.get("adddate").getAsString()), Comparator.reverseOrder()));
        JsonArray list = new JsonArray();
        for (JsonObject c : StatusApi.page(found, req)) {
            JsonObject item = c.deepCopy();
            JsonObject user = store.users.get(c.get("userid").getAsInt());
            item.add("truename", user.get("truename"));
            item.add("userphoto", user.get("avatar"));
            JsonObject t = todos.get(c.get("todoid").getAsInt());
            if (t != null) {
                item.add("todoContent", t.get("content"));
            }
            list.add(item);
        }
        JsonObject r = new JsonObject();
        r.addProperty("count", found.size());
        r.add("list", list);
        return r;
    }

    /**
     * The user's todos in their order, each with finishdays: for the daycount days that end on date,
     * oldest first, 1 where it was ticked and 0 where not; count is how often it was ticked in all.
     * onlyfinish=1 keeps the todos ticked in those days; todocount > 0 keeps that many.
     */
    private JsonObject continuousList(Req req) {
        if (req.integer("uid", req.uid) != req.uid) {
            throw new ApiError("只能查看自己的待办", 403);
        }
        Date last = Store.parse(req.need("date"));
        int dayCount = req.integer("daycount", 1);
        if (dayCount < 1 || dayCount > MAX_DAYS) {
            throw new ApiError("参数错误：daycount", 400);
        }
        List<String> days = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTime(last);
        c.add(Calendar.DAY_OF_MONTH, 1 - dayCount);
        for (int i = 0; i < dayCount; i++) {
            days.add(Store.day(c.getTime()));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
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
            Set<String> ticked = checks.getOrDefault(t.get("id").getAsInt(), new LinkedHashSet<>());
            JsonArray finish = new JsonArray();
            boolean any = false;
            for (String day : days) {
                finish.add(ticked.contains(day) ? 1 : 0);
                any |= ticked.contains(day);
            }
            if (req.integer("onlyfinish") == 1 && !any) {
                continue;
            }
            JsonObject item = t.deepCopy();
            item.add("todoid", t.get("id"));
            item.add("finishdays", finish);
            item.addProperty("count", ticked.size());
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
}
