/*
 * Shows the update offer in a screen of its own. start packs the model into the intent as the
 * "data" extra, and onCreate reads it back. If it is missing, the screen finishes at once;
 * otherwise onCreate inflates the update layout and hands the model to UpdateDialogHolder, which
 * calls dismiss to close the screen. The holder is released in onDestroy.
 */
package cn.quavatro.core.component.update.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.quavatro.core.R;
import update.UpdateDialogHolder;
import updatemodel.UpdateDialogModel;

/**
 * The update offer in a screen of its own, for callers that are not fragment activities. Back
 * closes it unless the update is forced.
 */
public class UpdateDialogActivity extends Activity implements UpdateDialogHolder.DismissListener {

    private UpdateDialogHolder holder;
    private UpdateDialogModel model;

    public static void start(Context context, UpdateDialogModel model) {
        // Nothing starts when the context, the model or its data is null.
        if (context == null || model == null || model.getData() == null) {
            return;
        }
        Intent intent = new Intent(context, UpdateDialogActivity.class);
        intent.putExtra("data", model);
        // Starting an activity from a context that is not an activity, such as a service or the
        // application, needs FLAG_ACTIVITY_NEW_TASK or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = (UpdateDialogModel) getIntent().getSerializableExtra("data");
        // Finishing before setContentView leaves holder null, which onDestroy checks.
        if (model == null || model.getData() == null) {
            finish();
            return;
        }
        setContentView(R.layout.lib_update_app_dialog);
        holder = new UpdateDialogHolder(this, model, this);
    }

    @Override
    public void onBackPressed() {
        // A non-closable model swallows back, so a forced update cannot be left this way.
        if (model == null || model.isClose()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // holder is null when onCreate finished early.
        if (holder != null) {
            holder.release();
            holder = null;
        }
        super.onDestroy();
    }

    @Override
    public void dismiss() {
        finish();
    }
}
