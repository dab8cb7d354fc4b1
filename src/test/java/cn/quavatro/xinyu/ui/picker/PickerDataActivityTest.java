package cn.quavatro.xinyu.ui.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.quavatro.xinyu.R;

@RunWith(RobolectricTestRunner.class)
public class PickerDataActivityTest {

    @Test
    public void imagePickerShowsAlbumAndUnsplashTabs() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PickerDataActivity.launchFromActivity(host, "resource_image", "resource_portrait");
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PickerDataActivity.REQUEST_CODE4, started.requestCode);

        PickerDataActivity picker = Robolectric.buildActivity(PickerDataActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isFinishing());
        TabLayout tabs = picker.findViewById(R.id.tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals("相册", tabs.getTabAt(0).getText().toString());
        assertEquals("Unsplash", tabs.getTabAt(1).getText().toString());
    }
}
