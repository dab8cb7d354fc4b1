/*
 * Supplies the bottom-menu entries for an ImageLayer and dispatches their clicks. appendMenus
 * fills the list, and createExtraFragment maps each entry's param to one of three results: a
 * bottom fragment to show, a launched picker or crop activity, or a background job. recognizeImage
 * and segmentImage run RxJava pipelines whose work runs on the io scheduler and whose results
 * arrive on the main thread, with a ScheduleLoadingDialogFragment shown meanwhile. The segmentTask
 * field holds the running segmentation callback. segmentImage resets any previous one before
 * starting a new request, and cancelSegment resets it, clears it and closes the dialog.
 */
package app.drawing.textlayer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.account.AccountManager;
import app.drawing.model.CropParams;
import app.attr.FillSource;
import app.manager.DialogManager;
import app.drawing.callback.ImageLayerCallback;
import app.drawing.callback.ImportResultCallback;
import app.drawing.edit.DrawingMenuController;
import app.drawing2.ImageLayer;
import app.drawing2.Layer;
import app.image.ImageRequest;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.scene.Scene;
import app.segment.PersonSegmenter;
import app.text.ImageModel;
import cache.ServiceRegistry;
import face.FaceDetectLoader;
import vision.face.FaceResult;
import image.segment.CachedSegmenter;

import cn.quavatro.xinyu.R;
import cn.quavatro.xinyu.module.drawing.bean.menu.ColorControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.ControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.FontIconControlMenuBean;
import cn.quavatro.xinyu.module.drawing.bean.menu.IconColorControlMenuBean;
import cn.quavatro.xinyu.module.drawing.fragment.BottomFragment;
import cn.quavatro.xinyu.module.drawing.fragment.BottomLayerFragment;
import cn.quavatro.xinyu.module.drawing.fragment.data.ColorSelectMenuFragment;
import cn.quavatro.xinyu.module.drawing.fragment.data.ImageDataViewFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.LayerDataViewFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.image.ImageLayerAdjustFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.image.ImageLayerFilterFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.image.ImageLayerRoundingFragment;
import cn.quavatro.xinyu.module.drawing.fragment.layer.image.ImageLayerShadeFragment;
import cn.quavatro.xinyu.ui.crop.ImageCropActivity;
import cn.quavatro.xinyu.ui.crop.ImageCropView;
import cn.quavatro.xinyu.ui.dialog.loading.ScheduleLoadingDialogFragment;
import cn.quavatro.xinyu.ui.picker.PickerDataActivity;

import java.util.List;
import java.util.Map;

public class ImageLayerMenuHandler extends BaseLayerMenu {
    //[抠图]任务
    public ImportResultCallback segmentTask;

    public ImageLayerMenuHandler(Map<String, BottomFragment> fragmentCache) {
        super(fragmentCache);
    }

    @Override
    public void appendMenus(List<ControlMenuBean> container, Layer layer, boolean isResource) {
        if (layer == null || !(layer instanceof ImageLayer)) return;
        // The shader is read once here and used only by the tint entry below.
        FillSource source = layer.getModel().getShader();

        // These two extra entries appear only when the account manager reports this feature key
        // enabled, and then they come first in the list.
        if (AccountManager.getInstance().isEnabled("app:poster_template:post")) {
            container.add(new FontIconControlMenuBean(R.string.string_menu_layer_fill_image, R.string.icon_image_replace, "layer", "fill_image"));
            container.add(new FontIconControlMenuBean(R.string.string_menu_layer_convert_portrait, R.string.icon_image_replace, "layer", "convert_portrait"));
        }


        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_image_change, R.string.icon_image_replace, "layer", "image_change"));
        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_crop, R.string.icon_image_crop, "layer", "image_crop"));
        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_mask, R.string.icon_image_mask, "layer", "image_shade"));
        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_filter, R.string.icon_image_filter, "layer", "image_filter"));
        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_adjust, R.string.icon_adjust, "layer", "image_adjust"));
        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_segment, R.string.icon_image_segment, "layer", "image_segment"));
        // The swatch takes the first color of a fill whose type is "color". Example: a color fill
        // whose first color is C shows C, while any other fill type, or no shader, shows 0.
        container.add(new ColorControlMenuBean(R.string.string_menu_layer_tint, source != null && "color".equals(source.getType()) ? source.getColor(0) : 0, "layer", "image_tint"));
        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_image_rounding, R.string.icon_image_round, "layer", "image_rounding"));
        container.add(new FontIconControlMenuBean(R.string.string_menu_layer_flip, R.string.icon_image_flip, "layer", "layer_flip"));
        // The scale-lock entry reflects the model's current lock flag.
        container.add(updateScaleItem(layer.getModel().isLockScale(), null));
        // Relation entries come next, and the inherited entries come last, after this handler's
        // own.
        addRelationMenu(container, layer, isResource);

        super.appendMenus(container, layer, isResource);
    }

    @Override
    public BottomFragment createExtraFragment(AppCompatActivity activity, ControlMenuBean menu, DrawingMenuController menuController, Layer layer, RecyclerView recyclerView, int position) {
        // Any other layer type, or null, yields no fragment.
        if (layer == null || !(layer instanceof ImageLayer)) return null;
        ImageModel model = (ImageModel) layer.getModel();

        // Each branch tests the param string set in appendMenus. Rounding, adjust, filter and
        // shade each return a layer fragment from the base class, bound to this layer.
        if ("image_rounding".equals(menu.getParam())) {
            //圆角调整
            return getLayerFragment(ImageLayerRoundingFragment.class, layer);
        } else if ("image_tint".equals(menu.getParam())) {
            //图片着色
            FillSource source = model.getShader();
            // The picker starts at the same color the tint swatch shows, derived the same way as
            // in appendMenus.
            int color = source != null && "color".equals(source.getType()) ? source.getColor(0) : 0;
            return ((ColorSelectMenuFragment) getFragment(ColorSelectMenuFragment.class)).withArguments(ColorSelectMenuFragment.newArguments("color", true, color)).withCallback((type, args, value, lock) -> {
                // A chosen Integer replaces the layer's fill with a plain color fill. The tapped
                // entry's swatch is then updated and only its row is redrawn, whichever of the two
                // color bean types the entry is.
                if (value != null && value instanceof Integer && layer != null) {
                    layer.setFill(FillSource.color((Integer) value));
                    if (menu instanceof ColorControlMenuBean) {
                        ((ColorControlMenuBean) menu).setColor((Integer) value);
                        if (recyclerView != null && recyclerView.getAdapter() != null)
                            recyclerView.getAdapter().notifyItemChanged(position);
                    } else if (menu instanceof IconColorControlMenuBean) {
                        ((IconColorControlMenuBean) menu).setColor((Integer) value);
                        if (recyclerView != null && recyclerView.getAdapter() != null)
                            recyclerView.getAdapter().notifyItemChanged(position);
                    }
                }
            });
        } else if ("image_crop".equals(menu.getParam())) {
            //图片裁切
            ImageCropView.CropResult result = new ImageCropView.CropResult(model.getUri(), layer.getModel().getW() / layer.getModel().getH(), true);
            // The crop screen gets the image URI and the layer's width divided by its height as
            // the aspect value.
            CropParams params = model.getCrop();
            //恢复之前的裁切状态
            if (params != null && params.isValid()) {
                result.crop(params.left, params.top, params.right, params.bottom, params.rotation);
            }
            // The current shade goes along as the crop mask. Cropping happens in a separate
            // activity, so no fragment is returned.
            ImageCropActivity.launchCropWithFlag(activity, "", result.masking(model.getShade()));
            return null;
        } else if ("image_adjust".equals(menu.getParam())) {
            //图片调色
            return getLayerFragment(ImageLayerAdjustFragment.class, layer);
        } else if ("image_filter".equals(menu.getParam())) {
            //图片调滤镜
            return getLayerFragment(ImageLayerFilterFragment.class, layer);
        } else if ("image_shade".equals(menu.getParam())) {
            //图片蒙版
            return getLayerFragment(ImageLayerShadeFragment.class, layer);
        } else if ("image_change".equals(menu.getParam())) {
            //图片替换选择
            PickerDataActivity.launchFromActivity(activity, "resource_image", "");
        } else if ("convert_portrait".equals(menu.getParam())) {
            //图片人像化
            recognizeImage(activity, menuController, (ImageLayer) layer);
        } else if ("image_segment".equals(menu.getParam())) {
            //智能抠图
            segmentImage(activity, (ImageLayer) layer);
        } else if ("fill_image".equals(menu.getParam())) {
            //使用图片底板数据
            BottomLayerFragment fragment = getLayerFragment(LayerDataViewFragment.class, layer);
            // The data view fragment is told which data key to load and which fragment class to
            // show inside it. A null fragment is returned as it is.
            if (fragment != null) {
                Bundle args = new Bundle();
                args.putString("obb_data_key", "app_imagecate");
                args.putSerializable("obb_data_fragment", ImageDataViewFragment.class);
                fragment.setArguments(args);
            }
            return fragment;
        }
        // The replace, portrait and segment branches end here, as do unknown params. They start an
        // activity or background work, so there is no fragment to show.
        return null;
    }

    /**
     * Its signature matches the cancel-button handler that segmentImage registers, and the view
     * argument is not used. It closes the loading dialog whether or not a task was running.
     */
    public final void cancelSegment(View view) {
        if (segmentTask != null) {
            segmentTask.reset();
            segmentTask = null;
        }
        DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
    }

    /**
     * 人像识别
     *
     * @param imageLayer 当前图片图层
     */
    public final void recognizeImage(AppCompatActivity activity, DrawingMenuController menuController, ImageLayer imageLayer) {

        // The loading dialog is shown before the pipeline subscribes.
        DialogManager.getInstance().show(activity.getSupportFragmentManager(), ScheduleLoadingDialogFragment.class, null)
                .setMessage("图像识别中...").setProgress(99, 3000);

        // The image URI passes through CachedSegmenter and then FaceDetectLoader. subscribeOn
        // applies to the whole upstream chain, so both maps run on the io scheduler, and the
        // callback runs on the main thread.
        Observable.just(Uri.parse(imageLayer.getModel().getUri()))
                .map(new CachedSegmenter())
                .map(new FaceDetectLoader())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ImageLayerCallback(menuController.getEditor(), null) {
                    // The original image layer is removed only after the base callback has handled
                    // the scene and face result, so it stays in place until a result arrives.
                    @Override
                    public void onReferenceNext(Scene scene, FaceResult faceResult) {
                        super.onReferenceNext(scene, faceResult);
                        imageLayer.remove();
                    }
                });
    }

    public final void segmentImage(Context context, ImageLayer imageLayer) {
        // showFromContext may return null, so every dialog call below is guarded for that case.
        ScheduleLoadingDialogFragment dialog = DialogManager.getInstance().showFromContext(context, ScheduleLoadingDialogFragment.class, null);
        if (dialog != null)
            dialog.setMessage("智能抠图中...").setCancelButton("取消抠图", this::cancelSegment);

        // Images whose URI already contains "/prinolia/" are not segmented again; the dialog is
        // simply closed.
        if (!imageLayer.getModel().getUri().contains("/prinolia/")) {
            if (dialog != null)
                dialog.onProgressStep(99);
            // Any previous segmentation callback is reset before a new one bound to this layer
            // replaces it, so segmentTask refers only to the latest request.
            if (segmentTask != null)
                segmentTask.reset();
            segmentTask = new ImportResultCallback(imageLayer);
            //优先使用映射后的图片URI
            Uri uri = ServiceRegistry.get(ImageRequest.class).resolve(imageLayer.getModel().getUri());
            // The URI resolved through the registry is preferred, and the model's own URI is used
            // when nothing resolves. PersonSegmenter runs on the io scheduler, and its result
            // reaches segmentTask on the main thread.
            Observable.just(imageLayer.buildSegmentRequest(uri != null ? uri.toString() : imageLayer.getModel().getUri()))
                    .subscribeOn(Schedulers.io())
                    .map(new PersonSegmenter())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(segmentTask);
        } else {
            // For such URIs no task is started, so the dialog just shown is dismissed at once.
            if (dialog != null)
                DialogManager.getInstance().dismiss(ScheduleLoadingDialogFragment.class);
        }
    }

}
