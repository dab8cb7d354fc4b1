/*
 * Models a text layer of a drawing: content, font, color, size, spacing, alignment, shadow and
 * effects, stored under short Gson field names. The text and effect getters create empty defaults
 * instead of returning null. scale keeps the font size and shadow in step with the layer's
 * geometry. The static create factory sizes and centers a new layer from its text length, and
 * font_key resolves which font identifier to use.
 */
package app.text;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import app.editor.group.DrawingLayer;
import app.style.TextFont;
import app.style.TextShadow;

public class TextElement extends DrawingLayer {

    /**
     * The short SerializedName keys are the stored JSON names. If one is changed, Gson leaves that
     * field at its default when reading data written with the old key.
     */
    @SerializedName("v")
    private String val;
    @SerializedName("ts")
    private int style = 0;
    @SerializedName("to")
    private int orientation = 0;
    @SerializedName("va")
    private int lineAlign = 0;
    @SerializedName("ha")
    private int align = 0;
    @SerializedName("fk")
    private String font_key;
    @SerializedName("f")
    private TextFont font;
    @SerializedName("tc")
    private int color = Color.BLACK;
    @SerializedName("s")
    private float size = 0;
    @SerializedName("sw")
    private TextShadow shadow;
    @SerializedName("le")
    private float letterSpacing = 1;
    @SerializedName("li")
    private float lineSpacing = 1;
    @SerializedName("ind")
    private int indent;

    @SerializedName("ef")
    private String effects;

    @SerializedName("efv")
    private HashMap effects_val;

    @SerializedName("caps")
    private int caps;

    private static final long serialVersionUID = -3455729605630054769L;


    public final static int CAPS_NORMAL_CASE = 0;
    public final static int CAPS_LOWER_CASE = 1;
    public final static int CAPS_UPPER_CASE = 2;

    //文本特效样式
    public final static int STYLE_BLOD = 0x01;
    /**
     * These are powers of two, so each occupies its own bit of style; bold with underline would be
     * 0x09.
     */
    public final static int STYLE_ITALIC = 0x02;
    public final static int STYLE_STRICK = 0x04;
    public final static int STYLE_UNDERLINE = 0x08;

    //文本排列方向
    public final static int ORIENTATION_H_LTR = 0;
    public final static int ORIENTATION_V_RTL = 1;
    public final static int ORIENTATION_V_LTR = 2;

    //文本对齐方向：横向水平对齐，纵向垂直对齐
    public final static int ALIGN_LEFT = 0;
    public final static int ALIGN_CENTER = 1;
    public final static int ALIGN_RIGHT = 2;

    /**
     * Vertical alignment reuses the horizontal numbers, so top equals ALIGN_LEFT and bottom equals
     * ALIGN_RIGHT.
     */
    public static final int ALIGN_TOP = 0;
    public static final int ALIGN_BOTTOM = 2;

    public TextElement() {
        super("text");
    }

    /**
     * 取文本水平对齐
     */
    public int getAlign() {
        return align;
    }

    /**
     * 取字符转换效果
     */
    public int getCaps() {
        return caps;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String getContentValue() {
        return getVal();
    }

    /**
     * 取文字特效
     */
    public String getEffects() {
        return effects;
    }

    /**
     * 取文字特效属性
     */
    public HashMap getEffects_val() {
        // Stores an empty map on first use, so values a caller puts into the returned map stay on
        // this element.
        if (effects_val == null) {
            effects_val = new HashMap();
        }
        return effects_val;
    }

    public TextFont getFont() {
        return font;
    }

    public String getFont_key() {
        return font_key;
    }

    public int getIndent() {
        return indent;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    /**
     * 取按行对齐模式
     */
    public int getLineAlign() {
        return lineAlign;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public int getOrientation() {
        return orientation;
    }

    public TextShadow getShadow() {
        return shadow;
    }

    public float getSize() {
        return size;
    }

    public int getStyle() {
        return style;
    }

    public String getVal() {
        // Replaces a missing value with an empty string, so callers never get null content.
        if (val == null) {
            val = "";
        }
        return val;
    }

    /**
     * 设置字体文本对齐方向
     */
    public void setAlign(int align) {
        this.align = align;
    }

    /**
     * 等比例缩放字体大小值
     */
    @Override
    public void scale(float scalex, float scaley) {
        // Only the horizontal factor scales the font size and shadow, e.g. scale(2, 3) takes size
        // 20 to 40.
        super.scale(scalex, scaley);
        if (shadow != null) {
            shadow.scale(scalex);
        }
        size *= scalex;
    }

    /**
     * 设置字体文本字符转换
     */
    public void setCaps(int caps) {
        this.caps = caps;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void setContentValue(String v) {
        setVal(v);
    }

    /**
     * 设置字符特效效果
     */
    public void setEffects(String effects) {
        this.effects = effects;
    }

    /**
     * 设置字符特效值
     */
    public void setEffects_val(HashMap effects_val) {
        this.effects_val = effects_val;
    }

    public void setFont(TextFont font) {
        this.font = font;
    }

    public void setFont_key(String font_key) {
        this.font_key = font_key;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    /**
     * 字体按行垂直分布模式：上下居中全局
     */
    public void setLineAlign(int lineAlign) {
        this.lineAlign = lineAlign;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setShadow(TextShadow shadow) {
        this.shadow = shadow;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setVal(String val) {
        this.val = val;
    }

    public static TextElement create(int canvas_w, int canvas_h, int size, String text) {
        // A null text is replaced by a placeholder prompt, so the box below is sized from real
        // characters.
        if (text == null) {
            text = "点击修改内容";
        }
        TextElement element = new TextElement();
        element.setVal(text);
        element.setSize(size);
        element.setColor(Color.BLACK);
        element.setLetterSpacing(1.12f);
        element.setLineSpacing(1.12f);
        int len = text.length();
        // Lines are capped at two thirds of the canvas width. page_len estimates the text laid out
        // as one line at 1.12 times size per character.
        int line_max_len = (int) (canvas_w / 3f * 2);
        float page_len = len * size * 1.12f;
        // Example with canvas width 900 and size 40: five characters give page_len 224, which is
        // under the 600 limit. Width is then max(224 + 12, 50) = 236 and height is 40 * 1.2 + 12 =
        // 60.
        if (page_len < line_max_len) {
            element.setW(Math.max(page_len + 0.3f * size, 50));
            element.setH(size * 1.2f + (size * 0.3f));
        } else {
            element.setW(line_max_len + (size * 0.3f));
            // The line count is the whole number of limits in page_len, plus one. Subtracting 0.1
            // keeps an exact multiple from adding a line: page_len 1200 with limit 600 gives 2
            // lines, and so does 896. The height is then 40 * 1.12 * 2 + 12 = 101.6.
            float rate = (int) ((page_len - 0.1f) / line_max_len) + 1;
            float h = size * 1.12f * rate;
            element.setH(h + (size * 0.3f));
        }
        // The box is centered on the canvas, so x and y become negative when it is wider or taller
        // than the canvas.
        element.setX((canvas_w - element.getW()) / 2f);
        element.setY((canvas_h - element.getH()) / 2f);
        return element;
    }

    public String font_key() {
        // A non-empty font_key takes precedence over the font object's key; with neither set, the
        // result is null.
        if (getFont_key() != null && !getFont_key().isEmpty()) {
            return getFont_key();
        }
        if (getFont() != null) {
            return getFont().getKey();
        }
        return null;
    }

}
