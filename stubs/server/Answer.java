package server;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the replacement of the app's servers (see Server): what is sent back, in the envelopes the
 * app reads (ResultModel: code 0 is success, msg, data; ResultItemsModel for data-view lists).
 */
public class Answer {

    private static final Gson GSON = new Gson();

    final int status;
    final byte[] body;
    final String type;

    private Answer(int status, byte[] body, String type) {
        this.status = status;
        this.body = body;
        this.type = type;
    }

    public static Answer result(Object data) {
        return result(0, "ok", data);
    }

    /** A ResultModel with a code and message of its own beside its data. */
    public static Answer result(int code, String msg, Object data) {
        Map<String, Object> envelope = envelope(code, msg);
        envelope.put("data", data);
        return json(envelope);
    }

    public static Answer error(int code, String msg) {
        return json(envelope(code, msg));
    }

    public static Answer items(boolean has, String base, List<?> data, List<?> header) {
        Map<String, Object> envelope = envelope(0, "ok");
        envelope.put("has", has);
        envelope.put("base", base);
        envelope.put("data", data);
        envelope.put("header", header);
        return json(envelope);
    }

    /** Bare JSON, no envelope. */
    public static Answer json(Object bare) {
        return bytes(GSON.toJson(bare).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    public static Answer file(Path file) throws IOException {
        String name = file.getFileName().toString().toLowerCase();
        String type = Files.probeContentType(file);
        if (name.endsWith(".json")) {
            type = "application/json; charset=utf-8";
        } else if (type == null) {
            type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".zip") ? "application/zip"
                    : name.endsWith(".svg") ? "image/svg+xml" : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : "application/octet-stream";
        }
        return bytes(Files.readAllBytes(file), type);
    }

    public static Answer bytes(byte[] body, String type) {
        return new Answer(200, body, type);
    }

    /** A ZIP holding the content as its one entry. */
    public static Answer zip(String entry, byte[] content) throws IOException {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content);
            zip.closeEntry();
        }
        return bytes(zipped.toByteArray(), "application/zip");
    }

    public static Answer html(String page) {
        return bytes(page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    public static Answer notFound() {
        return new Answer(404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    private static Map<String, Object> envelope(int code, String msg) {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", code);
        envelope.put("msg", msg);
        return envelope;
    }
}
