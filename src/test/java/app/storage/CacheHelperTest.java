/*
 * Checks that CacheHelper stores a value in the application's page cache with no expiry, reads it
 * back unchanged, and falls back to a caller's default for a key that was never stored, here a
 * long value of zero.
 */
package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.quavatro.xinyu.App;

@RunWith(RobolectricTestRunner.class)
public class CacheHelperTest {

    @Test
    public void pageCacheValueOrDefault() {
        Cache cache = App.getInstance2().getPageCache();
        assertTrue(CacheHelper.putForever(cache, "last_share_source", "wx@!@1"));
        assertEquals("wx@!@1", CacheHelper.getOrDefault(cache, "last_share_source", ""));
        assertEquals(0L, CacheHelper.getOrDefault(cache, "base_tag", 0L));
    }
}
