/*
 * Opens the drawing settings page the way the app does, then checks its switches. FragmentLauncher
 * records a start on the shadow application, the test builds CommonActivity from that intent, and
 * it drains the main looper. It then checks the switches against stored values and checks that a
 * tap writes the new value back to SettingsStore.
 */
package cn.quavatro.xinyu.ui.setting.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.nav.FragmentLauncher;
import app.settings.SettingsStore;
import cn.quavatro.core.widget.SwitchButton;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.common.CommonActivity;

@RunWith(RobolectricTestRunner.class)
public class DrawingConfigPageFragmentTest {

    @Before
    public void freshStart() {
        // Starts from an emptied ServiceLocator, alongside the dropped settings instance below.
        ServiceLocator.clear();
        // Each test is a new start of the app: no settings kept from another.
        SettingsStore.instance = null;
    }

    @Test
    public void switchesShowStoredValuesAndStoreWhatIsToggled() {
        Application app = RuntimeEnvironment.getApplication();
        // Stored before the page opens, so the switch must show false rather than its default.
        SettingsStore.getInstance().putBoolean("drawing_stick_move", false);
        FragmentLauncher.openDrawingConfigPage(app, null);
        // openDrawingConfigPage only records the start on the shadow application; the activity is
        // built here from that recorded intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        CommonActivity activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        // Lets posted main-thread work run so the fragment's views exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("画布设置", activity.titleView.getText().toString());
        assertFalse(((SwitchButton) activity.findViewById(R.id.switch_button_stick_move)).isChecked());
        // Nothing is stored for this key, so true here is the page's own default.
        assertTrue(((SwitchButton) activity.findViewById(R.id.switch_button_layout_layer)).isChecked());

        activity.findViewById(R.id.switch_button_export_format).performClick();
        // The default false in this read means only a stored true passes.
        assertTrue(SettingsStore.getInstance().getBoolean("drawing_export_png", false));
    }
}
