package app.manager;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps dialog fragments for their owners and shows dialogs by class.
 * <p>
 * A dialog obtained under a tag (the owner's class name, as a rule) is kept until the owner
 * removes the tag, so the owner gets the same instance every time. A dialog shown by class is
 * remembered so that any caller can dismiss it by class, without holding it.
 */
public final class DialogManager {

    private static DialogManager instance;

    private final Map<String, Map<Class<?>, DialogFragment>> tagged = new HashMap<>();
    private final Map<Class<?>, WeakReference<DialogFragment>> shown = new HashMap<>();

    private DialogManager() {
    }

    public static synchronized DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    public static DialogManager get() {
        return getInstance();
    }

    /**
     * Forgets every kept and shown dialog (the app is shutting down).
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.tagged.clear();
            instance.shown.clear();
            instance = null;
        }
    }

    /**
     * The dialog of the class kept under the tag, created on first request. A null tag keeps
     * nothing and gives a new dialog.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends DialogFragment> T obtain(String tag, Class<T> clazz) {
        if (tag == null) {
            return ServiceLocator.create(clazz);
        }
        Map<Class<?>, DialogFragment> dialogs = tagged.get(tag);
        if (dialogs == null) {
            dialogs = new HashMap<>();
            tagged.put(tag, dialogs);
        }
        DialogFragment dialog = dialogs.get(clazz);
        if (dialog == null) {
            dialog = ServiceLocator.create(clazz);
            dialogs.put(clazz, dialog);
        }
        return (T) dialog;
    }

    public <T extends DialogFragment> T getDialog(String tag, Class<T> clazz) {
        return obtain(tag, clazz);
    }

    public <T extends DialogFragment> T findDialog(String tag, Class<T> clazz) {
        return obtain(tag, clazz);
    }

    public <T extends DialogFragment> T get(String tag, Class<T> clazz) {
        return obtain(tag, clazz);
    }

    public <T extends DialogFragment> T create(String tag, Class<T> clazz) {
        return obtain(tag, clazz);
    }

    public <T extends DialogFragment> T getOrCreate(String tag, Class<T> clazz) {
        return obtain(tag, clazz);
    }

    /**
     * Shows a new dialog of the class with the arguments, in place of one of the class that is
     * showing. Null without a fragment manager.
     */
    public synchronized <T extends DialogFragment> T show(FragmentManager manager, Class<T> clazz, Bundle args) {
        if (manager == null) {
            return null;
        }
        dismiss(clazz);
        T dialog = ServiceLocator.create(clazz);
        if (args != null) {
            dialog.setArguments(args);
        }
        dialog.show(manager, clazz.getName());
        shown.put(clazz, new WeakReference<>(dialog));
        return dialog;
    }

    /**
     * Like show(FragmentManager, ...) on the activity behind the context; null when the context
     * has no fragment activity behind it.
     */
    public <T extends DialogFragment> T show(Context context, Class<T> clazz, Bundle args) {
        FragmentActivity activity = findActivity(context);
        return activity == null ? null : show(activity.getSupportFragmentManager(), clazz, args);
    }

    public <T extends DialogFragment> T showDialog(FragmentManager manager, Class<T> clazz, Bundle args) {
        return show(manager, clazz, args);
    }

    public <T extends DialogFragment> T showDialog(Context context, Class<T> clazz, Bundle args) {
        return show(context, clazz, args);
    }

    public <T extends DialogFragment> T showFromContext(Context context, Class<T> clazz, Bundle args) {
        return show(context, clazz, args);
    }

    public <T extends DialogFragment> T create(Context context, Class<T> clazz, Bundle args) {
        return show(context, clazz, args);
    }

    /**
     * The dialog of the class that is showing, or a newly shown one.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends DialogFragment> T getOrCreate(FragmentManager manager, Class<T> clazz, Bundle args) {
        WeakReference<DialogFragment> ref = shown.get(clazz);
        DialogFragment dialog = ref == null ? null : ref.get();
        if (dialog != null && dialog.isAdded()) {
            return (T) dialog;
        }
        return show(manager, clazz, args);
    }

    /**
     * Dismisses the dialog of the class that was shown here, if it is still showing.
     */
    public synchronized void dismiss(Class<? extends DialogFragment> clazz) {
        WeakReference<DialogFragment> ref = shown.remove(clazz);
        DialogFragment dialog = ref == null ? null : ref.get();
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    public void dismissDialog(Class<? extends DialogFragment> clazz) {
        dismiss(clazz);
    }

    /**
     * Drops the dialogs kept under the tag (their owner is going away).
     */
    public synchronized void remove(String tag) {
        if (tag != null) {
            tagged.remove(tag);
        }
    }

    public void removeDialog(String tag) {
        remove(tag);
    }

    public void release(String tag) {
        remove(tag);
    }

    public void clear(String tag) {
        remove(tag);
    }

    private static FragmentActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
