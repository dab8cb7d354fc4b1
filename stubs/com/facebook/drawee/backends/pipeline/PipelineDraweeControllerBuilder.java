// Stand-in for Fresco's com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class PipelineDraweeControllerBuilder {

    private final ImagePipeline imagePipeline;
    private ImageRequest imageRequest;
    private DraweeController oldController;
    private ControllerListener<? super ImageInfo> controllerListener;
    private boolean autoPlayAnimations;
    private boolean tapToRetryEnabled;

    PipelineDraweeControllerBuilder(ImagePipeline imagePipeline) {
        this.imagePipeline = imagePipeline;
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        this.imageRequest = uri == null ? null : ImageRequestBuilder.newBuilderWithSource(uri).build();
        return this;
    }

    public PipelineDraweeControllerBuilder setUri(String uri) {
        return setUri(uri == null || uri.isEmpty() ? null : Uri.parse(uri));
    }

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    /**
     * The controller being replaced; its unfinished load is dropped when the new one is built.
     */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        this.oldController = oldController;
        return this;
    }

    public PipelineDraweeControllerBuilder setControllerListener(ControllerListener<? super ImageInfo> controllerListener) {
        this.controllerListener = controllerListener;
        return this;
    }

    /**
     * Images are decoded to still bitmaps (the first frame of an animation), so there is nothing to
     * start; the flag is kept for the controller's callers.
     */
    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
        this.autoPlayAnimations = autoPlayAnimations;
        return this;
    }

    public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean tapToRetryEnabled) {
        this.tapToRetryEnabled = tapToRetryEnabled;
        return this;
    }

    public PipelineDraweeController build() {
        // Fresco's builder reuses a controller passed to setOldController where it can; this stub
        // always releases it and makes a new one.
        if (oldController instanceof AbstractDraweeController) {
            ((AbstractDraweeController) oldController).release();
        }
        PipelineDraweeController controller = new PipelineDraweeController(imagePipeline, imageRequest);
        controller.setControllerListener(controllerListener);
        controller.setTapToRetryEnabled(tapToRetryEnabled);
        return controller;
    }
}
