package sg;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

/**
 * Puts a styled piece after a text, e.g. a smaller "%" after a percentage: "42" formatted with "%"
 * gives "42%", the spans covering the "%".
 */
public class SpanFormatter {

    public final String text;

    public SpanFormatter(String text) {
        this.text = text == null ? "" : text;
    }

    public Spannable format(String piece, Object... spans) {
        if (TextUtils.isEmpty(piece)) {
            return new SpannableString(text);
        }
        SpannableString result = new SpannableString(text + piece);
        if (spans != null) {
            for (Object span : spans) {
                result.setSpan(span, text.length(), result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }
}
