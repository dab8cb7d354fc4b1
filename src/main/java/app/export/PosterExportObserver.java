/*
 * Handles the result of a poster export. It saves the produced file through the MediaSaver service
 * into a pictures subfolder named after the app, then opens PosterExportFragment in a container
 * activity with the saved URI and the file. A failure shows an error alert with the exception
 * message, and reset dismisses the loading dialog before the base reset.
 */
package app.export;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;

import cn.quavatro.ui.R;
import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.ui.common.FragmentContainerActivity;
import cn.quavatro.xinyu.ui.common.fragment.PosterExportFragment;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;

import app.toast.Alerts;

import app.observer.BaseObserver;

import java.io.File;

import app.resources.AppContext;

import app.manager.DialogManager;

import app.manager.ServiceLocator;

import app.media.MediaSaver;

import app.launcher.ActivityLauncher;

import app.display.DisplayUtils;

public class PosterExportObserver extends BaseObserver<File> {



    @Override
    public void onNext(@NonNull File file) {
        // Relative media path such as "Pictures/<app name>", built from the platform's pictures
        // directory name and the localized app name.
        String dir = Environment.DIRECTORY_PICTURES
                + File.separator + DisplayUtils.getContext().getString(R.string.app_name);

        // The result can be null; the fragment then receives a null URI string along with the
        // file.
        Uri uri = ServiceLocator.get(MediaSaver.class)
                .save(AppContext.getContext(), 1, file, dir);

        Context context = App.getInstance2().getActivityOrAppContext();
        ActivityLauncher.start(context, FragmentContainerActivity.createDefaultFragmentIntent(context
                , PosterExportFragment.class
                , PosterExportFragment.createArguments(uri == null ? null : uri.toString(), file, null)));
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // The alert text is the Chinese for "poster export failed:" followed by the exception's
        // message, after which the base observer handles the error.
        e.printStackTrace();
        Alerts.showError(null, "海报导出失败:" + e.getLocalizedMessage(), null);
        super.onError(e);

    }

    @Override
    public void reset() {
        // Dismisses the loading dialog first, so it closes whether the export succeeded or failed.
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        super.reset();
    }
}
