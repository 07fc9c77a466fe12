/*
 * Stand-in for the app's own server (stubs/server): the iceberg model (冰山模型) of team 378, the
 * company's own team. A member keeps entries of four types (1 成果总结, 2 不足总结, 3 目标计划, 4 其它记录),
 * each a title, a summary and sections, shown to others only when public (grasp/geticeberg, posticeberg).
 * The limits of the special topics, the server operator's records ("specialtopics" in records.json), open
 * the iceberg topic to the members of the team a limit names; the More hub shows its row when the user
 * has one (grasp/gettopiclimit). The server operator's products ("products" in records.json), which a
 * customer-service team's member card picks from (grasp/getgraspproduct).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class IcebergApi {
    /** The iceberg topic, whose limits say who keeps iceberg entries (MoreActivity asks for it). */
    static final int ICEBERG_TOPIC = 318;
    /** The text sections the editor sends. */
    private static final String[] SECTIONS = {"title", "content", "marketing", "product", "marketingmodel", "enterprise",
            "managing", "finance", "hr", "information", "financing", "expert", "knowhow", "idea"};

    private final Store store;
    /** The special topics' limits: {limittype, teamid, topicid}; a limit opens its topic to its team's members. */
    private final JsonArray limits = new JsonArray();
    /** Entries: _id -> {_id, type, mid, creatorid, truename, avatar, ispublic, the sections, adddate, modifydate}. */
    private final Map<Integer, JsonObject> entries = new LinkedHashMap<>();

    IcebergApi(StubServer server) {
        store = server.store;
        for (JsonElement t : store.records("specialtopics")) {
            for (JsonElement e : t.getAsJsonObject().has("limits") ? t.getAsJsonObject().getAsJsonArray("limits") : new JsonArray()) {
                JsonObject l = e.getAsJsonObject().deepCopy();
                l.add("topicid", t.getAsJsonObject().get("_id"));
                limits.add(l);
            }
        }
        server.on("grasp/gettopiclimit", this::topicLimits);
        server.on("grasp/geticeberg", this::list);
        server.on("grasp/posticeberg", this::post);
        server.on("grasp/getgraspproduct", this::products);
    }

    /** The limits of a topic and type (limittype) that open it to the user (userid). */
    private JsonObject topicLimits(Req req) {
        JsonArray list = new JsonArray();
        for (JsonObject l : limitsOf(req.integer("topicid"), req.integer("userid", req.uid))) {
            if (l.get("limittype").getAsInt() == req.integer("limittype")) {
                list.add(l.deepCopy());
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    private List<JsonObject> limitsOf(int topicid, int uid) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : limits) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("topicid").getAsInt() == topicid && store.memberOf(uid, l.get("teamid").getAsInt()) != null) {
                found.add(l);
            }
        }
        return found;
    }

    /** The user's member record in the team the iceberg topic is open to, or 403. */
    private JsonObject member(Req req) {
        for (JsonObject l : limitsOf(ICEBERG_TOPIC, req.uid)) {
            return store.memberOf(req.uid, l.get("teamid").getAsInt());
        }
        throw new ApiError("没有使用冰山模型的权限", 403);
    }

    /** A page of the entries of a type (0: all) the member may read, its own and the public ones of its team, newest first. */
    private JsonObject list(Req req) {
        int tid = member(req).get("tid").getAsInt();
        int type = req.integer("type");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject e : entries.values()) {
            JsonObject owner = store.members.get(e.get("mid").getAsInt());
            if (owner.get("tid").getAsInt() == tid && (type == 0 || e.get("type").getAsInt() == type)
                    && (e.get("creatorid").getAsInt() == req.uid || e.get("ispublic").getAsInt() == 1)) {
                found.add(0, e.deepCopy());
            }
        }
        JsonArray list = new JsonArray();
        StatusApi.page(found, req).forEach(list::add);
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** A new entry of the member's (id 0) or its own entry changed: all its sections and whether it is public. */
    private JsonObject post(Req req) {
        JsonObject m = member(req);
        int type = req.integer("type");
        if (type < 1 || type > 4) {
            throw new ApiError("参数错误：type", 400);
        }
        int id = req.integer("id");
        JsonObject e = entries.get(id);
        String now = Store.now().replace('-', '/');
        if (id > 0 && (e == null || e.get("creatorid").getAsInt() != req.uid)) {
            throw new ApiError("只能修改自己的冰山模型", 403);
        } else if (id <= 0) {
            id = store.newId();
            e = new JsonObject();
            e.addProperty("_id", id);
            e.add("mid", m.get("mid"));
            e.addProperty("creatorid", req.uid);
            e.add("truename", m.get("truename"));
            e.add("avatar", m.get("avatar"));
            e.addProperty("adddate", now);
            entries.put(id, e);
        }
        e.addProperty("type", type);
        e.addProperty("ispublic", req.integer("ispublic"));
        for (String key : SECTIONS) {
            e.addProperty(key, req.str(key));
        }
        e.addProperty("modifydate", now);
        return e.deepCopy();
    }

    /** The operator's products, for a member of the team (tid) that asks. */
    private JsonObject products(Req req) {
        store.needMember(req.uid, req.integer("tid"));
        JsonObject r = new JsonObject();
        r.add("list", store.records("products").deepCopy());
        return r;
    }
}
