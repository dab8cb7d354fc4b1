/*
 * Wraps one HttpExchange so the call groups can read a request's host, port, method, path, query,
 * headers and body. The body is read from the exchange only on the first call to body() and kept,
 * and the url-encoded fields parsed from it are kept as well. Because of that, body(), form(),
 * parts() and the JSON readers can be called repeatedly and in any order.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the replacement of the app's servers (see Server): one request as the app sent it.
 */
public class Request {

    private final HttpExchange exchange;
    private final Map<String, String> query;
    private byte[] body;
    private Map<String, String> form;

    Request(HttpExchange exchange) {
        this.exchange = exchange;
        this.query = parse(exchange.getRequestURI().getRawQuery());
    }

    /** The Host header without the port. */
    public String host() {
        String host = hostHeader();
        int colon = host.lastIndexOf(':');
        return colon < 0 ? host : host.substring(0, colon);
    }

    public int port() {
        String host = hostHeader();
        int colon = host.lastIndexOf(':');
        if (colon >= 0) {
            return Integer.parseInt(host.substring(colon + 1));
        }
        return exchange instanceof com.sun.net.httpserver.HttpsExchange ? 443 : 80;
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    /** The path, decoded, without the query. */
    public String path() {
        return exchange.getRequestURI().getPath();
    }

    public String query(String name) {
        return query.get(name);
    }

    /** A field of a url-encoded POST body. */
    public String form(String name) throws IOException {
        return fields().get(name);
    }

    /** The fields of a url-encoded POST body by name, as a copy the caller may change. */
    public Map<String, String> form() throws IOException {
        return new LinkedHashMap<>(fields());
    }

    public byte[] body() throws IOException {
        if (body == null) {
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
        }
        return body;
    }

    /** The fields of a multipart/form-data body by name. */
    public Map<String, byte[]> parts() throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        byte[] mark = ("\r\n--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = body();
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] gap = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int at = indexOf(all, mark, 0); at >= 0 && at + mark.length + 1 < all.length && all[at + mark.length] != '-'; ) {
            int headers = at + mark.length + 2;
            int content = indexOf(all, gap, headers) + gap.length;
            int next = indexOf(all, mark, content);
            if (content < gap.length || next < 0) {
                break;
            }
            String head = new String(all, headers, content - headers, StandardCharsets.UTF_8);
            int name = head.indexOf("name=\"") + 6;
            parts.put(head.substring(name, head.indexOf('"', name)), Arrays.copyOfRange(all, content, next));
            at = next;
        }
        return parts;
    }

    /** A field of a url-encoded POST body read as JSON (JSON null where there is no such field). */
    public JsonElement formJson(String name) throws IOException {
        return JsonParser.parseString(String.valueOf(form(name)));
    }

    public JsonElement bodyJson() throws IOException {
        return JsonParser.parseString(new String(body(), StandardCharsets.UTF_8));
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private Map<String, String> fields() throws IOException {
        if (form == null) {
            form = parse(new String(body(), StandardCharsets.UTF_8));
        }
        return form;
    }

    private String hostHeader() {
        String host = header("Host");
        return host != null ? host : String.valueOf(exchange.getRequestURI().getAuthority());
    }

    /** A whole number sent as text, or 0 where it is none. */
    static long number(String text) {
        try {
            return Long.parseLong(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A whole number sent as text, or the fallback where it is none. */
    static int number(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static int indexOf(byte[] data, byte[] mark, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - mark.length; i++) {
            for (int j = 0; j < mark.length; j++) {
                if (data[i + j] != mark[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> parse(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            values.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
