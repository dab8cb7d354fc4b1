package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the replacement of the app's servers (see Server): the editor's resources. Lists of
 * stickers, backgrounds and masks by type and category (story.cdn.example whole, common.service.example
 * by page), each element's file by id (resource_element, common/storage under hex(id + 9999)) or by
 * parser and key (resource_parser), the picker's photos (app/resources/photo, by group and search
 * words), the fonts (fonts.cdn.example, and as the ZIP the drawing board unpacks from
 * static.example/fonts/) and the fonts' name pictures on the fonts_svg_hosts mirrors, drawn from
 * the font's own glyphs, and the drawing board's lists of shapes, shades, stickers and fonts
 * (api.sample-app.example app/res/{type}), and the icon font the text layer's menu fetches from
 * at.alicdn.com (a machine font named in iconfonts.json). Answers come from data/resources/elements.json and fonts.json;
 * what they don't hold is left to the other calls (and so ends in 404).
 */
public class ResourceCalls implements Calls {

    private static final Pattern LIST = Pattern.compile("/api/rest/app/resources/([\\w-]+)");
    private static final Pattern ELEMENT = Pattern.compile("/api/rest/app/resource_element/(\\d+)");
    private static final Pattern STORAGE = Pattern.compile("/api/rest/common/storage/([0-9a-fA-F]{1,15})");
    private static final Pattern PARSER = Pattern.compile("/api/rest/app/resource_parser/([\\w-]+)");
    private static final Pattern FONT = Pattern.compile("/api/rest/fonts/src/(.+)\\.ttf");
    private static final Pattern FONT_ZIP = Pattern.compile("/fonts/(.+)\\.zip");
    private static final Pattern FONT_NAME = Pattern.compile(".*/svg/([^/]+)\\.svg");
    private static final Pattern ICON_FONT = Pattern.compile("/t/(\\w+)\\.ttf");
    private static final Pattern BOARD = Pattern.compile("/api/rest/app/res/(shape|shade|sticker|font)");

    @Override
    public Answer answer(Request request) throws IOException {
        if (!"GET".equals(request.method())) {
            return null;
        }
        String host = request.host();
        String path = request.path();
        Matcher m;
        if (("story.cdn.example".equals(host) || "common.service.example".equals(host)) && (m = LIST.matcher(path)).matches()) {
            return list(request, m.group(1));
        }
        if (("resources.example".equals(host) || "common.service.example".equals(host)) && (m = ELEMENT.matcher(path)).matches()) {
            return file(element("id", Long.parseLong(m.group(1))));
        }
        if ("common.service.example".equals(host) && (m = STORAGE.matcher(path)).matches()) {
            return file(element("id", Long.parseLong(m.group(1), 16) - 9999));
        }
        if ("common.service.example".equals(host) && (m = PARSER.matcher(path)).matches()) {
            for (JsonElement e : elements()) {
                JsonObject o = e.getAsJsonObject();
                if (m.group(1).equals(text(o, "type")) && text(o, "key") != null && text(o, "key").equals(request.query("key"))) {
                    return file(o);
                }
            }
            return null;
        }
        if ("api.sample-app.example".equals(host) && (m = BOARD.matcher(path)).matches()) {
            return board(m.group(1));
        }
        if ("fonts.cdn.example".equals(host) && (m = FONT.matcher(path)).matches()) {
            Path font = font(m.group(1));
            return font == null ? null : Answer.bytes(Files.readAllBytes(font), "font/ttf");
        }
        if ("static.example".equals(host) && (m = FONT_ZIP.matcher(path)).matches()) {
            Path font = font(m.group(1));
            return font == null ? null : Answer.zip(m.group(1) + ".ttf", Files.readAllBytes(font));
        }
        if ("at.alicdn.com".equals(host) && (m = ICON_FONT.matcher(path)).matches()) {
            JsonElement file = Data.json("resources/iconfonts.json").getAsJsonObject().get(m.group(1));
            return file == null ? null : Answer.bytes(Files.readAllBytes(Paths.get(file.getAsString())), "font/ttf");
        }
        if (host.startsWith("mirror-") && host.endsWith(".example") && (m = FONT_NAME.matcher(path)).matches()) {
            Path font = font(m.group(1));
            return font == null ? null : Answer.bytes(nameSvg(font, fontName(m.group(1))), "image/svg+xml");
        }
        return null;
    }

    /**
     * The items of the type in the category the query names ("hot": those marked hot; photos name
     * theirs as the group g), and with a search q, those whose words hold each of its words. Given a
     * page and a size (common.service.example), that page of them, counted from 0; else all of them.
     */
    private static Answer list(Request request, String type) throws IOException {
        String cid = request.query("cid") != null ? request.query("cid") : request.query("g");
        String q = request.query("q") == null ? "" : request.query("q").trim().toLowerCase(Locale.ROOT);
        List<JsonElement> items = new ArrayList<>();
        for (JsonElement e : elements()) {
            JsonObject o = e.getAsJsonObject();
            if (!type.equals(text(o, "type"))) {
                continue;
            }
            boolean in = cid == null || ("hot".equals(cid) ? o.get("hot").getAsBoolean() : cid.equals(text(o, "cid")));
            for (String word : q.isEmpty() ? new String[0] : q.split("\\s+")) {
                in &= text(o, "words") != null && text(o, "words").toLowerCase(Locale.ROOT).contains(word);
            }
            if (in) {
                items.add(o.get("item"));
            }
        }
        int size = Request.number(request.query("size"), 0);
        if (size <= 0) {
            return Answer.items(false, "", items, Collections.emptyList());
        }
        int from = Math.min(items.size(), Math.max(0, Request.number(request.query("page"), 0)) * size);
        int to = Math.min(items.size(), from + size);
        return Answer.items(to < items.size(), String.valueOf(to), items.subList(from, to), Collections.emptyList());
    }

    /**
     * The drawing board's list of the type: a shape or shade for each SVG static.example serves in
     * that folder (the key is the file's name), the stickers' images for stickers, the fonts of
     * fonts.json by name and key for fonts. Whole, on one page.
     */
    private static Answer board(String type) throws IOException {
        List<Object> items = new ArrayList<>();
        if ("font".equals(type)) {
            for (JsonElement e : Data.json("resources/fonts.json").getAsJsonArray()) {
                JsonObject item = new JsonObject();
                item.addProperty("cate", 61);
                item.addProperty("name", text(e.getAsJsonObject(), "name"));
                item.addProperty("key", text(e.getAsJsonObject(), "key"));
                items.add(item);
            }
        } else if ("sticker".equals(type)) {
            for (JsonElement e : elements()) {
                JsonObject o = e.getAsJsonObject();
                if ("sticker".equals(text(o, "type")) && o.getAsJsonObject("item").get("cate").getAsInt() == 71) {
                    JsonObject item = new JsonObject();
                    item.addProperty("cate", 55);
                    item.addProperty("url", text(o.getAsJsonObject("item"), "u"));
                    item.addProperty("ratio", 1);
                    items.add(item);
                }
            }
        } else {
            try (java.util.stream.Stream<Path> files = Files.list(Data.path("static.example/" + type))) {
                files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".svg")).sorted().forEach(n -> {
                    JsonObject item = new JsonObject();
                    item.addProperty("cate", "shape".equals(type) ? 52 : 51);
                    item.addProperty("key", n.substring(0, n.length() - 4));
                    items.add(item);
                });
            }
        }
        return Answer.items(false, "", items, Collections.emptyList());
    }

    private static JsonArray elements() throws IOException {
        return Data.json("resources/elements.json").getAsJsonArray();
    }

    private static JsonObject element(String field, long value) throws IOException {
        for (JsonElement e : elements()) {
            if (e.getAsJsonObject().get(field).getAsLong() == value) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static Answer file(JsonObject element) throws IOException {
        return element == null ? null : Answer.file(Data.path(text(element, "file")));
    }

    /** The installed file of the font of the key or name; null when the server holds none. */
    private static Path font(String keyOrName) throws IOException {
        JsonObject font = fontEntry(keyOrName);
        Path file = font == null ? null : Paths.get(text(font, "file"));
        return file != null && Files.isRegularFile(file) ? file : null;
    }

    private static String fontName(String keyOrName) throws IOException {
        return text(fontEntry(keyOrName), "name");
    }

    private static JsonObject fontEntry(String keyOrName) throws IOException {
        for (JsonElement e : Data.json("resources/fonts.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            if (keyOrName.equals(text(o, "key")) || keyOrName.equals(text(o, "name"))) {
                return o;
            }
        }
        return null;
    }

    /** The font's name set in the font itself, as one SVG path of its glyph outlines. */
    private static byte[] nameSvg(Path file, String name) throws IOException {
        Font font;
        try {
            font = Font.createFont(Font.TRUETYPE_FONT, file.toFile()).deriveFont(48f);
        } catch (java.awt.FontFormatException e) {
            throw new IOException(e);
        }
        java.awt.Shape outline = font.createGlyphVector(new FontRenderContext(null, true, true), name).getOutline();
        Rectangle2D box = outline.getBounds2D();
        StringBuilder d = new StringBuilder();
        double[] p = new double[6];
        for (PathIterator it = outline.getPathIterator(null); !it.isDone(); it.next()) {
            int segment = it.currentSegment(p);
            String op = segment == PathIterator.SEG_MOVETO ? "M" : segment == PathIterator.SEG_LINETO ? "L"
                    : segment == PathIterator.SEG_QUADTO ? "Q" : segment == PathIterator.SEG_CUBICTO ? "C" : "Z";
            d.append(op);
            int points = segment == PathIterator.SEG_QUADTO ? 2 : segment == PathIterator.SEG_CUBICTO ? 3 : segment == PathIterator.SEG_CLOSE ? 0 : 1;
            for (int i = 0; i < points; i++) {
                d.append(String.format(Locale.ROOT, "%.1f %.1f ", p[2 * i] - box.getX(), p[2 * i + 1] - box.getY()));
            }
        }
        String svg = String.format(Locale.ROOT, "<svg xmlns=\"http://www.w3.org/2000/svg\" viewBox=\"0 0 %d %d\"><path fill=\"#000000\" d=\"%s\"/></svg>",
                (int) Math.ceil(box.getWidth()), (int) Math.ceil(box.getHeight()), d.toString().trim());
        return svg.getBytes(StandardCharsets.UTF_8);
    }

    private static String text(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
