/*
 * Tests ClickGuard.isRepeatClick, which reports a tap as a repeat when it repeats the previous
 * tap's key within a short time. A repeat does not count as a new tap, so a third tap is new
 * again. A tap on a different key is never a repeat. Moving lastClickTime back by 1000 ms puts a
 * tap outside the window.
 */
package resource;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickGuardTest {

    @Test
    public void secondTapOfSameKeyIsRepeatAndThirdCountsAsNew() {
        ClickGuard guard = new ClickGuard();
        // First tap false, second true, third false again.
        assertFalse(guard.isRepeatClick("save"));
        assertTrue(guard.isRepeatClick("save"));
        assertFalse(guard.isRepeatClick("save"));
    }

    @Test
    public void tapOfOtherKeyIsNoRepeat() {
        ClickGuard guard = new ClickGuard();
        assertFalse(guard.isRepeatClick("save"));
        assertFalse(guard.isRepeatClick("share"));
    }

    @Test
    public void tapAfterASecondIsNoRepeat() {
        ClickGuard guard = new ClickGuard();
        assertFalse(guard.isRepeatClick("save"));
        // Shifting the stored time back by a second makes the next tap look at least 1000 ms
        // later.
        guard.lastClickTime -= 1000;
        assertFalse(guard.isRepeatClick("save"));
    }
}
