/*
 * Maps one design to another for a reactive chain. The input goes through DensityUtil.copyDesign
 * and then, when a processor is set, through ResourceGroups.applyTo.
 */
package app.poster;


import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import app.drawing.design.Design;

import app.geometry.DensityUtil;

import resource.ResourceGroups;


public class DrawingTransform implements Function<Design, Design> {
    public ResourceGroups processor;

    @Override
    public Design apply(@NonNull Design drawing) throws Exception {
        // The processor receives the copyDesign result, never the incoming design itself.
        Design design = DensityUtil.copyDesign(drawing);
        if (null != processor) {
            design = processor.applyTo(design);
        }
        return design;
    }

    public DrawingTransform setProcessor(ResourceGroups processor) {
        this.processor = processor;
        return this;
    }

    public ResourceGroups getProcessor() {
        return processor;
    }

    public DrawingTransform(ResourceGroups processor) {
        this.processor = processor;
    }

    public DrawingTransform() {
    }
}
