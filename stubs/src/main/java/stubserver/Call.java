/*
 * Stand-in plumbing for the replacement servers (not a stand-in for any product class): one HTTP
 * request as the stub servers see it, with its query, form and multipart parameters merged, and the
 * helpers that write the answer.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Call {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final MiniHttpServer.Exchange exchange;
    final String method;
    /** Path below the server's context, without leading or doubled slashes, e.g. "user/task". */
    final String path;
    final byte[] body;
    /** Query, url-encoded form and multipart text parameters; repeated names keep every value. */
    final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    /** Multipart file parts by name. */
    final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    Call(MiniHttpServer.Exchange exchange, String contextPath) throws IOException {
        this.exchange = exchange;
        this.method = exchange.method;
        String p = exchange.rawPath;
        p = p.length() >= contextPath.length() ? p.substring(contextPath.length()) : "";
        p = p.replaceAll("/{2,}", "/").replaceAll("^/|/$", "");
        this.path = decode(p);
        this.body = exchange.body;
        parseUrlEncoded(exchange.rawQuery);
        String type = header("Content-Type");
        if (type == null) {
            type = header("Content Type"); // the app's OkHttp callers name the header with a space
        }
        type = type == null ? "" : type.toLowerCase();
        if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(header("Content-Type"));
            if (m.find()) {
                parseMultipart(m.group(1));
            }
        } else if (!type.contains("json") && !type.contains("xml") && body.length > 0) {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
        }
    }

    String header(String name) {
        return exchange.headers.get(name);
    }

    String param(String name) {
        List<String> v = params.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    List<String> params(String name) {
        List<String> all = new ArrayList<String>();
        List<String> v = params.get(name);
        if (v != null) {
            for (String s : v) {
                for (String part : s.split(",")) { // "1,2,3" and repeated names alike
                    if (!part.trim().isEmpty()) {
                        all.add(part.trim());
                    }
                }
            }
        }
        return all;
    }

    long longParam(String name, long def) {
        String v = param(name);
        try {
            return v == null ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    void json(int code, JsonElement json) throws IOException {
        send(code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8), null);
    }

    void json(int code, JsonElement json, int maxAgeSeconds) throws IOException {
        send(code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8),
                "public, max-age=" + maxAgeSeconds);
    }

    void text(int code, String text) throws IOException {
        send(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8), null);
    }

    void status(int code) throws IOException {
        exchange.respond(code, new TreeMap<String, String>(), new byte[0]);
    }

    void send(int code, String type, byte[] data, String cacheControl) throws IOException {
        Map<String, String> headers = new TreeMap<String, String>();
        headers.put("Content-Type", type);
        if (cacheControl != null) {
            headers.put("Cache-Control", cacheControl);
        }
        exchange.respond(code, headers, data);
    }

    private void add(String name, String value) {
        List<String> list = params.get(name);
        if (list == null) {
            list = new ArrayList<String>();
            params.put(name, list);
        }
        list.add(value);
    }

    private void parseUrlEncoded(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!name.isEmpty()) {
                add(decode(name), decode(value));
            }
        }
    }

    private void parseMultipart(String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // the CRLF before the delimiter
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) {
                    files.put(name.group(1), data);
                } else {
                    add(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
