package cn.quavatro.web.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.web.R;

@RunWith(RobolectricTestRunner.class)
public class EdianWebActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private EdianWebActivity start(String url) {
        EdianWebActivity.start(app, url);
        Intent intent = shadowOf(app).getNextStartedActivity();
        EdianWebActivity activity = Robolectric.buildActivity(EdianWebActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The X5 view's stand-in holds the system web view that loads the page. */
    private static String loaded(EdianWebActivity activity) {
        ViewGroup x5 = activity.findViewById(R.id.web);
        return shadowOf((WebView) x5.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void pageOfTheIntentLoadsWithTheProgressShown() {
        EdianWebActivity activity = start("https://app.example/shop");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_progress).getVisibility());
        assertEquals("https://app.example/shop", loaded(activity));
    }

    @Test
    public void withoutUrlTheHomePageLoads() {
        EdianWebActivity activity = start(null);
        assertEquals("http://webapp.example", loaded(activity));
    }
}
