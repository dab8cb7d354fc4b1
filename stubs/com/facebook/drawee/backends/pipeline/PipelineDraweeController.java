// Stand-in for Fresco's com.facebook.drawee.backends.pipeline.PipelineDraweeController: loads one ImageRequest
// through the image pipeline.
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;

public class PipelineDraweeController extends AbstractDraweeController {

    private final ImagePipeline imagePipeline;
    private final ImageRequest imageRequest;

    PipelineDraweeController(ImagePipeline imagePipeline, ImageRequest imageRequest) {
        this.imagePipeline = imagePipeline;
        this.imageRequest = imageRequest;
    }

    public ImageRequest getImageRequest() {
        return imageRequest;
    }

    @Override
    protected ImagePipeline.Fetch submitFetch(ImagePipeline.Callback callback) {
        return imageRequest == null ? null : imagePipeline.fetchDecodedImage(imageRequest, callback);
    }
}
