package ui.text;

import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text into glyphs and lays them out in lines: horizontal lines (mode 0) wrapped at the box
 * width without breaking Latin words, or vertical columns wrapped at the box height, placed right
 * to left (mode 1) or left to right (mode 2). Lines are placed along their direction by the
 * gravity (0 start, 1 centre, 2 end) and the block of lines is centred across them.
 */
public class TextPainter {

    public static final int MODE_HORIZONTAL = 0;
    public static final int MODE_VERTICAL_RTL = 1;
    public static final int MODE_VERTICAL_LTR = 2;

    /**
     * One glyph (a code point) with its measured advance; a line break is a segment of its own.
     */
    public static class Segment {
        public final String text;
        public final float width;
        public final boolean newline;
        /**
         * Whether the glyph belongs to a Latin word that must not be broken, set by prepare.
         */
        public boolean word;

        public Segment(String text, float width) {
            this.text = text;
            this.width = width;
            this.newline = "\n".equals(text);
        }
    }

    /**
     * One laid-out line: its glyphs and their offsets along the line. (x, y) is the start of the
     * baseline for a horizontal line, and the top-left of the column for a vertical one.
     */
    public static class TextRun {
        public final String text;
        public final String[] glyphs;
        public final float[] offsets;
        public final boolean vertical;
        public float length;
        public float x;
        public float y;
        public float size;
        public int color;

        public TextRun(List<Segment> segments, boolean vertical, float size, float spacing) {
            this.vertical = vertical;
            this.size = size;
            this.glyphs = new String[segments.size()];
            this.offsets = new float[segments.size()];
            StringBuilder builder = new StringBuilder();
            float pos = 0;
            for (int i = 0; i < segments.size(); i++) {
                Segment segment = segments.get(i);
                glyphs[i] = segment.text;
                offsets[i] = pos;
                pos += vertical ? size + spacing : segment.width;
                builder.append(segment.text);
            }
            this.text = builder.toString();
            this.length = vertical && glyphs.length > 0 ? pos - spacing : pos;
        }

        public int getCount() {
            return glyphs.length;
        }

        public float getWidth() {
            return vertical ? size : length;
        }

        public float getHeight() {
            return vertical ? length : size;
        }
    }

    /**
     * The glyphs of the text, each measured with the paint; null for empty text.
     */
    public Segment[] split(Paint paint, String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        List<Segment> list = new ArrayList<>();
        String normalized = text.replace("\r\n", "\n").replace('\r', '\n');
        int i = 0;
        while (i < normalized.length()) {
            int cp = normalized.codePointAt(i);
            int next = i + Character.charCount(cp);
            String glyph = normalized.substring(i, next);
            list.add(new Segment(glyph, "\n".equals(glyph) ? 0 : paint.measureText(glyph)));
            i = next;
        }
        return list.toArray(new Segment[0]);
    }

    /**
     * Marks the glyphs of Latin words and numbers, so that wrapping keeps them together.
     */
    public void prepare(Segment[] items) {
        for (Segment segment : items) {
            int cp = segment.text.codePointAt(0);
            segment.word = !segment.newline && cp < 0x2E80 && Character.isLetterOrDigit(cp);
        }
    }

    /**
     * Breaks the glyphs into lines and places them. letterSpacing and lineSpacing are factors of
     * the text size (1 for none); at most maxLines lines are kept when it is above 0.
     */
    public List<TextRun> layout(Segment[] items, int mode, float width, float height, float textSize,
                                float letterSpacing, float lineSpacing, int maxLines, int color, int gravity) {
        boolean vertical = mode != MODE_HORIZONTAL;
        float spacing = (letterSpacing - 1) * textSize;
        float limit = vertical ? height : width;
        List<TextRun> lines = new ArrayList<>();
        List<Segment> line = new ArrayList<>();
        float used = 0;
        int i = 0;
        while (i < items.length) {
            Segment segment = items[i];
            if (segment.newline) {
                lines.add(new TextRun(line, vertical, textSize, spacing));
                line = new ArrayList<>();
                used = 0;
                i++;
                continue;
            }
            // A word is placed as a whole: its glyphs and their total advance.
            int end = i + 1;
            if (segment.word && !(i > 0 && items[i - 1].word)) {
                while (end < items.length && items[end].word) {
                    end++;
                }
            }
            float advance = 0;
            for (int k = i; k < end; k++) {
                advance += vertical ? textSize + spacing : items[k].width;
            }
            if (!line.isEmpty() && used + advance > limit + 0.5f) {
                lines.add(new TextRun(line, vertical, textSize, spacing));
                line = new ArrayList<>();
                used = 0;
            }
            if (line.isEmpty() && advance > limit + 0.5f && end - i > 1) {
                // A word longer than a whole line is broken where it must be.
                end = i + 1;
                advance = vertical ? textSize + spacing : segment.width;
            }
            for (int k = i; k < end; k++) {
                line.add(items[k]);
            }
            used += advance;
            i = end;
        }
        if (!line.isEmpty() || items.length > 0 && items[items.length - 1].newline) {
            lines.add(new TextRun(line, vertical, textSize, spacing));
        }
        while (maxLines > 0 && lines.size() > maxLines) {
            lines.remove(lines.size() - 1);
        }
        realign(lines, mode, width, height, textSize, spacing, lineSpacing * textSize, color, gravity);
        return lines;
    }

    /**
     * Places laid-out lines again in a box, for a change that needs no new line breaks.
     * letterSpacing and lineSpacing are in pixels here.
     */
    public void realign(List<TextRun> lines, int mode, float width, float height, float textSize,
                        float letterSpacing, float lineSpacing, int color, int gravity) {
        if (lines == null || lines.isEmpty()) {
            return;
        }
        boolean vertical = mode != MODE_HORIZONTAL;
        float block = lineSpacing * (lines.size() - 1) + textSize;
        float cross = ((vertical ? width : height) - block) / 2f;
        for (int i = 0; i < lines.size(); i++) {
            TextRun run = lines.get(i);
            run.size = textSize;
            run.color = color;
            float free = (vertical ? height : width) - run.length;
            float along = gravity == 1 ? free / 2f : gravity == 2 ? free : 0;
            if (vertical) {
                int column = mode == MODE_VERTICAL_RTL ? lines.size() - 1 - i : i;
                run.x = cross + column * lineSpacing;
                run.y = along;
            } else {
                run.x = along;
                // Baseline at about four fifths of the line's height.
                run.y = cross + i * lineSpacing + textSize * 0.8f;
            }
        }
    }
}
