/*
 * Checks that a text layer added through the add sheet opens its size page from the editor's menu,
 * and that the page is bound to that layer and shows its size.
 */
package cn.quavatro.xinyu.module.drawing.fragment.layer.text;

import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.idle;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.openEditor;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tapAddEntry;
import static cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragmentTest.tapMenuEntry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import app.drawing2.DrawingLabel;
import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;

@RunWith(RobolectricTestRunner.class)
public class TextLayerSizeFragmentTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    /** A new text layer is selected; its "字号" entry opens the size page showing the layer's size. */
    @Test
    public void sizeEntryOfANewTextLayerOpensTheSizePage() throws Exception {
        DrawingEditerActivity activity = openEditor();
        // Add entry 1 opens the text sheet; the text is typed and confirmed the same way
        // TextLayerPagesTest.addTextLayer does it.
        tapAddEntry(activity, 1);
        EditTextBottomDilaogFragment sheet = (EditTextBottomDilaogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(EditTextBottomDilaogFragment.class.getName());
        ((EditText) sheet.getDialog().findViewById(R.id.editText)).setText("新年快乐");
        // Pause before tapping done, so the tap guard does not drop the tap.
        Thread.sleep(600);
        sheet.getDialog().findViewById(R.id.done).performClick();
        idle();

        tapMenuEntry(activity, "字号");
        // Found by its class-name tag; null means the entry opened nothing.
        TextLayerSizeFragment page = (TextLayerSizeFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(TextLayerSizeFragment.class.getName());
        assertNotNull(page);
        assertTrue(page.isAdded());
        // getItem must be the layer just added, which the check of its text proves.
        DrawingLabel label = page.getItem();
        assertNotNull(label);
        assertEquals("新年快乐", label.getElement().getVal());
        assertEquals("字号", ((TextView) page.getView().findViewById(R.id.title)).getText().toString());
        // The shown size is the layer's size rounded to a whole number, so 36.6 would show as 37.
        assertEquals(String.valueOf(Math.round(label.getElement().getSize())), page.sizeValueText.getText().toString());
    }
}
