package cn.quavatro.xinyu.ui.wenan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.main.MainViewActivity;

@RunWith(RobolectricTestRunner.class)
public class WenanFragmentTest {

    @Test
    public void withoutTheConfigShowsNoTopics() {
        WenanFragment wenan = openWenanTab();
        assertEquals(View.VISIBLE, wenan.getView().findViewById(R.id.right).getVisibility());
        assertEquals(0, wenan.viewPager.getAdapter().getCount());
    }

    @Test
    public void topicsOfTheAppLanguageInRankOrderOpenOnTheSelectedOne() {
        // The config the server handed out, as the app keeps it.
        RuntimeEnvironment.getApplication().getSharedPreferences("config_reader", Context.MODE_PRIVATE).edit()
                .putString("app_wenan", "[{\"name\":\"励志\",\"url\":\"app/wenan/list?id=1\",\"lang\":1,\"rank\":1},"
                        + "{\"name\":\"English\",\"url\":\"app/wenan/list?id=2\",\"lang\":2,\"rank\":9},"
                        + "{\"name\":\"早安\",\"url\":\"app/wenan/list?id=3\",\"lang\":1,\"rank\":5},"
                        + "{\"name\":\"晚安\",\"url\":\"app/wenan/list?id=4\",\"lang\":1,\"rank\":3,\"selected\":true}]")
                .commit();
        WenanFragment wenan = openWenanTab();

        PagerAdapter pages = wenan.viewPager.getAdapter();
        assertEquals(3, pages.getCount());
        assertEquals("早安", pages.getPageTitle(0).toString());
        assertEquals("晚安", pages.getPageTitle(1).toString());
        assertEquals("励志", pages.getPageTitle(2).toString());
        assertEquals(1, wenan.viewPager.getCurrentItem());
    }

    private static WenanFragment openWenanTab() {
        Application app = RuntimeEnvironment.getApplication();
        MainViewActivity.startWithTag(app, "wenan", "test");
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (WenanFragment) activity.getSupportFragmentManager().findFragmentByTag("wenan");
    }
}
