/*
 * Checks that ParamBuilder skips an empty key and a null value, and that a second put for the same
 * key replaces the first value.
 */
package net.zallario;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParamBuilderTest {

    @Test
    public void emptyKeysAndNullValuesAreSkippedAndLaterValueWins() {
        ParamBuilder builder = ParamBuilder.of("page", 1).put("", "x").put("q", null).put("page", 2);
        assertEquals(1, builder.getParams().size());
        assertEquals(2, builder.getParams().get("page"));
    }
}
