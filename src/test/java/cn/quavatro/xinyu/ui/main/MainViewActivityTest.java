/*
 * Tests MainViewActivity's tabs: their order and count, the day card launched once when no source
 * is given, the tab bar's labels and icons, and how the tag picks and switches the current tab.
 * Each test calls startWithTag on the application, reads the intent back, builds the activity from
 * it and idles the main looper so fragments attach. The settings store singleton is reset before
 * each test.
 */
package cn.quavatro.xinyu.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.settings.SettingsStore;

import cn.quavatro.xinyu.R;

import cn.quavatro.xinyu.ui.feed.FeedDateCardActivity;
import cn.quavatro.xinyu.ui.main.fragment.HomeFragment;
import cn.quavatro.xinyu.ui.main.fragment.UserFragment;

@RunWith(RobolectricTestRunner.class)
public class MainViewActivityTest {

    @Before
    public void freshSettings() {
        // The store is made once per process; each test has an application of its own.
        SettingsStore.instance = null;
    }

    @Test
    public void opensOnHomeWithTheDayCardAndFiveTabs() {
        Application app = RuntimeEnvironment.getApplication();
        // A null tag opens the default home tab; a null source is what lets the day card start.
        MainViewActivity.startWithTag(app, null, null);
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The poster and wenan tabs go in right after the first of the built-in tabs.
        assertEquals(Arrays.asList("home", "poster_collection", "wenan", "works", "user"), new ArrayList<>(activity.tabs.keySet()));
        // One tab view is built for each entry in tabs, five in all.
        assertEquals(5, activity.tabHostLayout.getChildCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home") instanceof HomeFragment);
        // A launch without a source opens the day's card once that day.
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedDateCardActivity.class.getName(), card.getComponent().getClassName());

        // The store is not reset between these two launches, so the second one sees what the first
        // stored and starts no card.
        MainViewActivity.startWithTag(app, null, null);
        MainViewActivity again = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** Each tab shows its name under an icon; the icons' animations are missing, so each shows its placeholder. */
    @Test
    public void tabBarShowsTheFiveTabsNames() {
        Application app = RuntimeEnvironment.getApplication();
        // Source "push" keeps the day card from starting; tag "works" picks the selected tab.
        MainViewActivity.startWithTag(app, "works", "push");
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> names = new ArrayList<>();
        for (int i = 0; i < activity.tabHostLayout.getChildCount(); i++) {
            View tab = activity.tabHostLayout.getChildAt(i);
            names.add(((TextView) tab.findViewById(R.id.text)).getText().toString());
            assertNotNull(((ImageView) tab.findViewById(R.id.icon)).getDrawable());
        }
        assertEquals(Arrays.asList("首页", "早安日签", "文案", "作品", "我的"), names);
        // Index 3 is "works" in tab order, so the selected icon matches the tag passed in.
        assertTrue(activity.tabHostLayout.getChildAt(3).findViewById(R.id.icon).isSelected());
    }

    @Test
    public void tagPicksTheFirstTabAndANewIntentSwitches() {
        Application app = RuntimeEnvironment.getApplication();
        MainViewActivity.startWithTag(app, "user", "push");
        Intent intent = shadowOf(app).getNextStartedActivity();
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("user", activity.currentTab);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("user") instanceof UserFragment);
        // A source means no day card.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // onNewIntent is called directly with only a tag, as a re-delivered launch would bring.
        activity.onNewIntent(new Intent().putExtra("tag", "works"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("works", activity.currentTab);
        // The old tab's fragment is still found by its tag but has no view after the switch.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("user").getView());
    }
}
