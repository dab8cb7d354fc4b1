/*
 * Builds its own layer from a drawing-layer description and draws it scaled to fit inside the
 * padding and centered. It keeps a strong reference to the layer it built and registers as its
 * listener, so any change to the layer causes a repaint.
 */
package cn.quavatro.xinyu.module.drawing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.drawing2.DrawingLayerHelper;
import app.drawing2.Layer;

import app.editor.group.DrawingLayer;

public class LayerView extends View implements Layer.LayerListener {
    public Layer layer;

    @Override
    public void onLayerChanged(Layer layer, boolean isAttr) {
        postInvalidate();
    }


    public LayerView(Context context) {
        super(context);
        initLayerType(context, null);
    }


    public LayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayerType(context, attrs);
    }

    private void initLayerType(Context context, AttributeSet attrs) {
        // Below Android M the view is switched to a software layer.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public LayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayerType(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    /**
     * Each call replaces the layer with a new one built from the description; a description the
     * helper can't turn into a layer leaves the field null and nothing is drawn.
     */
    public void setLayer(DrawingLayer layerFile) {
        layer = DrawingLayerHelper.create(layerFile);
        if (layer != null) {
            // The built layer is given no parent and stands alone in this view.
            layer.setParent(null);
            layer.setListener(this);
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        // Nothing is drawn until the view has a size and a layer with data.
        if (w < 1 || h < 1 || layer == null || layer.getData() == null) {
            return;
        }
        canvas.translate(getPaddingLeft(), getPaddingTop());
        w -= getPaddingLeft() + getPaddingRight();
        h -= getPaddingTop() + getPaddingBottom();
        float ws = w / layer.getData().getW();
        float hs = h / layer.getData().getH();
        // For a 300x600 inner area and a 100x100 layer, ws = 3 and hs = 6, so the scale is 3;
        // since hs is larger, the y offset is (600/3 - 100)/2 = 50 in layer units.
        float scale = Math.min(ws, hs);
        canvas.scale(scale, scale);
        if (ws > hs) {
            canvas.translate((w / scale - layer.getData().getW()) / 2f, 0);
        } else {
            canvas.translate(0,(h / scale - layer.getData().getH()) / 2f);
        }
        layer.draw(canvas, true, false, null);
    }

}
