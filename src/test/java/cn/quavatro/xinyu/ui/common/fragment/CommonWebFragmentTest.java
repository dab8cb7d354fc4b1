/*
 * Robolectric tests of CommonWebFragment, hosted by CommonSettingActivity's "web" action.
 * openWebPage starts the screen, finds the fragment in the frame and goes two levels into its view
 * tree to the platform WebView. That view's shadow records loaded URLs and registered JavaScript
 * interfaces. The bridge test calls the "native" interface as page script would, then checks the
 * started container intent and the javascript: callback the fragment loads back into the web view.
 */
package cn.quavatro.xinyu.ui.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.web.javascript.CmdJavascriptInterface;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.CommonSettingActivity;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.poster.PosterCollectionFragment;

@RunWith(RobolectricTestRunner.class)
public class CommonWebFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private WebView openWebPage(String url) {
        CommonSettingActivity.start(app, "web", url, "用户及隐私协议");
        CommonSettingActivity activity = Robolectric.buildActivity(CommonSettingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CommonWebFragment page = (CommonWebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame);
        // The page's root holds the X5 view, which hands on to Android's own web view.
        ViewGroup x5 = (ViewGroup) ((ViewGroup) page.getView()).getChildAt(0);
        // Index 0 at both levels: the tests depend on the web view being the first child of the
        // first child of the page root.
        return (WebView) x5.getChildAt(0);
    }

    @Test
    public void webPageLoadsTheAddressItWasGiven() {
        assertEquals("https://app.example/app/privacy", shadowOf(openWebPage("https://app.example/app/privacy")).getLastLoadedUrl());
    }

    /**
     * The page calls native.run("url", route, "", callback): the app's router opens the route's screen
     * and the page's callback hears that it was carried out; a command the app has not is refused.
     */
    @Test
    public void aPageCallingTheBridgeWithARouteOpensItsScreenAndGetsItsCallback() {
        WebView web = openWebPage("https://app.example/app/events");
        // The object registered under the name "native" is taken from the shadow and called
        // directly from Java.
        CmdJavascriptInterface bridge = (CmdJavascriptInterface) shadowOf(web).getJavascriptInterface("native");
        // Arguments are the command, a route carrying a category number and a title query, an
        // empty third value and the callback's name.
        bridge.run("url", "/poster/category/12?title=节日", "", "onRoute");

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), opened.getComponent().getClassName());
        // The route's 12 becomes the long "id" in the args bundle passed to the container.
        assertEquals(PosterCollectionFragment.class, opened.getSerializableExtra("cls"));
        assertEquals(12L, opened.getBundleExtra("args").getLong("id"));
        // The reply is a script that checks the named callback is a function before calling it
        // with a JSON object of code 0 and an empty msg; the try/catch keeps a missing callback
        // from raising a page error.
        assertEquals("javascript:(function(){try {var isFunction = typeof(eval('onRoute'))=='function';"
                + "if(isFunction){onRoute('{\"code\":0,\"msg\":\"\"}');}} catch(err) {}})()", shadowOf(web).getLastLoadedUrl());

        bridge.run("pay", "1", "", "onPay");
        // An unknown command answers its callback with code -1.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("onPay('{\"code\":-1,"));
        // The earlier intent was already taken off the queue, so null means the refused command
        // started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
