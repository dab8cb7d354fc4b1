/*
 * Backs the settings screen: version checks, cache clearing, the cache size label, the rating
 * prompt, and feedback and privacy navigation. The two public flags stop version checks and cache
 * clears from overlapping. Each long task sets its flag, and its callback resets it through the
 * static setters. Cache work runs as single-item Observables whose map stage runs on the io
 * scheduler, and results are delivered on the main thread.
 */
package app.export2;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.xinyu.App;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.ui.dialog.common.ConfirmDialogFragment;
import cn.quavatro.xinyu.ui.feedback.FeedbackActivity;
import cn.quavatro.xinyu.ui.setting.page.PrivacySettingPageFragment;

import java.lang.ref.WeakReference;

import app.toast.Alerts;
import app.feedback.FeedbackManager;
import app.nav.FragmentLauncher;
import app.ui.host.BaseHandler;
import app.observer.ReferenceObserver;
import app.resources.AppContext;
import app.launcher.ActivityLauncher;
import app.cache.CacheUtils;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import alert.AlerterBuilder;
import update.UpdateHelper;
import update.model.UpdateData;

public class SettingsActions extends BaseHandler {

	/**
	 * Set in checkVersion and reset only by VersionCheckListener.onResult; while it is true,
	 * further calls return at once.
	 */
	public boolean checkingVersion = false;
	/**
	 * Set in clearCache and reset by the CacheClearCallback on either outcome.
	 */
	public boolean clearingCache = false;

	/**
	 * 触发版本检查，避免重复请求。
	 */
	public void checkVersion(Activity context) {
		if (checkingVersion) return;
		checkingVersion = true;
		Alerts.showLoading(null, R.string.string_msg_version_check_loading, 0);
		// The listener holds this object only through a WeakReference, so it does not keep this
		// handler reachable while the request runs.
		UpdateHelper.requestUpdate(context, true, 0, new VersionCheckListener(this));
	}

	/**
	 * 清理缓存，带进度提示和结果回调。
	 */
	public void clearCache(CacheClearCallback callback) {
		if (clearingCache) return;
		clearingCache = true;
		// A null callback gets the default completion text and error resource 0, so an error also
		// shows the completion text.
		if (callback == null){
			callback = new CacheClearCallback(this, R.string.string_msg_cache_clearing_completed, 0);
		}
		Alerts.showLoading(null, R.string.string_msg_cache_clearing_loading, 0);
		// 1500 is the minimum time handed to CacheClearTask, which sleeps that long after
		// clearing, so the result arrives no sooner than 1.5 s after clearing finishes.
		Observable.just(1500)
				.subscribeOn(Schedulers.io())
				.map(new CacheClearTask())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(callback);
	}

	/**
	 * 展示应用评价对话框。
	 */
	public void showEvaluateDialog(FragmentManager fragmentManager) {
		new ConfirmDialogFragment().showWithListener(fragmentManager, 0, R.string.string_evaluate_hint_text, R.string.string_evaluate_submit, R.string.string_evaluate_cancel, new EvaluateDialogListener());
	}

	public void reportProblem(Context context) {
		FeedbackManager.getInstance().openFeedback();
	}

	public void openFeedback(Context context) {
		FeedbackActivity.launch(context, false);
	}

	public void openPrivacySettings(Context context, View sharedView) {
		FragmentLauncher.startContainer(context, PrivacySettingPageFragment.class.getName(), null, null, sharedView);
	}

	public void updateCacheSizeLabel(TextView label) {
		if (label == null){
			return;
		}
		// CacheSizeCalculator ignores the false value; it only starts the chain.
		Observable.just(false)
			.subscribeOn(Schedulers.io())
			.map(new CacheSizeCalculator())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new CacheSizeLabelCallback(label));
	}

	public static void setClearingCache(SettingsActions actions, boolean clearing) {
		actions.clearingCache = clearing;
	}

	public static void setCheckingVersion(SettingsActions actions, boolean checking) {
		actions.checkingVersion = checking;
	}

	public static class VersionCheckListener implements UpdateHelper.UpdateCallback {
		public final WeakReference<SettingsActions> actionsRef;

		public VersionCheckListener(SettingsActions actions) {
			this.actionsRef = new WeakReference<>(actions);
		}

		@Override
		public void onResult(boolean success, String message, boolean hasNewVersion, UpdateData data) {
			// The flag is reset even when the check failed. If the handler was already collected,
			// only the alerts run.
			SettingsActions actions = actionsRef.get();
			if (actions != null){
				setCheckingVersion(actions, false);
			}
			// A successful check that finds a new version only takes the loading banner down: the
			// update dialog shows it.
			if (success) {
				if (!hasNewVersion) {
					Alerts.showSuccess(null, R.string.string_msg_current_version_is_latest, 0);
				} else {
					AlerterBuilder.hide();
				}
			} else {
				Alerts.showError(null, message, null);
			}
			// Because the reference is cleared after the first result, later calls on this
			// listener cannot reset the flag.
			actionsRef.clear();
		}
	}

	public static class EvaluateDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Context context;
			// Falls back to the application context when the dialog is null or not a Dialog.
			if (dialog != null && dialog instanceof Dialog){
				context = ((Dialog) dialog).getContext();
			} else {
				context = AppContext.getContext();
			}
			// which is compared with view ids, not with DialogInterface button constants, and any
			// other value does nothing.
			if (which == cn.quavatro.xinyu.R.id.submit) {
				ActivityLauncher.openPage(context, null);
			} else if (which == cn.quavatro.push.R.id.cancel) {
				FeedbackActivity.launch(context, true);
			}
		}
	}

	public static class CacheClearTask implements Function<Integer, Boolean> {
		@Override
		public Boolean apply(@NonNull Integer minTime) throws Exception {
			CacheUtils utils = new CacheUtils();
			Context context = AppContext.getContext();
			try{
				// Fresco failures are swallowed so that the directory clearing still runs.
				ImagePipeline cleaner = Fresco.getImagePipeline();
				if (cleaner != null){
					cleaner.clearCaches();
				}
			}catch (Exception ex){ }
			utils.clearDir(context.getCacheDir());
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				utils.clearDir(context.getExternalCacheDir());
			}
			App.getInstance2().clearCaches();
			// Values of 100 or less skip the pause, and the default 1500 sleeps 1.5 s on the io
			// thread.
			if (minTime > 100) {
				Thread.sleep(minTime);
			}
			return true;
		}
	}

	public static class CacheClearCallback extends ReferenceObserver<SettingsActions, Boolean>{

		@StringRes
		public final int messageRes;
		@StringRes
		public final int errorMessageRes;

		public CacheClearCallback(SettingsActions referent, @StringRes final int messageRes, @StringRes final int errorMessageRes) {
			super(referent);
			this.messageRes = messageRes;
			this.errorMessageRes = errorMessageRes;
		}

		@Override
		public void onReferenceNext(@NonNull SettingsActions referent, Boolean result) {
			// A false result shows the error text only when one was given; otherwise nothing is
			// shown, but the flag is still reset.
			if (result) {
				Alerts.showSuccess(null, this.messageRes, 0);
			} else if (this.errorMessageRes != 0){
				Alerts.showErrorRes(null, this.errorMessageRes, 0);
			}
			// Only the clearing flag is reset; a pending version check keeps its own guard.
			setClearingCache(referent, false);
		}

		@Override
		public void onReferenceError(@NonNull SettingsActions referent, Throwable error) {
			// With no error resource, the completion text is shown even on error.
			if (this.errorMessageRes != 0) {
				Alerts.showErrorRes(null, this.errorMessageRes, 0);
			} else {
				Alerts.showSuccess(null, this.messageRes, 0);
			}
			setClearingCache(referent, false);
		}
	}

	public static class CacheSizeCalculator implements Function<Object, Long>{
		@Override
		public Long apply(@NonNull Object data) throws Exception {

			CacheUtils utils = new CacheUtils();
			Context context = AppContext.getContext();
			// The total adds Fresco's main disk cache, the internal cache dir, the external cache
			// dir when storage is mounted, and App's own cache size, all counted in bytes.
			long size = Fresco.getImagePipelineFactory().getMainFileCache().getSize();
			size += utils.getDirSize(context.getCacheDir());
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				size += utils.getDirSize(context.getExternalCacheDir());
			}
			size += App.getInstance2().getCacheSize();
			return size;
		}
	}

	public static class CacheSizeLabelCallback extends ReferenceObserver<TextView, Long>{
		public CacheSizeLabelCallback(TextView referent) {
			super(referent);
		}

		@Override
		public void onReferenceNext(@NonNull TextView referent, Long size) {
			referent.setVisibility(View.VISIBLE);
			// Division happens in floating point, so fractions are kept. 1536 bytes gives k = 1.5
			// and the label "1.5KB".
			float k = size / 1024f;
			float m = size / 1024f / 1024f;
			// Examples: 0 or a negative size gives "0.00B". 500 gives k below 1, so "500B". 2000
			// gives "1.953125KB" because the float is printed unrounded. 3145728 gives m = 3.0 and
			// "3.0MB".
			if (size <= 0) {
				referent.setText("0.00B");
			} else {
				if (k >= 1 && m < 1) {
					referent.setText(k + "KB");
				} else if (k >= 1 && m >= 1) {
					referent.setText(m + "MB");
				} else {
					referent.setText(size + "B");
				}
			}
		}

		/**
		 * Errors leave the label text and visibility as they were.
		 */
		@Override
		public void onReferenceError(@NonNull TextView referent, Throwable error) {
		}
	}
}
