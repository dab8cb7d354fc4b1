package app.poster;

import cn.quavatro.xinyu.module.bean.drawing.DrawingDataBean;

import resource.ResourceGroups;
import zn.o;

/**
 * Optionally rewrites drawing data through a ResourceGroups processor. Without one, the bean
 * passes through unchanged.
 */
public class DrawingDataProcessor implements o<DrawingDataBean, DrawingDataBean> {
    public ResourceGroups processor;

    public DrawingDataProcessor() {
    }

    @Override
    public DrawingDataBean apply(@vn.f_2 DrawingDataBean drawingDataBean) throws Exception {
        if (this.processor != null) {
            // The bean is modified in place and the same instance returned.
            drawingDataBean.setData(this.processor.applyTo(drawingDataBean.getData()));
        }
        return drawingDataBean;
    }

    public DrawingDataProcessor withProcessor(ResourceGroups processor) {
        this.processor = processor;
        return this;
    }

    public ResourceGroups getProcessor() {
        return this.processor;
    }

    public DrawingDataProcessor(ResourceGroups processor) {
        this.processor = processor;
    }
}
