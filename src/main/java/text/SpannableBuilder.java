package text;

/**
 * The span builder as the dialogs name it: the same appends as SpanBuilder.
 */
public class SpannableBuilder extends SpanBuilder {

    public SpannableBuilder() {
        super();
    }

    public SpannableBuilder(CharSequence text) {
        super(text);
    }

    public SpannableBuilder(CharSequence text, Object... spans) {
        super(text, spans);
    }
}
