package cn.quavatro.drawing.board.bean.layer;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Saved state of one board layer. cate tells parseJson which bean class to read the layer into
 * (1 background, 2 text, 3 image, 4 sticker, 5 shape). Position and size are in board units; an x
 * or y of Integer.MIN_VALUE means centred on the board.
 */
public class LayerBean implements Serializable {

    private static final long serialVersionUID = -4265312427190934514L;

    private int cate;
    private String name;
    private String subname;
    private String property;
    private float x;
    private float y;
    private float w;
    private float h;
    private float rotation;
    private float alpha = 1f;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private boolean visible = true;
    private boolean lock;
    private boolean select;

    protected LayerBean(int cate) {
        this.cate = cate;
    }

    public int getCate() {
        return cate;
    }

    /**
     * The user's name for the layer, or the generated subname when none was given.
     */
    public String getName() {
        return TextUtils.isEmpty(name) ? subname : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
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

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Moves the layer by dx, dy board units and returns it, e.g. for a copy placed beside its
     * original.
     */
    public LayerBean offset(float dx, float dy) {
        x += dx;
        y += dy;
        return this;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Type name used to build default subnames such as "图层1".
     */
    public String getTypeName() {
        return "图层";
    }
}
