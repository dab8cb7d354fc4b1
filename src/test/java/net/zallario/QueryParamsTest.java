/*
 * Tests QueryParams, which parses the part after the '?' of a URL, or the whole string if there is
 * none, into key/value pairs. It then reads them as int, long, double, float, string or boolean.
 * Values are kept undecoded, empty pieces are dropped, a value is split only at the first '=', and
 * the last value for a key wins. Unparsable or missing values give the default.
 */
package net.zallario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryParamsTest {

    @Test
    public void queryAfterQuestionMarkGivesTypedValues() {
        QueryParams params = new QueryParams("https://example.org/p?id=42&scale=1.5&name=a%20b&on=TRUE");
        assertEquals(4, params.size());
        assertEquals(42, params.getInt("id", 0));
        assertEquals(42L, params.getLong("id", 0L));
        assertEquals(1.5, params.getDouble("scale", 0), 0);
        assertEquals(1.5f, params.getFloat("scale", 0f), 0f);
        // Values are not URL-decoded.
        assertEquals("a%20b", params.getString("name", ""));
        assertEquals(true, params.getBoolean("on", false));
    }

    @Test
    public void emptyKeysValuesAndPartsAreDroppedAndLastValueWins() {
        // Here "&&" gives an empty part, "b=" an empty value and "=3" an empty key; all three are
        // dropped. "c=x=y" keeps x=y as the value, and a ends as 2, leaving two entries.
        QueryParams params = new QueryParams("a=1&&b=&=3&c=x=y&a=2");
        assertEquals(2, params.size());
        assertEquals(2, params.getInt("a", 0));
        assertEquals("x=y", params.getString("c", ""));
        // A string without '=' and a null string both give no pairs.
        assertEquals(0, new QueryParams("no pairs").size());
        assertEquals(0, new QueryParams(null).size());
    }

    @Test
    public void badOrMissingValuesGiveTheDefault() {
        QueryParams params = new QueryParams("n=abc&on=yes");
        assertEquals(9, params.getInt("n", 9));
        assertEquals(9, params.getInt("", 9));
        assertEquals("d", params.getString("missing", "d"));
        // "yes" is not read as true, and the result is false rather than the default true.
        assertFalse(params.getBoolean("on", true));
    }
}
