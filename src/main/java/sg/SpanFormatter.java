package sg;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

/**
 * Sets spans over every occurrence of a token in a text, e.g. a smaller "%" after a percentage.
 */
public class SpanFormatter {

    public final String text;

    public SpanFormatter(String text) {
        this.text = text == null ? "" : text;
    }

    /**
     * A span object set again moves, so with several occurrences each span ends on the last one.
     */
    public Spannable format(String token, Object... spans) {
        SpannableString result = new SpannableString(text);
        if (TextUtils.isEmpty(token) || spans == null) {
            return result;
        }
        int index = text.indexOf(token);
        while (index >= 0) {
            for (Object span : spans) {
                result.setSpan(span, index, index + token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            index = text.indexOf(token, index + token.length());
        }
        return result;
    }
}
