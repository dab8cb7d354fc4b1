package tabrender;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Draws a navigator's indicator. position is the selected tab and tab its item; next and
 * next_rect are the tab the indicator comes from or goes to (null when there is none); measures
 * and scale are the two tabs' sizes, and progress runs from 0 (wholly at next) to 1 (wholly at
 * position).
 */
public interface IndicatorRenderer {
    void draw(Canvas c, int position, Object tab, Object next, RectF rect, RectF next_rect, float[] measures, float[] scale, float progress);
}
