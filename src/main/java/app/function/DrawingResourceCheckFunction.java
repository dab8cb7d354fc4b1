/*
 * Runs the inherited template conversion on a Design inside an RxJava chain. It passes the same
 * Design on when conversion succeeds, and otherwise ends the stream with a resource-conversion
 * error.
 */
package app.function;

import io.reactivex.rxjava3.annotations.NonNull;
import app.resources.AppContext;

import cn.quavatro.xinyu.R;

import app.drawing.design.Design;


/**
 * 转换设计数据中的资源,失败时抛出异常
 */
public class DrawingResourceCheckFunction extends AbstractLayerConverter<Design> {
    public DrawingResourceCheckFunction() {
        super();
    }

    public DrawingResourceCheckFunction(String namespace) {
        super(namespace);
    }


    @Override
    public Design apply(@NonNull Design data) throws Exception {
        if(!convertTemplate(data)){
            throw new Exception(AppContext.getString(R.string.string_msg_resource_convert_error));
        }
        return data;
    }

}
