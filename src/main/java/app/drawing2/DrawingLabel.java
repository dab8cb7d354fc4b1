/*
 * Turns a text element into a cached StaticLayout and draws it. prepareDraw sets up the shared
 * paint from the element and rebuilds the layout only when the shown text or content width differs
 * from the last build. refresh drops the layout, and every setter writes the element and then goes
 * through changed(), so the next prepareDraw rebuilds. drawContent uses the layout as built, or
 * hands effects and vertical text to TextLayout with the same paint.
 */
package app.drawing2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import app.style.TextShadow;
import cache.ServiceRegistry;
import app.text.TextElement;
import request.FontRequest;
import ui.text.TextLayout;

/**
 * Text layer: lays out the element's text (placeholders resolved) in its content box with the
 * element's size, colour, style, spacing, alignment and shadow.
 */
public class DrawingLabel extends Layer<TextElement> {

    /**
     * One paint reused for every build: prepareDraw sets its font and style, and drawContent sets
     * its alpha just before drawing.
     */
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null until the first prepareDraw and again after each refresh; drawContent draws nothing
     * while it is null.
     */
    public StaticLayout layout;
    /**
     * The text the current layout was built from; with the layout width it decides whether
     * prepareDraw can skip the rebuild.
     */
    public String layoutText;

    public DrawingLabel(@NonNull TextElement element) {
        super(element);
    }

    /**
     * The text as shown: placeholders resolved and the element's letter case applied.
     */
    public String getDisplayText(String text) {
        // Null text counts as empty; a null result from resolveText is caught by the check below.
        String value = resolveText(text == null ? "" : text);
        if (value == null) {
            return "";
        }
        switch (getElement().getCaps()) {
            case TextElement.CAPS_LOWER_CASE:
                return value.toLowerCase();
            case TextElement.CAPS_UPPER_CASE:
                return value.toUpperCase();
            default:
                return value;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Size, colour and style are not part of the cache check in prepareDraw, so clearing the
        // layout here is what makes those changes show.
        layout = null;
    }

    @Override
    public void prepareDraw(TextElement e) {
        super.prepareDraw(e);
        String text = getDisplayText(e.getVal());
        // Keeps the layout width at one pixel or more: a content width of 0.6 truncates to 0 and
        // is raised to 1.
        int width = Math.max(1, (int) e.getContentW());
        if (layout != null && text.equals(layoutText) && layout.getWidth() == width) {
            return;
        }
        // A size of zero or less falls back to 12.
        textPaint.setTextSize(e.getSize() > 0 ? e.getSize() : 12);
        textPaint.setColor(e.getColor());
        int style = e.getStyle();
        // Maps the element's style bits onto Typeface flags; bold and italic together give BOLD |
        // ITALIC.
        int face = ((style & TextElement.STYLE_BLOD) != 0 ? Typeface.BOLD : 0) | ((style & TextElement.STYLE_ITALIC) != 0 ? Typeface.ITALIC : 0);
        // The element's font once the font page has downloaded it, else the default one.
        Typeface font = e.font_key() == null ? null : ServiceRegistry.get(FontRequest.class).getCache().get(e.font_key());
        textPaint.setTypeface(font == null ? Typeface.defaultFromStyle(face) : Typeface.create(font, face));
        textPaint.setStrikeThruText((style & TextElement.STYLE_STRICK) != 0);
        textPaint.setUnderlineText((style & TextElement.STYLE_UNDERLINE) != 0);
        // Letter spacing is stored as a factor where 1 means normal spacing.
        textPaint.setLetterSpacing(Math.max(0f, e.getLetterSpacing() - 1f));
        TextShadow shadow = e.getShadow();
        if (shadow != null && shadow.getRadius() > 0) {
            textPaint.setShadowLayer(shadow.getRadius(), shadow.getDx(), shadow.getDy(), shadow.getColor());
        } else {
            textPaint.clearShadowLayer();
        }
        Layout.Alignment align = e.getAlign() == TextElement.ALIGN_CENTER ? Layout.Alignment.ALIGN_CENTER
                : e.getAlign() == TextElement.ALIGN_RIGHT ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
        // The indent is counted in text sizes, so an indent of 2 at size 12 is 24 pixels; the line
        // spacing multiplier is held at 0.1 or more.
        layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width)
                .setAlignment(align)
                .setLineSpacing(0, Math.max(0.1f, e.getLineSpacing()))
                .setIndents(e.getIndent() > 0 ? new int[]{(int) (e.getIndent() * textPaint.getTextSize())} : null, null)
                .build();
        layoutText = text;
    }

    @Override
    public void drawContent(Canvas canvas, boolean fullRender, TextElement element, Paint paint, Map<String, String> args) {
        if (layout == null) {
            return;
        }
        // The element's alpha fraction scales the colour's own alpha: 0.5 with an opaque colour
        // gives 128.
        textPaint.setAlpha(Math.round(element.getAlpha() * android.graphics.Color.alpha(element.getColor())));
        // A text effect (描边, 镂空, 荧光) is drawn by its text style, and a vertical text (方向) in columns
        // of the text style's layout, in the same box with the same paint.
        if (!TextUtils.isEmpty(element.getEffects()) || element.getOrientation() != TextElement.ORIENTATION_H_LTR) {
            // TextLayout takes 0 for left, 1 for centre and 2 for right.
            int gravity = element.getAlign() == TextElement.ALIGN_CENTER ? 1 : element.getAlign() == TextElement.ALIGN_RIGHT ? 2 : 0;
            new TextLayout(textPaint, element.getContentW(), element.getContentH(), layoutText, 0, element.getOrientation(), element.getLetterSpacing(),
                    element.getLineSpacing(), 0, gravity, 0, element.getEffects(), element.getEffects_val()).draw(canvas);
            return;
        }
        // Vertical placement follows the line alignment: top, centre or bottom of the content box.
        float dy = 0;
        // Negative when the text is taller than the box, so centre and bottom alignment then move
        // it upward.
        float free = element.getContentH() - layout.getHeight();
        if (element.getLineAlign() == TextElement.ALIGN_CENTER) {
            dy = free / 2f;
        } else if (element.getLineAlign() == TextElement.ALIGN_BOTTOM) {
            dy = free;
        }
        // Saving and restoring keeps the translation from carrying over to later drawing on the
        // same canvas.
        int save = canvas.save();
        canvas.translate(0, dy);
        layout.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public boolean isSameKind(Layer layer) {
        return layer instanceof DrawingLabel;
    }

    /**
     * Every setter ends here so that the cached layout is dropped and the change is reported.
     */
    private void changed() {
        refresh();
        notifyChanged(false);
    }

    public void setText(String text) {
        // Only text and colour are checked for a real change; the other setters always rebuild and
        // notify.
        if (!isSameValue(text)) {
            getElement().setVal(text);
            changed();
        }
    }

    public void setTextColor(int color) {
        if (color != getElement().getColor()) {
            getElement().setColor(color);
            changed();
        }
    }

    public void setAlign(int align) {
        getElement().setAlign(align);
        changed();
    }

    public void setLineAlign(int align) {
        getElement().setLineAlign(align);
        changed();
    }

    public void setEffect(String effects, HashMap values) {
        getElement().setEffects(effects);
        getElement().setEffects_val(values);
        changed();
    }

    public void setFontKey(String key) {
        getElement().setFont_key(key);
        changed();
    }

    public void setOrientation(int orientation) {
        TextElement e = getElement();
        // Turning between horizontal and vertical turns the box about its centre, so the line's
        // length runs down the column.
        if ((orientation == TextElement.ORIENTATION_H_LTR) != (e.getOrientation() == TextElement.ORIENTATION_H_LTR)) {
            // For example, a 200 by 50 box centred at (100, 25) becomes 50 wide and 200 tall,
            // placed at x 75 and y -75.
            e.resize(e.getCenterX() - e.getH() / 2f, e.getCenterY() - e.getW() / 2f, e.getH(), e.getW());
        }
        e.setOrientation(orientation);
        changed();
    }

    public void setIndent(int indent) {
        getElement().setIndent(indent);
        changed();
    }

    public void setLetterSpacing(float spacing) {
        getElement().setLetterSpacing(spacing);
        changed();
    }

    public void setLineSpacing(float spacing) {
        getElement().setLineSpacing(spacing);
        changed();
    }

    public void setSize(float size) {
        getElement().setSize(size);
        changed();
    }

    public void setStyle(int style) {
        getElement().setStyle(style);
        changed();
    }
}
