/*
 * Robolectric tests of TokenSpanFormatter. The formatter finds codes written between _&% and %&_
 * in a text and covers each whole token with an ImageSpan, whose TextLabelDrawable shows a
 * readable label for the code. lookupDescription gives that label for a bare code.
 */
package text.span;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.SpannableString;
import android.text.style.ImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import label.TextLabelDrawable;

@RunWith(RobolectricTestRunner.class)
public class TokenSpanFormatterTest {

    /**
     * Reads the label that the span's drawable draws.
     */
    private static String label(SpannableString text, ImageSpan span) {
        return ((TextLabelDrawable) span.getDrawable()).text;
    }

    @Test
    public void eachTokenIsShownAsItsLabel() {
        String text = "_&%yyyy%&_年_&%MM%&_月 _&%yyyy%&_ _&%unknown%&_";
        SpannableString result = new TokenSpanFormatter(20f, 0xFFFFFFFF, 0xFFF0AD4E).formatSpannable(text);
        ImageSpan[] spans = result.getSpans(0, result.length(), ImageSpan.class);
        // All four tokens get a span, the unknown code included. Each span covers the whole token,
        // and _&%yyyy%&_ is 10 characters long, so the first span runs from 0 to 10.
        assertEquals(4, spans.length);
        assertEquals(0, result.getSpanStart(spans[0]));
        assertEquals(10, result.getSpanEnd(spans[0]));
        assertEquals("日期-年", label(result, spans[0]));
        assertEquals("日期-月", label(result, spans[1]));
        assertEquals(text.indexOf("_&%yyyy%&_", 1), result.getSpanStart(spans[2]));
        // A code with no description is still covered, using the fallback label 无法替换.
        assertEquals("无法替换", label(result, spans[3]));
    }

    @Test
    public void textWithoutTokensGetsNoSpans() {
        TokenSpanFormatter formatter = new TokenSpanFormatter(20f, 0, 0);
        // Unlike _&%unknown%&_ above, _&%不是%&_ gets no span, and neither does the lone %, so not
        // every text between the markers is taken as a code.
        SpannableString result = formatter.formatSpannable("_&%不是%&_ 100%");
        assertEquals(0, result.getSpans(0, result.length(), ImageSpan.class).length);
    }

    @Test
    public void signsAreIgnoredAndCaseMattersInLookup() {
        TokenSpanFormatter formatter = new TokenSpanFormatter(20f, 0, 0);
        // A leading + or - is dropped before lookup. MM is the month and mm the minute, while YYYY
        // finds nothing, so lookup is case-sensitive; null gives null.
        assertEquals("日期-月", formatter.lookupDescription("+MM"));
        assertEquals("时间-分", formatter.lookupDescription("-mm"));
        assertNull(formatter.lookupDescription("YYYY"));
        assertNull(formatter.lookupDescription(null));
    }
}
