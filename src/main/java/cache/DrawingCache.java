package cache;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.util.HashMap;

import app.manager.DialogManager;
import app.resources.AppContext;
import app.storage.CacheManager;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;
import cn.quavatro.xinyu.ui.drawing.DrawingEditerActivity;
import selection.PickerCallback;

/**
 * Keeps the drawing editor's last state on disk, so that a drawing the editor did not close
 * normally can be restored. The editor saves its state while it works and clears it when it
 * finishes; a state still marked for restore at the next start means the app ended while
 * editing, and the user is asked whether to open it again.
 */
public class DrawingCache {

    /**
     * The tag the editor's own state is kept under.
     */
    public static final String TAG = "drawing_exception";
    public static final String KEY = "drawing_cache_";

    /**
     * The state kept under the tag; an empty map when there is none.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Serializable> get(String tag) {
        Object state = CacheManager.getInstance().get(KEY + tag);
        return state instanceof HashMap ? (HashMap<String, Serializable>) state : new HashMap<>();
    }

    /**
     * Stores the state under the tag; null removes it.
     */
    public static void put(String tag, HashMap<String, Serializable> state) {
        CacheManager.getInstance().put(KEY + tag, state);
        if (state == null) {
            CacheManager.getInstance().put(KEY + tag + "_restore", null);
        }
    }

    /**
     * Stores the editor's state, or removes it when state is null. Only a state saved with
     * restore set is offered again at the next start.
     */
    public static void save(HashMap<String, Serializable> state, boolean restore) {
        put(TAG, state);
        if (state != null) {
            CacheManager.getInstance().put(KEY + TAG + "_restore", restore ? Boolean.TRUE : null);
        }
    }

    /**
     * Hands the kept state to the editor opened to restore it; null when there is none, which the
     * editor reports as a failed restore.
     */
    public static void openError(PickerCallback callback) {
        HashMap<String, Serializable> state = get(TAG);
        callback.deliverResult(state.isEmpty() ? null : state);
    }

    /**
     * At the app's start: when a state is waiting to be restored, asks once whether to open it in
     * the editor; declining removes it.
     */
    public static void attach(FragmentManager manager) {
        if (!Boolean.TRUE.equals(CacheManager.getInstance().get(KEY + TAG + "_restore")) || get(TAG).isEmpty()) {
            return;
        }
        CacheManager.getInstance().put(KEY + TAG + "_restore", null);
        ConfirmDialogFragment dialog = DialogManager.getInstance().show(manager, ConfirmDialogFragment.class,
                ConfirmDialogFragment.createArguments(0, R.string.string_drawing_exception_restore_hint,
                        R.string.string_drawing_exception_restore, R.string.string_cancel));
        if (dialog != null) {
            dialog.setOnClickListener(new RestoreListener());
        }
    }

    public static class RestoreListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == R.id.submit) {
                Context context = dialog instanceof Dialog ? ((Dialog) dialog).getContext() : AppContext.get();
                DrawingEditerActivity.Builder.create(context, PosterSource.source_by_exception().setParam(TAG)).start(context);
            } else {
                put(TAG, null);
            }
        }
    }
}
