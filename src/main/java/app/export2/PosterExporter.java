/*
 * Exports a drawing scene as an image through RxJava chains, each of which runs an
 * ExportOptionsBuilder map stage on the io scheduler and hands its result to an observer on the
 * main thread. A save starts at promptRewardThenExport, optionally passes through a reward dialog,
 * then runs exportDrawing, the storage permission request, onStoragePermissionResult and a quality
 * dialog. exportImage reads format and quality from SettingsStore, while exportAndShare uses fixed
 * JPEG settings and a share output file for ShareImageObserver. createPosterObservable builds a
 * scene from a PosterSource through three mapping stages.
 */
package app.export2;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.drawing.dialog.DrawingExportQualityDialogFragment;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;

import java.util.List;
import java.util.Map;

import app.poster.DrawingSourceLoader;
import app.function.DrawingDataFunction;
import app.export.PosterExportObserver;
import app.export.ShareImageObserver;
import membership.MemberManager;
import app.scene.Scene;
import app.ui.host.BaseHandler;
import app.toast.Alerts;

import app.settings.SettingsStore;
import cn.quavatro.core.module.permissions.PermissionRequester;
import app.resources.AppContext;
import app.manager.DialogManager;
import app.manager.ServiceLocator;
import app.render.ExportOptionsBuilder;
import app.mapper.ResultMapper;
import app.storage.BackupFileSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 海报导出动作处理器。
 * <p>
 * 主要职责：
 * <ul>
 *   <li>检查存储权限，权限被拒绝时弹出提示</li>
 *   <li>构造导出观察者链：subscribeOn → map(ExportOptionsBuilder) → subscribe(PosterExportObserver)</li>
 *   <li>激励回调成功后执行导出</li>
 * </ul>
 *
 */
public class PosterExporter extends BaseHandler {

	/**
	 * 启动导出流程：显示加载弹窗 → 按导出设置构建参数 → 订阅渲染。
	 */
	public static void startExport(Context context,
								   Observable scene,
								   Map h5Params,
								   Integer pageIndex) {

		exportImage(context, scene, h5Params, pageIndex);
	}

	/**
	 * 激励回调处理。成功后执行导出。
	 */
	public static void handleRewardResult(PosterExporter parent,
										  Context context,
										  Map h5Params,
										  Scene sceneData,
										  Boolean success) {
		// Static form of exportIfConfirmed, for a caller that holds only the parent handler.
		parent.exportIfConfirmed(context, h5Params, sceneData, success);
	}

	public static void exportImage(Context context,
									Observable source,
									Map h5Params,
									Integer pageIndex) {

		SettingsStore settings = SettingsStore.getInstance();
		ScheduleLoadingDialogFragment loading = DialogManager.getInstance().create(context, ScheduleLoadingDialogFragment.class, null);
		// The cancel button is set with null values and the progress step is fixed at 99 before
		// rendering starts.
		loading.setMessage(AppContext.getString(R.string.string_poster_begin_generate))
			.setCancelButton(null, null)
			.onProgressStep(99);

		// The map stage and everything upstream run on io, and observeOn moves
		// PosterExportObserver to the main thread. The format is PNG only when drawing_export_png
		// is true, otherwise JPEG, and quality defaults to 75.
		source.subscribeOn(Schedulers.io())
			.map(new ExportOptionsBuilder()
				.setParams(h5Params)
				.setMaxSize(1920)
			.setPageIndex(pageIndex)
			.setFormat(settings.getBoolean("drawing_export_png", false) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG)
				.setQuality(settings.getInt("drawing_export_quality", 75)))
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new PosterExportObserver());
	}

	/**
	 * 检查存储权限后展示画质选择弹窗，用户确认后构建观察者链并订阅渲染。
	 */
	public void checkStoragePermission(@NonNull Context context,
                                       final int width,
                                       final int height,
                                       final Map h5Params,
                                       @NonNull final Observable<Scene> source) {

		// Returns silently on a null context or source, so no permission prompt or dialog appears.
		if (null == context || null == source){
			return;
		}

		String[] permissions;
		// Android 13 (TIRAMISU) and later ask only for READ_MEDIA_IMAGES, while older releases ask
		// for write and read external storage.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
			permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
		}else {
			permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
		}
		// The lambda captures width, height, source and params so that the permission result can
		// open the quality dialog with them.
		PermissionRequester.request(context, AppContext.getString(cn.quavatro.ui.R.string.permission_tip_storage), false,
				(display, grant, denied, checked) -> onStoragePermissionResult(context, width, height, source, h5Params, display, grant, denied, checked),
				permissions);
	}

	/**
	 * 有激励则先弹出激励弹窗 → 成功后导出；否则直接导出。
	 */
	public void promptRewardThenExport(@NonNull Context context,
                                       FragmentManager fragmentManager,
                                       final Map h5Params,
                                       @NonNull Scene scene,
                                       boolean advertisement) {
		// When advertisement is true, the export waits on the reward dialog's
		// PermissionResultListener, built from this handler, context, params and scene. When it is
		// false, the export starts at once.
		if (advertisement){
			 MemberManager.getInstance().showRewardDialog(context, fragmentManager, AppContext.getString(R.string.string_export_drawing), AppContext.getString(R.string.string_export_drawing_reward_msg), new PermissionResultListener(this, context, h5Params, scene));
		}else {
			exportDrawing(context, h5Params, scene);
		}
	}

	/**
	 * 通用导出入口：检查存储权限后进入观察者链路。
	 */
	public void exportDrawing(@NonNull Context context,
									   Map h5Params,
									   @NonNull Scene scene) {
		if (scene == null){
			return;
		}
		// The scene's width and content height size the quality dialog, and the scene itself
		// becomes a single-item Observable.
		this.checkStoragePermission(context, scene.getWidth(), scene.getContentHeight(), h5Params, this.toObservable(scene));
	}

	/**
	 * 判断是否继续导出的内部方法。
	 */
	public final void exportIfConfirmed(Context context, Map h5Params, Scene scene, Boolean success) {
		// Only a true result continues, and false ends the flow without any message.
		if (success){
			this.exportDrawing(context, h5Params, scene);
		}
	}

	public final void onStoragePermissionResult(Context context, final int width, final int height, final Observable source, final Map h5Params, boolean display, List grant, List denied, boolean checked) {
		// When display is true the quality dialog opens. Otherwise a denial toast appears only
		// when checked is true, and with both false nothing happens.
		if (display){
			DialogManager.getInstance()
					.obtain(getClass().getName(), DrawingExportQualityDialogFragment.class)
					.showDialog(context,
							width,
							height,
							new ExportQualityListener(context, source, h5Params));
		}else if (checked){
			Alerts.toastRes(cn.quavatro.ui.R.string.dialog_some_check_permissions_denied_message);
		}
	}

	/**
	 * Nothing runs until a subscriber attaches; then the loader, the data function and
	 * ResultMapper run in order on the io scheduler.
	 */
	public Observable<Scene> createPosterObservable(@NonNull PosterSource data) {
		return Observable.just(data)
				.subscribeOn(Schedulers.io())
				.map(new DrawingSourceLoader())
				.map(new DrawingDataFunction())
				.map(new ResultMapper());
    }

	public Observable<Scene> toObservable(@NonNull Scene data) {
		return Observable.just(data);
	}

	public void shareDrawing(@NonNull Context context, @NonNull Scene sceneData) {
		if (sceneData == null){
			return;
		}
		this.exportAndShare(context, this.toObservable(sceneData));
	}

	public void exportAndShare(@NonNull Context context, @NonNull Observable<Scene> sceneObservable) {
		if (null == context || null == sceneObservable){
			return;
		}

		ScheduleLoadingDialogFragment progressBarDialog = DialogManager.getInstance()
				.create(context, ScheduleLoadingDialogFragment.class, null);
		if (progressBarDialog != null){
			progressBarDialog.setMessage("Loading...").setCancelButton(null, null);
			progressBarDialog.onProgressStep(99);
		}
		// Unlike exportImage, this path ignores settings: it uses JPEG at quality 75, max size
		// 1920, and an output file from BackupFileSource under the "share" name, and
		// ShareImageObserver finishes on the main thread.
		sceneObservable.subscribeOn(Schedulers.io()).map(new ExportOptionsBuilder()
					.setMaxSize(1920)
					.setQuality(75)
					.setFormat(Bitmap.CompressFormat.JPEG)
					.setOutput(ServiceLocator.get(BackupFileSource.class).getOutputFile(AppContext.getContext(), "share")))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new ShareImageObserver(context));
	}
}
