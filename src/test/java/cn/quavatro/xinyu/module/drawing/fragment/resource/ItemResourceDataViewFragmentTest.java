/*
 * Robolectric tests for the picker's second tab, an ItemResourceDataViewFragment, opened the way
 * the editor opens the picker. open() launches PickerDataActivity from a plain host activity and
 * builds the picker from the intent the host started for a result. It then switches the view pager
 * to page 1 and returns the first fragment of that type the fragment manager holds, or null.
 * headers counts the HeaderBean rows in the adapter, and both helpers are public static so other
 * tests can call them. The test polls the refresh layout until its status string is empty, then
 * checks the search key, the single header row and the footer message.
 */
package cn.quavatro.xinyu.module.drawing.fragment.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.manager.ServiceLocator;
import cn.quavatro.core.widget.status.layout.StatusRefreshLayout;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.drawing.HeaderBean;
import cn.quavatro.xinyu.module.bean.other.FooterBean;
import cn.quavatro.xinyu.ui.picker.PickerDataActivity;

@RunWith(RobolectricTestRunner.class)
public class ItemResourceDataViewFragmentTest {

    @Before
    public void freshClickGuard() {
        // Runs before each test, so each test starts from an emptied ServiceLocator.
        ServiceLocator.clear();
    }

    /**
     * The picker's Unsplash tab lists photos from the server under its search box; with no server
     * the search box stays and the failure shows in the footer.
     */
    @Test
    public void unsplashTabKeepsItsSearchBoxAndShowsTheFailureWithoutServer() throws Exception {
        ItemResourceDataViewFragment page = open();
        assertEquals("item_unsplash_search_key", page.searchStorageKey);
        assertEquals("搜索Unsplash图片", page.initialSearch);
        StatusRefreshLayout status = page.getView().findViewById(R.id.refreshLayout);
        // Polls at most 500 times, 20 ms apart (about 10 s in all), idling the main looper each
        // round so posted results reach the layout; it stops as soon as the status reads as the
        // empty string.
        for (int i = 0; i < 500 && !"".equals(status.status()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if the roughly 10-second budget ran out before the status changed.
        assertEquals("", status.status());
        // The search box is row 0, ahead of any loaded rows.
        assertTrue(page.getDataView().getItem(0) instanceof HeaderBean);
        // Exactly one HeaderBean in the whole list, so the failed load did not add a second search
        // box.
        assertEquals(1, headers(page));
        // The first item of the "footer" group carries the failure text.
        assertEquals("加载失败，点击重试", ((FooterBean) page.getDataView().getAdapter().getGroup("footer").get(0)).getMsg());
    }

    /** The search boxes the list shows. */
    public static int headers(ItemResourceDataViewFragment page) {
        int headers = 0;
        // Walks every adapter position; on an empty adapter the loop does not run and 0 is
        // returned.
        for (int i = 0; i < page.getDataView().getAdapter().getItemCount(); i++) {
            if (page.getDataView().getItem(i) instanceof HeaderBean) headers++;
        }
        return headers;
    }

    /** The picker's Unsplash tab, as the editor opens the picker. */
    public static ItemResourceDataViewFragment open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // launchFromActivity starts the picker for a result, so the intent is read from the host's
        // started-for-result queue rather than from its plain started activities.
        PickerDataActivity.launchFromActivity(host, "resource_image", "resource_portrait");
        return open(shadowOf(host).getNextStartedActivityForResult().intent);
    }

    /** The Unsplash tab of the picker the intent opens. */
    public static ItemResourceDataViewFragment open(Intent intent) {
        PickerDataActivity picker = Robolectric.buildActivity(PickerDataActivity.class, intent).setup().get();
        // Index 1 is the page these tests treat as the Unsplash tab; passing false switches
        // without a smooth scroll.
        picker.tabHelper.getViewPager().setCurrentItem(1, false);
        // Idling lets the pager create and attach the page's fragment before the fragment list is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof ItemResourceDataViewFragment) return (ItemResourceDataViewFragment) f;
        }
        // Null when no such fragment was attached; callers then fail on their first use of it.
        return null;
    }
}
