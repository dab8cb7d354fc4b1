/*
 * Material bottom sheet dialog whose cancel, dismiss and show listener setters pass each listener
 * through the matching ListenerProxy wrap method before handing it to the base dialog. The
 * constructors only forward their arguments to BottomSheetDialog.
 */
package cn.quavatro.xinyu.module.widget.bottomsheet;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import proxy.ListenerProxy;

// Wraps every listener set on this dialog through ListenerProxy
public class ProxyBottomSheetDialog extends BottomSheetDialog {
    public ProxyBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public ProxyBottomSheetDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    public ProxyBottomSheetDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void setOnCancelListener(@Nullable DialogInterface.OnCancelListener listener) {
        // The base dialog stores whatever the wrap method returns, including the result for a null
        // listener. The dismiss and show setters below follow the same pattern with their own wrap
        // methods.
        super.setOnCancelListener(ListenerProxy.wrapCancelListener(listener));
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(ListenerProxy.wrapDismissListener(listener));
    }

    @Override
    public void setOnShowListener(@Nullable DialogInterface.OnShowListener listener) {
        super.setOnShowListener(ListenerProxy.wrapShowListener(listener));
    }
}
