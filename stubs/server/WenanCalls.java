package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the replacement of the app's servers (see Server): the copy texts of each category of
 * the 文案 tab (the categories are the app_wenan config), from stubs/server/data/wenan/texts.json,
 * as list items of type 51, paged by page and size.
 */
public class WenanCalls implements Calls {

    @Override
    public Answer answer(Request request) throws IOException {
        if (!"common.service.example".equals(request.host()) || !"/api/rest/app/wenan/list".equals(request.path())) {
            return null;
        }
        JsonArray texts = Data.json("wenan/texts.json").getAsJsonObject().getAsJsonArray(String.valueOf(request.query("id")));
        if (texts == null) {
            return Answer.error(1, "没有这个分类");
        }
        int page = Math.max(1, FeedCalls.parseInt(request.query("page"), 1));
        int size = FeedCalls.parseInt(request.query("size"), 0);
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
}
