package cn.quavatro.drawing.board.fresco.processors;

import android.graphics.Bitmap;

import com.facebook.imagepipeline.request.BasePostprocessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs several postprocessors one after another, each on the result of the one before.
 */
public class CombinePostProcessors extends BasePostprocessor {

    private final List<BasePostprocessor> processors;

    private CombinePostProcessors(List<BasePostprocessor> processors) {
        this.processors = processors;
    }

    @Override
    public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
        if (processors.isEmpty()) {
            super.process(destBitmap, sourceBitmap);
            return;
        }
        Bitmap source = sourceBitmap;
        for (int i = 0; i < processors.size(); i++) {
            // From the second on, each reads a copy of the result so far.
            if (i > 0) {
                source = destBitmap.copy(Bitmap.Config.ARGB_8888, false);
            }
            processors.get(i).process(destBitmap, source);
        }
    }

    public static class Builder {

        private final List<BasePostprocessor> processors = new ArrayList<>();

        /**
         * Null processors are skipped.
         */
        public Builder add(BasePostprocessor processor) {
            if (processor != null) {
                processors.add(processor);
            }
            return this;
        }

        public CombinePostProcessors build() {
            return new CombinePostProcessors(processors);
        }
    }
}
