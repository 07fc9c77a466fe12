/*
 * Stand-in for the app's own server (stubs/server): the in-memory data, as the app sent it.
 * Users, their tokens, teams, memberships (a member is a user in a team, with its own mid), per-member
 * team settings, and uploaded files.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Store {
    public static final String PIC_PATH = "/pic/";
    static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** The address uploaded files are served under: the replies' picyunpath. */
    public String picBase;

    public final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    final Map<Integer, String> passwords = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> teams = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> members = new LinkedHashMap<>();
    final Map<Integer, JsonObject> teamSettings = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    private int nextId = 1000;

    int newId() {
        return ++nextId;
    }

    static String now() {
        return new SimpleDateFormat(DATE_TIME).format(new Date());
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

    String saveFile(String filename, byte[] data) {
        int dot = filename == null ? -1 : filename.lastIndexOf('.');
        String name = "f" + newId() + (dot >= 0 ? filename.substring(dot) : "");
        files.put(name, data);
        return name;
    }
}
