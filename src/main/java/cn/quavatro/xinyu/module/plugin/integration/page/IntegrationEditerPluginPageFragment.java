/*
 * Lets the user merge a photo of a person into a poster template picked from a horizontal list,
 * then edit the layers and export the result. On start it reads the template list from config. It
 * then loads an image passed in the arguments, or runs a first-use tip, a storage permission
 * request and an image picker. Each picked image runs off the main thread through segmentation and
 * face detection, then goes to insertImageLayer. That method either fuses the image into the
 * template through loadPoster or swaps it into an existing image layer. Every step reads
 * posterSource and selectedImage, and whether the canvas already holds layers.
 */
package cn.quavatro.xinyu.module.plugin.integration.page;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.Manifest;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.quavatro.core.widget.CustomRecyclerView;
import cn.quavatro.core.widget.adapter.recycler.manager.CellLinearLayoutManager;
import cn.quavatro.drawing.DrawingView;
import cn.quavatro.drawing.DrawingViewContainer;
import cn.quavatro.mediapicker.ImagePicker;
import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.app.PosterBean;
import cn.quavatro.xinyu.module.bean.app.PosterBucketBean;
import cn.quavatro.xinyu.module.drawing.dialog.impl.EditTextBottomDilaogFragment;
import cn.quavatro.xinyu.module.plugin.PluginPageFragment;
import cn.quavatro.xinyu.module.plugin.integration.page.adapter.TemplateMenuAdapter;
import cn.quavatro.xinyu.ui.crop.ImageCropActivity;
import cn.quavatro.xinyu.ui.crop.ImageCropView;
import cn.quavatro.xinyu.ui.dialog.common.TipsDialogFragment;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.poster.DrawingSourceLoader;
import app.manager.DialogManager;
import app.manager.ServiceLocator;
import app.toast.Alerts;
import resource.ClickGuard;
import app.drawing2.DrawingLayerHelper;
import app.drawing2.DrawingLabel;
import app.drawing2.GroupLayer;
import app.drawing2.ImageLayer;
import app.drawing2.ImageLayer2;
import app.drawing2.Layer;
import app.drawing2.LayerListener;
import app.drawing2.QrCodeLayer;
import app.model.media.MediaEntity;
import media.MediaHeader;
import media.MediaPlaceholder;
import app.export2.PosterExporter;
import app.drawing.textlayer.QrCodeMenuHandler;
import app.drawing.textlayer.TextLayerMenu;
import app.text.ImageModel;
import app.text.LogoLayer;
import app.text.TextElement;
import app.drawing.design.Design;
import app.drawing.model.CropParams;
import app.drawing.model.ImageSource;
import app.function.DrawingDataFunction;
import fusion.ImageFusionFunction;
import vision.face.FaceResult;
import image.segment.CachedSegmenter;
import face.FaceDetectLoader;
import app.settings.SettingsStore;
import config.ConfigReader;
import statusviews.StatusViewFactory;
import ui.guide.GuideManager;
import hint.IntegrationGuide;
import tips.FirstTipCallback;
import app.observer.ReferenceObserver;
import app.menu.ViewPage;
import app.menu.ViewSwitcher;
import app.resources.AppContext;

/**
 * One object acts as the button click listener, the template list listener, the result callback
 * for both launchers, the status-page event listener and the layer touch listener. Each handler
 * below must therefore tell its sources apart by view id, key or result type.
 */
public class IntegrationEditerPluginPageFragment extends PluginPageFragment implements ActivityResultCallback, View.OnClickListener, CustomRecyclerView.OnLoadListener, ViewSwitcher.ChildEventListener, LayerListener {

    public ViewSwitcher statusLayout;
    public View hintView;
    public DrawingViewContainer drawerContainer;
    public DrawingView drawingView;
    public CustomRecyclerView listView;
    /**
     * Filled once in loadData. Its selected key has the form "id:" plus the poster id, and
     * onItemClick compares against it to skip reloading the template already shown.
     */
    public final TemplateMenuAdapter templateAdapter = new TemplateMenuAdapter();
    /**
     * Starts as the "source" argument and is replaced by each loadPoster call. PosterLoadCallback,
     * export and reload all read the current value.
     */
    public PosterSource posterSource;
    /**
     * Shared by button clicks, list clicks and layer taps. Buttons and list items use the class
     * name as key, so a list tap and a button tap count against each other.
     */
    public final ClickGuard clickThrottle = new ClickGuard();
    /**
     * Both launchers report to onActivityResult on this fragment, which sorts results by type: a
     * CropResult, a List or a Uri.
     */
    public ActivityResultLauncher<Void> imagePickerLauncher;
    public ActivityResultLauncher<ImageCropView.CropResult> cropLauncher;
    /**
     * The last image handed to insertImageLayer, reused when switching templates or reloading
     * after an error. It stays null until the first photo is parsed, and then reload asks for a
     * photo again.
     */
    public ImageSource selectedImage;

    /**
     * An empty canvas gets the full-page "loading" status view. Once a poster is shown, a progress
     * dialog is used instead so the poster stays visible under it.
     */
    private void showLoading() {
        if (drawingView.getLayerManager().hasSize()) {
            DialogManager.getInstance().show(
                    getChildFragmentManager(),
                    ScheduleLoadingDialogFragment.class,
                    null
            ).setMessage("Loading...").setProgress(99, 3000);
        } else {
            statusLayout.select("loading");
        }
    }

    /**
     * Clears both loading forms, because callers do not track which one showLoading chose.
     */
    public final void dismissLoading() {
        statusLayout.select("");
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.plugin_integration_editer_page_fragment;
    }

    @Override
    public void bindViews(View rootView) {
        this.hintView = rootView.findViewById(R.id.hint_container_view);
        this.statusLayout = rootView.findViewById(R.id.statusLayout);
        this.drawerContainer = rootView.findViewById(R.id.drawerLayout);
        this.drawingView = rootView.findViewById(R.id.drawing);
        this.listView = rootView.findViewById(R.id.recycler);
        // Templates scroll horizontally; item taps arrive at onItemClick.
        this.listView.setLayoutManager(new CellLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        this.listView.setAdapter(this.templateAdapter);
        this.listView.setOnItemClickListener(this);

        this.hintView.setOnClickListener(this);
        // These buttons, plus the hint overlay above, all go through onClick and share its
        // repeat-click guard.
        for(int res: new int[]{
                R.id.change,
                R.id.back,
                R.id.id_export,
                R.id.vip_mark,
        }) {
            rootView.findViewById(res).setOnClickListener(this);
        }

        // Layer touches arrive at onValueChanged, which opens editors on repeated taps.
        this.drawerContainer.setLayerTouchListener(this);
        this.statusLayout.setEventListener(this);
        // The keys "loading" and "error" must match showLoading and showErrorDialog. The error
        // page's button emits the "reload" key handled in onChildEvent.
        this.statusLayout.addPage("loading", StatusViewFactory.createLoadingPage(
                R.layout.status_common_loading_view_page,
                0, 0,
                null, "Loading..."
        ));
        this.statusLayout.addPage("error", StatusViewFactory.createPage(
                R.layout.status_common_view_page,
                0, R.drawable.ic_status_error,
                R.string.string_msg_data_load_error, R.string.string_status_text_empty, R.string.string_reload,
                "reload"
        ));

        // Both launchers are registered here, during view setup, because AndroidX rejects
        // registration once the fragment is started.
        this.imagePickerLauncher = this.registerForActivityResult(new ImagePicker.PickContract(), this);
        this.cropLauncher = this.registerForActivityResult(ImageCropActivity.createCropContract(), this);
        Bundle bundle = this.getArguments();
        // A missing or undeserializable argument is treated as no template.
        try {
            this.posterSource = bundle != null ? (PosterSource) bundle.getSerializable("source") : null;
        } catch (Exception ignored) { }
        // finishPage does not stop this method, so later code such as loadData still guards
        // against a null posterSource.
        if (this.posterSource == null) {
            this.finishPage();
        }

    }

    @Override
    public void loadData() {
        // Every non-null bucket's items are flattened into one adapter list; a missing or empty
        // config leaves the list empty.
        ArrayList<PosterBucketBean> list = ConfigReader.read("app_integration", new TypeToken<ArrayList<PosterBucketBean>>(){}.getType());
        if (list != null && !list.isEmpty()) {
            for(PosterBucketBean bucket : list) {
                if (bucket != null && bucket.getDatas() != null) {
                    this.templateAdapter.getDatas().addAll(bucket.getDatas());
                }
            }
            this.templateAdapter.notifyDataSetChanged();
        }
        if (this.posterSource != null) {
            // Scrolls so the template the page was opened with is visible.
            this.listView.scrollToPosition(this.templateAdapter.indexOfKey("id:" + this.posterSource.getId()));
        }
        // An image URI in the arguments skips the picker entirely. Otherwise the first visit shows
        // a tip until the user accepts it, and later visits go straight to the permission request.
        Bundle bundle = this.getArguments();
        String uriText = null;
        if (bundle != null) {
            uriText = bundle.getString("uri", null);
        }
        if (TextUtils.isEmpty(uriText)) {
            final SharedPreferences preferences = SettingsStore.getPreferences("plugin_integration");
            if (preferences.getBoolean("frist_select_face", true)) {
                // FirstTipCallback receives this fragment and the preferences, which are the
                // arguments onFirstTipResult takes to record acceptance.
                new TipsDialogFragment().showTips(
                        this.getChildFragmentManager(),
                        "提示",
                        "请选择一张含有人物的照片与模版进行融合，图片仅在本地处理，不会存在隐私问题，请放心使用！",
                        "知道并继续", new FirstTipCallback(this, preferences)
                );
            } else {
                requestStoragePermission();
            }
        } else {
            loadImageFromUri(uriText);
        }
    }

    /**
     * Segmentation and face detection run on the io scheduler, and the FaceResult comes back on
     * the main thread. A failure in either step reaches ImageParseCallback's error path and shows
     * an error.
     */
    public final void loadImageFromUri(String uriText) {
        this.showLoading();
        Observable.just(Uri.parse(uriText))
                .map(new CachedSegmenter())
                .map(new FaceDetectLoader(true))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ImageParseCallback(this));
    }

    /**
     * Static nested class that reaches the fragment only through the reference passed to
     * ReferenceObserver, using the static helpers at the end of the file.
     */
    public static class ImageParseCallback extends ReferenceObserver<IntegrationEditerPluginPageFragment, FaceResult> {
        public ImageParseCallback(IntegrationEditerPluginPageFragment fragment) {
            super(fragment);
        }

        @Override
        public void onReferenceNext(IntegrationEditerPluginPageFragment fragment, FaceResult result) {
            // The parsed image keeps the size and borders found by face detection, and
            // insertImageLayer decides where it goes.
            applyInsertedImage(fragment, new ImageSource(result.getUri().toString(), result.getWidth(), result.getHeight(), result.getBorders()));
        }

        @Override
        public void onReferenceError(IntegrationEditerPluginPageFragment fragment, java.lang.Throwable e) {
            showErrorFromFragment(fragment, "图像解析失败", e.getLocalizedMessage(), "重新选择");
        }

    }

    /**
     * Receives the fused Design produced by loadPoster, on the main thread.
     */
    public static class PosterLoadCallback extends ReferenceObserver<IntegrationEditerPluginPageFragment, Design> {
        public PosterLoadCallback(IntegrationEditerPluginPageFragment fragment) {
            super(fragment);
        }

        @Override
        public void onReferenceNext(IntegrationEditerPluginPageFragment fragment, Design result) {
            // The empty-canvas checks must run before load(result) fills the canvas. After that
            // they would always be false, and the one-time move hint and guide step 1 would never
            // show for the first poster.
            if (!getDrawingView(fragment).getLayerManager().hasSize() && getHintView(fragment) != null) {
                final SharedPreferences preferences = SettingsStore.getPreferences("plugin_integration");
                if(!preferences.getBoolean("select_move_face_hint", false)) {
                    // The flag is written before the hint is shown, so the hint appears at most
                    // once per install.
                    preferences.edit().putBoolean("select_move_face_hint", true).commit();
                    getHintView(fragment).setVisibility(View.VISIBLE);
                }
            }
            if (!getDrawingView(fragment).getLayerManager().hasSize()) {
                ServiceLocator.get(GuideManager.class).show(fragment.getActivity(), fragment.getView(), IntegrationGuide.class, 1, getDrawingView(fragment));
            }
            // Clears the selection before the layers are replaced, so the selection does not point
            // at a layer from the previous design.
            getDrawerContainer(fragment).selectLayer(null);
            getDrawingView(fragment).getLayerManager().load(result);
            // Marks the newly loaded template in the list, which is what later lets onItemClick
            // skip tapping the same one again.
            getTemplateAdapter(fragment).setSelectedKey("id:" + getPosterSource(fragment).getId(), true);
            hideLoadingFromFragment(fragment);
        }

        @Override
        public void onReferenceError(IntegrationEditerPluginPageFragment fragment, java.lang.Throwable e) {
            showErrorFromFragment(fragment, "模版加载失败", e.getLocalizedMessage(), "立即重试");
        }

        @Override
        public void reset() {
            DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
            super.reset();
        }
    }

    /**
     * A null store falls back to the default settings; the export button always passes null. The
     * "qrcode" entry defaults to false and the "date" entry defaults to true.
     */
    public final Map buildExportParams(SettingsStore preferences) {
        if (preferences == null) {
            preferences = SettingsStore.getDefault();
        }
        return new Design.ParamsBuilder()
                .put("qrcode", preferences.getBoolean("hearty_hide_qrcode", false))
                .put("date", preferences.getBoolean("hearty_hide_date", true))
                .build();
    }

    /**
     * Accepting requests storage access and clears "frist_select_face", so loadData skips the tip
     * next time. Declining closes the page.
     */
    public final void onFirstTipResult(SharedPreferences preferences, Boolean agree) {
        if (agree) {
            // 允许访问相册
            requestStoragePermission();
            preferences.edit().putBoolean("frist_select_face", false).commit();
        } else {
            this.finishPage();
        }
    }

    /**
     * If a poster is already on screen, the error shows as an alert and the poster stays editable.
     * On an empty canvas the full-page error view replaces the loading view instead.
     */
    public final void showErrorDialog(String title, String message, String buttons) {
        if (drawingView.getLayerManager().hasSize()) {
            Alerts.showError(getActivity(), message, title);
            dismissLoading();
        } else {
            Bundle bundle = new Bundle();
            if (message != null) {
                bundle.putString("text", message);
            }
            if (title != null) {
                bundle.putString("title", title);
            }
            // Only a non-empty button label goes into the bundle, so an empty one is simply left
            // out of it.
            if (!TextUtils.isEmpty(buttons)) {
                bundle.putString("button", buttons);
            }
            statusLayout.switchTo("error", bundle);
            DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        }
    }

    /**
     * Handles three cases. An empty canvas fuses the image into the template through loadPoster,
     * which then dismisses loading itself. A selected ImageLayer2, searched inside groups, gets
     * the new image. Otherwise the first ImageLayer2 in layer order is reused, or a new layer is
     * created.
     */
    public final void insertImageLayer(@NonNull ImageSource image) {
        selectedImage = image;
        Layer selectedLayer = drawerContainer.getSelectLayer();
        if (selectedLayer != null && selectedLayer instanceof GroupLayer) {
            selectedLayer = ((GroupLayer) selectedLayer).findDeepSelected();
        }
        if (!drawingView.getLayerManager().hasSize()) {
            loadPoster(posterSource, image);
        } else {
            if (selectedLayer != null && selectedLayer instanceof ImageLayer2) {
                ((ImageLayer2) selectedLayer).setImage(image);
                dismissLoading();
            } else {
                ImageLayer2 imageLayer = null;
                for(Layer layer : drawingView.getLayerManager().layers) {
                    if (layer instanceof ImageLayer2) {
                        imageLayer = (ImageLayer2) layer;
                        break;
                    }
                }
                if (imageLayer != null) {
                    imageLayer.setImage(image);
                } else {
                    ImageModel imageModel = new ImageModel();
                    // The new layer is centred horizontally and aligned to the bottom. Example: on
                    // a 1080 by 1920 canvas a 600 by 800 image gets x (1080 − 600) / 2 = 240 and y
                    // 1920 − 800 = 1120.
                    imageModel.resize((drawingView.getLayerManager().getWidth() - image.getWidth()) / 2,
                            drawingView.getLayerManager().getHeight() - image.getHeight(),
                            image.getWidth(),
                            image.getHeight());
                    imageModel.update(image);
                    drawingView.getLayerManager().insertLayers(-1, DrawingLayerHelper.createLayer(imageModel));
                }
                dismissLoading();
            }
        }
    }

    /**
     * posterSource is stored before the asynchronous load, so the callback's setSelectedKey and a
     * later reload both use the new template. image may be null when a template is tapped before
     * any photo.
     */
    public final void loadPoster(PosterSource posterSource, ImageSource image) {
        this.posterSource = posterSource;
        this.showLoading();
        // subscribeOn applies to the whole chain, so loading, data conversion and image fusion all
        // run on the io scheduler.
        Observable.just(posterSource)
                .subscribeOn(Schedulers.io())
                .map(new DrawingSourceLoader())
                .map(new DrawingDataFunction())
                .map(new ImageFusionFunction(image))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PosterLoadCallback(this));
    }

    @Override
    public void onClick(View view) {
        // Drops a tap that comes too soon after another tap guarded by the same class-name key.
        if (this.clickThrottle.isRepeatClick(getClass().getName())) {
            return;
        }
        switch (view.getId()) {
            case R.id.hint_container_view: {
                if (this.hintView != null) {
                    this.hintView.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.vip_mark: {
                Alerts.showInfo(getActivity(), R.string.string_msg_vip_poster, R.string.string_hint);
                break;
            }
            case R.id.id_export: {
                // The export is treated as restricted only when the template is VIP and not marked
                // free.
                ServiceLocator.get(PosterExporter.class).promptRewardThenExport(
                        getContext(),
                        getChildFragmentManager(),
                        buildExportParams(null),
                        drawingView.getLayerManager(),
                        posterSource.isVip() && !posterSource.isFree()
                );
                break;
            }
            case R.id.back: {
                this.finishPage();
                break;
            }
            case R.id.change: {
                requestStoragePermission();
                break;
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView view, View item, RecyclerView.ViewHolder rvItem, int position, float px, float py) {
        if (this.clickThrottle.isRepeatClick(getClass().getName())) {
            return;
        }
        PosterBean data = this.templateAdapter.getItem(position);
        // Tapping the template already shown does nothing; any other template reloads with the
        // current photo.
        if (!TextUtils.equals(data.key(), this.templateAdapter.getSelectedKey())) {
            this.loadPoster(PosterSource.source_by_poster(data), selectedImage);
        }
    }

    @Override
    public boolean onLongClick(RecyclerView view, View item, RecyclerView.ViewHolder rvItem, int position, float px, float py) {
        // Returning false leaves long presses unhandled.
        return false;
    }

    @Override
    public void onDestroyView() {
        // Dismisses the progress dialog so it does not outlive the view that showed it.
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        super.onDestroyView();
    }

    public final void requestStoragePermission() {
        // On Android 13 and later only READ_MEDIA_IMAGES is asked for; older versions ask for both
        // external storage permissions. The answer goes to onSamplePermissionResult.
        cn.quavatro.core.module.permissions.PermissionRequester.request(
                getContext(),
                AppContext.getString(R.string.permission_tip_storage),
                false,
                (success, grants, denies, never) -> this.onSamplePermissionResult(success, grants, denies, never),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES} :
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
        );
    }

    /**
     * When every permission is granted, a toast shows and the picker opens with no input. A
     * refusal shows a toast only if it is permanent; otherwise nothing happens.
     */
    public final void onSamplePermissionResult(boolean allGranted, List<String> granted, List<String> denied, boolean permanentDenied) {
        if (allGranted) {
            ArrayList<Object> samples = new ArrayList<>();
            samples.add(new MediaHeader("示例图片"));
            samples.add(new MediaEntity(0L, "", "http://mmbiz.qpic.cn/sz_mmbiz_jpg/BiaiaLxPW90VJy9URPicypmb6d3J4qkXoxcwutePduGmpXyvibibBLic340muD0UibP4WOGhCpfzKA8OKk0FFgvN28JTQ/0?from=appmsg","image/jpeg", 100L, 0L));
            samples.add(new MediaEntity(0L, "", "http://mmbiz.qpic.cn/sz_mmbiz_jpg/BiaiaLxPW90VJy9URPicypmb6d3J4qkXoxcPG72Px18jkyZcrGaHaSibTfMziazU2VpsjhalCkphMpAzbCVLwibibtCcw/0?from=appmsg", "image/jpeg", 100L, 0L));
            samples.add(new MediaPlaceholder());
            Alerts.toastRes(R.string.string_integration_image_picker_message);
            this.imagePickerLauncher.launch(null);
        } else {
            if (permanentDenied) {
                Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
            }
        }
    }

    /**
     * Shared by the picker and the crop launcher. The selected layer is first resolved to the
     * deepest selected child of a group, because that choice decides between cropping and face
     * parsing.
     */
    @Override
    public void onActivityResult(Object result) {
        Layer selectedLayer = this.drawerContainer.getSelectLayer();
        if (selectedLayer != null && selectedLayer instanceof GroupLayer) {
            selectedLayer = ((GroupLayer) selectedLayer).findDeepSelected();
        }
        // A cancelled picker or crop closes the page only when no poster is loaded, since an empty
        // page has nothing left to show.
        if (result == null) {
            if (!this.drawingView.getLayerManager().hasSize()) {
                this.finishPage();
            }
            return;
        }
        if (result instanceof ImageCropView.CropResult && selectedLayer != null) {
            ImageCropView.CropResult crop = (ImageCropView.CropResult) result;
            // A valid crop is applied only to a plain ImageLayer selection. An invalid crop on an
            // empty canvas closes the page.
            if (crop.isValid() && (selectedLayer instanceof ImageLayer)) {
                ((ImageLayer) selectedLayer).setCroppedImage(crop.uri, new CropParams(crop.left, crop.top, crop.right, crop.bottom, crop.rotate));
            } else if (!this.drawingView.getLayerManager().hasSize()) {
                this.finishPage();
            }
        } else if (result instanceof List) {
            List<Uri> uris = null;
            try {
                // The cast is unchecked, and only the first URI in the list is used.
                uris = (List<Uri>) result;
            } catch (Exception ignore) { }
            if (uris != null && !uris.isEmpty()) {
                // A selected ImageLayer that is not an ImageLayer2 opens the cropper at that
                // layer's width-to-height ratio. No selection, or an ImageLayer2, sends the photo
                // through face parsing instead. Any other selected layer type ignores the result.
                if(selectedLayer != null && !(selectedLayer instanceof ImageLayer2)) {
                    if (selectedLayer instanceof ImageLayer) {
                        cropLauncher.launch(new ImageCropView.CropResult(uris.get(0).toString(), selectedLayer.getData().getW() / selectedLayer.getData().getH(), true));
                    }
                } else {
                    loadImageFromUri(uris.get(0).toString());
                }
            } else {
                if (!this.drawingView.getLayerManager().hasSize()) {
                    this.finishPage();
                }
            }
        } else if (result instanceof Uri) {
            // Handles a single Uri result with the same routing as the List case.
            Uri uri = null;
            try {
                uri = (Uri) result;
            } catch (Exception ignore) { }
            if (uri != null) {
                if(selectedLayer != null && !(selectedLayer instanceof ImageLayer2)) {
                    if (selectedLayer instanceof ImageLayer) {
                        cropLauncher.launch(new ImageCropView.CropResult(uri.toString(), selectedLayer.getData().getW() / selectedLayer.getData().getH(), true));
                    }
                } else {
                    loadImageFromUri(uri.toString());
                }
            } else {
                if (!this.drawingView.getLayerManager().hasSize()) {
                    this.finishPage();
                }
            }
        }
    }

    @Override
    public void onChildEvent(ViewPage page, String key, String data) {
        // The error page's button: with no photo yet the user is asked to pick one again;
        // otherwise the same template and photo are reloaded.
        if ("reload".equals(key)) {
            if (this.selectedImage == null) {
                requestStoragePermission();
            } else {
                loadPoster(posterSource, selectedImage);
            }
        }
    }

    @Override
    public boolean onValueChanged(Layer layer, String field) {
        // A null layer returns true and skips all handling.
        if (layer == null) {
            return true;
        }
        // For groups, the editor acts on the deepest selected child, while the group itself is
        // passed to onLayerUpdated.
        boolean isGroup =  layer instanceof GroupLayer;
        Layer target = layer;
        if (isGroup) {
            target = ((GroupLayer) layer).findDeepSelected();
        }

        // a repeated tap on the same layer opens its editor
        if (target != null && this.clickThrottle.isRepeatClick("" + target)) {
            if (target instanceof ImageLayer2) {
                // Goes through the sample permission path, and the picked photo is then
                // face-parsed in onActivityResult.
                requestStoragePermission();
            } else if (target instanceof ImageLayer) {
                // Plain image layers use a separate permission callback that opens the picker
                // without a toast; the picked photo then goes to the cropper.
                cn.quavatro.core.module.permissions.PermissionRequester.request(
                        getContext(),
                        AppContext.getString(R.string.permission_tip_storage),
                        false,
                        (success, grants, denies, never) -> this.onImagePermissionResult(success, grants, denies, never),
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                                new String[]{Manifest.permission.READ_MEDIA_IMAGES} :
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}
                );
            } else if (target instanceof DrawingLabel) {
                // The editor opens with the label's current text, and the callback writes the edit
                // back to that label.
                new EditTextBottomDilaogFragment().showEditDialog(
                        this.getChildFragmentManager(),
                        "编辑文本",
                        ((TextElement) target.getData()).getVal(),
                        null,
                        true,
                        new TextLayerMenu.EditTextCallback((DrawingLabel) target)
                );
            } else if (target instanceof QrCodeLayer) {
                // The QR layer's current content is edited as text and written back through the QR
                // callback.
                new EditTextBottomDilaogFragment().showEditDialog(
                        this.getChildFragmentManager(),
                        "编辑二维码内容",
                        ((LogoLayer) target.getData()).getVal(),
                        "网址(http://)或文本",
                        true,
                        new QrCodeMenuHandler.QrTextCallback((QrCodeLayer) target)
                );
            }
        } else if(isGroup) {
            this.onLayerUpdated(layer);
        }

        // Apart from the null case, taps are always reported as not consumed.
        return false;
    }

    /**
     * Same permission handling as onSamplePermissionResult, but it opens the picker without a
     * toast.
     */
    public final void onImagePermissionResult(boolean allGranted, List<String> granted, List<String> denied, boolean permanentDenied) {
        if (allGranted) {
            imagePickerLauncher.launch(null);
        } else {
            if (permanentDenied) {
                Alerts.toastRes(R.string.dialog_some_check_permissions_denied_message);
            }
        }
    }

    @Override
    public void onLayerUpdated(Layer layer) {

    }

    @Override
    public boolean onInterceptExtras(Bundle bundle, HashMap<String, java.io.Serializable> data) {
        return false;
    }

    @Override
    public boolean onInterceptState(Bundle bundle, HashMap<String, java.io.Serializable> data) {
        return false;
    }

    /**
     * These static helpers give the static nested callbacks, and other callback classes, access to
     * the fragment's members through a passed-in reference.
     */
    public static void handleFirstTipResult(IntegrationEditerPluginPageFragment fragment, SharedPreferences preferences, Boolean agree) {
        fragment.onFirstTipResult(preferences, agree);
    }

    public static void hideLoadingFromFragment(IntegrationEditerPluginPageFragment fragment) {
        fragment.dismissLoading();
    }

    public static void applyInsertedImage(IntegrationEditerPluginPageFragment fragment, ImageSource source) {
        fragment.insertImageLayer(source);
    }

    public static void showErrorFromFragment(IntegrationEditerPluginPageFragment fragment, String title, String detail, String action) {
        fragment.showErrorDialog(title, detail, action);
    }

    public static DrawingViewContainer getDrawerContainer(IntegrationEditerPluginPageFragment fragment) {
        return fragment.drawerContainer;
    }

    public static DrawingView getDrawingView(IntegrationEditerPluginPageFragment fragment) {
        return fragment.drawingView;
    }

    public static View getHintView(IntegrationEditerPluginPageFragment fragment) {
        return fragment.hintView;
    }

    public static PosterSource getPosterSource(IntegrationEditerPluginPageFragment fragment) {
        return fragment.posterSource;
    }

    public static TemplateMenuAdapter getTemplateAdapter(IntegrationEditerPluginPageFragment fragment) {
        return fragment.templateAdapter;
    }

}
