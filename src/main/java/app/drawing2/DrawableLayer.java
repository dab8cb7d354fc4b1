package app.drawing2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.text.BackgroundLayer;

/**
 * Image layer whose element is a BackgroundLayer.
 */
public class DrawableLayer extends ImageLayer<BackgroundLayer> {
    public DrawableLayer(@NonNull BackgroundLayer background) {
        super(background);
    }

    /**
     * The background's picture as an image element of its own (a copy), visible only while the
     * background shows a picture.
     */
    public app.text.ImageLayer getImageLayer() {
        app.text.ImageLayer image = new app.text.ImageLayer(getData());
        image.setVisible(!TextUtils.isEmpty(getData().getUri()));
        return image;
    }
}
