// Stand-in for Fresco's com.facebook.drawee.controller.AbstractDraweeController: submits its load when attached,
// shows the result in the hierarchy and reports it to its listener.
package com.facebook.drawee.controller;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractDraweeController implements DraweeController {

    private static final AtomicInteger ID_COUNTER = new AtomicInteger();

    private final String id = String.valueOf(ID_COUNTER.getAndIncrement());
    private ControllerListener<? super ImageInfo> controllerListener;
    private GenericDraweeHierarchy hierarchy;
    private boolean tapToRetryEnabled;
    private boolean attached;
    private boolean submitted;
    private boolean failed;
    private boolean delivered;
    private ImagePipeline.Fetch fetch;

    public String getId() {
        return id;
    }

    public void setControllerListener(ControllerListener<? super ImageInfo> controllerListener) {
        this.controllerListener = controllerListener;
    }

    public void setTapToRetryEnabled(boolean tapToRetryEnabled) {
        this.tapToRetryEnabled = tapToRetryEnabled;
    }

    /**
     * Starts the load; returns null when there is nothing to load.
     */
    protected abstract ImagePipeline.Fetch submitFetch(ImagePipeline.Callback callback);

    @Override
    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    @Override
    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        if (this.hierarchy == hierarchy) {
            return;
        }
        release();
        this.hierarchy = hierarchy;
        if (hierarchy != null && attached) {
            submit();
        }
    }

    @Override
    public void onAttach() {
        attached = true;
        if (!submitted) {
            submit();
        }
    }

    @Override
    public void onDetach() {
        // The pending load is cancelled at once; Fresco defers this release and cancels the
        // deferral on a quick re-attach, so its load survives.
        attached = false;
        if (fetch != null) {
            // An unfinished load is dropped and submitted again on the next attach.
            fetch.cancel();
            fetch = null;
            submitted = false;
        }
    }

    /**
     * A tap on a failed image loads it again when tap to retry is on.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each tap on a failed image retries, without limit; Fresco stops tap to retry after a
        // fixed number of attempts.
        if (!tapToRetryEnabled || !failed) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            submit();
        }
        return true;
    }

    public void release() {
        if (fetch != null) {
            fetch.cancel();
            fetch = null;
        }
        if (submitted && controllerListener != null) {
            controllerListener.onRelease(id);
        }
        submitted = false;
    }

    private void submit() {
        if (hierarchy == null) {
            return;
        }
        submitted = true;
        failed = false;
        hierarchy.reset();
        if (controllerListener != null) {
            // The caller context is always null here, while Fresco passes the controller's caller
            // context to onSubmit.
            controllerListener.onSubmit(id, null);
        }
        fetch = null;
        delivered = false;
        ImagePipeline.Fetch started = submitFetch(new ImagePipeline.Callback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                fetch = null;
                delivered = true;
                hierarchy.setImage(bitmap);
                if (controllerListener != null) {
                    controllerListener.onFinalImageSet(id, new ImageInfo() {
                        @Override
                        public int getWidth() {
                            return bitmap.getWidth();
                        }

                        @Override
                        public int getHeight() {
                            return bitmap.getHeight();
                        }
                    }, null);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                fetch = null;
                delivered = true;
                failed = true;
                // The failure image is always shown; Fresco shows the retry image instead while
                // tap to retry is on and retries remain.
                hierarchy.setFailure(throwable);
                if (controllerListener != null) {
                    controllerListener.onFailure(id, throwable);
                }
            }
        });
        // A memory-cached image has already been delivered, so only a pending load is kept.
        if (!delivered) {
            fetch = started;
        }
    }
}
