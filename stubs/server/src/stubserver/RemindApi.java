/*
 * Stand-in for the app's own server (stubs/server): reminders — the unread counts of a member in its
 * team (remind/unread_count, with the unread mails: unread_verify_count), also carried by each team of
 * teams/ownteamlist for the left menu.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Date;

class RemindApi {
    private final Store store;

    RemindApi(StubServer server) {
        store = server.store;
        server.on("remind/unread_count", this::unreadCount);
        server.on("remind/reset_count", this::resetCount);
    }

    private JsonObject unreadCount(Req req) {
        JsonObject m = store.ownMember(req.uid, req.integer("mid"));
        if (m.get("tid").getAsInt() != req.integer("tid", m.get("tid").getAsInt())) {
            throw new ApiError("成员不属于该群组", 400);
        }
        return counts(store, m);
    }

    /**
     * The member has read what a key counts ("reply", "at", "verify", "statuses" with a topicid):
     * from now on that key counts only what comes later (kept on the member as read_<key>[_<topicid>]).
     */
    private JsonObject resetCount(Req req) {
        JsonObject m = store.ownMember(req.uid, req.integer("mid"));
        String key = req.need("key");
        m.addProperty("read_" + key + (req.has("topicid") ? "_" + req.integer("topicid") : ""), Store.now());
        return new JsonObject();
    }

    /** Since when a key counts: the member's last reset of it, else since it joined. */
    private static Date since(JsonObject m, String key, Date joined) {
        return m.has("read_" + key) ? Store.parse(m.get("read_" + key).getAsString()) : joined;
    }

    /**
     * What is new for a member, counted from the stored data: posts others wrote since the member last
     * entered the team (newblogcount), comments on its posts (newreplycount) and posts or comments naming
     * it with "@" (newatcount) since it joined, and for an admin the join requests that wait (joinapply_count).
     */
    static JsonObject counts(Store store, JsonObject m) {
        int tid = m.get("tid").getAsInt();
        int mid = m.get("mid").getAsInt();
        Date joined = Store.parse(m.get("joindate").getAsString());
        Date entered = Store.parse(m.get("latestlogin").getAsString());
        if (entered == null) {
            entered = joined;
        }
        String name = m.get("truename").getAsString().isEmpty()
                ? m.get("username").getAsString() : m.get("truename").getAsString();
        int blogs = 0;
        int replies = 0;
        int ats = 0;
        for (JsonObject s : store.statuses.values()) {
            if (s.get("tid").getAsInt() != tid || s.get("mid").getAsInt() == mid) {
                continue;
            }
            Date added = Store.parse(s.get("adddate").getAsString());
            int pid = s.get("pid").getAsInt();
            if (pid == 0 && s.get("category").getAsInt() == 4 && added.after(entered)) {
                blogs++;
            }
            if (!added.after(joined)) {
                continue;
            }
            JsonObject parent = pid == 0 ? null : store.statuses.get(pid);
            if (parent != null && parent.get("mid").getAsInt() == mid && added.after(since(m, "reply", joined))) {
                replies++;
            }
            if (s.get("content").getAsString().contains("@" + name) && added.after(since(m, "at", joined))) {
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
