/*
 * A serializable QR code drawing layer: it registers with its parent under the category "qrcode",
 * starts on a white background, and holds the encoded value, the foreground colour, the level and
 * effect settings, and the optional logo's uri, size, style and border. Gson reads and writes each
 * field under its short key, so stored drawings depend on those keys. The static factory places a
 * new element centred on the canvas. The content-value overrides let generic editing code read and
 * replace the encoded value without knowing this type.
 */
package app.text;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import app.editor.group.DrawingLayer;

/**
 * QR code element ("qrcode"): the encoded value, its colours, error-correction level and drawing
 * effect, and an optional logo in the middle.
 */
public class LogoLayer extends DrawingLayer {

    private static final long serialVersionUID = 3302846925176510342L;

    /**
     * Only the serialized key ties saved data to this field: renaming the Java field does no harm,
     * but changing the key leaves values in older saved drawings unread.
     */
    @SerializedName("v")
    private String val;
    @SerializedName("tc")
    private int color = Color.BLACK;
    @SerializedName("lv")
    private String level;
    @SerializedName("ef")
    private String effects;
    @SerializedName("efv")
    private int effects_val;
    @SerializedName("lu")
    private String logo_uri;
    @SerializedName("lsz")
    private int logo_size = 20;
    @SerializedName("lst")
    private int logo_style;
    @SerializedName("lbc")
    private int logo_border_color = Color.WHITE;
    @SerializedName("lbw")
    private float logo_border_width;

    public LogoLayer() {
        super("qrcode");
        // The parent constructor runs first, so this replaces whatever background it left; the
        // foreground colour defaults to black in its field.
        setBackground(Color.WHITE);
    }

    /**
     * Builds a QR code element holding the value, a square of half the canvas's shorter side,
     * centred on the canvas.
     */
    public static LogoLayer create(int canvas_w, int canvas_h, String val) {
        LogoLayer element = new LogoLayer();
        element.setVal(val);
        float side = Math.min(canvas_w, canvas_h) / 2f;
        // Example: on a 1080 by 1920 canvas the side is 540, so the square's corner is at (270,
        // 690).
        element.resize((canvas_w - side) / 2f, (canvas_h - side) / 2f, side, side);
        return element;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getEffects() {
        return effects;
    }

    public void setEffects(String effects) {
        this.effects = effects;
    }

    public int getEffects_val() {
        return effects_val;
    }

    public void setEffects_val(int effects_val) {
        this.effects_val = effects_val;
    }

    public String getLogo_uri() {
        return logo_uri;
    }

    public void setLogo_uri(String logo_uri) {
        this.logo_uri = logo_uri;
    }

    public int getLogo_size() {
        return logo_size;
    }

    public void setLogo_size(int logo_size) {
        this.logo_size = logo_size;
    }

    public int getLogo_style() {
        return logo_style;
    }

    public void setLogo_style(int logo_style) {
        this.logo_style = logo_style;
    }

    public int getLogo_border_color() {
        return logo_border_color;
    }

    public void setLogo_border_color(int logo_border_color) {
        this.logo_border_color = logo_border_color;
    }

    public float getLogo_border_width() {
        return logo_border_width;
    }

    public void setLogo_border_width(float logo_border_width) {
        this.logo_border_width = logo_border_width;
    }

    @Override
    public String getContentValue() {
        return val;
    }

    @Override
    public void setContentValue(String value) {
        // Goes through setVal, so both ways of changing the encoded value end in the same field.
        setVal(value);
    }
}
