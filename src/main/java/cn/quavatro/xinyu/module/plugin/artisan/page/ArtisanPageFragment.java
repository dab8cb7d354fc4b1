/*
 * Runs a page that takes one photo, crops it around a detected face, passes it to a presenter for
 * processing and lets the user export the result. The image comes from the "file" page argument if
 * that names an existing file. Otherwise it comes from a picker; for ArtisanPresenterImpl a tips
 * sheet is shown first instead of launching the picker directly. When that presenter is in use, a
 * picked URI goes through face detection off the main thread. FaceDetectCallback turns the face
 * rectangle into a crop request, and handleCropResult saves the cropped region as a JPEG and
 * passes it to presenter.onImageSelected. The presenter updates the loading dialog, preview and
 * menu list through the ArtisanPresenter.View methods. Failures mostly end in finishIfIdle, which
 * closes the page unless the presenter is still processing.
 */
package cn.quavatro.xinyu.module.plugin.artisan.page;

import io.reactivex.rxjava3.core.Observable;
import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.module.permissions.PermissionRequester;
import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.mediapicker.ImagePicker;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.plugin.PluginPageFragment;
import cn.quavatro.xinyu.module.plugin.artisan.dialog.ImagePickerTipsDialogFragment;
import cn.quavatro.xinyu.module.widget.background.RoundScaleFrameLayout;
import cn.quavatro.xinyu.ui.common.fragment.PosterExportFragment;
import cn.quavatro.xinyu.ui.crop.ImageCropActivity;
import cn.quavatro.xinyu.ui.crop.ImageCropView;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;

import app.observer.ReferenceObserver;

import face.FaceDetectLoader;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import ka.ArtisanPresenter;
import ka.ArtisanPresenterBinder;
import ka.ArtisanPresenterImpl;

import app.files.FileDownloader;

import app.resources.AppContext;

import app.manager.DialogManager;
import app.manager.ServiceLocator;

import app.toast.Alerts;

import textlayout.BitmapDecoder;

import app.media.MediaSaver;

import util.BitmapSaver;
import app.display.DisplayUtils;


import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.schedulers.Schedulers;

import vision.face.FaceResult;

import app.drawing.model.CropParams;

import la.PickerTipsCallback;

public class ArtisanPageFragment extends PluginPageFragment implements ActivityResultCallback<List<Uri>>, ArtisanPresenter.View, View.OnClickListener {

    public RoundScaleFrameLayout scaleFrame;
    public ImageView previewImage;
    public CustomRecyclerView recycler;
    public ArtisanPresenter presenter;
    public View exportButton;

    /**
     * Launches ImagePicker.MultiplePickContract, and the picked URIs arrive in onActivityResult.
     * It is registered in onCreate because registerForActivityResult has to be called before the
     * fragment is started.
     */
    public ActivityResultLauncher<Boolean> permissionLauncher;
    /**
     * Opens the crop screen, and the result is handled by handleCropResult.
     */
    public ActivityResultLauncher<ImageCropView.CropResult> cropLauncher;

    /**
     * These static bridges let helper classes reach the permission request and the crop launcher
     * through a fragment reference.
     */
    public static void requestStoragePermission(ArtisanPageFragment fragment, Object o) {
        fragment.requestStoragePermission(o);
    }

    public static ActivityResultLauncher getCropLauncher(ArtisanPageFragment fragment) {
        return fragment.cropLauncher;
    }

    /**
     * A null or invalid result, or a missing presenter, touches no files and closes the page
     * unless processing is still running.
     */
    private void handleCropResult(ImageCropView.CropResult result) {
        if (result == null || !result.isValid() || presenter == null) {
            if(presenter == null || !presenter.isProcessing()){
                finishPage();
            }
            return;
        }

        // The output keeps the crop ratio with a long side of 1920. For example, ratio 1.5 gives
        // 1920 x 1280, ratio 0.75 gives 1440 x 1920, and ratio 1 gives 1920 x 1920.
        final int longSide = 1920;
        int width, height;
        if (result.ratio > 1) {
            width = longSide;
            height = (int) (width / result.ratio);
        } else if (result.ratio < 1) {
            height = longSide;
            width = (int) (height * result.ratio);
        } else {
            width = height = longSide;
        }

        final Uri media = Uri.parse(result.uri);
        File dst = FileDownloader.getCacheFile();
        // Only the cropped region is decoded, straight to the target size, and it is then written
        // to a cache file as a JPEG at quality 80.
        Bitmap bitmap = ServiceLocator.get(BitmapDecoder.class).decodeRegion(media, width, height, new CropParams(result.left, result.top, result.right, result.bottom));
        boolean ok = BitmapSaver.save(bitmap, dst, Bitmap.CompressFormat.JPEG, 80);
        // The bitmap is recycled whether or not the save worked, because only the file is kept
        // from here on.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        // When saving fails, any partial file is deleted and a toast is shown; the page stays open
        // and the presenter gets nothing.
        if (!ok) {
            if (dst.exists()) {
                dst.delete();
            }

            Toast.makeText(AppContext.get(), "图片裁剪失败!", Toast.LENGTH_SHORT).show();
            return;
        }
        presenter.onImageSelected(dst);
    }

    @Override
    public void pickImageIfNeeded() {
        // An empty path or a file that does not exist falls through to picking.
        final String path = getPageArguments().getString("file");
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        if (file != null && file.exists()) {
            presenter.onImageSelected(file);
        } else {
            if (presenter instanceof ArtisanPresenterImpl) {
                ImagePickerTipsDialogFragment.show(getChildFragmentManager(), new PickerTipsCallback(this));
            } else {
                permissionLauncher.launch(false);
            }
        }
    }

    public void finishIfIdle() {
        if (presenter == null || !presenter.isProcessing()) {
            finishPage();
        }
    }

    @Override
    public void onActivityResult(List<Uri> result) {
        // Only the first URI is used, even if several come back. A null or empty list closes the
        // page unless processing is running.
        if (result != null && result.size() > 0) {

            if (presenter instanceof ArtisanPresenterImpl) {
                // FaceDetectLoader runs on an io thread, and its FaceResult is delivered on the
                // main thread to FaceDetectCallback, which also keeps the URI string for the crop.
                Observable.just(Uri.parse(result.get(0).toString()))
                        .subscribeOn(Schedulers.io())
                        .map(new FaceDetectLoader())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new FaceDetectCallback(this, result.get(0).toString()))
                ;
            } else {
                // Other presenters get the picked URI converted straight to a file, with no face
                // detection or crop.
                presenter.onImageSelected(FileDownloader.toFile(Uri.parse(result.get(0).toString()), null));
            }
        } else {
            finishIfIdle();
        }
    }

    public final void onPermissionResult(boolean allGranted, List granted, List denied, boolean deniedForever) {

        // When allGranted is true, the picker is reopened after a toast. Otherwise the page closes,
        // with an extra toast when deniedForever is set.
        if (allGranted) {
            Alerts.toastRes(R.string.string_artisan_face_image_picker_message);
            permissionLauncher.launch(false);
        } else {
            if (deniedForever) {
                Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
            }

            finishPage();
        }
    }

    /**
     * Android 13 (TIRAMISU) and later asks for READ_MEDIA_IMAGES, and earlier versions ask for
     * both external storage permissions. The outcome arrives in onPermissionResult.
     */
    public final void requestStoragePermission(Object o) {

        PermissionRequester.request(getActivity(), AppContext.getString(R.string.permission_tip_storage), false, this::onPermissionResult, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? new String[]{Manifest.permission.READ_MEDIA_IMAGES} : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    @Override
    public void updateLoading(boolean visible, String message, String cancel, int progress) {
        // The dialog is reused through DialogManager or created. A null dialog means nothing is
        // shown, and a cancel button is added only when a cancel label is given, with this
        // fragment as its listener. An empty message is shown as "Loading...".
        if (visible) {

            ScheduleLoadingDialogFragment dialog = DialogManager.getInstance().getOrCreate(getChildFragmentManager(), ScheduleLoadingDialogFragment.class, null);
            if (dialog == null) {
                return;
            }

            dialog.setProgress(0, 0);
            if (!TextUtils.isEmpty(cancel)) {
                dialog.setCancelButton(cancel, this);
            }

            dialog.setMessage(TextUtils.isEmpty(message) ? "Loading..." : message);
            dialog.setProgress(99, progress);
        } else {
            DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        }
    }

    @Override
    public void onError(String message) {
        // Any loading dialog is closed before the page tries to leave, and the page stays if the
        // presenter is still processing.
        Alerts.toast(message);
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        finishIfIdle();
    }

    @Override
    public void setListAdapter(RecyclerView.Adapter adapter) {
        recycler.setAdapter(adapter);
    }

    @Override
    public void onImageLoaded(File file) {
        // Export is enabled only once the presenter has a processed file. The frame's scale is the
        // first size value over the second, so {1200, 1600} gives 0.75, and an unreadable size
        // falls back to 1.
        exportButton.setEnabled(presenter != null && presenter.getProcessedFile() != null);
        int[] size = ServiceLocator.get(BitmapDecoder.class).getImageSize(file.getAbsolutePath());
        if (size != null && size[0] > 0 && size[1] > 0){
            scaleFrame.setScale(size[0] * 1.0f / size[1]);
        }else {
            scaleFrame.setScale(1);
        }
        previewImage.setImageURI(Uri.fromFile(file));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finishPage();
                break;
            case R.id.id_export: {
                // With no processed file, a toast is shown and nothing is saved. Otherwise the
                // file goes into Pictures/<app name> through MediaSaver, and PosterExportFragment
                // opens with the saved URI, or null if saving returned none, plus the file.
                final File file = presenter.getProcessedFile();
                if (file == null) {
                    Alerts.toast("未发现处理完成的图像!");
                    break;
                }

                String path = Environment.DIRECTORY_PICTURES + File.separator + DisplayUtils.getContext().getString(R.string.app_name);
                Uri uri = ServiceLocator.get(MediaSaver.class).saveImage(AppContext.get(), 1, file, path);
                Fragment fragment = new PosterExportFragment();
                fragment.setArguments(PosterExportFragment.createArguments(uri == null ? null : uri.toString(), file, null));
                startFragment(fragment, false);
            }
            break;
            case R.id.cancel: {
                // The loading dialog is closed and the presenter cancelled. The page then closes
                // only if cancelling has stopped processing.
                DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
                presenter.cancel();
                if(!presenter.isProcessing()){
                    finishPage();
                }
            }
            break;
        }
    }

    @Override
    public boolean consumeExtras(Bundle bundle, HashMap<String, Serializable> data) {
        // Both consume methods return false, so this page takes nothing from extras or results.
        return false;
    }

    @Override
    public boolean consumeResult(Bundle bundle, HashMap<String, Serializable> data) {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permissionLauncher = registerForActivityResult(new ImagePicker.MultiplePickContract(), this);
        cropLauncher = registerForActivityResult(ImageCropActivity.createCropContract(), this::handleCropResult);
    }

    @Override
    public void onDestroyView() {
        // The presenter is released and the item-click listener cleared before the view is torn
        // down. The presenter comes from initView, so this relies on initView having run.
        presenter.release();
        recycler.setOnItemClickListener(null);
        super.onDestroyView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.plugin_artisan_page_fragment;
    }

    @Override
    public void initView(View view) {
        final TextView titleView = view.findViewById(R.id.title);
        scaleFrame = view.findViewById(R.id.scale);
        previewImage = view.findViewById(R.id.image);
        recycler = view.findViewById(R.id.recycler);
        exportButton = view.findViewById(R.id.id_export);
        // Each view creation makes a new presenter, which also serves as the list's item-click
        // listener.
        presenter = new ArtisanPresenterImpl(this);

        titleView.setText(R.string.string_artisan_face);
        recycler.setOnItemClickListener(presenter);
        recycler.setLayoutManager(new CellLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        // Only export and back are wired here. The cancel case in onClick is reached through the
        // listener passed to the loading dialog.
        for (int id : new int[]{R.id.id_export, R.id.back}) {
            view.findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void initPresenter() {
        ArtisanPresenterBinder.bind(this);
    }

    /**
     * Holds the picked URI string so the crop request points at the original image rather than a
     * copy.
     */
    public static class FaceDetectCallback extends ReferenceObserver<ArtisanPageFragment, FaceResult> {

        public final String imagePath;

        public FaceDetectCallback(ArtisanPageFragment reference, String imagePath) {
            super(reference);
            this.imagePath = imagePath;
        }

        @Override
        public void onReferenceNext(ArtisanPageFragment reference, FaceResult value) {

            // When no face is found, a toast is shown and the page closes unless processing is
            // running.
            if (value.getFaceCount() < 1) {
                Alerts.toastRes(R.string.string_artisan_face_image_picker_not_face);
                reference.finishIfIdle();
                return;
            }

            // Both half-extents come from the rect's span between values 1 and 3 times getScale,
            // and the width is also divided by getRatio. With rect [100, 200, 300, 400], scale 0.5
            // and ratio 1, each is 100, so the crop runs from (100, 200) to (300, 400) around the
            // centre (200, 300).
            float halfWidth = (value.getRect()[3] - value.getRect()[1]) * value.getScale() / value.getRatio();
            float halfHeight = (value.getRect()[3] - value.getRect()[1]) * value.getScale();

            // The centre of the face rect, e.g. [100, 200, 300, 400] gives (200, 300); the crop
            // spans halfWidth and halfHeight either side of it.
            float cx = (value.getRect()[2] + value.getRect()[0]) / 2f;
            float cy = (value.getRect()[3] + value.getRect()[1]) / 2f;

            // The computed rectangle is applied to the request, and launching it opens the crop
            // screen whose result returns to handleCropResult.
            ImageCropView.CropResult request = new ImageCropView.CropResult(imagePath, 1.0F, true);
            request.crop(cx - halfWidth, cy - halfHeight, cx + halfWidth, cy + halfHeight, 0.0F);

            ActivityResultLauncher<ImageCropView.CropResult> launcher = ArtisanPageFragment.getCropLauncher(reference);
            launcher.launch(request);
        }

        @Override
        public void onReferenceError(ArtisanPageFragment reference, Throwable e) {
            // A detection error shows its localized message and closes the page unless processing
            // is running.
            Alerts.toast(e.getLocalizedMessage());
            reference.finishIfIdle();
        }
    }
}
