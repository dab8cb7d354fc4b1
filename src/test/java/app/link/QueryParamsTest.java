/*
 * Tests QueryParams: parseQuery turns the query of a link, or a bare query string, into a map of
 * decoded values. The typed getters read from that map and fall back to a default when a key is
 * missing, the map is null or the value won't parse.
 */
package app.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Map;

public class QueryParamsTest {

    @Test
    public void linkQueryIsDecodedIntoTypedValues() {
        // Percent escapes are decoded as UTF-8 and "+" becomes a space, giving the title shown in
        // the assert.
        Map<String, String> query = QueryParams.parseQuery("quavatro://poster/open?id=42&title=%E5%BF%83%E8%AF%AD+1&vip=true&ratio=0.75");
        assertEquals(42, QueryParams.getInt(query, "id", 0));
        assertEquals(42L, QueryParams.getLong(query, "id", 0L));
        assertEquals("心语 1", QueryParams.getString(query, "title", ""));
        assertTrue(QueryParams.getBoolean(query, "vip", false));
        assertEquals(0.75f, QueryParams.getFloat(query, "ratio", 0f), 0f);
    }

    @Test
    public void pairsWithoutExactlyOneValueAreDropped() {
        // "b=" and "c" are dropped for having no value, and "d=x=y" splits only at its first "=".
        // A null query gives an empty map.
        Map<String, String> query = QueryParams.parseQuery("a=1&b=&c&d=x=y");
        assertEquals(2, query.size());
        assertEquals("1", query.get("a"));
        assertEquals("x=y", query.get("d"));
        assertTrue(QueryParams.parseQuery(null).isEmpty());
    }

    @Test
    public void aLonePercentDropsOnlyItsOwnPair() {
        // The malformed escape in "50%" drops only the "off" pair; "id" still parses.
        Map<String, String> query = QueryParams.parseQuery("off=50%&id=3");
        assertEquals(1, query.size());
        assertEquals("3", query.get("id"));
    }

    @Test
    public void missingOrBadValuesGiveTheDefault() {
        Map<String, String> query = QueryParams.parseQuery("id=abc&vip=yes");
        // Non-numeric text, a missing key and a null map all give the default 7.
        assertEquals(7, QueryParams.getInt(query, "id", 7));
        assertEquals(7, QueryParams.getInt(query, "none", 7));
        assertEquals(7, QueryParams.getInt(null, "id", 7));
        assertEquals("d", QueryParams.getString(query, "none", "d"));
        // Any text other than "true" reads as false, not as the default.
        assertFalse(QueryParams.getBoolean(query, "vip", true));
    }
}
