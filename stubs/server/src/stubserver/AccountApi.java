/*
 * Stand-in for the app's own server (stubs/server): sign-in and accounts —
 * oauth2/access_token, register/create, register/checkbinding, register/forgetpwd, users/show; the users
 * who share a team with the user, by name (users/search, the people chooser); and the
 * user's own profile: users/settruename, setbirthday, setavatar, setemail, resetpwd; the picture at the top
 * of a user's zone: users/setbackground, getbackground; a team admin resets a member's password to 111111:
 * users/emptypwd.
 */
package stubserver;

import com.google.gson.JsonObject;

class AccountApi {
    /** The OAuth client registered for the app (dao.common.Config sends it). */
    static final String CLIENT_ID = "minioa_android";
    static final String CLIENT_SECRET = "7f3b2c9e51d04a8e";

    private final Store store;
    /** binding type + "/" + binding account -> uid */
    private final java.util.Map<String, Integer> bindings = new java.util.HashMap<>();

    AccountApi(StubServer server) {
        store = server.store;
        loadAccounts();
        server.onOpen("oauth2/access_token", this::accessToken);
        server.onOpen("register/create", this::register);
        server.onOpen("register/checkbinding", this::checkBinding);
        server.onOpen("register/forgetpwd", this::forgetPassword);
        server.on("users/show", this::showUser);
        server.on("users/search", this::search);
        server.on("users/settruename", req -> setProfile(req, "truename", req.need("truename").trim()));
        server.on("users/setbirthday", req -> setProfile(req, "birthday", Store.day(Store.parse(req.need("birthday")))));
        server.on("users/setavatar", req -> setProfile(req, "avatar", store.picBase + req.need("filename")));
        server.on("users/setemail", req -> setProfile(req, "email", req.need("email").trim()));
        server.on("users/resetpwd", this::resetPassword);
        server.on("users/setbackground", this::setBackground);
        server.on("users/getbackground", this::background);
        server.on("users/emptypwd", this::emptyPassword);
    }

    private JsonObject accessToken(Req req) {
        if (!CLIENT_ID.equals(req.str("client_id")) || !CLIENT_SECRET.equals(req.str("client_secret"))) {
            throw new ApiError("客户端未授权", 401);
        }
        if (!"password".equals(req.str("grant_type"))) {
            throw new ApiError("不支持的登录方式", 400);
        }
        JsonObject user = store.userByName(req.str("username"));
        if (user == null) {
            throw new ApiError("用户不存在", 401);
        }
        int uid = user.get("uid").getAsInt();
        if (!store.passwords.get(uid).equals(req.str("password"))) {
            throw new ApiError("用户名或密码错误", 401);
        }
        JsonObject r = new JsonObject();
        r.addProperty("uid", uid);
        r.addProperty("access_token", store.newToken(uid));
        r.addProperty("expires_in", "2592000");
        r.addProperty("refresh_token", store.newToken(uid));
        return r;
    }

    private JsonObject register(Req req) {
        String username = req.str("username").trim();
        JsonObject r = new JsonObject();
        // a WeChat or QQ account has no password of its own: it signs in with its user id
        if (username.isEmpty() || (req.str("password").isEmpty() && req.str("binding_type").isEmpty())) {
            r.addProperty("code", 1);
            r.addProperty("msg", "用户名和密码不能为空");
            return r;
        }
        if (store.userByName(username) != null) {
            r.addProperty("code", 2);
            r.addProperty("msg", "用户名已存在");
            return r;
        }
        int uid = store.newId();
        JsonObject user = user(uid, username, req.str("truename"));
        user.addProperty("mobile", req.str("mobile"));
        user.addProperty("email", req.str("email"));
        user.addProperty("avatar", req.str("binding_avatar"));
        user.addProperty("bindingtype", req.str("binding_type"));
        String bindingType = req.str("binding_type");
        if (bindingType.isEmpty()) {
            store.passwords.put(uid, req.str("password"));
        } else {
            // a bound account signs in with its user id as the password
            store.passwords.put(uid, Integer.toString(uid));
            bindings.put(bindingType + "/" + req.str("binding_account"), uid);
        }
        r.addProperty("code", 0);
        r.addProperty("msg", "");
        r.addProperty("username", username);
        r.addProperty("userid", uid);
        return r;
    }

    /** A new user record, kept in the store. */
    private JsonObject user(int uid, String username, String truename) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("username", username);
        user.addProperty("truename", truename);
        user.addProperty("mobile", "");
        user.addProperty("email", "");
        user.addProperty("avatar", "");
        user.addProperty("bindingtype", "");
        user.addProperty("create_tm", Store.now());
        store.users.put(uid, user);
        return user;
    }

    /** The server operator's own accounts (records.json "accounts"). */
    private void loadAccounts() {
        for (com.google.gson.JsonElement e : store.records("accounts")) {
            JsonObject a = e.getAsJsonObject();
            int uid = a.get("uid").getAsInt();
            store.useRecordId(uid);
            user(uid, a.get("username").getAsString(), a.get("truename").getAsString());
            store.passwords.put(uid, a.get("password").getAsString());
        }
    }

    private JsonObject checkBinding(Req req) {
        Integer uid = bindings.get(req.str("binding_type") + "/" + req.str("binding_account"));
        JsonObject r = new JsonObject();
        if (uid == null) {
            r.addProperty("status", "unbinding");
        } else {
            r.addProperty("status", "binding");
            r.addProperty("username", store.users.get(uid).get("username").getAsString());
            r.addProperty("userpassword", store.passwords.get(uid));
        }
        return r;
    }

    private JsonObject forgetPassword(Req req) {
        if (store.userByName(req.str("username")) == null) {
            throw new ApiError("用户不存在", 404);
        }
        // the real server mails a reset link; the stand-in sends no mail
        return new JsonObject();
    }

    private JsonObject showUser(Req req) {
        JsonObject user = store.users.get(req.integer("uid", req.uid));
        if (user == null) {
            throw new ApiError("用户不存在", 404);
        }
        return user.deepCopy();
    }

    /** The users (not the user) in a team the user is in whose name or user name holds q. */
    private JsonObject search(Req req) {
        String q = req.need("q").trim();
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (JsonObject u : store.users.values()) {
            int uid = u.get("uid").getAsInt();
            if (uid != req.uid && store.mates(req.uid, uid)
                    && (u.get("truename").getAsString().contains(q) || u.get("username").getAsString().contains(q))) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"uid", "truename", "username", "avatar"}) {
                    item.add(key, u.get(key));
                }
                list.add(item);
            }
        }
        JsonObject r = new JsonObject();
        r.add("list", list);
        return r;
    }

    /** One field of the acting user's profile; the members it is in show the same name, birthday, avatar and e-mail. */
    private JsonObject setProfile(Req req, String key, String value) {
        store.users.get(req.uid).addProperty(key, value);
        for (JsonObject m : store.members.values()) {
            if (m.get("uid").getAsInt() == req.uid) {
                m.addProperty(key, value);
                m.addProperty("modifydate", Store.now());
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty(key, value);
        return r;
    }

    private JsonObject resetPassword(Req req) {
        if (!store.passwords.get(req.uid).equals(req.str("oldpwd"))) {
            throw new ApiError("原密码错误", 400);
        }
        store.passwords.put(req.uid, req.need("newpwd"));
        return new JsonObject();
    }

    /** An admin of the team (teamid) sets a member's (userid) password to 111111, as the member card tells her. */
    private JsonObject emptyPassword(Req req) {
        int tid = req.integer("teamid");
        if (!Store.isAdmin(store.needMember(req.uid, tid))) {
            throw new ApiError("只有管理员可以重置密码", 403);
        }
        if (store.memberOf(req.integer("userid"), tid) == null) {
            throw new ApiError("成员不存在", 404);
        }
        store.passwords.put(req.integer("userid"), "111111");
        return new JsonObject();
    }

    /** The picture at the top of the user's zone: an uploaded file's name, kept as its address. */
    private JsonObject setBackground(Req req) {
        String name = req.need("filename");
        store.users.get(req.uid).addProperty("background", name.startsWith("http") ? name : store.picBase + name);
        return new JsonObject();
    }

    /** A user's zone picture ("" when none was set). */
    private JsonObject background(Req req) {
        JsonObject user = store.users.get(req.integer("uid"));
        if (user == null) {
            throw new ApiError("用户不存在", 404);
        }
        JsonObject r = new JsonObject();
        r.addProperty("background", user.has("background") ? user.get("background").getAsString() : "");
        return r;
    }
}
