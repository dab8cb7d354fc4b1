package app.drawing2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Map;

import app.attr.FillSource;
import app.editor.group.DrawingLayer;

/**
 * A drawable layer of a page: it owns one element (the stored model) and draws it in the element's
 * box, rotated, flipped and faded as the element says, over the element's background. Subclasses
 * draw the content itself in drawContent. A layer is attached to a parent node (the scene or a
 * group), through which it resolves placeholders, records changes and asks for redraws.
 */
public abstract class Layer<T extends DrawingLayer> {

    /**
     * Told when the layer's element changed; isAttr is true for changes of its attributes
     * (geometry, style) rather than only of its look.
     */
    public interface LayerListener {
        void onLayerChanged(Layer layer, boolean isAttr);
    }

    /**
     * One-off callback for the next change of the layer.
     */
    public interface OnChangedListener {
        void onChanged(Layer layer, boolean changed);
    }

    public T element;
    public LayerNode parent;
    public LayerListener listener;
    public OnChangedListener onChangedListener;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public FillSource fill;
    public int mask;
    public Object overlay;
    public String highlight;

    public Layer(@NonNull T element) {
        this.element = element;
    }

    public T getElement() {
        return element;
    }

    public T getModel() {
        return element;
    }

    public T getData() {
        return element;
    }

    public T getDrawing() {
        return element;
    }

    public T getDrawingLayer() {
        return element;
    }

    public T getLayer() {
        return element;
    }

    public T getConfig() {
        return element;
    }

    public T getProperties() {
        return element;
    }

    public T getGroup() {
        return element;
    }

    public String getId() {
        return element.getId();
    }

    public String getTag() {
        return element.getTag();
    }

    public LayerNode parent() {
        return parent;
    }

    public void setParent(LayerNode parent) {
        this.parent = parent;
    }

    /**
     * Depth of the layer in the tree: 1 for a layer of the page itself, 2 inside a group, and so on;
     * 0 when detached.
     */
    public int getDepth() {
        int depth = 0;
        LayerNode node = parent();
        while (node != null) {
            depth++;
            node = node.parent();
        }
        return depth;
    }

    public void setListener(LayerListener listener) {
        this.listener = listener;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.onChangedListener = listener;
    }

    // ----- attaching -----

    public void attach(LayerNode parent) {
        this.parent = parent;
        onAttach(parent);
    }

    public void detach(LayerNode parent) {
        onDetach(parent);
        this.parent = null;
    }

    public void attachTo(LayerNode parent) {
        attach(parent);
    }

    public void detachFrom(LayerNode parent) {
        detach(parent);
    }

    /**
     * Called once the layer has its parent; subclasses start loading their resources here.
     */
    public void onAttach(LayerNode parent) {
    }

    /**
     * Called before the layer leaves its parent; subclasses free their resources here.
     */
    public void onDetach(LayerNode parent) {
    }

    /**
     * Gets the layer ready to draw for the node it will be drawn in, without attaching it.
     */
    public void prepare(LayerNode node) {
        if (parent == null) {
            parent = node;
        }
        prepareDraw(element);
    }

    /**
     * Drops the listeners and any resources, as for a detach.
     */
    public void release() {
        listener = null;
        onChangedListener = null;
        onDetach(parent);
    }

    // ----- drawing -----

    /**
     * Called before each draw of the content; loads what the content needs if it is not there yet.
     */
    public void prepareDraw(T element) {
        paint.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, element.getAlpha()))));
        paint.setShader(null);
        // A picture's colour fill (着色) tints its pixels; a transparent one is no tint.
        FillSource tint = element instanceof app.text.ImageModel ? ((app.text.ImageModel) element).getShader() : null;
        paint.setColorFilter(tint != null && "color".equals(tint.getType()) && Color.alpha(tint.getColor(0)) != 0
                ? new PorterDuffColorFilter(tint.getColor(0), PorterDuff.Mode.SRC_IN) : null);
    }

    /**
     * Draws the content in the content box, whose origin is the canvas origin.
     */
    public abstract void drawContent(Canvas canvas, boolean fullRender, T element, Paint paint, Map<String, String> args);

    /**
     * Draws the layer in page coordinates. Hidden layers are skipped unless drawing for export
     * (fullRender). With transform false, the layer is drawn at the canvas origin without rotation.
     */
    public void draw(Canvas canvas, boolean fullRender, boolean transform, Map<String, String> args) {
        final T e = element;
        if (e == null || canvas == null || (!fullRender && !isVisible(args))) {
            return;
        }
        int save = canvas.save();
        if (transform) {
            canvas.translate(e.getX(), e.getY());
            canvas.rotate(e.getRotation(), e.getW() / 2f, e.getH() / 2f);
        }
        if (e.isFlipX() || e.isFlipY()) {
            canvas.scale(e.isFlipX() ? -1 : 1, e.isFlipY() ? -1 : 1, e.getW() / 2f, e.getH() / 2f);
        }
        drawBackground(canvas, e);
        canvas.translate(e.getPadding(), e.getPadding());
        prepareDraw(e);
        drawContent(canvas, fullRender, e, paint, args);
        canvas.restoreToCount(save);
    }

    public void render(Canvas canvas, boolean fullRender, boolean transform, Map<String, String> args) {
        draw(canvas, fullRender, transform, args);
    }

    /**
     * Fills the element's box with its background colour, with the rounded corners it has.
     */
    public void drawBackground(Canvas canvas, T e) {
        if (e.getBackground() == Color.TRANSPARENT) {
            return;
        }
        backgroundPaint.setColor(e.getBackground());
        backgroundPaint.setAlpha(Math.round(Color.alpha(e.getBackground()) * Math.max(0f, Math.min(1f, e.getAlpha()))));
        float[] r = e.getBackgroundRounding();
        bounds.set(0, 0, e.getW(), e.getH());
        if (r[0] <= 0 && r[1] <= 0 && r[2] <= 0 && r[3] <= 0) {
            canvas.drawRect(bounds, backgroundPaint);
        } else {
            Path path = new Path();
            path.addRoundRect(bounds, new float[]{r[0], r[0], r[1], r[1], r[3], r[3], r[2], r[2]}, Path.Direction.CW);
            canvas.drawPath(path, backgroundPaint);
        }
    }

    /**
     * Whether a page point falls in the layer's rotated box.
     */
    public boolean hitTest(float x, float y, Map<String, String> args) {
        final T e = element;
        if (e == null || !isVisible(args)) {
            return false;
        }
        final double radians = Math.toRadians(-e.getRotation());
        final float sin = (float) Math.sin(radians);
        final float cos = (float) Math.cos(radians);
        final float cx = e.getX() + e.getW() / 2f;
        final float cy = e.getY() + e.getH() / 2f;
        final float dx = x - cx;
        final float dy = y - cy;
        final float rx = dx * cos - dy * sin;
        final float ry = dx * sin + dy * cos;
        return Math.abs(rx) <= e.getW() / 2f && Math.abs(ry) <= e.getH() / 2f;
    }

    public boolean isVisible(Map<String, String> args) {
        return element != null && element.isVisible();
    }

    public boolean isVisible() {
        return isVisible(null);
    }

    public void setVisible(boolean visible) {
        if (visible != element.isVisible()) {
            element.setVisible(visible);
            notifyChanged(true);
        }
    }

    // ----- values and text -----

    /**
     * Replaces the placeholders of a text with the values of the page it is drawn in.
     */
    public String resolveText(String text) {
        if (text == null) {
            return null;
        }
        return parent() != null ? parent().getString(text) : text;
    }

    /**
     * Sets the element's content value (text, QR value, image uri). Returns whether it was taken.
     */
    public boolean setValue(String value) {
        element.setContentValue(value);
        invalidate(true);
        return true;
    }

    public boolean isSameValue(String value) {
        return TextUtils.equals(value, element.getContentValue());
    }

    /**
     * Whether the layer's content holds the text; the highlight is kept for the search result.
     */
    public boolean matchesValue(String text, String highlight) {
        String value = element.getContentValue();
        if (TextUtils.isEmpty(text) || value == null || !value.contains(text)) {
            return false;
        }
        this.highlight = highlight;
        return true;
    }

    /**
     * Whether the layer is bound to the template value of the given key.
     */
    public boolean matchesCondition(String condition) {
        return condition != null && condition.equals(element.getProperty());
    }

    public boolean hasText() {
        return !TextUtils.isEmpty(element.getContentValue());
    }

    /**
     * Whether the content can be edited in place (text); image and group layers cannot.
     */
    public boolean isEditable() {
        return true;
    }

    /**
     * Whether the other layer is of the same kind, so one can stand in for the other.
     */
    public boolean isSameKind(Layer layer) {
        return layer != null && layer.getClass() == getClass();
    }

    /**
     * Whether the two layers can be related (moved together): both of one kind, and not the same.
     */
    public boolean canRelate(Layer layer) {
        return layer != null && layer != this && isSameKind(layer);
    }

    /**
     * A command sent down from the page, e.g. "zoom" when the page was zoomed.
     */
    public void onCommand(String cmd, int val) {
    }

    public void onEvent(String event, int extra) {
        onCommand(event, extra);
    }

    /**
     * Sets an integer attribute by name ("alpha" in percent, "padding", "background", "lock",
     * "visible"); unknown names are ignored.
     */
    public void setAttribute(String name, int value) {
        if ("alpha".equals(name)) {
            setAlpha(value / 100f);
        } else if ("padding".equals(name)) {
            setPadding(value);
        } else if ("background".equals(name)) {
            setBackground(value);
        } else if ("lock".equals(name)) {
            element.setLock(value != 0);
        } else if ("visible".equals(name)) {
            setVisible(value != 0);
        }
    }

    /**
     * Applies a named style to the layer if it is bound to that name. Returns whether it changed.
     */
    public boolean updateStyle(String name, String value) {
        if (name == null || !name.equals(element.getProperty())) {
            return false;
        }
        if (isSameValue(value)) {
            return false;
        }
        return setValue(value);
    }

    // ----- element attributes -----

    public void setBounds(float x, float y, float w, float h) {
        element.resize(x, y, w, h);
        refresh();
        notifyChanged(true);
    }

    public void moveBy(float dx, float dy) {
        element.offset(dx, dy);
        notifyChanged(true);
    }

    public void setAlpha(float alpha) {
        alpha = Math.max(0f, Math.min(alpha, 1f));
        if (Math.abs(alpha - element.getAlpha()) > 0.0001) {
            element.setAlpha(alpha);
            notifyChanged(true);
        }
    }

    public void setFlipX(boolean flip) {
        if (flip != element.isFlipX()) {
            element.setFlipX(flip);
            notifyChanged(true);
        }
    }

    public void setFlipY(boolean flip) {
        if (flip != element.isFlipY()) {
            element.setFlipY(flip);
            notifyChanged(true);
        }
    }

    /**
     * Null clears the background.
     */
    public void setBackground(Integer color) {
        int c = color == null ? Color.TRANSPARENT : color;
        if (c != element.getBackground()) {
            element.setBackground(c);
            notifyChanged(false);
        }
    }

    public void setBackgroundColor(Integer color) {
        setBackground(color);
    }

    public void setBackgroundRounding(float tl, float tr, float bl, float br) {
        element.setBackgroundRounding(tl, tr, bl, br);
        notifyChanged(false);
    }

    public void setPadding(int padding) {
        if (padding != element.getPadding()) {
            element.setPadding(padding);
            refresh();
            notifyChanged(true);
        }
    }

    /**
     * Sets the fill of the content; null clears it.
     */
    public void setFill(FillSource fill) {
        this.fill = fill;
        if (element instanceof app.text.ImageModel) {
            ((app.text.ImageModel) element).setShader(fill);
        }
        notifyChanged(false);
    }

    public void setMask(int mask) {
        this.mask = mask;
        notifyChanged(false);
    }

    /**
     * Sets what is drawn over the content; null removes it. With notify, listeners are told.
     */
    public void setOverlay(Object overlay, boolean notify) {
        this.overlay = overlay;
        if (notify) {
            notifyChanged(false);
        }
    }

    public void setLock(boolean lock) {
        if (lock != element.isLock()) {
            element.setLock(lock);
            notifyChanged(true);
        }
    }

    public void setLocked(boolean lock) {
        setLock(lock);
    }

    public void setLockScale(boolean lock) {
        if (lock != element.isLockScale()) {
            element.setLockScale(lock);
            notifyChanged(true);
        }
    }

    public void setDisabled(boolean disabled) {
        if (disabled != element.isDisabled()) {
            element.setDisabled(disabled);
            notifyChanged(true);
        }
    }

    /**
     * Sets the paint's colour for the content while keeping the layer's alpha on it.
     */
    public void setPaintColor(int color) {
        int alpha = paint.getAlpha();
        paint.setColor(color);
        paint.setAlpha(Math.round(alpha * Color.alpha(color) / 255f));
    }

    // ----- change notification -----

    /**
     * Recomputes what depends on the element's size; subclasses drop cached measurements here.
     */
    public void refresh() {
    }

    public void updateTransform() {
        refresh();
        redraw();
    }

    /**
     * Asks the parent to draw again.
     */
    public void redraw() {
        LayerNode node = parent();
        if (node != null) {
            node.addChild(this);
        }
    }

    /**
     * Redraws after a change of the content; with changed, listeners are told too.
     */
    public void invalidate(boolean changed) {
        if (changed) {
            notifyChanged(false);
        } else {
            redraw();
        }
    }

    /**
     * Tells the listeners that the element changed and redraws.
     */
    public void notifyChanged(boolean isAttr) {
        if (listener != null) {
            listener.onLayerChanged(this, isAttr);
        }
        if (onChangedListener != null) {
            onChangedListener.onChanged(this, isAttr);
        }
        redraw();
    }

    public void markChanged(boolean isAttr) {
        notifyChanged(isAttr);
    }

    /**
     * Tells the listeners that the content was replaced.
     */
    public void notifyUpdated() {
        notifyChanged(true);
    }

    /**
     * Confirms the layer's deletion (the delete dialog's submit): takes it out of its container.
     */
    public void confirm() {
        remove();
    }

    /**
     * Takes the layer out of the container it is in.
     */
    public boolean remove() {
        LayerNode node = parent();
        return node instanceof LayerContainer && ((LayerContainer) node).removeLayers(this);
    }

    // ----- copies -----

    /**
     * The element as it is to be stored.
     */
    public T exportModel() {
        return element;
    }

    @SuppressWarnings("unchecked")
    public T cloneElement() {
        return (T) element.copy();
    }

    public T cloneLayer() {
        return cloneElement();
    }

    public T toData() {
        return cloneElement();
    }

    public T exportDrawingLayer() {
        return exportModel();
    }
}
