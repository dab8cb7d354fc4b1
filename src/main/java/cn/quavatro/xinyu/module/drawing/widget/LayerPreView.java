/*
 * Draws a small preview of one layer, held only by a weak reference, and repaints whenever that
 * layer reports a change. A label layer is shown as its text, flattened to one line of words and
 * laid out centered in at most two lines. Any other layer is scaled to fit the inner area and
 * centered, then drawn by the layer itself.
 */
package cn.quavatro.xinyu.module.drawing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.drawing2.DrawingLabel;
import app.drawing2.Layer;

import app.display.DisplayUtils;

import java.lang.ref.WeakReference;

public class LayerPreView extends View implements Layer.LayerListener {
    public WeakReference<Layer> layerRef;
    /**
     * Cached layout that is rebuilt only when the flattened label text differs from the text it
     * holds.
     */
    public StaticLayout textLayout;

    @Override
    public void onLayerChanged(Layer layer, boolean isAttr) {
        postInvalidate();
    }


    public LayerPreView(Context context) {
        super(context);
        initLayerType(context, null);
    }


    public LayerPreView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayerType(context, attrs);
    }

    public final void initLayerType(Context context, AttributeSet attrs) {
        // Below Android M the view is switched to a software layer, so its drawing doesn't use
        // hardware acceleration on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public LayerPreView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayerType(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        if (w < 1 || h < 1) {
            return;
        }
        Layer layer =  this.layerRef == null ? null : layerRef.get();
        if (layer == null) return;
        // Clipping to the padded area keeps label text and scaled layer content from spilling into
        // the padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop());
        w -= getPaddingLeft() + getPaddingRight();
        h -= getPaddingTop() + getPaddingBottom();
        if (layer instanceof DrawingLabel) {
            String text = ((DrawingLabel)layer).getData().getVal();
            text = layer.resolveText(text);
            // Trims the text, removes line breaks and collapses runs of spaces, so " a\n  b "
            // becomes "a b"; a null text becomes empty.
            text = text == null ? "" : text.trim().replace("\n", "").replaceAll(" +", " ");
            if (textLayout == null || !text.equals(textLayout.getText())) {
                TextPaint paint  = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.DKGRAY);
                paint.setTextSize(DisplayUtils.sp2px(12.0f));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    textLayout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, w)
                            .setAlignment(Layout.Alignment.ALIGN_CENTER)
                            .setEllipsize(TextUtils.TruncateAt.END)
                            .setLineSpacing(0.0f, 1.08f)
                            .setMaxLines(2)
                            .build();
                } else {
                    textLayout = new StaticLayout(text, paint,w, Layout.Alignment.ALIGN_CENTER, 1.08f,0,true);
                }
            }
            // The text is centered vertically only when it is shorter than the inner height;
            // otherwise it starts at the top.
            if (h > textLayout.getHeight()) {
                canvas.translate(0,(h-textLayout.getHeight())/ 2f);
            }
            textLayout.draw(canvas);
        } else {
            float ws = w / layer.getData().getW();
            float hs = h / layer.getData().getH();
            // The smaller ratio makes the whole layer fit. For an 800x400 area and a 200x200
            // layer, ws = 4 and hs = 2, so the scale is 2; since ws > hs the x offset is (800/2 -
            // 200)/2 = 100 in layer units.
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

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    public void setLayer(Layer layer) {
        // The layer is held weakly so the preview doesn't keep it alive. Passing null clears the
        // preview, and onDraw then draws nothing.
        this.layerRef = layer == null ? null : new WeakReference<>(layer);
        if (layer != null) {
            layer.setListener(this);
        }
        postInvalidate();
    }
}
