package app.text;

/**
 * Page background element ("background"): a colour, a fill shader or an image covering the page.
 */
public class BackgroundLayer extends ImageLayer {

    private static final long serialVersionUID = 7103547416658830129L;

    public BackgroundLayer() {
        super("background");
    }

    /**
     * Background covering a page of the given size.
     */
    public BackgroundLayer(int width, int height) {
        this();
        resize(0, 0, width, height);
    }
}
