/*
 * Robolectric tests of the splash screen's first start and a later start. Before each test, the
 * local Server is started, ServiceLocator is cleared and INTERNET is granted. goOn finishes a
 * start: it answers any runtime permission request with refusals, advances the main looper three
 * seconds, and returns the next started activity's intent, failing if there is none. The first
 * test confirms the consent dialog, then builds MainViewActivity from that intent and polls until
 * the home feed holds the served buckets. The second checks that once consent is given, a later
 * splash shows no dialog and still goes to main.
 */
package cn.quavatro.xinyu.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dialog.common.PermissionDialogFragment;
import cn.quavatro.xinyu.module.bean.app.PosterBucketBean;
import cn.quavatro.xinyu.ui.main.MainViewActivity;
import cn.quavatro.xinyu.ui.main.fragment.HomeFragment;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void installPermissions() {
        // Started before any activity, since the home feed checked below is expected to come from
        // it.
        Server.start();
        ServiceLocator.clear();
        // The system grants the manifest's INTERNET permission at install.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    }

    @Test
    public void firstStartAsksConsentThenOpensMainWithTabsAndTheServedHomeFeed() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // Found by the tag string PermissionDialogFragment; it must be an instance of that class.
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("PermissionDialogFragment");
        assertTrue(dialog instanceof PermissionDialogFragment);

        // The submit button in the dialog gives consent.
        dialog.getDialog().findViewById(R.id.submit).performClick();
        Intent main = goOn(splash);

        assertEquals(MainViewActivity.class.getName(), main.getComponent().getClassName());
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, main).setup().get();
        idle();
        ViewGroup tabs = activity.findViewById(R.id.tabs);
        // Any count from two up passes.
        assertTrue(tabs.getChildCount() >= 2);
        // The splash fetched the configs: the home tab lists the served buckets.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("home");
        // Up to 500 tries, 20 ms apart, until the home status layout reaches the blank status, so
        // the list is read only after loading.
        for (int i = 0; i < 500 && !"".equals(home.statusLayout.status()); i++) {
            Thread.sleep(20);
            idle();
        }
        List<String> buckets = new ArrayList<>();
        // getDatas holds mixed item kinds; only the PosterBucketBean titles are collected.
        for (Object item : home.adapter.getDatas()) {
            if (item instanceof PosterBucketBean) {
                buckets.add(((PosterBucketBean) item).getTitle());
            }
        }
        // containsAll lets other buckets appear too; the collected list is the failure message.
        assertTrue(buckets.toString(), buckets.containsAll(Arrays.asList("早安问候", "晚安心语", "节日祝福")));
    }

    @Test
    public void laterStartSkipsTheDialog() {
        // The first start's consent is given and carried through, so the later start finds it
        // stored.
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        ((DialogFragment) first.getSupportFragmentManager().findFragmentByTag("PermissionDialogFragment"))
                .getDialog().findViewById(R.id.submit).performClick();
        goOn(first);

        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // A null here proves the dialog wasn't shown again.
        assertNull(later.getSupportFragmentManager().findFragmentByTag("PermissionDialogFragment"));
        Intent main = goOn(later);
        assertEquals(MainViewActivity.class.getName(), main.getComponent().getClassName());
    }

    /**
     * Answers the system's permission request, if the splash made one, the way a user who refuses
     * does, then lets the splash's delay run out and returns the activity it started.
     */
    private static Intent goOn(SplashActivity splash) {
        idle();
        ShadowActivity shadow = shadowOf(splash);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null) {
            // One result per permission asked for, all denied; for two permissions this is
            // {DENIED, DENIED}.
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        // Advances the looper's clock three seconds, running delayed posts due by then; the
        // splash's delay is expected to end within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Read from the splash's own shadow, since the splash starts the next activity.
        Intent next = shadow.getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
