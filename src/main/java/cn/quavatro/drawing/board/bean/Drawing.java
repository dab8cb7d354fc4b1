package cn.quavatro.drawing.board.bean;

import cn.quavatro.drawing.board.bean.layer.LayerBean;
import cn.quavatro.drawing.board.bean.layer.impl.BackgroundLayerBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * A saved drawing: the board size, the background, the layers from bottom to top and the per-type
 * counters used for default layer names. Kept as JSON on the server and serialized in drafts.
 */
public class Drawing implements Serializable {

    private static final long serialVersionUID = 3046218412857405791L;

    private int width;
    private int height;
    private HashMap<String, String> counts;
    private BackgroundLayerBean background;
    private List<LayerBean> layers;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public HashMap<String, String> getCounts() {
        return counts;
    }

    public void setCounts(HashMap<String, String> counts) {
        this.counts = counts;
    }

    public BackgroundLayerBean getBackground() {
        return background;
    }

    public void setBackground(BackgroundLayerBean background) {
        this.background = background;
    }

    public List<LayerBean> getLayers() {
        return layers;
    }

    public void setLayers(List<LayerBean> layers) {
        this.layers = layers;
    }

    /**
     * A drawing can be shown when it has a size.
     */
    public boolean isValid() {
        return width > 0 && height > 0;
    }
}
