package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the replacement of the app's servers (see Server): the copy texts of each category of
 * the 文案 tab (the categories are the app_wenan config), from stubs/server/data/wenan/texts.json by
 * the category's name, as list items of type 51, paged by page and size. The category favorite is
 * the signed-in user's favourites: the texts that app/wenan/favor (AppCalls) keeps marked 1.
 */
public class WenanCalls implements Calls {

    /** A category's url in app_wenan is app/wenan/{name}. */
    private static final String LIST = "/api/rest/app/wenan/";

    @Override
    public Answer answer(Request request) throws IOException {
        String path = request.path();
        if (!"common.service.example".equals(request.host()) || !path.startsWith(LIST) || !"GET".equals(request.method())) {
            return null;
        }
        JsonArray texts;
        if ("favorite".equals(path.substring(LIST.length()))) {
            UserCalls.User user = UserCalls.user(request);
            if (user == null) {
                return UserCalls.signedOut();
            }
            texts = favorites(user.id);
        } else {
            texts = Data.json("wenan/texts.json").getAsJsonObject().getAsJsonArray(path.substring(LIST.length()));
        }
        if (texts == null) {
            return null;
        }
        int page = Math.max(1, Request.number(request.query("page"), 1));
        int size = Request.number(request.query("size"), 0);
        if (size < 1) {
            size = 10;
        }
        List<JsonObject> items = new ArrayList<>();
        int from = Math.min(texts.size(), (page - 1) * size);
        int to = Math.min(texts.size(), from + size);
        for (int i = from; i < to; i++) {
            JsonObject item = texts.get(i).getAsJsonObject().deepCopy();
            item.addProperty("cate", 51);
            items.add(item);
        }
        return Answer.items(to < texts.size(), String.valueOf(page), items, new ArrayList<JsonElement>());
    }

    /** The texts of every category that the user marked a favourite, in the order they were first marked. */
    private static JsonArray favorites(long uid) throws IOException {
        List<String> ids = new ArrayList<>();
        synchronized (AppCalls.class) {
            AppCalls.kept.getOrDefault("wenan_favor_" + uid, new java.util.HashMap<>())
                    .forEach((id, favor) -> {
                        if ("1".equals(favor)) {
                            ids.add(id);
                        }
                    });
        }
        JsonObject categories = Data.json("wenan/texts.json").getAsJsonObject();
        JsonArray favorites = new JsonArray();
        for (String id : ids) {
            for (java.util.Map.Entry<String, JsonElement> category : categories.entrySet()) {
                for (JsonElement text : category.getValue().getAsJsonArray()) {
                    if (id.equals(text.getAsJsonObject().get("_id").getAsString())) {
                        JsonObject favorite = text.getAsJsonObject().deepCopy();
                        favorite.addProperty("favor", true);
                        favorites.add(favorite);
                    }
                }
            }
        }
        return favorites;
    }
}
