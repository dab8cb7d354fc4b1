package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Part of the replacement of the app's servers (see Server): the template calls. Templates are the
 * editor's own saved drawings under data/templates/{id}.json; data/templates/index.json names the
 * collections (type, id, name, template ids), the templates by status, the contributions (with their
 * status) and the feed subjects. Every answer is
 * computed from those: a template's md5 is the digest of its data, its ratio comes from its size, its
 * update time is its file's, a collection's version is its newest template's; covers are found by the
 * key the app derives from a template id, and the ZIPs the app unpacks are made on request from the
 * template's data.
 */
public class TemplateCalls implements Calls {

    private static final Pattern COLLECTION = Pattern.compile("/api/rest/app/template_collection/(\\w+)");
    private static final Pattern DATA_IN_PATH = Pattern.compile("/api/rest/app/template/data(\\d+)((?:&[^&=]+=[^&]*)*)");
    private static final Pattern VERSION = Pattern.compile("/api/rest/app/(\\w+)/version/(\\d+)");
    private static final Pattern CONTRIBUTE = Pattern.compile("/api/rest/app/contribute/(\\d+)");
    private static final Pattern INFO = Pattern.compile("/api/rest/app/poster/info/(\\d+)");
    private static final Pattern SUBJECT = Pattern.compile("/api/rest/app/feed/subject/(\\d+)");
    private static final Pattern COVER = Pattern.compile("/cover/\\w/\\w/(\\w{32})\\.jpg");
    private static final Pattern ZIP = Pattern.compile("/(template|contribute)/(\\d+)\\.zip");

    /** Contributions the editor posted as templates during the run, by id. */
    static final Set<Long> published = ConcurrentHashMap.newKeySet();

    @Override
    public Answer answer(Request request) throws IOException {
        String host = request.host();
        String path = request.path();
        Matcher m;
        if ("content.example".equals(host)) {
            if ((m = COLLECTION.matcher(path)).matches()) {
                JsonObject collection = collection(m.group(1), Request.number(request.query("id")));
                return collection == null ? Answer.notFound() : Answer.json(collectionOf(collection));
            }
            if ("/api/rest/app/template/list".equals(path) && "source".equals(request.query("type"))) {
                return sources(request);
            }
            if ((m = DATA_IN_PATH.matcher(path)).matches()) {
                // the id and its "&type=..&md5=.." are part of the path here
                Map<String, String> params = new LinkedHashMap<>();
                for (String pair : m.group(2).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
                String data = "tid".equals(params.get("type")) ? data(Request.number(m.group(1))) : null;
                if (data == null) {
                    return Answer.notFound();
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("data", data);
                answer.put("md5", Data.md5(data));
                return Answer.json(answer);
            }
        } else if ("templates.example".equals(host) && "/api/rest/app/template/data".equals(path)) {
            long id = Request.number(request.query("id"));
            String data = "tid".equals(request.query("type")) ? data(id) : null;
            if (data == null) {
                return Answer.notFound();
            }
            Map<String, Object> poster = poster(id);
            poster.put("d", data);
            return Answer.json(poster);
        } else if ("common.service.example".equals(host)) {
            return common(request, path);
        } else if ("image.cdn.example".equals(host) && (m = COVER.matcher(path)).matches()) {
            for (long id : templateIds()) {
                if (Data.md5(String.valueOf(id)).equals(m.group(1))) {
                    return Answer.file(Data.path("templates/covers/" + id + ".png"));
                }
            }
            return Answer.notFound();
        } else if (("data.example".equals(host) || "media.example".equals(host)) && (m = ZIP.matcher(path)).matches()) {
            long id = Request.number(m.group(2));
            if ("contribute".equals(m.group(1))) {
                JsonObject contribution = find(index().getAsJsonArray("contributions"), id);
                id = contribution == null ? 0 : contribution.get("template").getAsLong();
            }
            String data = data(id);
            return data == null ? Answer.notFound() : Answer.zip("data.json", data.getBytes(StandardCharsets.UTF_8));
        }
        return null;
    }

    private Answer common(Request request, String path) throws IOException {
        Matcher m;
        if ("POST".equals(request.method()) && "/api/rest/app/template/data".equals(path)) {
            // the templates the app asks to sync: each one held is answered with its data
            List<Object> answer = new ArrayList<>();
            for (JsonElement asked : request.bodyJson().getAsJsonArray()) {
                JsonObject item = asked.getAsJsonObject();
                long id = item.has("_id") ? item.get("_id").getAsLong() : 0;
                String type = item.has("type") && !item.get("type").isJsonNull() ? item.get("type").getAsString() : "tid";
                String data = "tid".equals(type) ? data(id) : null;
                if (data != null) {
                    Map<String, Object> bean = new LinkedHashMap<>();
                    bean.put("_id", id);
                    bean.put("type", type);
                    bean.put("md5", Data.md5(data));
                    bean.put("data", data);
                    bean.put("update_at", updated(id));
                    answer.add(bean);
                }
            }
            return Answer.result(answer);
        }
        if (!"GET".equals(request.method())) {
            return null;
        }
        if ("/api/rest/app/template/list".equals(path) && "category".equals(request.query("view"))) {
            return categoryPosters(request);
        }
        if ("/api/rest/app/template/list".equals(path) && request.query("status") != null) {
            return statusPosters(request);
        }
        if ("/api/rest/app/template_contribute/list".equals(path)) {
            return contributions(request);
        }
        if ((m = VERSION.matcher(path)).matches()) {
            JsonObject collection = collection(m.group(1), Request.number(m.group(2)));
            return collection == null ? Answer.error(404, "集合不存在") : Answer.result(version(collection));
        }
        if ((m = CONTRIBUTE.matcher(path)).matches()) {
            JsonObject contribution = find(index().getAsJsonArray("contributions"), Request.number(m.group(1)));
            if (contribution == null || data(contribution.get("template").getAsLong()) == null) {
                return Answer.error(404, "投稿不存在");
            }
            return Answer.result(contribution(contribution));
        }
        if ((m = INFO.matcher(path)).matches()) {
            long id = Request.number(m.group(1));
            if (data(id) == null) {
                return Answer.error(404, "模板不存在");
            }
            Map<String, Object> info = poster(id);
            info.put("t", design(id).get("n").getAsString());
            // the first category that holds it
            for (JsonElement element : index().getAsJsonArray("collections")) {
                JsonObject collection = element.getAsJsonObject();
                if ("category".equals(collection.get("type").getAsString()) && ids(collection).contains(id)) {
                    info.put("cid", collection.get("id").getAsLong());
                    info.put("cn", collection.get("name").getAsString());
                    info.put("cu", version(collection));
                    break;
                }
            }
            return Answer.result(info);
        }
        if ((m = SUBJECT.matcher(path)).matches()) {
            JsonObject subject = find(index().getAsJsonArray("subjects"), Request.number(m.group(1)));
            if (subject == null) {
                return Answer.error(404, "主题不存在");
            }
            Map<String, Object> bean = new LinkedHashMap<>();
            bean.put("_id", subject.get("id").getAsLong());
            bean.put("title", subject.get("title").getAsString());
            List<Object> sources = new ArrayList<>();
            for (long id : ids(subject)) {
                sources.add(source(id));
            }
            bean.put("ts", sources);
            bean.put("data", subject.get("form").toString());
            return Answer.result(bean);
        }
        return null;
    }

    /** template/list?type=source: the collection named by view and its id, as sources, up to limit. */
    private Answer sources(Request request) throws IOException {
        String view = request.query("view");
        JsonObject collection = view == null ? null : collection(view, Request.number(request.query(view)));
        if (collection == null) {
            return Answer.error(404, "集合不存在");
        }
        long limit = request.query("limit") == null ? Long.MAX_VALUE : Request.number(request.query("limit"));
        List<Object> sources = new ArrayList<>();
        for (long id : ids(collection)) {
            if (sources.size() < limit && data(id) != null) {
                sources.add(source(id));
            }
        }
        return Answer.result(sources);
    }

    /** template/list?category=..&view=category: the category's templates as list items (cate 101), paged by page and size. */
    private Answer categoryPosters(Request request) throws IOException {
        JsonObject collection = collection("category", Request.number(request.query("category")));
        return collection == null ? Answer.error(404, "分类不存在") : posters(request, ids(collection));
    }

    /**
     * template/list?status=N, the manage menu's lists (0 编辑模板, 1 全部模板): the templates that
     * index.json's status names under N, for a user holding app:template:post.
     */
    private Answer statusPosters(Request request) throws IOException {
        if (!UserCalls.holds(request, "app:template:post")) {
            return Answer.error(-1, "没有权限");
        }
        JsonElement held = index().getAsJsonObject("status").get(request.query("status"));
        return posters(request, held == null ? new ArrayList<>() : ids(held.getAsJsonArray()));
    }

    /** The templates held among ids as list items (cate 101), paged by page and size. */
    private Answer posters(Request request, List<Long> ids) throws IOException {
        List<Object> posters = new ArrayList<>();
        for (long id : ids) {
            if (data(id) != null) {
                Map<String, Object> poster = poster(id);
                poster.put("cate", 101);
                posters.add(poster);
            }
        }
        return page(request, posters);
    }

    /**
     * template_contribute/list?status=N (0 待审核, 10 待发表, 1 已发表): the contributions of that
     * status as list items (cate 106) for a user holding app:template_contribute:post. A
     * contribution's status is its data's until the editor posts it as a template (its
     * contribute_id), which publishes it for the run.
     */
    private Answer contributions(Request request) throws IOException {
        if (!UserCalls.holds(request, "app:template_contribute:post")) {
            return Answer.error(-1, "没有权限");
        }
        List<Object> items = new ArrayList<>();
        for (JsonElement element : index().getAsJsonArray("contributions")) {
            JsonObject contribution = element.getAsJsonObject();
            long id = contribution.get("id").getAsLong();
            int status = published.contains(id) ? 1 : contribution.get("status").getAsInt();
            if (String.valueOf(status).equals(request.query("status")) && data(contribution.get("template").getAsLong()) != null) {
                Map<String, Object> item = contribution(contribution);
                item.put("cate", 106);
                items.add(item);
            }
        }
        return page(request, items);
    }

    /** A PosterContributeBean: _id, cid (its category), data (its ZIP), thumb, ratio. */
    private Map<String, Object> contribution(JsonObject contribution) throws IOException {
        long template = contribution.get("template").getAsLong();
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("_id", contribution.get("id").getAsLong());
        bean.put("cid", contribution.get("category").getAsLong());
        bean.put("data", "contribute/" + contribution.get("id").getAsLong() + ".zip");
        bean.put("thumb", cover(template));
        bean.put("ratio", poster(template).get("r"));
        return bean;
    }

    /** One page of the items by page and size, in the list envelope. */
    private static Answer page(Request request, List<Object> items) {
        int page = Math.max(1, Request.number(request.query("page"), 1));
        int size = Math.max(1, Request.number(request.query("size"), 20));
        List<Object> data = items.subList(Math.min(items.size(), (page - 1) * size), Math.min(items.size(), page * size));
        return Answer.items(page * size < items.size(), String.valueOf(page), data, new ArrayList<>());
    }

    /** The bare TemplateCollection: n, id, u (its version) and d, its templates as posters. */
    private Map<String, Object> collectionOf(JsonObject collection) throws IOException {
        List<Object> posters = new ArrayList<>();
        for (long id : ids(collection)) {
            if (data(id) != null) {
                posters.add(poster(id));
            }
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", collection.get("id").getAsLong());
        answer.put("n", collection.get("name").getAsString());
        answer.put("u", version(collection));
        answer.put("d", posters);
        return answer;
    }

    /** A PosterBean without its data: _id, c (cover), m (md5), r (width x 100 / height), u, ic, tc. */
    static Map<String, Object> poster(long id) throws IOException {
        JsonObject design = design(id);
        Map<String, Object> poster = new LinkedHashMap<>();
        poster.put("_id", id);
        poster.put("c", cover(id));
        poster.put("m", Data.md5(data(id)));
        poster.put("r", design.get("w").getAsInt() * 100 / design.get("h").getAsInt());
        poster.put("u", updated(id));
        // its image and text layers, which the share page matches to what is shared
        int images = 0;
        int texts = 0;
        for (JsonElement layer : design.has("l") ? design.getAsJsonArray("l") : new JsonArray()) {
            String kind = layer.getAsJsonObject().has("ct") ? layer.getAsJsonObject().get("ct").getAsString() : "";
            images += "image".equals(kind) ? 1 : 0;
            texts += "text".equals(kind) ? 1 : 0;
        }
        poster.put("ic", images);
        poster.put("tc", texts);
        return poster;
    }

    /** A PosterSource of a template: t "tid", _id, m, r. */
    private Map<String, Object> source(long id) throws IOException {
        Map<String, Object> poster = poster(id);
        Map<String, Object> source = new LinkedHashMap<>();
        source.put("_id", id);
        source.put("t", "tid");
        source.put("m", poster.get("m"));
        source.put("r", poster.get("r"));
        return source;
    }

    /** The cover URL the app itself derives from an id: cover/{d0}/{d1}/{digest}.jpg. */
    private static String cover(long id) {
        String md5 = Data.md5(String.valueOf(id));
        return "http://image.cdn.example/cover/" + md5.charAt(0) + "/" + md5.charAt(1) + "/" + md5 + ".jpg";
    }

    private static long version(JsonObject collection) throws IOException {
        long version = 0;
        for (long id : ids(collection)) {
            version = Math.max(version, updated(id));
        }
        return version;
    }

    static long updated(long id) throws IOException {
        Path file = Data.path("templates/" + id + ".json");
        return Files.isRegularFile(file) ? Files.getLastModifiedTime(file).toMillis() / 1000 : 0;
    }

    /** The template's data as the editor saved it, or null when there is no such template. */
    static String data(long id) throws IOException {
        Path file = Data.path("templates/" + id + ".json");
        return id > 0 && Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim() : null;
    }

    private static JsonObject design(long id) throws IOException {
        return Data.json("templates/" + id + ".json").getAsJsonObject();
    }

    private static List<Long> templateIds() throws IOException {
        List<Long> ids = new ArrayList<>();
        try (Stream<Path> files = Files.list(Data.path("templates"))) {
            files.map(file -> file.getFileName().toString()).filter(name -> name.matches("\\d+\\.json"))
                    .forEach(name -> ids.add(Long.parseLong(name.substring(0, name.length() - 5))));
        }
        return ids;
    }

    private static JsonObject index() throws IOException {
        return Data.json("templates/index.json").getAsJsonObject();
    }

    private static JsonObject collection(String type, long id) throws IOException {
        for (JsonElement element : index().getAsJsonArray("collections")) {
            JsonObject collection = element.getAsJsonObject();
            if (collection.get("type").getAsString().equals(type) && collection.get("id").getAsLong() == id) {
                return collection;
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray list, long id) {
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static List<Long> ids(JsonObject holder) {
        return ids(holder.getAsJsonArray("templates"));
    }

    private static List<Long> ids(JsonArray list) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement id : list) {
            ids.add(id.getAsLong());
        }
        return ids;
    }
}
