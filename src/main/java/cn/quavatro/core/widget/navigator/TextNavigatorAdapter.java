/*
 * Keeps a list of items and lays each one out as a centred text tab. getItemSize measures the text
 * with one shared Paint. drawItem paints it, blended between the style's normal and selected
 * colours by the change fraction. drawIndicator draws a rounded bar under a tab's text. The shared
 * Paint gets its text size only from setStyle, and each draw call sets the colour and paint style
 * it needs. A style must be set before any item is measured or drawn, because every method reads
 * it without a null check.
 */
package cn.quavatro.core.widget.navigator;

import android.animation.ArgbEvaluator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import tabstyle.NavigatorTextStyle;

/**
 * Shows each item's toString as a text tab: the selected one turns to the selected colour and
 * thickens, with a line under it when the style has one.
 */
public class TextNavigatorAdapter<T> extends NavigatorView.Adapter<T> {

    private final List<T> items = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    private final RectF line = new RectF();
    private NavigatorTextStyle style;

    public TextNavigatorAdapter() {
        // With centre alignment the x given to drawText is the middle of the text, so drawItem can
        // pass the bound's centre directly.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public List<T> getItems() {
        return items;
    }

    public void setStyle(NavigatorTextStyle style) {
        this.style = style;
        paint.setTextSize(style.textSize);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions give null, which textOf turns into "", so such a tab is only
        // style.space wide.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    private String textOf(int position) {
        T item = getItem(position);
        return item == null ? "" : item.toString();
    }

    @Override
    public float[] getItemSize(int index, int position) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Width is the text width plus space; height is the font's full line height plus space and
        // room for the indicator. For example, text 50px wide with space 20 gives a width of 70.
        return new float[]{
                paint.measureText(textOf(position)) + style.space,
                metrics.descent - metrics.ascent + style.space + style.indicatorHeight
        };
    }

    @Override
    public void drawItem(Canvas canvas, int index, int position, RectF bound, float[] size, float change) {
        String text = textOf(position);
        // change 0 gives the normal colour and 1 the selected one. The stroke grows from 0 to
        // selectedStroke at the same rate, which is what thickens the glyphs.
        paint.setColor((int) colorEvaluator.evaluate(change, style.normalColor, style.selectedColor));
        paint.setStrokeWidth(style.selectedStroke * change);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Centres the text in the bound above the indicator strip. With height 40, indicator 4,
        // ascent -10 and descent 3, the baseline is 18 + 3.5 = 21.5 from the top.
        float baseline = (bound.height() - style.indicatorHeight) / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, bound.centerX(), bound.top + baseline, paint);
        // Restored to FILL because drawIndicator uses this same paint and expects its rounded rect
        // to be filled.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawIndicator(Canvas canvas, int index, int next, int size, RectF bound, RectF thumb, float[] fromSize, float[] toSize, float change) {
        if (style.indicatorHeight <= 0) {
            return;
        }
        // With no thumb the line starts and ends on the bound, so it does not slide.
        RectF from = thumb == null ? bound : thumb;
        // The line is as wide as the text and slides from the other item to the selected one.
        float width = paint.measureText(textOf(index));
        float centerX = from.centerX() + (bound.centerX() - from.centerX()) * change;
        line.set(centerX - width / 2f, bound.bottom - style.indicatorHeight, centerX + width / 2f, bound.bottom);
        paint.setColor(style.selectedColor);
        // A corner radius of half the height gives the bar fully rounded ends.
        canvas.drawRoundRect(line, style.indicatorHeight / 2f, style.indicatorHeight / 2f, paint);
    }
}
