/*
 * Stand-in for the WeChat open platform's sign-in service (stubs/server): a plain replacement that
 * lets the app's WeChat sign-in run. A WeChat user is made by the caller that runs the stand-in, as the
 * WeChat app would sign one in, and gets a one-time authorisation code; GET sns/oauth2/access_token
 * trades the code for a token and the openid, GET sns/userinfo answers that user's nickname, avatar,
 * openid and unionid. Served under /wx/ on the stand-in's port.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class WeChatHost {
    static final String PATH = "/wx/";

    /** openid -> the WeChat user */
    private final Map<String, JsonObject> users = new HashMap<>();
    /** authorisation code or access token -> openid */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    WeChatHost(HttpServer http) {
        http.createContext(PATH, this::serve);
    }

    /** A WeChat user signs in to WeChat and authorises the app: answers the code WeChat hands the app. */
    public synchronized String authorize(String openid, String nickname) {
        JsonObject user = new JsonObject();
        user.addProperty("openid", openid);
        user.addProperty("unionid", "u_" + openid);
        user.addProperty("nickname", nickname);
        user.addProperty("headimgurl", "");
        users.put(openid, user);
        String code = UUID.randomUUID().toString();
        codes.put(code, openid);
        return code;
    }

    private synchronized JsonObject answer(String action, Map<String, String> q) {
        JsonObject r = new JsonObject();
        // Only the code is checked; the appid, secret and grant_type parameters that WeChat
        // requires are ignored. The answer lacks WeChat's expires_in, refresh_token and scope. A
        // code works once, and a token never expires.
        if ("sns/oauth2/access_token".equals(action) && codes.containsKey(q.get("code"))) {
            String openid = codes.remove(q.get("code"));
            String token = UUID.randomUUID().toString();
            tokens.put(token, openid);
            r.addProperty("access_token", token);
            r.addProperty("openid", openid);
        } else if ("sns/userinfo".equals(action) && tokens.containsKey(q.get("access_token"))) {
            // Unlike WeChat's sns/userinfo, any openid parameter is ignored: the user is found
            // from the token alone. The copy carries only openid, unionid, nickname and an empty
            // headimgurl.
            r = users.get(tokens.get(q.get("access_token"))).deepCopy();
        } else {
            r.addProperty("errcode", 40029);
            r.addProperty("errmsg", "invalid code or token");
        }
        return r;
    }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body = answer(ex.getRequestURI().getPath().substring(PATH.length()), q).toString()
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
