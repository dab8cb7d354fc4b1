package cn.quavatro.xinyu.ui.setting.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.manager.ServiceLocator;
import app.nav.FragmentLauncher;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.CommonActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutPageFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clears ServiceLocator's instances before each test, so services from an earlier test are not
     * reused.
     */
    @Before
    public void freshClickGuard() {
        ServiceLocator.instances.clear();
    }

    /**
     * openAboutPage only starts an activity, so the started intent is taken back to build
     * CommonActivity; idling lets the page's fragment attach.
     */
    private CommonActivity open() {
        FragmentLauncher.openAboutPage(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aboutPageShowsVersionAndOpensTheSdkListAsAWebPage() {
        CommonActivity activity = open();
        assertEquals("关于", activity.titleView.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.ver)).getText().toString().startsWith("Version "));
        assertTrue(((TextView) activity.findViewById(R.id.copy)).getText().toString().contains("ICP"));

        // The SDK row swaps in a CommonWebFragment, whose "data" argument holds the address it
        // loads.
        activity.findViewById(R.id.id_sdk).performClick();
        assertTrue(activity.getCurrentFragment() instanceof CommonWebFragment);
        assertEquals("第三方SDK", activity.titleView.getText().toString());
        assertEquals("https://pages.sample-app.example/app/view/sdk.html", activity.getCurrentFragment().getArguments().getString("data"));
    }

    /** Each row the about page lists opens its document under the row's words: none is there to do nothing. */
    @Test
    public void everyRowOpensItsDocument() {
        CommonActivity activity = open();
        ViewGroup rows = (ViewGroup) activity.getCurrentFragment().getView();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row instanceof TextView && row.getId() != R.id.ver && row.getId() != R.id.copy) {
                row.performClick();
                assertTrue(activity.getCurrentFragment() instanceof CommonWebFragment);
                assertEquals(((TextView) row).getText().toString(), activity.titleView.getText().toString());
                // Going back returns to the about page, so the next row's click acts on it and not
                // on the web page.
                activity.onBackPressed();
            }
        }
    }
}
