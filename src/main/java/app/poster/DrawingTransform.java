package app.poster;

import zn.o;

import model.Design;

import utils.DensityUtil;

import resource.ResourceGroups;

import vn.f_2;

public class DrawingTransform implements o<Design, Design> {
    public ResourceGroups processor;

    @Override
    public Design apply(@f_2 Design drawing) throws Exception {
        Design layer = DensityUtil.copyDesign(drawing);
        if (null != processor) {
            layer = processor.process(layer);
        }
        return layer;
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
