package cn.quavatro.drawing.board.bean.resource.svg;

import android.graphics.Path;

/**
 * One path of a parsed SVG and the colour it is filled with.
 */
public class SVGPath {

    private Path path;
    private int color;

    public SVGPath(Path path, int color) {
        this.path = path;
        this.color = color;
    }

    public Path getPath() {
        return path;
    }

    public int getColor() {
        return color;
    }
}
