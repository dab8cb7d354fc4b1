/*
 * Turns a scene's layers into one Layer for export as an element. A scene with no layers fails, a
 * scene with one layer hands that layer back as is, and otherwise the scene is asked to combine
 * all of them.
 */
package app.function;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import app.drawing2.Layer;
import app.scene.Scene;

import app.resources.AppContext;

import cn.quavatro.xinyu.R;



/**
 * 接受场景内的图层,合并为一组元素图层后返回，用于导出至元素
 */
public class DrawingToElementFunction implements Function<Scene,Layer> {

    @Override
    public Layer apply(@NonNull Scene data) throws Exception {
        int count = data.getLayers3().size();
        if(count < 1){
            throw new Exception(AppContext.getString(R.string.string_msg_invalid_drawing_data));
        }
        if(count == 1){
            return data.getLayers3().get(0);
        }
        Layer[] layers = data.getLayers3().toArray(new Layer[count]);
        return data.obtainLayer(layers);
    }
}
