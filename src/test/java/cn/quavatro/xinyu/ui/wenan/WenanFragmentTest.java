/*
 * Robolectric tests that open the main activity on its wenan tab and check the topic pager and the
 * items on its pages. The first test starts the local server and fetches the topics through the
 * config reader. It waits for the visible page's list to bind, copies the first text through the
 * page's click handler, then sends a real tap to the favourite button and expects the sign-in
 * activity. The second test writes the stored config directly and checks how topics are filtered
 * by language, ordered and preselected. Both tests open the tab through openWenanTab, and find
 * walks a view tree.
 */
package cn.quavatro.xinyu.ui.wenan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.manager.ServiceLocator;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.cell.wenan.WenanItemCell;
import cn.quavatro.xinyu.ui.common.BaseDataViewFragment;
import cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivity;
import config.ConfigReader;
import server.Server;
import cn.quavatro.xinyu.ui.main.MainViewActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WenanFragmentTest {

    @Test
    public void listsTheServedTextsOfTheOpenTopicCopiesOneAndItsFavourAsksForSignIn() throws Exception {
        // The local server must be running before fetchNow below, and the list pages load their
        // texts from it as well.
        Server.start();
        ServiceLocator.clear();
        // The splash fetches the topics from the config server.
        assertTrue(ConfigReader.fetchNow("https://config.example/api/rest/", "app_wenan"));
        WenanFragment wenan = openWenanTab();
        assertEquals(View.VISIBLE, wenan.getView().findViewById(R.id.right).getVisibility());
        PagerAdapter pages = wenan.viewPager.getAdapter();
        // The served config yields three pages, and the pager opens on the one titled 早安.
        assertEquals(3, pages.getCount());
        assertEquals("早安", pages.getPageTitle(wenan.viewPager.getCurrentItem()).toString());

        // The child fragment whose view is on screen is the open page; the loop keeps the last one
        // that matches. If none is shown, page stays null and the test fails when it is searched.
        BaseDataViewFragment page = null;
        for (Fragment child : wenan.getChildFragmentManager().getFragments()) {
            if (child instanceof BaseDataViewFragment && child.getView() != null && child.getView().isShown()) {
                page = (BaseDataViewFragment) child;
            }
        }
        RecyclerView list = find(page.getView(), RecyclerView.class);
        // Items arrive asynchronously, so this polls for up to ten seconds of real time. It sleeps
        // 20 ms and drains the main looper on each pass, and stops as soon as row 0 has a bound
        // view holder.
        long end = System.currentTimeMillis() + 10000;
        while (list.findViewHolderForAdapterPosition(0) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        WenanItemCell.ViewHolder first = (WenanItemCell.ViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("早安！新的一天，从一个微笑开始。", first.content.getText().toString());

        // A tap on the copy button of the first text puts the text on the clipboard.
        int[] at = new int[2];
        // The click is reported at screen coordinates one pixel inside the copy button's top-left
        // corner, so the point falls on that button rather than elsewhere in the row.
        first.copy.getLocationOnScreen(at);
        page.onItemClick(list, first.itemView, first, 0, at[0] + 1, at[1] + 1);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("早安！新的一天，从一个微笑开始。", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Its buttons say what they do; a tap on its favourite button asks a signed-out user to sign in.
        assertEquals("分享", ((TextView) first.share).getText().toString());
        Thread.sleep(600);
        first.favor.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        View window = first.favor.getRootView();
        // Down and up are sent through the root view so normal touch dispatch routes them to the
        // favourite button at its centre; the up comes 50 ms after the down.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + first.favor.getWidth() / 2f, at[1] + first.favor.getHeight() / 2f, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + first.favor.getWidth() / 2f, at[1] + first.favor.getHeight() / 2f, 0));
        // Draining the looper lets the click handler run, so the activity it starts is recorded on
        // the shadow.
        shadowOf(Looper.getMainLooper()).idle();
        Intent signIn = shadowOf(wenan.getActivity()).getNextStartedActivity();
        assertEquals(UserAuthorizeActivity.class.getName(), signIn.getComponent().getClassName());
    }

    /**
     * Searches depth-first, checking a view before its children, and returns the first view of the
     * given type, possibly the view itself. It returns null when nothing matches or when the view
     * is null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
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
        // Of the four stored topics, English has lang 2 and is left out. The rest are ordered by
        // rank from high to low: 早安 (5), 晚安 (3), 励志 (1).
        WenanFragment wenan = openWenanTab();

        PagerAdapter pages = wenan.viewPager.getAdapter();
        assertEquals(3, pages.getCount());
        assertEquals("早安", pages.getPageTitle(0).toString());
        assertEquals("晚安", pages.getPageTitle(1).toString());
        assertEquals("励志", pages.getPageTitle(2).toString());
        // 晚安 carries selected:true, so the pager opens on its index, 1, instead of 0.
        assertEquals(1, wenan.viewPager.getCurrentItem());
    }

    /**
     * The launch intent from startWithTag is taken from the application shadow and used to build
     * the activity, so its extras are present. setup() drives the activity to resumed, and idling
     * flushes pending fragment transactions before the tab fragment is looked up by its tag.
     */
    private static WenanFragment openWenanTab() {
        Application app = RuntimeEnvironment.getApplication();
        MainViewActivity.startWithTag(app, "wenan", "test");
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (WenanFragment) activity.getSupportFragmentManager().findFragmentByTag("wenan");
    }
}
