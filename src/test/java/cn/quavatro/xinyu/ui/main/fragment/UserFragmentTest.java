package cn.quavatro.xinyu.ui.main.fragment;

import static cn.quavatro.xinyu.ui.user.authorize.UserAuthorizeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.quavatro.core.module.download.DownloadService;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.main.MainViewActivity;
import server.Server;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    @Test
    public void signedOutShowsTheAppHeaderAndMenus() {
        Application app = RuntimeEnvironment.getApplication();
        MainViewActivity.startWithTag(app, "user", "test");
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        UserFragment user = (UserFragment) activity.getSupportFragmentManager().findFragmentByTag("user");

        assertEquals(app.getString(R.string.app_name), user.header.nameText.getText().toString());
        assertEquals(app.getString(R.string.app_intro_subtitle), user.header.descText.getText().toString());
        assertEquals(View.GONE, user.header.arrowIcon.getVisibility());
        // The upgrade entry and the manage menu are for signed-in users only.
        assertEquals(View.GONE, user.header.proContainer.getVisibility());
        assertEquals(View.GONE, user.manageMenu.container.getVisibility());
        assertEquals(4, user.worksGrid.getAdapter().getCount());
        assertEquals(8, user.toolsGrid.getAdapter().getCount());
        // Inside the tab's scroll view a grid is as tall as its rows: the second row's last entry is laid out.
        assertTrue(texts(user.toolsGrid).toString(), texts(user.toolsGrid).contains(app.getString(R.string.string_setting_more)));
    }

    @Test
    public void checkUpdateOffersTheNewerVersionOnlyAndItsResultReplacesTheLoadingBanner() throws Exception {
        Server.start();
        Application app = RuntimeEnvironment.getApplication();
        MainViewActivity.startWithTag(app, "user", "test");
        MainViewActivity activity = Robolectric.buildActivity(MainViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        UserFragment user = (UserFragment) activity.getSupportFragmentManager().findFragmentByTag("user");
        View screen = activity.getWindow().getDecorView();
        String loading = app.getString(R.string.string_msg_version_check_loading);

        // The installed version is the newest served: no dialog, the app's own message instead.
        user.toolsGrid.performItemClick(null, 1, 1);
        assertTrue(texts(screen).contains(loading));
        waitFor(() -> !texts(screen).contains(loading));
        assertTrue(texts(screen).toString(), texts(screen).contains(app.getString(R.string.string_msg_current_version_is_latest)));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("update_dialog"));

        // An older version installed: the newest is offered in the dialog, and the banner is gone.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        Thread.sleep(600); // the tap guard's half second
        user.toolsGrid.performItemClick(null, 1, 1);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("update_dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("update_dialog");
        assertTrue(texts(dialog.getDialog().getWindow().getDecorView()).toString(), texts(dialog.getDialog().getWindow().getDecorView()).contains("是否升级到1.0.0版本？"));
        assertFalse(texts(screen).contains(loading));

        // Its button downloads the served package with the download service, which hands it on to be installed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        dialog.getDialog().findViewById(R.id.button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app).getNextStartedService();
        DownloadService service = Robolectric.buildService(DownloadService.class, download).create().get();
        service.onHandleIntent(download);
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
