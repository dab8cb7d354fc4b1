package cn.quavatro.xinyu.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    private CommonWebActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        CommonWebActivity.start(app, CommonWebActivity.buildNetdiskAuthorizeUrl("pcs", true, "sid"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        CommonWebActivity activity = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void authorizePageLoadsAndAWebdataUrlIsHandedBack() {
        CommonWebActivity activity = start();
        // The arguments appear as type, sesid and force=1 for true, and the builder adds
        // state=backup.
        assertEquals("https://service.example/api/rest/app/netdisk/authorize?type=pcs&sesid=sid&force=1&state=backup",
                shadowOf(activity.webHelper.getWebView()).getLastLoadedUrl());

        // True means the activity took the address itself instead of letting the web view load it.
        assertTrue(activity.shouldOverrideUrl(activity.webHelper.getWebView(), "webdata://netdisk?ok=1"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The whole address, query included, comes back as the result intent's data string.
        assertEquals("webdata://netdisk?ok=1", shadowOf(activity).getResultIntent().getDataString());
    }

    @Test
    public void aCloseUrlEndsTheScreenWithoutResult() {
        CommonWebActivity activity = start();
        assertTrue(activity.shouldOverrideUrl(activity.webHelper.getWebView(), "close://"));
        assertTrue(activity.isFinishing());
        // The result code is RESULT_CANCELED, the default when no result is set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
