/*
 * Provides a zoomable full-image holder on Fresco. createView builds a ZoomableDraweeView and
 * styles its hierarchy from the given or the application-wide display options. loadImage attaches
 * a controller to the holder's view field and returns early while that field is null. A single tap
 * is routed through ZoomTapListener to the holder's CloseListener. setListener and createView both
 * push the current listener into the tap listener, so either call order leaves taps wired to the
 * latest listener.
 */
package app.image.fresco;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.gesture.GestureTapListener;
import app.image2.ImageHolder;
import app.image2.ImageLoader;


import cn.quavatro.core.BaseApplication;
import cn.quavatro.image.engine.fresco.zoomable.ZoomableDraweeView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.ref.WeakReference;

public class ZoomableController extends ImageHolder<ZoomableDraweeView> {

    /**
     * Created by createView for the most recent view. It is null before then, in which case
     * setListener only updates the base holder.
     */
    public ZoomTapListener tapListener;

    public static class ZoomTapListener extends GestureTapListener {

        /**
         * Weak, so the tap listener does not keep the close target alive.
         */
        public WeakReference<CloseListener> listenerReference;

        public ZoomTapListener(ZoomableDraweeView draweeView) {
            super(draweeView);
        }

        /**
         * Replaces the close target after clearing the old reference. A null listener detaches it,
         * so later taps close nothing.
         */
        public void setListener(CloseListener listener) {
            if (listenerReference != null) {
                listenerReference.clear();
            }
            listenerReference = listener == null ? null : new WeakReference<>(listener);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            CloseListener listener = listenerReference == null ? null : listenerReference.get();
            if (listener != null) {
                listener.onClose();
            }
            return true;
        }
    }

    @Override
    public void loadImage(Uri url, int width, int height, boolean auto, boolean size) {
        if (view == null) {
            return;
        }
        if (url == null) {
            view.setImageURI((Uri) null);
        } else {

            // Reuses the previous controller and enables tap-to-retry, as
            // FrescoImageEngine.loadSimpleImage does.
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setOldController(this.view.getController())
                    .setTapToRetryEnabled(true);

            if (size) {
                builder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(url)
                        .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setBitmapConfig(Bitmap.Config.ARGB_8888).build())
                        .build());
            } else {
                builder.setUri(url);
            }
            if (auto) {
                builder.setAutoPlayAnimations(true);
            }
            view.setController(builder.build());
        }

    }

    @Override
    public void bindImage(Uri url, int width, int height, boolean auto) {

        // Always loads with the pipeline's default bitmap config, since size is passed as false.
        loadImage(url, width, height, auto, false);
    }


    @Override
    public void setListener(CloseListener listener) {
        super.setListener(listener);
        if (tapListener != null) {
            tapListener.setListener(listener);
        }
    }

    @Override
    public ZoomableDraweeView createView(ViewGroup parent, int height, int marginTop, ImageLoader.DisplayOptions options) {
        ZoomableDraweeView draweeView = new ZoomableDraweeView(parent.getContext());
        // Null options fall back to the application's resource cache options. If those are null
        // too, only a default progress bar is set.
        if (options == null) {
            options = BaseApplication.getInstance().getResourceCache().getDisplayOptions();
        }
        if (options != null) {
            GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
            if (options.getBackgroundRes() != 0) {
                hierarchy.setBackgroundImage(draweeView.getResources().getDrawable(options.getBackgroundRes()));
            }
            if (options.getLoadingRes() != 0) {
                hierarchy.setProgressBarImage(options.getLoadingRes(), FrescoImageEngine.mapScaleType(options.getLoadingScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
            } else if (options.getProgressColor() != 0) {
                ProgressBarDrawable placeholder = new ProgressBarDrawable();
                placeholder.setColor(options.getProgressColor());
                hierarchy.setProgressBarImage(placeholder, ScalingUtils.ScaleType.CENTER_INSIDE);
            } else {
                // Without a progress option, a fresh ProgressBarDrawable is still set, as in the null-options
                // branch.
                hierarchy.setProgressBarImage(new ProgressBarDrawable());
            }
            if (options.getPlaceholderRes() != 0) {
                hierarchy.setPlaceholderImage(options.getPlaceholderRes(), FrescoImageEngine.mapScaleType(options.getPlaceholderScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
            }
            if (options.getErrorRes() != 0) {
                hierarchy.setFailureImage(options.getErrorRes(), FrescoImageEngine.mapScaleType(options.getErrorScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
            }
        } else {
            draweeView.getHierarchy().setProgressBarImage(new ProgressBarDrawable());
        }
        // Long press is disabled and zooming enabled. Each call creates a new tap listener that
        // replaces tapListener, so the listener the holder currently has is applied to the newest
        // view.
        draweeView.setIsLongpressEnabled(false);
        draweeView.setZoomingEnabled(true);
        tapListener = new ZoomTapListener(draweeView);
        tapListener.setListener(listener);
        draweeView.setTapListener(tapListener);
        return draweeView;
    }
}
