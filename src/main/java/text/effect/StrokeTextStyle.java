/*
 * Strokes text with a line width that shrinks as v1 grows; strokeArgs clamps v1 to 0–100.
 */
package text.effect;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.HashMap;

import ui.text.TextEffect;
import ui.text.TextPainter.TextRun;

/**
 * 文本描边线宽样式
 */
public class StrokeTextStyle extends TextEffect {

    public static HashMap strokeArgs(int v1) {
        HashMap map = new HashMap();
        v1 = Math.max(0, Math.min(100, v1));
        map.put("v1", v1);
        return map;
    }

    @Override
    public void drawStroke(Canvas canvas, Paint p, TextRun run, float size, int selectEffect, float startX, float endx) {
        p.setStyle(Paint.Style.STROKE);
        //参数1 越大线条越细
        int v1 = getInt("v1", 50);
        // The width is size / (16 + v1/5): v1 of 0 gives size/16, 100 gives size/36, and the
        // default 50 at size 52 gives 2.
        float strW = size /
                (16 + v1 / 5f);
        p.setStrokeWidth(strW);
        super.drawStroke(canvas, p, run, size, selectEffect, startX, endx);
    }
}
