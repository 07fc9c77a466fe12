/*
 * Stand-in for the app's update host (stubs/server): the version list the upgrade check reads
 * (<Items><Item Name Kind Version Description Url/></Items>, updateapp.ParserUpdateInfoXML) and the
 * install packages it names, served under /setup/ on the stand-in's port. It starts with no release;
 * a release is published by the caller that runs the stand-in (as a deployment would).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UpdateHost {
    static final String PATH = "/setup/";
    static final String LIST = "deploy-android-u.xml";

    private final String base;
    private final List<String[]> releases = new ArrayList<>();
    private final Map<String, byte[]> packages = new LinkedHashMap<>();

    UpdateHost(HttpServer http, int port) {
        base = "http://127.0.0.1:" + port + PATH;
        http.createContext(PATH, this::serve);
    }

    /** Publishes a release: the list then names it last, and its package is served. */
    public synchronized void publish(String version, String description, byte[] apk) {
        String file = "minioa-" + version + ".apk";
        releases.add(new String[]{version, description, file});
        packages.put(file, apk);
    }

    private synchronized byte[] body(String name) {
        if (!LIST.equals(name)) {
            return packages.get(name);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Items>\n");
        for (String[] r : releases) {
            xml.append("<Item Name=\"MiniOA\" Kind=\"android\" Version=\"").append(escape(r[0]))
                    .append("\" Description=\"").append(escape(r[1]))
                    .append("\" Url=\"").append(base).append(r[2]).append("\"/>\n");
        }
        return xml.append("</Items>\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] data = body(ex.getRequestURI().getPath().substring(PATH.length()));
        int status = data == null ? 404 : 200;
        data = data == null ? new byte[0] : data;
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
