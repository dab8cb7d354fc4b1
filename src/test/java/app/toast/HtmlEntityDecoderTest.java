/*
 * Checks that HtmlEntityDecoder replaces decimal entities and hex entities, with either a lower-
 * or upper-case x, by their characters. It also checks that the decoder returns null for null, and
 * that it keeps plain text, an entity with no closing semicolon, a non-numeric entity and an empty
 * entity exactly as written.
 */
package app.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HtmlEntityDecoderTest {

    @Test
    public void decimalAndHexEntitiesAreDecodedAndTextKept() {
        assertEquals("保存成功!", HtmlEntityDecoder.decodeNumericEntities("&#20445;&#x5b58;&#X6210;&#21151;!"));
        assertEquals("a A b B c", HtmlEntityDecoder.decodeNumericEntities("a &#65; b &#x42; c"));
    }

    @Test
    public void textWithoutEntitiesOrWithBrokenOnesIsKept() {
        assertEquals("plain", HtmlEntityDecoder.decodeNumericEntities("plain"));
        assertNull(HtmlEntityDecoder.decodeNumericEntities(null));
        // The first entity is closed and becomes "A"; the second has no semicolon and stays as
        // text.
        assertEquals("A&#66", HtmlEntityDecoder.decodeNumericEntities("&#65;&#66"));
        // An entity that is no number is kept as text.
        assertEquals("a&#zz;b", HtmlEntityDecoder.decodeNumericEntities("a&#zz;b"));
    }

    @Test
    public void anEntityWithNothingBeforeItsSemicolonIsKept() {
        assertEquals("a&#;b", HtmlEntityDecoder.decodeNumericEntities("a&#;b"));
    }
}
