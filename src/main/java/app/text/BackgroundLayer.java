package app.text;

/**
 * Page background element ("background"): a colour, a fill shader or an image covering the page.
 */
public class BackgroundLayer extends ImageModel {

    private static final long serialVersionUID = 7103547416658830129L;

    public BackgroundLayer() {
        super("background");
    }
}
