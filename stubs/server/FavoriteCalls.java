package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the replacement of the app's servers (see Server): the signed-in user's favourites sync
 * (app/favorite/sync). The phone sends what changed since its last sync (add: folders {id,t,n,s}
 * and templates {id,f}; remove: ids by kind); they are merged into the user's folders and
 * templates by their ids, stamped with the time of the change (a template held here with the cover,
 * md5 and ratio the phone shows it by), and the answer holds every folder and template changed after
 * the phone's sync_at, with the new sync_at.
 */
class FavoriteCalls {

    static Answer sync(Request request) throws IOException {
        synchronized (UserCalls.class) {
            UserCalls.User user = UserCalls.user(request);
            if (user == null) {
                return UserCalls.signedOut();
            }
            JsonObject body = request.bodyJson().getAsJsonObject();
            long since = body.has("sync_at") ? body.get("sync_at").getAsLong() : 0;
            long now = Math.max(System.currentTimeMillis() / 1000, since + 1);
            JsonObject remove = body.has("remove") ? body.getAsJsonObject("remove") : new JsonObject();
            for (JsonElement id : array(remove, "folder")) {
                user.folders.remove(id.getAsLong());
                user.templates.values().removeIf(template -> ((Number) template.get("fid")).longValue() == id.getAsLong());
            }
            for (JsonElement id : array(remove, "template")) {
                user.templates.values().removeIf(template -> ((Number) template.get("id")).longValue() == id.getAsLong());
            }
            JsonObject add = body.has("add") ? body.getAsJsonObject("add") : new JsonObject();
            for (JsonElement element : array(add, "folder")) {
                JsonObject item = element.getAsJsonObject();
                Map<String, Object> folder = new LinkedHashMap<>();
                folder.put("id", item.get("id").getAsLong());
                folder.put("t", item.has("t") ? item.get("t").getAsInt() : 1);
                folder.put("n", item.has("n") ? item.get("n").getAsString() : "");
                folder.put("s", item.has("s") ? item.get("s").getAsInt() : 0);
                folder.put("at", now);
                user.folders.put(item.get("id").getAsLong(), folder);
            }
            for (JsonElement element : array(add, "template")) {
                JsonObject item = element.getAsJsonObject();
                long id = item.get("id").getAsLong();
                long fid = item.has("f") ? item.get("f").getAsLong() : 0;
                Map<String, Object> template = new LinkedHashMap<>();
                template.put("id", id);
                template.put("fid", fid);
                if (TemplateCalls.data(id) != null) {
                    Map<String, Object> poster = TemplateCalls.poster(id);
                    for (String key : new String[]{"c", "m", "r"}) {
                        template.put(key, poster.get(key));
                    }
                }
                template.put("at", now);
                user.templates.put(fid + ":" + id, template);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("folder", changedAfter(user.folders.values(), since));
            answer.put("template", changedAfter(user.templates.values(), since));
            answer.put("sync_at", now);
            return Answer.result(answer);
        }
    }

    private static Iterable<JsonElement> array(JsonObject object, String name) {
        return object.has(name) && object.get(name).isJsonArray() ? object.getAsJsonArray(name) : new ArrayList<>();
    }

    private static List<Map<String, Object>> changedAfter(Iterable<Map<String, Object>> items, long since) {
        List<Map<String, Object>> changed = new ArrayList<>();
        for (Map<String, Object> item : items) {
            if (((Number) item.get("at")).longValue() > since) {
                changed.add(item);
            }
        }
        return changed;
    }
}
