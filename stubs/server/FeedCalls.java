package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.quavatro.xinyu.module.bean.poster.PosterDataBean;

/**
 * Part of the replacement of the app's servers (see Server): the daily cards, the posters' data and
 * the feed subjects' values on common.service.example, from stubs/server/data/feed/. A day's cards
 * are taken in turn from the pool by the day's number, so each date has its own; a poster's data is
 * its template (stubs/server/data/templates/{id}.json, drawings saved by the app's editor); what the
 * audit page submits is kept for the run and answered as the subject's values from then on.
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
        if (path.matches("app/feed/subject/\\d+/values")) {
            return values(path.split("/")[3]);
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
        int page = Math.max(1, Request.number(request.query("page"), 1));
        int size = Request.number(request.query("size"), 0);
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
        return Answer.result(cards.isEmpty() ? 1 : 0, day.format(DAY), cards);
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

    /** The data of each poster asked for that has a template. */
    private Answer posterData(JsonArray asked) throws IOException {
        List<PosterDataBean> found = new ArrayList<>();
        for (JsonElement element : asked) {
            JsonObject query = element.getAsJsonObject();
            long id = query.has("_id") ? query.get("_id").getAsLong() : 0;
            String data = TemplateCalls.data(id);
            if (data == null) {
                continue;
            }
            String type = query.has("type") ? query.get("type").getAsString() : "tid";
            found.add(new PosterDataBean(id, type, Data.md5(data), data, TemplateCalls.updated(id)));
        }
        return Answer.result(found);
    }

    /** The values last submitted for the subject, else its first values. */
    private Answer values(String id) throws IOException {
        Path kept = Data.store().resolve("feed-subject-" + id + ".json");
        if (Files.exists(kept)) {
            return Answer.result(JsonParser.parseString(Files.readString(kept, StandardCharsets.UTF_8)));
        }
        JsonElement values = Data.json("feed/values.json").getAsJsonObject().get(id);
        return values == null ? Answer.error(1, "没有这个专题") : Answer.result(values);
    }

    /** Keeps the submitted form values as the subject's; answers the number of the submission. */
    private Answer submit(Request request) throws IOException {
        String id = request.form("sid");
        if (id == null || Data.json("feed/values.json").getAsJsonObject().get(id) == null) {
            return Answer.error(1, "没有这个专题");
        }
        JsonObject sent = JsonParser.parseString(request.form("data")).getAsJsonObject();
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
}
