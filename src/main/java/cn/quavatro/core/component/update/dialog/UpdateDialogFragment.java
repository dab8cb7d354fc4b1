/*
 * Shows the update offer as a dialog fragment. show packs the model into the arguments under
 * "data" and adds the fragment without a container under the tag "update_dialog". onViewCreated
 * reads the model back, dismisses when it is missing, sets cancelability from isClose and binds
 * UpdateDialogHolder to the inflated view. The holder is released with the view in onDestroyView,
 * and its dismiss callback ends in dismissAllowingStateLoss.
 */
package cn.quavatro.core.component.update.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import cn.quavatro.core.R;
import update.UpdateDialogHolder;
import updatemodel.UpdateDialogModel;

/**
 * The update offer as a dialog over the current screen; a forced update cannot be dismissed.
 */
public class UpdateDialogFragment extends DialogFragment implements UpdateDialogHolder.DismissListener {

    private UpdateDialogHolder holder;

    public static void show(FragmentActivity activity, UpdateDialogModel model) {
        if (activity == null || model == null || model.getData() == null) {
            return;
        }
        UpdateDialogFragment dialog = new UpdateDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", model);
        dialog.setArguments(bundle);
        // commitAllowingStateLoss does not throw when the activity has already saved its state;
        // the dialog may then be missing after a restore.
        activity.getSupportFragmentManager().beginTransaction().add(dialog, "update_dialog").commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lib_update_app_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments can be null, which is treated the same as a missing model.
        UpdateDialogModel model = getArguments() == null ? null : (UpdateDialogModel) getArguments().getSerializable("data");
        if (model == null || model.getData() == null) {
            dismissAllowingStateLoss();
            return;
        }
        // setCancelable(false) blocks both back and touches outside the dialog, so a forced update
        // stays on screen.
        setCancelable(model.isClose());
        holder = new UpdateDialogHolder(view, model, this);
    }

    @Override
    public void onDestroyView() {
        // The holder is bound to the view, so it is dropped with the view rather than with the
        // fragment; it is null when onViewCreated dismissed early.
        if (holder != null) {
            holder.release();
            holder = null;
        }
        super.onDestroyView();
    }

    @Override
    public void dismiss() {
        // This serves both as the holder's callback and as DialogFragment.dismiss; the state-loss
        // variant keeps a late callback from throwing after the state is saved.
        dismissAllowingStateLoss();
    }
}
