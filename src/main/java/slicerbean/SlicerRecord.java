package slicerbean;

import java.util.List;

import cn.quavatro.base.bean.common.BaseBean;

/**
 * One saved slicing: the thumbnail path, the part files, the gallery uris they were saved under,
 * and the ratio of the whole times 100.
 */
public class SlicerRecord extends BaseBean {

    public long id;
    public int ratio;
    public String thumb;
    public List<String> parts;
    public List<String> uris;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public List<String> getParts() {
        return parts;
    }

    public void setParts(List<String> parts) {
        this.parts = parts;
    }

    public List<String> getUris() {
        return uris;
    }

    public void setUris(List<String> uris) {
        this.uris = uris;
    }
}
