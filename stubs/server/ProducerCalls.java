package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Part of the replacement of the app's servers (see Server): the producers' fill on
 * common.service.example. A fill answers each key the request names with a value of the kind it
 * asks for, from stubs/server/data/producer/fill.json: a text that fits the key's
 * capacity, an image, or a background colour light under dark text and dark under light text.
 */
public class ProducerCalls implements Calls {

    private final Random random = new Random();

    @Override
    public Answer answer(Request request) throws IOException {
        if ("common.service.example".equals(request.host()) && "/api/rest/producer/data/fill".equals(request.path())
                && "POST".equals(request.method())) {
            return fill(request.bodyJson().getAsJsonObject());
        }
        return null;
    }

    private Answer fill(JsonObject asked) throws IOException {
        JsonObject producer = Data.json("producer/fill.json").getAsJsonObject().getAsJsonObject(asked.get("ptid").getAsString());
        if (producer == null || !asked.has("param")) {
            return Answer.error(1, "没有这个生产器");
        }
        Map<String, Map<String, String>> filled = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : asked.getAsJsonObject("param").entrySet()) {
            JsonObject param = entry.getValue().getAsJsonObject();
            String kind = param.has("ct") ? param.get("ct").getAsString() : "";
            String value = null;
            if ("text".equals(kind)) {
                value = text(producer.getAsJsonObject("text"), entry.getKey(), param.has("m") ? param.get("m").getAsInt() : Integer.MAX_VALUE);
            } else if ("image".equals(kind)) {
                value = pick(producer.getAsJsonArray("image"));
            } else if ("color".equals(kind)) {
                value = pick(producer.getAsJsonArray(darkText(param.getAsJsonArray("c")) ? "light" : "dark"));
            }
            if (value != null) {
                Map<String, String> style = new LinkedHashMap<>();
                style.put("val", value);
                filled.put(entry.getKey(), style);
            }
        }
        return filled.isEmpty() ? Answer.error(1, "没有可填的内容") : Answer.result(filled);
    }

    /** A text of the key (else of "*") no longer than the room it has. */
    private String text(JsonObject texts, String key, int room) {
        JsonArray all = texts.has(key) ? texts.getAsJsonArray(key) : texts.getAsJsonArray("*");
        List<String> fitting = new ArrayList<>();
        for (JsonElement text : all) {
            if (text.getAsString().length() <= room) {
                fitting.add(text.getAsString());
            }
        }
        return fitting.isEmpty() ? null : fitting.get(random.nextInt(fitting.size()));
    }

    /** Whether the page's text is mostly dark: its 3x3 cells say 1 for dark, 2 for light. */
    private static boolean darkText(JsonArray cells) {
        int dark = 0;
        int light = 0;
        for (int i = 0; cells != null && i < cells.size(); i++) {
            int tone = cells.get(i).getAsInt();
            dark += tone == 1 ? 1 : 0;
            light += tone == 2 ? 1 : 0;
        }
        return dark >= light;
    }

    private String pick(JsonArray values) {
        return values.get(random.nextInt(values.size())).getAsString();
    }
}
