package app.text;

import com.google.gson.annotations.SerializedName;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.drawing.model.CropParams;
import filter.ImageFilterItem;

/**
 * Image element ("image"): a picture placed on the page, with rounded corners and an image filter.
 */
public class ImageLayer extends ImageModel {

    private static final long serialVersionUID = -6391738215526048857L;

    @SerializedName("rd")
    private float[] rounding;
    @SerializedName("fls")
    private List<ImageFilterItem> filters;
    @SerializedName("adj")
    private LinkedHashMap<String, Integer> adjust;

    public ImageLayer() {
        super("image");
    }

    /**
     * Image element of another kind (a page background).
     */
    protected ImageLayer(String cate) {
        super(cate);
    }

    /**
     * Copy of another image element.
     */
    public ImageLayer(ImageModel source) {
        this();
        if (source != null) {
            resize(source.getX(), source.getY(), source.getW(), source.getH());
            setRotation(source.getRotation());
            setAlpha(source.getAlpha());
            setUri(source.getUri(), source.getCrop());
            setOrigin_uri(source.getOrigin_uri());
            setShade(source.getShade());
            setShader(source.getShader());
            setBackground(source.getBackground());
            setProperty(source.getProperty());
        }
    }

    /**
     * Corner radii, top-left, top-right, bottom-left, bottom-right; never null.
     */
    public float[] getRounding() {
        if (rounding == null || rounding.length < 4) {
            rounding = new float[4];
        }
        return rounding;
    }

    public void setRounding(float tl, float tr, float bl, float br) {
        this.rounding = new float[]{tl, tr, bl, br};
    }

    /**
     * The filters of the picture, the first one applied first; never null.
     */
    public List<ImageFilterItem> getFilters() {
        if (filters == null) {
            filters = new ArrayList<>();
        }
        return filters;
    }

    /**
     * Whether the picture has a filter with a key.
     */
    public boolean isFiltesValid() {
        return filters != null && !filters.isEmpty() && filters.get(0) != null && !TextUtils.isEmpty(filters.get(0).key);
    }

    public String getFilter() {
        return isFiltesValid() ? filters.get(0).key : null;
    }

    public int getFilter_val() {
        return isFiltesValid() ? filters.get(0).intensity : 0;
    }

    /**
     * Sets the one filter of the picture; an empty key removes it.
     */
    public void setFilter(String filter, int val) {
        getFilters().clear();
        if (!TextUtils.isEmpty(filter)) {
            filters.add(new ImageFilterItem(filter, val));
        }
    }

    /**
     * The stored value (0..100) of an adjustment ("Brightness", "Contrast", ...), or the default
     * when it is not set.
     */
    public int getAdjustVal(String key, int defVal) {
        Integer val = adjust == null ? null : adjust.get(key);
        return val == null ? defVal : val;
    }

    /**
     * The adjustments in the order they were set; never null.
     */
    public LinkedHashMap<String, Integer> getAdjust() {
        if (adjust == null) {
            adjust = new LinkedHashMap<>();
        }
        return adjust;
    }

    public void setAdjust(String key, int val) {
        getAdjust().put(key, val);
    }

    public void removeAdjust(String key) {
        if (adjust != null) {
            adjust.remove(key);
        }
    }

    @Override
    public void scale(float sx, float sy) {
        super.scale(sx, sy);
        if (rounding != null) {
            for (int i = 0; i < rounding.length; i++) {
                rounding[i] *= Math.min(sx, sy);
            }
        }
    }

    /**
     * Builds an image element centred on the canvas: its longer side is {@code size} of the
     * canvas's shorter side and its width over height is {@code ratio}. With a 1000x1500 canvas,
     * ratio 2 and size 0.3 the element is 300x150 at (350, 675).
     */
    public static ImageLayer create(int canvas_w, int canvas_h, String uri, float ratio, CropParams crop, float size) {
        ImageLayer element = new ImageLayer();
        element.setUri(uri, crop);
        element.setOrigin_uri(uri);
        if (ratio <= 0) {
            ratio = 1;
        }
        float side = Math.min(canvas_w, canvas_h) * size;
        float w, h;
        if (ratio >= 1) {
            w = side;
            h = side / ratio;
        } else {
            h = side;
            w = side * ratio;
        }
        element.resize((canvas_w - w) / 2f, (canvas_h - h) / 2f, w, h);
        return element;
    }
}
