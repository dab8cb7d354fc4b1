package textlayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.graphics.PathParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import app.icon.PathIcon;
import log.Logger;

/**
 * Decodes an SVG document into a {@link PathIcon}: the view box (or the width and height when
 * there is none) and every path element with its fill and stroke. A paint attribute missing on a
 * path is looked up on its enclosing groups, either as an attribute or inside a style attribute;
 * fill defaults to black, stroke to none. Shared through ServiceLocator, so it keeps no state.
 */
public class SvgDecoder {

    /**
     * The icon of an SVG document, or null when the document can't be read or has nothing to
     * draw. The stream is closed.
     */
    public PathIcon decode(InputStream in) {
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // External entities are never loaded.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            Document doc = factory.newDocumentBuilder().parse(stream);
            Element svg = doc.getDocumentElement();
            float minX = 0f, minY = 0f, width, height;
            String[] box = svg.getAttribute("viewBox").trim().split("[\\s,]+");
            if (box.length >= 4) {
                minX = parseFloat(box[0], 0f);
                minY = parseFloat(box[1], 0f);
                width = parseFloat(box[2], 0f);
                height = parseFloat(box[3], 0f);
            } else {
                width = parseFloat(svg.getAttribute("width"), 0f);
                height = parseFloat(svg.getAttribute("height"), 0f);
            }
            List<PathIcon.Segment> segments = new ArrayList<>();
            NodeList paths = svg.getElementsByTagName("path");
            for (int i = 0; i < paths.getLength(); i++) {
                Element element = (Element) paths.item(i);
                String data = element.getAttribute("d");
                if (TextUtils.isEmpty(data)) continue;
                Path path = PathParser.createPathFromPathData(data);
                if (minX != 0f || minY != 0f) {
                    path.offset(-minX, -minY);
                }
                float opacity = parseFloat(paint(element, "opacity"), 1f);
                int fill = parseColor(paint(element, "fill"), Color.BLACK,
                        opacity * parseFloat(paint(element, "fill-opacity"), 1f));
                segments.add(new PathIcon.Segment(path, fill, stroke(element, opacity)));
            }
            PathIcon icon = new PathIcon(width, height, segments);
            return icon.isValid() ? icon : null;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * Decodes the SVG at a content, file or resource uri; null when it can't be opened.
     */
    public PathIcon decode(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            return decode(context.getContentResolver().openInputStream(uri));
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    private static PathIcon.Stroke stroke(Element element, float opacity) {
        int color = parseColor(paint(element, "stroke"), 0,
                opacity * parseFloat(paint(element, "stroke-opacity"), 1f));
        if (color == 0) {
            return null;
        }
        float width = parseFloat(paint(element, "stroke-width"), 1f);
        String cap = paint(element, "stroke-linecap");
        String join = paint(element, "stroke-linejoin");
        float[] dashes = null;
        String dash = paint(element, "stroke-dasharray");
        if (dash != null && !"none".equals(dash)) {
            String[] items = dash.trim().split("[\\s,]+");
            dashes = new float[items.length % 2 == 0 ? items.length : items.length * 2];
            for (int i = 0; i < dashes.length; i++) {
                dashes[i] = parseFloat(items[i % items.length], 0f);
            }
        }
        return new PathIcon.Stroke(color, width,
                "round".equals(cap) ? Paint.Cap.ROUND : "square".equals(cap) ? Paint.Cap.SQUARE : null,
                "round".equals(join) ? Paint.Join.ROUND : "bevel".equals(join) ? Paint.Join.BEVEL : null,
                dashes);
    }

    /**
     * A paint property of the element or its nearest enclosing group that sets it, as an attribute
     * or inside a style attribute; null when none does.
     */
    private static String paint(Element element, String name) {
        for (Node node = element; node instanceof Element; node = node.getParentNode()) {
            Element e = (Element) node;
            String style = e.getAttribute("style");
            if (!TextUtils.isEmpty(style)) {
                for (String item : style.split(";")) {
                    int colon = item.indexOf(':');
                    if (colon > 0 && item.substring(0, colon).trim().equals(name)) {
                        return item.substring(colon + 1).trim();
                    }
                }
            }
            if (e.hasAttribute(name)) {
                return e.getAttribute(name).trim();
            }
        }
        return null;
    }

    /**
     * A colour as #rgb, #rrggbb, rgb(r, g, b) or a colour name, with the opacity applied to its
     * alpha; "none" is 0 (nothing painted) and a missing or unreadable colour is the default.
     */
    private static int parseColor(String value, int def, float opacity) {
        int color = def;
        if (value != null) {
            try {
                if ("none".equals(value) || "transparent".equals(value)) {
                    color = 0;
                } else if (value.startsWith("#") && value.length() == 4) {
                    char r = value.charAt(1), g = value.charAt(2), b = value.charAt(3);
                    color = Color.parseColor("#" + r + r + g + g + b + b);
                } else if (value.startsWith("rgb(") && value.endsWith(")")) {
                    String[] items = value.substring(4, value.length() - 1).split(",");
                    color = Color.rgb(Integer.parseInt(items[0].trim()), Integer.parseInt(items[1].trim()),
                            Integer.parseInt(items[2].trim()));
                } else {
                    color = Color.parseColor(value);
                }
            } catch (Exception ignored) {
                color = def;
            }
        }
        if (color == 0 || opacity >= 1f) {
            return color;
        }
        int alpha = Math.round(Color.alpha(color) * Math.max(0f, opacity));
        return (color & 0x00ffffff) | (alpha << 24);
    }

    /**
     * A number, with any unit after it ("24px") ignored.
     */
    private static float parseFloat(String value, float def) {
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        int end = 0;
        while (end < value.length() && "0123456789.-+eE".indexOf(value.charAt(end)) >= 0) end++;
        try {
            return Float.parseFloat(value.substring(0, end));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
