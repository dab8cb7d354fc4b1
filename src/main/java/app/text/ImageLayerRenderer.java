package app.text;

/**
 * Image element of a stand-alone image view (the slicer), which draws the image with no page
 * around it.
 */
public class ImageLayerRenderer extends ImageLayer {

    private static final long serialVersionUID = -2308873551870926147L;
}
