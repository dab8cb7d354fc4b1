/*
 * Fills a design's tagged layers with new content. process has BackgroundAnalyzer group layers by
 * their property string and describe the background, lets a subclass's resolveValues map
 * properties to value arrays, and then applyStyles writes those values into the matching layers in
 * place. The analysis also rates whether the background reads as dark or light, from its own color
 * or from a vote over the colors of uncovered layers, and hands that to resolveValues in the
 * groups.
 */
package poster;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.drawing.design.Design;
import app.editor.group.DrawingLayer;
import app.text.BackgroundLayer;
import app.text.CircleShapeElement;
import app.text.ImageLayer;
import app.text.LogoLayer;
import app.text.ShapeElement;
import app.text.TextElement;
import textlayout.TextLayout;

public abstract class TemplateStyler {

    public final BackgroundAnalyzer analyzer = new BackgroundAnalyzer();
    /**
     * Created on first use by setTextValues and reused on every later call.
     */
    public TextLayout textMeasurer;

    /**
     * Mutates and returns the same Design instance; a null design comes back as null, and a null
     * or empty value map leaves the design unchanged.
     */
    public final Design process(Design output, Object... values) {
        if (output == null) return output;
        final LayerGroups groups = analyzer.analyze(output);
        final Map<String, String[]> styleValues = resolveValues(output, groups, values);
        if (styleValues != null && styleValues.size() > 0) {
            applyStyles(output, groups, styleValues);
        }
        return output;
    }

    public void applyStyles(@NonNull Design output, @NonNull LayerGroups groups, @NonNull Map<String, String[]> styleValues) {
        // Only the first background value is used, and an empty string there leaves the background
        // alone.
        String[] value = styleValues.get("background");
        if (value != null && value.length > 0 && !TextUtils.isEmpty(value[0])) {
            output.getBackground().setContentValue(value[0]);
        }
        // set images
        for (String property : groups.imageLayers.keySet()) {
            if (property != null && styleValues.containsKey(property)) {
                setValues(groups.imageLayers.get(property), styleValues.get(property));
            }
        }
        // set texts
        for (String property : groups.textLayers.keySet()) {
            if (property != null && styleValues.containsKey(property)) {
                // Only the property named text is wrapped to fit each layer's box; text layers
                // under any other property get the raw string.
                if("text".equals(property)){
                    setTextValues(groups.textLayers.get(property), styleValues.get(property));
                } else {
                    setValues(groups.textLayers.get(property), styleValues.get(property));
                }
            }
        }
        // set shapes
        for (String property : groups.shapeLayers.keySet()) {
            if (property != null && styleValues.containsKey(property)) {
                setValues(groups.shapeLayers.get(property), styleValues.get(property));
            }
        }
    }

    /**
     * Receives the grouped layers, the background info and the extra arguments given to process;
     * keys are layer properties, plus background for the page background.
     */
    public abstract Map<String, String[]> resolveValues(Design output, LayerGroups groups, Object... values);

    public final void setValues(List<? extends DrawingLayer> drawingLayers, String... values) {
        if (drawingLayers == null || drawingLayers.size() < 1) return;
        if (values == null || values.length < 1) return;
        final int s = drawingLayers.size();
        for (int i = 0; i < s; i++) {
            DrawingLayer layer = drawingLayers.get(i);
            // Values repeat cyclically across the layers: five layers with values A and B receive
            // A, B, A, B, A.
            final String value = values[i % values.length];
            layer.setContentValue(value);
        }
    }

    public final void setTextValues(List<? extends TextElement> drawingLayers, String... values) {
        if (drawingLayers == null || drawingLayers.size() < 1) return;
        if (values == null || values.length < 1) return;
        if (textMeasurer == null) {
            textMeasurer = new TextLayout();
        }
        final int size = drawingLayers.size();
        for (int i = 0; i < size; i++) {
            TextElement layer = drawingLayers.get(i);
            final String value = values[i % values.length];
            // Wraps the string to the layer's content width and height using its font size, letter
            // spacing and line spacing before storing it.
            final String format = textMeasurer.wrapText(value, layer.getContentW(), layer.getContentH(), layer.getSize(), layer.getLetterSpacing(), layer.getLineSpacing(), 0);
            layer.setContentValue(format);
        }
    }

    /**
     * Layers with the same property are collected per kind in their order in the design, which is
     * the order the value cycling follows.
     */
    public static class LayerGroups {
        public final BackgroundInfo background = new BackgroundInfo();
        public final Map<String, List<ImageLayer>> imageLayers = new HashMap<>();
        public final Map<String, List<TextElement>> textLayers = new HashMap<>();
        public final Map<String, List<LogoLayer>> shapeLayers = new HashMap<>();

        public static void addLayerTo(LayerGroups groups, DrawingLayer layer) {
            groups.groupByProperty(layer);
        }

        public final void groupByProperty(DrawingLayer layer) {
            final String property = layer == null ? null : layer.getProperty();
            if (TextUtils.isEmpty(property)) return;
            // group by layer type
            List list = null;
            // Because the checks run in this order, a layer matching more than one type lands only
            // in the first matching group; layers of other types are not grouped.
            if (layer instanceof ImageLayer) {
                list = imageLayers.get(property);
                if (list == null) {
                    imageLayers.put(property, list = new ArrayList<ImageLayer>());
                }
            } else if (layer instanceof TextElement) {
                list = textLayers.get(property);
                if (list == null) {
                    textLayers.put(property, list = new ArrayList<TextElement>());
                }
            } else if (layer instanceof LogoLayer) {
                list = shapeLayers.get(property);
                if (list == null) {
                    shapeLayers.put(property, list = new ArrayList<LogoLayer>());
                }
            }
            // The raw list lets one add call serve all three typed maps.
            if (list != null) {
                ((List<DrawingLayer>) list).add(layer);
            }
        }
    }

    /**
     * Fields keep their defaults (opaque false, type null, ratio and color zero) when analyze gets
     * a null or invalid design.
     */
    public static class BackgroundInfo {
        public boolean opaque;
        public String type;
        public float aspectRatio;
        public int color;
    }

    public static class BackgroundAnalyzer {

        public final boolean isDark(int color) {
            float R = Color.red(color);
            float g = Color.green(color);
            float b = Color.blue(color);
            // Weighted luma below 180 counts as dark: white gives 255 and is light, while grey
            // 128,128,128 gives 128 and is dark.
            return 0.299f * R + 0.587f * g + 0.114f * b < 180;
        }

        /**
         * Returns false when the layer's center lies strictly inside any earlier non-null layer in
         * the list, transparent ones included, or when the layer is under one unit wide or high. A
         * layer at 0,0 sized 100 by 50 has center 50,25, which an earlier layer spanning x 40 to
         * 140 and y 0 to 60 contains.
         */
        public final boolean isUncovered(final List<DrawingLayer> layers, final int index, @NonNull DrawingLayer layer) {
            if (layer.getW() < 1 || layer.getH() < 1) return false;
            final float[] center = {layer.getX() + layer.getW() / 2, layer.getY() + layer.getH() / 2};
            for (int i = 0; i < index; i++) {
                DrawingLayer last = layers.get(i);
                if (last == null) continue;
                if (center[0] > last.getX() && center[0] < (last.getX() + last.getW())
                        && center[1] > last.getY() && center[1] < (last.getY() + last.getH())) {
                    return false;
                }
            }
            return true;
        }

        public LayerGroups analyze(Design output) {
            final LayerGroups groups = new LayerGroups();
            if (output == null || !output.isValid()) return groups;

            groups.background.aspectRatio = 1f * output.getWidth() / output.getHeight();
            // Opaque starts true and a uri background clears it; a color background sets it to
            // whether that color is dark, while relation and none backgrounds keep it true.
            groups.background.opaque = true;

            BackgroundLayer background = output.getBackground();
            if (!TextUtils.isEmpty(background.getRelation())) {
                groups.background.type = "relation";
            } else if (TextUtils.equals(background.getProperty(), "background")) {// 背景可以是图片或者颜色
                if (!TextUtils.isEmpty(background.getUri())) {
                    groups.background.opaque = false;
                    groups.background.type = "uri";
                } else if (background.getBackground() != 0) {
                    groups.background.type = "color";
                    groups.background.color = background.getBackground();
                    groups.background.opaque = isDark(background.getBackground());
                } else {
                    groups.background.type = "none";
                }
            } else {
                groups.background.type = "none";
            }

            final List<DrawingLayer> layers = output.getLayers();
            final int size = layers.size();
            int bright = 0, dark = 0, color = 0;
            for (int i = 0; i < size; i++) {
                DrawingLayer layer = layers.get(i);
                if (layer == null) continue;
                // Nearly invisible layers are neither grouped nor counted.
                if (layer.getAlpha() < 0.001f) continue;
                // property
                if (!TextUtils.isEmpty(layer.getProperty())) {
                    LayerGroups.addLayerTo(groups, layer);
                }
                // Once the background already counts as opaque, the loop only groups layers and
                // skips the color vote.
                if (groups.background.opaque) continue;
                // check layer color
                if (layer.getBackground() != 0) {
                    color = layer.getBackground();
                } else if (layer instanceof TextElement && ((TextElement) layer).getColor() != 0) {
                    color = ((TextElement) layer).getColor();
                } else if (layer instanceof CircleShapeElement) {
                    CircleShapeElement shape = ((CircleShapeElement) layer);
                    if (shape.getStroke_width() > 0
                            && shape.getStroke_color() != 0) {
                        color = shape.getStroke_color();
                    } else if (shape.getFill() != 0) {
                        color = shape.getFill();
                    } else {
                        color = 0;
                    }
                } else if (layer instanceof ShapeElement) {
                    color = ((ShapeElement) layer).getIndexColor(0);
                } else {
                    color = 0;
                }

                // Zero means no color was found. The color comes from the layer background first,
                // then a text color, then a circle's stroke if it has width and color or else its
                // fill, then a shape's first indexed color.
                if (color == 0) continue;
                if (isUncovered(layers, i, layer)) {
                    if (isDark(color)) {
                        dark++;
                    } else {
                        bright++;
                    }
                }
            }
            if (!groups.background.opaque) {
                // Light layers win ties: three light against two dark sets opaque true, and so
                // does zero against zero.
                groups.background.opaque = bright >= dark;
            }
            return groups;
        }

    }

}
