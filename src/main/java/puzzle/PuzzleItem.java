package puzzle;

import cn.quavatro.xinyu.ui.crop.ImageCropView;

/**
 * One image of a puzzle: its uri and pixel size, and the crop and ratio it is shown with. It is a
 * crop request itself, so it can be handed to the crop screen as it is.
 */
public class PuzzleItem extends ImageCropView.CropResult {
    private static final long serialVersionUID = 1L;

    public final int width;
    public final int height;

    /**
     * Starts uncropped, with the image's own ratio.
     */
    public PuzzleItem(String uri, int width, int height) {
        super(uri, height > 0 ? width * 1f / height : 1f, false);
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    /**
     * Sets the crop fractions and keeps the rotation.
     */
    public PuzzleItem crop(float left, float top, float right, float bottom) {
        crop(left, top, right, bottom, rotate);
        return this;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && width > 0 && height > 0;
    }
}
