/*
 * Stand-in for the app's own server (stubs/server): the in-memory data, as the app sent it.
 * Users, their tokens, teams, memberships (a member is a user in a team, with its own mid), per-member
 * team settings, join requests, departments, followed members, statuses (posts, reports, notes and their
 * comments) and the links between them, personal schedules, and uploaded files.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {
    public static final String PIC_PATH = "/pic/";
    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    static final String DATE = "yyyy-MM-dd";
    static final int ROLE_ADMIN = 3;

    /** The address uploaded files are served under: the replies' picyunpath. */
    public String picBase;

    public final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final Map<Integer, String> passwords = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> teams = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> members = new LinkedHashMap<>();
    final Map<Integer, JsonObject> teamSettings = new LinkedHashMap<>();
    /** Join requests: applyid -> {tid, uid, truename, birthday, recruitdate, message, status (-1 waits), adddate}. */
    final Map<Integer, JsonObject> applies = new LinkedHashMap<>();
    /** Departments: id -> {id, tid, name, depconfig}; a member's department is its "did". */
    final Map<Integer, JsonObject> departments = new LinkedHashMap<>();
    /** Followed members: "tid/uid" -> the uids that user follows in that team. */
    final Map<String, Set<Integer>> attention = new LinkedHashMap<>();
    /** Links: _id -> {_id, hostsid, relationsid, relationtype (0 linked, 1 merged posts, 2 a mail's statuses)}. */
    final Map<Integer, JsonObject> relations = new LinkedHashMap<>();
    /**
     * Statuses, one id space: sid -> {sid, pid (0, or the status a comment belongs to), tid (0 for a
     * personal note), mid, uid, category, topicid, title, content, images, istop, isbest, newlevel (the
     * author's rating; level the same), style, fn_type, adddate, modifydate, eventdate}, dates as
     * "yyyy-MM-dd HH:mm:ss".
     */
    public final Map<Integer, JsonObject> statuses = new LinkedHashMap<>();
    /**
     * Votes carried by statuses: voteid -> {_id, sid, publicresults, enddate (epoch seconds, 0 none),
     * item: [{_id, itemtitle, voteid, voters: {uid: epoch seconds of the vote}}]}.
     */
    final Map<Integer, JsonObject> votes = new LinkedHashMap<>();
    /**
     * Personal schedules: _id -> {_id, userid, sdate ("yyyy-MM-dd"), duration (days), content, type (3 plain, 2 yearly,
     * 4 monthly expectation), isprivate, orgid (with orguid, orgtruename: the schedule a shared copy comes from), adddate,
     * modifydate (epoch seconds)}.
     */
    final Map<Integer, JsonObject> schedules = new LinkedHashMap<>();
    /** Daily todos (habits): id -> {id, userid, category, content, state (0 shown, 2 hidden), ordinal, ispublic, lifewheel_type, adddate}. */
    public final Map<Integer, JsonObject> todos = new LinkedHashMap<>();
    /** The days ("yyyy-MM-dd") each todo was ticked: todo id -> days. */
    final Map<Integer, Set<String>> todoChecks = new LinkedHashMap<>();
    /** Notes on todos (FmiTodoApi); the notes on a reading todo are the books read (B52ReadApi). */
    final Map<Integer, JsonObject> todoComments = new LinkedHashMap<>();
    /** Mails, approvals and meetings (the verify module's items, see VerifyApi): id -> item; the reminders count the unread ones. */
    final Map<Integer, JsonObject> verifies = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    /** The last status a member had seen when it cleared a kind of unread count (remind/reset_count, or read its list): "mid/key" -> sid. */
    final Map<String, Integer> unreadResets = new LinkedHashMap<>();
    /** Check-ins: _id -> {_id, userid, tid, check_date ("yyyy-MM-dd"), check_time ("HH:mm:ss"), lat, lng, address, city, district, province, street, street_number, device, adddate}. */
    final Map<Integer, JsonObject> checkins = new LinkedHashMap<>();
    /** The seed file of the server operator's own records, read from the project directory when it is there. */
    static final String RECORDS_FILE = "stubs/server/records.json";
    /**
     * The server operator's own records (records.json): "accounts" [{uid, username, password, truename}],
     * "teams" [{tid, teamname, teamnumber, owner (uid), vipteam}], and under each module's own key the data
     * that no screen creates. Empty when the file is not there.
     */
    public final JsonObject records = readRecords();
    /** The ids the records use: the ids handed out skip them. */
    private final Set<Integer> recordIds = new java.util.HashSet<>();
    private int nextId = 1000;

    private static JsonObject readRecords() {
        java.nio.file.Path file = java.nio.file.Paths.get(RECORDS_FILE);
        if (!java.nio.file.Files.exists(file)) {
            return new JsonObject();
        }
        try {
            return com.google.gson.JsonParser.parseString(
                    new String(java.nio.file.Files.readAllBytes(file), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** The records of a kind (records.json's key): an empty array when there are none. */
    com.google.gson.JsonArray records(String kind) {
        return records.has(kind) ? records.getAsJsonArray(kind) : new com.google.gson.JsonArray();
    }

    /** Keeps an id that the records use out of the ids handed out. */
    void useRecordId(int id) {
        recordIds.add(id);
    }

    int newId() {
        do {
            ++nextId;
        } while (recordIds.contains(nextId));
        return nextId;
    }

    static String now() {
        return new SimpleDateFormat(DATE_TIME).format(new Date());
    }

    /** A date the client sent or the store holds ("yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm:ss" or "yyyy-MM-dd"); null when empty. */
    static Date parse(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        String t = s.trim().replace('/', '-');
        try {
            return new SimpleDateFormat(t.length() > 10 ? DATE_TIME : DATE).parse(t);
        } catch (ParseException e) {
            throw new ApiError("日期格式错误：" + s, 400);
        }
    }

    static String day(Date d) {
        return new SimpleDateFormat(DATE).format(d);
    }

    /**
     * A stored date as the id lists carry it: epoch seconds of the same instant the client reads from the
     * full record's date string, so that its cache check (seconds * 1000 == parsed millis) holds.
     */
    static long seconds(String dateTime) {
        Date d = parse(dateTime);
        return d == null ? 0 : d.getTime() / 1000;
    }

    /** A changed record's new modify date: now, or a second past the old one when now is not later (the app compares whole seconds). */
    static String movedOn(String modifydate) {
        long next = Math.max(System.currentTimeMillis() / 1000, seconds(modifydate) + 1);
        return new SimpleDateFormat(DATE_TIME).format(new Date(next * 1000));
    }

    /** When a member's own record last changed (its name, avatar, role, department ...), in epoch seconds. */
    static long memberModified(JsonObject m) {
        return seconds(m.get("modifydate").getAsString());
    }

    JsonObject userByName(String username) {
        for (JsonObject u : users.values()) {
            if (u.get("username").getAsString().equalsIgnoreCase(username)) {
                return u;
            }
        }
        return null;
    }

    String newToken(int uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    int uidOfToken(String token) {
        Integer uid = tokens.get(token);
        if (uid == null) {
            throw new ApiError("登录信息已失效，请重新登录", ApiError.TOKEN_INVALID);
        }
        return uid;
    }

    /** Ends every token of a user: the app must sign in again. */
    public void expireTokens(int uid) {
        tokens.values().removeIf(u -> u == uid);
    }

    /** The member record of a user in a team, or null. */
    JsonObject memberOf(int uid, int tid) {
        for (JsonObject m : members.values()) {
            if (m.get("uid").getAsInt() == uid && m.get("tid").getAsInt() == tid
                    && m.get("isdismiss").getAsInt() == 0) {
                return m;
            }
        }
        return null;
    }

    /** Whether a user is a member of a team the other user is in (both not dismissed). */
    boolean mates(int uid, int other) {
        for (JsonObject m : members.values()) {
            if (m.get("uid").getAsInt() == other && m.get("isdismiss").getAsInt() == 0
                    && memberOf(uid, m.get("tid").getAsInt()) != null) {
                return true;
            }
        }
        return false;
    }

    /** A member record that the acting user may read: its own, or one of a team the user belongs to. */
    JsonObject visibleMember(int uid, int mid) {
        JsonObject m = members.get(mid);
        if (m == null) {
            throw new ApiError("成员不存在", 404);
        }
        if (m.get("uid").getAsInt() != uid && memberOf(uid, m.get("tid").getAsInt()) == null) {
            throw new ApiError("不是该群组的成员", 403);
        }
        return m;
    }

    /** The acting user's own member record. */
    JsonObject ownMember(int uid, int mid) {
        JsonObject m = members.get(mid);
        if (m == null || m.get("uid").getAsInt() != uid) {
            throw new ApiError("不是该群组的成员", 403);
        }
        return m;
    }

    /** The acting user's membership in a team, or 403. */
    JsonObject needMember(int uid, int tid) {
        JsonObject m = memberOf(uid, tid);
        if (m == null) {
            throw new ApiError("不是该群组的成员", 403);
        }
        return m;
    }

    static boolean isAdmin(JsonObject member) {
        return member.get("role").getAsInt() >= ROLE_ADMIN;
    }

    /** The uids a user follows in a team. */
    Set<Integer> attentionOf(int tid, int uid) {
        return attention.getOrDefault(tid + "/" + uid, new LinkedHashSet<>());
    }

    /** The team's departments in their order, as the app keeps them (BuMenInfoDbModel). */
    com.google.gson.JsonArray departmentsOf(int tid) {
        java.util.List<JsonObject> deps = new java.util.ArrayList<>();
        for (JsonObject d : departments.values()) {
            if (d.get("tid").getAsInt() == tid) {
                deps.add(d);
            }
        }
        deps.sort(java.util.Comparator.comparingInt(d -> d.get("ord").getAsInt()));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (JsonObject d : deps) {
            list.add(d.deepCopy());
        }
        return list;
    }

    /** The member object a status carries, as the client reads it (Statuses.member, SimpleMember). */
    JsonObject memberBrief(int mid) {
        JsonObject m = members.get(mid);
        JsonObject r = new JsonObject();
        for (String key : new String[]{"mid", "tid", "uid", "username", "truename", "avatar", "role"}) {
            r.add(key, m.get(key));
        }
        return r;
    }

    /** The newest status id so far (0 when none). */
    int lastSid() {
        int last = 0;
        for (int sid : statuses.keySet()) {
            last = Math.max(last, sid);
        }
        return last;
    }

    /** Comments on a status. */
    int replyCount(int sid) {
        int n = 0;
        for (JsonObject s : statuses.values()) {
            if (s.get("pid").getAsInt() == sid) {
                n++;
            }
        }
        return n;
    }

    String saveFile(String filename, byte[] data) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        String name = "f" + newId() + (dot >= 0 ? filename.substring(dot) : "");
        files.put(name, data);
        return name;
    }
}
