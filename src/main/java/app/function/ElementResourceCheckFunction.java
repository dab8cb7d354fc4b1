/*
 * Runs the inherited layer conversion on the drawing inside an element Layer within an RxJava
 * chain. It returns the same Layer on success and fails the stream with a resource-conversion
 * error otherwise.
 */
package app.function;

import io.reactivex.rxjava3.annotations.NonNull;
import app.drawing2.Layer;

import app.resources.AppContext;

import cn.quavatro.xinyu.R;


/**
 * 转换元素图层中的资源,失败时抛出异常
 */
public class ElementResourceCheckFunction extends AbstractLayerConverter<Layer> {

    public ElementResourceCheckFunction() {
        super();
    }

    public ElementResourceCheckFunction(String namespace) {
        super(namespace);
    }

    @Override
    public Layer apply(@NonNull Layer data) throws Exception {
        if(!convertLayer(data.getLayer())){
            throw new Exception(AppContext.getString(R.string.string_msg_resource_convert_error));
        }
        return data;
    }
}
