/*
 * Draws text with a zero-offset shadow whose radius is a share of the text size, colored c1 or
 * else the paint's own color.
 */
package text.effect;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.List;

import ui.text.TextEffect;
import ui.text.TextPainter.TextRun;

/**
 * 文本阴影样式
 */
public class ShadowTextStyle extends TextEffect {

    public static HashMap shadowArgs(int color, int v1) {
        HashMap map = new HashMap();
        // A color of 0 is not stored, so drawing falls back to the paint color; v1 is clamped to
        // 0–100.
        if (color != 0)
            map.put("c1", color);
        v1 = Math.max(0, Math.min(100, v1));
        map.put("v1", v1);
        return map;
    }

    @Override
    public void drawWithShadow(Canvas canvas, Paint p, List<TextRun> runs, boolean outline, boolean selected, int shadow) {
        //参数1 阴影半径占字号的百分比
        int v1 = getInt("v1", 28);
        // The radius is textSize × v1 / 100, e.g. 40 × 28 / 100 = 11.2; the shadow is cleared
        // afterwards so later drawing with this paint has none.
        p.setShadowLayer(
                p.getTextSize() * v1 / 100, 0f, 0f, getInt("c1", p.getColor()));
        super.drawWithShadow(canvas, p, runs, outline, selected, shadow);
        p.clearShadowLayer();
    }
}
