package app.drawing.design;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.editor.group.DrawingLayer;
import app.geometry.DensityUtil;
import app.editor.group.GroupLayer;
import app.text.BackgroundLayer;

/**
 * One design page: its name and size, page parameters, the background, the optional address bar
 * (a group shown below the page) and the layers in drawing order. Stored through Gson under the
 * same short keys that LayoutParser reads.
 */
public class Design implements Serializable {

    private static final long serialVersionUID = -7361482040528803425L;

    /**
     * Builds a map of options, the values kept as given.
     */
    public static class Builder {
        public final Map<String, Object> values = new HashMap<>();

        public Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Map<String, Object> build() {
            return values;
        }
    }

    /**
     * Builds a map of string parameters, each value turned into its string form.
     */
    public static class ParamsBuilder {
        public final HashMap<String, String> values = new HashMap<>();

        public ParamsBuilder put(String key, Object value) {
            values.put(key, value == null ? null : String.valueOf(value));
            return this;
        }

        public HashMap<String, String> build() {
            return values;
        }
    }

    @SerializedName("n")
    private String name;
    @SerializedName("w")
    private int width;
    @SerializedName("h")
    private int height;
    @SerializedName("ver")
    private int version;
    @SerializedName("cp")
    private HashMap<String, String> params;
    @SerializedName("b")
    private BackgroundLayer background;
    @SerializedName("a")
    private GroupLayer address;
    @SerializedName("l")
    private List<DrawingLayer> layers;

    public Design() {
    }

    /**
     * A new page of the given size, with an empty background that its editor can fill.
     */
    public Design(String name, int width, int height) {
        this(name, width, height, null);
        this.background = new BackgroundLayer(width, height);
    }

    public Design(String name, int width, int height, HashMap<String, String> params) {
        this.name = name;
        this.width = width;
        this.height = height;
        if (params != null) {
            getParams().putAll(params);
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Width of the exported picture.
     */
    public int getMeasureWidth() {
        return width;
    }

    /**
     * Height of the exported picture: the page and the address bar below it.
     */
    public int getMeasureHeight() {
        return address != null ? (int) (height + address.getH()) : height;
    }

    public HashMap<String, String> getParams() {
        if (params == null) {
            params = new HashMap<>();
        }
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public BackgroundLayer getBackground() {
        return background;
    }

    public void setBackground(BackgroundLayer background) {
        this.background = background;
    }

    public GroupLayer getAddress() {
        return address;
    }

    public void setAddress(GroupLayer address) {
        this.address = address;
    }

    public List<DrawingLayer> getLayers() {
        if (layers == null) {
            layers = new ArrayList<>();
        }
        return layers;
    }

    public void setLayers(List<DrawingLayer> layers) {
        this.layers = layers;
    }

    /**
     * A design is valid when it has a size.
     */
    public boolean isValid() {
        return width > 0 && height > 0;
    }

    /**
     * A deep copy for export, scaled up so that it is at least minWidth wide; a design that is
     * already that wide is copied at its own size. For example, a 640 wide page with minWidth 1280
     * comes back 1280 wide with every element doubled.
     */
    public Design clone(int minWidth) {
        Design copy = DensityUtil.deepCopy(this);
        if (copy.width > 0 && copy.width < minWidth) {
            float s = minWidth * 1f / copy.width;
            copy.scale(s, s);
        }
        return copy;
    }

    /**
     * Scales the page size and every element with it.
     */
    public void scale(float sx, float sy) {
        this.width = Math.round(width * sx);
        this.height = Math.round(height * sy);
        if (background != null) {
            background.scale(sx, sy);
        }
        if (address != null) {
            address.scale(sx, sy);
        }
        for (DrawingLayer layer : getLayers()) {
            if (layer != null) {
                layer.scale(sx, sy);
            }
        }
    }
}
