/*
 * Draws dashed, tinted boxes over the visible, unlocked, non-fixed layers of the drawing view's
 * scene, showing where layers sit. updateOffset stores the drawing view, its offset from the
 * container origin and the combined view and scene scale, then redraws. onDraw walks the top-level
 * layers and the layer from getAddress, recursing into groups. Labels get a red tint and images a
 * purple one; other leaf types draw nothing.
 */
package cn.quavatro.drawing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

import app.geometry.DensityUtil;

import app.editor.group.DrawingLayer;

import java.util.HashMap;
import java.util.List;

import app.drawing2.GroupLayer;
import app.drawing2.ImageLayer;
import app.drawing2.FixedLayer;
import app.drawing2.DrawingLabel;
import app.drawing2.Layer;

public class LayerHintView extends View {
    /**
     * Drawing view's scaled top-left relative to the container origin, set by updateOffset.
     */
    public final int[] offset = new int[2];
    public final RectF rect;
    public final Paint paint;
    public final int dashLength;
    public final int strokeWidth;
    public DrawingView drawingView;
    /**
     * View scale times scene scale, mapping layer units to pixels; zero without a drawing view.
     */
    public float scale;

    public LayerHintView(Context context) {
        super(context);
        rect = new RectF();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        // Dash and gap are both 2.6 dp on a 1.2 dp stroke; strokeWidth also serves as the corner
        // radius in drawShape.
        this.dashLength = DensityUtil.dp2px(context, 2.6f);
        this.strokeWidth = DensityUtil.dp2px(context, 1.2f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashLength}, 0));

    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers whatever the mode, so the container's MATCH_PARENT
        // fills it.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    public void updateOffset(DrawingView drawingView, int[] containerOffset) {
        this.drawingView = drawingView;
        if (drawingView != null) {
            drawingView.getLocationOnScreen(offset);
            offset[0] -= containerOffset[0];
            offset[1] -= containerOffset[1];
            scale = drawingView.getScaleX() * drawingView.getLayerManager().scale;
        } else {
            offset[0] = 0;
            offset[1] = 0;
            scale = 0;
        }
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        // Dropping the drawing view makes onDraw a no-op until the next updateOffset.
        drawingView = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (drawingView == null) {
            return;
        }
        canvas.translate(offset[0], offset[1]);
        drawLayers(canvas, drawingView.getLayerManager().getLayers3(), scale, drawingView.getLayerManager().getVariables());
        drawLayer(canvas, drawingView.getLayerManager().getAddress(), scale, drawingView.getLayerManager().getVariables());
    }

    public final void drawLayers(Canvas canvas, List<Layer> layers, float scale, HashMap<String, String> variables) {
        final int size = layers.size();
        for (int i = 0; i < size; i++) {
            drawLayer(canvas, layers.get(i), scale, variables);
        }
    }

    public final void drawLayer(Canvas canvas, Layer layer, float scale, HashMap<String, String> variables) {
        // Hidden, locked or FixedLayer layers are skipped, and for groups so are all their
        // children.
        if (layer == null || !layer.isVisible(variables)) {
            return;
        }
        DrawingLayer drawingLayer = layer.getDrawingLayer();
        if (drawingLayer.isLock() || layer instanceof FixedLayer) {
            return;
        }
        int save = canvas.save();
        // Children of a group are drawn inside this translation and rotation, so their positions
        // compose with the group's.
        canvas.translate(drawingLayer.getX() * scale, drawingLayer.getY() * scale);
        canvas.rotate(drawingLayer.getRotation(), drawingLayer.getW() * scale / 2f, drawingLayer.getH() * scale / 2f);
        // Fill pass with a translucent tint, then a dashed stroke in the same hue.
        if (layer instanceof DrawingLabel) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x28ff5a5a);
            drawShape(canvas, paint, drawingLayer, scale);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xffff5a5a);
            drawShape(canvas, paint, drawingLayer, scale);
        } else if (layer instanceof ImageLayer) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x28bb86fc);
            drawShape(canvas, paint, drawingLayer, scale);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xffbb86fc);
            drawShape(canvas, paint, drawingLayer, scale);
        } else if (layer instanceof GroupLayer) {
            GroupLayer group = (GroupLayer) layer;
            drawLayers(canvas, group.getChildren(), scale, variables);
        }
        canvas.restoreToCount(save);
    }

    public final void drawShape(Canvas canvas, Paint paint, DrawingLayer layer, float scale) {
        // 内容明显边框
        float px = layer.getPadding() * scale;
        // Inset by the scaled padding on every side, so the box outlines the content area.
        rect.set(px, px, layer.getW() * scale - px, layer.getH() * scale - px);
        canvas.drawRoundRect(rect, strokeWidth, strokeWidth, paint);
    }

}
