/*
 * Starts one StubServer on a free loopback port for the whole class and registers "test/echo",
 * which answers the "v" parameter it received as JSON. Each VALUES entry is first passed through
 * RFC3986Encoder.UrlEncode. It is then posted once as a URL-encoded form and once as a multipart
 * part. echo writes any HttpEntity raw over an HttpURLConnection and returns the "v" the server
 * read. Each test therefore checks that the app's encoding, followed by the server's decoding,
 * gives back the original text.
 */
package com.elranex.minioa.dao.common;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/**
 * RFC3986Encoder against the stand-in server: a value encoded as the app encodes its parameters, and sent in
 * the two bodies the app sends (HttpPost's form, MultiPartHttpPost's parts), reaches the server unchanged.
 */
public class RFC3986EncoderTest {

    /**
     * Chinese and the characters form decoding treats specially; and a space with nothing else to escape (the
     * server decodes a value a second time only when it holds %XX, so a space sent as "+" would stay "+").
     */
    private static final String[] VALUES = {"张三 a+b&c=d%20/~?*", "Zhang San"};

    private static StubServer server;
    private static String echoUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed at once so
        // StubServer can bind that port itself.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        String base = "http://127.0.0.1:" + port;
        // StubServer takes the API base and the upload base; only the API base is used here.
        server = new StubServer(URI.create(base + "/api/"), URI.create(base + "/upload/")).start();
        server.onOpen("test/echo", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("v", req.str("v"));
            return o;
        });
        // The handler registered as "test/echo" is reached under the API base with a ".json"
        // suffix.
        echoUrl = base + "/api/test/echo.json";
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static String echo(HttpEntity entity) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(echoUrl).openConnection();
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        // The entity's own content type is sent, so for multipart it carries the boundary the
        // server needs to split the body into parts.
        conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
        try (OutputStream out = conn.getOutputStream()) {
            entity.writeTo(out);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            in.transferTo(body);
        }
        JsonObject reply = JsonParser.parseString(body.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        // A reply without "v" makes get return null, so the test fails with an exception rather
        // than a mismatch.
        return reply.get("v").getAsString();
    }

    @Test
    public void formFieldReachesTheServerUnchanged() throws Exception {
        for (String value : VALUES) {
            List<NameValuePair> params = Collections.singletonList(
                    new BasicNameValuePair("v", RFC3986Encoder.UrlEncode(value)));
            // UrlEncodedFormEntity form-encodes the already encoded value again, so the server
            // must undo two layers to give back the original.
            assertEquals(value, echo(new UrlEncodedFormEntity(params, "UTF-8")));
        }
    }

    @Test
    public void multipartFieldReachesTheServerUnchanged() throws Exception {
        for (String value : VALUES) {
            MultipartEntity entity = new MultipartEntity();
            // StringBody(String) sends US-ASCII: only an encoded value survives it
            entity.addPart(new FormBodyPart("v", new StringBody(RFC3986Encoder.UrlEncode(value))));
            // The multipart part carries the encoded value as it is, with no second layer of form
            // encoding.
            assertEquals(value, echo(entity));
        }
    }
}
