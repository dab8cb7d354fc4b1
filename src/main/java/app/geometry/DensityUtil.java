package app.geometry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.HashUtils;

/**
 * Drawing helpers: unit conversion, rotation geometry, rounded clip paths, deep copies and hashes
 * of drawing data, bitmap saving and file headers.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The point rotated about the origin by degrees (clockwise on screen).
     */
    public static float[] rotatePoint(float x, float y, float degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new float[]{(float) (x * cos - y * sin), (float) (x * sin + y * cos)};
    }

    /**
     * The bounds of the rectangle rotated by degrees about its centre.
     */
    public static RectF rotatedBounds(float x, float y, float w, float h, float degrees) {
        RectF rect = new RectF(x, y, x + w, y + h);
        if (degrees % 360 != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees, rect.centerX(), rect.centerY());
            matrix.mapRect(rect);
        }
        return rect;
    }

    public static RectF getRotatedBounds(float x, float y, float w, float h, float degrees) {
        return rotatedBounds(x, y, w, h, degrees);
    }

    /**
     * Width and height of the box that holds a w × h rectangle rotated by degrees.
     */
    public static float[] rotatedBounds(int w, int h, float degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.abs(Math.cos(radians));
        double sin = Math.abs(Math.sin(radians));
        return new float[]{(float) (w * cos + h * sin), (float) (w * sin + h * cos)};
    }

    /**
     * A w × h rectangle with the corner radii top-left, top-right, bottom-right, bottom-left.
     */
    public static Path createRoundRectPath(float w, float h, float[] radius) {
        float[] radii = new float[8];
        for (int i = 0; i < 4; i++) {
            float r = radius != null && i < radius.length ? radius[i] : 0;
            radii[i * 2] = r;
            radii[i * 2 + 1] = r;
        }
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
        return path;
    }

    public static Path createRoundRectPath(float w, float h, float topLeft, float topRight, float bottomRight, float bottomLeft) {
        return createRoundRectPath(w, h, new float[]{topLeft, topRight, bottomRight, bottomLeft});
    }

    public static Path createRoundPath(float w, float h, float[] radius) {
        return createRoundRectPath(w, h, radius);
    }

    /**
     * A deep copy through Java serialization, so layer subclasses and nested layers are kept and
     * nothing is shared with the original.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T deepCopy(T data) {
        if (data == null) {
            return null;
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(buffer)) {
                out.writeObject(data);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(buffer.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot copy " + data.getClass().getName(), e);
        }
    }

    public static <T extends Serializable> T copyDesign(T design) {
        return deepCopy(design);
    }

    public static <T extends Serializable> T copyDrawing(T drawing) {
        return deepCopy(drawing);
    }

    /**
     * A template set from outside is copied, so loading never changes the caller's data.
     */
    public static <T extends Serializable> T normalize(T design) {
        return deepCopy(design);
    }

    /**
     * A standalone copy of a layer's data, detached from the editor.
     */
    public static <T extends Serializable> T convert(T layer) {
        return deepCopy(layer);
    }

    /**
     * Deep copies of the layers, in order.
     */
    public static <T extends Serializable> List<T> copyOf(List<T> layers) {
        List<T> copies = new ArrayList<>();
        if (layers != null) {
            for (T layer : layers) {
                copies.add(deepCopy(layer));
            }
        }
        return copies;
    }

    /**
     * The MD5 of the data's JSON form: equal data give equal hashes.
     */
    public static String md5(Object data) {
        return HashUtils.md5(new Gson().toJson(data));
    }

    /**
     * Writes the bitmap to the file; false when it can't be written.
     */
    public static boolean saveBitmap(File file, Bitmap bitmap, int quality, Bitmap.CompressFormat format) {
        if (file == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The first bytes of the file as uppercase hex, to tell its type; null when it can't be read.
     */
    public static String readHeaderHex(File file, int length) {
        if (file == null || !file.isFile()) {
            return null;
        }
        byte[] bytes = new byte[length];
        try (InputStream in = new FileInputStream(file)) {
            int read = in.read(bytes);
            if (read <= 0) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < read; i++) {
                builder.append(String.format("%02X", bytes[i] & 0xff));
            }
            return builder.toString();
        } catch (IOException e) {
            return null;
        }
    }

    public static String readHeader(File file, int length) {
        return readHeaderHex(file, length);
    }
}
