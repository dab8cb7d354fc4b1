package cn.quavatro.xinyu.ui.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.main.MainViewActivity;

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
    }
}
