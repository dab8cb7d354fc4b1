/*
 * Checks ExpiringValue's isValid and isFreshFor against expiry times in epoch seconds, computed
 * relative to now().
 */
package app.expiring;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpiringValueTest {

    private static long now() {
        // Divided to seconds, the unit the expiry arguments use.
        return System.currentTimeMillis() / 1000L;
    }

    @Test
    public void valueIsValidUntilItExpires() {
        assertTrue(new ExpiringValue<>("v", now() + 60).isValid());
        assertFalse(new ExpiringValue<>("v", now() - 60).isValid());
        // An expiry of 0 counts as valid for a non-null value, but a null value is invalid even
        // then.
        assertTrue(new ExpiringValue<>("v", 0).isValid());
        assertFalse(new ExpiringValue<String>(null, 0).isValid());
    }

    @Test
    public void bufferKeepsAnExpiredValueFresh() {
        ExpiringValue<String> expired = new ExpiringValue<>("v", now() - 60);
        // The value expired 60 s ago, so a 120 s buffer still counts it as fresh and a 30 s one
        // does not. A null value with expiry 0 is fresh at buffer 0.
        assertTrue(expired.isFreshFor(120));
        assertFalse(expired.isFreshFor(30));
        assertTrue(new ExpiringValue<String>(null, 0).isFreshFor(0));
    }
}
