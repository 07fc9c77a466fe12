/*
 * Stand-in for the app's own server (stubs/server): B52 recommendations, who brought whom to B52 (the users
 * in school teams, cfg_vipteam 5 or 6). A user finds others by name (b52/getuserinb52) and recommends one
 * (b52/adduserrecommend; a student has one recommender); the lists of those she recommended
 * (b52/getrecommendlistbyuser) and of her recommender (b52/userrecommend); the recommender, or the
 * student, removes a recommendation (b52/deluserrecommend).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class B52RecommendApi {
    private final Store store;
    /** Recommendations: _id -> {_id, uid (the recommender), recommendeduid (the student), adddate}. */
    private final Map<Integer, JsonObject> recommends = new LinkedHashMap<>();

    B52RecommendApi(StubServer server) {
        store = server.store;
        server.on("b52/getuserinb52", this::users);
        server.on("b52/adduserrecommend", this::add);
        server.on("b52/deluserrecommend", this::delete);
        server.on("b52/getrecommendlistbyuser", req -> list(req, "uid", "recommendeduid"));
        server.on("b52/userrecommend", req -> list(req, "recommendeduid", "uid"));
    }

    /** Whether the user is a member of a school team. */
    private boolean inB52(int uid) {
        for (JsonObject m : store.members.values()) {
            JsonObject team = store.teams.get(m.get("tid").getAsInt());
            int type = team.has("cfg_vipteam") ? team.get("cfg_vipteam").getAsInt() : 0;
            if (m.get("uid").getAsInt() == uid && m.get("isdismiss").getAsInt() == 0 && (type == 5 || type == 6)) {
                return true;
            }
        }
        return false;
    }

    /** A user as the lists show one: {uid, truename, username, avatar}. */
    private JsonObject user(int uid) {
        JsonObject u = store.users.get(uid);
        JsonObject r = new JsonObject();
        r.addProperty("uid", uid);
        r.add("truename", u.get("truename"));
        r.add("username", u.get("username"));
        r.add("avatar", u.get("avatar"));
        return r;
    }

    /** The other users in B52 whose name holds the text (all for none). */
    private JsonObject users(Req req) {
        if (!inB52(req.uid)) {
            throw new ApiError("不是B52学员", 403);
        }
        String name = req.str("truename").trim();
        JsonArray list = new JsonArray();
        for (int uid : store.users.keySet()) {
            if (uid != req.uid && inB52(uid) && store.users.get(uid).get("truename").getAsString().contains(name)) {
                list.add(user(uid));
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** The recommender (userid) recommends the student (recommendeduserid); with id, the recommendation changes. */
    private JsonObject add(Req req) {
        int student = req.integer("recommendeduserid");
        int recommender = req.integer("userid");
        if (student <= 0 || recommender <= 0) {
            throw new ApiError("缺少参数：recommendeduserid", 400);
        }
        if (recommender != req.uid || student == recommender || !inB52(student)) {
            throw new ApiError("只能推荐B52的其他学员", 403);
        }
        JsonObject r = recommends.get(req.integer("id"));
        for (JsonObject other : recommends.values()) {
            if (other != r && other.get("recommendeduid").getAsInt() == student) {
                throw new ApiError("该学员已有推荐人", 400);
            }
        }
        if (r == null) {
            int id = store.newId();
            r = new JsonObject();
            r.addProperty("_id", id);
            r.addProperty("adddate", Store.now());
            recommends.put(id, r);
        }
        r.addProperty("uid", recommender);
        r.addProperty("recommendeduid", student);
        return shown(r, recommender);
    }

    private JsonObject delete(Req req) {
        JsonObject r = recommends.get(req.integer("id"));
        if (r == null) {
            throw new ApiError("推荐不存在", 404);
        }
        if (r.get("uid").getAsInt() != req.uid && r.get("recommendeduid").getAsInt() != req.uid) {
            throw new ApiError("只能删除自己的推荐", 403);
        }
        recommends.remove(r.get("_id").getAsInt());
        return new JsonObject();
    }

    /** A recommendation with the named user's name and picture, and the student's. */
    private JsonObject shown(JsonObject r, int named) {
        JsonObject item = r.deepCopy();
        JsonObject u = user(named);
        item.add("uid", u.get("uid"));
        item.add("truename", u.get("truename"));
        item.add("avatar", u.get("avatar"));
        item.add("recommendedname", store.users.get(r.get("recommendeduid").getAsInt()).get("truename"));
        return item;
    }

    /** The recommendations where the user (uid) is the one under key, each naming the other side. */
    private JsonObject list(Req req, String key, String other) {
        int uid = req.integer("uid", req.uid);
        JsonArray list = new JsonArray();
        List<JsonObject> newestFirst = new ArrayList<>(recommends.values());
        Collections.reverse(newestFirst);
        for (JsonObject r : newestFirst) {
            if (r.get(key).getAsInt() == uid) {
                list.add(shown(r, r.get(other).getAsInt()));
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }
}
