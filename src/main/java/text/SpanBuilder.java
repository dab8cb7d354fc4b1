package text;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

/**
 * A SpannableStringBuilder whose appends return the builder, with helpers that append a piece of
 * text and set spans over just that piece.
 */
public class SpanBuilder extends SpannableStringBuilder {

    public SpanBuilder() {
        super("");
    }

    public SpanBuilder(CharSequence text) {
        super(text == null ? "" : text);
    }

    /**
     * Each span covers the whole initial text.
     */
    public SpanBuilder(CharSequence text, Object... spans) {
        this(text);
        setSpans(0, length(), spans);
    }

    @Override
    public SpanBuilder append(CharSequence text) {
        super.append(text == null ? "" : text);
        return this;
    }

    public SpanBuilder appendWithSpan(CharSequence text, Object span) {
        return appendWithSpans(text, span);
    }

    /**
     * The spans cover only the text appended by this call.
     */
    public SpanBuilder appendWithSpans(CharSequence text, Object... spans) {
        int start = length();
        append(text);
        setSpans(start, length(), spans);
        return this;
    }

    public SpanBuilder appendSpans(CharSequence text, Object... spans) {
        return appendWithSpans(text, spans);
    }

    public SpanBuilder appendSpan(CharSequence text, Object span) {
        return appendWithSpans(text, span);
    }

    public SpanBuilder appendStyled(CharSequence text, Object... spans) {
        return appendWithSpans(text, spans);
    }

    /**
     * Appends link text; the first span is normally the clickable one, the rest style it.
     */
    public SpanBuilder appendLink(CharSequence text, Object... spans) {
        return appendWithSpans(text, spans);
    }

    public final void setSpans(int start, int end, Object... spans) {
        if (spans == null || start >= end) {
            return;
        }
        for (Object span : spans) {
            if (span != null) {
                setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
