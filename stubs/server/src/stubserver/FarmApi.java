/*
 * Stand-in for the app's own server (stubs/server): the farm of team 9342 (Constants.RWX_FARM_TEAM_ID),
 * the farm team of the server operator's records. The team's posts are its produce: its page lists them
 * with their price, quantity, what is sold and whether selling is over (grasp/farmlist); their author or
 * an admin sets the text, price and quantity of one (grasp/postfarm with its id) or ends it
 * (grasp/overfarm); a member buys some of one (grasp/postfarm with pid: an order), and the post's detail
 * lists its orders (grasp/farmlist with pid).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FarmApi {
    static final int FARM_TEAM = 9342;

    private final Store store;
    /** A post's produce: sid -> {price, qty, over}. */
    private final Map<Integer, JsonObject> produce = new LinkedHashMap<>();
    /** Orders: _id -> {_id, pid, creatorid, truename, avatar, qty, price, adddate}. */
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();

    FarmApi(StubServer server) {
        store = server.store;
        server.on("grasp/farmlist", this::list);
        server.on("grasp/postfarm", this::post);
        server.on("grasp/overfarm", this::over);
    }

    /** The farm team's posts as produce, newest first; with pid, the orders of that post, newest first. */
    private JsonObject list(Req req) {
        store.needMember(req.uid, FARM_TEAM);
        List<JsonObject> found = new ArrayList<>();
        if (req.integer("pid") > 0) {
            int pid = post(req.integer("pid")).get("sid").getAsInt();
            for (JsonObject o : orders.values()) {
                if (o.get("pid").getAsInt() == pid) {
                    found.add(0, o.deepCopy());
                }
            }
        } else {
            for (JsonObject s : store.statuses.values()) {
                if (s.get("tid").getAsInt() == FARM_TEAM && s.get("pid").getAsInt() == 0 && s.get("category").getAsInt() == StatusApi.CATEGORY_POST) {
                    found.add(0, item(s));
                }
            }
        }
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** A post of the farm team, or 404. */
    private JsonObject post(int sid) {
        JsonObject s = store.statuses.get(sid);
        if (s == null || s.get("tid").getAsInt() != FARM_TEAM || s.get("pid").getAsInt() != 0) {
            throw new ApiError("该内容已被删除", 404);
        }
        return s;
    }

    private JsonObject produce(int sid) {
        return produce.computeIfAbsent(sid, k -> {
            JsonObject p = new JsonObject();
            p.addProperty("price", 0f);
            p.addProperty("qty", 0f);
            p.addProperty("over", 0);
            return p;
        });
    }

    /** A post as produce, as the client reads it (Statuses.fromFarmData). */
    private JsonObject item(JsonObject s) {
        int sid = s.get("sid").getAsInt();
        JsonObject m = store.members.get(s.get("mid").getAsInt());
        JsonObject r = produce(sid).deepCopy();
        r.addProperty("_id", sid);
        r.add("content", s.get("content"));
        r.add("images", s.get("images"));
        r.addProperty("adddate", s.get("adddate").getAsString().replace('-', '/'));
        r.add("creatorid", s.get("uid"));
        r.add("truename", m.get("truename"));
        r.add("avatar", m.get("avatar"));
        float saled = 0;
        for (JsonObject o : orders.values()) {
            saled += o.get("pid").getAsInt() == sid ? o.get("qty").getAsFloat() : 0;
        }
        r.addProperty("saled", saled);
        return r;
    }

    /** A post the user may change: its own, or any of the farm team's for an admin. */
    private JsonObject own(Req req, int sid) {
        JsonObject s = post(sid);
        if (s.get("uid").getAsInt() != req.uid && !Store.isAdmin(store.needMember(req.uid, FARM_TEAM))) {
            throw new ApiError("只有发布者可以修改", 403);
        }
        return s;
    }

    private static float number(Req req, String name) {
        try {
            return Float.parseFloat(req.need(name).trim());
        } catch (NumberFormatException e) {
            throw new ApiError("参数错误：" + name, 400);
        }
    }

    /** With pid, an order of qty kg of that post at its price; else (id) the post's new text, pictures, price and quantity. */
    private JsonObject post(Req req) {
        JsonObject m = store.needMember(req.uid, FARM_TEAM);
        int pid = req.integer("pid");
        if (pid > 0) {
            int sid = post(pid).get("sid").getAsInt();
            if (produce(sid).get("over").getAsInt() == 1) {
                throw new ApiError("已经结束，不能购买", 400);
            }
            float qty = number(req, "qty");
            if (qty <= 0) {
                throw new ApiError("数量不能为0", 400);
            }
            int id = store.newId();
            JsonObject o = new JsonObject();
            o.addProperty("_id", id);
            o.addProperty("pid", sid);
            o.addProperty("creatorid", req.uid);
            o.add("truename", m.get("truename"));
            o.add("avatar", m.get("avatar"));
            o.addProperty("qty", qty);
            o.add("price", produce(sid).get("price"));
            o.addProperty("adddate", Store.now().replace('-', '/'));
            orders.put(id, o);
            return o.deepCopy();
        }
        JsonObject s = own(req, req.integer("id"));
        s.addProperty("content", req.str("content"));
        s.addProperty("images", req.str("images"));
        s.addProperty("modifydate", Store.now());
        produce(s.get("sid").getAsInt()).addProperty("price", number(req, "price"));
        produce(s.get("sid").getAsInt()).addProperty("qty", number(req, "qty"));
        JsonObject r = new JsonObject();
        r.add("item", item(s));
        return r;
    }

    /** Ends the selling of a post (id). */
    private JsonObject over(Req req) {
        produce(own(req, req.integer("id")).get("sid").getAsInt()).addProperty("over", 1);
        return new JsonObject();
    }
}
