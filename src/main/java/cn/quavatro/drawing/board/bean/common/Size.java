package cn.quavatro.drawing.board.bean.common;

/**
 * A width and a height in pixels, such as the drawing board's design size.
 */
public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
