package app.editor.group;

import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import app.attr.FillSource;

import java.io.Serializable;
import java.util.UUID;

/**
 * Base element of a design page: the box (x, y, w, h, rotation) and the common attributes of every
 * layer, stored through Gson under short JSON keys. The "ct" key names the element type that
 * LayoutParser uses to pick the subclass.
 */
public class DrawingLayer implements Serializable, Cloneable {

    private static final long serialVersionUID = 4512397730129318301L;

    @SerializedName("ct")
    private String cate;
    @SerializedName("id")
    private String id;
    @SerializedName("tg")
    private String tag;
    @SerializedName("x")
    private float x;
    @SerializedName("y")
    private float y;
    @SerializedName("w")
    private float w;
    @SerializedName("h")
    private float h;
    @SerializedName("r")
    private float rotation;
    @SerializedName("a")
    private float alpha = 1f;
    @SerializedName("lk")
    private boolean lock;
    @SerializedName("ls")
    private boolean lockScale;
    @SerializedName("hd")
    private boolean hidden;
    @SerializedName("ds")
    private boolean disabled;
    @SerializedName("fx")
    private boolean flipX;
    @SerializedName("fy")
    private boolean flipY;
    @SerializedName("bg")
    private int background = Color.TRANSPARENT;
    @SerializedName("pd")
    private int padding;
    @SerializedName("br")
    private float[] backgroundRounding;
    @SerializedName("p")
    private String property;
    @SerializedName("rl")
    private String relation;
    @SerializedName("nm")
    private String name;
    @SerializedName("lnk")
    private String link;
    @SerializedName("sh")
    private FillSource shader;

    public DrawingLayer(String cate) {
        this.cate = cate;
        this.id = UUID.randomUUID().toString();
    }

    public String getCate() {
        return cate;
    }

    public String getType() {
        return cate;
    }

    public String getId() {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = h;
    }

    /**
     * Width of the drawn content, the box less the padding on both sides.
     */
    public float getContentW() {
        return Math.max(0, w - padding * 2);
    }

    public float getContentH() {
        return Math.max(0, h - padding * 2);
    }

    public float getCenterX() {
        return x + w / 2f;
    }

    public float getCenterY() {
        return y + h / 2f;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation % 360;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isLockScale() {
        return lockScale;
    }

    public void setLockScale(boolean lockScale) {
        this.lockScale = lockScale;
    }

    public boolean isVisible() {
        return !hidden;
    }

    public void setVisible(boolean visible) {
        this.hidden = !visible;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isFlipX() {
        return flipX;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public boolean isFlipY() {
        return flipY;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Corner radii of the background, top-left, top-right, bottom-left, bottom-right; never null.
     */
    public float[] getBackgroundRounding() {
        if (backgroundRounding == null || backgroundRounding.length < 4) {
            backgroundRounding = new float[4];
        }
        return backgroundRounding;
    }

    public void setBackgroundRounding(float tl, float tr, float bl, float br) {
        this.backgroundRounding = new float[]{tl, tr, bl, br};
    }

    /**
     * Key that binds the element to a template value ("image", "icon", "background", a text key).
     */
    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    /**
     * Name the user gave the layer in the layer list.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Address opened when the layer is tapped in a shared poster.
     */
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Fill shader of the element (a colour, gradient or bitmap texture), null for none.
     */
    public FillSource getShader() {
        return shader;
    }

    public void setShader(FillSource shader) {
        this.shader = shader;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    /**
     * An element is valid when its box has a size.
     */
    public boolean isValid() {
        return w > 0 && h > 0;
    }

    public boolean contain(DrawingLayer drawing) {
        return drawing == this;
    }

    public void resize(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public void offset(float dx, float dy) {
        this.x += dx;
        this.y += dy;
    }

    /**
     * Scales the box about the page origin: position and size both follow the factors.
     */
    public void scale(float sx, float sy) {
        this.x *= sx;
        this.y *= sy;
        this.w *= sx;
        this.h *= sy;
        this.padding = Math.round(padding * Math.min(sx, sy));
        if (backgroundRounding != null) {
            for (int i = 0; i < backgroundRounding.length; i++) {
                backgroundRounding[i] *= Math.min(sx, sy);
            }
        }
    }

    public void scale(float s) {
        scale(s, s);
    }

    /**
     * The text value that the element shows or holds (text, QR content, image uri); null when it
     * has none.
     */
    public String getContentValue() {
        return null;
    }

    public void setContentValue(String value) {
    }

    /**
     * Deep copy through Gson, so nested lists and objects are not shared with the original.
     */
    public DrawingLayer copy() {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(this), getClass());
    }

    @Override
    public DrawingLayer clone() {
        return copy();
    }
}
