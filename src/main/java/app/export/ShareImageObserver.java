/*
 * Turns an exported image file into a share sheet. On success it opens ShareBottomDialogFragment
 * with the file's absolute path as image content, using a context held only weakly so the observer
 * does not keep it alive. Errors show an alert, and reset dismisses the loading dialog and drops
 * the context reference.
 */
package app.export;

import android.content.Context;

import androidx.annotation.NonNull;

import app.content.ImagesContent;

import app.toast.Alerts;

import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;
import cn.quavatro.xinyu.ui.dialog.share.ShareBottomDialogFragment;

import app.observer.BaseObserver;

import java.io.File;
import java.lang.ref.WeakReference;

import app.manager.DialogManager;

public class ShareImageObserver extends BaseObserver<File> {

    public final WeakReference<Context> contextRef;

    public ShareImageObserver(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public void onNext(@NonNull File file) {
        // The context can be null here if it has already been collected or reset has cleared the
        // reference.
        Context context = contextRef.get();
        DialogManager.getInstance().show(context, ShareBottomDialogFragment.class
                , ShareBottomDialogFragment.createArguments(new ImagesContent(file.getAbsolutePath(), null)));
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // The alert reads "share image export failed:" in Chinese, followed by the exception
        // message.
        Alerts.showError(null, "分享图导出失败:" + e.getLocalizedMessage(), null);
        super.onError(e);
    }

    @Override
    public void reset() {
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        // After this, get returns null, so a late onNext receives no context.
        contextRef.clear();
        super.reset();
    }
}
