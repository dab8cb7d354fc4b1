/*
 * Layer data for a shape identified by a key, a uri, or both, with a map of colour overrides for
 * each path. A shape counts as valid when either identifier is non-empty. create refuses the case
 * where both are empty and otherwise builds a square layer.
 */
package cn.quavatro.drawing.board.bean.layer.impl;

import android.text.TextUtils;

import cn.quavatro.drawing.board.bean.layer.LayerBean;
import cn.quavatro.drawing.board.bean.resource.SVGBean;

import java.util.HashMap;

public class ShapeLayerBean extends LayerBean {
    private String key;
    private String uri;
    /**
     * Raw map filled by setPathColor with decimal strings, e.g. index 2 and colour 0xFFFF0000
     * become "2" mapped to "-65536".
     */
    private HashMap colors;

    protected ShapeLayerBean() {
        // Cate 5 is the code parseJson maps to this class.
        super(5);
    }
    public ShapeLayerBean(String key, String uri) {
        this();
        this.key = key;
        this.uri = uri;
    }

    public ShapeLayerBean(int cate, String key, String uri) {
        super(cate);
        this.key = key;
        this.uri = uri;
    }

    public void setPathColor(int index, int color) {
        getColors().put(index+"",color+"");
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public HashMap getColors() {
        if (colors == null){
            colors = new HashMap();
        }
        return colors;
    }

    public void setColors(HashMap colors) {
        this.colors = colors;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(key) || !TextUtils.isEmpty(uri);
    }
    /**
     * Size is raised to at least 200 and the layer is always square, e.g. size 120 gives 200x200;
     * both coordinates are set to Integer.MIN_VALUE.
     */
    public static ShapeLayerBean create(int size,   String key,String uri,SVGBean bean){
        if (TextUtils.isEmpty(key) && TextUtils.isEmpty(uri)){return null;}
        size = Math.max(size,200);
        ShapeLayerBean layer = new ShapeLayerBean(key,uri);
        layer.setW(size);
        layer.setH(size);
        layer.setX(Integer.MIN_VALUE);
        layer.setY(Integer.MIN_VALUE);
        return layer;
    }
    @Override
    public String getTypeName() {
        return "形状";
    }
}
