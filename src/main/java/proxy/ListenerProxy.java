package proxy;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * Wraps dialog listeners so that the dialog holds them only weakly. A dialog keeps its listeners
 * in messages that may outlive it, and a listener is usually the fragment or activity that shows
 * the dialog, which would then leak; that owner keeps the listener reachable while it lives.
 * A null listener stays null.
 */
public class ListenerProxy {

    public static DialogInterface.OnCancelListener wrapCancelListener(DialogInterface.OnCancelListener listener) {
        if (listener == null) {
            return null;
        }
        final WeakReference<DialogInterface.OnCancelListener> ref = new WeakReference<>(listener);
        return dialog -> {
            DialogInterface.OnCancelListener target = ref.get();
            if (target != null) {
                target.onCancel(dialog);
            }
        };
    }

    public static DialogInterface.OnDismissListener wrapDismissListener(DialogInterface.OnDismissListener listener) {
        if (listener == null) {
            return null;
        }
        final WeakReference<DialogInterface.OnDismissListener> ref = new WeakReference<>(listener);
        return dialog -> {
            DialogInterface.OnDismissListener target = ref.get();
            if (target != null) {
                target.onDismiss(dialog);
            }
        };
    }

    public static DialogInterface.OnShowListener wrapShowListener(DialogInterface.OnShowListener listener) {
        if (listener == null) {
            return null;
        }
        final WeakReference<DialogInterface.OnShowListener> ref = new WeakReference<>(listener);
        return dialog -> {
            DialogInterface.OnShowListener target = ref.get();
            if (target != null) {
                target.onShow(dialog);
            }
        };
    }
}
