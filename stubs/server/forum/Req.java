// Stand-in forum server (stubs/): one request as the route handlers see it, and the answer helpers.
// The stand-in replaces the real forum server, which the app cannot reach here.
package forum;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Req {

    /** A file part of a multipart body. */
    public static final class Upload {
        public String name, filename, type;
        public byte[] data;
    }

    public final HttpExchange ex;
    public final State state;
    public final String method, host, path, rawQuery, cookie;
    public final byte[] body;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> form = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();
    public int status = 200;
    boolean answered;

    Req(HttpExchange ex, State state) throws IOException {
        this.ex = ex;
        this.state = state;
        method = ex.getRequestMethod();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.replaceFirst(":\\d+$", "");
        path = ex.getRequestURI().getRawPath();
        String q = ex.getRequestURI().getRawQuery();
        rawQuery = q == null ? "" : q;
        parsePairs(rawQuery, "[?&]", query);
        String c = ex.getRequestHeaders().getFirst("Cookie");
        cookie = c == null ? null : c.split(";", 2)[0].trim();
        body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(type);
        } else {
            parsePairs(new String(body, StandardCharsets.UTF_8), "&", form);
        }
    }

    private static void parsePairs(String s, String sep, Map<String, String> into) {
        for (String pair : s.split(sep)) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void parseMultipart(String type) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 maps bytes to chars one to one, so the parts can be cut as text and turned back.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = headerParam(head, "name");
            if (name == null) continue;
            byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
            String filename = headerParam(head, "filename");
            if (filename == null) {
                form.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Upload u = new Upload();
                u.name = name;
                u.filename = new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                Matcher m = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(head);
                u.type = m.find() ? m.group(1) : "application/octet-stream";
                u.data = data;
                files.put(name, u);
            }
        }
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** A parameter from the form body, else from the query, else null. */
    public String param(String name) {
        String v = form.get(name);
        return v != null ? v : query.get(name);
    }

    /** A whole-number parameter, or def when it is missing or not a number. */
    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The logged-in user of the session cookie, or null. */
    public State.User user() {
        return state.userByCookie(cookie);
    }

    /** Starts a session for the user and sends it as one plain Set-Cookie: name=value. */
    public void login(State.User u) {
        ex.getResponseHeaders().add("Set-Cookie", State.COOKIE + "=" + state.newSession(u));
    }

    public void json(Object o) throws IOException {
        bytes(Json.write(o).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    public void text(String s) throws IOException {
        bytes(s.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }

    public void html(String s) throws IOException {
        bytes(s.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    public void bytes(byte[] data, String type) throws IOException {
        answered = true;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
