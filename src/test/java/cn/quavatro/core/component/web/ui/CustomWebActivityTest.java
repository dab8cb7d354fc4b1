/*
 * Checks CustomWebActivity. start loads the given address into the helper's web view, a load error
 * switches the helper to its error page, whose button reloads, and an empty address starts
 * nothing.
 */
package cn.quavatro.core.component.web.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.core.R;

@RunWith(RobolectricTestRunner.class)
public class CustomWebActivityTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pageOfTheIntentLoadsAndAFailedLoadShowsTheErrorPage() {
        // Started from the Application rather than an activity, so the started intent is read back
        // from the application shadow.
        CustomWebActivity.start(app, "https://app.example/page");
        Intent intent = shadowOf(app).getNextStartedActivity();
        CustomWebActivity activity = Robolectric.buildActivity(CustomWebActivity.class, intent).setup().get();
        // Lets the load posted during setup reach the web view before its last loaded url is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://app.example/page", shadowOf(activity.webHelper.getWebView()).getLastLoadedUrl());

        activity.onLoadError(activity.webHelper, WebViewClient.ERROR_HOST_LOOKUP);
        assertEquals("error", activity.webHelper.status());
        View reload = activity.webHelper.findViewById(R.id.button);
        // Tapping the error page's button clears the status back to null.
        reload.performClick();
        assertNull(activity.webHelper.status());
    }

    @Test
    public void anEmptyUrlOpensNothing() {
        CustomWebActivity.start(app, "");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
