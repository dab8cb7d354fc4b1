/*
 * Robolectric tests of SlicerImageActionActivity for a single-image share. With an image, it
 * finishes and opens the plugin container on the slicer page, passing the Uri as a string in
 * EXTRA_DATA. Without one, it opens media selection for the "slicer" page, with the app's nine-cut
 * string resource as the name.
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

import cn.quavatro.ui.FragmentHandlerActivity;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.plugin.slicer.page.SlicerPageFragment;
import cn.quavatro.xinyu.ui.plugin.PluginContainerActivity;
import cn.quavatro.xinyu.ui.plugin.PluginSelectMediaActivity;

@RunWith(RobolectricTestRunner.class)
public class SlicerImageActionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sharedImageOpensTheSlicerWithIt() {
        App.getInstance().getLauncher().acceptPrivacy(app);
        // ACTION_SEND carries a single Uri in EXTRA_STREAM, unlike the puzzle share's list.
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app, SlicerImageActionActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/a.png"));

        SlicerImageActionActivity activity = Robolectric.buildActivity(SlicerImageActionActivity.class, share).setup().get();

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PluginContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SlicerPageFragment.class.getName(), next.getStringExtra(FragmentHandlerActivity.EXTRA_KEY));
        // The Uri reaches the page in its string form, not as a parcelable.
        assertEquals("file:///sdcard/a.png", next.getStringExtra(FragmentHandlerActivity.EXTRA_DATA));
    }

    @Test
    public void nothingSharedOpensSlicerMediaSelection() {
        App.getInstance().getLauncher().acceptPrivacy(app);
        // The puzzle page resets core state when it opens; the app goes on working after it.
        App.getInstance().init();
        // No EXTRA_STREAM at all, so the activity has no image to pass on.
        Intent share = new Intent(Intent.ACTION_SEND).setClass(app, SlicerImageActionActivity.class);

        SlicerImageActionActivity activity = Robolectric.buildActivity(SlicerImageActionActivity.class, share).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PluginSelectMediaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("slicer", next.getStringExtra("page"));
        // The expected name is read from the same resource through the same application, so the
        // check holds whatever language the resources resolve to.
        assertEquals(app.getString(R.string.string_nine_cut_image), next.getStringExtra("name"));
    }
}
