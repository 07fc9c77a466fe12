package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The rules of the stand-in server that the team jobs rest on: membership, joining, admin rights. */
public class StubServerTest {
    private static StubServer server;
    private static String api;

    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        String base = "http://127.0.0.1:" + port;
        api = base + "/api/";
        server = new StubServer(URI.create(api), URI.create(base + "/upload/image")).start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static JsonObject call(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(api + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** Registers and signs in a new account; answers its token. */
    private static String signIn(String name) throws Exception {
        call("register/create.json", "username", name, "password", "pw", "truename", name);
        return call("oauth2/access_token", "client_id", AccountApi.CLIENT_ID, "client_secret",
                AccountApi.CLIENT_SECRET, "grant_type", "password", "username", name, "password", "pw")
                .get("access_token").getAsString();
    }

    @Test
    public void aMemberRecordIsReadOnlyByTheTeamsMembersAndOnlyAdminsSetTheLogo() throws Exception {
        String owner = signIn("owner1");
        String other = signIn("other1");
        JsonObject team = call("teams/createex.json", "access_token", owner, "teamname", "开放群", "joincheck", "0");
        String tid = team.get("tid").getAsString();
        String ownerMid = team.getAsJsonArray("members").get(0).getAsJsonObject().get("mid").getAsString();

        assertEquals(403, call("teams/showmember.json", "access_token", other, "mid", ownerMid).get("errorcode").getAsInt());
        JsonObject joined = call("teams/join.json", "access_token", other,
                "teamnumber", team.get("teamnumber").getAsString());
        assertEquals("0", joined.get("error").getAsString());
        assertEquals("开放群", call("teams/showmember.json", "access_token", other, "mid", ownerMid)
                .getAsJsonObject("team").get("teamname").getAsString());

        assertEquals(403, call("teams/setlogourl.json", "access_token", other, "tid", tid, "logourl", "a.png")
                .get("errorcode").getAsInt());
        assertTrue(call("teams/setlogourl.json", "access_token", owner, "tid", tid, "logourl", "a.png")
                .get("logourl").getAsString().endsWith("/pic/a.png"));
    }

    @Test
    public void joiningATeamThatChecksWaitsForAnAdmin() throws Exception {
        String owner = signIn("owner2");
        String other = signIn("other2");
        JsonObject team = call("teams/createex.json", "access_token", owner, "teamname", "审核群", "joincheck", "1");
        String number = team.get("teamnumber").getAsString();

        assertEquals("2", call("teams/join.json", "access_token", other, "teamnumber", number).get("error").getAsString());
        JsonObject info = call("teams/getteamjoininfo.json", "access_token", other, "teamnumber", number);
        assertEquals(0, info.get("mid").getAsInt());
        assertTrue(info.get("applyid").getAsInt() > 0);
        assertEquals(121, call("teams/ownteamlist.json", "access_token", "expired", "isclosed", "0")
                .get("errorcode").getAsInt());
    }
}
