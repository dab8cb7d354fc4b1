/*
 * Previews text with a chosen font and style options by forwarding settings to a TextLayout that
 * shares this view's Paint. Each constructor builds the paint and the layout before calling setup,
 * which sets the paint's base color and the layout's defaults. The setters update the paint or the
 * layout and post a redraw, and changing the typeface also marks the layout dirty. onSizeChanged
 * hands the layout the view's size, and onDraw only asks the layout to draw.
 */
package cn.quavatro.xinyu.module.drawing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.font2.FontManager;

import java.util.HashMap;

import ui.text.TextLayout;

public class TextStyleView extends View {
    /**
     * Shared with textRenderer, so typeface, size and color changes made on it reach the layout.
     */
    public final Paint paint;
    public final TextLayout textRenderer;

    public TextStyleView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Starts with a 0x0 size; the real size arrives in onSizeChanged.
        textRenderer = new TextLayout(paint, 0, 0);
        setup(context, null);
    }

    public TextStyleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textRenderer = new TextLayout(paint, 0, 0);
        setup(context, attrs);
    }

    public TextStyleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textRenderer = new TextLayout(paint, 0, 0);
        setup(context, attrs);
    }

    /**
     * Declared final, so a subclass cannot override it while the constructors call it.
     */
    public final void setup(Context context, AttributeSet attrs) {
        paint.setAntiAlias(true);
        paint.setColor(0xff000000);
        textRenderer.setFlags(0)
            .setColor(1)
            .setGravity(1)
            .setLetterSpacing(1.05f);
    }

    public TextStyleView setRichText(String xml, HashMap style) {
        textRenderer.setStyle(xml, style);
        // postInvalidate lets these setters be called from threads other than the UI thread.
        postInvalidate();
        return this;
    }

    public TextStyleView setStyles(HashMap style) {
        textRenderer.setOptions(style);
        postInvalidate();
        return this;
    }

    public TextStyleView setFontFamily(String family) {
        // The typeface changes directly on the shared paint, so the layout is marked dirty in
        // addition to the redraw.
        paint.setTypeface(FontManager.getInstance().loadTypeface(family));
        textRenderer.markDirty();
        postInvalidate();
        return this;
    }

    public TextStyleView setText(String text) {
        textRenderer.setText(text);
        postInvalidate();
        return this;
    }

    public TextStyleView setTextSize(float px) {
        paint.setTextSize(px);
        postInvalidate();
        return this;
    }

    @Override
    public void onDraw(Canvas canvas) {
        textRenderer.draw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the offered sizes whatever the spec mode, so the view fills what the parent allows.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the layout's bounds equal to the view's bounds each time the size changes.
        textRenderer.setWidth(w)
            .setHeight(h);
    }

    public void setTextColor(int color) {
        // Sets the color on the shared paint only; the layout itself is not touched.
        paint.setColor(color);
        postInvalidate();
    }
}
