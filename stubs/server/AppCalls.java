package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement of the app's servers (see Server): what the app posts or keeps beside
 * the account. Posted elements and templates (app/element/post/{id}, app/template/post), their data
 * a JSON object, are kept under their id, a new one when the id is below 1 (a template carrying a
 * contribute_id publishes that contribution), and found again by type and md5
 * (app/element/query/exist); app/{type}/update and update/batch change kept fields; wenan
 * favourites and push registrations are kept per user or device. Feedback (api.sample-app.example
 * app/feedback) is appended to the run's store. Data views (app/dataview/{id}, app/dataviews/{id})
 * come from data/dataview/, and a view's own list (app/dataview/{id}/items) is paged from its
 * items file. The client parameters of the content check (service.example) carry no token, so the
 * app's checker, which is not rebuilt, counts the content as checked.
 */
public class AppCalls implements Calls {

    private static final String BASE = "/api/rest/";
    /** Kept posts by kind (element, template, ...) and id. */
    static final Map<String, Map<Long, Map<String, String>>> posts = new LinkedHashMap<>();
    static final Map<String, Map<String, String>> kept = new LinkedHashMap<>();
    private static long lastId = 1000;

    @Override
    public Answer answer(Request request) throws IOException {
        if (!request.path().startsWith(BASE)) {
            return null;
        }
        String path = request.path().substring(BASE.length());
        String[] parts = path.split("/");
        switch (request.host()) {
            case "service.example":
                return "security/client/param".equals(path) ? Answer.result(Data.json("security/client_param.json")) : null;
            case "api.sample-app.example":
                return "app/feedback".equals(path) ? feedback(request) : drawing(request, path);
            case "common.service.example":
                break;
            default:
                return null;
        }
        if (parts.length < 2 || !"app".equals(parts[0])) {
            return null;
        }
        if ("dataview".equals(parts[1]) || "dataviews".equals(parts[1])) {
            return dataView(request, parts);
        } else if (!"POST".equals(request.method())) {
            return null;
        } else if (parts.length == 4 && "element".equals(parts[1]) && "post".equals(parts[2])) {
            return post(request, "element", Long.parseLong(parts[3]));
        } else if (parts.length == 3 && "template".equals(parts[1]) && "post".equals(parts[2])) {
            String id = request.form("id");
            return post(request, "template", id == null ? 0 : Long.parseLong(id));
        } else if (parts.length == 4 && "element".equals(parts[1]) && "query".equals(parts[2])) {
            return query(request, parts[3]);
        } else if (parts.length == 3 && "update".equals(parts[2])) {
            return update(parts[1], request.form("id"), request.form());
        } else if (parts.length == 4 && "update".equals(parts[2]) && "batch".equals(parts[3])) {
            Map<String, String> fields = new LinkedHashMap<>();
            request.formJson("params").getAsJsonObject().entrySet()
                    .forEach(entry -> fields.put(entry.getKey(), entry.getValue().getAsString()));
            Answer answer = null;
            for (String id : String.valueOf(request.form("ids")).split(",")) {
                answer = update(parts[1], id.trim(), fields);
            }
            return answer;
        } else if ("wenan/favor".equals(parts[1] + "/" + (parts.length > 2 ? parts[2] : ""))) {
            UserCalls.User user = UserCalls.user(request);
            return user == null ? UserCalls.signedOut() : keep("wenan_favor_" + user.id, request.form("id"), request.form("favor"));
        } else if ("push".equals(parts[1]) && parts.length == 3) {
            String device = String.valueOf(request.header("uuid"));
            return keep("push_" + parts[2] + "_" + device, String.valueOf(System.nanoTime()), new String(request.body(), StandardCharsets.UTF_8));
        }
        return null;
    }

    private static synchronized Answer keep(String group, String key, String value) {
        kept.computeIfAbsent(group, name -> new LinkedHashMap<>()).put(key, value);
        return Answer.result(key);
    }

    private static synchronized Answer post(Request request, String kind, long id) throws IOException {
        if (UserCalls.user(request) == null) {
            return UserCalls.signedOut();
        }
        Map<String, String> fields = request.form();
        if (fields.get("data") == null || fields.get("data").isEmpty()) {
            return Answer.error(-1, "数据为空");
        }
        if (!"drawing".equals(kind) && !isObject(fields.get("data"))) {
            return Answer.error(-1, "数据格式错误");
        }
        long kept = id > 0 ? id : ++lastId;
        fields.put("id", String.valueOf(kept));
        posts.computeIfAbsent(kind, name -> new LinkedHashMap<>()).merge(kept, fields, (old, now) -> {
            old.putAll(now);
            return old;
        });
        if ("template".equals(kind) && Request.number(fields.get("contribute_id")) > 0) {
            // a contribution posted as a template is published
            TemplateCalls.published.add(Request.number(fields.get("contribute_id")));
        }
        return Answer.result(kept);
    }

    /** Whether text is a JSON object, as a template's or element's data is. */
    private static boolean isObject(String text) {
        try {
            return JsonParser.parseString(text).isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** exist: the id of a kept post of the params' type with their md5, 0 when none. */
    private static synchronized Answer query(Request request, String action) throws IOException {
        JsonObject params = request.formJson("params").getAsJsonObject();
        if (!"exist".equals(action) || !params.has("type") || !params.has("md5")) {
            return Answer.error(-1, "未知的查询");
        }
        String md5 = params.get("md5").getAsString();
        for (Map<String, String> post : posts.getOrDefault(params.get("type").getAsString(), Map.of()).values()) {
            if (md5.equals(post.get("md5"))) {
                return Answer.result(Long.parseLong(post.get("id")));
            }
        }
        return Answer.result(0L);
    }

    private static synchronized Answer update(String kind, String id, Map<String, String> fields) {
        Map<String, String> post = id == null || !id.matches("\\d+") ? null
                : posts.getOrDefault(kind, Map.of()).get(Long.parseLong(id));
        if (post == null) {
            return Answer.error(-1, "数据不存在");
        }
        fields.forEach((name, value) -> {
            if (!"id".equals(name)) {
                post.put(name, value);
            }
        });
        return Answer.result(id);
    }

    /** Tokens of the uploads that core/upload/params handed out, by token: their folder. */
    static final Map<String, String> uploadTokens = new LinkedHashMap<>();

    /**
     * The drawing board's calls on api.sample-app.example: its upload parameters (core/upload/params,
     * a qiniu-style form upload to core/upload/put with a token made for that request, the file then
     * served from core/upload/file/{key}), the drawing posted (app/drawing/upload, kept as a post of
     * kind drawing) and a kept drawing's JSON text (app/drawing/{id}).
     */
    private static Answer drawing(Request request, String path) throws IOException {
        String base = "https://api.sample-app.example" + BASE;
        if ("core/upload/params".equals(path)) {
            String scene = request.query("scene");
            if (scene == null || scene.isEmpty()) {
                return Answer.error(-1, "缺少场景");
            }
            String token = java.util.UUID.randomUUID().toString().replace("-", "");
            synchronized (AppCalls.class) {
                uploadTokens.put(token, scene + "/");
            }
            Map<String, String> params = new LinkedHashMap<>();
            params.put("url", base + "core/upload/put");
            params.put("host", base + "core/upload/file/");
            params.put("token", token);
            params.put("folder", scene + "/");
            params.put("expiry", "3600");
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("client", "qiniu");
            config.put("params", params);
            return Answer.result(config);
        } else if ("core/upload/put".equals(path) && "POST".equals(request.method())) {
            Map<String, byte[]> form = request.parts();
            String token = StorageCalls.text(form.get("token"));
            String key = StorageCalls.text(form.get("key"));
            String folder;
            synchronized (AppCalls.class) {
                folder = token == null ? null : uploadTokens.get(token);
            }
            if (folder == null || key == null || !key.startsWith(folder) || key.contains("..") || form.get("file") == null) {
                return Answer.error(-1, "上传凭证无效");
            }
            Path file = Data.store().resolve("upload").resolve(key);
            Files.createDirectories(file.getParent());
            Files.write(file, form.get("file"));
            return Answer.json(Map.of("key", key));
        } else if (path.startsWith("core/upload/file/") && "GET".equals(request.method())) {
            Path file = Data.store().resolve("upload").resolve(path.substring("core/upload/file/".length())).normalize();
            return file.startsWith(Data.store().resolve("upload")) && Files.isRegularFile(file) ? Answer.file(file) : null;
        } else if ("app/drawing/upload".equals(path) && "POST".equals(request.method())) {
            String id = request.form("id");
            return post(request, "drawing", id == null || !id.matches("\\d+") ? 0 : Long.parseLong(id));
        } else if (path.matches("app/drawing/\\d+")) {
            Map<String, String> kept;
            synchronized (AppCalls.class) {
                kept = posts.getOrDefault("drawing", Map.of()).get(Long.parseLong(path.substring("app/drawing/".length())));
            }
            return kept == null ? Answer.error(-1, "画板不存在") : Answer.result(kept.get("data"));
        }
        return null;
    }

    private static Answer feedback(Request request) throws IOException {
        String text = request.form("text");
        if (text == null || text.trim().isEmpty()) {
            return Answer.error(-1, "反馈内容不能为空");
        }
        JsonObject line = new JsonObject();
        line.addProperty("type", request.form("type"));
        line.addProperty("text", text);
        line.addProperty("email", request.form("email"));
        line.addProperty("param", request.form("param"));
        Path file = Data.store().resolve("feedback.jsonl");
        synchronized (AppCalls.class) {
            Files.write(file, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return Answer.result(String.valueOf(Files.readAllLines(file).size()));
        }
    }

    /** A data view, a group of them, or a view's list paged by page and size. */
    private static Answer dataView(Request request, String[] parts) throws IOException {
        if (parts.length < 3 || !parts[2].matches("\\d+")) {
            return null;
        }
        Path file = Data.path(parts[1] + "/" + parts[2] + ".json");
        if (parts.length == 3) {
            return Files.isRegularFile(file) ? Answer.result(Data.json(parts[1] + "/" + parts[2] + ".json"))
                    : Answer.error(-1, "页面不存在");
        } else if (parts.length != 4 || !"items".equals(parts[3]) || !Files.isRegularFile(Data.path("dataview/" + parts[2] + "/items.json"))) {
            return null;
        }
        JsonArray items = Data.json("dataview/" + parts[2] + "/items.json").getAsJsonArray();
        int page = Math.max(1, Request.number(request.query("page"), 1));
        int size = Math.max(1, Request.number(request.query("size"), 20));
        List<JsonElement> data = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            data.add(items.get(i));
        }
        return Answer.items(page * size < items.size(), String.valueOf(page), data, new ArrayList<>());
    }
}
