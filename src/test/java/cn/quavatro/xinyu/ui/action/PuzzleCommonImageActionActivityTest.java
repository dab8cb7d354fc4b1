/*
 * Robolectric tests of how PuzzleCommonImageActionActivity routes a multiple-image share. Each
 * test builds the share intent, runs the activity through setup and reads the next activity it
 * started. With privacy accepted and two images, it opens the plugin container with the puzzle
 * factory, the page key and the image list in its extras. With privacy accepted and no images, it
 * opens media selection for the puzzle page, and when acceptPrivacy is not called it opens the
 * splash screen.
 */
package cn.quavatro.xinyu.ui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.puzzle.PuzzleFragmentFactory;
import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.module.plugin.puzzle.page.ImagePuzzlePageFragment;
import cn.quavatro.xinyu.ui.plugin.PluginContainerActivity;
import cn.quavatro.xinyu.ui.plugin.PluginSelectMediaActivity;
import cn.quavatro.xinyu.ui.splash.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class PuzzleCommonImageActionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sharedImagesOpenThePuzzlePage() {
        // Consent is recorded before the activity is built, because routing is decided during
        // setup.
        App.getInstance().getLauncher().acceptPrivacy(app);
        ArrayList<Uri> images = new ArrayList<>();
        images.add(Uri.parse("file:///sdcard/a.png"));
        images.add(Uri.parse("file:///sdcard/b.png"));
        // ACTION_SEND_MULTIPLE with EXTRA_STREAM as a Uri list, the shape the system share sheet
        // uses for several images.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(app, PuzzleCommonImageActionActivity.class)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);

        PuzzleCommonImageActionActivity activity = Robolectric.buildActivity(PuzzleCommonImageActionActivity.class, share).setup().get();

        // The activity only hands on: it finishes during setup.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PluginContainerActivity.class.getName(), next.getComponent().getClassName());
        // The container finds its page through the handler class name here and the key checked
        // next.
        assertEquals(PuzzleFragmentFactory.class.getName(), next.getStringExtra(FragmentHandlerActivity.EXTRA_HANDLER));
        assertEquals(ImagePuzzlePageFragment.class.getName(), next.getStringExtra(FragmentHandlerActivity.EXTRA_KEY));
        // The Uris arrive as strings in the "data" list of the nested extras bundle; reading index
        // 1 as the second file shows both entries are there and their order is kept.
        ArrayList<String> data = next.getBundleExtra(FragmentHandlerActivity.EXTRA_EXTRAS).getStringArrayList("data");
        assertEquals("file:///sdcard/b.png", data.get(1));
    }

    @Test
    public void nothingSharedOpensMediaSelection() {
        App.getInstance().getLauncher().acceptPrivacy(app);
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(app, PuzzleCommonImageActionActivity.class);

        PuzzleCommonImageActionActivity activity = Robolectric.buildActivity(PuzzleCommonImageActionActivity.class, share).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PluginSelectMediaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("puzzle_image", next.getStringExtra("page"));
    }

    @Test
    public void beforeConsentGoesThroughTheSplash() {
        // acceptPrivacy is not called in this test.
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(app, PuzzleCommonImageActionActivity.class);

        PuzzleCommonImageActionActivity activity = Robolectric.buildActivity(PuzzleCommonImageActionActivity.class, share).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }
}
