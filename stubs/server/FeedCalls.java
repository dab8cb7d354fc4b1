package server;

import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.drawing.design.Design;
import app.editor.group.DrawingLayer;
import app.text.BackgroundLayer;
import app.text.ImageLayer;
import app.text.TextElement;
import cn.quavatro.xinyu.module.bean.poster.PosterDataBean;

/**
 * Part of the replacement of the app's servers (see Server): the daily cards and the feed subjects
 * on common.service.example, from stubs/server/data/feed/. A day's cards are taken in turn from the
 * pool by the day's number, so each date has its own; a poster's data is a design built with the
 * app's own classes from its entry in posters.json; what the audit page submits is kept for the run
 * and answered as the subject's values from then on.
 */
public class FeedCalls implements Calls {

    private static final String REST = "/api/rest/";
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    @Override
    public Answer answer(Request request) throws IOException {
        if (!"common.service.example".equals(request.host()) || !request.path().startsWith(REST)) {
            return null;
        }
        String path = request.path().substring(REST.length());
        if (path.equals("app/template_feed/list") || path.equals("poster/feeds/dates")) {
            return cardPage(request);
        }
        if (path.equals("app/hearty/cards")) {
            return heartyCards(request.query("date"));
        }
        if (path.equals("app/poster/data") && "POST".equals(request.method())) {
            return posterData(request.bodyJson().getAsJsonArray());
        }
        if (path.equals("app/feed/subject/submit") && "POST".equals(request.method())) {
            return submit(request);
        }
        if (path.startsWith("app/feed/subject/")) {
            String[] parts = path.substring("app/feed/subject/".length()).split("/");
            JsonObject subject = Data.json("feed/subjects.json").getAsJsonObject().getAsJsonObject(parts[0]);
            if (subject == null) {
                return Answer.error(1, "没有这个专题");
            }
            if (parts.length == 1) {
                JsonObject data = new JsonObject();
                data.addProperty("title", subject.get("title").getAsString());
                data.add("ts", subject.get("ts"));
                // the form rows travel as JSON text
                data.addProperty("data", subject.get("form").toString());
                return Answer.result(data);
            }
            if (parts.length == 2 && "values".equals(parts[1])) {
                return values(parts[0], subject);
            }
        }
        return null;
    }

    /**
     * The day asked for (yyyyMMdd, "" for today, "random" for cards of any day), one page of its
     * cards as list items of type 202.
     */
    private Answer cardPage(Request request) throws IOException {
        String asked = request.query("date");
        if (asked == null || asked.isEmpty()) {
            asked = request.query("base");
        }
        boolean random = "random".equals(asked);
        LocalDate day = random || asked == null || asked.isEmpty() ? LocalDate.now() : LocalDate.parse(asked, DAY);
        List<JsonObject> cards = dayCards(day, random);
        long date = day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        int page = Math.max(1, parseInt(request.query("page"), 1));
        int size = parseInt(request.query("size"), 0);
        if (size < 1) {
            size = cards.size();
        }
        List<JsonObject> items = new ArrayList<>();
        int from = Math.min(cards.size(), (page - 1) * size);
        int to = Math.min(cards.size(), from + size);
        for (JsonObject card : cards.subList(from, to)) {
            JsonObject item = card.deepCopy();
            item.addProperty("cate", 202);
            item.addProperty("_id", card.get("tid").getAsLong());
            item.addProperty("date", date);
            items.add(item);
        }
        return Answer.items(to < cards.size(), random ? "random" : day.format(DAY), items, new ArrayList<>());
    }

    private Answer heartyCards(String asked) throws IOException {
        LocalDate day = asked == null || asked.isEmpty() ? LocalDate.now() : LocalDate.parse(asked, DAY);
        List<JsonObject> cards = dayCards(day, false);
        for (JsonObject card : cards) {
            card.addProperty("key", "tid_" + card.get("tid").getAsLong());
        }
        // the message names the day the cards are of
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("code", cards.isEmpty() ? 1 : 0);
        envelope.put("msg", day.format(DAY));
        envelope.put("data", cards);
        return Answer.json(envelope);
    }

    private List<JsonObject> dayCards(LocalDate day, boolean random) throws IOException {
        JsonObject feed = Data.json("feed/cards.json").getAsJsonObject();
        JsonArray pool = feed.getAsJsonArray("cards");
        int perDay = Math.min(pool.size(), feed.get("per_day").getAsInt());
        List<JsonObject> cards = new ArrayList<>();
        if (random) {
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < pool.size(); i++) {
                order.add(i);
            }
            Collections.shuffle(order);
            for (int i = 0; i < perDay; i++) {
                cards.add(pool.get(order.get(i)).getAsJsonObject().deepCopy());
            }
        } else {
            long first = day.toEpochDay() * perDay;
            for (int i = 0; i < perDay; i++) {
                cards.add(pool.get((int) Math.floorMod(first + i, (long) pool.size())).getAsJsonObject().deepCopy());
            }
        }
        return cards;
    }

    /** The data of each poster asked for that posters.json describes. */
    private Answer posterData(JsonArray asked) throws IOException {
        JsonObject posters = Data.json("feed/posters.json").getAsJsonObject();
        List<PosterDataBean> found = new ArrayList<>();
        for (JsonElement element : asked) {
            JsonObject query = element.getAsJsonObject();
            long id = query.has("_id") ? query.get("_id").getAsLong() : 0;
            JsonObject poster = posters.getAsJsonObject(String.valueOf(id));
            if (poster == null) {
                continue;
            }
            String data = new Gson().toJson(design(poster));
            String type = query.has("type") ? query.get("type").getAsString() : "tid";
            found.add(new PosterDataBean(id, type, md5(data), data, System.currentTimeMillis() / 1000));
        }
        return Answer.result(found);
    }

    /** A poster page: its background colour, and its texts and images from top to bottom. */
    static Design design(JsonObject poster) {
        int w = poster.get("w").getAsInt();
        int h = poster.get("h").getAsInt();
        Design design = new Design(poster.get("title").getAsString(), w, h);
        BackgroundLayer background = new BackgroundLayer(w, h);
        background.setBackground(Color.parseColor(poster.get("color").getAsString()));
        background.setProperty("background");
        design.setBackground(background);
        List<DrawingLayer> layers = new ArrayList<>();
        float y = h / 10f;
        for (JsonElement element : poster.getAsJsonArray("layers")) {
            JsonObject entry = element.getAsJsonObject();
            DrawingLayer layer;
            if (entry.has("text")) {
                TextElement text = TextElement.create(w, h, entry.get("size").getAsInt(), entry.get("text").getAsString());
                text.setColor(Color.parseColor(entry.get("color").getAsString()));
                layer = text;
            } else {
                layer = ImageLayer.create(w, h, entry.get("image").getAsString(), 1f, null, 0.5f);
            }
            layer.setY(y);
            y += layer.getH() + h / 20f;
            if (entry.has("key")) {
                layer.setProperty(entry.get("key").getAsString());
            }
            layers.add(layer);
        }
        design.setLayers(layers);
        return design;
    }

    /** The values last submitted for the subject, else its first values. */
    private Answer values(String id, JsonObject subject) throws IOException {
        Path kept = Data.store().resolve("feed-subject-" + id + ".json");
        if (Files.exists(kept)) {
            return Answer.result(com.google.gson.JsonParser.parseString(Files.readString(kept, StandardCharsets.UTF_8)));
        }
        return Answer.result(subject.get("values"));
    }

    /** Keeps the submitted form values as the subject's; answers the number of the submission. */
    private Answer submit(Request request) throws IOException {
        String id = request.form("sid");
        if (id == null || Data.json("feed/subjects.json").getAsJsonObject().get(id) == null) {
            return Answer.error(1, "没有这个专题");
        }
        JsonObject sent = com.google.gson.JsonParser.parseString(request.form("data")).getAsJsonObject();
        String values = sent.get("data").getAsString();
        Path kept = Data.store().resolve("feed-subject-" + id + ".json");
        synchronized (FeedCalls.class) {
            Files.writeString(kept, values, StandardCharsets.UTF_8);
            Path count = Data.store().resolve("feed-subject-submits");
            long number = (Files.exists(count) ? Long.parseLong(Files.readString(count).trim()) : 0) + 1;
            Files.writeString(count, String.valueOf(number));
            return Answer.result(number);
        }
    }

    static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
