/*
 * Outlines text in a second color read from the effect's arguments under c1 (white by default),
 * with a width set by v1; outlineArgs builds those arguments.
 */
package text.effect;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.HashMap;

import ui.text.TextEffect;
import ui.text.TextPainter.TextRun;

/**
 * 文本描边样式
 */
public class OutlineTextStyle extends TextEffect {

    public static HashMap outlineArgs(int color, int width) {
        HashMap map = new HashMap();
        map.put("c1", color);
        map.put("v1", width);
        return map;
    }

    @Override
    public void drawOutline(Canvas canvas, Paint p, TextRun run, float size, int index, int lineFont) {
        p.setStrokeJoin(Paint.Join.ROUND);
        int sColor = getInt("c1", 0xffffffff);
        int cColor = p.getColor();
        applyColor(p, sColor);//默认白色边框
        p.setStyle(Paint.Style.STROKE);
        // First strokes at twice outlineWidth in the outline color, then strokes the text's own
        // color at single width on top; the second pass is skipped when the two colors are equal.
        p.setStrokeWidth(outlineWidth(size) + outlineWidth(size));
        super.drawOutline(canvas, p, run, size, index, lineFont);//描边会因为顶点处字形引起尖角锐刺形样式，因此这里推荐再宽一点
        p.setColor(cColor);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(outlineWidth(size));
        if (cColor != sColor) {//颜色相同就无需再绘制了
            super.drawOutline(canvas, p, run, size, index, lineFont);
        }
    }

    @Override
    public void drawStroke(Canvas canvas, Paint p, TextRun run, float size, int index, float startPoint, float endPoint) {
        p.setStrokeJoin(Paint.Join.ROUND);
        int sColor = getInt("c1", 0xffffffff);
        int cColor = p.getColor();
        applyColor(p, sColor);//默认白色边框
        // For strokes, the outline color is filled and stroked at outlineWidth, then filled again
        // in the original color with no stroke width.
        p.setStyle(Paint.Style.FILL_AND_STROKE);
        p.setStrokeWidth(outlineWidth(size));
        super.drawStroke(canvas, p, run, size, index, startPoint, endPoint);
        p.setColor(cColor);
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(0);
        if (cColor != sColor) {//颜色相同就无需再绘制了
            super.drawStroke(canvas, p, run, size, index, startPoint, endPoint);
        }
    }

    public final float outlineWidth(float size) {
        //参数1 为线宽占字号四分之一的百分比
        int v1 = getInt("v1", 60);
        // v1 is a percentage of a quarter of the text size: at size 40 with the default 60, the
        // width is 40/4 × 0.6 = 6.
        return (size / 4f * v1 / 100f);
    }
}
