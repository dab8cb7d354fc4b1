/*
 * Checks how UpdateManager.showDialog presents an update offer, based on the host it is given. A
 * plain Activity gets a separate UpdateDialogActivity, which shows the title, the description, the
 * default button text and an ignore option, and closes when its close button is tapped. A
 * FragmentActivity gets a DialogFragment tagged "download_dialog". The second test checks that the
 * dialog still appears when the offer arrives while the activity is stopped and its state is
 * saved.
 */
package cn.quavatro.base.module.update.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import app.manager.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.quavatro.base.R;
import cn.quavatro.base.module.update.UpdateManager;
import cn.quavatro.base.module.update.bean.UpdateDialogBean;
import cn.quavatro.base.module.update.bean.UpdateVerBean;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogActivityTest {

    @Before
    public void freshClickGuard() {
        // The tap guard is a process-wide singleton; a tap of an earlier test must not block this one.
        ServiceLocator.clear();
    }

    @Test
    public void plainActivityGetsTheOfferInItsOwnScreen() {
        // Gson fills UpdateVerBean from the same JSON field names the server would send.
        UpdateVerBean ver = new Gson().fromJson("{\"ver\":200,\"vername\":\"2.0.0\",\"desc\":\"新增海报模板\",\"url\":\"https://update.service.invalid/xinyu.apk\",\"flag\":1}", UpdateVerBean.class);
        UpdateDialogBean bean = new UpdateDialogBean();
        bean.setTitle("发现新版本");
        bean.setDesc(ver.getDesc());
        bean.setData(ver);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UpdateManager.showDialog(host, bean);
        // A plain Activity is not a FragmentActivity, so the offer is started as its own activity
        // instead of a fragment.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), started.getComponent().getClassName());

        UpdateDialogActivity activity = Robolectric.buildActivity(UpdateDialogActivity.class, started).setup().get();
        assertEquals("发现新版本", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("新增海报模板", ((TextView) activity.findViewById(R.id.tv_update_info)).getText().toString());
        // Without a button text of its own the offer says "立即升级".
        assertEquals("立即升级", ((TextView) activity.findViewById(R.id.btn_ok)).getText().toString());
        // The ignore option is visible for this offer.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_ignore).getVisibility());

        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * An offer that arrives after the app went to the background is shown when its screen comes back.
     */
    @Test
    public void offerArrivingInTheBackgroundShowsOnReturn() {
        UpdateDialogBean bean = new UpdateDialogBean();
        bean.setTitle("发现新版本");
        bean.setData(new Gson().fromJson("{\"ver\":200,\"vername\":\"2.0.0\",\"url\":\"https://update.service.invalid/xinyu.apk\",\"flag\":1}", UpdateVerBean.class));

        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // After the state is saved, a fragment transaction committed right away would be refused,
        // so this puts the offer on the path that has to wait.
        controller.pause().saveInstanceState(new Bundle()).stop();
        UpdateManager.showDialog(controller.get(), bean);
        // The dialog is only expected once the activity has gone back through restart, start and
        // resume.
        controller.restart().start().resume();

        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("download_dialog");
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
    }
}
