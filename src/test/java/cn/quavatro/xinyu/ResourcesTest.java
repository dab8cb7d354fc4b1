/*
 * Checks that the app name resolves through the app's R, and that its id equals the base module's
 * R.string.app_name, so both classes point at one resource.
 */
package cn.quavatro.xinyu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appNameIsReadThroughR() {
        assertEquals("早安心语", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        assertEquals(R.string.app_name, cn.quavatro.base.R.string.app_name);
    }
}
