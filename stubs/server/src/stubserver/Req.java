/*
 * Stand-in for the app's own server (stubs/server): one request as the server reads it.
 * Fields come from a form or multipart body; the client percent-encodes many text values before the
 * form encoding, so a value that still holds %XX sequences is decoded once more.
 */
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class Req {
    private static final Pattern PERCENT = Pattern.compile("%[0-9A-Fa-f]{2}");

    public final String api;
    public final Map<String, String> fields = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();
    /** The fields as they came after the form or multipart decoding, before the second decoding. */
    public final Map<String, String> raw = new LinkedHashMap<>();
    /** The acting user, from access_token; 0 for the calls that need no token. */
    public int uid;

    public static class Upload {
        public final String filename;
        public final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    Req(String api) {
        this.api = api;
    }

    void putField(String name, String value) {
        raw.put(name, value);
        if (value != null && PERCENT.matcher(value).find()) {
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // not an encoded value after all: keep it as sent
            }
        }
        fields.put(name, value);
    }

    public String str(String name) {
        String v = fields.get(name);
        return v == null ? "" : v;
    }

    public int integer(String name) {
        return integer(name, 0);
    }

    public int integer(String name, int defaultValue) {
        String v = fields.get(name);
        if (v == null || v.trim().isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError("参数错误：" + name, 400);
        }
    }

    public boolean has(String name) {
        return fields.containsKey(name);
    }

    /** A field the call cannot do without. */
    public String need(String name) {
        String v = fields.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError("缺少参数：" + name, 400);
        }
        return v;
    }

    /** A text field the client encoded with URLEncoder (a space as "+"), decoded once more. */
    public String encoded(String name) {
        String v = raw.get(name);
        if (v == null) {
            return "";
        }
        try {
            return URLDecoder.decode(v, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return str(name);
        }
    }
}
