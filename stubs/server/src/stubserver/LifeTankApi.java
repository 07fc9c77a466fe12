/*
 * Stand-in for the app's own server (stubs/server): the life tank Q&A community (生命战车, fmichariot/*).
 * Posts of a category (2 推荐/questions, anyone; 3 资料, admins only) and the replies to them
 * (fmichariot/getbbs, get, post, del), a reply to one of the user's posts counting as a new message
 * until the user has seen them (resetmsg), the tags a post may carry (gettags: no screen creates them,
 * so they are seeded from stubs/server/lifetank-tags.txt), and the user's life tank profile (getfmiinfo, with
 * counts computed from the stored posts; setfmimember: the child's birthday and sex).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class LifeTankApi {
    static final int CATEGORY_DATA = 3;

    private final Store store;
    /** Posts and replies: _id -> {_id, userid, pid, title, content, category, anonymous, agegroup, tags ("1,2"), adddate}. */
    private final Map<Integer, JsonObject> posts = new LinkedHashMap<>();
    /** Tags: _id -> {_id, pid, tag}. */
    final Map<Integer, JsonObject> tags = new LinkedHashMap<>();
    /** Life tank members: uid -> {admin, agegroup, birthday, sex, readid (the last reply id the user has seen)}. */
    final Map<Integer, JsonObject> members = new LinkedHashMap<>();

    /** The seed file of tags, read from the project directory when it is there. */
    static final String TAGS_FILE = "stubs/server/lifetank-tags.txt";

    LifeTankApi(StubServer server) {
        store = server.store;
        loadTags();
        server.on("fmichariot/getbbs", this::list);
        server.on("fmichariot/get", this::get);
        server.on("fmichariot/post", this::post);
        server.on("fmichariot/del", this::delete);
        server.on("fmichariot/gettags", this::tagList);
        server.on("fmichariot/getfmiinfo", this::info);
        server.on("fmichariot/setfmimember", this::setMember);
        server.on("fmichariot/resetmsg", this::resetMessages);
    }

    /** "group: tag, tag" a line: the group is a tag of pid 0, its tags have its id as pid. */
    private void loadTags() {
        java.nio.file.Path file = java.nio.file.Paths.get(TAGS_FILE);
        if (!java.nio.file.Files.exists(file)) {
            return;
        }
        try {
            for (String line : java.nio.file.Files.readAllLines(file, java.nio.charset.StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (line.startsWith("#") || colon < 0) {
                    continue;
                }
                int group = addTag(0, line.substring(0, colon).trim());
                for (String tag : line.substring(colon + 1).split(",")) {
                    if (!tag.trim().isEmpty()) {
                        addTag(group, tag.trim());
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private int addTag(int pid, String name) {
        JsonObject t = new JsonObject();
        int id = store.newId();
        t.addProperty("_id", id);
        t.addProperty("pid", pid);
        t.addProperty("tag", name);
        tags.put(id, t);
        return id;
    }

    private JsonObject member(int uid) {
        return members.computeIfAbsent(uid, u -> {
            JsonObject m = new JsonObject();
            m.addProperty("admin", 0);
            m.addProperty("agegroup", 0);
            m.addProperty("birthday", "");
            m.addProperty("sex", "");
            m.addProperty("readid", 0);
            return m;
        });
    }

    private boolean isAdmin(int uid) {
        return member(uid).get("admin").getAsInt() == 1;
    }

    private List<JsonObject> repliesTo(int pid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : posts.values()) {
            if (p.get("pid").getAsInt() == pid) {
                list.add(p);
            }
        }
        return list;
    }

    /** Replies by others to the user's posts that the user has not seen yet, newest first. */
    private List<JsonObject> unread(int uid) {
        int readid = member(uid).get("readid").getAsInt();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : posts.values()) {
            int pid = p.get("pid").getAsInt();
            if (pid > 0 && p.get("_id").getAsInt() > readid && p.get("userid").getAsInt() != uid
                    && posts.containsKey(pid) && posts.get(pid).get("userid").getAsInt() == uid) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingInt((JsonObject p) -> -p.get("_id").getAsInt()));
        return list;
    }

    /** A post as the app reads it (LifeTankbbs): its author, reply count, tags and, for a reply, its parent. */
    private JsonObject view(JsonObject p, boolean withParent) {
        JsonObject item = p.deepCopy();
        item.remove("tags");
        JsonObject user = store.users.get(p.get("userid").getAsInt());
        item.add("truename", user.get("truename"));
        item.add("avatar", user.get("avatar"));
        item.addProperty("replycount", repliesTo(p.get("_id").getAsInt()).size());
        item.addProperty("likescount", 0);
        item.addProperty("ilike", 0);
        JsonArray tagList = new JsonArray();
        for (String id : p.get("tags").getAsString().split(",")) {
            JsonObject t = id.isEmpty() ? null : tags.get(Integer.parseInt(id));
            if (t != null) {
                JsonObject tag = new JsonObject();
                tag.add("_id", t.get("_id"));
                tag.add("tagid", t.get("_id"));
                tag.add("tag", t.get("tag"));
                tagList.add(tag);
            }
        }
        item.add("tags", tagList);
        JsonArray parent = new JsonArray();
        JsonObject up = posts.get(p.get("pid").getAsInt());
        if (withParent && up != null) {
            parent.add(view(up, false));
        }
        item.add("parent", parent);
        return item;
    }

    /**
     * One page: the replies to pid (oldest first), or the posts of a category (newest first), of one
     * user (uid) and with any of the tags asked for; unreadlist: the user's new messages.
     */
    private JsonObject list(Req req) {
        int pid = req.integer("pid");
        int uid = req.integer("uid");
        int category = req.integer("category");
        List<String> wanted = new ArrayList<>();
        for (String t : req.str("tags").split(",")) {
            if (!t.trim().isEmpty()) {
                wanted.add(t.trim());
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : posts.values()) {
            if (p.get("pid").getAsInt() != pid
                    || (pid == 0 && category > 0 && p.get("category").getAsInt() != category)
                    || (uid > 0 && p.get("userid").getAsInt() != uid)) {
                continue;
            }
            if (!wanted.isEmpty()) {
                List<String> own = List.of(p.get("tags").getAsString().split(","));
                if (wanted.stream().noneMatch(own::contains)) {
                    continue;
                }
            }
            found.add(p);
        }
        found.sort(Comparator.comparingInt((JsonObject p) -> pid > 0 ? p.get("_id").getAsInt() : -p.get("_id").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject p : StatusApi.page(found, req)) {
            list.add(view(p, true));
        }
        JsonArray unreadList = new JsonArray();
        for (JsonObject p : unread(req.uid)) {
            unreadList.add(view(p, true));
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        r.add("unreadlist", unreadList);
        return r;
    }

    private JsonObject find(Req req) {
        JsonObject p = posts.get(req.integer("id"));
        if (p == null) {
            throw new ApiError("内容不存在或已删除", 404);
        }
        return p;
    }

    private JsonObject get(Req req) {
        JsonObject r = new JsonObject();
        r.add("item", view(find(req), true));
        return r;
    }

    /** A new post or reply (id 0), or a change to the user's own; the saved post comes back as item.item. */
    private JsonObject post(Req req) {
        String content = req.need("content");
        int pid = req.integer("pid");
        int category = req.integer("category");
        JsonObject p;
        if (req.integer("id") > 0) {
            p = find(req);
            if (p.get("userid").getAsInt() != req.uid) {
                throw new ApiError("只能编辑自己发的内容", 403);
            }
        } else {
            if (pid > 0 && !posts.containsKey(pid)) {
                throw new ApiError("回复的内容不存在或已删除", 404);
            }
            if (pid == 0 && category == CATEGORY_DATA && !isAdmin(req.uid)) {
                throw new ApiError("只有管理员可以发布资料", 403);
            }
            p = new JsonObject();
            p.addProperty("_id", store.newId());
            p.addProperty("userid", req.uid);
            p.addProperty("pid", pid);
            p.addProperty("category", pid > 0 ? posts.get(pid).get("category").getAsInt() : category);
            p.addProperty("adddate", Store.now());
            posts.put(p.get("_id").getAsInt(), p);
        }
        p.addProperty("title", req.str("title"));
        p.addProperty("content", content);
        p.addProperty("anonymous", req.integer("anonymous"));
        p.addProperty("agegroup", req.integer("agegroup"));
        p.addProperty("tags", req.str("tags"));
        JsonObject inner = new JsonObject();
        inner.add("item", view(p, true));
        JsonObject r = new JsonObject();
        r.add("item", inner);
        return r;
    }

    /** Deletes the user's own post or reply (an admin any), with the replies to it. */
    private JsonObject delete(Req req) {
        JsonObject p = find(req);
        if (p.get("userid").getAsInt() != req.uid && !isAdmin(req.uid)) {
            throw new ApiError("只能删除自己发的内容", 403);
        }
        int id = p.get("_id").getAsInt();
        posts.values().removeIf(x -> x.get("pid").getAsInt() == id);
        posts.remove(id);
        return new JsonObject();
    }

    private JsonObject tagList(Req req) {
        JsonArray list = new JsonArray();
        tags.values().forEach(t -> list.add(t.deepCopy()));
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    private JsonObject info(Req req) {
        JsonObject m = member(req.uid);
        int bbs = 0, replies = 0;
        for (JsonObject p : posts.values()) {
            if (p.get("userid").getAsInt() == req.uid) {
                if (p.get("pid").getAsInt() == 0) {
                    bbs++;
                } else {
                    replies++;
                }
            }
        }
        JsonObject member = new JsonObject();
        member.add("admin", m.get("admin"));
        member.add("agegroup", m.get("agegroup"));
        member.addProperty("bbscount", bbs);
        member.addProperty("replycount", replies);
        member.addProperty("unreadreply", unread(req.uid).size());
        JsonObject r = new JsonObject();
        r.add("member", member);
        return r;
    }

    /** key birthday ("yyyy-MM-dd") or sex, and its value. */
    private JsonObject setMember(Req req) {
        String key = req.need("key");
        if (!key.equals("birthday") && !key.equals("sex")) {
            throw new ApiError("参数错误：key", 400);
        }
        String value = req.need("value");
        if (key.equals("birthday")) {
            Store.parse(value);
        }
        member(req.uid).addProperty(key, value);
        return new JsonObject();
    }

    /** The user has seen the new messages. */
    private JsonObject resetMessages(Req req) {
        int last = 0;
        for (int id : posts.keySet()) {
            last = Math.max(last, id);
        }
        member(req.uid).addProperty("readid", last);
        return new JsonObject();
    }
}
