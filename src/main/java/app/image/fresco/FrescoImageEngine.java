package app.image.fresco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.AppContext;
import app.http.ApiClient;
import app.image2.ImageHolder;
import app.image2.ImageLoader;
import app.image2.ImageLoadListener;
import app.image2.ImageLoaderUtils;

import ci.l_2;
import ci.t_2;
import jj.i;
import pj.h_2;

import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.lang.ref.WeakReference;

/**
 * ImageLoader backed by SimpleDraweeView. loadUriResized and loadUriWithListener cast their
 * ImageView to SimpleDraweeView, so any other view type throws ClassCastException.
 */
public class FrescoImageEngine implements ImageLoader {

    /**
     * May be null. Every fallback to it below checks for null first.
     */
    public final DisplayOptions defaultConfig;

    public FrescoImageEngine() {
        this(AppContext.getContext(), null);
    }

    public FrescoImageEngine(Context context, i options) {
        this(context, options, null);
    }

    /**
     * uh.d_2.f runs only when uh.d_2.d() is false. Otherwise the passed config is ignored,
     * although options are still stored.
     */
    public FrescoImageEngine(Context context, i config, DisplayOptions options) {
        if (!uh.d_2.d()) {
            uh.d_2.f(context, config == null ? createImagePipeline(context, 500) : config);
        }
        this.defaultConfig = options;
    }


    public static i createImagePipeline(Context context, int memory) {
        return createPipelineConfigBuilder(context, memory).K();
    }

    // memory is the disk cache size in megabytes
    public static i.b_2 createPipelineConfigBuilder(Context context, int memory) {
        ah.c_2 cacheConfig = ah.c_2.n(context)
                .p(context.getExternalCacheDir())
                .w(memory * 1024 * 1024)
                .x(memory / 2 * 1024 * 1024)
                .y(memory / 3 * 1024 * 1024)
                .z(1)
                .n();

        // RGB_565 is the pipeline-wide default. loadSimpleImage switches single requests to
        // ARGB_8888 when small is true.
        return fj.b_2.a(context, ApiClient.getInstance().getClient())
                .b0(true)
                .o0(cacheConfig)
                .W(Bitmap.Config.RGB_565);
    }

    /**
     * Any type not listed, including null, CENTER_CROP and MATRIX, returns nullType unchanged.
     */
    public static t_2.c_2 mapScaleType(ImageView.ScaleType type, t_2.c_2 nullType) {
        t_2.c_2 scaleType = nullType;
        if (type == ImageView.ScaleType.CENTER) {
            scaleType = t_2.c_2.g;
        } else if (type == ImageView.ScaleType.CENTER_INSIDE) {
            scaleType = t_2.c_2.h;
        } else if (type == ImageView.ScaleType.FIT_CENTER) {
            scaleType = t_2.c_2.e;
        } else if (type == ImageView.ScaleType.FIT_XY) {
            scaleType = t_2.c_2.a;
        } else if (type == ImageView.ScaleType.FIT_START) {
            scaleType = t_2.c_2.d;
        } else if (type == ImageView.ScaleType.FIT_END) {
            scaleType = t_2.c_2.f;
        }
        return scaleType;
    }

    @Override
    public ImageView createView(View orView, int width, int height, float ratio) {
        return ImageLoaderUtils.createView(this, orView, width, height, ratio);
    }

    @Override
    public ImageView createViewWithScale(View orView, int width, int height, float ratio, int type, ImageView.ScaleType scaleType) {
        return ImageLoaderUtils.createViewWithScale(this, orView, width, height, ratio, type, scaleType);
    }

    @Override
    public ImageView createViewWithOptions(View orView, int width, int height, float ratio, int type, ImageView.ScaleType scaleType, int shadowColor) {
        return ImageLoaderUtils.createViewWithRequest(this, orView, width, height, ratio, type, scaleType, shadowColor);
    }

    @Override
    public ImageView createViewWithPlaceholder(View orView, int width, int height, float ratio, int type) {
        return ImageLoaderUtils.createViewWithPlaceholder(this, orView, width, height, ratio, type);
    }

    @Override
    public SimpleDraweeView createViewFromRequest(View orView, ViewOptions config) {
        SimpleDraweeView view = new SimpleDraweeView(orView.getContext());
        float ratio = 0;
        // The ratio is derived only when config has none and both sizes are positive, e.g. 300 x
        // 200 gives 1.5.
        if (config.getRatio() < 0.00001 && config.getWidth() > 0 && config.getHeight() > 0) {
            ratio = (config.getWidth() * 1.0f) / (config.getHeight() * 1.0f);
        }
        // The same open bounds (0.00001, 9999) guard every aspect-ratio write in this class.
        if (ratio > 0.00001 && ratio < 9999) {
            view.setAspectRatio(ratio);
        }
        di.a_2 hierarchy = view.getHierarchy();
        // Padding on its own does not create rounding params; it applies only alongside circle,
        // radii, border or overlay.
        if (config.isCircle() || config.getCornerRadii() != null || config.getBorderWidth() > 0 || config.getOverlayColor() != 0) {
            di.e_2 roundingParams = new di.e_2();
            if (config.isCircle()) {
                roundingParams.x(true);
            } else if (config.getCornerRadii() != null) {
                roundingParams.x(false);
                roundingParams.s(config.getCornerRadii());
            }
            // A border needs both a positive width and a nonzero color.
            if (config.getBorderWidth() > 0 && config.getBorderColor() != 0) {
                roundingParams.o(config.getBorderColor(), config.getBorderWidth());
            }
            if (config.getOverlayColor() != 0) {
                roundingParams.u(config.getOverlayColor());
            }
            if (config.getPadding() > 0) {
                roundingParams.v(config.getPadding());
            }
            hierarchy.X(roundingParams);
        }
        hierarchy.z(mapScaleType(config.getScaleType(), t_2.c_2.i_3));
        // A value of 0 means unset. The per-view value wins over defaultConfig.
        int resource = 0;
        if (config.getBackgroundRes() != 0) {
            resource = config.getBackgroundRes();
        } else if (defaultConfig != null && defaultConfig.getBackgroundRes() != 0) {
            resource = defaultConfig.getBackgroundRes();
        }
        if (resource != 0) {
            hierarchy.A(view.getResources().getDrawable(resource));
        }
        // Precedence is own progress resource, own color, default resource, then default color.
        // Only the first match is applied.
        if (config.getProgressRes() != 0) {
            hierarchy.Q(config.getProgressRes(), mapScaleType(config.getProgressScaleType(), t_2.c_2.h));
        } else if (config.getProgressColor() != 0) {
            l_2 placeholder = new l_2();
            placeholder.m(config.getProgressColor());
            hierarchy.S(placeholder, t_2.c_2.h);
        } else if (defaultConfig != null && defaultConfig.getProgressRes() != 0) {
            hierarchy.Q(defaultConfig.getProgressRes(), mapScaleType(defaultConfig.getProgressScaleType(), t_2.c_2.h));
        } else if (defaultConfig != null && defaultConfig.getProgressColor() != 0) {
            l_2 placeholder = new l_2();
            placeholder.m(defaultConfig.getProgressColor());
            hierarchy.S(placeholder, t_2.c_2.h);
        }
        if (config.getPlaceholderRes() != 0) {
            hierarchy.K(config.getPlaceholderRes(), mapScaleType(config.getPlaceholderScaleType(), t_2.c_2.h));
        } else if (defaultConfig != null && defaultConfig.getPlaceholderRes() != 0) {
            hierarchy.K(defaultConfig.getPlaceholderRes(), mapScaleType(defaultConfig.getPlaceholderScaleType(), t_2.c_2.h));
        }
        if (config.getFailureRes() != 0) {
            hierarchy.E(config.getFailureRes(), mapScaleType(config.getFailureScaleType(), t_2.c_2.h));
        } else if (defaultConfig != null && defaultConfig.getFailureRes() != 0) {
            hierarchy.E(defaultConfig.getFailureRes(), mapScaleType(defaultConfig.getFailureScaleType(), t_2.c_2.h));
        }
        return view;
    }

    @Override
    public void loadUri(ImageView image, Uri uri, float ratio, boolean playAnim) {
        ImageLoaderUtils.loadUri(this, image, uri, ratio, playAnim);
    }

    @Override
    public void loadUriWithRatio(ImageView image, Uri uri, float ratio, boolean playAnim, boolean highQuality) {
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
        uh.d_2.b().c0();
    }

    @Override
    public void pause() {
        uh.d_2.b().Q();
    }

    @Override
    public void release() {
        jj.l_2.l().j().d();
    }

    @Override
    public DisplayOptions getDisplayOptions() {
        return defaultConfig;
    }

    @Override
    public ImageHolder getHolder() {
        return new ZoomableController();
    }

    public void loadSimpleImage(@NonNull SimpleDraweeView view, Uri uri, float ratio, boolean playAnim, boolean small, ImageLoadListener listener) {
        // A ratio outside the bounds, such as the -1 used by loadSizedImage, keeps the view's
        // current aspect ratio.
        if (ratio > 0.00001 && ratio < 9999) {
            view.setAspectRatio(ratio);
        }
        if (uri == null) {
            view.setImageURI((Uri) null);
        } else {
            uh.f_2 builder = uh.d_2.j().a(view.getController())
                    .U(true);

            // A view with no aspect ratio gets one from the decoded image. AspectRatioSubscriber
            // also forwards to the listener through its superclass.
            if (ratio < 9999 && view.getAspectRatio() < 0.00001) {
                builder.K(new AspectRatioSubscriber(view, listener));
            } else if (listener != null) {
                builder.K(new ImageLoadSubscriber(listener));
            }

            // ARGB_8888 overrides the pipeline's RGB_565 for this request only.
            if (small) {
                builder.P(ImageRequestBuilder.x(uri)
                        .D(ij.c_2.b().p(Bitmap.Config.ARGB_8888).a())
                        .a());
            } else {
                builder.b(uri);
            }

            if (playAnim) {
                builder.H(true);
            }

            view.setController(builder.build());
        }
    }

    public void loadSizedImage(@NonNull SimpleDraweeView view, int maxWidth, int maxHeight, Uri image) {
        if (image == null) {
            view.setImageURI(image);
        } else if (maxWidth > 0 && maxHeight > 0) {
            view.setAspectRatio((float) maxWidth / (float) maxHeight);
            ImageRequest request = ImageRequestBuilder.x(image)
                    .L(new ij.f_2(maxWidth, maxHeight))
                    .a();
            view.setController(uh.d_2.j().P(request)
                    .a(view.getController())
                    .build());
        } else {
            // With no bounds and no aspect ratio, the load goes through loadUri with ratio -1, so
            // no ratio is forced.
            if (view.getAspectRatio() > 0.00001) {
                view.setImageURI(image);
            } else {
                loadUri(view, image, -1, false);
            }
        }
    }

    /**
     * Holds the listener weakly so a pending load does not keep it alive. Callbacks are silently
     * dropped once it is collected.
     */
    public static class ImageLoadSubscriber extends zh.c_2<h_2> {

        public final WeakReference<ImageLoadListener> listenerReference;

        public ImageLoadSubscriber(ImageLoadListener listener) {
            this.listenerReference = listener == null ? null : new WeakReference<>(listener);
        }

        @Override
        public void b(String id, Throwable throwable) {
            ImageLoadListener listener = this.listenerReference == null ? null : listenerReference.get();
            if (listener != null) {
                listener.onError(id, throwable);
            }
        }

        @Override
        public void c(String id, h_2 imageInfo, Animatable animatable) {
            ImageLoadListener listener = this.listenerReference == null ? null : listenerReference.get();
            // The listener receives the decoded width and height through onProgress, and only when
            // image info exists.
            if (listener != null && imageInfo != null) {
                listener.onProgress(id, imageInfo.getWidth(), imageInfo.getHeight());
            }
        }
    }

    // Also sizes the view to the loaded image's aspect ratio.
    public static class AspectRatioSubscriber extends ImageLoadSubscriber {

        public final WeakReference<DraweeView> viewReference;

        public AspectRatioSubscriber(DraweeView view, ImageLoadListener listener) {
            super(listener);
            this.viewReference = view == null ? null : new WeakReference<>(view);
        }

        @Override
        public void c(String id, @Nullable h_2 imageInfo, @Nullable Animatable animatable) {
            super.c(id, imageInfo, animatable);
            DraweeView view = this.viewReference == null ? null : viewReference.get();
            if (imageInfo != null && view != null) {
                int height = imageInfo.getHeight();
                int width = imageInfo.getWidth();
                // Zero or negative dimensions are skipped to avoid a division by zero.
                if (width > 0 && height > 0) {
                    view.setAspectRatio((float) width / (float) height);
                }
            }
        }
    }


}
