package app.attr;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What a layer or background is filled with: a plain colour ("color"), a tiled or stretched image
 * ("bitmap", the param being its uri), or a gradient ("linear" at an angle, or "radial") over the
 * colours.
 */
public class FillSource implements Serializable {

    private static final long serialVersionUID = -2741064357211470383L;

    @SerializedName("t")
    private String type;
    @SerializedName("p")
    private String param;
    @SerializedName("c")
    private int[] colors;
    @SerializedName("m")
    private int tile;
    @SerializedName("an")
    private float angle;

    public FillSource() {
    }

    public FillSource(String type, String param, int[] colors) {
        this.type = type;
        this.param = param;
        this.colors = colors;
    }

    public static FillSource color(Integer color) {
        return new FillSource("color", null, new int[]{color == null ? 0 : color});
    }

    public static FillSource bitmap(String uri, Shader.TileMode mode) {
        FillSource source = new FillSource("bitmap", uri, null);
        source.tile = mode == null ? -1 : mode.ordinal();
        return source;
    }

    public static FillSource linear(float angle, int... colors) {
        FillSource source = new FillSource("linear", null, colors);
        source.angle = angle;
        return source;
    }

    public static FillSource radial(int... colors) {
        return new FillSource("radial", null, colors);
    }

    /**
     * Tile mode of a texture resource's mode number: 0 clamps (stretches the image), 1 repeats,
     * 2 mirrors; anything else repeats.
     */
    public static Shader.TileMode tile(int mode) {
        switch (mode) {
            case 0:
                return Shader.TileMode.CLAMP;
            case 2:
                return Shader.TileMode.MIRROR;
            default:
                return Shader.TileMode.REPEAT;
        }
    }

    public String getType() {
        return type;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public int[] getColors() {
        return colors;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * The colour at the index, or 0 when there is none.
     */
    public int getColor(int index) {
        return colors != null && index >= 0 && index < colors.length ? colors[index] : 0;
    }

    public Shader.TileMode getTileMode() {
        return tile < 0 ? null : Shader.TileMode.values()[Math.min(tile, Shader.TileMode.values().length - 1)];
    }

    /**
     * Shader filling a w x h box, or null for a colour fill, a bitmap fill without its bitmap, or
     * a gradient with fewer than two colours. A bitmap without a tile mode is stretched over the
     * box.
     */
    public Shader shader(float w, float h, Bitmap bitmap) {
        if ("bitmap".equals(type)) {
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            Shader.TileMode mode = getTileMode();
            if (mode == null || mode == Shader.TileMode.CLAMP) {
                BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                android.graphics.Matrix matrix = new android.graphics.Matrix();
                matrix.setScale(w / bitmap.getWidth(), h / bitmap.getHeight());
                shader.setLocalMatrix(matrix);
                return shader;
            }
            return new BitmapShader(bitmap, mode, mode);
        }
        if (colors == null || colors.length < 2 || w <= 0 || h <= 0) {
            return null;
        }
        if ("linear".equals(type)) {
            double rad = Math.toRadians(angle);
            float cx = w / 2f, cy = h / 2f;
            float dx = (float) Math.cos(rad) * w / 2f, dy = (float) Math.sin(rad) * h / 2f;
            return new LinearGradient(cx - dx, cy - dy, cx + dx, cy + dy, colors, null, Shader.TileMode.CLAMP);
        }
        if ("radial".equals(type)) {
            return new RadialGradient(w / 2f, h / 2f, Math.max(w, h) / 2f, colors, null, Shader.TileMode.CLAMP);
        }
        return null;
    }
}
