/*
 * Fills an update prompt's views from a model and turns its buttons into a download, a dismissal
 * or a skipped version. Both constructors look up the same view ids, from a View or from an
 * Activity, and pass them to bindViews. The main button starts a download whose callbacks go
 * through WeakDownloadListener, which holds the holder only weakly. It swaps the button for a
 * progress bar, restores the button on error and dismisses on finish. release drops the model, the
 * views and the listener, so later callbacks see isViewBound false and leave the views alone.
 */
package update;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.quavatro.core.R;
import cn.quavatro.core.component.update.view.NumberProgressBar;
import cn.quavatro.core.module.download.DownloadService;

import updatemodel.UpdateDialogModel;

import java.io.File;
import java.lang.ref.WeakReference;

import downloader.DownloadCallback;
import downloader.DownloadTask;

public class UpdateDialogHolder implements View.OnClickListener {
    /**
     * Used when the model's resource id is not positive; UpdateHelper always sets -1, so the
     * default is what it gets.
     */
    final int defaultIconRes = R.mipmap.lib_update_app_top_bg;

    private DismissListener listener;
    private UpdateDialogModel dialogModel;
    private TextView button;
    private NumberProgressBar progressBar;

    public UpdateDialogHolder(View view, UpdateDialogModel model, DismissListener listener) {
        this.listener = listener;
        this.dialogModel = model;
        button = view.findViewById(R.id.button);
        progressBar = view.findViewById(R.id.progress);
        TextView title = view.findViewById(R.id.title);
        TextView desc = view.findViewById(R.id.update_info);
        ImageView topPic = view.findViewById(R.id.top_icon);
        View ignore = view.findViewById(R.id.ignore);
        View closeContainer = view.findViewById(R.id.ic_close_container);
        View close = view.findViewById(R.id.close);
        bindViews(topPic, title, desc, ignore, closeContainer, close);
    }

    public UpdateDialogHolder(Activity activity, UpdateDialogModel model, DismissListener listener) {
        this.listener = listener;
        this.dialogModel = model;
        button = activity.findViewById(R.id.button);
        progressBar = activity.findViewById(R.id.progress);
        TextView title = activity.findViewById(R.id.title);
        TextView desc = activity.findViewById(R.id.update_info);
        ImageView topPic = activity.findViewById(R.id.top_icon);
        View ignore = activity.findViewById(R.id.ignore);
        View closeContainer = activity.findViewById(R.id.ic_close_container);
        View close = activity.findViewById(R.id.close);
        bindViews(topPic, title, desc, ignore, closeContainer, close);
    }

    /**
     * Clears references so pending download callbacks stop touching the views and stop calling the
     * listener.
     */
    public void release() {
        this.dialogModel = null;
        this.progressBar = null;
        this.button = null;
        this.listener = null;
    }

    /**
     * The holder is wrapped weakly, so the download callback does not hold it strongly.
     */
    private void startDownload(Context context, DownloadTask downloadTask) {
        DownloadService.requestDownload(context, downloadTask, new WeakDownloadListener(this));
    }

    private void bindViews(ImageView topPic,
                           TextView title,
                           TextView desc,
                           View ignore,
                           View closeContainer,
                           View close) {
        // A resource id of zero or below falls back to defaultIconRes.
        topPic.setImageResource(dialogModel.getRes() > 0 ? dialogModel.getRes() : defaultIconRes);
        // An empty button text is replaced with a built-in default label.
        button.setText(TextUtils.isEmpty(dialogModel.getButton()) ? "立即升级" : dialogModel.getButton());
        if (!TextUtils.isEmpty(dialogModel.getTitle())) {
            title.setText(dialogModel.getTitle());
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(dialogModel.getDesc())) {
            desc.setText(dialogModel.getDesc());
            desc.setVisibility(View.VISIBLE);
        } else {
            desc.setVisibility(View.GONE);
        }
        // Worked cases: flag 0 shows close only, flag 1 shows both close and ignore, flag 2 shows
        // close only, and flag 3 or above shows neither.
        closeContainer.setVisibility(dialogModel.getData().getFlag() < 3 ? View.VISIBLE : View.GONE);
        ignore.setVisibility(dialogModel.getData().getFlag() == 1 ? View.VISIBLE : View.GONE);
        // Starting state is the button shown and the progress bar hidden, until onStart swaps
        // them.
        progressBar.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);

        button.setOnClickListener(this);
        ignore.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    /**
     * release nulls both views, so callbacks use this check to detect a released holder.
     */
    public boolean isViewBound() {
        return button != null && progressBar != null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button) {
            // Each click starts a new task for the model's URL with the constant id 1 and a fixed
            // progress text.
            startDownload(v.getContext(), new DownloadTask(1, dialogModel.getData().getUrl(), "升级文件下载中..."));
        } else if (v.getId() == R.id.close) {
            if (listener != null) {
                listener.dismiss();
            }
        } else if (v.getId() == R.id.ignore) {
            // Stores the version so that cacheUpdateData later resets flag 1 to 0 for this version
            // and any older one.
            UpdateHelper.saveSkipVersion(dialogModel.getData().getVer());
            if (listener != null) {
                listener.dismiss();
            }
        }
    }

    /**
     * A static nested class, so it holds no implicit reference to an outer holder.
     */
    static class WeakDownloadListener implements DownloadCallback {
        private final WeakReference<UpdateDialogHolder> holderRef;

        public WeakDownloadListener(UpdateDialogHolder holder) {
            // A null holder leaves the reference null, and every callback then does nothing.
            holderRef = holder == null ? null : new WeakReference<>(holder);
        }

        private void release() {
            if (holderRef != null) {
                holderRef.clear();
            }
        }

        private UpdateDialogHolder getHolder() {
            return holderRef == null ? null : holderRef.get();
        }

        @Override
        public void onStart(String url) {
            UpdateDialogHolder dialogHolder = getHolder();
            if (dialogHolder != null && dialogHolder.isViewBound()) {
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift when the bar appears.
                dialogHolder.button.setVisibility(View.INVISIBLE);
                dialogHolder.progressBar.setVisibility(View.VISIBLE);
                // Progress is treated as a percentage; onProgress rounds it, so 42.6 becomes 43.
                dialogHolder.progressBar.setMax(100);
            }
        }

        @Override
        public void onError(String url, String errorMsg) {
            UpdateDialogHolder dialogHolder = getHolder();
            if (dialogHolder != null && dialogHolder.isViewBound()) {
                dialogHolder.button.setText("下载失败，重新下载");
                dialogHolder.button.setVisibility(View.VISIBLE);
                dialogHolder.progressBar.setVisibility(View.GONE);
            }
            // Dropping the reference makes later callbacks for this download no-ops. A retry click
            // builds a new listener.
            release();
        }

        @Override
        public void onProgress(String url, float progress, long taskLength) {
            UpdateDialogHolder dialogHolder = getHolder();
            if (dialogHolder != null && dialogHolder.isViewBound()) {
                dialogHolder.progressBar.setProgress(Math.round(progress));
            }
        }

        @Override
        public boolean onFinish(String url, Uri uri, File local) {
            UpdateDialogHolder dialogHolder = getHolder();
            // Dismissal needs only the listener, not bound views, so it still runs when the views
            // have been released but the listener is kept.
            if (dialogHolder != null && dialogHolder.listener != null) {
                dialogHolder.listener.dismiss();
            }
            release();
            return false;
        }
    }

    public interface DismissListener {
        void dismiss();
    }
}
