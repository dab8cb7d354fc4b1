/*
 * Tests HomeFragment started without the splash: the first load fails to the error page, then a
 * reload, once the home config has arrived, lists the served banner, menu and poster buckets, and
 * a banner tap opens the editor. waitFor, shared from the sign-in test, polls each condition. The
 * fixed screen qualifiers keep the set of views that are shown stable. withUrl and texts walk the
 * view tree depth-first.
 */
package cn.quavatro.xinyu.ui.main.fragment;

import static cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.quavatro.core.bean.banner.BannerBean;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.app.PosterBucketBean;
import cn.quavatro.xinyu.module.bean.menu.CellItemMenuBean;
import cn.quavatro.xinyu.module.bean.common.HeaderItemMenuBean;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;
import cn.quavatro.xinyu.ui.main.MainViewActivity;
import config.ConfigReader;
import server.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFragmentTest {

    @Before
    public void startServer() {
        Server.start();
    }

    @Test
    public void withoutTheHomeConfigShowsTheErrorPageWhoseReloadListsTheServedBannerBucketsAndMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainViewActivity.startWithTag(app, "home", "test");
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("home");
        // Started without the splash, nothing is fetched yet: the first load fails and fetches
        // the home config from content.example, which the error page's reload then shows.
        waitFor(() -> "error".equals(home.statusLayout.status()));
        assertEquals("数据加载失败", ((TextView) home.getView().findViewById(R.id.title)).getText().toString());
        // The cast picks the overload of read that takes a reflect Type; a non-null result means
        // the config is stored and parses as HomeData.
        waitFor(() -> ConfigReader.read("app_home", (java.lang.reflect.Type) HomeFragment.HomeData.class) != null);
        // The error page's button reloads, and this time it finds the config.
        home.getView().findViewById(R.id.button).performClick();
        waitFor(() -> "".equals(home.statusLayout.status()));

        List<String> buckets = new ArrayList<>();
        // The adapter mixes a banner, a menu header and buckets; only buckets are recorded, as
        // "title:count".
        for (Object item : home.adapter.getDatas()) {
            if (item instanceof PosterBucketBean) {
                buckets.add(((PosterBucketBean) item).getTitle() + ":" + ((PosterBucketBean) item).getDatas().size());
            }
        }
        // containsAll ignores extra buckets and their order, and the message prints the list on
        // failure.
        assertTrue(buckets.toString(), buckets.containsAll(Arrays.asList("早安问候:3", "晚安心语:2", "节日祝福:3")));
        // The banner is expected at index 0 and the menu header at index 1.
        assertEquals(2, ((BannerBean) home.adapter.getDatas().get(0)).getItemBeans().size());
        List<String> menus = new ArrayList<>();
        for (CellItemMenuBean menu : ((HeaderItemMenuBean) home.adapter.getDatas().get(1)).getMenus()) {
            menus.add(menu.getText());
        }
        assertEquals(Arrays.asList("新建画布", "每日心语", "早安问候", "拼图", "照片故事", app.getString(R.string.string_artisan_face),
                "宫格切图", "拼台词", "拼竖图", "拼横图"), menus);
        // On screen: the menu's first row and, below the sizes to start from, the first bucket.
        List<String> shown = texts(home.getView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("新建画布", "每日心语", "拼图", "照片故事", "从空白创建")));
        // The count is 2 because the same words appear as a menu entry and as the first bucket's
        // title.
        assertEquals(shown.toString(), 2, Collections.frequency(shown, "早安问候"));

        // The banner's first picture opens its template in the editor.
        withUrl(home.getView(), "/poster/101").performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(DrawingEditerActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(101L, ((PosterSource) editor.getSerializableExtra("source")).getId());
    }

    /** The first view under root that links to url. */
    private static View withUrl(View root, String url) {
        // Calling equals on url handles views with no tag.
        if (url.equals(root.getTag(R.id.url))) {
            return root;
        }
        // Leaves skip the loop; the first match in pre-order wins, and null means no view links to
        // url.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withUrl(((ViewGroup) root).getChildAt(i), url);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> texts(View view, List<String> found) {
        // isShown is false for a view hidden itself or under a hidden ancestor, so only visible
        // text is collected.
        if (view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
