/*
 * Stand-in for the app's own server (stubs/server): internal mail (微邮件) and meetings, the verify/*
 * module — verify/create, update, submit, del, query, show, settle, addapprover, delapprover — and the
 * replies under a mail, which the app sends and reads as statuses (statuses/post and statuses/comments
 * with the mail's id as pid): those two calls are answered here for a mail and handed on to the statuses
 * module (StatusApi) for anything else.
 * A mail is a "verify" item: verifytype 0 mail, 1 approval, 2 task, 3 meeting; status 100 is a draft,
 * 0 sent, 1 settled by all receivers, -1 refused by one. Each receiver has an approvestatus: 0 unread,
 * 1 read (or agreed/done), -1 refused; approvetype 1 for a receiver the sender chose, 3 for a member who
 * joined a meeting by its join code. The statuses its sender linked to a mail (statuses/setrelation with
 * relationtype 2, kept in the store) come with it as relationlist.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class VerifyApi {
    static final int DRAFT = 100;
    static final int MEETING = 3;
    static final int JOINED = 3;

    private final Store store;
    /**
     * Items (kept in the store, as the reminders count them): id -> {id, tid, mid, creatorid, verifytype,
     * title, description, images (upload names CSV), status, joincode, adddate, modifydate,
     * approvers: [{uid, mid, approvetype, approvestatus, approvetime, approveopinion}]}.
     */
    private final Map<Integer, JsonObject> items;
    /** How many of an item's replies each user had when it last opened the item: "id/uid" -> count. */
    private final Map<String, Integer> repliesSeen = new LinkedHashMap<>();

    VerifyApi(StubServer server) {
        store = server.store;
        items = store.verifies;
        server.on("verify/create", this::create);
        server.on("verify/update", this::update);
        server.on("verify/submit", this::submit);
        server.on("verify/del", this::delete);
        server.on("verify/query", this::query);
        server.on("verify/show", this::show);
        server.on("verify/settle", this::settle);
        server.on("verify/addapprover", this::addApprover);
        server.on("verify/delapprover", this::delApprover);
        StubServer.Handler statusPost = server.handler("statuses/post");
        server.on("statuses/post", req -> items.containsKey(req.integer("pid")) ? reply(req) : pass(statusPost, req));
        StubServer.Handler statusComments = server.handler("statuses/comments");
        server.on("statuses/comments", req -> items.containsKey(req.integer("pid")) ? replies(req) : pass(statusComments, req));
    }

    private static JsonObject pass(StubServer.Handler next, Req req) {
        if (next == null) {
            throw new ApiError("接口不存在：" + req.api, 404);
        }
        return next.handle(req);
    }

    /** The verifytype the app sent; the meeting screen spells it verifyType. */
    private static int type(Req req) {
        return req.has("verifytype") ? req.integer("verifytype") : req.integer("verifyType");
    }

    /** The item, or the reply the meeting screen reads for an unknown or deleted one. */
    private JsonObject item(int id) {
        JsonObject item = items.get(id);
        if (item == null) {
            throw new ApiError("该邮件已被删除", 404);
        }
        return item;
    }

    /** An item the acting user sent. */
    private JsonObject own(Req req) {
        JsonObject item = item(req.integer("id"));
        if (item.get("creatorid").getAsInt() != req.uid) {
            throw new ApiError("只有发件人可以修改", 403);
        }
        return item;
    }

    private JsonObject approver(JsonObject item, int uid) {
        for (com.google.gson.JsonElement e : item.getAsJsonArray("approvers")) {
            if (e.getAsJsonObject().get("uid").getAsInt() == uid) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The receivers (uid CSV) as members of the team, each new one unread. */
    private JsonArray approvers(int tid, String csv, int type) {
        JsonArray list = new JsonArray();
        for (int uid : StatusApi.ids(csv)) {
            JsonObject m = store.memberOf(uid, tid);
            if (m == null) {
                throw new ApiError("收件人不是该群组的成员", 400);
            }
            JsonObject a = new JsonObject();
            a.addProperty("uid", uid);
            a.add("mid", m.get("mid"));
            a.addProperty("approvetype", type);
            a.addProperty("approvestatus", 0);
            a.addProperty("approvetime", "");
            a.addProperty("approveopinion", "");
            list.add(a);
        }
        return list;
    }

    /** Title, text, pictures, receivers and status as the write screens send them. */
    private void fill(JsonObject item, Req req) {
        int status = req.integer("itemStatus");
        int type = type(req);
        String content = req.str("content");
        String images = req.str("images");
        if (content.trim().isEmpty() && images.trim().isEmpty()) {
            throw new ApiError("内容不能为空", 400);
        }
        JsonArray approvers = approvers(item.get("tid").getAsInt(), req.str("approver"), 1);
        if (status != DRAFT && type != MEETING && approvers.size() == 0) {
            throw new ApiError("收件人不能为空", 400);
        }
        for (com.google.gson.JsonElement e : item.getAsJsonArray("approvers")) {
            if (e.getAsJsonObject().get("approvetype").getAsInt() == JOINED) {
                approvers.add(e);      // who joined a meeting stays in it
            }
        }
        item.addProperty("verifytype", type);
        item.addProperty("title", req.str("title"));
        item.addProperty("description", content);
        item.addProperty("images", images);
        item.addProperty("status", status);
        item.add("approvers", approvers);
        item.addProperty("modifydate", Store.now());
    }

    private JsonObject create(Req req) {
        int tid = req.integer("tid");
        JsonObject m = store.needMember(req.uid, tid);
        int id = store.newId();
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("tid", tid);
        item.add("mid", m.get("mid"));
        item.addProperty("creatorid", req.uid);
        item.addProperty("joincode", String.valueOf(id));
        item.addProperty("adddate", Store.now());
        item.add("approvers", new JsonArray());
        fill(item, req);
        items.put(id, item);
        return brief(item, req.uid);
    }

    /** Changes a draft or meeting of the sender's. */
    private JsonObject update(Req req) {
        JsonObject item = own(req);
        fill(item, req);
        return brief(item, req.uid);
    }

    /** Sends a draft to its receivers. */
    private JsonObject submit(Req req) {
        JsonObject item = own(req);
        if (item.get("status").getAsInt() != DRAFT) {
            throw new ApiError("邮件已发送", 400);
        }
        if (item.getAsJsonArray("approvers").size() == 0) {
            throw new ApiError("收件人不能为空", 400);
        }
        item.addProperty("status", 0);
        item.addProperty("adddate", Store.now());
        item.addProperty("modifydate", Store.now());
        return brief(item, req.uid);
    }

    private JsonObject delete(Req req) {
        JsonObject item = own(req);
        int id = item.get("id").getAsInt();
        items.remove(id);
        store.statuses.values().removeIf(s -> s.get("pid").getAsInt() == id);
        return new JsonObject();
    }

    /**
     * One page of the team's items the user sent (show_myapply, with the statuses in myapply_status)
     * or received (show_myapprove, never drafts; show_myjoinmeet adds the meetings joined by code),
     * newest first, of the verifytype asked (mail without one); tid 0 asks for the items of every
     * team the user is a member of.
     */
    private JsonObject query(Req req) {
        int tid = req.integer("tid");
        if (tid != 0) {
            store.needMember(req.uid, tid);
        }
        int type = type(req);
        boolean sent = req.integer("show_myapply") == 1;
        boolean received = req.integer("show_myapprove") == 1;
        boolean joined = req.integer("show_myjoinmeet") == 1;
        List<Integer> sentStatus = StatusApi.ids(req.str("myapply_status"));
        List<Integer> receivedStatus = StatusApi.ids(req.str("myapprove_status"));
        String q = req.str("q");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items.values()) {
            int itemTid = item.get("tid").getAsInt();
            if ((tid == 0 ? store.memberOf(req.uid, itemTid) == null : itemTid != tid) || item.get("verifytype").getAsInt() != type
                    || (!q.isEmpty() && !item.get("title").getAsString().contains(q)
                        && !item.get("description").getAsString().contains(q))) {
                continue;
            }
            int status = item.get("status").getAsInt();
            JsonObject mine = approver(item, req.uid);
            boolean isSender = item.get("creatorid").getAsInt() == req.uid;
            boolean isReceiver = mine != null && status != DRAFT
                    && (mine.get("approvetype").getAsInt() != JOINED || joined);
            if ((sent && isSender && (sentStatus.isEmpty() || sentStatus.contains(status)))
                    || (received && isReceiver && (receivedStatus.isEmpty() || receivedStatus.contains(status)))) {
                found.add(item);
            }
        }
        found.sort(Comparator.comparing((JsonObject i) -> Store.parse(i.get("adddate").getAsString()), Comparator.reverseOrder())
                .thenComparing(i -> -i.get("id").getAsInt()));
        JsonArray list = new JsonArray();
        for (JsonObject item : StatusApi.page(found, req)) {
            list.add(brief(item, req.uid));
        }
        int size = Math.max(1, req.integer("pagesize", 20));
        JsonObject r = new JsonObject();
        r.addProperty("pagesize", size);
        r.addProperty("pageindex", Math.max(1, req.integer("pageindex", 1)));
        r.addProperty("pagecount", (found.size() + size - 1) / size);
        r.addProperty("recordcount", found.size());
        r.add("itemlist", list);
        return r;
    }

    /** A list row: the item with its sender, reply counts and receivers, and the user's own state. */
    private JsonObject brief(JsonObject item, int uid) {
        int id = item.get("id").getAsInt();
        JsonObject sender = store.members.get(item.get("mid").getAsInt());
        JsonObject r = new JsonObject();
        r.addProperty("_id", id);
        for (String key : new String[]{"joincode", "tid", "creatorid", "title", "description", "status", "verifytype",
                "modifydate", "adddate"}) {
            r.add(key, item.get(key));
        }
        r.add("username", sender.get("username"));
        r.add("truename", sender.get("truename"));
        r.add("userphoto", sender.get("avatar"));
        int replies = store.replyCount(id);
        r.addProperty("replytotal", replies);
        r.addProperty("unreadreply", replies - repliesSeen.getOrDefault(id + "/" + uid, 0));
        JsonObject detail = new JsonObject();
        JsonArray users = new JsonArray();
        int signed = 0;
        for (com.google.gson.JsonElement e : item.getAsJsonArray("approvers")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject m = store.members.get(a.get("mid").getAsInt());
            JsonObject u = new JsonObject();
            u.add("userid", a.get("uid"));
            u.add("truename", m.get("truename"));
            u.add("userphoto", m.get("avatar"));
            users.add(u);
            if (a.get("approvestatus").getAsInt() != 0) {
                signed++;
            }
        }
        detail.addProperty("total_approver", users.size());
        detail.addProperty("total_approver_signed", signed);
        detail.addProperty("total_copyto", 0);
        detail.addProperty("total_copyto_signed", 0);
        JsonObject mine = approver(item, uid);
        if (mine != null) {
            JsonObject my = new JsonObject();
            my.add("approvetype", mine.get("approvetype"));
            my.add("approvestatus", mine.get("approvestatus"));
            detail.add("my_info", my);
        }
        detail.add("approver", users);
        r.add("detail", detail);
        return r;
    }

    /**
     * The item (by id, or a meeting by joincode) for its sender or one of its receivers, with its
     * receivers and pictures; a receiver who opens it has read it.
     */
    private JsonObject show(Req req) {
        JsonObject item = null;
        if (req.has("joincode")) {
            for (JsonObject i : items.values()) {
                if (i.get("joincode").getAsString().equals(req.str("joincode").trim())) {
                    item = i;
                }
            }
            if (item == null) {
                throw new ApiError("该邮件已被删除", 404);
            }
            store.needMember(req.uid, item.get("tid").getAsInt());
        } else {
            item = item(req.integer("id"));
            JsonObject mine = approver(item, req.uid);
            if (item.get("creatorid").getAsInt() != req.uid
                    && (mine == null || item.get("status").getAsInt() == DRAFT)) {
                throw new ApiError("没有查看该邮件的权限", 403);
            }
            if (mine != null && mine.get("approvestatus").getAsInt() == 0 && item.get("verifytype").getAsInt() == 0) {
                settle(item, mine, 1, "");
            }
        }
        int id = item.get("id").getAsInt();
        repliesSeen.put(id + "/" + req.uid, store.replyCount(id));
        JsonObject sender = store.members.get(item.get("mid").getAsInt());
        JsonObject content = new JsonObject();
        for (String key : new String[]{"id", "mid", "tid", "verifytype", "creatorid", "title", "description", "status",
                "modifydate", "adddate", "images"}) {
            content.add(key, item.get(key));
        }
        content.add("creatorname", sender.get("truename"));
        content.add("avatar", sender.get("avatar"));
        content.addProperty("replytotal", store.replyCount(id));
        JsonArray approve = new JsonArray();
        for (com.google.gson.JsonElement e : item.getAsJsonArray("approvers")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject m = store.members.get(a.get("mid").getAsInt());
            JsonObject r = a.deepCopy();
            r.add("tid", item.get("tid"));
            for (String key : new String[]{"username", "truename", "avatar", "did"}) {
                r.add(key, m.get(key));
            }
            approve.add(r);
        }
        JsonArray pics = new JsonArray();
        for (String name : item.get("images").getAsString().split(",")) {
            if (!name.trim().isEmpty()) {
                JsonObject p = new JsonObject();
                p.addProperty("id", pics.size());
                p.addProperty("imgurl", store.picBase + name.trim() + "!300");
                p.addProperty("imgurlorg", store.picBase + name.trim());
                pics.add(p);
            }
        }
        JsonObject r = new JsonObject();
        r.add("item", content);
        r.add("approve", approve);
        r.add("pic", pics);
        JsonArray relations = new JsonArray();
        for (JsonObject l : store.relations.values()) {
            JsonObject s = store.statuses.get(l.get("relationsid").getAsInt());
            if (l.get("relationtype").getAsInt() == 2 && l.get("hostsid").getAsInt() == id && s != null) {
                JsonObject linked = new JsonObject();
                for (String key : new String[]{"sid", "mid", "uid", "adddate", "title", "content", "images"}) {
                    linked.add(key, s.get(key));
                }
                for (String key : new String[]{"username", "truename", "avatar"}) {
                    linked.add(key, store.members.get(s.get("mid").getAsInt()).get(key));
                }
                relations.add(linked);
            }
        }
        r.add("relationlist", relations);
        r.addProperty("upyunpath", store.picBase);
        return r;
    }

    /** A receiver's answer: read/done/agreed (1) or refused (-1), with an opinion. */
    private JsonObject settle(Req req) {
        JsonObject item = item(req.integer("id"));
        JsonObject mine = approver(item, req.uid);
        if (mine == null || item.get("status").getAsInt() == DRAFT) {
            throw new ApiError("不是该邮件的收件人", 403);
        }
        int status = req.integer("status");
        if (status != 1 && status != -1) {
            throw new ApiError("参数错误：status", 400);
        }
        settle(item, mine, status, req.str("opinion"));
        return brief(item, req.uid);
    }

    private void settle(JsonObject item, JsonObject approver, int status, String opinion) {
        approver.addProperty("approvestatus", status);
        approver.addProperty("approvetime", Store.now());
        approver.addProperty("approveopinion", opinion);
        boolean all = true;
        boolean refused = false;
        for (com.google.gson.JsonElement e : item.getAsJsonArray("approvers")) {
            int s = e.getAsJsonObject().get("approvestatus").getAsInt();
            all &= s != 0;
            refused |= s == -1;
        }
        item.addProperty("status", refused ? -1 : all ? 1 : 0);
    }

    /**
     * Adds receivers (uid CSV): the sender adds anyone of the team; type 3 is a member joining a
     * meeting itself. One already there is refused as a duplicate.
     */
    private JsonObject addApprover(Req req) {
        JsonObject item = item(req.integer("id"));
        int type = req.integer("type", 1);
        int tid = item.get("tid").getAsInt();
        store.needMember(req.uid, tid);
        List<Integer> uids = StatusApi.ids(req.need("approver"));
        boolean joining = type == JOINED && item.get("verifytype").getAsInt() == MEETING
                && uids.size() == 1 && uids.get(0) == req.uid;
        if (!joining && item.get("creatorid").getAsInt() != req.uid) {
            throw new ApiError("只有发件人可以添加收件人", 403);
        }
        for (int uid : uids) {
            if (approver(item, uid) != null || item.get("creatorid").getAsInt() == uid) {
                throw new ApiError("Duplicate entry: " + uid, 400);
            }
        }
        item.getAsJsonArray("approvers").addAll(approvers(tid, req.str("approver"), type));
        item.addProperty("modifydate", Store.now());
        return brief(item, req.uid);
    }

    /** The sender takes a receiver off the item. */
    private JsonObject delApprover(Req req) {
        JsonObject item = own(req);
        JsonObject a = approver(item, req.integer("approver"));
        if (a == null) {
            throw new ApiError("收件人不存在", 404);
        }
        item.getAsJsonArray("approvers").remove(a);
        item.addProperty("modifydate", Store.now());
        return brief(item, req.uid);
    }

    /** A reply under an item (pid), by its sender or one of its receivers, as the member mid. */
    private JsonObject reply(Req req) {
        JsonObject item = item(req.integer("pid"));
        JsonObject m = store.ownMember(req.uid, req.integer("mid"));
        if (m.get("tid").getAsInt() != item.get("tid").getAsInt()
                || (item.get("creatorid").getAsInt() != req.uid && approver(item, req.uid) == null)) {
            throw new ApiError("不是该邮件的收件人", 403);
        }
        String content = req.encoded("content");
        if (content.trim().isEmpty() && req.str("filename").trim().isEmpty()) {
            throw new ApiError("留言内容不能为空", 400);
        }
        int sid = store.newId();
        String now = Store.now();
        JsonObject s = new JsonObject();
        s.addProperty("sid", sid);
        s.add("pid", item.get("id"));
        s.add("tid", item.get("tid"));
        s.add("mid", m.get("mid"));
        s.addProperty("uid", req.uid);
        s.addProperty("category", req.integer("category"));
        s.addProperty("topicid", 0);
        s.addProperty("commentid", req.integer("commentid"));
        s.addProperty("title", req.encoded("title"));
        s.addProperty("content", content);
        s.addProperty("images", req.str("filename"));
        s.addProperty("isprivate", req.integer("isprivate"));
        s.addProperty("istop", 0);
        s.addProperty("isbest", 0);
        s.addProperty("newlevel", 0);
        s.addProperty("level", 0);
        s.addProperty("style", 0);
        s.addProperty("fn_type", 0);
        s.addProperty("adddate", now);
        s.addProperty("modifydate", now);
        s.addProperty("eventdate", now);
        store.statuses.put(sid, s);
        item.addProperty("modifydate", now);
        return comment(s);
    }

    /** The replies under an item, oldest first, for its sender or receivers. */
    private JsonObject replies(Req req) {
        JsonObject item = item(req.integer("pid"));
        int id = item.get("id").getAsInt();
        if (item.get("creatorid").getAsInt() != req.uid && approver(item, req.uid) == null) {
            throw new ApiError("不是该邮件的收件人", 403);
        }
        JsonArray list = new JsonArray();
        for (JsonObject s : store.statuses.values()) {
            if (s.get("pid").getAsInt() == id) {
                list.add(comment(s));
            }
        }
        repliesSeen.put(id + "/" + req.uid, list.size());
        JsonObject r = new JsonObject();
        r.add("comments", list);
        r.addProperty("recordcount", list.size());
        return r;
    }

    /** A reply as the mail's comment list reads it: with its author and the address of its first picture. */
    private JsonObject comment(JsonObject s) {
        JsonObject c = s.deepCopy();
        c.add("userid", s.get("uid"));
        c.addProperty("ip", "");
        c.add("member", store.memberBrief(s.get("mid").getAsInt()));
        String images = s.get("images").getAsString();
        if (!images.isEmpty()) {
            String first = store.picBase + images.split(",")[0];
            c.addProperty("thumbnail_pic", first + "!300");
            c.addProperty("bmiddle_pic", first);
            c.addProperty("original_pic", first);
        }
        return c;
    }
}
