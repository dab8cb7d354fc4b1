/*
 * Merges the paths of an SVGBean into one android Path together with the drawing's width and
 * height, and can rescale that Path in place to a new size.
 */
package cn.quavatro.drawing.board.bean.resource;

import android.graphics.Matrix;
import android.graphics.Path;

import cn.quavatro.drawing.board.bean.resource.svg.SVGPath;

public class SolidSVGBean {

    private int w, h;

    private Path path;

    public SolidSVGBean() {
    }

    public SolidSVGBean(int w, int h, Path path) {
        this.w = w;
        this.h = h;
        this.path = path;
    }

    /**
     * Converts only a valid bean; otherwise w and h stay 0 and path stays null, so isValid returns
     * false. Each non-empty sub-path is appended unchanged, with no offset, and null ones are
     * skipped.
     */
    public SolidSVGBean(SVGBean bean) {
        if (bean != null && bean.isValid()) {
            this.w = bean.getW();
            this.h = bean.getH();
            this.path = new Path();
            for (SVGPath path : bean.getPaths()) {
                if (path.getPath() == null) {
                    continue;
                }
                if (path.getPath() != null && !path.getPath().isEmpty()) {
                    this.path.addPath(path.getPath());
                }
            }
        }
    }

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

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    /**
     * Scales by the ratio of new to stored size, then stores the new size. For example, going from
     * 100x50 to 200x200 scales x by 2 and y by 4. Nothing happens when the path is null or empty
     * or the size is unchanged.
     */
    public void transform(int w, int h) {
        if (this.path != null && !this.path.isEmpty() && (w != this.w || h != this.h)) {
            Matrix matrix = new Matrix();
            matrix.setScale(w * 1.0f / this.w, h * 1.0f / this.h);
            this.w = w;
            this.h = h;
            this.path.transform(matrix);
        }
    }

    public boolean isValid() {
        return w > 0 && h > 0 && path != null && !path.isEmpty();
    }

}
