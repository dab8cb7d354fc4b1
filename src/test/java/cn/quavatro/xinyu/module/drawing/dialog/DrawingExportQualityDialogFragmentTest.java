/*
 * Checks the export dialog of the drawing editor: the export button opens it with three sizes and
 * 1080P selected, a tap on 4K without membership leaves the choice alone, and cancel removes it.
 * openEditor and idle come from the edit-text dialog test, so the editor opens the same way in
 * both. ServiceLocator is cleared before each test.
 */
package cn.quavatro.xinyu.module.drawing.dialog;

import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.idle;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.openEditor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;

@RunWith(RobolectricTestRunner.class)
public class DrawingExportQualityDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    /**
     * The editor's export button (storage allowed) offers three sizes worked out from the 800×800 canvas,
     * 1080P chosen; 4K needs membership, so without it the choice stays; cancel closes.
     */
    @Test
    public void exportOffersThreeSizesAndFourKNeedsMembership() throws Exception {
        // Image read access is granted before the editor opens, which is the storage-allowed case
        // this test covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        DrawingEditerActivity activity = openEditor();
        // Waits 600 ms of real time after the editor opens before tapping export.
        Thread.sleep(600);
        activity.findViewById(R.id.id_export).performClick();
        idle();
        // The dialog is looked up by its class name, used as the fragment tag.
        DrawingExportQualityDialogFragment dialog = (DrawingExportQualityDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DrawingExportQualityDialogFragment.class.getName());

        // Rows come in the order 1080P, 4K, original size, and each label gives a square size from
        // the 800×800 canvas: 1080×1080, 2160×2160, 800×800.
        assertEquals(3, dialog.qualityContainer.getChildCount());
        View hd = dialog.qualityContainer.getChildAt(0);
        View fourK = dialog.qualityContainer.getChildAt(1);
        assertEquals("1080P（1080×1080）", ((TextView) hd.findViewById(R.id.text)).getText().toString());
        assertEquals("4K（2160×2160）", ((TextView) fourK.findViewById(R.id.text)).getText().toString());
        assertEquals("原始尺寸（800×800）", ((TextView) dialog.qualityContainer.getChildAt(2).findViewById(R.id.text)).getText().toString());
        // The 1080P row has its membership badge hidden.
        assertEquals(View.GONE, hd.findViewById(R.id.vip).getVisibility());
        assertTrue(hd.isSelected());
        // selectedQuality holds the chosen size as its pixel edge, 1080.
        assertEquals(1080, dialog.selectedQuality);

        fourK.performClick();
        idle();
        assertTrue(hd.isSelected());
        assertFalse(fourK.isSelected());
        // Without membership the tap on 4K changes neither the selection marks nor
        // selectedQuality.
        assertEquals(1080, dialog.selectedQuality);

        dialog.getView().findViewById(R.id.cancel).performClick();
        idle();
        // After cancel and an idle, no fragment with that tag is left.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DrawingExportQualityDialogFragment.class.getName()));
    }
}
