/*
 * RxJava mapping step. When a ResourceGroups processor is set, it replaces the bean's data with
 * the processor's applyTo result and returns the same bean; without a processor the bean passes
 * through unchanged.
 */
package app.poster;

import io.reactivex.rxjava3.functions.Function;
import cn.quavatro.xinyu.module.bean.drawing.DrawingDataBean;

import resource.ResourceGroups;

public class DrawingDataProcessor implements Function<DrawingDataBean, DrawingDataBean> {
    public ResourceGroups processor;

    public DrawingDataProcessor() {
    }

    @Override
    public DrawingDataBean apply(@io.reactivex.rxjava3.annotations.NonNull DrawingDataBean drawingDataBean) throws Exception {
        if (this.processor != null) {
            drawingDataBean.setData(this.processor.applyTo(drawingDataBean.getData()));
        }
        return drawingDataBean;
    }

    /**
     * Fluent setter; passing null turns the step into a pass-through.
     */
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
