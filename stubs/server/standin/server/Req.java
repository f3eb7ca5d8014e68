/*
 * Stand-in fleet server (see FleetServer): one HTTP request as the route handlers see it.
 * Reads form-urlencoded bodies, JSON bodies (a Retrofit @Body org.json.JSONObject arrives as
 * {"nameValuePairs":{...}}; its inner fields are read as the form) and multipart bodies
 * (text parts as form fields, file parts in `files`).
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class Req {
    public final String path;
    public final Map<String, String> query;
    public final Map<String, String> form;
    public final JsonElement json;
    public final Map<String, byte[]> files;
    private final Map<String, String> headers;

    private Req(String path, Map<String, String> query, Map<String, String> form, JsonElement json,
                Map<String, byte[]> files, Map<String, String> headers) {
        this.path = path;
        this.query = Collections.unmodifiableMap(query);
        this.form = Collections.unmodifiableMap(form);
        this.json = json;
        this.files = Collections.unmodifiableMap(files);
        this.headers = headers;
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    public String token() {
        String t = header("authorization");
        if (t == null) return null;
        t = t.trim();
        if (t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).trim();
        return t;
    }

    public boolean authorized() {
        String t = token();
        return t != null && FleetServer.start().tokens.contains(t);
    }

    public String get(String field) {
        String v = form.get(field);
        return v != null ? v : query.get(field);
    }

    static String normalize(String raw) {
        String p = raw;
        int q = p.indexOf('?');
        if (q >= 0) p = p.substring(0, q);
        p = p.replaceAll("/+", "/");
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    static Req read(HttpExchange ex) throws IOException {
        Map<String, String> headers = new TreeMap<>();
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            if (e.getKey() != null && !e.getValue().isEmpty()) headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
        }
        // The raw request target: java.net.URI would read "//api/x" as a host "api" and path "/x".
        String target = ex.getRequestURI().toString();
        if (target.matches("(?i)^https?://.*")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        String path = normalize(target);
        path = URLDecoder.decode(path, StandardCharsets.UTF_8);
        Map<String, String> query = new LinkedHashMap<>();
        int q = target.indexOf('?');
        if (q >= 0) parseUrlEncoded(target.substring(q + 1), query);

        byte[] body = readAll(ex.getRequestBody());
        String type = headers.getOrDefault("content-type", "").toLowerCase();
        Map<String, String> form = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        JsonElement json = null;
        if (type.startsWith("multipart/")) {
            parseMultipart(body, headers.get("content-type"), form, files);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8);
            String trimmed = text.trim();
            if (type.contains("json") || trimmed.startsWith("{") || trimmed.startsWith("[")) {
                try {
                    json = JsonParser.parseString(trimmed);
                } catch (Exception e) {
                    json = null;
                }
            }
            if (json != null && json.isJsonObject()) {
                JsonObject o = json.getAsJsonObject();
                if (o.size() == 1 && o.has("nameValuePairs") && o.get("nameValuePairs").isJsonObject()) {
                    o = o.getAsJsonObject("nameValuePairs");
                    json = o;
                }
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    JsonElement v = e.getValue();
                    form.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            } else if (json == null) {
                parseUrlEncoded(text, form);
            }
        }
        return new Req(path, query, form, json, files, headers);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Map<String, String> form, Map<String, byte[]> files) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, content, 0, content.length);
            String name = null;
            boolean isFile = false;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition")) {
                    for (String attr : line.split(";")) {
                        attr = attr.trim();
                        if (attr.startsWith("name=")) name = attr.substring(5).replace("\"", "");
                        if (attr.startsWith("filename=")) isFile = true;
                    }
                }
            }
            if (name != null) {
                if (isFile) files.put(name, content);
                else form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
