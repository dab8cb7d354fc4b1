/*
 * Checks the update offer screen that UpdateHelper.showUpdateDialog opens from a plain activity.
 * The open helper parses a server-style UpdateData, fills an UpdateDialogModel from it and returns
 * the started UpdateDialogActivity. The flag decides whether the offer can be dismissed, with 3
 * marking a forced update.
 */
package cn.quavatro.core.component.update.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.quavatro.core.R;
import update.UpdateHelper;
import update.model.UpdateData;
import updatemodel.UpdateDialogModel;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogActivityTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    @Test
    public void plainActivityGetsTheOfferInItsOwnScreen() {
        UpdateDialogActivity activity = open(1);
        assertEquals("是否升级到2.0.0版本？", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("新增海报模板", ((TextView) activity.findViewById(R.id.update_info)).getText().toString());
        assertEquals("升级版本", ((TextView) activity.findViewById(R.id.button)).getText().toString());
        // A skippable offer (flag 1) shows the ignore button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ignore).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ic_close_container).getVisibility());

        // The close button of a skippable offer finishes the screen.
        activity.findViewById(R.id.close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBeClosed() {
        UpdateDialogActivity activity = open(3);
        assertEquals(View.GONE, activity.findViewById(R.id.ignore).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ic_close_container).getVisibility());
        // On a forced update, back is swallowed and the screen stays open.
        activity.onBackPressed();
        assertTrue(!activity.isFinishing());
    }

    /** Builds the dialog model the way UpdateHelper does for a server answer with this flag. */
    private static UpdateDialogActivity open(int flag) {
        // Only flag changes between tests. vername 2.0.0 feeds the title, and desc feeds the info
        // text.
        UpdateData data = new Gson().fromJson("{\"ver\":200,\"vername\":\"2.0.0\",\"desc\":\"新增海报模板\",\"url\":\"https://update.service.invalid/xinyu.apk\",\"flag\":" + flag + "}", UpdateData.class);
        UpdateDialogModel model = new UpdateDialogModel();
        model.setTitle("是否升级到" + data.getVername() + "版本？");
        // String concatenation turns a missing desc into the text "null" rather than a null value.
        model.setDesc("" + data.getDesc());
        model.setButton("升级版本");
        // close is true for every flag except 3: flag 1 gives true and flag 3 gives false.
        model.setClose(data.getFlag() != 3);
        model.setRes(-1);
        model.setData(data);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateHelper.showUpdateDialog(host, model);
        Intent started = shadowOf(host).getNextStartedActivity();
        // Fails here if the helper chose anything other than UpdateDialogActivity for a plain
        // host.
        assertEquals(UpdateDialogActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(UpdateDialogActivity.class, started).setup().get();
    }
}
