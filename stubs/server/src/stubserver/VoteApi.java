/*
 * Stand-in for the app's own server (stubs/server): the votes that posts carry — created with the
 * post (its jsondata "vote"), shown in the post as each member sees them, cast (vote/vote) and their
 * results opened or hidden by the post's author (vote/setpublicresults).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class VoteApi {
    private final Store store;

    VoteApi(StubServer server) {
        store = server.store;
        server.on("vote/vote", this::vote);
        server.on("vote/setpublicresults", this::setPublicResults);
    }

    /** Stores the vote a new post carries: {publicresults, enddate "yyyy-MM-dd HH:mm:ss", item: [{content}]}. */
    static void create(Store store, int sid, JsonObject vote) {
        JsonArray items = vote.has("item") ? vote.getAsJsonArray("item") : new JsonArray();
        if (items.size() == 0) {
            return;
        }
        int id = store.newId();
        JsonObject v = new JsonObject();
        v.addProperty("_id", id);
        v.addProperty("sid", sid);
        v.addProperty("publicresults", vote.has("publicresults") ? vote.get("publicresults").getAsInt() : 1);
        v.addProperty("enddate", vote.has("enddate") ? Store.seconds(vote.get("enddate").getAsString()) : 0);
        JsonArray list = new JsonArray();
        for (JsonElement e : items) {
            JsonObject item = new JsonObject();
            item.addProperty("_id", store.newId());
            item.addProperty("itemtitle", e.getAsJsonObject().get("content").getAsString());
            item.addProperty("voteid", id);
            item.add("voters", new JsonObject());
            list.add(item);
        }
        v.add("item", list);
        store.votes.put(id, v);
    }

    /** The vote of a post as a user sees it (each option's count, and votedate when the user chose it), or null. */
    static JsonObject view(Store store, int sid, int uid) {
        for (JsonObject v : store.votes.values()) {
            if (v.get("sid").getAsInt() != sid) {
                continue;
            }
            JsonObject r = new JsonObject();
            r.add("publicresults", v.get("publicresults"));
            r.add("enddate", v.get("enddate"));
            JsonArray items = new JsonArray();
            for (JsonElement e : v.getAsJsonArray("item")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject voters = item.getAsJsonObject("voters");
                JsonObject shown = new JsonObject();
                shown.add("_id", item.get("_id"));
                shown.add("itemtitle", item.get("itemtitle"));
                shown.add("voteid", item.get("voteid"));
                shown.addProperty("votenumber", voters.size());
                shown.addProperty("votedate", voters.has(String.valueOf(uid)) ? voters.get(String.valueOf(uid)).getAsLong() : 0);
                items.add(shown);
            }
            r.add("item", items);
            return r;
        }
        return null;
    }

    private JsonObject voteOf(Req req) {
        JsonObject v = store.votes.get(req.integer("id"));
        if (v == null) {
            throw new ApiError("投票不存在", 404);
        }
        store.needMember(req.uid, store.statuses.get(v.get("sid").getAsInt()).get("tid").getAsInt());
        return v;
    }

    /** A member's choice (itemidlist "1,2"), once, before the end date. */
    private JsonObject vote(Req req) {
        JsonObject v = voteOf(req);
        long end = v.get("enddate").getAsLong();
        long now = System.currentTimeMillis() / 1000;
        if (end > 0 && end < now) {
            throw new ApiError("投票已截止", 400);
        }
        java.util.List<Integer> chosen = StatusApi.ids(req.need("itemidlist"));
        String uid = String.valueOf(req.uid);
        for (JsonElement e : v.getAsJsonArray("item")) {
            if (e.getAsJsonObject().getAsJsonObject("voters").has(uid)) {
                throw new ApiError("您已经投过票了", 400);
            }
        }
        int found = 0;
        for (JsonElement e : v.getAsJsonArray("item")) {
            if (chosen.contains(e.getAsJsonObject().get("_id").getAsInt())) {
                found++;
            }
        }
        if (found != chosen.size()) {
            throw new ApiError("投票选项不存在", 400);
        }
        for (JsonElement e : v.getAsJsonArray("item")) {
            if (chosen.contains(e.getAsJsonObject().get("_id").getAsInt())) {
                e.getAsJsonObject().getAsJsonObject("voters").addProperty(uid, now);
            }
        }
        // the post changed: the feed's cached copy is fetched again with the new counts
        store.statuses.get(v.get("sid").getAsInt()).addProperty("modifydate", Store.now());
        return new JsonObject();
    }

    /** Opens (flag 1) or hides (0) the results to the voters; only the post's author may. */
    private JsonObject setPublicResults(Req req) {
        JsonObject v = voteOf(req);
        if (store.statuses.get(v.get("sid").getAsInt()).get("uid").getAsInt() != req.uid) {
            throw new ApiError("只有发起人可以设置投票结果是否公开", 403);
        }
        v.addProperty("publicresults", req.integer("flag"));
        return new JsonObject();
    }
}
