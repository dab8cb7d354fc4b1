package ui.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.List;

import ui.text.TextPainter.TextRun;

/**
 * Draws laid-out text plainly: each horizontal line at once, each glyph of a vertical column on
 * its own, then the underline and strike-through lines. Styles (outline, hollow, glow) extend it
 * and read their arguments from the options map ("c1" a colour, "v1" a percentage).
 */
public class TextEffect {

    public HashMap options;

    /**
     * Takes the options of the style to draw with. Returns this effect.
     */
    public TextEffect configure(HashMap options) {
        this.options = options;
        return this;
    }

    /**
     * An integer option; numbers stored as text or as decimals (from JSON) are taken too.
     */
    public int getInt(String key, int defVal) {
        Object value = options == null ? null : options.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return (int) Double.parseDouble((String) value);
            } catch (NumberFormatException ignored) {
                return defVal;
            }
        }
        return defVal;
    }

    /**
     * Sets the colour on the paint, keeping the paint's own alpha on it.
     */
    public void applyColor(Paint p, int color) {
        int alpha = p.getAlpha();
        p.setColor(color);
        p.setAlpha(Math.round(alpha * Color.alpha(color) / 255f));
    }

    /**
     * Draws the lines. A colour with alpha (not 0 or a mode value such as 1) replaces the paint's
     * colour; the paint is left as it was given.
     */
    public void draw(Canvas canvas, Paint paint, List<TextRun> runs, boolean underline, boolean strike, int color) {
        int saveColor = paint.getColor();
        Paint.Style saveStyle = paint.getStyle();
        float saveWidth = paint.getStrokeWidth();
        Paint.Join saveJoin = paint.getStrokeJoin();
        if (Color.alpha(color) != 0) {
            applyColor(paint, color);
        }
        drawWithShadow(canvas, paint, runs, underline, strike, color);
        paint.setColor(saveColor);
        paint.setStyle(saveStyle);
        paint.setStrokeWidth(saveWidth);
        paint.setStrokeJoin(saveJoin);
    }

    /**
     * Draws every line, each with the paint as it came in, and its decoration lines.
     */
    public void drawWithShadow(Canvas canvas, Paint p, List<TextRun> runs, boolean underline, boolean strike, int color) {
        int c = p.getColor();
        Paint.Style style = p.getStyle();
        float width = p.getStrokeWidth();
        float size = p.getTextSize();
        for (int i = 0; i < runs.size(); i++) {
            TextRun run = runs.get(i);
            if (run.vertical) {
                for (int j = 0; j < run.getCount(); j++) {
                    drawOutline(canvas, p, run, size, j, i);
                    p.setColor(c);
                    p.setStyle(style);
                    p.setStrokeWidth(width);
                }
            } else {
                drawStroke(canvas, p, run, size, i, run.x, run.x + run.length);
                p.setColor(c);
                p.setStyle(style);
                p.setStrokeWidth(width);
            }
            if ((underline || strike) && run.getCount() > 0) {
                drawDecoration(canvas, p, run, size, underline, strike);
                p.setStyle(style);
                p.setStrokeWidth(width);
            }
        }
    }

    /**
     * Draws a horizontal line's text from startX on its baseline.
     */
    public void drawStroke(Canvas canvas, Paint p, TextRun run, float size, int index, float startX, float endX) {
        canvas.drawText(run.text, startX, run.y, p);
    }

    /**
     * Draws one glyph of a vertical column, centred across the column.
     */
    public void drawOutline(Canvas canvas, Paint p, TextRun run, float size, int index, int line) {
        String glyph = run.glyphs[index];
        Paint.FontMetrics fm = p.getFontMetrics();
        float gx = run.x + (size - p.measureText(glyph)) / 2f;
        float top = run.y + run.offsets[index];
        float baseline = top + (size - (fm.descent - fm.ascent)) / 2f - fm.ascent;
        canvas.drawText(glyph, gx, baseline, p);
    }

    /**
     * Underline below a horizontal line (at the right of a column) and strike-through across its
     * middle.
     */
    public void drawDecoration(Canvas canvas, Paint p, TextRun run, float size, boolean underline, boolean strike) {
        p.setStyle(Paint.Style.FILL);
        p.setStrokeWidth(Math.max(1f, size / 15f));
        if (run.vertical) {
            float bottom = run.y + run.length;
            if (underline) {
                canvas.drawLine(run.x + size * 1.05f, run.y, run.x + size * 1.05f, bottom, p);
            }
            if (strike) {
                canvas.drawLine(run.x + size / 2f, run.y, run.x + size / 2f, bottom, p);
            }
        } else {
            float end = run.x + run.length;
            if (underline) {
                canvas.drawLine(run.x, run.y + size * 0.12f, end, run.y + size * 0.12f, p);
            }
            if (strike) {
                canvas.drawLine(run.x, run.y - size * 0.3f, end, run.y - size * 0.3f, p);
            }
        }
    }
}
