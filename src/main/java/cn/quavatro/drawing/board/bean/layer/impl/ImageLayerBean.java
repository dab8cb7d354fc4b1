/*
 * Layer data for an image. It holds a crop config that carries the source uri and aspect ratio,
 * optional corner rounding, a shade string and a filter map. The uri is stored in the CropBean,
 * not in this bean, and getConfig creates an empty CropBean on demand so setUri always has
 * somewhere to write. create sizes a new layer from the crop ratio and sets both coordinates to
 * Integer.MIN_VALUE.
 */
package cn.quavatro.drawing.board.bean.layer.impl;

import android.net.Uri;
import android.text.TextUtils;

import cn.quavatro.drawing.board.bean.layer.LayerBean;
import cn.quavatro.drawing.board.bean.params.CropBean;
import cn.quavatro.drawing.board.bean.params.RoundingBean;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ImageLayerBean extends LayerBean {
    private static final long serialVersionUID = 1890738938054436508L;

    private RoundingBean rounding;
    private String shade;
    private CropBean config;
    /**
     * Kept in insertion order, so filters iterate in the order they were added or read from JSON.
     */
    private LinkedHashMap<String, HashMap<String,String>> filtes;

    public ImageLayerBean() {
        // Cate 3 is the code LayerFactory.parseJson maps to this class.
        super(3);
    }

    public ImageLayerBean(int cate) {
        super(cate);
    }

    public ImageLayerBean(CropBean cropBean) {
        this();
        this.config = cropBean;
    }

    public Uri getUri() {
        // Returns null when there is no config or its uri is empty; unlike setUri, it never
        // creates a config.
        return config == null || TextUtils.isEmpty(config.getUri())?null: Uri.parse(config.getUri());
    }

    public void setUri(Uri uri) {
        // Goes through getConfig, so calling this on a bean without a config creates one; a null
        // uri stores null.
        getConfig().setUri(uri==null?null:uri.toString());
    }

    public RoundingBean getRounding() {
        return rounding;
    }

    public void setRounding(RoundingBean rounding) {
        this.rounding = rounding;
    }

    public CropBean getConfig() {
        if (config == null){
            config = new CropBean();
        }
        return config;
    }

    public void setConfig(CropBean config) {
        this.config = config;
    }

    public String getShade() {
        return shade;
    }

    public void setShade(String shade) {
        this.shade = shade;
    }

    public LinkedHashMap<String, HashMap<String, String>> getFiltes() {
        return filtes;
    }

    public void setFiltes(LinkedHashMap<String, HashMap<String, String>> filtes) {
        this.filtes = filtes;
    }

    public static ImageLayerBean create(int size, CropBean cropBean){
        if (cropBean == null){return null;}
        // Sizes below 200 are raised to 200.
        size = Math.max(size,200);
        ImageLayerBean layer = new ImageLayerBean();
        // 自动伸缩
        if (cropBean.getRatio() > 1){//更宽一点
            layer.setW(size);
            layer.setH(size/cropBean.getRatio());
        }else if (cropBean.getRatio() > 0){
            layer.setW(cropBean.getRatio()*size);
            layer.setH(size);
        }else{
            layer.setW(size);
            layer.setH(size);
        }
        layer.setX(Integer.MIN_VALUE);
        layer.setY(Integer.MIN_VALUE);
        layer.setConfig(cropBean);
        return layer;
    }
    @Override
    public String getTypeName() {
        return "图片";
    }
}
