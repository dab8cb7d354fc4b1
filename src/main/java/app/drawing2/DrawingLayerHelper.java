package app.drawing2;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.drawing.design.Design;
import app.editor.group.DrawingLayer;
import app.text.BackgroundLayer;
import app.text.CircleShapeElement;
import app.text.ImageModel;
import app.text.LogoLayer;
import app.text.ShapeElement;
import app.text.TextElement;

/**
 * Makes the layer that draws an element: text, QR code, drawn shape, vector shape, background,
 * group or image.
 */
public final class DrawingLayerHelper {

    private DrawingLayerHelper() {
    }

    /**
     * The layer for the element, or null for null or an element of no known kind.
     */
    @SuppressWarnings("unchecked")
    public static Layer create(DrawingLayer element) {
        if (element == null) {
            return null;
        }
        if (element instanceof TextElement) {
            return new DrawingLabel((TextElement) element);
        } else if (element instanceof LogoLayer) {
            return new QrCodeLayer((LogoLayer) element);
        } else if (element instanceof CircleShapeElement) {
            return new ShapeLayer((CircleShapeElement) element);
        } else if (element instanceof ShapeElement) {
            return new FixedLayer((ShapeElement) element);
        } else if (element instanceof BackgroundLayer) {
            return new DrawableLayer((BackgroundLayer) element);
        } else if (element instanceof app.editor.group.GroupLayer) {
            return new GroupLayer<>((app.editor.group.GroupLayer) element);
        } else if (element instanceof ImageModel) {
            return new ImageLayer<>((ImageModel) element);
        }
        return null;
    }

    public static Layer createLayer(DrawingLayer element) {
        return create(element);
    }

    public static Layer toLayer(DrawingLayer element) {
        return create(element);
    }

    public static Layer convert(DrawingLayer element) {
        return create(element);
    }

    public static Layer wrap(DrawingLayer element) {
        return create(element);
    }

    public static Layer toElement(DrawingLayer element) {
        return create(element);
    }

    /**
     * The layer as an array, empty when no layer can be made, for the insert calls that take many.
     */
    public static Layer[] createLayers(DrawingLayer element) {
        Layer layer = create(element);
        return layer == null ? new Layer[0] : new Layer[]{layer};
    }

    /**
     * Makes the layer and attaches it to the parent, when there is one.
     */
    public static Layer createWithParent(DrawingLayer element, LayerNode parent) {
        Layer layer = create(element);
        if (layer != null && parent != null) {
            layer.attach(parent);
        }
        return layer;
    }

    // ----- filling a design with values -----

    /**
     * Every element of the design in drawing order: the background, the layers and the address
     * bar, each group followed by its children.
     */
    public static List<DrawingLayer> elementsOf(Design design) {
        List<DrawingLayer> list = new ArrayList<>();
        if (design != null) {
            if (design.getBackground() != null) {
                list.add(design.getBackground());
            }
            collect(design.getLayers(), list);
            if (design.getAddress() != null) {
                list.add(design.getAddress());
                collect(design.getAddress().getLayers(), list);
            }
        }
        return list;
    }

    private static void collect(List<DrawingLayer> layers, List<DrawingLayer> out) {
        for (DrawingLayer layer : layers) {
            if (layer == null) {
                continue;
            }
            out.add(layer);
            if (layer instanceof app.editor.group.GroupLayer) {
                collect(((app.editor.group.GroupLayer) layer).getLayers(), out);
            }
        }
    }

    /**
     * The elements bound to the template value of the key, in drawing order.
     */
    public static List<DrawingLayer> findByProperty(Design design, String key) {
        List<DrawingLayer> list = new ArrayList<>();
        for (DrawingLayer layer : elementsOf(design)) {
            if (key != null && key.equals(layer.getProperty())) {
                list.add(layer);
            }
        }
        return list;
    }

    /**
     * Sets one value on an element: a colour ("#rrggbb") on the background or a text becomes its
     * colour, anything else its content (text, QR value, image uri).
     */
    public static void applyValue(DrawingLayer layer, String value) {
        if (layer == null || value == null) {
            return;
        }
        if (value.startsWith("#") && (layer instanceof BackgroundLayer || layer instanceof TextElement)) {
            try {
                int color = Color.parseColor(value);
                if (layer instanceof TextElement) {
                    ((TextElement) layer).setColor(color);
                } else {
                    ((BackgroundLayer) layer).setUri(null, null);
                    layer.setBackground(color);
                }
                return;
            } catch (IllegalArgumentException ignored) {
                // not a colour: taken as the content below
            }
        }
        if (layer instanceof BackgroundLayer && !TextUtils.isEmpty(value)) {
            layer.setBackground(Color.TRANSPARENT);
        }
        layer.setContentValue(value);
    }

    /**
     * Applies the values of a style map (template key to {"val": value}) to the elements bound to
     * those keys. Returns the design.
     */
    public static Design applyStyles(Design design, Map<String, ? extends Map<String, String>> styles) {
        if (design == null || styles == null || styles.isEmpty()) {
            return design;
        }
        for (DrawingLayer layer : elementsOf(design)) {
            String key = layer.getProperty();
            Map<String, String> style = key == null ? null : styles.get(key);
            if (style != null && style.get("val") != null) {
                applyValue(layer, style.get("val"));
            }
        }
        return design;
    }

    /**
     * Applies the values a poster card was published with to its design. Returns the design.
     */
    public static Design applyParams(Design design, HashMap<String, HashMap<String, String>> params) {
        return applyStyles(design, params);
    }

    /**
     * Applies a producer's result (template key to {"val": value}) to the design.
     */
    public static Design applyResult(Design design, HashMap<String, HashMap<String, String>> result) {
        return applyStyles(design, result);
    }

    /**
     * Fills the elements bound to the key with the items in order (uris or texts). In "repeat"
     * mode every bound element is filled, the items used again from the start when they run out;
     * otherwise each item is used once. Returns how many elements were filled, so that the next
     * design can go on with the following item.
     */
    public static int applyGroup(Design design, String mode, String key, List items) {
        if (design == null || items == null || items.isEmpty()) {
            return 0;
        }
        boolean repeat = "repeat".equals(mode);
        int count = 0;
        for (DrawingLayer layer : findByProperty(design, key)) {
            if (!repeat && count >= items.size()) {
                break;
            }
            Object item = items.get(count % items.size());
            if (item != null) {
                applyValue(layer, String.valueOf(item));
            }
            count++;
        }
        return count;
    }

    /**
     * Puts picked items (image uris) into the design: first into the empty elements bound to the
     * key, then as new elements. In "repeat" mode a new element repeats the last element bound to
     * the key, set a little lower and to the right; otherwise, or when there is none, it is an
     * image centred on the page.
     */
    public static void addLayers(Design design, String mode, String key, Collection<String> items) {
        if (design == null || items == null || items.isEmpty()) {
            return;
        }
        List<DrawingLayer> bound = findByProperty(design, key);
        List<DrawingLayer> empty = new ArrayList<>();
        for (DrawingLayer layer : bound) {
            if (TextUtils.isEmpty(layer.getContentValue())) {
                empty.add(layer);
            }
        }
        DrawingLayer template = "repeat".equals(mode) && !bound.isEmpty() ? bound.get(bound.size() - 1) : null;
        int index = 0;
        int added = 0;
        for (String item : items) {
            if (index < empty.size()) {
                applyValue(empty.get(index++), item);
                continue;
            }
            DrawingLayer layer;
            if (template != null && design.getLayers().contains(template)) {
                layer = template.copy();
                layer.setId(null);
                added++;
                layer.offset(design.getWidth() * 0.04f * added, design.getHeight() * 0.04f * added);
                applyValue(layer, item);
            } else {
                layer = app.text.ImageLayer.create(design.getWidth(), design.getHeight(), item, 1f, null, 0.5f);
                layer.setProperty(key);
            }
            design.getLayers().add(layer);
        }
    }

    // ----- attributes of an element -----

    /**
     * Puts the common attributes of an element into the map: its box, rotation, alpha, flips,
     * lock, visibility, background, padding, template key and relation. Returns the map.
     */
    public static Map<String, Object> extractAttributes(DrawingLayer layer, Map<String, Object> out) {
        if (layer == null) {
            return out;
        }
        out.put("x", layer.getX());
        out.put("y", layer.getY());
        out.put("w", layer.getW());
        out.put("h", layer.getH());
        out.put("rotation", layer.getRotation());
        out.put("alpha", layer.getAlpha());
        out.put("flipX", layer.isFlipX());
        out.put("flipY", layer.isFlipY());
        out.put("lock", layer.isLock());
        out.put("lockScale", layer.isLockScale());
        out.put("visible", layer.isVisible());
        out.put("background", layer.getBackground());
        out.put("padding", layer.getPadding());
        out.put("property", layer.getProperty());
        out.put("relation", layer.getRelation());
        out.put("link", layer.getLink());
        return out;
    }

    /**
     * Sets on the element the attributes of the map that extractAttributes made; with keys, only
     * those attributes, otherwise all but the box (the element keeps its own size and place).
     * Returns the element.
     */
    public static DrawingLayer applyAttributes(DrawingLayer layer, Collection<String> keys, Map<String, Object> attrs) {
        if (layer == null || attrs == null) {
            return layer;
        }
        for (Map.Entry<String, Object> entry : attrs.entrySet()) {
            String name = entry.getKey();
            Object v = entry.getValue();
            if (keys != null ? !keys.contains(name) : ("x".equals(name) || "y".equals(name) || "w".equals(name) || "h".equals(name))) {
                continue;
            }
            switch (name) {
                case "x": layer.setX((Float) v); break;
                case "y": layer.setY((Float) v); break;
                case "w": layer.setW((Float) v); break;
                case "h": layer.setH((Float) v); break;
                case "rotation": layer.setRotation((Float) v); break;
                case "alpha": layer.setAlpha((Float) v); break;
                case "flipX": layer.setFlipX((Boolean) v); break;
                case "flipY": layer.setFlipY((Boolean) v); break;
                case "lock": layer.setLock((Boolean) v); break;
                case "lockScale": layer.setLockScale((Boolean) v); break;
                case "visible": layer.setVisible((Boolean) v); break;
                case "background": layer.setBackground((Integer) v); break;
                case "padding": layer.setPadding((Integer) v); break;
                case "property": layer.setProperty((String) v); break;
                case "relation": layer.setRelation((String) v); break;
                case "link": layer.setLink((String) v); break;
                default: break;
            }
        }
        return layer;
    }
}
