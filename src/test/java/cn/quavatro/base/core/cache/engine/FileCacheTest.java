package cn.quavatro.base.core.cache.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FileCacheTest {

    /** A value that can't be written to disk is reported as not stored, and isn't served afterwards. */
    @Test
    public void writeThatFailsIsReported() {
        FileCache cache = new FileCache(RuntimeEnvironment.getApplication(), "test", 10);
        ArrayList<Object> unwritable = new ArrayList<>(Collections.singletonList(new Object()));

        assertFalse(cache.set("list", unwritable));
        assertNull(cache.get("list"));
    }

    /** Cleaning the folder reports success and leaves nothing behind. */
    @Test
    public void cleanReportsSuccess() {
        FileCache cache = new FileCache(RuntimeEnvironment.getApplication(), "test", 10);
        assertTrue(cache.set("name", "value"));
        assertEquals("value", cache.get("name"));

        assertTrue(cache.clean(true));
        assertNull(cache.get("name"));
    }
}
