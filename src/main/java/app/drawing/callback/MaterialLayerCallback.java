/*
 * Adds a picked material to a drawing view. addMaterial builds an image layer for type 1 and a
 * shape layer for types 2 and 3 directly. For type 4 it fetches the layer through ProducerApi and
 * subscribes a new MaterialLayerCallback, whose onReferenceNext scales and centres the fetched
 * DrawingLayer before inserting it. VIP-only materials, unknown types, missing input and failed
 * fetches each end in a warning alert.
 */
package app.drawing.callback;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.quavatro.drawing.DrawingView;
import cn.quavatro.xinyu.R;

import cache.ServiceRegistry;
import app.drawing.model.CropParams;
import app.drawing2.DrawingLayerHelper;
import app.editor.group.DrawingLayer;
import app.material.Material;
import app.producer.ProducerApi;
import app.observer.ReferenceObserver;
import app.text.ImageLayer;
import app.text.ShapeElement;
import app.toast.Alerts;

public class MaterialLayerCallback extends ReferenceObserver<DrawingView, Object> {

    public MaterialLayerCallback(DrawingView referent) {
        super(referent);
    }

    @Override
    public void onReferenceError(@NonNull DrawingView referent,Throwable e) {
        Alerts.showWarning(null, R.string.string_msg_layer_add_error, 0);
    }

    @Override
    public void onReferenceNext(@NonNull DrawingView referent, Object entry) {
        if (entry != null && referent != null) {
            // Fetched layers are limited to 30% of the view's measured width. In a 1000 px view, a
            // 500 px wide layer is scaled by 0.6 to 300 px, the same factor on both axes.
            float max = referent.getMeasuredWidth() * 0.3f;
            if (entry instanceof DrawingLayer) {
                DrawingLayer layer = (DrawingLayer) entry;
                if (layer.getW() > max) {
                    float scale = max / layer.getW();
                    layer.scale(scale, scale);
                }
                // Centring uses the width and height after scaling, so the layer lands in the
                // middle of the view.
                layer.setX((referent.getMeasuredWidth() - layer.getW()) / 2.0f);
                layer.setY((referent.getMeasuredHeight() - layer.getH()) / 2.0f);
                referent.getLayerManager().insertLayers(-1, DrawingLayerHelper.toLayer(layer));
            } else {
                // Any entry that is not a DrawingLayer is rejected with the same warning used for
                // errors.
                Alerts.showWarning(null, R.string.string_msg_layer_add_error, 0);
            }
        }
    }

    public static void addMaterial(DrawingView view, Material material, float padding) {
        if (material != null && view != null) {
            if (material.isVip() && !material.isFree()) {
                Alerts.showWarning(null,R.string.string_msg_error_update_ver,0);
            } else {
                // A padding below 0.001, which includes zero or negative values, falls back to
                // 1.0.
                if (padding < 0.001) {
                    padding = 1.0f;
                }
                // The URI is preferred as the source; the icon is used only when the URI is empty.
                String target = TextUtils.isEmpty(material.getUri()) ? material.getIcon() : material.getUri();
                if (material.getType() == 1){
                    ImageLayer imageLayer = ImageLayer.create(
                            view.getLayerManager().getWidth(),
                            view.getLayerManager().getHeight(),
                            target,
                            padding,
                            new CropParams(0.0f, 0.0f, 1.0f, 1.0f),
                            0.3f
                    );
                    view.getLayerManager().insertLayers(-1, DrawingLayerHelper.toLayer(imageLayer));
                }else if (material.getType() == 2
                        || material.getType() == 3){
                    ShapeElement shapeElement = ShapeElement.create(
                            view.getLayerManager().getWidth(),
                            view.getLayerManager().getHeight(),
                            target,
                            padding,
                            0.3f
                    );
                    view.getLayerManager().insertLayers(-1, DrawingLayerHelper.toLayer(shapeElement));
                }else if (material.getType() == 4) {
                    // 加载素材
                    ServiceRegistry.get(ProducerApi.class)
                            .fetch(TextUtils.isEmpty(material.getUri()) ? ""+material.getId() :material.getUri())
                            .subscribe(new MaterialLayerCallback(view));
                } else {
                    // Material types other than 1 to 4 get the update-version warning, the same
                    // one given for VIP materials that are not free.
                    Alerts.showWarning(null,R.string.string_msg_error_update_ver,0);
                }
            }
        } else {
            Alerts.showWarning(null, R.string.string_msg_error_resource_picker, 0);
        }
    }
}
