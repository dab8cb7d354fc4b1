/*
 * Checks how AppLauncher stores privacy consent, install time and night mode in the
 * "application_info" preferences, and which launch hooks it runs. Some tests use the launcher that
 * the App instance already started when Robolectric created the application. Others build a second
 * AppLauncher over the same preferences to stand for the next app start. Hooks are observed
 * through Recorder, which writes down only the pre and post steps, so assertions on its list
 * ignore every other hook.
 */
package cn.quavatro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.quavatro.xinyu.App;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {

    /**
     * Asserted below to be App, so its own launcher has already done a first start before any test
     * body runs.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        // Same file and mode the launcher writes to, so tests can read what it stored directly.
        return app.getSharedPreferences("application_info", Context.MODE_PRIVATE);
    }

    /** Records which hooks ran on the calling thread. */
    private static class Recorder implements AppLauncher.LaunchCallback {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onPreInit(@NonNull Context context) {
            calls.add("pre");
        }

        @Override
        public void onMainInit(@NonNull Context context) {
        }

        @Override
        public void onUmengInit(@NonNull Context context) {
        }

        @Override
        public void onPostInit(@NonNull Context context) {
            calls.add("post");
        }

        @Override
        public void onCoreInit(@NonNull Context context, int level) {
        }
    }

    @Test
    public void firstStartStoresInstallTimeAndWaitsForConsent() {
        assertTrue(app instanceof App);
        AppLauncher launcher = App.getInstance2().getLauncher();
        assertFalse(launcher.isPermissionAgreed());
        assertFalse(prefs().contains("agree_permission"));
        // A first start stamps a positive install time and stores that same value under
        // install_at. agree_permission stays absent until the user answers.
        assertTrue(launcher.getInstallTime() > 0);
        assertEquals(launcher.getInstallTime(), prefs().getLong("install_at", 0));
    }

    @Test
    public void acceptedPrivacyIsReadOnNextStartWithSameInstallTime() {
        AppLauncher launcher = App.getInstance2().getLauncher();
        long installedAt = launcher.getInstallTime();
        launcher.acceptPrivacy(app);
        assertTrue(launcher.isPermissionAgreed());
        assertTrue(prefs().getBoolean("agree_permission", false));

        // A new launcher reading the stored answer stands for the next start: it must see the
        // consent and reuse the stored install time instead of stamping a new one.
        AppLauncher next = new AppLauncher(new Recorder());
        next.startCallbacks(app);
        assertTrue(next.isPermissionAgreed());
        assertEquals(installedAt, next.getInstallTime());
    }

    @Test
    public void rejectedPrivacyIsPersisted() {
        AppLauncher launcher = App.getInstance2().getLauncher();
        launcher.acceptPrivacy(app);
        launcher.rejectPrivacy(app);
        assertFalse(launcher.isPermissionAgreed());
        // The default of true makes this pass only if false was actually written over the earlier
        // true.
        assertFalse(prefs().getBoolean("agree_permission", true));
    }

    @Test
    public void withoutConsentOnlyPreInitRunsAndAcceptRunsPostInit() {
        Recorder recorder = new Recorder();
        AppLauncher launcher = new AppLauncher(recorder);
        launcher.startCallbacks(app);
        assertEquals(List.of("pre"), recorder.calls);
        // Accepting later, on the same launcher, runs the post step that was held back, so the
        // list grows from [pre] to [pre, post].
        launcher.acceptPrivacy(app);
        assertEquals(List.of("pre", "post"), recorder.calls);
    }

    @Test
    public void withConsentMainProcessRunsPreAndPostInit() {
        // commit writes synchronously, so the consent is stored before the launcher below reads
        // it.
        prefs().edit().putBoolean("agree_permission", true).commit();
        Recorder recorder = new Recorder();
        new AppLauncher(recorder).startCallbacks(app);
        assertEquals(List.of("pre", "post"), recorder.calls);
    }

    @Test
    public void nightModeIsRestoredOnNextStart() {
        App.getInstance2().getLauncher().setNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        // Forcing the default to MODE_NIGHT_NO first means the final check can pass only if the
        // new launcher restores the stored MODE_NIGHT_YES.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        new AppLauncher(new Recorder()).startCallbacks(app);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void onlyDeepTrimLevelsResetCoreState() {
        // -1 means onCoreInit was never called.
        final int[] level = {-1};
        AppLauncher launcher = new AppLauncher(new Recorder() {
            @Override
            public void onCoreInit(@NonNull Context context, int l) {
                level[0] = l;
            }
        });
        launcher.initCoreOnTrim(app, Application.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(-1, level[0]);
        // TRIM_MEMORY_RUNNING_LOW (10) leaves the hook untouched, while TRIM_MEMORY_UI_HIDDEN (20)
        // reaches it with its level passed through unchanged.
        launcher.initCoreOnTrim(app, Application.TRIM_MEMORY_UI_HIDDEN);
        assertEquals(Application.TRIM_MEMORY_UI_HIDDEN, level[0]);
    }
}
