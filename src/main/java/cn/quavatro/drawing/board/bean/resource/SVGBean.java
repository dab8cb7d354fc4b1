/*
 * Holds a drawing's width, height and list of shape paths. addPath creates the list on first use,
 * and isValid needs at least one path plus positive width and height.
 */
package cn.quavatro.drawing.board.bean.resource;

import cn.quavatro.drawing.board.bean.resource.svg.SVGPath;

import java.util.ArrayList;
import java.util.List;

public class SVGBean {

    private int w, h;

    private List<SVGPath> paths;

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public List<SVGPath> getPaths() {
        return paths;
    }

    public void setPaths(List<SVGPath> paths) {
        this.paths = paths;
    }

    public void addPath(SVGPath path) {
        if (paths == null) {
            paths = new ArrayList<>();
        }
        // Drops a null entry, a null Path or an empty Path; setPaths stores its list without this
        // filter.
        if (path != null && path.getPath() != null && !path.getPath().isEmpty()) {
            paths.add(path);
        }
    }

    public boolean isValid() {
        return paths != null && paths.size() > 0 && w > 0 && h > 0;
    }

}
