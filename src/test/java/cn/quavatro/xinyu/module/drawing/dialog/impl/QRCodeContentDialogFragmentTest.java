/*
 * Drives the QR code sheet that opens from the add-layer menu's entry at index 3. The sheet shows
 * a grid of five content kinds. pick clicks one by position, which hides the grid, shows that
 * kind's input panel and sets currentPanel. Done stays disabled until the panel holds content, and
 * close steps back to the grid instead of dismissing the sheet. The Wi-Fi test reads the encoded
 * text straight from the panel's getContent.
 */
package cn.quavatro.xinyu.module.drawing.dialog.impl;

import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.idle;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.openEditor;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tapAddEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;

@RunWith(RobolectricTestRunner.class)
public class QRCodeContentDialogFragmentTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    /**
     * The add-layer menu's QR code entry opens the sheet with its five kinds; typed text enables done,
     * and done adds the QR code layer.
     */
    @Test
    public void textQrCodeFromEditorMenuAddsALayer() throws Exception {
        DrawingEditerActivity activity = openEditor();
        int layers = activity.getDrawingView().getLayerManager().getLayerCount();
        QRCodeContentDialogFragment sheet = openSheet(activity);
        assertEquals(activity.getString(R.string.string_create_qrcode),
                ((TextView) sheet.getDialog().findViewById(R.id.title)).getText().toString());
        GridView grid = sheet.gridView;
        // The grid's adapter offers the five kinds.
        assertEquals(5, grid.getAdapter().getCount());
        // With no kind picked yet, done starts disabled.
        assertFalse(sheet.doneButton.isEnabled());

        // Position 3 is the plain-text kind, as the id_qrcode_text field shown next proves.
        pick(sheet, 3);
        EditText text = sheet.getDialog().findViewById(R.id.id_qrcode_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        text.setText("扫码有惊喜");
        // Typing alone enables done, with no further click, so the sheet reacts to text changes.
        assertTrue(sheet.doneButton.isEnabled());
        // Spaces the done tap from the pick so the tap guard lets it through.
        Thread.sleep(600);
        sheet.doneButton.performClick();
        idle();

        assertNull(activity.getSupportFragmentManager().findFragmentByTag(QRCodeContentDialogFragment.class.getName()));
        // A single QR code layer was added.
        assertEquals(layers + 1, activity.getDrawingView().getLayerManager().getLayerCount());
    }

    /** With a kind open, close goes back to the kinds instead of closing the sheet. */
    @Test
    public void closeFromAPanelReturnsToTheKinds() throws Exception {
        DrawingEditerActivity activity = openEditor();
        QRCodeContentDialogFragment sheet = openSheet(activity);
        // Position 2 is the Wi-Fi kind, whose panel is checked next.
        pick(sheet, 2);
        assertEquals(View.VISIBLE, sheet.getDialog().findViewById(R.id.id_qrcode_wifi).getVisibility());

        Thread.sleep(600);
        sheet.getDialog().findViewById(R.id.close).performClick();
        idle();
        assertEquals(View.VISIBLE, sheet.gridView.getVisibility());
        assertEquals(View.GONE, sheet.getDialog().findViewById(R.id.id_qrcode_wifi).getVisibility());
        // Back on the grid, done is disabled again, and isAdded shows the sheet is still attached.
        assertFalse(sheet.doneButton.isEnabled());
        assertTrue(sheet.isAdded());
    }

    /** The Wi-Fi kind names the security the way scanners read it: WEP, and nopass for an open network. */
    @Test
    public void wifiCodeNamesTheChosenSecurity() throws Exception {
        DrawingEditerActivity activity = openEditor();
        QRCodeContentDialogFragment sheet = openSheet(activity);
        pick(sheet, 2);
        QRCodeContentDialogFragment.WifiInputPanel wifi = (QRCodeContentDialogFragment.WifiInputPanel) sheet.currentPanel;
        wifi.ssidEdit.setText("Home");
        wifi.passwordEdit.setText("1234");
        // Spinner position 1 gives WEP and position 2 an open network, as the expected strings
        // show.
        wifi.typeSpinner.setSelection(1);
        // idle lets the spinner deliver its selection before the content is built.
        idle();
        // The content holds the security after T, the SSID after S and the password after P, each
        // field ending in a semicolon.
        assertEquals("WIFI:T:WEP;S:Home;P:1234;", wifi.getContent());
        wifi.typeSpinner.setSelection(2);
        idle();
        // With nopass the typed password is dropped, leaving the P field empty.
        assertEquals("WIFI:T:nopass;S:Home;P:;", wifi.getContent());
    }

    private static QRCodeContentDialogFragment openSheet(DrawingEditerActivity activity) throws Exception {
        tapAddEntry(activity, 3);
        return (QRCodeContentDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(QRCodeContentDialogFragment.class.getName());
    }

    private static void pick(QRCodeContentDialogFragment sheet, int position) throws Exception {
        Thread.sleep(600);
        GridView grid = sheet.gridView;
        // performItemClick with a null view calls the grid's item listener as a user tap would,
        // passing the adapter's id for that position.
        grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
        idle();
    }
}
