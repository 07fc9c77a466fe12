/*
 * Stand-in for the app's own server (stubs/server): chat messages — a team's chat group (togroupid, 0
 * for the whole team) or two members of a team (touid): message/post and message/get.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MessageApi {
    private static final int PAGE = 20;

    private final Store store;
    /** Messages: msgid -> {msgid, teamid, mid, fromuid, touid, togroupid, message, image, time}. */
    final Map<Integer, JsonObject> messages = new LinkedHashMap<>();

    MessageApi(StubServer server) {
        store = server.store;
        server.on("message/post", this::post);
        server.on("message/get", this::get);
    }

    /** A message of the acting user (fromuid) to its team's group or to another member; answers its id. */
    private JsonObject post(Req req) {
        int tid = req.integer("teamid");
        JsonObject from = store.needMember(req.uid, tid);
        if (req.integer("fromuid", req.uid) != req.uid) {
            throw new ApiError("只能以自己的名义发消息", 403);
        }
        int touid = req.integer("touid");
        if (touid > 0 && store.memberOf(touid, tid) == null) {   // the app sends -1 to a group
            throw new ApiError("对方不是该群组的成员", 403);
        }
        int msgid = store.newId();
        JsonObject m = new JsonObject();
        m.addProperty("msgid", msgid);
        m.addProperty("teamid", tid);
        m.add("mid", from.get("mid"));
        m.addProperty("fromuid", req.uid);
        m.addProperty("touid", touid);
        m.addProperty("togroupid", req.integer("togroupid"));
        m.addProperty("message", req.need("message"));
        m.addProperty("image", req.str("image"));
        m.addProperty("time", Store.now());
        messages.put(msgid, m);
        JsonObject r = view(m, req.uid);
        r.addProperty("id", msgid);
        return r;
    }

    /**
     * A page of the conversation (the group togroupid when touid is not a user, else the two users), newest
     * first, older than lastid when it is set; type 1 marks the acting user's own messages.
     */
    private JsonObject get(Req req) {
        int tid = req.integer("teamid");
        store.needMember(req.uid, tid);
        int touid = req.integer("touid");
        int group = req.integer("togroupid");
        int lastid = req.integer("lastid");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : messages.values()) {
            int from = m.get("fromuid").getAsInt();
            int to = m.get("touid").getAsInt();
            boolean inTalk = touid <= 0
                    ? to <= 0 && m.get("togroupid").getAsInt() == group
                    : (from == req.uid && to == touid) || (from == touid && to == req.uid);
            if (m.get("teamid").getAsInt() == tid && inTalk && (lastid <= 0 || m.get("msgid").getAsInt() < lastid)) {
                found.add(0, m);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : found.subList(0, Math.min(PAGE, found.size()))) {
            list.add(view(m, req.uid));
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** A message as a user sees it, with its sender's name and avatar. */
    private JsonObject view(JsonObject m, int uid) {
        JsonObject r = m.deepCopy();
        JsonObject sender = store.members.get(m.get("mid").getAsInt());
        r.add("fromtruename", sender.get("truename"));
        r.add("fromavatar", sender.get("avatar"));
        r.addProperty("type", m.get("fromuid").getAsInt() == uid ? 1 : 0);
        return r;
    }
}
