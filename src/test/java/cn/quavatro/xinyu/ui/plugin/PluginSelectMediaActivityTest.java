/*
 * Robolectric tests for how PluginSelectMediaActivity is reached and when it refuses to open. The
 * puzzle and slicer tests first launch a share-action activity with a send intent. They then open
 * PluginSelectMediaActivity with the intent that activity started, and check its views. The other
 * two tests open it directly to check a rejected "page" value and the redirect to the splash
 * screen when consent is missing.
 */
package cn.quavatro.xinyu.ui.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.action.PuzzleCommonImageActionActivity;
import cn.quavatro.xinyu.ui.action.SlicerImageActionActivity;
import cn.quavatro.xinyu.ui.splash.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class PluginSelectMediaActivityTest {

    /**
     * The Robolectric application is the context for every intent here and for resolving the
     * expected title string.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void puzzleSelectionShowsTheModeText() {
        // Consent must be accepted first; without this call the activity starts SplashActivity, as
        // the last test shows.
        App.getInstance().getLauncher().acceptPrivacy(app);
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(app, PuzzleCommonImageActionActivity.class);
        // The share activity is set up and its next started intent is captured, so the extras
        // checked are the ones that activity really writes.
        Intent intent = shadowOf(Robolectric.buildActivity(PuzzleCommonImageActionActivity.class, share).setup().get()).getNextStartedActivity();

        PluginSelectMediaActivity activity = Robolectric.buildActivity(PluginSelectMediaActivity.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        // A multiple-image share into the puzzle action shows the vertical-mode string as the
        // title.
        assertEquals(app.getString(R.string.string_mode_vertical), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(activity.findViewById(R.id.select).isShown());
    }

    @Test
    public void slicerSelectionOpens() {
        App.getInstance().getLauncher().acceptPrivacy(app);
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app, SlicerImageActionActivity.class);
        Intent intent = shadowOf(Robolectric.buildActivity(SlicerImageActionActivity.class, share).setup().get()).getNextStartedActivity();

        PluginSelectMediaActivity activity = Robolectric.buildActivity(PluginSelectMediaActivity.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.select).isShown());
        assertTrue(activity.findViewById(R.id.right).isShown());
    }

    @Test
    public void unknownPageIsRefused() {
        App.getInstance().getLauncher().acceptPrivacy(app);
        // "other" is not a page the activity accepts, so it finishes itself during setup.
        Intent intent = new Intent(app, PluginSelectMediaActivity.class).putExtra("page", "other");
        PluginSelectMediaActivity activity = Robolectric.buildActivity(PluginSelectMediaActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void beforeConsentGoesThroughTheSplash() {
        // No acceptPrivacy call here, so the activity starts SplashActivity.
        Intent intent = new Intent(app, PluginSelectMediaActivity.class).putExtra("page", "slicer");
        PluginSelectMediaActivity activity = Robolectric.buildActivity(PluginSelectMediaActivity.class, intent).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
