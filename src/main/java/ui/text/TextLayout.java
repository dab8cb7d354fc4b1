/*
 * Lays out a string drawn with a shared Paint into lines through the TextPainter service, then
 * draws them with an effect chosen by style. Setters decide how much work a change needs. Text,
 * maxLines, mode and letter spacing set dirty, so the next draw splits and lays out again. Color,
 * gravity, line spacing and, depending on mode, width or height only realign the existing lines
 * through relayout. draw also lays out again when the paint's text size has moved since the last
 * layout.
 */
package ui.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.manager.ServiceLocator;
import text.effect.OutlineTextStyle;
import text.effect.ShadowTextStyle;
import text.effect.StrokeTextStyle;

import java.util.HashMap;
import java.util.List;

public class TextLayout {
    public final Paint paint;
    /**
     * Result of the last layout. It is null before any layout or after a split with no segments,
     * and then draw paints nothing.
     */
    public List<TextPainter.TextRun> lines;
    public String text;
    public float width;
    public float height;
    public int mode;
    public int flags;
    /**
     * Text size the current lines were built at; draw compares it with the paint to detect size
     * changes.
     */
    public float lastTextSize;
    /**
     * Stored with 1 meaning no extra spacing. The paint receives letterSpacing - 1, so the default
     * 1 gives 0 and 1.2 gives 0.2 em.
     */
    public float letterSpacing;
    public float lineSpacing;
    public int gravity;
    public int maxLines;

    public int color;
    public String style;
    public HashMap options;
    public boolean dirty;
    public TextLayout(@NonNull Paint paint, @NonNull float width, @NonNull float height) {
        this(paint, width, height, null, 0, 0, 1, 1, 0, 0, 0, null, null);
    }

    public TextLayout(@NonNull Paint paint, @NonNull float width, @NonNull float height, String text, int flags, int mode, float letterSpacing, float lineSpacing, int color, int gravity, int maxLines, String style, HashMap options) {
        this.paint = paint;
        this.width = width;
        this.height = height;
        this.text = text;
        this.flags = flags;
        this.mode = mode;
        this.letterSpacing = letterSpacing;
        this.lineSpacing = lineSpacing;
        this.color = color;
        this.gravity = gravity;
        this.maxLines = maxLines;
        this.style = style;
        this.options = options;
        dirty = true;
        lastTextSize = paint.getTextSize();
        // Applies the spacing to the shared paint at once, so the paint carries it before any
        // split or draw.
        paint.setLetterSpacing(letterSpacing - 1);
    }

    public void draw(Canvas canvas) {
        // A near-zero width, height or text size skips both layout and drawing.
        if(width < 0.01F || height < 0.01F || paint.getTextSize() < 0.01F) return;
        // A text-size change over 0.01 counts as dirty, because the lines were built at the old
        // size. lines is cleared first, so an empty split leaves nothing to draw instead of stale
        // lines.
        if(dirty || Math.abs(lastTextSize - paint.getTextSize()) > 0.01F) {
            lines = null;
            lastTextSize = paint.getTextSize();
            TextPainter.Segment[] items;
            TextPainter textPainter = ServiceLocator.get(TextPainter.class);
            if((items = textPainter.split(paint, text)) != null && items.length > 0){
                textPainter.prepare(items);
                lines = textPainter.layout(items, this.mode, width, height, lastTextSize, letterSpacing, lineSpacing, maxLines, color, gravity);
            }
        }
        if(canvas != null && lines != null && lines.size() > 0) {
            TextEffect effect = pickRenderer();
            // Flag bits 8 and 4 go to the effect as two separate booleans; other bits are not read
            // here.
            effect.draw(canvas, paint, lines,  (this.flags & 8) == 8, (this.flags & 4) == 4, color);
        }
    }

    /**
     * Matches on style prefix, so any style beginning with a known word selects that effect. A
     * null style is replaced by an empty one and falls through to the default effect.
     */
    public final TextEffect pickRenderer() {
        if(style == null) {
            style = "";
        }
        if(style.startsWith("stroke")) {
            return ServiceLocator.get(OutlineTextStyle.class).configure(options);
        }
        if(style.startsWith("pierced")) {
            return ServiceLocator.get(StrokeTextStyle.class).configure(options);
        }
        if(style.startsWith("highlighter")) {
            return ServiceLocator.get(ShadowTextStyle.class).configure(options);
        }
        return ServiceLocator.get(TextEffect.class).configure(options);
    }

    public void markDirty() {
        this.dirty = true;
    }

    /**
     * Realigns the existing lines without splitting again, converting spacing to pixels at the
     * current size. For example, letterSpacing 1.2 at size 40 gives 8, and lineSpacing 1.5 gives
     * 60. It needs lines from an earlier layout, which is why callers use it only when not dirty.
     */
    public final void relayout() {
        float ts = paint.getTextSize();
        TextPainter textPainter = ServiceLocator.get(TextPainter.class);
        textPainter.realign(lines, mode, width, height, ts, (letterSpacing - 1) * (ts), lineSpacing * ts, color, gravity);
    }

    /**
     * When dirty, the layout pending in draw will pick up the new color, so realigning is skipped.
     */
    public TextLayout setColor(int color) {
        if(this.color != color) {
            this.color = color;
            if(!dirty) {
                relayout();
            }
        }
        return this;
    }

    /**
     * Style, options and flags are read by draw each time, so changing them needs no layout.
     */
    public TextLayout setStyle(String style, HashMap options) {
        this.style = style;
        this.options = options;
        return this;
    }

    public TextLayout setOptions(HashMap options) {
        this.options = options;
        return this;
    }

    /**
     * With mode 0 a height change only realigns, while any other mode needs a full layout.
     * setWidth does the reverse.
     */
    public TextLayout setHeight(float height) {
        if(Math.abs(this.height - height) > 0.01F) {
            this.height = height;
            if(dirty || mode != 0) {
                dirty = true;
            } else {
                relayout();
            }
        }
        return this;
    }

    public TextLayout setMaxLines(int maxLines) {
        if(this.maxLines != maxLines) {
            this.maxLines = maxLines;
            dirty = true;
        }
        return this;
    }

    /**
     * Updates the paint at once and forces a full layout.
     */
    public TextLayout setLetterSpacing(float spacing) {
        if(Math.abs(this.letterSpacing - spacing) > 0.0001F) {
            this.letterSpacing = spacing;
            paint.setLetterSpacing(letterSpacing - 1);
            dirty = true;
        }
        return this;
    }

    public TextLayout setGravity(int gravity) {
        if (this.gravity != gravity) {
            this.gravity = gravity;
            if(!dirty) {
                relayout();
            }
        }
        return this;
    }

    public TextLayout setLineSpacing(float spacing) {
        if(Math.abs(this.lineSpacing - spacing) > 0.0001F) {
            this.lineSpacing = spacing;
            if(!dirty) {
                relayout();
            }
        }
        return this;
    }

    public TextLayout setMode(int mode) {
        if(this.mode != mode) {
            this.mode = mode;
            dirty = true;
        }
        return this;
    }

    public TextLayout setFlags(int flags) {
        this.flags = flags;
        return this;
    }

    public TextLayout setText(String text) {
        // TextUtils.equals treats two nulls as equal, so setting null over null does not mark the
        // layout dirty.
        if(!TextUtils.equals(this.text, text)) {
            this.text = text;
            dirty = true;
        }
        return this;
    }

    public TextLayout setWidth(float width) {
        if(Math.abs(this.width - width) > 0.01F) {
            this.width = width;
            if(dirty || mode == 0) {
                dirty = true;
            } else {
                relayout();
            }
        }
        return this;
    }
}
