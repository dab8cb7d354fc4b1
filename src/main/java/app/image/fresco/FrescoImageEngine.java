/*
 * Adapts Fresco to the app's ImageLoader interface. The constructors initialize the global Fresco
 * pipeline once, using an OkHttp-backed configuration whose disk cache lives in the external cache
 * directory, and keep optional DisplayOptions as fallbacks. createViewFromRequest builds a
 * SimpleDraweeView whose hierarchy takes each setting from the request first and from
 * defaultOptions second, and the load methods then attach a controller to such a view. The
 * listener classes hold the caller's listener and view weakly and report the final image size,
 * optionally reshaping the view to it. Pause and memory-cache clearing act on the shared Fresco
 * pipeline, so they affect every view, not just one.
 */
package app.image.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.AppContext;
import app.api.ApiClient;
import app.image2.ImageHolder;
import app.image2.ImageLoader;
import app.image2.ImageLoadListener;
import app.image2.ImageLoaderUtils;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.ref.WeakReference;

public class FrescoImageEngine implements ImageLoader {

    /**
     * Fallback hierarchy settings that createViewFromRequest consults when a request leaves a
     * field at 0. It may be null, in which case only the request's own values apply.
     */
    public final DisplayOptions defaultOptions;

    /**
     * Uses the application context and no custom config, so on first construction Fresco gets the
     * default pipeline with a 500 MB disk cache.
     */
    public FrescoImageEngine() {
        this(AppContext.getContext(), null);
    }

    public FrescoImageEngine(Context context, ImagePipelineConfig config) {
        this(context, config, null);
    }

    /**
     * Fresco.initialize runs only when Fresco.hasBeenInitialized() is false. Otherwise the passed config is ignored,
     * although options are still stored.
     */
    public FrescoImageEngine(Context context, ImagePipelineConfig config, DisplayOptions options) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context, config == null ? createImagePipeline(context, 500) : config);
        }
        this.defaultOptions = options;
    }


    /**
     * Builds the complete default configuration. The constructors call it with 500, which
     * createPipelineConfigBuilder reads as megabytes.
     */
    public static ImagePipelineConfig createImagePipeline(Context context, int memory) {
        return createPipelineConfigBuilder(context, memory).build();
    }

    // memory is the disk cache size in megabytes
    public static ImagePipelineConfig.Builder createPipelineConfigBuilder(Context context, int memory) {
        // The limits shrink by integer division before they are scaled to bytes. With memory 500,
        // the cache may use 524288000 bytes normally, 250 MB (262144000 bytes) on low disk space
        // and 166 MB (174063616 bytes) on very low disk space.
        DiskCacheConfig cacheConfig = DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getExternalCacheDir())
                .setMaxCacheSize(memory * 1024 * 1024)
                .setMaxCacheSizeOnLowDiskSpace(memory / 2 * 1024 * 1024)
                .setMaxCacheSizeOnVeryLowDiskSpace(memory / 3 * 1024 * 1024)
                .setVersion(1)
                .build();

        // RGB_565 is the pipeline-wide default. loadSimpleImage switches single requests to
        // ARGB_8888 when highQuality is true.
        return OkHttpImagePipelineConfigFactory.newBuilder(context, ApiClient.getInstance().getClient())
                .setDownsampleEnabled(true)
                .setMainDiskCacheConfig(cacheConfig)
                .setBitmapsConfig(Bitmap.Config.RGB_565);
    }

    /**
     * Translates an ImageView scale type to its Fresco counterpart for the six types matched
     * below. Any other value, including null, CENTER_CROP and MATRIX, yields nullType, so callers
     * choose the fallback: for example, CENTER_CROP for the actual image and CENTER_INSIDE for
     * placeholders.
     */
    public static ScalingUtils.ScaleType mapScaleType(ImageView.ScaleType type, ScalingUtils.ScaleType nullType) {
        ScalingUtils.ScaleType scaleType = nullType;
        if (type == ImageView.ScaleType.CENTER) {
            scaleType = ScalingUtils.ScaleType.CENTER;
        } else if (type == ImageView.ScaleType.CENTER_INSIDE) {
            scaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
        } else if (type == ImageView.ScaleType.FIT_CENTER) {
            scaleType = ScalingUtils.ScaleType.FIT_CENTER;
        } else if (type == ImageView.ScaleType.FIT_XY) {
            scaleType = ScalingUtils.ScaleType.FIT_XY;
        } else if (type == ImageView.ScaleType.FIT_START) {
            scaleType = ScalingUtils.ScaleType.FIT_START;
        } else if (type == ImageView.ScaleType.FIT_END) {
            scaleType = ScalingUtils.ScaleType.FIT_END;
        }
        return scaleType;
    }

    @Override
    public ImageView createView(View container, int width, int height, float ratio) {
        return ImageLoaderUtils.createView(this, container, width, height, ratio);
    }

    @Override
    public ImageView createViewWithScale(View container, int width, int height, float ratio, int corners, ImageView.ScaleType scaleType) {
        return ImageLoaderUtils.createViewWithScale(this, container, width, height, ratio, corners, scaleType);
    }

    @Override
    public ImageView createViewWithOptions(View container, int width, int height, float ratio, int corners, ImageView.ScaleType scaleType, int fadeTime) {
        return ImageLoaderUtils.createViewWithRequest(this, container, width, height, ratio, corners, scaleType, fadeTime);
    }

    @Override
    public ImageView createViewWithPlaceholder(View container, int width, int height, float ratio, int placeholder) {
        return ImageLoaderUtils.createViewWithPlaceholder(this, container, width, height, ratio, placeholder);
    }

    @Override
    public SimpleDraweeView createViewFromRequest(View container, ImageLoader.ImageRequest config) {
        // Builds a detached SimpleDraweeView from the request. Nothing is loaded until a load
        // method attaches a controller.
        SimpleDraweeView view = new SimpleDraweeView(container.getContext());
        float ratio = config.getAspectRatio();
        // An aspect ratio below 0.00001 counts as unset, so one is derived from explicit
        // dimensions: width 300 and height 200 give 1.5. Only ratios strictly between 0.00001 and
        // 9999 are applied; otherwise the view's own sizing is left alone.
        if (config.getAspectRatio() < 0.00001 && config.getWidth() > 0 && config.getHeight() > 0) {
            ratio = (config.getWidth() * 1.0f) / (config.getHeight() * 1.0f);
        }
        if (ratio > 0.00001 && ratio < 9999) {
            view.setAspectRatio(ratio);
        }
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        // Rounding params are created only when rounding, a border or an overlay is requested. A
        // circle wins over corner radii, the border needs both a positive width and a nonzero
        // color, and padding is applied only inside this block.
        if (config.isCircle() || config.getCorners() != null || config.getBorderWidth() > 0 || config.getOverlayColor() != 0) {
            RoundingParams roundingParams = new RoundingParams();
            if (config.isCircle()) {
                roundingParams.setRoundAsCircle(true);
            } else if (config.getCorners() != null) {
                roundingParams.setRoundAsCircle(false);
                roundingParams.setCornersRadii(config.getCorners());
            }
            if (config.getBorderWidth() > 0 && config.getBorderColor() != 0) {
                roundingParams.setBorder(config.getBorderColor(), config.getBorderWidth());
            }
            if (config.getOverlayColor() != 0) {
                roundingParams.setOverlayColor(config.getOverlayColor());
            }
            if (config.getPadding() > 0) {
                roundingParams.setPadding(config.getPadding());
            }
            hierarchy.setRoundingParams(roundingParams);
        }
        // Unmapped or null scale types fall back to CENTER_CROP for the loaded image.
        hierarchy.setActualImageScaleType(mapScaleType(config.getScaleType(), ScalingUtils.ScaleType.CENTER_CROP));
        // A value of 0 means unset. The per-view value wins over defaultOptions.
        int resource = 0;
        if (config.getBackgroundRes() != 0) {
            resource = config.getBackgroundRes();
        } else if (defaultOptions != null && defaultOptions.getBackgroundRes() != 0) {
            resource = defaultOptions.getBackgroundRes();
        }
        if (resource != 0) {
            hierarchy.setBackgroundImage(view.getResources().getDrawable(resource));
        }
        // The progress indicator follows this precedence: request drawable, request color, default
        // drawable, default color. The first nonzero one wins and the rest are ignored, and a
        // color produces a ProgressBarDrawable tinted with it.
        if (config.getLoadingRes() != 0) {
            hierarchy.setProgressBarImage(config.getLoadingRes(), mapScaleType(config.getLoadingScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
        } else if (config.getProgressColor() != 0) {
            ProgressBarDrawable placeholder = new ProgressBarDrawable();
            placeholder.setColor(config.getProgressColor());
            hierarchy.setProgressBarImage(placeholder, ScalingUtils.ScaleType.CENTER_INSIDE);
        } else if (defaultOptions != null && defaultOptions.getLoadingRes() != 0) {
            hierarchy.setProgressBarImage(defaultOptions.getLoadingRes(), mapScaleType(defaultOptions.getLoadingScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
        } else if (defaultOptions != null && defaultOptions.getProgressColor() != 0) {
            ProgressBarDrawable placeholder = new ProgressBarDrawable();
            placeholder.setColor(defaultOptions.getProgressColor());
            hierarchy.setProgressBarImage(placeholder, ScalingUtils.ScaleType.CENTER_INSIDE);
        }
        // Placeholder and failure images follow the same request-then-default order, with
        // CENTER_INSIDE when the scale type is unmapped.
        if (config.getPlaceholderRes() != 0) {
            hierarchy.setPlaceholderImage(config.getPlaceholderRes(), mapScaleType(config.getPlaceholderScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
        } else if (defaultOptions != null && defaultOptions.getPlaceholderRes() != 0) {
            hierarchy.setPlaceholderImage(defaultOptions.getPlaceholderRes(), mapScaleType(defaultOptions.getPlaceholderScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
        }
        if (config.getErrorRes() != 0) {
            hierarchy.setFailureImage(config.getErrorRes(), mapScaleType(config.getErrorScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
        } else if (defaultOptions != null && defaultOptions.getErrorRes() != 0) {
            hierarchy.setFailureImage(defaultOptions.getErrorRes(), mapScaleType(defaultOptions.getErrorScaleType(), ScalingUtils.ScaleType.CENTER_INSIDE));
        }
        return view;
    }

    @Override
    public void loadUriWithRatio(ImageView image, Uri uri, float ratio, boolean playAnim) {
        ImageLoaderUtils.loadUri(this, image, uri, ratio, playAnim);
    }

    @Override
    public void loadUri(ImageView image, Uri uri, float ratio, boolean playAnim, boolean highQuality) {
        ImageLoaderUtils.loadUriWithListener(this, image, uri, ratio, playAnim, highQuality);
    }

    @Override
    public void loadUriResized(@NonNull ImageView image, int width, int height, Uri uri) {
        loadSizedImage((SimpleDraweeView) image, width, height, uri);
    }

    @Override
    public void loadUriWithListener(@NonNull ImageView image, Uri uri, float ratio, boolean playAnim, boolean highQuality, ImageLoadListener listener) {
        loadSimpleImage((SimpleDraweeView) image, uri, ratio, playAnim, highQuality, listener);
    }

    @Override
    public void cancel() {
        Fresco.getImagePipeline().resume();
    }

    @Override
    public void pause() {
        // Pauses the shared Fresco pipeline, which affects every view loaded through it.
        Fresco.getImagePipeline().pause();
    }

    @Override
    public void release() {
        // Clears only the pipeline's in-memory caches; the disk cache configured above is kept.
        ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
    }

    @Override
    public DisplayOptions getDisplayOptions() {
        return defaultOptions;
    }

    @Override
    public ImageHolder getHolder() {
        // Each call returns a new ZoomableController holder; none are cached.
        return new ZoomableController();
    }

    /**
     * Attaches a controller that loads uri into the view. A ratio outside (0.00001, 9999), such as
     * -1, leaves the view's aspect ratio untouched.
     */
    public void loadSimpleImage(@NonNull SimpleDraweeView view, Uri uri, float ratio, boolean playAnim, boolean highQuality, ImageLoadListener listener) {
        if (ratio > 0.00001 && ratio < 9999) {
            view.setAspectRatio(ratio);
        }
        // A null uri clears the view instead of building a request.
        if (uri == null) {
            view.setImageURI((Uri) null);
        } else {
            // Passing the old controller lets Fresco reuse it for the new load. Tap-to-retry lets
            // a failed load be restarted by tapping the view.
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setOldController(view.getController())
                    .setTapToRetryEnabled(true);

            // If the view still has no aspect ratio after the step above, AspectRatioSubscriber
            // sizes it from the decoded image and still forwards to listener. Otherwise a listener
            // is attached only if one was given.
            if (ratio < 9999 && view.getAspectRatio() < 0.00001) {
                builder.setControllerListener(new AspectRatioSubscriber(view, listener));
            } else if (listener != null) {
                builder.setControllerListener(new ImageLoadSubscriber(listener));
            }

            // highQuality overrides the pipeline's RGB_565 default for this request only, decoding
            // to ARGB_8888 at 4 bytes per pixel instead of 2.
            if (highQuality) {
                builder.setImageRequest(ImageRequestBuilder.newBuilderWithSource(uri)
                        .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setBitmapConfig(Bitmap.Config.ARGB_8888).build())
                        .build());
            } else {
                builder.setUri(uri);
            }

            // Animated images start on their own only when playAnim is true.
            if (playAnim) {
                builder.setAutoPlayAnimations(true);
            }

            view.setController(builder.build());
        }
    }

    /**
     * When both bounds are positive, loads uri resized to fit maxWidth by maxHeight. For example,
     * 400 by 300 sets an aspect ratio of about 1.333 and asks the pipeline to decode no larger
     * than that bound. A null uri clears the view.
     */
    public void loadSizedImage(@NonNull SimpleDraweeView view, int maxWidth, int maxHeight, Uri uri) {
        if (uri == null) {
            view.setImageURI(uri);
        } else if (maxWidth > 0 && maxHeight > 0) {
            view.setAspectRatio((float) maxWidth / (float) maxHeight);
            com.facebook.imagepipeline.request.ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(maxWidth, maxHeight))
                    .build();
            view.setController(Fresco.newDraweeControllerBuilder().setImageRequest(request)
                    .setOldController(view.getController())
                    .build());
        } else {
            // Without usable bounds, a view that already has an aspect ratio loads the uri
            // directly. Otherwise the load goes through loadUriWithRatio with ratio -1.
            if (view.getAspectRatio() > 0.00001) {
                view.setImageURI(uri);
            } else {
                loadUriWithRatio(view, uri, -1, false);
            }
        }
    }

    /**
     * Forwards Fresco controller callbacks to an ImageLoadListener held through a weak reference,
     * so a pending load does not keep the listener reachable. Once the listener is collected,
     * callbacks are dropped silently.
     */
    public static class ImageLoadSubscriber extends BaseControllerListener<ImageInfo> {

        public final WeakReference<ImageLoadListener> listenerReference;

        /**
         * A null listener leaves the reference null, which both callbacks treat like a collected
         * listener.
         */
        public ImageLoadSubscriber(ImageLoadListener listener) {
            this.listenerReference = listener == null ? null : new WeakReference<>(listener);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            ImageLoadListener listener = this.listenerReference == null ? null : listenerReference.get();
            if (listener != null) {
                listener.onError(id, throwable);
            }
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            ImageLoadListener listener = this.listenerReference == null ? null : listenerReference.get();
            if (listener != null && imageInfo != null) {
                listener.onProgress(id, imageInfo.getWidth(), imageInfo.getHeight());
            }
        }
    }

    // Also sizes the view to the loaded image's aspect ratio.
    public static class AspectRatioSubscriber extends ImageLoadSubscriber {

        public final WeakReference<DraweeView> viewReference;

        /**
         * The view is held weakly as well, so the subscriber does not keep a discarded view alive.
         */
        public AspectRatioSubscriber(DraweeView view, ImageLoadListener listener) {
            super(listener);
            this.viewReference = view == null ? null : new WeakReference<>(view);
        }

        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            // Notifies the listener first, then sets the view's ratio to the decoded width divided
            // by height; for example, 1080 by 720 gives 1.5. Zero or negative dimensions leave the
            // view unchanged.
            super.onFinalImageSet(id, imageInfo, animatable);
            DraweeView view = this.viewReference == null ? null : viewReference.get();
            if (imageInfo != null && view != null) {
                int height = imageInfo.getHeight();
                int width = imageInfo.getWidth();
                if (width > 0 && height > 0) {
                    view.setAspectRatio((float) width / (float) height);
                }
            }
        }
    }


}
