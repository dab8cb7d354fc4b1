package server;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the replacement of the app's servers (see Server): the storage of common.service.example.
 * A file posted to common/storage/upload/{ns} (multipart: path, png, file), or fetched from the url
 * posted to common/storage/remote/{ns}, is kept for the run under a new id and served from
 * common/storage/{hex(id + 9999)}, the address the app itself builds for a stored id; the answer
 * is that id and url.
 */
public class StorageCalls implements Calls {

    private static final String STORAGE = "/api/rest/common/storage/";
    /** Ids of kept files start here, above the ids of the resources the replacement serves. */
    private static long lastId = 900000;

    @Override
    public Answer answer(Request request) throws IOException {
        if (!"common.service.example".equals(request.host()) || !request.path().startsWith(STORAGE)) {
            return null;
        }
        String[] parts = request.path().substring(STORAGE.length()).split("/");
        if (parts.length == 2 && "POST".equals(request.method()) && ("upload".equals(parts[0]) || "remote".equals(parts[0]))) {
            Map<String, byte[]> form = request.parts();
            byte[] content = "upload".equals(parts[0]) ? form.get("file") : fetch(text(form.get("url")));
            if (content == null || content.length == 0) {
                return Answer.error(-1, "文件为空");
            }
            return Answer.result(keep(parts[1], text(form.get("path")), content));
        } else if (parts.length == 1 && "GET".equals(request.method()) && parts[0].matches("[0-9a-f]{1,15}")) {
            Path file = Data.store().resolve("storage").resolve(String.valueOf(Long.parseLong(parts[0], 16) - 9999));
            if (!Files.isRegularFile(file)) {
                return null;
            }
            byte[] content = Files.readAllBytes(file);
            return Answer.bytes(content, type(content));
        }
        return null;
    }

    /** Keeps the content under a new id; its id and url. */
    static synchronized Map<String, Object> keep(String namespace, String path, byte[] content) throws IOException {
        long id = ++lastId;
        Path folder = Files.createDirectories(Data.store().resolve("storage"));
        Files.write(folder.resolve(String.valueOf(id)), content);
        Map<String, Object> stored = new LinkedHashMap<>();
        stored.put("id", id);
        stored.put("url", "https://common.service.example" + STORAGE + Long.toHexString(id + 9999));
        stored.put("path", namespace + "/" + path);
        return stored;
    }

    private static String type(byte[] content) {
        if (content.length > 3 && (content[0] & 0xff) == 0x89 && content[1] == 'P') {
            return "image/png";
        }
        return content.length > 2 && (content[0] & 0xff) == 0xff && (content[1] & 0xff) == 0xd8 ? "image/jpeg" : "application/octet-stream";
    }

    private static byte[] fetch(String url) {
        if (url == null || !url.startsWith("http")) {
            return null;
        }
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }
}
