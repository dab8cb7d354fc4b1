/*
 * Robolectric tests of the sticker tab inside the my space screen. firstTab opens the screen
 * through UserSpacesResourceFragmentTest.open and finds the child fragment whose type is sticker.
 * With nothing saved, the tab must reach the empty status and name it 暂无贴纸. With one sticker saved
 * through UserDataHelper, it must reach the blank status and list that one item. Loading is
 * awaited by polling the status view, and UserDataHelper is released after each test so saved
 * stickers don't reach the next.
 */
package cn.quavatro.xinyu.ui.spaces;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config2.UserDataHelper;
import app.manager.ServiceLocator;
import cn.quavatro.core.widget.status.layout.StatusFrameLayout;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;

@RunWith(RobolectricTestRunner.class)
public class SpacesResourceDataFragmentTest {

    @Before
    public void freshClickGuard() {
        ServiceLocator.clear();
    }

    @After
    public void tearDown() {
        UserDataHelper.release();
    }

    @Test
    public void anEmptyStickerTabShowsTheEmptyPageNamedAfterIt() throws Exception {
        SpacesResourceDataFragment page = firstTab();
        StatusFrameLayout status = (StatusFrameLayout) page.statusView;
        // waitFor gives up silently after its tries; the assertion after it is what fails if the
        // state never came.
        waitFor(page, "empty");
        assertEquals("empty", status.status());
        assertEquals("暂无贴纸", ((TextView) status.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aSavedStickerIsListed() throws Exception {
        ResourceImageBean sticker = new ResourceImageBean();
        sticker.setUri("file:///s.png");
        // Saved before the screen opens, so the first load already sees it.
        UserDataHelper.getInstance().saveResourceSpace("sticker", sticker, 0);
        SpacesResourceDataFragment page = firstTab();
        // The blank status is awaited here, the state in which the one-item list is checked.
        waitFor(page, "");
        assertEquals("", page.statusView.status());
        assertEquals(1, page.adapter.getItemCount());
        // Set through setUri and read through getResourceUri; both must carry the same value.
        assertEquals("file:///s.png", ((ResourceImageBean) page.adapter.getItem(0)).getResourceUri());
    }

    private static SpacesResourceDataFragment firstTab() {
        FragmentContainerActivity activity = UserSpacesResourceFragmentTest.open();
        Fragment spaces = activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        // Searches the child fragments of the space fragment in R.id.frame; only a
        // SpacesResourceDataFragment whose type equals sticker is taken.
        for (Fragment child : spaces.getChildFragmentManager().getFragments()) {
            if (child instanceof SpacesResourceDataFragment && "sticker".equals(((SpacesResourceDataFragment) child).type)) {
                return (SpacesResourceDataFragment) child;
            }
        }
        // A missing tab fails the test with a clear message instead of a null later.
        throw new AssertionError("no sticker tab");
    }

    private static void waitFor(SpacesResourceDataFragment page, String state) throws InterruptedException {
        // Up to 200 tries, 20 ms apart, about four seconds; each sleep lets loading work proceed,
        // and idle runs what it posted to the main thread.
        for (int i = 0; i < 200 && !state.equals(page.statusView.status()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
