/*
 * Stand-in for the app's own server (stubs/server): reminders — the unread counts of a member in its
 * team (remind/unread_count, with the unread mails: unread_verify_count), also carried by each team of
 * teams/ownteamlist for the left menu; the lists behind them (remind/atme_list, remind/replyme_list) and
 * clearing a kind (remind/reset_count).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

class RemindApi {
    /** The kinds remind/reset_count names: new posts ("statuses", per topic with topicid), replies, @-mentions. */
    static final String KEY_STATUSES = "statuses";
    static final String KEY_REPLY = "reply";
    static final String KEY_AT = "at";

    private final Store store;

    RemindApi(StubServer server) {
        store = server.store;
        server.on("remind/unread_count", this::unreadCount);
        server.on("remind/atme_list", req -> list(req, KEY_AT));
        server.on("remind/replyme_list", req -> list(req, KEY_REPLY));
        server.on("remind/reset_count", this::resetCount);
    }

    /** Clears the kind of unread count that key names for the member (mid). */
    private JsonObject resetCount(Req req) {
        JsonObject m = store.ownMember(req.uid, req.integer("mid"));
        String key = req.need("key");
        if (req.integer("topicid") > 0) {
            key += "/" + req.integer("topicid");
        }
        store.unreadResets.put(m.get("mid").getAsInt() + "/" + key, store.lastSid());
        return new JsonObject();
    }

    /**
     * One page of the statuses naming the user with "@" (KEY_AT) or of the comments on its statuses
     * (KEY_REPLY) by others, in one team (teamid) or in all of the user's teams (0), newest first;
     * reading them clears that kind of unread count.
     */
    private JsonObject list(Req req, String key) {
        int teamid = req.integer("teamid");
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject m : store.members.values()) {
            if (m.get("uid").getAsInt() == req.uid && m.get("isdismiss").getAsInt() == 0
                    && (teamid == 0 || m.get("tid").getAsInt() == teamid)) {
                own.add(m);
            }
        }
        if (teamid != 0 && own.isEmpty()) {
            throw new ApiError("不是该群组的成员", 403);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : own) {
            for (JsonObject s : store.statuses.values()) {
                if (s.get("tid").getAsInt() == m.get("tid").getAsInt() && s.get("uid").getAsInt() != req.uid
                        && (key.equals(KEY_AT) ? mentions(s, m) : isReplyTo(store, s, m))) {
                    found.add(s);
                }
            }
            store.unreadResets.put(m.get("mid").getAsInt() + "/" + key, store.lastSid());
        }
        found.sort(Comparator.comparing((JsonObject s) -> Store.parse(s.get("adddate").getAsString()), Comparator.reverseOrder())
                .thenComparing((JsonObject s) -> -s.get("sid").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject s : StatusApi.page(found, req)) {
            list.add(StatusApi.listed(store, s));
        }
        JsonObject r = new JsonObject();
        r.add("statuses", list);
        return r;
    }

    /** The name others write after "@" for a member. */
    private static String nameOf(JsonObject m) {
        return m.get("truename").getAsString().isEmpty()
                ? m.get("username").getAsString() : m.get("truename").getAsString();
    }

    private static boolean mentions(JsonObject s, JsonObject m) {
        return s.get("content").getAsString().contains("@" + nameOf(m));
    }

    private static boolean isReplyTo(Store store, JsonObject s, JsonObject m) {
        JsonObject parent = s.get("pid").getAsInt() == 0 ? null : store.statuses.get(s.get("pid").getAsInt());
        return parent != null && parent.get("mid").getAsInt() == m.get("mid").getAsInt();
    }

    /** Whether a status is newer than what the member had seen when it last cleared a kind. */
    private static boolean unseen(Store store, JsonObject m, String key, JsonObject s) {
        return s.get("sid").getAsInt() > store.unreadResets.getOrDefault(m.get("mid").getAsInt() + "/" + key, 0);
    }

    private JsonObject unreadCount(Req req) {
        JsonObject m = store.ownMember(req.uid, req.integer("mid"));
        if (m.get("tid").getAsInt() != req.integer("tid", m.get("tid").getAsInt())) {
            throw new ApiError("成员不属于该群组", 400);
        }
        return counts(store, m);
    }

    /**
     * What is new for a member, counted from the stored data: posts others wrote since the member last
     * entered the team (newblogcount), comments on its posts (newreplycount) and posts or comments naming
     * it with "@" (newatcount) since it joined (within its second), each only those newer than the member
     * had seen when it last cleared that kind, and for an admin the join requests that wait (joinapply_count).
     */
    static JsonObject counts(Store store, JsonObject m) {
        int tid = m.get("tid").getAsInt();
        int mid = m.get("mid").getAsInt();
        Date joined = Store.parse(m.get("joindate").getAsString());
        Date entered = Store.parse(m.get("latestlogin").getAsString());
        if (entered == null) {
            entered = joined;
        }
        int blogs = 0;
        int replies = 0;
        int ats = 0;
        for (JsonObject s : store.statuses.values()) {
            if (s.get("tid").getAsInt() != tid || s.get("mid").getAsInt() == mid) {
                continue;
            }
            Date added = Store.parse(s.get("adddate").getAsString());
            int pid = s.get("pid").getAsInt();
            if (pid == 0 && s.get("category").getAsInt() == StatusApi.CATEGORY_POST && added.after(entered)
                    && unseen(store, m, KEY_STATUSES, s)) {
                blogs++;
            }
            if (added.before(joined)) {
                continue;
            }
            if (isReplyTo(store, s, m) && unseen(store, m, KEY_REPLY, s)) {
                replies++;
            }
            if (mentions(s, m) && unseen(store, m, KEY_AT, s)) {
                ats++;
            }
        }
        int applies = 0;
        if (Store.isAdmin(m)) {
            for (JsonObject a : store.applies.values()) {
                if (a.get("tid").getAsInt() == tid && a.get("status").getAsInt() == -1) {
                    applies++;
                }
            }
        }
        int unreadMail = 0;     // mails sent to the member that it has not opened
        for (JsonObject v : store.verifies.values()) {
            for (com.google.gson.JsonElement a : v.getAsJsonArray("approvers")) {
                if (v.get("tid").getAsInt() == tid && v.get("status").getAsInt() != VerifyApi.DRAFT
                        && a.getAsJsonObject().get("mid").getAsInt() == mid && a.getAsJsonObject().get("approvestatus").getAsInt() == 0) {
                    unreadMail++;
                }
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("newblogcount", blogs);
        r.addProperty("newreplycount", replies);
        r.addProperty("newatcount", ats);
        r.addProperty("joinapply_count", applies);
        r.addProperty("unread_verify_count", unreadMail);
        return r;
    }
}
