/*
 * Converts stored layer data into views and a drawing's JSON text into a Drawing model. get picks
 * a LayerView subclass from the runtime type of the bean. parseJson reads the size, counts and
 * background, then maps each entry of "layers" to a bean class by its "cate" code and lets Gson
 * fill the fields.
 */
package cn.quavatro.drawing.board;

import android.content.Context;

import cn.quavatro.drawing.board.bean.Drawing;
import cn.quavatro.drawing.board.bean.layer.LayerBean;
import cn.quavatro.drawing.board.bean.layer.impl.BackgroundLayerBean;
import cn.quavatro.drawing.board.bean.layer.impl.ImageLayerBean;
import cn.quavatro.drawing.board.bean.layer.impl.ShapeLayerBean;
import cn.quavatro.drawing.board.bean.layer.impl.StickerLayerBean;
import cn.quavatro.drawing.board.bean.layer.impl.TextLayerBean;
import cn.quavatro.drawing.board.layer.LayerView;
import cn.quavatro.drawing.board.layer.impl.ImageLayer;
import cn.quavatro.drawing.board.layer.impl.ShapeLayer;
import cn.quavatro.drawing.board.layer.impl.StickerLayer;
import cn.quavatro.drawing.board.layer.impl.TextLayer;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayerFactory {

    /**
     * Returns null for a null bean and for any bean type not matched below, such as a
     * BackgroundLayerBean, so callers must handle null.
     */
    public static LayerView get(Context context, LayerBean layerBean){
        if (layerBean == null){return null;}
        LayerView view = null;
        if (layerBean instanceof ImageLayerBean){
            view = new ImageLayer(context, (ImageLayerBean) layerBean);
        }else if (layerBean instanceof TextLayerBean){
            view = new TextLayer(context, (TextLayerBean) layerBean);
        }else if (layerBean instanceof ShapeLayerBean){
            view = new ShapeLayer(context, (ShapeLayerBean) layerBean);
        }else if (layerBean instanceof StickerLayerBean){
            view = new StickerLayer(context, (StickerLayerBean) layerBean);
        }
        return view;
    }


    public static Drawing parseJson(String text){
        Drawing data = null;
        Gson gson = new Gson();
        JSONObject json;
        try {
            json = new JSONObject(text);
            data = new Drawing();
            // optInt yields 0 when width or height is missing or not numeric.
            data.setWidth(json.optInt("width"));
            data.setHeight(json.optInt("height"));
            JSONObject counts = json.optJSONObject("counts");
            if (counts != null){
                // Decoded into a raw HashMap, so Gson turns the JSON numbers in it into Double,
                // e.g. 3 arrives as 3.0.
                data.setCounts(gson.fromJson(counts.toString(),HashMap.class));
            }
            JSONObject background = json.optJSONObject("background");
            if (background != null){
                data.setBackground(gson.fromJson(background.toString(),BackgroundLayerBean.class));
            }
            // A missing or non-array "layers" throws JSONException, and the whole parse then
            // returns null even though width and background were already read.
            JSONArray array = json.getJSONArray("layers");
            if (array != null){
                List<LayerBean> layers = new ArrayList<>();
                for (int i = 0; i<array.length();i++){
                    // Reuses the json variable for each entry, because the outer object is not
                    // read again after this point.
                    json = array.optJSONObject(i);
                    if (json == null){continue;}
                    Class beanClass = null;
                    // The codes match the cate each bean passes to its superclass: 2 text, 3
                    // image, 4 sticker, 5 shape. An entry without "cate" (-1) or with any other
                    // code is skipped without error.
                    int cate = json.optInt("cate",-1);
                    if (cate == 2){
                        beanClass = TextLayerBean.class;
                    }else if(cate == 3){
                        beanClass = ImageLayerBean.class;
                    }else if(cate == 5){
                        beanClass = ShapeLayerBean.class;
                    }else if(cate == 4){
                        beanClass = StickerLayerBean.class;
                    }
                    if (beanClass == null){continue;}
                    // Gson reports bad field data with its own runtime exceptions, not
                    // JSONException, so those are not caught here and reach the caller.
                    LayerBean layer = (LayerBean) gson.fromJson(json.toString(),beanClass);
                    if (layer != null){
                        layers.add(layer);
                    }
                }
                data.setLayers(layers);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSONException discards the partly filled Drawing, so a caller gets either a
            // complete result or null.
            data = null;
        }
        return data;
    }
}
