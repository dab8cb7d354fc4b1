package app.image.fresco;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.gesture.GestureTapListener;
import app.image2.ImageHolder;
import app.image2.ImageLoader;

import ci.l_2;
import ci.t_2;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.image.engine.fresco.zoomable.ZoomableDraweeView;

import com.facebook.imagepipeline.request.ImageRequestBuilder;

import uh.d_2;

import java.lang.ref.WeakReference;

/**
 * ImageHolder for a zoomable drawee view where a single tap requests closing.
 */
public class ZoomableController extends ImageHolder<ZoomableDraweeView> {

    public ZoomTapListener tapListener;

    public static class ZoomTapListener extends GestureTapListener {

        /**
         * Held weakly so the gesture listener does not keep the close listener alive.
         */
        public WeakReference<CloseListener> listenerReference;

        public ZoomTapListener(ZoomableDraweeView draweeView) {
            super(draweeView);
        }

        public void setListener(CloseListener listener) {
            // The old reference is cleared before being replaced, so a former listener is never
            // called again.
            if (listenerReference != null) {
                listenerReference.clear();
            }
            listenerReference = listener == null ? null : new WeakReference<>(listener);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent eventEv) {
            CloseListener listener = listenerReference == null ? null : listenerReference.get();
            if (listener != null) {
                listener.onClose();
            }
            // The tap is always consumed, even when no listener remains.
            return true;
        }
    }

    @Override
    public void loadImage(Uri url, int width, int height, boolean auto, boolean size) {
        // This is a no-op until createView has produced a view.
        if (view == null) {
            return;
        }
        if (url == null) {
            view.setImageURI((Uri) null);
        } else {

            uh.f_2 builder = d_2.j().a(this.view.getController())
                    .U(true);

            // The size flag requests ARGB_8888 for this image only.
            if (size) {
                builder.P(ImageRequestBuilder.x(url)
                        .D(ij.c_2.b().p(Bitmap.Config.ARGB_8888).a())
                        .a());
            } else {
                builder.b(url);
            }
            if (auto) {
                builder.H(true);
            }
            view.setController(builder.build());
        }

    }

    @Override
    public void bindImage(Uri url, int width, int height, boolean auto) {

        // Binding never takes the ARGB_8888 path.
        loadImage(url, width, height, auto, false);
    }


    @Override
    public void setListener(CloseListener listener) {
        super.setListener(listener);
        // Calls made before createView only reach the superclass. createView passes the stored
        // listener on later, so call order does not matter.
        if (tapListener != null) {
            tapListener.setListener(listener);
        }
    }

    @Override
    public ZoomableDraweeView createView(ViewGroup parent, int height, int marginTop, ImageLoader.DisplayOptions options) {
        ZoomableDraweeView draweeView = new ZoomableDraweeView(parent.getContext());
        if (options == null) {
            // Falls back to the application-wide display options when none are passed.
            options = BaseApplication.getInstance().getResourceCache().getDisplayOptions();
        }
        if (options != null) {
            di.a_2 hierarchy = draweeView.getHierarchy();
            if (options.getBackgroundRes() != 0) {
                hierarchy.A(draweeView.getResources().getDrawable(options.getBackgroundRes()));
            }
            if (options.getProgressRes() != 0) {
                hierarchy.Q(options.getProgressRes(), FrescoImageEngine.mapScaleType(options.getProgressScaleType(), t_2.c_2.h));
            } else if (options.getProgressColor() != 0) {
                l_2 placeholder = new l_2();
                placeholder.m(options.getProgressColor());
                hierarchy.S(placeholder, t_2.c_2.h);
            } else {
                // Without a progress option, a fresh l_2 is still set, as in the null-options
                // branch.
                hierarchy.R(new l_2());
            }
            if (options.getPlaceholderRes() != 0) {
                hierarchy.K(options.getPlaceholderRes(), FrescoImageEngine.mapScaleType(options.getPlaceholderScaleType(), t_2.c_2.h));
            }
            if (options.getFailureRes() != 0) {
                hierarchy.E(options.getFailureRes(), FrescoImageEngine.mapScaleType(options.getFailureScaleType(), t_2.c_2.h));
            }
        } else {
            draweeView.getHierarchy().R(new l_2());
        }
        draweeView.setIsLongpressEnabled(false);
        draweeView.setZoomingEnabled(true);
        // Each createView replaces the tap listener, so only the latest view receives forwarded
        // listener changes.
        tapListener = new ZoomTapListener(draweeView);
        tapListener.setListener(listener);
        draweeView.setTapListener(tapListener);
        return draweeView;
    }
}
