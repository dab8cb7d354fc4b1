/*
 * Loads an SVG document from a file path or URL on a background thread, then pulls each path tag's
 * d data and hex fill out with regular expressions. The paths and colours go into two parallel
 * lists, and the viewBox width and height are kept beside them. Drawing scales the view box to the
 * element's content box and fills each path with the element's colour for that index, falling back
 * to the file's colour. parse, getPathColors and drawContent are synchronized on the layer, so the
 * lists are not read while they are being refilled. loadedUri names the current load, so a
 * superseded load's result is dropped.
 */
package app.drawing2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.PathParser;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.text.ShapeElement;

/**
 * Vector shape layer: reads the SVG file of a ShapeElement, keeps its paths with their own fill
 * colours, and draws them scaled to the content box; a path whose index has a colour in the element
 * is drawn in that colour instead.
 */
public class FixedLayer extends Layer<ShapeElement> {

    public static final Pattern PATH = Pattern.compile("<path\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    public static final Pattern ATTR_D = Pattern.compile("\\sd\\s*=\\s*\"([^\"]*)\"");
    /**
     * Only a double-quoted # followed by 3 to 8 hex digits matches; any other fill leaves the path
     * black.
     */
    public static final Pattern ATTR_FILL = Pattern.compile("\\sfill\\s*=\\s*\"(#[0-9a-fA-F]{3,8})\"");
    public static final Pattern VIEW_BOX = Pattern.compile("viewBox\\s*=\\s*\"([^\"]*)\"");

    public final List<Path> paths = new ArrayList<>();
    public final List<Integer> colors = new ArrayList<>();
    public final Matrix matrix = new Matrix();
    public final Path drawPath = new Path();
    public float viewWidth, viewHeight;
    public volatile String loadedUri;

    public FixedLayer(@NonNull ShapeElement element) {
        super(element);
    }

    @Override
    public void onAttach(LayerNode parent) {
        super.onAttach(parent);
        load(getElement().getUri());
    }

    /**
     * Reads the SVG on a background thread; once it is parsed, redraws and has the menu rebuilt.
     */
    public void load(final String uri) {
        // A uri that is already loading or loaded is not read again.
        if (uri == null || uri.equals(loadedUri)) {
            return;
        }
        // Set before the thread starts so that a later load replaces it, and the older thread then
        // fails the check below.
        loadedUri = uri;
        new Thread(() -> {
            String svg = read(uri);
            if (svg != null && uri.equals(loadedUri)) {
                parse(svg);
                redraw();
                // the layer's menu has a colour entry per path: the scene has it built again
                if (parent() instanceof LayerContainer) ((LayerContainer) parent()).addLayers();
            } else if (svg == null && uri.equals(loadedUri)) {
                // Clearing it after a failed read lets the same uri be tried again.
                loadedUri = null;
            }
        }).start();
    }

    public static String read(String uri) {
        // A path starting with "/" is read as a file, anything else as a URL. The \A delimiter
        // makes the whole stream one token. An empty stream or any exception gives null.
        try (InputStream in = uri.startsWith("/") ? new java.io.FileInputStream(new File(uri))
                : new URL(uri).openStream();
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public synchronized void parse(String svg) {
        paths.clear();
        colors.clear();
        Matcher box = VIEW_BOX.matcher(svg);
        if (box.find()) {
            String[] v = box.group(1).trim().split("[\\s,]+");
            // "0 0 24 24" gives a 24 by 24 view box; any other count keeps the earlier size.
            if (v.length == 4) {
                viewWidth = Float.parseFloat(v[2]);
                viewHeight = Float.parseFloat(v[3]);
            }
        }
        Matcher m = PATH.matcher(svg);
        while (m.find()) {
            String tag = m.group();
            Matcher d = ATTR_D.matcher(tag);
            // Tags without d are skipped, so a path index counts only the paths that were kept,
            // and the element's index colours use that count.
            if (!d.find()) {
                continue;
            }
            Path path = PathParser.createPathFromPathData(d.group(1));
            Matcher fill = ATTR_FILL.matcher(tag);
            paths.add(path);
            colors.add(fill.find() ? parseFill(fill.group(1)) : Color.BLACK);
        }
    }

    private static int parseFill(String hex) {
        // #abc is expanded to #aabbcc before parsing.
        if (hex.length() == 4) {
            hex = "#" + hex.charAt(1) + hex.charAt(1) + hex.charAt(2) + hex.charAt(2)
                    + hex.charAt(3) + hex.charAt(3);
        }
        return Color.parseColor(hex);
    }

    /**
     * The colour each path is drawn in, path index to colour.
     */
    public synchronized SparseArray<Integer> getPathColors() {
        SparseArray<Integer> result = new SparseArray<>();
        for (int i = 0; i < colors.size(); i++) {
            int color = getElement().getIndexColor(i);
            // A colour of 0 from the element means no override for that path.
            result.put(i, color != 0 ? color : colors.get(i));
        }
        return result;
    }

    public void setPathColor(int index, int color) {
        getElement().setIndexColor(index, color);
        notifyChanged(false);
    }

    public void setSvgUri(String uri) {
        getElement().setUri(uri);
        load(uri);
        notifyChanged(true);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public synchronized void drawContent(Canvas canvas, boolean fullRender, ShapeElement element, Paint paint, Map<String, String> args) {
        if (paths.isEmpty() || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // A 24 by 24 view box in a 240 by 120 content box scales by 10 and 5.
        matrix.setScale(element.getContentW() / viewWidth, element.getContentH() / viewHeight);
        int alpha = paint.getAlpha();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < paths.size(); i++) {
            int color = element.getIndexColor(i);
            paint.setColor(color != 0 ? color : colors.get(i));
            // A layer alpha of 200 with a colour alpha of 128 gives round(200 * 128 / 255) = 100.
            paint.setAlpha(Math.round(alpha * Color.alpha(paint.getColor()) / 255f));
            // The stored paths stay in view-box units; only the copy is scaled.
            drawPath.set(paths.get(i));
            drawPath.transform(matrix);
            canvas.drawPath(drawPath, paint);
        }
        // The shared paint gets the layer's alpha back for whatever draws with it next.
        paint.setAlpha(alpha);
    }
}
