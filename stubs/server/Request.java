package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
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
        if (form == null) {
            form = parse(new String(body(), StandardCharsets.UTF_8));
        }
        return form.get(name);
    }

    public byte[] body() throws IOException {
        if (body == null) {
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
        }
        return body;
    }

    public JsonElement bodyJson() throws IOException {
        return JsonParser.parseString(new String(body(), StandardCharsets.UTF_8));
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private String hostHeader() {
        String host = header("Host");
        return host != null ? host : String.valueOf(exchange.getRequestURI().getAuthority());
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
